package unnamed;

import java.io.DataInputStream;

public class StepGroup {
    protected int index;
    /**
     * Step frames.
     * @value steps 步格数组。
     */
    public Animation[] steps;
    /**
     * Value read after each step.
     * @value delays
     */
    public short[] delays;

    /**
     * Load data from resource input stream
     * @operator read 读
     * @param id Data id
     * @param in Input stream
     * @param pool Animation pool indexed by the stream
     */
    public void read(int id, DataInputStream in, Animation[] pool) {
        // Any read error is swallowed. The arrays may then be partly filled, with trailing nulls
        // and zeros.
        try {
            this.index = id;
            // The leading byte is read and discarded, which keeps the stream aligned.
            in.readByte();
            short num = in.readShort(); // Data count

            steps = new Animation[num];
            delays = new short[num];
            for (int i = 0; i < num; i++) {
                // Each step reads a short index into pool and then a short delay. The index must
                // lie within pool.
                steps[i] = pool[in.readShort()]; // Step animation
                delays[i] = in.readShort();
            }
        } catch (Exception ex) {
        }
    }
}
