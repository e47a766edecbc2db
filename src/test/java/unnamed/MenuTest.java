/*
 * Boots the real MIDlet and walks the logo, the music prompt, the main menu's six labels, the
 * music, help and about screens, and the exit confirmation. The tests run in name order on one
 * MIDlet: t1 sets the shared canvas, t2 leaves the cursor on 游戏相关, and t3 ends the MIDlet, so it
 * must come last.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import mee.GameMIDlet;

/** Boot, the main-menu screens and exit, in that order on one MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static GameCanvas game;

	static String label() {
		return game.menuLabels[game.mainMenuIndex];
	}

	/**
	 * Scans the stack of every live thread for a frame in GameCanvas.run. This is true only while
	 * the game loop thread is still running.
	 */
	static boolean runLoopAlive() {
		for (Iterator i = Thread.getAllStackTraces().values().iterator(); i.hasNext();) {
			StackTraceElement[] trace = (StackTraceElement[]) i.next();
			for (int j = 0; j < trace.length; j++) {
				if (trace[j].getClassName().equals("unnamed.GameCanvas") && trace[j].getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void t1_bootLogoMusicPromptMainMenu() {
		game = Phone.boot();
		assertEquals(0, game.state);
		Phone.waitState(38, 10000);
		assertTrue(runLoopAlive());
		Phone.press(Phone.LSK);
		Phone.waitState(101, 2000);
		// The left soft key answered the music prompt, so music is on.
		assertTrue(GameCanvas.bgmPlaying);
	}

	@Test
	public void t2_menuCyclesMusicHelpAbout() {
		String seen = "";
		// Six presses to the right go all the way round, showing that the labels wrap from 退出游戏
		// back to 游戏开始.
		for (int i = 0; i < 6; i++) {
			Phone.press(Phone.RIGHT);
			seen += label() + ",";
		}
		assertEquals("继续游戏,音乐,帮助,游戏相关,退出游戏,游戏开始,", seen);
		Phone.press(Phone.LEFT);
		assertEquals("退出游戏", label());
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.LEFT);
		}
		assertEquals("音乐", label());
		Phone.press(Phone.FIRE);
		Phone.waitState(102, 1000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// Down then fire in the music screen turns music off before the menu returns.
		Phone.waitState(101, 1000);
		assertFalse(GameCanvas.bgmPlaying);

		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitState(106, 1000);
		assertEquals("操作说明", game.detailLines.elementAt(0));
		Phone.press(Phone.RSK);
		Phone.waitState(101, 1000);

		// four more lines than the box holds, so the text scrolls
		game.helpTexts[1] += "|1|2|3|4";
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitState(107, 1000);
		assertEquals("关于产品", game.detailLines.elementAt(0));
		// end is the lowest scroll offset: box top plus box height minus the text height. It lies
		// above top only when the text is taller than the box.
		int top = game.boxRect[1], end = top + game.boxRect[3] - game.detailLines.size() * GameCanvas.lineHeight;
		assertTrue(end < top);
		Phone.hold(Phone.DOWN, 2500);
		// Holding down scrolls until it stops within 4 px of end. Holding up then returns exactly
		// to top.
		assertTrue(game.boxY + " " + end, game.boxY <= end && game.boxY > end - 4);
		Phone.hold(Phone.UP, 2500);
		assertEquals(top, game.boxY);
		Phone.press(Phone.RSK);
		Phone.waitState(101, 1000);
	}

	@Test
	public void t3_exitAsksCancelsThenEndsTheMidlet() {
		// Starting from 游戏相关, where t2 left the cursor.
		Phone.press(Phone.RIGHT);
		assertEquals("退出游戏", label());
		Phone.press(Phone.FIRE);
		assertTrue(game.noticeOpen);
		// Cancelling closes the notice but keeps the menu and the game loop.
		Phone.press(Phone.RSK);
		assertFalse(game.noticeOpen);
		assertEquals(101, game.state);
		assertTrue(runLoopAlive());

		Phone.press(Phone.FIRE);
		assertTrue(game.noticeOpen);
		// Confirming pauses the canvas, ends the loop thread and unregisters the game's MIDlet.
		Phone.press(Phone.LSK);
		Phone.sleep(500);
		assertTrue(game.paused);
		assertFalse(runLoopAlive());
		assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
