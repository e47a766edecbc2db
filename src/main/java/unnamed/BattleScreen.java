/*
 * Runs one turn-based battle as a numbered state machine held in battleState. update() advances
 * the current state, resolves hits and effects, and rebuilds a depth-sorted draw list; paint()
 * draws the scene, that list and the panel for the current state. Player units sit at the front of
 * the units Vector and enemies after them, and every cursor, turn check and damage loop indexes
 * the Vector by that split. A player turn runs from unit choice (0) through the action menu (1),
 * the list menus (11 to 15) and target choice (2) to resolution (3, 4), and the enemy turn runs
 * through states 5 to 9 with a random AI. Turns change only once the acting unit is idle and the
 * effects Vector has drained, and the battle ends in the reward pages (10), the revive dialog (16)
 * or GameCanvas.endGame.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import mee.GameMIDlet;

/**
 * All battle data lives in instance fields that update() and the helpers it calls share:
 * currentUnit, targetUnit, the cursors, selectedSkill and selectedItem. Whichever method sets
 * battleState decides what the next update() call does, and paint() reads the same fields to
 * choose which panel to draw.
 */
public class BattleScreen {
   /**
    * State numbers: 0 choose a player unit, 1 action menu, 2 choose a target, 3 player action
    * playing, 4 player resolution, 5 and 6 enemy AI, 7 and 8 enemy basic attack, 9 enemy
    * resolution, 10 reward pages, 11 and 14 skill lists, 12 and 15 item lists, 13 shop, 16 waiting
    * for the revive dialog.
    */
   public int battleState = 0;
   public DialogScreen dialog;
   public GameCanvas gameCanvas;
   public Random random = new Random();
   /**
    * Indices 0 to playerUnitCount - 1 hold the player side and the enemies follow. Enemy index e
    * is therefore read as elementAt(playerUnitCount + e) throughout the class.
    */
   public Vector units = new Vector();
   /**
    * Bullets currently playing. Both resolution methods hold the turn open until this Vector is
    * empty, so a bullet that never finishes stalls the battle.
    */
   public Vector effects = new Vector();
   /**
    * Rebuilt from scratch at the end of every update() in insertSorted order, and painted front to
    * back in that order.
    */
   public Vector renderables = new Vector();
   public BattleUnit currentUnit;
   public BattleUnit targetUnit;
   public int playerUnitCount = 0;
   public int enemyUnitCount = 0;
   /**
    * Index into the player block of units. The enemy AI also reuses it to pick its target.
    */
   public int playerCursor = 0;
   /**
    * Index relative to the enemy block while targetMode is 0. When targetMode is 1 it indexes the
    * player block directly, as in updateItemMenu and the ally branches of updateSkillSelect.
    */
   public int enemyCursor = 0;
   /**
    * 0 means the action aims at enemies and 1 means it aims at allies. It picks the cursor range
    * in updateTargetSelect and the bars shown by paintUnitInfo.
    */
   public int targetMode = 0;
   /**
    * Two groups, each with layouts of one, two and three {x, y} pairs. In this class only the
    * single-unit y is read: group 0 gives the y of whole-side effects cast on the player side, and
    * group 1 the y for the enemy side.
    */
   public static int[][][][] positionTable = new int[][][][]{{{{193, 176}}, {{193, 121}, {188, 196}}, {{196, 105}, {182, 150}, {194, 200}}}, {{{33, 153}}, {{42, 122}, {30, 195}}, {{29, 96}, {44, 148}, {24, 190}}}};
   Image backgroundImage;
   Image panelImage;
   Image barImage;
   Image menuBgImage;
   Image buttonImage;
   Image arrowImage;
   Image selectImage;
   Image[] pointerImages;
   Image avatarImage;
   Image sceneImage;
   Image skillsImage;
   static Image[] digitImages;
   HintText animation;
   /**
    * When true, a lost battle restores the player units and ends quietly instead of opening the
    * revive dialog or setting forceExit.
    */
   boolean autoBattle = false;
   /**
    * Written when flee is chosen and read by handlePendingResult only after the player dismisses
    * the modal message.
    */
   boolean fleeSucceeded = false;
   boolean resultPending = false;
   /**
    * battleState saved before the revive dialog opens. It is always 9 there, so accepting the
    * dialog resumes updateTurn.
    */
   int savedState;
   /**
    * Index 0 collects the experience lines and index 1 the loot and gold lines. Each '|' appended
    * to them becomes a line break in layoutMessage.
    */
   StringBuffer[] logBuffers = new StringBuffer[2];
   ShopInventory lootBag;
   int infoPage = 0;
   /**
    * While true, update() skips the whole state machine and waits for a held key. Effects and unit
    * animation still advance during that time.
    */
   boolean messageVisible = false;
   boolean hasMessages = false;
   int messageTimer = 10;
   Vector messageLines;
   Vector messageHistory;
   int messageX = 0;
   /**
    * One slot per character of the text with colour codes stripped. A slot holds the colour code
    * that came just before that character, or the default char when none did.
    */
   char[] messageColors;
   int charIndex = 0;
   int textColor = 16777215;
   int msgX;
   int msgY;
   int msgWidth;
   int msgHeight;
   boolean rewardPending = false;
   int counter = 0;
   /**
    * Incremented before each use, so the first hit reads damageOffsets[1] = 0 and later hits move
    * to x + 15, then x - 15, then x again.
    */
   int damageOffsetIndex = 0;
   /**
    * damageOffsetIndex cycles through these so successive damage numbers appear at x - 15, x
    * and x + 15.
    */
   int[] damageOffsets = new int[]{-1, 0, 1};
   Vector infoLines = new Vector();
   int outcome = 0;
   boolean forceExit = false;
   /**
    * waitTicks and waitCount pause a basic attack. waitTicks climbs from 0 to 3 over three frames
    * while setAnim(0) runs, then waitCount climbs to 3 over three more, so the pause lasts six
    * update calls.
    */
   int waitTicks = 0;
   int waitCount = 0;
   /**
    * shakeTicks is the number of paint frames left to shake. A shakeDirection of 0 jitters shakeY
    * and any other value jitters shakeX.
    */
   public int shakeTicks;
   public int shakeDirection;
   boolean shaking = false;
   int shakeCounter = 0;
   /**
    * {x, y, width, height} of the list panels. The info and shop info rects below are offsets
    * inside the panel.
    */
   int[] panelRect = new int[]{90, 5, 140, 185};
   int[] shopPanelRect = new int[]{90, 5, 140, 185};
   int[][] slotOffsets = new int[][]{{10, 12}, {10, 42}, {10, 72}};
   /**
    * Width and height of one list row. paintShopList and the other list painters build each row
    * from 12-pixel caps and tiles across this width.
    */
   int[] slotSize = new int[]{108, 24};
   int[] infoPanelRect = new int[]{5, 104, 130, 75};
   int[] scrollBarRect = new int[]{127, 15, 4, 78};
   int[] shopInfoRect = new int[]{5, 104, 130, 50};
   /**
    * Rest offsets of the shake. shakeX and shakeY return to these values after each shake, and the
    * scene image is always drawn at baseShakeY.
    */
   static int baseShakeX = 40;
   static int baseShakeY = -50;
   int[] backgroundPos = new int[]{0, 150};
   int[] panelImagePos = new int[]{153, 171};
   int[] nameLabelPos = new int[]{166, 174};
   int[][] barPositions = new int[][]{{155, 191}, {155, 206}, {155, 221}};
   int[] barSize = new int[]{90, 12};
   int[] levelPos = new int[]{220, 176};
   int[][] statLabelPos = new int[][]{{250, 176}, {250, 191}, {250, 206}, {250, 221}};
   /**
    * Static so that every BattleScreen shares them. Only the target pointers in paint() add these
    * offsets.
    */
   static int shakeX = BattleScreen.baseShakeX;
   static int shakeY = BattleScreen.baseShakeY;
   /**
    * slotCursor is an absolute index into slotItems and slotScroll is the first row shown. Three
    * rows are visible, so row r shows item slotScroll + r.
    */
   int slotCursor = 0;
   int visibleSlots = 3;
   int slotScroll = 0;
   /**
    * Holds ItemData in states 11 and 14, GoodsEntry in states 12 and 15, and Goods in state 13.
    * Each update and paint method casts the elements to the type of its own state.
    */
   Vector slotItems;
   ItemData selectedSkill;
   GoodsEntry selectedItem;
   Goods selectedShopItem;
   HintText emblemHint;
   int menuMax = 6;
   int menuBase = 19;
   /**
    * Runs from 0 to 6 and indexes menuPositions and menuLabels. Index 3 is the centre entry, which
    * paintActionMenu draws as an arrow image instead of a label.
    */
   int menuIndex = 0;
   /**
    * Drawn at the statLabelPos entries. Both arrays have four entries and one loop walks them
    * together.
    */
   String[] statLabels = new String[]{"等级", "生命", "妖力", "怒气"};
   /**
    * Offsets inside the menu background. The seven entries pair with menuLabels by index.
    */
   int[][] menuPositions = new int[][]{{19, 15}, {13, 32}, {19, 49}, {49, 21}, {81, 15}, {87, 32}, {80, 50}};
   String[] menuLabels = new String[]{"攻击", "技能", "道具", "商", "怒灭", "斩杀", "逃跑"};
   /**
    * Scratch list for updateBullets. It is emptied at the end of each call.
    */
   Vector removedEffects = new Vector();

   /**
    * Needs GameCanvas.gameMap to be set first, because loadImages picks the scene picture from its
    * sceneId.
    */
   public BattleScreen(GameCanvas canvas) {
      this.gameCanvas = canvas;
      this.gameCanvas.setWeather(false, 1);
      this.loadImages();
   }

   /**
    * Pointer image 0 marks a unit from above and image 1 sits beside an enemy. digitImages is
    * static, so creating a new BattleScreen replaces the digits for every instance.
    */
   public void loadImages() {
      this.animation = new HintText("M07", 1);
      this.panelImage = GameCanvas.loadImage("/bk_07.png");
      this.barImage = GameCanvas.loadImage("/hpmpsp.png");
      this.menuBgImage = GameCanvas.loadImage("/bk_03.png");
      this.buttonImage = GameCanvas.loadImage("/btn_05.png");
      this.arrowImage = GameCanvas.loadImage("/shang.png");
      this.selectImage = GameCanvas.loadImage("/btn_08.png");
      this.pointerImages = new Image[2];

      for (int i = 0; i < this.pointerImages.length; i++) {
         this.pointerImages[i] = GameCanvas.loadImage("/zhizhen" + i + ".png");
      }

      this.backgroundImage = GameCanvas.loadImage("/bk_02.png");
      this.avatarImage = GameCanvas.loadImage("/zdtouxiang.png");
      this.sceneImage = GameCanvas.loadImage("/zdbj" + GameCanvas.gameMap.sceneId + ".png");
      digitImages = new Image[2];

      for (int i = 0; i < digitImages.length; i++) {
         digitImages[i] = GameCanvas.loadImage("/xieshuzi" + i + ".png");
      }

      this.skillsImage = GameCanvas.loadImage("/skills_ico.png");
      this.emblemHint = new HintText("F10");
   }

   /**
    * Player i gets slot length - 1 - i, because addUnit pushes every player to the front. With two
    * players, slot 1 is inserted first and slot 0 is then placed before it, so units[k] holds slot
    * k. currentUnit starts at units[0], the first player whenever any exist.
    */
   public void addUnits(int[] playerPositions, int[] enemyPositions, boolean auto) {
      for (int i = 0; i < playerPositions.length; i++) {
         this.addUnit(new BattleUnit(0, playerPositions[i], playerPositions.length, playerPositions.length - 1 - i, false));
      }

      for (int i = 0; i < enemyPositions.length; i++) {
         this.addUnit(new BattleUnit(1, enemyPositions[i], enemyPositions.length, i, false));
      }

      this.currentUnit = (BattleUnit)this.units.elementAt(0);
      this.autoBattle = auto;
   }

   /**
    * Players are inserted at index 0 and enemies appended, which keeps the player block ahead of
    * the enemy block whatever order the calls come in.
    */
   public void addUnit(BattleUnit unit) {
      if (unit.side == 0) {
         this.playerUnitCount++;
         this.units.insertElementAt(unit, 0);
      } else {
         this.enemyUnitCount++;
         this.units.addElement(unit);
      }
   }

