package unnamed;

public class Reward {
    /**
     * Reward item name.
     * @value itemName
     */
    public String itemName;
    /**
     * Item kind code.
     * @value itemType
     */
    public int itemType;
    /**
     * Reward quantity.
     * @value amount
     */
    public int amount;
    /**
     * Minimum level.
     * @value minLevel
     */
    public int minLevel;
    /**
     * Maximum level.
     * @value maxLevel
     */
    public int maxLevel;

    /**
     * Construct a new reward descriptor.
     *
     * @operator Reward 新建
     * @param name Item name
     * @param kind Item kind code
     * @param val Item quantity
     * @param minLvl Min level
     * @param maxLvl Max level
     */
    public Reward(String name, int kind, int val, int minLvl, int maxLvl) {
        // Values are stored as given. No check is made that minLvl is at most maxLvl.
        itemName = name;
        itemType = kind;
        // The val parameter becomes amount.
        amount = val;
        minLevel = minLvl;
        maxLevel = maxLvl;
    }
}
