package unnamed;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import mee.GameMIDlet;

/**
 * Starts the real MIDlet once per test JVM in MicroEmulator (headless, 320x240, record stores in
 * memory) and presses the phone's keys the way MicroEmulator's keypad does.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7, KEY7 = Canvas.KEY_NUM7;

	public static GameCanvas boot() {
		if (GameMIDlet.gs == null) {
			Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "320", "240", "--appclassloader", "system", "mee.GameMIDlet" });
		}
		return GameMIDlet.gs;
	}

	/** Boots, then goes logo (0) → music prompt (38, answered "否") → main menu (101). */
	public static GameCanvas toMainMenu() {
		GameCanvas game = boot();
		if (game.state != 101) {
			waitState(38, 10000);
			press(RSK);
			waitState(101, 3000);
		}
		return game;
	}

	/** Main menu → 新游戏 (2009) → intro skipped by the right soft key → map (1511). */
	public static GameCanvas newGame() {
		GameCanvas game = toMainMenu();
		press(FIRE);
		waitState(2009, 3000);
		press(RSK);
		waitState(1511, 10000);
		return game;
	}

	/** Pages the running script with fire until its choice shows, then takes the first answer. */
	public static void answerFirst() {
		for (int i = 0; i < 20 && !GameCanvas.instance.listOpen; i++) press(FIRE);
		press(FIRE);
	}

	/** Pages the running script with fire until a notice shows, then closes it. */
	public static void closeNextNotice() {
		for (int i = 0; i < 20 && !GameCanvas.instance.noticeOpen; i++) press(FIRE);
		press(FIRE);
	}

	/** Holds the key for two frames, then lets it go for two frames. */
	public static void press(int key) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		sleep(250);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		sleep(250);
	}

	public static void hold(int key, int millis) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		sleep(millis);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		sleep(250);
	}

	/** Waits until the canvas is in the given state; fails the test after the timeout. */
	public static void waitState(int state, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (GameCanvas.instance == null || GameCanvas.instance.state != state) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("state " + state + " not reached; state is " + (GameCanvas.instance == null ? "none" : "" + GameCanvas.instance.state));
			}
			sleep(50);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