   /**
    * A visible modal message blocks the state machine until a key is held. Dismissing it runs
    * handlePendingResult before clearing the flag, so a flee result takes effect on that same
    * frame.
    */
   public void update() {
      if (this.messageVisible) {
         if (GameCanvas.isAnyKeyHeld()) {
            this.handlePendingResult();
            this.messageVisible = false;
         }
      } else {
         switch (this.battleState) {
            case 0:
               // Key flags 2048 and 4096 step the cursor backward and forward. The do-while loops
               // wrap around and pass over units that have acted or died.
               if (GameCanvas.isKeyDown(2048)) {
                  do {
                     this.playerCursor--;
                     if (this.playerCursor < 0) {
                        this.playerCursor = this.playerUnitCount - 1;
                     }

                     this.currentUnit = (BattleUnit)this.units.elementAt(this.playerCursor);
                  } while(this.currentUnit.hasActed || this.currentUnit.dead);
               }

               if (GameCanvas.isKeyDown(4096)) {
                  do {
                     this.playerCursor++;
                     if (this.playerCursor == this.playerUnitCount) {
                        this.playerCursor = 0;
                     }

                     this.currentUnit = (BattleUnit)this.units.elementAt(this.playerCursor);
                  } while(this.currentUnit.hasActed || this.currentUnit.dead);
               }

               // Confirm opens the action menu for currentUnit.
               if (GameCanvas.isKeyDown(32768)) {
                  this.battleState = 1;
               }
               break;
            // Flags 2048 and 4096 cycle menuIndex through 0 to 6. Flag 8192 sends any index above
            // 3 to the centre and moves the centre to 0, while flag 16384 sends 0 to 2 to the
            // centre and moves the centre to 4. For example, index 5 with 8192 goes to 3, and a
            // second press goes to 0.
            case 1:
               if (GameCanvas.isKeyDown(2048)) {
                  this.menuIndex--;
                  if (this.menuIndex < 0) {
                     this.menuIndex = 6;
                  }
               }

               if (GameCanvas.isKeyDown(4096)) {
                  this.menuIndex++;
                  if (this.menuIndex > 6) {
                     this.menuIndex = 0;
                  }
               }

               if (GameCanvas.isKeyDown(8192)) {
                  if (this.menuIndex > 3) {
                     this.menuIndex = 3;
                  } else if (this.menuIndex == 3) {
                     this.menuIndex = 0;
                  }
               }

               if (GameCanvas.isKeyDown(16384)) {
                  if (this.menuIndex < 3) {
                     this.menuIndex = 3;
                  } else if (this.menuIndex == 3) {
                     this.menuIndex = 4;
                  }
               }

               if (GameCanvas.isKeyDown(32768)) {
                  switch (this.menuIndex) {
                     // Basic attack. enemyCursor starts at -1, so the first increment tries enemy
                     // 0 and the loop passes over dead enemies until it finds a living one.
                     case 0:
                        this.currentUnit.animMode = 1;
                        this.currentUnit.actionType = 0;
                        this.targetMode = 0;
                        this.enemyCursor = -1;

                        do {
                           this.enemyCursor++;
                           if (this.enemyCursor == this.enemyUnitCount) {
                              this.enemyCursor = 0;
                           }

                           this.targetUnit = (BattleUnit)this.units.elementAt(this.playerUnitCount + this.enemyCursor);
                        } while(this.targetUnit.dead);

                        this.battleState = 2;
                        break;
                     case 1:
                        // The skill lists come from GameCanvas.skillLists, indexed by the unit's
                        // form: list 0 feeds state 11 and list 1 feeds state 14. elementAt(0)
                        // needs the chosen list to hold at least one skill.
                        this.battleState = 11;
                        this.slotItems = GameCanvas.skillLists[this.currentUnit.form][0];
                        this.slotCursor = 0;
                        this.slotScroll = 0;
                        this.selectedSkill = (ItemData)this.slotItems.elementAt(this.slotCursor);
                        this.layoutInfo(this.selectedSkill.description, this.infoPanelRect[2]);
                        break;
                     case 2:
                        // Items of kind below 7. selectedItem and the info lines change only when
                        // the list has entries; paintItemList draws an empty panel otherwise.
                        this.battleState = 12;
                        this.slotItems = this.buildItemList(0);
                        this.slotCursor = 0;
                        this.slotScroll = 0;
                        if (this.slotItems.size() > 0) {
                           this.selectedItem = (GoodsEntry)this.slotItems.elementAt(this.slotCursor);
                           this.layoutInfo(this.selectedItem.goods.description, this.infoPanelRect[2]);
                        }
                        break;
                     case 3:
                        this.battleState = 13;
                        // Shop stock comes from buildShopList(0), and this list must not be empty
                        // here.
                        this.slotItems = this.buildShopList(0);
                        this.slotCursor = 0;
                        this.slotScroll = 0;
                        this.selectedShopItem = (Goods)this.slotItems.elementAt(this.slotCursor);
                        this.layoutInfo(this.selectedShopItem.description, this.infoPanelRect[2]);
                        break;
                     case 4:
                        this.battleState = 14;
                        this.slotItems = GameCanvas.skillLists[this.currentUnit.form][1];
                        this.slotCursor = 0;
                        this.slotScroll = 0;
                        this.selectedSkill = (ItemData)this.slotItems.elementAt(this.slotCursor);
                        this.layoutInfo(this.selectedSkill.description, this.infoPanelRect[2]);
                        break;
                     case 5:
                        // Items of kind 7, which updateItemMenu turns into a cast on all living
                        // enemies.
                        this.battleState = 15;
                        this.slotItems = this.buildItemList(1);
                        this.slotCursor = 0;
                        this.slotScroll = 0;
                        if (this.slotItems.size() > 0) {
                           this.selectedItem = (GoodsEntry)this.slotItems.elementAt(this.slotCursor);
                           this.layoutInfo(this.selectedItem.goods.description, this.infoPanelRect[2]);
                        }
                        break;
                     // Fleeing is refused outright while any enemy has canSkill. Otherwise
                     // nextInt() % 100 lies in -99..99 and its absolute value in 0..99, with 0
                     // reached from a single input, so the roll of 80 or more succeeds for 40 of
                     // 199 values, about 20%.
                     case 6:
                        if (!this.anyEnemyCanSkill() && Math.abs(this.random.nextInt() % 100) >= 80) {
                           this.resultPending = true;
                           this.fleeSucceeded = true;
                           this.showMessage("逃跑成功", 0, true);
                        } else {
                           this.resultPending = true;
                           this.fleeSucceeded = false;
                           this.showMessage("逃跑失败", 0, true);
                        }
                        break;
                     default:
                        break;
                  }
               }

               // Flag 524288 backs out to unit choice without spending the turn.
               if (GameCanvas.isKeyDown(524288)) {
                  this.battleState = 0;
               }
               break;
            case 2:
               this.updateTargetSelect();
               break;
            case 3:
               // A basic attack waits the six-frame pause described at waitTicks and then moves
               // on. Any other action moves on as soon as the effects Vector is empty. An
               // offensive hits-all item shakes the screen vertically for 8 painted frames.
               if (this.currentUnit.actionType == 0) {
                  if (this.waitTicks > 2) {
                     ++this.waitCount;
                     if (this.waitCount > 2) {
                        this.waitCount = 0;
                        this.waitTicks = 0;
                        this.currentUnit.finishTurn();
                        this.battleState = 4;
                     }
                  } else {
                     this.currentUnit.setAnim(0);
                     ++this.waitTicks;
                  }
               } else if (this.effects.size() == 0) {
                  this.currentUnit.finishTurn();
                  this.battleState = 4;
                  if (this.currentUnit.pendingItem != null && this.currentUnit.pendingItem.hitsAll && this.currentUnit.pendingItem.offensive) {
                     this.triggerShake(8, 0);
                  }
               }
               break;
            case 4:
               this.updatePlayerTurn();
               break;
            case 5:
               // State 5 lasts a single update before the AI in state 6 runs.
               this.battleState = 6;
               break;
            case 6:
               // State 6 is the enemy AI. A unit with canSkill uses the skill given by its skillId
               // on a roll of 0..14 out of 0..99, a 15% chance. Otherwise it makes a basic attack.
               if (this.currentUnit.canSkill && Math.abs(this.random.nextInt() % 100) < 15) {
                  this.selectedSkill = ItemData.findById(this.currentUnit.skillId);
                  if (!this.selectedSkill.hitsAll) {
                     this.currentUnit.pendingItem = this.selectedSkill;
                     this.currentUnit.animation = new HintText(this.selectedSkill.effectName, 1);
                     this.currentUnit.animMode = 1;
                     this.currentUnit.actionType = 1;
                     // The start is random in 0..playerUnitCount - 1, and the loop increments
                     // before its first test. With three players and a roll of 2, the cursor
                     // becomes 3, wraps to 0 and is checked from there, passing over the dead.
                     this.playerCursor = Math.abs(this.random.nextInt() % this.playerUnitCount);

                     do {
                        ++this.playerCursor;
                        if (this.playerCursor == this.playerUnitCount) {
                           this.playerCursor = 0;
                        }

                        this.targetUnit = (BattleUnit)this.units.elementAt(this.playerCursor);
                     } while(this.targetUnit.dead);

                     this.currentUnit.linkUnit(this.targetUnit);
                  } else {
                     this.currentUnit.pendingItem = this.selectedSkill;
                     this.currentUnit.animation = new HintText(this.selectedSkill.effectName, 1);
                     this.currentUnit.animMode = 3;
                     this.currentUnit.actionType = 1;

                     for (int i = 0; i < this.playerUnitCount; i++) {
                        BattleUnit unit = (BattleUnit)this.units.elementAt(i);
                        if (!unit.dead) {
                           this.currentUnit.linkUnit(unit);
                        }
                     }

                     // For a hits-all skill every living player is linked. targetUnit is simply
                     // index 0, whether dead or not, and it also supplies the x of the effect in
                     // updateEnemyAttacks.
                     this.targetUnit = (BattleUnit)this.units.elementAt(0);
                  }

                  // Skill casts call endTurn and finishTurn back to back and go straight to state
                  // 9, skipping the pause of states 7 and 8 that basic attacks use.
                  this.currentUnit.endTurn();
                  this.currentUnit.finishTurn();
                  this.battleState = 9;
               } else {
                  this.currentUnit.animMode = 1;
                  this.currentUnit.actionType = 0;
                  this.playerCursor = Math.abs(this.random.nextInt() % this.playerUnitCount);

                  do {
                     ++this.playerCursor;
                     if (this.playerCursor == this.playerUnitCount) {
                        this.playerCursor = 0;
                     }

                     this.targetUnit = (BattleUnit)this.units.elementAt(this.playerCursor);
                  } while(this.targetUnit.dead);

                  this.currentUnit.linkUnit(this.targetUnit);
                  this.battleState = 7;
               }
               break;
            case 7:
               // A basic attack starts here, and the next update enters the pause of state 8.
               this.currentUnit.endTurn();
               this.battleState = 8;
               break;
            case 8:
               if (this.waitTicks > 2) {
                  ++this.waitCount;
                  if (this.waitCount > 2) {
                     this.waitCount = 0;
                     this.waitTicks = 0;
                     this.currentUnit.finishTurn();
                     // Enemies with level 55 add an extra "E13" effect on the target after their
                     // attack.
                     if (this.currentUnit.side == 1 && this.currentUnit.level == 55) {
                        Bullet bullet = new Bullet(0, 0, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, "E13");
                        bullet.setAction(11, 0);
                        this.effects.addElement(bullet);
                     }

                     this.battleState = 9;
                  }
               } else {
                  this.currentUnit.setAnim(0);
                  ++this.waitTicks;
               }
               break;
            case 9:
               this.updateTurn();
               break;
            case 10:
               this.updateResultPage();
               break;
            case 11:
            case 14:
               this.updateSkillSelect();
               break;
            case 12:
            case 15:
               this.updateItemMenu();
               break;
            case 13:
               this.updateShopBuy();
               break;
            case 16:
               // -1 means the dialog has no answer yet, so the frame returns before updateBullets
               // and the render list rebuild. Answers 2 and 5 revive the player side and resume
               // savedState; any other answer sets forceExit and ends the game.
               if (DialogScreen.result == -1) {
                  return;
               }

               if (DialogScreen.result != 2 && DialogScreen.result != 5) {
                  System.out.println("ffffffffffff");
                  this.forceExit = true;
                  this.gameCanvas.endGame();
               } else {
                  System.out.println("OKOAKOK原地111111111111111111111111");
                  this.restoreUnits();
                  this.battleState = this.savedState;
               }
               break;
            default:
               break;
         }
      }

      // Runs every frame, also while a modal message is up, so finished bullets keep leaving the
      // effects Vector.
      this.updateBullets();
      this.renderables.removeAllElements();

      // Each unit gets its update. Dead enemies are left out of the draw list, while dead player
      // units stay in it.
      for (int i = 0; i < this.units.size(); i++) {
         BattleUnit unit = (BattleUnit)this.units.elementAt(i);
         unit.update();
         if (unit.side == 1) {
            if (!unit.dead) {
               this.insertSorted(this.renderables, unit);
            }
         } else {
            this.insertSorted(this.renderables, unit);
         }
      }

      for (int i = 0; i < this.effects.size(); i++) {
         this.insertSorted(this.renderables, (Effect2)this.effects.elementAt(i));
      }
   }

   /**
    * Acts only on a pending flee result. Success ends the game at once. Failure spends the unit's
    * turn and then picks the next actor the same way updatePlayerTurn does, starting the enemy
    * phase when no living player is left to act.
    */
   private void handlePendingResult() {
      if (this.resultPending) {
         this.resultPending = false;
         if (this.fleeSucceeded) {
            this.gameCanvas.endGame();
         } else {
            this.currentUnit.hasActed = true;
            this.currentUnit.clearActions();
            if (this.allPlayersDone()) {
               this.tickPlayerStatus();
               this.battleState = 5;
               this.enemyCursor = -1;

               do {
                  ++this.enemyCursor;
                  if (this.enemyCursor == this.enemyUnitCount) {
                     this.enemyCursor = 0;
                  }

                  this.currentUnit = (BattleUnit)this.units.elementAt(this.playerUnitCount + this.enemyCursor);
               } while(this.currentUnit.hasActed || this.currentUnit.dead);
            } else {
               this.battleState = 0;

               do {
                  ++this.playerCursor;
                  if (this.playerCursor == this.playerUnitCount) {
                     this.playerCursor = 0;
                  }

                  this.currentUnit = (BattleUnit)this.units.elementAt(this.playerCursor);
               } while(this.currentUnit.hasActed || this.currentUnit.dead);
            }
         }
      }

   }

   /**
    * Every enemy is checked, dead or alive, so a fallen enemy with canSkill still blocks fleeing.
    */
   private boolean anyEnemyCanSkill() {
      for (int i = 0; i < this.enemyUnitCount; i++) {
         BattleUnit unit = (BattleUnit)this.units.elementAt(this.playerUnitCount + i);
         if (unit.canSkill) {
            return true;
         }
      }

      return false;
   }

