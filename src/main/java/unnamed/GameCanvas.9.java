package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mee.GameMIDlet;

public class GameCanvas extends Canvas implements Runnable {
    public static GameCanvas instance;
    public static GameMIDlet midlet;

    public boolean paused = false;

    private boolean running = true;

    public static boolean debugMode2 = false;

    public static int screenWidth = 320;

    public static int screenHeight = 240;
    public static int frameDelay2 = 1000 / GameCanvas.frameRate;
    public static int step = 2;

    public int state;
    public int menuState = 101;

    public static int levelIndex = 0;

    public static int lastTick = 0;
    public static int areaIndex = 0;

    public static int cameraY = 0;

    public static int lastKey = 0;

    public static int dialogIndex = 0;
    public static boolean bgmPlaying;
    static Random random = new Random();

    long fpsTimestamp = 0;

    boolean[] hasArchive = new boolean[3];

    String[] menuItems = new String[3];

    static int bottomBarHeight = 73;
    public boolean loading = false;

    HintText currentScreen;

    int[] buttonBounds2 = {
            (screenWidth - 96) / 2, screenHeight / 2 - 36,
            96, 24
    };

    String[] menuLabels = {
            "游戏开始", "继续游戏", "音乐", "帮助", "游戏相关", "退出游戏"
    };

    int pageSize = 10;

    public boolean dialogOpen = false;

    int visibleRows = 3;

    int equipIndex = 0;

    int dialogCursor2 = 0;

    int archiveIndex = 0;

    int mainIndex = 0;

    int animTick2 = 0;

    int itemCursor = 0;

    int currentChar = 0;

    int cursorRow = 0;

    int animTick3 = 0;

    int battleTimer;

    public boolean cameraMoving = false;

    int dataIndex;

    int dialogFrame;

    static Vector activeScreens = new Vector();

    int sceneMode;

    public int curHp;
    public int curMp;

    Effect[] enemies = new Effect[2];
    int barSide = 0;

    static boolean hasSword = false;

    int cursorX = 0;

    int accessoryLevel = 0;

    public static Hero player;

    public static int[] counters = new int[3];

    public static Vector[][] bagItems = new Vector[3][2];

    public static GameMap gameMap;

    public static Vector chests = new Vector();

    ShopInventory inventory;

    Image[] cartonFrames;

    int animFrames = 1;
    Image iconImage;
    Image footerImage;
    Image buttonImage;
    Image background;
    Image cornerImage2;
    Image barImage;
    Image bkImage08;
    static Image digitImage;
    Image background2;
    Image[] buttonImages;
    Image bkImage07;
    Image imgShadow;
    Image[] barImages;
    Image[] images;
    static TextDrawer fontRenderer;
    public static boolean playing = true;
    public DialogManager dialogScreen;

    public static Quest[] questDefs;

    public static GoodsType[] armorTable;

    public static GoodsItem[] accessoryTable;

    public static NpcDef[] npcDefs;
    public static boolean flashing = false;

    public int flashTicks = 0;

    Image flashImage2;
    public boolean boundsSet = false;
    public boolean boundsFit = false;

    public int scaleMode = 4;

    public int[] viewRect = {0, 0, 240, 320};
    public int[] clipRect = {0, 0, 240, 320};

    public int clipOffset = 0;

    public int focusX;

    public int focusY;

    /**
     * Picks the drop ids for one win. Exactly one counter equal to 1 gives 1 or 2 drops; zero, two
     * or three such counters give 2 or 3.
     */
    private int[] rollDrops() {
        int count = 0;
        for (int i = 0; i < counters.length; i++) {
            if (counters[i] == 1) {
                count++;
            }
        }
        int num = 0;
        if (count == 1) {
            num = 1 + Math.abs(random.nextInt() % 2);
        } else {
            num = 2 + Math.abs(random.nextInt() % 2);
        }
        int[] types = new int[num];
        for (int i = 0; i < types.length; i++) {
            types[i] = rollItemId();
        }
        return types;
    }

