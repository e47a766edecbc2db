package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws the menu screens. Each panel adds the offset dx, dy to fixed layout coordinates, so the
 * whole menu moves as one.
 */
public class GameCanvas extends Canvas implements Runnable {
    public static GameCanvas instance;
    public boolean paused = false;
    public static boolean debugMode2 = false;
    /**
     * Face 0, style 0, size 8 are MIDP's system, plain, small.
     */
    public static final Font font = Font.getFont(0, 0, 8);
    /**
     * Two pixels of spacing are added between text lines.
     */
    public static final int lineHeight = font.getHeight() + 2;
    public static int fps = 10;
    /**
     * Computed once at class load; changing fps later does not update this. At 10 fps it is 100
     * ms.
     */
    public static int frameDelay = 1000 / fps;
    int animTick = 0;
    boolean[] hasArchive = new boolean[3];
    String[] menuItems = new String[3];
    /**
     * The top of the scrolling detail text; it replaces textRect[1] as the line origin, so
     * changing it scrolls the text inside the clip.
     */
    int boxY = descRect[1];
    boolean optionsOpen = false;
    boolean bagOpen = false;
    int equipIndex = 0;
    int archiveIndex = 0;
    int archiveSlotIndex = 0;
    String[] storageLabels = {"存储", "读取"};
    int mainIndex = 0;
    String[] mainMenuLabels = {"主选单", "音乐", "帮助"};
    String[] menuLabels2 = {"开", "关"};
    int menuSelection = 0;
    boolean battleActive = false;
    int animTick2 = 0;
    String[] bagTabs = {"装备", "药品"};
    int bagTab = 0;
    int itemCursor = 0;
    int itemScroll2 = 0;
    int bagColumns = 3;
    boolean itemMenuOpen = false;
    String[] itemUseOptions = {"使用", "返回"};
    int itemOptionIndex = 0;
    boolean heroMenuOpen = false;
    int heroIndex = 0;
    Vector heroNames;
    Vector itemList;
    boolean equipMenuOpen = false;
    String[] equipMenuLabels = {"更换", "卸下", "返回"};
    int equipMenuIndex = 0;
    String[] statLabels = {"等级", "生命", "妖力", "攻击", "暴击", "防御", "闪避", "经验"};
    int currentChar = 0;
    String[] menuCategories = {"人物", "装备", "道具", "技能", "系统", "存档"};
    int[] listRect = {10, 16, 55, 97};
    int[] labelSize = {68, 16};
    int[] nameTextPos = {79, 18};
    int[][] hotspots = {{68, 44}, {68, 69}, {68, 94}, {7, 121}, {68, 121}, {7, 146}, {68, 146}, {7, 171}};
    int[] charRect = {10, 16, 19, 120};
    int[][] equipSlots2 = {{30, 16}, {30, 41}, {30, 66}, {30, 91}, {30, 116}};
    int[] buttonSize = {72, 24};
    int[] bottomRect = {9, 141, 158, 59};
    int[] equipFrame = {10, 16, 116, 123};
    int[][] bagSlots = {{16, 22}, {16, 50}, {16, 78}, {16, 106}};
    int[] bagCell = {96, 24};
    int[] bagPopupRect = {115, 22, 5, 108};
    int[] infoRect = {10, 16, 116, 120};
    int[] detailRect2 = {15, 46, 106, 86};
    int[][] smallIconPositions = {{24, 21}, {73, 21}};
    int[][] itemSlots = {{19, 50}, {19, 77}, {19, 104}};
    int[] badgeSize = {84, 24};
    int[] itemPopupRect = {109, 51, 5, 76};
    int[][] charSlots = {{30, 16}, {30, 47}, {30, 79}, {30, 111}};
    int[] charCell = {96, 24};
    int[][] mainButtons = {{25, 45}, {25, 79}, {25, 113}};
    int[] mainCell = {84, 24};
    int[] frameRect = {10, 16, 116, 170};
    int[] contentRect = {15, 46, 106, 136};
    int[][] markerPositions = {{24, 21}, {73, 21}};
    int[][] archiveSlots = {{18, 60}, {18, 97}, {18, 134}};
    int[] archiveCell = {96, 24};
    int[] textRect = {10, 10, 116, 184};
    int charSelect = 0;
    int bagSelect = 0;
    int bagVisible = 4;
    int bagScroll = 0;
    int cursorRow = 0;
    int cursorY = 0;
    Vector detailLines = new Vector();
    Vector infoLines = new Vector();
    public static Unit[] heroes = new Unit[3];
    /**
     * Five slots per hero, one for each row in equipSlots2.
     */
    public static GoodsItem[][] equipSlots = new GoodsItem[3][5];
    /**
     * Two lists per hero, one for each tab in bagTabs.
     */
    public static Vector[][] bagItems = new Vector[3][2];
    Image background;
    Image[] buttonImages;
    Image bkImage07;
    Image imgShadow;
    Image[] barImages;
    Image[] images;
    static TextDrawer fontRenderer;

