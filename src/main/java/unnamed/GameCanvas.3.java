package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public static GameCanvas instance;
    public boolean paused = false;
    private boolean running = true;
    public static boolean debugMode2 = false;
    public static int screenWidth = 320;
    public static int screenHeight = 240;
    public static final Font font = Font.getFont(0, 0, 8);
    /**
     * Reading the static font through the static field instance never dereferences instance, so
     * this works while instance is still null. The height gets 2 px of line gap.
     */
    public static final int lineHeight = instance.font.getHeight() + 2;
    public static final int cjkCharWidth = instance.font.stringWidth("田");
    public static int frameDelay = 10;
    /**
     * Static fields initialise in textual order, so frameDelay is already 10 here, giving 1000 /
     * 10 = 100. Moving this above frameDelay would make it divide by zero.
     */
    public static int frameDelay2 = 1000 / instance.frameDelay;
    public static int step = 2;
    public static boolean rendering = true;
    public int state;
    public int menuState = 101;
    public int menuCount = 3;
    public static int levelIndex = 0;
    public static int lastTick = 0;
    public static int areaIndex = 0;
    public static int cameraY = 0;
    public static int lastKey = 0;
    public static int dialogIndex = 0;
    public static boolean bgmPlaying;
    int cursorX2 = 0;
    int cursorY = 0;
    long fpsTimestamp = 0L;
    int dragStartX;
    int dragStartY;
    int offsetX;
    int menuSize;
    boolean[] hasArchive = new boolean[3];
    String[] menuItems = new String[3];
    int animTick4 = 0;
    public boolean loading = false;
    String[] menuLabels = {"游戏开始", "继续游戏", "音乐", "帮助",
            "游戏相关", "退出游戏"};
    int carryTimer = 100;
    int arrowSide = 0;
    int dropCount;
    static String[] deathMessages = {"主角挂了", "游戏结束"};
    int dialogY = 50;
    /**
     * Instance rectangles read screenWidth and screenHeight once, at construction: 320x240 gives
     * {10, 5, 300, 210}. Changing the screen size afterwards does not resize them.
     */
    int[] boxRect = {10, 5, screenWidth - 20, screenHeight - 30};
    int boxY = boxRect[1];
    int animFrame = 0;
    int panelHeight = 140;
    int actionIndex = 0;
    /**
     * Centred 90 px high box: (240 - 90) / 2 = 75, so {25, 75, 270, 90}.
     */
    int[] dialogRect = {25, (screenHeight - 90) / 2, screenWidth - 50, 90};
    int lineSpacing = 3;
    /**
     * {20, 80, 280, 80} on a 320x240 screen, the window used by drawScrollingText.
     */
    int[] autoSaveRect = {20, 80, screenWidth - 40, screenHeight - 160};
    int dialogCursor;
    boolean dialogDone = false;
    Vector itemList;
    /**
     * A 176x208 panel centred on the screen: ((320 - 176) / 2, (240 - 208) / 2) = (72, 16).
     */
    static int[] dialogBounds = {(screenWidth - 176) / 2, (screenHeight - 208) / 2, 176, 208};
    int[] menuRect = {18, 35, 140, 116};
    int[][] choicePositions = {{28, 49}, {28, 81}, {28, 113}};
    int[] choiceSize = {120, 24};
    int mapWidth;
    boolean confirmed;
    int scrollOffset = 0;
    int animTick3 = 0;
    Vector detailLines = new Vector();
    char[] colorCodes;
    int charIndex = 0;
    int textX;
    int boxY2;
    int textWidth;
    int boxHeight;
    char[][] charGrid;
    int charIndex2 = 0;
    boolean charReady = false;
    int dialogMode = 0;
    int dialogFrame;
    Image[] cartonFrames;
    int animIndex = 0;
    BattleScreen battleScene;
    Image footerImage;
    Image buttonImage;
    Image backImage;
    Image flashImage;
    Image cornerImage2;
    HintText animSprite;
    public int musicPos = 0;
    Image flashImage2;
    boolean clipEnabled = false;
    boolean clipDirty = false;
    Vector clipList;
    int clipIndex = 0;

    /**
     * Moves dropCount through menuLabels with wrap-around in both directions. Each case index must
     * match the order of menuLabels.
     */
    public void handleMenuInput() {
        if (isKeyDown(8192)) {
            this.dropCount--;
            if (this.dropCount < 0) {
                this.dropCount = this.menuLabels.length - 1;
            }
            // A move resets carryTimer and records in arrowSide which way the selection went, 0
            // for back and 1 for forward.
            this.carryTimer = 0;
            this.arrowSide = 0;
        }
        if (isKeyDown(16384)) {
            this.dropCount++;
            if (this.dropCount > this.menuLabels.length - 1) {
                this.dropCount = 0;
            }
            this.carryTimer = 0;
            this.arrowSide = 1;
        }
        if (isKeyDown(32768)) {
            switch (this.dropCount) {
                case 0:
                    showHint(0);
                    this.state = 2009;
                    // Clears the values read by state 2009 so a new game does not inherit an
                    // earlier run's scroll or confirmation.
                    this.scrollOffset = 0;
                    this.mapWidth = 0;
                    this.confirmed = false;
                    return;
                case 1:
                    this.state = 45;
                    return;
                case 2:
                    enterScene(101, 102, 102);
                    return;
                case 3:
                    // Text is paginated into the box size before the scene switch. boxY then
                    // starts at the box top so the text is not shown mid-scroll.
                    paginateText(helpTexts[0], this.boxRect[2], this.boxRect[3]);
                    enterScene(101, 106, 106);
                    this.boxY = this.boxRect[1];
                    return;
                case 4:
                    paginateText(helpTexts[1], this.boxRect[2], this.boxRect[3]);
                    enterScene(101, 107, 107);
                    this.boxY = this.boxRect[1];
                    return;
                case 5:
                    showNotice("是否退出游戏?", 2, 12345, 101, true);
                    return;
                default:
                    return;
            }
        }
    }

    private void releaseImages() {
        this.footerImage = null;
        this.buttonImage = null;
        this.animSprite = null;
        this.cornerImage2 = null;
    }

    private void loadMainImages() {
        this.footerImage = loadImage("/mainmenubeijing.png");
        this.buttonImage = loadImage("/mainmenudi.png");
        this.cornerImage2 = loadImage("/mainmenuzi1.png");
    }

    public void drawPauseMessage(Graphics g) {
        // Anchor 16 | 1 is TOP | HCENTER, so each line is centred on the screen, 20 px apart.
        drawOutlinedText(g, 16777215, 0, deathMessages[0], screenWidth / 2, (screenHeight / 2) - 10, 16 | 1);
        drawOutlinedText(g, 16777215, 0, deathMessages[1], screenWidth / 2, (screenHeight / 2) + 10, 16 | 1);
    }

    /**
     * Confirm skips the splash. Otherwise dialogY counts down from 50, so the menu opens on the
     * 50th call. The test is == 0, so a start value at or below 0 would never reach it.
     */
    public void updateSplash() {
        if (isKeyDown(32768)) {
            loadMainImages();
            this.state = 101;
            switchMusic(0);
            return;
        }
        this.dialogY--;
        if (this.dialogY == 0) {
            loadMainImages();
            this.state = 101;
            switchMusic(0);
        }
    }

    /**
     * The first line is centred as a title and the rest are left-aligned. The clip to boxRect cuts
     * off lines scrolled past the box, and it is reset before the footer so the button label is
     * not clipped.
     */
    private void drawTextList(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(2252222);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(2252222);
        g.fillRoundRect(0, 0, screenWidth - 1, screenHeight - 20, 5, 5);
        g.setColor(4763897);
        g.fillRoundRect(1, 1, (screenWidth - 2) - 1, (screenHeight - 20) - 2, 5, 5);
        g.setColor(2252222);
        g.fillRoundRect(2, 2, (screenWidth - 4) - 1, (screenHeight - 20) - 4, 5, 5);
        g.setClip(this.boxRect[0], this.boxRect[1], this.boxRect[2], this.boxRect[3]);
        g.setColor(16708723);
        for (int i = 0; i < this.detailLines.size(); i++) {
            String line = (String) this.detailLines.elementAt(i);
            if (i == 0) {
                g.drawString(line, this.boxRect[0] + ((this.boxRect[2] - font.stringWidth(line)) / 2), this.boxY + (i * lineHeight), 0);
            } else {
                g.drawString(line, this.boxRect[0], this.boxY + (i * lineHeight), 0);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        g.setFont(font);
        g.drawString("返回", screenWidth - (cjkCharWidth * 2), screenHeight - lineHeight, 0);
    }

    private void handleScrollInput() {
        if (isKeyDown(524288)) {
            enterScene(106, this.menuState, this.menuState);
        }
        // The lower limit keeps the last line's bottom from rising above the box bottom. If the
        // text is shorter than the box, this limit lies below the top and no scrolling happens.
        // Steps of 4 px can overshoot either limit by up to 3 px.
        if (isKeyHeld(4096) && this.boxY > this.boxRect[1] + this.boxRect[3] - (this.detailLines.size() * lineHeight)) {
            this.boxY -= 4;
        }
        if (isKeyHeld(2048) && this.boxY < this.boxRect[1]) {
            this.boxY += 4;
        }
    }

    /**
     * cursorY counts frames. running is false for the whole paint, and it is set back to true
     * after the catch, so a failing state still ends the frame with running true. States with no
     * case leave a black screen.
     */
    protected final synchronized void paint(Graphics g) {
        this.cursorY++;
        this.running = false;
        fillScreen(0, g);
        g.setFont(font);
        try {
            switch (this.state) {
                case 0:
                    g.setColor(16777215);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(this.cartonFrames[this.animIndex], (screenWidth / 2) - (this.cartonFrames[this.animIndex].getWidth() / 2), ((screenHeight / 2) - (this.cartonFrames[this.animIndex].getHeight() / 2)) - 10, 0);
                    break;
                case 2:
                    drawMessages2(g);
                    break;
                case 3:
                    // State 3 shows its dialog only while loading is set, and is black otherwise.
                    if (this.loading) {
                        drawDialog(g);
                    }
                    break;
                case 4:
                    drawDialog(g);
                    break;
                case 22:
                    drawScreen(g);
                    drawDarkCircle(g);
                    break;
                case 38:
                    drawMusicPrompt(g);
                    break;
                case 39:
                    drawSkipScreen(g);
                    break;
                case 45:
                    drawLoadProgress(g);
                    break;
                case 48:
                    drawPausedScreen(g);
                    break;
                case 49:
                    paintShop(g, dialogBounds[0], dialogBounds[1], dialogBounds[2], dialogBounds[3], this.dialogFrame);
                    break;
                case 50:
                    this.battleScene.paint(g);
                    break;
                case 101:
                    paintMainMenu(g);
                    break;
                case 102:
                    drawMenu(g);
                    break;
                case 104:
                    drawPanelA(g);
                    break;
                case 106:
                case 107:
                    drawTextList(g);
                    break;
                case 108:
                    drawPanelB(g);
                    break;
                case 222:
                    drawScreen(g);
                    drawLightCircle(g);
                    break;
                case 1510:
                    drawScoreScreen(g);
                    break;
                case 1511:
                    drawScreen(g);
                    break;
                case 2000:
                    drawPauseMessage(g);
                    break;
                case 2009:
                    drawLabels(g);
                    break;
                case 2012:
                    drawRestorePrompt(g);
                    break;
                case 11111:
                    drawShopMenu(g);
                    break;
            }
            // The message overlay is drawn after the state's own content, so it sits on top. It is
            // never drawn over the paused screen.
            if ((this.clipEnabled || this.clipDirty) && this.state != 48) {
                drawMessages(g);
            }
            // once a second, keep the number of frames painted in that second
            if (System.currentTimeMillis() - this.fpsTimestamp > 1000) {
                this.fpsTimestamp = System.currentTimeMillis();
                this.cursorX2 = this.cursorY;
                this.cursorY = 0;
            }
            g.setColor(16711680);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.running = true;
    }

    private void drawPausedScreen(Graphics g) {
        fillScreen(0, g);
        g.setColor(16777215);
        // Anchor 33 is HCENTER | BOTTOM, 40 is RIGHT | BOTTOM and 36 is LEFT | BOTTOM, which keeps
        // the soft-key labels inside the screen corners.
        g.drawString("暂停中。。", screenWidth / 2, screenHeight / 2, 33);
        g.drawString("返回", screenWidth - 2, screenHeight - 2, 40);
    }

    /**
     * Returns to the state saved in musicPos. MIDI resumes only if music was playing.
     */
    private void resumeFromState() {
        if (isKeyDown(524288)) {
            this.state = this.musicPos;
            if (bgmPlaying) {
                resumeMidi();
            }
        }
    }

    private void drawMusicPrompt(Graphics g) {
        fillScreen(0, g);
        g.setColor(16777215);
        g.drawString("是否开启音乐", screenWidth / 2, screenHeight / 2, 33);
        g.drawString("是", 2, screenHeight - 2, 36);
        g.drawString("否", screenWidth - 2, screenHeight - 2, 40);
    }

    private void drawSkipScreen(Graphics g) {
        // The image moves down 4 px per frame from its bottom-aligned position. It is clamped once
        // its top reaches y = 0.
        int bottomY = screenHeight - this.footerImage.getHeight();
        int animY = bottomY + (this.animFrame * 4);
        if (animY > 0) {
            animY = 0;
        }
        g.drawImage(this.footerImage, 0, animY, 0);
        // Up to frame - 63 tiles of 30x21 are drawn row by row from a 5x7 grid, so one tile
        // appears per frame. All 35 are present from frame 98 until frame 110.
        if (this.animFrame >= 63 && this.animFrame < 110) {
            int frame = this.animFrame - 63;
            int count = 0;
            for (int row = 0; row < 5; row++) {
                boolean broken = false;
                for (int col = 0; col < 7; col++) {
                    int count2 = count + 1;
                    if (count2 > frame) {
                        broken = true;
                        break;
                    } else {
                        drawImageClipped(g, this.backImage, (4 - row) * 30, col * 21, 30, 21, 0, this.panelHeight - (row * 30), this.actionIndex + (col * 21), 0);
                        count = count2;
                    }
                }
                if (broken) {
                    break;
                }
            }
        }
        if (this.animFrame >= 110) {
            int offset = this.animFrame - 110;
            // From frame 110 the drawn width shrinks by 10 px per frame, from 150 to 0 at frame
            // 125.
            drawImageClipped(g, this.backImage, 0, 0, 150 - (offset * 10), 153, 0, this.panelHeight - 120, this.actionIndex, 0);
        }
        if (!this.animSprite.isDone()) {
            this.animSprite.draw(g, screenWidth / 2, screenHeight / 2, 0);
            this.animSprite.advance();
        }
        // From frame 130 a white band opens from the centre, 40 px wider per frame. Flash images
        // run down both edges in 4 rows, 80 px apart.
        if (this.animFrame >= 130) {
            int offset2 = this.animFrame - 130;
            g.setColor(16777215);
            g.fillRect((screenWidth / 2) - (offset2 * 20), 0, offset2 * 40, screenHeight);
            for (int i = 0; i < 4; i++) {
                drawImageRegion(g, this.flashImage, 0, 0, this.flashImage.getWidth(), this.flashImage.getHeight(), 2, (screenWidth / 2) + (offset2 * 20), i * 80, 0);
                drawImageClipped(g, this.flashImage, 0, 0, this.flashImage.getWidth(), this.flashImage.getHeight(), 0, ((screenWidth / 2) - (offset2 * 20)) - 14, i * 80, 0);
            }
        }
        g.setColor(16777215);
        g.drawString("跳过", screenWidth - 2, screenHeight - 2, 40);
    }

    private void drawLoadProgress(Graphics g) {
        g.setColor(1148086);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int panelX = (screenWidth - 176) / 2;
        int panelY = (screenHeight - 208) / 2;
        drawBackground(g, panelX, panelY, 176, 208);
        g.setColor(16777215);
        // The title is centred by measured width, and each slot label is centred inside its 120 px
        // button.
        g.drawString("读取进度", (screenWidth / 2) - (font.stringWidth("读取进度") / 2), panelY + 10, 0);
        drawFrame(g, panelX, panelY, this.menuRect);
        for (int i = 0; i < this.choicePositions.length; i++) {
            // Only the slot equal to animTick3 is drawn highlighted. Slots without a save show a
            // placeholder instead of menuItems.
            paintTabButton(g, panelX + this.choicePositions[i][0], panelY + this.choicePositions[i][1], this.choiceSize[0], this.choiceSize[1], i == this.animTick3);
            g.setColor(16777215);
            if (this.hasArchive[i]) {
                g.drawString(this.menuItems[i], panelX + this.choicePositions[i][0] + ((this.choiceSize[0] - font.stringWidth(this.menuItems[i])) / 2), panelY + this.choicePositions[i][1] + 4, 0);
            } else {
                g.drawString("无存档", panelX + this.choicePositions[i][0] + ((this.choiceSize[0] - font.stringWidth("无存档")) / 2), panelY + this.choicePositions[i][1] + 4, 0);
            }
        }
        g.setColor(16777215);
        g.drawString("确定", 0, screenHeight - lineHeight, 0);
        g.drawString("返回", screenWidth - (cjkCharWidth * 2), (screenHeight - lineHeight) + 3, 0);
    }

    /**
     * charIndex runs across all lines combined, so colorCodes needs one entry per character of the
     * whole message. A code with no colour index keeps the current colour, and colours carry over
     * to later characters. It restarts at 0 on every paint.
     */
    private void drawMessages(Graphics g) {
        if (this.clipIndex == 0) {
            drawRoundBox(g, this.textX, this.boxY2, this.textWidth, this.boxHeight);
            g.setColor(16777215);
            this.charIndex = 0;
            for (int i = 0; i < this.clipList.size(); i++) {
                String line = (String) this.clipList.elementAt(i);
                int cx = this.textX + 10;
                for (int j = 0; j < line.length(); j++) {
                    char ch = line.charAt(j);
                    if (CharUtil.colorIndex(this.colorCodes[this.charIndex]) != -1) {
                        g.setColor(CharUtil.colors[CharUtil.colorIndex(this.colorCodes[this.charIndex])]);
                    }
                    g.drawChar(ch, cx, this.boxY2 + 6 + (i * font.getHeight()), 0);
                    cx += g.getFont().charWidth(ch);
                    this.charIndex++;
                }
            }
        } else {
            // A non-zero clipIndex uses the fixed centred dialogRect and adds confirm and cancel
            // labels.
            drawRoundBoxRect(g, this.dialogRect);
            g.setColor(16777215);
            this.charIndex = 0;
            for (int i2 = 0; i2 < this.clipList.size(); i2++) {
                String line2 = (String) this.clipList.elementAt(i2);
                int cx2 = this.textX + 10;
                for (int j2 = 0; j2 < line2.length(); j2++) {
                    char ch2 = line2.charAt(j2);
                    if (CharUtil.colorIndex(this.colorCodes[this.charIndex]) != -1) {
                        g.setColor(CharUtil.colors[CharUtil.colorIndex(this.colorCodes[this.charIndex])]);
                    }
                    g.drawChar(ch2, cx2, this.dialogRect[1] + 10 + (i2 * font.getHeight()), 0);
                    cx2 += g.getFont().charWidth(ch2);
                    this.charIndex++;
                }
            }
            g.setColor(16777215);
            g.drawString("确定", (this.dialogRect[0] + 5), ((this.dialogRect[1] + this.dialogRect[3]) - lineHeight) - 2, 0);
            g.drawString("取消", ((this.dialogRect[0] + this.dialogRect[2]) - font.stringWidth("取消")) - 5, ((this.dialogRect[1] + this.dialogRect[3]) - lineHeight) - 2, 0);
        }
    }

    /**
     * Three stacked fills, each inset further, give a 1 px outer ring, a 2 px lighter ring and the
     * inner fill. The -2 and -6 keep each inset equal on both sides.
     */
    void drawRoundBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(2252222);
        g.fillRoundRect(x, y, w, h, 12, 12);
        g.setColor(4763897);
        g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 12, 12);
        g.setColor(2252222);
        g.fillRoundRect(x + 3, y + 3, w - 6, h - 6, 12, 12);
    }

    private void drawRoundBoxRect(Graphics g, int[] rect) {
        g.setColor(2252222);
        g.fillRoundRect(rect[0], rect[1], rect[2], rect[3], 12, 12);
        g.setColor(4763897);
        g.fillRoundRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2, 12, 12);
        g.setColor(2252222);
        g.fillRoundRect(rect[0] + 3, rect[1] + 3, rect[2] - 6, rect[3] - 6, 12, 12);
    }

    private void drawRoundBoxAt(Graphics g, int ox, int oy, int[] rect) {
        g.setColor(2252222);
        g.fillRoundRect(ox + rect[0], oy + rect[1], rect[2], rect[3], 12, 12);
        g.setColor(4763897);
        g.fillRoundRect(ox + rect[0] + 1, oy + rect[1] + 1, rect[2] - 2, rect[3] - 2, 12, 12);
        g.setColor(2252222);
        g.fillRoundRect(ox + rect[0] + 3, oy + rect[1] + 3, rect[2] - 6, rect[3] - 6, 12, 12);
    }

    /**
     * Characters are revealed one per lineSpacing (3) steps of charIndex2, in vertical columns
     * placed right to left, 30 px apart from screenWidth - 40. The next unrevealed character is
     * drawn under a shorter clip that varies with charIndex2 % 3, and drawing stops there.
     */
    private void drawScoreScreen(Graphics g) {
        drawScreen(g);
        if (this.charReady) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(this.flashImage2, 0, 0, 0);
        } else {
            drawGridCells(g, 0, 0, 240, 320, 0);
        }
        if (dialogMode != 1) {
            int count = 0;
            int col = 0;
            while (col < this.charGrid.length) {
                boolean done = false;
                int row = 0;
                while (true) {
                    if (row < this.charGrid[col].length) {
                        int count2 = count + 1;
                        if (count2 * this.lineSpacing <= this.charIndex2) {
                            g.setClip((screenWidth - 40) - (30 * col) - 1, 20 + ((lineHeight + 4) * row) - 1, cjkCharWidth + 2 + 1, lineHeight + 4 + 1);
                            g.setColor(0);
                            // Four black copies offset by 1 px, then a white one on top, give an
                            // outlined glyph readable on any background.
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col) - 1, 20 + ((lineHeight + 4) * row), 0);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col) + 1, 20 + ((lineHeight + 4) * row), 0);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col), 20 + ((lineHeight + 4) * row) - 1, 0);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col), 20 + ((lineHeight + 4) * row) + 1, 0);
                            g.setColor(16777215);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col), 20 + ((lineHeight + 4) * row), 0);
                            count = count2;
                            row++;
                        } else {
                            g.setClip((screenWidth - 40) - (30 * col) - 1, 20 + ((lineHeight + 4) * row) - 1, cjkCharWidth + 2 + 1, (20 - ((lineHeight + 4) / (1 + (this.charIndex2 % 3)))) + 1);
                            g.setColor(0);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col) - 1, 20 + ((lineHeight + 4) * row), 0);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col) + 1, 20 + ((lineHeight + 4) * row), 0);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col), 20 + ((lineHeight + 4) * row) - 1, 0);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col), 20 + ((lineHeight + 4) * row) + 1, 0);
                            g.setColor(16777215);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col), 20 + ((lineHeight + 4) * row), 0);
                            done = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (done) {
                    return;
                } else {
                    col++;
                }
            }
            return;
        }
        drawScrollingText(g);
    }

    /**
     * The text starts just below the window bottom and rises 2 px per paint, so scroll speed
     * follows the paint rate. It is done once the last line has passed the top. For example, with
     * 80 px of window and 10 lines of 14 px, that means dialogCursor > 220, after 111 paints.
     */
    private void drawScrollingText(Graphics g) {
        g.setClip(this.autoSaveRect[0], this.autoSaveRect[1], this.autoSaveRect[2], this.autoSaveRect[3]);
        for (int i = 0; i < this.detailLines.size(); i++) {
            String line = (String) this.detailLines.elementAt(i);
            g.setColor(0);
            g.drawString(line, this.autoSaveRect[0] - 1, (this.autoSaveRect[1] + this.autoSaveRect[3]) - this.dialogCursor + (i * lineHeight), 0);
            g.drawString(line, this.autoSaveRect[0] + 1, (this.autoSaveRect[1] + this.autoSaveRect[3]) - this.dialogCursor + (i * lineHeight), 0);
            g.drawString(line, this.autoSaveRect[0], ((this.autoSaveRect[1] + this.autoSaveRect[3]) - this.dialogCursor + (i * lineHeight)) - 1, 0);
            g.drawString(line, this.autoSaveRect[0], (this.autoSaveRect[1] + this.autoSaveRect[3]) - this.dialogCursor + (i * lineHeight) + 1, 0);
            g.setColor(16777215);
            g.drawString(line, this.autoSaveRect[0], (this.autoSaveRect[1] + this.autoSaveRect[3]) - this.dialogCursor + (i * lineHeight), 0);
        }
        this.dialogCursor += 2;
        if (this.dialogCursor > this.autoSaveRect[3] + (this.detailLines.size() * lineHeight)) {
            this.dialogDone = true;
        }
    }

    private void drawRestorePrompt(Graphics g) {
        drawOutlinedText(g, 16777215, 0, "是否复活？", screenWidth / 2, (screenHeight / 2) - 10, 16 | 1);
        g.drawString("是", 0, screenHeight - lineHeight, 0);
        g.drawString("否", screenWidth - cjkCharWidth, screenHeight - lineHeight, 0);
    }

}
