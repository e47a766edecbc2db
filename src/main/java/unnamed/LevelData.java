/*
 * Reads one level or character record from a binary stream in a fixed field order. skipRecord
 * passes over the same layout without keeping anything, so the two methods must change together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class LevelData implements StatNames {
	public int level;
	public String name;
	public String spriteName;
	public String title;
	/** Experience: a hero's total for the next level, an enemy's reward. */
	public int exp;
	/** An enemy's gold. */
	public int gold;
	public String author;
	public RecordItem[] items;
	public int startTile;
	public int endTile;
	public RecordSkill[] skills;
	public String script;
	public int[] stats = new int[statLabels.length];

	public LevelData() {
	}

	public LevelData(int level) {
		this.level = level;
	}

	/**
	 * Fields must be read in exactly this order. skipRecord assumes the same layout.
	 */
	public void readFrom(DataInputStream in) throws IOException {

		// 一些将用到的局部变量
		RecordItem item;
		RecordSkill skill;
		int i;

		// 开始读数据
		name = in.readUTF();
		title = in.readUTF();
		exp = in.readInt();
		gold = in.readInt();
		author = in.readUTF();

		// The count is a signed byte, so a stored value above 127 reads as negative and the array
		// allocation throws.
		items = new RecordItem[in.readByte()];
		for (i = 0; i < items.length; i++) {
			item = new RecordItem();
			item.readFrom(in);
			items[i] = item;
		}

		startTile = in.readInt();
		endTile = in.readInt();

		skills = new RecordSkill[in.readByte()];
		for (i = 0; i < skills.length; i++) {
			skill = new RecordSkill();
			skill.readFrom(in);
			skills[i] = skill;
		}

		script = in.readUTF();

		// The number of stat ints comes from statLabels, not from the stream. A record with a
		// different count would misalign everything read after it.
		for (i = 0; i < stats.length; i++) {
			stats[i] = in.readInt();
		}
	}

	public String toString() {
		return name;
	}

	/**
	 * Each item is skipped as 5 bytes and each skill as 6, so this stays in step with readFrom
	 * only while RecordItem and RecordSkill read exactly those sizes.
	 */
	public static void skipRecord(DataInputStream in) throws IOException {
		in.readUTF();
		in.readUTF();
		// exp and gold.
		in.skipBytes(8);

		in.readUTF();

		// A negative count byte gives a negative argument here, and skipBytes then skips nothing.
		in.skipBytes(in.readByte() * 5);

		// These are the startTile and endTile ints.
		in.skipBytes(8);

		in.skipBytes(in.readByte() * 6);

		in.readUTF();

		in.skipBytes(statLabels.length * 4);
	}
}
