package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A chest on the map, drawn with sprite "BX" (action 0 closed, 1 opening, 2 open). Its loot is
 * GameCanvas.lootTables[lootIndex], whose flag keeps it opened across saves.
 */
public class Chest {
    public int x;
    public int y;
    public int lootIndex;
    public boolean visible = true;
    public boolean opened;
    /** 0 closed, 1 opening, 2 open. */
    public int animState;
    private int shownState;
    HintText sprite = new HintText("BX", 1);

    public Chest(int x, int y, int lootIndex) {
        this.x = x;
        this.y = y;
        this.lootIndex = lootIndex;
        opened = GameCanvas.lootTables[lootIndex].completed;
        animState = shownState = opened ? 2 : 0;
        sprite.setAnimation(animState);
    }

    public void update() {
        if (shownState == 1 && sprite.isFinished()) {
            animState = 2;
        }
        if (animState != shownState) {
            shownState = animState;
            sprite.setAnimation(animState);
        }
        sprite.update();
    }

    public void render(Graphics g) {
        if (visible) {
            sprite.draw(g, x - GameCanvas.cameraX + GameCanvas.shakeOffsetX, y - GameCanvas.cameraY + GameCanvas.shakeOffsetY, 0);
        }
    }

    public void release() {
        sprite.release();
    }
}