    private void drawStoragePanel(Graphics g, int dx, int dy) {
        drawFrame(g, dx, dy, frameRect);
        for (int i = 0; i < markerPositions.length; i++) {
            if (archiveIndex == i) {
                // The marked tab shows buttonImages[2] only while equipIndex is 1, otherwise
                // buttonImages[1].
                if (equipIndex == 1)
                    g.drawImage(buttonImages[2], dx + markerPositions[i][0], dy + markerPositions[i][1], 0);
                else
                    g.drawImage(buttonImages[1], dx + markerPositions[i][0], dy + markerPositions[i][1], 0);
            } else {
                g.drawImage(buttonImages[0], dx + markerPositions[i][0], dy + markerPositions[i][1], 0);
            }
            // storageLabels is indexed by the markerPositions loop, so the two arrays must stay
            // the same length.
            fontRenderer.drawText(g, storageLabels[i], dx + markerPositions[i][0] + 6, dy + markerPositions[i][1] + 4, 0);
        }
        drawFrame(g, dx, dy, contentRect);
        for (int j = 0; j < archiveSlots.length; j++) {
            Image bar;
            // A slot is highlighted only while equipIndex is 2.
            if (archiveSlotIndex == j && equipIndex == 2) {
                bar = barImages[1];
            } else {
                bar = barImages[0];
            }
            // Caps are 12 px on each side, so a 96 px cell gets (96 - 24) / 12 = 6 middle tiles:
            // 12 + 72 + 12 = 96. A width that is not a multiple of 12 leaves a gap before the
            // right cap.
            int middleCount = (archiveCell[0] - 24) / 12;
            for (int k = 0; k < middleCount; k++) {
                drawImageClipped(g, bar, 12, 0, 12, bar.getHeight(), Sprite.TRANS_NONE,
                    dx + archiveSlots[j][0] + 12 + k * 12, dy + archiveSlots[j][1], 0);
            }
            drawImageClipped(g, bar, 0, 0, 12, bar.getHeight(), Sprite.TRANS_NONE,
                dx + archiveSlots[j][0], dy + archiveSlots[j][1], 0);
            // The right cap reuses the left cap's 12 px region, mirrored, so the bar image needs
            // only one cap.
            drawImageRegion(g, bar, 0, 0, 12, bar.getHeight(), Sprite.TRANS_MIRROR,
                dx + archiveSlots[j][0] + archiveCell[0] - 12, dy + archiveSlots[j][1], 0);
            // hasArchive and menuItems are indexed per slot and must match the length of
            // archiveSlots.
            if (hasArchive[j]) {
                g.setColor(0xffffff);
                g.drawString(menuItems[j], dx + archiveSlots[j][0] + (archiveCell[0] - font.stringWidth(menuItems[j])) / 2, dy + archiveSlots[j][1] + 2, 0);
            } else {
                g.setColor(0xffffff);
                // Unlike a saved slot's label, this text is not centred; it sits at a fixed 13 px
                // offset.
                g.drawString("无存档", dx + archiveSlots[j][0] + 13, dy + archiveSlots[j][1] + 2, 0);
            }
        }
    }

