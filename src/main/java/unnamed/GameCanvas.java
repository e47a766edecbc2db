package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import mee.GameMIDlet;

public class GameCanvas extends Canvas implements Runnable {
	public static GameCanvas instance;
	public static GameMIDlet midlet;
	public static long startTime;
	public static boolean debugMode = false;
	public boolean paused = false;
	private boolean running = true;
	public static boolean debugMode2 = false;
	public static int screenWidth = 320;
	public static int screenHeight = 240;
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Row pitch for text, with two pixels of spacing below each line of the small system font.
	 */
	public static final int lineHeight = font.getHeight() + 2;
	/**
	 * The width of one full-width CJK glyph, which serves as the per-character width for Chinese
	 * text.
	 */
	public static final int cjkCharWidth = font.stringWidth("田");
	public static int frameDelay = 10;
	/**
	 * This is computed once from the initial frameDelay: 1000 / 10 = 100. Changing frameDelay
	 * later does not update it.
	 */
	public static int frameDelay2 = 1000 / frameDelay;
	private static int keyDownBits = 0;
	// keys currently held down, updated from the key callbacks
	private static int keyHeldBits = 0;
	// keys pressed / released since the last frame update
	private static int keyPressedBits = 0;
	private static int keyReleasedBits = 0;
	// per-frame snapshots taken in updateKeys()
	private static int keyHeldPrevBits = 0;
	private static int keyPressedPrevBits = 0;
	private static int keyReleasedPrevBits = 0;
	public static int step = 2;
	public static boolean rendering = true;
	public int state;
	public int menuState = 101;
	public int menuCount = 3;
	public int menuIndex = 0;
	public static int levelIndex = 0;
	public static int lastTick = 0;
	public static int areaIndex = 0;
	public static int cameraY = 0;
	public static int lastKey = 0;
	public static int dialogIndex = 0;
	public static boolean bgmPlaying;
	public static boolean vibrateOn = true;
	public Runtime runtime = Runtime.getRuntime();
	static Random random = new Random();
	int cursorX2 = 0;
	int cursorY = 0;
	long fpsTimestamp = 0L;
	int pointerPressX;
	int pointerPressY;
	int pointerX;
	int pointerY;
	int tipIndex;
	boolean[] hasArchive = new boolean[3];
	String[] menuItems = new String[3];
	int animTick4 = 0;
	static int defaultOffset = 73;
	int animTick;
	public boolean waiting = false;
	HintText anim;
	/**
	 * The rectangles are laid out as {x, y, width, height} from the screen size at construction.
	 * On 320x240 this button sits at x = (320 - 90) / 2 = 115 and y = 240 - 45 = 195.
	 */
	int[] buttonBounds = {(screenWidth - 90) / 2, screenHeight - 45, 90, 25};
	/**
	 * A 96-wide button centred horizontally at x = 112, with its top 36 pixels above mid-screen at
	 * y = 84.
	 */
	int[] buttonBounds2 = {(screenWidth - 96) / 2, screenHeight / 2 - 36, 96, 24};
	String[] menuLabels = {"游戏开始", "继续游戏", "音乐", "帮助", "游戏相关", "退出游戏"};
	int carryTimer = 100;
	int arrowSide = 0;
	int dropCount;
	static String[] deathMessages = {"主角挂了", "游戏结束"};
	int dialogY = 50;
	String[] helpTexts = {
			"操作说明||左软键：确定/菜单|右软键：返回|导航键或数字键2/8/4/6：上/下/左/右移动|导航中键或数字键5：确定|数字键7：查看任务",
			"关于产品| |游戏版本：|V1.0|服务提供商：|示例科技有限公司|客服电话：|000-00000000|客服EMAIL：|service@mail.example|示例是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。"
	};
	int[] boxRect = {10, 5, screenWidth - 20, screenHeight - 30};
	int boxY = boxRect[1];
	int animFrame = 0;
	int panelHeight = 140;
	int actionIndex = 0;
	String[] saveSlotNames = {"存档一", "存档二", "自动存档"};
	/**
	 * The dialog box is 90 pixels high, centred vertically at y = (240 - 90) / 2 = 75, with a
	 * 25-pixel margin on each side.
	 */
	int[] dialogRect = {25, (screenHeight - 90) / 2, screenWidth - 50, 90};
	int lineSpacing = 3;
	int[] autoSaveRect = {20, 80, screenWidth - 40, screenHeight - 160};
	int dialogCursor;
	boolean dialogDone = false;
	String[] shopItemNames = {"购买金币", "一键秒杀"};
	int equipSlot = 0;
	int chosenOption = 0;
	int centerX = 0;
	int mapOffsetY = 0;
	int scrollCounter = 10;
	int fadeLevel = 10;
	int gapSize = 10;
	String[] tips = {"按7键为任务提示！",
			"场景中的小狐狸是存档点哦！",
			"多看帮助对游戏进行是有好处的！",
			"万灵丹可以一次秒杀所有敌人！",
			"地图中的宝箱中，放着非常好的装备！",
			"当怒气值达到100时，就可以使用怒气技能了！"};
	public int listCursor = 0;
	boolean inputLocked = false;
	boolean mapLoaded = false;
	boolean saveDirty = false;
	public boolean dialogOpen = false;
	boolean battleActive = false;
	boolean buttonMode = true;
	public int menuTab = 0;
	String[] tradeOptions = {"购买", "出售", "取消"};
	public int buyMode = 1;
	public int[] allowedCategories;
	public int itemScroll = 0;
	int visibleRows = 3;
	int equipIndex = 0;
	int lastAccumulateGemCount = 0;
	int dialogCursor2 = 0;
	String[] saveLoadOptions = {"存储", "读取"};
	int archiveIndex = 0;
	String[] systemMenuItems = {"主选单", "音乐", "帮助"};
	String[] onOffLabels = {"开", "关"};
	int mainIndex = 0;
	boolean clipDirty = false;
	int menuSelection = 0;
	ShopInventory inventory;
	String[] bagTabs = {"装备", "药品"};
	int bagTabIndex = 0;
	int bagItemIndex = 0;
	int bagScroll = 0;
	int bagVisibleRows = 3;
	int equipVisibleRows = 3;
	int skillVisibleRows = 3;
	boolean itemMenuOpen = false;
	String[] useOptions = {"使用", "返回"};
	int useIndex = 0;
	boolean equipMenuOpen = false;
	int equipOptionIndex = 0;
	Vector equipCandidates;
	Goods selectedItem;
	Vector itemList;
	boolean equipChanging = false;
	String[] equipOptions = {"更换", "卸下", "返回"};
	int equipOptionCursor = 0;
	String[] attrNames = {"等级", "生命", "妖力", "攻击", "暴击", "防御", "闪避", "经验"};
	int tabIndex = 0;
	String[] tabNames = {"人物", "装备", "道具", "技能", "系统", "存档"};
	int[][] panelColors = {{16206104, 15152136, 15152136, 12987392}, {6531831, 8075486, 8075486, 5903541},
			{10867472, 8103432, 8103432, 6523392}};
	int[] panelMargin = {50, 50};
	/**
	 * This is static, so it is fixed when the class loads. The 176x208 popup is centred at (72,
	 * 16) on 320x240.
	 */
	static int[] popupRect = {(screenWidth - 176) / 2, (screenHeight - 208) / 2, 176, 208};
	int[] closeButtonRect = {130, 8, 40, 22};
	int[] portraitRect = {10, 16, 55, 97};
	int[] namePos = {68, 16};
	int[] nameValuePos = {79, 18};
	int[][] attrPos = {{68, 44}, {68, 69}, {68, 94}, {7, 121}, {68, 121}, {7, 146}, {68, 146}, {7, 171}};
	int[] equipPanelRect = {10, 16, 19, 120};
	int[][] equipSlotPos = {{30, 16}, {30, 41}, {30, 66}, {30, 91}, {30, 116}};
	int[] equipSlotSize = {72, 24};
	int[] equipInfoRect = {9, 141, 158, 59};
	int[] listPanelRect = {10, 16, 116, 123};
	int[][] listRowPos = {{16, 22}, {16, 50}, {16, 78}, {16, 106}};
	int[] listRowSize = {96, 24};
	int[] listScrollRect = {115, 22, 5, 108};
	int[] bagPanelRect = {10, 16, 116, 120};
	int[] bagListRect = {15, 46, 106, 86};
	int[][] bagTabPos = {{24, 21}, {73, 21}};
	int[][] bagRowPos = {{19, 50}, {19, 77}, {19, 104}};
	int[] bagRowSize = {84, 24};
	int[] bagScrollRect = {109, 51, 5, 76};
	int[][] optionRowPos = {{30, 16}, {30, 47}, {30, 79}, {30, 111}};
	int[] optionRowSize = {96, 24};
	int[][] confirmRowPos = {{25, 45}, {25, 79}, {25, 113}};
	int[] confirmRowSize = {84, 24};
	int[] shopPanelRect = {10, 16, 116, 170};
	int[] shopListRect = {15, 46, 106, 136};
	int[][] shopTabPos = {{24, 21}, {73, 21}};
	int[][] shopRowPos = {{18, 60}, {18, 97}, {18, 134}};
	int[] shopRowSize = {96, 24};
	int[] popupMenuRect = {39, 55, 100, 98};
	int[][] popupMenuRowPos = {{8, 8}, {8, 36}, {8, 64}};
	int[] popupMenuRowSize = {84, 24};
	int[] skillPanelRect = {10, 16, 155, 90};
	int[][] skillRowPos = {{20, 21}, {20, 49}, {20, 77}};
	int[] skillRowSize = {120, 24};
	int[] skillScrollRect = {149, 21, 6, 79};
	int[] skillInfoRect = {9, 116, 159, 59};
	int[] savePanelRect = {10, 10, 116, 184};
	int[] saveListRect = {18, 35, 140, 116};
	int[][] saveRowPos = {{28, 49}, {28, 81}, {28, 113}};
	int[] saveRowSize = {120, 24};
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
	static int[] rgbBuffer = new int[4800];
	static final String[] gameMenuItems = {"商城", "即时存档", "读取进度",
			"游戏帮助", "退出游戏"};
	int gameMenuIndex;
	boolean gameMenuOpen;
	int storyLine = 0;
	int storySpeed = 20;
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
	boolean flashing = false;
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
	String mapName = "map_shanding";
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
	/**
	 * 16777215 is 0xFFFFFF, which is white.
	 */
	int textColor = 16777215;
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
	static GameMap tileMap;
	public boolean mapReady = false;
	int viewX;
	int viewY;
	int viewMode;
	Vector spriteList = new Vector<>();
	Vector effectList = new Vector<>();
	static Vector groundObjects = new Vector<>();
	static Vector overlayObjects = new Vector<>();
	static Vector pendingObjects = new Vector<>();
	Script script;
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
	Effect[] effects = new Effect[2];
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
	public static Hero leader;
	public static int[] heroLevels = new int[3];
	public static Hero[] heroes = new Hero[3];
	public static GoodsItem[][] heroEquips = new GoodsItem[3][5];
	public static Vector[][] heroItems = new Vector[3][2];
	public static ShopInventory bag;
	public static Vector taskList = new Vector<>();
	Vector rewardList = new Vector<>();
	public static Vector doneTasks = new Vector<>();
	MapCamera camera;
	Image[] numberImages;
	int frameStep = 1;
	int frameMax = 20;
	int frameCount = 0;
	Shop shop;
	public static Story story;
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
	static Sound sound;
	Player player = null;
	InputStream musicStream = null;
	int musicIndex;
	boolean musicLoaded;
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
	public Scene scene;
	public static Trigger[] triggers = new Trigger[1];
	public static Portal[] portals = new Portal[1];
	public static Chest[] chests = new Chest[1];
	public static SavePoint[] savePoints = new SavePoint[1];
	public static Monster[] monsters;
	public static Prop[] props;
	public static GoodsItem[] equipTable;
	public static Vector dropItems = new Vector<>();
	public static ItemData[] skills;
	public static Buff[] buffs;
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

