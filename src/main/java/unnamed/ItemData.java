package unnamed;

import java.util.Vector;

/**
 * A flattened copy of one questTable entry, filled in by the static lookups below.
 */
public class ItemData {
    /** Item name. */
    public String name;
    /** Item description text. */
    public String description;
    /** Item type code. */
    public int kind;
    /** Effect value amount. */
    public int value;
    /** Price. */
    public int price;
    /** Attack power. */
    public int attack;
    /** Defense power. */
    public int defense;
    /** Equippable flag. */
    public boolean equippable;
    /** Stackable flag. */
    public boolean stackable;
    /** Level. */
    public int level;
    /** Count. */
    public int count;
    /** Weight value. */
    public int weight;
    /** Icon name. */
    public String iconName;

    /**
     * Return items filtered by group and kind.
     *
     * <p>Mode 0 returns entries of the given group with kind &lt;= 1, mode 1
     * entries of the given group with kind == 2, mode 2+ all entries with
     * kind == 3. An entry with kind 0 and value 0 is treated as kind 2.</p>
     *
     * @operator filterByKind 根据种类获得物道。
     * @param kindGroup Item group code.
     * @param mode Filtering mode (0, 1, or 2+).
     * @return List of matching item definitions.
     */
    public static Vector filterByKind(int kindGroup, int mode) {
        // Always returns a new Vector, which is empty when nothing matches. Every match is a fresh
        // ItemData copied field by field.
        Vector result = new Vector();
        for (int i = 0; i < GameCanvas.instance.questTable.length; i++) {
            // Modes 0 and 1 filter on kindGroup. Mode 2 or higher ignores the group and keeps only
            // kind 3.
            if (mode < 2) {
                if (GameCanvas.instance.questTable[i].group == kindGroup) {
                    ItemData it = new ItemData();
                    it.name = GameCanvas.instance.questTable[i].name;
                    it.description = GameCanvas.instance.questTable[i].description;
                    it.kind = GameCanvas.instance.questTable[i].kind;
                    it.value = GameCanvas.instance.questTable[i].value;
                    // This reclassification runs before the mode test, so an entry with kind 0 and
                    // value 0 is returned by mode 1, not by mode 0.
                    if (it.value == 0 && it.kind == 0) {
                        it.kind = 2;
                    }
                    it.price = GameCanvas.instance.questTable[i].price;
                    it.attack = GameCanvas.instance.questTable[i].attack;
                    it.defense = GameCanvas.instance.questTable[i].defense;
                    it.equippable = GameCanvas.instance.questTable[i].equippable;
                    it.stackable = GameCanvas.instance.questTable[i].stackable;
                    it.level = GameCanvas.instance.questTable[i].level;
                    it.count = GameCanvas.instance.questTable[i].count;
                    it.weight = GameCanvas.instance.questTable[i].weight;
                    it.iconName = GameCanvas.instance.questTable[i].iconName;
                    // Any other mode below 2 (for example, a negative one) adds nothing.
                    if (mode == 0 && it.kind <= 1) {
                        result.addElement(it);
                    } else if (mode == 1 && it.kind == 2) {
                        result.addElement(it);
                    }
                }
            } else {
                ItemData it = new ItemData();
                it.name = GameCanvas.instance.questTable[i].name;
                it.description = GameCanvas.instance.questTable[i].description;
                it.kind = GameCanvas.instance.questTable[i].kind;
                it.value = GameCanvas.instance.questTable[i].value;
                // The same kind-0/value-0 reclassification as above. It has no effect here because
                // this branch keeps only kind 3.
                if (it.value == 0 && it.kind == 0) {
                    it.kind = 2;
                }
                it.price = GameCanvas.instance.questTable[i].price;
                it.attack = GameCanvas.instance.questTable[i].attack;
                it.defense = GameCanvas.instance.questTable[i].defense;
                it.equippable = GameCanvas.instance.questTable[i].equippable;
                it.stackable = GameCanvas.instance.questTable[i].stackable;
                it.level = GameCanvas.instance.questTable[i].level;
                it.count = GameCanvas.instance.questTable[i].count;
                it.weight = GameCanvas.instance.questTable[i].weight;
                it.iconName = GameCanvas.instance.questTable[i].iconName;
                if (it.kind == 3) {
                    result.addElement(it);
                }
            }
        }
        return result;
    }

    /**
     * Find an item definition by its id.
     *
     * <p>Scans the quest table for the entry with the given id and returns it
     * as an ItemData object (the last match wins), or null if not found.</p>
     *
     * @operator findById 指定id查找物品。
     * @param id Item id.
     * @return Matching item or null.
     */
    public static ItemData findById(int id) {
        // Stays null when no entry has this id.
        ItemData ita = null;
        for (int i = 0; i < GameCanvas.instance.questTable.length; i++) {
            // The scan does not stop at a match. When ids repeat, the last entry wins, and each
            // match builds a new object.
            if (GameCanvas.instance.questTable[i].id == id) {
                ita = new ItemData();
                ita.name = GameCanvas.instance.questTable[i].name;
                ita.description = GameCanvas.instance.questTable[i].description;
                ita.kind = GameCanvas.instance.questTable[i].kind;
                ita.value = GameCanvas.instance.questTable[i].value;
                // The same kind-0/value-0 to kind-2 rule as filterByKind, so both lookups report
                // the same kind.
                if (ita.value == 0 && ita.kind == 0) {
                    ita.kind = 2;
                }
                ita.price = GameCanvas.instance.questTable[i].price;
                ita.attack = GameCanvas.instance.questTable[i].attack;
                ita.defense = GameCanvas.instance.questTable[i].defense;
                ita.equippable = GameCanvas.instance.questTable[i].equippable;
                ita.stackable = GameCanvas.instance.questTable[i].stackable;
                ita.level = GameCanvas.instance.questTable[i].level;
                ita.count = GameCanvas.instance.questTable[i].count;
                ita.weight = GameCanvas.instance.questTable[i].weight;
                ita.iconName = GameCanvas.instance.questTable[i].iconName;
            }
        }
        return ita;
    }
}
