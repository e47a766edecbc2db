/*
 * An actor on the map that either walks toward tile waypoints at a fixed pixel velocity (dx, dy)
 * each tick or jumps onto a point of the hero's trail, and picks its sprite action from facing and
 * state. update walks the path only while state is 1 and followIndex is -1. moveAlongPath applies
 * the current velocity before steering, so a new direction takes effect one tick later.
 * setPosition should run before moving so the pixel, last and tile fields agree.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * An actor on the map. Its sprite is "N" + the two-digit kind (N02, N03, N17). Facing and move
 * directions: 1 up, 2 down, 3 left, 4 right. State 0 idle, 1 walking, 2 attacking.
 */
public class Npc extends CameraTarget {
    public int kind;
    String name;
    HintText sprite;
    private int shownAction = -1;

    public int state;
    public int status;
    public int facing;
    public int attackKind;
    public int layer;
    public int speed = 1;
    public int hitW = 16;
    public int hitH = 16;
    public int posX;
    public int posY;
    public int lastX;
    public int lastY;
    public int dx;
    public int dy;
    public int tileX;
    public int tileY;
    public int prevTileX;
    public int prevTileY;
    public int tileSize = 16;
    /** Place behind the hero when following him (trail index step), -1 for none. */
    public int followIndex = -1;
    public boolean active = true;
    public boolean talkable;
    public boolean collidable = true;
    /** facing -> sprite action + 1 (idle = value - 1, walking = value + 3). */
    public int[] facingFrames = {2, 1, 2, 3, 4};
    /** Waypoints in tiles. */
    public Vector path = new Vector();

    public Npc() {
    }

    public Npc(int kind) {
        this.kind = kind;
        // Two-digit sprite name: kind 5 gives "N05", kind 17 gives "N17".
        name = (kind < 10 ? "N0" : "N") + kind;
        sprite = new HintText(name);
    }

    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        posX = x;
        posY = y;
        lastX = x;
        lastY = y;
        tileX = x / 16;
        tileY = y / 16;
        prevTileX = tileX;
        prevTileY = tileY;
    }

    public void moveTo(int tileX, int tileY) {
        path.removeAllElements();
        path.addElement(new TrailPoint(tileX, tileY));
        state = 1;
    }

    public void moveDir(int dir) {
        // Direction 0 zeroes both components and leaves facing unchanged.
        dx = dir == 3 ? -speed : dir == 4 ? speed : 0;
        dy = dir == 1 ? -speed : dir == 2 ? speed : 0;
        if (dir != 0) {
            facing = dir;
        }
    }

    /**
     * Move along path
     *
     * @operator moveAlongPath 移动路径
     */
    public void moveAlongPath() {
        lastX = posX;
        lastY = posY;

        posY += dy;
        posX += dx;

        x = posX;
        y = posY;

        // Tile is pixel divided by tileSize: posX 40 with size 16 gives tile 2.
        tileX = posX / tileSize;
        tileY = posY / tileSize;

        if (path.size() != 0 && path != null) {
            TrailPoint pt = (TrailPoint) path.firstElement();

            // A reached waypoint is dropped. Otherwise x is matched first and then y, so each leg
            // is an L shape.
            if (tileX == pt.x && tileY == pt.y) {
                path.removeElementAt(0);
            } else if (tileX != pt.x) {
                if (pt.x < tileX) {
                    moveDir(3);
                } else {
                    moveDir(4);
                }
            } else {
                if (pt.y < tileY) {
                    moveDir(1);
                } else {
                    moveDir(2);
                }
            }
        } else {
            // Reached only once the path is empty: the actor stops and turns idle.
            moveDir(0);
            state = 0;
        }
    }

    public void update() {
        if (state == 1 && followIndex == -1) {
            moveAlongPath();
        }
        if (sprite != null) {
            // Example: facing 3 gives facingFrames[3] = 3, so action 2 while idle and 6 while
            // walking. Facing 0 uses the down value.
            int action = facingFrames[facing] - 1 + (state == 1 ? 4 : 0);
            // setAnimation restarts at frame 0, so it is called only on a change; calling it every
            // tick would freeze the first frame.
            if (action != shownAction) {
                shownAction = action;
                sprite.setAnimation(action);
            }
            sprite.update();
        }
    }

    /** Steps onto the leader's trail point index * 7 places back and faces the way it moved. */
    public void follow(Hero leader, int index) {
        // Index 2 reads trail[14]; the index is clamped to the last point.
        TrailPoint pt = leader.trail[Math.min(index * 7, leader.trail.length - 1)];
        dx = pt.x - x;
        dy = pt.y - y;
        if (dx != 0) {
            facing = dx < 0 ? 3 : 4;
        } else if (dy != 0) {
            facing = dy < 0 ? 1 : 2;
        }
        lastX = x;
        lastY = y;
        // The actor jumps straight to the point; dx/dy only record the step so that facing can be
        // set.
        x = posX = pt.x;
        y = posY = pt.y;
        tileX = x / 16;
        tileY = y / 16;
    }

    public void render(Graphics g) {
        if (!active || sprite == null) {
            return;
        }
        sprite.draw(g, x - GameCanvas.cameraX + GameCanvas.shakeOffsetX, y - GameCanvas.cameraY + GameCanvas.shakeOffsetY, 0);
    }

    public void release() {
        Analytics.unload(name);
    }
}
