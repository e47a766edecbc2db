package unnamed;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
	public static GameCanvas instance;
	public boolean paused = false;
	private boolean running = true;
	public static boolean debugMode2 = false;
	public static int screenWidth = 320;
	public static int screenHeight = 240;
	// Small plain system font used for on-screen text
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	// Text line height and the width of one CJK glyph in that font
	public static final int lineHeight = instance.font.getHeight() + 2;
	public static final int cjkCharWidth = instance.font.stringWidth("田");
	public static int frameDelay = 10;
	/**
	 * With frameDelay 10, this is 1000 / 10 = 100.
	 */
	public static int frameDelay2 = 1000 / instance.frameDelay;

	public int state;
	public int menuState = 101;
	public int menuCount = 3;
	public static int levelIndex = 0;

	public static int lastTick = 0;
    public static int areaIndex = 0;
	public static int cameraY = 0;
	public static int lastKey = 0;
	public static int dialogIndex = 0;
	public static boolean bgmPlaying = false;

	int cursorX2 = 0;
	int cursorY = 0;
	int offsetX = 0;

	int menuSize;
	String[] menuItems = new String[3];

	public boolean loading = false;
	HintText currentScreen;

	// [x, y, width, height]
	int[] buttonBounds = new int[]{(instance.screenWidth - 90) / 2, instance.screenHeight - 45, 90, 25};

	static String[] deathMessages = new String[]{"主角挂了", "游戏结束"};
	int panelHeight = 140;
	public int listCursor = 0;
	public int menuTab = 0;
	public int buyMode = 1;
	public int[] allowedCategories = null;
	public int itemScroll = 0;
	int animTick2 = 0;
	ItemData bagPanel;
	int bagColumns = 3;
	int heroCursor = 0;
	Vector heroNames;
	Vector itemList;
    int equipMenuIndex = 0;
	int[][] hotspots = new int[][]{
			{68, 44},
			{68, 69},
			{68, 94},
			{7, 121},
			{68, 121},
			{7, 146},
			{68, 146},
			{7, 171}
	};
	static int[] pixelBuffer = new int[4800];
	public boolean hidden = false;
	int animTick3 = 0;
	int mapSeed = 0;
	int playerTileX;
	int playerTileY;
	int battleTimer;
	int dataCount;
    static Vector activeScreens = new Vector();
	int dialogFrame;
	int fadeLevel2 = 100;
	static boolean hasSword = false;
	int cursorX = 0;
	int armorLevel = 0;

	public static Hero player;
	public static Unit[] heroes = new Unit[3];
	public static GameMap gameMap;
	public static Vector actorList2 = new Vector();
	BattleScreen battleScene;
	Player midiPlayer = null;
	InputStream midiStream = null;
	int currentTrack;
	boolean midiPlaying;
	public int musicPos = 0;
	boolean dataLoaded = false;
	String saveDataString;
	String musicFileName;
	static Vector allObjects = new Vector();
	public static boolean playing = true;
	public static LabelPair[] itemDefs;
	public static CharacterDef[] characterDefs = new CharacterDef[1];
	public static EnemyDef[] enemyDefs = new EnemyDef[1];
	public static SkillDef[] monsterTable = new SkillDef[1];
	public static Equipment[] shopDefs = new Equipment[1];
	public static Quest[] questDefs;
	public static GoodsType[] armorTable;
	public static GoodsItem[] accessoryTable;
	public static NpcDef[] npcDefs;
	public static ItemData[] questTable;
	public static boolean dirtyFlag = false;
	Image flashImage2;
	public static boolean blackScreen = false;
	public boolean boundsSet = false;
	public boolean boundsFit = false;
	public int[] viewRect = new int[]{0, 0, 240, 320};
	public int[] clipRect = new int[]{0, 0, 240, 320};
	public int clipOffset = 0;
	boolean clipEnabled = false;
	boolean clipDirty = false;
	int clipStep = 10;
	int clipX;
	int clipY;
	int clipIndex = 0;
	public int focusX;
	public int focusY;
	public boolean battleStarted;

	private void drawScreen(Graphics graphics) {
		gameMap.drawLayer(graphics);
		gameMap.drawOverlay(graphics);
		if (playing) {
			if (player.getScreenY() + instance.cameraY + instance.cameraY > 45) {
				// The box is 16 px wider than the name, giving 8 px on each side. The text sits 4
				// px below the box top.
				drawRoundBox2(graphics, (instance.screenWidth / 2 - (font.stringWidth(instance.gameMap.mapName) + 16) / 2), 15, (font.stringWidth(instance.gameMap.mapName) + 16), (instance.lineHeight + 5));
				graphics.setColor(16777215);
				// Draw map name (centered, white text without shadow)
				graphics.drawString(instance.gameMap.mapName, instance.screenWidth / 2 - font.stringWidth(instance.gameMap.mapName) / 2, 19, 0);
			}
			drawBottomBar(graphics);
		}
		if (battleStarted) {
			// The bounds are inclusive and the tiles cover more than the screen. At 320x240 this
			// gives 6 columns (360 px) and 4 rows (320 px), and the excess is clipped. Each tile
			// is 60x80, matching the 4800 entries of pixelBuffer.
			for (int col = 0; col <= instance.screenWidth / 60; col++) {
				for (int row = 0; row <= instance.screenHeight / 80; row++) {
					// Tile the translucent overlay in 60x80 blocks with alpha enabled
					graphics.drawRGB(pixelBuffer, 0, 60, 60 * col, 80 * row, 60, 80, true);
				}
			}
		}
		if (instance.dirtyFlag) {
			graphics.setColor(0);
			// Fill screen (240x320) with black
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(16777215);
			graphics.drawString("CCCCCCCGGGGGGGGGGGGGG", 100, 100, 0);
			graphics.drawImage(flashImage2, 0, 0, 0);
		}
		if (instance.blackScreen) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, instance.screenWidth, instance.screenHeight);
			graphics.setColor(16777215);
		}
		// The bars are skipped while the splash is shown. The dialog is drawn last so that it
		// stays on top.
		if (!instance.dirtyFlag) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, instance.screenWidth, clipOffset);
			graphics.fillRect(0, instance.screenHeight - clipOffset, instance.screenWidth, clipOffset);
		}
		if (loading) {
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

	public static Image loadImage(String path) {
		Object object = null;
		Image image;
		try {
			image = Image.createImage(path);
		} catch (IOException ex) {
			// A missing image becomes a 1x1 image, so an IOException here never yields null.
			image = Image.createImage(1, 1);
		}
		return image;
	}

	private void playMidi(int track) {
		this.currentTrack = track;
		// An existing player is kept, and only the track number is recorded. switchMusic releases
		// the player first so that the new track is actually loaded.
		if (this.midiPlayer != null) {
			return;
		}
		try {
			this.midiStream = null;
			this.midiStream = getClass().getResourceAsStream(new StringBuffer().append("/").append(track).append(".mid").toString());
			this.midiPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
			this.midiPlayer.realize();
			this.midiPlayer.prefetch();
			// A loop count of -1 repeats the track without end. The stream is closed once the
			// player has prefetched its data.
			this.midiPlayer.setLoopCount(-1);
			this.midiPlayer.setMediaTime(0);
			this.midiStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void pauseMidi() {
		try {
			if ((this.midiPlayer != null) && (this.midiPlayer.getState() == 400)) {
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

	private void resumeMidi() {
		try {
			if (this.midiPlayer == null) {
				return;
			}
			// 100, 200, 300 and 400 are the Player states UNREALIZED, REALIZED, PREFETCHED and
			// STARTED. For any other state nothing is started, but midiPlaying is still set.
			switch (this.midiPlayer.getState()) {
				case 100:
					this.midiPlayer.prefetch();
					this.midiPlayer.realize();
					this.midiPlayer.start();
					break;
				case 200:
					this.midiPlayer.prefetch();
					this.midiPlayer.start();
					break;
				case 300:
					this.midiPlayer.start();
					break;
			}
			midiPlaying = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void switchMusic(int track) {
		pauseMidi();
		releaseMidi();
		playMidi(track);
		// After playMidi the player is prefetched, not started, so the music stays silent until
		// resumeMidi runs.
		pauseMidi();
	}

	// Overlap test of two boxes by the distance between their centres
	public static boolean collides(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		int dx = Math.abs(x1 + w1 / 2 - (x2 + w2 / 2));
		int dy = Math.abs(y1 + h1 / 2 - (y2 + h2 / 2));
		if (dx <= (w1 + w2) / 2 && dy <= (h1 + h2) / 2) {
			return true;
		}
		return false;
	}

	protected void hideNotify() {
		this.hidden = true;
		// The state saved before hiding is kept in musicPos. A second hide while already in state
		// 48 must not overwrite it. showNotify does not restore the state.
		if (this.state != 48) {
			this.musicPos = this.state;
		}
		this.state = 48;
		pauseMidi();
	}

	protected void showNotify() {
		this.hidden = false;
	}

	public void setPosition(int mapSeed, int tileX, int tileY, int timer) {
		this.playerTileX = tileX;
		this.playerTileY = tileY;
		this.battleTimer = timer;
		this.state = 22;
		this.mapSeed = mapSeed;
	}

	public void showMessage(int index, String saveDataString, String musicFileName) {
		this.saveDataString = saveDataString;
		this.musicFileName = musicFileName;
		this.dataLoaded = true;
		enterScene(3, 2, 50);
	}

	public static CameraTarget getRootScreen() {
		return player;
	}

	public static void loadItemDefs() {
		try {
			// Every data file starts with a UTF header string, which is read and discarded.
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(ResourceNames.itemsFile).append(".bin").toString());
			stream.readUTF();
			int count = stream.readInt();
			itemDefs = new LabelPair[count];
			for (int index = 0; index < count; index++) {
				itemDefs[index] = new LabelPair(stream.readUTF(), stream.readUTF(), stream.readUTF());
			}
			stream.close();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public static void loadWeaponDefs() {
		try {
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(ResourceNames.weaponsFile).append(".bin").toString());
			stream.readUTF();
			int count = stream.readInt();
			questTable = new ItemData[count];
			for (int index = 0; index < count; index++) {
				// Java evaluates arguments left to right, so these reads must stay in the same
				// order as the fields in the file. Reordering constructor parameters would shift
				// every later value.
				questTable[index] = new ItemData(stream.readInt(), stream.readInt(), stream.readUTF(), stream.readUTF(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readBoolean(), stream.readBoolean(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readUTF(), stream.readUTF());
			}
			stream.close();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public static void loadNpcDefs() {
		try {
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(ResourceNames.npcsFile).append(".bin").toString());
			stream.readUTF();
			int count = stream.readInt();
			npcDefs = new NpcDef[count];
			for (int index = 0; index < count; index++) {
				npcDefs[index] = new NpcDef(stream.readInt(), stream.readInt(), stream.readUTF(), stream.readUTF());
				npcDefs[index].loadFrom(stream);
			}
			stream.close();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * The file holds four sections in fixed order, each a count followed by its records. Any
	 * exception is logged and leaves the arrays partly filled.
	 */
	public static void loadCoreDefs() {
		try {
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(ResourceNames.charactersFile).append(".bin").toString());
			stream.readUTF();
			int count = stream.readInt();
			characterDefs = new CharacterDef[count];
			armorTable = new GoodsType[count];
			for (int index = 0; index < count; index++) {
				characterDefs[index] = new CharacterDef(index, stream.readUTF(), stream.readUTF(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt(), stream.readInt());
				// armorTable is filled in step with characterDefs, so the same index refers to the
				// same entry in both arrays.
				armorTable[index] = new GoodsType(index, characterDefs[index].name, characterDefs[index].description, characterDefs[index].value, characterDefs[index].attack, characterDefs[index].defense, 0, 0, characterDefs[index].price);
			}
			int count1 = stream.readInt();
			enemyDefs = new EnemyDef[count1];
			accessoryTable = new GoodsItem[count1];
			for (int index = 0; index < count1; index++) {
				enemyDefs[index] = new EnemyDef(index);
				enemyDefs[index].loadFrom(stream);
				// accessoryTable parallels enemyDefs by index. Each enemy record must be fully
				// consumed by loadFrom before the next one is read.
				accessoryTable[index] = new GoodsItem(index, enemyDefs[index].name, enemyDefs[index].description, enemyDefs[index].value, enemyDefs[index].level, enemyDefs[index].price, enemyDefs[index].stats[0], enemyDefs[index].stats[1], enemyDefs[index].stats[2], enemyDefs[index].stats[3], enemyDefs[index].stats[9], enemyDefs[index].stats[13]);
			}
			int count2 = stream.readInt();
			monsterTable = new SkillDef[count2];
			for (int index = 0; index < count2; index++) {
				monsterTable[index] = new SkillDef(index, stream.readUTF(), stream.readUTF(), stream.readInt());
			}
			int count3 = stream.readInt();
			shopDefs = new Equipment[count3];
			for (int index = 0; index < count3; index++) {
				shopDefs[index] = new Equipment(index, stream.readUTF(), stream.readUTF(), stream.readInt(), stream.readInt(), stream.readInt());
			}
			stream.close();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	public static void loadQuestDefs() {
		try {
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(ResourceNames.questsFile).append(".bin").toString());
			stream.readUTF();
			questDefs = new Quest[stream.readInt()];
			for (int index = 0; index < questDefs.length; index++) {
				questDefs[index] = new Quest();
				questDefs[index].loadFrom(stream);
			}
			stream.close();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Layers are stored back to back, so the earlier ones are skipped in sequence. This returns
	 * null when the index is not below the stored count, or when reading fails.
	 */
	public static MapLayer loadMapLayer(int index) {
		MapLayer layer = null;
		try {
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/").append(ResourceNames.mapLayersFile).append(".bin").toString());
			stream.readUTF();
			if (index >= stream.readInt()) {
				return null;
			}
			for (int i1 = 0; i1 < index; i1++) {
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
	 * The count is 1-based. It is decremented and then capped at the stored record count, so count
	 * 3 skips two records and reads the third, and count 0 or 1 reads the first. Only IOException
	 * is caught, and the result is null on failure.
	 */
	public static LevelData loadPlayer(int index, int count, boolean flag) {
		LevelData data = null;
		count--;
		try {
			DataInputStream stream = ResourceLoader.openStream(new StringBuffer().append("/player").append(index).append(".bin").toString());
			stream.readUTF();
			String name = stream.readUTF();
			String sceneName = stream.readUTF();
			short savedCount = stream.readShort();
			if (count > savedCount) {
				count = savedCount;
			}
			for (int i2 = 0; i2 < count; i2++) {
				LevelData.skipRecord(stream);
			}
			data = new LevelData();
			data.name = name;
			data.sceneName = sceneName;
			data.readFrom(stream);
			stream.close();
		} catch (IOException ex) {
			ErrorLogger.log(ex);
		}
		return data;
	}

	public static Npc findScreenById(int id) {
		for (int index = 0; index < allObjects.size(); index++) {
			CameraTarget target = (CameraTarget) allObjects.elementAt(index);
			if (target.id == id) {
				return (Npc) target;
			}
		}
		return null;
	}

	public boolean hasBossScreen() {
		for (int index = 0; index < instance.activeScreens.size(); index++) {
			if (((Npc) instance.activeScreens.elementAt(index)).type == 12) {
				return true;
			}
		}
		return false;
	}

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
				// After a normal battle end, heroes left in state 0 are moved to state 1.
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

	public void showSplash(String name) {
		this.dirtyFlag = true;
		this.flashImage2 = loadImage(new StringBuffer().append("/").append(name).append(".png").toString());
	}

	public void setBlackScreen(boolean enabled) {
		this.blackScreen = enabled;
	}

	public void setViewport(int[] viewport) {
		// The caller's array is stored itself, not a copy. boundsFit is true when the new top is
		// not below the current viewRect top.
		this.clipRect = viewport;
		if (viewport[1] > this.viewRect[1]) {
			this.boundsFit = false;
		} else {
			this.boundsFit = true;
		}
		// drawScreen uses clipOffset as the height of the black bars at both the top and the
		// bottom.
		this.clipOffset = this.viewRect[1];
		this.boundsSet = true;
	}

	public void showNotice(String text, int chatId, int amount1, int amount2, boolean modal) {
		if (modal) {
			this.clipEnabled = true;
			resetKeyState();
			this.clipX = amount1;
			this.clipY = amount2;
			this.clipIndex = chatId;
			// Text is wrapped 50 px narrower than the screen, which is 270 px at the default
			// width. Only the modal path clears key state and stores the two amounts.
			layoutDialog(text, this.screenWidth - 50);
		} else {
			this.clipDirty = true;
			this.clipStep = 20;
			this.clipIndex = chatId;
			layoutDialog(text, this.screenWidth - 50);
		}
	}

	public static void resetScreens() {
		// The loop starts at 1, so element 0 is never reset. Below, both lists are cleared and
		// refilled with the player alone, which keeps the player at index 0 for the next call.
		for (int index = 1; index < allObjects.size(); index++) {
			((Npc) allObjects.elementAt(index)).reset();
		}
		instance.activeScreens.removeAllElements();
		allObjects.removeAllElements();
		((Hero) player).active = true;
		instance.activeScreens.addElement(player);
		allObjects.addElement(player);
	}

	public boolean hasPendingActions() {
		if (actorList2.size() == 0) {
			return false;
		}
		return true;
	}

	public void setFocus(int focusX, int focusY) {
		this.hasSword = true;
		this.focusX = focusX;
		this.focusY = focusY;
	}

	public void setGrid(boolean enabled, int style) {
		this.battleStarted = enabled;
		// Fill the overlay buffer with one of two translucent black shades
		if (style == 0) {
			for (int index = 0; index < this.pixelBuffer.length; index++) {
				this.pixelBuffer[index] = 1728052992;
			}
		} else {
			for (int index = 0; index < this.pixelBuffer.length; index++) {
				this.pixelBuffer[index] = -2013265920;
			}
		}
	}

	public void setMode(int mode, int[] categories) {
		this.state = 49;
		this.buyMode = mode;
		this.allowedCategories = categories;
		// The list is reset to the first tab, the top row and no scroll.
		this.menuTab = 0;
		this.listCursor = 0;
		this.itemScroll = 0;
	}
}
