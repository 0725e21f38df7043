/*
 * Boots the MIDlet headlessly on a resizable 240x320 device and checks three things: the current
 * screen is the game canvas at that size, its frame counter advances, and a pressed number key
 * reaches the game's key query. The launch happens only while Midlet.instance is null, so later
 * calls to start reuse the running emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator without a display, as the phone would. */
public class StartTest {

    static Displayable start() throws Exception {
        if (Midlet.instance == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "Midlet"});
        }
        // Polls up to 200 times, 20 ms apart (about 4 s), until the instance exists and has a
        // current Displayable.
        for (int i = 0; i < 200 && (Midlet.instance == null || Display.getDisplay(Midlet.instance).getCurrent() == null); i++) {
            Thread.sleep(20);
        }
        return Display.getDisplay(Midlet.instance).getCurrent();
    }

    @Test
    public void canvasIsCurrentAt240x320AndAnswersKeys() throws Exception {
        Displayable current = start();
        assertTrue(current instanceof GameCanvas);
        assertEquals(240, current.getWidth());
        assertEquals(320, current.getHeight());
        int frame = GameCanvas.frameCount;
        Thread.sleep(300);
        assertTrue("the loop runs", GameCanvas.frameCount > frame);

        // Waits up to 500 × 20 ms for currentLogo to reach logoCount before any key is sent.
        for (int i = 0; i < 500 && GameCanvas.currentLogo < GameCanvas.logoCount; i++) {
            Thread.sleep(20);
        }
        press(Canvas.KEY_NUM2);
        boolean seen = false;
        for (int i = 0; i < 2000 && !seen; i++) {
            seen = GameCanvas.wasKeyPressed(16388);
            Thread.sleep(1);
        }
        // Releases the key whether or not it was seen, so it is not left held for later tests.
        release(Canvas.KEY_NUM2);
        assertTrue("key 2 reaches wasKeyPressed", seen);
    }

    static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static void release(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }
}
