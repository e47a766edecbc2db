package unnamed;

public abstract class TextLayout {
    /** Wrapped display lines. */
    public String[] lines;
    private int maxWidth = 2000;
    public boolean wrap = true;
    /** Parallel array of colour values after processing. */
    protected int[] colorValues;
    /** Parallel array of colour code offsets after processing. */
    protected int[] colorOffsets;

    /**
     * The normalized text must not be empty, because charAt(0) is read unconditionally.
     */
    protected void layout(String text, int viewW) {
        String filtered = Stage.normalize(null, text);
        // Wrapping uses the text before the 'D' prefix. The colour arrays built inside wrapText are
        // replaced further down.
        lines = wrapText(filtered, viewW);

        // Prefix 'D' unless the text starts with a colour code
        boolean addPrefix = true;
        for (int k = 0; k < CharUtil.colorCodes.length; k++) {
            // The 'D' prefix is only added when the first character is not one of
            // CharUtil.colorCodes.
            if (filtered.charAt(0) == CharUtil.colorCodes[k]) {
                addPrefix = false;
                break;
            }
        }
        if (addPrefix) {
            filtered = new StringBuffer().append('D').append(filtered).toString();
        }

        StringBuffer out = new StringBuffer();
        for (int i = 0; i < filtered.length(); i++) {
            boolean keep = true;
            for (int j = 0; j < CharUtil.colorCodes.length; j++) {
                if (filtered.charAt(i) == CharUtil.colorCodes[j]) {
                    keep = false;
                    break;
                }
            }
            if (keep) {
                out.append(filtered.charAt(i));
            }
        }

        int codeCount = 0;
        // The colour arrays are counted on the prefixed text, so the prefix shifts every position
        // by one.
        for (int i = 0; i < filtered.length(); i++) {
            int colorIdx = CharUtil.colorIndex(filtered.charAt(i));
            if (colorIdx != -1) {
                codeCount++;
            }
        }
        colorValues = new int[codeCount];
        colorOffsets = new int[codeCount];

        int idx = 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < filtered.length(); i++) {
            char c = filtered.charAt(i);
            int index = CharUtil.colorIndex(c);
            if (index != -1) {
                colorValues[idx] = CharUtil.colors[index];
                // Each offset is the number of non-code characters before this code. For
                // example, if X and Y are codes in "aXbY", the offsets are 1 and 2.
                colorOffsets[idx] = i - idx;
                idx++;
            } else {
                sb.append(c);
            }
        }
    }

    private String[] wrapText(String text, int viewW) {
        int codeCount = 0;
        for (int i = 0; i < text.length(); i++) {
            int colorIdx = CharUtil.colorIndex(text.charAt(i));
            if (colorIdx != -1) {
                codeCount++;
            }
        }
        colorValues = new int[codeCount];
        colorOffsets = new int[codeCount];

        int idx = 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int index = CharUtil.colorIndex(c);
            if (index != -1) {
                colorValues[idx] = CharUtil.colors[index];
                colorOffsets[idx] = i - idx;
                idx++;
            } else {
                sb.append(c);
            }
        }
        // Only the characters that are not colour codes are passed to the wrapper.
        return ResourceLoader.wrapText(GameCanvas.font, sb.toString(), viewW);
    }

}
