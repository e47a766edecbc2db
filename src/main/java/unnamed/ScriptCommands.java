/*
 * Three parallel tables, each 72 entries long, are indexed by script opcode: commandNames gives
 * each opcode's name, paramCounts a count and paramKinds a kind value. For example, SetPos is
 * opcode 5, with paramCounts[5] = 3 and paramKinds[5] = 0. Adding a command means appending to all
 * three tables at the same index, since the tables share positions.
 */
package unnamed;

public interface ScriptCommands {

	/**
	 * Values range from 0 to 3. The -1 entries fall at Const (4), ShowList (15) and ExtendCmd
	 * (71).
	 */
	public static int[] paramKinds = {
			/* 0 */1, 1, 1, 1, -1, 0, 0, 0,
			/* 8 */0, 1, 0, 2, 0, 0, 0, -1,
			/* 16 */0, 3, 0, 0, 0, 0, 0, 0,
			/* 24 */1, 0, 0, 1, 0, 0, 1, 0,
			/* 32 */0, 0, 0, 1, 0, 0, 1, 0,
			/* 40 */1, 0, 0, 0, 0, 0, 0, 0,
			/* 48 */0, 0, 0, 1, 0, 0, 0, 0,
			/* 56 */0, 1, 0, 1, 1, 1, 1, 0,
			/* 64 */1, 1, 0, 1, 0, 0, 0, -1 };

	/**
	 * The -1 entries fall at ScanInput (19), Shop (37) and Revive (55). The largest count is 11,
	 * at AddBullet (57).
	 */
	public static int[] paramCounts = {
			/* 0 */1, 2, 2, 2, 0, 3, 3, 2,
			/* 8 */3, 2, 0, 0, 0, 1, 1, 0,
			/* 16 */0, 0, 0, -1, 1, 1, 1, 3,
			/* 24 */8, 0, 2, 2, 2, 3, 2, 1,
			/* 32 */1, 1, 1, 1, 0, -1, 6, 3,
			/* 40 */1, 0, 2, 1, 2, 1, 3, 1,
			/* 48 */1, 1, 3, 0, 0, 2, 0, -1,
			/* 56 */0, 11, 1, 5, 1, 0, 0, 0,
			/* 64 */1, 1, 0, 0, 2, 3, 1, 1 };

	public static String[] commandNames = {
			/* 0 */"DefConst", "JME", "JMB", "JMS", "Const", "SetPos",
			"MoveChar", "SetCharDir",
			/* 8 */"SetCharLoc", "ShowTextBox", "HideTextBox", "ShowStoryScreen",
			"HideStoryScreen", "Pause", "Goto", "ShowList",
			/* 16 */"HideList", "ShowChoice", "HideChoice", "ScanInput",
			"PutMission", "FinishMission", "SetGameState", "LoadEnemy",
			/* 24 */"LoadEvent", "Empty", "MoveFocus", "LoadMap",
			"SetNpcStatus", "ChangeAttribute", "Random", "AddTeamate",
			/* 32 */"RemoveTeamate", "SaveGame", "LoadGame", "ShowInfo",
			"HideInfo", "Shop", "PLayAnimation", "SetBlockVisible",
			/* 40 */"PlaySound", "StopSound", "SetNpcVisible", "SetFocusNpc",
			"SetNpcEmo", "PressKey", "WalkNpc", "DropMission",
			/* 48 */"SwitchHero", "SetMultiCmd", "SetWeather", "Trailer",
			"Break", "SetNpcAI", "GameFinish", "Revive",
			/* 56 */"GameOver", "AddBullet", "BlackScreen", "PlayUIAnim",
			"DefInt", "Push", "Pop", "Return",
			/* 64 */"GetOwnerAttr", "GetHeroAttr", "IntoMethod", "ReleaseConst",
			"Shock", "Splush", "ShutDownMap", "ExtendCmd" };
}
