package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything BattleScreen draws in its sorted list (units and bullets): sorted by layer, then posY.
 */
public abstract class Effect2 {
	public int layer;
	public int posX;
	public int posY;

	public abstract void paint(Graphics g);
}
