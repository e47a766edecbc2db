/*
 * Lays out text at three quarters of the screen width, shifting before multiplying: 240 gives 180,
 * and 250 gives 186.
 */
package unnamed;

public class TextBlock extends TextLayout {

	public TextBlock(String text) {
		layout(text, (GameCanvas.screenWidth >> 2) * 3);
	}
}