	public GameCanvas() {
		setFullScreenMode(true);
	}

	protected final void keyPressed(int keyCode) {
		int mask = getKeyMask(keyCode);
		// Pressed and released bits only accumulate here; they are cleared by updateKeys. A press
		// and release within one frame therefore still shows as a press.
		keyPressedBits |= mask;
		keyHeldBits |= mask;
	}

	protected final void keyReleased(int keyCode) {
		int mask = getKeyMask(keyCode);
		keyReleasedBits |= mask;
		// Only the held bit is cleared on release. A key that was pressed and released before the
		// next snapshot still reports isKeyPressed that frame.
		keyHeldBits &= ~mask;
	}

	/**
	 * Reads the snapshot from the last updateKeys, not the live bits, so every check within one
	 * frame agrees even if a key callback fires mid-frame.
	 */
	public static final boolean isKeyPressed(int mask) {
		return (keyPressedPrevBits & mask) != 0;
	}

	public static final boolean isKeyReleased(int mask) {
		return (keyReleasedPrevBits & mask) != 0;
	}

	public static final boolean isKeyHeld(int mask) {
		return (keyHeldPrevBits & mask) != 0;
	}

	/**
	 * Unlike the other queries this reads the live held bits, so it can report a key that the
	 * current frame's snapshot does not yet show.
	 */
	public static final boolean anyKeyHeld() {
		return keyHeldBits != 0;
	}

