/*
 * Builds each map's tile grids in shared static state and writes them and the map's object files.
 * start resets and borders the grids, rect and tree paint them, and layer appends the finished
 * grids to maplayers.bin. Because start replaces the arrays, each map's layer call must come after
 * its painting and before the next start. The object file is then written field by field with npc,
 * trigger and pair.
 */
import java.io.*;
import java.nio.file.*;

/**
 * Writes the two maps: src/main/resources/maplayers.bin (tile layers, read by MapLayer) and
 * map_shanding.map / map_shandong.map (objects, read by GameMap.load). Scripts are embedded from
 * tools/scripts/<name>.txt. Tiles: 0 grass, 1 rock, 2 path/cave floor, 3 door mat, 4 tree top.
 * Run: java tools/MakeMaps.java
 */
public class MakeMaps {
    /**
     * Grids of the map being built, row-major, cols*rows bytes each; index is row*cols+column.
     */
    static int cols, rows;
    static byte[] ground, overlay, blocked;

    /**
     * Fills ground with the given tile, leaves overlay and blocked at zero, then walls the border
     * with blocked tile 1. For 40x30 that is rows 0 and 29 and columns 0 and 39.
     */
    static void start(int c, int r, int fill) {
        cols = c;
        rows = r;
        ground = new byte[c * r];
        overlay = new byte[c * r];
        blocked = new byte[c * r];
        java.util.Arrays.fill(ground, (byte) fill);
        rect(0, 0, c, 1, 1, true);
        rect(0, r - 1, c, 1, 1, true);
        rect(0, 0, 1, r, 1, true);
        rect(c - 1, 0, 1, r, 1, true);
    }

    /**
     * (c, r) is the top-left column and row. The rectangle must lie inside the grid. block=false
     * also clears blocking that earlier calls set.
     */
    static void rect(int c, int r, int w, int h, int tile, boolean block) {
        for (int y = r; y < r + h; y++)
            for (int x = c; x < c + w; x++) {
                ground[y * cols + x] = (byte) tile;
                blocked[y * cols + x] = (byte) (block ? 1 : 0);
            }
    }

    /**
     * Blocks the cell and puts overlay tile 4 on it and on the cell above, so r must be at least
     * 1. Ground is left unchanged.
     */
    static void tree(int c, int r) {
        blocked[r * cols + c] = 1;
        overlay[r * cols + c] = 4;
        overlay[(r - 1) * cols + c] = 4;
    }

    /**
     * Record: name, shorts cols and rows, then the three grids in ground, overlay, blocked order.
     */
    static void layer(DataOutputStream out, String file) throws IOException {
        out.writeUTF(file);
        out.writeShort(cols);
        out.writeShort(rows);
        out.write(ground);
        out.write(overlay);
        out.write(blocked);
    }

    /**
     * A missing script file gives an empty string, so the trigger is still written.
     */
    static String script(String name) throws IOException {
        Path p = Paths.get("tools/scripts/" + name + ".txt");
        return Files.exists(p) ? new String(Files.readAllBytes(p), "UTF-8") : "";
    }

    static void npc(DataOutputStream o, int id, int kind, int c, int r, int facing, boolean talk) throws IOException {
        o.writeInt(id);
        o.writeByte(kind);
        o.writeShort(c);
        o.writeShort(r);
        o.writeByte(facing);
        o.writeBoolean(talk);
    }

    /**
     * writeUTF throws UTFDataFormatException when the encoded script exceeds 65535 bytes.
     */
    static void trigger(DataOutputStream o, int type, int npcId, int c, int r, int w, int h, String scriptName) throws IOException {
        o.writeByte(type);
        o.writeInt(npcId);
        o.writeShort(c);
        o.writeShort(r);
        o.writeShort(w);
        o.writeShort(h);
        o.writeUTF(script(scriptName));
    }

    static void pair(DataOutputStream o, int a, int b) throws IOException {
        o.writeShort(a);
        o.writeShort(b);
    }

