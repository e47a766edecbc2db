package unnamed;

public class LabelPair {
    /**
     * Second string.
     * @value second
     */
    public String second;
    /**
     * First string.
     * @value first
     */
    public String first;
    /**
     * Third string.
     * @value third
     */
    public String third;

    /**
     * Construct a new label pair.
     *
     * <p>Stores three display strings.</p>
     *
     * @operator LabelPair 新建文字对。
     * @param name First string
     * @param desc Second string
     * @param note Third string
     */
    public LabelPair(String name, String desc, String note) {
        // The parameters name, desc and note map to first, second and third, which differs from
        // the order the fields are declared in.
        first = name;
        second = desc;
        third = note;
    }
}
