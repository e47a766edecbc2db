package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from a sprite-sheet font: each character is looked up in glyphTable, and that cell of
 * fonts.png is copied to the screen.
 */
public class TextDrawer {
    Image image;

    /** Maps characters to their location in fonts.png (row, col). */
    static char[][] glyphTable = {
            { '黑', '翼', '\u73d1', '儿', '苍', '狼', '惜', '葬', '影', '灵' },
            { '白', '纶', '穷', '奇', '将', '军', '秦', '风', '游', '戏' },
            { '开', '始', '继', '续', '结', '束', '相', '关', '攻', '击' },
            { '防', '御', '闪', '避', '暴', '击', '等', '级', '生', '命' },
            { '妖', '力', '人', '物', '装', '备', '道', '具', '技', '能' },
            { '系', '统', '任', '务', '储', '存', '读', '取', '返', '回' },
            { '经', '验', '更', '换', '卸', '下', '药', '品', '音', '乐' },
            { '帮', '助', '主', '选', '单', '存', '档', '购', '买', '出' },
            { '售', '数', '量', '商', '逃', '跑', '怒', '灭', '斩', '杀' },
            { '气', '狐', '红', '刺', '客', '狼', '妖', '白', '紫', '\u8708' },
            { '将', '军', '炎', '使', '用', '取', '消', '村', '民', '女' },
            { '居', '青', '年', '另', '一', '个', '孤', '独', '的', '商' },
            { '退', '制', '作', '人', '员' } };

    /** Pixel width of each glyph in the font texture. */
    int charWidth = 14;
    /** Pixel height of each glyph in the font texture. */
    int charHeight = 14;

    /**
     * Construct a new text drawer.
     *
     * <p>Loads the font image from resources.</p>
     *
     * @operator TextDrawer 新建一个文字描绘工具。
     */
    public TextDrawer() {
        this.image = GameCanvas.loadImage("/fonts.png");
    }

    /**
     * Draw a string of text using the sprite-sheet font.
     *
     * <p>Renders the given text at (x, y) using the font texture, with spacing
     * pixels between characters. Characters not found in the table use the
     * first glyph.</p>
     *
     * @operator drawText 描绘字符串。
     * @param g Graphics context.
     * @param text Text string to draw.
     * @param x Horizontal start position.
     * @param y Vertical start position.
     * @param space Horizontal spacing between characters.
     */
    public void drawText(Graphics g, String text, int x, int y, int space) {
        char[] chars = text.toCharArray();
        // Each character moves right by charWidth + space. For example, with space 2 the third
        // character (i = 2) starts at x + 32.
        for (int i = 0; i < chars.length; i++) {
            // If a character is not in the table, it keeps (0, 0) and draws the top-left glyph.
            int srcX = 0, srcY = 0;
            for (int row = 0; row < glyphTable.length; row++) {
                for (int col = 0; col < glyphTable[row].length; col++) {
                    if (glyphTable[row][col] == chars[i]) {
                        srcX = col * charWidth;
                        srcY = row * charHeight;
                        // This break only leaves the column loop. Later rows are still searched,
                        // so a repeated character takes its last position. For example, row 3 col
                        // 5 gives source (70, 42).
                        break;
                    }
                }
            }

            GameCanvas.drawImageClipped(g, image, srcX, srcY, charWidth, charHeight, 0, x + (i * (charWidth + space)), y, 0);
        }
    }
}