    public static void main(String[] args) throws IOException {
        String dir = "src/main/resources/";
        DataOutputStream layers = new DataOutputStream(new FileOutputStream(dir + "maplayers.bin"));
        layers.writeUTF("maplayers");
        // Count of layer records; it matches the two layer calls below.
        layers.writeInt(2);

        // map 0: mountain top, 40x30; hero starts at (10,14); the door at (37,14) leads into the cave.
        // NPC kinds: 0 青鸾 and 2 雷烈 (the party's followers), 3 shop keeper, 4 villager, 17 save point.
        start(40, 30, 0);
        // Path along row 14 from column 1 to 38, inside the border. The door mat at (37,14) is
        // painted over it next.
        rect(1, 14, 38, 1, 2, false);
        rect(37, 14, 1, 1, 3, false);
        rect(20, 18, 4, 3, 1, true);
        rect(30, 4, 3, 2, 1, true);
        // Trees at columns 4, 6 … 14 of row 7, with their tops on row 6.
        for (int c = 4; c < 16; c += 2) tree(c, 7);
        tree(26, 16);
        tree(8, 22);
        tree(33, 24);
        layer(layers, "map_shanding");
        DataOutputStream o = new DataOutputStream(new FileOutputStream(dir + "map_shanding.map"));
        o.writeInt(0);
        o.writeUTF("山顶");
        o.writeByte(4);
        npc(o, 1, 4, 14, 12, 2, true);
        npc(o, 2, 3, 18, 12, 2, true);
        npc(o, 3, 17, 7, 12, 2, false);
        npc(o, 4, 0, 12, 12, 2, false);
        o.writeByte(0);
        o.writeByte(3);
        // Type-2 triggers give npc ids 1 and 2, as written above, with a zero area. The type-1
        // trigger gives no npc and a 2x2 area, columns 24–25 and rows 8–9.
        trigger(o, 2, 1, 0, 0, 0, 0, "talk");
        trigger(o, 2, 2, 0, 0, 0, 0, "shop");
        trigger(o, 1, 0, 24, 8, 2, 2, "battle");
        o.writeInt(0);
        o.writeByte(1);
        pair(o, 12, 17);
        o.writeByte(0);
        o.writeByte(2);
        pair(o, 28, 22);
        pair(o, 32, 9);
        o.writeByte(1);
        // (37,14) is the door-mat cell painted above. (4,10) lies two cells right of the cave's
        // door at (2,10).
        pair(o, 37, 14);
        o.writeByte(0);
        pair(o, 4, 10);
        o.writeByte(1);
        o.writeUTF("map_shandong.map");
        o.close();

        // map 1: cave, 30x20; the door at (2,10) leads back to (35,14) on map 0.
        start(30, 20, 2);
        rect(2, 10, 1, 1, 3, false);
        rect(8, 6, 2, 3, 1, true);
        rect(15, 12, 3, 2, 1, true);
        rect(22, 3, 2, 4, 1, true);
        layer(layers, "map_shandong");
        layers.close();
        o = new DataOutputStream(new FileOutputStream(dir + "map_shandong.map"));
        o.writeInt(1);
        o.writeUTF("山洞");
        o.writeByte(4);
        npc(o, 1, 4, 20, 10, 2, true);
        npc(o, 2, 3, 6, 13, 2, true);
        npc(o, 3, 17, 5, 7, 2, false);
        npc(o, 4, 2, 7, 11, 3, false);
        o.writeByte(0);
        o.writeByte(4);
        trigger(o, 2, 1, 0, 0, 0, 0, "ending");
        trigger(o, 2, 2, 0, 0, 0, 0, "shop");
        trigger(o, 1, 0, 26, 16, 2, 2, "warp");
        trigger(o, 1, 4, 6, 10, 3, 3, "join");
        o.writeInt(1);
        o.writeByte(1);
        pair(o, 10, 4);
        o.writeByte(1);
        o.writeByte(2);
        pair(o, 12, 16);
        pair(o, 25, 11);
        o.writeByte(1);
        // (2,10) is the cave's door mat. (35,14) is on map 0's path, two cells left of its door.
        pair(o, 2, 10);
        o.writeByte(0);
        pair(o, 35, 14);
        o.writeByte(1);
        o.writeUTF("map_shanding.map");
        o.close();
    }
}
