package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** A shop of the map: int npcId; byte n; n x int goods category. */
public class Shop {
    /** Skips the record: a shop's goods categories come from its script. */
    public void load(DataInputStream in, boolean open) throws IOException {
        in.readInt();
        for (int i = in.readByte(); i > 0; i--) {
            in.readInt();
        }
    }

    public void init() {
    }
}