   /**
    * State 9 resolves an enemy action and picks the next actor once the acting unit is idle and
    * all effects are gone. updateEnemyAttacks runs first, so deaths from this frame are marked
    * before checkBattleEnd.
    */
   public void updateTurn() {
      this.updateEnemyAttacks();
      // Waits until the acting unit is back in state 0 and every effect has finished. Until then
      // updateEnemyAttacks keeps being called once per frame.
      if (this.currentUnit.state == 0 && this.effects.size() == 0) {
         this.currentUnit.hasActed = true;
         this.currentUnit.clearActions();
         // checkBattleEnd also sets outcome, which the branches below read: 0 for a win and 1 for
         // a loss.
         if (this.checkBattleEnd()) {
            if (this.outcome == 0) {
               this.settleBattle();
               this.battleState = 10;
            } else if (!this.autoBattle) {
               this.savedState = this.battleState;
               this.battleState = 16;
               this.dialog = new DialogScreen(GameMIDlet.instance, GameMIDlet.display, GameMIDlet.gs, 6, 2, "小白狐与您缘分怎能就此结束,临阵脱逃将会终生遗憾.不..还不可以死", 2, 1);
               GameMIDlet.display.setCurrent(this.dialog);
               this.dialog.open();
            } else {
               this.restoreUnits();
               this.gameCanvas.endGame();
            }
         } else if (!this.allEnemiesDone()) {
            // Some enemy has yet to act, so the search starts after the previous enemyCursor and
            // skips enemies that have acted or died.
            this.battleState = 5;
            this.enemyCursor = -1;

            do {
               ++this.enemyCursor;
               if (this.enemyCursor == this.enemyUnitCount) {
                  this.enemyCursor = 0;
               }

               this.currentUnit = (BattleUnit)this.units.elementAt(this.playerUnitCount + this.enemyCursor);
            } while(this.currentUnit.hasActed || this.currentUnit.dead);
         } else {
            // Every enemy has acted. Silence timers tick, hasActed is cleared on every unit, and
            // player selection resumes after the last playerCursor.
            this.tickEnemyStatus();
            this.resetUnitFlags();
            this.battleState = 0;

            do {
               ++this.playerCursor;
               if (this.playerCursor == this.playerUnitCount) {
                  this.playerCursor = 0;
               }

               this.currentUnit = (BattleUnit)this.units.elementAt(this.playerCursor);
            } while(this.currentUnit.hasActed || this.currentUnit.dead);
         }
      }

   }

   /**
    * Sets HP and MP of each player unit to base plus bonus, clears dead and sets state 0. Rage and
    * status timers are left as they are.
    */
   public void restoreUnits() {
      for (int i = 0; i < this.playerUnitCount; i++) {
         BattleUnit unit = (BattleUnit)this.units.elementAt(i);
         unit.stats.hp = unit.stats.baseHp + unit.stats.hpBonus();
         unit.stats.mp = unit.stats.baseMp + unit.stats.mpBonus();
         unit.dead = false;
         unit.state = 0;
      }

   }

   /**
    * Only outcome 0 builds rewards. Experience and gold are summed over every enemy; for example,
    * two enemies worth 10 and 15 experience give each player unit 25. Every player unit gets the
    * full sum, dead or alive. Each drop slot j of each enemy succeeds with dropRates[j] percent
    * and adds one item to both the inventory and lootBag.
    */
   private void settleBattle() {
      if (this.outcome == 0) {
         for (int i = 0; i < this.logBuffers.length; i++) {
            this.logBuffers[i] = new StringBuffer();
         }

         int expReward = 0;
         int goldReward = 0;
         this.lootBag = new ShopInventory();

         for (int i = 0; i < this.enemyUnitCount; i++) {
            BattleUnit enemy = (BattleUnit)this.units.elementAt(this.playerUnitCount + i);
            expReward += enemy.stats.exp;
            goldReward += enemy.gold;

            for (int j = 0; j < enemy.dropItems.length; j++) {
               if (Math.abs(this.random.nextInt()) % 100 < enemy.dropRates[j]) {
                  this.gameCanvas.inventory.addEntity(GameCanvas.consumableTable[enemy.dropItems[j]]);
                  this.lootBag.addEntity(GameCanvas.consumableTable[enemy.dropItems[j]]);
               }
            }
         }

         for (int i = 0; i < this.playerUnitCount; i++) {
            BattleUnit playerUnit = (BattleUnit)this.units.elementAt(i);
            playerUnit.stats.addExp(expReward);
            this.logBuffers[0].append(playerUnit.name + "得到" + expReward + "经验");
            // leveledUp is read right after addExp, so the level shown is the level reached after
            // this battle's experience.
            if (playerUnit.stats.leveledUp) {
               this.logBuffers[0].append("|(升到" + playerUnit.stats.level + "级)");
            }

            this.logBuffers[0].append("|");
         }

         // lootBag groups duplicate drops, so two of the same drop give one "name X 2" line.
         for (int i = 0; i < this.lootBag.consumableGroups.size(); i++) {
            GoodsEntry entry = (GoodsEntry)this.lootBag.consumableGroups.elementAt(i);
            this.logBuffers[1].append(entry.goods.name + " X " + entry.count + "|");
         }

         // Gold is listed after the item lines and added to Unit.gold in the same step.
         this.logBuffers[1].append("金钱：" + goldReward);
         Unit.gold += goldReward;
         this.infoPage = 0;
         this.messageX = 0;
         // The width is 50 pixels narrower than the screen, and the box is centred by
         // layoutMessage.
         this.layoutMessage(this.logBuffers[0].toString(), GameCanvas.screenWidth - 50);
      } else {
         System.out.println("gameover");
      }
   }

   /**
    * The first confirm swaps to the loot page laid out from logBuffers[1], and the second ends the
    * battle.
    */
   private void updateResultPage() {
      if (GameCanvas.isKeyDown(32768)) {
         if (this.infoPage == 0) {
            this.infoPage = 1;
            this.messageX = 0;
            this.layoutMessage(this.logBuffers[1].toString(), GameCanvas.screenWidth - 50);
         } else {
            this.gameCanvas.endGame();
         }
      }

   }

   /**
    * A persistent message becomes the modal box that blocks update(), with messageX set from
    * offsetX. A non-persistent one goes to messageHistory, which keeps only the three newest
    * entries, and sets hasMessages and messageTimer to 50.
    */
   public void showMessage(String message, int offsetX, boolean persistent) {
      if (persistent) {
         this.messageVisible = true;
         GameCanvas.resetKeyState();
         this.messageX = offsetX;
         this.layoutMessage(message, GameCanvas.screenWidth - 50);
      } else {
         this.hasMessages = true;
         this.messageTimer = 50;
         if (this.messageHistory == null) {
            this.messageHistory = new Vector();
         }

         if (this.messageHistory.size() >= 3) {
            this.messageHistory.removeElementAt(0);
         }

         this.messageHistory.addElement(message);
      }

   }

   /**
    * Three passes. The first builds the text without colour codes, the second records each code
    * against the position of the next visible character, and the third wraps the result into
    * messageLines. The '|' does not advance colorPos and paint never draws it, so colour slots and
    * drawn characters stay in step: "A|B" gives lines "A" and "B" drawn with charIndex 0 and 1.
    */
   private void layoutMessage(String text, int containerWidth) {
      this.messageLines = null;
      this.messageLines = new Vector();
      this.messageLines.removeAllElements();

      StringBuffer cleanBuf = new StringBuffer();

      for (int j = 0; j < text.length(); j++) {
         if (CharUtil.colorIndex(text.charAt(j)) == -1) {
            cleanBuf.append(text.charAt(j));
         }
      }

      String cleanText = cleanBuf.toString();
      this.messageColors = new char[cleanText.length()];
      int colorPos = 0;

      // color codes apply to the next visible character
      for (int j = 0; j < text.length(); j++) {
         if (CharUtil.colorIndex(text.charAt(j)) != -1) {
            this.messageColors[colorPos] = text.charAt(j);
         } else if (text.charAt(j) != '|') {
            ++colorPos;
         }
      }

      // A '|' always ends the current line, and a character that meets the width limit starts the
      // next line instead of being lost.
      StringBuffer lineBuf = new StringBuffer();

      for (int j = 0; j < cleanText.length(); j++) {
         // The width test runs before the character is appended, so a line may end one character
         // past containerWidth - 20. Two '|' in a row produce an empty line.
         if (GameCanvas.font.stringWidth(lineBuf.toString()) <= containerWidth - 20 && cleanText.charAt(j) != '|') {
            lineBuf.append(cleanText.charAt(j));
         } else {
            this.messageLines.addElement(lineBuf.toString());
            lineBuf.delete(0, lineBuf.toString().length());
            if (cleanText.charAt(j) != '|') {
               lineBuf.append(cleanText.charAt(j));
            }
         }
      }

      this.messageLines.addElement(lineBuf.toString());
      // A text ending in '|', such as logBuffers[0], would leave an empty last line, which is
      // dropped here.
      if (((String)this.messageLines.lastElement()).length() == 0) {
         this.messageLines.removeElement(this.messageLines.lastElement());
      }

      this.charIndex = 0;
      this.textColor = 16777215;
      // The box width is estimated from the character count rather than measured: a single line of
      // 4 characters gives 4 * cjkCharWidth + 20. With more lines the longest line by character
      // count sets the width.
      if (this.messageLines.size() == 1) {
         this.msgWidth = ((String)this.messageLines.elementAt(0)).length() * GameCanvas.cjkCharWidth + 20;
      } else {
         this.msgWidth = containerWidth;
         String longestLine = "";

         for (int j = 0; j < this.messageLines.size(); j++) {
            String line = (String)this.messageLines.elementAt(j);
            if (line.length() > longestLine.length()) {
               longestLine = line;
            }
         }

         this.msgWidth = longestLine.length() * GameCanvas.cjkCharWidth + 20;
      }

      // The height is the line count times lineHeight plus 10, and the box is centred on both axes
      // of the screen.
      this.msgHeight = this.messageLines.size() * GameCanvas.lineHeight + 10;
      this.msgX = GameCanvas.screenWidth / 2 - this.msgWidth / 2;
      this.msgY = GameCanvas.screenHeight / 2 - this.msgHeight / 2;
   }

   /**
    * charIndex restarts on every paint, so the colour lookup replays from the first character each
    * frame. Once a code sets a colour it stays for the following characters until another code
    * appears. Each line is centred by its measured font width.
    */
   private void paintMessage(Graphics g) {
      this.gameCanvas.drawRoundBox(g, this.msgX, this.msgY, this.msgWidth, this.msgHeight);
      g.setColor(16777215);
      this.charIndex = 0;

      for (int i = 0; i < this.messageLines.size(); i++) {
         String line = (String)this.messageLines.elementAt(i);
         int startX = this.msgX + (this.msgWidth - GameCanvas.font.stringWidth(line)) / 2;

         for (int j = 0; j < line.length(); j++) {
            char ch = line.charAt(j);
            if (CharUtil.colorIndex(this.messageColors[this.charIndex]) != -1) {
               g.setColor(CharUtil.colors[CharUtil.colorIndex(this.messageColors[this.charIndex])]);
            }

            g.drawChar(ch, startX, this.msgY + 6 + i * GameCanvas.font.getHeight(), 0);
            startX += g.getFont().charWidth(ch);
            ++this.charIndex;
         }
      }

   }

   /**
    * Draws the same box as paintMessage. paint() calls it last, so the modal message covers every
    * other layer.
    */
   private void paintModalMessage(Graphics g) {
      this.gameCanvas.drawRoundBox(g, this.msgX, this.msgY, this.msgWidth, this.msgHeight);
      g.setColor(16777215);
      this.charIndex = 0;

      for (int i = 0; i < this.messageLines.size(); i++) {
         String line = (String)this.messageLines.elementAt(i);
         int startX = this.msgX + (this.msgWidth - GameCanvas.font.stringWidth(line)) / 2;

         for (int j = 0; j < line.length(); j++) {
            char ch = line.charAt(j);
            if (CharUtil.colorIndex(this.messageColors[this.charIndex]) != -1) {
               g.setColor(CharUtil.colors[CharUtil.colorIndex(this.messageColors[this.charIndex])]);
            }

            g.drawChar(ch, startX, this.msgY + 6 + i * GameCanvas.font.getHeight(), 0);
            startX += g.getFont().charWidth(ch);
            ++this.charIndex;
         }
      }

   }

