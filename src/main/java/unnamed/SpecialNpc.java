package unnamed;

/** The kind-17 NPC, the little fox that is the save point. */
public class SpecialNpc extends Npc {
    public SpecialNpc(int kind) {
        super(kind);
    }
}
