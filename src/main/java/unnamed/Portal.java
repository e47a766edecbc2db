package unnamed;

/** A door: the destination map (index into the map's texts) and the tile to arrive on. */
public class Portal {
    public int nameIndex;
    public int targetX;
    public int targetY;
}
