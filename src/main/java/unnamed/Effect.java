package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The speaker portrait of the dialog box: sprite "face", one action per speaker id. Poses up to 4
 * stand on the left above the bottom bar, the others on the right.
 */
public class Effect {
    public int id;
    public int slot;
    HintText sprite;
    boolean acting;

    public Effect(int id, int pose) {
        this.id = id;
        this.slot = pose;
        sprite = new HintText("face");
        sprite.setAnimation(id);
    }

    /** Portraits load on demand; nothing is prepared at start. */
    public static void init() {
    }

    public void draw(Graphics g) {
        sprite.draw(g, slot < 5 ? 56 : GameCanvas.screenWidth - 56, GameCanvas.screenHeight - GameCanvas.bottomBarHeight, 0);
    }

    /** The portrait animates only while it acts. */
    public void update() {
        if (acting) {
            sprite.update();
        }
    }

    public void act() {
        acting = true;
    }

    public void stop() {
        acting = false;
        sprite.setAnimation(id);
    }

    public void release() {
        sprite.release();
    }
}
