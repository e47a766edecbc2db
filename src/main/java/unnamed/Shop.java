package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** A shop of the map: int npcId; byte n; n x int goods category. */
public class Shop {
    public int npcId;
    public int[] categories;
    public boolean open;

    public void load(DataInputStream in, boolean open) throws IOException {
        npcId = in.readInt();
        categories = new int[in.readByte()];
        for (int i = 0; i < categories.length; i++) {
            categories[i] = in.readInt();
        }
        this.open = open;
    }

    public void init() {
    }
}