    private void drawMainMenu(Graphics g, int dx, int dy) {
        for (int i = 0; i < mainButtons.length; i++) {
            drawButtonBar(g, dx + mainButtons[i][0], dy + mainButtons[i][1], mainCell[0], mainCell[1], i == mainIndex);
            g.setColor(0xffffff);
            // Centring assumes fixed-width glyphs of charWidth and a 14 px glyph height. For
            // example, 3 characters centre at (84 - 3 * charWidth) / 2.
            fontRenderer.drawText(g, mainMenuLabels[i],
                dx + mainButtons[i][0] + (mainCell[0] - mainMenuLabels[i].length() * fontRenderer.charWidth) / 2,
                dy + mainButtons[i][1] + (mainCell[1] - 14) / 2, 0);
        }
        // The popup hangs off the second button. Its loop length comes from itemUseOptions, but
        // its labels come from menuLabels2, so both must stay the same length.
        if (optionsOpen) {
            int pbx = dx + mainButtons[1][0] + 30;
            int pby = dy + mainButtons[1][1] + 10;
            // 48 = 2 rows × 22 px + 4 px border.
            drawRoundBox2(g, pbx, pby, 44, 48);
            for (int k = 0; k < itemUseOptions.length; k++) {
                if (menuSelection == k) {
                    g.drawImage(buttonImages[2], pbx + 2, pby + 2 + k * 22, 0);
                } else {
                    g.drawImage(buttonImages[0], pbx + 2, pby + 2 + k * 22, 0);
                }
                g.setColor(0xffffff);
                // Centring assumes each label is a single fixed-width character.
                fontRenderer.drawText(g, menuLabels2[k], pbx + (44 - fontRenderer.charWidth) / 2, pby + 4 + k * 22, 0);
            }
        }
        if (battleActive) {
            drawDarkFrame(g, dx, dy, textRect);
            // The clip keeps a 10 px margin on every side, so scrolled lines are cut at the inner
            // edge.
            g.setClip(dx + textRect[0] + 10, dy + textRect[1] + 10, textRect[2] - 20, textRect[3] - 20);
            g.setColor(0xffffff);
            for (int line = 0; line < detailLines.size(); line++) {
                g.drawString((String) detailLines.elementAt(line), dx + textRect[0] + 10, dy + boxY + line * lineHeight + 10, 0);
            }
        }
    }

    private void drawCharacterPanel(Graphics g, int dx, int dy) {
        drawFrame(g, dx, dy, charRect);
        // The name is split into its first two characters, drawn near the top and bottom of the
        // narrow strip; a name shorter than two characters makes substring throw.
        fontRenderer.drawText(g, heroes[currentChar].name.substring(0, 1), dx + charRect[0] + 2, dy + charRect[1] + 40, 8);
        // The bottom glyph sits 40 px above the strip's bottom, less a 14 px glyph height: 16 +
        // 120 - 40 - 14 = 82 below dy.
        fontRenderer.drawText(g, heroes[currentChar].name.substring(1, 2), dx + charRect[0] + 2, dy + charRect[1] + charRect[3] - 40 - 14, 8);
        for (int i = 0; i < charSlots.length; i++) {
            // The highlighted row is the one equal to animTick2.
            drawButtonBar(g, dx + charSlots[i][0], dy + charSlots[i][1], charCell[0], charCell[1], i == animTick2);
            // Only the first four entries are shown; this list does not scroll.
            if (i < bagItems[currentChar][0].size()) {
                ItemData eq = (ItemData) bagItems[currentChar][0].elementAt(i);
                g.setColor(0xffffff);
                g.drawString(eq.name, dx + charSlots[i][0] + (charCell[0] - font.stringWidth(eq.name)) / 2, dy + charSlots[i][1] + (charCell[1] - font.getHeight()) / 2 + 2, 0);
            }
        }
        drawDarkFrame(g, dx, dy, bottomRect);
        for (int j = 0; j < infoLines.size(); j++) {
            String info = (String) infoLines.elementAt(j);
            g.setColor(0xffffff);
            g.drawString(info, dx + bottomRect[0] + 5, dy + bottomRect[1] + 3 + j * lineHeight, 0);
        }
    }

