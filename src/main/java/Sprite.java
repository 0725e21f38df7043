import javax.microedition.lcdui.Graphics;

/**
 * One particle of a Sprite2D emitter: a position moved by a speed in sixteenths of a pixel, a
 * per-frame push (the acceleration) and friction, a life counter, a state and an animation or a
 * coloured dot.
 */
public class Sprite {
    public boolean inUse;
    public Sprite2 animation;
    private int x, y;
    private int speedX, speedY;
    private int accelX, accelY;
    private int friction;
    private int life, maxLife, startLife;
    private int state;
    private int color, size;
    private int animId, frameIndex, frameTick;

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getPriority() {
        return y;
    }

    /** Life counts down from life; maxLife is the threshold the emitter compares it with. */
    public void setLife(int life, int maxLife) {
        this.life = this.startLife = life;
        this.maxLife = maxLife;
    }

    public int getLife() {
        return life;
    }

    public int getMaxLife() {
        return maxLife;
    }

    public void decrementLife() {
        life--;
    }

    public void resetLife() {
        life = startLife;
    }

    /** Once its life has run out an emitter's main sprite emits no more. */
    public boolean isExpired() {
        return life < 0;
    }

    /** True once the sprite is finished (back in the pool, or released): it is then skipped. */
    public boolean isFree() {
        return !inUse;
    }

    public int getState() {
        return state;
    }

    /** Sets the state; state 0 ends the particle and gives its slot back to the pool. */
    public void setState(int state) {
        this.state = state;
        if (state == 0) {
            inUse = false;
        }
    }

    /** Speed along angleDeg, in sixteenths of a pixel per frame; y grows downwards. */
    public void setVelocity(int speed, int angleDeg) {
        speedX = speed * GfxUtil.cos(angleDeg) / 100;
        speedY = -speed * GfxUtil.sin(angleDeg) / 100;
    }

    /** Push added to the speed each frame. */
    public void setAcceleration(int accel, int angleDeg) {
        accelX = accel * GfxUtil.cos(angleDeg) / 100;
        accelY = -accel * GfxUtil.sin(angleDeg) / 100;
    }

    /** Percent of the speed lost each frame. */
    public void setFriction(int friction) {
        this.friction = friction;
    }

    public int getSpeedX() {
        return speedX;
    }

    public int getSpeedY() {
        return speedY;
    }

    public int getAccelX() {
        return accelX;
    }

    public int getAccelY() {
        return accelY;
    }

    public void addSpeedX(int d) {
        speedX += d;
    }

    public void addSpeedY(int d) {
        speedY += d;
    }

    /** Colour and dot size, drawn when there is no animation. */
    public void setColor(int rgb, int size) {
        this.color = rgb;
        this.size = size;
    }

    public void setAnimation(int animId, boolean restart) {
        if (restart || this.animId != animId) {
            frameIndex = 0;
            frameTick = 0;
        }
        this.animId = animId;
    }

    /** One frame: speed, push, friction, position and animation. */
    public void update() {
        speedX += accelX;
        speedY += accelY;
        speedX -= speedX * friction / 100;
        speedY -= speedY * friction / 100;
        x += speedX >> 4;
        y += speedY >> 4;
        if (animation != null) {
            if (++frameTick >= animation.getStepDuration(animId, frameIndex)) {
                frameTick = 0;
                if (++frameIndex >= animation.getStepCount(animId)) {
                    frameIndex = 0;
                }
            }
        }
    }

    /** Draws at the camera position (world minus camera, plus the viewport). */
    public void draw(Graphics g, int cameraX, int cameraY, boolean mirrored, boolean visible) {
        int sx = x - cameraX + ScreenConfig.viewX;
        int sy = y - cameraY + ScreenConfig.viewY;
        if (animation != null) {
            animation.paintAnimated(true, -1, g, sx, sy, mirrored, false, animation.getStepFrame(animId, frameIndex), 0, true);
        } else if (visible) {
            g.setColor(color);
            g.fillRect(sx - (size >> 1), sy - (size >> 1), size, size);
        }
    }
}
