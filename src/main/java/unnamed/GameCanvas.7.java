package unnamed;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mee.GameMIDlet;

public class GameCanvas extends Canvas implements Runnable {

    public static GameCanvas instance;
    public static GameMIDlet midlet;

    public boolean paused = false;
    private boolean running = true;

    public static long startTime;
    public static boolean debugMode2 = false;
    public static int screenWidth = 320, screenHeight = 240;
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int lineHeight = font.getHeight() + 2;
    public static final int cjkCharWidth = font.stringWidth("\u7530");
    /**
     * frameDelay2 is the frame budget in ms, computed once at class init: 1000 / 10 = 100 ms.
     * Changing frameDelay later does not update it.
     */
    public static int frameDelay = 10, frameDelay2 = 1000 / frameDelay;

    public static boolean rendering = true;
    public int state, menuState = 101;
    public int menuCount = 3;

    public static int levelIndex = 0;
    public static boolean bgmPlaying;

    static Random random = new Random();
    int cursorY = 0, dragStartX, dragStartY, offsetX;
    boolean[] hasArchive = new boolean[3];
    String[] menuItems = new String[3];
    int animTick2 = 0, animTick;
    public boolean loading = false;
    int[] buttonBounds2 = {(screenWidth - 96) / 2, screenHeight / 2 - 36, 96, 24};
    int carryTimer = 100;
    int arrowSide = 0;
    int dropCount;
    int dialogY = 50;
    int animFrame = 0;
    int panelHeight = 140;
    int lineSpacing = 3;
    boolean dialogDone = false;
    int chosenOption = 0;
    int mapOffsetY = 0;
    int scrollCounter = 0;
    int fadeLevel = 10;
    int darkLevel = 10;
    int fadeOutTicks = 10;
    public int listCursor = 0;
    public int menuTab = 0;
    public int buyMode = 1;
    public int itemScroll = 0;
    int archiveIndex = 0;
    int menuSelection = 0;
    int animTick2x = 0;
    int itemCursor = 0;
    Vector itemList;
    int currentChar = 0;
    int cursorRow = 0;
    int dialogTimer = 0;
    int scrollOffset = 0;
    int hintId;
    public boolean hidden = false;
    int animTick3x = 0;
    int fadeDir = 0;
    Vector detailLines = new Vector<>();
    int charIndex2 = 0;
    boolean charReady = false;
    int dialogMode = 0;
    int mapSeed = 0;
    int playerTileX, playerTileY;
    int dataIndex, dialogFrame;
    public int curHp;
    public static Hero player;
    public static GameMap gameMap;
    public static Vector actorList2 = new Vector<>();
    Vector deadActors = new Vector<>();
    Image[] cartonFrames;
    int animDelay = 20;
    int animIndex = 0;
    BattleScreen battleScene;
    String saveDataString;
    String musicFileName;
    boolean dataLoaded = false;
    boolean returnToMenu = false;
    static Vector allObjects = new Vector<>();
    public DialogManager dialogScreen;

    Image flashImage, flashImage2, backImage;
    HintText animSprite;
    static Image digitImage;

    public int[] viewRect = {0, 0, 240, 320};
    public int clipOffset = 0;
    boolean clipEnabled = false;
    int clipX, clipY;
    int clipIndex = 0;
    String[] menuLabels2 = {"\u5f00", "\u5173"};

    /**
     * Computed once from the initial 320 x 240 size: x 72, y 16. Later changes to screenWidth or
     * screenHeight do not move it. The same holds for buttonBounds2 (x 112, y 84).
     */
    static int[] dialogBounds = {(screenWidth - 176) / 2, (screenHeight - 208) / 2, 176, 208};
    static int[] pixelBuffer = new int[4800];
    static Vector activeScreens = new Vector<>();
    static Vector activeEffects = new Vector<>();

