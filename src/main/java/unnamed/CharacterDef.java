package unnamed;

/**
 * A consumable row of the goods file (section 1): kind, hp, mp and rage restored, an unused int,
 * and the price.
 */
public class CharacterDef {
	public String name;
	public String description;
	public int value;
	public int attack;
	public int defense;
	public int energy;
	public int price;

	public CharacterDef(int index, String name, String description, int kind, int hpRestore, int mpRestore,
			int energyRestore, int unused, int price) {
		this.name = name;
		this.description = description;
		this.value = kind;
		this.attack = hpRestore;
		this.defense = mpRestore;
		this.energy = energyRestore;
		this.price = price;
	}
}
