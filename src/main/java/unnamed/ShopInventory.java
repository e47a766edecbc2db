/*
 * Keeps a flat list of Goods and derives two grouped views from it. Type 1 goods go into
 * equipmentGroups and type 0 into consumableGroups, and goods of any other type stay only in
 * items. Every add or remove rebuilds both views from scratch, merging goods that share a code
 * into one GoodsEntry and inserting each new entry in sorted position.
 */
package unnamed;

import java.util.Vector;

public class ShopInventory {
	public Vector items = new Vector();
	public Vector equipmentGroups = new Vector();
	public Vector consumableGroups = new Vector();

	public void addEntity(Goods item) {
		items.addElement(item);
		rebuildGroups();
	}

	/**
	 * Removes the first item with an equal code. If nothing matches, j ends equal to size and
	 * removeElementAt throws ArrayIndexOutOfBoundsException.
	 */
	public void removeEntity(Goods item) {
		int j = 0;
		while ((j < items.size())
				&& (!((Goods) items.elementAt(j)).code.equals(item.code)))
			j++;
		items.removeElementAt(j);
		rebuildGroups();
	}

	public void rebuildGroups() {
		equipmentGroups.removeAllElements();
		consumableGroups.removeAllElements();

		// The first item seen with each code creates the entry. Later duplicates only increment
		// its count, so the entry holds the first Goods instance.
		for (int i = 0; i < items.size(); i++) {
			Goods item = (Goods) items.elementAt(i);
			if (item.type == 1) {
				int index;
				for (index = 0; index < equipmentGroups.size(); index++) {
					GoodsEntry entry = (GoodsEntry) equipmentGroups.elementAt(index);

					if (entry.goods.code.equals(item.code)) {
						entry.count += 1;
						break;
					}
				}
				if (index == equipmentGroups.size()) {
					insertSorted(equipmentGroups, new GoodsEntry(item));
				}
			} else if (item.type == 0) {
				int index;
				for (index = 0; index < consumableGroups.size(); index++) {
					GoodsEntry entry = (GoodsEntry) consumableGroups.elementAt(index);
					if (entry.goods.code.equals(item.code)) {
						entry.count += 1;
						break;
					}
				}
				if (index == consumableGroups.size()) {
					insertSorted(consumableGroups, new GoodsEntry(item));
				}
			}
		}
	}

	/**
	 * Entries are ordered by sortOrder descending, then subOrder ascending. A tie on both places
	 * the new entry before the existing one. For example, with sortOrders [5, 3], a new 4 skips 5
	 * and stops at 3, so it lands at position 1.
	 */
	private void insertSorted(Vector groups, GoodsEntry entry) {
		int pos = 0;

		for (; pos < groups.size(); pos++) {
			GoodsEntry existing = (GoodsEntry) groups.elementAt(pos);

			if ((existing.goods.sortOrder >= entry.goods.sortOrder)
					&& ((existing.goods.sortOrder != entry.goods.sortOrder) || (existing.goods.subOrder < entry.goods.subOrder))) {
				continue;
			}
			break;
		}

		groups.insertElementAt(entry, pos);
	}
}
