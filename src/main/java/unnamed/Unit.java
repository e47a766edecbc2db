package unnamed;

/**
 * Stats of one party member, or of one enemy, from record `level` of /player<index>.bin (heroes
 * 0..2; enemies are index 3 with record = enemy id + 1), plus the bonuses of the hero's equipped
 * GoodsItems.
 */
public class Unit {
	/** The party's gold. */
	public static int gold;
	static final int[] SHOWN = {0, 1, 2, 3, 9, 11, 13};
	public int index;
	/** The record the stats were loaded from; saved, and given back to init on load. */
	public int kind;
	public int level;
	/** Experience so far; exp is the total needed for the next level (for an enemy: its reward). */
	public int experience;
	public int exp;
	public int hp;
	public int mp;
	public int baseHp;
	public int baseMp;
	public int rage;
	public int maxRage = 100;
	public int state;
	public String name;
	public boolean leveledUp;
	public LevelData data;

	public void init(int index, int level) {
		this.index = index;
		this.kind = level;
		this.level = level;
		data = GameCanvas.loadPlayer(index, level, false);
		name = data.name;
		exp = data.exp;
		baseHp = data.stats[1];
		baseMp = data.stats[2];
		hp = baseHp + hpBonus();
		mp = baseMp + mpBonus();
	}

	/** Adds experience; each threshold passed loads the next level's record (leveledUp tells). */
	public void addExp(int amount) {
		experience += amount;
		leveledUp = false;
		while (experience >= exp) {
			leveledUp = true;
			init(index, level + 1);
		}
	}

	public int hpBonus() {
		return bonus(1);
	}

	public int mpBonus() {
		return bonus(2);
	}

	/** Rows of the status panel: level, hp, mp, attack, crit, defence, dodge, experience. */
	public int getStat(int i) {
		return i == 0 ? level : i == 7 ? experience : stat(SHOWN[i]);
	}

	/** Stat k in StatNames order, with the equipment bonus. */
	public int stat(int k) {
		return data.stats[k] + bonus(k);
	}

	private int bonus(int k) {
		int sum = 0;
		for (int j = 0; index < GameCanvas.equipSlots.length && j < GameCanvas.equipSlots[index].length; j++) {
			GoodsItem e = GameCanvas.equipSlots[index][j];
			if (e != null) {
				sum += k == 1 ? e.hpBonus : k == 2 ? e.mpBonus : k == 3 || k == 4 ? e.attackBonus
						: k == 9 ? e.critBonus : k == 11 ? e.defenseBonus : k == 13 ? e.dodgeBonus : 0;
			}
		}
		return sum;
	}
}
