package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布类，继承自Canvas并实现Runnable接口。
 * 负责游戏的初始化、渲染、输入处理和游戏循环管理。
 */
public class GameCanvas extends Canvas implements Runnable {

    // 游戏实例
    public static GameCanvas instance;

    public boolean isPaused = false;

    // 屏幕宽高
    public static int SCR_W = 320;
    public static int SCR_H = 240;

    // 默认游戏字体：系统字体、常规、小号
    public static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // 行高，字体高度＋2
    public static final int LINE_HEIGHT = FONT.getHeight() + 2;

    // 全角字符（中文字符）宽度
    public static final int CJK_WIDTH = FONT.stringWidth("田");

    public static int STEP = 2;

    // 当前游戏状态
    public int gameState;

    public int menuState = 101;

    public int menuCount = 3;

    // 相机X坐标
    public static int curAreaIndex = 0;

    // 相机Y坐标
    public static int cameraY = 0;

    // 上一次的相机X坐标
    public static int preKey = 0;

    // 上一次的相机Y坐标
    public static int curMoveData = 0;

    public Runtime rt = Runtime.getRuntime();
    int menuCursor = 0;
    int menuMaxIndex;
    int menuMinIndex;
    String[] menuItems = new String[3];

    // 打字机效果已显示的字符数
    int typedChars;

    // 分页对话是否显示中
    public boolean isLoading = false;

    // 分页对话框矩形（x, y, 宽, 高）
    int[] dialogRect = new int[] { 20, 80, SCR_W - 40, SCR_H - 160 };

    // 对话框光标索引
    int dialogCursor;

    boolean isDialogDone = false;

    // 商店列表中选中物品索引
    public int selectedIndex = 0;

    // 商店是否处于主菜单
    boolean isMenuActive = true;

    // 商店主菜单列：0-买入，1-卖出，2-返回
    public int currentMenuColumn = 0;

    // 买卖的物品分类，0 或 1
    public int buyCategory = 1;

    // 商店可售的分类
    public int[] categoryVector;

    // 列表滚动偏移
    public int listScrollIndex = 0;

    // 列表可见行数
    int visibleRows = 3;

    int mainIndex = 0;

    // 商店物品列表
    Vector itemList;

    // 底部说明框矩形
    int[] bottomRect = new int[] { 9, 116, 159, 59 };

    // RGB像素缓冲区，显示消息时填充为半透明黑色
    static int[] RGB = new int[80 * 60];

    int animTick = 0;

    // 消息总字符数
    int fadeTimer = 0;

    // 新游戏出生点（格子坐标）与朝向
    int startTileX = 10;
    int startTileY = 14;
    int startDirection = 3;

    // 新游戏初始地图
    String startMapName = "map_shanding";

    // 分页对话的各行文本
    Vector attrEffects = new Vector();

    // 分页对话的总页数、当前页与每页行数
    int pageCount = 0;
    int currentPage = 0;
    int linesPerPage = 2;

    // 文本中的颜色标记
    char[] dialogColors;

    int drawIndex = 0;
    int textColor = 0xFFFFFF;

    // 对话框区域
    int areaX;
    int areaY;
    int areaW;
    int areaH;

    // 按逗号、句号切分后的消息段
    Vector info;
    char[][] infoStr;

    // 消息是否带图片
    boolean gotRoodFrame = false;

    // 0-整段消息，1-分页对话
    int dialogMode = 0;

    // 说明框的各行文本
    Vector tooltipLines = new Vector();

    // 镜头平移的目标对象
    static CameraTarget cameraTarget;

    // 镜头是否正在平移
    public boolean isMapScreenTransition = false;

    // 镜头平移的目标坐标
    int mapScreenTransitionPX;
    int mapScreenTransitionPY;

    // 镜头平移的目标对象编号
    int animState;

    static Vector activeShakers = new Vector();
    static Vector activeEffects = new Vector();

    // 商店当前选中的物品
    Goods selectedGoods;

    // 是否在确认买卖
    boolean confirmingTrade = false;

    int actorIndex;
    boolean actorActive;
    byte pageFrame;

