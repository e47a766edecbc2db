package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** A new game on the map, in order: start, walking, a chest, the save point, the mission hint and doors; the hero is immune to map monsters. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
	static GameCanvas game;

	@BeforeClass
	public static void boot() {
		game = Phone.toMainMenu();
	}

	static Hero standAt(int col, int row) {
		GameCanvas.player.setPosition(col * 16 + 8, row * 16 + 8);
		Phone.sleep(300);
		return GameCanvas.player;
	}

	static String notice() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < game.noticeLines.size(); i++) b.append(game.noticeLines.elementAt(i));
		return game.noticeOpen ? b.toString() : "";
	}

	static DisplayAccess keys() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Walks with the key held until the map change starts, then waits for play on the new map. */
	static void walkThroughDoor(int key) {
		keys().keyPressed(key);
		Phone.waitState(22, 3000);
		keys().keyReleased(key);
		Phone.waitState(2, 3000);
		Phone.waitState(222, 3000);
		Phone.waitState(1511, 3000);
	}

	@Test
	public void t1_newGame() {
		Phone.press(Phone.FIRE);
		Phone.waitState(2009, 3000);
		Phone.press(Phone.RSK);
		Phone.waitState(2, 3000);
		Phone.waitState(222, 5000);
		Phone.waitState(1511, 3000);
		Hero p = GameCanvas.player;
		assertEquals("map_shanding", GameCanvas.gameMap.layer.file);
		assertEquals(10 * 16 + 8, p.x);
		assertEquals(14 * 16 + 8, p.y);
		assertEquals(3, p.facing);
		assertEquals(1, GameCanvas.inParty[0]);
		assertEquals(1, GameCanvas.heroes[0].level);
		assertEquals(12, game.inventory.items.size());
		assertEquals(5, GameCanvas.mapNpcs.size()); // hero, villager, shop keeper, fox, 青鸾
		p.moveCount = 1;
		p.visible = true;
	}

	@Test
	public void t2_walk() {
		Hero p = GameCanvas.player;
		keys().keyPressed(Phone.LEFT);
		Phone.sleep(2000);
		assertEquals(6, p.action); // walking left
		keys().keyReleased(Phone.LEFT);
		Phone.sleep(250);
		assertEquals(0, GameCanvas.cameraX); // scrolled from 8, then held at the map's edge
		int walked = 168 - p.x; // one pixel a frame, ten frames a second
		assertTrue("" + walked, walked > 8 && walked <= 25);
		standAt(14, 13); // the villager's request, accepted: 青鸾 joins
		Phone.press(Phone.FIRE);
		Phone.answerFirst(); // 愿意
		Phone.closeNextNotice(); // the gifts
		Phone.closeNextNotice(); // 青鸾加入队伍
		Npc follower = GameCanvas.findNpcById(4);
		standAt(14, 14);
		Phone.hold(Phone.DOWN, 1000);
		assertTrue(GameCanvas.cameraY > 112);
		assertEquals(p.x, follower.x);
		assertEquals(p.trail[7].y, follower.y);
		assertTrue(follower.y < p.y);
		standAt(19, 19); // a rock fills columns 20..23
		Phone.hold(Phone.RIGHT, 1000);
		assertEquals(19 * 16 + 8 + 1, p.x);
	}

	@Test
	public void t3_chest() {
		standAt(12, 16);
		int items = game.inventory.items.size(), gold = Unit.gold;
		Phone.press(Phone.FIRE);
		int loot = game.inventory.items.size() - items;
		assertTrue("" + loot, loot >= 3 && loot <= 4); // 2..3 of consumable 0, 1 of consumable 3
		assertEquals(gold + 100, Unit.gold);
		assertTrue(notice().endsWith("金钱：100"));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals(items + loot, game.inventory.items.size());
		assertEquals(gold + 100, Unit.gold);
		assertEquals("", notice());
		assertEquals(2, ((Chest) GameCanvas.chests.elementAt(0)).animState);
	}

	@Test
	public void t4_savePoint() throws Exception {
		Hero p = standAt(7, 13);
		Phone.press(Phone.FIRE);
		assertEquals("是否存档", notice());
		Phone.press(Phone.LSK);
		assertEquals("存档成功", notice());
		RecordStore store = RecordStore.openRecordStore("bai2", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		assertEquals(0, in.readInt());
		assertEquals(p.x, in.readInt());
		assertEquals(p.y, in.readInt());
		Phone.press(Phone.FIRE);
	}

	@Test
	public void t5_missionHint() {
		Phone.press(Phone.KEY7);
		assertEquals("当前任务：" + GameCanvas.missionDefs[1].description, notice()); // put by the villager
		Phone.press(Phone.FIRE);
		assertEquals("", notice());
	}

	@Test
	public void t6_doors() {
		standAt(36, 14); // the door is at (37,14)
		walkThroughDoor(Phone.RIGHT);
		Hero p = GameCanvas.player;
		assertEquals("map_shandong", GameCanvas.gameMap.layer.file);
		assertEquals(4, p.tileX);
		assertEquals(10, p.tileY);
		assertEquals(5, GameCanvas.mapNpcs.size()); // hero, villager, shop keeper, fox, 雷烈
		standAt(6, 10); // into 雷烈's trigger: he joins
		Phone.closeNextNotice(); // 雷烈加入队伍
		assertEquals(1, GameCanvas.inParty[2]);
		assertEquals(1, GameCanvas.findNpcById(4).followIndex);
		standAt(3, 10); // the door back is at (2,10)
		walkThroughDoor(Phone.LEFT);
		assertEquals(0, GameCanvas.gameMap.mapId);
		assertEquals(35, p.tileX);
		assertEquals(14, p.tileY);
		assertEquals(GameMap.tileWidth * GameMap.columns - 320, GameCanvas.cameraX);
		assertTrue(((Chest) GameCanvas.chests.elementAt(0)).opened);
	}
}
