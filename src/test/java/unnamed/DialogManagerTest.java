/*
 * Exercises the script interpreter on map 0 of a new game: a pure run of jumps, calls, the stack
 * and constants, the parser's rejection of bad scripts, and scripts from NPC talk, the shop, a
 * splash, pause/save/animation and a trigger battle. Tests run in name order on one canvas and
 * rely on each other's state. The final battle test runs last because it leaves the map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The script interpreter on map 0 of a new game; the battle test runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogManagerTest {
	static GameCanvas game;

	@BeforeClass
	public static void newGame() {
		game = Phone.newGame();
		// immune to map monsters, so only scripts start battles here
		GameCanvas.player.moveCount = 1;
		GameCanvas.player.visible = true;
	}

	/**
	 * Tiles are 16 px and the hero is placed at a tile's centre, so (14,13) becomes (232,216). The
	 * sleep lets the game loop run its trigger checks.
	 */
	static void standAt(int col, int row) {
		GameCanvas.player.setPosition(col * 16 + 8, row * 16 + 8);
		Phone.sleep(300);
	}

	@Test
	public void t1_jumpsStackCallsAndConstants() {
		// The expected stack [2, 7] and value 5 hold only if neither DefInt 100 nor DefInt 200
		// runs, Return resumes after Goto, the second Push stores 7 from sub, and Pop puts back
		// the pushed 5 over 9.
		DialogManager d = DialogManager.createDialog("DefConst k\nConst 5\nDefInt 2\nJMB 1,bigger\nDefInt 100\nbigger:\n"
				+ "JMS 2,wrong\nJME 2,equal\nwrong:\nDefInt 200\nequal:\nPush\nIntoMethod\nGoto sub\nPush\nDefInt k\nPush\n"
				+ "DefInt 9\nPop\nBreak\nsub:\nDefInt 7\nReturn", null, false);
		// One step runs the whole script, because pc ends at ops.length.
		d.step();
		assertEquals("[2, 7]", d.stack.toString());
		assertEquals(5, d.value);
		assertEquals(d.ops.length, d.pc);
		// Both {} (the value) and {k} (the constant) turn into 5 here.
		assertEquals("5/5", Stage.normalize(d, "{}/{k}"));
	}

	@Test
	public void t2_badScriptsAreRejectedShippedOnesParse() throws Exception {
		String[] bad = { "ChangeAttribute 0,1", "Goto", "Goto nowhere", "JME 1", "Jump 1", "ShowChoice\nyes" };
		for (int i = 0; i < bad.length; i++) {
			// fail throws an AssertionError, which this catch of RuntimeException does not
			// swallow, so a script that parses makes the test fail.
			try {
				DialogManager.createDialog(bad[i], null, false);
				fail(bad[i]);
			} catch (RuntimeException expected) {
			}
		}
		// The quoted argument keeps its commas as one argument, and ShowChoice takes the following
		// lines as its two options.
		DialogManager d = DialogManager.createDialog("LoadEnemy 0,\"1,0,2,0,1\",F\nShowChoice\na\nb\nEnd", null, false);
		assertEquals("1,0,2,0,1", d.args[0][1]);
		assertEquals(2, d.args[1].length);
		String[] shipped = { "talk", "shop", "battle", "warp", "ending", "join" };
		for (int i = 0; i < shipped.length; i++) {
			// The script files are read from tools/scripts relative to the working directory as
			// UTF-8, and they only need to parse without throwing.
			DialogManager.createDialog(new String(Files.readAllBytes(Paths.get("tools/scripts/" + shipped[i] + ".txt")), "UTF-8"), null, false);
		}
	}

	@Test
	public void t3_talk() {
		// Resets mission 0 so the villager offers his request again.
		GameCanvas.missionDefs[0].status = 0;
		int gold = Unit.gold;
		int items = game.inventory.items.size();
		standAt(14, 13);
		Phone.press(Phone.FIRE);
		assertTrue(game.dialogOpen && !GameCanvas.playing && game.textBoxOpen);
		Phone.answerFirst(); // 愿意
		Phone.closeNextNotice(); // the gifts
		Phone.closeNextNotice(); // 青鸾加入队伍; the script ends
		assertFalse(game.dialogOpen);
		assertTrue(GameCanvas.playing);
		assertEquals(2, GameCanvas.missionDefs[0].status);
		assertEquals(1, GameCanvas.missionDefs[1].status);
		assertEquals(1, GameCanvas.inParty[1]);
		assertEquals(gold + 100, Unit.gold);
		assertEquals(items + 2, game.inventory.items.size());
	}

	@Test
	public void t4_shopKeeperOpensShop() {
		standAt(18, 13);
		Phone.press(Phone.FIRE);
		// Pages the keeper's dialogue with up to ten fire presses until the shop (49) opens.
		for (int i = 0; i < 10 && game.state != 49; i++) Phone.press(Phone.FIRE);
		assertEquals(49, game.state);
		assertEquals(0, game.buyMode);
		assertEquals(7, game.allowedCategories.length);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE); // 返回
		Phone.waitState(1511, 2000);
	}

	@Test
	public void t4b_splashBlacksOutTheWholeScreen() {
		DialogManager.show(DialogManager.createDialog("Splush none,0,0", null, false));
		for (int i = 0; i < 40 && !GameCanvas.flashing; i++) Phone.sleep(50);
		// Paints one frame into an off-screen 320x240 image. An opaque black pixel at (300,120),
		// near the right edge, shows that the splash covers the full width.
		Image screen = Image.createImage(320, 240);
		game.paint(screen.getGraphics());
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 300, 120, 1, 1);
		assertEquals(0xFF000000, pixel[0]);
		// Waits for the flash to end so the next test starts on the map.
		for (int i = 0; i < 100 && GameCanvas.flashing; i++) Phone.sleep(50);
	}

	@Test
	public void t5_pauseSaveGameAndWaitingAnimation() {
		Unit.gold = 555;
		DialogManager d = DialogManager.createDialog("DefInt 1\nPause 30\nDefInt 2\nSaveGame 0\nPLayAnimation 2,40,40,1,0,1\nDefInt 3", null, false);
		DialogManager.show(d);
		Phone.sleep(1000);
		assertEquals(1, d.value); // 30 frames are 3 s
		// Once the animation is queued, the pause has ended and SaveGame has run, so the value
		// must already be 2.
		for (int i = 0; i < 200 && GameCanvas.actorAnims.size() == 0; i++) Phone.sleep(20);
		assertEquals(2, d.value); // held by the animation
		for (int i = 0; i < 200 && d.value == 2; i++) Phone.sleep(20);
		assertEquals(0, GameCanvas.actorAnims.size());
		Phone.sleep(300);
		// The slot 0 label now starts with the map name, which shows the save was written.
		assertTrue(game.menuItems[0].startsWith("山顶"));
		// Changing the gold makes the later load prove that 555 came from slot 0.
		Unit.gold = 1;
		Phone.press(Phone.LSK);
		Phone.waitState(104, 2000);
		for (int i = 0; i < 4; i++) Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE); // 系统
		Phone.press(Phone.FIRE); // 主选单
		Phone.waitState(101, 2000);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE); // 继续游戏
		Phone.waitState(45, 1000);
		Phone.press(Phone.FIRE); // slot 0
		Phone.waitState(1511, 5000);
		assertEquals(555, Unit.gold);
		// Sets immunity again on the hero that was loaded, for the battle test.
		GameCanvas.player.moveCount = 1;
	}

	@Test
	public void t6_triggerStartsScriptedBattle() {
		// Clearing the lineup makes the final assertion prove that the trigger's LoadEnemy set it.
		game.battleLineup = null;
		standAt(24, 8);
		for (int i = 0; i < 10 && game.state == 1511; i++) Phone.press(Phone.FIRE);
		Phone.waitState(50, 5000);
		assertEquals("1,0,2,0,1", game.battleLineup);
	}
}