    private void drawMenu(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x1184B6);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Buttons stack with a 12 px gap: 84, then 120, with 24 px height. Each label is centred
        // horizontally and nudged 2 px down.
        for (int i = 0; i < menuLabels2.length; i++) {
            paintTabButton(g,
                    buttonBounds2[0],
                    buttonBounds2[1] + (buttonBounds2[3] + 12) * i,
                    buttonBounds2[2], buttonBounds2[3],
                    i == menuSelection);
            g.setColor(0x00FFFFFF);
            g.drawString(menuLabels2[i],
                    buttonBounds2[0] + (buttonBounds2[2] - font.stringWidth(menuLabels2[i])) / 2,
                    buttonBounds2[1] + (buttonBounds2[3] + 12) * i
                            + (buttonBounds2[3] - font.getHeight()) / 2 + 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(0x00FFFFFF);
        g.drawString("\u786e\u5b9a", 5, screenHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
        // Right-aligns a two-character label using the width measured from one CJK glyph.
        g.drawString("\u8fd4\u56de", screenWidth - cjkCharWidth * 2 - 5, screenHeight - lineHeight,
                Graphics.TOP | Graphics.LEFT);
    }

    private void handleMenuKeys() {
        if (isKeyDown(2048) || isKeyDown(4096)) {
            // Flips between 0 and 1, which assumes exactly two menu entries.
            menuSelection = 1 - menuSelection;
        }
        if (isKeyDown(524288)) {
            menuState = 101;
        }
        // Confirming stores the music choice in bgmPlaying. Map transitions read that flag to
        // decide whether to resume music.
        if (isKeyDown(262144) || isKeyDown(32768)) {
            if (menuSelection == 0) {
                bgmPlaying = true;
                resumeMidi();
            } else {
                bgmPlaying = false;
                pauseMidi();
            }
            menuState = 101;
        }
    }

    // Digits are 10px wide glyphs in the sheet; the separator sits at x = 100.
    public static void drawNumber(Graphics g, int x, int y, int value, int total) {
        // Each digit picks a 10 px wide cell at (digit * 10) in the sheet. For example, value 12
        // with total 30 draws "12" at x and x + 10, the separator at x + 20, and "30" at x + 30
        // and x + 40.
        char[] digits = String.valueOf(value).toCharArray();
        for (int i = 0; i < digits.length; i++) {
            drawImageRegion(g, digitImage,
                    (digits[i] - '0') * 10, 0, 10, 12, 0,
                    x + i * 10, y, Graphics.TOP | Graphics.LEFT);
        }
        // A total of -1 means draw the value alone, with no separator.
        if (total != -1) {
            char[] digits2 = String.valueOf(total).toCharArray();
            for (int i = 0; i < digits2.length; i++) {
                drawImageRegion(g, digitImage,
                        (digits2[i] - '0') * 10, 0, 10, 12, 0,
                        x + 10 + digits.length * 10 + i * 10, y,
                        Graphics.TOP | Graphics.LEFT);
            }
            drawImageRegion(g, digitImage, 100, 0, 10, 12, 0,
                    x + digits.length * 10, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawPanelA(Graphics g) {
        drawScreen(g);
        paintHeroPanel(g, dialogBounds[0], dialogBounds[1],
                dialogBounds[2], dialogBounds[3], cursorRow);
    }

    private void drawPanelB(Graphics g) {
        drawScreen(g);
        paintPurchaseDialog(g, dialogBounds[0], dialogBounds[1],
                dialogBounds[2], dialogBounds[3]);
    }

    void drawHpBar(Graphics g, int x, int y, int barW, int barH, int unused,
                   int maxHp, int curHp, int scrollPos) {
        g.setColor(0x77CCFF);
        g.drawRect(x, y, barW - 1, barH - 1);
        // The outline is always drawn. With maxHp 0 the fill is skipped so the divisions below
        // never divide by zero.
        if (maxHp == 0) return;
        // Worked numbers: barH 52, maxHp 100, curHp 25 gives filledH 50 * 25 / 100 = 12 and emptyH
        // 37. A scrollPos of 0..75 then moves the fill down by 0..37 px.
        int filledH = (barH - 2) * curHp / maxHp;
        g.setColor(0x5BFF5B);
        if (maxHp <= curHp) {
            g.fillRect(x + 1, y + 1, barW - 2, barH - 2);
        } else {
            // In this branch maxHp > curHp, so actualScroll is at least 1.
            int scrollRange = maxHp - curHp;
            int emptyH = (barH - 2) * scrollRange / maxHp;
            int actualScroll = maxHp - curHp;
            g.fillRect(x + 1, y + 1 + scrollPos * emptyH / actualScroll,
                    barW - 2, filledH);
        }
    }

    public static void drawImageClipped(Graphics g, Image img, int srcX, int srcY,
                                        int w, int h, int unused, int destX, int destY,
                                        int anchor) {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();

        int destX2 = destX;
        int destY2 = destY;
        int srcX2 = srcX;
        int srcY2 = srcY;
        int pinX = destX2;
        int pinY = destY2;

        // Clips to the w by h target box and shifts the whole image by the source offset, so only
        // the source region shows. This lines up only with a top-left anchor.
        g.setClip(pinX, pinY, w, h);
        g.drawImage(img, pinX - srcX2, pinY - srcY2, anchor);
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    public static void drawImageRegion(Graphics g, Image img, int srcX, int srcY,
                                       int w, int h, int transform, int destX, int destY,
                                       int anchor) {
        if (transform > 7) transform = 0;
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();

        // Rotated transforms swap width and height of the target area.
        if (transform < 4) {
            g.setClip(destX, destY, w, h);
        } else {
            g.setClip(destX, destY, h, w);
        }
        g.drawRegion(img, srcX, srcY, w, h, transform, destX, destY, anchor);
        // The caller's clip is restored so later drawing is not limited to this region.
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    static void drawGridCells(Graphics g, int x, int y, int width, int height, int unused) {
        int[] xCoords = new int[4];
        int[] yCoords = new int[4];
        xCoords[0] = x;
        yCoords[0] = y;
        xCoords[1] = x + width;
        yCoords[1] = y;
        xCoords[2] = x + width;
        yCoords[2] = y + height;
        xCoords[3] = x;
        yCoords[3] = y + height;

        // The 60-wide pixelBuffer, 60 * 80 = 4800 ints, is stamped as a 4 x 4 grid of 60 x 80
        // cells, covering 240 x 320 from the origin.
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                g.drawRGB(pixelBuffer, 0, 60,
                        60 * col, 80 * row, 60, 80, true);
            }
        }
    }

    public static void drawOutlinedText(Graphics g, int textColor, int outlineColor,
                                        String text, int x, int y, int anchor) {
        // The eight one-pixel offsets are drawn first, so the text fill lands on top of the
        // outline.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    public void drawLabels(Graphics g) {
        g.setColor(0x00FFFFFF);
        g.setClip(20, 80, screenWidth - 40, screenHeight - 160);
        // Lines move up two pixels per frame as state 2009 raises scrollOffset. Anything outside
        // the clip rectangle is cut off.
        for (int i = 0; i < detailLines.size(); i++) {
            g.drawString((String) detailLines.elementAt(i), 20,
                    screenHeight - 80 - scrollOffset + i * lineHeight,
                    Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x00FFFFFF);
        g.drawString("\u8df3\u8fc7", screenWidth - 2, screenHeight - 2,
                Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void showHint(int idx) {
        hintId = idx;
        // Text is paginated to the screen less 40 px of width and 80 px of height.
        paginateText(introStory[idx], screenWidth - 40, screenHeight - 80);
    }

    /**
     * Main loop: one pass per frame until paused turns true, then the MIDlet is destroyed. While
     * hidden it only sleeps in 100 ms steps and does no updates or painting.
     */
    public final void run() {
        while (!paused) {
            long frameStart = System.currentTimeMillis();
            if (hidden) {
                sleepMillis(100L);
            } else if (running) {
                startTime++;
                // startTime cycles through 0..120, one step per frame.
                if (startTime > 120L) startTime = 0L;
                updateKeyState();
                try {
                    // State 48 is checked before the clip overlay, so it resumes even while an
                    // overlay is up. While clipEnabled is set, the state switch below does not run
                    // at all.
                    if (state == 48) {
                        resumeFromState();
                    } else if (clipEnabled) {
                        if (clipIndex <= 1) {
                            if (isAnyKeyHeld()) clipEnabled = false;
                            if (state == 1511) updateChests();
                        } else if (clipIndex == 2) {
                            if (isKeyDown(262144)) {
                                if (clipX == 0) {
                                    saveGame(2);
                                    hasArchive[2] = true;
                                    // Slot 2 is labelled with map name and time. Calendar.HOUR is
                                    // the 12-hour field, and minutes are not padded, so 21:05
                                    // shows as "9:5".
                                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
                                    menuItems[2] = gameMap.mapName + "" + cal.get(Calendar.HOUR)
                                            + ":" + cal.get(Calendar.MINUTE);
                                    saveSettings();
                                    clipEnabled = false;
                                    showNotice("\u5b58\u6863\u6210\u529f", 0, 0, 0, true);
                                }
                                // clipX 12345 ends the run loop on the next check, which closes
                                // the MIDlet.
                                if (clipX == 12345) {
                                    paused = true;
                                    clipEnabled = false;
                                }
                            }
                            if (isKeyDown(524288)) {
                                if (clipY == 0) clipEnabled = false;
                                if (clipY == 101) clipEnabled = false;
                            }
                        }
                    } else {
                        switch (state) {
                            case 0:
                                // Each image lasts 21 frames, from 20 down to -1. The skip key
                                // sets 0, so the next decrement advances at once. Past the last
                                // image the frames are dropped and the state becomes 38.
                                if (isKeyDown(32768)) animDelay = 0;
                                animDelay--;
                                if (animDelay < 0) {
                                    animDelay = 20;
                                    animIndex++;
                                    if (animIndex > cartonFrames.length - 1) {
                                        cartonFrames = null;
                                        state = 38;
                                    }
                                }
                                break;
                            case 1:
                                reset();
                                break;
                            case 2:
                                updateMapTransition();
                                break;
                            case 5:
                                handleConfirm();
                                break;
                            case 22:
                                // Holds the dark screen for 11 frames before entering the scene.
                                if (--darkLevel < 0) {
                                    darkLevel = 10;
                                    enterScene(22, 0x2, 0xde);
                                }
                                break;
                            case 38:
                                handleKeys();
                                break;
                            case 39:
                                updateCarton();
                                break;
                            case 45:
                                updateSaveSlots();
                                break;
                            case 48:
                                resumeFromState();
                                break;
                            case 49:
                                handleShopInput();
                                break;
                            case 50:
                                battleScene.update();
                                break;
                            case 101:
                                handleMenuInput();
                                break;
                            case 102:
                                handleMenuKeys();
                                break;
                            case 104:
                                updateEquipment();
                                break;
                            case 106:
                            case 107:
                                handleScrollInput();
                                break;
                            case 108:
                                updateStore();
                                break;
                            case 109:
                                confirmStorePurchase();
                                break;
                            case 110:
                                enterBattle();
                                break;
                            case 2012:
                                updateRecover();
                                break;
                            case 222:
                                gameMap.refresh();
                                // Refreshes the map for 11 frames, then hands over to the main
                                // game update.
                                if (--fadeOutTicks < 0) {
                                    fadeOutTicks = 10;
                                    state = 1511;
                                }
                                break;
                            case 1510:
                                updateWait();
                                break;
                            case 1511:
                                updateGame();
                                break;
                            case 2000:
                                updateSplash();
                                break;
                            case 2009:
                                if (isKeyDown(524288)) {
                                    if (returnToMenu) state = 101;
                                    else enterScene(2009, 0x2, 0xde);
                                }
                                scrollOffset += 2;
                                // Ends once the last line has scrolled past the top of the clip
                                // window. Lines start at screenHeight - 80, the window's bottom,
                                // and the window's top is y = 80.
                                if (scrollOffset > screenHeight - 160 + detailLines.size() * lineHeight) {
                                    enterScene(2009, 0x2, 0xde);
                                }
                                break;
                            case 11111:
                                updateMainMenu();
                                break;
                        }
                    }
                } catch (Exception ex) {
                    System.out.println("GameSystem.run");
                    ex.printStackTrace();
                }
                repaint();
                serviceRepaints();
                // Sleeps only for what is left of the budget. A 30 ms frame sleeps 70 ms; a frame
                // over 100 ms runs the next one at once.
                long elapsed = System.currentTimeMillis() - frameStart;
                if (elapsed < frameDelay2) {
                    sleepMillis(frameDelay2 - elapsed);
                }
            }
        }
        midlet.notifyDestroyed();
    }

    private void updateCarton() {
        // Skipping jumps to 136, so the increment reaches 137 and ends the sequence this frame.
        if (isKeyDown(524288)) animFrame = 136;
        animFrame++;
        if (animFrame > 136) {
            state = 101;
            // The event is logged only when an earlier sprite existed, before it is replaced.
            if (animSprite != null) Analytics.unlock("CG");
            animSprite = null;
            animSprite = new HintText("carton");
            flashImage = null;
            backImage = null;
        }
    }

    private void updateSaveSlots() {
        if (isKeyDown(2048)) {
            // The slot cursor wraps through 0..2, matching the three hasArchive entries.
            if (--animTick3x < 0) animTick3x = 2;
        }
        if (isKeyDown(4096)) {
            animTick3x++;
            if (animTick3x > 2) animTick3x = 0;
        }
        if (isKeyDown(32768) || isKeyDown(262144)) {
            // An empty slot only shows a notice and keeps the state.
            if (hasArchive[animTick3x]) {
                releaseImages();
                enterScene(45, 0x2, 0xde);
                switchMusic(1);
            } else {
                showNotice("\u65e0\u5b58\u6863", 0, 0, 0, true);
            }
        }
        if (isKeyDown(524288)) state = 101;
    }

    private void updateWait() {
        if (dialogMode == 0) {
            // Waits fadeDir * lineSpacing + 21 frames. For example, fadeDir 2 and lineSpacing 3
            // gives 27 frames, about 2.7 s.
            if (++charIndex2 > fadeDir * lineSpacing + 20) {
                charIndex2 = 0;
                state = 1511;
                charReady = false;
                flashImage2 = null;
            }
        } else if (dialogDone) {
            state = 1511;
            charReady = false;
            flashImage2 = null;
        }
    }

    private void updateRecover() {
        if (isKeyDown(262144)) {
            DialogManager.currentDialog = new DialogScreen(
                    GameMIDlet.instance, GameMIDlet.display, GameMIDlet.gs,
                    6, 2, "\u751f\u547d\u590d\u6d3b", 2, 1);
            // open is called right after showing the dialog. The branches below act on
            // DialogScreen.result, with 2 or 5 continuing the battle.
            GameMIDlet.display.setCurrent(DialogManager.currentDialog);
            DialogManager.currentDialog.open();
            if (DialogScreen.result == 2
                    || DialogScreen.result == 5) {
                if (DialogScreen.result != -1) {
                    battleScene.forceExit = false;
                    battleScene.autoBattle = false;
                    battleScene.updateTurn();
                } else {
                    state = 2000;
                }
            } else {
                state = 2000;
            }
        }
        // The back key is checked on its own, so it sends the state to 2000 even on a frame where
        // confirm was also handled.
        if (isKeyDown(524288)) state = 2000;
    }

    /**
     * Only type 17 builds a SpecialNpc. Collision is switched off for types below 14 except 10,
     * and for 20 and up, so only 10 and 14..19 keep the Npc default. zOrder is stored in speed.
     * Every effect goes into both activeScreens and allObjects.
     */
    public static void spawnEffect(int type, int x, int y, int zOrder, boolean layered) {
        Npc npc;
        if (type == 17) npc = new SpecialNpc(type);
        else npc = new Npc(type);
        npc.layer = -1;
        npc.setPosition(x, y);
        npc.speed = zOrder;
        if (type < 14 && type != 10) npc.collidable = false;
        if (type >= 20) npc.collidable = false;
        activeScreens.addElement(npc);
        allObjects.addElement(npc);
    }

    /**
     * Finished animations are collected first and removed in a second pass, so actorList2 is not
     * changed while it is being iterated. Each one is released before it is removed.
     */
    private void updateActors() {
        for (int i = 0; i < actorList2.size(); i++) {
            HintText anim = (HintText) actorList2.elementAt(i);
            anim.update();
            if (anim.done) deadActors.addElement(anim);
        }
        for (int i = 0; i < deadActors.size(); i++) {
            for (int j = 0; j < actorList2.size(); j++) {
                if (actorList2.elementAt(j) == deadActors.elementAt(i)) {
                    HintText anim = (HintText) actorList2.elementAt(j);
                    anim.release();
                    actorList2.removeElement(anim);
                    break;
                }
            }
        }
        deadActors.removeAllElements();
    }

    /**
     * fadeLevel counts down once per frame from 10. Each stage below fires on exactly one tick,
     * and no stage fires on 10 itself. The order is: 9 gc and music pause, 8 player reset, 5 load
     * or generate, 0 music resume, below 0 enter the scene.
     */
    private void updateMapTransition() {
        fadeLevel--;
        if (fadeLevel < 0) {
            fadeLevel = 10;
            enterScene(menuState, menuCount, menuCount);
        }

        if (menuState == 22 && menuCount == 0xde) {
            if (fadeLevel == 8) {
                // Tile to pixel centre with 16 px tiles: tile 3 gives 3 * 16 + 8 = 56.
                player.setPosition(playerTileX * 16 + 8, playerTileY * 16 + 8);
                player.velocityX = 0;
                player.velocityY = 0;
                player.facing = 0;
                player.updateHero();
                for (int i = 0; i < activeEffects.size(); i++) {
                    ((Monster) activeEffects.elementAt(i)).releaseMap();
                }
                activeEffects.removeAllElements();
                loading = false;
                animTick = 0;
                clearSprites();
                dataIndex = 0;
                clipOffset = 0;
                viewRect[0] = 0;
                viewRect[1] = 0;
                viewRect[2] = 240;
                viewRect[3] = 320;
            }
            // Runs three frames after the player reset at 8, so the map is generated with the hero
            // already placed and effects cleared.
            if (fadeLevel == 5) {
                dialogScreen.clear();
                gameMap.generate(mapSeed, player);
            }
            if (fadeLevel == 4) {
            }
            if (fadeLevel == 1) {
            }
        }

        if (menuCount == 0x32 && fadeLevel == 5) {
            if (dataLoaded) {
                loadSave();
                dataLoaded = false;
            } else {
                startGame();
            }
            switchMusic(2);
        }
        if (menuState == 45 && fadeLevel == 5) {
            loadGame(animTick3x, false);
            loadRoleData();
        }
        if (menuState == 0x68 && menuCount == 222 && fadeLevel == 5) {
            releaseResources();
            loadGame(archiveIndex, false);
            loadRoleData();
        }
        if (menuState == 0x7d9 && menuCount == 222 && fadeLevel == 5) {
            initLevel();
        }
        if (fadeLevel == 9) System.gc();
        if (fadeLevel == 9) pauseMidi();
        if (fadeLevel == 0 && bgmPlaying) resumeMidi();
    }

    private void startGame() {
        battleScene = new BattleScreen(this);
        int[] ids = selectedSlots();
        int[] drops = rollDrops();
        battleScene.addUnits(ids, drops, false);
        player.syncPosition();
        player.velocityX = 0;
        player.velocityY = 0;
        player.facing = 0;
        player.updateHero();
    }

    private void loadSave() {
        boolean isEnemyFormation = false;
        // The formation flag is true only when musicFileName is exactly "T".
        if (musicFileName.equals("T")) isEnemyFormation = true;

        // Layout: count1, units1..., count2, units2...
        String[] parts = splitString(saveDataString, ",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.valueOf(parts[i]);
        }

        int count1 = values[0];
        int[] units1 = new int[count1];
        for (int i = 0; i < count1; i++) {
            units1[i] = values[1 + i];
        }

        int count2 = values[1 + count1];
        int[] units2 = new int[count2];
        for (int i = 0; i < count2; i++) {
            units2[i] = values[1 + count1 + 1 + i];
        }

        battleScene = new BattleScreen(this);
        battleScene.addUnits(units1, units2, isEnemyFormation);
    }
}
