package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The tile layers of one map, stored back to back in the map layers file:
 * UTF file (base name of the map's .map file); short columns; short rows; then columns*rows bytes
 * each of ground tiles, overlay tiles (0 = none) and block flags (non-zero = blocked).
 */
public class MapLayer {
    public String file;
    public int columns;
    public int rows;
    public byte[] ground;
    public byte[] overlay;
    public byte[] blocked;

    public MapLayer(int index) {
    }

    public void readFrom(DataInputStream in) throws IOException {
        file = in.readUTF();
        columns = in.readShort();
        rows = in.readShort();
        ground = new byte[columns * rows];
        overlay = new byte[columns * rows];
        blocked = new byte[columns * rows];
        in.readFully(ground);
        in.readFully(overlay);
        in.readFully(blocked);
    }

    public static void skipLayer(DataInputStream in) throws IOException {
        in.readUTF();
        int cells = in.readShort() * in.readShort();
        in.skipBytes(cells * 3);
    }
}
