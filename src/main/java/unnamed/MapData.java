package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds the NPCs, shops and events of one map. Call load before init, otherwise the arrays are
 * null.
 */
public class MapData {
    /**
     * Npc data.
     * 	@value npcs NPC
     */
    public NpcData[] npcs;

    /** Shop definitions loaded from the map. */
    public Shop[] shops;
    /** Event definitions loaded from the map. */
    public Trigger[] events;
    /**
     * Scene read at the end of the map data.
     * @value sceneId
     */
    public int sceneId;

    /**
     * Load map data from a resource stream.
     *
     * <p>Reads NPCs, shops and events, then a trailing int value.</p>
     *
     * @operator load
     * @param in 资源流
     */
    public void load(DataInputStream in) throws IOException {
        // NPC
        byte num = in.readByte();
        // Counts are signed bytes, so a list holds at most 127 entries. A stored value above 127
        // reads as negative and array creation throws.
        npcs = new NpcData[num];
        for (int i = 0; i < num; i++) {
            NpcData data = new NpcData();
            data.load(in);
            npcs[i] = data;
        }

        // shop
        num = in.readByte();
        shops = new Shop[num];
        for (int i = 0; i < num; i++) {
            Shop shop = new Shop();
            // Shops are always loaded with the flag set to true.
            shop.load(in, true);
            shops[i] = shop;
        }

        // Event
        num = in.readByte();
        events = new Trigger[num];
        for (int i = 0; i < num; i++) {
            Trigger event = new Trigger();
            event.load(in);
            events[i] = event;
        }
        // The trailing int must follow the events. The sections are read in a fixed order: NPCs,
        // shops, events, then this value.
        this.sceneId = in.readInt();
    }

    /**
     * Initialize NPC, Shop and Event resources.
     *
     * @operator init
     */
    public void init() {
        for (int i = 0; i < npcs.length; i++) {
            npcs[i].init();
        }
        for (int i = 0; i < shops.length; i++) {
            shops[i].init();
        }
        for (int i = 0; i < events.length; i++) {
            events[i].init();
        }
    }
}