   /**
    * Enemy-side counterpart of updatePlayerAttacks, called every frame in state 9. Damage is the
    * target's power field, plus nextInt() % 2 (-1, 0 or 1) when power exceeds 1, so power 10 lands
    * 9, 10 or 11. HP is clamped at 0, and the hit target rather than the attacker gains 5 rage.
    */
   private void updateEnemyAttacks() {
      Bullet bullet;
      if (this.currentUnit.actionType == 0) {
         if (this.currentUnit.canAttack()) {
            // A dodged target takes no damage; only a type-1 bullet with value 0 is shown.
            if (this.targetUnit.dodged) {
               bullet = new Bullet(1, 0, this.targetUnit.getX(), this.targetUnit.getY() + 1, 1, "");
               this.effects.addElement(bullet);
            } else {
               bullet = new Bullet(0, 0, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, "M07");
               bullet.setAction(0, 0);
               this.effects.addElement(bullet);
               int damage = this.targetUnit.power;
               if (damage > 1) {
                  damage += this.random.nextInt() % 2;
               }

               Bullet hpDrop = new Bullet(1, -damage, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, "");
               this.effects.addElement(hpDrop);
               this.targetUnit.stats.hp -= damage;
               if (this.targetUnit.stats.hp < 0) {
                  this.targetUnit.stats.hp = 0;
               }

               if (this.targetUnit.power != 0) {
                  this.targetUnit.stats.rage += 5;
                  if (this.targetUnit.stats.rage > 100) {
                     this.targetUnit.stats.rage = 100;
                  }
               }
            }

            this.targetUnit.state = 3;
         }
      } else if (this.currentUnit.animMode == 1) {
         if (this.currentUnit.canCast()) {
            bullet = new Bullet(0, 0, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, this.selectedSkill.effectName);
            bullet.setAction(0, 0);
            this.effects.addElement(bullet);
         }

         for (int i = 0; i < this.effects.size(); i++) {
            bullet = (Bullet)this.effects.elementAt(i);
            if (bullet.type == 0 && bullet.animation.isOnLastFrame()) {
               ++this.damageOffsetIndex;
               if (this.damageOffsetIndex > 2) {
                  this.damageOffsetIndex = 0;
               }

               int x = this.targetUnit.getX() + 15 * this.damageOffsets[this.damageOffsetIndex];
               int dmg = this.targetUnit.power;
               if (dmg > 1) {
                  dmg += this.random.nextInt() % 2;
               }

               Bullet dmgBullet = new Bullet(1, -dmg, x, this.targetUnit.getY() + 1, 0, "");
               this.effects.addElement(dmgBullet);
               this.targetUnit.stats.hp -= dmg;
               if (this.targetUnit.stats.hp < 0) {
                  this.targetUnit.stats.hp = 0;
               }
            }
         }
      } else {
         // Hits-all skill. The effect uses targetUnit's x and the fixed y from positionTable group
         // 0, and layer 1 places it after every layer-0 unit in the draw list. Each linked unit
         // takes its own power as damage.
         Bullet b;
         if (this.currentUnit.canCast()) {
            b = new Bullet(0, 0, this.targetUnit.getX(), positionTable[0][0][0][1], 0, this.selectedSkill.effectName);
            b.setAction(1, 0);
            b.layer = 1;
            this.effects.addElement(b);
         }

         for (int i = 0; i < this.effects.size(); i++) {
            b = (Bullet)this.effects.elementAt(i);
            if (b.type == 0 && b.animation.isOnLastFrame()) {
               ++this.damageOffsetIndex;
               if (this.damageOffsetIndex > 2) {
                  this.damageOffsetIndex = 0;
               }

               for (int j = 0; j < this.currentUnit.linkedUnits.size(); j++) {
                  BattleUnit linked = (BattleUnit)this.currentUnit.linkedUnits.elementAt(j);
                  int x = linked.getX() + 15 * this.damageOffsets[this.damageOffsetIndex];
                  int dmg = linked.power;
                  if (dmg > 1) {
                     dmg += this.random.nextInt() % 2;
                  }

                  Bullet dmgBullet = new Bullet(1, -dmg, x, linked.getY() + 1, 0, "");
                  this.effects.addElement(dmgBullet);
                  linked.stats.hp -= dmg;
                  if (linked.stats.hp < 0) {
                     linked.stats.hp = 0;
                  }
               }
            }
         }
      }

      // Player units at 0 HP are marked dead only once the attacker is idle, and they get state 4.
      // Unlike enemies, they get no death effect.
      if (this.currentUnit.state == 0) {
         for (int i = 0; i < this.playerUnitCount; i++) {
            BattleUnit unit = (BattleUnit)this.units.elementAt(i);
            if (unit.stats.hp <= 0 && !unit.dead) {
               unit.dead = true;
               unit.state = 4;
            }
         }
      }

   }

   /**
    * Mode 0 lists consumableTable entries with type below 6, which is the stock of the battle shop. Any
    * other mode lists the whole equipmentTable.
    */
   private Vector buildShopList(int mode) {
      Vector list = new Vector();
      if (mode == 0) {
         for (int i = 0; i < GameCanvas.consumableTable.length; i++) {
            if (GameCanvas.consumableTable[i].kind < 6) {
               list.addElement(GameCanvas.consumableTable[i]);
            }
         }
      } else {
         for (int i = 0; i < GameCanvas.equipmentTable.length; i++) {
            list.addElement(GameCanvas.equipmentTable[i]);
         }
      }

      return list;
   }

   /**
    * Mode 0 keeps goods of kind below 7 and mode 1 keeps kind 7 only; any other mode returns an
    * empty list. The entries are the inventory's own GoodsEntry objects, so their counts change
    * when the inventory does.
    */
   private Vector buildItemList(int mode) {
      Vector list = new Vector();

      for (int i = 0; i < this.gameCanvas.inventory.consumableGroups.size(); i++) {
         GoodsEntry entry = (GoodsEntry)this.gameCanvas.inventory.consumableGroups.elementAt(i);
         if (mode == 0) {
            if (entry.goods.kind < 7) {
               list.addElement(entry);
            }
         } else if (mode == 1 && entry.goods.kind == 7) {
            list.addElement(entry);
         }
      }

      return list;
   }

   /**
    * With 5 items, moving down takes the cursor 0 to 4 while slotScroll goes 0, 0, 1, 2, 2, since
    * the scroll stops at size - 3 = 2. Moving back up, the scroll drops only once the cursor is at
    * or below size - 3, so cursor 2 gives scroll 1 and cursor 1 gives scroll 0, which keeps the
    * cursor among the three rows shown.
    */
   private void updateItemMenu() {
      if (this.slotItems.size() > 0) {
         if (GameCanvas.isKeyDown(2048)) {
            if (this.slotCursor > 0) {
               --this.slotCursor;
            }

            this.selectedItem = (GoodsEntry)this.slotItems.elementAt(this.slotCursor);
            this.layoutInfo(this.selectedItem.goods.description, this.infoPanelRect[2]);
            if (this.slotCursor <= this.slotItems.size() - 1 - 2 && this.slotScroll > 0) {
               --this.slotScroll;
            }
         }

         if (GameCanvas.isKeyDown(4096)) {
            if (this.slotCursor < this.slotItems.size() - 1) {
               ++this.slotCursor;
            }

            this.selectedItem = (GoodsEntry)this.slotItems.elementAt(this.slotCursor);
            this.layoutInfo(this.selectedItem.goods.description, this.infoPanelRect[2]);
            if (this.slotCursor >= 2 && this.slotScroll < this.slotItems.size() - 3) {
               ++this.slotScroll;
            }
         }

         if (GameCanvas.isKeyDown(32768) && this.selectedItem != null) {
            // Type 7 goods cast the first skill of ItemData.filterByKind(0, 2) at every living
            // enemy. updateTargetSelect removes the goods on confirm, and only when that skill's
            // kind is 3.
            if (this.selectedItem.goods.kind == 7) {
               this.selectedSkill = (ItemData)ItemData.filterByKind(0, 2).elementAt(0);
               this.currentUnit.pendingItem = this.selectedSkill;
               this.currentUnit.animation = new HintText(this.selectedSkill.effectName, 1);
               this.targetMode = 0;
               this.currentUnit.animMode = 3;
               this.currentUnit.actionType = 1;

               for (int i = 0; i < this.enemyUnitCount; i++) {
                  BattleUnit unit = (BattleUnit)this.units.elementAt(this.playerUnitCount + i);
                  if (!unit.dead) {
                     this.currentUnit.linkUnit(unit);
                  }
               }

               this.enemyCursor = -1;

               do {
                  ++this.enemyCursor;
                  if (this.enemyCursor == this.enemyUnitCount) {
                     this.enemyCursor = 0;
                  }

                  this.targetUnit = (BattleUnit)this.units.elementAt(this.playerUnitCount + this.enemyCursor);
               } while(this.targetUnit.dead);

               this.battleState = 2;
            } else {
               // Other goods target one ally with actionType 2. The first living player unit is
               // preselected through enemyCursor, which indexes the player block while targetMode
               // is 1.
               this.currentUnit.animMode = 1;
               this.currentUnit.actionType = 2;
               this.currentUnit.selectedGoods = this.selectedItem.goods;
               this.targetMode = 1;
               this.enemyCursor = -1;

               do {
                  ++this.enemyCursor;
                  if (this.enemyCursor == this.playerUnitCount) {
                     this.enemyCursor = 0;
                  }

                  this.targetUnit = (BattleUnit)this.units.elementAt(this.enemyCursor);
               } while(this.targetUnit.dead);

               this.battleState = 2;
            }
         }
      }

      // Back is read even when the list is empty, so an empty item menu can still be left.
      if (GameCanvas.isKeyDown(524288)) {
         this.battleState = 1;
      }

   }

   /**
    * Player-side counterpart of updateTurn. A loss does not open the revive dialog here: without
    * autoBattle it sets forceExit, with autoBattle it revives the player side, and either way the
    * game ends.
    */
   private void updatePlayerTurn() {
      this.updatePlayerAttacks();
      if (this.currentUnit.state == 0 && this.effects.size() == 0) {
         this.currentUnit.hasActed = true;
         this.currentUnit.clearActions();
         if (this.checkBattleEnd()) {
            if (this.outcome == 0) {
               this.settleBattle();
               this.battleState = 10;
            } else {
               if (!this.autoBattle) {
                  this.forceExit = true;
               } else {
                  this.restoreUnits();
               }

               this.gameCanvas.endGame();
            }
         } else if (this.allPlayersDone()) {
            // The last living player has acted, so shields and debuffs tick and the enemy phase
            // starts from the first living enemy that has not acted.
            this.tickPlayerStatus();
            this.battleState = 5;
            this.enemyCursor = -1;

            do {
               ++this.enemyCursor;
               if (this.enemyCursor == this.enemyUnitCount) {
                  this.enemyCursor = 0;
               }

               this.currentUnit = (BattleUnit)this.units.elementAt(this.playerUnitCount + this.enemyCursor);
            } while(this.currentUnit.hasActed || this.currentUnit.dead);
         } else {
            // Player selection resumes after the last playerCursor, passing over units that have
            // acted or died.
            this.battleState = 0;

            do {
               ++this.playerCursor;
               if (this.playerCursor == this.playerUnitCount) {
                  this.playerCursor = 0;
               }

               this.currentUnit = (BattleUnit)this.units.elementAt(this.playerCursor);
            } while(this.currentUnit.hasActed || this.currentUnit.dead);
         }
      }

   }

