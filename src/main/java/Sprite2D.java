/*
 * Runs an abstract emitter that owns one main sprite and a Vector of particle sprites, and ticks
 * and draws them once per paint. Each paint calls advance(), which counts down the main sprite's
 * life and runs the subclass update() repeatCount times every speed/speedScale frames. It then
 * calls renderAll(), which draws the subclass render() and then each particle, moving that
 * particle through numbered states. Particle sprites come from one static pool of 200 shared by
 * all instances, handed out by acquire() using the static poolIndex cursor.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite2D extends SceneObject {
    /** The emitters that scripts fire (spawnEffects). */
    public static Sprite2D[] effects;
    /**
     * Shared by every instance and created on the first acquire(); a slot can be handed out again
     * once its inUse flag is false.
     */
    public static Sprite[] spritePool;
    /**
     * Keeps its value between acquire() calls, so each search resumes at the slot returned last
     * time.
     */
    public static int poolIndex = 0;
    public static int poolStart = 0;
    /**
     * Particles walked by renderSprites(); an entry is dropped once it is null or free, or after
     * it passes through state 3.
     */
    public Vector sprites;

    public Sprite2 particleAnim;
    public Sprite sprite;

    public int animId;
    public int frameCount;

    public int impulseBase, impulseSpread;

    public boolean mirrored, visible;

    /**
     * Divided by speedScale in advance(), so speedScale must be set to a nonzero value first, for
     * example through setTiming().
     */
    public int speed = 10;
    public int speedScale;

    public int direction;
    /**
     * Number of update() calls made on each tick that falls on the update interval.
     */
    public int repeatCount;

    public int auxValue, auxValue2;

    public abstract void update();

    public abstract void restart();

    public abstract void onEvent(int event);

    public final void moveTo(int x, int y, int direction) {
        sprite.setPosition(x, y);
        this.direction = direction;
    }

    public final void bind(Sprite2 spriteSet, int animId, boolean mirrored,
                           boolean visible) {
        sprite.animation = spriteSet;
        this.animId = animId;
        this.mirrored = mirrored;
        this.visible = visible;
    }

    public final void setImpulse(int base, int spread, int cellWidth) {
        impulseBase = base;
        impulseSpread = spread;
    }

    public final void setTiming(int life, int maxLife, int speed, int speedScale,
                                int startFrame, int repeats) {
        sprite.setLife(life, maxLife);

        this.speed = speed;
        this.speedScale = speedScale;
        frameCount = startFrame;
        repeatCount = repeats;
    }

    /**
     * Example: speed 10 and speedScale 3 give an interval of 3, so update() runs on frames 0, 3, 6
     * and so on. Speed 2 and speedScale 5 give 0, which is raised to 1 so every frame updates.
     */
    public void advance() {
        int updateInterval;
        if ((updateInterval = speed / speedScale) <= 0) {
            updateInterval = 1;
        }

        // Once the main sprite has expired, updates stop, but life is still decremented and the
        // frame count still advances.
        if (frameCount % updateInterval == 0 && !sprite.isExpired()) {
            for (int m = 0; m < repeatCount; m++) {
                update();
            }
        }

        sprite.decrementLife();
        frameCount++;
    }

    public final void stop() {
        // Clearing inUse lets acquire() hand this sprite out again.
        sprite.inUse = false;
    }

    // hands out a free pooled sprite
    public final Sprite acquire() {
        if (spritePool == null) {
            spritePool = new Sprite[200];
        }

        // begin iterating here
        poolStart = poolIndex;

        // Scans at most one full lap from poolIndex and fills empty slots lazily. poolIndex is
        // left on the returned slot, so the next call checks that slot first and moves on if it is
        // still in use.
        for (;;) {
            if (spritePool[poolIndex] == null) {
                spritePool[poolIndex] = new Sprite();
                spritePool[poolIndex].inUse = true;
                break;
            }
            else if (!spritePool[poolIndex].inUse) {
                spritePool[poolIndex].inUse = true;
                break;
            }
            else {
                nextPoolSlot();

                // no available slots: the current one is returned as is
                if (poolIndex == poolStart) {
                    break;
                }
            }
        }

        return spritePool[poolIndex];
    }

    /**
     * Wraps at 200 to match the pool size, so the cursor cycles round-robin.
     */
    public static void nextPoolSlot() {
        poolIndex++;
        if (poolIndex >= 200) {
            poolIndex = 0;
        }
    }

    public abstract void render(Graphics g, int cameraX, int cameraY);

    public abstract void drawSprite(Graphics g, Sprite particle,
                                    int cameraX, int cameraY);

    public abstract void fire();

    public abstract int getLimit();

    public final void renderAll(Graphics g, int cameraX, int cameraY) {

        // isFree being true is treated as "skip"; only sprites for which it is false are drawn.
        if (sprite == null || sprite.isFree()) {
            return;
        }

        render(g, cameraX, cameraY);
        renderSprites(g, cameraX, cameraY);
    }


    private void renderSprites(Graphics g, int cameraX, int cameraY) {

        if (sprites == null) {
            return;
        }

        for (int i = 0; i < sprites.size(); i++) {

            Sprite particle;
            // Entries that are null or free are removed, and i is stepped back so the element
            // that shifts into this slot is not skipped.
            if ((particle = (Sprite) sprites.elementAt(i)) == null || particle.isFree()) {
                sprites.removeElementAt(i--);
                continue;
            }

            drawSprite(g, particle, cameraX, cameraY);

            // State 7 only counts life down and moves to 2 once life is below getLimit(). States 2
            // and 6 update, fire and count down: 2 moves to 6 once life is below its maximum, and
            // 6 moves to 3 once life goes negative. State 3 updates once more, resets state and
            // life, and removes the particle. Any other state just updates.
            switch (particle.getState()) {
            case 2:

                particle.update();

                fire();

                particle.decrementLife();

                if (particle.getLife() < particle.getMaxLife()) {
                    particle.setState(6);
                }
                break;


            case 3:

                particle.update();

                particle.setState(0);
                particle.resetLife();
                // Stepping i back keeps the element that shifts into this slot from being skipped.
                sprites.removeElementAt(i--);
                break;


            case 6:

                particle.update();

                fire();

                particle.decrementLife();

                if (particle.getLife() < 0) {
                    particle.setState(3);
                }
                break;


            case 7:

                particle.decrementLife();

                if (particle.getLife() < getLimit()) {
                    particle.setState(2);
                }
                break;

            default:
                particle.update();

            }

        }

    }

    /**
     * Painting also advances the simulation, so each paint is exactly one tick.
     */
    public final void updateAndRender(Graphics g, int cameraX, int cameraY) {
        advance();
        renderAll(g, cameraX, cameraY);
    }

    public final void update(int x, int y) {
    }

    public final void paint(Graphics g, int cameraX, int cameraY) {
        updateAndRender(g, cameraX, cameraY);
    }

    public final int getPriority() {
        return sprite.getPriority();
    }

    public final boolean isVisible() {
        // Visible only while the main sprite exists and is not free, which is the same test
        // renderAll() uses to skip drawing.
        if (sprite != null && !sprite.isFree()) {
            return true;
        }
        return false;
    }

    public final boolean isFloating() {
        return false;
    }

    public final void release() {
    }

}