	protected void pointerReleased(int x, int y) {
		this.pointerX = x;
		pointerY = y;
		// Logs the press point and release point as {pressX,pressY,releaseX,releaseY}.
		System.out.println(new StringBuffer().append("{").append(pointerPressX).append(",").append(pointerPressY)
				.append(",").append(this.pointerX).append(",").append(pointerY).append("}").toString());
	}

	protected void pointerDragged(int x, int y) {
		this.pointerX = x;
		pointerY = y;
	}

	// Snapshots the key state for this frame and clears the per-frame events
	private static final void updateKeys() {
		keyPressedPrevBits = keyPressedBits;
		keyReleasedPrevBits = keyReleasedBits;
		keyHeldPrevBits = keyHeldBits;
		keyPressedBits = 0;
		keyReleasedBits = 0;
	}

	/**
	 * The key state is cleared on every transition so that the key which caused the change is not
	 * handled again by the new state.
	 */
	public final void setState(int menuState, int state, int menuCount) {
		this.menuState = menuState;
		this.state = state;
		this.menuCount = menuCount;
		clearKeys();
		System.gc();
		// State 2 shows a random loading tip. With six tips the index is 0 to 5. The tip is
		// wrapped to 50 pixels less than the screen width, which is 270 at 320.
		if (state == 2) {
			tipIndex = randomInt(tips.length);
			wrapText(tips[tipIndex], screenWidth - 50);
		}
	}

	/**
	 * bound must be positive; zero throws ArithmeticException from the modulo. Negative raw values
	 * are flipped so the remainder is not negative.
	 */
	public static int randomInt(int bound) {
		int nextInt = random.nextInt();
		if (nextInt < 0) {
			nextInt = -nextInt;
		}
		return nextInt % bound;
	}

	/**
	 * Record 1 of "bai" holds three booleans and then three UTF strings, in that order. The writer
	 * must keep this layout, and the counts come from the lengths of hasArchive and menuItems.
	 */
	private void loadArchiveInfo(boolean reset) {
		try {
			// With reset set the store is removed first, so the open below recreates it empty and
			// the empty branch runs.
			if (reset) {
				RecordStore.deleteRecordStore("bai");
			}
			RecordStore store = RecordStore.openRecordStore("bai", true);
			// An empty store means no saves yet: every slot is marked absent and labelled "无".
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
}
