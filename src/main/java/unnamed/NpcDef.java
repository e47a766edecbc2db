package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A mission. status 1 marks the current mission; stage picks the enemy pool.
 */
public class NpcDef {
	public int status;
	public int stage;
	public String description;

	public NpcDef(int id, int stage, String name, String description) {
		this.stage = stage;
		this.description = description;
	}

	/** Reads the starting status. */
	public void loadFrom(DataInputStream in) throws IOException {
		status = in.readInt();
	}
}
