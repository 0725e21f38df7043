import javax.microedition.lcdui.Graphics;

/** One object of the scene list: a level unit or a particle emitter. */
public abstract class SceneObject {
    public int state;

    /** Culls against the viewport placed at the camera. */
    public abstract void update(int cameraX, int cameraY);

    public abstract void paint(Graphics g, int cameraX, int cameraY);

    /** Draw-order key: objects further down are drawn later. */
    public abstract int getPriority();

    public abstract boolean isVisible();

    public abstract boolean isFloating();

    public abstract void release();
}