    private void drawItemPanel(Graphics g, int dx, int dy) {
        drawFrame(g, dx, dy, infoRect);
        for (int i = 0; i < smallIconPositions.length; i++) {
            if (bagTab == i) {
                if (equipIndex == 1)
                    g.drawImage(buttonImages[2], dx + smallIconPositions[i][0], dy + smallIconPositions[i][1], 0);
                else
                    g.drawImage(buttonImages[1], dx + smallIconPositions[i][0], dy + smallIconPositions[i][1], 0);
            } else {
                g.drawImage(buttonImages[0], dx + smallIconPositions[i][0], dy + smallIconPositions[i][1], 0);
            }
            fontRenderer.drawText(g, bagTabs[i], dx + smallIconPositions[i][0] + 6, dy + smallIconPositions[i][1] + 4, 0);
        }
        drawFrame(g, dx, dy, detailRect2);
        for (int i = 0; i < itemSlots.length; i++) {
            Image bar;
            // itemCursor is an absolute list index; row i shows entry i + itemScroll2.
            if (itemCursor == i + itemScroll2 && equipIndex == 2) {
                bar = barImages[1];
            } else {
                bar = barImages[0];
            }
            // 84 px badges give (84 - 24) / 12 = 5 middle tiles.
            int middleCount = (badgeSize[0] - 24) / 12;
            for (int k = 0; k < middleCount; k++) {
                drawImageClipped(g, bar, 12, 0, 12, bar.getHeight(), Sprite.TRANS_NONE,
                    dx + itemSlots[i][0] + 12 + k * 12, dy + itemSlots[i][1], 0);
            }
            drawImageClipped(g, bar, 0, 0, 12, bar.getHeight(), Sprite.TRANS_NONE,
                dx + itemSlots[i][0], dy + itemSlots[i][1], 0);
            drawImageRegion(g, bar, 0, 0, 12, bar.getHeight(), Sprite.TRANS_MIRROR,
                dx + itemSlots[i][0] + badgeSize[0] - 12, dy + itemSlots[i][1], 0);
            if (i + itemScroll2 < itemList.size()) {
                GoodsEntry gi = (GoodsEntry) itemList.elementAt(i + itemScroll2);
                g.setColor(0xffffff);
                g.drawString(gi.item.name + "x" + gi.count, dx + itemSlots[i][0] + 4, dy + itemSlots[i][1] + (badgeSize[1] - font.getHeight()) / 2 + 2, 0);
            }
        }
        drawScrollList(g, dx + itemPopupRect[0], dy + itemPopupRect[1], itemPopupRect[2], itemPopupRect[3],
            itemCursor, itemList.size() > 3 ? itemList.size() : 3, bagColumns, itemScroll2);
        drawDarkFrame(g, dx, dy, bottomRect);
        for (int j = 0; j < infoLines.size(); j++) {
            String info = (String) infoLines.elementAt(j);
            g.setColor(0xffffff);
            g.drawString(info, dx + bottomRect[0] + 5, dy + bottomRect[1] + 3 + j * lineHeight, 0);
        }
        if (itemMenuOpen) {
            // The popup is placed against the visible row, so itemCursor minus itemScroll2 must
            // lie between 0 and 2 whenever itemMenuOpen is set, or itemSlots is indexed out of
            // bounds.
            int pbx = dx + itemSlots[itemCursor - itemScroll2][0] + 30;
            int pby = dy + itemSlots[itemCursor - itemScroll2][1] + 10;
            drawRoundBox2(g, pbx, pby, 44, 48);
            for (int k = 0; k < itemUseOptions.length; k++) {
                if (itemOptionIndex == k) {
                    g.drawImage(buttonImages[2], pbx + 2, pby + 2 + k * 22, 0);
                } else {
                    g.drawImage(buttonImages[0], pbx + 2, pby + 2 + k * 22, 0);
                }
                fontRenderer.drawText(g, itemUseOptions[k], pbx + 2 + 6, pby + 2 + k * 22 + 4, 0);
            }
        }
        if (heroMenuOpen) {
            // Same rule as the use popup: the cursor must be inside the three visible rows while
            // heroMenuOpen is set.
            int pbx = dx + itemSlots[itemCursor - itemScroll2][0] + 30;
            int pby = dy + itemSlots[itemCursor - itemScroll2][1] + 10;
            // The height grows with the list: 3 names give 3 × 22 + 4 = 70.
            drawRoundBox2(g, pbx, pby, 44, heroNames.size() * 22 + 4);
            for (int k = 0; k < heroNames.size(); k++) {
                if (heroIndex == k) {
                    g.drawImage(buttonImages[2], pbx + 2, pby + 2 + k * 22, 0);
                } else {
                    g.drawImage(buttonImages[0], pbx + 2, pby + 2 + k * 22, 0);
                }
                fontRenderer.drawText(g, (String) heroNames.elementAt(k), pbx + 2 + 6, pby + 2 + k * 22 + 4, 0);
            }
        }
    }