    // 当前说话者编号
    public int activeEnemyId;
    public int targetEnemyId;

    Effect[] enemies = new Effect[2];
    int enemySlot = 0;

    public static Hero playerObj;
    public static int[] globalArray = new int[3];
    public static Unit[] actorArray = new Unit[3];
    public static GameMap mapView;
    ShopInventory inventory;
    public static MapCamera camp;
    int effectTimer;
    static Vector sceneObjects = new Vector();

    // 是否检测地图触发
    public static boolean playing = true;

    public static GoodsType[] armorTable;
    public static GoodsItem[] accessoryTable;

    // 消息附带的图片
    Image rootImg;

    public int statValue = 0;

    // 居中对话框的各行文本
    Vector lineList;

    // 初始化关卡地图、背包、队伍与玩家
    private void buildLevel() {
        releaseResources();

        int loadSave = 0;
        String mapName = "";
        int spawnX = 0;
        int spawnY = 0;
        Object mapFlags = null;
        Object globalByteFlags = null;
        Object globalTextCache = null;
        int stageCount = -1;
        int savedLevel = -1;
        int[] globalCounters = new int[3];
        int globalFlag = 0;

        if (loadSave != 0) {
            int count = stageCount;
            for (int i = 0; i < count; i++) {
                Stage.get(i).reset();
            }

            inventory = new ShopInventory();
            for (int i = 15; i < 21; i++) {
                inventory.add(accessoryTable[i]);
                inventory.add(accessoryTable[i]);
            }

            for (int i = 0; i < armorTable.length; i++) {
                for (int j = 0; j < 10; j++) {
                    inventory.add(armorTable[i]);
                }
            }

            if (savedLevel != -1) {
                for (int i = 0; i < actorArray.length; i++) {
                    actorArray[i] = new Unit();
                    actorArray[i].init(i, savedLevel);
                    actorArray[i].hp = 100;
                }
            } else {
                for (int i = 0; i < actorArray.length; i++) {
                    actorArray[i] = new Unit();
                    actorArray[i].init(i, 1);
                }
            }

            statValue = 0;

            playerObj = new Hero();
            playerObj.setPosition(spawnX * 16 + 8, spawnY * 16 + 8);
            playerObj.setDirection(3);

            // The player joins activeShakers, the list enterStage searches by id, and also the
            // scene list.
            activeShakers.addElement(playerObj);
            sceneObjects.addElement(playerObj);
            globalArray[0] = 1;

            if (globalFlag != 0) {
                for (int i = 0; i < globalCounters.length; i++) {
                    globalArray[i] = globalCounters[i];
                }
            }

            mapView = new GameMap();
            mapView.load(mapView.readMap(mapName + ".map"), playerObj);

            camp = new MapCamera(mapView);

            switchMusic(1);
            enterScene(2009, 2, 222);

            return;
        }

        inventory = new ShopInventory();
        // The new-game inventory holds five each of armor 0 and 3, and two of armor 7. Indexes
        // past the table's length are simply never reached.
        for (int i = 0; i < armorTable.length; i++) {
            if (i == 0 || i == 3) {
                inventory.add(armorTable[i]);
                inventory.add(armorTable[i]);
                inventory.add(armorTable[i]);
                inventory.add(armorTable[i]);
                inventory.add(armorTable[i]);
            }
            if (i == 7) {
                inventory.add(armorTable[i]);
                inventory.add(armorTable[i]);
            }
        }

        // 状态初始化，启动新游戏
        for (int i = 0; i < actorArray.length; i++) {
            actorArray[i] = new Unit();
            actorArray[i].init(i, 1);
        }

        loadNpcDefs();
        loadQuestDefs();

        playerObj = new Hero();
        // Tile coordinates map to the tile's center pixel: tile 10 gives 10*16+8 = 168, and tile
        // 14 gives 232.
        playerObj.setPosition(startTileX * 16 + 8, startTileY * 16 + 8);
        playerObj.setDirection(startDirection);
        activeShakers.addElement(playerObj);
        sceneObjects.addElement(playerObj);
        globalArray[0] = 1;

        mapView = new GameMap();
        mapView.load(mapView.readMap(startMapName + ".map"), playerObj);

        camp = new MapCamera(mapView);
        switchMusic(1);
    }

