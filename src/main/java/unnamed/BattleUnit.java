/*
 * Models one fighter in battle. The constructor places the unit from BattleScreen.positionTable by
 * side, party size and slot, and takes its stats from the hero array or from an enemy record,
 * along with gold, drops and the first skill. An action is set up through pendingItem or
 * selectedGoods. linkUnit then works out each target's result into that target's own fields, and
 * endTurn and finishTurn move the unit through its states. update returns the unit to idle after a
 * fixed number of frames, and clearActions readies it for the next action.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One fighter. A hero's stats are GameCanvas.heroes[id]; an enemy's are record id + 1 of
 * /player3.bin. state: 0 idle, 1 stepping out (endTurn), 2 striking (finishTurn), 3 hit, 4 dead.
 */
public class BattleUnit extends Effect2 {
	static Random random = new Random();
	public int side;
	public int form;
	public int state;
	public int timer;
	int lastState;
	public int animMode;
	public int actionType;
	public String name;
	public Unit stats;
	public boolean hasActed;
	public boolean dead;
	public boolean fired;
	public ItemData pendingItem;
	public Goods selectedGoods;
	public HintText animation;
	public HintText sprite;
	public Vector linkedUnits = new Vector();
	/** Worked out by the attacker's linkUnit: what this unit takes. */
	public int power;
	public boolean dodged;
	public int hpChange;
	public int mpChange;
	public int rageChange;
	public int gold;
	public int[] dropItems;
	public int[] dropRates;
	public boolean canSkill;
	public int skillId;
	public int level;
	public boolean hasShield;
	public int shieldTimer;
	public boolean hasDebuff;
	public int debuffTimer;
	public boolean hasSilence;
	public int silenceTimer;

	public BattleUnit(int side, int id, int count, int position, boolean flag) {
		this.side = side;
		// count is the number of units on the side, 1-based, so two units read row 1 and position
		// picks the slot inside it.
		posX = BattleScreen.positionTable[side][count - 1][position][0];
		posY = BattleScreen.positionTable[side][count - 1][position][1];
		if (side == 0) {
			stats = GameCanvas.heroes[id];
			form = id;
		} else {
			stats = new Unit();
			stats.init(3, id + 1);
			// For an enemy, form and level both come from stat 0 of its record.
			form = level = stats.data.stats[0];
			gold = stats.data.gold;
			dropItems = new int[stats.data.items.length];
			dropRates = new int[dropItems.length];
			for (int i = 0; i < dropItems.length; i++) {
				dropItems[i] = stats.data.items[i].id;
				dropRates[i] = stats.data.items[i].rate;
			}
			canSkill = stats.data.skills.length > 0;
			if (canSkill) {
				skillId = stats.data.skills[0].id;
			}
		}
		name = stats.name;
		sprite = new HintText(stats.data.spriteName);
	}

	public int getX() {
		return posX;
	}

	public int getY() {
		return posY;
	}

	/**
	 * Gives 0 to n-1, because the sign of the remainder is dropped.
	 */
	private static int roll(int n) {
		return Math.abs(random.nextInt() % n);
	}

	/** Adds a target and works out in advance what the action does to it. */
	public void linkUnit(BattleUnit target) {
		linkedUnits.addElement(target);
		target.dodged = false;
		target.power = 0;
		target.hpChange = target.mpChange = target.rageChange = 0;
		if (selectedGoods != null) {
			target.hpChange = selectedGoods.hpRestore;
			target.mpChange = selectedGoods.mpRestore;
			target.rageChange = selectedGoods.energyRestore;
		} else if (pendingItem != null && pendingItem.kind == 3) {
			// One more than the target's current hp, so this kind takes all of it.
			target.power = target.stats.hp + 1;
		} else if (pendingItem != null && !pendingItem.offensive) {
			target.hpChange = pendingItem.value;
		} else {
			// Uniform between stat 3 and stat 4 inclusive: 10 and 14 give roll(5), so 10 to 14.
			// Stat 9 is a per-mille chance to add stat 10.
			int attack = stats.stat(3) + roll(stats.stat(4) - stats.stat(3) + 1);
			if (roll(1000) < stats.stat(9)) {
				attack += stats.stat(10);
			}
			// An item adds its attack and meets stat 12, a plain attack meets stat 11. Attack 12
			// against 15 gives -3, which is raised to 1.
			target.power = pendingItem != null ? attack + pendingItem.attack - target.stats.stat(12) : attack - target.stats.stat(11);
			if (target.power < 1) {
				target.power = 1;
			}
			// Only plain attacks can be dodged, with a per-mille chance of stat 13.
			target.dodged = pendingItem == null && roll(1000) < target.stats.stat(13);
		}
	}

	/** Steps out to act; a skill's MP is paid here. */
	public void endTurn() {
		if (actionType == 1 && pendingItem != null) {
			stats.mp -= pendingItem.mpCost;
		}
		state = 1;
		setAnim(4);
	}

	/** Starts the strike: canAttack/canCast answer true once. */
	public void finishTurn() {
		state = 2;
		fired = false;
		setAnim(10);
	}

	public boolean canAttack() {
		if (state != 2 || fired) {
			return false;
		}
		fired = true;
		return true;
	}

	public boolean canCast() {
		return canAttack();
	}

	public void setAnim(int action) {
		sprite.setAnimation(action);
	}

	public void update() {
		if (animation == null) {
			animation = new HintText("M07", 1);
		}
		if (state != lastState) {
			// Resetting on each change makes the limits below count frames of the current state
			// only.
			lastState = state;
			timer = 0;
		}
		timer++;
		// Counted from the reset, stepping out lasts 4 updates, striking 9 and being hit 7.
		if (state == 1 && timer > 3 || state == 2 && timer > 8 || state == 3 && timer > 6) {
			state = 0;
			setAnim(0);
		}
		sprite.update();
	}

	public void paint(Graphics g) {
		// While hit, x alternates -2 and +2 each frame to shake the unit.
		sprite.draw(g, posX + BattleScreen.shakeX + (state == 3 ? timer % 2 * 4 - 2 : 0), posY + BattleScreen.shakeY, 0);
	}

	public void clearActions() {
		linkedUnits.removeAllElements();
		pendingItem = null;
		selectedGoods = null;
		hpChange = mpChange = rageChange = 0;
	}

	public void release() {
		sprite.release();
		animation.release();
	}
}
