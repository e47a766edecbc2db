package unnamed;

public abstract class TextLayout {
    /** Wrapped display lines. */
    public String[] lines;
    private int maxWidth = 2000;
    public boolean wrap = true;
    /** Parallel array of glyph codes after processing. */
    protected int[] glyphIndices;
    /** Parallel array of glyph offsets after processing. */
    protected int[] glyphOffsets;

    /**
     * The normalized text must not be empty, because charAt(0) is read unconditionally.
     */
    protected void layout(String text, int viewW) {
        String filtered = Stage.normalize(null, text);
        // Wrapping uses the text before the 'D' prefix. The glyph arrays built inside wrapText are
        // replaced further down.
        lines = wrapText(filtered, viewW);

        // Prefix 'D' unless the text starts with a skip character
        boolean flag = true;
        for (int k = 0; k < CharUtil.colorCodes.length; k++) {
            // The 'D' prefix is only added when the first character is not one of
            // CharUtil.colorCodes.
            if (filtered.charAt(0) == CharUtil.colorCodes[k]) {
                flag = false;
                break;
            }
        }
        if (flag) {
            filtered = new StringBuffer().append('D').append(filtered).toString();
        }

        StringBuffer out = new StringBuffer();
        for (int i = 0; i < filtered.length(); i++) {
            boolean ok = true;
            for (int j = 0; j < CharUtil.colorCodes.length; j++) {
                if (filtered.charAt(i) == CharUtil.colorCodes[j]) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                out.append(filtered.charAt(i));
            }
        }

        int glyphCount = 0;
        // The glyph arrays are counted on the prefixed text, so the prefix shifts every position
        // by one.
        for (int i = 0; i < filtered.length(); i++) {
            int ci = CharUtil.colorIndex(filtered.charAt(i));
            if (ci != -1) {
                glyphCount++;
            }
        }
        glyphIndices = new int[glyphCount];
        glyphOffsets = new int[glyphCount];

        int idx = 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < filtered.length(); i++) {
            char c = filtered.charAt(i);
            int index = CharUtil.colorIndex(c);
            if (index != -1) {
                glyphIndices[idx] = CharUtil.colors[index];
                // Each offset is the number of non-glyph characters before this glyph. For
                // example, if X and Y are glyphs in "aXbY", the offsets are 1 and 2.
                glyphOffsets[idx] = i - idx;
                idx++;
            } else {
                sb.append(c);
            }
        }
    }

    private String[] wrapText(String text, int viewW) {
        int glyphCount = 0;
        for (int i = 0; i < text.length(); i++) {
            int ci = CharUtil.colorIndex(text.charAt(i));
            if (ci != -1) {
                glyphCount++;
            }
        }
        glyphIndices = new int[glyphCount];
        glyphOffsets = new int[glyphCount];

        int idx = 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int index = CharUtil.colorIndex(c);
            if (index != -1) {
                glyphIndices[idx] = CharUtil.colors[index];
                glyphOffsets[idx] = i - idx;
                idx++;
            } else {
                sb.append(c);
            }
        }
        // Only the characters without a glyph code are passed to the wrapper.
        return ResourceLoader.wrapText(GameCanvas.font, sb.toString(), viewW);
    }

}