   /**
    * Resolves player actions. Basic attacks give the attacker 5 rage (capped at 100), whereas
    * updateEnemyAttacks credits the target.
    */
   private void updatePlayerAttacks() {
      Bullet bullet;
      if (this.currentUnit.actionType == 0) {
         if (this.currentUnit.canAttack()) {
            if (this.targetUnit.dodged) {
               bullet = new Bullet(1, 0, this.targetUnit.getX(), this.targetUnit.getY() + 1, 1, "");
               this.effects.addElement(bullet);
            } else {
               bullet = new Bullet(0, 0, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, "M07");
               bullet.setAction(0, 0);
               this.effects.addElement(bullet);
               int damage = this.targetUnit.power;
               if (damage > 1) {
                  damage += this.random.nextInt() % 2;
               }

               Bullet hpDrop = new Bullet(1, -damage, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, "");
               this.effects.addElement(hpDrop);
               this.targetUnit.stats.hp -= damage;
               if (this.targetUnit.stats.hp < 0) {
                  this.targetUnit.stats.hp = 0;
               }

               if (this.targetUnit.power != 0) {
                  this.currentUnit.stats.rage += 5;
                  if (this.currentUnit.stats.rage > 100) {
                     this.currentUnit.stats.rage = 100;
                  }
               }
            }

            this.targetUnit.state = 3;
         }
      } else if (this.currentUnit.actionType == 1) {
         Bullet b;
         // targetMode 0 covers attack skills: animMode 1 hits one enemy and any other mode hits
         // every linked enemy under a single effect at the enemy-side y from positionTable group
         // 1.
         if (this.targetMode == 0) {
            if (this.currentUnit.animMode == 1) {
               if (this.currentUnit.canCast()) {
                  b = new Bullet(0, 0, this.targetUnit.getX(), this.targetUnit.getY() + 1, 0, this.selectedSkill.effectName);
                  b.setAction(0, 0);
                  this.effects.addElement(b);
               }

               for (int i = 0; i < this.effects.size(); i++) {
                  b = (Bullet)this.effects.elementAt(i);
                  if (b.type == 0 && b.animation.isOnLastFrame()) {
                     ++this.damageOffsetIndex;
                     if (this.damageOffsetIndex > 2) {
                        this.damageOffsetIndex = 0;
                     }

                     int x = this.targetUnit.getX() + 15 * this.damageOffsets[this.damageOffsetIndex];
                     int damage = this.targetUnit.power;
                     if (damage > 1) {
                        damage += this.random.nextInt() % 2;
                     }

                     Bullet dmgBullet = new Bullet(1, -damage, x, this.targetUnit.getY() + 1, 0, "");
                     this.effects.addElement(dmgBullet);
                     this.targetUnit.stats.hp -= damage;
                     if (this.targetUnit.stats.hp < 0) {
                        this.targetUnit.stats.hp = 0;
                     }
                  }
               }
            } else {
               if (this.currentUnit.canCast()) {
                  b = new Bullet(0, 0, this.targetUnit.getX(), positionTable[1][0][0][1], 0, this.selectedSkill.effectName);
                  b.layer = 1;
                  b.setAction(1, 0);
                  this.effects.addElement(b);
               }

               for (int i = 0; i < this.effects.size(); i++) {
                  b = (Bullet)this.effects.elementAt(i);
                  if (b.type == 0 && b.animation.isOnLastFrame()) {
                     ++this.damageOffsetIndex;
                     if (this.damageOffsetIndex > 2) {
                        this.damageOffsetIndex = 0;
                     }

                     for (int j = 0; j < this.currentUnit.linkedUnits.size(); j++) {
                        BattleUnit linked = (BattleUnit)this.currentUnit.linkedUnits.elementAt(j);
                        int x = linked.getX() + 15 * this.damageOffsets[this.damageOffsetIndex];
                        int dmg = linked.power;
                        if (dmg > 1) {
                           dmg += this.random.nextInt() % 2;
                        }

                        Bullet dmgBullet = new Bullet(1, -dmg, x, linked.getY() + 1, 0, "");
                        this.effects.addElement(dmgBullet);
                        linked.stats.hp -= dmg;
                        if (linked.stats.hp < 0) {
                           linked.stats.hp = 0;
                        }
                     }
                  }
               }
            }
         } else {
            // Support skills play one effect over each linked ally. Only kinds 0 and 2 change
            // stats, and they do so when the first bullet in effects reaches its last frame,
            // adding each ally's hpChange and mpChange with HP and MP capped at base plus bonus.
            if (this.currentUnit.canCast()) {
               for (int i = 0; i < this.currentUnit.linkedUnits.size(); i++) {
                  BattleUnit linked = (BattleUnit)this.currentUnit.linkedUnits.elementAt(i);
                  b = new Bullet(0, 0, linked.getX(), linked.getY() + 1, 0, this.selectedSkill.effectName);
                  b.setAction(0, 0);
                  this.effects.addElement(b);
               }
            }

            if ((this.selectedSkill.kind == 0 || this.selectedSkill.kind == 2) && this.effects.size() > 0) {
               b = (Bullet)this.effects.elementAt(0);
               if (b.type == 0 && b.animation.isOnLastFrame()) {
                  ++this.damageOffsetIndex;
                  if (this.damageOffsetIndex > 2) {
                     this.damageOffsetIndex = 0;
                  }

                  for (int i = 0; i < this.currentUnit.linkedUnits.size(); i++) {
                     BattleUnit linked = (BattleUnit)this.currentUnit.linkedUnits.elementAt(i);
                     int x = linked.getX() + 15 * this.damageOffsets[this.damageOffsetIndex];
                     Bullet heal = new Bullet(1, linked.hpChange, x, linked.getY() + 1, 0, "");
                     this.effects.addElement(heal);
                     linked.stats.hp += linked.hpChange;
                     if (linked.stats.hp > linked.stats.baseHp + linked.stats.hpBonus()) {
                        linked.stats.hp = linked.stats.baseHp + linked.stats.hpBonus();
                     }

                     linked.stats.mp += linked.mpChange;
                     if (linked.stats.mp > linked.stats.baseMp + linked.stats.mpBonus()) {
                        linked.stats.mp = linked.stats.baseMp + linked.stats.mpBonus();
                     }
                  }
               }
            }
         }
      }

      // Enemies at 0 HP are marked dead only when no effect is playing. The "M15" death effect
      // then refills the effect list, so updatePlayerTurn waits for it to finish before ending the
      // turn.
      if (this.currentUnit.state == 0 && this.effects.size() == 0) {
         for (int i = 0; i < this.enemyUnitCount; i++) {
            BattleUnit unit = (BattleUnit)this.units.elementAt(this.playerUnitCount + i);
            if (unit.stats.hp <= 0 && !unit.dead) {
               unit.dead = true;
               bullet = new Bullet(0, 0, unit.getX(), unit.getY() + 1, 0, "M15");
               bullet.setAction(0, 0);
               this.effects.addElement(bullet);
            }
         }
      }

   }

   /**
    * Runs once per round, when the player phase ends. A shieldTimer of 2 clears the shield at the
    * end of the second player phase after it is set.
    */
   private void tickPlayerStatus() {
      for (int i = 0; i < this.playerUnitCount; i++) {
         BattleUnit unit = (BattleUnit)this.units.elementAt(i);
         if (unit.hasShield) {
            --unit.shieldTimer;
            if (unit.shieldTimer <= 0) {
               unit.hasShield = false;
            }
         }

         if (unit.hasDebuff) {
            --unit.debuffTimer;
            if (unit.debuffTimer <= 0) {
               unit.hasDebuff = false;
            }
         }
      }

   }

   /**
    * Runs when the enemy phase ends. Unlike tickPlayerStatus, only enemy silence is counted down.
    */
   private void tickEnemyStatus() {
      for (int i = 0; i < this.enemyUnitCount; i++) {
         BattleUnit unit = (BattleUnit)this.units.elementAt(this.playerUnitCount + i);
         if (unit.hasSilence) {
            --unit.silenceTimer;
            if (unit.silenceTimer <= 0) {
               unit.hasSilence = false;
            }
         }
      }

   }

   private void updateTargetSelect() {
      // Back to the action menu undoes what the menus prepared: linked units, the pending skill,
      // its animation and any chosen goods.
      if (GameCanvas.isKeyDown(524288)) {
         this.battleState = 1;
         this.currentUnit.linkedUnits.removeAllElements();
         this.currentUnit.pendingItem = null;
         if (this.currentUnit.animation != null) {
            this.currentUnit.animation.release();
         }
         this.currentUnit.animation = null;
         this.currentUnit.selectedGoods = null;
         this.targetUnit = null;
         this.selectedSkill = null;
      }

      // Enemy targets. With animMode 1 the cursor moves over living enemies; other modes were
      // linked in the menu and need confirm only. A pending item of kind 2 empties rage on
      // confirm.
      if (this.targetMode == 0) {
         if (this.currentUnit.animMode == 1) {
            if (GameCanvas.isKeyDown(2048)) {
               do {
                  --this.enemyCursor;
                  if (this.enemyCursor < 0) {
                     this.enemyCursor = this.enemyUnitCount - 1;
                  }

                  this.targetUnit = (BattleUnit)this.units.elementAt(this.playerUnitCount + this.enemyCursor);
               } while(this.targetUnit.dead);
            }

            if (GameCanvas.isKeyDown(4096)) {
               do {
                  ++this.enemyCursor;
                  if (this.enemyCursor == this.enemyUnitCount) {
                     this.enemyCursor = 0;
                  }

                  this.targetUnit = (BattleUnit)this.units.elementAt(this.playerUnitCount + this.enemyCursor);
               } while(this.targetUnit.dead);
            }

            if (GameCanvas.isKeyDown(32768)) {
               if (this.currentUnit.pendingItem != null && this.currentUnit.pendingItem.kind == 2) {
                  this.currentUnit.stats.rage = 0;
               }

               if (this.currentUnit.actionType == 1) {
                  this.currentUnit.linkUnit(this.targetUnit);
                  this.currentUnit.endTurn();
                  this.battleState = 3;
                  // Skill confirms add a type 2 bullet 20 pixels above the caster; a basic attack
                  // adds none and relies on the pause in state 3.
                  Bullet bullet = new Bullet(2, 1, this.currentUnit.posX, this.currentUnit.posY - 20, 0, "");
                  this.effects.addElement(bullet);
               } else if (this.currentUnit.actionType == 0) {
                  this.currentUnit.linkUnit(this.targetUnit);
                  this.currentUnit.endTurn();
                  this.battleState = 3;
               }
            }
         } else if (GameCanvas.isKeyDown(32768)) {
            if (this.currentUnit.pendingItem != null) {
               if (this.currentUnit.pendingItem.kind == 2) {
                  this.currentUnit.stats.rage = 0;
               }

               // Kind 3 is the skill chosen by kind-7 goods in updateItemMenu, so the goods are
               // removed from the inventory only when the cast is confirmed.
               if (this.currentUnit.pendingItem.kind == 3) {
                  this.gameCanvas.inventory.removeEntity(this.selectedItem.goods);
               }
            }

            this.currentUnit.endTurn();
            this.battleState = 3;
            Bullet bullet = new Bullet(2, 1, this.currentUnit.posX, this.currentUnit.posY - 20, 0, "");
            this.effects.addElement(bullet);
         }
      } else if (this.currentUnit.animMode == 1) {
         if (GameCanvas.isKeyDown(2048)) {
            do {
               --this.enemyCursor;
               if (this.enemyCursor < 0) {
                  this.enemyCursor = this.playerUnitCount - 1;
               }

               this.targetUnit = (BattleUnit)this.units.elementAt(this.enemyCursor);
            } while(this.targetUnit.dead);
         }

         if (GameCanvas.isKeyDown(4096)) {
            do {
               ++this.enemyCursor;
               if (this.enemyCursor == this.playerUnitCount) {
                  this.enemyCursor = 0;
               }

               this.targetUnit = (BattleUnit)this.units.elementAt(this.enemyCursor);
            } while(this.targetUnit.dead);
         }

         if (GameCanvas.isKeyDown(32768)) {
            if (this.currentUnit.pendingItem != null && this.currentUnit.pendingItem.kind == 2) {
               this.currentUnit.stats.rage = 0;
            }

            if (this.currentUnit.actionType == 1) {
               this.currentUnit.linkUnit(this.targetUnit);
               this.currentUnit.endTurn();
               this.battleState = 3;
               Bullet bullet = new Bullet(2, 1, this.currentUnit.posX, this.currentUnit.posY - 20, 0, "");
               this.effects.addElement(bullet);
            } else if (this.currentUnit.actionType == 2) {
               this.currentUnit.linkUnit(this.targetUnit);
               this.currentUnit.endTurn();

               for (int i = 0; i < this.currentUnit.linkedUnits.size(); i++) {
                  BattleUnit linked = (BattleUnit)this.currentUnit.linkedUnits.elementAt(i);
                  if (linked.hpChange != 0) {
                     linked.stats.hp += linked.hpChange;
                     if (linked.stats.hp > linked.stats.baseHp + linked.stats.hpBonus()) {
                        linked.stats.hp = linked.stats.baseHp + linked.stats.hpBonus();
                     }

                     Bullet bullet = new Bullet(1, linked.hpChange, linked.getX(), linked.getY() + 1, 0, "");
                     this.effects.addElement(bullet);
                  }

                  if (linked.mpChange != 0) {
                     linked.stats.mp += linked.mpChange;
                     if (linked.stats.mp > linked.stats.baseMp + linked.stats.mpBonus()) {
                        linked.stats.mp = linked.stats.baseMp + linked.stats.mpBonus();
                     }

                     Bullet bullet = new Bullet(1, linked.mpChange, linked.getX(), linked.getY() + 1, 0, "");
                     this.effects.addElement(bullet);
                  }

                  if (linked.rageChange != 0) {
                     linked.stats.rage += linked.rageChange;
                     if (linked.stats.rage > linked.stats.maxRage) {
                        linked.stats.rage = linked.stats.maxRage;
                     }

                     Bullet bullet = new Bullet(1, linked.rageChange, linked.getX(), linked.getY() + 1, 0, "");
                     this.effects.addElement(bullet);
                  }
               }

               this.gameCanvas.inventory.removeEntity(this.selectedItem.goods);
               this.battleState = 4;
            }
         }
      } else if (GameCanvas.isKeyDown(32768)) {
         if (this.currentUnit.pendingItem != null && this.currentUnit.pendingItem.kind == 2) {
            this.currentUnit.stats.rage = 0;
         }

         if (this.currentUnit.actionType == 1) {
            this.currentUnit.endTurn();
            this.battleState = 3;
            Bullet bullet = new Bullet(2, 1, this.currentUnit.posX, this.currentUnit.posY - 20, 0, "");
            this.effects.addElement(bullet);
         }
      }

   }

   // wraps the description text of the selected entry into infoLines
   private void layoutInfo(String text, int width) {
      this.infoLines.removeAllElements();
      StringBuffer lineBuf = new StringBuffer();

      for (int i = 0; i < text.length(); i++) {
         if (GameCanvas.font.stringWidth(lineBuf.toString()) <= width - 25 && text.charAt(i) != '|') {
            lineBuf.append(text.charAt(i));
         } else {
            this.infoLines.addElement(lineBuf.toString());
            lineBuf.delete(0, lineBuf.toString().length());
            if (text.charAt(i) != '|') {
               lineBuf.append(text.charAt(i));
            }
         }
      }

      this.infoLines.addElement(lineBuf.toString());
   }

   // outcome 0: all enemies dead, 1: all players dead
   private boolean checkBattleEnd() {
      boolean enemiesDead = true;
      boolean playersDead = true;

      for (int i = 0; i < this.enemyUnitCount; i++) {
         if (!((BattleUnit)this.units.elementAt(this.playerUnitCount + i)).dead) {
            enemiesDead = false;
         }
      }

      if (enemiesDead) {
         this.outcome = 0;
         return enemiesDead;
      }

      for (int i = 0; i < this.playerUnitCount; i++) {
         if (!((BattleUnit)this.units.elementAt(i)).dead) {
            playersDead = false;
         }
      }

      if (playersDead) {
         this.outcome = 1;
      }

      return playersDead;
   }

   // keeps the draw list ordered by layer, then by vertical position
   private int insertSorted(Vector list, Effect2 item) {
      int index;
      for (index = 0; index < list.size(); index++) {
         Effect2 other = (Effect2)list.elementAt(index);
         if (other.layer == item.layer ? other.posY >= item.posY : other.layer > item.layer) {
            break;
         }
      }

      list.insertElementAt(item, index);
      return index;
   }

   /**
    * Clears hasActed on every unit, dead or alive, at the start of a new round.
    */
   private void resetUnitFlags() {
      for (int i = 0; i < this.units.size(); i++) {
         ((BattleUnit)this.units.elementAt(i)).hasActed = false;
      }

   }

