package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sprite player: a named sprite loads, plays an action, reports done and then finished. */
public class SpritePlayerTest {
	@BeforeClass
	public static void device() {
		Emulator.init();
	}

	@Test
	public void effectPlaysOnceThenReportsDoneAndFinished() {
		HintText hit = new HintText("M07", 1);
		assertTrue(Analytics.cache.containsKey("M07"));
		// M07 shows frames 0, 1, 2 for two ticks each, then the last frame for one tick.
		for (int i = 0; i < 6; i++) {
			assertFalse(hit.isOnLastFrame());
			hit.update();
		}
		assertTrue(hit.isOnLastFrame());
		assertFalse(hit.isFinished());

		Image screen = Image.createImage(64, 64);
		Graphics g = screen.getGraphics();
		hit.draw(g, 32, 40, 0);
		int[] argb = new int[1];
		screen.getRGB(argb, 0, 1, 32, 30, 1, 1);
		assertEquals(0xFFFF6020, argb[0]);

		hit.update();
		assertTrue(hit.isFinished());
		assertTrue(hit.done);
		assertFalse(hit.isOnLastFrame());

		hit.release();
		assertFalse(Analytics.cache.containsKey("M07"));
	}

	@Test
	public void loopingActionWrapsAndReportsFinished() {
		HintText hero = new HintText("N01");
		hero.setAnimation(10);
		// The attack is frames 0, 4, 0 for 3, 3 and 1 ticks.
		for (int i = 0; i < 7; i++) {
			assertFalse(hero.isFinished());
			hero.update();
		}
		assertTrue(hero.isFinished());
		assertEquals(0, hero.step);
		hero.setAnimation(0);
		assertFalse(hero.isFinished());
	}
}
