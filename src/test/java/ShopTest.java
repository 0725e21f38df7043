import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The SMS store, the activation gate and the revive offer, driven by keys in the running game. */
public class ShopTest {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Presses and releases a key, long enough for one frame to see it. */
    static void key(int code) throws Exception {
        StartTest.press(code);
        Thread.sleep(140);
        StartTest.release(code);
        Thread.sleep(80);
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 300 && !cond.call().booleanValue(); i++) {
            Thread.sleep(20);
        }
    }

    /** The game in play, with the store closed. */
    static void play() throws Exception {
        StartTest.start();
        ShopScreen.hide();
        waitFor(() -> GameCanvas.frameStart >= GameCanvas.spriteCount);
        if (GameCanvas.screenState != 4) {
            key(Canvas.KEY_NUM5);
            waitFor(() -> GameCanvas.screenState == 4);
        }
        assertEquals(4, GameCanvas.screenState);
    }

    /** Opens the pack list and sends pack 0 (gold) once. */
    private static void sendGoldPack() throws Exception {
        ShopScreen.openShop();
        waitFor(() -> GameState.menuDirection == 4);
        key(Canvas.KEY_NUM5);
        key(SOFT_LEFT);
        waitFor(() -> ShopScreen.sendResult != -1);
    }

    @Test
    public void anUnpaidPackGrantsNothing() throws Exception {
        play();
        int gold = GameCanvas.player.coins;
        sendGoldPack();
        assertEquals(-3, ShopScreen.sendResult);
        assertEquals(gold, GameCanvas.player.coins);
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        waitFor(() -> !ShopScreen.redraw);
        assertFalse(ShopScreen.redraw);
    }

    @Test
    public void aPaidGoldPackGrantsGold() throws Exception {
        play();
        int gold = GameCanvas.player.coins;
        org.microemu.cldc.sms.Connection.paid = true;
        try {
            sendGoldPack();
            waitFor(() -> GameCanvas.player.coins != gold);
            assertEquals(gold + 20000 * GameCanvas.limitB, GameCanvas.player.coins);
            key(Canvas.KEY_NUM5);
            waitFor(() -> !ShopScreen.redraw);
        } finally {
            org.microemu.cldc.sms.Connection.paid = false;
        }
    }

    @Test
    public void theLockedGateOffersActivationAndDecliningSendsTheHeroBack() throws Exception {
        play();
        assertTrue(GameCanvas.pendingFlag);
        waitFor(() -> GameCanvas.levelSlot == 2);
        Unit exit = Unit.units[Player2.exitIndex];
        GameCanvas.player.setPosition(exit.posX, exit.posY + 8);
        waitFor(() -> ShopScreen.redraw && ShopScreen.selectedItem == 9);
        assertTrue(ShopScreen.redraw);
        key(SOFT_RIGHT);
        waitFor(() -> !ShopScreen.redraw);
        assertEquals(2, GameCanvas.levelSlot);
        assertEquals(160, GameCanvas.player.sprite.posX);
        assertEquals(254, GameCanvas.player.sprite.posY);
        assertTrue(GameCanvas.pendingFlag);
    }

    @Test
    public void deathOffersARevivalAndDecliningEndsPlay() throws Exception {
        play();
        GameCanvas.bonusPoints = 0;
        GameCanvas.player.applyDamage(GameCanvas.player.hp + 1);
        waitFor(() -> ShopScreen.redraw);
        assertEquals(8, ShopScreen.selectedItem);
        key(SOFT_RIGHT);
        waitFor(() -> GameCanvas.screenState != 4);
        assertEquals(0, GameCanvas.screenState);
        play();
        assertFalse(GameCanvas.player.dead);
    }
}
