package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A chest loot table: entries of kind (0 consumableTable, 1 equipmentTable), id, min..max count, plus
 * money. completed is set once the chest is opened.
 */
public class Quest {
	public Reward[] entries;
	public int money;
	public boolean completed;

	public void loadFrom(DataInputStream in) throws IOException {
		entries = new Reward[in.readInt()];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new Reward(in.readUTF(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
		}
		money = in.readInt();
	}
}
