package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The NPC shop (49) and the party menu's 装备/道具/技能 tabs (104), driven by keys on a new game. */
public class GoodsTest {
	static GameCanvas game;
	static final int F = Phone.FIRE, D = Phone.DOWN;

	@BeforeClass
	public static void boot() {
		game = Phone.newGame();
		GameCanvas.player.moveCount = 1; // immune to map monsters
	}

	@Before
	public void emptyBag() {
		game.inventory = new ShopInventory();
	}

	static void keys(int... k) {
		for (int i = 0; i < k.length; i++) Phone.press(k[i]);
	}

	static void give(Goods g, int n) {
		for (int i = 0; i < n; i++) game.inventory.addEntity(g);
	}

	static int count(java.util.Vector groups, Goods g) {
		for (int i = 0; i < groups.size(); i++) {
			GoodsEntry e = (GoodsEntry) groups.elementAt(i);
			if (e.goods == g) return e.count;
		}
		return 0;
	}

	/** Opens the party menu on the map and enters the given row (1 装备, 2 道具, 3 技能). */
	static void openMenu(int row) {
		Phone.press(Phone.LSK);
		Phone.waitState(104, 2000);
		for (int i = 0; i < row; i++) Phone.press(D);
		Phone.press(F);
	}

	static void closeMenu() {
		for (int i = 0; i < 6 && game.state != 1511; i++) Phone.press(Phone.RSK);
		Phone.waitState(1511, 1000);
	}

	@Test
	public void shopBuysAndSellsByCategory() {
		GoodsType pill = GameCanvas.consumableTable[1];
		Unit.gold = 1000;
		game.openShop(0, new int[] { 0, 1, 2, 3, 4, 5, 6 }); // the shop script's Shop 0,0,1,2,3,4,5,6
		keys(F); // 买入: the consumables but 万灵丹
		assertEquals(7, game.itemList.size());
		keys(D, F, Phone.LSK);
		assertEquals(1000 - pill.price, Unit.gold);
		assertEquals(1, count(game.inventory.consumableGroups, pill));
		Unit.gold = pill.price;
		keys(F, Phone.LSK); // exactly the price is enough
		assertEquals(0, Unit.gold);
		assertEquals(2, count(game.inventory.consumableGroups, pill));
		keys(F, Phone.LSK, F); // refused with 钱不够, the notice closed
		assertEquals(0, Unit.gold);
		assertEquals(2, game.inventory.items.size());
		keys(Phone.RSK);
		Phone.waitState(1511, 1000);

		game.openShop(0, new int[] { 0, 1, 2, 3, 4, 5, 6 });
		keys(D, F, F, Phone.LSK); // 卖出 at a quarter of the price
		assertEquals(pill.price / 4, Unit.gold);
		assertEquals(1, game.inventory.items.size());
		keys(Phone.RSK);
		Phone.waitState(1511, 1000);

		game.openShop(1, new int[] { 3 }); // an equipment shop with armour only
		keys(F);
		assertEquals(5, game.itemList.size());
		assertSame(GameCanvas.equipmentTable[15], game.itemList.elementAt(0));
		keys(Phone.RSK);
		Phone.waitState(1511, 1000);
	}

	@Test
	public void equipChangesAndUnequips() {
		GoodsItem sword = GameCanvas.equipmentTable[0], better = GameCanvas.equipmentTable[1];
		give(sword, 1);
		give(better, 1); // needs level 5
		give(GameCanvas.equipmentTable[5], 1); // hero 1's staff
		Unit hero = GameCanvas.heroes[0];
		int attack = hero.getStat(3);
		openMenu(1); // 装备, slot 0 (weapon)
		keys(F, F); // 更换: the candidates
		assertEquals(2, game.itemList.size());
		keys(F, F); // 青钢剑 refused: 等级不够
		assertNull(GameCanvas.equipSlots[0][0]);
		keys(D, F);
		assertSame(sword, GameCanvas.equipSlots[0][0]);
		assertEquals(attack + sword.attackBonus, hero.getStat(3));
		assertEquals(0, count(game.inventory.equipmentGroups, sword));
		keys(F, D, F); // 卸下
		assertNull(GameCanvas.equipSlots[0][0]);
		assertEquals(attack, hero.getStat(3));
		assertEquals(1, count(game.inventory.equipmentGroups, sword));
		closeMenu();
	}

