package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas holding the game-wide state in static fields, with record-store saving and loading,
 * key-to-flag mapping, the dialog box and the main menu drawing.
 */
public class GameCanvas extends Canvas implements Runnable {
    public static GameCanvas instance;
    public static long startTime;
    public static boolean debugMode = false;
    public boolean paused = false;
    public static boolean debugMode2 = false;
    public static int screenWidth = 320;  // 屏幕宽
    public static int screenHeight = 240; // 屏幕高

    /**
     * Line spacing for dialog text is the font height plus 2 pixels.
     */
    public static final int lineHeight = ((GameCanvas) null).font.getHeight() + 2;
    public static int frameDelay = 10;
    private static int keyDownBits = 0;
    private static int keyHeldBits = 0;
    private static int keyPressedBits = 0;
    private static int keyReleasedBits = 0;
    private static int keyHeldPrevBits = 0;
    private static int keyPressedPrevBits = 0;
    private static int keyReleasedPrevBits = 0;
    public static int step = 2;
    public int menuState = 101;
    int dragStartY;
    int menuSize;
    /**
     * Slot arrays and the static tables below fix the save record layout, so changing a length
     * makes records written earlier read out of step.
     */
    boolean[] hasArchive = new boolean[3];
    String[] menuItems = new String[3];
    static int bottomBarHeight = 73;
    int animTick;
    HintText currentScreen;
    /**
     * Button x, y, width and height are computed once from the screen size when the canvas is
     * built; with 320x240 this gives x 115 and y 195.
     */
    int[] buttonBounds = {(((GameCanvas) null).screenWidth - 90) / 2, ((GameCanvas) null).screenHeight - 45, 90, 25};
    String[] menuLabels = {"\u6e38\u620f\u5f00\u59cb", "\u7ee7\u7eed\u6e38\u620f", "\u97f3\u4e50", "\u5e2e\u52a9", "\u6e38\u620f\u76f8\u5173", "\u9000\u51fa\u6e38\u620f"};
    int carryTimer = 100;
    int arrowSide = 0;
    int dropCount;
    int dialogTimer = 0;
    int animTick3 = 0;
    Vector detailLines = new Vector();
    int currentPage = 0;
    char[] colorCodes;
    int charIndex = 0;
    /**
     * Dialog text starts white (0xFFFFFF) until a colour code changes it.
     */
    int textColor = 16777215;
    static Vector activeScreens = new Vector();
    public int curHp;
    public int curMp;
    Effect[] enemies = new Effect[2];
    int barSide = 0;
    public static Hero player;
    /**
     * The lengths of counters, heroes and equipSlots are written implicitly into every save, since
     * load reads exactly that many values.
     */
    public static int[] counters = new int[3];
    public static Unit[] heroes = new Unit[3];
    public static GoodsItem[][] equipSlots = new GoodsItem[3][5];
    public static GameMap gameMap;
    ShopInventory inventory;
    public static MapCamera camp;
    Image footerImage;
    Image buttonImage;
    Image background;
    Image cornerImage2;
    Image barImage;
    Image bkImage08;
    static TextDrawer fontRenderer;
    int currentTrack;
    boolean musicLoop = true;
    static Vector allObjects = new Vector();
    public static LabelPair[] armorTable;
    public static Quest[] quests;
    public static GoodsType[] goodsTypes;
    public static GoodsItem[] goodsItems;
    public static NpcDef[] npcDefs;
    public static boolean screenBlackout = false;
    public static boolean dialogBlackout = false;
    public int clipOffset = 0;

