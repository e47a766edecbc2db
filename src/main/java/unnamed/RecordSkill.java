package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A skill record of a LevelData entry (6 bytes): skill id and a parameter.
 */
public class RecordSkill {
	public int id;

	public void readFrom(DataInputStream in) throws IOException {
		id = in.readShort();
		in.readInt(); // the parameter, which nothing reads
	}
}
