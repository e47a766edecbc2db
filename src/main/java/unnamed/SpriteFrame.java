/*
 * A plain holder that pairs an image with a frame number and a duration; it has no behavior.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class SpriteFrame {
	public Image image;
	public int frameNo;
	public int duration;
}
