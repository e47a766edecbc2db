/*
 * Drives a wandering enemy sprite on the tile map. Each update either counts down a respawn delay,
 * or in state 0 picks a nearby goal or chases the player, or in state 1 follows the path set by
 * moveTo. Home and goal are tile coordinates, and setPosition makes the starting tile both. A
 * finished chase moves the goal to where the monster stopped, and updates and rendering are both
 * skipped while spawned is false.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Monster extends Npc {

    boolean spawned = true;
    /**
     * Counts 200 updates while spawned is false. The monster then comes back at its home goal in
     * state 0.
     */
    int respawnTimer = 200;

    int spare1 = 0;
    int spare2 = 0;

    int offsets[][] = new int[4][2];


    static Random random = new Random();


    int homeX;
    int homeY;

    int goalX;
    int goalY;
    public boolean chasing = false;

    public Monster() {
        this.sprite = new HintText("MiFeng");
        this.hitW = 16;
        this.hitH = 16;
    }

    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        setHome(this.tileX, this.tileY);
    }

    /**
     * Monster home
     *
     * @param x
     *            tile column
     * @param y
     *            tile row
     */
    public void setHome(int x, int y) {
        this.homeX = x;
        this.homeY = y;
        this.goalX = x;
        this.goalY = y;
    }

    public void updateMonster() {
        // While not spawned, the monster neither moves nor animates, and render skips it.
        if (!spawned) {
            respawnTimer--;
            if (respawnTimer < 0) {
                respawnTimer = 200;
                spawned = true;
                goalX = homeX;
                goalY = homeY;
                state = 0;
            }
            return;
        }
        switch (state) {
            case 0:
                wander();
                break;
            case 1:
                moveAlongPath();
                break;

        }
        this.sprite.update();
    }

    public void update() {
        updateMonster();
    }

    private void wander() {
        if (isPlayerNear()) {
            moveTo(GameCanvas.player.tileX, GameCanvas.player.tileY);
            chasing = true;
        } else {
            // random.nextInt() can be negative, so each remainder lies in -2..2 and the target is
            // up to two tiles from the goal on each axis; for example nextInt() = -7 gives -1.
            int x = goalX + random.nextInt() % 3;
            int y = goalY + random.nextInt() % 3;

            // A blocked candidate falls back to the goal tile itself rather than trying another
            // offset.
            if (GameCanvas.gameMap.isBlocked(x, y)) {
                x = goalX;
                y = goalY;
            }
            moveTo(x, y);
        }
    }

    private boolean isPlayerNear() {
        // Near means within two tiles on both axes, a 5 by 5 square centred on the monster's tile.
        if (GameCanvas.player.tileY >= tileY - 2 && GameCanvas.player.tileY <= tileY + 2) {
            if (GameCanvas.player.tileX >= tileX - 2 && GameCanvas.player.tileX <= tileX + 2) {
                return true;
            }
        }
        return false;
    }

    /** Moves as every actor does; a chase that ran out of path ends here. */
    public void moveAlongPath() {
        // The path is tested before super.moveAlongPath() runs, so this only reacts to a path that
        // was already empty on entry.
        boolean arrived = path.size() == 0;
        super.moveAlongPath();
        if (arrived) {
            if (chasing) {
                // Wandering is re-centred on the spot where the chase ended instead of the old
                // goal.
                setGoalHere();
                chasing = false;
            }
        }
    }

    private void setGoalHere() {
        this.goalX = tileX;
        this.goalY = tileY;
    }

    public void render(Graphics g) {
        if (!spawned) {
            return;
        }
        // Always drawn with frame 0, and the shake offsets move it along with the screen shake.
        this.sprite.draw(g, x - GameCanvas.cameraX + GameCanvas.shakeOffsetX, y - GameCanvas.cameraY + GameCanvas.shakeOffsetY, 0);
    }

    public void release() {
        Analytics.unload("MiFeng");
    }
}
