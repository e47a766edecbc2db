package unnamed;

public class LabelPair {
    /**
     * Description string.
     * @value description
     */
    public String description;
    /**
     * Name string.
     * @value name
     */
    public String name;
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
     * @param name Name string
     * @param desc Description string
     * @param note Note string
     */
    public LabelPair(String name, String desc, String note) {
        // The parameters name, desc and note map to name, description and note, which differs from
        // the order the fields are declared in.
        this.name = name;
        description = desc;
        this.note = note;
    }
}
