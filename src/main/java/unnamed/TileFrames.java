package unnamed;

import javax.microedition.lcdui.Image;

/** The cell of a tile set image that a tile draws. */
public class TileFrames {
    public Image image;
    public int x;
    public int y;

    public TileFrames(Image image, int x, int y) {
        this.image = image;
        this.x = x;
        this.y = y;
    }
}
