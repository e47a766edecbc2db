/*
 * Builds a consumable goods entry that holds its restore amounts, level and price, and tags it as
 * table 0.
 */
package unnamed;

/**
 * Consumable goods (consumableTable), built from a CharacterDef row.
 */
public class GoodsType extends Goods {

	public GoodsType(int index, String name, String description, int kind, int hpRestore, int mpRestore,
			int energyRestore, int level, int price) {
		super(index, name, description, kind);
		this.hpRestore = hpRestore;
		this.mpRestore = mpRestore;
		this.energyRestore = energyRestore;
		this.level = level;
		this.price = price;
		// This must come after level is set, because setType copies level into sortOrder.
		setType(0);
	}
}
