package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** An NPC placed on the map: int id; byte kind; short col; short row; byte facing; boolean talkable. */
public class NpcData {
    public int id;
    public int kind;
    public int col;
    public int row;
    public int facing;
    public boolean talkable;

    public void load(DataInputStream in) throws IOException {
        id = in.readInt();
        kind = in.readByte();
        col = in.readShort();
        row = in.readShort();
        facing = in.readByte();
        talkable = in.readBoolean();
    }

    /** Spawns the NPC into GameCanvas.mapNpcs and allObjects. */
    public void init() {
        GameCanvas.spawnNpc(kind, col * GameMap.tileWidth + 8, row * GameMap.tileHeight + 8, 1, false);
        Npc npc = (Npc) GameCanvas.allObjects.lastElement();
        npc.id = id;
        npc.facing = facing;
        npc.talkable = talkable;
    }
}
