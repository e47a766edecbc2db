/*
 * Covers the party menu's 系统 and 存档 tabs, continuing a saved game, pausing while the canvas is
 * hidden, and which music track plays on each screen, all on one booted game. The tests run in
 * name order and chain. For example, c ends on the main menu with music off, d saves slot 0 and
 * loads it, and e saves slot 1, which f then overwrites and compares byte for byte.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.junit.runners.MethodSorters;

import mee.GameMIDlet;

/** Party menu 系统/存档 tabs, continue, pause and music, on one booted game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
	static GameCanvas game;
	/**
	 * L and B are the left and right soft keys, and K7 closes notices in these menus.
	 */
	static final int F = Phone.FIRE, U = Phone.UP, D = Phone.DOWN, R = Phone.RIGHT, L = Phone.LSK, B = Phone.RSK, K7 = Phone.KEY7;

	@BeforeClass
	public static void boot() {
		game = Phone.boot();
		Phone.waitState(38, 10000);
		// Unlike Phone.toMainMenu, this answers the prompt with the left soft key, so music
		// starts.
		keys(L); // 是否开启音乐: 是
		Phone.waitState(101, 3000);
	}

	static void keys(int... k) {
		for (int i = 0; i < k.length; i++) Phone.press(k[i]);
	}

	/**
	 * Checks the track index and whether the MIDI player is actually started.
	 */
	static void music(int track, boolean playing) {
		assertEquals(track, game.currentTrack);
		assertEquals(playing, game.midiPlayer.getState() == Player.STARTED);
	}

	static String notice() {
		return (String) game.noticeLines.elementAt(0);
	}

	/**
	 * Reads record 1 of a store that must already exist, since the open does not create one.
	 */
	static byte[] record(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		byte[] data = rs.getRecord(1);
		rs.closeRecordStore();
		return data;
	}

	/** Map, then the party menu's 存档 tab with the cursor on slot 0 of 存档 (0) or 读取 (1). */
	static void storageTab(int page) {
		keys(L);
		Phone.waitState(104, 2000);
		keys(D, D, D, D, D, F);
		keys(page == 1 ? R : Phone.LEFT, D);
	}

	@Test
	public void a_musicFollowsTheScreen() {
		assertTrue(GameCanvas.bgmPlaying);
		// Track 0 plays on the main menu, 1 on the map, 2 in battle (50) and 3 in state 2000.
		music(0, true);
		Phone.newGame();
		music(1, true);
		Monster m = (Monster) GameCanvas.mapMonsters.elementAt(0);
		// Removes immunity, so standing on a monster starts a battle.
		GameCanvas.player.moveCount = 0;
		GameCanvas.player.setPosition(m.x, m.y);
		Phone.waitState(50, 5000);
		music(2, true);
		Phone.sleep(500);
		DialogScreen.result = 0; // the defeat dialog answered "no revive"
		// Setting battle state 16 moves the canvas to 2000 within two seconds.
		game.battleScene.battleState = 16;
		Phone.waitState(2000, 2000);
		Phone.sleep(300);
		music(3, true);
		keys(F);
		Phone.waitState(101, 2000);
		music(0, true);
	}

	@Test
	public void b_hiddenCanvasPauses() throws Exception {
		Phone.newGame();
		keys(B, F); // 商城: the purchase screen covers the canvas
		Phone.waitState(48, 2000);
		assertEquals(109, game.stateBeforeHide);
		music(1, false);
		keys(F); // the purchase screen answers and gives the canvas back
		assertSame(game, GameMIDlet.display.getCurrent());
		Phone.sleep(300);
		// The canvas stays paused after the display comes back and only resumes on a key.
		assertEquals(48, game.state);
		keys(B);
		assertEquals(108, game.state);
		music(1, true);
		keys(B);
		Phone.waitState(1511, 1000);
		MIDletBridge.getMIDletAccess().pauseApp(); // the emulator window is minimised
		Phone.waitState(48, 1000);
		music(1, false);
		// After the restart the canvas is still paused until the right soft key resumes the map.
		MIDletBridge.getMIDletAccess().startApp();
		keys(B);
		assertEquals(1511, game.state);
	}

	@Test
	public void c_systemTab() {
		keys(L);
		Phone.waitState(104, 2000);
		keys(D, D, D, D, F, D, D, F); // 系统 → 帮助
		assertTrue(game.helpOpen);
		assertEquals("操作说明", game.detailLines.elementAt(0));
		keys(B, U, F, D, F); // 音乐 → 关
		assertFalse(GameCanvas.bgmPlaying);
		music(1, false);
		keys(F, U, F); // 音乐 → 开
		assertTrue(GameCanvas.bgmPlaying);
		music(1, true);
		// Leaves the main menu with the player cleared and music off, which d relies on.
		keys(F, D, F, U, F); // 音乐 → 关, then 主选单
		assertEquals(101, game.state);
		assertNull(GameCanvas.player);
		music(0, false);
	}

	@Test
	public void d_storageTabSavesAndLoads() {
		Unit.gold = 630; // left by the last game, as are its party and equipment
		GameCanvas.inParty[1] = 1;
		GameCanvas.equipSlots[0][1] = GameCanvas.equipmentTable[15];
		// A new game must reset gold, party and equipment, not keep the last game's values.
		Phone.newGame();
		assertEquals(0, Unit.gold);
		assertArrayEquals(new int[] { 1, 0, 0 }, GameCanvas.inParty);
		assertNull(GameCanvas.equipSlots[0][1]);
		storageTab(0);
		keys(F); // empty slot 0: saved at once
		assertTrue(game.hasArchive[0]);
		assertEquals("存档成功", notice());
		Unit.gold = 777;
		// Slot 0 is now full, so fire asks before overwriting. The left soft key in the next step
		// confirms and saves gold 777.
		keys(K7, F);
		assertEquals("是否覆盖存档？", notice());
		keys(L, K7);
		// A different gold makes the later load prove that 777 was restored.
		Unit.gold = 5;
		// Up then right switches to the 读取 page, and three downs reach the empty slot 2.
		keys(U, R, D, D, D, F); // 读取, slot 2
		assertEquals("无存档", notice());
		// Two ups from slot 2 return to slot 0, and fire asks before loading.
		keys(K7, U, U, F);
		assertEquals("是否读取存档？", notice());
		keys(L);
		Phone.waitState(1511, 5000);
		assertEquals(777, Unit.gold);
	}

	@Test
	public void e_continueRestoresTheSavedGame() throws Exception {
		game.setPosition(1, 6, 12, 0); // through a door to map 1
		Phone.waitState(1511, 5000);
		GameCanvas.player.moveCount = 1; // bought: immune to monsters, and the store's 开/关 switch
		keys(B, D, D, F, B); // 免疫怪 (关), written to "LE"
		Phone.waitState(1511, 1000);
		Hero hero = GameCanvas.player;
		hero.setDirection(1);
		// Each field set here is overwritten after saving and checked after continuing, so only a
		// restore from slot 1 can pass.
		GameCanvas.inParty[1] = 1;
		GameCanvas.missionDefs[0].status = 1;
		GameCanvas.lootTables[1].completed = true; // map 1's chest opened
		game.inventory.addEntity(GameCanvas.equipmentTable[3]);
		GameCanvas.equipSlots[0][0] = GameCanvas.equipmentTable[2];
		GameCanvas.equipSlots[0][1] = null;
		GameCanvas.heroes[0].addExp(GameCanvas.heroes[0].exp);
		GameCanvas.heroes[1].hp = 3;
		Unit.gold = 4321;
		storageTab(0);
		keys(D, F); // slot 1
		// The slot label is the map name followed by digits, a colon and digits.
		assertTrue(game.menuItems[1].matches("山洞\\d+:\\d+"));
		// Closes the notice, backs out, and takes 系统 → 主选单.
		keys(K7, B, U, F, F); // 系统 → 主选单
		Phone.waitState(101, 2000);
		// Records the values that the loaded game must match.
		int level = GameCanvas.heroes[0].level, facing = hero.facing, x = hero.getX(), y = hero.getY();
		GameCanvas.inParty[1] = GameCanvas.missionDefs[0].status = 0;
		GameCanvas.lootTables[1].completed = false;
		GameCanvas.equipSlots[0][0] = null;
		GameCanvas.equipSlots[0][1] = GameCanvas.equipmentTable[0];
		GameCanvas.heroes[0].init(0, 1);
		Unit.gold = 0;

		keys(R, F); // 继续游戏
		Phone.waitState(45, 1000);
		// Choosing the empty slot 2 shows a notice and keeps the slot list (45).
		keys(D, D, F); // slot 2 is empty
		assertEquals("无存档", notice());
		assertEquals(45, game.state);
		// Up moves to slot 1, and fire loads it.
		keys(K7, U, F);
		Phone.waitState(1511, 5000);
		hero = GameCanvas.player;
		assertEquals(1, GameCanvas.gameMap.mapId);
		assertEquals(x, hero.getX());
		assertEquals(y, hero.getY());
		assertEquals(facing, hero.facing);
		assertEquals(1, GameCanvas.inParty[1]);
		assertEquals(1, GameCanvas.missionDefs[0].status);
		assertTrue(((Chest) GameCanvas.chests.elementAt(0)).opened);
		assertEquals(GameCanvas.equipmentTable[3], ((GoodsEntry) game.inventory.equipmentGroups.elementAt(0)).goods);
		assertSame(GameCanvas.equipmentTable[2], GameCanvas.equipSlots[0][0]);
		assertNull(GameCanvas.equipSlots[0][1]);
		assertEquals(level, GameCanvas.heroes[0].level);
		assertEquals(3, GameCanvas.heroes[1].hp);
		assertEquals(4321, Unit.gold);
		// Immunity and the visibility switch turned off before the save come back with the game.
		assertEquals(1, hero.moveCount);
		assertFalse(hero.visible);
	}

	@Test
	public void f_saveReadBackIsTheSameGame() throws Exception {
		// Sets an equipment slot of hero 1 so the round trip covers the equipment slots of more
		// than one hero.
		GameCanvas.equipSlots[1][2] = GameCanvas.equipmentTable[1];
		// Slot 1 is written to record 1 of the store bai1, which record reads back.
		game.saveGame(1);
		byte[] saved = record("bai1");
		// Changes two fields after saving so the load has something to restore.
		GameCanvas.equipSlots[1][2] = null;
		Unit.gold = 1;
		storageTab(1);
		keys(D, F, L); // 读取 slot 1
		Phone.waitState(1511, 5000);
		game.saveGame(1);
		// Saving again right after loading must produce identical bytes, so every saved field came
		// back.
		assertArrayEquals(saved, record("bai1"));
	}
}
