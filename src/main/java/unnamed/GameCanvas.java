/*
 * Runs the whole game on one MIDP canvas. run() loops on its own thread: it snapshots the keys,
 * dispatches the integer state to an update method and repaints, and paint() dispatches the same
 * state to a drawing method. Key callbacks only OR bits into static masks, which updateKeyState
 * copies once per frame. Screen changes go through enterScene and loading state 2, whose countdown
 * in updateMapTransition loads maps, saves or battles at fixed ticks. Progress lives in static
 * tables that saveGame and loadGame write and read in a fixed order in RMS stores. Menus share
 * cursor fields and the text vectors built by paginateText, layoutDialog and wrapTooltip.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import mee.GameMIDlet;

/**
 * Also the Runnable whose run() is the game thread started by start2. start2 stores this object in
 * the static instance field, which drawScreen, clearSprites and hasBoss read instead of this.
 */
public class GameCanvas extends Canvas implements Runnable {
	// 游戏实例
	public static GameCanvas instance;
	/**
	 * Set by start2. run() calls its notifyDestroyed once the loop ends, which happens only after
	 * paused becomes true.
	 */
	public static GameMIDlet midlet;
	/**
	 * Static, so its count carries across states. It advances only on frames where an update
	 * actually runs, not while the canvas is hidden or a paint is in progress.
	 */
	public static long frameCycle;
	public static boolean debugMode = false;
	/**
	 * The exit flag of run(): the loop ends as soon as it is true, and nothing here sets it back.
	 * The exit confirmation with confirmAction 12345 is what sets it.
	 */
	public boolean paused = false;
	/**
	 * Cleared at the start of paint() and set again at its end. run() performs an update frame
	 * only while it is true, so an update never starts during a paint.
	 */
	private boolean running = true;
	/**
	 * Persisted in the role record by saveRoleData and read back by loadRoleData. enterBattle sets
	 * it when its dialog reports result 2 or 5.
	 */
	public static boolean debugMode2 = false;
	// 屏幕宽高
	public static int screenWidth = 320;
	/**
	 * With screenHeight, the drawing size assumed everywhere. Instance rectangles such as
	 * buttonBounds, dialogRect and scrollTextRect are computed from these values when the canvas
	 * is constructed, and the static dialogBounds when the class loads, so a later change of size
	 * does not move them.
	 */
	public static int screenHeight = 240;
	// 默认游戏字体：系统字体、常规、小号
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Row pitch for text, with two pixels of spacing below each line of the small system font.
	 */
	// 行高，字体高度＋2
	public static final int lineHeight = font.getHeight() + 2;
	/**
	 * The width of one full-width CJK glyph, which serves as the per-character width for Chinese
	 * text.
	 */
	// 全角字符（中文字符）宽度
	public static final int cjkCharWidth = font.stringWidth("田");
	/**
	 * The loop aims for this many frames a second by sleeping each frame up to frameMillis.
	 * Timings elsewhere are counted in frames: 50 frames is about 5 seconds at 10.
	 */
	public static int targetFps = 10;
	/**
	 * This is computed once from the initial targetFps: 1000 / 10 = 100. Changing targetFps
	 * later does not update it.
	 */
	public static int frameMillis = 1000 / targetFps;
	/**
	 * A copy of the held snapshot that resetKeyState takes just before clearing everything.
	 * wasKeyDown reads it, so keys held at the last reset stay visible after the reset.
	 */
	private static int keyDownBits = 0;
	// keys currently held down, updated from the key callbacks
	private static int keyHeldBits = 0;
	// keys pressed / released since the last frame update
	private static int keyPressedBits = 0;
	private static int keyReleasedBits = 0;
	// per-frame snapshots taken in updateKeyState()
	private static int keyHeldPrevBits = 0;
	private static int keyPressedPrevBits = 0;
	private static int keyReleasedPrevBits = 0;
	/**
	 * Handset key profile read by getKeyMask to map soft-key and direction codes. start2 sets it
	 * to 0, which shares its mapping with profiles 2, 4 and 5.
	 */
	public static int step = 2;
	public static boolean rendering = true;
	// 当前游戏状态
	public int state;
	/**
	 * previousState and nextState are the from and to of the last enterScene. The loading state 2
	 * reads both to decide what to load at which tick and which state to enter when its countdown
	 * ends.
	 */
	public int previousState = 101;
	public int nextState = 3;
	/**
	 * Cursor over the four purchase offers in updateStore and paintPurchaseDialog. It wraps from 3
	 * to 0. confirmStorePurchase reads it again in state 109 to know which offer the dialog
	 * answered.
	 */
	public int menuIndex = 0;
	/**
	 * With shakeOffsetY, set by updateShake to plus or minus 1 or 2 while a shake runs, and reset
	 * to 0 when shakeTicksLeft reaches 0.
	 */
	public static int shakeOffsetX = 0;
	public static int shakeOffsetY = 0;
	// 相机X坐标
	public static int cameraX = 0;
	// 相机Y坐标
	public static int cameraY = 0;
	// 上一次的相机X坐标
	public static int lastCameraX = 0;
	// 上一次的相机Y坐标
	public static int lastCameraY = 0;
	/**
	 * The music choice made at the prompt, in the music menu or on the system page. Code that
	 * switches tracks starts playback only when it is true, so a false value keeps every track
	 * paused.
	 */
	public static boolean bgmPlaying;
	public static boolean vibrateOn = true;
	public Runtime runtime = Runtime.getRuntime();
	/**
	 * Shared by randomInt, randomBetween, rollEnemies and updateShake, so every random choice
	 * draws from one sequence.
	 */
	static Random random = new Random();
	/**
	 * Frames counted in the last full second: paint() copies framesThisSecond here about once a
	 * second and restarts that count.
	 */
	int framesPerSecond = 0;
	int framesThisSecond = 0;
	long fpsTimestamp = 0L;
	/**
	 * pointerReleased and pointerDragged store the latest touch position in pointerX and pointerY.
	 * The press coordinates are only read by the printout in pointerReleased.
	 */
	int pointerPressX;
	int pointerPressY;
	int pointerX;
	int pointerY;
	/**
	 * Index into tips, chosen at random by enterScene whenever it enters loading state 2.
	 */
	int tipIndex;
	/**
	 * One flag per save slot 0..2, persisted with menuItems in record 1 of the store named bai.
	 * Slot 2 is the one written by the save-point prompt and by purchases. The storage page can
	 * save only to slots 0 and 1.
	 */
	boolean[] hasArchive = new boolean[3];
	/**
	 * Slot labels of the form map name plus hour:minute, shown by the load list and the storage
	 * page. loadSaveData sets a placeholder for each when the store is empty.
	 */
	String[] menuItems = new String[3];
	int animTick4 = 0;
	// 打字机效果已显示的字符数
	int revealedChars;
	public boolean waiting = false;
	HintText anim;
	/**
	 * The main-menu button as x, y, width, height. At 320x240 it is (115, 195, 90, 25), centred
	 * near the bottom. The arrows are drawn 22 px outside each side of it.
	 */
	int[] buttonBounds = {(screenWidth - 90) / 2, screenHeight - 45, 90, 25};
	/**
	 * The first of the two music-menu buttons, at (112, 84, 96, 24) at 320x240. The second sits
	 * one height plus 12 px lower, 36 px further down.
	 */
	int[] musicButtonBounds = {(screenWidth - 96) / 2, screenHeight / 2 - 36, 96, 24};
	/**
	 * Index i is the option that case i of handleMenuInput acts on, and paintMainMenu shows only
	 * the label at mainMenuIndex. Reordering the labels without the cases changes what each choice
	 * does.
	 */
	String[] menuLabels = {"游戏开始", "继续游戏", "音乐", "帮助", "游戏相关", "退出游戏"};
	int arrowTimer = 100;
	int arrowSide = 0;
	/**
	 * The selected entry of menuLabels. It wraps at both ends and is the only label drawn in the
	 * button.
	 */
	int mainMenuIndex;
	/**
	 * The two lines drawn by drawPauseMessage in state 2000, 20 px apart around the screen centre.
	 */
	static String[] deathMessages = {"主角挂了", "游戏结束"};
	int splashTimer = 50;
	/**
	 * Entry 0 feeds state 106 and the help on the system page, and entry 1 feeds state 107.
	 * drawTextList centres only the first wrapped line, so the text before the first '|' acts as a
	 * title.
	 */
	String[] helpTexts = {
			"操作说明||左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5：确定|数字键7：查看任务",
			"关于产品| |游戏版本：|V1.0|服务提供商：|示例科技有限公司|客服电话：|000-00000000|客服EMAIL：|service@mail.example|示例是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。"
	};
	/**
	 * The clip area of the help list, (10, 5, 300, 210) at 320x240. boxY starts at its top and
	 * decreases as the text scrolls up.
	 */
	int[] boxRect = {10, 5, screenWidth - 20, screenHeight - 30};
	int boxY = boxRect[1];
	/**
	 * The frame counter of the state 39 sequence. updateCarton counts it to 136, and
	 * drawSkipScreen picks each of its layers from this value.
	 */
	int animFrame = 0;
	/**
	 * Anchor of the tile reveal in drawSkipScreen. Row 0 is drawn at x 140 and each further row 30
	 * px to the left, from y backTileY.
	 */
	int backTileX = 140;
	int backTileY = 0;
	String[] saveSlotNames = {"存档一", "存档二", "自动存档"};
	/**
	 * The fixed confirm box used by drawMessages for non-zero noticeKind and by the shop's trade
	 * prompt. At 320x240 it is (25, 75, 270, 90).
	 */
	int[] dialogRect = {25, (screenHeight - 90) / 2, screenWidth - 50, 90};
	/**
	 * Ticks per revealed character in the vertical message of state 1510. Both drawMessageScreen
	 * and updateWait read it, so the reveal and the wait stay in step.
	 */
	int lineSpacing = 3;
	// 分页对话框矩形（x, y, 宽, 高）
	int[] scrollTextRect = {20, 80, screenWidth - 40, screenHeight - 160};
	// 对话框光标索引
	int scrollTextOffset;
	/**
	 * Set by drawScrollingText when the last line has scrolled out of its window. updateWait then
	 * leaves state 1510.
	 */
	boolean dialogDone = false;
	/**
	 * The entries of the state 11111 menu. equipSlot is the cursor into them, and the chosen index
	 * is handed to selectOption.
	 */
	String[] shopItemNames = {"购买金币", "一键秒杀"};
	/**
	 * The cursor of updateMainMenu and drawShopMenu. It wraps over shopItemNames in both
	 * directions.
	 */
	int equipSlot = 0;
	/**
	 * Stored by selectOption together with nextStage 1 when an entry of the state 11111 menu is
	 * confirmed.
	 */
	int chosenOption = 0;
	int centerX = 0;
	int mapOffsetY = 0;
	int scrollCounter = 10;
	/**
	 * The countdown of loading state 2, starting from 10. drawLoadingScreen shows (10 - fadeLevel)
	 * tenths of the background height, and updateMapTransition runs its loading stages at fixed
	 * values.
	 */
	int fadeLevel = 10;
	int gapSize = 10;
	/**
	 * One of these is picked at random and wrapped into infoLines whenever state 2 is entered.
	 * drawLoadingScreen shows it under the image.
	 */
	String[] tips = {"按7键为任务提示！",
			"场景中的小狐狸是存档点哦！",
			"多看帮助对游戏进行是有好处的！",
			"万灵丹可以一次秒杀所有敌人！",
			"地图中的宝箱中，放着非常好的装备！",
			"当怒气值达到100时，就可以使用怒气技能了！"};
	// 商店列表中选中物品索引
	public int listCursor = 0;
	boolean inputLocked = false;
	boolean mapLoaded = false;
	boolean saveDirty = false;
	/**
	 * While true, updateGame returns right after dialogScreen.update, which skips the door checks
	 * and the shake for that frame.
	 */
	public boolean dialogOpen = false;
	/**
	 * The innermost level of the equipment page: the list of items that fit the slot under
	 * equipSlotCursor.
	 */
	boolean equipListOpen = false;
	// 商店是否处于主菜单
	boolean shopMainMenu = true;
	// 商店主菜单列：0-买入，1-卖出，2-返回
	public int menuTab = 0;
	// 买卖的物品分类，0 或 1
	public int buyMode = 1;
	// 商店可售的分类
	public int[] allowedCategories;
	// 列表滚动偏移
	public int itemScroll = 0;
	// 列表可见行数
	int visibleRows = 3;
	/**
	 * The focus level of the party screen. 0 is the category column, 1 the tabs or slot bars
	 * inside the open page, and 2 the list inside them. What levels 1 and 2 mean depends on
	 * cursorRow.
	 */
	int menuFocus = 0;
	int lastAccumulateGemCount = 0;
	/**
	 * 0 is save and 1 is load on the storage page. Saving reaches only slots 0 and 1, while
	 * loading reaches all three.
	 */
	int saveLoadTab = 0;
	/**
	 * The selected slot on the storage page. The transition out of state 104 also reads it to load
	 * that slot.
	 */
	int archiveIndex = 0;
	/**
	 * The row on the system page: 0 goes back to the main menu, 1 opens the music popup and 2
	 * opens the help.
	 */
	int systemCursor = 0;
	/**
	 * Set by the non-modal path of showNotice. paint() then draws the notice, but run() keeps
	 * updating the state underneath.
	 */
	boolean listOpen = false;
	/**
	 * 0 for music on and 1 for off, in both the music menu and the system page popup. Up or down
	 * flips it.
	 */
	int menuSelection = 0;
	/**
	 * The player's goods. loadGame and initLevel create a new one, and buying, selling, equipping,
	 * using and looting all add or remove goods through it.
	 */
	ShopInventory inventory;
	/**
	 * Tab labels matching bagTab: 0 shows the equipment groups and 1 the consumable groups.
	 */
	String[] bagTabs = {"装备", "药品"};
	/**
	 * The first visible row of the equippable list. With bagSelect it decides which entries fill
	 * the four rows of bagSlots.
	 */
	int bagScroll = 0;
	int bagVisibleRows = 3;
	int equipVisibleRows = 3;
	int skillVisibleRows = 3;
	boolean itemMenuOpen = false;
	boolean equipMenuOpen = false;
	int equipOptionIndex = 0;
	// 商店物品列表
	Vector itemList;
	boolean equipChanging = false;
	int[][] panelColors = {{16206104, 15152136, 15152136, 12987392}, {6531831, 8075486, 8075486, 5903541},
			{10867472, 8103432, 8103432, 6523392}};
	int[] panelMargin = {50, 50};
	/**
	 * The cursor in the hero popup of the item page. It indexes heroNames, not heroes, and the
	 * name found there is matched back to a hero index.
	 */
	int heroIndex = 0;
	int heroCursor = 0;
	int heroSlots = 4;
	int heroScroll = 0;
	int viewIndex = 0;
	boolean viewMenuOpen = false;
	String[] viewOptions = {"查看属性", "查看技能"};
	int[] equipIds = {0, 0, 0, 0, 0};
	int messageTimer = 0;
	int messageY = 0;
	String message = null;
	Vector messageQueue = new Vector<>();
	static final String[] gameMenuItems = {"商城", "即时存档", "读取进度",
			"游戏帮助", "退出游戏"};
	int gameMenuIndex;
	boolean gameMenuOpen;
	int storyLine = 0;
	int storySpeed = 20;
	/**
	 * showHint paginates one of these into detailLines. A new game shows index 0 in state 2009.
	 */
	static String[] storyTexts = {"黄龙末年，朝廷衰败，天下动荡，各方诸侯为夺取传国之宝紫金玺战乱不已，妖狐界首领黑翼与妖狼界妖狼王乘势而起，各占一方。 最终紫金玺下落不明...... ",
			"就这样，胜利了."};
	int storyY;
	public boolean storyPlaying = false;
	int effectX = 0;
	int effectY = 0;
	int effectFrame = 0;
	int effectStep = 6;
	int effectDuration = 19;
	int effectTimer = 0;
	int effectDelay = 0;
	boolean showQuest = false;
	boolean showMap = false;
	boolean fadingIn = false;
	boolean fadingOut = false;
	boolean shaking = false;
	/**
	 * Set by showSplash. While true, drawScreen covers the map with black and fullScreenImage, and
	 * updateGame only counts flashTicks.
	 */
	public static boolean flashing = false;
	int flashTimer = 0;
	boolean autoSave = false;
	boolean saveNotice = false;
	int noticeTimer = 0;
	boolean showNotice = false;
	String noticeText = "";
	Vector noticeQueue = new Vector<>();
	boolean scriptRunning = false;
	boolean scriptEnabled = true;
	int scriptIndex = 0;
	int tileCols = 8;
	int tileRows = 10;
	int tileSize = 14;
	int layerCount = 3;
	Vector npcList = new Vector<>();
	int npcIndex = 0;
	int npcTimer = 0;
	int npcSpeed = 2;
	Vector eventList = new Vector<>();
	int eventIndex = 0;
	int eventTimer = 0;
	int textIndex = 0;
	char[] textChars;
	int textCursor = 0;
	int textColor = 16777215;
	// 对话框区域
	int textX;
	int textY;
	int textWidth;
	int textHeight;
	Vector textLines;
	char[][] textPages;
	int pageIndex = 0;
	boolean pageDone = false;
	int pageTimer = 0;
	Vector actorList = new Vector<>();
	int actorIndex = 0;
	int mapWidth;
	int mapHeight;
	int tileCount;
	public boolean mapReady = false;
	int viewX;
	int viewY;
	int viewMode;
	Vector spriteList = new Vector<>();
	Vector effectList = new Vector<>();
	static Vector groundObjects = new Vector<>();
	static Vector overlayObjects = new Vector<>();
	static Vector pendingObjects = new Vector<>();
	boolean scriptPaused = false;
	int scriptDelay;
	Vector commandQueue = new Vector<>();
	boolean battleMode;
	int rageMax = 100;
	int rageStep = 10;
	byte battleResult;
	int battleDelay = 10;
	public int targetX;
	public int targetY;
	int effectIndex = 0;
	static boolean fadeActive = false;
	int fadeTick = 0;
	static boolean flashActive = false;
	int flashTick = 0;
	static boolean shakeActive = false;
	int shakeTick = 0;
	static boolean hintActive = true;
	int hintTick = 0;
	Vector dropList = new Vector<>();
	boolean dropping = false;
	static String[][] dialogTable = new String[15][15];
	int[] pathData = null;
	int pathIndex = 0;
	/**
	 * Stats of the three party members, indexed like inParty and equipSlots. saveGame writes five
	 * ints per entry, and loadGame re-creates each entry from them.
	 */
	public static Unit[] heroes = new Unit[3];
	public static Vector taskList = new Vector<>();
	Vector rewardList = new Vector<>();
	public static Vector doneTasks = new Vector<>();
	Image[] numberImages;
	int frameStep = 1;
	int frameMax = 20;
	int frameCount = 0;
	Image menuBgImage;
	Image titleImage;
	Image frameImage;
	Image arrowImage;
	Image cursorImage;
	Image barImage;
	Image iconImage;
	HintText cursorAnim;
	Image logoImage;
	Image panelImage;
	static Image fontImage;
	Image faceImage;
	Image[] faceImages;
	Image hpBarImage;
	Image mpBarImage;
	Image[] heroImages;
	Image[] iconImages;
	boolean musicEnabled = true;
	int loopCount = 0;
	public int soundIndex = 0;
	boolean loadingResources = false;
	boolean resourcesLoaded = false;
	String loadingText;
	String loadingTip;
	boolean firstRun = true;
	boolean gameOver = false;
	static Vector resourceList = new Vector<>();
	public static Hashtable imageCache = new Hashtable<>();
	public static boolean cacheEnabled = true;
	public static Npc[] npcs;
	public static Trigger[] triggers = new Trigger[1];
	public static Monster[] monsters;
	public static Vector dropItems = new Vector<>();
	public static boolean cheatMode = false;
	public int pauseTimer = 0;
	Image snapshot;
	public static boolean purchaseDone = false;
	public boolean purchasing = false;
	public boolean purchaseFailed = false;
	public int purchaseStep = 4;
	public int[] screenClip = {0, 0, 240, 320};
	public int[] viewportClip = {0, 0, 240, 320};
	public int clipMode = 0;
	boolean touchActive = false;
	boolean touchMoved = false;
	int touchThreshold = 10;
	int touchStartX;
	int touchStartY;
	Vector touchTargets;
	int touchIndex = 0;
	public int touchX;
	public int touchY;
	public boolean touchEnabled;
    int dragStartY;
    int menuSize;
    /**
     * Height of the dialog bar at the bottom. drawDialog places the bar, the name plate and the
     * text relative to screenHeight minus this height.
     */
    static int bottomBarHeight = 73;
    /**
     * Recreated on every paint in drawPortraits while its condition holds. releaseCutscene drops
     * it.
     */
    HintText portraitHint;
    int dialogTimer = 0;
    /**
     * The slot 0..2 chosen in state 45. The transition out of state 45 loads this slot at fade
     * level 5.
     */
    int loadSlotCursor = 0;
    // 分页对话的各行文本
    Vector detailLines = new Vector();
    int currentPage = 0;
    // 文本中的颜色标记
    char[] colorCodes;
    /**
     * A running index into colorCodes while text is drawn. Each drawing method resets or sets it
     * before its pass, so it never carries over between paints.
     */
    int charIndex = 0;
    /**
     * Actors on the current map. The code that fills it adds the player first, so follower and NPC
     * loops start at index 1, and panToNpc searches it by id.
     */
    static Vector mapNpcs = new Vector();
    // 当前说话者编号
    public int speakerId;
    /**
     * The pose passed to loadPortrait with speakerId. Poses up to 4 use portrait slot 0 and put
     * the name plate on the right.
     */
    public int speakerPose;
    /**
     * Two portrait slots filled by loadPortrait. At most one of them is non-null after it runs,
     * because it releases the other slot.
     */
    Effect[] portraits = new Effect[2];
    int barSide = 0;
    /**
     * The walking hero. loadGame or initLevel creates it, releaseResources nulls it, and most
     * in-game code reads it without a null check.
     */
    public static Hero player;
    /**
     * The lengths of inParty, heroes and equipSlots are written implicitly into every save, since
     * load reads exactly that many values.
     */
    public static int[] inParty = new int[3];
    /**
     * Five slots per hero, indexed by a goods item's slot value. null marks an empty slot and is
     * saved as -1.
     */
    public static GoodsItem[][] equipSlots = new GoodsItem[3][5];
    /**
     * The current map. updateGame and drawScreen read its triggers, doors and mapName every frame,
     * so it must be loaded before state 1511 runs.
     */
    public static GameMap gameMap;
    /**
     * Built from gameMap after each load, in loadGame and initLevel.
     */
    public static MapCamera camp;
    Image footerImage;
    Image buttonImage;
    Image background;
    Image cornerImage2;
    Image bkImage08;
    /**
     * Draws the bitmap-font labels. Its charWidth sizes the name plates and the centred labels.
     */
    static TextDrawer fontRenderer;
    int currentTrack;
    boolean musicLoop = true;
    /**
     * Every object created for the map, with the player first. findNpcById searches it, and
     * releaseResources and clearSprites release its entries from index 1.
     */
    static Vector allObjects = new Vector();
    /**
     * Filled by loadItemDefs. getSpeakerName reads the name at speakerId.
     */
    public static LabelPair[] speakerDefs;
    /**
     * Filled by loadQuestDefs. Chests index it by lootIndex, and saves store one completed flag
     * per entry.
     */
    public static Quest[] lootTables;
    /**
     * Filled by loadCoreDefs in step with consumableDefs. Saves and loot refer to consumables by
     * their index in this table.
     */
    public static GoodsType[] consumableTable;
    /**
     * Filled by loadCoreDefs in step with equipmentDefs. Saves, loot, purchases and equipSlots
     * refer to equipment by its index here.
     */
    public static GoodsItem[] equipmentTable;
    /**
     * Filled by loadNpcDefs. Status 1 marks the current mission for currentTaskText and
     * rollEnemyId, and every status is saved.
     */
    public static NpcDef[] missionDefs;
    /**
     * Set through setBlackScreen. drawScreen and drawDialog then fill the screen with black.
     */
    public static boolean blackScreen = false;
    /**
     * Height of the black bars at the top and bottom of drawScreen. updateGame steps it toward
     * targetViewport[1] while barsMoving is set.
     */
    public int barHeight = 0;
    int dragStartX;
    int offsetX;
    // 分页对话是否显示中
    public boolean textBoxOpen = false;
    /**
     * At 320x240 this is (72, 16, 176, 208): the centred panel of the party, shop and purchase
     * screens.
     */
    static int[] dialogBounds = {(screenWidth - 176) / 2, (screenHeight - 208) / 2, 176, 208};
    /**
     * The frame of the load-slot list, relative to the panel.
     */
    int[] menuRect = {18, 35, 140, 116};
    /**
     * Top-left corners of the three load-slot bars relative to the panel, 32 px apart.
     */
    int[][] choicePositions = {{28, 49}, {28, 81}, {28, 113}};
    int[] choiceSize = {120, 24};
    boolean confirmed;
    /**
     * Pixels scrolled in the state 2009 story text. run() adds 2 to it every frame.
     */
    int scrollOffset = 0;
    /**
     * Top of the centred notice box, computed by layoutDialog together with textX, textWidth and
     * boxHeight.
     */
    int textBoxY;
    int boxHeight;
    /**
     * One column per comma- or period-separated segment of a state 1510 message. drawMessageScreen
     * draws the columns right to left.
     */
    char[][] charGrid;
    /**
     * Counts the frames of a state 1510 message. updateWait advances it, and drawMessageScreen
     * reveals one character per lineSpacing ticks.
     */
    int revealTick = 0;
    // 消息是否带图片
    boolean messageHasImage = false;
    // 0-整段消息，1-分页对话
    int dialogMode = 0;
    int dialogFrame;
    /**
     * Logo images of state 0, loaded as /logo0.png onward. They are nulled once the last one has
     * shown.
     */
    Image[] cartonFrames;
    int animIndex = 0;
    /**
     * Created by startRandomBattle or startScriptedBattle. State 50 updates and paints it, and
     * endGame and updateRecover act on it after the fight.
     */
    BattleScreen battleScene;
    Image backImage;
    Image flashImage;
    /**
     * The animation drawn centred in drawSkipScreen until its last frame. updateCarton replaces it
     * when the sequence ends.
     */
    HintText animSprite;
    public int stateBeforeHide = 0;
    // 消息附带的图片
    Image fullScreenImage;
    boolean noticeOpen = false;
    /**
     * Lines produced by layoutDialog. drawMessages and the shop's trade prompt draw them.
     */
    Vector noticeLines;
    /**
     * 0 is a plain box sized to its text and closed by any key. 2 is a yes/no box in dialogRect
     * whose keys run() handles through confirmAction and cancelAction.
     */
    int noticeKind = 0;

    public static int subState = 0;
    int offsetY;
    /**
     * The countdown of state 22, starting from 10. Each arc of drawDarkCircle covers 60 - 6 *
     * darkLevel degrees.
     */
    int darkLevel = 10;
    /**
     * The countdown of state 222, starting from 10. Each arc of drawLightCircle covers 6 *
     * lightLevel degrees.
     */
    int lightLevel = 10;
    /**
     * The storage page is waiting for a yes or no on overwrite or load, and confirmOverwrite tells
     * which. While it is set, updateSaveLoad handles only that answer.
     */
    boolean confirmPending = false;
    boolean confirmOverwrite = false;
    /**
     * The on/off popup of the system page.
     */
    boolean musicMenuOpen = false;
    /**
     * The help text of the system page, scrolled through boxY.
     */
    boolean helpOpen = false;
    /**
     * The row on the skill page, clamped to the size of the skill list.
     */
    int skillCursor = 0;
    ItemData currentSkill;
    /**
     * 0 for equipment and 1 for consumables on the item page. It also picks the branch taken when
     * an item is used.
     */
    int bagTab = 0;
    int itemCursor = 0;
    int itemPageScroll = 0;
    /**
     * The entry the item and equipment pages act on. It is updated whenever the cursor or the tab
     * changes.
     */
    GoodsEntry selectedEntry;
    /**
     * The hero index 0..2 shown in the party pages. Cycling skips heroes whose inParty is 0.
     */
    int currentChar = 0;
    /**
     * The description box under the party pages. Its width is the wrap width for infoLines there.
     */
    int[] bottomRect = {9, 141, 158, 59};
    /**
     * The help text area of the system page. The text is clipped 10 px inside it.
     */
    int[] textRect = {10, 10, 116, 184};
    /**
     * The slot 0..4 under the cursor on the equipment page.
     */
    int equipSlotCursor = 0;
    /**
     * The selected category in the party screen, 0..5 in menuCategories order.
     */
    int cursorRow = 0;
    // 说明框的各行文本
    Vector infoLines = new Vector();
    int tickCount;
    /**
     * Monsters on the map. checkTriggers updates each one and starts a battle on contact.
     */
    static Vector mapMonsters = new Vector();
    /**
     * Two lists per hero, built by ItemData.filterByKind in loadResources. The skill page reads
     * only list 0.
     */
    public static Vector[][] skillLists = new Vector[3][2];
    /**
     * Chests on the map. Confirm next to an unopened visible chest rolls its loot.
     */
    public static Vector chests = new Vector();
    /**
     * Hero portraits of the status page. loadUiImages loads them when the party screen opens, and
     * they are dropped on leaving.
     */
    Image[] images;
    int nextStage = 0;
    /**
     * Created in loadResources. updateGame updates it every frame and releaseResources releases
     * it.
     */
    public DialogManager dialogScreen;
    /**
     * Set by setWeather. drawScreen then tiles pixelBuffer over the screen.
     */
    public boolean weatherShown;