    /**
     * Uses the stage of the first npcDefs entry with status 1. When none has status 1, the stage
     * stays 0.
     */
    private int rollItemId() {
        int enemyType = 0;
        for (int j = 0; j < npcDefs.length; j++) {
            if (npcDefs[j].status == 1) {
                enemyType = npcDefs[j].stage;
                break;
            }
        }
        int temp = 0;
        // Each stage maps to a 1-based id range. The decrement after the switch turns it into a
        // 0-based index, so stage 4 yields 3 to 5.
        switch (enemyType) {
            case 0:
            case 1:
            case 2:
            case 3:
                temp = randomBetween(1, 4);
                break;
            case 4:
                temp = randomBetween(4, 6);
                break;
            case 5:
                temp = randomBetween(7, 8);
                break;
            case 6:
                temp = randomBetween(9, 11);
                break;
            case 7:
                temp = randomBetween(12, 14);
                break;
            case 8:
                temp = randomBetween(14, 15);
                break;
            case 9:
                temp = randomBetween(16, 18);
                break;
            case 10:
                temp = randomBetween(19, 20);
                break;
            case 11:
            case 12:
            case 13:
                temp = randomBetween(21, 24);
                break;
            case 14:
                temp = randomBetween(25, 27);
                break;
            case 15:
            case 16:
                temp = randomBetween(28, 30);
                break;
            case 17:
                temp = randomBetween(31, 35);
                break;
            case 18:
                temp = randomBetween(36, 37);
                break;
            case 19:
                temp = randomBetween(38, 40);
                break;
            case 20:
                temp = randomBetween(41, 45);
                break;
            case 21:
                temp = randomBetween(45, 50);
                break;
            // Stages outside 0 to 21 leave temp at 0, so the result is -1.
            default:
                break;
        }
        temp--;
        return temp;
    }

    /**
     * Both ends are inclusive. The remainder of nextInt() modulo n has magnitude below n, so abs
     * gives 0 to n-1; for (4, 6), n is 3 and the result is 4, 5 or 6. max must not be below min -
     * 1, since a zero modulus throws ArithmeticException.
     */
    private int randomBetween(int min, int max) {
        return min + Math.abs(random.nextInt() % (max - min + 1));
    }

    /**
     * Returns the indices of counters equal to 1, in ascending order. The first pass only sizes
     * the array, so with none selected the result is empty rather than null.
     */
    private int[] selectedSlots() {
        int count = 0;
        for (int i = 0; i < counters.length; i++) {
            if (counters[i] == 1) {
                count++;
            }
        }
        int[] slots = new int[count];
        int index = 0;
        for (int i = 0; i < counters.length; i++) {
            if (counters[i] == 1) {
                slots[index] = i;
                index++;
            }
        }

        return slots;
    }

    /**
     * curHp and curMp are passed as the portrait id and pose. The player is halted and keys
     * cleared before the text opens, so a held direction does not keep walking under it. The text
     * is wrapped to the screen width minus 10 and the bottom bar height.
     */
    public void showCutscene(String text) {
        loadPortrait(curHp, curMp);
        player.halt();
        resetKeyState();
        layoutText(text, screenWidth - 10, bottomBarHeight);
        // While loading is set, updateGame runs the text scroll instead of the input branch. The
        // shared updates after the branch still run.
        loading = true;
    }