	@Test
	public void itemUsedOnHero() {
		GoodsType dew = GameCanvas.consumableTable[6]; // hp, mp and rage
		give(dew, 2);
		Unit hero = GameCanvas.heroes[0];
		hero.hp = 1;
		hero.mp = 0;
		hero.rage = 0;
		openMenu(2); // 道具
		keys(Phone.RIGHT, D, F, F, F); // 消耗品 tab, first entry, 使用, on 葬影
		assertEquals(hero.baseHp + hero.hpBonus(), hero.hp);
		assertEquals(hero.baseMp + hero.mpBonus(), hero.mp);
		assertEquals(hero.maxRage, hero.rage);
		assertEquals(1, count(game.inventory.consumableGroups, dew));
		hero.hp = 1;
		keys(F, F, F, F); // notice closed, then the same again
		assertEquals(hero.baseHp + hero.hpBonus(), hero.hp);
		assertEquals(0, game.inventory.consumableGroups.size());
		closeMenu();
	}

	@Test
	public void bagEquipsByOwnerAndLevelAndSwaps() {
		GoodsItem sword = GameCanvas.equipmentTable[0], better = GameCanvas.equipmentTable[1];
		give(sword, 1);
		game.setPosition(1, 10, 5, 0); // map 1, below its chest
		Phone.waitState(1511, 5000);
		keys(F, F); // the chest gives 青钢剑, 木杖 (hero 1's), 布衣 and 大还丹
		openMenu(2); // 道具, 装备 tab: 青钢剑 (level 5), 铁剑, 木杖, 布衣
		keys(Phone.LEFT, D, F, F, F, F, Phone.RSK); // 青钢剑 on 葬影: 等级不够
		assertNull(GameCanvas.equipSlots[0][0]);
		keys(D, F, F, F, F); // 铁剑 worn; the cursor lands on 木杖
		assertSame(sword, GameCanvas.equipSlots[0][0]);
		keys(F, F, F, F, Phone.RSK); // 木杖: 专属物品，此人不可使用
		assertSame(sword, GameCanvas.equipSlots[0][0]);
		GameCanvas.heroes[0].level = 5;
		keys(Phone.UP, F, F, F, F); // 青钢剑 now fits; 铁剑 goes back into the bag
		assertSame(better, GameCanvas.equipSlots[0][0]);
		assertEquals(1, count(game.inventory.equipmentGroups, sword));
		GameCanvas.heroes[0].level = 1;
		GameCanvas.equipSlots[0][0] = null;
		closeMenu();
	}

	@Test
	public void inventoryGroupsCountsAndOrder() {
		ShopInventory bag = new ShopInventory();
		GoodsType pill = GameCanvas.consumableTable[0];
		bag.addEntity(pill);
		bag.addEntity(GameCanvas.equipmentTable[0]);
		bag.addEntity(pill);
		bag.addEntity(GameCanvas.equipmentTable[1]);
		assertEquals(1, bag.consumableGroups.size());
		assertEquals(2, count(bag.consumableGroups, pill));
		assertSame(GameCanvas.equipmentTable[1], ((GoodsEntry) bag.equipmentGroups.elementAt(0)).goods); // higher level first
		bag.removeEntity(pill);
		assertEquals(1, count(bag.consumableGroups, pill));
		bag.removeEntity(pill);
		assertEquals(0, bag.consumableGroups.size());
		assertEquals(2, bag.items.size());
	}

	@Test
	public void skillsListed() {
		openMenu(3); // 技能
		assertEquals("烈焰斩", game.currentSkill.name);
		keys(D);
		assertEquals("焚天诀", game.currentSkill.name);
		assertEquals(2, GameCanvas.skillLists[0][0].size());
		closeMenu();
	}
}
