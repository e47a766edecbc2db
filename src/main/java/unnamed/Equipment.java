package unnamed;

/**
 * Equipment item.
 * 装备。
 */
public class Equipment extends Goods {
    public int power;

    /**
     * Construct a new equipment item.
     *
     * <p>Creates an equipment item of kind 3, setting its power and price.</p>
     *
     * @operator Equipment 新建装备物品。
     * @param id Item id
     * @param name Name of the item
     * @param desc Description of the item
     * @param kind Item kind code
     * @param power Power
     * @param buyPrice Price
     */
    public Equipment(int id, String name, String desc, int kind, int power, int buyPrice) {
        super(id, name, desc, kind);
        // The kind argument is passed to super and then always replaced by 3.
        this.kind = 3;
        this.power = power;
        this.price = buyPrice;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (!"".equals(effect)) {
            sb.append(new StringBuffer().append(effect).append("，").toString());
        }
        if (!"".equals(description)) {
            sb.append(new StringBuffer().append(description).append("。").toString());
        }
        // A price of 0 adds nothing. For example, price 50 appends "价格50。". Parts are joined in
        // order: effect, description, price.
        if (price != 0) {
            sb.append("价格");
            sb.append(price);
            sb.append("。");
        }
        return sb.toString();
    }
}
