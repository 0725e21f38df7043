import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.Test;

/** Buying from the shopkeeper and the blacksmith's enhancement. */
public class TradeTest {

    @AfterClass
    public static void freshGame() throws Exception {
        Drive.newGame();
    }

    @Test
    public void theShopkeeperRefusesWhatTheHeroCannotPayForAndSellsWhatHeCan() throws Exception {
        Drive.newGame();
        Player2 p = GameCanvas.player;
        p.coins = 30;
        MenuTest.talkTo(1);
        MenuTest.closeHint();
        assertTrue(GameState.shopActive);
        Drive.frames(2);
        String[] hint = (String[]) Drive.get(TextLayout.class, GameState.slots[0], "lines");
        for (int i = 0; i < hint.length; i++) {
            assertTrue("the key hint shows no markup: " + hint[i], hint[i].indexOf('`') < 0 && hint[i].indexOf('\u00ab') < 0);
        }
        Drive.tap(Drive.DOWN); // the goods: the first is the small HP potion, 20 gold
        Drive.tap(Drive.FIRE); // how many?
        Drive.tap(Drive.RIGHT); // 2: 40 gold
        MenuPagesTest.notice();
        Drive.tap(Drive.FIRE);
        assertEquals("not enough gold", GameCanvas.labels[12], MenuPagesTest.notice());
        assertEquals(30, p.coins);
        assertEquals(0, p.countItems(0, 0));
        Drive.tap(Drive.LEFT); // 1: 20 gold
        Drive.tap(Drive.FIRE);
        assertEquals(10, p.coins);
        assertEquals(1, p.countItems(0, 0));
        for (int i = 0; i < 3 && GameState.shopActive; i++) {
            Drive.tap(Drive.BACK);
        }
        assertFalse(GameState.shopActive);
    }

    @Test
    public void aShopkeeperSellsThePageHisDataNamesAtThePriceItsTooltipShows() throws Exception {
        Drive.newGame();
        Player2 p = GameCanvas.player;
        p.coins = 5000;
        Drive.pause();
        Unit npc = Drive.unit(2, 4, 1); // the second shopkeeper sells page 1
        Drive.place(npc.posX, npc.posY + 35, 0);
        Drive.resume();
        Drive.tap(Drive.FIRE);
        MenuTest.closeHint();
        assertEquals(1, GameState.shopPage);
        assertEquals(1002, GameState.pageItems[5]);
        Drive.tap(Drive.DOWN);
        for (int i = 0; i < 5; i++) {
            Drive.tap(Drive.RIGHT);
        }
        Drive.frames(2);
        int price = ItemData.getPrice(1, 2);
        String tip = String.join("\n", (String[]) Drive.get(TextLayout.class, GameState.slots[0], "lines"));
        assertTrue(tip, tip.indexOf("Gi\u00e1:" + price) >= 0);
        Drive.tap(Drive.FIRE); // how many? 1
        Drive.tap(Drive.FIRE);
        assertEquals(5000 - price, p.coins);
        assertEquals(1, p.countItems(1, 2));
        for (int i = 0; i < 3 && GameState.shopActive; i++) {
            Drive.tap(Drive.BACK);
        }
        assertFalse("no price line outside the shop", GameState.showPrice);
    }

    @Test
    public void theSmithsEnhanceRaisesOrLowersTheItemUsesUpTheStoneAndSaves() throws Exception {
        Drive.newGame();
        Player2 p = GameCanvas.player;
        p.grantItem(1, 0, 1); // bag 0: the wooden sword, grade 1
        ItemData sword = p.getItem(0);
        sword.setEnhanceLevel(16);
        p.grantItem(6, 20, 1); // bag 1: the stone of grade 100 always succeeds
        enhance();
        assertEquals(17, sword.enhanceLevel);
        assertEquals("the stone is used up", 0, p.countItems(6, 20));
        p.grantItem(6, 11, 1); // a stone of grade 1: 80 - 17 * 5 + 0 is below 5, so 5 of 0..100
        enhance();
        assertEquals("a failure lowers it", 16, sword.enhanceLevel);
        assertEquals(0, p.countItems(6, 11));
        Drive.pause();
        GameCanvas.instance.loadGame();
        assertEquals("the save holds the result", 16, GameCanvas.player.getItem(0).enhanceLevel);
    }

    /** Bag slot 0 enhanced with the stone in slot 1 through the smith's view; the roll is 48. */
    private static void enhance() throws Exception {
        MenuTest.talkTo(3);
        MenuTest.closeHint();
        assertTrue(GameState.smithActive);
        Drive.tap(Drive.FIRE); // pick the item
        Drive.tap(Drive.FIRE); // slot 0
        Drive.tap(Drive.FIRE); // yes
        Drive.tap(Drive.FIRE); // pick the stone
        Drive.tap(Drive.RIGHT); // slot 1
        Drive.tap(Drive.FIRE);
        // Seed 10: the next thirty rolls of 0..100 are all above 5 (the first is 48).
        Field f = GameCanvas.class.getDeclaredField("random");
        f.setAccessible(true);
        ((Random) f.get(null)).setSeed(10);
        Drive.tap(Drive.FIRE); // yes: the roll
        ItemsTest.dismiss();
        ItemsTest.dismiss();
        assertFalse("the view is closed", GameState.smithActive);
    }
}
