package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One image cell of a sprite; frames place parts at offsets.
 */
public class AnimPart {
	Image image;
	int x;
	int y;
	int width;
	int height;

	/** transform is the part's drawRegion transform (0 draws the cell as it is). */
	public void draw(Graphics g, int x, int y, int transform) {
		g.drawRegion(image, this.x, this.y, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