    /**
     * Only one of the two slots is filled at a time. The other is released so just one portrait
     * shows.
     */
    private void loadPortrait(int id, int pose) {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].stop();
            }
        }
        // poses up to 4 use the first slot, the others the second one
        if (pose <= 4) {
            barSide = 1;
            if (enemies[1] != null) {
                enemies[1].release();
                enemies[1] = null;
            }
            if (enemies[0] != null) {
                // An existing slot is kept when its id matches, even if the pose differs, so a
                // pose change alone does not reload it.
                if (enemies[0].id != id) {
                    enemies[0].release();
                    enemies[0] = new Effect(id, pose);
                }
            } else {
                enemies[0] = new Effect(id, pose);
            }
        } else {
            barSide = 0;
            if (enemies[0] != null) {
                enemies[0].release();
                enemies[0] = null;
            }
            if (enemies[1] != null) {
                if (enemies[1].id != id) {
                    enemies[1].release();
                    enemies[1] = new Effect(id, pose);
                }
            } else {
                enemies[1] = new Effect(id, pose);
            }
        }
    }

    public void releaseCutscene() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].release();
                enemies[i] = null;
            }
        }
        // "F10" is released only when a screen was open, so a second call does nothing.
        if (currentScreen != null) {
            Analytics.unlock("F10");
            currentScreen = null;
        }
    }

    /**
     * Runs after player.update() and takes back the move when the new position is blocked. Status
     * 12 skips every check.
     */
    private void resolveCollision() {
        if (player.status == 12) {
            return;
        }
        // The 8-pixel margin keeps the foot box and the tile lookups inside the map. Any position
        // closer than 8 pixels to an edge is undone outright.
        if (player.y - 8 >= 0 && player.y + 8 <= gameMap.pixelHeight()) {
            if (player.x - 8 >= 0 && player.x + 8 <= gameMap.pixelWidth()) {
                // tiles under the four corners of the player's foot box
                int bottomRightCol = (player.x + 6) / 16;
                int bottomRightRow = (player.y + 4) / 16;
                int topRightCol = (player.x + 6) / 16;
                int topRightRow = (player.y - 4) / 16;
                int bottomLeftCol = (player.x - 6) / 16;
                int bottomLeftRow = (player.y + 4) / 16;
                int topLeftCol = (player.x - 6) / 16;
                int topLeftRow = (player.y - 4) / 16;
                if (gameMap.isBlocked(bottomRightCol, bottomRightRow) || gameMap.isBlocked(topRightCol, topRightRow)
                        || gameMap.isBlocked(bottomLeftCol, bottomLeftRow) || gameMap.isBlocked(topLeftCol, topLeftRow)) {
                    player.undoMove();
                    // slide around a blocked corner
                    if (player.dx == 0) {
                        if (player.dy < 0) {
                            if (!gameMap.isBlocked(topLeftCol, topLeftRow)) {
                                player.x -= 2;
                                player.shift(0, -2);
                                // The stored previous position is set to the nudged one, and
                                // followers get the same shift so their spacing is kept.
                                player.prevX = player.x;
                                shiftFollowers(0, -2);
                            } else if (!gameMap.isBlocked(topRightCol, topRightRow)) {
                                player.x += 2;
                                player.shift(0, 2);
                                player.prevX = player.x;
                                shiftFollowers(0, 2);
                            }
                        } else if (player.dy > 0) {
                            if (!gameMap.isBlocked(bottomLeftCol, bottomLeftRow)) {
                                player.x -= 2;
                                player.shift(0, -2);
                                player.prevX = player.x;
                                shiftFollowers(0, -2);
                            } else if (!gameMap.isBlocked(bottomRightCol, bottomRightRow)) {
                                player.x += 2;
                                player.shift(0, 2);
                                player.prevX = player.x;
                                shiftFollowers(0, 2);
                            }
                        }
                    } else if (player.dy == 0) {
                        if (player.dx < 0) {
                            if (!gameMap.isBlocked(topLeftCol, topLeftRow)) {
                                player.y -= 2;
                                player.shift(1, -2);
                                player.prevY = player.y;
                                shiftFollowers(1, -2);
                            } else if (!gameMap.isBlocked(bottomLeftCol, bottomLeftRow)) {
                                player.y += 2;
                                player.shift(1, 2);
                                player.prevY = player.y;
                                shiftFollowers(1, 2);
                            }
                        } else if (player.dx > 0) {
                            if (!gameMap.isBlocked(topRightCol, topRightRow)) {
                                player.y -= 2;
                                player.shift(1, -2);
                                player.prevY = player.y;
                                shiftFollowers(1, -2);
                            } else if (!gameMap.isBlocked(bottomRightCol, bottomRightRow)) {
                                player.y += 2;
                                player.shift(1, 2);
                                player.prevY = player.y;
                                shiftFollowers(1, 2);
                            }
                        }
                    }
                }
                return;
            }
            player.undoMove();
            return;
        }
        player.undoMove();
    }

    /**
     * Element 0 of activeScreens is skipped, as in the other follower loops. Axis 0 moves x and
     * any other value moves y. lastX and lastY move along so the shift is not read as a step.
     */
    private void shiftFollowers(int axis, int amount) {
        for (int i = 1; i < activeScreens.size(); i++) {
            Npc npc = (Npc) activeScreens.elementAt(i);
            if (npc.followIndex != -1) {
                if (axis == 0) {
                    npc.x += amount;
                    npc.lastX = npc.x;
                } else {
                    npc.y += amount;
                    npc.lastY = npc.y;
                }
            }
        }
    }

    /**
     * The camera scrolls only while dataIndex is 0. An axis scrolls only when the map is larger
     * than the screen on that axis.
     */
    private void scrollMap() {
        if (dataIndex != 0) {
            return;
        }
        if (GameMap.tileWidth * GameMap.columns > screenWidth) {
            // The camera moves only when the player is past the screen centre and still moving
            // that way. It moves by the player's own speed, so the player stays centred.
            if (player.centerX() - areaIndex < screenWidth / 2 && player.dx < 0) {
                // lastKey and dialogIndex keep the camera x and y from before this step.
                lastKey = areaIndex;
                areaIndex += player.dx;
                dialogIndex = cameraY;
                if (areaIndex <= 0) {
                    areaIndex = 0;
                }
                gameMap.refresh();
            }
            if (player.centerX() - areaIndex > screenWidth / 2 && player.dx > 0) {
                lastKey = areaIndex;
                areaIndex += player.dx;
                dialogIndex = cameraY;
                // The camera is clamped to the map. A 40-column map of 16-pixel tiles is 640 wide,
                // so areaIndex stays between 0 and 320 on a 320-wide screen.
                if (areaIndex >= GameMap.tileWidth * GameMap.columns - screenWidth) {
                    areaIndex = GameMap.tileWidth * GameMap.columns - screenWidth;
                }
                gameMap.refresh();
            }
        }
        if (GameMap.tileHeight * GameMap.rows > screenHeight) {
            if (player.centerY() - cameraY < screenHeight / 2 && player.dy < 0) {
                dialogIndex = cameraY;
                cameraY += player.dy;
                lastKey = areaIndex;
                if (cameraY <= 0) {
                    cameraY = 0;
                }
                gameMap.refresh();
            }
            if (player.centerY() - cameraY > screenHeight / 2 && player.dy > 0) {
                dialogIndex = cameraY;
                cameraY += player.dy;
                lastKey = areaIndex;
                if (cameraY >= GameMap.tileHeight * GameMap.rows - screenHeight) {
                    cameraY = GameMap.tileHeight * GameMap.rows - screenHeight;
                }
                gameMap.refresh();
            }
        }
    }

    private void handleKeys() {
        // Both keys return to state 101. The first one also turns music on and resumes it.
        if (isKeyDown(262144)) {
            bgmPlaying = true;
            state = 101;
            if (bgmPlaying) {
                resumeMidi();
            }
        }
        if (isKeyDown(524288)) {
            bgmPlaying = false;
            state = 101;
        }
    }

    /**
     * An interruption ends the sleep early without any error.
     */
    public void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    /**
     * The clip is reset first so that a clip left by earlier drawing cannot limit the fill.
     */
    public final void fillScreen(int color, Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Resources are loaded on the calling thread before the game thread starts, so run never sees
     * them half loaded. loadResources ends by setting state to 0, so the state passed here only
     * holds while loading.
     */
    public final void start2(int state, GameMIDlet app, int mode) {
        fpsTimestamp = System.currentTimeMillis();
        this.step = 0;
        this.state = state;
        this.midlet = app;
        this.instance = this;

        loadResources();

        new Thread(this).start();
    }

    private void loadResources() {
        fontRenderer = new TextDrawer();

        barImage = loadImage("/bk_04.png");

        bkImage08 = loadImage("/bk_08.png");

        digitImage = loadImage("/number_01.png");

        iconImage = loadImage("/select_ico.png");

        background2 = loadImage("/bk_01.png");
        buttonImages = new Image[3];
        buttonImages[0] = loadImage("/bk_05.png");
        buttonImages[1] = loadImage("/bk_06.png");
        buttonImages[2] = loadImage("/btn_036.png");

        bkImage07 = loadImage("/bk_07.png");

        imgShadow = loadImage("/item_ico.png");

        barImages = new Image[2];
        barImages[0] = loadImage("/btn_01.png");
        barImages[1] = loadImage("/btn_03.png");

        loadBackground();

        background = loadImage("/mainmenuzi0.png");

        cornerImage2 = loadImage("/mainmenuzi1.png");

        loadItemDefs();
        loadNpcDefs();
        loadWeaponDefs();
        loadCoreDefs();
        loadQuestDefs();
        dialogScreen = new DialogManager(this);

        // Each of the 3 x 2 bag lists is filled by HudPanel.load before the save is read.
        Effect.init();
        for (int i = 0; i < bagItems.length; i++) {
            for (int j = 0; j < bagItems[i].length; j++) {
                bagItems[i][j] = ItemData.load(i, j);
            }
        }
        loadSaveData(false);

        playMidi(0);
        // With animFrames at 1, only /logo0.png is loaded.
        cartonFrames = new Image[animFrames];
        for (int i = 0; i < cartonFrames.length; i++) {
            cartonFrames[i] = loadImage("/logo" + i + ".png");
        }
        state = 0;
    }

    private void loadBackground() {
        footerImage = loadImage("/mainmenubeijing.png");

        buttonImage = loadImage("/mainmenudi.png");
    }

    /**
     * Only one mode runs per tick, in this priority: text scroll, flash, bounds animation, camera
     * move, input. The updates after the chain run every tick.
     */
    private void updateGame() {
        if (loading) {
            updateTextScroll();
        } else if (flashing) {
            flashTicks++;
            // A flash lasts 50 ticks.
            if (flashTicks > 50) {
                flashTicks = 0;
                flashing = false;
                flashImage2 = null;
            }
        } else if (boundsSet) {
            // Stepping stops only when clipOffset lands exactly on clipRect[1]. The gap between
            // them must therefore be a multiple of scaleMode.
            if (clipOffset == clipRect[1]) {
                boundsSet = false;
                // viewRect then refers to the same array as clipRect, so later writes to either
                // show in both.
                viewRect = clipRect;
            } else {
                if (boundsFit) {
                    clipOffset -= scaleMode;
                } else {
                    clipOffset += scaleMode;
                }
            }
        } else if (cameraMoving) {
            updateCamera();

            for (int i = 0; i < activeScreens.size(); i++) {
                ((Npc) activeScreens.elementAt(i)).update();
            }
        } else if (playing) {
                // Each direction zeroes the other axis, and later checks override earlier ones.
                // For example, right wins over left when both are held.
                if (player.status == 1) {
                    // up
                    if (isKeyHeld(2048)) {
                        player.dx = 0;
                        player.dy = -player.speed;
                        player.direction = 1;
                    }
                    if (isKeyJustReleased(2048)) {
                        player.dy = 0;
                    }

                    // down
                    if (isKeyHeld(4096)) {
                        player.dx = 0;
                        player.dy = player.speed;
                        player.direction = 2;
                    }
                    if (isKeyJustReleased(4096)) {
                        player.dy = 0;
                    }

                    // left
                    if (isKeyHeld(8192)) {
                        player.dy = 0;
                        player.dx = -player.speed;
                        player.direction = 3;
                    }
                    if (isKeyJustReleased(8192)) {
                        player.dx = 0;
                    }

                    // right
                    if (isKeyHeld(16384)) {
                        player.dy = 0;
                        player.dx = player.speed;
                        player.direction = 4;
                    }
                    if (isKeyJustReleased(16384)) {
                        player.dx = 0;
                    }

                    if (isKeyDown(32768)) {
                        for (int i = 1; i < activeScreens.size(); i++) {
                            Npc npc = (Npc) activeScreens.elementAt(i);
                            // The whole player box is tested against a 48 x 48 area centred on the
                            // NPC. Kind 17 asks to save. Talkable NPCs start the first type-2
                            // trigger whose NPC has the same kind.
                            if (collides(player.x - player.width / 2, player.y - player.height / 2,
                                    player.width, player.height, npc.x - 24, npc.y - 24, 48, 48)) {
                                if (npc.kind == 17) {
                                    showNotice("是否存档", 2, 0, 0, true);
                                } else if (npc.talkable) {
                                    for (int j = 0; j < gameMap.triggers.size(); j++) {
                                        Trigger trigger = (Trigger) gameMap.triggers.elementAt(j);
                                        if (trigger.type == 2 && trigger.npc.kind == npc.kind) {
                                            DialogManager.show(DialogManager.createDialog(trigger.script, trigger.npc, false));
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        for (int i = 0; i < chests.size(); i++) {
                            Chest chest = (Chest) chests.elementAt(i);
                            if (chest.visible && !chest.opened) {
                                // Only the 12 x 8 foot box is tested against a 48 x 48 area
                                // centred on the chest. Marking the chest opened keeps it from
                                // paying out twice.
                                if (collides(player.x - 6, player.y - 4, 12, 8, chest.x - 24, chest.y - 24, 48, 48)) {
                                    questDefs[chest.lootIndex].taken = true;
                                    StringBuffer stringBuffer = new StringBuffer();
                                    for (int j = 0; j < questDefs[chest.lootIndex].entries.length; j++) {
                                        // Entry kind 0 draws from armorTable and kind 1 from
                                        // accessoryTable. Other kinds add nothing. Each count is
                                        // drawn inclusively between min and max.
                                        if (questDefs[chest.lootIndex].entries[j].kind == 0) {
                                            int num = randomBetween(questDefs[chest.lootIndex].entries[j].min, questDefs[chest.lootIndex].entries[j].max);
                                            for (int k = 0; k < num; k++) {
                                                inventory.add(armorTable[questDefs[chest.lootIndex].entries[j].id]);
                                            }
                                            // Lines are joined with '|', the same separator
                                            // currentTaskText puts after its heading.
                                            stringBuffer.append(armorTable[questDefs[chest.lootIndex].entries[j].id].name + " x " + num + "|");
                                        } else if (questDefs[chest.lootIndex].entries[j].kind == 1) {
                                            int num = randomBetween(questDefs[chest.lootIndex].entries[j].min, questDefs[chest.lootIndex].entries[j].max);
                                            for (int k = 0; k < num; k++) {
                                                inventory.add(accessoryTable[questDefs[chest.lootIndex].entries[j].id]);
                                            }
                                            stringBuffer.append(accessoryTable[questDefs[chest.lootIndex].entries[j].id].name + " x " + num + "|");
                                        }
                                    }

                                    if (questDefs[chest.lootIndex].money != 0) {
                                        Unit.gold += questDefs[chest.lootIndex].money;
                                        stringBuffer.append("金钱：" + questDefs[chest.lootIndex].money);
                                    }
                                    showNotice(stringBuffer.toString(), 0, 0, 0, true);
                                    chest.opened = true;
                                    chest.animState = 1;
                                }
                            }
                        }

                    }
                    if (isKeyDown(262144)) {
                        state = 104;
                        loadUiImages();
                        currentChar = 0;
                        cursorRow = 0;
                        equipIndex = 0;
                    }
                    if (isKeyDown(524288)) {
                        state = 108;
                    }

                    if (isKeyDown(256)) {
                        showNotice(currentTaskText(), 0, 0, 0, true);
                    }

                    if (player.dx == 0 && player.dy == 0) {
                        player.animState = 0;
                    } else {
                        player.animState = 1;
                    }
                }

        } else {
            // Outside play, the player is halted once, while status is 1 and action frames are
            // set.
            if (player.status == 1 && player.actionFrames != null) {
                player.halt();
                resetKeyState();
            }
        }
        player.update();

        updateHeroes();

        checkTriggers();

        updateChests();

        // Must follow player.update(), since it takes back or nudges the move just made.
        resolveCollision();

        player.afterMove();

        // When the player stands still, followers of kind below 3 stop too. Otherwise they trail
        // the player at their own followIndex.
        if (player.x == player.prevX && player.y == player.prevY) {
            for (int i = 1; i < activeScreens.size(); i++) {
                Npc npc = (Npc) activeScreens.elementAt(i);
                if (npc.kind < 3 && npc.followIndex != -1) {

                    npc.dx = 0;
                    npc.dy = 0;
                    npc.animState = 0;
                }
            }

        } else {

            for (int i = 1; i < activeScreens.size(); i++) {
                Npc npc = (Npc) activeScreens.elementAt(i);
                if (npc.kind < 3 && npc.followIndex != -1) {

                    npc.follow(player, npc.followIndex);
                    npc.animState = 1;
                }
            }
        }

        for (int i = 1; i < activeScreens.size(); i++) {
            ((Npc) activeScreens.elementAt(i)).update();
        }

        scrollMap();
        gameMap.update();

        if (playing) {
            // At most one trigger acts per tick: the loop stops at the first process() that
            // returns true.
            for (int i = 0; i < gameMap.triggers.size(); i++) {
            if (((Trigger) gameMap.triggers.elementAt(i)).process())
                break;
            }
        }

        dialogScreen.update();

        // An open dialog skips the door checks and the shake.
        if (dialogOpen) {
            return;
        }

        if (playing) {
            // doorSprites and doors are read at the same index. The foot box is tested against 16
            // x 16 around each sprite.
            for (int i = 0; i < gameMap.doorSprites.length; i++) {
                if (collides(player.x - 6, player.y - 4, 12, 8, gameMap.doorSprites[i].x - 8, gameMap.doorSprites[i].y - 8, 16, 16)) {
                    showLabel(gameMap.getText(gameMap.doors[i].nameIndex),
                            gameMap.doors[i].targetX,
                            gameMap.doors[i].targetY, -1);
                }
            }

        }

        updateShake();
    }

    private void loadUiImages() {
        images = new Image[3];
        for (int i = 0; i < images.length; i++) {
            images[i] = loadImage("/uitou" + i + ".png");
        }
    }

    private void updateChests() {
        for (int i = 0; i < chests.size(); i++) {
            ((Chest) chests.elementAt(i)).update();
        }
    }

    /**
     * With several entries at status 1, the last one wins, while rollItemId takes the first.
     */
    private String currentTaskText() {
        String s = "无任务";
        for (int i = 0; i < npcDefs.length; i++) {
            if (npcDefs[i].status == 1) {
                s = "当前任务：|" + npcDefs[i].description;
            }
        }
        return s;
    }

    /**
     * hasSword drives a shake of 1 or 2 pixels, with the sign flipping each tick. focusY == 0
     * shakes lastTick, any other value levelIndex. focusX counts the remaining ticks and must be
     * positive when the shake starts, since it ends only when it reaches exactly 0.
     */
    private void updateShake() {
        if (hasSword) {
            cursorX++;
            if (focusY == 0) {
                if (cursorX % 2 == 0) {
                    lastTick = -(1 + Math.abs(random.nextInt() % 2));
                } else {
                    lastTick = 1 + Math.abs(random.nextInt() % 2);
                }

            } else {
                if (cursorX % 2 == 0) {
                    levelIndex = -(1 + Math.abs(random.nextInt() % 2));
                } else {
                    levelIndex = 1 + Math.abs(random.nextInt() % 2);
                }
            }

            focusX--;

            if (focusX == 0) {
                // Both offsets and the tick count are reset so the view settles back where it was.
                levelIndex = 0;
                lastTick = 0;

                cursorX = 0;
                hasSword = false;
            }

        }
    }
}
