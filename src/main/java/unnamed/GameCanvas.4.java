package unnamed;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import mee.GameMIDlet;

public class GameCanvas extends Canvas implements Runnable {
    public static GameCanvas instance;
    public static long startTime;
    public boolean paused = false;
    public static boolean debugMode2 = false;
    public static int screenWidth = 320;
    public static int screenHeight = 240;
    public static final Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static final int lineHeight = font.getHeight() + 2;

    public static final int cjkCharWidth = font.stringWidth("田");

    public static int frameDelay2 = 1000 / frameDelay;
    public int state;

    public int menuState = 101;
    public int menuIndex = 0;

    public static int subState = 0;
    public static int levelIndex = 0;
    public static int cameraY = 0;
    public static int lastKey = 0;

    public static boolean bgmPlaying;

    int cursorX2 = 0;
    int cursorY = 0;
    int offsetX;
    int offsetY;

    boolean[] hasArchive = new boolean[3];

    String[] menuItems = new String[3];

    int animTick;
    int carryTimer = 100;
    int arrowSide = 0;

    int dropCount;

    int dialogY = 50;

    int boxY = boxRect[1];
    int animFrame = 0;

    int panelHeight = 140;
    int actionIndex = 0;
    int dialogCursor;
    String[] shopItemNames = new String[] { "购买金币", "一键秒杀" };
    int equipSlot = 0;

    int chosenOption = 0;
    int fadeLevel = 10;
    int darkLevel = 10;
    int lightLevel = 10;
    boolean confirmPending = false;
    boolean confirmOverwrite = false;
    boolean bagOpen = false;
    int equipIndex = 0;
    int dialogCursor2 = 0;
    int archiveIndex = 0;
    int mainIndex = 0;
    int menuSelection = 0;
    boolean optionsOpen = false;
    int animTick2 = 0;
    ItemData bagPanel;
    int bagTab = 0;
    int itemCursor = 0;
    int itemScroll2 = 0;
    GoodsEntry selectedEntry;
    Vector itemList;
    int currentChar = 0;
    int[] bottomRect = {9, 141, 158, 59};
    int[] detailRect = {10, 10, 116, 184};
    int charSelect = 0;
    int cursorRow = 0;
    int scrollOffset = 0;
    Vector detailLines = new Vector();
    Vector infoLines = new Vector();
    int tickCount;
    static Vector activeScreens = new Vector();
    static Vector activeEffects = new Vector();
    int frameCount;
    public static Hero player;
    public static int[] counters = new int[3];
    public static Hero[] heroes = new Hero[3];
    public static GoodsItem[][] equipSlots = new GoodsItem[3][5];
    public static Vector[][] bagItems = new Vector[3][2];
    public static GameMap gameMap;
    public static Vector chests = new Vector();
    ShopInventory inventory;
    public static MapCamera camp;
    Image background;
    Image[] images;
    int nextStage = 0;
    static Vector allObjects = new Vector();
    public DialogManager dialogScreen;
    public static GoodsType[] armorTable;
    public static GoodsItem[] accessoryTable;
    int clipIndex = 0;
    public boolean battleStarted;

    private void drawShopMenu(Graphics g) {
        int w = font.stringWidth("购买金币") + 20;
        int h = lineHeight + 6;
        int cx = screenWidth / 2 - w / 2;
        int cy = screenHeight / 2 - h - 3;

        for (int i = 0; i < shopItemNames.length; ++i) {
            g.setColor(0xB2B525);
            g.fillRect(cx, cy + (i * (h + 3)), w, h);
            if (equipSlot == i) {
                g.setColor(0x0096FF);
            } else {
                g.setColor(0x020B49);
            }
            g.fillRect(cx + 1, cy + (i * (h + 3)) + 1, w - 2, h - 2);
            g.setColor(0xFFFFFF);
            g.drawString(shopItemNames[i], cx + 10, cy + (i * (h + 3)) + 3, 0);
        }

        g.drawString("确定", 0, screenHeight - lineHeight, 0);
        g.drawString("返回", screenWidth - cjkCharWidth * 2, screenHeight - lineHeight, 0);
    }

