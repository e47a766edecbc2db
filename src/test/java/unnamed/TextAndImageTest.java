package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Colour-coded text layout and wrapping, .p/.i images through PngBuilder, bitmap-font text. */
public class TextAndImageTest {
	@BeforeClass
	public static void device() {
		Emulator.init();
	}

	@Test
	public void colourCodedTextIsLaidOutAndWrapped() {
		TextBlock plain = new TextBlock("你好R红色");
		// 'D' is put in front: codes D then R, each offset counting the codes before it.
		assertArrayEquals(new int[] { CharUtil.colors[0], 0xFF0000 }, plain.colorValues);
		assertArrayEquals(new int[] { 0, 2 }, plain.colorOffsets);
		assertArrayEquals(new String[] { "你好红色" }, plain.lines);

		// Glyph widths depend on the machine's fonts: the text is made more than two lines wide.
		int width = GameCanvas.screenWidth / 4 * 3;
		String mountains = "";
		while (GameCanvas.font.stringWidth(mountains) <= 2 * width) {
			mountains += "山";
		}
		TextBlock block = new TextBlock("G" + mountains + "|W下一行");
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < block.lines.length; i++) {
			assertTrue(block.lines[i], GameCanvas.font.stringWidth(block.lines[i]) <= width);
			joined.append(block.lines[i]);
		}
		assertTrue(block.lines.length > 2);
		assertEquals("下一行", block.lines[block.lines.length - 1]);
		assertEquals(mountains + "下一行", joined.toString());
		assertArrayEquals(new int[] { 0x00FF00, 0xFFFFFF }, block.colorValues);
	}

	@Test
	public void paletteAndIndexPairBecomesAnImage() {
		PngBuilder png = new PngBuilder();
		assertEquals(0x40E6D866, Checksum.compute(png.trnsChunk, 4, 5));
		assertEquals(0xAE426082, Checksum.compute(PngBuilder.iendChunk, 4, 4));

		Image tiles = PngBuilder.loadImage("/tiles");
		assertEquals(128, tiles.getWidth());
		assertEquals(16, tiles.getHeight());
		int[] argb = new int[2];
		tiles.getRGB(argb, 0, 2, 0, 0, 2, 1);
		assertEquals(0xFF48A040, argb[0]);
		// Palette index 0 is transparent (the fixed tRNS chunk): the hollow aura cell.
		Image aura = PngBuilder.loadImage("/M20");
		aura.getRGB(argb, 0, 2, 0, 5, 2, 1);
		assertEquals(0xFF202020, argb[0]);
		assertEquals(0, argb[1] >>> 24);
		assertNull(PngBuilder.loadImage("/missing"));
	}

	@Test
	public void bitmapFontTextIsDrawn() {
		Image screen = Image.createImage(60, 20);
		Graphics g = screen.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 60, 20);
		new TextDrawer().drawText(g, "开始", 2, 3, 2);
		int[] row = new int[60];
		screen.getRGB(row, 0, 60, 0, 5, 60, 1);
		// Glyphs are 14 px cells advancing 16 px: x 2..15 and 18..31, the gap and the rest stay black.
		assertEquals(0xFFB0B8C8, row[3]);
		assertEquals(0xFF000000, row[1]);
		assertEquals(0xFF000000, row[16]);
		assertEquals(0xFFB0B8C8, row[19]);
		assertEquals(0xFF000000, row[33]);
	}
}
