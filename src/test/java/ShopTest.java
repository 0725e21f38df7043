/*
 * Tests the SMS store, the activation gate and the revive offer with key codes sent to the running
 * game. A send is only paid while the emulator's static Connection.paid flag is set, so a test
 * that sets it resets it in a finally block. play() is the shared entry point, also used by other
 * test classes, and leaves the game in state 4 with the store hidden.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The SMS store, the activation gate and the revive offer, driven by keys in the running game. */
public class ShopTest {
    /**
     * The key codes the tests send for the left and right soft keys.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** The game in play, with the store closed. */
    static void play() throws Exception {
        StartTest.start();
        // The store is hidden so no offer covers play.
        ShopScreen.hide();
        // Waits until every logo has been shown.
        Drive.until(() -> GameCanvas.currentLogo >= GameCanvas.logoCount, 6000);
        if (GameCanvas.screenState != 4) {
            // Key 5 leaves the start screen for play when it is not already in state 4.
            Drive.tap(Canvas.KEY_NUM5);
            Drive.until(() -> GameCanvas.screenState == 4, 6000);
        }
        assertEquals(4, GameCanvas.screenState);
    }

    /** Opens the pack list and sends pack 0 (gold) once. */
    private static void sendGoldPack() throws Exception {
        ShopScreen.openShop();
        // Popup kind 4 is the pack list.
        Drive.until(() -> GameState.popupKind == 4, 6000);
        Drive.tap(Canvas.KEY_NUM5);
        String text = (String) Drive.get(ShopScreen.class, null, "infoText");
        // The info text must contain each expected piece and no "null" from a piece left unset.
        assertTrue(text, text.indexOf("SMS Paradise") > 0 && text.indexOf("010-62045699") > 0 && text.indexOf("ph\u00ed2Nh") > 0 && text.indexOf("null") < 0);
        Drive.tap(SOFT_LEFT);
        // -1 means no result yet, so this waits for the send to finish.
        Drive.until(() -> ShopScreen.sendResult != -1, 6000);
    }

    @Test
    public void anUnpaidPackGrantsNothing() throws Exception {
        play();
        int gold = GameCanvas.player.coins;
        sendGoldPack();
        // With paid unset, the send ends with -3 and no gold.
        assertEquals(-3, ShopScreen.sendResult);
        assertEquals(gold, GameCanvas.player.coins);
        Drive.tap(SOFT_RIGHT);
        Drive.tap(SOFT_RIGHT);
        // Two presses of the right soft key close the store, and the test waits for redraw to
        // clear.
        Drive.until(() -> !ShopScreen.redraw, 6000);
        assertFalse(ShopScreen.redraw);
    }

    @Test
    public void aPaidGoldPackGrantsGold() throws Exception {
        play();
        int gold = GameCanvas.player.coins;
        org.microemu.cldc.sms.Connection.paid = true;
        try {
            sendGoldPack();
            Drive.until(() -> GameCanvas.player.coins != gold, 6000);
            // A paid gold pack adds 20000.
            assertEquals(gold + 20000, GameCanvas.player.coins);
            Drive.tap(Canvas.KEY_NUM5);
            Drive.until(() -> !ShopScreen.redraw, 6000);
        } finally {
            // Reset even on failure, so later sends stay unpaid.
            org.microemu.cldc.sms.Connection.paid = false;
        }
    }

    @Test
    public void theLockedGateOffersActivationAndDecliningSendsTheHeroBack() throws Exception {
        play();
        // pendingFlag is set while the gate is locked, and it stays set after declining.
        assertTrue(GameCanvas.pendingFlag);
        Drive.until(() -> GameCanvas.levelSlot == 2, 6000);
        Unit exit = Unit.units[Player2.exitIndex];
        GameCanvas.player.setPosition(exit.posX, exit.posY + 8);
        // Standing 8 below the exit raises the store with item 9, the activation offer.
        Drive.until(() -> ShopScreen.redraw && ShopScreen.selectedItem == 9, 6000);
        assertTrue(ShopScreen.redraw);
        Drive.tap(SOFT_RIGHT);
        Drive.until(() -> !ShopScreen.redraw, 6000);
        assertEquals(2, GameCanvas.levelSlot);
        // Declining puts the hero back at 160, 254 in the same level.
        assertEquals(160, GameCanvas.player.sprite.posX);
        assertEquals(254, GameCanvas.player.sprite.posY);
        assertTrue(GameCanvas.pendingFlag);
    }

    @Test
    public void deathOffersARevivalAndDecliningEndsPlay() throws Exception {
        play();
        // No bonus points are left, so death goes to the offer.
        GameCanvas.bonusPoints = 0;
        // Damage of hp + 1 takes the hero below zero.
        GameCanvas.player.applyDamage(GameCanvas.player.hp + 1);
        Drive.until(() -> ShopScreen.redraw, 6000);
        // Item 8 is the revival offer.
        assertEquals(8, ShopScreen.selectedItem);
        Drive.tap(SOFT_RIGHT);
        Drive.until(() -> GameCanvas.screenState != 4, 6000);
        assertEquals(0, GameCanvas.screenState);
        // Playing again from the start screen gives a living hero.
        play();
        assertFalse(GameCanvas.player.dead);
    }
}
