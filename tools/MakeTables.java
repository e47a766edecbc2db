import java.io.*;

/** Writes the five data tables (items, weapons, npcs, characters, quests) into src/main/resources. */
public class MakeTables {
	static DataOutputStream out;

	static void open(String name, int count) throws IOException {
		if (out != null) out.close();
		out = new DataOutputStream(new FileOutputStream("src/main/resources/" + name + ".bin"));
		out.writeUTF(name);
		out.writeInt(count);
	}

	static void ints(int... v) throws IOException {
		for (int x : v) out.writeInt(x);
	}

	public static void main(String[] a) throws IOException {
		// Speaker names by portrait id: name, role, note.
		String[][] speakers = {{"葬影", "主角"}, {"青鸾", "主角"}, {"雷烈", "主角"}, {"村民", "山顶村民"}, {"店主", "杂货店老板"}, {"妖王", "山洞妖王"}};
		open("items", speakers.length);
		for (String[] s : speakers) { out.writeUTF(s[0]); out.writeUTF(s[1]); out.writeUTF(""); }

		// Skills: id, group (hero 0..2, 3 item skill, 4 enemies), name, text, kind (0 friendly, 1 attack,
		// 2 rage, 3 item skill), value (heal), mpCost, attack, hitsAll, offensive, iconIndex, effect.
		Object[][] skills = {
			{0, 0, "烈焰斩", "以烈焰劈斩一个敌人，耗妖力8。", 1, 0, 8, 30, false, true, 0, "M07"},
			{1, 0, "焚天诀", "烈火席卷全部敌人，耗妖力20。", 1, 0, 20, 20, true, true, 1, "E13"},
			{2, 0, "炎魂怒", "怒气满时释放，重创全部敌人。", 2, 0, 0, 80, true, true, 2, "E13"},
			{3, 1, "回春术", "为一名同伴恢复80点生命，耗妖力10。", 0, 80, 10, 0, false, false, 0, "M07"},
			{4, 1, "冰魄针", "以冰针刺向一个敌人，耗妖力10。", 1, 0, 10, 25, false, true, 1, "M07"},
			{5, 1, "天地回春", "怒气满时释放，全体同伴恢复300点生命。", 2, 300, 0, 0, true, false, 2, "M15"},
			{6, 2, "雷击", "引雷击打一个敌人，耗妖力10。", 1, 0, 10, 35, false, true, 0, "E13"},
			{7, 2, "风卷残云", "狂风扫过全部敌人，耗妖力25。", 1, 0, 25, 22, true, true, 1, "M07"},
			{8, 2, "雷霆万钧", "怒气满时释放，天雷轰击全部敌人。", 2, 0, 0, 100, true, true, 2, "E13"},
			{9, 3, "电闪雷鸣", "万灵丹之力，秒杀全部敌人。", 3, 0, 0, 9999, true, true, 2, "E13"},
			{10, 4, "妖风", "妖风吹袭全部敌人。", 1, 0, 0, 20, true, true, 1, "M15"},
			{11, 4, "毒爪", "毒爪抓向一个敌人。", 1, 0, 0, 25, false, true, 0, "M07"}};
		open("weapons", skills.length);
		for (Object[] s : skills) {
			ints((Integer) s[0], (Integer) s[1]);
			out.writeUTF((String) s[2]); out.writeUTF((String) s[3]);
			ints((Integer) s[4], (Integer) s[5], (Integer) s[6], (Integer) s[7], 0, 0);
			out.writeBoolean((Boolean) s[8]); out.writeBoolean((Boolean) s[9]);
			ints(1, 0, (Integer) s[10], 0, 0, 0, 0, 0, 0);
			out.writeUTF((String) s[11]); out.writeUTF("");
		}

		// Missions: id, stage, name, description, starting status (1 = current).
		String[][] missions = {{"初到山顶", "和山顶的村民谈谈，打听山洞里的怪事。"}, {"山洞除妖", "进入山洞，击败作乱的妖怪。"}, {"妖王之谜", "找到山洞深处的妖王，了结此事。"}};
		open("npcs", missions.length);
		for (int i = 0; i < missions.length; i++) {
			ints(i, i == 0 ? 0 : 1);
			out.writeUTF(missions[i][0]); out.writeUTF(missions[i][1]);
			ints(i == 0 ? 1 : 0);
		}

		// Consumables: name, text, kind, hp, mp, rage, unused, price. Index 7 (kind 7) is 万灵丹.
		Object[][] goods = {
			{"金创药", "恢复100点生命。", 0, 100, 0, 0, 20}, {"大还丹", "恢复400点生命。", 1, 400, 0, 0, 80},
			{"怒气丹", "增加50点怒气。", 2, 0, 0, 50, 60}, {"回气散", "恢复60点妖力。", 3, 0, 60, 0, 30},
			{"凝神丹", "恢复200点妖力。", 4, 0, 200, 0, 90}, {"九转还魂丹", "恢复500点生命和200点妖力。", 5, 500, 200, 0, 200},
			{"天香玉露", "恢复1000点生命、500点妖力和100点怒气。", 6, 1000, 500, 100, 600},
			{"万灵丹", "电闪雷鸣，秒杀全部敌人。", 7, 0, 0, 0, 1000}};
		open("characters", goods.length);
		for (Object[] g : goods) {
			out.writeUTF((String) g[0]); out.writeUTF((String) g[1]);
			ints((Integer) g[2], (Integer) g[3], (Integer) g[4], (Integer) g[5], 0, (Integer) g[6]);
		}
		// Equipment: 7 groups of 5 tiers; group 0..2 = weapon of hero 0..2, 3..6 = shared gear of slots 1..4.
		String[][] names = {{"铁剑", "青钢剑", "赤炎剑", "龙泉剑", "炎魂剑"}, {"木杖", "灵木杖", "碧玉杖", "紫金杖", "天机杖"},
			{"铁爪", "钢爪", "银狼爪", "雷纹爪", "雷神爪"}, {"布衣", "皮甲", "锁子甲", "玄铁甲", "麒麟甲"},
			{"布帽", "皮盔", "铁盔", "玄铁盔", "凤翅盔"}, {"草鞋", "皮靴", "铁靴", "追风靴", "踏云靴"},
			{"铜戒", "银戒", "金戒", "玉佩", "龙魂佩"}};
		// Per group the bonus of tier 1 for stats 0 (defence), 1 hp, 2 mp, 3 attack, 9 crit‰, 13 dodge‰.
		int[][] base = {{0, 0, 0, 10, 20, 0}, {0, 0, 20, 6, 0, 0}, {0, 0, 0, 8, 0, 10},
			{5, 30, 0, 0, 0, 0}, {3, 10, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 20}, {0, 20, 20, 0, 10, 0}};
		String[] labels = {"防御", "生命", "妖力", "攻击", "暴击", "闪避"};
		int[] statIndex = {0, 1, 2, 3, 9, 13};
		int[] levels = {1, 5, 10, 15, 20};
		int[] prices = {100, 400, 1000, 2500, 5000};
		out.writeInt(35);
		for (int g = 0; g < 7; g++) {
			for (int t = 0; t < 5; t++) {
				int[] stats = new int[16];
				StringBuffer text = new StringBuffer(g < 3 ? speakers[g][0] + "专属。" : "通用。");
				for (int k = 0; k < 6; k++) {
					stats[statIndex[k]] = base[g][k] * (t + 1) * (t + 2) / 2;
					if (stats[statIndex[k]] != 0) text.append(labels[k] + "+" + stats[statIndex[k]] + (k > 3 ? "‰ " : " "));
				}
				out.writeUTF(names[g][t]); out.writeUTF(text.append("需要等级" + levels[t]).toString());
				ints(g, levels[t], prices[t]);
				ints(stats);
			}
		}
		ints(0, 0); // sections 3 (SkillDef) and 4 (Equipment) are empty

		// Chest loot tables: entries of (kind 0 consumableTable / 1 equipmentTable, id, min, max), then money.
		int[][][] loot = {{{0, 0, 2, 3}, {0, 3, 1, 1}}, {{1, 1, 1, 1}, {1, 5, 1, 1}, {1, 15, 1, 1}, {0, 1, 1, 2}}, {{1, 20, 1, 1}, {0, 2, 1, 2}}, {{0, 5, 1, 1}}};
		int[] money = {100, 200, 300, 500};
		open("quests", loot.length);
		for (int i = 0; i < loot.length; i++) {
			out.writeInt(loot[i].length);
			for (int[] e : loot[i]) {
				out.writeUTF(e[0] == 0 ? goods[e[1]][0].toString() : names[e[1] / 5][e[1] % 5]);
				ints(e);
			}
			out.writeInt(money[i]);
		}
		out.close();
	}
}