   /**
    * Dead units count as done, so the phase ends once every living enemy has acted.
    */
   private boolean allEnemiesDone() {
      for (int i = 0; i < this.enemyUnitCount; i++) {
         BattleUnit unit = (BattleUnit)this.units.elementAt(this.playerUnitCount + i);
         if (!unit.dead && !unit.hasActed) {
            return false;
         }
      }

      return true;
   }

   private boolean allPlayersDone() {
      for (int i = 0; i < this.playerUnitCount; i++) {
         BattleUnit unit = (BattleUnit)this.units.elementAt(i);
         if (!unit.dead && !unit.hasActed) {
            return false;
         }
      }

      return true;
   }

   /**
    * Only arms the shake; updateShake, called from paint, plays it out.
    */
   public void triggerShake(int ticks, int direction) {
      this.shaking = true;
      this.shakeTicks = ticks;
      this.shakeDirection = direction;
   }

   /**
    * Each painted frame alternates the sign and picks a size of 1 or 2 pixels, so with direction 0
    * shakeY swings around baseShakeY, for example -52, -49, -51. When shakeTicks reaches 0 both
    * offsets and the counter are reset.
    */
   private void updateShake(Graphics g) {
      if (this.shaking) {
         ++this.shakeCounter;
         if (this.shakeDirection == 0) {
            if (this.shakeCounter % 2 == 0) {
               shakeY = baseShakeY - (1 + Math.abs(this.random.nextInt() % 2));
            } else {
               shakeY = baseShakeY + (1 + Math.abs(this.random.nextInt() % 2));
            }
         } else if (this.shakeCounter % 2 == 0) {
            shakeX = baseShakeX - (1 + Math.abs(this.random.nextInt() % 2));
         } else {
            shakeX = baseShakeX + (1 + Math.abs(this.random.nextInt() % 2));
         }

         --this.shakeTicks;
         if (this.shakeTicks == 0) {
            shakeX = baseShakeX;
            shakeY = baseShakeY;
            this.shakeCounter = 0;
            this.shaking = false;
         }
      }

   }

   /**
    * The scene image is drawn at a fixed position, and only the target pointers take shakeX and
    * shakeY. States 3, 4, 8 and 9 with a skill action black out the screen and repaint the draw
    * list over the black, hiding the scene while a skill plays.
    */
   public void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.updateShake(g);
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      if (this.battleState != 4 && this.battleState != 9) {
         g.setColor(0);
      } else {
         g.setColor(16777215);
      }

      g.drawImage(this.sceneImage, 0, baseShakeY, 0);

      for (int i = 0; i < this.renderables.size(); i++) {
         ((Effect2)this.renderables.elementAt(i)).paint(g);
      }

      switch (this.battleState) {
         case 0:
            this.paintUnitInfo(g, 0);
            // Centres the pointer over the unit, with its bottom edge 45 pixels above posY.
            g.drawImage(this.pointerImages[0], this.currentUnit.posX - this.pointerImages[0].getWidth() / 2 + shakeX, this.currentUnit.posY - 45 - this.pointerImages[0].getHeight() + shakeY, 0);
            break;
         case 1:
            this.paintUnitInfo(g, 0);
            this.paintActionMenu(g, (GameCanvas.screenWidth - 133) / 2, GameCanvas.screenHeight - 73 - 78);
            break;
         case 2:
            this.paintUnitInfo(g, 1);
            if (this.targetMode == 0) {
               if (this.currentUnit.animMode == 1) {
                  // An enemy target gets the side pointer 25 pixels right of and 25 above its
                  // position; a hits-all action marks every linked unit.
                  g.drawImage(this.pointerImages[1], this.targetUnit.posX + 25 + shakeX, this.targetUnit.posY - 25 + shakeY, 0);
               } else {
                  for (int i = 0; i < this.currentUnit.linkedUnits.size(); i++) {
                     BattleUnit linked = (BattleUnit)this.currentUnit.linkedUnits.elementAt(i);
                     g.drawImage(this.pointerImages[1], linked.posX + 25 + shakeX, linked.posY - 25 + shakeY, 0);
                  }
               }
            } else if (this.currentUnit.animMode == 1) {
               g.drawImage(this.pointerImages[0], this.targetUnit.posX - this.pointerImages[0].getWidth() / 2 + shakeX, this.targetUnit.posY - 45 - this.pointerImages[0].getHeight() + shakeY, 0);
            } else {
               for (int i = 0; i < this.currentUnit.linkedUnits.size(); i++) {
                  BattleUnit linked = (BattleUnit)this.currentUnit.linkedUnits.elementAt(i);
                  g.drawImage(this.pointerImages[0], linked.posX - this.pointerImages[0].getWidth() / 2 + shakeX, linked.posY - 45 - this.pointerImages[0].getHeight() + shakeY, 0);
               }
            }
            break;
         case 3:
         case 4:
         case 8:
         case 9:
            if (this.currentUnit.actionType == 1) {
               g.setColor(0);
               g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

               for (int i = 0; i < this.renderables.size(); i++) {
                  ((Effect2)this.renderables.elementAt(i)).paint(g);
               }

               this.paintUnitInfo(g, 1);
            } else {
               this.paintUnitInfo(g, 1);
            }
            break;
         case 5:
         case 6:
            this.paintUnitInfo(g, 0);
            break;
         case 7:
            this.paintUnitInfo(g, 1);
            break;
         case 10:
            this.paintMessage(g);
            this.paintUnitInfo(g, 0);
            break;
         case 11:
         case 14:
            this.paintUnitInfo(g, 0);
            this.paintSkillMenu(g);
            break;
         case 12:
         case 15:
            this.paintUnitInfo(g, 0);
            this.paintItemList(g);
            break;
         case 13:
            this.paintUnitInfo(g, 0);
            this.paintShopList(g);
            break;
         default:
            break;
      }

