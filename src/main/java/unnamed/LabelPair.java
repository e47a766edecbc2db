package unnamed;

public class LabelPair {
    /**
     * Description string.
     * @value description
     */
    public String description;
    /**
     * First string.
     * @value first
     */
    public String first;
    /**
     * Note string.
     * @value note
     */
    public String note;

    /**
     * Construct a new label pair.
     *
     * <p>Stores three display strings.</p>
     *
     * @operator LabelPair 新建文字对。
     * @param name First string
     * @param desc Description string
     * @param note Note string
     */
    public LabelPair(String name, String desc, String note) {
        // The parameters name, desc and note map to first, description and note, which differs from
        // the order the fields are declared in.
        first = name;
        description = desc;
        this.note = note;
    }
}
