/*
 * Draws one map tile of GameMap.tileWidth by GameMap.tileHeight at a screen position, choosing by
 * state: a solid colour fill when it has neither image nor frames, the image's top-left region in
 * mode 0, or otherwise the region at frames.x, frames.y of frames.image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Tile {
    protected Image image;
    protected TileFrames frames;
    protected byte flip;
    public int id = -1;
    int mode = 0;

    private int color;

    public Tile() {
    }

    public Tile(Image img, int dataId) {
        this.image = img;
        this.id = dataId;
        this.mode = 0;
    }

    public void draw(Graphics g, int x, int y) {
        if (image == null && frames == null) {
            g.setColor(color);
            g.fillRect(x, y, GameMap.tileWidth, GameMap.tileHeight);
        } else if (mode == 0) {
            // flip is passed as the transform on both image paths.
            GameCanvas.drawImageRegion(g, image, 0, 0, GameMap.tileWidth, GameMap.tileHeight, flip, x, y, 0);
        } else {
            GameCanvas.drawImageRegion(g, frames.image, frames.x, frames.y,
                    GameMap.tileWidth, GameMap.tileHeight, flip, x, y, 0);
        }
    }

    /**
     * Flip this tile
     *
     * @operator setFlip 设置翻转
     */
    public void setFlip(byte flip) {
        this.flip = flip;
    }
}