	// main menu
	int menuCursor; //一开始以按钮tab作为初始界面
	/**
	 * One label per menuTab value, drawn on the shop main menu.
	 */
	String[] buyOptions = {"\u8d2d\u4e70", "\u51fa\u552e", "\u53d6\u6d88"};
	/**
	 * 0 is use and 1 is back in the item popup. Up or down toggles it.
	 */
	int itemOptionIndex = 0;
	boolean heroMenuOpen = false;
	/**
	 * Names of the heroes whose inParty is 1, in index order. The chosen name is matched back to
	 * heroes.
	 */
	Vector heroNames;
	/**
	 * 0 is change, 1 remove and 2 back in the equipment popup. The cursor is clamped, not wrapped.
	 */
	int equipMenuIndex = 0;
	/**
	 * Position and size of the category tabs drawn by drawTabList, stacked r[3] apart.
	 */
	int[] titleBarBounds = {130, 8, 40, 22};
	int[] hudRect = {39, 55, 100, 98};
	/**
	 * The shop main-menu buttons relative to hudRect, 28 px apart.
	 */
	int[][] dotPositions = {{8, 8}, {8, 36}, {8, 64}};
	int[] dotSize = {84, 24};
	/**
	 * The shop list box, relative to the panel.
	 */
	int[] listBounds = {10, 16, 155, 90};
	/**
	 * The three rows of the shop list, 28 px apart.
	 */
	int[][] entryPositions = {{20, 21}, {20, 49}, {20, 77}};
	int[] entrySize = {120, 24};
	int[] scrollBarBounds = {149, 21, 6, 79};
	// 底部说明框矩形
	int[] footerRect = {9, 116, 159, 59};
	int bagSelect = 0;
	int frameTick = 0;
	// 是否在确认买卖
	boolean confirmingTrade = false; // 通用的小光标
	/**
	 * Index 0 is the normal bar and 1 the highlighted one. Each bar is built from 12 px caps and
	 * middle cells.
	 */
	Image[] barImages;
    /**
     * The save and load tabs, matching saveLoadTab.
     */
    String[] storageLabels = {"存储", "读取"};
    /**
     * The order matches systemCursor in updateSystemPage.
     */
    String[] mainMenuLabels = {"主选单", "音乐", "帮助"};
    /**
     * The order matches menuSelection, where 0 turns music on.
     */
    String[] onOffLabels = {"开", "关"};
    /**
     * The number of visible rows the item page passes to drawScrollBar.
     */
    int bagColumns = 3;
    /**
     * The order matches itemOptionIndex.
     */
    String[] itemUseOptions = {"使用", "返回"};
    /**
     * The order matches equipMenuIndex.
     */
    String[] equipMenuLabels = {"更换", "卸下", "返回"};
    /**
     * Row i shows heroes[currentChar].getStat(i). hotspots holds one position per label, so both
     * must keep the same length.
     */
    String[] statLabels = {"等级", "生命", "妖力", "攻击", "暴击", "防御", "闪避", "经验"};
    /**
     * The order matches cursorRow and the pages chosen by paintHeroPanel.
     */
    String[] menuCategories = {"人物", "装备", "道具", "技能", "系统", "存档"};
    int[] listRect = {10, 16, 55, 97};
    int[] labelSize = {68, 16};
    int[] nameTextPos = {79, 18};
    int[][] hotspots = {{68, 44}, {68, 69}, {68, 94}, {7, 121}, {68, 121}, {7, 146}, {68, 146}, {7, 171}};
    int[] charRect = {10, 16, 19, 120};
    /**
     * The five equipment rows, 25 px apart. The bar starts 24 px to the right of the slot icon.
     */
    int[][] equipSlotPositions = {{30, 16}, {30, 41}, {30, 66}, {30, 91}, {30, 116}};
    int[] buttonSize = {72, 24};
    int[] equipFrame = {10, 16, 116, 123};
    /**
     * The four rows of the equippable list, 28 px apart.
     */
    int[][] bagSlots = {{16, 22}, {16, 50}, {16, 78}, {16, 106}};
    int[] bagCell = {96, 24};
    int[] bagPopupRect = {115, 22, 5, 108};
    int[] infoRect = {10, 16, 116, 120};
    int[] detailRect = {15, 46, 106, 86};
    int[][] smallIconPositions = {{24, 21}, {73, 21}};
    /**
     * The three rows of the item list, 27 px apart.
     */
    int[][] itemSlots = {{19, 50}, {19, 77}, {19, 104}};
    int[] badgeSize = {84, 24};
    int[] itemPopupRect = {109, 51, 5, 76};
    /**
     * The four rows of the skill page, about 31 px apart.
     */
    int[][] charSlots = {{30, 16}, {30, 47}, {30, 79}, {30, 111}};
    int[] charCell = {96, 24};
    /**
     * The three system-page buttons, 34 px apart.
     */
    int[][] mainButtons = {{25, 45}, {25, 79}, {25, 113}};
    int[] mainCell = {84, 24};
    int[] frameRect = {10, 16, 116, 170};
    int[] contentRect = {15, 46, 106, 136};
    int[][] markerPositions = {{24, 21}, {73, 21}};
    /**
     * The three storage slots, 37 px apart.
     */
    int[][] archiveSlots = {{18, 60}, {18, 97}, {18, 134}};
    int[] archiveCell = {96, 24};
    /**
     * The number of visible rows passed to drawScrollBar for the equippable list.
     */
    int bagVisible = 4;
    Image background2;
    Image[] buttonImages;
    Image bkImage07;
    Image slotIcons;
    /**
     * The index of the story text last shown by showHint.
     */
    int hintId;
    /**
     * Set by hideNotify and cleared by showNotify. While it is set, run() only sleeps.
     */
    public boolean hidden = false;
    /**
     * The character count of a state 1510 message. updateWait uses it to decide how long the
     * message stays.
     */
    int messageCharCount = 0;
    /**
     * The map that is loaded at fade level 5 of a transition from state 22 to 222. setPosition
     * sets it.
     */
    int nextMapId = 0;
    /**
     * The arrival tile of a map change. The player is placed at its centre, tile * 16 + 8.
     */
    int playerTileX, playerTileY;
    /**
     * While non-zero, scrollMap leaves the camera still. The map transition sets it back to 0.
     */
    int dataIndex;
    /**
     * Running animations. updateActorAnims removes finished ones, and hasPendingActions reports
     * whether any remain.
     */
    public static Vector actorAnims = new Vector<>();
    Vector deadActors = new Vector<>();
    /**
     * Frames per logo image in state 0. It is reset to 20 after each image.
     */
    int animDelay = 20;
    /**
     * Comma-separated counts and ids for the next scripted battle, read by startScriptedBattle.
     */
    String battleLineup;
    String autoBattleFlag;
    /**
     * Chooses startScriptedBattle over startRandomBattle at fade level 5. It is cleared after use.
     */
    boolean scriptedBattle = false;
    /**
     * When true, the back key in state 2009 returns to the main menu instead of starting the game.
     */
    boolean returnToMenu = false;
    /**
     * A strip of digit glyphs: digit d sits at x 10 * d and the separator at x 100, each 10x12.
     */
    static Image digitImage;

    /**
     * The current visible band. setViewport starts barHeight from its top.
     */
    public int[] viewRect = {0, 0, 240, 320};
    /**
     * The actions of a noticeKind 2 notice. Confirm action 0 saves to slot 2 and 12345 quits.
     * Cancel action 0 or 101 just closes the notice.
     */
    int confirmAction, cancelAction;
    // RGB像素缓冲区，显示消息时填充为半透明黑色
    static int[] pixelBuffer = new int[4800];
    int menuMaxIndex;
    int menuMinIndex;

    // 新游戏出生点（格子坐标）与朝向
    int startTileX = 10;
    int startTileY = 14;
    int startDirection = 3;

    // 新游戏初始地图
    String startMapName = "map_shanding";

    // 分页对话的总页数、当前页与每页行数
    int pageCount = 0;
    /**
     * The line count that pageCount is based on. drawDialog, countChars and updateTextScroll step
     * by two lines per page, so the value must stay 2 to match them.
     */
    int linesPerPage = 2;

    // 按逗号、句号切分后的消息段
    Vector info;

    // 镜头平移的目标对象
    static CameraTarget cameraTarget;

    // 镜头是否正在平移
    public boolean cameraMoving = false;

    // 镜头平移的目标坐标
    int panTargetX;
    int panTargetY;

    // 镜头平移的目标对象编号
    int panNpcId;

    // 商店当前选中的物品
    Goods selectedGoods;
    boolean actorActive;
    byte pageFrame;

    // 是否检测地图触发
    public static boolean playing = true;

    public int statValue = 0;

    int pageSize = 10;

    int battleTimer;

    int sceneMode;

    /**
     * True while updateShake runs. startShake sets it.
     */
    static boolean screenShaking = false;

    int shakeStep = 0;

    int accessoryLevel = 0;

    int animFrames = 1;

    /**
     * The number of frames a splash has been shown. It ends after 50.
     */
    public int flashTicks = 0;
    /**
     * While true, updateGame steps barHeight by barStep each frame instead of handling input.
     */
    public boolean barsMoving = false;
    public boolean barsShrinking = false;

    /**
     * Pixels per frame for the letterbox bars. The distance the bars move must be a multiple of
     * it.
     */
    public int barStep = 4;
    public int[] targetViewport = {0, 0, 240, 320};

    public int shakeTicksLeft;

    public int shakeAxis;
	int dataCount;
	int fadeLevel2 = 100;
	int armorLevel = 0;
	/**
	 * The single MIDI player. playMidi creates one only when this is null, so switchMusic closes
	 * the old player first.
	 */
	Player midiPlayer = null;
	/**
	 * Opened for the player and closed right after prefetch.
	 */
	InputStream midiStream = null;
	boolean midiPlaying;
	/**
	 * Filled by loadCoreDefs. consumableTable is built from the same records, index for index.
	 */
	public static CharacterDef[] consumableDefs = new CharacterDef[1];
	/**
	 * Filled by loadCoreDefs. equipmentTable is built from the same records, index for index.
	 */
	public static EnemyDef[] equipmentDefs = new EnemyDef[1];
	public static SkillDef[] skillDefs = new SkillDef[1];
	public static Equipment[] shopDefs = new Equipment[1];
	/**
	 * Filled by loadWeaponDefs from the weapons file.
	 */
	public static ItemData[] skillTable;
	/**
	 * The non-modal path of showNotice sets it to 20.
	 */
	int clipStep = 10;

	/**
	 * Full-screen mode hands the whole display to paint(), so the game draws its own soft-key
	 * labels in the screen corners.
	 */
	public GameCanvas() {
		setFullScreenMode(true);
	}

	protected final void keyPressed(int keyCode) {
		// An unmapped code gives mask 0, and ORing 0 changes nothing.
		int mask = getKeyMask(keyCode);
		// Pressed and released bits only accumulate here; they are cleared by updateKeyState. A press
		// and release within one frame therefore still shows as a press.
		keyPressedBits |= mask;
		keyHeldBits |= mask;
	}

	protected final void keyReleased(int keyCode) {
		int mask = getKeyMask(keyCode);
		keyReleasedBits |= mask;
		// Only the held bit is cleared on release. A key that was pressed and released before the
		// next snapshot still reports isKeyDown that frame.
		keyHeldBits &= ~mask;
	}

	/**
	 * Reads the snapshot from the last updateKeyState, not the live bits, so every check within one
	 * frame agrees even if a key callback fires mid-frame.
	 */
	public static final boolean isKeyDown(int mask) {
		return (keyPressedPrevBits & mask) != 0;
	}

	/**
	 * True on the frame after a release. updateGame uses it to stop movement on that axis.
	 */
	public static final boolean isKeyJustReleased(int mask) {
		return (keyReleasedPrevBits & mask) != 0;
	}

	/**
	 * True on every frame the key stays down, so it drives continuous walking and the held
	 * scrolling of text boxes.
	 */
	public static final boolean isKeyHeld(int mask) {
		return (keyHeldPrevBits & mask) != 0;
	}

	/** Held at the last resetKeyState: the keys a script reads while updateGame resets them each frame. */
	public static final boolean wasKeyDown(int mask) {
		return (keyDownBits & mask) != 0;
	}

	/**
	 * Reads the live bits, not the snapshot. Because a modal showNotice clears them, the key that
	 * opened a notice does not close it until it is pressed again.
	 */
	public static final boolean isAnyKeyHeld() {
		return keyHeldBits != 0;
	}

	/**
	 * Records the release point and prints the press and release coordinates. No game state
	 * changes here.
	 */
	protected void pointerReleased(int x, int y) {
		this.pointerX = x;
		pointerY = y;
		System.out.println(new StringBuffer().append("{").append(pointerPressX).append(",").append(pointerPressY)
				.append(",").append(this.pointerX).append(",").append(pointerY).append("}").toString());
	}

	/**
	 * Keeps pointerX and pointerY at the latest drag position.
	 */
	protected void pointerDragged(int x, int y) {
		this.pointerX = x;
		pointerY = y;
	}

	// Snapshots the key state for this frame and clears the per-frame events
	private static final void updateKeyState() {
		keyPressedPrevBits = keyPressedBits;
		keyReleasedPrevBits = keyReleasedBits;
		keyHeldPrevBits = keyHeldBits;
		keyPressedBits = 0;
		keyReleasedBits = 0;
	}

	/**
	 * Every scene change resets the keys, so the key that caused it does not also act in the new
	 * state. For state 2 a random tip is wrapped into infoLines for drawLoadingScreen, 50 px
	 * narrower than the screen.
	 */
	public final void enterScene(int previousState, int state, int nextState) {
		this.previousState = previousState;
		this.state = state;
		this.nextState = nextState;
		resetKeyState();
		System.gc();
		if (state == 2) {
			tipIndex = randomInt(tips.length);
			wrapTooltip(tips[tipIndex], screenWidth - 50);
		}
	}

	/**
	 * Returns a value in 0..bound-1 for a positive bound: for bound 6, any nextInt gives 0..5. A
	 * bound of 0 throws ArithmeticException.
	 */
	public static int randomInt(int bound) {
		int nextInt = random.nextInt();
		if (nextInt < 0) {
			nextInt = -nextInt;
		}
		return Math.abs(nextInt % bound);
	}

