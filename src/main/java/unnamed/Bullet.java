package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A battle effect. Type 0 plays the named sprite once, type 1 is a rising number (value, style 1 =
 * miss) drawn with BattleScreen.digitImages (10x12 digit cells, the sign at x 100), type 2 is
 * the cast marker over the caster.
 */
public class Bullet extends Effect2 {
	public int type;
	public int value;
	public int style;
	public int timer;
	public boolean finished;
	public HintText animation;
	public String spriteName;

	public Bullet(int type, int value, int x, int y, int style, String name) {
		this.type = type;
		this.value = value;
		this.posX = x;
		this.posY = y;
		this.style = style;
		this.spriteName = name;
		if (type == 0) {
			animation = new HintText(name, 1);
		}
	}

	public void setAction(int action, int frame) {
		animation.setAnimation(action);
	}

	public void update() {
		if (type == 0) {
			animation.update();
		} else if (++timer > 12) {
			finished = true;
		}
	}

	public void paint(Graphics g) {
		int x = posX + BattleScreen.shakeX;
		int y = posY + BattleScreen.shakeY;
		if (type == 0) {
			animation.draw(g, x, y, 0);
		} else if (type == 2) {
			g.setColor(0xffff00);
			g.drawArc(x - timer, y - timer, timer * 2, timer * 2, 0, 360);
		} else if (style == 1) {
			g.setColor(0xffffff);
			g.drawString("闪避", x, y - 40 - timer * 2, Graphics.TOP | Graphics.HCENTER);
		} else {
			String digits = String.valueOf(Math.abs(value));
			x -= (digits.length() + 1) * 5;
			y -= 40 + timer * 2;
			GameCanvas.drawImageRegion(g, BattleScreen.digitImages[value < 0 ? 0 : 1], 100, 0, 10, 12, 0, x, y, 0);
			for (int i = 0; i < digits.length(); i++) {
				GameCanvas.drawImageRegion(g, BattleScreen.digitImages[value < 0 ? 0 : 1], (digits.charAt(i) - '0') * 10, 0, 10, 12, 0, x + 10 + i * 10, y, 0);
			}
		}
	}
}
