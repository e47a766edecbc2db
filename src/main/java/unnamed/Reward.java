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
     * @param tableIndex Index into that table
     * @param minCount Min count
     * @param maxCount Max count
     */
    public Reward(String name, int kind, int tableIndex, int minCount, int maxCount) {
        // Values are stored as given. No check is made that minCount is at most maxCount.
        itemName = name;
        this.kind = kind;
        // The tableIndex parameter becomes id.
        id = tableIndex;
        min = minCount;
        max = maxCount;
    }
}