	/**
	 * Reads the slot summary from record 1 of the store named bai: three booleans, then three UTF
	 * labels, the order saveSettings writes. With reset the store is deleted first, so it reopens
	 * empty and every slot gets the unused flag and a placeholder label. Errors are printed and
	 * leave whatever was read so far.
	 */
	private void loadSaveData(boolean reset) {
		try {
			if (reset) {
				try {
					RecordStore.deleteRecordStore("bai");
				} catch (RecordStoreNotFoundException e) {
				}
			}
			RecordStore store = RecordStore.openRecordStore("bai", true);
			if (store.getNumRecords() == 0) {
				for (int i = 0; i < hasArchive.length; i++) {
					hasArchive[i] = false;
				}
				for (int i = 0; i < menuItems.length; i++) {
					menuItems[i] = "无";
				}
			} else {
				byte[] data = new byte[store.getRecordSize(1)];
				store.getRecord(1, data, 0);
				ByteArrayInputStream stream = new ByteArrayInputStream(data);
				DataInputStream input = new DataInputStream(stream);
				for (int i = 0; i < hasArchive.length; i++) {
					hasArchive[i] = input.readBoolean();
				}
				for (int i = 0; i < menuItems.length; i++) {
					menuItems[i] = input.readUTF();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Writes hasArchive and then menuItems as one record, replacing record 1 if it exists or
     * adding it otherwise. On failure the store is closed and the summary is lost. The callers run
     * it right after saveGame so that the slot list matches the saves.
     */
    private void saveSettings() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("bai", true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);

            for (int i = 0; i < this.hasArchive.length; ++i) {
                out.writeBoolean(this.hasArchive[i]);
            }

            for (int i = 0; i < this.menuItems.length; ++i) {
                out.writeUTF(this.menuItems[i]);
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
            try {
                store.closeRecordStore();
            } catch (Exception closeError) {
            }
        }

    }

    /**
     * Rebuilds a saved game from the store named bai plus the slot number, for example bai2,
     * reading exactly the order saveGame writes. A fresh Hero, inventory, party and map replace
     * the current ones. The player is appended to mapNpcs and allObjects, so callers clear those
     * lists first. With reset, or when the store is empty, nothing is loaded. Errors only print.
     */
    private void loadGame(int slot, boolean reset) {
        RecordStore store = null;
        try {
            if (reset) {
                try {
                    RecordStore.deleteRecordStore(new StringBuffer().append("bai").append(slot).toString());
                } catch (RecordStoreNotFoundException e) {
                }
            }

            store = RecordStore.openRecordStore(new StringBuffer().append("bai").append(slot).toString(), true);

            if (store.getNumRecords() != 0) {
                byte[] data = new byte[store.getRecordSize(1)];
                store.getRecord(1, data, 0);
                ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
                DataInputStream in = new DataInputStream(byteIn);
                // Map id, pixel position and facing come first. The map itself is loaded last,
                // once party and inventory are in place.
                int mapId = in.readInt();
                int posX = in.readInt();
                int posY = in.readInt();
                int facing = in.readInt();
                this.barHeight = 0;
                player = new Hero();
                // snap the saved position to the centre of its 16px tile
                player.setPosition(posX / 16 * 16 + 8, posY / 16 * 16 + 8);
                player.setDirection(facing);
                mapNpcs.addElement(player);
                allObjects.addElement(player);

                for (int i = 0; i < inParty.length; ++i) {
                    inParty[i] = in.readInt();
                }

                // One int per missionDefs entry and one boolean per quest are read, so these tables
                // must already be loaded and sized as when the save was made.
                for (int i = 0; i < missionDefs.length; ++i) {
                    missionDefs[i].status = in.readInt();
                }

                // The inventory is rebuilt by adding each saved item in its saved order.
                inventory = new ShopInventory();
                int itemCount = in.readInt();

                for (int i = 0; i < itemCount; ++i) {
                    int category = in.readInt();
                    int index = in.readInt();
                    // Category 0 indexes consumableTable and 1 indexes equipmentTable; pairs with any other
                    // category are read and dropped.
                    if (category == 0) {
                        inventory.addEntity(consumableTable[index]);
                    } else if (category == 1) {
                        inventory.addEntity(equipmentTable[index]);
                    }
                }

                for (int i = 0; i < equipSlots.length; ++i) {
                    for (int j = 0; j < equipSlots[i].length; ++j) {
                        int index = in.readInt();
                        // -1 marks an empty equipment slot.
                        if (index != -1) {
                            equipSlots[i][j] = equipmentTable[index];
                        } else {
                            equipSlots[i][j] = null;
                        }
                    }
                }

                // Each hero is re-created from its saved kind, and then its hp, mp, experience and
                // level are overwritten with the saved values.
                for (int i = 0; i < heroes.length; ++i) {
                    int kind = in.readInt();
                    heroes[i] = new Unit();
                    heroes[i].init(i, kind);
                    heroes[i].hp = in.readInt();
                    heroes[i].mp = in.readInt();
                    heroes[i].experience = in.readInt();
                    heroes[i].level = in.readInt();
                }

                Unit.gold = in.readInt();

                for (int i = 0; i < lootTables.length; ++i) {
                    lootTables[i].completed = in.readBoolean();
                }

                // The map loads last with the new player, and the camera is built from it.
                gameMap = new GameMap();
                gameMap.load(mapId, player);
                camp = new MapCamera(gameMap);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                store.closeRecordStore();
            } catch (Exception closeError) {
            }
        }
    }

    /** The save point's save: writes the slot, marks it saved and labels it for the slot lists. */
    void saveToSlot(int slot) {
        saveGame(slot);
        hasArchive[slot] = true;
        // The slot is labelled with map name and 24-hour time. Minutes are not padded, so 21:05
        // shows as "21:5".
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        menuItems[slot] = gameMap.mapName + "" + cal.get(Calendar.HOUR_OF_DAY)
                + ":" + cal.get(Calendar.MINUTE);
        saveSettings();
    }

    /**
     * Record layout: map id, x, y, facing, inParty, NPC states, item count with category/index
     * pairs, 3x5 equipment indexes, five ints per hero, gold, then one boolean per quest.
     */
    void saveGame(int slot) {
        // The store name is bai plus the slot number. Its single record 1 is replaced if present
        // and added otherwise.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(new StringBuffer().append("bai").append(slot).toString(), true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(byteOut);
            // Position is saved in pixels and snapped to a tile centre on load: x 37 becomes 37 /
            // 16 * 16 + 8 = 40.
            out.writeInt(gameMap.mapId);
            out.writeInt(player.getX());
            out.writeInt(player.getY());
            out.writeInt(player.facing);

            int i;
            for (i = 0; i < inParty.length; ++i) {
                out.writeInt(inParty[i]);
            }

            for (i = 0; i < missionDefs.length; ++i) {
                out.writeInt(missionDefs[i].status);
            }

            // Each inventory item is saved as its type and table index, the pair that loadGame
            // maps back to consumableTable or equipmentTable.
            out.writeInt(inventory.items.size());

            for (i = 0; i < inventory.items.size(); ++i) {
                Goods item = (Goods) inventory.items.elementAt(i);
                out.writeInt(item.type);
                out.writeInt(item.index);
            }

            for (i = 0; i < equipSlots.length; ++i) {
                for (int j = 0; j < equipSlots[i].length; ++j) {
                    // An empty slot is written as -1.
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

            for (i = 0; i < lootTables.length; ++i) {
                out.writeBoolean(lootTables[i].completed);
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
            try {
                store.closeRecordStore();
            } catch (Exception closeError) {
            }
        }

    }

    /**
     * Writes the role record to the store named LE: moveCount, roleProgress, roleRecord,
     * debugMode2 and player.visible, the order loadRoleData reads. The purchase handlers call it
     * after changing these flags. Errors only print a line.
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
     * Reads the role record into the current player, so it must run after a player exists. Both
     * load paths in updateMapTransition call loadGame first. With an empty store nothing changes.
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
     * Splits on every occurrence of separator. "2,0,1" gives {"2", "0", "1"}, a trailing separator
     * adds an empty last part, and text without the separator gives one part holding all of it.
     */
    public static String[] split(String text, String separator) {
        int i = 0;
        Vector parts = new Vector();
        int start = 0;
        int index = text.indexOf(separator);

        while (index < text.length() && index != -1) {
            parts.addElement(text.substring(start, index));
            start = index + separator.length();
            index = text.indexOf(separator, start);
        }

        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];

        for (i = 0; i < parts.size(); ++i) {
            result[i] = (String) parts.elementAt(i);
        }

        return result;
    }

    /**
     * Clears the live and snapshot bits, so no key reads as pressed, held or released until new
     * callbacks arrive. The held snapshot is copied to keyDownBits first for wasKeyDown.
     * showNotice, enterScene and showCutscene call it on opening, and updateGame calls it each
     * frame while input is off.
     */
    public static final void resetKeyState() {
        keyDownBits = keyHeldPrevBits;
        keyHeldBits = 0;
        keyPressedBits = 0;
        keyReleasedBits = 0;
        keyHeldPrevBits = 0;
        keyPressedPrevBits = 0;
        keyReleasedPrevBits = 0;
    }

    /**
     * Maps a key code to one bit. The digit keys 2, 4, 5, 6 and 8 share the masks of up, left,
     * fire, right and down, so digits and navigation keys act alike. Negative codes are made
     * positive first, so -6 and 6 map the same way.
     */
    private static final int getKeyMask(int key) {
        if (key < 0) key = -key;
        int flag = 0;

        if (key == Canvas.KEY_POUND || key == 106) return 131072;  // 1 << 17
        if (key == Canvas.KEY_STAR || key == 117) return 65536;   // 1 << 16
        if (key == Canvas.KEY_NUM5 || key == 103) return 32768;   // 1 << 15
        if (key == Canvas.KEY_NUM2 || key == 116) return 2048;    // 1 << 11
        if (key == Canvas.KEY_NUM8 || key == 98) return 4096;     // 1 << 12
        if (key == Canvas.KEY_NUM4 || key == 102) return 8192;    // 1 << 13
        if (key == Canvas.KEY_NUM6 || key == 104) return 16384;   // 1 << 14
        if (key == 114) return 4;                    // 1 << 2
        if (key == 121) return 16;                   // 1 << 4
        if (key == 118) return 256;                  // 1 << 8
        if (key == 110) return 1024;                 // 1 << 10
        // Other digits fall back to 1 << (code - 47). The 7 key, code 55, gives 1 << 8 = 256, the
        // mask updateGame uses for the task notice.
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            return (1 << (key - 47));                // 48('0')..57('9') -> 1<<1 .. 1<<10
        }

        // soft keys and directions depend on the handset profile in step
        switch (step) {
            // Profiles 0, 2, 4 and 5 read codes 1..4 as up, down, left and right, code 5 as fire,
            // and 6 and 7 as the left and right soft keys. 262144 and 524288 are the masks the
            // handlers use next to the left and right corner labels.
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
        // Any other code yields 0 and is ignored.
        return (flag);
    }

    /**
     * Draws the cutscene text box: portraits, the bottom bar, a name plate and the current page of
     * detailLines, revealed one more character per paint. revealedChars is incremented here, so
     * the reveal speed follows the paint rate, and updateTextScroll reads the same count to
     * complete or turn pages.
     */
    private void drawDialog(Graphics g) {
        if (flashing || blackScreen) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        this.drawPortraits(g);
        this.drawBar(g, 0, screenHeight - this.barImage.getHeight(), screenWidth, bottomBarHeight);
        // A two-character name uses the whole 62 px plate image. Longer names get a plate built
        // from the end caps and 23 px middle tiles.
        if (this.getSpeakerName().length() == 2) {
            g.drawImage(this.bkImage08, this.barSide == 0 ? 0 : screenWidth - 62, screenHeight - bottomBarHeight - 29, 0);
            fontRenderer.drawText(g, this.getSpeakerName(), this.barSide == 0 ? 12 : screenWidth - 50, screenHeight - bottomBarHeight - 29 + 10, 10);
        } else {
            int textWidth = this.getSpeakerName().length() * fontRenderer.charWidth + 20;
            // name plate width: 39px of end caps plus whole 23px middle tiles
            int plateWidth = (textWidth - 39) / 23 * 23 + 39;
            // For example, 6 characters 12 px wide give textWidth 92 and plateWidth 2 * 23 + 39 =
            // 85. Names that give less are raised to the full 62 px image.
            if (plateWidth <= 62) {
                plateWidth = 62;
            }

            if (plateWidth <= 62) {
                g.drawImage(this.bkImage08, this.barSide == 0 ? 0 : screenWidth - 62, screenHeight - bottomBarHeight - 29, 0);
            } else {
                int tileCount = (plateWidth - 39) / 23;
                int plateX = this.barSide == 0 ? 0 : screenWidth - plateWidth;

                for (int i = 0; i < tileCount; ++i) {
                    drawImageClipped(g, this.bkImage08, 19, 0, 23, 29, 0, plateX + 19 + i * 23, screenHeight - bottomBarHeight - 29, 0);
                }

                // The left cap is the 19 px at source x 0 and the right cap the 20 px at source x
                // 42. Both are drawn after the tiles.
                drawImageClipped(g, this.bkImage08, 0, 0, 19, 29, 0, plateX, screenHeight - bottomBarHeight - 29, 0);
                drawImageRegion(g, this.bkImage08, 42, 0, 20, 29, Sprite.TRANS_NONE, plateX + plateWidth - 20, screenHeight - bottomBarHeight - 29, 0);
            }

            // The name is centred in the plate, plus a 10 px offset, on whichever side the plate
            // sits.
            fontRenderer.drawText(g, this.getSpeakerName(), this.barSide == 0 ? (plateWidth - textWidth) / 2 + 10 : screenWidth - plateWidth + (plateWidth - textWidth) / 2 + 10, screenHeight - bottomBarHeight - 29 + 10, 0);
        }

        g.setColor(this.textColor);
        // A page is two lines. The last page may hold only one.
        int lineEnd = this.currentPage * 2 + 2;
        if (lineEnd > this.detailLines.size()) {
            lineEnd = this.detailLines.size();
        }

        // charIndex is set to the colorCodes index of this page's first character, and textColor
        // to the colour left by earlier pages.
        this.charIndex = this.countChars(this.detailLines, this.currentPage);
        ++this.revealedChars;
        // number of characters revealed so far on this page
        int visibleChars = this.revealedChars;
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
            // A line shorter than the remaining count is drawn whole and its length subtracted.
            // Otherwise only its first visibleChars characters are drawn and the page stops there.
            // With lines of 10 and 8 characters and revealedChars 13, the first line is drawn
            // whole and 3 characters of the second.
            if (visibleChars > line.length()) {
                visibleChars -= line.length();
                drawX = 7;

                for (int i = 0; i < line.length(); ++i) {
                    char ch = line.charAt(i);
                    // A colour code at a character's index switches the colour from that character
                    // on.
                    if (CharUtil.colorIndex(this.colorCodes[this.charIndex]) != -1) {
                        g.setColor(CharUtil.colors[CharUtil.colorIndex(this.colorCodes[this.charIndex])]);
                    }

                    // The row y is screenHeight - bottomBarHeight + 7 plus one lineHeight per line
                    // within the page.
                    g.drawChar(ch, drawX, screenHeight - bottomBarHeight + 7 + (lineIndex - this.currentPage * 2) * lineHeight, 0);
                    drawX += g.getFont().charWidth(ch);
                    ++this.charIndex;
                }

                ++lineIndex;
            } else {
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
     * The hint is shown only for the portrait of id 0 while every mission status is 0.
     */
    private void drawPortraits(Graphics g) {
        for (int i = 0; i < 2; ++i) {
            if (this.portraits[i] != null) {
                this.portraits[i].draw(g);
                if (this.portraits[i].id == 0 && this.noMissionActive()) {
                    this.portraitHint = new HintText("F10");
                    // Slots below 5 draw the hint at x 120 with animation 0, the others at
                    // screenWidth - 120 with animation 1. At width 320 these are x 120 and x 200.
                    if (this.portraits[i].slot < 5) {
                        this.portraitHint.setAnimation(0);
                        this.portraitHint.draw(g, screenWidth / 2 - (screenWidth / 2 - 120), screenHeight - 100 - bottomBarHeight, 0);
                    } else {
                        this.portraitHint.setAnimation(1);
                        this.portraitHint.draw(g, screenWidth / 2 + (screenWidth / 2 - 120), screenHeight - 100 - bottomBarHeight, 0);
                    }
                }
            }
        }

    }

    /**
     * Returns true when every mission status is 0, as also when missionDefs is empty.
     */
    private boolean noMissionActive() {
        for (int i = 0; i < missionDefs.length; ++i) {
            if (missionDefs[i].status != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * The name comes from speakerDefs at index speakerId, so speakerId must be a valid index.
     */
    private String getSpeakerName() {
        // While no mission has started, speaker 0 with one particular stored name is shown under
        // another fixed name. Otherwise the name comes straight from the table.
        if (this.noMissionActive()) {
            if (this.speakerId == 0 && speakerDefs[this.speakerId].name.equals("\u846c\u5f71")) {
                return "\u708e\u5f71";
            } else {
                return speakerDefs[this.speakerId].name;
            }
        } else {
            return speakerDefs[this.speakerId].name;
        }
    }

    /**
     * Tiles the bar image: a 60 px left piece at x, (width - 120) / 60 + 1 middle pieces from x
     * 60, and the left piece mirrored as the right end. For width 320 that is four middle pieces
     * covering 60..300, with the mirrored end at 260..320.
     */
    private void drawBar(Graphics g, int x, int y, int width, int height) {
        int middleCount = (width - 120) / 60;
        for (int i = 0; i < middleCount + 1; ++i) {
            drawImageClipped(g, this.barImage, 60, 0, 60, this.barImage.getHeight(), 0, 60 + i * 60, y, 0);
        }
        drawImageClipped(g, this.barImage, 0, 0, 60, this.barImage.getHeight(), 0, x, y, 0);
        drawImageRegion(g, this.barImage, 0, 0, 60, this.barImage.getHeight(), Sprite.TRANS_MIRROR, x + width - 60, y, 0);
    }

    /**
     * page is a page number; counts the characters on all earlier pages and replays their
     * colour codes.
     */
    private int countChars(Vector lines, int page) {
        int count = 0;
        for (int i = 0; i < page * 2; ++i) {
            count += ((String) lines.elementAt(i)).length();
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
        // The footer, title and corner images come first, then the button with mirrored ends, the
        // arrow flash after a move, and only the selected label centred in the button. arrowTimer
        // advances here once per paint.
        g.drawImage(this.footerImage, 0, screenHeight - this.footerImage.getHeight(), 0);
        g.drawImage(this.background, screenWidth - this.background.getWidth() - 5, 0, 0);
        g.drawImage(this.cornerImage2, screenWidth - 34, this.background.getHeight() - 5, 0);
        drawImageClipped(g, this.buttonImage, 0, 0, 20, 25, 0, this.buttonBounds[0] - 22, this.buttonBounds[1], 0);
        drawImageRegion(g, this.buttonImage, 0, 0, 20, 25, Sprite.TRANS_MIRROR, this.buttonBounds[0] + this.buttonBounds[2] + 2, this.buttonBounds[1], 0);
        // The arrow highlight shows only on the two frames after arrowTimer is set below 2; its
        // starting value of 100 keeps it hidden.
        if (this.arrowTimer < 2) {
            if (this.arrowSide == 0) {
                drawImageClipped(g, this.buttonImage, 20, 0, 20, 25, 0, this.buttonBounds[0] - 22, this.buttonBounds[1], 0);
            } else {
                drawImageRegion(g, this.buttonImage, 20, 0, 20, 25, Sprite.TRANS_MIRROR, this.buttonBounds[0] + this.buttonBounds[2] + 2, this.buttonBounds[1], 0);
            }
        }

        ++this.arrowTimer;
        drawImageClipped(g, this.buttonImage, 40, 0, 45, 25, 0, this.buttonBounds[0], this.buttonBounds[1], 0);
        drawImageRegion(g, this.buttonImage, 40, 0, 45, 25, Sprite.TRANS_MIRROR, this.buttonBounds[0] + 45, this.buttonBounds[1], 0);
        // The label width is taken as length * (charWidth + 2) - 2 and centred on the screen, 5 px
        // below the button top.
        fontRenderer.drawText(g, this.menuLabels[this.mainMenuIndex], screenWidth / 2 - (this.menuLabels[this.mainMenuIndex].length() * (fontRenderer.charWidth + 2) - 2) / 2, this.buttonBounds[1] + 5, 2);
    }

    /**
     * Moves mainMenuIndex through menuLabels with wrap-around in both directions. Each case index must
     * match the order of menuLabels.
     */
    public void handleMenuInput() {
        // Left and right move through the labels, and confirm acts on the one shown.
        if (isKeyDown(8192)) {
            this.mainMenuIndex--;
            if (this.mainMenuIndex < 0) {
                this.mainMenuIndex = this.menuLabels.length - 1;
            }
            // A move resets arrowTimer and records in arrowSide which way the selection went, 0
            // for back and 1 for forward.
            this.arrowTimer = 0;
            this.arrowSide = 0;
        }
        if (isKeyDown(16384)) {
            this.mainMenuIndex++;
            if (this.mainMenuIndex > this.menuLabels.length - 1) {
                this.mainMenuIndex = 0;
            }
            this.arrowTimer = 0;
            this.arrowSide = 1;
        }
        if (isKeyDown(32768)) {
            switch (this.mainMenuIndex) {
                case 0:
                    // New game: the first story text is paginated, and state 2009 scrolls it from
                    // scrollOffset 0. Leaving that state enters loading state 2, which sets up the
                    // new game.
                    showHint(0);
                    this.state = 2009;
                    this.scrollOffset = 0;
                    this.mapWidth = 0;
                    this.returnToMenu = false;
                    return;
                case 1:
                    // Continue opens the load list of state 45.
                    this.state = 45;
                    return;
                case 2:
                    enterScene(101, 102, 102);
                    return;
                case 3:
                    // Help and about paginate their text to the box size and reset the scroll to
                    // the top. enterScene records 101, so the back key returns here.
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
                    // Exit asks first. Confirming with action 12345 ends the run loop, and
                    // cancelling with 101 just closes the notice.
                    showNotice("是否退出游戏?", 2, 12345, 101, true);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Drops the main-menu images before a saved game loads. The splash and returnToMenu load them
     * again with loadMainImages.
     */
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
        // Anchored at TOP | HCENTER, each line is centred on the screen, 20 px apart.
        drawOutlinedText(g, 16777215, 0, deathMessages[0], screenWidth / 2, (screenHeight / 2) - 10, Graphics.TOP | Graphics.HCENTER);
        drawOutlinedText(g, 16777215, 0, deathMessages[1], screenWidth / 2, (screenHeight / 2) + 10, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Confirm skips the splash. Otherwise splashTimer counts down from 50, so the menu opens on the
     * 50th call. The test is == 0, so a start value at or below 0 would never reach it.
     */
    public void updateSplash() {
        if (isKeyDown(32768)) {
            // Both paths load the menu images and switch to track 0, starting it only if music is
            // enabled.
            loadMainImages();
            this.state = 101;
            switchMusic(0);
            if (bgmPlaying) resumeMidi();
            return;
        }
        this.splashTimer--;
        if (this.splashTimer == 0) {
            loadMainImages();
            this.state = 101;
            switchMusic(0);
            if (bgmPlaying) resumeMidi();
        }
    }

    /**
     * Paints the help or about text of states 106 and 107: a framed background, the lines clipped
     * to boxRect starting at boxY, and a back label. The first line is the title and is centred.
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

    /**
     * Held down scrolls 4 px per frame until the last line reaches the box bottom, and held up
     * scrolls back until the first line is at the top of boxRect. Back returns to the state
     * recorded when the text was opened.
     */
    private void handleScrollInput() {
        if (isKeyDown(524288)) {
            enterScene(106, this.previousState, this.previousState);
        }
        // The lower limit is boxRect[1] + boxRect[3] - lines * lineHeight: 20 lines of 14 px in
        // the 210 px box starting at 5 stop near 5 + 210 - 280 = -65.
        if (isKeyHeld(4096) && this.boxY > this.boxRect[1] + this.boxRect[3] - (this.detailLines.size() * lineHeight)) {
            this.boxY -= 4;
        }
        if (isKeyHeld(2048) && this.boxY < this.boxRect[1]) {
            this.boxY += 4;
        }
    }

    /**
     * framesThisSecond counts frames. running is false for the whole paint, and it is set back to true
     * after the catch, so a failing state still ends the frame with running true. States with no
     * case leave a black screen.
     */
    protected final synchronized void paint(Graphics g) {
        this.framesThisSecond++;
        this.running = false;
        // The whole screen is cleared to black on every paint before the state draws.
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
                    drawLoadingScreen(g);
                    break;
                case 3:
                    // State 3 shows its dialog only while textBoxOpen is set, and is black otherwise.
                    if (this.textBoxOpen) {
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
                    drawMusicMenu(g);
                    break;
                case 104:
                    drawPartyScreen(g);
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
                    drawMessageScreen(g);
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
            // Notices are drawn over every state except the paused screen.
            if ((this.noticeOpen || this.listOpen) && this.state != 48) {
                drawMessages(g);
            }
            // once a second, keep the number of frames painted in that second
            if (System.currentTimeMillis() - this.fpsTimestamp > 1000) {
                this.fpsTimestamp = System.currentTimeMillis();
                this.framesPerSecond = this.framesThisSecond;
                this.framesThisSecond = 0;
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
        // Titles use HCENTER | BOTTOM, right labels RIGHT | BOTTOM and left ones LEFT | BOTTOM, which keeps
        // the soft-key labels inside the screen corners.
        g.drawString("暂停中。。", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("返回", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Returns to the state saved in stateBeforeHide. MIDI resumes only if music was playing.
     */
    private void resumeFromState() {
        if (isKeyDown(524288)) {
            this.state = this.stateBeforeHide;
            if (bgmPlaying) {
                resumeMidi();
            }
        }
    }

    /**
     * State 38 asks whether to turn music on. handleMusicPrompt reads the left soft key as yes and
     * the right one as no, matching these corner labels.
     */
    private void drawMusicPrompt(Graphics g) {
        fillScreen(0, g);
        g.setColor(16777215);
        g.drawString("是否开启音乐", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("是", 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("否", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Paints the state 39 sequence from animFrame. The footer image slides down 4 px per frame
     * until its top reaches 0, tiles of backImage appear one per frame from frame 63, the image
     * narrows from frame 110, and a white band opens from the centre from frame 130. animSprite
     * plays on top until its last frame.
     */
    private void drawSkipScreen(Graphics g) {
        int bottomY = screenHeight - this.footerImage.getHeight();
        int animY = bottomY + (this.animFrame * 4);
        if (animY > 0) {
            animY = 0;
        }
        g.drawImage(this.footerImage, 0, animY, 0);
        // Frames 63..109 show frame - 63 tiles, filling each row of seven before the next. All 35
        // tiles are up by frame 98.
        if (this.animFrame >= 63 && this.animFrame < 110) {
            int frame = this.animFrame - 63;
            int count = 0;
            for (int row = 0; row < 5; row++) {
                boolean broken = false;
                for (int col = 0; col < 7; col++) {
                    int nextCount = count + 1;
                    if (nextCount > frame) {
                        broken = true;
                        break;
                    } else {
                        // Row r takes source column (4 - r) * 30 and is drawn 30 px further left
                        // per row, so the image is put back together from the right.
                        drawImageClipped(g, this.backImage, (4 - row) * 30, col * 21, 30, 21, 0, this.backTileX - (row * 30), this.backTileY + (col * 21), 0);
                        count = nextCount;
                    }
                }
                if (broken) {
                    break;
                }
            }
        }
        if (this.animFrame >= 110) {
            int offset = this.animFrame - 110;
            // From frame 110 the visible width shrinks by 10 px per frame, starting from 150.
            drawImageClipped(g, this.backImage, 0, 0, 150 - (offset * 10), 153, 0, this.backTileX - 120, this.backTileY, 0);
        }
        if (!this.animSprite.isOnLastFrame()) {
            this.animSprite.draw(g, screenWidth / 2, screenHeight / 2, 0);
            this.animSprite.update();
        }
        if (this.animFrame >= 130) {
            int bandStep = this.animFrame - 130;
            g.setColor(16777215);
            // The white band grows 40 px wider each frame. A flash image is mirrored at its right
            // edge and another drawn 14 px left of its left edge, every 80 px down the screen.
            g.fillRect((screenWidth / 2) - (bandStep * 20), 0, bandStep * 40, screenHeight);
            for (int i = 0; i < 4; i++) {
                drawImageRegion(g, this.flashImage, 0, 0, this.flashImage.getWidth(), this.flashImage.getHeight(), Sprite.TRANS_MIRROR, (screenWidth / 2) + (bandStep * 20), i * 80, 0);
                drawImageClipped(g, this.flashImage, 0, 0, this.flashImage.getWidth(), this.flashImage.getHeight(), 0, ((screenWidth / 2) - (bandStep * 20)) - 14, i * 80, 0);
            }
        }
        g.setColor(16777215);
        g.drawString("跳过", screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Paints the three load slots of state 45 on a centred 176x208 panel. loadSlotCursor picks the
     * highlighted slot, and hasArchive decides whether a slot shows its label or a placeholder.
     */
    private void drawLoadProgress(Graphics g) {
        g.setColor(1148086);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int panelX = (screenWidth - 176) / 2;
        int panelY = (screenHeight - 208) / 2;
        drawBackground(g, panelX, panelY, 176, 208);
        g.setColor(16777215);
        g.drawString("读取进度", (screenWidth / 2) - (font.stringWidth("读取进度") / 2), panelY + 10, 0);
        drawFrame(g, panelX, panelY, this.menuRect);
        for (int i = 0; i < this.choicePositions.length; i++) {
            // Only the slot equal to loadSlotCursor is drawn highlighted. Slots without a save show a
            // placeholder instead of menuItems.
            paintTabButton(g, panelX + this.choicePositions[i][0], panelY + this.choicePositions[i][1], this.choiceSize[0], this.choiceSize[1], i == this.loadSlotCursor);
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
     * Draws the current notice from noticeLines, applying colorCodes with one running index across
     * all lines. Kind 0 uses the box that layoutDialog sized and centred. Other kinds use
     * dialogRect and add confirm and cancel labels.
     */
    private void drawMessages(Graphics g) {
        if (this.noticeKind == 0) {
            drawRoundBox(g, this.textX, this.textBoxY, this.textWidth, this.boxHeight);
            g.setColor(16777215);
            this.charIndex = 0;
            for (int i = 0; i < this.noticeLines.size(); i++) {
                String line = (String) this.noticeLines.elementAt(i);
                // Text starts 10 px inside the box and advances by each character's own width.
                int cx = this.textX + 10;
                for (int j = 0; j < line.length(); j++) {
                    char ch = line.charAt(j);
                    if (CharUtil.colorIndex(this.colorCodes[this.charIndex]) != -1) {
                        g.setColor(CharUtil.colors[CharUtil.colorIndex(this.colorCodes[this.charIndex])]);
                    }
                    g.drawChar(ch, cx, this.textBoxY + 6 + (i * font.getHeight()), 0);
                    cx += g.getFont().charWidth(ch);
                    this.charIndex++;
                }
            }
        } else {
            // A non-zero noticeKind uses the fixed centred dialogRect and adds confirm and cancel
            // labels.
            drawRoundBoxRect(g, this.dialogRect);
            g.setColor(16777215);
            this.charIndex = 0;
            for (int i = 0; i < this.noticeLines.size(); i++) {
                String line = (String) this.noticeLines.elementAt(i);
                int cx = this.textX + 10;
                for (int j = 0; j < line.length(); j++) {
                    char ch = line.charAt(j);
                    if (CharUtil.colorIndex(this.colorCodes[this.charIndex]) != -1) {
                        g.setColor(CharUtil.colors[CharUtil.colorIndex(this.colorCodes[this.charIndex])]);
                    }
                    g.drawChar(ch, cx, this.dialogRect[1] + 10 + (i * font.getHeight()), 0);
                    cx += g.getFont().charWidth(ch);
                    this.charIndex++;
                }
            }
            g.setColor(16777215);
            g.drawString("确定", (this.dialogRect[0] + 5), ((this.dialogRect[1] + this.dialogRect[3]) - lineHeight) - 2, 0);
            g.drawString("取消", ((this.dialogRect[0] + this.dialogRect[2]) - font.stringWidth("取消")) - 5, ((this.dialogRect[1] + this.dialogRect[3]) - lineHeight) - 2, 0);
        }
    }

    /**
     * Three nested rounded rectangles: the dark outer fill, a light one inset 1 px and a dark one
     * inset 3 px, which leaves a 2 px light border.
     */
    void drawRoundBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(2252222);
        g.fillRoundRect(x, y, w, h, 12, 12);
        g.setColor(4763897);
        g.fillRoundRect(x + 1, y + 1, w - 2, h - 2, 12, 12);
        g.setColor(2252222);
        g.fillRoundRect(x + 3, y + 3, w - 6, h - 6, 12, 12);
    }

    /**
     * The same frame as drawRoundBox, taken from an {x, y, w, h} array.
     */
    private void drawRoundBoxRect(Graphics g, int[] rect) {
        g.setColor(2252222);
        g.fillRoundRect(rect[0], rect[1], rect[2], rect[3], 12, 12);
        g.setColor(4763897);
        g.fillRoundRect(rect[0] + 1, rect[1] + 1, rect[2] - 2, rect[3] - 2, 12, 12);
        g.setColor(2252222);
        g.fillRoundRect(rect[0] + 3, rect[1] + 3, rect[2] - 6, rect[3] - 6, 12, 12);
    }

    /**
     * The same frame again, with the array offset by ox and oy.
     */
    private void drawRoundBoxAt(Graphics g, int ox, int oy, int[] rect) {
        g.setColor(2252222);
        g.fillRoundRect(ox + rect[0], oy + rect[1], rect[2], rect[3], 12, 12);
        g.setColor(4763897);
        g.fillRoundRect(ox + rect[0] + 1, oy + rect[1] + 1, rect[2] - 2, rect[3] - 2, 12, 12);
        g.setColor(2252222);
        g.fillRoundRect(ox + rect[0] + 3, oy + rect[1] + 3, rect[2] - 6, rect[3] - 6, 12, 12);
    }

    /**
     * Characters are revealed one per lineSpacing (3) steps of revealTick, in vertical columns
     * placed right to left, 30 px apart from screenWidth - 40. The next unrevealed character is
     * drawn under a shorter clip that varies with revealTick % 3, and drawing stops there.
     */
    private void drawMessageScreen(Graphics g) {
        // The map is drawn first. Then either the message's own image or the translucent
        // pixelBuffer grid goes over it.
        drawScreen(g);
        if (this.messageHasImage) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(this.fullScreenImage, 0, 0, 0);
        } else {
            drawGridCells(g, 0, 0, 240, 320, 0);
        }
        // Mode 1 messages scroll as horizontal text instead.
        if (dialogMode != 1) {
            int count = 0;
            int col = 0;
            while (col < this.charGrid.length) {
                boolean done = false;
                int row = 0;
                while (true) {
                    if (row < this.charGrid[col].length) {
                        int nextCount = count + 1;
                        // Character number n, counted from 1, is fully shown once revealTick
                        // reaches n * lineSpacing. With lineSpacing 3 the fourth character appears
                        // at tick 12.
                        if (nextCount * this.lineSpacing <= this.revealTick) {
                            // Column x is screenWidth - 40 - 30 * col and row y is 20 +
                            // (lineHeight + 4) * row, so at width 320 the first column is at x
                            // 280. Four black copies offset by one pixel outline the white glyph.
                            g.setClip((screenWidth - 40) - (30 * col) - 1, 20 + ((lineHeight + 4) * row) - 1, cjkCharWidth + 2 + 1, lineHeight + 4 + 1);
                            g.setColor(0);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col) - 1, 20 + ((lineHeight + 4) * row), 0);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col) + 1, 20 + ((lineHeight + 4) * row), 0);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col), 20 + ((lineHeight + 4) * row) - 1, 0);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col), 20 + ((lineHeight + 4) * row) + 1, 0);
                            g.setColor(16777215);
                            g.drawString(String.valueOf(this.charGrid[col][row]), (screenWidth - 40) - (30 * col), 20 + ((lineHeight + 4) * row), 0);
                            count = nextCount;
                            row++;
                        } else {
                            g.setClip((screenWidth - 40) - (30 * col) - 1, 20 + ((lineHeight + 4) * row) - 1, cjkCharWidth + 2 + 1, (20 - ((lineHeight + 4) / (1 + (this.revealTick % 3)))) + 1);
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
     * 80 px of window and 10 lines of 14 px, that means scrollTextOffset > 220, after 111 paints.
     */
    private void drawScrollingText(Graphics g) {
        g.setClip(this.scrollTextRect[0], this.scrollTextRect[1], this.scrollTextRect[2], this.scrollTextRect[3]);
        for (int i = 0; i < this.detailLines.size(); i++) {
            String line = (String) this.detailLines.elementAt(i);
            g.setColor(0);
            // Line i is drawn at the window bottom minus scrollTextOffset plus i lines, with the
            // same four-copy outline as the vertical text.
            g.drawString(line, this.scrollTextRect[0] - 1, (this.scrollTextRect[1] + this.scrollTextRect[3]) - this.scrollTextOffset + (i * lineHeight), 0);
            g.drawString(line, this.scrollTextRect[0] + 1, (this.scrollTextRect[1] + this.scrollTextRect[3]) - this.scrollTextOffset + (i * lineHeight), 0);
            g.drawString(line, this.scrollTextRect[0], ((this.scrollTextRect[1] + this.scrollTextRect[3]) - this.scrollTextOffset + (i * lineHeight)) - 1, 0);
            g.drawString(line, this.scrollTextRect[0], (this.scrollTextRect[1] + this.scrollTextRect[3]) - this.scrollTextOffset + (i * lineHeight) + 1, 0);
            g.setColor(16777215);
            g.drawString(line, this.scrollTextRect[0], (this.scrollTextRect[1] + this.scrollTextRect[3]) - this.scrollTextOffset + (i * lineHeight), 0);
        }
        this.scrollTextOffset += 2;
        if (this.scrollTextOffset > this.scrollTextRect[3] + (this.detailLines.size() * lineHeight)) {
            this.dialogDone = true;
        }
    }

    /**
     * State 2012 asks about reviving. updateRecover reads the left soft key as yes and the right
     * as no.
     */
    private void drawRestorePrompt(Graphics g) {
        drawOutlinedText(g, 16777215, 0, "是否复活？", screenWidth / 2, (screenHeight / 2) - 10, Graphics.TOP | Graphics.HCENTER);
        g.drawString("是", 0, screenHeight - lineHeight, 0);
        g.drawString("否", screenWidth - cjkCharWidth, screenHeight - lineHeight, 0);
    }

    /**
     * Paints the two entries of state 11111 as stacked boxes, as wide as the first label plus 20
     * px, with the entry at equipSlot highlighted.
     */
    private void drawShopMenu(Graphics g) {
        int w = font.stringWidth("购买金币") + 20;
        int h = lineHeight + 6;
        int cx = screenWidth / 2 - w / 2;
        // Two boxes of height h with a 3 px gap are placed so that the pair sits around the screen
        // centre.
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
        // Confirm accepts either the fire key or the left soft key.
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

    private void drawLoadingScreen(Graphics g) {
        // State 2 shows the top (10 - fadeLevel) tenths of the background, for example 3 tenths at
        // fadeLevel 7, with the tip lines centred from 70 px above the bottom.
        drawImageClipped(g, background, 0, 0, background.getWidth(), background.getHeight() * (10 - fadeLevel) / 10, 0, screenWidth / 2 - background.getWidth() / 2, screenHeight / 2 - background.getHeight() / 2 - 40, 0x00);
        for (int i = 0; i < infoLines.size(); ++i) {
            String line = (String) infoLines.elementAt(i);
            g.setColor(0xFFFFFF);
            g.drawString(line, screenWidth / 2, screenHeight - 70 + (lineHeight * i), Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Six black sectors of a 600 px circle centred on the screen, one starting every 60 degrees.
     * Each covers 60 - 6 * darkLevel degrees, so the screen goes from clear at 10 to black at 0,
     * and at 5 half of every wedge is black. A 300 px radius reaches past the corners of a 320x240
     * screen.
     */
    private void drawDarkCircle(Graphics g) {
        g.setColor(0x0);
        for (int a = 0; a < 6; ++a) {
            g.fillArc(screenWidth / 2 - 300, screenHeight / 2 - 300, 600, 600, 60 * a, 10 * 6 - darkLevel * 6);
        }
    }

    /**
     * The reverse, for state 222: each sector covers 6 * lightLevel degrees, black at 10 and clear
     * at 0, while the new map shows beneath.
     */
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
        // Confirm moves to state 109, where confirmStorePurchase polls the dialog's result. Offers
        // already owned skip the dialog and stay in state 108.
        if (isKeyDown(32768)) {
            state = 109; // show DialogScreen
            switch (menuIndex) {
                case 0 :
                    DialogManager.current = new DialogScreen(GameMIDlet.instance, GameMIDlet.display, GameMIDlet.gs, 1, 2, "立刻获得20000金钱，10000经验.不为金钱困扰,等级忧伤.购买药品武器随心所欲！", 2, 1);
                    GameMIDlet.display.setCurrent(DialogManager.current);
                    DialogManager.current.open();
                    break;
                case 1 :
                    if (player.roleProgress == 0) {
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
                        // Once this offer is owned, which moveCount being non-zero marks, confirm
                        // only toggles player.visible and saves it. checkTriggers starts no fight
                        // while moveCount is non-zero and visible is true.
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
        // Back drops the portrait images and returns to the map.
        if (isKeyDown(524288)) {
            menuFocus = 0;
            images = null;
            state = 1511;
        }
    }

    // Applies the purchase once the dialog has a result; 2 and 5 count as success.
    private void confirmStorePurchase() {
        switch (menuIndex) {
            case 0 : // 金钱
                System.out.println("buymoneyOKOK");
                // Result -1 means there is no answer yet, so the method returns and runs again
                // next frame in state 109.
                if (DialogScreen.result == -1) {
                    return;
                } else if (DialogScreen.result == 2 || DialogScreen.result == 5) {
                    System.out.println("buymoneyOKOK111111111111");
                    // The reward is 20000 gold and 10000 experience for each hero. Then the game
                    // is saved to slot 2 and the slot label updated as in saveToSlot.
                    Unit.gold += 20000;
                    heroes[0].addExp(10000);
                    heroes[1].addExp(10000);
                    heroes[2].addExp(10000);
                    saveGame(2);
                    hasArchive[2] = true;
                    Calendar cal = Calendar.getInstance(TimeZone
                            .getTimeZone("GMT+8:00"));
                    menuItems[2] = new StringBuffer().append(gameMap.mapName)
                            .append("").append(cal.get(Calendar.HOUR_OF_DAY)).append(":")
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
                    // Fifteen pieces from fixed equipmentTable indexes are added. Then slot 2 is
                    // saved and roleProgress set to 1, so the offer now counts as owned.
                    inventory.addEntity(equipmentTable[4]);
                    inventory.addEntity(equipmentTable[9]);
                    inventory.addEntity(equipmentTable[14]);
                    inventory.addEntity(equipmentTable[19]);
                    inventory.addEntity(equipmentTable[19]);
                    inventory.addEntity(equipmentTable[19]);
                    inventory.addEntity(equipmentTable[24]);
                    inventory.addEntity(equipmentTable[24]);
                    inventory.addEntity(equipmentTable[24]);
                    inventory.addEntity(equipmentTable[29]);
                    inventory.addEntity(equipmentTable[29]);
                    inventory.addEntity(equipmentTable[29]);
                    inventory.addEntity(equipmentTable[34]);
                    inventory.addEntity(equipmentTable[34]);
                    inventory.addEntity(equipmentTable[34]);

                    saveGame(2);
                    hasArchive[2] = true;
                    Calendar cal = Calendar.getInstance(TimeZone
                            .getTimeZone("GMT+8:00"));
                    menuItems[2] = new StringBuffer().append(gameMap.mapName)
                            .append("").append(cal.get(Calendar.HOUR_OF_DAY)).append(":")
                            .append(cal.get(Calendar.MINUTE)).toString();
                    saveSettings();
                    player.roleProgress = 1;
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
                    // moveCount 1 marks the immunity offer as owned. It is kept only in the role
                    // record, not in the slot save.
                    player.moveCount = 1;
                    saveRoleData();
                }
                state = 108;
                break;
            case 3 : // 秒杀
                if (DialogScreen.result == -1) {
                    return;
                } else if (DialogScreen.result == 2 || DialogScreen.result == 5) {
                    // Three copies of consumableTable[7] are added, and slot 2 is saved with its
                    // label.
                    for (int m = 0; m < 3; m++) {
                        inventory.addEntity(consumableTable[7]);
                    }
                    saveGame(2);
                    hasArchive[2] = true;
                    Calendar cal = Calendar.getInstance(TimeZone
                            .getTimeZone("GMT+8:00"));
                    menuItems[2] = new StringBuffer().append(gameMap.mapName)
                            .append("").append(cal.get(Calendar.HOUR_OF_DAY)).append(":")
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
            weatherShown = false;
            loadMainImages();
            state = 101;
            switchMusic(0);
        }
    }

    // Party screen: with menuFocus 0 the cursor moves between the rows (cursorRow 0..5),
    // otherwise input goes to the row that was opened.
    private void updatePartyScreen() {
        if (menuFocus == 0) {
            if (isKeyDown(2048)) {

                // Up and down move between the categories. Landing on rows 1, 2 or 3 refreshes the
                // description box for the first entry that page shows.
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
                        itemList = inventory.equipmentGroups;
                    } else {
                        itemList = inventory.consumableGroups;
                    }
                    String tip = "无属性";
                    if (itemList.size() > 0) {
                        selectedEntry = (GoodsEntry) itemList.elementAt(0);
                        tip = selectedEntry.goods.name;
                    }
                    wrapTooltip(tip, bottomRect[2]);
                }
                if (cursorRow == 3) {

                    // The skill row needs at least one skill in the hero's first list, because
                    // element 0 is read without a check.
                    currentSkill = (ItemData) skillLists[currentChar][0]
                            .elementAt(0);
                    wrapTooltip(currentSkill.description, bottomRect[2]);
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
                        itemList = inventory.equipmentGroups;
                    } else {
                        itemList = inventory.consumableGroups;
                    }
                    String tip = "无属性";
                    if (itemList.size() > 0) {
                        selectedEntry = (GoodsEntry) itemList.elementAt(0);
                        tip = selectedEntry.goods.name;
                    }
                    wrapTooltip(tip, bottomRect[2]);
                }
                if (cursorRow == 3) {
                    currentSkill = (ItemData) skillLists[currentChar][0]
                            .elementAt(0);
                    wrapTooltip(currentSkill.description, bottomRect[2]);
                }
            }
            // Confirm opens the page, setting menuFocus to 1, for every row except status.
            // Equipment starts at slot 0, items at the top of the current tab and storage at slot
            // 0.
            if (isKeyDown(32768)) {
                if (cursorRow != 0) {
                    menuFocus = 1;
                }
                if (cursorRow == 1) {
                    equipSlotCursor = 0;
                    updateSlotTooltip();
                }
                if (cursorRow == 2) {
                    itemCursor = 0;
                    itemPageScroll = 0;
                    if (bagTab == 0) {
                        itemList = inventory.equipmentGroups;
                    } else {
                        itemList = inventory.consumableGroups;
                    }
                    String tip = "无属性";
                    if (itemList.size() > 0) {
                        selectedEntry = (GoodsEntry) itemList.elementAt(0);
                        tip = selectedEntry.goods.name;
                    }
                    wrapTooltip(tip, bottomRect[2]);
                }

                if (cursorRow == 5) {
                    archiveIndex = 0;
                }

            }
            // Back leaves the party screen and drops the portrait images.
            if (isKeyDown(524288)) {
                images = null;
                state = 1511;
            }

            // Left and right switch hero on the status, equipment and skill rows, skipping heroes
            // whose inParty is 0. At least one hero must be in the party, or the loop never ends.
            if (cursorRow == 0) {
                if (isKeyDown(8192) || isKeyDown(16384)) {
                    do {
                        currentChar++;
                        if (currentChar > 2) {
                            currentChar = 0;
                        }
                    } while (inParty[currentChar] == 0);
                }

            }
            if (cursorRow == 1) {
                if (isKeyDown(8192) || isKeyDown(16384)) {
                    do {
                        currentChar++;
                        if (currentChar > 2) {
                            currentChar = 0;
                        }

                    } while (inParty[currentChar] == 0);

                    equipSlotCursor = 0;
                    updateSlotTooltip();

                }

            }
            if (cursorRow == 3) {

                if (isKeyDown(8192) || isKeyDown(16384)) {
                    do {
                        currentChar++;
                        if (currentChar > 2) {
                            currentChar = 0;
                        }
                    } while (inParty[currentChar] == 0);
                    skillCursor = 0;
                    currentSkill = (ItemData) skillLists[currentChar][0]
                            .elementAt(skillCursor);
                    wrapTooltip(currentSkill.description, bottomRect[2]);
                }
            }

        } else {
            // With menuFocus non-zero, the handler of the open row takes the keys. The status row
            // reacts only to back.
            switch (cursorRow) {
                case 0 :
                    if (isKeyDown(524288)) {
                        menuFocus = 0;
                    }

                    break;
                case 1 :
                    handleEquipInput();

                    break;
                case 2 :
                    handleItemInput();
                    break;
                case 3 :

                    if (isKeyDown(524288)) {
                        menuFocus = 0;
                    }

                    if (isKeyDown(2048)) {
                        if (skillCursor > 0) {
                            skillCursor--;
                        }
                        currentSkill = (ItemData) skillLists[currentChar][0]
                                .elementAt(skillCursor);
                        wrapTooltip(currentSkill.description, bottomRect[2]);
                    }

                    if (isKeyDown(4096)) {
                        // The skill cursor stays between 0 and the list's last index, with no
                        // scrolling.
                        if (skillCursor < skillLists[currentChar][0].size() - 1) {
                            skillCursor++;
                        }
                        currentSkill = (ItemData) skillLists[currentChar][0]
                                .elementAt(skillCursor);
                        wrapTooltip(currentSkill.description, bottomRect[2]);
                    }

                    if (isKeyDown(8192) || isKeyDown(16384)) {

                        do {
                            currentChar++;
                            if (currentChar > 2) {
                                currentChar = 0;
                            }
                        } while (inParty[currentChar] == 0);

                        skillCursor = 0;
                        currentSkill = (ItemData) skillLists[currentChar][0]
                                .elementAt(skillCursor);
                        wrapTooltip(currentSkill.description, bottomRect[2]);
                    }
                    break;
                case 4 :
                    updateSystemPage();
                    break;
                case 5 :
                    updateSaveLoad();
                    break;
            }
        }
    }

    // Save/load slots: saveLoadTab picks save (0) or load (1), archiveIndex the slot;
    // an occupied slot asks for confirmation first.
    private void updateSaveLoad() {
        if (confirmPending) {
            // Yes either overwrites the slot and relabels it, or loads it through state 2 with
            // previous state 104. That transition releases the running game and loads archiveIndex
            // at fade level 5.
            if (isKeyDown(262144)) {
                confirmPending = false;
                if (confirmOverwrite) {
                    saveGame(archiveIndex);
                    hasArchive[archiveIndex] = true;
                    Calendar cal = Calendar.getInstance(TimeZone
                            .getTimeZone("GMT+8:00"));
                    menuItems[archiveIndex] = new StringBuffer().append(gameMap.mapName)
                            .append("").append(cal.get(Calendar.HOUR_OF_DAY)).append(":")
                            .append(cal.get(Calendar.MINUTE)).toString();
                    saveSettings();
                    showNotice("存档成功", 0, 0, 0, true);
                } else {
                    menuFocus = 0;
                    enterScene(104, 2, 222);
                }
            }
            if (isKeyDown(524288)) {
                confirmPending = false;
            }
            return;
        }
        // Back from the tabs or the slot list returns focus to the category column.
        if (isKeyDown(524288)) {
            menuFocus = 0;
        }
        if (menuFocus == 2) {
            if (isKeyDown(2048)) {
                archiveIndex--;
                if (archiveIndex < 0) {
                    archiveIndex = 0;
                    menuFocus = 1;
                }

            }
            // Down moves through the slots. Saving stops at slot 1, while loading reaches slot 2.
            if (isKeyDown(4096)) {
                if (saveLoadTab == 0) {// 存档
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
                if (saveLoadTab == 0) {// 存档
                    // An occupied slot asks first. layoutDialog prepares the box, and noticeKind 2
                    // makes drawMessages add the yes and no labels; paintHeroPanel draws it while
                    // confirmPending is set.
                    if (hasArchive[archiveIndex]) {
                        confirmPending = true;
                        confirmOverwrite = true;
                        layoutDialog("是否覆盖存档？", screenWidth - 50);
                        noticeKind = 2;
                    } else {
                        saveGame(archiveIndex);
                        hasArchive[archiveIndex] = true;
                        Calendar cal = Calendar.getInstance(TimeZone
                                .getTimeZone("GMT+8:00"));
                        menuItems[archiveIndex] = new StringBuffer().append(gameMap.mapName)
                                .append("").append(cal.get(Calendar.HOUR_OF_DAY)).append(":")
                                .append(cal.get(Calendar.MINUTE)).toString();
                        saveSettings();
                        showNotice("存档成功", 0, 0, 0, true);

                    }
                } else {
                    if (hasArchive[archiveIndex]) {
                        confirmPending = true;
                        confirmOverwrite = false;
                        layoutDialog("是否读取存档？", screenWidth - 50);
                        noticeKind = 2;
                    } else {
                        showNotice("无存档", 0, 0, 0, true);
                    }
                }

            }

        }
        // On the tab row, left picks save, right picks load and down enters the slot list.
        if (menuFocus == 1) {
            if (isKeyDown(8192)) {
                if (saveLoadTab == 1) {
                    saveLoadTab = 0;
                }
            }
            if (isKeyDown(16384)) {
                if (saveLoadTab == 0) {
                    saveLoadTab = 1;
                }
            }

            if (isKeyDown(4096)) {
                menuFocus = 2;
            }

        }

    }

    // System page: scrolls the help text, toggles the music, or returns to the main menu.
    private void updateSystemPage() {
        if (helpOpen) {
            // Help scrolls 4 px per held frame, between the text top and 20 px above the box
            // bottom.
            if (isKeyHeld(4096)
                    && boxY > textRect[1] + textRect[3] - 20 - (detailLines.size() * lineHeight)) {
                boxY -= 4;
            }

            if (isKeyHeld(2048) && boxY < textRect[1]) {
                boxY += 4;
            }
            if (isKeyDown(524288)) {
                helpOpen = false;
            }
        } else if (musicMenuOpen) {
            if (isKeyDown(2048) || isKeyDown(4096)) {
                menuSelection = menuSelection == 0 ? 1 : 0;
            }
            // Choice 0 turns music on and resumes it. Choice 1 turns it off and pauses it.
            if (isKeyDown(32768)) {
                musicMenuOpen = false;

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
                menuFocus = 0;
            }

            if (isKeyDown(2048) && systemCursor > 0) {
                systemCursor--;
            }
            if (isKeyDown(4096) && systemCursor < 2) {
                systemCursor++;
            }
            if (isKeyDown(32768)) {
                if (systemCursor == 1) {
                    musicMenuOpen = true;

                } else if (systemCursor == 0) {
                    returnToMenu();
                    resetKeyState();
                } else if (systemCursor == 2) {
                    helpOpen = true;
                    paginateText(helpTexts[0], textRect[2] - 20, textRect[3]);
                    boxY = textRect[1];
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

    /**
     * Tears down the running game: the player, the map and its triggers, the dialog manager, every
     * NPC after the player, the monsters and the chests are released and their lists cleared. A
     * player and a map must be created again before any map code runs.
     */
    private void releaseResources() {
        if (player != null) {
            Analytics.unload("N01");
        }
        player = null;
        if (gameMap != null) {
            gameMap.reset();
            gameMap.triggers.removeAllElements();
            gameMap.owner = null;
        }
        gameMap = null;
        camp = null;
        dialogScreen.release();
        // Index 0 is the player, so only the NPCs after it are released.
        for (int i = 1; i < allObjects.size(); i++) {
            Npc npc = (Npc) allObjects.elementAt(i);
            npc.release();
        }

        mapNpcs.removeAllElements();
        allObjects.removeAllElements();
        for (int i = 0; i < mapMonsters.size(); i++) {
            Monster monster = (Monster) mapMonsters.elementAt(i);
            monster.release();

        }
        mapMonsters.removeAllElements();

        for (int i = 0; i < chests.size(); i++) {
            Chest chest =  (Chest) chests.elementAt(i);
            chest.release();

        }
        chests.removeAllElements();
        Analytics.flush();
    }

	/**
	 * Handles the item page in three layers, checked from the innermost: the hero chooser, the
	 * use/back popup, then the tabs and the list. Back closes each layer to the one outside it.
	 */
	private void handleItemInput() {
		if (heroMenuOpen) {
			// 选择使用物品的人物
			if (isKeyDown(2048)) {
				--heroIndex;
				if (heroIndex < 0) {
					heroIndex = heroNames.size() - 1;
				}
			}
			if (isKeyDown(4096)) {
				++heroIndex;
				if (heroIndex > heroNames.size() - 1) {
					heroIndex = 0;
				}
			}
			if (isKeyDown(32768)) {
				int target = 0;
				// The chosen name is matched against heroes to get the hero index.
				while (target < heroes.length
						&& !heroes[target].name.equals((String) heroNames.elementAt(heroIndex))) {
					++target;
				}
				// Equipping needs the hero's level to be at least the item's. Items with owner
				// 0..2 fit only that hero, and higher owner values fit anyone.
				if (bagTab == 0) {
					// 装备
					if (heroes[target].level < selectedEntry.goods.level) {
						showNotice("等级不够", 0, 0, 0, true);
					} else if (selectedEntry.goods.owner <= 2 && selectedEntry.goods.owner != target) {
						showNotice("专属物品，此人不可使用", 0, 0, 0, true);
					} else {
						// The item leaves the inventory and any item already in that slot goes
						// back into it, so nothing is lost in the swap.
						inventory.removeEntity(selectedEntry.goods);
						// 交换
						if (equipSlots[target][selectedEntry.goods.slot] != null) {
							inventory.addEntity(equipSlots[target][selectedEntry.goods.slot]);
						}
						equipSlots[target][selectedEntry.goods.slot] = (GoodsItem) selectedEntry.goods;

						//重置一下
						heroMenuOpen = false;
						itemMenuOpen = false;
						showNotice("已装备", 0, 0, 0, true);
						clampItemCursor();
					}
				} else {
					// 消耗品使用
					if (selectedEntry.goods.kind != 7) {
						// Every consumable kind except 7 is removed and restores hp, mp and rage,
						// each capped at its maximum.
						inventory.removeEntity(selectedEntry.goods);

						heroes[target].hp += selectedEntry.goods.hpRestore;
						// HP and MP are capped at the base maximum plus the bonus. Energy is
						// capped at maxRage alone.
						if (heroes[target].hp > heroes[target].baseHp
								+ heroes[target].hpBonus()) {
							heroes[target].hp = heroes[target].baseHp
							+ heroes[target].hpBonus();
						}
						heroes[target].mp += selectedEntry.goods.mpRestore;
						if (heroes[target].mp > heroes[target].baseMp
								+ heroes[target].mpBonus()) {
							heroes[target].mp = heroes[target].baseMp
							+ heroes[target].mpBonus();
						}
						heroes[target].rage += selectedEntry.goods.energyRestore;
						if (heroes[target].rage > heroes[target].maxRage) {
							heroes[target].rage = heroes[target].maxRage;
						}

						//重置一下
						heroMenuOpen = false;
						itemMenuOpen = false;
						showNotice("已使用", 0, 0, 0, true);
						clampItemCursor();
					} else {
						showNotice("该道具无法使用", 0, 0, 0, true);
					}

				}
			}
			if (isKeyDown(524288)) {
				heroMenuOpen = false;
				itemMenuOpen = false;
			}
		} else if (itemMenuOpen) {
			if (isKeyDown(2048) || isKeyDown(4096)) {
				itemOptionIndex = (itemOptionIndex + 1) % 2;
			}
			if (isKeyDown(32768)) {
				switch (itemOptionIndex) {
				case 0:
					// 使用
					heroMenuOpen = true;
					itemMenuOpen = false;
					heroIndex = 0;
					heroNames = new Vector();

					for (int i = 0; i < inParty.length; i++) {
						if (inParty[i] == 1) {
							heroNames.addElement(heroes[i].name);
						}
					}
					break;
				case 1:
					// 不使用
					itemMenuOpen = false;
					itemOptionIndex = 0;
					break;

				default:
					break;
				}

			}
		} else {
			if (isKeyDown(524288)) {
				menuFocus = 0;
			}

			//处理物品列表中
			if (menuFocus == 2) {
				if (itemList.size() > 0) {
					if (isKeyDown(2048)) {
						--itemCursor;
						// Moving above the first entry hands focus back to the tab row, which is
						// menuFocus 1.
						if (itemCursor < 0) {
							itemCursor = 0;
							menuFocus = 1;
						}
						// Up scrolls the three-row window back once the cursor is within size - 3.
						// With 6 entries, moving to index 3 or lower decreases itemPageScroll.
						if (itemCursor <= itemList.size() - 3) {
							if (itemPageScroll > 0) {
								--itemPageScroll;
							}
						}
						//更新介绍
						String info = "\u65e0\u5c5e\u6027";
						if (itemList.size() > 0) {
							selectedEntry = (GoodsEntry) itemList.elementAt(itemCursor);
							info = selectedEntry.goods.description;

						}
						wrapTooltip(info, bottomRect[2]);
					}
					if (isKeyDown(4096)) {
						if (itemCursor < itemList.size() - 1) {
							++itemCursor;
						}
						// Down scrolls once the cursor reaches index 2, up to size - 3, so the
						// cursor stays on the middle row while the list can still move.
						if (itemCursor >= 2) {
							if (itemPageScroll < itemList.size() - 3) {
								++itemPageScroll;
							}
						}
						//更新介绍
						String info = "\u65e0\u5c5e\u6027";
						if (itemList.size() > 0) {
							selectedEntry = (GoodsEntry) itemList.elementAt(itemCursor);
							info = selectedEntry.goods.description;
						}
						wrapTooltip(info, bottomRect[2]);
					}
					if (isKeyDown(32768)) {
						itemMenuOpen = true;
					}
				}
			}

			//处理物品中
			if (menuFocus == 1) {
				//处理tab键部分
				if (isKeyDown(8192)) {
					if (bagTab == 1) {
						bagTab = 0;
					}
					if (bagTab == 0) {
						itemList = inventory.equipmentGroups;
					} else {
						itemList = inventory.consumableGroups;
					}
					//更新介绍
					String info = "\u65e0\u5c5e\u6027";
					if (itemList.size() > 0) {
						selectedEntry = (GoodsEntry) itemList.elementAt(0);
						info = selectedEntry.goods.description;
					}
					wrapTooltip(info, bottomRect[2]);
				}
				if (isKeyDown(16384)) {
					if (bagTab == 0) {
						bagTab = 1;
					}
					if (bagTab == 0) {
						itemList = inventory.equipmentGroups;
					} else {
						itemList = inventory.consumableGroups;
					}
					//更新介绍
					String info = "\u65e0\u5c5e\u6027";
					if (itemList.size() > 0) {
						selectedEntry = (GoodsEntry) itemList.elementAt(0);
						info = selectedEntry.goods.description;
					}
					wrapTooltip(info, bottomRect[2]);
				}

				//判断向下移动焦点
				if (isKeyDown(4096)) {
					//首先判断列表大小
					if (itemList.size() > 0) {
						menuFocus = 2;
					}
				}
			}
		}
	}

	/**
	 * 物品列表变化后修正光标和滚动位置，并更新介绍
	 */
	private void clampItemCursor() {
		if (itemCursor > itemList.size() - 1) {
			--itemCursor;
		}
		if (itemCursor < 0) { //当且仅当列表长度为0时itemCursor才会小于0
			itemCursor = 0;
			menuFocus = 1;
		}
		if (itemPageScroll > itemList.size() - 3) {
			if (itemPageScroll > 0) {
				--itemPageScroll;
			}
		}
		String info = "\u65e0\u5c5e\u6027";
		if (itemList.size() > 0) {
			selectedEntry = (GoodsEntry) itemList.elementAt(itemCursor);
			info = selectedEntry.goods.description;
		}
		wrapTooltip(info, bottomRect[2]);
	}

	/**
	 * Handles the equipment page at three levels: the slot list, the change/remove/back popup for
	 * a slot, and the list of fitting items. Each confirm or back moves between these levels.
	 */
	private void handleEquipInput() {
		if (equipListOpen) {
			//正在选择要穿上的装备
			if (isKeyDown(2048)) {
				//滚动装备列表
				if (bagSelect > 0) {
					--bagSelect;
				}
				// The four-row window scrolls back once bagSelect is within size - 5. With 8 items
				// that is index 3 or lower.
				if (bagSelect <= itemList.size() - 5) {
					if (bagScroll > 0) {
						--bagScroll;
					}
				}
				//更新介绍
				String info = "\u65e0\u5c5e\u6027";
				if (itemList.size() > 0) {
					selectedEntry = (GoodsEntry) itemList.elementAt(bagSelect);
					info = selectedEntry.goods.description;
				}
				wrapTooltip(info, bottomRect[2]);
			}
			if (isKeyDown(4096)) {
				if (bagSelect < itemList.size() - 1) {
					++bagSelect;
				}
				// Down scrolls once bagSelect reaches 4, up to size - 4.
				if (bagSelect >= 4) {
					if (bagScroll < itemList.size() - 4) {
						++bagScroll;
					}
				}
				//更新介绍
				String info = "\u65e0\u5c5e\u6027";
				if (itemList.size() > 0) {
					selectedEntry = (GoodsEntry) itemList.elementAt(bagSelect);
					info = selectedEntry.goods.description;
				}
				wrapTooltip(info, bottomRect[2]);
			}
			if (isKeyDown(32768)) {
				// Only the level is checked here, because listEquippableItems already holds only
				// items for this hero and slot.
				if (selectedEntry.goods.level > heroes[currentChar].level) {
					showNotice("等级不够", 0, 0, 0, true);
				} else {

					//交换，并且重置状态
					inventory.removeEntity(selectedEntry.goods);
					// 交换
					if (equipSlots[currentChar][equipSlotCursor] != null) {
						inventory.addEntity(equipSlots[currentChar][equipSlotCursor]);
					}
					equipSlots[currentChar][equipSlotCursor] = (GoodsItem) selectedEntry.goods;
					equipListOpen = false;
					equipMenuOpen = false;
				}
			}
			if (isKeyDown(524288)) {
				//返回到装备格子列表
				equipListOpen = false;
				equipMenuOpen = false;
				String info = "\u65e0\u5c5e\u6027";
				//更新介绍为当前
				if (equipSlots[currentChar][equipSlotCursor] != null) {
					info = equipSlots[currentChar][equipSlotCursor].description;
				}
				wrapTooltip(info, bottomRect[2]);
			}
		} else {
			if (equipMenuOpen) {
				if (isKeyDown(2048)) {
					if (equipMenuIndex > 0)
						--equipMenuIndex;
				}
				if (isKeyDown(4096)) {
					if (equipMenuIndex < 2)
						++equipMenuIndex;
				}
				if (isKeyDown(32768)) {
					switch (equipMenuIndex) {
					case 0:
						itemList = listEquippableItems(currentChar, equipSlotCursor);
						String info = "\u65e0\u5c5e\u6027";
						if (itemList.size() > 0) {
							selectedEntry = (GoodsEntry) itemList.elementAt(0);
							info = selectedEntry.goods.description;
							equipListOpen = true;
							bagSelect = 0;
							bagScroll = 0;
							wrapTooltip(info, bottomRect[2]);
						} else {
							showNotice("没有合适装备", 0, 0, 0, true);
						}
						break;
					case 1:
						// Removing puts the item back into the inventory and refreshes the slot
						// description.
						if (equipSlots[currentChar][equipSlotCursor] != null) {
							//卸下装备
							inventory.addEntity(equipSlots[currentChar][equipSlotCursor]);
							equipSlots[currentChar][equipSlotCursor] = null;
							equipMenuOpen = false;
							updateSlotTooltip();
						}
						break;
					case 2:
						//返回
						equipMenuOpen = false;
						break;

					default:
						break;
					}
				}
			} else {
				if (isKeyDown(524288)) {
					menuFocus = 0;
				}


				if (isKeyDown(2048)) {
					if (equipSlotCursor > 0) {
						--equipSlotCursor;
					}
					updateSlotTooltip();

				}
				if (isKeyDown(4096)) {
					if (equipSlotCursor < 4) {
						++equipSlotCursor;
					}
					updateSlotTooltip();
				}
				if (isKeyDown(32768)) {
					equipMenuOpen = true;
				}

				//处理左右切Hero
				if (isKeyDown(8192)
						|| isKeyDown(16384)) {

					do {
						++currentChar;
						if (currentChar > 2) {
							currentChar = 0;
						}
					} while (inParty[currentChar] == 0);
					equipSlotCursor = 0;
					//重置介绍
					String info = "\u65e0\u5c5e\u6027";
					if (equipSlots[currentChar][equipSlotCursor] != null) {
						info = equipSlots[currentChar][equipSlotCursor].description;
					}
					wrapTooltip(info, bottomRect[2]);
				}

			}

		}
	}

	/**
	 * 更新介绍为当前装备格子中的装备
	 */
	private void updateSlotTooltip() {
		String info = "\u65e0\u5c5e\u6027";
		if (equipSlots[currentChar][equipSlotCursor] != null) {
			info = equipSlots[currentChar][equipSlotCursor].description;
		}
		wrapTooltip(info, bottomRect[2]);
	}

	/**
	 * 列出某人物在某个装备格子上可用的所有装备
	 * @param hero 人物
	 * @param slot 装备格子
	 * @return 可用装备列表
	 */
	private Vector listEquippableItems(int hero, int slot) {
		Vector ret = new Vector();
		for (int i = 0; i < inventory.equipmentGroups.size(); ++i) {
			GoodsEntry entry = (GoodsEntry) inventory.equipmentGroups.elementAt(i);
			// 专属判定，3表示通用
			if ((entry.goods.owner == hero || entry.goods.owner == 3) && entry.goods.slot == slot) {
				ret.addElement(entry);
			}
		}
		return ret;
	}

	/**
	 * Paints the shop of state 49 over the map: the three-button main menu, or the buy or sell
	 * list with scroll bar, description and gold, plus the trade prompt when confirmingTrade is
	 * set. Buy lists hold Goods, and sell lists hold GoodsEntry with a count.
	 */
	private void paintShop( Graphics g, int xOffset, int yOffset, int w, int h, int index) {

		//xOffset,即内容部分的起始x点
		//总的背景
		drawScreen(g);

		if (shopMainMenu) {
			drawFrame(g, xOffset, yOffset, hudRect);
			for (int i = 0; i < dotPositions.length; i++) {
				paintTabButton(g, xOffset
						+ dotPositions[i][0] + hudRect[0], yOffset
						+ dotPositions[i][1] + hudRect[1], dotSize[0], dotSize[1], i == menuTab);
				fontRenderer.drawText(g, buyOptions[i], GameCanvas.screenWidth / 2 - (buyOptions[i].length()
						* (fontRenderer.charWidth + 4) - 4) / 2, yOffset + dotPositions[i][1] + 5
						+ hudRect[1], 4);
			}
		} else {
			drawBackground(g, xOffset, yOffset, w, h);
			drawRoundBoxAt(g, xOffset, yOffset, listBounds);

			//绘制列表，根据数据分类
			for (int i = 0; i < entryPositions.length; i++) {

				paintTabButton(g, xOffset
						+ entryPositions[i][0], yOffset
						+ entryPositions[i][1], entrySize[0], entrySize[1], listCursor == i + itemScroll );

				// Rows past the end of the list keep their bar but get no text.
				if (itemScroll + i < itemList.size()) {
					if (menuTab == 0) {
						//购买列表
						Goods item = (Goods) itemList
						.elementAt(itemScroll + i);
						g.setColor(0xffffff);
						g.drawString(item.name, xOffset
								+ entryPositions[i][0] + 16, yOffset
								+ entryPositions[i][1] + (entrySize[1] - lineHeight) / 2 + 2, 0);
					} else {
						//出售列表
						GoodsEntry entry = (GoodsEntry) itemList
						.elementAt(itemScroll + i);
						g.setColor(0xffffff);
						g.drawString(entry.goods.name + "x" + entry.count, xOffset
								+ entryPositions[i][0] + 16, yOffset
								+ entryPositions[i][1] + (entrySize[1] - lineHeight) / 2 + 2, 0);
					}
				}
			}

			//绘制滚动条
			drawScrollBar( g, xOffset + scrollBarBounds[0], yOffset
					+ scrollBarBounds[1], scrollBarBounds[2], scrollBarBounds[3],
					listCursor, itemList.size() > 3 ? itemList.size() : 3,
					visibleRows, itemScroll);

			//绘制信息
			drawDarkFrame(g, xOffset, yOffset, footerRect);

			//绘制物品说明
			for (int i = 0; i < infoLines.size(); i++) {
				String s = (String) infoLines.elementAt(i);
				g.setColor(0xffffff);
				g.drawString(s
						, xOffset+ footerRect[0] + 5, yOffset
						+ footerRect[1] + 3 + i * (lineHeight),
						0);
			}

			//在底部显示金钱
			g.drawString("\u91d1\u94b1\uff1a" + Unit.gold, xOffset+ footerRect[0],
					yOffset+ footerRect[1] + footerRect[3],
					0);
		}

		if (confirmingTrade) {
			drawRoundBoxRect(g, dialogRect);

			// paint help message
			g.setColor(0xffffff);

			// colorCodes is read with one running index across every line of noticeLines, so it needs
			// at least one entry per character drawn. charIndex restarts at 0 on each paint, and a
			// colour set by a code stays in force for the characters after it.
			charIndex = 0;
			for (int i = 0; i < noticeLines.size(); i++) {
				String line = (String) noticeLines.elementAt(i);
				// Each line is centred within textWidth.
				int dx = textX
				+ (textWidth - font.stringWidth(line)) / 2;
				for (int j = 0; j < line.length(); j++) {
					char c = line.charAt(j);
					// 颜色控制码
					if (CharUtil.colorIndex(colorCodes[charIndex]) != -1) {
						g.setColor(CharUtil.colors[CharUtil.colorIndex(colorCodes[charIndex])]);
					}
					g.drawChar(c, dx, dialogRect[1] + 10 + i
							* font.getHeight(), 0);
					dx += g.getFont().charWidth(c);
					charIndex++;
				}

			}

			g.setColor(0xffffff);
			g.drawString("\u786e\u5b9a", dialogRect[0] + 5, dialogRect[1]
			                                                                                + dialogRect[3] - lineHeight - 2, 0);
			g.drawString("\u53d6\u6d88", dialogRect[0] + dialogRect[2]
			                                                                                                   - font
			                                                                                                   .stringWidth("\u53d6\u6d88") - 5, dialogRect[1]
			                                                                                                                                                + dialogRect[3] - lineHeight - 2,
			                                                                                                                                                0);


		}
	}

	/**
	 * Builds a bar of width w from 12 px pieces of barImages: the left cap, (w - 24) / 12 middle
	 * cells, and the cap mirrored on the right. For w 96 that is six cells covering 12..84 and the
	 * right cap at 84.
	 */
	private void paintTabButton( Graphics g, int dx, int dy, int w, int h, boolean selected) {
		Image img;
		if (selected) {
			img = barImages[1];
		} else {
			img = barImages[0];
		}

		int cellCount = (w - 12 * 2) / 12;
		for (int i = 0; i < cellCount; i++) {
			drawImageClipped( g, img, 12, 0, 12, img.getHeight(), Sprite.TRANS_NONE, dx + 12
					+ i * 12, dy, 0);
		}
		// 两端
		drawImageClipped( g, img, 0, 0, 12, img.getHeight(),
				Sprite.TRANS_NONE, dx, dy, 0);

		// 右端为左端的镜像
		drawImageRegion(g, img, 0, 0, 12, img.getHeight(),
				Sprite.TRANS_MIRROR, dx + w - 12, dy, 0);

	}

	/**
	 * Paints the party panel: background, category tabs, the page chosen by tabIdx (cursorRow),
	 * the storage confirm box if one is pending, and a hint icon in the bottom-right corner.
	 */
	private void paintHeroPanel(Graphics g, int x, int y, int w, int h, int tabIdx) {
		drawBackground(g, x, y, dialogBounds[2],
				dialogBounds[3]);

		// 分类
		drawTabList(g, x, y, titleBarBounds, 0);

		// 具体内容
		switch (tabIdx) {
		case 0:
			drawStatusPanel(g, x, y);
			break;
		case 1:
			drawEquipPanel(g, x, y);
			break;
		case 2:
			drawItemPanel(g, x, y);
			break;
		case 3:
			drawSkillPanel(g, x, y);
			break;
		case 4:
			drawSystemPanel(g, x, y);
			break;
		case 5:
			drawStoragePanel(g, x, y);
			break;
		default:
			break;
		}

		if (confirmPending) {
			drawMessages(g);
		}

		// hint
		drawImageClipped(g,
				iconImage, 10, 0, 10, 11, Sprite.TRANS_NONE, x + dialogBounds[2] - 10 - 4, y
				+ dialogBounds[3] - 11 - 4, 0);

	}

	//处理购买经验或着购买套装
	private void paintPurchaseDialog( Graphics g, int x, int y, int w, int h) {
		// Paints the four purchase offers of state 108, centred, and redraws the one at menuIndex
		// in black with a tip line below it. Offers 1 and 2 show their tip only once owned
		// (roleProgress or moveCount is 1). The third offer also shows one of two markers chosen
		// by player.visible.
		drawBackground(g, x, y, dialogBounds[2],
				dialogBounds[3]);
		// Rows are lineHeight + 3 apart from screenHeight / 2 - 80, and centring counts
		// cjkCharWidth per character.
		String[] options={"\u8d2d\u4e70\u91d1\u94b1\u7ecf\u9a8c", "\u8d2d\u4e70\u5957\u88c5",
				"\u5f00\u542f\u514d\u75ab\u602a", "\u79d2\u6740\u9053\u5177"};
		String[] tips={"\u53ef\u91cd\u590d\u8d2d\u4e70", "\u5df2\u8d2d\u4e70\u53ef\u4f7f\u7528",
				"\u5df2\u8d2d\u4e70\u8bf7\u8bbe\u7f6e", "\u53ef\u91cd\u590d\u8d2d\u4e70"};

		//绘制四个选项的信息
		g.setColor(0xffffff);
		//绘制金钱经验
		g.drawString(options[0], (GameCanvas.screenWidth - cjkCharWidth * options[0].length()) / 2, GameCanvas.screenHeight / 2 - 80
				+ 0 * ( lineHeight + 3), 0);
		//绘制套装
		g.drawString(options[1], (GameCanvas.screenWidth - cjkCharWidth * options[1].length()) / 2, GameCanvas.screenHeight / 2 - 80
				+ 1 * ( lineHeight + 3), 0);
		//免疫怪
		g.drawString(options[2], (GameCanvas.screenWidth - cjkCharWidth * options[2].length()) / 2, GameCanvas.screenHeight / 2 - 80
				+ 2 * ( lineHeight + 3), 0);
		//秒杀道具
		g.drawString(options[3], (GameCanvas.screenWidth - cjkCharWidth * options[3].length()) / 2, GameCanvas.screenHeight / 2 - 80
				+ 3 * ( lineHeight + 3), 0);

		//特殊处理，免疫怪
		if(player.moveCount==1){
			//已购买免疫怪时显示开关状态
			if(player.visible){
				g.drawString("(\u5f00)", (GameCanvas.screenWidth - cjkCharWidth * options[2].length()) / 2+cjkCharWidth*options[2].length(), GameCanvas.screenHeight / 2 - 80
						+ 2 * ( lineHeight + 3), 0);
			}else if(!player.visible){
				g.drawString("(\u5173)", (GameCanvas.screenWidth - cjkCharWidth * options[2].length()) / 2+cjkCharWidth*options[2].length(), GameCanvas.screenHeight / 2 - 80
						+ 2 * ( lineHeight + 3), 0);
			}

		}

		g.setColor(0x000000);
		//高亮当前选项
		switch (menuIndex) {
		case 0:
			//绘制金额买经验
			g.drawString(options[0], (GameCanvas.screenWidth - cjkCharWidth
					* options[0].length()) / 2, GameCanvas.screenHeight
					/ 2 - 80 + 0 * (lineHeight + 3),
					0);
			//绘制Tips
			g.setColor(0x0000ff);
			// Tips sit three lines below the last offer.
			g.drawString(tips[0], (GameCanvas.screenWidth - cjkCharWidth
					* tips[0].length()) / 2, GameCanvas.screenHeight
					/ 2 - 80 + 3 * (lineHeight + 3) + 3
					* lineHeight,
					0);
			break;
		case 1:
			//绘制套装
	
			g.drawString(options[1], (GameCanvas.screenWidth - cjkCharWidth
					* options[1].length()) / 2, GameCanvas.screenHeight
					/ 2 - 80 + 1 * (lineHeight + 3),
					0);
			if(player.roleProgress==1){
				//绘制Tips
				g.setColor(0x0000ff);

				g.drawString(tips[1], (GameCanvas.screenWidth - cjkCharWidth
						* tips[1].length()) / 2, GameCanvas.screenHeight
						/ 2 - 80 + 3 * (lineHeight + 3) + 3
						* lineHeight,
						0);
			}			
			break;
		case 2:
			//绘制免疫怪
	
			g.drawString(options[2], (GameCanvas.screenWidth - cjkCharWidth
					* options[2].length()) / 2, GameCanvas.screenHeight
					/ 2 - 80 + 2 * (lineHeight + 3),
					0);
			if(player.moveCount==1){
				//绘制Tips
				g.setColor(0x0000ff);

				g.drawString(tips[2], (GameCanvas.screenWidth - cjkCharWidth
						* tips[2].length()) / 2, GameCanvas.screenHeight
						/ 2 - 80 + 3 * (lineHeight + 3) + 3
						* lineHeight,
						0);
				//显示开关状态
				if(player.visible){
					g.drawString("(\u5f00)", (GameCanvas.screenWidth - cjkCharWidth * options[2].length()) / 2+cjkCharWidth*options[2].length(), GameCanvas.screenHeight / 2 - 80
							+ 2 * ( lineHeight + 3), 0);
				}else if(!player.visible){
					g.drawString("(\u5173)", (GameCanvas.screenWidth - cjkCharWidth * options[2].length()) / 2+cjkCharWidth*options[2].length(), GameCanvas.screenHeight / 2 - 80
							+ 2 * ( lineHeight + 3), 0);
				}

			}			
			break;
		case 3:
			//绘制秒杀道具

			g.drawString(options[3], (GameCanvas.screenWidth - cjkCharWidth
					* options[3].length()) / 2, GameCanvas.screenHeight
					/ 2 - 80 + 3 * (lineHeight + 3),
					0);
			//绘制Tips
			g.setColor(0x0000ff);

			g.drawString(tips[3], (GameCanvas.screenWidth - cjkCharWidth
					* tips[3].length()) / 2, GameCanvas.screenHeight
					/ 2 - 80 + 3 * (lineHeight + 3) + 3
					* lineHeight,
					0);
			break;

		default:
			break;
		}

		// hint
		drawImageClipped(g,
				iconImage, 10, 0, 10, 11, 0, x + dialogBounds[2] - 10 - 4, y
				+ dialogBounds[3] - 11 - 4, 0);
	}

    /**
     * Paints the storage page: the save and load tabs, then the three slots with their saved
     * labels or a placeholder.
     */
    private void drawStoragePanel(Graphics g, int dx, int dy) {
        drawFrame(g, dx, dy, frameRect);
        for (int i = 0; i < markerPositions.length; i++) {
            if (saveLoadTab == i) {
                // The marked tab shows buttonImages[2] only while menuFocus is 1, otherwise
                // buttonImages[1].
                if (menuFocus == 1)
                    g.drawImage(buttonImages[2], dx + markerPositions[i][0], dy + markerPositions[i][1], 0);
                else
                    g.drawImage(buttonImages[1], dx + markerPositions[i][0], dy + markerPositions[i][1], 0);
            } else {
                g.drawImage(buttonImages[0], dx + markerPositions[i][0], dy + markerPositions[i][1], 0);
            }
            fontRenderer.drawText(g, storageLabels[i], dx + markerPositions[i][0] + 6, dy + markerPositions[i][1] + 4, 0);
        }
        drawFrame(g, dx, dy, contentRect);
        for (int j = 0; j < archiveSlots.length; j++) {
            Image bar;
            // A slot is highlighted only while menuFocus is 2.
            if (archiveIndex == j && menuFocus == 2) {
                bar = barImages[1];
            } else {
                bar = barImages[0];
            }
            int middleCount = (archiveCell[0] - 24) / 12;
            for (int k = 0; k < middleCount; k++) {
                drawImageClipped(g, bar, 12, 0, 12, bar.getHeight(), Sprite.TRANS_NONE,
                    dx + archiveSlots[j][0] + 12 + k * 12, dy + archiveSlots[j][1], 0);
            }
            drawImageClipped(g, bar, 0, 0, 12, bar.getHeight(), Sprite.TRANS_NONE,
                dx + archiveSlots[j][0], dy + archiveSlots[j][1], 0);
            drawImageRegion(g, bar, 0, 0, 12, bar.getHeight(), Sprite.TRANS_MIRROR,
                dx + archiveSlots[j][0] + archiveCell[0] - 12, dy + archiveSlots[j][1], 0);
            if (hasArchive[j]) {
                g.setColor(0xffffff);
                g.drawString(menuItems[j], dx + archiveSlots[j][0] + (archiveCell[0] - font.stringWidth(menuItems[j])) / 2, dy + archiveSlots[j][1] + 2, 0);
            } else {
                g.setColor(0xffffff);
                g.drawString("无存档", dx + archiveSlots[j][0] + 13, dy + archiveSlots[j][1] + 2, 0);
            }
        }
    }

    /**
     * Paints the three system buttons, the music popup and, while it is open, the help text
     * clipped 10 px inside textRect and offset by boxY.
     */
    private void drawSystemPanel(Graphics g, int dx, int dy) {
        for (int i = 0; i < mainButtons.length; i++) {
            drawButtonBar(g, dx + mainButtons[i][0], dy + mainButtons[i][1], mainCell[0], mainCell[1], i == systemCursor);
            g.setColor(0xffffff);
            fontRenderer.drawText(g, mainMenuLabels[i],
                dx + mainButtons[i][0] + (mainCell[0] - mainMenuLabels[i].length() * fontRenderer.charWidth) / 2,
                dy + mainButtons[i][1] + (mainCell[1] - 14) / 2, 0);
        }
        // The popup hangs off the second button. Its loop length comes from itemUseOptions, but
        // its labels come from onOffLabels, so both must stay the same length.
        if (musicMenuOpen) {
            int popupX = dx + mainButtons[1][0] + 30;
            int popupY = dy + mainButtons[1][1] + 10;
            drawFrameRect(g, popupX, popupY, 44, 48);
            for (int k = 0; k < itemUseOptions.length; k++) {
                if (menuSelection == k) {
                    g.drawImage(buttonImages[2], popupX + 2, popupY + 2 + k * 22, 0);
                } else {
                    g.drawImage(buttonImages[0], popupX + 2, popupY + 2 + k * 22, 0);
                }
                g.setColor(0xffffff);
                fontRenderer.drawText(g, onOffLabels[k], popupX + (44 - fontRenderer.charWidth) / 2, popupY + 4 + k * 22, 0);
            }
        }
        if (helpOpen) {
            drawDarkFrame(g, dx, dy, textRect);
            g.setClip(dx + textRect[0] + 10, dy + textRect[1] + 10, textRect[2] - 20, textRect[3] - 20);
            g.setColor(0xffffff);
            for (int line = 0; line < detailLines.size(); line++) {
                g.drawString((String) detailLines.elementAt(line), dx + textRect[0] + 10, dy + boxY + line * lineHeight + 10, 0);
            }
        }
    }

    /**
     * Paints the hero's name as two stacked characters on the left, up to four skills from list 0,
     * and the description box. Names need at least two characters for the substrings.
     */
    private void drawSkillPanel(Graphics g, int dx, int dy) {
        drawFrame(g, dx, dy, charRect);
        fontRenderer.drawText(g, heroes[currentChar].name.substring(0, 1), dx + charRect[0] + 2, dy + charRect[1] + 40, 8);
        fontRenderer.drawText(g, heroes[currentChar].name.substring(1, 2), dx + charRect[0] + 2, dy + charRect[1] + charRect[3] - 40 - 14, 8);
        for (int i = 0; i < charSlots.length; i++) {
            // The highlighted row is the one equal to skillCursor.
            drawButtonBar(g, dx + charSlots[i][0], dy + charSlots[i][1], charCell[0], charCell[1], i == skillCursor);
            if (i < skillLists[currentChar][0].size()) {
                ItemData skill = (ItemData) skillLists[currentChar][0].elementAt(i);
                g.setColor(0xffffff);
                g.drawString(skill.name, dx + charSlots[i][0] + (charCell[0] - font.stringWidth(skill.name)) / 2, dy + charSlots[i][1] + (charCell[1] - font.getHeight()) / 2 + 2, 0);
            }
        }
        drawDarkFrame(g, dx, dy, bottomRect);
        for (int j = 0; j < infoLines.size(); j++) {
            String info = (String) infoLines.elementAt(j);
            g.setColor(0xffffff);
            g.drawString(info, dx + bottomRect[0] + 5, dy + bottomRect[1] + 3 + j * lineHeight, 0);
        }
    }

    /**
     * Paints the item page: the tabs, three rows from itemPageScroll, the scroll bar, the
     * description and the popups opened by handleItemInput.
     */
    private void drawItemPanel(Graphics g, int dx, int dy) {
        drawFrame(g, dx, dy, infoRect);
        for (int i = 0; i < smallIconPositions.length; i++) {
            if (bagTab == i) {
                if (menuFocus == 1)
                    g.drawImage(buttonImages[2], dx + smallIconPositions[i][0], dy + smallIconPositions[i][1], 0);
                else
                    g.drawImage(buttonImages[1], dx + smallIconPositions[i][0], dy + smallIconPositions[i][1], 0);
            } else {
                g.drawImage(buttonImages[0], dx + smallIconPositions[i][0], dy + smallIconPositions[i][1], 0);
            }
            fontRenderer.drawText(g, bagTabs[i], dx + smallIconPositions[i][0] + 6, dy + smallIconPositions[i][1] + 4, 0);
        }
        drawFrame(g, dx, dy, detailRect);
        for (int i = 0; i < itemSlots.length; i++) {
            Image bar;
            // itemCursor is an absolute list index; row i shows entry i + itemPageScroll.
            if (itemCursor == i + itemPageScroll && menuFocus == 2) {
                bar = barImages[1];
            } else {
                bar = barImages[0];
            }
            int middleCount = (badgeSize[0] - 24) / 12;
            for (int k = 0; k < middleCount; k++) {
                drawImageClipped(g, bar, 12, 0, 12, bar.getHeight(), Sprite.TRANS_NONE,
                    dx + itemSlots[i][0] + 12 + k * 12, dy + itemSlots[i][1], 0);
            }
            drawImageClipped(g, bar, 0, 0, 12, bar.getHeight(), Sprite.TRANS_NONE,
                dx + itemSlots[i][0], dy + itemSlots[i][1], 0);
            drawImageRegion(g, bar, 0, 0, 12, bar.getHeight(), Sprite.TRANS_MIRROR,
                dx + itemSlots[i][0] + badgeSize[0] - 12, dy + itemSlots[i][1], 0);
            if (i + itemPageScroll < itemList.size()) {
                GoodsEntry entry = (GoodsEntry) itemList.elementAt(i + itemPageScroll);
                g.setColor(0xffffff);
                g.drawString(entry.goods.name + "x" + entry.count, dx + itemSlots[i][0] + 4, dy + itemSlots[i][1] + (badgeSize[1] - font.getHeight()) / 2 + 2, 0);
            }
        }
        drawScrollBar(g, dx + itemPopupRect[0], dy + itemPopupRect[1], itemPopupRect[2], itemPopupRect[3],
            itemCursor, itemList.size() > 3 ? itemList.size() : 3, bagColumns, itemPageScroll);
        drawDarkFrame(g, dx, dy, bottomRect);
        for (int j = 0; j < infoLines.size(); j++) {
            String info = (String) infoLines.elementAt(j);
            g.setColor(0xffffff);
            g.drawString(info, dx + bottomRect[0] + 5, dy + bottomRect[1] + 3 + j * lineHeight, 0);
        }
        if (itemMenuOpen) {
            // The popup is placed against the visible row, so itemCursor minus itemPageScroll must
            // lie between 0 and 2 whenever itemMenuOpen is set, or itemSlots is indexed out of
            // bounds.
            int popupX = dx + itemSlots[itemCursor - itemPageScroll][0] + 30;
            int popupY = dy + itemSlots[itemCursor - itemPageScroll][1] + 10;
            drawFrameRect(g, popupX, popupY, 44, 48);
            for (int k = 0; k < itemUseOptions.length; k++) {
                if (itemOptionIndex == k) {
                    g.drawImage(buttonImages[2], popupX + 2, popupY + 2 + k * 22, 0);
                } else {
                    g.drawImage(buttonImages[0], popupX + 2, popupY + 2 + k * 22, 0);
                }
                fontRenderer.drawText(g, itemUseOptions[k], popupX + 2 + 6, popupY + 2 + k * 22 + 4, 0);
            }
        }
        if (heroMenuOpen) {
            int popupX = dx + itemSlots[itemCursor - itemPageScroll][0] + 30;
            int popupY = dy + itemSlots[itemCursor - itemPageScroll][1] + 10;
            // The hero popup grows 22 px per name, plus 4.
            drawFrameRect(g, popupX, popupY, 44, heroNames.size() * 22 + 4);
            for (int k = 0; k < heroNames.size(); k++) {
                if (heroIndex == k) {
                    g.drawImage(buttonImages[2], popupX + 2, popupY + 2 + k * 22, 0);
                } else {
                    g.drawImage(buttonImages[0], popupX + 2, popupY + 2 + k * 22, 0);
                }
                fontRenderer.drawText(g, (String) heroNames.elementAt(k), popupX + 2 + 6, popupY + 2 + k * 22 + 4, 0);
            }
        }
    }

    /**
     * Paints the equipment page: the stacked name, the five slot icons and bars with item names,
     * the description, and either the fitting-item list or the slot popup.
     */
    private void drawEquipPanel(Graphics g, int dx, int dy) {
        drawFrame(g, dx, dy, charRect);
        fontRenderer.drawText(g, heroes[currentChar].name.substring(0, 1), dx + charRect[0] + 2, dy + charRect[1] + 40, 8);
        fontRenderer.drawText(g, heroes[currentChar].name.substring(1, 2), dx + charRect[0] + 2, dy + charRect[1] + charRect[3] - 40 - 14, 8);
        for (int i = 0; i < equipSlotPositions.length; i++) {
            // slotIcons is a strip of 22×22 icons, one per slot: slot i reads from x = 22 * i, so
            // five slots need 110 px. (24 - 22) / 2 centres the icon on the bar.
            drawImageClipped(g, slotIcons, 22 * i, 0, 22, 22, Sprite.TRANS_NONE,
                dx + equipSlotPositions[i][0], dy + equipSlotPositions[i][1] + (buttonSize[1] - 22) / 2, 0);
            drawButtonBar(g, dx + equipSlotPositions[i][0] + 24, dy + equipSlotPositions[i][1], buttonSize[0], buttonSize[1], i == equipSlotCursor);
            g.setColor(0xffffff);
            String label = "无";
            if (equipSlots[currentChar][i] != null) {
                label = equipSlots[currentChar][i].name;
            }
            g.drawString(label, dx + equipSlotPositions[i][0] + 24 + (buttonSize[0] - font.stringWidth(label)) / 2, dy + equipSlotPositions[i][1] + (buttonSize[1] - font.getHeight()) / 2 + 2, 0);
        }
        drawDarkFrame(g, dx, dy, bottomRect);
        for (int j = 0; j < infoLines.size(); j++) {
            String info = (String) infoLines.elementAt(j);
            g.setColor(0xffffff);
            g.drawString(info, dx + bottomRect[0] + 5, dy + bottomRect[1] + 3 + j * lineHeight, 0);
        }
        if (equipListOpen) {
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
                    GoodsEntry entry = (GoodsEntry) itemList.elementAt(i + bagScroll);
                    g.setColor(0xffffff);
                    g.drawString(entry.goods.name + "x" + entry.count, dx + bagSlots[i][0] + 4, dy + bagSlots[i][1] + (bagCell[1] - font.getHeight()) / 2 + 2, 0);
                }
            }
            drawScrollBar(g, dx + bagPopupRect[0], dy + bagPopupRect[1], bagPopupRect[2], bagPopupRect[3],
                bagSelect, itemList.size() > 4 ? itemList.size() : 4, bagVisible, bagScroll);
        } else if (equipMenuOpen) {
            int popupX = dx + equipSlotPositions[equipSlotCursor][0] + 24 + 30;
            int popupY = dy + equipSlotPositions[equipSlotCursor][1] + 10;
            drawFrameRect(g, popupX, popupY, 44, 70);
            for (int k = 0; k < equipMenuLabels.length; k++) {
                if (equipMenuIndex == k) {
                    g.drawImage(buttonImages[2], popupX + 2, popupY + 2 + k * 22, 0);
                } else {
                    g.drawImage(buttonImages[0], popupX + 2, popupY + 2 + k * 22, 0);
                }
                fontRenderer.drawText(g, equipMenuLabels[k], popupX + 2 + 6, popupY + 2 + k * 22 + 4, 0);
            }
        }
    }

    /**
     * A light-blue rounded frame with a 2 px border, offset by dx and dy.
     */
    private void drawFrame(Graphics g, int dx, int dy, int[] r) {
        g.setColor(0x7ac8ff);
        g.fillRoundRect(dx + r[0], dy + r[1], r[2], r[3], 5, 5);
        g.setColor(0x1184b6);
        g.fillRoundRect(dx + r[0] + 2, dy + r[1] + 2, r[2] - 4, r[3] - 4, 5, 5);
    }

    /**
     * The same shape in the darker description colours.
     */
    void drawDarkFrame(Graphics g, int dx, int dy, int[] r) {
        g.setColor(0x0673B4);
        g.fillRoundRect(dx + r[0], dy + r[1], r[2], r[3], 5, 5);
        g.setColor(0x002F49);
        g.fillRoundRect(dx + r[0] + 2, dy + r[1] + 2, r[2] - 4, r[3] - 4, 5, 5);
    }

    /**
     * The light frame again, from explicit coordinates.
     */
    private void drawFrameRect(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x7ac8ff);
        g.fillRoundRect(x, y, w, h, 5, 5);
        g.setColor(0x1184b6);
        g.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 5, 5);
    }

    /**
     * Draws background2 with its top-left corner at bx, by.
     */
    private void drawBackground(Graphics g, int bx, int by, int bw, int bh) {
        g.drawImage(background2, bx, by, 0);
    }

    // Left cap, repeated middle tiles, then the mirrored cap on the right.
    private void drawButtonBar(Graphics g, int x, int y, int w, int h, boolean selected) {
        Image bar;

        // Highlighted only when this bar is selected and menuFocus is 1.
        if (selected && menuFocus == 1) {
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

    /**
     * Paints the status page: the portrait from images, the name plate, and eight stat rows with
     * their values.
     */
    private void drawStatusPanel(Graphics g, int dx, int dy) {
        g.setColor(0x7ac8ff);
        g.fillRoundRect(dx + listRect[0], dy + listRect[1], listRect[2], listRect[3], 5, 5);
        g.setColor(0x1184b6);
        g.fillRoundRect(dx + listRect[0] + 2, dy + listRect[1] + 2, listRect[2] - 4, listRect[3] - 4, 5, 5);
        g.drawImage(images[currentChar], dx + listRect[0], dy + listRect[1], 0);
        g.drawImage(bkImage07, dx + labelSize[0], dy + labelSize[1], 0);
        fontRenderer.drawText(g, heroes[currentChar].name, dx + nameTextPos[0], dy + nameTextPos[1], 8);
        for (int i = 0; i < hotspots.length; i++) {
            fontRenderer.drawText(g, statLabels[i], dx + hotspots[i][0], dy + hotspots[i][1], 0);
            // The last row also shows the experience value.
            drawNumber(g, dx + hotspots[i][0] + 29, dy + hotspots[i][1] + 2, heroes[currentChar].getStat(i),
                i == hotspots.length - 1 ? heroes[currentChar].exp : -1);
        }
    }

    /**
     * Stacks the six category tabs r[3] + gap apart, starting from the corner of r.
     */
    private void drawTabList(Graphics g, int dx, int dy, int[] r, int gap) {
        for (int i = 0; i < menuCategories.length; i++) {
            if (cursorRow == i) {
                // Here the marked row shows buttonImages[2] only while menuFocus is 0.
                if (menuFocus == 0) {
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

    /**
     * Paints state 102: two on/off buttons with the one at menuSelection highlighted, plus confirm
     * and back labels.
     */
    private void drawMusicMenu(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x1184B6);
        g.fillRect(0, 0, screenWidth, screenHeight);

        for (int i = 0; i < onOffLabels.length; i++) {
            paintTabButton(g,
                    musicButtonBounds[0],
                    musicButtonBounds[1] + (musicButtonBounds[3] + 12) * i,
                    musicButtonBounds[2], musicButtonBounds[3],
                    i == menuSelection);
            g.setColor(0x00FFFFFF);
            g.drawString(onOffLabels[i],
                    musicButtonBounds[0] + (musicButtonBounds[2] - font.stringWidth(onOffLabels[i])) / 2,
                    musicButtonBounds[1] + (musicButtonBounds[3] + 12) * i
                            + (musicButtonBounds[3] - font.getHeight()) / 2 + 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(0x00FFFFFF);
        g.drawString("\u786e\u5b9a", 5, screenHeight - lineHeight, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u8fd4\u56de", screenWidth - cjkCharWidth * 2 - 5, screenHeight - lineHeight,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Up or down flips menuSelection between 0 and 1. Confirm applies it, and back leaves without
     * changing the music; both return to the main menu.
     */
    private void handleMusicMenuKeys() {
        if (isKeyDown(2048) || isKeyDown(4096)) {
            menuSelection = 1 - menuSelection;
        }
        if (isKeyDown(524288)) {
            state = 101;
        }
        if (isKeyDown(262144) || isKeyDown(32768)) {
            if (menuSelection == 0) {
                bgmPlaying = true;
                resumeMidi();
            } else {
                bgmPlaying = false;
                pauseMidi();
            }
            state = 101;
        }
    }

    // Digits are 10px wide glyphs in the sheet; the separator sits at x = 100.
    public static void drawNumber(Graphics g, int x, int y, int value, int total) {
        char[] digits = String.valueOf(value).toCharArray();
        for (int i = 0; i < digits.length; i++) {
            drawImageRegion(g, digitImage,
                    (digits[i] - '0') * 10, 0, 10, 12, Sprite.TRANS_NONE,
                    x + i * 10, y, Graphics.TOP | Graphics.LEFT);
        }
        // With a total, the number reads value, separator, total. Value 35 with total 120 puts
        // digits at x and x + 10, the separator at x + 20 and the total from x + 30.
        if (total != -1) {
            char[] totalDigits = String.valueOf(total).toCharArray();
            for (int i = 0; i < totalDigits.length; i++) {
                drawImageRegion(g, digitImage,
                        (totalDigits[i] - '0') * 10, 0, 10, 12, Sprite.TRANS_NONE,
                        x + 10 + digits.length * 10 + i * 10, y,
                        Graphics.TOP | Graphics.LEFT);
            }
            drawImageRegion(g, digitImage, 100, 0, 10, 12, Sprite.TRANS_NONE,
                    x + digits.length * 10, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * State 104 draws the map with the party panel in dialogBounds on top.
     */
    private void drawPartyScreen(Graphics g) {
        drawScreen(g);
        paintHeroPanel(g, dialogBounds[0], dialogBounds[1],
                dialogBounds[2], dialogBounds[3], cursorRow);
    }

    /**
     * State 108 draws the map with the purchase offers on top.
     */
    private void drawPanelB(Graphics g) {
        drawScreen(g);
        paintPurchaseDialog(g, dialogBounds[0], dialogBounds[1],
                dialogBounds[2], dialogBounds[3]);
    }

    void drawScrollBar(Graphics g, int x, int y, int barW, int barH, int unused,
                   int rowCount, int shownRows, int scrollPos) {
        g.setColor(0x77CCFF);
        g.drawRect(x, y, barW - 1, barH - 1);
        // The outline is always drawn. With rowCount 0 the fill is skipped so the divisions below
        // never divide by zero.
        if (rowCount == 0) return;
        // Worked numbers: barH 52, rowCount 100, shownRows 25 gives filledH 50 * 25 / 100 = 12 and emptyH
        // 37. A scrollPos of 0..75 then moves the fill down by 0..37 px.
        int filledH = (barH - 2) * shownRows / rowCount;
        g.setColor(0x5BFF5B);
        if (rowCount <= shownRows) {
            g.fillRect(x + 1, y + 1, barW - 2, barH - 2);
        } else {
            // In this branch rowCount > shownRows, so maxScroll is at least 1.
            int emptyH = (barH - 2) * (rowCount - shownRows) / rowCount;
            int maxScroll = rowCount - shownRows;
            g.fillRect(x + 1, y + 1 + scrollPos * emptyH / maxScroll,
                    barW - 2, filledH);
        }
    }

    /**
     * Draws the w x h part of img at srcX, srcY to destX, destY by clipping to the destination and
     * shifting the whole image, then restores the previous clip. No transform is applied.
     */
    public static void drawImageClipped(Graphics g, Image img, int srcX, int srcY,
                                        int w, int h, int unused, int destX, int destY,
                                        int anchor) {
        int prevClipX = g.getClipX();
        int prevClipY = g.getClipY();
        int prevClipW = g.getClipWidth();
        int prevClipH = g.getClipHeight();

        g.setClip(destX, destY, w, h);
        g.drawImage(img, destX - srcX, destY - srcY, anchor);
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    /**
     * Draws a region with a Sprite transform through drawRegion, clipped to the destination size.
     * Transforms above 7 are treated as none.
     */
    public static void drawImageRegion(Graphics g, Image img, int srcX, int srcY,
                                       int w, int h, int transform, int destX, int destY,
                                       int anchor) {
        if (transform > 7) transform = Sprite.TRANS_NONE;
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
        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
    }

    /**
     * Tiles the 60x80 pixelBuffer in a 4x4 grid that covers 240x320 from the origin, blending by
     * its alpha.
     */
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

        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                g.drawRGB(pixelBuffer, 0, 60,
                        60 * col, 80 * row, 60, 80, true);
            }
        }
    }

    /**
     * Draws the text in outlineColor at the eight one-pixel neighbours, then in textColor on top.
     */
    public static void drawOutlinedText(Graphics g, int textColor, int outlineColor,
                                        String text, int x, int y, int anchor) {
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

    /**
     * The state 2009 story scroll: lines are clipped to an 80 px tall band from y 80 at height
     * 240, start at screenHeight - 80 and move up with scrollOffset, with a skip label in the
     * corner.
     */
    public void drawLabels(Graphics g) {
        g.setColor(0x00FFFFFF);
        g.setClip(20, 80, screenWidth - 40, screenHeight - 160);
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

    /**
     * Paginates a story text into detailLines for drawLabels, wrapped 40 px narrower than the
     * screen.
     */
    void showHint(int idx) {
        hintId = idx;
        paginateText(storyTexts[idx], screenWidth - 40, screenHeight - 80);
    }

    /**
     * The game thread. Each pass sleeps while hidden, or otherwise runs one update and one repaint
     * when no paint is in progress. serviceRepaints blocks until the paint finishes, and the sleep
     * tops the frame up to frameMillis: a 30 ms frame sleeps 70 ms at 100 ms per frame.
     */
    public final void run() {
        while (!paused) {
            long frameStart = System.currentTimeMillis();
            if (hidden) {
                sleepMillis(100L);
            } else if (running) {
                frameCycle++;
                // frameCycle cycles through 0..120, one step per frame.
                if (frameCycle > 120L) frameCycle = 0L;
                // Snapshots the keys once per frame, so every handler sees the same presses.
                updateKeyState();
                try {
                    // State 48 is checked before the clip overlay, so it resumes even while an
                    // overlay is up. While noticeOpen is set, the state switch below does not run
                    // at all.
                    if (state == 48) {
                        resumeFromState();
                    } else if (noticeOpen) {
                        // Kinds 0 and 1 close on any held key. In state 1511, chests still animate
                        // behind the notice.
                        if (noticeKind <= 1) {
                            if (isAnyKeyHeld()) noticeOpen = false;
                            if (state == 1511) updateChests();
                        } else if (noticeKind == 2) {
                            // Kind 2 waits for the left soft key to confirm or the right one to
                            // cancel.
                            if (isKeyDown(262144)) {
                                if (confirmAction == 0) {
                                    // confirmAction 0 is the save-point prompt: the game is saved
                                    // to slot 2, then a new plain notice confirms it.
                                    saveToSlot(2);
                                    noticeOpen = false;
                                    showNotice("\u5b58\u6863\u6210\u529f", 0, 0, 0, true);
                                }
                                // confirmAction 12345 ends the run loop on the next check, which closes
                                // the MIDlet.
                                if (confirmAction == 12345) {
                                    paused = true;
                                    noticeOpen = false;
                                }
                            }
                            if (isKeyDown(524288)) {
                                if (cancelAction == 0) noticeOpen = false;
                                if (cancelAction == 101) noticeOpen = false;
                            }
                        }
                    } else {
                        switch (state) {
                            case 0:
                                // Fire ends the current logo image on this frame.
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
                                // State 22 darkens over 11 frames. Then it enters loading state 2
                                // from 22 toward 222, which moves the player and loads the new
                                // map.
                                if (--darkLevel < 0) {
                                    darkLevel = 10;
                                    enterScene(22, 0x2, 0xde);
                                }
                                break;
                            case 38:
                                handleMusicPrompt();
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
                                handleMusicMenuKeys();
                                break;
                            case 104:
                                updatePartyScreen();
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
                                // State 222 redraws the map each frame while the light circle
                                // opens, then play resumes in 1511.
                                gameMap.refresh();
                                if (--lightLevel < 0) {
                                    lightLevel = 10;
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
                                // The story scrolls 2 px per frame and starts the game once the
                                // last line has passed the band. With 20 lines of 14 px at height
                                // 240 that happens when scrollOffset passes 360, after 181 frames.
                                scrollOffset += 2;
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
                long elapsed = System.currentTimeMillis() - frameStart;
                if (elapsed < frameMillis) {
                    sleepMillis(frameMillis - elapsed);
                }
            }
        }
        // Reached once paused is set, and the MIDlet is told it has been destroyed.
        midlet.notifyDestroyed();
    }

    /**
     * Advances the state 39 sequence one frame per update. Back sets frame 136, so the increment
     * ends the sequence on the same frame. At the end the main menu opens and the sequence's
     * images are released.
     */
    private void updateCarton() {
        if (isKeyDown(524288)) animFrame = 136;
        animFrame++;
        if (animFrame > 136) {
            state = 101;
            if (animSprite != null) Analytics.unload("CG");
            animSprite = null;
            animSprite = new HintText("carton");
            flashImage = null;
            backImage = null;
        }
    }

    /**
     * Moves loadSlotCursor over slots 0..2 with wrap-around. Confirming a saved slot releases the
     * menu images and enters loading state 2 from 45 toward 222, whose transition loads the slot
     * at fade level 5.
     */
    private void updateSaveSlots() {
        if (isKeyDown(2048)) {
            if (--loadSlotCursor < 0) loadSlotCursor = 2;
        }
        if (isKeyDown(4096)) {
            loadSlotCursor++;
            if (loadSlotCursor > 2) loadSlotCursor = 0;
        }
        if (isKeyDown(32768) || isKeyDown(262144)) {
            if (hasArchive[loadSlotCursor]) {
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
            // Waits messageCharCount * lineSpacing + 21 frames. For example, messageCharCount 2 and lineSpacing 3
            // gives 27 frames, about 2.7 s.
            if (++revealTick > messageCharCount * lineSpacing + 20) {
                revealTick = 0;
                state = 1511;
                messageHasImage = false;
                fullScreenImage = null;
            }
        } else if (dialogDone) {
            // Scrolling messages end only once drawScrollingText reports that the text has passed.
            state = 1511;
            messageHasImage = false;
            fullScreenImage = null;
        }
    }

    /**
     * State 2012: the left soft key opens a DialogScreen and reads DialogScreen.result right after
     * open(). Result 2 or 5 resumes the battle with autoBattle and forceExit cleared, and anything
     * else goes to state 2000. Back goes to 2000 directly.
     */
    private void updateRecover() {
        if (isKeyDown(262144)) {
            DialogManager.current = new DialogScreen(
                    GameMIDlet.instance, GameMIDlet.display, GameMIDlet.gs,
                    6, 2, "\u751f\u547d\u590d\u6d3b", 2, 1);
            GameMIDlet.display.setCurrent(DialogManager.current);
            DialogManager.current.open();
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
        if (isKeyDown(524288)) state = 2000;
    }

    /**
     * Only type 17 builds a SpecialNpc. Collision is switched off for types below 14 except 10,
     * and for 20 and up, so only 10 and 14..19 keep the Npc default. zOrder is stored in speed.
     * Every NPC goes into both mapNpcs and allObjects.
     */
    public static void spawnNpc(int type, int x, int y, int zOrder, boolean layered) {
        Npc npc;
        if (type == 17) npc = new SpecialNpc(type);
        else npc = new Npc(type);
        npc.layer = -1;
        npc.setPosition(x, y);
        npc.speed = zOrder;
        if (type < 14 && type != 10) npc.collidable = false;
        if (type >= 20) npc.collidable = false;
        mapNpcs.addElement(npc);
        allObjects.addElement(npc);
    }

    /**
     * Finished animations are collected first and removed in a second pass, so actorAnims is not
     * changed while it is being iterated. Each one is released before it is removed.
     */
    private void updateActorAnims() {
        for (int i = 0; i < actorAnims.size(); i++) {
            HintText anim = (HintText) actorAnims.elementAt(i);
            anim.update();
            if (anim.done) deadActors.addElement(anim);
        }
        for (int i = 0; i < deadActors.size(); i++) {
            for (int j = 0; j < actorAnims.size(); j++) {
                if (actorAnims.elementAt(j) == deadActors.elementAt(i)) {
                    HintText anim = (HintText) actorAnims.elementAt(j);
                    anim.release();
                    actorAnims.removeElement(anim);
                    break;
                }
            }
        }
        deadActors.removeAllElements();
    }

    /**
     * fadeLevel counts down once per frame from 10. Each stage below fires on exactly one tick,
     * and no stage fires on 10 itself. The order is: 9 gc and music pause, 8 player reset, 5 load
     * or loadMap, 0 music resume, below 0 enter the scene.
     */
    private void updateMapTransition() {
        fadeLevel--;
        if (fadeLevel < 0) {
            fadeLevel = 10;
            enterScene(previousState, nextState, nextState);
        }

        if (previousState == 22 && nextState == 0xde) {
            if (fadeLevel == 8) {
                // Fade level 8 of a map change: the player stands still at the arrival tile
                // centre, monsters and other NPCs are released, the cutscene box is closed and the
                // view is reset to the full 240x320.
                player.setPosition(playerTileX * 16 + 8, playerTileY * 16 + 8);
                player.dx = 0;
                player.dy = 0;
                player.facing = 0;
                player.updateHero();
                for (int i = 0; i < mapMonsters.size(); i++) {
                    ((Monster) mapMonsters.elementAt(i)).release();
                }
                mapMonsters.removeAllElements();
                textBoxOpen = false;
                revealedChars = 0;
                clearSprites();
                dataIndex = 0;
                barHeight = 0;
                viewRect[0] = 0;
                viewRect[1] = 0;
                viewRect[2] = 240;
                viewRect[3] = 320;
            }
            if (fadeLevel == 5) {
                dialogScreen.clear();
                // Level 5 loads the map, with the player already moved to the arrival tile.
                gameMap.loadMap(nextMapId, player);
            }
            if (fadeLevel == 4) {
            }
            if (fadeLevel == 1) {
            }
        }

        // Loading toward state 50 (0x32) builds the battle at level 5 and switches to track 2.
        if (nextState == 0x32 && fadeLevel == 5) {
            if (scriptedBattle) {
                startScriptedBattle();
                scriptedBattle = false;
            } else {
                startRandomBattle();
            }
            switchMusic(2);
        }
        // Coming from state 45, the chosen load slot and the role record are read at level 5.
        if (previousState == 45 && fadeLevel == 5) {
            loadGame(loadSlotCursor, false);
            loadRoleData();
        }
        // Coming from the party screen (0x68, which is 104), the running game is released before
        // archiveIndex is loaded.
        if (previousState == 0x68 && nextState == 222 && fadeLevel == 5) {
            releaseResources();
            loadGame(archiveIndex, false);
            loadRoleData();
        }
        // Coming from the story scroll (0x7d9, which is 2009), a new game is set up.
        if (previousState == 0x7d9 && nextState == 222 && fadeLevel == 5) {
            initLevel();
        }
        // Level 9 pauses the music and level 0 resumes it if enabled, so every load happens while
        // the music is paused.
        if (fadeLevel == 9) System.gc();
        if (fadeLevel == 9) pauseMidi();
        if (fadeLevel == 0 && bgmPlaying) resumeMidi();
    }

    /**
     * Builds a battle from partyHeroIds and rollEnemies. Then it calls undoMove on the player and
     * leaves it still, facing 0.
     */
    private void startRandomBattle() {
        battleScene = new BattleScreen(this);
        int[] heroIds = partyHeroIds();
        int[] enemyIds = rollEnemies();
        battleScene.addUnits(heroIds, enemyIds, false);
        player.undoMove();
        player.dx = 0;
        player.dy = 0;
        player.facing = 0;
        player.updateHero();
    }

    private void startScriptedBattle() {
        boolean autoBattle = false;
        // Auto battle is on only when autoBattleFlag is exactly "T".
        if (autoBattleFlag.equals("T")) autoBattle = true;

        // Layout: heroCount, heroIds..., enemyCount, enemyIds...
        String[] parts = split(battleLineup, ",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.valueOf(parts[i]);
        }

        int heroCount = values[0];
        int[] heroIds = new int[heroCount];
        for (int i = 0; i < heroCount; i++) {
            heroIds[i] = values[1 + i];
        }

        int enemyCount = values[1 + heroCount];
        int[] enemyIds = new int[enemyCount];
        for (int i = 0; i < enemyCount; i++) {
            enemyIds[i] = values[1 + heroCount + 1 + i];
        }

        battleScene = new BattleScreen(this);
        battleScene.addUnits(heroIds, enemyIds, autoBattle);
    }

    // 初始化关卡地图、背包、队伍与玩家
    private void initLevel() {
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
                ((Npc) allObjects.elementAt(i)).release();
            }

            inventory = new ShopInventory();
            for (int i = 15; i < 21; i++) {
                inventory.addEntity(equipmentTable[i]);
                inventory.addEntity(equipmentTable[i]);
            }

            for (int i = 0; i < consumableTable.length; i++) {
                for (int j = 0; j < 10; j++) {
                    inventory.addEntity(consumableTable[i]);
                }
            }

            if (savedLevel != -1) {
                for (int i = 0; i < heroes.length; i++) {
                    heroes[i] = new Unit();
                    heroes[i].init(i, savedLevel);
                    heroes[i].hp = 100;
                }
            } else {
                for (int i = 0; i < heroes.length; i++) {
                    heroes[i] = new Unit();
                    heroes[i].init(i, 1);
                }
            }

            statValue = 0;

            player = new Hero();
            player.setPosition(spawnX * 16 + 8, spawnY * 16 + 8);
            player.setDirection(3);

            // The player joins mapNpcs, the list panToNpc searches by id, and also the
            // scene list.
            mapNpcs.addElement(player);
            allObjects.addElement(player);
            inParty[0] = 1;

            if (globalFlag != 0) {
                for (int i = 0; i < globalCounters.length; i++) {
                    inParty[i] = globalCounters[i];
                }
            }

            gameMap = new GameMap();
            gameMap.load(gameMap.readMapId(mapName + ".map"), player);

            camp = new MapCamera(gameMap);

            switchMusic(1);
            enterScene(2009, 2, 222);

            return;
        }

        // New game: empty inventory and gold, fresh equipment and party arrays, five each of
        // consumables 0 and 3, and two of consumable 7.
        inventory = new ShopInventory();
        Unit.gold = 0;
        // New arrays replace equipSlots and inParty, so only hero 0 is in the party once
        // inParty[0] is set below.
        equipSlots = new GoodsItem[3][5];
        inParty = new int[3];
        for (int i = 0; i < consumableTable.length; i++) {
            if (i == 0 || i == 3) {
                inventory.addEntity(consumableTable[i]);
                inventory.addEntity(consumableTable[i]);
                inventory.addEntity(consumableTable[i]);
                inventory.addEntity(consumableTable[i]);
                inventory.addEntity(consumableTable[i]);
            }
            if (i == 7) {
                inventory.addEntity(consumableTable[i]);
                inventory.addEntity(consumableTable[i]);
            }
        }

        // 状态初始化，启动新游戏
        for (int i = 0; i < heroes.length; i++) {
            heroes[i] = new Unit();
            heroes[i].init(i, 1);
        }

        // The mission and loot tables are reloaded, so their statuses start fresh.
        loadNpcDefs();
        loadQuestDefs();

        // The player starts at the centre of tile (10, 14), which is pixel (168, 232).
        player = new Hero();
        player.setPosition(startTileX * 16 + 8, startTileY * 16 + 8);
        player.setDirection(startDirection);
        mapNpcs.addElement(player);
        allObjects.addElement(player);
        inParty[0] = 1;

        gameMap = new GameMap();
        gameMap.load(gameMap.readMapId(startMapName + ".map"), player);

        camp = new MapCamera(gameMap);
        switchMusic(1);
    }

    // 将文本按宽度分行，并计算分页信息
    private void paginateText(String allText, int maxWidth, int indent) {
        // Results go to detailLines, colorCodes and pageCount, and currentPage, charIndex and
        // textColor restart. Any text already showing from detailLines is replaced.
        detailLines = null;
        detailLines = new Vector();
        detailLines.removeAllElements();

        // 去掉颜色标记后的文本
        StringBuffer strippedBuf = new StringBuffer();
        for (int idx = 0; idx < allText.length(); ++idx) {
            if (CharUtil.colorIndex(allText.charAt(idx)) == -1)
                strippedBuf.append(allText.charAt(idx));
        }

        String strippedText = strippedBuf.toString();
        colorCodes = new char[strippedText.length()];
        int visibleIdx = 0;
        // A colour tag is stored at the index of the next visible character, counting neither tags
        // nor '|'. This matches how drawDialog advances charIndex over the wrapped lines, which
        // hold no '|'. Two tags in a row leave only the second.
        for (int idx = 0; idx < allText.length(); ++idx) {
            int tag = CharUtil.colorIndex(allText.charAt(idx));
            if (tag != -1) {
                colorCodes[visibleIdx] = allText.charAt(idx);
                continue;
            }
            if (allText.charAt(idx) != '|')
                ++visibleIdx;
        }

        // 按宽度断行，'|' 强制换行
        StringBuffer lineBuf = new StringBuffer();
        for (int idx = 0; idx < strippedText.length(); ++idx) {
            // A character is appended while the line so far is no wider than maxWidth minus one
            // full-width glyph, so a line can end up about maxWidth wide. A '|' ends the line and is
            // dropped, so "||" produces an empty line.
            if ((font.stringWidth(lineBuf.toString()) <= maxWidth - cjkCharWidth) && (strippedText.charAt(idx) != '|')) {
                lineBuf.append(strippedText.charAt(idx));
                continue;
            }

            detailLines.addElement(lineBuf.toString());
            lineBuf.delete(0, lineBuf.toString().length());
            if (strippedText.charAt(idx) != '|') {
                lineBuf.append(strippedText.charAt(idx));
            }
        }

        // The unfinished last line is always added, even when it is empty.
        detailLines.addElement(lineBuf.toString());

        // Five lines give 5 / 2 + 1 = 3 pages. Four lines give 3, which is cut to 2 below.
        pageCount = detailLines.size() / linesPerPage + 1;

        // 行数刚好整除时去掉多出的一页
        if (detailLines.size() % linesPerPage == 0) {
            pageCount--;
        }

        currentPage = 0;
        charIndex = 0;
        textColor = 0xFFFFFF;
    }

    // 将文本分行并计算居中对话框的位置与尺寸
    private void layoutDialog(String text, int maxWidth) {
        // Builds noticeLines and colorCodes like paginateText, then sizes and centres the notice
        // box in textX, textBoxY, textWidth and boxHeight.
        noticeLines = null;
        noticeLines = new Vector();
        noticeLines.removeAllElements();

        StringBuffer noTagBuf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (CharUtil.colorIndex(text.charAt(i)) == -1)
                noTagBuf.append(text.charAt(i));
        }
        String noTagText = noTagBuf.toString();

        colorCodes = new char[noTagText.length()];

        int visibleIdx = 0;
        for (int i = 0; i < text.length(); i++) {
            int tag = CharUtil.colorIndex(text.charAt(i));
            if (tag != -1) {
                colorCodes[visibleIdx] = text.charAt(i);
            } else {
                if (text.charAt(i) != '|') {
                    visibleIdx++;
                }
            }
        }

        StringBuffer lineBuf = new StringBuffer();
        // 按宽度断行，'|' 强制换行
        for (int idx = 0; idx < noTagText.length(); idx++) {
            // The margin is the wider of cjkCharWidth and 20 px.
            if (font.stringWidth(lineBuf.toString()) <= maxWidth - (cjkCharWidth > 20 ? cjkCharWidth : 20)
                    && noTagText.charAt(idx) != '|') {
                lineBuf.append(noTagText.charAt(idx));
                continue;
            }

            noticeLines.addElement(lineBuf.toString());
            lineBuf.delete(0, lineBuf.toString().length());

            if (noTagText.charAt(idx) != '|')
                lineBuf.append(noTagText.charAt(idx));
        }

        noticeLines.addElement(lineBuf.toString());

        // 若最后一行为空，移除
        if (((String) noticeLines.lastElement()).length() == 0) {
            noticeLines.removeElement(noticeLines.lastElement());
        }

        charIndex = 0;
        textColor = 0xFFFFFF;

        // 单行时按字数定宽，多行时用最大宽度
        if (noticeLines.size() == 1) {
            // A single-line box is sized by character count rather than measured width. For
            // example, 5 characters with cjkCharWidth 12 give 5*12+20 = 80.
            textWidth = ((String) noticeLines.elementAt(0)).length() * cjkCharWidth + 20;
        } else {
            // Boxes of several lines take the full wrap width plus 10.
            textWidth = maxWidth + 10;
        }

        // Two lines with lineHeight 14 give boxHeight = 2*14+10 = 38.
        boxHeight = (noticeLines.size() * lineHeight + 10);

        // 居中
        textX = (screenWidth / 2) - (textWidth / 2);
        // textX is centered the same way. With screenWidth 320 and textWidth 80, textX is 120.
        textBoxY = (screenHeight / 2) - (boxHeight / 2);
    }

    /**
     * Opens state 1510. Option "0" shows vertical text revealed character by character, optionally
     * over a full-screen image. Any other option scrolls the text in scrollTextRect. In both cases
     * pixelBuffer is refilled with translucent black for the grid behind the text.
     */
    public void showMessage(String text, String imageName, String optionType) {
        if (optionType.equals("0")) {
            dialogMode = 0;

            if (!imageName.equals("")) {
                messageHasImage = true;
                fullScreenImage = loadImage("/" + imageName + ".png");
            }

            info = null;
            info = new Vector();
            info.removeAllElements();

            // 按逗号、句号切分
            StringBuffer segmentBuf = new StringBuffer();
            // Each full-width comma or period ends a column and is dropped, so text ending in one
            // of them leaves an empty last column.
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) != '，' && text.charAt(i) != '。') {
                    segmentBuf.append(text.charAt(i));
                } else {
                    info.addElement(segmentBuf.toString());
                    segmentBuf.delete(0, segmentBuf.toString().length());
                    if (text.charAt(i) != '，' && text.charAt(i) != '。') {
                        segmentBuf.append(text.charAt(i));
                    }
                }
            }

            info.addElement(segmentBuf.toString());

            charGrid = new char[info.size()][];

            for (int i = 0; i < charGrid.length; i++) {
                charGrid[i] = ((String) info.elementAt(i)).toCharArray();
            }

            int charCount = 0;
            for (int i = 0; i < charGrid.length; i++) {
                for (int j = 0; j < charGrid[i].length; j++) {
                    charCount++;
                }
            }

            messageCharCount = charCount;
        } else {
            dialogMode = 1;

            scrollTextOffset = 0;
            dialogDone = false;

            // The box width sets the wrap width. With screenWidth 320 it is 280.
            paginateText(text, scrollTextRect[2], scrollTextRect[3]);
        }

        state = 1510;

        for (int i = 0; i < pixelBuffer.length; i++) {
            // 0x88000000 is black with alpha 0x88.
            pixelBuffer[i] = 0x88000000;
        }

    }

    // 将说明文本按宽度分行
    private void wrapTooltip(String text, int maxWidth) {
        // Replaces infoLines with the text wrapped to maxWidth less the wider of cjkCharWidth and
        // 20, and '|' forces a break. No colour tags are handled here.
        infoLines.removeAllElements();
        StringBuffer lineBuf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (font.stringWidth(lineBuf.toString()) <= maxWidth - (cjkCharWidth > 20 ? cjkCharWidth : 20)
                    && text.charAt(i) != '|') {
                lineBuf.append(text.charAt(i));
                continue;
            }

            infoLines.addElement(lineBuf.toString());
            lineBuf.delete(0, lineBuf.toString().length());

            if (text.charAt(i) != '|')
                lineBuf.append(text.charAt(i));
        }

        infoLines.addElement(lineBuf.toString());
    }

    // 开始把镜头平移到指定编号的对象
    public void panToNpc(int npcId) {
        // Ignored while a pan is running. For any id other than 0 the camera starts again from the
        // player, while for id 0 the existing cameraTarget is kept. The first step is 1/20 of the
        // distance in thousandths of a pixel, and updateCamera continues while updateGame sees
        // cameraMoving.
        if (!cameraMoving) {
            this.panNpcId = npcId;

            Npc npc = null;

            for (int i = 0; i < mapNpcs.size(); i++) {
                npc = (Npc) mapNpcs.elementAt(i);
                if (npc.id == npcId) {
                    break;
                }
            }

            // If no actor has a matching id, npc is left at the last actor scanned. mapNpcs
            // must not be empty.
            int targetX = npc.x;
            int targetY = npc.y;

            cameraMoving = true;
            if (npcId != 0) {
                cameraTarget = new CameraTarget();
                cameraTarget.setPosition(player.x, player.y);
            }
            panTargetX = targetX;
            panTargetY = targetY;

            cameraTarget.speedY = (panTargetY * 1000 - cameraTarget.fixedY)
                    / 20;
            cameraTarget.speedX = (panTargetX * 1000 - cameraTarget.fixedX)
                    / 20;
            return;
        }

    }

    /**
     * Moves cameraTarget by 1/20 of the remaining distance per frame, in thousandths of a pixel,
     * so it slows as it closes in. From 200 px away the first step is 10 px, and it comes within
     * 16 px after about 50 frames, where it snaps to the target and cameraMoving ends. The view
     * follows as scrollMap does for the player.
     */
    public void updateCamera() {
        cameraTarget.speedY = (panTargetY * 1000 - cameraTarget.fixedY)
                / 20;
        cameraTarget.speedX = (panTargetX * 1000 - cameraTarget.fixedX)
                / 20;
        cameraTarget.fixedX += cameraTarget.speedX;
        cameraTarget.fixedY += cameraTarget.speedY;

        cameraTarget.x = cameraTarget.fixedX / 1000;
        cameraTarget.y = cameraTarget.fixedY / 1000;

        // 到达目标附近则结束平移
        if ((cameraTarget.x > panTargetX - 16)
                && (cameraTarget.x < panTargetX + 16)
                && (cameraTarget.y > panTargetY - 16)
                && (cameraTarget.y < panTargetY + 16)) {

            cameraMoving = false;
            cameraTarget.x = panTargetX;
            cameraTarget.y = panTargetY;
        }

        // 地图宽于屏幕时水平滚动
        if (GameMap.columns * GameMap.tileWidth > screenWidth) {
            if ((cameraTarget.getX() - cameraX < (screenWidth / 2))
                    && (cameraTarget.speedX < 0)) {
                // lastCameraX and lastCameraY keep the view position from before this step, and they
                // are set before refresh().
                lastCameraX = cameraX;
                cameraX += (cameraTarget.speedX / 1000);
                lastCameraY = cameraY;
                if (cameraX <= 0) {
                    cameraX = 0;
                }
                gameMap.refresh();
            }

            if (cameraTarget.getX() - cameraX > (screenWidth / 2)
                    && cameraTarget.speedX > 0) {
                lastCameraX = cameraX;
                cameraX += (cameraTarget.speedX / 1000);
                lastCameraY = cameraY;
                // The view x is clamped to 0..mapWidth-screenWidth. For a 640-pixel map on a 320 screen,
                // the limit is 320.
                if (cameraX >= (GameMap.columns * GameMap.tileWidth - screenWidth)) {
                    cameraX = (GameMap.columns * GameMap.tileWidth - screenWidth);
                }
                gameMap.refresh();
            }
        }

        // 地图高于屏幕时垂直滚动
        if (GameMap.rows * GameMap.tileHeight > screenHeight) {
            if (cameraTarget.getY() - cameraY < (screenHeight / 2)
                    && cameraTarget.speedY < 0) {
                lastCameraY = cameraY;
                cameraY += (cameraTarget.speedY / 1000);
                lastCameraX = cameraX;
                if (cameraY <= 0) {
                    cameraY = 0;
                }
                gameMap.refresh();
            }

            if (cameraTarget.getY() - cameraY > (screenHeight / 2)
                    && cameraTarget.speedY > 0) {
                lastCameraY = cameraY;
                cameraY += (cameraTarget.speedY / 1000);
                lastCameraX = cameraX;
                if (cameraY >= (GameMap.rows * GameMap.tileHeight - screenHeight)) {
                    cameraY = (GameMap.rows * GameMap.tileHeight - screenHeight);
                }
                gameMap.refresh();
            }
        }

    }

    // 处理商店界面交互：主菜单与买入、卖出子菜单
    public void handleShopInput() {
        if (shopMainMenu) // 主菜单
        {
            if (isKeyDown(2048)) {
                menuTab--;
                if (menuTab < 0) {
                    menuTab = 2;
                }
            }

            if (isKeyDown(4096)) {
                menuTab++;
                if (menuTab > 2) {
                    menuTab = 0;
                }
            }

            if (isKeyDown(32768)) {
                switch (menuTab) {
                    // 买入
                    case 0: {
                        // Buy lists come from the shop's allowed categories: consumables for
                        // buyMode 0, equipment otherwise.
                        if (buyMode == 0) {
                            itemList = listGoods(0);
                        } else {
                            itemList = listGoods(1);
                        }
                        // listCursor carries over from earlier shop use, so it must be a valid
                        // index into the new list.
                        selectedGoods = (Goods) itemList.elementAt(listCursor);

                        wrapTooltip(
                                selectedGoods.description + "价格:" + selectedGoods.price,
                                footerRect[2]);

                        shopMainMenu = false;
                        break;
                    }

                    // 卖出
                    case 1:
                        // Sell lists are the player's own groups of the same kind, priced at a
                        // quarter, so price 100 sells for 25.
                        if (buyMode == 0) {
                            itemList = inventory.consumableGroups;
                        } else {
                            itemList = inventory.equipmentGroups;
                        }

                        if (itemList.size() > 0) {
                            selectedGoods = ((GoodsEntry) itemList.elementAt(listCursor)).goods;

                            wrapTooltip(
                                    selectedGoods.description + "售价:"
                                            + selectedGoods.price / 4,
                                    footerRect[2]);
                        } else {
                            wrapTooltip("无说明", footerRect[2]);
                        }

                        shopMainMenu = false;
                        break;

                    // 返回
                    case 2:
                        shopMainMenu = true;
                        state = 1511;
                        break;
                    default:
                        break;
                }

                actorActive = false;
            }
        } else if (menuTab == 0) // 买入
        {
            if (confirmingTrade) {
                if (isKeyDown(262144)) { // 确认购买
                    // Buying needs gold of at least the price. Otherwise only a notice shows
                    // and nothing changes. Either outcome ends the confirmation.
                    if (Unit.gold >= selectedGoods.price) {
                        Unit.gold -= selectedGoods.price;
                        inventory.addEntity(selectedGoods);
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
                    if (listCursor > 0) {
                        listCursor--;
                    }

                    selectedGoods = (Goods) itemList
                            .elementAt(listCursor);
                    wrapTooltip(selectedGoods.description + "价格:"
                            + selectedGoods.price, footerRect[2]);

                    // Scrolling follows the same three-row rule as the item page.
                    if (listCursor <= itemList.size() - 1 - 2
                            && itemScroll > 0) {
                        itemScroll--;
                    }
                }

                if (isKeyDown(4096)) {
                    if (listCursor < itemList.size() - 1) {
                        listCursor++;
                    }
                    selectedGoods = (Goods) itemList
                            .elementAt(listCursor);
                    wrapTooltip(selectedGoods.description + "价格:"
                            + selectedGoods.price, footerRect[2]);

                    if (listCursor >= 2
                            && itemScroll < itemList.size() - 3) {
                        itemScroll++;
                    }
                }

                if (isKeyDown(32768)) {
                    confirmingTrade = true;
                    layoutDialog("是否购买" + selectedGoods.name + "?|需要花费金钱"
                            + selectedGoods.price + "个", screenWidth - 50);
                }

                if (isKeyDown(524288)) {
                    state = 1511;
                    shopMainMenu = true;
                }
            }
        } else if (confirmingTrade) // 卖出确认
        {
            if (isKeyDown(262144)) {
                // Selling removes one of the item and adds price / 4 gold, then fits the cursor
                // and the scroll to the shorter list.
                inventory.removeEntity(selectedGoods);

                Unit.gold += selectedGoods.price / 4;

                // 移除后修正选中项与滚动偏移
                if (listCursor > itemList.size() - 1) {
                    listCursor--;
                }

                if (listCursor < 0) {
                    listCursor = 0;
                }

                if (itemScroll > itemList.size() - 3
                        && itemScroll > 0) {
                    itemScroll--;
                }

                String tip = "无属性";
                if (itemList.size() > 0) {
                    selectedGoods = ((GoodsEntry) itemList
                            .elementAt(listCursor)).goods;
                    tip = selectedGoods.description + "售价：" + (selectedGoods.price / 4);
                }

                wrapTooltip(tip, footerRect[2]);

                confirmingTrade = false;
            }

            if (isKeyDown(524288)) {
                confirmingTrade = false;
            }
        } else // 卖出
        {
            if (isKeyDown(2048)) {
                if (listCursor > 0) {
                    listCursor--;
                }
                if (itemList.size() > 0) {
                    selectedGoods = ((GoodsEntry) itemList
                            .elementAt(listCursor)).goods;
                    wrapTooltip(selectedGoods.description + "售价：" + (selectedGoods.price / 4),
                            footerRect[2]);
                }

                if (listCursor <= itemList.size() - 1 - 2
                        && itemScroll > 0) {
                    itemScroll--;
                }
            }
            if (isKeyDown(4096)) {
                if (listCursor < itemList.size() - 1) {
                    listCursor++;
                }
                if (itemList.size() > 0) {
                    selectedGoods = ((GoodsEntry) itemList
                            .elementAt(listCursor)).goods;
                    wrapTooltip(selectedGoods.description + "售价：" + (selectedGoods.price / 4),
                            footerRect[2]);
                }

                if (listCursor >= 2
                        && itemScroll < itemList.size() - 3) {
                    itemScroll++;
                }
            }

            if (isKeyDown(32768) && itemList.size() > 0) {
                confirmingTrade = true;
                layoutDialog("是否出售"
                        + selectedGoods.name
                        + "?|获得金钱"
                        + ((selectedGoods.price / 4) + "")
                        + "个",
                        screenWidth - 50);
            }

            if (isKeyDown(524288)) {
                state = 1511;
                shopMainMenu = true;
            }
        }

    }

    // 构建商店可买物品列表
    private Vector listGoods(int tabIndex) {
        Vector goodsList = new Vector();

        if (tabIndex == 0) {
            for (int i = 0; i < consumableTable.length; i++) {
                // Consumables of kind 7 and above are never offered for sale.
                if (consumableTable[i].kind < 7 && hasCategory(consumableTable[i].kind)) {
                    goodsList.addElement(consumableTable[i]);
                }
            }
        } else {
            for (int i = 0; i < equipmentTable.length; i++) {
                if (hasCategory(equipmentTable[i].kind)) {
                    goodsList.addElement(equipmentTable[i]);
                }
            }
        }

        return goodsList;
    }

    /**
     * True when cat is one of the shop's allowed categories.
     */
    private boolean hasCategory(int cat) {
        for (int i = 0; i < allowedCategories.length; i++) {
            if (allowedCategories[i] == cat) {
                return true;
            }
        }

        return false;
    }

    // 按键推进或关闭分页对话
    public void updateTextScroll() {
        if (isKeyDown(32768)) {
            // Confirm first completes the current page, and a second press turns it. Turning past
            // the last page closes the box. Back closes it at once.
            int pageChars = 0;
            int end = currentPage * 2 + 2;
            if (end > detailLines.size()) {
                end = detailLines.size();
            }
            for (int i = currentPage * 2; i < end; i++) {
                pageChars += ((String) detailLines.elementAt(i)).length();
            }

            // 本页未显示完则立即显示全部，否则翻到下一页
            if (revealedChars < pageChars) {
                // pageChars + 1 exceeds the page length, so drawDialog shows every line and the
                // next press turns the page.
                revealedChars = pageChars + 1;
            } else if (revealedChars > pageChars) {
                currentPage++;
                revealedChars = 0;
                pageFrame = 0;

                if (currentPage >= pageCount) {
                    textBoxOpen = false;
                }
            }
        }

        if (isKeyDown(524288)) {
            textBoxOpen = false;
            revealedChars = 0;
        }

        // The speaker whose id is speakerId acts only after its page is fully shown.
        if (revealedChars > visibleCharCount()) {
            for (int i = 0; i < portraits.length; i++) {
                if (portraits[i] != null && portraits[i].id == speakerId) {
                    portraits[i].act();
                }
            }
        }

        for (int i = 0; i < 2; i++) {
            if (portraits[i] != null) {
                portraits[i].update();
            }
        }

    }

    // 当前页的字符总数
    private int visibleCharCount() {
        int pageChars = 0;
        int end = currentPage * 2 + 2;
        if (end > detailLines.size()) {
            end = detailLines.size();
        }
        for (int i = currentPage * 2; i < end; i++) {
            pageChars += ((String) detailLines.elementAt(i)).length();
        }
        return pageChars;
    }

    /**
     * State 5: confirm stops the player and enters state 3 with 5 as the previous state.
     */
    public void handleConfirm() {
        if (isKeyDown(32768)) {
            player.dx = 0;
            player.dy = 0;
            enterScene(5, 3, 3);
        }
    }

    // 检测玩家与地图触发对象的碰撞
    private void checkTriggers() {
        if (!playing) {
            return;
        }

        for (int i = 0; i < mapMonsters.size(); i++) {
            Monster monster = (Monster) mapMonsters.elementAt(i);
            monster.update();

            if (monster.spawned) {
                // The player's 12x8 foot box around (x, y) is tested against a 16x16 box centred
                // on the monster.
                int playerBoxX = player.x - 6;
                int playerBoxY = player.y - 4;
                int playerBoxW = 12;
                int playerBoxH = 8;

                int monsterBoxX = monster.x - 8;
                int monsterBoxY = monster.y - 8;

                if (((player.moveCount == 0) || (player.moveCount != 0 && !player.visible))
                        && collides(
                                playerBoxX, playerBoxY, playerBoxW, playerBoxH,
                                monsterBoxX, monsterBoxY, 16, 16)) {
                    // Contact enters loading state 2 from 3 toward 50. Unless scriptedBattle is
                    // set, that transition builds a random battle at fade level 5.
                    enterScene(3, 2, 50);
                    // Clearing spawned makes each monster trigger only once.
                    monster.spawned = false;
                }
            }
        }
    }

    /**
     * Picks the enemy ids for one fight. Exactly one hero in the party gives 1 or 2 enemies; zero, two
     * or three such heroes give 2 or 3.
     */
    private int[] rollEnemies() {
        int partyCount = 0;
        for (int i = 0; i < inParty.length; i++) {
            if (inParty[i] == 1) {
                partyCount++;
            }
        }
        int enemyCount = 0;
        if (partyCount == 1) {
            enemyCount = 1 + Math.abs(random.nextInt() % 2);
        } else {
            enemyCount = 2 + Math.abs(random.nextInt() % 2);
        }
        int[] enemyIds = new int[enemyCount];
        for (int i = 0; i < enemyIds.length; i++) {
            enemyIds[i] = rollEnemyId();
        }
        return enemyIds;
    }

    /**
     * Uses the stage of the first missionDefs entry with status 1. When none has status 1, the stage
     * stays 0.
     */
    private int rollEnemyId() {
        int stage = 0;
        for (int j = 0; j < missionDefs.length; j++) {
            if (missionDefs[j].status == 1) {
                stage = missionDefs[j].stage;
                break;
            }
        }
        int enemyId = 0;
        switch (stage) {
            case 0:
            case 1:
            case 2:
            case 3:
                enemyId = randomBetween(1, 4);
                break;
            case 4:
                enemyId = randomBetween(4, 6);
                break;
            case 5:
                enemyId = randomBetween(7, 8);
                break;
            case 6:
                enemyId = randomBetween(9, 11);
                break;
            case 7:
                enemyId = randomBetween(12, 14);
                break;
            case 8:
                enemyId = randomBetween(14, 15);
                break;
            case 9:
                enemyId = randomBetween(16, 18);
                break;
            case 10:
                enemyId = randomBetween(19, 20);
                break;
            case 11:
            case 12:
            case 13:
                enemyId = randomBetween(21, 24);
                break;
            case 14:
                enemyId = randomBetween(25, 27);
                break;
            case 15:
            case 16:
                enemyId = randomBetween(28, 30);
                break;
            case 17:
                enemyId = randomBetween(31, 35);
                break;
            case 18:
                enemyId = randomBetween(36, 37);
                break;
            case 19:
                enemyId = randomBetween(38, 40);
                break;
            case 20:
                enemyId = randomBetween(41, 45);
                break;
            case 21:
                enemyId = randomBetween(45, 50);
                break;
            // Stages outside 0 to 21 leave enemyId at 0, so the result is -1.
            default:
                break;
        }
        enemyId--;
        return enemyId;
    }

    /**
     * Inclusive at both ends: (7, 8) gives 7 or 8. max must not be below min.
     */
    private int randomBetween(int min, int max) {
        return min + Math.abs(random.nextInt() % (max - min + 1));
    }

    /**
     * Returns the indices of inParty equal to 1, in ascending order. The first pass only sizes
     * the array, so with none selected the result is empty rather than null.
     */
    private int[] partyHeroIds() {
        int count = 0;
        for (int i = 0; i < inParty.length; i++) {
            if (inParty[i] == 1) {
                count++;
            }
        }
        int[] slots = new int[count];
        int index = 0;
        for (int i = 0; i < inParty.length; i++) {
            if (inParty[i] == 1) {
                slots[index] = i;
                index++;
            }
        }

        return slots;
    }

    /**
     * speakerId and speakerPose are passed as the portrait id and pose. The player is halted and keys
     * cleared before the text opens, so a held direction does not keep walking under it. The text
     * is wrapped to the screen width minus 10 and the bottom bar height.
     */
    public void showCutscene(String text) {
        loadPortrait(speakerId, speakerPose);
        player.update();
        resetKeyState();
        paginateText(text, screenWidth - 10, bottomBarHeight);
        // While textBoxOpen is set, updateGame runs the text scroll instead of the input branch. The
        // shared updates after the branch still run.
        textBoxOpen = true;
    }

    /**
     * Stops both portraits, then keeps only the slot for this pose and releases the other. An
     * Effect with the same id is kept as it is, so a new pose for the same speaker does not
     * replace it.
     */
    private void loadPortrait(int id, int pose) {
        for (int i = 0; i < portraits.length; i++) {
            if (portraits[i] != null) {
                portraits[i].stop();
            }
        }
        // poses up to 4 use the first slot, the others the second one
        if (pose <= 4) {
            barSide = 1;
            if (portraits[1] != null) {
                portraits[1].release();
                portraits[1] = null;
            }
            if (portraits[0] != null) {
                if (portraits[0].id != id) {
                    portraits[0].release();
                    portraits[0] = new Effect(id, pose);
                }
            } else {
                portraits[0] = new Effect(id, pose);
            }
        } else {
            barSide = 0;
            if (portraits[0] != null) {
                portraits[0].release();
                portraits[0] = null;
            }
            if (portraits[1] != null) {
                if (portraits[1].id != id) {
                    portraits[1].release();
                    portraits[1] = new Effect(id, pose);
                }
            } else {
                portraits[1] = new Effect(id, pose);
            }
        }
    }

    /**
     * Releases both portraits and the hint, leaving no cutscene graphics behind.
     */
    public void releaseCutscene() {
        for (int i = 0; i < portraits.length; i++) {
            if (portraits[i] != null) {
                portraits[i].release();
                portraits[i] = null;
            }
        }
        if (portraitHint != null) {
            Analytics.unload("F10");
            portraitHint = null;
        }
    }

    /**
     * Tests the 12x8 foot box against blocked 16 px tiles after the player has moved. Outside the
     * map with an 8 px margin, or on a blocked corner, undoMove is called. Then, on the leading
     * side, the player slides 2 px toward a free corner. Status 12 skips all of this.
     */
    private void resolveCollision() {
        if (player.status == 12) {
            return;
        }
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
                        // Moving up with only the top-right corner blocked, each frame moves 2 px
                        // left. From x 45, with corners in columns 2 and 3, it takes two frames to
                        // reach x 41, where both corners lie in column 2.
                        if (player.dy < 0) {
                            if (!gameMap.isBlocked(topLeftCol, topLeftRow)) {
                                player.x -= 2;
                                player.shift(0, -2);
                                player.lastX = player.x;
                                shiftFollowers(0, -2);
                            } else if (!gameMap.isBlocked(topRightCol, topRightRow)) {
                                player.x += 2;
                                player.shift(0, 2);
                                player.lastX = player.x;
                                shiftFollowers(0, 2);
                            }
                        } else if (player.dy > 0) {
                            if (!gameMap.isBlocked(bottomLeftCol, bottomLeftRow)) {
                                player.x -= 2;
                                player.shift(0, -2);
                                player.lastX = player.x;
                                shiftFollowers(0, -2);
                            } else if (!gameMap.isBlocked(bottomRightCol, bottomRightRow)) {
                                player.x += 2;
                                player.shift(0, 2);
                                player.lastX = player.x;
                                shiftFollowers(0, 2);
                            }
                        }
                    } else if (player.dy == 0) {
                        if (player.dx < 0) {
                            if (!gameMap.isBlocked(topLeftCol, topLeftRow)) {
                                player.y -= 2;
                                player.shift(1, -2);
                                player.lastY = player.y;
                                shiftFollowers(1, -2);
                            } else if (!gameMap.isBlocked(bottomLeftCol, bottomLeftRow)) {
                                player.y += 2;
                                player.shift(1, 2);
                                player.lastY = player.y;
                                shiftFollowers(1, 2);
                            }
                        } else if (player.dx > 0) {
                            if (!gameMap.isBlocked(topRightCol, topRightRow)) {
                                player.y -= 2;
                                player.shift(1, -2);
                                player.lastY = player.y;
                                shiftFollowers(1, -2);
                            } else if (!gameMap.isBlocked(bottomRightCol, bottomRightRow)) {
                                player.y += 2;
                                player.shift(1, 2);
                                player.lastY = player.y;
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
     * Element 0 of mapNpcs is skipped, as in the other follower loops. Axis 0 moves x and
     * any other value moves y. lastX and lastY move along so the shift is not read as a step.
     */
    private void shiftFollowers(int axis, int amount) {
        for (int i = 1; i < mapNpcs.size(); i++) {
            Npc npc = (Npc) mapNpcs.elementAt(i);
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
     * Keeps the player near the screen centre. Once the player is past the middle and still moving
     * outward, the camera moves by the same dx or dy and is clamped to the map. Maps no larger
     * than the screen never scroll.
     */
    private void scrollMap() {
        if (dataIndex != 0) {
            return;
        }
        if (GameMap.tileWidth * GameMap.columns > screenWidth) {
            if (player.getX() - cameraX < screenWidth / 2 && player.dx < 0) {
                // lastCameraX and lastCameraY keep the camera x and y from before this step.
                lastCameraX = cameraX;
                cameraX += player.dx;
                lastCameraY = cameraY;
                if (cameraX <= 0) {
                    cameraX = 0;
                }
                gameMap.refresh();
            }
            if (player.getX() - cameraX > screenWidth / 2 && player.dx > 0) {
                lastCameraX = cameraX;
                cameraX += player.dx;
                lastCameraY = cameraY;
                // The camera is clamped to the map. A 40-column map of 16-pixel tiles is 640 wide,
                // so cameraX stays between 0 and 320 on a 320-wide screen.
                if (cameraX >= GameMap.tileWidth * GameMap.columns - screenWidth) {
                    cameraX = GameMap.tileWidth * GameMap.columns - screenWidth;
                }
                gameMap.refresh();
            }
        }
        if (GameMap.tileHeight * GameMap.rows > screenHeight) {
            // The same clamp applies vertically: a 30-row map of 16 px is 480 tall, so cameraY
            // stays within 0..240 on a screen 240 tall.
            if (player.getY() - cameraY < screenHeight / 2 && player.dy < 0) {
                lastCameraY = cameraY;
                cameraY += player.dy;
                lastCameraX = cameraX;
                if (cameraY <= 0) {
                    cameraY = 0;
                }
                gameMap.refresh();
            }
            if (player.getY() - cameraY > screenHeight / 2 && player.dy > 0) {
                lastCameraY = cameraY;
                cameraY += player.dy;
                lastCameraX = cameraX;
                if (cameraY >= GameMap.tileHeight * GameMap.rows - screenHeight) {
                    cameraY = GameMap.tileHeight * GameMap.rows - screenHeight;
                }
                gameMap.refresh();
            }
        }
    }

    /**
     * State 38: the left soft key turns music on and starts it, and the right one leaves it off.
     * Both open the main menu.
     */
    private void handleMusicPrompt() {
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

    public void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception e) {
        }
    }

    /**
     * Resets the clip to the full screen before filling, so no earlier clip limits the fill.
     */
    public final void fillScreen(int color, Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Entry point: sets key profile 0, records the MIDlet and the static instance, loads
     * everything synchronously and only then starts the game thread. loadResources sets state to 0
     * whatever the argument, so play begins with the logo.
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

    /**
     * Loads the UI images, then the data tables in a fixed order, creates the dialog manager,
     * builds skillLists, reads the slot summary and prepares track 0 without starting it. The logo
     * images are loaded last.
     */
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

        slotIcons = loadImage("/item_ico.png");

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

        Effect.init();
        for (int i = 0; i < skillLists.length; i++) {
            for (int j = 0; j < skillLists[i].length; j++) {
                skillLists[i][j] = ItemData.filterByKind(i, j);
            }
        }
        loadSaveData(false);

        playMidi(0);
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
     * One frame of map play in state 1511. Exactly one branch runs first: text box, splash,
     * letterbox bars, camera pan, player input or scripted movement. Then the shared steps follow
     * in a fixed order: hero update, animations, monster contact, chests, collision, trail,
     * followers, NPCs, scrolling, map, triggers and dialog, then doors and the shake unless a
     * dialog is open.
     */
    private void updateGame() {
        if (textBoxOpen) {
            updateTextScroll();
        } else if (flashing) {
            flashTicks++;
            if (flashTicks > 50) {
                flashTicks = 0;
                flashing = false;
                fullScreenImage = null;
            }
        } else if (barsMoving) {
            // Stepping stops only when barHeight lands exactly on targetViewport[1]. The gap between
            // them must therefore be a multiple of barStep.
            if (barHeight == targetViewport[1]) {
                barsMoving = false;
                // viewRect then refers to the same array as targetViewport, so later writes to either
                // show in both.
                viewRect = targetViewport;
            } else {
                if (barsShrinking) {
                    barHeight -= barStep;
                } else {
                    barHeight += barStep;
                }
            }
        } else if (cameraMoving) {
            updateCamera();

            for (int i = 0; i < mapNpcs.size(); i++) {
                ((Npc) mapNpcs.elementAt(i)).update();
            }
        } else if (playing) {
                // Input acts only while player.status is 1. Each held direction overwrites the
                // velocity, so with up and right held, right wins. A release clears only its own
                // axis.
                if (player.status == 1) {
                    // up
                    if (isKeyHeld(2048)) {
                        player.dx = 0;
                        player.dy = -player.speed;
                        player.facing = 1;
                    }
                    if (isKeyJustReleased(2048)) {
                        player.dy = 0;
                    }

                    // down
                    if (isKeyHeld(4096)) {
                        player.dx = 0;
                        player.dy = player.speed;
                        player.facing = 2;
                    }
                    if (isKeyJustReleased(4096)) {
                        player.dy = 0;
                    }

                    // left
                    if (isKeyHeld(8192)) {
                        player.dy = 0;
                        player.dx = -player.speed;
                        player.facing = 3;
                    }
                    if (isKeyJustReleased(8192)) {
                        player.dx = 0;
                    }

                    // right
                    if (isKeyHeld(16384)) {
                        player.dy = 0;
                        player.dx = player.speed;
                        player.facing = 4;
                    }
                    if (isKeyJustReleased(16384)) {
                        player.dx = 0;
                    }

                    // Confirm talks to every NPC whose 48x48 box overlaps the player and opens
                    // every overlapping unopened chest.
                    if (isKeyDown(32768)) {
                        for (int i = 1; i < mapNpcs.size(); i++) {
                            Npc npc = (Npc) mapNpcs.elementAt(i);
                            if (collides(player.x - player.hitW / 2, player.y - player.hitH / 2,
                                    player.hitW, player.hitH, npc.x - 24, npc.y - 24, 48, 48)) {
                                // NPC kind 17 is a save point and asks to save to slot 2. Talkable
                                // NPCs run the first type 2 trigger for their kind.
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
                                if (collides(player.x - 6, player.y - 4, 12, 8, chest.x - 24, chest.y - 24, 48, 48)) {
                                    // Opening marks the loot table completed, so the save keeps
                                    // the chest open. The notice lists each item and its count on
                                    // its own line.
                                    lootTables[chest.lootIndex].completed = true;
                                    StringBuffer stringBuffer = new StringBuffer();
                                    for (int j = 0; j < lootTables[chest.lootIndex].entries.length; j++) {
                                        // Entry kind 0 draws from consumableTable and kind 1 from
                                        // equipmentTable. Other kinds add nothing. Each count is
                                        // drawn inclusively between min and max.
                                        if (lootTables[chest.lootIndex].entries[j].kind == 0) {
                                            int num = randomBetween(lootTables[chest.lootIndex].entries[j].min, lootTables[chest.lootIndex].entries[j].max);
                                            for (int k = 0; k < num; k++) {
                                                inventory.addEntity(consumableTable[lootTables[chest.lootIndex].entries[j].id]);
                                            }
                                            stringBuffer.append(consumableTable[lootTables[chest.lootIndex].entries[j].id].name + " x " + num + "|");
                                        } else if (lootTables[chest.lootIndex].entries[j].kind == 1) {
                                            int num = randomBetween(lootTables[chest.lootIndex].entries[j].min, lootTables[chest.lootIndex].entries[j].max);
                                            for (int k = 0; k < num; k++) {
                                                inventory.addEntity(equipmentTable[lootTables[chest.lootIndex].entries[j].id]);
                                            }
                                            stringBuffer.append(equipmentTable[lootTables[chest.lootIndex].entries[j].id].name + " x " + num + "|");
                                        }
                                    }

                                    if (lootTables[chest.lootIndex].money != 0) {
                                        Unit.gold += lootTables[chest.lootIndex].money;
                                        stringBuffer.append("金钱：" + lootTables[chest.lootIndex].money);
                                    }
                                    showNotice(stringBuffer.toString(), 0, 0, 0, true);
                                    chest.opened = true;
                                    chest.animState = 1;
                                }
                            }
                        }

                    }
                    // The left soft key opens the party screen at hero 0 and the first category,
                    // the right soft key opens the purchase screen, and the 7 key shows the
                    // current task.
                    if (isKeyDown(262144)) {
                        state = 104;
                        loadUiImages();
                        currentChar = 0;
                        cursorRow = 0;
                        menuFocus = 0;
                    }
                    if (isKeyDown(524288)) {
                        state = 108;
                    }

                    if (isKeyDown(256)) {
                        showNotice(currentTaskText(), 0, 0, 0, true);
                    }

                    if (player.dx == 0 && player.dy == 0) {
                        player.state = 0;
                    } else {
                        player.state = 1;
                    }
                }

        } else {
            // While playing is false, input is ignored and the keys are cleared each frame, so a
            // script can move the player without interference.
            if (player.status == 1 && player.facingFrames != null) {
                player.update();
                resetKeyState();
            }
        }
        player.updateHero();

        updateActorAnims();

        checkTriggers();

        updateChests();

        resolveCollision();

        player.updateTrail();

        // Followers, meaning kinds below 3 with a followIndex, stand still when the player did not
        // move and follow otherwise.
        if (player.x == player.lastX && player.y == player.lastY) {
            for (int i = 1; i < mapNpcs.size(); i++) {
                Npc npc = (Npc) mapNpcs.elementAt(i);
                if (npc.kind < 3 && npc.followIndex != -1) {

                    npc.dx = 0;
                    npc.dy = 0;
                    npc.state = 0;
                }
            }

        } else {

            for (int i = 1; i < mapNpcs.size(); i++) {
                Npc npc = (Npc) mapNpcs.elementAt(i);
                if (npc.kind < 3 && npc.followIndex != -1) {

                    npc.follow(player, npc.followIndex);
                    npc.state = 1;
                }
            }
        }

        for (int i = 1; i < mapNpcs.size(); i++) {
            ((Npc) mapNpcs.elementAt(i)).update();
        }

        scrollMap();
        gameMap.update();

        if (playing) {
            // Triggers run in order, and the first one that returns true ends the loop for this
            // frame.
            for (int i = 0; i < gameMap.triggers.size(); i++) {
            if (((Trigger) gameMap.triggers.elementAt(i)).process())
                break;
            }
        }

        dialogScreen.update();

        if (dialogOpen) {
            return;
        }

        if (playing) {
            // doorPositions and doors are read at the same index. The foot box is tested against 16
            // x 16 around each sprite.
            for (int i = 0; i < gameMap.doorPositions.length; i++) {
                // Touching a door starts the map change to its target map and tile.
                if (collides(player.x - 6, player.y - 4, 12, 8, gameMap.doorPositions[i].x - 8, gameMap.doorPositions[i].y - 8, 16, 16)) {
                    enterDoor(gameMap.getText(gameMap.doors[i].nameIndex),
                            gameMap.doors[i].targetX,
                            gameMap.doors[i].targetY, -1);
                }
            }

        }

        updateShake();
    }

    /**
     * Loads the three hero portraits, /uitou0.png to /uitou2.png, for the status page.
     */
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
     * Returns the last mission with status 1 after a prefix and a line break, or a no-task text
     * when there is none.
     */
    private String currentTaskText() {
        String s = "无任务";
        for (int i = 0; i < missionDefs.length; i++) {
            if (missionDefs[i].status == 1) {
                s = "当前任务：|" + missionDefs[i].description;
            }
        }
        return s;
    }

    /**
     * screenShaking drives a shake of 1 or 2 pixels, with the sign flipping each tick. shakeAxis == 0
     * shakes shakeOffsetY, any other value shakeOffsetX. shakeTicksLeft counts the remaining ticks and must be
     * positive when the shake starts, since it ends only when it reaches exactly 0.
     */
    private void updateShake() {
        if (screenShaking) {
            shakeStep++;
            if (shakeAxis == 0) {
                if (shakeStep % 2 == 0) {
                    shakeOffsetY = -(1 + Math.abs(random.nextInt() % 2));
                } else {
                    shakeOffsetY = 1 + Math.abs(random.nextInt() % 2);
                }

            } else {
                if (shakeStep % 2 == 0) {
                    shakeOffsetX = -(1 + Math.abs(random.nextInt() % 2));
                } else {
                    shakeOffsetX = 1 + Math.abs(random.nextInt() % 2);
                }
            }

            shakeTicksLeft--;

            if (shakeTicksLeft == 0) {
                shakeOffsetX = 0;
                shakeOffsetY = 0;

                shakeStep = 0;
                screenShaking = false;
            }

        }
    }

	/**
	 * Draws the map view used by most in-game states: the map layers, the map name plate and
	 * soft-key labels while playing, the weather overlay, a splash or black screen, the letterbox
	 * bars and the cutscene box on top.
	 */
	private void drawScreen(Graphics graphics) {
		gameMap.drawLayer(graphics);
		gameMap.drawOverlay(graphics);
		if (playing) {
			if (player.getScreenY() + instance.cameraY + instance.cameraY > 45) {
				drawFrameRect(graphics, (instance.screenWidth / 2 - (font.stringWidth(instance.gameMap.mapName) + 16) / 2), 15, (font.stringWidth(instance.gameMap.mapName) + 16), (instance.lineHeight + 5));
				graphics.setColor(16777215);
				// Draw map name (centered, white text without shadow)
				graphics.drawString(instance.gameMap.mapName, instance.screenWidth / 2 - font.stringWidth(instance.gameMap.mapName) / 2, 19, 0);
			}
			drawBottomBar(graphics);
		}
		if (weatherShown) {
			// The loops run to screenWidth / 60 and screenHeight / 80 inclusive, which is 6 by 4
			// tiles at 320x240.
			for (int col = 0; col <= instance.screenWidth / 60; col++) {
				for (int row = 0; row <= instance.screenHeight / 80; row++) {
					// Tile the translucent overlay in 60x80 blocks with alpha enabled
					graphics.drawRGB(pixelBuffer, 0, 60, 60 * col, 80 * row, 60, 80, true);
				}
			}
		}
		if (instance.flashing) {
			graphics.setColor(0);
			// Fill the screen with black
			graphics.fillRect(0, 0, instance.screenWidth, instance.screenHeight);
			graphics.setColor(16777215);
			graphics.drawString("CCCCCCCGGGGGGGGGGGGGG", 100, 100, 0);
			graphics.drawImage(fullScreenImage, 0, 0, 0);
		}
		if (instance.blackScreen) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, instance.screenWidth, instance.screenHeight);
			graphics.setColor(16777215);
		}
		if (!instance.flashing) {
			graphics.setColor(0);
			// Black bars barHeight tall frame the view at the top and bottom. At 0 they draw
			// nothing.
			graphics.fillRect(0, 0, instance.screenWidth, barHeight);
			graphics.fillRect(0, instance.screenHeight - barHeight, instance.screenWidth, barHeight);
		}
		if (textBoxOpen) {
			drawDialog(graphics);
		}
	}

	private void drawBottomBar(Graphics graphics) {
		graphics.setColor(0);
		// Draw menu button text (left side, no shadow)
		graphics.drawString("菜单", 0, instance.screenHeight - instance.lineHeight, 0);
		// Draw buy button text (right side, no shadow)
		graphics.drawString("购买 ", instance.screenWidth - instance.cjkCharWidth * 2, instance.screenHeight - instance.lineHeight, 0);
	}

	/**
	 * A missing or unreadable image becomes a 1x1 blank image, so an IOException never leaves the
	 * caller with null.
	 */
	public static Image loadImage(String path) {
		Image image;
		try {
			image = Image.createImage(path);
		} catch (IOException ex) {
			image = Image.createImage(1, 1);
		}
		return image;
	}

	/**
	 * Creates a looping player for /track.mid, for example /1.mid, and leaves it prefetched but
	 * stopped for resumeMidi to start. If a player already exists, only currentTrack changes.
	 */
	private void playMidi(int track) {
		this.currentTrack = track;
		if (this.midiPlayer != null) {
			return;
		}
		try {
			this.midiStream = null;
			this.midiStream = getClass().getResourceAsStream(new StringBuffer().append("/").append(track).append(".mid").toString());
			this.midiPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
			this.midiPlayer.realize();
			this.midiPlayer.prefetch();
			this.midiPlayer.setLoopCount(-1);
			this.midiPlayer.setMediaTime(0);
			this.midiStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void pauseMidi() {
		try {
			if ((this.midiPlayer != null) && (this.midiPlayer.getState() == Player.STARTED)) {
				this.midiPlayer.stop();
				this.midiPlaying = false;
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		}
	}

	private void releaseMidi() {
		try {
			if (this.midiPlayer != null) {
				this.midiPlayer.stop();
				this.midiPlayer.close();
				this.midiPlayer = null;
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Brings the player to STARTED from an unrealized, realized or prefetched state. A null player
	 * is ignored.
	 */
	void resumeMidi() {
		try {
			if (this.midiPlayer == null) {
				return;
			}
			switch (this.midiPlayer.getState()) {
				case Player.UNREALIZED:
					this.midiPlayer.prefetch();
					this.midiPlayer.realize();
					this.midiPlayer.start();
					break;
				case Player.REALIZED:
					this.midiPlayer.prefetch();
					this.midiPlayer.start();
					break;
				case Player.PREFETCHED:
					this.midiPlayer.start();
					break;
			}
			midiPlaying = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the player with one for track and leaves it paused. Callers start it with
	 * resumeMidi when bgmPlaying is set. The tracks used here are 0 for the menu, 1 for the map, 2
	 * for battle and 3 on the way to state 2000.
	 */
	public void switchMusic(int track) {
		pauseMidi();
		releaseMidi();
		playMidi(track);
		pauseMidi();
	}

	// Overlap test of two boxes by the distance between their centres
	public static boolean collides(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		int dx = Math.abs(x1 + w1 / 2 - (x2 + w2 / 2));
		int dy = Math.abs(y1 + h1 / 2 - (y2 + h2 / 2));
		// Touching edges count as overlap: two 16 px boxes with centres 16 px apart collide. Half
		// widths are integers, so boxes 12 and 16 wide allow 14 px between centres.
		if (dx <= (w1 + w2) / 2 && dy <= (h1 + h2) / 2) {
			return true;
		}
		return false;
	}

	public void hideNotify() {
		this.hidden = true;
		// The state saved before hiding is kept in stateBeforeHide. A second hide while already in state
		// 48 must not overwrite it. showNotify does not restore the state.
		if (this.state != 48) {
			this.stateBeforeHide = this.state;
		}
		this.state = 48;
		pauseMidi();
	}

	public void showNotify() {
		this.hidden = false;
	}

	/**
	 * Starts a map change: stores the arrival tile and the map id and enters state 22, whose
	 * darkening leads through loading state 2 to state 222.
	 */
	public void setPosition(int mapId, int tileX, int tileY, int timer) {
		this.playerTileX = tileX;
		this.playerTileY = tileY;
		this.battleTimer = timer;
		this.state = 22;
		this.nextMapId = mapId;
	}

	// A door names its target map: the map change of setPosition, to that map's id.
	public void enterDoor(String mapName, int tileX, int tileY, int timer) {
		setPosition(gameMap.readMapId(mapName), tileX, tileY, timer);
	}

	/**
	 * Starts a scripted battle from a lineup string such as "2,0,1,3,5,6,7", which means heroes 0
	 * and 1 against enemies 5, 6 and 7. An autoBattleFlag of "T" lets the battle fight
	 * automatically.
	 */
	public void showMessage(int index, String battleLineup, String autoBattleFlag) {
		this.battleLineup = battleLineup;
		this.autoBattleFlag = autoBattleFlag;
		this.scriptedBattle = true;
		enterScene(3, 2, 50);
	}

	public static CameraTarget getPlayer() {
		return player;
	}

	/**
	 * Each data file starts with a UTF string that is skipped, followed by a record count. Here
	 * every record is three UTF strings forming a LabelPair, indexed by speakerId. Errors go to
	 * ErrorLogger and leave the array partly filled.
	 */
	public static void loadItemDefs() {
		try {
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(ResourceNames.itemsFile).append(".bin").toString());
			stream.readUTF();
			int count = stream.readInt();
			speakerDefs = new LabelPair[count];
			for (int index = 0; index < count; index++) {
				speakerDefs[index] = new LabelPair(stream.readUTF(), stream.readUTF(), stream.readUTF());
			}
			stream.close();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Each record is read field by field in the order of the ItemData constructor's arguments.
	 * Java evaluates arguments left to right, so that order is also the file order.
	 */
	public static void loadWeaponDefs() {
		try {
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(ResourceNames.weaponsFile).append(".bin").toString());
			stream.readUTF();
			int count = stream.readInt();
			skillTable = new ItemData[count];
			for (int index = 0; index < count; index++) {
				skillTable[index] = new ItemData(stream.readInt(), stream.readInt(), stream.readUTF(), stream.readUTF(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readBoolean(), stream.readBoolean(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readUTF(), stream.readUTF());
			}
			stream.close();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Each NPC record starts with two ints and two strings, then NpcDef.loadFrom reads the rest.
	 */
	public static void loadNpcDefs() {
		try {
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(ResourceNames.npcsFile).append(".bin").toString());
			stream.readUTF();
			int count = stream.readInt();
			missionDefs = new NpcDef[count];
			for (int index = 0; index < count; index++) {
				missionDefs[index] = new NpcDef(stream.readInt(), stream.readInt(), stream.readUTF(), stream.readUTF());
				missionDefs[index].loadFrom(stream);
			}
			stream.close();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * The file holds four sections in order, each with its own count: consumables, equipment,
	 * skills and shop entries.
	 */
	public static void loadCoreDefs() {
		try {
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(ResourceNames.charactersFile).append(".bin").toString());
			stream.readUTF();
			int characterCount = stream.readInt();
			consumableDefs = new CharacterDef[characterCount];
			consumableTable = new GoodsType[characterCount];
			for (int index = 0; index < characterCount; index++) {
				consumableDefs[index] = new CharacterDef(index, stream.readUTF(), stream.readUTF(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
				// consumableTable is filled in step with consumableDefs, so the same index refers to the
				// same entry in both arrays.
				consumableTable[index] = new GoodsType(index, consumableDefs[index].name, consumableDefs[index].description, consumableDefs[index].kind, consumableDefs[index].hpRestore, consumableDefs[index].mpRestore, consumableDefs[index].energyRestore, 0, consumableDefs[index].price);
			}
			int enemyCount = stream.readInt();
			equipmentDefs = new EnemyDef[enemyCount];
			equipmentTable = new GoodsItem[enemyCount];
			for (int index = 0; index < enemyCount; index++) {
				equipmentDefs[index] = new EnemyDef(index);
				equipmentDefs[index].loadFrom(stream);
				// equipmentTable parallels equipmentDefs by index. Each equipment record must be fully
				// consumed by loadFrom before the next one is read.
				equipmentTable[index] = new GoodsItem(index, equipmentDefs[index].name, equipmentDefs[index].description, equipmentDefs[index].group, equipmentDefs[index].level, equipmentDefs[index].price, equipmentDefs[index].stats[0], equipmentDefs[index].stats[1], equipmentDefs[index].stats[2], equipmentDefs[index].stats[3], equipmentDefs[index].stats[9], equipmentDefs[index].stats[13]);
			}
			int skillCount = stream.readInt();
			skillDefs = new SkillDef[skillCount];
			for (int index = 0; index < skillCount; index++) {
				skillDefs[index] = new SkillDef(index, stream.readUTF(), stream.readUTF(), stream.readInt());
			}
			int equipmentCount = stream.readInt();
			shopDefs = new Equipment[equipmentCount];
			for (int index = 0; index < equipmentCount; index++) {
				shopDefs[index] = new Equipment(index, stream.readUTF(), stream.readUTF(), stream.readInt(), stream.readInt(), stream.readInt());
			}
			stream.close();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Each quest record is read by Quest.loadFrom, in file order.
	 */
	public static void loadQuestDefs() {
		try {
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(ResourceNames.questsFile).append(".bin").toString());
			stream.readUTF();
			lootTables = new Quest[stream.readInt()];
			for (int index = 0; index < lootTables.length; index++) {
				lootTables[index] = new Quest();
				lootTables[index].loadFrom(stream);
			}
			stream.close();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Opens the layer file and returns null if index is past the stored count. Otherwise it skips
	 * the earlier layers and reads the one wanted.
	 */
	public static MapLayer loadMapLayer(int index) {
		MapLayer layer = null;
		try {
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(ResourceNames.mapLayersFile).append(".bin").toString());
			stream.readUTF();
			if (index >= stream.readInt()) {
				stream.close();
				return null;
			}
			for (int i = 0; i < index; i++) {
				MapLayer.skipLayer(stream);
			}
			layer = new MapLayer(index);
			layer.readFrom(stream);
			stream.close();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return layer;
	}

	/**
	 * The level is 1-based. It is decremented and then capped at the last stored record, so level
	 * 3 skips two records and reads the third, and level 0 or 1 reads the first. Only IOException
	 * is caught, and the result is null on failure.
	 */
	public static LevelData loadPlayer(int index, int level, boolean flag) {
		LevelData data = null;
		level--;
		try {
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/player").append(index).append(".bin").toString());
			stream.readUTF();
			String name = stream.readUTF();
			String spriteName = stream.readUTF();
			short savedCount = stream.readShort();
			if (level >= savedCount) {
				level = savedCount - 1;
			}
			for (int i = 0; i < level; i++) {
				LevelData.skipRecord(stream);
			}
			data = new LevelData();
			data.name = name;
			data.spriteName = spriteName;
			data.readFrom(stream);
			stream.close();
		} catch (IOException ex) {
			ErrorLogger.log(ex);
		}
		return data;
	}

	/**
	 * Searches allObjects by id and returns null if none matches.
	 */
	public static Npc findNpcById(int id) {
		for (int index = 0; index < allObjects.size(); index++) {
			CameraTarget target = (CameraTarget) allObjects.elementAt(index);
			if (target.id == id) {
				return (Npc) target;
			}
		}
		return null;
	}

	/**
	 * True when any actor on the map has kind 12.
	 */
	public boolean hasBoss() {
		for (int index = 0; index < instance.mapNpcs.size(); index++) {
			if (((Npc) instance.mapNpcs.elementAt(index)).kind == 12) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called when a battle ends. With forceExit the game is released, and state 2000 shows the end
	 * messages with track 3. Otherwise play returns to the map, heroes with state 0 are set to 1,
	 * and track 1 plays.
	 */
	public void endGame() {
		this.battleScene.release();
		if (this.battleScene.forceExit) {
			releaseResources();
			this.state = 2000;
			switchMusic(3);
			if (bgmPlaying) {
				resumeMidi();
			}
		} else {
			this.state = 1511;
			for (int index = 0; index < this.heroes.length; index++) {
				if (this.heroes[index].state == 0) {
					this.heroes[index].state = 1;
				}
			}
			switchMusic(1);
			if (bgmPlaying) {
				resumeMidi();
			}
		}
	}

	/**
	 * Shows /name.png full-screen. updateGame clears it after 50 frames, about 5 s at 10 fps.
	 */
	public void showSplash(String name) {
		this.flashing = true;
		this.fullScreenImage = loadImage(new StringBuffer().append("/").append(name).append(".png").toString());
	}

	public void setBlackScreen(boolean enabled) {
		this.blackScreen = enabled;
	}

	public void setViewport(int[] viewport) {
		// The caller's array is stored itself, not a copy. barsShrinking is true when the new top is
		// not below the current viewRect top.
		this.targetViewport = viewport;
		if (viewport[1] > this.viewRect[1]) {
			this.barsShrinking = false;
		} else {
			this.barsShrinking = true;
		}
		// drawScreen uses barHeight as the height of the black bars at both the top and the
		// bottom.
		this.barHeight = this.viewRect[1];
		this.barsMoving = true;
	}

	/**
	 * A modal notice blocks the state update in run() until it is closed. The non-modal path sets
	 * listOpen and is only drawn.
	 */
	public void showNotice(String text, int noticeKind, int confirmAction, int cancelAction, boolean modal) {
		if (modal) {
			this.noticeOpen = true;
			resetKeyState();
			this.confirmAction = confirmAction;
			this.cancelAction = cancelAction;
			this.noticeKind = noticeKind;
			// Text is wrapped 50 px narrower than the screen, which is 270 px at the default
			// width. Only the modal path clears key state and stores the two actions.
			layoutDialog(text, this.screenWidth - 50);
		} else {
			this.listOpen = true;
			this.clipStep = 20;
			this.noticeKind = noticeKind;
			layoutDialog(text, this.screenWidth - 50);
		}
	}

	/**
	 * Releases every map object except the player and leaves both lists holding just the player,
	 * marked active.
	 */
	public static void clearSprites() {
		for (int index = 1; index < allObjects.size(); index++) {
			((Npc) allObjects.elementAt(index)).release();
		}
		instance.mapNpcs.removeAllElements();
		allObjects.removeAllElements();
		player.active = true;
		instance.mapNpcs.addElement(player);
		allObjects.addElement(player);
	}

	/**
	 * True while any animation in actorAnims is still running.
	 */
	public boolean hasPendingActions() {
		if (actorAnims.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Starts a shake lasting shakeTicksLeft frames. Axis 0 shakes vertically and any other value
	 * horizontally.
	 */
	public void startShake(int shakeTicksLeft, int shakeAxis) {
		this.screenShaking = true;
		this.shakeTicksLeft = shakeTicksLeft;
		this.shakeAxis = shakeAxis;
	}

	/**
	 * Style 0 fills pixelBuffer with 0x66000000 (alpha 0x66, about 40 %). Any other style fills it
	 * with 0x88000000 (about 53 %).
	 */
	public void setWeather(boolean enabled, int style) {
		this.weatherShown = enabled;
		// Fill the overlay buffer with one of two translucent black shades
		if (style == 0) {
			for (int index = 0; index < this.pixelBuffer.length; index++) {
				this.pixelBuffer[index] = 1711276032;
			}
		} else {
			for (int index = 0; index < this.pixelBuffer.length; index++) {
				this.pixelBuffer[index] = -2013265920;
			}
		}
	}

	/**
	 * Opens the shop in state 49 on the first tab of its main menu, with the cursor and scroll at
	 * the top. categories limits what listGoods offers.
	 */
	public void openShop(int mode, int[] categories) {
		this.state = 49;
		this.buyMode = mode;
		this.allowedCategories = categories;
		this.menuTab = 0;
		this.listCursor = 0;
		this.itemScroll = 0;
	}
}
