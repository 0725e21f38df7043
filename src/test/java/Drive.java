import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

/** Drives the one running MIDlet for the tests: a new game, key taps, bounded waits. */
final class Drive {
    static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8;
    static final int LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, MENU = -6, BACK = -7;

    /** A new game as the player starts one: key 5 on the start screen, with no save to load. */
    static void newGame() throws Exception {
        StartTest.start();
        until(() -> GameCanvas.currentLogo >= GameCanvas.logoCount, 10000);
        pause();
        GameCanvas.menuOpen = false;
        ShopScreen.hide();
        GameState.hide();
        GameState.shopActive = false;
        GameState.smithActive = false;
        GameState.activeMode = 0;
        set("busy", false);
        set("currentTab", 0);
        for (String s : new String[] {"SanguoI_1_hytx", "SanguoI_2_hytx", "Loader_hytx"}) {
            try {
                RecordStore.deleteRecordStore(s);
            } catch (Exception e) {
                // none yet
            }
        }
        GameCanvas.currentSaveFile = "SanguoI_1_hytx";
        for (int i = 0; i < 5 && GameCanvas.screenState != 4; i++) {
            tap(FIRE);
        }
        frames(2);
    }

    /** Off the play screen the loop only shows the start screen, so the test may set up state. */
    static void pause() {
        GameCanvas.screenState = 0;
        frames(2);
    }

    static void resume() {
        GameCanvas.screenState = 4;
        frames(2);
    }

    /** A key pressed and held until the frame after the one that saw it has run. */
    static void tap(int key) {
        StartTest.press(key);
        frames(3);
        StartTest.release(key);
    }

    static void frames(int n) {
        int f = GameCanvas.frameCount;
        until(() -> GameCanvas.frameCount >= f + n, 5000);
    }

    static boolean until(BooleanSupplier c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** The level unit of that kind whose attribute a has value v. */
    static Unit unit(int kind, int a, int v) {
        for (int i = 0; i < Unit.count; i++) {
            Unit u = Unit.units[i];
            if (u.kind == kind && u.attributes != null && u.attributes.length > a && u.attributes[a] == v) {
                return u;
            }
        }
        throw new AssertionError("no unit of kind " + kind);
    }

    /** Puts the hero (paused) at x, y facing dir. */
    static void place(int x, int y, int dir) {
        GameCanvas.player.setPosition(x, y);
        GameCanvas.player.setFacing(dir);
    }

    /** GameState's menu tab, which it keeps private. */
    static int tab() throws Exception {
        Field f = GameState.class.getDeclaredField("currentTab");
        f.setAccessible(true);
        return f.getInt(null);
    }

    /** A field the game keeps private, read from target (null for a static). */
    static Object get(Class<?> c, Object target, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(String name, Object v) {
        try {
            Field f = GameState.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, v);
        } catch (Exception e) {
            // renamed: the test that needs it will say so
        }
    }
}
