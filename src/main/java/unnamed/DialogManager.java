package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * The script interpreter. A script is plain text, one ScriptCommands command a line:
 * "Name p1,p2,..." with exactly paramCounts parameters (any number where the count is -1), and
 * "..." around a parameter that holds commas. Kind -1 commands take the rest of the line as one
 * parameter; kind 2 and 3 commands take the following lines up to "End", one parameter a line.
 * "label:" marks a jump target and "#" starts a comment line. A script computes in one int value
 * (DefInt, Random, ShowChoice, ScanInput, Get*Attr set it; JME/JMB/JMS compare it; Push/Pop keep
 * it on a stack); an int parameter may name a constant. "{name}" in a text is replaced by that
 * constant and "{}" by the value. The instance made by GameCanvas runs every shown script;
 * createDialog makes one running script.
 */
public class DialogManager implements ScriptCommands {
	/** The open purchase screen. */
	public static DialogScreen current;
	static GameCanvas game;
	static Vector running = new Vector();
	static Hashtable consts = new Hashtable();
	static String constName;
	static Random random = new Random();
	static final int TEXT = 1, CAMERA = 2, ANIM = 3, PAUSE = 4, CHOICE = 5, INFO = 6, KEY = 7;

	int[] ops;
	String[][] args;
	Hashtable labels = new Hashtable();
	int pc;
	/** The running command and its parameters. */
	int op;
	String[] p;
	Npc owner;
	/** A parallel script runs beside play and leaves the hero in control. */
	boolean parallel;
	Vector stack = new Vector();
	Vector calls = new Vector();
	Hashtable poses = new Hashtable();
	int value, wait, timer, choice, multi;

	public DialogManager(GameCanvas canvas) {
		game = canvas;
	}

