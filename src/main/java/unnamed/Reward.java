package unnamed;

public class Reward {
    /**
     * Reward item name.
     * @value itemName
     */
    public String itemName;
    /**
     * Item kind code.
     * @value kind
     */
    public int kind;
    /**
     * Index into that table.
     * @value id
     */
    public int id;
    /**
     * Minimum count.
     * @value min
     */
    public int min;
    /**
     * Maximum count.
     * @value max
     */
    public int max;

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
        this.kind = kind;
        // The val parameter becomes id.
        id = val;
        min = minLvl;
        max = maxLvl;
    }
}
