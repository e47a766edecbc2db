package unnamed;

import java.util.Vector;

/**
 * items holds every unit. The two group lists collapse equal codes into counted entries per type.
 * Types other than 0 and 1 appear only in items.
 */
public class ShopInventory {
	public Vector items = new Vector();
	public Vector typeOneGroups = new Vector();
	public Vector typeZeroGroups = new Vector();

	public void addEntity(Goods item) {
		items.addElement(item);
		rebuildGroups();
	}

	/**
	 * Removes the first item with a matching code. With no match, j equals size() and
	 * removeElementAt throws.
	 */
	public void removeEntity(Goods item) {
		int j = 0;
		while ((j < items.size())
				&& (!((Goods) items.elementAt(j)).code.equals(item.code)))
			j++;
		items.removeElementAt(j);
		rebuildGroups();
	}

	/**
	 * Rebuilt from scratch after every change, so the counts always match items.
	 */
	public void rebuildGroups() {
		typeOneGroups.removeAllElements();
		typeZeroGroups.removeAllElements();

		for (int i = 0; i < items.size(); i++) {
			Goods item = (Goods) items.elementAt(i);
			if (item.type == 1) {
				int count;
				for (count = 0; count < typeOneGroups.size(); count++) {
					GoodsEntry gi = (GoodsEntry) typeOneGroups.elementAt(count);

					if (gi.goods.code.equals(item.code)) {
						gi.count += 1;
						break;
					}
				}
				if (count == typeOneGroups.size()) {
					GoodsEntry item2 = new GoodsEntry(item);
					insertSorted(typeOneGroups, item2);
				}
			} else if (item.type == 0) {
				int count;
				for (count = 0; count < typeZeroGroups.size(); count++) {
					GoodsEntry gi = (GoodsEntry) typeZeroGroups.elementAt(count);
					if (gi.goods.code.equals(item.code)) {
						gi.count += 1;
						break;
					}
				}
				if (count == typeZeroGroups.size()) {
					GoodsEntry item2 = new GoodsEntry(item);
					insertSorted(typeZeroGroups, item2);
				}
			}
		}
	}

	/**
	 * Keeps the list ordered by sortOrder descending, then subOrder ascending. A new entry goes
	 * before existing entries with an equal key.
	 */
	private void insertSorted(Vector items, GoodsEntry item) {
		int p = 0;

		for (; p < items.size(); p++) {
			GoodsEntry queValue = (GoodsEntry) items.elementAt(p);

			if ((queValue.goods.sortOrder >= item.goods.sortOrder)
					&& ((queValue.goods.sortOrder != item.goods.sortOrder) || (queValue.goods.subOrder < item.goods.subOrder))) {
				continue;
			}
			break;
		}

		items.insertElementAt(item, p);
	}
}
