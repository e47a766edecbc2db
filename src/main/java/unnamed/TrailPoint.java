package unnamed;

/** A point of the hero's trail (pixels) or of a walking path (tiles). */
public class TrailPoint {
    public int x;
    public int y;

    public TrailPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
