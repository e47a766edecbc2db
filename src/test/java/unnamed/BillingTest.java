/*
 * Drives the paid store (108), the revive prompt (2012), the activation result (110) and
 * SmsChannel.initCharge on one new game, checking that unpaid answers grant nothing and that a
 * forced paid answer grants an offer. The tests run in name order on a shared canvas, so each one
 * starts where the previous one stopped. For example, t2 expects the cursor back on offer 0 after
 * t1's four downs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import mee.GameMIDlet;

/** The paid store, the revive prompt (2012), the activation result (110) and SmsChannel.initCharge. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BillingTest {
	static GameCanvas game;

	@BeforeClass
	public static void newGame() {
		// Runs once, so the canvas and its state carry over from test to test.
		game = Phone.newGame();
	}

	/** Fire on the current offer opens the purchase screen; the canvas waits paused (48). */
	static void openOffer() {
		// Precondition: the store is open and the cursor is on an offer. stateBeforeHide keeps 109
		// so the canvas can resume later, and a result of -1 means the purchase screen has not
		// been answered yet.
		Phone.press(Phone.FIRE);
		Phone.waitState(48, 1000);
		assertEquals(109, game.stateBeforeHide);
		assertEquals(-1, DialogScreen.result);
		assertTrue(GameMIDlet.display.getCurrent() instanceof DialogScreen);
	}

	@Test
	public void t1_storeOffersAnswerUnpaid() {
		Phone.press(Phone.RSK);
		Phone.waitState(108, 1000);
		// Snapshots the gold, experience and goods that a paid offer could change, and compares
		// them after all four offers.
		int gold = Unit.gold, exp = GameCanvas.heroes[0].experience, goods = game.inventory.items.size();
		boolean visible = GameCanvas.player.visible;
		for (int offer = 0; offer < 4; offer++) {
			assertEquals(offer, game.menuIndex);
			openOffer();
			// Fire answers the purchase screen unpaid (result 0) and hands the display back to the
			// canvas, which stays paused until the right soft key resumes it.
			Phone.press(Phone.FIRE);
			assertSame(game, GameMIDlet.display.getCurrent());
			assertEquals(0, DialogScreen.result);
			Phone.press(Phone.RSK);
			Phone.waitState(108, 1000);
			Phone.press(Phone.DOWN);
		}
		assertEquals(gold, Unit.gold);
		assertEquals(exp, GameCanvas.heroes[0].experience);
		assertEquals(goods, game.inventory.items.size());
		assertEquals(0, GameCanvas.player.roleProgress);
		assertEquals(0, GameCanvas.player.moveCount);
		assertEquals(visible, GameCanvas.player.visible);
	}

	@Test
	public void t2_paidImmunityIsGrantedThenToggles() {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(2, game.menuIndex);
		openOffer();
		// the test plays a billing screen that was paid
		DialogScreen.result = 2;
		GameMIDlet.display.setCurrent(game);
		Phone.press(Phone.RSK);
		Phone.waitState(108, 1000);
		// A paid offer 2 sets moveCount to 1 (immunity).
		assertEquals(1, GameCanvas.player.moveCount);
		boolean visible = GameCanvas.player.visible;
		// Once bought, fire on the offer only flips visible and stays in 108 without opening
		// another purchase screen.
		Phone.press(Phone.FIRE);
		assertEquals(!visible, GameCanvas.player.visible);
		assertEquals(108, game.state);
		assertSame(game, GameMIDlet.display.getCurrent());
		Phone.press(Phone.FIRE);
		assertEquals(visible, GameCanvas.player.visible);
	}

	@Test
	public void t3_revivePromptUnpaidIsGameOver() {
		game.state = 2012;
		Phone.press(Phone.LSK);
		assertTrue(GameMIDlet.display.getCurrent() instanceof DialogScreen);
		Phone.press(Phone.FIRE);
		assertSame(game, GameMIDlet.display.getCurrent());
		// the prompt reads the answer at once and sets 2000, before or after the hide pauses (48)
		if (game.state == 48) {
			assertEquals(2000, game.stateBeforeHide);
			// Resuming from 48 returns to the saved 2000.
			Phone.press(Phone.RSK);
		}
		assertEquals(2000, game.state);
	}

	@Test
	public void t4_activationResultUnpaidIsMainMenu() {
		DialogScreen screen = new DialogScreen(GameMIDlet.instance, GameMIDlet.display, game, 1, 2, "", 2, 1);
		// The canvas must stay in 110 on its own for 300 ms; only showing the screen hides it and
		// pauses it (48).
		game.state = 110;
		Phone.sleep(300);
		assertEquals(110, game.state);
		GameMIDlet.display.setCurrent(screen);
		Phone.waitState(48, 1000);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RSK);
		// Answering unpaid and resuming leads to the main menu (101).
		Phone.waitState(101, 1000);
	}

	@Test
	public void t5_initChargeAsksTheServerAndNeverPays() {
		// initCharge reports true, yet no segment is sent (sentCount 0) and an error message is
		// set.
		assertTrue(SmsChannel.getInstance().initCharge(0, 10, 0));
		assertNotNull(SmsChannel.errorMessage);
		assertEquals(1, SmsChannel.channelMode);
		assertEquals(11, SmsChannel.segmentCount);
		assertEquals(0, SmsChannel.sentCount);
		assertEquals(2, SmsChannel.operatorIndex);
	}
}