    /**
     * Writes the three flags, then the three strings, to record 1 of the store named "bai" with no
     * slot suffix.
     */
    private void saveSettings() {
        try {
            String storeName = "bai";
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);

            for (int i = 0; i < this.hasArchive.length; ++i) {
                out.writeBoolean(this.hasArchive[i]);
            }

            for (int i = 0; i < this.menuItems.length; ++i) {
                out.writeUTF(this.menuItems[i]);
            }

            byte[] data = byteOut.toByteArray();
            // Record IDs start at 1, so the first save adds record 1 and later saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            out.close();
            byteOut.close();
            store.closeRecordStore();
            // Reached only when every write and the store close succeeded.
            this.musicLoop = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads slot "bai"+slot in exactly the order saveGame writes it; any change to one method must
     * be mirrored in the other.
     */
    private void loadGame(int slot, boolean reset) {
        try {
            Object pendingData = null;
            Object pendingStream = null;
            // With reset the store is deleted first, so the reopen below creates it empty and
            // nothing is loaded.
            if (reset) {
                RecordStore.deleteRecordStore(new StringBuffer().append("bai").append(slot).toString());
            }

            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("bai").append(slot).toString(), true);

            Object pendingRecord = null;
            // An empty store leaves all game state untouched.
            if (store.getNumRecords() != 0) {
                byte[] data = new byte[store.getRecordSize(1)];
                store.getRecord(1, data, 0);
                ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(byteIn);
                int mapId = in.readInt();
                int posX = in.readInt();
                int posY = in.readInt();
                int facing = in.readInt();
                this.clipOffset = 0;
                player = new Hero();
                // snap the saved position to the centre of its 16px tile
                player.setPosition(posX / 16 * 16 + 8, posY / 16 * 16 + 8);
                player.setFacing(facing);
                activeScreens.addElement(player);
                allObjects.addElement(player);

                for (int i = 0; i < counters.length; ++i) {
                    counters[i] = in.readInt();
                }

                // One int per npcDefs entry and one boolean per quest are read, so these tables
                // must already be loaded and sized as when the save was made.
                for (int i = 0; i < npcDefs.length; ++i) {
                    npcDefs[i].state = in.readInt();
                }

                inventory = new ShopInventory();
                int itemCount = in.readInt();

                for (int i = 0; i < itemCount; ++i) {
                    int category = in.readInt();
                    int index = in.readInt();
                    // Category 0 indexes goodsTypes and 1 indexes goodsItems; pairs with any other
                    // category are read and dropped.
                    if (category == 0) {
                        inventory.add(goodsTypes[index]);
                    } else if (category == 1) {
                        inventory.add(goodsItems[index]);
                    }
                }

                for (int i = 0; i < equipSlots.length; ++i) {
                    for (int j = 0; j < equipSlots[i].length; ++j) {
                        int index = in.readInt();
                        // -1 marks an empty equipment slot; such entries are skipped, so the slot
                        // keeps its current value.
                        if (index != -1) {
                            equipSlots[i][j] = goodsItems[index];
                        }
                    }
                }

                for (int i = 0; i < heroes.length; ++i) {
                    int kind = in.readInt();
                    // init runs before the saved values are applied, so the saved hp, mp,
                    // experience and level override whatever init sets.
                    heroes[i] = new Unit();
                    heroes[i].init(i, kind);
                    heroes[i].hp = in.readInt();
                    heroes[i].mp = in.readInt();
                    heroes[i].experience = in.readInt();
                    heroes[i].level = in.readInt();
                }

                Unit.gold = in.readInt();

                for (int i = 0; i < quests.length; ++i) {
                    quests[i].completed = in.readBoolean();
                }

                // The map and camp are replaced only after every field is read, so a short record
                // throws before they change.
                gameMap = new GameMap();
                gameMap.load(mapId, player);
                camp = new MapCamera(gameMap);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Record layout: map id, x, y, facing, counters, NPC states, item count with category/index
     * pairs, 3x5 equipment indexes, five ints per hero, gold, then one boolean per quest.
     */
    private void saveGame(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore(new StringBuffer().append("bai").append(slot).toString(), true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            // The player position written here is snapped to its tile centre when loaded.
            out.writeInt(gameMap.mapId);
            out.writeInt(player.getX());
            out.writeInt(player.getY());
            out.writeInt(player.facing);

            int i;
            for (i = 0; i < counters.length; ++i) {
                out.writeInt(counters[i]);
            }

            for (i = 0; i < npcDefs.length; ++i) {
                out.writeInt(npcDefs[i].state);
            }

            out.writeInt(inventory.items.size());

            for (i = 0; i < inventory.items.size(); ++i) {
                Goods item = (Goods) inventory.items.elementAt(i);
                out.writeInt(item.category);
                out.writeInt(item.index);
            }

            for (i = 0; i < equipSlots.length; ++i) {
                for (int j = 0; j < equipSlots[i].length; ++j) {
                    // An empty slot is written as -1, which loadGame skips.
                    if (equipSlots[i][j] != null) {
                        out.writeInt(equipSlots[i][j].index);
                    } else {
                        out.writeInt(-1);
                    }
                }
            }

            for (i = 0; i < heroes.length; ++i) {
                out.writeInt(heroes[i].kind);
                out.writeInt(heroes[i].hp);
                out.writeInt(heroes[i].mp);
                out.writeInt(heroes[i].experience);
                out.writeInt(heroes[i].level);
            }

            out.writeInt(Unit.gold);

            for (i = 0; i < quests.length; ++i) {
                out.writeBoolean(quests[i].completed);
            }

            byte[] data = byteOut.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            out.close();
            byteOut.close();
            store.closeRecordStore();
            this.musicLoop = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Store "LE" holds three ints followed by two booleans; loadRoleData reads them in the same
     * order.
     */
    public static void saveRoleData() {
        try {
            RecordStore store = RecordStore.openRecordStore("LE", true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            out.writeInt(player.moveCount);
            out.writeInt(player.roleProgress);
            out.writeInt(player.roleRecord);
            out.writeBoolean(debugMode2);
            out.writeBoolean(player.visible);
            byte[] data = byteOut.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }

            byteOut.close();
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't save Role RMS");
        }

    }

    /**
     * With no record yet the player fields keep their current values.
     */
    public static void loadRoleData() {
        try {
            RecordStore store = RecordStore.openRecordStore("LE", true);
            if (store.getNumRecords() > 0) {
                ByteArrayInputStream byteIn = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream in = new DataInputStream(byteIn);
                player.moveCount = in.readInt();
                player.roleProgress = in.readInt();
                player.roleRecord = in.readInt();
                debugMode2 = in.readBoolean();
                player.visible = in.readBoolean();
                in.close();
                byteIn.close();
            }

            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Can't load Role RMS");
        }

    }

    /**
     * For a one-character separator, split("a,b", ",") gives {"a", "b"} and split("", ",") gives
     * {""}.
     */
    public static String[] split(String text, String separator) {
        int i = 0;
        Vector parts = new Vector();
        Object unusedPart = null;
        int start = 0;
        int index = text.indexOf(separator);

        while (index < text.length() && index != -1) {
            parts.addElement(text.substring(start, index));
            start = index + separator.length();
            index = text.indexOf(separator, start);
        }

        // The last piece is whatever follows the final separator.
        parts.addElement(text.substring(start + 1 - separator.length()));
        String[] result = new String[parts.size()];

        for (i = 0; i < parts.size(); ++i) {
            result[i] = (String) parts.elementAt(i);
        }

        return result;
    }

    public static final void resetKeyState() {
        // keyDownBits takes the previous held bits before those bits are cleared below; swapping
        // the order would make it always 0.
        keyDownBits = keyHeldPrevBits;
        keyHeldBits = 0;
        keyPressedBits = 0;
        keyReleasedBits = 0;
        keyHeldPrevBits = 0;
        keyPressedPrevBits = 0;
        keyReleasedPrevBits = 0;
    }

    /**
     * Maps a key code to one flag bit, or 0 when the key is unknown.
     */
    private static final int keyToFlag(int key) {
        // Negative and positive codes of the same magnitude map to the same flag.
        if (key < 0) key = -key;
        int flag = 0;

        // These letter and digit checks come before the digit range, so '2', '4', '5', '6' and '8'
        // map to direction and fire flags, not 1 << (key - 47).
        if (key == 35 || key == 106) return 131072;  // 1 << 17
        if (key == 42 || key == 117) return 65536;   // 1 << 16
        if (key == 53 || key == 103) return 32768;   // 1 << 15
        if (key == 50 || key == 116) return 2048;    // 1 << 11
        if (key == 56 || key == 98) return 4096;     // 1 << 12
        if (key == 52 || key == 102) return 8192;    // 1 << 13
        if (key == 54 || key == 104) return 16384;   // 1 << 14
        if (key == 114) return 4;                    // 1 << 2
        if (key == 121) return 16;                   // 1 << 4
        if (key == 118) return 256;                  // 1 << 8
        if (key == 110) return 1024;                 // 1 << 10
        // Only digits not caught above reach this, e.g. '1' (49) gives 1 << 2.
        if (key >= 48 && key <= 57) {
            return (1 << (key - 47));                // 48('0')..57('9') -> 1<<1 .. 1<<10
        }

        // soft keys and directions depend on the handset profile in step
        switch (step) {
            case 0:
            case 2:
            case 4:
            case 5:
                if (key == 5) return 32768;
                if (key == 6) return 262144;
                if (key == 7) return 524288;
                if (key == 1) return 2048;
                if (key == 2) return 4096;
                if (key == 3) return 8192;
                if (key == 4) return 16384;
                break;
            case 1:
                if (key == 20) return 32768;
                if (key == 21) return 262144;
                if (key == 22) return 524288;
                if (key == 1) return 2048;
                if (key == 6) return 4096;
                if (key == 2) return 8192;
                if (key == 5) return 16384;
                break;
            case 3:
                if (key == 5) return 32768;
                if (key == 21) return 262144;
                if (key == 22) return 524288;
                if (key == 1) return 2048;
                if (key == 2) return 4096;
                if (key == 3) return 8192;
                if (key == 4) return 16384;
                break;
            default:
                break;
        }
        return (flag);
    }

    private void drawDialog(Graphics g) {
        if (screenBlackout || dialogBlackout) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        this.drawBanners(g);
        this.drawBar(g, 0, screenHeight - this.barImage.getHeight(), screenWidth, bottomBarHeight);
        // Two-character names use the fixed 62px plate image as is.
        if (this.getSceneName().length() == 2) {
            g.drawImage(this.bkImage08, this.barSide == 0 ? 0 : screenWidth - 62, screenHeight - bottomBarHeight - 29, 0);
            fontRenderer.drawString(g, this.getSceneName(), this.barSide == 0 ? 12 : screenWidth - 50, screenHeight - bottomBarHeight - 29 + 10, 10);
        } else {
            // Example with charWidth 12: 8 characters give textWidth 116, plateWidth (77 / 23) *
            // 23 + 39 = 108 and tileCount 3.
            int textWidth = this.getSceneName().length() * fontRenderer.charWidth + 20;
            // name plate width: 39px of end caps plus whole 23px middle tiles
            int plateWidth = (textWidth - 39) / 23 * 23 + 39;
            if (plateWidth <= 62) {
                plateWidth = 62;
            }

            if (plateWidth <= 62) {
                g.drawImage(this.bkImage08, this.barSide == 0 ? 0 : screenWidth - 62, screenHeight - bottomBarHeight - 29, 0);
            } else {
                int tileCount = (plateWidth - 39) / 23;
                int plateX = this.barSide == 0 ? 0 : screenWidth - plateWidth;

                for (int i = 0; i < tileCount; ++i) {
                    // Middle tiles come from source x 19 to 42, the left cap from 0 to 19 and the
                    // right cap from 42 to 62.
                    drawImageClipped(g, this.bkImage08, 19, 0, 23, 29, 0, plateX + 19 + i * 23, screenHeight - bottomBarHeight - 29, 0);
                }

                drawImageClipped(g, this.bkImage08, 0, 0, 19, 29, 0, plateX, screenHeight - bottomBarHeight - 29, 0);
                drawImageRegion(g, this.bkImage08, 42, 0, 20, 29, 0, plateX + plateWidth - 20, screenHeight - bottomBarHeight - 29, 0);
            }

            // The name is centred in the plate, shifted 10px right.
            fontRenderer.drawString(g, this.getSceneName(), this.barSide == 0 ? (plateWidth - textWidth) / 2 + 10 : screenWidth - plateWidth + (plateWidth - textWidth) / 2 + 10, screenHeight - bottomBarHeight - 29 + 10, 0);
        }

        g.setColor(this.textColor);
        // Each page shows two detail lines; lineEnd is clamped for a short last page.
        int lineEnd = this.currentPage * 2 + 2;
        if (lineEnd > this.detailLines.size()) {
            lineEnd = this.detailLines.size();
        }

        // charIndex becomes the offset of this page's first character in colorCodes, which runs
        // parallel to all lines joined together.
        this.charIndex = this.countChars(this.detailLines, this.currentPage);
        ++this.animTick;
        // number of characters revealed so far on this page
        int visibleChars = this.animTick;
        String shownText = "";
        int lineIndex = this.currentPage * 2;

        while (true) {
            if (lineIndex >= lineEnd) {

                return;
            }

            String line = (String) this.detailLines.elementAt(lineIndex);
            String restText = "";
            int drawX;
            String partial;
            // When visibleChars equals the line length the line is still drawn in full through the
            // partial branch.
            if (visibleChars > line.length()) {
                visibleChars -= line.length();
                drawX = 7;

                for (int i = 0; i < line.length(); ++i) {
                    char ch = line.charAt(i);
                    if (CharUtil.colorIndex(this.colorCodes[this.charIndex]) != -1) {
                        g.setColor(CharUtil.colors[CharUtil.colorIndex(this.colorCodes[this.charIndex])]);
                    }

                    g.drawChar(ch, drawX, screenHeight - bottomBarHeight + 7 + (lineIndex - this.currentPage * 2) * lineHeight, 0);
                    drawX += g.getFont().charWidth(ch);
                    ++this.charIndex;
                }

                ++lineIndex;
            } else {
                // Drawing stops at the revealed count; later lines of the page wait for following
                // frames.
                partial = line.substring(0, visibleChars);
                drawX = 7;

                for (int i = 0; i < partial.length(); ++i) {
                    char ch = partial.charAt(i);
                    if (CharUtil.colorIndex(this.colorCodes[this.charIndex]) != -1) {
                        g.setColor(CharUtil.colors[CharUtil.colorIndex(this.colorCodes[this.charIndex])]);
                    }

                    g.drawChar(ch, drawX, screenHeight - bottomBarHeight + 7 + (lineIndex - this.currentPage * 2) * lineHeight, 0);
                    drawX += g.getFont().charWidth(ch);
                    ++this.charIndex;
                }
                return;
            }
        }

    }

    /**
     * The hint is shown only for an enemy in state 0 while every NPC state is 0.
     */
    private void drawBanners(Graphics g) {
        for (int i = 0; i < 2; ++i) {
            if (this.enemies[i] != null) {
                this.enemies[i].draw(g);
                if (this.enemies[i].state == 0 && this.allTowersIdle()) {
                    this.currentScreen = new HintText("F10");
                    if (this.enemies[i].slot < 5) {
                        this.currentScreen.setFrame(0);
                        // Slots below 5 put the hint at x 120, the others at x screenWidth - 120.
                        this.currentScreen.draw(g, screenWidth / 2 - (screenWidth / 2 - 120), screenHeight - 100 - bottomBarHeight, 0);
                    } else {
                        this.currentScreen.setFrame(1);
                        this.currentScreen.draw(g, screenWidth / 2 + (screenWidth / 2 - 120), screenHeight - 100 - bottomBarHeight, 0);
                    }
                }
            }
        }

    }

    /**
     * Returns true when npcDefs is empty.
     */
    private boolean allTowersIdle() {
        for (int i = 0; i < npcDefs.length; ++i) {
            if (npcDefs[i].state != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * The name comes from armorTable at index curHp, so curHp must be a valid index.
     */
    private String getSceneName() {
        if (this.allTowersIdle()) {
            // When all NPCs are idle, entry 0 with this particular name is shown under an
            // alternate name.
            if (this.curHp == 0 && armorTable[this.curHp].name.equals("\u846c\u5f71")) {
                return "\u708e\u5f71";
            } else {
                return armorTable[this.curHp].name;
            }
        } else {
            return armorTable[this.curHp].name;
        }
    }

    private void drawBar(Graphics g, int x, int y, int width, int height) {
        // With width 320, middleCount is 3 and four 60px tiles cover x 60 to 300; the tiles are
        // placed from x 60, not from the x argument.
        int middleCount = (width - 120) / 60;
        for (int i = 0; i < middleCount + 1; ++i) {
            drawImageClipped(g, this.barImage, 60, 0, 60, this.barImage.getHeight(), 0, 60 + i * 60, y, 0);
        }
        drawImageClipped(g, this.barImage, 0, 0, 60, this.barImage.getHeight(), 0, x, y, 0);
        // The right cap reuses the left cap's source region, drawn with transform 2 at the far
        // end.
        drawImageRegion(g, this.barImage, 0, 0, 60, this.barImage.getHeight(), 2, x + width - 60, y, 0);
    }

    /**
     * wordIdx is a page number; counts the characters on all earlier pages and replays their
     * colour codes.
     */
    private int countChars(Vector v, int wordIdx) {
        int count = 0;
        for (int i = 0; i < wordIdx * 2; ++i) {
            count += ((String) v.elementAt(i)).length();
        }
        // replay colour codes of the earlier pages to find the current text colour
        for (int i = 0; i < count; ++i) {
            if (CharUtil.colorIndex(this.colorCodes[i]) != -1) {
                this.textColor = CharUtil.colors[CharUtil.colorIndex(this.colorCodes[i])];
            }
        }
        return count;
    }

    // 主菜单
    public void paintMainMenu(Graphics g) {
        g.drawImage(this.footerImage, 0, screenHeight - this.footerImage.getHeight(), 0);
        g.drawImage(this.background, screenWidth - this.background.getWidth() - 5, 0, 0);
        g.drawImage(this.cornerImage2, screenWidth - 34, this.background.getHeight() - 5, 0);
        drawImageClipped(g, this.buttonImage, 0, 0, 20, 25, 0, this.buttonBounds[0] - 22, this.buttonBounds[1], 0);
        drawImageRegion(g, this.buttonImage, 0, 0, 20, 25, 2, this.buttonBounds[0] + this.buttonBounds[2] + 2, this.buttonBounds[1], 0);
        // The arrow highlight shows only on the two frames after carryTimer is set below 2; its
        // starting value of 100 keeps it hidden.
        if (this.carryTimer < 2) {
            if (this.arrowSide == 0) {
                drawImageClipped(g, this.buttonImage, 20, 0, 20, 25, 0, this.buttonBounds[0] - 22, this.buttonBounds[1], 0);
            } else {
                drawImageRegion(g, this.buttonImage, 20, 0, 20, 25, 2, this.buttonBounds[0] + this.buttonBounds[2] + 2, this.buttonBounds[1], 0);
            }
        }

        ++this.carryTimer;
        // The 90px button is two 45px halves from the same source region, the second drawn with
        // transform 2.
        drawImageClipped(g, this.buttonImage, 40, 0, 45, 25, 0, this.buttonBounds[0], this.buttonBounds[1], 0);
        drawImageRegion(g, this.buttonImage, 40, 0, 45, 25, 2, this.buttonBounds[0] + 45, this.buttonBounds[1], 0);
        // Label width counts 2px between characters but none after the last; 4 characters at
        // charWidth 12 give 54px, centred at x 133 on a 320 screen.
        fontRenderer.drawString(g, this.menuLabels[this.dropCount], screenWidth / 2 - (this.menuLabels[this.dropCount].length() * (fontRenderer.charWidth + 2) - 2) / 2, this.buttonBounds[1] + 5, 2);
    }

}