      if (this.messageVisible) {
         this.paintModalMessage(g);
      }

   }

   /**
    * Each row has a 12-pixel left cap, (108 - 24) / 12 = 7 tiled 12-pixel middles and a mirrored
    * right cap, filling slotSize[0] = 108 pixels. The cursor row uses barImages[1]. The scroll bar
    * counts at least 3 entries, so short lists show a full-height track.
    */
   private void paintShopList(Graphics g) {
      this.paintPanel(g, this.shopPanelRect);

      for (int i = 0; i < this.slotOffsets.length; i++) {
         Image barImg;
         if (this.slotCursor == i + this.slotScroll) {
            barImg = this.gameCanvas.barImages[1];
         } else {
            barImg = this.gameCanvas.barImages[0];
         }

         int tileCount = (this.slotSize[0] - 24) / 12;

         for (int j = 0; j < tileCount; j++) {
            GameCanvas.drawImageClipped(g, barImg, 12, 0, 12, barImg.getHeight(), 0, this.shopPanelRect[0] + this.slotOffsets[i][0] + 12 + j * 12, this.shopPanelRect[1] + this.slotOffsets[i][1], 0);
         }

         GameCanvas.drawImageClipped(g, barImg, 0, 0, 12, barImg.getHeight(), 0, this.shopPanelRect[0] + this.slotOffsets[i][0], this.shopPanelRect[1] + this.slotOffsets[i][1], 0);
         GameCanvas.drawImageRegion(g, barImg, 0, 0, 12, barImg.getHeight(), Sprite.TRANS_MIRROR, this.shopPanelRect[0] + this.slotOffsets[i][0] + this.slotSize[0] - 12, this.shopPanelRect[1] + this.slotOffsets[i][1], 0);
         if (this.slotScroll + i < this.slotItems.size()) {
            Goods item = (Goods)this.slotItems.elementAt(this.slotScroll + i);
            g.setColor(16777215);
            g.drawString(item.name + "x" + this.countOwned(item), this.shopPanelRect[0] + this.slotOffsets[i][0] + 6, this.shopPanelRect[1] + this.slotOffsets[i][1] + (this.slotSize[1] - GameCanvas.lineHeight) / 2 + 2, 0);
         }
      }

      this.gameCanvas.drawScrollBar(g, this.shopPanelRect[0] + this.scrollBarRect[0], this.shopPanelRect[1] + this.scrollBarRect[1], this.scrollBarRect[2], this.scrollBarRect[3], this.slotCursor, this.slotItems.size() > 3 ? this.slotItems.size() : 3, this.visibleSlots, this.slotScroll);
      this.gameCanvas.drawDarkFrame(g, this.shopPanelRect[0], this.shopPanelRect[1], this.shopInfoRect);

      for (int i = 0; i < this.infoLines.size(); i++) {
         String line = (String)this.infoLines.elementAt(i);
         g.setColor(16777215);
         g.drawString(line, this.shopPanelRect[0] + this.shopInfoRect[0] + 4, this.shopPanelRect[1] + this.shopInfoRect[1] + 3 + i * GameCanvas.lineHeight, 0);
      }

      g.setColor(16777215);
      // Current gold is shown under the description, at the bottom of the shop info rect.
      g.drawString("金钱：" + Unit.gold, this.shopPanelRect[0] + this.shopInfoRect[0], this.shopPanelRect[1] + this.shopInfoRect[1] + this.shopInfoRect[3], 0);
      GameCanvas.drawImageClipped(g, this.gameCanvas.iconImage, 10, 0, 10, 11, 0, this.panelRect[0] + this.panelRect[2] - 10 - 4, this.panelRect[1] + this.panelRect[3] - 11 - 4, 0);
   }

   /**
    * Matches on name, not identity, so the count is that of the first inventory group with the
    * same name, or 0 when none matches.
    */
   private int countOwned(Goods item) {
      for (int i = 0; i < this.gameCanvas.inventory.consumableGroups.size(); i++) {
         GoodsEntry entry = (GoodsEntry)this.gameCanvas.inventory.consumableGroups.elementAt(i);
         if (entry.goods.name.equals(item.name)) {
            return entry.count;
         }
      }

      return 0;
   }

   /**
    * Uses the same cursor and scroll rules as updateItemMenu. Each confirm buys one item if gold
    * covers its price, and the state stays 13 so several items can be bought in a row.
    */
   private void updateShopBuy() {
      if (GameCanvas.isKeyDown(2048)) {
         if (this.slotCursor > 0) {
            --this.slotCursor;
         }

         this.selectedShopItem = (Goods)this.slotItems.elementAt(this.slotCursor);
         this.layoutInfo(this.selectedShopItem.description, this.infoPanelRect[2]);
         if (this.slotCursor <= this.slotItems.size() - 1 - 2 && this.slotScroll > 0) {
            --this.slotScroll;
         }
      }

      if (GameCanvas.isKeyDown(4096)) {
         if (this.slotCursor < this.slotItems.size() - 1) {
            ++this.slotCursor;
         }

         this.selectedShopItem = (Goods)this.slotItems.elementAt(this.slotCursor);
         this.layoutInfo(this.selectedShopItem.description, this.infoPanelRect[2]);
         if (this.slotCursor >= 2 && this.slotScroll < this.slotItems.size() - 3) {
            ++this.slotScroll;
         }
      }

      if (GameCanvas.isKeyDown(32768)) {
         if (Unit.gold >= this.selectedShopItem.price) {
            Unit.gold -= this.selectedShopItem.price;
            this.gameCanvas.inventory.addEntity(this.selectedShopItem);
         } else {
            this.showMessage("钱不够", 0, true);
         }
      }

      if (GameCanvas.isKeyDown(524288)) {
         this.battleState = 1;
      }

   }

   /**
    * An empty list still draws three blank rows and a scroll bar, and shows "无道具" in the info box
    * in place of a description.
    */
   private void paintItemList(Graphics g) {
      this.paintPanel(g, this.panelRect);
      if (this.slotItems.size() > 0) {
         for (int row = 0; row < this.slotOffsets.length; row++) {
            Image barImg;
            if (this.slotCursor == row + this.slotScroll) {
               barImg = this.gameCanvas.barImages[1];
            } else {
               barImg = this.gameCanvas.barImages[0];
            }

            int tileCount = (this.slotSize[0] - 24) / 12;

            for (int i = 0; i < tileCount; i++) {
               GameCanvas.drawImageClipped(g, barImg, 12, 0, 12, barImg.getHeight(), 0, this.panelRect[0] + this.slotOffsets[row][0] + 12 + i * 12, this.panelRect[1] + this.slotOffsets[row][1], 0);
            }

            GameCanvas.drawImageClipped(g, barImg, 0, 0, 12, barImg.getHeight(), 0, this.panelRect[0] + this.slotOffsets[row][0], this.panelRect[1] + this.slotOffsets[row][1], 0);
            GameCanvas.drawImageRegion(g, barImg, 0, 0, 12, barImg.getHeight(), Sprite.TRANS_MIRROR, this.panelRect[0] + this.slotOffsets[row][0] + this.slotSize[0] - 12, this.panelRect[1] + this.slotOffsets[row][1], 0);
            if (this.slotScroll + row < this.slotItems.size()) {
               GoodsEntry entry = (GoodsEntry)this.slotItems.elementAt(this.slotScroll + row);
               g.setColor(16777215);
               g.drawString(entry.goods.name + "x" + entry.count, this.panelRect[0] + this.slotOffsets[row][0] + 6, this.panelRect[1] + this.slotOffsets[row][1] + (this.slotSize[1] - GameCanvas.lineHeight) / 2 + 2, 0);
            }
         }

         this.gameCanvas.drawScrollBar(g, this.panelRect[0] + this.scrollBarRect[0], this.panelRect[1] + this.scrollBarRect[1], this.scrollBarRect[2], this.scrollBarRect[3], this.slotCursor, this.slotItems.size() > 3 ? this.slotItems.size() : 3, this.visibleSlots, this.slotScroll);
         this.gameCanvas.drawDarkFrame(g, this.panelRect[0], this.panelRect[1], this.infoPanelRect);

         for (int i = 0; i < this.infoLines.size(); i++) {
            String line = (String)this.infoLines.elementAt(i);
            g.setColor(16777215);
            g.drawString(line, this.panelRect[0] + this.infoPanelRect[0] + 4, this.panelRect[1] + this.infoPanelRect[1] + 3 + i * GameCanvas.lineHeight, 0);
         }
      } else {
         for (int row = 0; row < this.slotOffsets.length; row++) {
            Image barImg;
            if (this.slotCursor == row + this.slotScroll) {
               barImg = this.gameCanvas.barImages[1];
            } else {
               barImg = this.gameCanvas.barImages[0];
            }

            int tileCount = (this.slotSize[0] - 24) / 12;

            for (int j = 0; j < tileCount; j++) {
               GameCanvas.drawImageClipped(g, barImg, 12, 0, 12, barImg.getHeight(), 0, this.panelRect[0] + this.slotOffsets[row][0] + 12 + j * 12, this.panelRect[1] + this.slotOffsets[row][1], 0);
            }

            GameCanvas.drawImageClipped(g, barImg, 0, 0, 12, barImg.getHeight(), 0, this.panelRect[0] + this.slotOffsets[row][0], this.panelRect[1] + this.slotOffsets[row][1], 0);
            GameCanvas.drawImageRegion(g, barImg, 0, 0, 12, barImg.getHeight(), Sprite.TRANS_MIRROR, this.panelRect[0] + this.slotOffsets[row][0] + this.slotSize[0] - 12, this.panelRect[1] + this.slotOffsets[row][1], 0);
         }

         this.gameCanvas.drawScrollBar(g, this.panelRect[0] + this.scrollBarRect[0], this.panelRect[1] + this.scrollBarRect[1], this.scrollBarRect[2], this.scrollBarRect[3], this.slotCursor, this.slotItems.size() > 3 ? this.slotItems.size() : 3, this.visibleSlots, this.slotScroll);
         this.gameCanvas.drawDarkFrame(g, this.panelRect[0], this.panelRect[1], this.infoPanelRect);
         g.setColor(16777215);
         g.drawString("无道具", this.panelRect[0] + this.infoPanelRect[0] + 5, this.panelRect[1] + this.infoPanelRect[1] + 3, 0);
      }

      GameCanvas.drawImageClipped(g, this.gameCanvas.iconImage, 10, 0, 10, 11, 0, this.panelRect[0] + this.panelRect[2] - 10 - 4, this.panelRect[1] + this.panelRect[3] - 11 - 4, 0);
   }

   /**
    * Icons are 22-pixel cells in skillsImage chosen by iconIndex, and the name is drawn 26 pixels
    * to their right. The scroll bar receives the real list size, without the minimum of 3 the
    * other lists use.
    */
   private void paintSkillMenu(Graphics g) {
      this.paintPanel(g, this.panelRect);

      for (int i = 0; i < this.slotOffsets.length; i++) {
         Image barImg;
         if (this.slotCursor == i + this.slotScroll) {
            barImg = this.gameCanvas.barImages[1];
         } else {
            barImg = this.gameCanvas.barImages[0];
         }

         int tileCount = (this.slotSize[0] - 24) / 12;

         for (int j = 0; j < tileCount; j++) {
            GameCanvas.drawImageClipped(g, barImg, 12, 0, 12, barImg.getHeight(), 0, this.panelRect[0] + this.slotOffsets[i][0] + 12 + j * 12, this.panelRect[1] + this.slotOffsets[i][1], 0);
         }

         GameCanvas.drawImageClipped(g, barImg, 0, 0, 12, barImg.getHeight(), 0, this.panelRect[0] + this.slotOffsets[i][0], this.panelRect[1] + this.slotOffsets[i][1], 0);
         GameCanvas.drawImageRegion(g, barImg, 0, 0, 12, barImg.getHeight(), Sprite.TRANS_MIRROR, this.panelRect[0] + this.slotOffsets[i][0] + this.slotSize[0] - 12, this.panelRect[1] + this.slotOffsets[i][1], 0);
         if (this.slotScroll + i < this.slotItems.size()) {
            ItemData skill = (ItemData)this.slotItems.elementAt(this.slotScroll + i);
            GameCanvas.drawImageClipped(g, this.skillsImage, 22 * skill.iconIndex, 0, 22, 22, 0, this.panelRect[0] + this.slotOffsets[i][0] + 6, this.panelRect[1] + this.slotOffsets[i][1] + 1, 0);
            g.setColor(16777215);
            g.drawString(skill.name, this.panelRect[0] + this.slotOffsets[i][0] + 6 + 26, this.panelRect[1] + this.slotOffsets[i][1] + (this.slotSize[1] - GameCanvas.lineHeight) / 2 + 2, 0);
         }
      }

      this.gameCanvas.drawScrollBar(g, this.panelRect[0] + this.scrollBarRect[0], this.panelRect[1] + this.scrollBarRect[1], this.scrollBarRect[2], this.scrollBarRect[3], this.slotCursor, this.slotItems.size(), this.visibleSlots, this.slotScroll);
      this.gameCanvas.drawDarkFrame(g, this.panelRect[0], this.panelRect[1], this.infoPanelRect);

      for (int i = 0; i < this.infoLines.size(); i++) {
         String line = (String)this.infoLines.elementAt(i);
         g.setColor(16777215);
         g.drawString(line, this.panelRect[0] + this.infoPanelRect[0] + 4, this.panelRect[1] + this.infoPanelRect[1] + 3 + i * GameCanvas.lineHeight, 0);
      }

      GameCanvas.drawImageClipped(g, this.gameCanvas.iconImage, 10, 0, 10, 11, 0, this.panelRect[0] + this.panelRect[2] - 10 - 4, this.panelRect[1] + this.panelRect[3] - 11 - 4, 0);
   }

   /**
    * State 11 requires mp of at least mpCost and state 14 requires rage of 100 or more; otherwise
    * a modal message refuses. Offensive skills aim at enemies and the others at allies, and
    * hitsAll links every living unit on that side. For an ally hits-all, targetUnit is units[0]
    * even if dead.
    */
   private void updateSkillSelect() {
      if (GameCanvas.isKeyDown(2048)) {
         if (this.slotCursor > 0) {
            --this.slotCursor;
         }

         this.selectedSkill = (ItemData)this.slotItems.elementAt(this.slotCursor);
         this.layoutInfo(this.selectedSkill.description, this.infoPanelRect[2]);
         if (this.slotCursor <= this.slotItems.size() - 1 - 2 && this.slotScroll > 0) {
            --this.slotScroll;
         }
      }

      if (GameCanvas.isKeyDown(4096)) {
         if (this.slotCursor < this.slotItems.size() - 1) {
            ++this.slotCursor;
         }

         this.selectedSkill = (ItemData)this.slotItems.elementAt(this.slotCursor);
         this.layoutInfo(this.selectedSkill.description, this.infoPanelRect[2]);
         if (this.slotCursor >= 2 && this.slotScroll < this.slotItems.size() - 3) {
            ++this.slotScroll;
         }
      }

      if (this.battleState == 11) {
         if (GameCanvas.isKeyDown(32768)) {
            if (this.currentUnit.stats.mp >= this.selectedSkill.mpCost) {
               this.currentUnit.pendingItem = this.selectedSkill;
               this.currentUnit.animation = new HintText(this.selectedSkill.effectName, 1);
               if (this.selectedSkill.offensive) {
                  this.targetMode = 0;
                  if (!this.selectedSkill.hitsAll) {
                     this.currentUnit.animMode = 1;
                     this.currentUnit.actionType = 1;
                     this.enemyCursor = -1;

                     do {
                        ++this.enemyCursor;
                        if (this.enemyCursor == this.enemyUnitCount) {
                           this.enemyCursor = 0;
                        }

                        this.targetUnit = (BattleUnit)this.units.elementAt(this.playerUnitCount + this.enemyCursor);
                     } while(this.targetUnit.dead);

                     this.battleState = 2;
                  } else {
                     this.currentUnit.animMode = 3;
                     this.currentUnit.actionType = 1;

                     for (int i = 0; i < this.enemyUnitCount; i++) {
                        BattleUnit unit = (BattleUnit)this.units.elementAt(this.playerUnitCount + i);
                        if (!unit.dead) {
                           this.currentUnit.linkUnit(unit);
                        }
                     }

                     this.enemyCursor = -1;

                     do {
                        ++this.enemyCursor;
                        if (this.enemyCursor == this.enemyUnitCount) {
                           this.enemyCursor = 0;
                        }

                        this.targetUnit = (BattleUnit)this.units.elementAt(this.playerUnitCount + this.enemyCursor);
                     } while(this.targetUnit.dead);

                     this.battleState = 2;
                  }
               } else {
                  this.targetMode = 1;
                  if (!this.selectedSkill.hitsAll) {
                     this.currentUnit.animMode = 1;
                     this.currentUnit.actionType = 1;
                     this.enemyCursor = -1;

                     do {
                        ++this.enemyCursor;
                        if (this.enemyCursor == this.playerUnitCount) {
                           this.enemyCursor = 0;
                        }

                        this.targetUnit = (BattleUnit)this.units.elementAt(this.enemyCursor);
                     } while(this.targetUnit.dead);

                     this.battleState = 2;
                  } else {
                     this.currentUnit.animMode = 3;
                     this.currentUnit.actionType = 1;

                     for (int i = 0; i < this.playerUnitCount; i++) {
                        BattleUnit unit = (BattleUnit)this.units.elementAt(i);
                        if (!unit.dead) {
                           this.currentUnit.linkUnit(unit);
                        }
                     }

                     this.targetUnit = (BattleUnit)this.units.elementAt(0);
                     this.battleState = 2;
                  }
               }
            } else {
               this.showMessage("妖力不足", 0, true);
            }
         }
      } else if (GameCanvas.isKeyDown(32768)) {
         if (this.currentUnit.stats.rage >= 100) {
            this.currentUnit.pendingItem = this.selectedSkill;
            this.currentUnit.animation = new HintText(this.selectedSkill.effectName, 1);
            if (this.selectedSkill.offensive) {
               this.targetMode = 0;
               if (!this.selectedSkill.hitsAll) {
                  this.currentUnit.animMode = 1;
                  this.currentUnit.actionType = 1;
                  this.enemyCursor = -1;

                  do {
                     ++this.enemyCursor;
                     if (this.enemyCursor == this.enemyUnitCount) {
                        this.enemyCursor = 0;
                     }

                     this.targetUnit = (BattleUnit)this.units.elementAt(this.playerUnitCount + this.enemyCursor);
                  } while(this.targetUnit.dead);

                  this.battleState = 2;
               } else {
                  this.currentUnit.animMode = 3;
                  this.currentUnit.actionType = 1;

                  for (int i = 0; i < this.enemyUnitCount; i++) {
                     BattleUnit unit = (BattleUnit)this.units.elementAt(this.playerUnitCount + i);
                     if (!unit.dead) {
                        this.currentUnit.linkUnit(unit);
                     }
                  }

                  this.enemyCursor = -1;

                  do {
                     ++this.enemyCursor;
                     if (this.enemyCursor == this.enemyUnitCount) {
                        this.enemyCursor = 0;
                     }

                     this.targetUnit = (BattleUnit)this.units.elementAt(this.playerUnitCount + this.enemyCursor);
                  } while(this.targetUnit.dead);

                  this.battleState = 2;
               }
            } else {
               this.targetMode = 1;
               if (!this.selectedSkill.hitsAll) {
                  this.currentUnit.animMode = 1;
                  this.currentUnit.actionType = 1;
                  this.enemyCursor = -1;

                  do {
                     ++this.enemyCursor;
                     if (this.enemyCursor == this.playerUnitCount) {
                        this.enemyCursor = 0;
                     }

                     this.targetUnit = (BattleUnit)this.units.elementAt(this.enemyCursor);
                  } while(this.targetUnit.dead);

                  this.battleState = 2;
               } else {
                  this.currentUnit.animMode = 3;
                  this.currentUnit.actionType = 1;

                  for (int i = 0; i < this.playerUnitCount; i++) {
                     BattleUnit unit = (BattleUnit)this.units.elementAt(i);
                     if (!unit.dead) {
                        this.currentUnit.linkUnit(unit);
                     }
                  }

                  this.targetUnit = (BattleUnit)this.units.elementAt(0);
                  this.battleState = 2;
               }
            }
         } else {
            this.showMessage("怒气不足", 0, true);
         }
      }

      if (GameCanvas.isKeyDown(524288)) {
         this.battleState = 1;
      }

   }

   /**
    * Outer rounded rectangle in 0x6AC2FF with an inner one in 0x006F9C inset by 2 pixels, leaving
    * a 2-pixel border.
    */
   private void paintPanel(Graphics g, int[] rect) {
      g.setColor(6996735);
      g.fillRoundRect(rect[0], rect[1], rect[2], rect[3], 12, 12);
      g.setColor(28572);
      g.fillRoundRect(rect[0] + 2, rect[1] + 2, rect[2] - 4, rect[3] - 4, 12, 12);
   }

   /**
    * Splits the image into a 63-pixel left cap, a 54-pixel middle tile and a 123-pixel right cap.
    * For a width of 240, (240 - 186) / 54 + 1 = 2 tiles cover x 63 to 171, and the right cap,
    * drawn last at x 117, overlaps the second tile.
    */
   private void paintBackground(Graphics g, int x, int y, int width, int height) {
      int repeatCount = (width - 186) / 54 + 1;

      for (int i = 0; i < repeatCount; i++) {
         GameCanvas.drawImageClipped(g, this.backgroundImage, 63, 0, 54, 90, 0, x + 63 + i * 54, y, 0);
      }

      GameCanvas.drawImageClipped(g, this.backgroundImage, 0, 0, 63, 90, 0, x, y, 0);
      GameCanvas.drawImageClipped(g, this.backgroundImage, 117, 0, 123, 90, 0, x + width - 123, y, 0);
   }

   /**
    * Side 0 shows currentUnit and side 1 shows targetUnit. A bar fills barSize[0] * value / max
    * pixels, so 30 of 60 HP fills 45 of 90. Numbers are centred at 10 pixels per digit, so "123"
    * starts 30 pixels in. Enemies show only an HP bar measured against baseHp.
    */
   private void paintUnitInfo(Graphics g, int side) {
      int offsetX = 0;
      int offsetY = 0;
      String label;
      this.paintBackground(g, this.backgroundPos[0], this.backgroundPos[1], GameCanvas.screenWidth, 90);
      g.drawImage(this.panelImage, this.panelImagePos[0] + offsetX, this.panelImagePos[1] + offsetY, 0);

      for (int i = 0; i < this.statLabelPos.length; i++) {
         GameCanvas.fontRenderer.drawText(g, this.statLabels[i], this.statLabelPos[i][0] + offsetX, this.statLabelPos[i][1] + offsetY, 0);
      }

      if (side == 0) {
         label = this.getUnitName(this.currentUnit);
         GameCanvas.fontRenderer.drawText(g, label, this.nameLabelPos[0] + offsetX, this.nameLabelPos[1] + offsetY, 8);

         for (int i = 0; i < this.barPositions.length; i++) {
            GameCanvas.drawImageClipped(g, this.barImage, 0, 0, this.barSize[0], this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
            if (this.currentUnit.side == 0) {
               if (i == 0) {
                  GameCanvas.drawImageClipped(g, this.barImage, 0, 12, this.barSize[0] * this.currentUnit.stats.hp / (this.currentUnit.stats.baseHp + this.currentUnit.stats.hpBonus()), this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
                  GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.currentUnit.stats.hp).length() * 10) / 2 + offsetX, this.barPositions[i][1] + (this.barSize[1] - 12) / 2 + offsetY, this.currentUnit.stats.hp, -1);
               } else if (i == 1) {
                  GameCanvas.drawImageClipped(g, this.barImage, 0, 24, this.barSize[0] * this.currentUnit.stats.mp / (this.currentUnit.stats.baseMp + this.currentUnit.stats.mpBonus()), this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
                  GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.currentUnit.stats.mp).length() * 10) / 2 + offsetX, this.barPositions[i][1] + (this.barSize[1] - 12) / 2 + offsetY, this.currentUnit.stats.mp, -1);
               } else if (i == 2) {
                  GameCanvas.drawImageClipped(g, this.barImage, 0, 24, this.barSize[0] * this.currentUnit.stats.rage / this.currentUnit.stats.maxRage, this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
                  GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.currentUnit.stats.rage).length() * 10) / 2 + offsetX, this.barPositions[i][1] + (this.barSize[1] - 12) / 2 + offsetY, this.currentUnit.stats.rage, -1);
               }
            } else if (i == 0) {
               GameCanvas.drawImageClipped(g, this.barImage, 0, 12, this.barSize[0] * this.currentUnit.stats.hp / this.currentUnit.stats.baseHp, this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
               GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.currentUnit.stats.hp).length() * 10) / 2 + offsetX, this.barPositions[i][1] + (this.barSize[1] - 12) / 2 + offsetY, this.currentUnit.stats.hp, -1);
            }
         }

         // For an enemy the level slot shows its form field instead of a level.
         GameCanvas.drawNumber(g, this.levelPos[0] + offsetX, this.levelPos[1] + offsetY, this.currentUnit.side == 0 ? this.currentUnit.stats.level : this.currentUnit.form, -1);
         if (this.currentUnit.side == 0) {
            this.paintPortrait(g, this.currentUnit, offsetX, offsetY);
         }
      } else {
         label = this.getUnitName(this.targetUnit);
         GameCanvas.fontRenderer.drawText(g, label, this.nameLabelPos[0] + offsetX, this.nameLabelPos[1] + offsetY, 8);
         // A player acting on an ally shows all three of the target's bars and its portrait; a
         // player attacking an enemy shows only the enemy's HP. When an enemy acts, its player
         // target is shown in full.
         if (this.currentUnit.side == 0) {
            for (int i = 0; i < this.barPositions.length; i++) {
               GameCanvas.drawImageClipped(g, this.barImage, 0, 0, this.barSize[0], this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
               if (this.targetMode == 1) {
                  if (i == 0) {
                     GameCanvas.drawImageClipped(g, this.barImage, 0, 12, this.barSize[0] * this.targetUnit.stats.hp / (this.targetUnit.stats.baseHp + this.targetUnit.stats.hpBonus()), this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
                     GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.stats.hp).length() * 10) / 2 + offsetX, this.barPositions[i][1] + (this.barSize[1] - 12) / 2 + offsetY, this.targetUnit.stats.hp, -1);
                  } else if (i == 1) {
                     GameCanvas.drawImageClipped(g, this.barImage, 0, 24, this.barSize[0] * this.targetUnit.stats.mp / (this.targetUnit.stats.baseMp + this.targetUnit.stats.mpBonus()), this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
                     GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.stats.mp).length() * 10) / 2 + offsetX, this.barPositions[i][1] + (this.barSize[1] - 12) / 2 + offsetY, this.targetUnit.stats.mp, -1);
                  } else if (i == 2) {
                     GameCanvas.drawImageClipped(g, this.barImage, 0, 24, this.barSize[0] * this.targetUnit.stats.rage / this.currentUnit.stats.maxRage, this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
                     GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.stats.rage).length() * 10) / 2 + offsetX, this.barPositions[i][1] + (this.barSize[1] - 12) / 2 + offsetY, this.targetUnit.stats.rage, -1);
                  }
               } else if (i == 0) {
                  GameCanvas.drawImageClipped(g, this.barImage, 0, 12, this.barSize[0] * this.targetUnit.stats.hp / this.targetUnit.stats.baseHp, this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
                  GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.stats.hp).length() * 10) / 2 + offsetX, this.barPositions[i][1] + (this.barSize[1] - 12) / 2 + offsetY, this.targetUnit.stats.hp, -1);
               }
            }

            if (this.targetMode == 1) {
               this.paintPortrait(g, this.targetUnit, offsetX, offsetY);
            }
         } else {
            label = this.getUnitName(this.targetUnit);
            GameCanvas.fontRenderer.drawText(g, label, this.nameLabelPos[0] + offsetX, this.nameLabelPos[1] + offsetY, 8);

            for (int i = 0; i < this.barPositions.length; i++) {
               GameCanvas.drawImageClipped(g, this.barImage, 0, 0, this.barSize[0], this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
               if (i == 0) {
                  GameCanvas.drawImageClipped(g, this.barImage, 0, 12, this.barSize[0] * this.targetUnit.stats.hp / (this.targetUnit.stats.baseHp + this.targetUnit.stats.hpBonus()), this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
                  GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.stats.hp).length() * 10) / 2 + offsetX, this.barPositions[i][1] + (this.barSize[1] - 12) / 2 + offsetY, this.targetUnit.stats.hp, -1);
               } else if (i == 1) {
                  GameCanvas.drawImageClipped(g, this.barImage, 0, 24, this.barSize[0] * this.targetUnit.stats.mp / (this.targetUnit.stats.baseMp + this.targetUnit.stats.mpBonus()), this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
                  GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.stats.mp).length() * 10) / 2 + offsetX, this.barPositions[i][1] + (this.barSize[1] - 12) / 2 + offsetY, this.targetUnit.stats.mp, -1);
               } else if (i == 2) {
                  GameCanvas.drawImageClipped(g, this.barImage, 0, 24, this.barSize[0] * this.targetUnit.stats.rage / this.targetUnit.stats.maxRage, this.barSize[1], 0, this.barPositions[i][0] + offsetX, this.barPositions[i][1] + offsetY, 0);
                  GameCanvas.drawNumber(g, this.barPositions[i][0] + (this.barSize[0] - String.valueOf(this.targetUnit.stats.rage).length() * 10) / 2 + offsetX, this.barPositions[i][1] + (this.barSize[1] - 12) / 2 + offsetY, this.targetUnit.stats.rage, -1);
               }
            }

            this.paintPortrait(g, this.targetUnit, offsetX, offsetY);
         }

         // An enemy target shows getLevelOf instead: hero level + 2 when it has canSkill,
         // otherwise its level.
         GameCanvas.drawNumber(g, this.levelPos[0] + offsetX, this.levelPos[1] + offsetY, this.targetUnit.side == 0 ? this.targetUnit.stats.level : this.getLevelOf(this.targetUnit), -1);
      }

   }

   /**
    * Portraits are 118 by 114 cells chosen by form and drawn at the bottom-left corner. The emblem
    * hint appears only when the displayed name is "炎影".
    */
   private void paintPortrait(Graphics g, BattleUnit unit, int offsetX, int offsetY) {
      GameCanvas.drawImageClipped(g, this.avatarImage, 118 * unit.form, 0, 118, 114, 0, 0 + offsetX, GameCanvas.screenHeight - 114 + offsetY, 0);
      if (this.getUnitName(unit).equals("炎影")) {
         this.emblemHint.draw(g, 0 + offsetX + 122, GameCanvas.screenHeight - 114 + offsetY + 80, 0);
      }

   }

   private int getLevelOf(BattleUnit unit) {
      return unit.canSkill ? GameCanvas.heroes[0].level + 2 : unit.level;
   }

   /**
    * A unit named "葬影" is shown as "炎影" once every missionDefs entry has status 0.
    */
   private String getUnitName(BattleUnit unit) {
      if (unit.name.equals("葬影")) {
         return this.noMissionStarted() ? "炎影" : "葬影";
      } else {
         return unit.name;
      }
   }

   /**
    * True only when every missionDefs entry has status 0, and also when the table is empty.
    */
   private boolean noMissionStarted() {
      for (int i = 0; i < GameCanvas.missionDefs.length; i++) {
         if (GameCanvas.missionDefs[i].status != 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * The highlight image is drawn before the label, so the label sits on top of it. The centre
    * entry shows selectImage and an arrow offset by 8 and 10 pixels instead of text.
    */
   private void paintActionMenu(Graphics g, int x, int y) {
      g.drawImage(this.menuBgImage, x, y, 0);

      for (int i = 0; i < this.menuPositions.length; i++) {
         if (i == 3) {
            if (this.menuIndex == i) {
               g.drawImage(this.selectImage, this.menuPositions[i][0] + x, this.menuPositions[i][1] + y, 0);
            }

            g.drawImage(this.arrowImage, this.menuPositions[i][0] + 8 + x, this.menuPositions[i][1] + 10 + y, 0);
         } else {
            if (this.menuIndex == i) {
               g.drawImage(this.buttonImage, this.menuPositions[i][0] + x, this.menuPositions[i][1] + y, 0);
            }

            GameCanvas.fontRenderer.drawText(g, this.menuLabels[i], this.menuPositions[i][0] + 3 + x, this.menuPositions[i][1] + 2 + y, 0);
         }
      }

   }

   /**
    * Finished bullets are collected first and removed afterwards so the update loop's indices stay
    * valid. Type 0 bullets end with their animation and other types with their finished flag.
    * Removing a type 0 bullet also calls Analytics.unload with its spriteName.
    */
   private void updateBullets() {
      for (int i = 0; i < this.effects.size(); i++) {
         Bullet bullet = (Bullet)this.effects.elementAt(i);
         bullet.update();
         if (bullet.type == 0) {
            if (bullet.animation.isFinished()) {
               this.removedEffects.addElement(bullet);
            }
         } else if (bullet.finished) {
            this.removedEffects.addElement(bullet);
         }
      }

      for (int i = 0; i < this.removedEffects.size(); i++) {
         int j = 0;

         // Searches by identity and stops after the first match. The type-0 check before removal
         // decides whether the sprite is unloaded.
         while (j < this.effects.size()) {
            if (this.effects.elementAt(j) != this.removedEffects.elementAt(i)) {
               ++j;
            } else {
               Bullet bullet = (Bullet)this.effects.elementAt(j);
               if (bullet.type == 0) {
                  Analytics.unload(bullet.spriteName);
               }

               this.effects.removeElement(bullet);
               break;
            }
         }
      }

      this.removedEffects.removeAllElements();
   }

   /**
    * Drops the images, including the static digitImages shared by every instance, unloads "F10"
    * once, releases each unit and empties units before asking for a garbage collection.
    */
   public void release() {
      this.animation.release();
      this.animation = null;
      this.backgroundImage = null;
      this.panelImage = null;
      this.barImage = null;
      this.menuBgImage = null;
      this.buttonImage = null;
      this.arrowImage = null;
      this.selectImage = null;

      for (int i = 0; i < this.pointerImages.length; i++) {
         this.pointerImages[i] = null;
      }

      this.pointerImages = null;
      this.avatarImage = null;
      this.sceneImage = null;
      digitImages = null;
      if (this.emblemHint != null) {
         Analytics.unload("F10");
         this.emblemHint = null;
      }

      for (int i = 0; i < this.units.size(); i++) {
         ((BattleUnit)this.units.elementAt(i)).release();
      }

      this.currentUnit = null;
      this.targetUnit = null;
      this.units.removeAllElements();
      System.gc();
   }
}
