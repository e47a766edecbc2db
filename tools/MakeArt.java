import java.io.*;
import java.util.zip.*;

/**
 * Writes the placeholder art and music into src/main/resources: plain PNGs, sprites (.spr with a
 * .p/.i image pair, read by HintText), the tile set "/tiles" (.p/.i) and silent /0.mid../3.mid.
 */
public class MakeArt {
	static final String DIR = "src/main/resources/";

	/** Pixels of a w x h image: horizontal bands of palette index 1, 2, ...; cell edges (cw x ch) use the last index. */
	static byte[] pixels(int w, int h, int bands, int cw, int ch) {
		byte[] p = new byte[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				p[y * w + x] = (byte) (cw > 0 && (x % cw == cw - 1 || y % ch == ch - 1) ? bands + 1 : 1 + y * bands / h);
		return p;
	}

	/** zlib stream of the scanlines, each with filter byte 0. */
	static byte[] idat(int w, int h, byte[] p) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) { raw.write(0); raw.write(p, y * w, w); }
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9))) { raw.writeTo(d); } catch (IOException e) { throw new UncheckedIOException(e); }
		return z.toByteArray();
	}

	static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes()); crc.update(data);
		o.writeInt(data.length); o.writeBytes(type); o.write(data); o.writeInt((int) crc.getValue());
	}

	static byte[] plte(int[] rgb) {
		byte[] b = new byte[rgb.length * 3];
		for (int i = 0; i < rgb.length; i++) { b[i * 3] = (byte) (rgb[i] >> 16); b[i * 3 + 1] = (byte) (rgb[i] >> 8); b[i * 3 + 2] = (byte) rgb[i]; }
		return b;
	}

	/** An opaque PNG of bands of colour, with cell edges in the last colour when cw > 0. */
	static void png(String name, int w, int h, int cw, int ch, int... rgb) throws IOException {
		int bands = cw > 0 ? rgb.length - 1 : rgb.length;
		int[] pal = new int[rgb.length + 1];
		System.arraycopy(rgb, 0, pal, 1, rgb.length);
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		new DataOutputStream(ihdr).write(new byte[] {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 3, 0, 0, 0});
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(DIR + name + ".png"))) {
			o.write(new byte[] {-119, 80, 78, 71, 13, 10, 26, 10});
			chunk(o, "IHDR", ihdr.toByteArray());
			chunk(o, "PLTE", plte(pal));
			chunk(o, "IDAT", idat(w, h, pixels(w, h, bands, cw, ch)));
			chunk(o, "IEND", new byte[0]);
		}
	}

	/** The .p/.i pair PngBuilder reads; palette index 0 is transparent. */
	static void pair(String name, int w, int h, byte[] p, int... rgb) throws IOException {
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(DIR + name + ".p"))) {
			o.writeByte(1); o.writeByte(rgb.length); o.writeByte(8); o.write(plte(rgb));
		}
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(DIR + name + ".i"))) {
			o.writeInt(w); o.writeInt(h); o.write(idat(w, h, p));
		}
	}

	/**
	 * A sprite of n cells (cw x ch) in a row, each cell a box of colour fill[c] (0 = hollow) with an
	 * outline; frame i shows cell i at (dx, dy). actions[k] = frame, delay, frame, delay...
	 */
	static void sprite(String name, int cw, int ch, int dx, int dy, int[] fill, int[][] actions) throws IOException {
		int n = fill.length, w = cw * n;
		int[] pal = new int[n + 2];
		pal[1] = 0x202020;
		byte[] p = new byte[w * ch];
		for (int c = 0; c < n; c++) {
			pal[c + 2] = fill[c];
			for (int y = 0; y < ch; y++)
				for (int x = 0; x < cw; x++)
					p[y * w + c * cw + x] = (byte) (x == 0 || y == 0 || x == cw - 1 || y == ch - 1 ? 1 : fill[c] == 0 ? 0 : c + 2);
		}
		pair(name, w, ch, p, pal);
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(DIR + name + ".spr"))) {
			o.writeUTF("/" + name);
			o.writeShort(n);
			for (int c = 0; c < n; c++) { o.writeShort(c * cw); o.writeShort(0); o.writeShort(cw); o.writeShort(ch); }
			o.writeShort(n);
			for (int c = 0; c < n; c++) {
				o.writeShort(1); o.writeShort(c); o.writeShort(dx); o.writeShort(dy); o.writeByte(0);
				o.writeByte(1); o.writeShort(dx); o.writeShort(dy); o.writeShort(cw); o.writeShort(ch); o.writeShort(0);
			}
			o.writeShort(actions.length);
			for (int[] a : actions) {
				o.writeByte(0); o.writeShort(a.length / 2);
				for (int v : a) o.writeShort(v);
			}
		}
	}

	/** count actions; those not given repeat the first. */
	static int[][] acts(int count, int[]... given) {
		int[][] a = new int[count][];
		for (int i = 0; i < count; i++) a[i] = i < given.length && given[i] != null ? given[i] : given[0];
		return a;
	}

	/** Walker: cells 0-3 stand by facing, 4-7 step; actions 0-3 idle, 4-7 walk, 10-12 attack. */
	static void walker(String name, int cw, int ch, int standColor, int stepColor) throws IOException {
		int[][] actions = new int[13][];
		for (int f = 0; f < 4; f++) { actions[f] = new int[] {f, 8}; actions[f + 4] = new int[] {f, 4, f + 4, 4}; }
		actions[10] = actions[11] = actions[12] = new int[] {0, 3, 4, 3, 0, 1};
		sprite(name, cw, ch, -cw / 2, 8 - ch, new int[] {standColor, standColor, standColor, standColor, stepColor, stepColor, stepColor, stepColor}, acts(13, actions));
	}

	static void midi(int n) throws IOException {
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(DIR + n + ".mid"))) {
			o.writeBytes("MThd"); o.writeInt(6); o.writeShort(0); o.writeShort(1); o.writeShort(96);
			o.writeBytes("MTrk"); o.writeInt(5); o.write(new byte[] {(byte) 0x83, 0, (byte) 0xFF, 0x2F, 0});
		}
	}

	public static void main(String[] args) throws IOException {
		int dark = 0x303848, mid = 0x707888, light = 0xB0B8C8, edge = 0x101010;
		png("bk_04", 120, 73, 0, 0, dark);
		png("bk_08", 62, 29, 0, 0, mid);
		png("number_01", 110, 12, 10, 12, light, edge);
		png("select_ico", 20, 11, 10, 11, light, edge);
		png("bk_01", 176, 208, 0, 0, dark);
		png("bk_05", 44, 20, 0, 0, mid);
		png("bk_06", 44, 20, 0, 0, light);
		png("btn_036", 44, 20, 0, 0, 0xC8A040);
		png("bk_07", 80, 20, 0, 0, mid);
		png("item_ico", 110, 22, 22, 22, mid, edge);
		png("btn_01", 24, 22, 0, 0, mid);
		png("btn_03", 24, 22, 0, 0, 0xC8A040);
		png("mainmenubeijing", 320, 240, 0, 0, 0x182030);
		png("mainmenudi", 85, 25, 0, 0, mid);
		png("mainmenuzi0", 160, 80, 0, 0, 0x604020);
		png("mainmenuzi1", 30, 20, 0, 0, 0x806030);
		png("logo0", 120, 60, 0, 0, mid);
		png("fonts", 140, 182, 14, 14, light, edge);
		for (int i = 0; i < 3; i++) png("uitou" + i, 55, 97, 0, 0, 0x405070 + i * 0x200000);
		png("bk_03", 110, 70, 0, 0, dark);
		png("hpmpsp", 90, 36, 0, 0, edge, 0xC03030, 0x3050C0);
		png("btn_05", 32, 18, 0, 0, light);
		png("btn_08", 32, 18, 0, 0, 0xC8A040);
		png("shang", 16, 12, 0, 0, light);
		png("zhizhen0", 16, 16, 0, 0, 0xE0E040);
		png("zhizhen1", 16, 16, 0, 0, 0xE04040);
		png("bk_02", 240, 90, 0, 0, dark);
		png("zdtouxiang", 354, 114, 118, 114, mid, edge);
		png("zdbj0", 320, 240, 0, 0, 0x304830, 0x506840);
		png("zdbj1", 320, 240, 0, 0, 0x282830, 0x403838);
		png("xieshuzi0", 110, 12, 10, 12, 0xF04040, edge);
		png("xieshuzi1", 110, 12, 10, 12, 0x40F040, edge);
		png("skills_ico", 352, 22, 22, 22, mid, edge);

		// Tile set: 16x16 cells 0 grass, 1 rock, 2 path/floor, 3 door mat, 4 tree, 5 water, 6 wall, 7 roof.
		int[] tiles = {0x000000, 0x48A040, 0x707070, 0xC0A070, 0x704020, 0x206020, 0x3060C0, 0x505058, 0xA03030};
		byte[] t = new byte[128 * 16];
		for (int i = 0; i < t.length; i++) t[i] = (byte) (1 + i % 128 / 16);
		pair("tiles", 128, 16, t, tiles);

		walker("N01", 16, 24, 0x3070E0, 0x5090F0);
		walker("MiFeng", 16, 16, 0xE0C020, 0xF0E060);
		walker("N00", 16, 24, 0x30B0B0, 0x50D0D0);
		walker("N02", 16, 24, 0xA040A0, 0xC060C0);
		walker("N04", 16, 24, 0x40A040, 0x60C060);
		walker("N03", 16, 24, 0xA06030, 0xC08050);
		walker("N17", 16, 16, 0xE08020, 0xF0A040);
		int[] fx = {0, 2, 1, 2, 2, 2, 3, 1};
		sprite("M07", 32, 32, -16, -24, new int[] {0xFFFFFF, 0xFFFF80, 0xFFC040, 0xFF6020}, acts(13, fx));
		sprite("M15", 32, 32, -16, -24, new int[] {0xC0C0C0, 0x909090, 0x606060, 0x303030}, acts(13, fx));
		sprite("E13", 32, 32, -16, -24, new int[] {0x80FFFF, 0x40C0FF, 0x4080FF, 0x8040FF}, acts(13, fx));
		sprite("M20", 20, 28, -10, -20, new int[] {0, 0}, acts(13, new int[] {0, 4, 1, 4}));
		sprite("F10", 12, 12, 0, 0, new int[] {0xFFE040, 0xFFA020}, acts(13, new int[] {0, 6, 1, 6}, new int[] {1, 6, 0, 6}));
		sprite("carton", 120, 80, -60, -40, new int[] {0x101830, 0x203050, 0x304870, 0x406090}, acts(13, new int[] {0, 6, 1, 6, 2, 6, 3, 6}));
		sprite("BX", 16, 16, -8, -8, new int[] {0x805020, 0xA07030, 0xC09040},
				acts(13, new int[] {0, 8}, new int[] {0, 3, 1, 3, 2, 1}, new int[] {2, 8}));
		// Speaker portraits: one action per speaker id, two frames while the speaker acts.
		sprite("face", 96, 96, -48, -96, new int[] {0x504860, 0x605870}, acts(16, new int[] {0, 6, 1, 6}));
		for (int i = 0; i < 4; i++) midi(i);
	}
}