	DialogManager(String script, Npc owner, boolean parallel) {
		this.owner = owner;
		this.parallel = parallel;
		Vector lines = new Vector();
		for (int s = 0, e; s <= script.length(); s = e + 1) {
			e = script.indexOf('\n', s);
			if (e < 0) e = script.length();
			lines.addElement(script.substring(s, e).trim());
		}
		Vector o = new Vector(), a = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			int sp = line.indexOf(' ');
			if (line.length() == 0 || line.startsWith("#")) continue;
			if (sp < 0 && line.endsWith(":")) {
				labels.put(line.substring(0, line.length() - 1), new Integer(o.size()));
				continue;
			}
			String rest = sp < 0 ? "" : line.substring(sp + 1).trim();
			int code = opcode(sp < 0 ? line : line.substring(0, sp));
			Vector v = new Vector();
			if (paramKinds[code] == -1) {
				v.addElement(rest);
			} else if (paramKinds[code] >= 2) {
				while (!lines.elementAt(++i).equals("End")) v.addElement(lines.elementAt(i));
			} else {
				for (int k = 0, e; k < rest.length(); k = e + 1) {
					if (rest.charAt(k) == '"') {
						e = rest.indexOf('"', k + 1);
						v.addElement(rest.substring(k + 1, e++));
					} else {
						e = rest.indexOf(',', k);
						if (e < 0) e = rest.length();
						v.addElement(rest.substring(k, e));
					}
				}
				if (paramCounts[code] != -1 && v.size() != paramCounts[code]) throw new IllegalArgumentException(line);
			}
			String[] arr = new String[v.size()];
			v.copyInto(arr);
			o.addElement(new Integer(code));
			a.addElement(arr);
		}
		ops = new int[o.size()];
		args = new String[o.size()][];
		for (int i = 0; i < ops.length; i++) {
			ops[i] = ((Integer) o.elementAt(i)).intValue();
			args[i] = (String[]) a.elementAt(i);
			if (((ops[i] >= 1 && ops[i] <= 3) || ops[i] == 14) && labels.get(args[i][args[i].length - 1]) == null) {
				throw new IllegalArgumentException("no label " + args[i][args[i].length - 1]);
			}
		}
	}

	static int opcode(String name) {
		for (int i = 0; i < commandNames.length; i++) {
			if (commandNames[i].equals(name)) return i;
		}
		throw new IllegalArgumentException(name);
	}

	public static DialogManager createDialog(String script, Npc owner, boolean parallel) {
		return new DialogManager(script, owner, parallel);
	}

	public static void show(DialogManager dialog) {
		running.addElement(dialog);
		if (!dialog.parallel) {
			game.dialogOpen = true;
			GameCanvas.playing = false;
		}
	}

	/** Runs each shown script until it waits; gives the hero back when the last one ends. */
	public void update() {
		for (int i = 0; i < running.size(); i++) {
			DialogManager d = (DialogManager) running.elementAt(i);
			d.step();
			if (d.pc >= d.ops.length && d.wait == 0) running.removeElementAt(i--);
		}
		if (running.size() == 0 && game.dialogOpen) {
			clear();
		}
	}

	public void clear() {
		running.removeAllElements();
		game.dialogOpen = false;
		GameCanvas.playing = true;
	}

	public void release() {
		clear();
		consts.clear();
	}

	void step() {
		while (game.state == 1511) {
			if (wait != 0) {
				if (waiting()) return;
				wait = 0;
			}
			if (pc >= ops.length) return;
			boolean noWait = multi > 0;
			if (noWait) multi--;
			p = args[pc];
			exec(op = ops[pc++]);
			if (noWait) wait = 0;
			if (wait != 0) return;
		}
	}

	boolean waiting() {
		switch (wait) {
			case TEXT:
				return game.loading;
			case CAMERA:
				return game.cameraMoving;
			case ANIM:
				return game.hasPendingActions();
			case INFO:
				return game.clipEnabled;
			case PAUSE:
				return --timer > 0;
			case KEY:
				for (int k = 0; k < p.length; k++) {
					if (GameCanvas.wasKeyDown(n(k))) {
						if (op == 19) value = k;
						return false;
					}
				}
				return true;
			case CHOICE:
				int old = choice;
				if (GameCanvas.wasKeyDown(2048)) choice = (choice + p.length - 1) % p.length;
				if (GameCanvas.wasKeyDown(4096)) choice = (choice + 1) % p.length;
				if (GameCanvas.wasKeyDown(32768)) {
					game.clipDirty = false;
					value = choice;
					return false;
				}
				if (old != choice) showChoice();
				return true;
		}
		return false;
	}

	void exec(int code) {
		switch (code) {
			case 0: // DefConst
				constName = p[0];
				consts.put(constName, "");
				break;
			case 1: // JME
				if (value == n(0)) jump(p[1]);
				break;
			case 2: // JMB
				if (value > n(0)) jump(p[1]);
				break;
			case 3: // JMS
				if (value < n(0)) jump(p[1]);
				break;
			case 4: // Const
				String old = (String) consts.get(constName);
				consts.put(constName, old.length() == 0 ? p[0] : old + "\n" + p[0]);
				break;
			case 5: // SetPos
				npc(0).setPosition(n(1), n(2));
				break;
			case 6: // MoveChar
				npc(0).setPosition(npc(0).x + n(1), npc(0).y + n(2));
				break;
			case 7: // SetCharDir
				npc(0).facing = n(1);
				break;
			case 8: // SetCharLoc
				npc(0).setPosition(n(1) * 16 + 8, n(2) * 16 + 8);
				break;
			case 9: // ShowTextBox
				Integer pose = (Integer) poses.get(p[0]);
				game.curHp = n(0);
				game.curMp = pose == null ? 0 : pose.intValue();
				game.showCutscene(text(1));
				wait = TEXT;
				break;
			case 10: // HideTextBox
				game.releaseCutscene();
				break;
			case 11: // ShowStoryScreen
				game.showMessage(text(0), p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : "0");
				break;
			case 13: // Pause
				timer = n(0);
				wait = PAUSE;
				break;
			case 14: // Goto
				jump(p[0]);
				break;
			case 15: // ShowList
				game.showNotice(text(0), 0, 0, 0, false);
				break;
			case 16: // HideList
			case 18: // HideChoice
				game.clipDirty = false;
				break;
			case 17: // ShowChoice
				choice = 0;
				GameCanvas.resetKeyState();
				showChoice();
				wait = CHOICE;
				break;
			case 19: // ScanInput
			case 45: // PressKey
				GameCanvas.resetKeyState();
				wait = KEY;
				break;
			case 20: // PutMission
				GameCanvas.npcDefs[n(0)].status = 1;
				break;
			case 21: // FinishMission
				GameCanvas.npcDefs[n(0)].status = 2;
				break;
			case 47: // DropMission
				GameCanvas.npcDefs[n(0)].status = 0;
				break;
			case 22: // SetGameState
				GameCanvas.playing = n(0) != 0;
				break;
			case 23: // LoadEnemy
				game.showMessage(n(0), p[1], p[2]);
				break;
			case 24: // LoadEvent
				Trigger t = new Trigger();
				t.type = n(0);
				t.npcId = n(1);
				t.col = n(2);
				t.row = n(3);
				t.width = n(4);
				t.height = n(5);
				t.script = consts.get(p[6]) != null ? (String) consts.get(p[6]) : p[6];
				t.init();
				GameCanvas.gameMap.triggers.addElement(t);
				break;
			case 26: // MoveFocus
				if (GameCanvas.cameraTarget == null) {
					GameCanvas.cameraTarget = new CameraTarget();
					GameCanvas.cameraTarget.setPosition(GameCanvas.player.x, GameCanvas.player.y);
				}
				game.mapScreenTransitionPX = n(0);
				game.mapScreenTransitionPY = n(1);
				game.cameraMoving = true;
				wait = CAMERA;
				break;
			case 27: // LoadMap
				String xy = p[1];
				game.setPosition(n(0), Integer.parseInt(xy.substring(0, xy.indexOf(','))),
						Integer.parseInt(xy.substring(xy.indexOf(',') + 1)), -1);
				break;
			case 28: // SetNpcStatus
				npc(0).state = n(1);
				break;
			case 29: // ChangeAttribute: kind 0 consumable, 1 equipment, 2 gold; a negative amount takes away
				if (n(0) == 2) {
					Unit.gold += n(2);
					break;
				}
				Goods goods = n(0) == 0 ? (Goods) GameCanvas.armorTable[n(1)] : GameCanvas.accessoryTable[n(1)];
				for (int i = 0; i < n(2); i++) game.inventory.addEntity(goods);
				for (int i = 0; i > n(2); i--) game.inventory.removeEntity(goods);
				break;
			case 30: // Random
				value = n(0) + Math.abs(random.nextInt() % (n(1) - n(0) + 1));
				break;
			case 31: // AddTeamate
				GameCanvas.counters[n(0)] = 1;
				break;
			case 32: // RemoveTeamate
				GameCanvas.counters[n(0)] = 0;
				break;
			case 33: // SaveGame
				game.saveToSlot(n(0));
				break;
			case 34: // LoadGame
				game.archiveIndex = n(0);
				game.enterScene(104, 2, 222);
				break;
			case 35: // ShowInfo
				game.showNotice(text(0), 0, 0, 0, true);
				wait = INFO;
				break;
			case 36: // HideInfo
				game.clipEnabled = false;
				break;
			case 37: // Shop
				int[] categories = new int[p.length - 1];
				for (int i = 0; i < categories.length; i++) categories[i] = n(i + 1);
				game.setMode(n(0), categories);
				break;
			case 38: // PLayAnimation
				GameCanvas.spawnEffect(n(0), n(1), n(2), n(3), n(4) != 0);
				if (n(5) != 0) {
					GameCanvas.actorList2.addElement(((Npc) GameCanvas.activeScreens.lastElement()).sprite);
					wait = ANIM;
				}
				break;
			case 39: // SetBlockVisible
				GameCanvas.gameMap.layer.blocked[n(1) * GameMap.columns + n(0)] = (byte) n(2);
				break;
			case 40: // PlaySound
				game.switchMusic(n(0));
				if (GameCanvas.bgmPlaying) game.resumeMidi();
				break;
			case 41: // StopSound
				game.pauseMidi();
				break;
			case 42: // SetNpcVisible
				npc(0).active = n(1) != 0;
				break;
			case 43: // SetFocusNpc
				game.enterStage(n(0));
				wait = CAMERA;
				break;
			case 44: // SetNpcEmo: the portrait pose of that speaker in later text boxes
				poses.put(p[0], new Integer(n(1)));
				break;
			case 46: // WalkNpc
				npc(0).moveTo(n(1), n(2));
				break;
			case 49: // SetMultiCmd
				multi = n(0);
				break;
			case 50: // SetWeather
				game.setGrid(n(0) != 0, n(1));
				break;
			case 51: // Trailer
				game.setViewport(game.viewRect[1] == 0 ? new int[] {0, 32, 240, 256} : new int[] {0, 0, 240, 320});
				break;
			case 52: // Break
				pc = ops.length;
				break;
			case 53: // SetNpcAI
				npc(0).followIndex = n(1);
				break;
			case 54: // GameFinish
				game.showHint(1);
				game.returnToMenu = true;
				game.scrollOffset = 0;
				game.state = 2009;
				pc = ops.length;
				break;
			case 55: // Revive
				game.state = 2012;
				break;
			case 56: // GameOver
				game.state = 2000;
				game.switchMusic(3);
				if (GameCanvas.bgmPlaying) game.resumeMidi();
				pc = ops.length;
				break;
			case 58: // BlackScreen
				game.setBlackScreen(n(0) != 0);
				break;
			case 59: // PlayUIAnim
			case 69: // Splush
				game.showSplash(p[0]);
				break;
			case 60: // DefInt
				value = n(0);
				break;
			case 61: // Push
				stack.addElement(new Integer(value));
				break;
			case 62: // Pop
				value = ((Integer) stack.lastElement()).intValue();
				stack.removeElementAt(stack.size() - 1);
				break;
			case 63: // Return
				if (calls.size() == 0) {
					pc = ops.length;
				} else {
					pc = ((Integer) calls.lastElement()).intValue();
					calls.removeElementAt(calls.size() - 1);
				}
				break;
			case 64: // GetOwnerAttr
				value = attr(owner, p[0]);
				break;
			case 65: // GetHeroAttr
				value = attr(GameCanvas.getRootScreen(), p[0]);
				break;
			case 66: // IntoMethod: the next command (a Goto) is a call that Return comes back from
				calls.addElement(new Integer(pc + 1));
				break;
			case 67: // ReleaseConst
				consts.clear();
				break;
			case 68: // Shock
				game.setFocus(n(0), n(1));
				break;
			// HideStoryScreen (the story screen closes itself), Empty, AddBullet (battle only),
			// SwitchHero, ShutDownMap and ExtendCmd have nothing to act on on the map.
		}
	}

	void showChoice() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < p.length; i++) {
			b.append(i == choice ? "→" : "　").append(Stage.normalize(this, p[i])).append(i < p.length - 1 ? "|" : "");
		}
		game.showNotice(b.toString(), 0, 0, 0, false);
	}

	int attr(CameraTarget target, String name) {
		if (name.equals("boss")) return game.hasBossScreen() ? 1 : 0;
		return name.equals("x") ? target.x : name.equals("y") ? target.y : target.id;
	}

	Npc npc(int k) {
		return GameCanvas.findScreenById(n(k));
	}

	/** A parameter as an int: the constant of that name, else the number itself. */
	int n(int k) {
		Object v = consts.get(p[k]);
		return Integer.parseInt(v == null ? p[k] : (String) v);
	}

	String text(int k) {
		return Stage.normalize(this, p[k]);
	}

	void jump(String label) {
		pc = ((Integer) labels.get(label)).intValue();
	}
}
