package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Animation {
    protected int id;
    /**
     * Frames.
     * @value parts 帧。
     */
    protected AnimPart[] parts;
    protected short[] offsetX;
    protected short[] offsetY;
    protected byte[] transforms;
    /**
     * Hit boxes.
     * @value hitBoxes 判定点数组
     */
    public HitBox[] hitBoxes;

    /**
     * Load data from resource input stream
     * @operator read
     * @param id Data id
     * @param in Input stream
     * @param pool Source pool
     */
    public void read(int id, DataInputStream in, AnimPart[] pool) {
        // Any read error is swallowed. The arrays may be left partly filled, and draw would then
        // meet null parts.
        try {
            this.id = id;
            short num = in.readShort(); // Data count

            offsetX = new short[num];
            offsetY = new short[num];
            transforms = new byte[num];
            parts = new AnimPart[num];

            for (int i = 0; i < num; i++) {
                // Each part record is a short pool index, a short x offset, a short y offset and a
                // byte transform, in that order.
                AnimPart part = pool[in.readShort()]; // Part index
                offsetX[i] = in.readShort(); // X offset
                offsetY[i] = in.readShort(); // Y offset
                transforms[i] = in.readByte();
                parts[i] = part;
            }
            // After the parts come a byte count of hit boxes, then five shorts each: x, y, width,
            // height and type.
            int boxCount = in.readByte(); // Hit box count
            hitBoxes = new HitBox[boxCount];
            for (int n = 0; n < boxCount; n++) {
                HitBox box = new HitBox();
                box.x = in.readShort();
                box.y = in.readShort();
                box.width = in.readShort();
                box.height = in.readShort();
                box.type = in.readShort();
                hitBoxes[n] = box;
            }
        } catch (Exception ex) {
        }
    }

    public void draw(Graphics g, int x, int y) {
        for (int i = 0; i < parts.length; i++) {
            // Offsets are relative to (x, y). Parts are drawn in stored order, each with its own
            // transform.
            parts[i].draw(g, x + offsetX[i], y + offsetY[i], transforms[i]);
        }
    }
}
