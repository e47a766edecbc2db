package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A map event that runs a script: byte type; int npcId; short col, row, width, height (tiles);
 * UTF script. Type 2 is started by talking to its NPC (GameCanvas); type 1 starts when the hero
 * steps into its area. The owner NPC is found by id; id 0 is the hero.
 */
public class Trigger {
    public int type;
    public int npcId;
    public int col;
    public int row;
    public int width;
    public int height;
    public String script;
    public Npc npc;
    boolean inside;

    public void load(DataInputStream in) throws IOException {
        type = in.readByte();
        npcId = in.readInt();
        col = in.readShort();
        row = in.readShort();
        width = in.readShort();
        height = in.readShort();
        script = in.readUTF();
    }

    public void init() {
        npc = GameCanvas.findNpcById(npcId);
        inside = heroInside();
    }

    private boolean heroInside() {
        Hero hero = GameCanvas.player;
        return hero.tileX >= col && hero.tileX < col + width && hero.tileY >= row && hero.tileY < row + height;
    }

    /** Fires once each time the hero enters the area; returns true when it fired. */
    public boolean process() {
        if (type == 2) {
            return false;
        }
        boolean wasInside = inside;
        inside = heroInside();
        if (!inside || wasInside) {
            return false;
        }
        DialogManager.show(DialogManager.createDialog(script, npc, false));
        return true;
    }
}
