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
	String[] params;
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
		Vector opList = new Vector(), argList = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			int space = line.indexOf(' ');
			if (line.length() == 0 || line.startsWith("#")) continue;
			if (space < 0 && line.endsWith(":")) {
				labels.put(line.substring(0, line.length() - 1), new Integer(opList.size()));
				continue;
			}
			String rest = space < 0 ? "" : line.substring(space + 1).trim();
			int code = opcode(space < 0 ? line : line.substring(0, space));
			Vector lineArgs = new Vector();
			if (paramKinds[code] == -1) {
				lineArgs.addElement(rest);
			} else if (paramKinds[code] >= 2) {
				while (!lines.elementAt(++i).equals("End")) lineArgs.addElement(lines.elementAt(i));
			} else {
				for (int k = 0, e; k < rest.length(); k = e + 1) {
					if (rest.charAt(k) == '"') {
						e = rest.indexOf('"', k + 1);
						lineArgs.addElement(rest.substring(k + 1, e++));
					} else {
						e = rest.indexOf(',', k);
						if (e < 0) e = rest.length();
						lineArgs.addElement(rest.substring(k, e));
					}
				}
				if (paramCounts[code] != -1 && lineArgs.size() != paramCounts[code]) throw new IllegalArgumentException(line);
			}
			String[] arr = new String[lineArgs.size()];
			lineArgs.copyInto(arr);
			opList.addElement(new Integer(code));
			argList.addElement(arr);
		}
		ops = new int[opList.size()];
		args = new String[opList.size()][];
		for (int i = 0; i < ops.length; i++) {
			ops[i] = ((Integer) opList.elementAt(i)).intValue();
			args[i] = (String[]) argList.elementAt(i);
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
			DialogManager dialog = (DialogManager) running.elementAt(i);
			dialog.step();
			if (dialog.pc >= dialog.ops.length && dialog.wait == 0) running.removeElementAt(i--);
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
			params = args[pc];
			exec(op = ops[pc++]);
			if (noWait) wait = 0;
			if (wait != 0) return;
		}
	}

	boolean waiting() {
		switch (wait) {
			case TEXT:
				return game.textBoxOpen;
			case CAMERA:
				return game.cameraMoving;
			case ANIM:
				return game.hasPendingActions();
			case INFO:
				return game.noticeOpen;
			case PAUSE:
				return --timer > 0;
			case KEY:
				for (int k = 0; k < params.length; k++) {
					if (GameCanvas.wasKeyDown(intParam(k))) {
						if (op == 19) value = k;
						return false;
					}
				}
				return true;
			case CHOICE:
				int old = choice;
				if (GameCanvas.wasKeyDown(2048)) choice = (choice + params.length - 1) % params.length;
				if (GameCanvas.wasKeyDown(4096)) choice = (choice + 1) % params.length;
				if (GameCanvas.wasKeyDown(32768)) {
					game.listOpen = false;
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
				constName = params[0];
				consts.put(constName, "");
				break;
			case 1: // JME
				if (value == intParam(0)) jump(params[1]);
				break;
			case 2: // JMB
				if (value > intParam(0)) jump(params[1]);
				break;
			case 3: // JMS
				if (value < intParam(0)) jump(params[1]);
				break;
			case 4: // Const
				String old = (String) consts.get(constName);
				consts.put(constName, old.length() == 0 ? params[0] : old + "\n" + params[0]);
				break;
			case 5: // SetPos
				npc(0).setPosition(intParam(1), intParam(2));
				break;
			case 6: // MoveChar
				npc(0).setPosition(npc(0).x + intParam(1), npc(0).y + intParam(2));
				break;
			case 7: // SetCharDir
				npc(0).facing = intParam(1);
				break;
			case 8: // SetCharLoc
				npc(0).setPosition(intParam(1) * 16 + 8, intParam(2) * 16 + 8);
				break;
			case 9: // ShowTextBox
				Integer pose = (Integer) poses.get(params[0]);
				game.speakerId = intParam(0);
				game.speakerPose = pose == null ? 0 : pose.intValue();
				game.showCutscene(text(1));
				wait = TEXT;
				break;
			case 10: // HideTextBox
				game.releaseCutscene();
				break;
			case 11: // ShowStoryScreen
				game.showMessage(text(0), params.length > 1 ? params[1] : "", params.length > 2 ? params[2] : "0");
				break;
			case 13: // Pause
				timer = intParam(0);
				wait = PAUSE;
				break;
			case 14: // Goto
				jump(params[0]);
				break;
			case 15: // ShowList
				game.showNotice(text(0), 0, 0, 0, false);
				break;
			case 16: // HideList
			case 18: // HideChoice
				game.listOpen = false;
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
				GameCanvas.missionDefs[intParam(0)].status = 1;
				break;
			case 21: // FinishMission
				GameCanvas.missionDefs[intParam(0)].status = 2;
				break;
			case 47: // DropMission
				GameCanvas.missionDefs[intParam(0)].status = 0;
				break;
			case 22: // SetGameState
				GameCanvas.playing = intParam(0) != 0;
				break;
			case 23: // LoadEnemy
				game.showMessage(intParam(0), params[1], params[2]);
				break;
			case 24: // LoadEvent
				Trigger trigger = new Trigger();
				trigger.type = intParam(0);
				trigger.npcId = intParam(1);
				trigger.col = intParam(2);
				trigger.row = intParam(3);
				trigger.width = intParam(4);
				trigger.height = intParam(5);
				trigger.script = consts.get(params[6]) != null ? (String) consts.get(params[6]) : params[6];
				trigger.init();
				GameCanvas.gameMap.triggers.addElement(trigger);
				break;
			case 26: // MoveFocus
				if (GameCanvas.cameraTarget == null) {
					GameCanvas.cameraTarget = new CameraTarget();
					GameCanvas.cameraTarget.setPosition(GameCanvas.player.x, GameCanvas.player.y);
				}
				game.panTargetX = intParam(0);
				game.panTargetY = intParam(1);
				game.cameraMoving = true;
				wait = CAMERA;
				break;
			case 27: // LoadMap
				String xy = params[1];
				game.setPosition(intParam(0), Integer.parseInt(xy.substring(0, xy.indexOf(','))),
						Integer.parseInt(xy.substring(xy.indexOf(',') + 1)), -1);
				break;
			case 28: // SetNpcStatus
				npc(0).state = intParam(1);
				break;
			case 29: // ChangeAttribute: kind 0 consumable, 1 equipment, 2 gold; a negative amount takes away
				if (intParam(0) == 2) {
					Unit.gold += intParam(2);
					break;
				}
				Goods goods = intParam(0) == 0 ? GameCanvas.consumableTable[intParam(1)] : GameCanvas.equipmentTable[intParam(1)];
				for (int i = 0; i < intParam(2); i++) game.inventory.addEntity(goods);
				for (int i = 0; i > intParam(2); i--) game.inventory.removeEntity(goods);
				break;
			case 30: // Random
				value = intParam(0) + Math.abs(random.nextInt() % (intParam(1) - intParam(0) + 1));
				break;
			case 31: // AddTeamate
				GameCanvas.inParty[intParam(0)] = 1;
				break;
			case 32: // RemoveTeamate
				GameCanvas.inParty[intParam(0)] = 0;
				break;
			case 33: // SaveGame
				game.saveToSlot(intParam(0));
				break;
			case 34: // LoadGame
				game.archiveIndex = intParam(0);
				game.enterScene(104, 2, 222);
				break;
			case 35: // ShowInfo
				game.showNotice(text(0), 0, 0, 0, true);
				wait = INFO;
				break;
			case 36: // HideInfo
				game.noticeOpen = false;
				break;
			case 37: // Shop
				int[] categories = new int[params.length - 1];
				for (int i = 0; i < categories.length; i++) categories[i] = intParam(i + 1);
				game.openShop(intParam(0), categories);
				break;
			case 38: // PLayAnimation
				GameCanvas.spawnNpc(intParam(0), intParam(1), intParam(2), intParam(3), intParam(4) != 0);
				if (intParam(5) != 0) {
					GameCanvas.actorAnims.addElement(((Npc) GameCanvas.mapNpcs.lastElement()).sprite);
					wait = ANIM;
				}
				break;
			case 39: // SetBlockVisible
				GameCanvas.gameMap.layer.blocked[intParam(1) * GameMap.columns + intParam(0)] = (byte) intParam(2);
				break;
			case 40: // PlaySound
				game.switchMusic(intParam(0));
				if (GameCanvas.bgmPlaying) game.resumeMidi();
				break;
			case 41: // StopSound
				game.pauseMidi();
				break;
			case 42: // SetNpcVisible
				npc(0).active = intParam(1) != 0;
				break;
			case 43: // SetFocusNpc
				game.panToNpc(intParam(0));
				wait = CAMERA;
				break;
			case 44: // SetNpcEmo: the portrait pose of that speaker in later text boxes
				poses.put(params[0], new Integer(intParam(1)));
				break;
			case 46: // WalkNpc
				npc(0).moveTo(intParam(1), intParam(2));
				break;
			case 49: // SetMultiCmd
				multi = intParam(0);
				break;
			case 50: // SetWeather
				game.setWeather(intParam(0) != 0, intParam(1));
				break;
			case 51: // Trailer
				game.setViewport(game.viewRect[1] == 0 ? new int[] {0, 32, 240, 256} : new int[] {0, 0, 240, 320});
				break;
			case 52: // Break
				pc = ops.length;
				break;
			case 53: // SetNpcAI
				npc(0).followIndex = intParam(1);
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
				game.setBlackScreen(intParam(0) != 0);
				break;
			case 59: // PlayUIAnim
			case 69: // Splush
				game.showSplash(params[0]);
				break;
			case 60: // DefInt
				value = intParam(0);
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
				value = attr(owner, params[0]);
				break;
			case 65: // GetHeroAttr
				value = attr(GameCanvas.getPlayer(), params[0]);
				break;
			case 66: // IntoMethod: the next command (a Goto) is a call that Return comes back from
				calls.addElement(new Integer(pc + 1));
				break;
			case 67: // ReleaseConst
				consts.clear();
				break;
			case 68: // Shock
				game.startShake(intParam(0), intParam(1));
				break;
			// HideStoryScreen (the story screen closes itself), Empty, AddBullet (battle only),
			// SwitchHero, ShutDownMap and ExtendCmd have nothing to act on on the map.
		}
	}

	void showChoice() {
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < params.length; i++) {
			list.append(i == choice ? "→" : "　").append(Stage.normalize(this, params[i])).append(i < params.length - 1 ? "|" : "");
		}
		game.showNotice(list.toString(), 0, 0, 0, false);
	}

	int attr(CameraTarget target, String name) {
		if (name.equals("boss")) return game.hasBoss() ? 1 : 0;
		return name.equals("x") ? target.x : name.equals("y") ? target.y : target.id;
	}

	Npc npc(int k) {
		return GameCanvas.findNpcById(intParam(k));
	}

	/** A parameter as an int: the constant of that name, else the number itself. */
	int intParam(int k) {
		Object v = consts.get(params[k]);
		return Integer.parseInt(v == null ? params[k] : (String) v);
	}

	String text(int k) {
		return Stage.normalize(this, params[k]);
	}

	void jump(String label) {
		pc = ((Integer) labels.get(label)).intValue();
	}
}
