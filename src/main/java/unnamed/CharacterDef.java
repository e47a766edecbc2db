package unnamed;

/**
 * A consumable row of the goods file (section 1): kind, hp, mp and rage restored, an unused int,
 * and the price.
 */
public class CharacterDef {
	public String name;
	public String description;
	public int kind;
	public int hpRestore;
	public int mpRestore;
	public int energyRestore;
	public int price;

	public CharacterDef(int index, String name, String description, int kind, int hpRestore, int mpRestore,
			int energyRestore, int unused, int price) {
		this.name = name;
		this.description = description;
		this.kind = kind;
		this.hpRestore = hpRestore;
		this.mpRestore = mpRestore;
		this.energyRestore = energyRestore;
		this.price = price;
	}
}
