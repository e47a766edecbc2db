package unnamed;

/**
 * One goods and how many of it an inventory holds.
 */
public class GoodsEntry {
	public Goods goods;
	public int count = 1;

	public GoodsEntry(Goods goods) {
		this.goods = goods;
	}
}
