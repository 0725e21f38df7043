/*
 * Tests that talking to an NPC first shows the hint bar and, once it is closed, opens the shop or
 * the smith's view, and that the pause menu opens on tab 0, turns with left and right, wraps, and
 * closes with back. The helpers talkTo and closeHint place the hero and press fire through the
 * same Drive calls as the tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

/** The greeting hint, the views it opens, and the pause menu. */
public class MenuTest {

    /** Leaves a fresh game for the tests that run after these. */
    @AfterClass
    public static void freshGame() throws Exception {
        Drive.newGame();
    }

    /** Faces the NPC of that role from below and talks to him. */
    static void talkTo(int role) throws Exception {
        Drive.pause();
        // The NPC is found by role with the lookup Drive.unit(2, 3, role).
        Unit npc = Drive.unit(2, 3, role);
        // The hero stands 35 below the NPC, and facing 0 points him up at the NPC.
        Drive.place(npc.posX, npc.posY + 35, 0);
        // The loop must run for the fire key to be handled.
        Drive.resume();
        Drive.tap(Drive.FIRE);
    }

    /** Fire until the hint bar is gone (the first press may only reveal the text). */
    static void closeHint() {
        // At most three presses, stopping once kind 2 is gone; if the bar stays, the caller's
        // assertion fails.
        for (int i = 0; i < 3 && GameState.popupKind == 2; i++) {
            Drive.tap(Drive.FIRE);
        }
    }

    @Test
    public void talkingToTheShopkeeperShowsTheHintThenTheShop() throws Exception {
        Drive.newGame();
        talkTo(1);
        // The hint comes first, and the shop stays closed until it is dismissed.
        assertEquals("the hint bar", 2, GameState.popupKind);
        assertFalse(GameState.shopActive);
        closeHint();
        assertTrue("the hint closed", GameState.popupKind != 2);
        assertTrue("the NPC shop is open", GameState.shopActive);
        Drive.tap(Drive.BACK);
        assertFalse("back closes the shop", GameState.shopActive);
    }

    @Test
    public void theSmithsGreetingOpensHisViewAndBackReturnsToPlay() throws Exception {
        Drive.newGame();
        talkTo(3);
        assertEquals(2, GameState.popupKind);
        closeHint();
        assertTrue("the blacksmith's view", GameState.smithActive);
        assertFalse("not the shop", GameState.shopActive);
        Drive.tap(Drive.BACK);
        assertFalse("back closes it", GameState.smithActive);
        int y = GameCanvas.player.sprite.posY;
        // Holding down for 4 frames must raise posY, showing input reaches play again.
        StartTest.press(Drive.DOWN);
        Drive.frames(4);
        StartTest.release(Drive.DOWN);
        assertTrue("play goes on", GameCanvas.player.sprite.posY > y);
    }

    @Test
    public void theLeftSoftKeyOpensThePauseMenuWhoseTabsTurnAndBackClosesIt() throws Exception {
        Drive.newGame();
        Drive.tap(Drive.MENU);
        assertTrue(GameCanvas.menuOpen);
        assertEquals(0, Drive.tab());
        Drive.tap(Drive.RIGHT);
        assertEquals(1, Drive.tab());
        Drive.tap(Drive.LEFT);
        Drive.tap(Drive.LEFT);
        // From tab 1, left gives 0 and then wraps to 5, so there are six tabs.
        assertEquals("left from the first tab wraps to the last", 5, Drive.tab());
        Drive.tap(Drive.BACK);
        assertFalse(GameCanvas.menuOpen);
        Drive.tap(Drive.MENU);
        // The tab does not carry over: reopening shows tab 0 again.
        assertEquals("it reopens on the first tab", 0, Drive.tab());
        Drive.tap(Drive.BACK);
        assertFalse(GameCanvas.menuOpen);
    }
}
