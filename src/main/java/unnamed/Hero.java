package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Main controllable sprite.
 * 可操作的主要角色。控制移动、动画、副影及尾随路线等。
 */
public class Hero extends Npc {
    HintText heroSprite;
    HintText shadowSprite;

    public int moveCount = 0;
    public int roleProgress = 0;
    public int roleRecord = 0;

    public boolean visible = true;
    public int spare3 = 0;
    public int frame = 0;
    public int lastAction = 0;
    public int action = 0;
    public int idleTicks;
    String spriteName;
    int frameIndex = 0;
    Random random = new Random();
    static int heroVersion;

    /** Previous positions for trail effect */
    TrailPoint[] trail = new TrailPoint[15];

    /**
     * Construct a new Hero sprite.
     *
     * <p>Sets up the hero's movement speed, size, sprite name, sprites and
     * initial state.</p>
     *
     * @operator Hero 新建基本角色状态。
     */
    public Hero() {
        // The trail is not filled here. setPosition must run before updateTrail or shiftTrail
        // reads it.
        layer = 0;
        heroVersion = 1;
        this.speed = 1;
        hitW = 16;
        hitH = 16;
        this.spriteName = "N01";
        heroSprite = new HintText(spriteName);
        shadowSprite = new HintText("M20");
        state = 0;
        status = 1;
        // Initial facing index is 3.
        facing = 3;
    }

    /**
     * Update the displayed action and sprite animation from movement state.
     *
     * <p>Saves the previous action, recomputes the action via computeAction(),
     * and applies it to the hero sprite animation.</p>
     *
     * @operator updateAction 更新动作。
     */
    public void updateAction() {
        lastAction = action;
        action = computeAction();
        this.heroSprite.setAnimation(action);
    }

    /**
     * Set state and attack kind from an action index.
     *
     * <p>Action 11, 12 and 10 set state 2 with attack kind 0, 1 and 2; any other
     * value sets state 0.</p>
     *
     * @param act Action index.
     */
    public void setAttack(int act) {
        if (act == 11) {
            state = 2;
            attackKind = 0;
        } else if (act == 12) {
            state = 2;
            attackKind = 1;
        } else if (act == 10) {
            state = 2;
            attackKind = 2;
        } else {
            state = 0;
        }
    }

    /**
     * Compute the animation action index based on current state and facing.
     *
     * <p>States 0 and 1 map the facing to an action index; state 2 checks
     * attackKind (0/1/2) to choose action 11, 12 or 10.</p>
     *
     * @operator computeAction 计算动作。
     * @return Animation action index.
     */
    public int computeAction() {
        int act = 0;
        if (state == 0) {
            // Idle actions are facingFrames[facing] - 1. Walking adds 4. For example, if
            // facingFrames[facing] is 2, idle is 1 and walking is 5.
            act = facingFrames[facing] - 1;
        } else if (state == 1) {
            act = 4 + facingFrames[facing] - 1;
        } else if (state == 2) {
            if (attackKind == 0) {
                act = 11;
            } else if (attackKind == 1) {
                act = 12;
            } else if (attackKind == 2) {
                act = 10;
            }
        }
        return act;
    }

    /**
     * Synchronise display position and tile coordinates to the last position.
     *
     * <p>Resets display position, tile coordinates and previous tile to match
     * the last position (without moving).</p>
     *
     * @operator syncPosition 同步角色位置。
     */
    public void undoMove() {
        // Tile coordinates are pixels / 16. For example, lastX 40 gives tileX 2. The previous tile
        // is set equal to the current one, so hasMoved then returns false.
        this.x = lastX;
        this.y = lastY;
        tileX = x / 16;
        tileY = y / 16;
        prevTileX = tileX;
        prevTileY = tileY;
    }

