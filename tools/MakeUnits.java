import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes src/main/resources/player0..2.bin (one record per hero level 1..10) and player3.bin (the
 * enemies: record k is enemy id k, id 3 is the boss), in the layout GameCanvas.loadPlayer and
 * LevelData.readFrom read. Run: java tools/MakeUnits.java
 */
public class MakeUnits {
	static final String[] HEROES = {"葬影", "青鸾", "雷烈"};
	static final String[] ENEMIES = {"小蜂", "毒蜂", "蜂卫", "蜂王"};
	/** 妖风 in the skill table (group 4, enemy skills). */
	static final int BOSS_SKILL = 10;

	public static void main(String[] args) throws IOException {
		for (int h = 0; h < 3; h++) {
			DataOutputStream out = open(h, HEROES[h], "N01", 10);
			for (int lv = 1; lv <= 10; lv++) {
				// exp here is the total needed for the next level; level 10 is the last.
				record(out, HEROES[h], lv < 10 ? 20 * lv * lv : Integer.MAX_VALUE, 0, new int[0], new int[0],
						new int[] {lv, 100 + 30 * lv + 20 * h, 40 + 10 * lv, 10 + 4 * lv, 16 + 5 * lv, 5, 5, 5, 5, 100, 10,
								2 + 2 * lv, 2 + 2 * lv, 50, 0, 0});
			}
			out.close();
		}
		DataOutputStream out = open(3, "妖怪", "MiFeng", 4);
		for (int e = 0; e < 4; e++) {
			boolean boss = e == 3;
			// exp and gold are the rewards; drops are (consumableTable id, rate %) pairs.
			record(out, ENEMIES[e], boss ? 80 : 25 + 5 * e, boss ? 60 : 10 + 5 * e,
					boss ? new int[] {7, 50, 1, 100} : new int[] {e, 40, 3 + e, 20},
					boss ? new int[] {BOSS_SKILL} : new int[0],
					new int[] {boss ? 5 : e + 1, boss ? 120 : 40 + 15 * e, 20, 6 + 2 * e, 9 + 3 * e, 5, 5, 5, 5, 50,
							5, 2 + e, 2 + e, 30, 0, 0});
		}
		out.close();
	}

	static DataOutputStream open(int index, String name, String sprite, int records) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/resources/player" + index + ".bin"));
		out.writeUTF("player");
		out.writeUTF(name);
		out.writeUTF(sprite);
		out.writeShort(records);
		return out;
	}

	static void record(DataOutputStream out, String name, int exp, int gold, int[] drops, int[] skills, int[] stats)
			throws IOException {
		out.writeUTF(name);
		out.writeUTF("");
		out.writeInt(exp);
		out.writeInt(gold);
		out.writeUTF("");
		out.writeByte(drops.length / 2);
		for (int i = 0; i < drops.length; i += 2) {
			out.writeByte(drops[i]);
			out.writeInt(drops[i + 1]);
		}
		out.writeInt(0);
		out.writeInt(0);
		out.writeByte(skills.length);
		for (int i = 0; i < skills.length; i++) {
			out.writeShort(skills[i]);
			out.writeInt(0);
		}
		out.writeUTF("");
		for (int i = 0; i < stats.length; i++) {
			out.writeInt(stats[i]);
		}
	}
}