    // Moves the cursor over shopItemNames, confirms the entry or goes back to state 105.
    private void updateMainMenu() {
        if (isKeyDown(2048)) {
            --equipSlot;
            if (equipSlot < 0) {
                equipSlot = shopItemNames.length - 1;
            }
        }
        if (isKeyDown(4096)) {
            ++equipSlot;
            if (equipSlot > shopItemNames.length - 1) {
                equipSlot = 0;
            }
        }
        if (isKeyDown(32768) || isKeyDown(262144)) {
            selectOption(equipSlot);
        }
        if (isKeyDown(524288)) {
            state = 105;
        }
    }

    // Remembers the chosen entry and switches to state 1.
    private void selectOption(int option) {
        nextStage = 1;
        chosenOption = option;
        state = 1;
    }

    private void reset(){

    }

    // ======================== drawings (text rendering) ====================

    private void drawMessages2(Graphics g) {
        drawImageClipped(g, background, 0, 0, background.getWidth(), background.getHeight() * (10 - fadeLevel) / 10, 0, screenWidth / 2 - background.getWidth() / 2, screenHeight / 2 - background.getHeight() / 2 - 40, 0x00);
        for (int i = 0; i < infoLines.size(); ++i) {
            String line = (String) infoLines.elementAt(i);
            g.setColor(0xFFFFFF);
            g.drawString(line, screenWidth / 2, screenHeight - 70 + (lineHeight * i), 0x11);
        }
    }

    private void drawDarkCircle(Graphics g) {
        g.setColor(0x0);
        for (int a = 0; a < 6; ++a) {
            g.fillArc(screenWidth / 2 - 300, screenHeight / 2 - 300, 600, 600, 60 * a, 10 * 6 - darkLevel * 6);
        }
    }

    private void drawLightCircle(Graphics g) {
        g.setColor(0x0);
        for (int a = 0; a < 6; ++a) {
            g.fillArc(screenWidth / 2 - 300, screenHeight / 2 - 300, 600, 600, 60 * a, lightLevel * 6);
        }
    }

