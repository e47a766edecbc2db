package unnamed;

/**
 * A row of the third goods section (skillDefs): goods of table type 2.
 */
public class SkillDef extends Goods {

	public SkillDef(int index, String name, String description, int kind) {
		super(index, name, description, kind);
		setType(2);
	}
}