    private void drawEquipPanel(Graphics g, int dx, int dy) {
        drawFrame(g, dx, dy, charRect);
        fontRenderer.drawText(g, heroes[currentChar].name.substring(0, 1), dx + charRect[0] + 2, dy + charRect[1] + 40, 8);
        fontRenderer.drawText(g, heroes[currentChar].name.substring(1, 2), dx + charRect[0] + 2, dy + charRect[1] + charRect[3] - 40 - 14, 8);
        for (int i = 0; i < equipSlots2.length; i++) {
            // imgShadow is a strip of 22×22 icons, one per slot: slot i reads from x = 22 * i, so
            // five slots need 110 px. (24 - 22) / 2 centres the icon on the bar.
            drawImageClipped(g, imgShadow, 22 * i, 0, 22, 22, Sprite.TRANS_NONE,
                dx + equipSlots2[i][0], dy + equipSlots2[i][1] + (buttonSize[1] - 22) / 2, 0);
            // The bar starts 24 px right, past the 22 px icon.
            drawButtonBar(g, dx + equipSlots2[i][0] + 24, dy + equipSlots2[i][1], buttonSize[0], buttonSize[1], i == charSelect);
            g.setColor(0xffffff);
            String label = "无";
            if (equipSlots[currentChar][i] != null) {
                label = equipSlots[currentChar][i].name;
            }
            g.drawString(label, dx + equipSlots2[i][0] + 24 + (buttonSize[0] - font.stringWidth(label)) / 2, dy + equipSlots2[i][1] + (buttonSize[1] - font.getHeight()) / 2 + 2, 0);
        }
        drawDarkFrame(g, dx, dy, bottomRect);
        for (int j = 0; j < infoLines.size(); j++) {
            String info = (String) infoLines.elementAt(j);
            g.setColor(0xffffff);
            g.drawString(info, dx + bottomRect[0] + 5, dy + bottomRect[1] + 3 + j * lineHeight, 0);
        }
        // Else-if: while the bag list is open, the equip popup is not drawn.
        if (bagOpen) {
            drawFrame(g, dx, dy, equipFrame);
            for (int i = 0; i < bagSlots.length; i++) {
                Image bar;
                if (bagSelect == i + bagScroll) {
                    bar = barImages[1];
                } else {
                    bar = barImages[0];
                }
                int middleCount = (bagCell[0] - 24) / 12;
                for (int k = 0; k < middleCount; k++) {
                    drawImageClipped(g, bar, 12, 0, 12, bar.getHeight(), Sprite.TRANS_NONE,
                        dx + bagSlots[i][0] + 12 + k * 12, dy + bagSlots[i][1], 0);
                }
                drawImageClipped(g, bar, 0, 0, 12, bar.getHeight(), Sprite.TRANS_NONE,
                    dx + bagSlots[i][0], dy + bagSlots[i][1], 0);
                drawImageRegion(g, bar, 0, 0, 12, bar.getHeight(), Sprite.TRANS_MIRROR,
                    dx + bagSlots[i][0] + bagCell[0] - 12, dy + bagSlots[i][1], 0);
                if (i + bagScroll < itemList.size()) {
                    GoodsEntry gi = (GoodsEntry) itemList.elementAt(i + bagScroll);
                    g.setColor(0xffffff);
                    g.drawString(gi.item.name + "x" + gi.count, dx + bagSlots[i][0] + 4, dy + bagSlots[i][1] + (bagCell[1] - font.getHeight()) / 2 + 2, 0);
                }
            }
            drawScrollList(g, dx + bagPopupRect[0], dy + bagPopupRect[1], bagPopupRect[2], bagPopupRect[3],
                bagSelect, itemList.size() > 4 ? itemList.size() : 4, bagVisible, bagScroll);
        } else if (equipMenuOpen) {
            int pbx = dx + equipSlots2[charSelect][0] + 24 + 30;
            int pby = dy + equipSlots2[charSelect][1] + 10;
            // 70 = 3 options × 22 px + 4 px border.
            drawRoundBox2(g, pbx, pby, 44, 70);
            for (int k = 0; k < equipMenuLabels.length; k++) {
                if (equipMenuIndex == k) {
                    g.drawImage(buttonImages[2], pbx + 2, pby + 2 + k * 22, 0);
                } else {
                    g.drawImage(buttonImages[0], pbx + 2, pby + 2 + k * 22, 0);
                }
                fontRenderer.drawText(g, equipMenuLabels[k], pbx + 2 + 6, pby + 2 + k * 22 + 4, 0);
            }
        }
    }

