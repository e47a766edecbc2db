package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the outside SMS billing purchase screen (no billing here). It shows the offer
 * text and, on any key, answers "not paid" (result 0, never 2 or 5) and returns to the
 * Displayable it came from.
 */
public class DialogScreen extends Canvas {
	/** -1 while the screen is open; 2 or 5 would mean paid, which this stand-in never answers. */
	public static int result = -1;
	private Display display;
	private Displayable back;
	private String text;

	public DialogScreen(MIDlet midlet, Display display, Displayable back, int kind, int a, String text, int b, int c) {
		this.display = display;
		this.back = back;
		this.text = text;
		result = -1;
		setFullScreenMode(true);
	}

	public void open() {
		result = -1;
	}

	protected void paint(Graphics g) {
		Font font = g.getFont();
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		int y = 4;
		for (int start = 0, end = 1; end <= text.length(); end++) {
			if (end == text.length() || font.substringWidth(text, start, end - start + 1) > getWidth() - 8) {
				g.drawSubstring(text, start, end - start, 4, y, 0);
				y += font.getHeight();
				start = end;
			}
		}
		g.drawString("计费不可用，按任意键返回", 4, y + font.getHeight(), 0);
	}

	protected void keyPressed(int keyCode) {
		result = 0;
		display.setCurrent(back);
	}
}
