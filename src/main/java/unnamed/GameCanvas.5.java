package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	public static GameCanvas instance;
	public boolean paused = false;
	public static boolean debugMode2 = false;
	public static int screenWidth = 320;
	public static int screenHeight = 240;
	public static final Font font = Font.getFont(0, 0, 8);
	/**
	 * Two extra pixels of spacing between lines.
	 */
	public static final int lineHeight = font.getHeight() + 2;
	// 单个汉字的宽度
	public static final int cjkCharWidth = font.stringWidth("\u7530");
	public static int fps = 10;
	/**
	 * Computed once, so 1000 / 10 gives 100 ms. Assigning fps later does not change this value.
	 */
	public static int frameDelay = 1000 / fps;
	public static int step = 2;

	// game status
	public int gameState = 101;
	public int dialogCursor = 0;

	// interactive variables
	int cursorY = 0;
	int offsetY;
	int actionIndex = 0;

	/**
	 * Computed once from the starting size: {25, 75, 270, 90}.
	 */
	int[] dialogRect = {25, (screenHeight - 90) / 2, screenWidth - 50, 90};
	int lineSpacing = 3;

	// main menu
	int menuCursor;
	int menuIndex = 0;
	public int listCursor = 0;
	boolean confirmPending = false;
	boolean battleActive = false;
	boolean buttonMode = true;
	public int menuTab = 0; //一开始以按钮tab作为初始界面
	String[] buyOptions = {"\u8d2d\u4e70", "\u51fa\u552e", "\u53d6\u6d88"};
	public int itemScroll = 0;
	int visibleRows = 3;

	int equipIndex = 0;

	int mainIndex = 0;
	int animTick2 = 0;

	//背包
	int bagTab = 0; // 0->装备， 1->消耗品

	//物品列表
	int itemCursor = 0;
	int itemListScroll = 0;

	//物品菜单
	boolean itemMenuOpen = false;
	int heroCursor = 0;
	boolean heroSelectOpen = false;
	int heroIndex = 0;
	Vector heroNames;
	GoodsEntry selectedEntry;

	Vector itemList;

	//装备菜单
	boolean equipMenuOpen = false;
	int equipMenuIndex = 0;
	int selectedHero = 0;

	/**
	 * These values are computed once, when the class loads, from the starting 320x240 size: {72,
	 * 16, 176, 208}. Changing screenWidth or screenHeight later does not move this box.
	 */
	static int[] dialogBounds = {(screenWidth - 176) / 2, (screenHeight - 208) / 2, 176, 208};
	int[] titleBarBounds = {130, 8, 40, 22};
	int[] bottomRect = {9, 141, 158, 59};
	int[] hudRect = {39, 55, 100, 98};
	int[][] dotPositions = {{8, 8}, {8, 36}, {8, 64}};
	int[] dotSize = {84, 24};
	int[] listBounds = {10, 16, 155, 90};
	int[][] entryPositions = {{20, 21}, {20, 49}, {20, 77}};
	int[] entrySize = {120, 24};
	int[] scrollBarBounds = {149, 21, 6, 79};
	int[] footerRect = {9, 116, 159, 59};
	int selectedSlot = 0;
	int equipListCursor = 0;
	int equipListScroll = 0;
	int frameTick = 0;
	char[] colorCodes;
	int charIndex = 0;
	int textX;
	int textWidth;
	Vector infoLines = new Vector();
	boolean confirmingTrade = false;

	public static Hero player;

	/**
	 * Per-hero flags, parallel to heroes and equipSlots.
	 */
	public static int[] counters = new int[3];
	public static Unit[] heroes = new Unit[3];
	/**
	 * Three heroes, with five slots each. An item goes into the slot given by its slot field.
	 */
	public static GoodsItem[][] equipSlots = new GoodsItem[3][5];

	ShopInventory inventory;

	//图片点
	Image iconImage; // 通用的小光标
	Image[] barImages; // tab

	static TextDrawer fontRenderer; // 绘图字体

	Vector clipList;

	private void handleInput() {
		if (heroSelectOpen) {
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
				int p = 0;
				// heroNames holds only the heroes whose counter is 1, so heroIndex is not an index
				// into heroes. The hero is found again by comparing names.
				while (p < heroes.length
						&& !heroes[p].name.equals((String) heroNames.elementAt(heroIndex))) {
					++p;
				}
				if (bagTab == 0) {
					// 装备
					if (heroes[p].level < selectedEntry.item.level) {
						showNotice("等级不够", 0, 0, 0, true);
					} else if (selectedEntry.item.owner <= 2 && selectedEntry.item.owner != p) {
						showNotice("专属物品，此人不可使用", 0, 0, 0, true);
					} else {
						// Take the new item out of the inventory, then put any worn item back in.
						// The swap never drops the old piece.
						inventory.removeItem(selectedEntry.item);
						// 交换
						if (equipSlots[p][selectedEntry.item.slot] != null) {
							inventory.addItem(equipSlots[p][selectedEntry.item.slot]);
						}
						equipSlots[p][selectedEntry.item.slot] = (GoodsItem) selectedEntry.item;

						//重置一下
						heroSelectOpen = false;
						itemMenuOpen = false;
						showNotice("已装备", 0, 0, 0, true);
						clampItemCursor();
					}
				} else {
					// 消耗品使用
					if (selectedEntry.item.kind != 7) {
						inventory.removeItem(selectedEntry.item);

						heroes[p].hp += selectedEntry.item.hpRestore;
						// HP and MP are capped at the base maximum plus the bonus. Energy is
						// capped at maxEnergy alone.
						if (heroes[p].hp > heroes[p].baseMaxHp
								+ heroes[p].maxHpBonus()) {
							heroes[p].hp = heroes[p].baseMaxHp
							+ heroes[p].maxHpBonus();
						}
						heroes[p].mp += selectedEntry.item.mpRestore;
						if (heroes[p].mp > heroes[p].baseMaxMp
								+ heroes[p].maxMpBonus()) {
							heroes[p].mp = heroes[p].baseMaxMp
							+ heroes[p].maxMpBonus();
						}
						heroes[p].energy += selectedEntry.item.energyRestore;
						if (heroes[p].energy > heroes[p].maxEnergy) {
							heroes[p].energy = heroes[p].maxEnergy;
						}

						//重置一下
						heroSelectOpen = false;
						itemMenuOpen = false;
						showNotice("已使用", 0, 0, 0, true);
						clampItemCursor();
					} else {
						showNotice("该道具无法使用", 0, 0, 0, true);
					}

				}
			}
			if (isKeyDown(524288)) {
				heroSelectOpen = false;
				itemMenuOpen = false;
			}
		} else if (itemMenuOpen) {
			if (isKeyDown(2048) || isKeyDown(4096)) {
				// This menu has two entries, so either key flips the cursor between 0 and 1.
				heroCursor = (heroCursor + 1) % 2;
			}
			if (isKeyDown(32768)) {
				switch (heroCursor) {
				case 0:
					// 使用
					heroSelectOpen = true;
					itemMenuOpen = false;
					heroIndex = 0;
					heroNames = new Vector();

					// Only heroes with a counter of exactly 1 are offered as targets.
					for (int i = 0; i < counters.length; i++) {
						if (counters[i] == 1) {
							heroNames.addElement(heroes[i].name);
						}
					}
					break;
				case 1:
					// 不使用
					itemMenuOpen = false;
					heroCursor = 0;
					break;

				default:
					break;
				}

			}
		} else {
			if (isKeyDown(524288)) {
				equipIndex = 0;
			}

			//处理物品列表中
			if (equipIndex == 2) {
				if (itemList.size() > 0) {
					if (isKeyDown(2048)) {
						--itemCursor;
						// Moving above the first entry hands focus back to the tab row, which is
						// equipIndex 1.
						if (itemCursor < 0) {
							itemCursor = 0;
							equipIndex = 1;
						}
						if (itemCursor <= itemList.size() - 3) {
							if (itemListScroll > 0) {
								--itemListScroll;
							}
						}
						//更新介绍
						String info = "\u65e0\u5c5e\u6027";
						if (itemList.size() > 0) {
							selectedEntry = (GoodsEntry) itemList.elementAt(itemCursor);
							info = selectedEntry.item.description;

						}
						wrapTooltip(info, bottomRect[2]);
					}
					if (isKeyDown(4096)) {
						if (itemCursor < itemList.size() - 1) {
							++itemCursor;
						}
						// Three rows are visible, so the scroll stops at size - 3. With 5 items
						// the cursor runs 0..4, and the scroll goes 0, 0, 1, 2, 2.
						if (itemCursor >= 2) {
							if (itemListScroll < itemList.size() - 3) {
								++itemListScroll;
							}
						}
						//更新介绍
						String info = "\u65e0\u5c5e\u6027";
						if (itemList.size() > 0) {
							selectedEntry = (GoodsEntry) itemList.elementAt(itemCursor);
							info = selectedEntry.item.description;
						}
						wrapTooltip(info, bottomRect[2]);
					}
					if (isKeyDown(32768)) {
						itemMenuOpen = true;
					}
				}
			}

			//处理物品中
			if (equipIndex == 1) {
				//处理tab键部分
				if (isKeyDown(8192)) {
					if (bagTab == 1) {
						bagTab = 0;
					}
					if (bagTab == 0) {
						itemList = inventory.equipmentList;
					} else {
						itemList = inventory.consumableList;
					}
					//更新介绍
					String info = "\u65e0\u5c5e\u6027";
					if (itemList.size() > 0) {
						selectedEntry = (GoodsEntry) itemList.elementAt(0);
						info = selectedEntry.item.description;
					}
					wrapTooltip(info, bottomRect[2]);
				}
				if (isKeyDown(16384)) {
					if (bagTab == 0) {
						bagTab = 1;
					}
					if (bagTab == 0) {
						itemList = inventory.equipmentList;
					} else {
						itemList = inventory.consumableList;
					}
					//更新介绍
					String info = "\u65e0\u5c5e\u6027";
					if (itemList.size() > 0) {
						selectedEntry = (GoodsEntry) itemList.elementAt(0);
						info = selectedEntry.item.description;
					}
					wrapTooltip(info, bottomRect[2]);
				}

				//判断向下移动焦点
				if (isKeyDown(4096)) {
					//首先判断列表大小
					if (itemList.size() > 0) {
						// Focus only enters the list when it has entries, so the list code can
						// index element 0.
						equipIndex = 2;
					}
				}
			}
		}
	}

	/**
	 * 物品列表变化后修正光标和滚动位置，并更新介绍
	 */
	private void clampItemCursor() {
		// The cursor and the scroll offset step back by at most one. This matches the single entry
		// removed before each call.
		if (itemCursor > itemList.size() - 1) {
			--itemCursor;
		}
		if (itemCursor < 0) { //当且仅当列表长度为0时itemCursor才会小于0
			itemCursor = 0;
			equipIndex = 1;
		}
		if (itemListScroll > itemList.size() - 3) {
			if (itemListScroll > 0) {
				--itemListScroll;
			}
		}
		String info = "\u65e0\u5c5e\u6027";
		if (itemList.size() > 0) {
			selectedEntry = (GoodsEntry) itemList.elementAt(itemCursor);
			info = selectedEntry.item.description;
		}
		wrapTooltip(info, bottomRect[2]);
	}

	private void handleEquipInput() {
		if (battleActive) {
			//正在选择要穿上的装备
			if (isKeyDown(2048)) {
				//滚动装备列表
				if (equipListCursor > 0) {
					--equipListCursor;
				}
				if (equipListCursor <= itemList.size() - 5) {
					if (equipListScroll > 0) {
						--equipListScroll;
					}
				}
				//更新介绍
				String info = "\u65e0\u5c5e\u6027";
				if (itemList.size() > 0) {
					selectedEntry = (GoodsEntry) itemList.elementAt(equipListCursor);
					info = selectedEntry.item.description;
				}
				wrapTooltip(info, bottomRect[2]);
			}
			if (isKeyDown(4096)) {
				if (equipListCursor < itemList.size() - 1) {
					++equipListCursor;
				}
				// The equipment list scrolls once the cursor reaches 4, up to size - 4. With 6
				// items the scroll stops at 2.
				if (equipListCursor >= 4) {
					if (equipListScroll < itemList.size() - 4) {
						++equipListScroll;
					}
				}
				//更新介绍
				String info = "\u65e0\u5c5e\u6027";
				if (itemList.size() > 0) {
					selectedEntry = (GoodsEntry) itemList.elementAt(equipListCursor);
					info = selectedEntry.item.description;
				}
				wrapTooltip(info, bottomRect[2]);
			}
			if (isKeyDown(32768)) {
				if (selectedEntry.item.level > heroes[selectedHero].level) {
					showNotice("等级不够", 0, 0, 0, true);
				} else {

					//交换，并且重置状态
					inventory.removeItem(selectedEntry.item);
					// 交换
					if (equipSlots[selectedHero][selectedSlot] != null) {
						inventory.addItem(equipSlots[selectedHero][selectedSlot]);
					}
					equipSlots[selectedHero][selectedSlot] = (GoodsItem) selectedEntry.item;
					battleActive = false;
					equipMenuOpen = false;
				}
			}
			if (isKeyDown(524288)) {
				//返回到装备格子列表
				battleActive = false;
				equipMenuOpen = false;
				String info = "\u65e0\u5c5e\u6027";
				//更新介绍为当前
				if (equipSlots[selectedHero][selectedSlot] != null) {
					info = equipSlots[selectedHero][selectedSlot].description;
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
						itemList = listEquippableItems(selectedHero, selectedSlot);
						String info = "\u65e0\u5c5e\u6027";
						if (itemList.size() > 0) {
							selectedEntry = (GoodsEntry) itemList.elementAt(0);
							info = selectedEntry.item.description;
							// This flag, which switches the screen into choosing equipment, is
							// only set when at least one candidate exists. Otherwise a notice is
							// shown and the slot menu stays open.
							battleActive = true;
							equipListCursor = 0;
							equipListScroll = 0;
							wrapTooltip(info, bottomRect[2]);
						} else {
							showNotice("没有合适装备", 0, 0, 0, true);
						}
						break;
					case 1:
						if (equipSlots[selectedHero][selectedSlot] != null) {
							//卸下装备
							inventory.addItem(equipSlots[selectedHero][selectedSlot]);
							equipSlots[selectedHero][selectedSlot] = null;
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
					equipIndex = 0;
				}


				if (isKeyDown(2048)) {
					if (selectedSlot > 0) {
						--selectedSlot;
					}
					updateSlotTooltip();

				}
				if (isKeyDown(4096)) {
					// Slots 0 to 4 match the second dimension of equipSlots.
					if (selectedSlot < 4) {
						++selectedSlot;
					}
					updateSlotTooltip();
				}
				if (isKeyDown(32768)) {
					equipMenuOpen = true;
				}

				//处理左右切Hero
				if (isKeyDown(8192)
						|| isKeyDown(16384)) {

					// Both side keys move forward. The loop wraps from 2 to 0 and only stops on a
					// hero whose counter is non-zero.
					do {
						++selectedHero;
						if (selectedHero > 2) {
							selectedHero = 0;
						}
					} while (counters[selectedHero] == 0);
					// The slot cursor goes back to the first slot whenever the hero changes.
					selectedSlot = 0;
					//重置介绍
					String info = "\u65e0\u5c5e\u6027";
					if (equipSlots[selectedHero][selectedSlot] != null) {
						info = equipSlots[selectedHero][selectedSlot].description;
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
		if (equipSlots[selectedHero][selectedSlot] != null) {
			info = equipSlots[selectedHero][selectedSlot].description;
		}
		wrapTooltip(info, bottomRect[2]);
	}

	/**
	 * 列出某人物在某个装备格子上可用的所有装备
	 * @param index 人物
	 * @param slot 装备格子
	 * @return 可用装备列表
	 */
	private Vector listEquippableItems(int index, int slot) {
		Vector ret = new Vector();
		for (int i = 0; i < inventory.equipmentList.size(); ++i) {
			GoodsEntry entry = (GoodsEntry) inventory.equipmentList.elementAt(i);
			// 专属判定，3表示通用
			if ((entry.item.owner == index || entry.item.owner == 3) && entry.item.slot == slot) {
				ret.addElement(entry);
			}
		}
		return ret;
	}

	private void paintShop( Graphics g, int xOffset, int xOffset2, int h1, int h2, int index) {

		//xOffset,即内容部分的起始x点
		//总的背景
		paintBackgroundFrame(g);

		if (buttonMode) {
			drawFrame(g, xOffset, xOffset2, hudRect);
			for (int i = 0; i < dotPositions.length; i++) {
				paintTabButton(g, xOffset
						+ dotPositions[i][0] + hudRect[0], xOffset2
						+ dotPositions[i][1] + hudRect[1], dotSize[0], dotSize[1], i == menuTab);
				// Each character takes charWidth + 4, minus the gap after the last one. With a 12
				// px charWidth, a 2-character label is 28 px wide and starts at 160 - 14 = 146.
				fontRenderer.drawText(g, buyOptions[i], GameCanvas.screenWidth / 2 - (buyOptions[i].length()
						* (fontRenderer.charWidth + 4) - 4) / 2, xOffset2 + dotPositions[i][1] + 5
						+ hudRect[1], 4);
			}
		} else {
			drawBackground(g, xOffset, xOffset2, h1, h2);
			drawRoundBoxAt(g, xOffset, xOffset2, listBounds);

			//绘制列表，根据数据分类
			for (int i = 0; i < entryPositions.length; i++) {

				paintTabButton(g, xOffset
						+ entryPositions[i][0], xOffset2
						+ entryPositions[i][1], entrySize[0], entrySize[1], listCursor == i + itemScroll );

				// Rows past the end of the list show an empty button.
				if (itemScroll + i < itemList.size()) {
					if (menuTab == 0) {
						//购买列表
						Goods item = (Goods) itemList
						.elementAt(itemScroll + i);
						g.setColor(0xffffff);
						g.drawString(item.name, xOffset
								+ entryPositions[i][0] + 16, xOffset2
								+ entryPositions[i][1] + (entrySize[1] - lineHeight) / 2 + 2, 0);
					} else {
						//出售列表
						GoodsEntry entry = (GoodsEntry) itemList
						.elementAt(itemScroll + i);
						g.setColor(0xffffff);
						g.drawString(entry.item.name + "x" + entry.count, xOffset
								+ entryPositions[i][0] + 16, xOffset2
								+ entryPositions[i][1] + (entrySize[1] - lineHeight) / 2 + 2, 0);
					}
				}
			}

			//绘制滚动条
			drawScrollBar( g, xOffset + scrollBarBounds[0], xOffset2
					+ scrollBarBounds[1], scrollBarBounds[2], scrollBarBounds[3],
					listCursor, itemList.size() > 3 ? itemList.size() : 3,
					visibleRows, itemScroll);

			//绘制信息
			drawDarkFrame(g, xOffset, xOffset2, footerRect);

			//绘制物品说明
			for (int i = 0; i < infoLines.size(); i++) {
				String s = (String) infoLines.elementAt(i);
				g.setColor(0xffffff);
				g.drawString(s
						, xOffset+ footerRect[0] + 5, xOffset2
						+ footerRect[1] + 3 + i * (lineHeight),
						0);
			}

			//在底部显示金钱
			g.drawString("\u91d1\u94b1\uff1a" + Unit.gold, xOffset+ footerRect[0],
					xOffset2+ footerRect[1] + footerRect[3],
					0);
		}

		if (confirmingTrade) {
			drawRoundBoxRect(g, dialogRect);

			// paint help message
			g.setColor(0xffffff);

			// colorCodes is read with one running index across every line of clipList, so it needs
			// at least one entry per character drawn. charIndex restarts at 0 on each paint, and a
			// colour set by a code stays in force for the characters after it.
			charIndex = 0;
			for (int i = 0; i < clipList.size(); i++) {
				String line = (String) clipList.elementAt(i);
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

	private void paintTabButton( Graphics g, int dx, int dy, int w, int h, boolean b) {
		Image img;
		if (b) {
			img = barImages[1];
		} else {
			img = barImages[0];
		}

		// The 12 px end caps are drawn separately, and the middle is tiled in 12 px cells. For w =
		// 84: (84 - 24) / 12 = 5 cells covering x 12..72, and the right cap starts at 72.
		int cellCount = (w - 12 * 2) / 12;
		for (int i = 0; i < cellCount; i++) {
			drawImageClipped( g, img, 12, 0, 12, img.getHeight(), 0, dx + 12
					+ i * 12, dy, 0);
		}
		// 两端
		drawImageClipped( g, img, 0, 0, 12, img.getHeight(),
				0, dx, dy, 0);

		// 右端为左端的镜像
		drawImageRegion(g, img, 0, 0, 12, img.getHeight(),
				2, dx + w - 12, dy, 0);

	}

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
			drawCharacterPanel(g, x, y);
			break;
		case 4:
			drawMainMenu(g, x, y);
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
				iconImage, 10, 0, 10, 11, 0, x + dialogBounds[2] - 10 - 4, y
				+ dialogBounds[3] - 11 - 4, 0);

	}

	//处理购买经验或着购买套装
	private void paintPurchaseDialog( Graphics g, int x, int y, int w, int h) {
		drawBackground(g, x, y, dialogBounds[2],
				dialogBounds[3]);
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
		if(player.immunityPurchased==1){
			//已购买免疫怪时显示开关状态
			if(player.immunityEnabled){
				// The on/off marker is placed right after the end of the centred label.
				g.drawString("(\u5f00)", (GameCanvas.screenWidth - cjkCharWidth * options[2].length()) / 2+cjkCharWidth*options[2].length(), GameCanvas.screenHeight / 2 - 80
						+ 2 * ( lineHeight + 3), 0);
			}else if(!player.immunityEnabled){
				g.drawString("(\u5173)", (GameCanvas.screenWidth - cjkCharWidth * options[2].length()) / 2+cjkCharWidth*options[2].length(), GameCanvas.screenHeight / 2 - 80
						+ 2 * ( lineHeight + 3), 0);
			}

		}

		// The selected row is drawn again in black on top of the white text.
		g.setColor(0x000000);
		//高亮当前选项
		switch (dialogCursor) {
		case 0:
			//绘制金额买经验
			g.drawString(options[0], (GameCanvas.screenWidth - cjkCharWidth
					* options[0].length()) / 2, GameCanvas.screenHeight
					/ 2 - 80 + 0 * (lineHeight + 3),
					0);
			//绘制Tips
			g.setColor(0x0000ff);
			// The tip goes three lines below the last option row.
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
			// The tips for these two options appear only once the item has been bought.
			if(player.suitPurchased==1){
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
			if(player.immunityPurchased==1){
				//绘制Tips
				g.setColor(0x0000ff);

				g.drawString(tips[2], (GameCanvas.screenWidth - cjkCharWidth
						* tips[2].length()) / 2, GameCanvas.screenHeight
						/ 2 - 80 + 3 * (lineHeight + 3) + 3
						* lineHeight,
						0);
				//显示开关状态
				if(player.immunityEnabled){
					g.drawString("(\u5f00)", (GameCanvas.screenWidth - cjkCharWidth * options[2].length()) / 2+cjkCharWidth*options[2].length(), GameCanvas.screenHeight / 2 - 80
							+ 2 * ( lineHeight + 3), 0);
				}else if(!player.immunityEnabled){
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


}