    /**
     * An outer fill, then an inner fill inset by 2 px, leaves a 2 px border.
     */
    private void drawFrame(Graphics g, int dx, int dy, int[] r) {
        g.setColor(0x7ac8ff);
        g.fillRoundRect(dx + r[0], dy + r[1], r[2], r[3], 5, 5);
        g.setColor(0x1184b6);
        g.fillRoundRect(dx + r[0] + 2, dy + r[1] + 2, r[2] - 4, r[3] - 4, 5, 5);
    }

    void drawDarkFrame(Graphics g, int dx, int dy, int[] r) {
        g.setColor(0x0673B4);
        g.fillRoundRect(dx + r[0], dy + r[1], r[2], r[3], 5, 5);
        g.setColor(0x002F49);
        g.fillRoundRect(dx + r[0] + 2, dy + r[1] + 2, r[2] - 4, r[3] - 4, 5, 5);
    }

    private void drawRoundBox2(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x7ac8ff);
        g.fillRoundRect(x, y, w, h, 5, 5);
        g.setColor(0x1184b6);
        g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 5, 5);
    }

    /**
     * bw and bh are not used; the image is drawn at its own size.
     */
    private void drawBackground(Graphics g, int bx, int by, int bw, int bh) {
        g.drawImage(background, bx, by, 0);
    }

    // Left cap, repeated middle tiles, then the mirrored cap on the right.
    private void drawButtonBar(Graphics g, int x, int y, int w, int h, boolean selected) {
        Image bar;

        // Highlighted only when this bar is selected and equipIndex is 1.
        if (selected && equipIndex == 1) {
            bar = barImages[1];
        } else {
            bar = barImages[0];
        }
        int middleCount = (w - 24) / 12;
        for (int i = 0; i < middleCount; i++) {
            drawImageClipped(g, bar, 12, 0, 12, bar.getHeight(), Sprite.TRANS_NONE,
                x + 12 + i * 12, y, 0);
        }

        drawImageClipped(g, bar, 0, 0, 12, bar.getHeight(), Sprite.TRANS_NONE, x, y, 0);
        drawImageRegion(g, bar, 0, 0, 12, bar.getHeight(), Sprite.TRANS_MIRROR, x + w - 12, y, 0);
    }

    private void drawStatusPanel(Graphics g, int dx, int dy) {
        g.setColor(0x7ac8ff);
        g.fillRoundRect(dx + listRect[0], dy + listRect[1], listRect[2], listRect[3], 5, 5);
        g.setColor(0x1184b6);
        g.fillRoundRect(dx + listRect[0] + 2, dy + listRect[1] + 2, listRect[2] - 4, listRect[3] - 4, 5, 5);
        // The portrait is drawn over the frame at its top-left corner, chosen by currentChar.
        g.drawImage(images[currentChar], dx + listRect[0], dy + listRect[1], 0);
        g.drawImage(bkImage07, dx + labelSize[0], dy + labelSize[1], 0);
        fontRenderer.drawText(g, heroes[currentChar].name, dx + nameTextPos[0], dy + nameTextPos[1], 8);
        // Eight rows, with statLabels indexed the same way; the value is drawn 29 px right of the
        // label.
        for (int i = 0; i < hotspots.length; i++) {
            fontRenderer.drawText(g, statLabels[i], dx + hotspots[i][0], dy + hotspots[i][1], 0);
            // The last row also shows the experience value.
            drawNumber(g, dx + hotspots[i][0] + 29, dy + hotspots[i][1] + 2, heroes[currentChar].getStat(i),
                i == hotspots.length - 1 ? heroes[currentChar].exp : -1);
        }
    }

    /**
     * Rows are r[3] + gap apart, for example 24 + 4 = 28 px. r[2] is not read.
     */
    private void drawTabList(Graphics g, int dx, int dy, int[] r, int gap) {
        for (int i = 0; i < menuCategories.length; i++) {
            if (cursorRow == i) {
                // Here the marked row shows buttonImages[2] only while equipIndex is 0.
                if (equipIndex == 0) {
                    g.drawImage(buttonImages[2], dx + r[0], dy + r[1] + i * (r[3] + gap), 0);
                } else {
                    g.drawImage(buttonImages[1], dx + r[0], dy + r[1] + i * (r[3] + gap), 0);
                }
            } else {
                g.drawImage(buttonImages[0], dx + r[0], dy + r[1] + i * (r[3] + gap), 0);
            }
            fontRenderer.drawText(g, menuCategories[i], dx + r[0] + 6, dy + r[1] + i * (r[3] + gap) + 4, 0);
        }
    }

}
