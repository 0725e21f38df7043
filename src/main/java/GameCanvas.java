import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The engine: game loop, key state, clock, random numbers and resource readers. */
public class GameCanvas extends Canvas implements Runnable {
    /** Milliseconds per frame. */
    public static final int FRAME_TIME = 60;
    /** Pixels revealed per step in TextLayout's typewriter mode. */
    public static final int revealStep = 4;

    public static long currentTime;
    public static int counterN;
    private static final Random random = new Random();

    /** Keys held now, keys that went down this frame, and keys that went down since. */
    private static int keysDown;
    private static int keyEdges;
    private static int pendingEdges;

    volatile boolean running = true;

    public GameCanvas() {
        setFullScreenMode(true);
        ScreenConfig.screenWidth = getWidth();
        ScreenConfig.screenHeight = getHeight();
        ScreenConfig.clipWidth = ScreenConfig.screenWidth;
        ScreenConfig.clipHeight = ScreenConfig.screenHeight;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            currentTime = start;
            counterN++;
            // This frame's edges replace the last frame's, which thus end after its paint.
            synchronized (GameCanvas.class) {
                keyEdges = pendingEdges;
                pendingEdges = 0;
            }
            update();
            repaint();
            serviceRepaints();
            long wait = FRAME_TIME - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void update() {
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight);
    }

    /** The key bit: 0..9 digits, 12..16 left/right/up/down/fire, 17/18 the soft keys. */
    private int keyBits(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        if (keyCode == -6) {
            return 1 << 17;
        }
        if (keyCode == -7) {
            return 1 << 18;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case LEFT: return 1 << 12;
            case RIGHT: return 1 << 13;
            case UP: return 1 << 14;
            case DOWN: return 1 << 15;
            case FIRE: return 1 << 16;
        }
        return 0;
    }

    protected void keyPressed(int keyCode) {
        int bits = keyBits(keyCode);
        synchronized (GameCanvas.class) {
            keysDown |= bits;
            pendingEdges |= bits;
        }
    }

    protected void keyReleased(int keyCode) {
        keysDown &= ~keyBits(keyCode);
    }

    /** A key of the mask went down since the last frame. */
    public static boolean wasKeyPressed(int mask) {
        return (keyEdges & mask) != 0;
    }

    /** A key of the mask is held. */
    public static boolean isKeyDown(int mask) {
        return (keysDown & mask) != 0;
    }

    /** Drops this frame's key edges. */
    public static void clearKeys() {
        keyEdges = 0;
    }

    /** A random integer from lo to hi, both included. */
    public static int randomRange(int lo, int hi) {
        if (hi <= lo) {
            return lo;
        }
        return lo + (random.nextInt() >>> 1) % (hi - lo + 1);
    }

    public static InputStream openResource(String path) throws IOException {
        InputStream in = GameCanvas.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        return in;
    }

    public static byte readByte(DataInputStream in) throws IOException {
        return in.readByte();
    }

    public static short readShort(DataInputStream in) throws IOException {
        return in.readShort();
    }

    public static short readWord(DataInputStream in) throws IOException {
        return in.readShort();
    }

    public static int readInt(DataInputStream in) throws IOException {
        return in.readInt();
    }

    public static long readLong(DataInputStream in) throws IOException {
        return in.readLong();
    }

    /** One unsigned byte. */
    public static int readVarInt(DataInputStream in) throws IOException {
        return in.readUnsignedByte();
    }

    public static int readFlags(DataInputStream in) throws IOException {
        return in.readInt();
    }
}
