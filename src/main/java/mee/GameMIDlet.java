package mee;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The game's MIDlet: creates the one GameCanvas, starts it (so its resources load before the
 * first paint) and shows it. The canvas pauses itself in hideNotify, and its run loop calls
 * notifyDestroyed when it ends.
 */
public class GameMIDlet extends MIDlet {
	public static GameMIDlet instance;
	public static Display display;
	public static GameCanvas gs;

	protected void startApp() {
		if (gs != null) {
			gs.showNotify();
			return;
		}
		instance = this;
		display = Display.getDisplay(this);
		gs = new GameCanvas();
		gs.start2(0, this, 0);
		display.setCurrent(gs);
	}

	/** The emulator pauses a minimised MIDlet without hiding its canvas, so the canvas is told here. */
	protected void pauseApp() {
		if (gs != null) {
			gs.hideNotify();
		}
	}

	protected void destroyApp(boolean unconditional) {
		if (gs != null) {
			gs.paused = true;
		}
	}
}