    // 将文本按宽度分行，并计算分页信息
    private void paginateText(String allText, int maxWidth, int indent) {
        int mw = maxWidth;

        // A new Vector is assigned here, so any reference taken earlier still holds the old lines.
        attrEffects = null;
        attrEffects = new Vector();
        attrEffects.removeAllElements();

        // 去掉颜色标记后的文本
        StringBuffer sb2 = new StringBuffer();
        for (int idx = 0; idx < allText.length(); ++idx) {
            if (CharUtil.colorIndex(allText.charAt(idx)) == -1)
                sb2.append(allText.charAt(idx));
        }

        String s2 = sb2.toString();
        dialogColors = new char[s2.length()];
        // Each color tag is stored at the index of the next visible character. '|' does not
        // advance that index, so a tag placed before a '|' belongs to the first character of the
        // next line. The array is sized to the stripped text, which still holds the '|' marks, so
        // every index fits.
        int rawIdx = 0;
        for (int idx = 0; idx < allText.length(); ++idx) {
            int tag = CharUtil.colorIndex(allText.charAt(idx));
            if (tag != -1) {
                dialogColors[rawIdx] = allText.charAt(idx);
                continue;
            }
            if (allText.charAt(idx) != '|')
                ++rawIdx;
        }

        // 按宽度断行，'|' 强制换行
        StringBuffer lineBuf = new StringBuffer();
        for (int idx = 0; idx < s2.length(); ++idx) {
            // A character is appended while the line so far is no wider than mw minus one
            // full-width glyph, so a line can end up about mw wide. A '|' ends the line and is
            // dropped, so "||" produces an empty line.
            if ((FONT.stringWidth(lineBuf.toString()) <= mw - CJK_WIDTH) && (s2.charAt(idx) != '|')) {
                lineBuf.append(s2.charAt(idx));
                continue;
            }

            attrEffects.addElement(lineBuf.toString());
            lineBuf.delete(0, lineBuf.toString().length());
            if (s2.charAt(idx) != '|') {
                lineBuf.append(s2.charAt(idx));
            }
        }

        attrEffects.addElement(lineBuf.toString());

        // The page count rounds up: with two lines per page, 5 lines give 5/2+1 = 3 pages. 4 lines
        // give 3, and the check below brings that back to 2. There is always at least one line,
        // because the last buffer is added even when it is empty.
        pageCount = attrEffects.size() / linesPerPage + 1;

        // 行数刚好整除时去掉多出的一页
        if (attrEffects.size() % linesPerPage == 0) {
            pageCount--;
        }

        currentPage = 0;
        drawIndex = 0;
        textColor = 0xFFFFFF;
    }

    // 将文本分行并计算居中对话框的位置与尺寸
    private void layoutDialog(String text, int maxWidth) {
        lineList = null;
        lineList = new Vector();
        lineList.removeAllElements();

        StringBuffer allTextBuf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (CharUtil.colorIndex(text.charAt(i)) == -1)
                allTextBuf.append(text.charAt(i));
        }
        String noTagText = allTextBuf.toString();

        dialogColors = new char[noTagText.length()];

        int cI = 0;
        for (int i = 0; i < text.length(); i++) {
            int tag = CharUtil.colorIndex(text.charAt(i));
            if (tag != -1) {
                dialogColors[cI] = text.charAt(i);
            } else {
                if (text.charAt(i) != '|') {
                    cI++;
                }
            }
        }

        StringBuffer lineBuf = new StringBuffer();
        // 按宽度断行，'|' 强制换行
        for (int idx = 0; idx < noTagText.length(); idx++) {
            // This reserves the larger of one full-width glyph and 20 pixels at the right edge
            // before a line breaks.
            if (FONT.stringWidth(lineBuf.toString()) <= maxWidth - (CJK_WIDTH > 20 ? CJK_WIDTH : 20)
                    && noTagText.charAt(idx) != '|') {
                lineBuf.append(noTagText.charAt(idx));
                continue;
            }

            lineList.addElement(lineBuf.toString());
            lineBuf.delete(0, lineBuf.toString().length());

            if (noTagText.charAt(idx) != '|')
                lineBuf.append(noTagText.charAt(idx));
        }

