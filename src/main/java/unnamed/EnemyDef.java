package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An equipment row of the goods file (section 2): name, description, group, required level,
 * price, then the 16 stats in StatNames order.
 */
public class EnemyDef implements StatNames {
	public String name;
	public String description;
	public int group;
	public int level;
	public int price;
	public int[] stats = new int[statKeys.length];

	public EnemyDef(int index) {
	}

	public void loadFrom(DataInputStream in) throws IOException {
		name = in.readUTF();
		description = in.readUTF();
		group = in.readInt();
		level = in.readInt();
		price = in.readInt();
		for (int i = 0; i < stats.length; i++) {
			stats[i] = in.readInt();
		}
	}
}
