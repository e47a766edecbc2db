package unnamed;

/**
 * A hit box of a sprite frame, relative to the sprite position.
 */
public class HitBox {
	public int x;
	public int y;
	public int width;
	public int height;
	public int type;
}
