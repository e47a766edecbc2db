package unnamed;

/**
 * Equipment goods (equipmentTable), built from an EnemyDef row. kind is the group: 0..2 the
 * weapon of hero 0..2 (slot 0), 3..6 shared gear for slots 1..4 (owner 3 = 通用).
 */
public class GoodsItem extends Goods {
	public int defenseBonus;
	public int hpBonus;
	public int mpBonus;
	public int attackBonus;
	public int critBonus;
	public int dodgeBonus;

	public GoodsItem(int index, String name, String description, int kind, int level, int price, int defense,
			int hp, int mp, int attack, int crit, int dodge) {
		super(index, name, description, kind);
		this.level = level;
		this.price = price;
		defenseBonus = defense;
		hpBonus = hp;
		mpBonus = mp;
		attackBonus = attack;
		critBonus = crit;
		dodgeBonus = dodge;
		owner = kind <= 2 ? kind : 3;
		slot = kind <= 2 ? 0 : kind - 2;
		setType(1);
	}
}
