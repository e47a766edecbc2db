package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A named sprite player. "/name.spr" holds: UTF image base (a .p/.i pair), short part count and
 * parts (short x, y, w, h cells of the image), short frame count and frames (Animation.read),
 * short action count and actions (StepGroup.read). Loaded actions are kept in Analytics.
 */
public class HintText {
    String name;
    /** 1 plays an action once and holds its last frame; any other value loops it. */
    int mode;
    StepGroup[] actions;
    StepGroup action;
    int step;
    int tick;
    /** Set when update steps past the last frame of the action. */
    public boolean done;

    public HintText(String name) {
        this(name, 0);
    }

    public HintText(String name, int mode) {
        this.name = name;
        this.mode = mode;
        actions = (StepGroup[]) Analytics.cache.get(name);
        if (actions == null) {
            try {
                actions = load(name);
            } catch (IOException e) {
                throw new RuntimeException("sprite " + name);
            }
            Analytics.cache.put(name, actions);
        }
        setAnimation(0);
    }

    private static StepGroup[] load(String name) throws IOException {
        DataInputStream in = ResourceLoader.openStream("/" + name + ".spr");
        Image image = PngBuilder.loadImage(in.readUTF());
        AnimPart[] parts = new AnimPart[in.readShort()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new AnimPart();
            parts[i].image = image;
            parts[i].x = in.readShort();
            parts[i].y = in.readShort();
            parts[i].width = in.readShort();
            parts[i].height = in.readShort();
        }
        Animation[] frames = new Animation[in.readShort()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new Animation();
            frames[i].read(i, in, parts);
        }
        StepGroup[] groups = new StepGroup[in.readShort()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new StepGroup();
            groups[i].read(i, in, frames);
        }
        in.close();
        return groups;
    }

    /** Starts an action from its first frame. */
    public void setAnimation(int index) {
        action = actions[index];
        step = 0;
        tick = 0;
        done = false;
    }

    /** One tick: each frame shows for its delay in ticks. */
    public void update() {
        if (done && mode == 1) {
            return;
        }
        if (++tick < action.delays[step]) {
            return;
        }
        tick = 0;
        if (++step == action.steps.length) {
            done = true;
            step = mode == 1 ? step - 1 : 0;
        }
    }

    /** True while the last frame is shown, before update steps past it. */
    public boolean isOnLastFrame() {
        return !done && step == action.steps.length - 1;
    }

    /** True once update has stepped past the last frame. */
    public boolean isFinished() {
        return done;
    }

    /** Draws the current frame at (x, y); frame is the caller's frame number and is not used. */
    public void draw(Graphics g, int x, int y, int frame) {
        action.steps[step].draw(g, x, y);
    }

    public void release() {
        Analytics.unload(name);
    }
}