    /**
     * Update the hero's position, movement state and animation.
     *
     * <p>Refreshes the hero's action, moves by the step or along the path,
     * and advances the sprite animations.</p>
     *
     * @operator updateHero 更新角色。
     */
    public void updateHero() {
        // setAnimation is only called when the computed action changes.
        if (action != computeAction()) {
            updateAction();
        }

        if (status == 1) {
            // lastX and lastY are saved before the step so that updateTrail can tell whether the
            // hero moved this tick.
            lastX = x;
            lastY = y;

            x += dx;
            y += dy;

            posX = x;
            posY = y;

            if (dx != 0 || dy != 0) {
                // The previous tile only changes when the hero crosses a 16-pixel tile boundary,
                // so hasMoved reports tile changes, not pixel steps.
                if (x / 16 != tileX || y / 16 != tileY) {
                    prevTileX = tileX;
                    prevTileY = tileY;

                    tileX = x / 16;
                    tileY = y / 16;
                }
            }
        } else {
            switch (state) {
                case 1:
                    moveAlongPath();
                    break;
            }
        }

        heroSprite.update();
        shadowSprite.update();
        // Only action 10 returns to state 0 on its own once the sprite finishes. Actions 11 and 12
        // stay in state 2 until the state is set elsewhere.
        if (action == 10 && heroSprite.isFinished()) {
            state = 0;
        }

    }

    /**
     * shift trail
     */
    void updateTrail() {
        if (this.x != this.lastX || this.y != this.lastY) {
            // Index 0 is the newest point. Each move shifts all entries back one place, and the
            // oldest of the 15 is dropped.
            for (int i = trail.length - 1; i > 0; i--) {
                trail[i] = trail[i - 1];
            }
            trail[0] = new TrailPoint(this.x, this.y);
        }
    }

    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        // Init trail
        for (int i = 0; i < trail.length; i++) {
            trail[i] = new TrailPoint(this.x, this.y);
        }
    }

    /**
     * Set the hero's facing direction.
     *
     * <p>Sets the hero's facing direction and refreshes the displayed action.</p>
     *
     * @operator setDirection 设置角色方向。
     * @param facing Facing index.
     */
    public void setDirection(int facing) {
        this.facing = facing;
        updateAction();
    }

    /**
     * Draw the hero sprite and its shadow.
     *
     * <p>Renders the hero sprite, then the shadow when moveCount is 1 and
     * visible is set.</p>
     *
     * @operator render 描绘。
     * @param g Graphics context.
     */
    public void render(Graphics g) {
        if (!active) {
            return;
        }

        // Both sprites use the same screen offset. The shadow is only drawn on top when moveCount
        // is 1 and visible is set.
        this.heroSprite.draw(g, x - GameCanvas.cameraX + GameCanvas.shakeOffsetX, y - GameCanvas.cameraY + GameCanvas.shakeOffsetY, frame);
        if (this.moveCount == 1 && this.visible) {
            shadowSprite.draw(g, x - GameCanvas.cameraX + GameCanvas.shakeOffsetX, y - GameCanvas.cameraY + GameCanvas.shakeOffsetY, frame);
        }
    }

    /**
     * Updates the state for the hero to stop moving
     *
     * @operator update 更新共通角色转态
     */
    public void update() {
        // This only takes effect while a step is pending. It clears the step and returns the hero
        // to state 0.
        if (dx != 0 || dy != 0) {
            dx = 0;
            dy = 0;
            state = 0;
        }
    }

    /** The hero's y on the screen. */
    public int getScreenY() {
        return y - GameCanvas.cameraY;
    }

    public int tileFlags(int pos) {
        return 0;
    }

    /**
     * Shift trail
     *
     * @operator shiftTrail 移位
     * @param axis Axis
     * @param offset Offset
     */
    public void shift(int axis, int offset) {
        // Axis 0 shifts x. Any other value shifts y. All 15 points must be non-null, as
        // setPosition ensures.
        for (int i = trail.length - 1; i >= 0; i--) {
            if (axis == 0) {
                trail[i].x += offset;
            } else {
                trail[i].y += offset;
            }
        }
    }

    /**
     * Moved ?
     *
     * @return Moved
     * @operator hasMoved 有无移动
     */
    public boolean hasMoved() {
        if (tileX == prevTileX && tileY == prevTileY) {
            return false;
        }
        return true;
    }

    /**
     * Releases animation resources of the hero's sprite.
     *
     * <p>Releases the hero's animation resources via the Analytics helper.</p>
     *
     * @operator releaseMap 解放。
     */
    public void release() {
        Analytics.unload(this.spriteName);

    }
}
