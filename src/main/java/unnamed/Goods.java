package unnamed;

/**
 * One goods definition. type is the table (0 consumable, 1 equipment, 2 SkillDef row), kind the
 * sub-kind within it (consumable 0..7, 7 = 万灵丹; equipment group 0..6).
 */
public class Goods {
	public int index;
	public String name;
	public String description;
	public int price;
	public int type;
	public int kind;
	public String code;
	public int sortOrder;
	public int subOrder;
	public String effect = "";
	public int hpRestore;
	public int mpRestore;
	public int energyRestore;
	public int level;
	public int owner;
	public int slot;

	public Goods(int index, String name, String description, int kind) {
		this.index = index;
		this.name = name;
		this.description = description;
		this.kind = kind;
	}

	/** Sets type and the grouping key; ShopInventory lists by level descending, then index. */
	void setType(int type) {
		this.type = type;
		code = type + "_" + index;
		sortOrder = level;
		subOrder = index;
	}
}
