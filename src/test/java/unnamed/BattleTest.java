package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import mee.GameMIDlet;

/** Battles of a new game on map 0, driven through the battle menus; the lost battle runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	static GameCanvas game;
	static BattleScreen battle;

	@BeforeClass
	public static void newGame() {
		game = Phone.newGame();
	}

	static BattleUnit unit(int i) {
		return (BattleUnit) battle.units.elementAt(i);
	}

	/** Touches map monster i and waits for the battle; enemies get 1000 hp, the hero 5000. */
	static void touchMonster(int i) {
		Monster m = (Monster) GameCanvas.mapMonsters.elementAt(i);
		GameCanvas.player.moveCount = 0;
		GameCanvas.player.setPosition(m.x, m.y);
		Phone.waitState(50, 5000);
		battle = game.battleScene;
		for (int k = battle.playerUnitCount; k < battle.units.size(); k++) {
			unit(k).stats.hp = unit(k).stats.baseHp = 1000;
		}
		unit(0).stats.hp = unit(0).stats.baseHp = 5000;
	}

	static void waitBattle(int state) {
		for (int i = 0; i < 100 && (battle.battleState != state || battle.messageVisible); i++) {
			Phone.sleep(100);
		}
		assertEquals(state, battle.battleState);
	}

	/** From the unit choice or the command wheel, confirms command i of 攻击 技能 道具 商 怒灭 斩杀 逃跑. */
	static void command(int i) {
		if (battle.battleState == 0) {
			Phone.press(Phone.FIRE);
		}
		while (battle.menuIndex != i) {
			Phone.press((i - battle.menuIndex + 7) % 7 <= 3 ? Phone.DOWN : Phone.UP);
		}
		Phone.press(Phone.FIRE);
	}

	/** Attacks on each player turn until the battle is won (10), offers the revive (16) or is over. */
	static void attackWhileTurn() {
		for (int i = 0; i < 8 && game.state == 50; i++) {
			for (int t = 0; t < 100 && game.state == 50 && battle.battleState != 0 && battle.battleState != 10 && battle.battleState != 16; t++) {
				Phone.sleep(100);
			}
			if (game.state != 50 || battle.battleState != 0) {
				return;
			}
			command(0);
			Phone.press(Phone.FIRE);
		}
	}

	static int count(String name) {
		int n = 0;
		for (int i = 0; i < game.inventory.items.size(); i++) {
			n += ((Goods) game.inventory.items.elementAt(i)).name.equals(name) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void t1_monsterBattle() {
		game.inventory.addEntity(GameCanvas.consumableTable[1]);
		game.inventory.addEntity(GameCanvas.consumableTable[7]);
		touchMonster(0);
		BattleUnit hero = unit(0), enemy = unit(1);
		Unit.gold = 100;
		hero.stats.mp = 0;
		hero.stats.hp = 4000;
		hero.stats.experience = hero.stats.exp - 1;
		int level = hero.stats.level, exp = 0, gold = 0;
		for (int k = 1; k < battle.units.size(); k++) {
			exp += unit(k).stats.exp;
			gold += unit(k).gold;
			for (int j = 0; j < unit(k).dropRates.length; j++) {
				unit(k).dropRates[j] = k == 1 && j == 0 ? 100 : 0;
			}
		}
		int pills = count("大还丹"), killPills = count("万灵丹");

		command(1); // 技能 with no MP: refused
		Phone.press(Phone.FIRE);
		assertTrue(battle.messageVisible);
		Phone.press(Phone.FIRE);
		assertEquals(11, battle.battleState);
		assertEquals(0, hero.stats.mp);
		Phone.press(Phone.RSK);

		command(2); // 道具: 大还丹 on the hero
		while (!battle.selectedItem.goods.name.equals("大还丹")) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		waitBattle(0);
		assertTrue(hero.stats.hp > 4200);
		assertEquals(pills - 1, count("大还丹"));

		command(3); // 商: buy the first goods
		Phone.press(Phone.FIRE);
		assertEquals(100 - battle.selectedShopItem.price, Unit.gold);
		Phone.press(Phone.RSK);

		hero.stats.rage = 100;
		command(4); // 怒灭 on every enemy; its damage lands once
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		waitBattle(0);
		assertTrue(hero.stats.rage < 100);
		assertTrue(Math.abs(1000 - enemy.power - enemy.stats.hp) <= 1);

		String drop = GameCanvas.consumableTable[enemy.dropItems[0]].name;
		int drops = count(drop);
		command(5); // 斩杀: 万灵丹 kills every enemy
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		waitBattle(10);
		assertEquals(killPills - 1, count("万灵丹") - (drop.equals("万灵丹") ? 1 : 0));
		assertEquals(drops + (drop.equals("万灵丹") ? 0 : 1), count(drop));
		assertTrue(hero.stats.level > level);
		assertTrue(battle.logBuffers[0].toString().startsWith(hero.name + "得到" + exp + "经验|(升到"));
		assertEquals(100 - battle.selectedShopItem.price + gold, Unit.gold);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitState(1511, 2000);
	}

	@Test
	public void t2_scriptedBattle() {
		// manual, against the boss: flee is refused, a skill pays its MP, the win goes back to the map
		game.showMessage(0, "1,0,1,3", "F");
		Phone.waitState(50, 5000);
		battle = game.battleScene;
		assertEquals("蜂王", unit(1).name);
		command(6);
		assertEquals("逃跑失败", battle.messageLines.elementAt(0));
		Phone.press(Phone.FIRE);
		waitBattle(0);
		assertEquals(50, game.state);
		int mp = unit(0).stats.mp;
		unit(1).stats.hp = 1;
		command(1); // 烈焰斩
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals(mp - 8, unit(0).stats.mp); // paid before the win's level-up refills it
		waitBattle(10);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitState(1511, 2000);

		// auto (the shipped battle script's units): the lost party is restored and goes back to the map
		game.showMessage(0, "1,0,2,0,1", "T");
		Phone.waitState(50, 5000);
		battle = game.battleScene;
		assertEquals("小蜂", unit(1).name);
		assertEquals("毒蜂", unit(2).name);
		Unit hero = unit(0).stats;
		hero.hp = 1;
		unit(1).stats.hp = unit(2).stats.hp = 1000;
		attackWhileTurn();
		Phone.waitState(1511, 5000);
		assertEquals(hero.baseHp + hero.hpBonus(), hero.hp);
	}

	@Test
	public void t3_levelUpAndOneHitPerStrike() {
		Unit u = new Unit();
		u.init(1, 1);
		u.addExp(100); // thresholds 20, 80, 180
		assertEquals(3, u.level);
		assertTrue(u.leveledUp);
		assertEquals(u.baseHp + u.hpBonus(), u.hp);
		u.addExp(1);
		assertFalse(u.leveledUp);
		u.addExp(1000000000);
		assertEquals(10, u.level);
		assertEquals(10, GameCanvas.loadPlayer(1, 12, false).stats[0]); // past the last record: the last

		BattleUnit e = new BattleUnit(1, 0, 1, 0, false);
		e.finishTurn();
		assertTrue(e.canAttack());
		assertFalse(e.canAttack() || e.canCast());
	}

	@Test
	public void t4_lossOffersReviveThenGameOver() {
		touchMonster(1);
		BattleUnit enemy = unit(1);
		unit(0).stats.hp = 1;
		command(0); // 攻击: backing out drops the target; then the first enemy, hit once
		Phone.press(Phone.RSK);
		assertEquals(1, battle.battleState);
		assertNull(battle.targetUnit);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		for (int i = 0; i < 50 && battle.battleState < 5; i++) {
			Phone.sleep(100);
		}
		assertTrue(enemy.dodged || Math.abs(1000 - enemy.power - enemy.stats.hp) <= 1);
		attackWhileTurn(); // until the hero falls
		waitBattle(16);
		assertTrue(GameMIDlet.display.getCurrent() instanceof DialogScreen);
		Phone.press(Phone.FIRE); // unpaid; the canvas was hidden, so the game is paused
		Phone.waitState(48, 3000);
		Phone.press(Phone.RSK);
		Phone.waitState(2000, 3000);
		Phone.press(Phone.FIRE);
		Phone.waitState(101, 3000);

		game.state = 2012; // the Revive script command's prompt: 是 asks the billing, unpaid ends the game
		Phone.press(Phone.LSK);
		assertTrue(GameMIDlet.display.getCurrent() instanceof DialogScreen);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RSK); // the pause, if the canvas was hidden first
		Phone.waitState(2000, 3000);
	}
}
