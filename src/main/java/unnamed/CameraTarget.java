package unnamed;

/**
 * Root of everything placed on the map: an id and a position in pixels, with a fixed-point copy
 * (1/1000 px) and a speed used when the camera pans to it.
 */
public class CameraTarget {
    public int id;
    public int x;
    public int y;
    public int fixedX;
    public int fixedY;
    public int speedX;
    public int speedY;

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        fixedX = x * 1000;
        fixedY = y * 1000;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
