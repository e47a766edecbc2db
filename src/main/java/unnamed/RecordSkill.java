package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A skill record of a LevelData entry (6 bytes): skill id and a parameter.
 */
public class RecordSkill {
	public int id;
	public int param;

	public void readFrom(DataInputStream in) throws IOException {
		id = in.readShort();
		param = in.readInt();
	}
}