        // The last line is always added, even when empty, so lastElement() below always has an
        // element to read.
        lineList.addElement(lineBuf.toString());

        // 若最后一行为空，移除
        if (((String) lineList.lastElement()).length() == 0) {
            lineList.removeElement(lineList.lastElement());
        }

        drawIndex = 0;
        textColor = 0xFFFFFF;

        // 单行时按字数定宽，多行时用最大宽度
        if (lineList.size() == 1) {
            // A single-line box is sized by character count rather than measured width. For
            // example, 5 characters with CJK_WIDTH 12 give 5*12+20 = 80.
            areaW = ((String) lineList.elementAt(0)).length() * CJK_WIDTH + 20;
        } else {
            areaW = maxWidth + 10;
        }

        // Two lines with LINE_HEIGHT 14 give areaH = 2*14+10 = 38.
        areaH = (lineList.size() * LINE_HEIGHT + 10);

        // 居中
        areaX = (SCR_W / 2) - (areaW / 2);
        // areaX is centered the same way. With SCR_W 320 and areaW 80, areaX is 120.
        areaY = (SCR_H / 2) - (areaH / 2);
    }

    public void showMessage(String text, String edgeId, String optionType) {
        if (optionType.equals("0")) {
            dialogMode = 0;

            if (!edgeId.equals("")) {
                gotRoodFrame = true;
                rootImg = loadImage("/" + edgeId + ".png");
            }

            // As with the page lines, a fresh Vector replaces the old segments.
            info = null;
            info = new Vector();
            info.removeAllElements();

            // 按逗号、句号切分
            StringBuffer sb1 = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                // The split uses only full-width comma and full-width period. The delimiter itself
                // is dropped, and text that ends with a delimiter leaves an empty last segment.
                if (text.charAt(i) != '，' && text.charAt(i) != '。') {
                    sb1.append(text.charAt(i));
                } else {
                    info.addElement(sb1.toString());
                    sb1.delete(0, sb1.toString().length());
                    if (text.charAt(i) != '，' && text.charAt(i) != '。') {
                        sb1.append(text.charAt(i));
                    }
                }
            }

            info.addElement(sb1.toString());

            infoStr = new char[info.size()][];

            for (int i = 0; i < infoStr.length; i++) {
                String s = ((String) info.elementAt(i));
                infoStr[i] = s.toCharArray();
            }

            // This counts the characters of all segments, which is the text length minus the
            // delimiters.
            int maxIndex = 0;
            for (int i = 0; i < infoStr.length; i++) {
                for (int j = 0; j < infoStr[i].length; j++) {
                    maxIndex++;
                }
            }

            fadeTimer = maxIndex;
        } else {
            dialogMode = 1;

            dialogCursor = 0;
            isDialogDone = false;

            // The box width sets the wrap width. With SCR_W 320 it is 280.
            paginateText(text, dialogRect[2], dialogRect[3]);
        }

        // Both message modes switch to the same game state.
        gameState = 1510;

        // The overlay buffer is refilled on every message.
        for (int i = 0; i < RGB.length; i++) {
            RGB[i] = 0x88000000;
        }

    }

    // 将说明文本按宽度分行
    private void wrapTooltip(String text, int maxWidth) {
        // The tooltip lines are cleared and reused. The last line is always added, even if it is
        // empty.
        tooltipLines.removeAllElements();
        StringBuffer sb1 = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (FONT.stringWidth(sb1.toString()) <= maxWidth - (CJK_WIDTH > 20 ? CJK_WIDTH : 20)
                    && text.charAt(i) != '|') {
                sb1.append(text.charAt(i));
                continue;
            }

            tooltipLines.addElement(sb1.toString());
            sb1.delete(0, sb1.toString().length());

            if (text.charAt(i) != '|')
                sb1.append(text.charAt(i));
        }

        tooltipLines.addElement(sb1.toString());
    }

    // 开始把镜头平移到指定编号的对象
    public void enterStage(int animState) {
        // A new pan is ignored while one is still running.
        if (!isMapScreenTransition) {
            this.animState = animState;

            Npc s = null;

            for (int i = 0; i < activeShakers.size(); i++) {
                s = (Npc) activeShakers.elementAt(i);
                if (s.id == animState) {
                    break;
                }
            }

            // If no actor has a matching id, s is left at the last actor scanned. activeShakers
            // must not be empty.
            int targetX = s.x;
            int targetY = s.y;

            isMapScreenTransition = true;
            // For id 0 the existing cameraTarget is reused, so it must already exist. Any other id
            // starts a new target at the player's position.
            if (animState != 0) {
                cameraTarget = new CameraTarget();
                cameraTarget.setPosition(playerObj.x, playerObj.y);
            }
            mapScreenTransitionPX = targetX;
            mapScreenTransitionPY = targetY;

            // Positions are in thousandths of a pixel. Each step covers one twentieth of the
            // remaining distance. For example, a target at x 200 with fixedX 100000 gives speedX
            // (200000-100000)/20 = 5000, which is 5 pixels.
            cameraTarget.speedY = (mapScreenTransitionPY * 1000 - cameraTarget.fixedY)
                    / 20;
            cameraTarget.speedX = (mapScreenTransitionPX * 1000 - cameraTarget.fixedX)
                    / 20;
            return;
        }

    }

    public void updateCamera() {
        // The speed is recomputed every call, so the pan slows as it nears the target (ease-out).
        cameraTarget.speedY = (mapScreenTransitionPY * 1000 - cameraTarget.fixedY)
                / 20;
        cameraTarget.speedX = (mapScreenTransitionPX * 1000 - cameraTarget.fixedX)
                / 20;
        cameraTarget.fixedX += cameraTarget.speedX;
        cameraTarget.fixedY += cameraTarget.speedY;

        // Integer division truncates toward zero, so x and y move only in whole pixels.
        cameraTarget.x = cameraTarget.fixedX / 1000;
        cameraTarget.y = cameraTarget.fixedY / 1000;

        // 到达目标附近则结束平移
        if ((cameraTarget.x > mapScreenTransitionPX - 16)
                && (cameraTarget.x < mapScreenTransitionPX + 16)
                && (cameraTarget.y > mapScreenTransitionPY - 16)
                && (cameraTarget.y < mapScreenTransitionPY + 16)) {

            // The pan ends once the target is within 16 pixels on both axes. The position then
            // snaps exactly onto the target.
            isMapScreenTransition = false;
            cameraTarget.x = mapScreenTransitionPX;
            cameraTarget.y = mapScreenTransitionPY;
        }

        // 地图宽于屏幕时水平滚动
        if (GameMap.cols * GameMap.tileWidth > SCR_W) {
            // The view scrolls only when the target is past the screen center and moving further
            // that way.
            if ((cameraTarget.getX() - curAreaIndex < (SCR_W / 2))
                    && (cameraTarget.speedX < 0)) {
                // preKey and curMoveData keep the view position from before this step, and they
                // are set before refresh().
                preKey = curAreaIndex;
                // A speed under 1000 truncates to 0, so the view stops scrolling during the slow
                // tail of a pan.
                curAreaIndex += (cameraTarget.speedX / 1000);
                curMoveData = cameraY;
                if (curAreaIndex <= 0) {
                    curAreaIndex = 0;
                }
                mapView.refresh();
            }

            if (cameraTarget.getX() - curAreaIndex > (SCR_W / 2)
                    && cameraTarget.speedX > 0) {
                preKey = curAreaIndex;
                curAreaIndex += (cameraTarget.speedX / 1000);
                curMoveData = cameraY;
                // The view x is clamped to 0..mapWidth-SCR_W. For a 640-pixel map on a 320 screen,
                // the limit is 320.
                if (curAreaIndex >= (GameMap.cols * GameMap.tileWidth - SCR_W)) {
                    curAreaIndex = (GameMap.cols * GameMap.tileWidth - SCR_W);
                }
                mapView.refresh();
            }
        }

        // 地图高于屏幕时垂直滚动
        if (GameMap.rows * GameMap.tileHeight > SCR_H) {
            if (cameraTarget.getY() - cameraY < (SCR_H / 2)
                    && cameraTarget.speedY < 0) {
                curMoveData = cameraY;
                cameraY += (cameraTarget.speedY / 1000);
                preKey = curAreaIndex;
                if (cameraY <= 0) {
                    cameraY = 0;
                }
                mapView.refresh();
            }

            if (cameraTarget.getY() - cameraY > (SCR_H / 2)
                    && cameraTarget.speedY > 0) {
                curMoveData = cameraY;
                cameraY += (cameraTarget.speedY / 1000);
                preKey = curAreaIndex;
                if (cameraY >= (GameMap.rows * GameMap.tileHeight - SCR_H)) {
                    cameraY = (GameMap.rows * GameMap.tileHeight - SCR_H);
                }
                mapView.refresh();
            }
        }

    }

    // 处理商店界面交互：主菜单与买入、卖出子菜单
    public void handleShopInput() {
        if (isMenuActive) // 主菜单
        {
            // The three menu columns wrap in both directions.
            if (isKeyDown(2048)) {
                currentMenuColumn--;
                if (currentMenuColumn < 0) {
                    currentMenuColumn = 2;
                }
            }

            if (isKeyDown(4096)) {
                currentMenuColumn++;
                if (currentMenuColumn > 2) {
                    currentMenuColumn = 0;
                }
            }

            if (isKeyDown(32768)) {
                switch (currentMenuColumn) {
                    // 买入
                    case 0: {
                        if (buyCategory == 0) {
                            itemList = listGoods(0);
                        } else {
                            itemList = listGoods(1);
                        }
                        // selectedIndex carries over from earlier shop use, so it must be a valid
                        // index into the new list.
                        selectedGoods = (Goods) itemList.elementAt(selectedIndex);

                        wrapTooltip(
                                selectedGoods.description + "价格:" + selectedGoods.price,
                                bottomRect[2]);

                        isMenuActive = false;
                        break;
                    }

                    // 卖出
                    case 1:
                        if (buyCategory == 0) {
                            itemList = inventory.armorEntries;
                        } else {
                            itemList = inventory.accessoryEntries;
                        }

                        if (itemList.size() > 0) {
                            selectedGoods = ((GoodsEntry) itemList.elementAt(selectedIndex)).goods;

                            // The sell price is a quarter of the price, using integer division: a
                            // price of 30 sells for 7.
                            wrapTooltip(
                                    selectedGoods.description + "售价:"
                                            + selectedGoods.price / 4,
                                    bottomRect[2]);
                        } else {
                            wrapTooltip("无说明", bottomRect[2]);
                        }

                        isMenuActive = false;
                        break;

                    // 返回
                    case 2:
                        isMenuActive = true;
                        gameState = 1511;
                        break;
                    default:
                        break;
                }

                // Any confirmed menu choice clears actorActive.
                actorActive = false;
            }
        } else if (currentMenuColumn == 0) // 买入
        {
            if (confirmingTrade) {
                if (isKeyDown(262144)) { // 确认购买
                    // Buying needs gold strictly above the price. Otherwise only a notice shows
                    // and nothing changes. Either outcome ends the confirmation.
                    if (Unit.gold > selectedGoods.price) {
                        Unit.gold -= selectedGoods.price;
                        inventory.add(selectedGoods);
                    } else {
                        showNotice("钱不够", 0, 0, 0, true);
                    }
                    confirmingTrade = false;
                }

                if (isKeyDown(524288)) { // 取消购买
                    confirmingTrade = false;
                }
            } else {
                if (isKeyDown(2048)) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    }

                    selectedGoods = (Goods) itemList
                            .elementAt(selectedIndex);
                    wrapTooltip(selectedGoods.description + "价格:"
                            + selectedGoods.price, bottomRect[2]);

                    // The list shows three rows, so the scroll offset stays within 0..size-3.
                    // Scrolling up happens only when the selection is not among the last two
                    // items.
                    if (selectedIndex <= itemList.size() - 1 - 2
                            && listScrollIndex > 0) {
                        listScrollIndex--;
                    }
                }

                if (isKeyDown(4096)) {
                    if (selectedIndex < itemList.size() - 1) {
                        selectedIndex++;
                    }
                    selectedGoods = (Goods) itemList
                            .elementAt(selectedIndex);
                    wrapTooltip(selectedGoods.description + "价格:"
                            + selectedGoods.price, bottomRect[2]);

                    // Scrolling down starts once the selection reaches the third item. With 6
                    // items, the offset stops at 3.
                    if (selectedIndex >= 2
                            && listScrollIndex < itemList.size() - 3) {
                        listScrollIndex++;
                    }
                }

                if (isKeyDown(32768)) {
                    confirmingTrade = true;
                    layoutDialog("是否购买" + selectedGoods.name + "?|需要花费金钱"
                            + selectedGoods.price + "个", SCR_W - 50);
                }

                if (isKeyDown(524288)) {
                    gameState = 1511;
                    isMenuActive = true;
                }
            }
        } else if (confirmingTrade) // 卖出确认
        {
            if (isKeyDown(262144)) {
                // itemList is the inventory's own entry Vector, so its size is read again below
                // after the removal.
                inventory.remove(selectedGoods);

                Unit.gold += selectedGoods.price / 4;

                // 移除后修正选中项与滚动偏移
                if (selectedIndex > itemList.size() - 1) {
                    // The selection moves back when it now lies past the end of the list. It is
                    // kept at 0 when the list is empty.
                    selectedIndex--;
                }

                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }

                // This pulls the scroll offset back when the list has become too short to fill the
                // three rows.
                if (listScrollIndex > itemList.size() - 3
                        && listScrollIndex > 0) {
                    listScrollIndex--;
                }

                String tip = "无属性";
                if (itemList.size() > 0) {
                    selectedGoods = ((GoodsEntry) itemList
                            .elementAt(selectedIndex)).goods;
                    tip = selectedGoods.description + "售价：" + (selectedGoods.price / 4);
                }

                wrapTooltip(tip, bottomRect[2]);

                confirmingTrade = false;
            }

            if (isKeyDown(524288)) {
                confirmingTrade = false;
            }
        } else // 卖出
        {
            if (isKeyDown(2048)) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                }
                if (itemList.size() > 0) {
                    selectedGoods = ((GoodsEntry) itemList
                            .elementAt(selectedIndex)).goods;
                    wrapTooltip(selectedGoods.description + "售价：" + (selectedGoods.price / 4),
                            bottomRect[2]);
                }

                if (selectedIndex <= itemList.size() - 1 - 2
                        && listScrollIndex > 0) {
                    listScrollIndex--;
                }
            }
            if (isKeyDown(4096)) {
                if (selectedIndex < itemList.size() - 1) {
                    selectedIndex++;
                }
                if (itemList.size() > 0) {
                    selectedGoods = ((GoodsEntry) itemList
                            .elementAt(selectedIndex)).goods;
                    wrapTooltip(selectedGoods.description + "售价：" + (selectedGoods.price / 4),
                            bottomRect[2]);
                }

                if (selectedIndex >= 2
                        && listScrollIndex < itemList.size() - 3) {
                    listScrollIndex++;
                }
            }

            // A sale can only be confirmed when something is listed, because selectedGoods may
            // otherwise refer to an earlier item.
            if (isKeyDown(32768) && itemList.size() > 0) {
                confirmingTrade = true;
                layoutDialog("是否出售"
                        + selectedGoods.name
                        + "?|获得金钱"
                        + ((selectedGoods.price / 4) + "")
                        + "个",
                        SCR_W - 50);
            }

            if (isKeyDown(524288)) {
                gameState = 1511;
                isMenuActive = true;
            }
        }

    }

    // 构建商店可买物品列表
    private Vector listGoods(int tabIndex) {
        Vector goodsList = new Vector();

        if (tabIndex == 0) {
            for (int i = 0; i < armorTable.length; i++) {
                // The armor tab lists only categories below 7.
                if (armorTable[i].category < 7 && hasCategory(armorTable[i].category)) {
                    goodsList.addElement(armorTable[i]);
                }
            }
        } else {
            for (int i = 0; i < accessoryTable.length; i++) {
                if (hasCategory(accessoryTable[i].category)) {
                    goodsList.addElement(accessoryTable[i]);
                }
            }
        }

        return goodsList;
    }

    /**
     * This returns true exactly when 0 <= cat < categoryVector.length.
     */
    private boolean hasCategory(int cat) {
        for (int i = 0; i < categoryVector.length; i++) {
            if (i == cat) {
                return true;
            }
        }

        return false;
    }

    // 按键推进或关闭分页对话
    public void updateTextScroll() {
        // A page is always two lines: page p covers lines 2p and 2p+1.
        if (isKeyDown(32768)) {
            int ttlCharsNo = 0;
            // The end is clamped for a short last page. With 5 lines, page 2 covers only line 4.
            int end = currentPage * 2 + 2;
            if (end > attrEffects.size()) {
                end = attrEffects.size();
            }
            for (int i = currentPage * 2; i < end; i++) {
                ttlCharsNo += ((String) attrEffects.elementAt(i)).length();
            }

            // 本页未显示完则立即显示全部，否则翻到下一页
            if (typedChars < ttlCharsNo) {
                // Setting the count one past the total marks the page as fully shown. A later
                // press then advances the page. A count exactly equal to the total makes a press
                // do nothing.
                typedChars = ttlCharsNo + 1;
            } else if (typedChars > ttlCharsNo) {
                // Paging past the last page closes the dialogue.
                currentPage++;
                typedChars = 0;
                pageFrame = 0;

                if (currentPage >= pageCount) {
                    isLoading = false;
                }
            }
        }

        if (isKeyDown(524288)) {
            isLoading = false;
            typedChars = 0;
        }

        // The speaker whose id is activeEnemyId acts only after its page is fully shown.
        if (typedChars > visibleCharCount()) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i] != null && enemies[i].id == activeEnemyId) {
                    enemies[i].act();
                }
            }
        }

        // Both enemy slots update on every call, whether the dialogue is open or closed.
        for (int i = 0; i < 2; i++) {
            if (enemies[i] != null) {
                enemies[i].update();
            }
        }

    }

    // 当前页的字符总数
    private int visibleCharCount() {
        int ttlCharsNo = 0;
        int end = currentPage * 2 + 2;
        if (end > attrEffects.size()) {
            end = attrEffects.size();
        }
        for (int i = currentPage * 2; i < end; i++) {
            ttlCharsNo += ((String) attrEffects.elementAt(i)).length();
        }
        return ttlCharsNo;
    }

    public void handleConfirm() {
        if (isKeyDown(32768)) {
            // The player is stopped before the scene starts, so no leftover speed carries into it.
            playerObj.speedX = 0;
            playerObj.speedY = 0;
            enterScene(5, 3, 3);
        }
    }

    // 检测玩家与地图触发对象的碰撞
    private void checkTriggers() {
        // When playing is false, the monsters are not updated either.
        if (!playing) {
            return;
        }

        for (int i = 0; i < activeEffects.size(); i++) {
            Monster monster = (Monster) activeEffects.elementAt(i);
            monster.update();

            if (monster.waiting) {
                // The player's box is 12x8, centered horizontally and extending 4 pixels above and
                // below y. At (100,100) it spans x 94..106 and y 96..104. The monster's box is
                // 16x16, centered on the monster.
                int friendX = playerObj.x - 6;
                int friendY = playerObj.y - 4;
                int friendW = 12;
                int friendH = 8;

                int eventX = monster.x - 8;
                int eventY = monster.y - 8;

                // This reduces to: the player is not moving, or the player is not visible.
                if (((playerObj.moveCount == 0) || (playerObj.moveCount != 0 && !playerObj.visible))
                        && collides(
                                friendX, friendY, friendW, friendH,
                                eventX, eventY, 16, 16)) {
                    enterScene(3, 2, 50);
                    // Clearing waiting makes each monster trigger only once.
                    monster.waiting = false;
                }
            }
        }
    }

}
