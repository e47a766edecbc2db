package unnamed;

import java.util.Vector;

/**
 * A flattened copy of one skillTable entry, filled in by the static lookups below.
 */
public class ItemData {
    /** Skill id (findById). */
    public int id;
    /** Owner: hero index for the party lists. */
    public int group;
    /** Item name. */
    public String name;
    /** Item description text. */
    public String description;
    /** Item type code. */
    public int kind;
    /** Effect value amount. */
    public int value;
    /** MP cost of a normal skill. */
    public int mpCost;
    /** Attack power. */
    public int attack;
    /** Defense power. */
    public int defense;
    /** Hits every unit of the target side. */
    public boolean hitsAll;
    /** Aims at enemies; otherwise at the party. */
    public boolean offensive;
    /** Level. */
    public int level;
    /** Count. */
    public int count;
    /** Cell in skills_ico.png. */
    public int iconIndex;
    /** Sprite name of the effect. */
    public String effectName;

    public ItemData() {
    }

    /**
     * One row of the skill table in file order; the ints and the string marked unused are read
     * and dropped.
     */
    public ItemData(int id, int group, String name, String description, int kind, int value, int mpCost,
            int attack, int defense, int unused1, boolean hitsAll, boolean offensive, int level, int count,
            int iconIndex, int unused2, int unused3, int unused4, int unused5, int unused6, int unused7,
            String effectName, String unused8) {
        this.id = id;
        this.group = group;
        this.name = name;
        this.description = description;
        this.kind = kind;
        this.value = value;
        this.mpCost = mpCost;
        this.attack = attack;
        this.defense = defense;
        this.hitsAll = hitsAll;
        this.offensive = offensive;
        this.level = level;
        this.count = count;
        this.iconIndex = iconIndex;
        this.effectName = effectName;
    }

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
        for (int i = 0; i < GameCanvas.instance.skillTable.length; i++) {
            // Modes 0 and 1 filter on kindGroup. Mode 2 or higher ignores the group and keeps only
            // kind 3.
            if (mode < 2) {
                if (GameCanvas.instance.skillTable[i].group == kindGroup) {
                    ItemData it = new ItemData();
                    it.name = GameCanvas.instance.skillTable[i].name;
                    it.description = GameCanvas.instance.skillTable[i].description;
                    it.kind = GameCanvas.instance.skillTable[i].kind;
                    it.value = GameCanvas.instance.skillTable[i].value;
                    // This reclassification runs before the mode test, so an entry with kind 0 and
                    // value 0 is returned by mode 1, not by mode 0.
                    if (it.value == 0 && it.kind == 0) {
                        it.kind = 2;
                    }
                    it.mpCost = GameCanvas.instance.skillTable[i].mpCost;
                    it.attack = GameCanvas.instance.skillTable[i].attack;
                    it.defense = GameCanvas.instance.skillTable[i].defense;
                    it.hitsAll = GameCanvas.instance.skillTable[i].hitsAll;
                    it.offensive = GameCanvas.instance.skillTable[i].offensive;
                    it.level = GameCanvas.instance.skillTable[i].level;
                    it.count = GameCanvas.instance.skillTable[i].count;
                    it.iconIndex = GameCanvas.instance.skillTable[i].iconIndex;
                    it.effectName = GameCanvas.instance.skillTable[i].effectName;
                    // Any other mode below 2 (for example, a negative one) adds nothing.
                    if (mode == 0 && it.kind <= 1) {
                        result.addElement(it);
                    } else if (mode == 1 && it.kind == 2) {
                        result.addElement(it);
                    }
                }
            } else {
                ItemData it = new ItemData();
                it.name = GameCanvas.instance.skillTable[i].name;
                it.description = GameCanvas.instance.skillTable[i].description;
                it.kind = GameCanvas.instance.skillTable[i].kind;
                it.value = GameCanvas.instance.skillTable[i].value;
                // The same kind-0/value-0 reclassification as above. It has no effect here because
                // this branch keeps only kind 3.
                if (it.value == 0 && it.kind == 0) {
                    it.kind = 2;
                }
                it.mpCost = GameCanvas.instance.skillTable[i].mpCost;
                it.attack = GameCanvas.instance.skillTable[i].attack;
                it.defense = GameCanvas.instance.skillTable[i].defense;
                it.hitsAll = GameCanvas.instance.skillTable[i].hitsAll;
                it.offensive = GameCanvas.instance.skillTable[i].offensive;
                it.level = GameCanvas.instance.skillTable[i].level;
                it.count = GameCanvas.instance.skillTable[i].count;
                it.iconIndex = GameCanvas.instance.skillTable[i].iconIndex;
                it.effectName = GameCanvas.instance.skillTable[i].effectName;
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
        ItemData item = null;
        for (int i = 0; i < GameCanvas.instance.skillTable.length; i++) {
            // The scan does not stop at a match. When ids repeat, the last entry wins, and each
            // match builds a new object.
            if (GameCanvas.instance.skillTable[i].id == id) {
                item = new ItemData();
                item.name = GameCanvas.instance.skillTable[i].name;
                item.description = GameCanvas.instance.skillTable[i].description;
                item.kind = GameCanvas.instance.skillTable[i].kind;
                item.value = GameCanvas.instance.skillTable[i].value;
                // The same kind-0/value-0 to kind-2 rule as filterByKind, so both lookups report
                // the same kind.
                if (item.value == 0 && item.kind == 0) {
                    item.kind = 2;
                }
                item.mpCost = GameCanvas.instance.skillTable[i].mpCost;
                item.attack = GameCanvas.instance.skillTable[i].attack;
                item.defense = GameCanvas.instance.skillTable[i].defense;
                item.hitsAll = GameCanvas.instance.skillTable[i].hitsAll;
                item.offensive = GameCanvas.instance.skillTable[i].offensive;
                item.level = GameCanvas.instance.skillTable[i].level;
                item.count = GameCanvas.instance.skillTable[i].count;
                item.iconIndex = GameCanvas.instance.skillTable[i].iconIndex;
                item.effectName = GameCanvas.instance.skillTable[i].effectName;
            }
        }
        return item;
    }
}