    // Purchase menu with four offers; confirming one opens a DialogScreen describing it.
    private void updateStore() {
        if (isKeyDown(2048)) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = 3;
            }
        }
        if (isKeyDown(4096)) {
            menuIndex++;
            if (menuIndex > 3) {
                menuIndex = 0;
            }
        }
        if (isKeyDown(32768)) {
            state = 109; // show DialogScreen
            switch (menuIndex) {
                case 0 :
                    DialogManager.current = new DialogScreen(GameMIDlet.instance, GameMIDlet.display, GameMIDlet.gs, 1, 2, "立刻获得20000金钱，10000经验.不为金钱困扰,等级忧伤.购买药品武器随心所欲！", 2, 1);
                    GameMIDlet.display.setCurrent(DialogManager.current);
                    DialogManager.current.open();
                    break;
                case 1 :
                    if (player.trainLevel == 0) {
                        DialogManager.current = new DialogScreen(GameMIDlet.instance, GameMIDlet.display, GameMIDlet.gs, 1, 2, "练级是不是吃力,打怪半天很头疼,亲手一点送3套终极套装,每个主角都有.", 2, 1);
                        GameMIDlet.display.setCurrent(DialogManager.current);
                        DialogManager.current.open();
                    } else {
                        state = 108;
                    }
                    break;
                case 2 :
                    if (player.moveCount == 0) {
                        DialogManager.current = new DialogScreen(GameMIDlet.instance, GameMIDlet.display, GameMIDlet.gs, 1, 2, "满屏的怪不想战斗,太花时间.想躲开也躲不了.不用怕,开启免疫怪功能", 2, 1);
                        GameMIDlet.display.setCurrent(DialogManager.current);
                        DialogManager.current.open();
                    } else {
                        if (player.visible) {
                            player.visible = false;
                            saveRoleData();
                        } else if (!player.visible) {
                            player.visible = true;
                            saveRoleData();
                        }
                        state = 108;
                    }
                    break;
                case 3 :
                    DialogManager.current = new DialogScreen(GameMIDlet.instance, GameMIDlet.display, GameMIDlet.gs, 1, 2, "战斗很困难,BOSS和整屏的小怪打不过.不用怕,让您享受电闪雷鸣的秒杀快感.购买3颗万灵丹,可使用3次.", 2, 1);
                    GameMIDlet.display.setCurrent(DialogManager.current);
                    DialogManager.current.open();
                    break;
            }
        }
        if (isKeyDown(524288)) {
            equipIndex = 0;
            images = null;
            state = 1511;
        }
    }

    // Applies the purchase once the dialog has a result; 2 and 5 count as success.
    private void confirmStorePurchase() {
        switch (menuIndex) {
            case 0 : // 金钱
                System.out.println("buymoneyOKOK");
                if (DialogScreen.result == -1) {
                    return;
                } else if (DialogScreen.result == 2 || DialogScreen.result == 5) {
                    System.out.println("buymoneyOKOK111111111111");
                    Unit.gold += 20000;
                    heroes[0].add(10000);
                    heroes[1].add(10000);
                    heroes[2].add(10000);
                    saveGame(2);
                    hasArchive[2] = true;
                    Calendar cal = Calendar.getInstance(TimeZone
                            .getTimeZone("GMT+8:00"));
                    menuItems[2] = new StringBuffer().append(gameMap.dateText)
                            .append("").append(cal.get(Calendar.HOUR)).append(":")
                            .append(cal.get(Calendar.MINUTE)).toString();
                    saveSettings();
                }
                state = 108;
                break;
            case 1 : // 终极套装
                System.out.println("1111");
                if (DialogScreen.result == -1) {
                    return;
                } else if (DialogScreen.result == 2 || DialogScreen.result == 5) {
                    inventory.add(accessoryTable[4]);
                    inventory.add(accessoryTable[9]);
                    inventory.add(accessoryTable[14]);
                    inventory.add(accessoryTable[19]);
                    inventory.add(accessoryTable[19]);
                    inventory.add(accessoryTable[19]);
                    inventory.add(accessoryTable[24]);
                    inventory.add(accessoryTable[24]);
                    inventory.add(accessoryTable[24]);
                    inventory.add(accessoryTable[29]);
                    inventory.add(accessoryTable[29]);
                    inventory.add(accessoryTable[29]);
                    inventory.add(accessoryTable[34]);
                    inventory.add(accessoryTable[34]);
                    inventory.add(accessoryTable[34]);

                    saveGame(2);
                    hasArchive[2] = true;
                    Calendar cal = Calendar.getInstance(TimeZone
                            .getTimeZone("GMT+8:00"));
                    menuItems[2] = new StringBuffer().append(gameMap.dateText)
                            .append("").append(cal.get(Calendar.HOUR)).append(":")
                            .append(cal.get(Calendar.MINUTE)).toString();
                    saveSettings();
                    player.trainLevel = 1;
                    saveRoleData();
                    System.out.println("22222222222222");
                } else {
                    System.out.println("33333333333");
                    state = 108;
                }
                System.out.println("4444444444444444444");
                state = 108;
                break;
            case 2 : // 免疫怪
                if (DialogScreen.result == -1) {
                    return;
                } else if (DialogScreen.result == 2 || DialogScreen.result == 5) {
                    player.moveCount = 1;
                    saveRoleData();
                }
                state = 108;
                break;
            case 3 : // 秒杀
                if (DialogScreen.result == -1) {
                    return;
                } else if (DialogScreen.result == 2 || DialogScreen.result == 5) {
                    for (int m = 0; m < 3; m++) {
                        inventory.add(armorTable[7]);
                    }
                    saveGame(2);
                    hasArchive[2] = true;
                    Calendar cal = Calendar.getInstance(TimeZone
                            .getTimeZone("GMT+8:00"));
                    menuItems[2] = new StringBuffer().append(gameMap.dateText)
                            .append("").append(cal.get(Calendar.HOUR)).append(":")
                            .append(cal.get(Calendar.MINUTE)).toString();
                    saveSettings();
                }
                state = 108;
                break;
        }
    }

    // Handles the dialog result: success sets debugMode2 and goes to state 1511,
    // anything else returns to the main menu.
    private void enterBattle() {
        if (DialogScreen.result == -1) {
            return;
        } else if (DialogScreen.result == 2 || DialogScreen.result == 5) {
            debugMode2 = true;
            saveRoleData();
            state = 1511;
        } else {
            // 否则 返回主菜单
            returnToMenu();
            battleStarted = false;
            loadMainImages();
            state = 101;
            switchMusic(0);
        }
    }

    // Party screen: with equipIndex 0 the cursor moves between the rows (cursorRow 0..5),
    // otherwise input goes to the row that was opened.
    private void updateEquipment() {
        if (equipIndex == 0) {
            if (isKeyDown(2048)) {

                if (cursorRow > 0) {
                    cursorRow--;
                }
                if (cursorRow == 1) {
                    String tip = "无属性";
                    if (equipSlots[currentChar][0] != null) {
                        tip = equipSlots[currentChar][0].name;
                    }
                    wrapTooltip(tip, bottomRect[2]);
                }
                if (cursorRow == 2) {
                    if (bagTab == 0) {
                        itemList = inventory.primary;
                    } else {
                        itemList = inventory.secondary;
                    }
                    String tip = "无属性";
                    if (itemList.size() > 0) {
                        selectedEntry = (GoodsEntry) itemList.elementAt(0);
                        tip = selectedEntry.item.name;
                    }
                    wrapTooltip(tip, bottomRect[2]);
                }
                if (cursorRow == 3) {

                    bagPanel = (ItemData) bagItems[currentChar][0]
                            .elementAt(0);
                    wrapTooltip(bagPanel.title, bottomRect[2]);
                }
            }
            if (isKeyDown(4096)) {
                if (cursorRow < 5) {
                    cursorRow++;
                }
                if (cursorRow == 1) {
                    String tip = "无装备";
                    if (equipSlots[currentChar][0] != null) {
                        tip = equipSlots[currentChar][0].name;
                    }
                    wrapTooltip(tip, bottomRect[2]);
                }
                if (cursorRow == 2) {
                    if (bagTab == 0) {
                        itemList = inventory.primary;
                    } else {
                        itemList = inventory.secondary;
                    }
                    String tip = "无属性";
                    if (itemList.size() > 0) {
                        selectedEntry = (GoodsEntry) itemList.elementAt(0);
                        tip = selectedEntry.item.name;
                    }
                    wrapTooltip(tip, bottomRect[2]);
                }
                if (cursorRow == 3) {
                    bagPanel = (ItemData) bagItems[currentChar][0]
                            .elementAt(0);
                    wrapTooltip(bagPanel.title, bottomRect[2]);
                }
            }
            if (isKeyDown(32768)) {
                if (cursorRow != 0) {
                    equipIndex = 1;
                }
                if (cursorRow == 1) {
                    charSelect = 0;
                    refreshItemDescription();
                }
                if (cursorRow == 2) {
                    itemCursor = 0;
                    itemScroll2 = 0;
                    if (bagTab == 0) {
                        itemList = inventory.primary;
                    } else {
                        itemList = inventory.secondary;
                    }
                    String tip = "无属性";
                    if (itemList.size() > 0) {
                        selectedEntry = (GoodsEntry) itemList.elementAt(0);
                        tip = selectedEntry.item.name;
                    }
                    wrapTooltip(tip, bottomRect[2]);
                }

                if (cursorRow == 5) {
                    archiveIndex = 0;
                }

            }
            if (isKeyDown(524288)) {
                images = null;
                state = 1511;
            }

            if (cursorRow == 0) {
                if (isKeyDown(8192) || isKeyDown(16384)) {
                    do {
                        currentChar++;
                        if (currentChar > 2) {
                            currentChar = 0;
                        }
                    } while (counters[currentChar] == 0);
                }

            }
            if (cursorRow == 1) {
                if (isKeyDown(8192) || isKeyDown(16384)) {
                    do {
                        currentChar++;
                        if (currentChar > 2) {
                            currentChar = 0;
                        }

                    } while (counters[currentChar] == 0);

                    charSelect = 0;
                    refreshItemDescription();

                }

            }
            if (cursorRow == 3) {

                if (isKeyDown(8192) || isKeyDown(16384)) {
                    do {
                        currentChar++;
                        if (currentChar > 2) {
                            currentChar = 0;
                        }
                    } while (counters[currentChar] == 0);
                    animTick2 = 0;
                    bagPanel = (ItemData) bagItems[currentChar][0]
                            .elementAt(animTick2);
                    wrapTooltip(bagPanel.title, bottomRect[2]);
                }
            }

        } else {
            switch (cursorRow) {
                case 0 :
                    if (isKeyDown(524288)) {
                        equipIndex = 0;
                    }

                    break;
                case 1 :
                    handleEquipInput();

                    break;
                case 2 :
                    handleInput();
                    break;
                case 3 :

                    if (isKeyDown(524288)) {
                        equipIndex = 0;
                    }

                    if (isKeyDown(2048)) {
                        if (animTick2 > 0) {
                            animTick2--;
                        }
                        bagPanel = (ItemData) bagItems[currentChar][0]
                                .elementAt(animTick2);
                        wrapTooltip(bagPanel.title, bottomRect[2]);
                    }

                    if (isKeyDown(4096)) {
                        if (animTick2 < bagItems[currentChar][0].size() - 1) {
                            animTick2++;
                        }
                        bagPanel = (ItemData) bagItems[currentChar][0]
                                .elementAt(animTick2);
                        wrapTooltip(bagPanel.title, bottomRect[2]);
                    }

                    if (isKeyDown(8192) || isKeyDown(16384)) {

                        do {
                            currentChar++;
                            if (currentChar > 2) {
                                currentChar = 0;
                            }
                        } while (counters[currentChar] == 0);

                        animTick2 = 0;
                        bagPanel = (ItemData) bagItems[currentChar][0]
                                .elementAt(animTick2);
                        wrapTooltip(bagPanel.title, bottomRect[2]);
                    }
                    break;
                case 4 :
                    updateScrollList();
                    break;
                case 5 :
                    updateSaveLoad();
                    break;
            }
        }
    }

    // Save/load slots: dialogCursor2 picks save (0) or load (1), archiveIndex the slot;
    // an occupied slot asks for confirmation first.
    private void updateSaveLoad() {
        if (confirmPending) {
            if (isKeyDown(262144)) {
                confirmPending = false;
                if (confirmOverwrite) {
                    saveGame(archiveIndex);
                    hasArchive[archiveIndex] = true;
                    Calendar cal = Calendar.getInstance(TimeZone
                            .getTimeZone("GMT+8:00"));
                    menuItems[archiveIndex] = new StringBuffer().append(gameMap.dateText)
                            .append("").append(cal.get(Calendar.HOUR)).append(":")
                            .append(cal.get(Calendar.MINUTE)).toString();
                    saveSettings();
                    showNotice("存档成功", 0, 0, 0, true);
                } else {
                    equipIndex = 0;
                    enterScene(104, 2, 222);
                }
            }
            if (isKeyDown(524288)) {
                confirmPending = false;
            }
            return;
        }
        if (isKeyDown(524288)) {
            equipIndex = 0;
        }
        if (equipIndex == 2) {
            if (isKeyDown(2048)) {
                archiveIndex--;
                if (archiveIndex < 0) {
                    archiveIndex = 0;
                    equipIndex = 1;
                }

            }
            if (isKeyDown(4096)) {
                if (dialogCursor2 == 0) {// 存档
                    if (archiveIndex < 1) {
                        archiveIndex++;
                    }
                } else {
                    if (archiveIndex < 2) {
                        archiveIndex++;
                    }
                }
            }
            if (isKeyDown(32768)) {
                if (dialogCursor2 == 0) {// 存档
                    if (hasArchive[archiveIndex]) {
                        confirmPending = true;
                        confirmOverwrite = true;
                        layoutDialog("是否覆盖存档？", screenWidth - 50);
                        clipIndex = 2;
                    } else {
                        saveGame(archiveIndex);
                        hasArchive[archiveIndex] = true;
                        Calendar cal = Calendar.getInstance(TimeZone
                                .getTimeZone("GMT+8:00"));
                        menuItems[archiveIndex] = new StringBuffer().append(gameMap.dateText)
                                .append("").append(cal.get(Calendar.HOUR)).append(":")
                                .append(cal.get(Calendar.MINUTE)).toString();
                        saveSettings();
                        showNotice("存档成功", 0, 0, 0, true);

                    }
                } else {
                    if (hasArchive[archiveIndex]) {
                        confirmPending = true;
                        confirmOverwrite = false;
                        layoutDialog("是否读取存档？", screenWidth - 50);
                        clipIndex = 2;
                    } else {
                        showNotice("无存档", 0, 0, 0, true);
                    }
                }

            }

        }
        if (equipIndex == 1) {
            if (isKeyDown(8192)) {
                if (dialogCursor2 == 1) {
                    dialogCursor2 = 0;
                }
            }
            if (isKeyDown(16384)) {
                if (dialogCursor2 == 0) {
                    dialogCursor2 = 1;
                }
            }

            if (isKeyDown(4096)) {
                equipIndex = 2;
            }

        }

    }

    // System page: scrolls the help text, toggles the music, or returns to the main menu.
    private void updateScrollList() {
        if (optionsOpen) {
            if (isKeyHeld(4096)
                    && boxY > detailRect[1] + detailRect[3] - 20 - (detailLines.size() * lineHeight)) {
                boxY -= 4;
            }

            if (isKeyHeld(2048) && boxY < detailRect[1]) {
                boxY += 4;
            }
            if (isKeyDown(524288)) {
                optionsOpen = false;
            }
        } else if (bagOpen) {
            if (isKeyDown(2048) || isKeyDown(4096)) {
                menuSelection = menuSelection == 0 ? 1 : 0;
            }
            if (isKeyDown(32768)) {
                bagOpen = false;

                if (menuSelection == 0) {
                    bgmPlaying = true;
                    resumeMidi();
                } else {
                    bgmPlaying = false;
                    pauseMidi();
                }
            }

        } else {
            if (isKeyDown(524288)) {
                equipIndex = 0;
            }

            if (isKeyDown(2048) && mainIndex > 0) {
                mainIndex--;
            }
            if (isKeyDown(4096) && mainIndex < 2) {
                mainIndex++;
            }
            if (isKeyDown(32768)) {
                if (mainIndex == 1) {
                    bagOpen = true;

                } else if (mainIndex == 0) {
                    returnToMenu();
                    resetKeyState();
                } else if (mainIndex == 2) {
                    optionsOpen = true;
                    paginateText(helpTexts[0], detailRect[2] - 20, detailRect[3]);
                    boxY = detailRect[1];
                }
            }
        }
    }



    // Releases the running game, reloads the main-menu images and music and shows the main menu.
    public void returnToMenu() {
        releaseResources();
        loadMainImages();
        switchMusic(0);
        if (bgmPlaying) {
            resumeMidi();
        }
        state = 101;
    }

    private void releaseResources() {
        if (player != null) {
            Analytics.unlock("N01");
        }
        player = null;
        gameMap.reset();
        gameMap.entries.removeAllElements();
        gameMap.owner = null;
        gameMap = null;
        camp = null;
        dialogScreen.release();
        for (int i = 1; i < allObjects.size(); i++) {
            Npc n = (Npc) allObjects.elementAt(i);
            n.release();
        }

        activeScreens.removeAllElements();
        allObjects.removeAllElements();
        for (int i = 0; i < activeEffects.size(); i++) {
            Monster obj = (Monster) activeEffects.elementAt(i);
            obj.release();

        }
        activeEffects.removeAllElements();

        for (int i = 0; i < chests.size(); i++) {
            Chest entry =  (Chest) chests.elementAt(i);
            entry.release();

        }
        chests.removeAllElements();
        Analytics.flush();
    }
}
