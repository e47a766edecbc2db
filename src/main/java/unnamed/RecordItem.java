package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A goods record of a LevelData entry (5 bytes): consumableTable id and a percentage rate.
 */
public class RecordItem {
	public int id;
	public int rate;

	public void readFrom(DataInputStream in) throws IOException {
		id = in.readByte();
		rate = in.readInt();
	}
}
