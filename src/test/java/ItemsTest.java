/*
 * Checks items through the running game's menus, mostly by pressing the same keys a player would.
 * Covered are chests, how the bag takes new items, equipping, selling, crafting, dismantling and
 * setting gems. Tests grant items and set the static material counts directly. They then navigate
 * with taps through openBag, the shop or the crafting tab, and read the bag, equipment slots and
 * coins back. Each test starts a new game, and most close the menu at the end so that the next
 * test's key path starts from the play screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.Test;

/** Chests, the bag, equipping, selling, crafting, dismantling and inlaying. */
public class ItemsTest {

    /** Leaves a fresh game for the tests that run after these. */
    @AfterClass
    public static void freshGame() throws Exception {
        Drive.newGame();
    }

    /** Pause menu, item tab, down to the first bag cell. */
    static void openBag() {
        // The menu key opens the pause menu and RIGHT moves to the item tab. Three DOWN taps then
        // reach the first bag cell.
        Drive.tap(Drive.MENU);
        Drive.tap(Drive.RIGHT);
        for (int i = 0; i < 3; i++) {
            Drive.tap(Drive.DOWN);
        }
    }

    static void closeMenu() {
        // BACK is tapped at most four times, stopping as soon as the menu has closed.
        for (int i = 0; i < 4 && GameCanvas.menuOpen; i++) {
            Drive.tap(Drive.BACK);
        }
    }

    /** Any key closes a result popup. */
    static void dismiss() {
        // Key 9 is used because it is none of Drive's movement, fire or menu keys.
        Drive.tap(Canvas.KEY_NUM9);
    }

    @Test
    public void aChestGivesItsItemOnceAndStaysShutWhileTheBagIsFull() throws Exception {
        Drive.newGame();
        Drive.pause();
        Player2 p = GameCanvas.player;
        // The chest is the kind-4 unit whose attribute 2 holds 3001. The hero stands 35 below it,
        // facing direction 0.
        Unit chest = Drive.unit(4, 2, 3001);
        Drive.place(chest.posX, chest.posY + 35, 0);
        // compactItems gives the number of free bag slots, so this grant fills every one of them.
        assertTrue(p.grantItem(1, 0, p.compactItems()));
        Drive.resume();
        Drive.tap(Drive.FIRE);
        assertEquals("a full bag takes nothing", 0, p.countItems(3, 1));
        // animState 0 is the shut chest and 1 the open one.
        assertEquals("and the chest stays shut", 0, chest.animState);
        // Emptying slot 0 makes room for the chest's item.
        p.removeItem(0);
        Drive.tap(Drive.FIRE);
        assertEquals(1, p.countItems(3, 1));
        assertEquals("the chest is open", 1, chest.animState);
        // A third press at the open chest adds nothing.
        Drive.tap(Drive.FIRE);
        assertEquals("only once", 1, p.countItems(3, 1));
    }

    @Test
    public void grantItemStacksConsumablesStoresMaterialsAndRefusesWhenFull() throws Exception {
        Drive.newGame();
        Player2 p = GameCanvas.player;
        // free is the number of empty bag slots before any grant.
        int free = p.compactItems();
        assertTrue(p.grantItem(0, 0, 2));
        assertTrue(p.grantItem(0, 0, 3));
        // 2 and then 3 of the same consumable join into one stack of 5, which uses one slot.
        assertEquals("one stack of 5", 5, p.getItem(p.indexOfItem(0)).quantity);
        assertEquals(free - 1, p.compactItems());
        // The material count is zeroed so that the 4 granted show up exactly.
        Player2.materialCounts[0][0] = 0;
        assertTrue(p.grantItem(0, 5, 4));
        assertEquals("materials go to the store", 4, Player2.materialCounts[0][0]);
        // Two pieces of equipment take two slots, which makes three slots used in all.
        assertTrue(p.grantItem(1, 0, 2));
        assertEquals("equipment takes a slot each", free - 3, p.compactItems());
        // A grant that cannot fit whole adds nothing and returns false.
        assertFalse("no room for all: nothing", p.grantItem(1, 0, free));
        assertEquals(free - 3, p.compactItems());
        // Fills exactly the slots that are left.
        assertTrue(p.grantItem(1, 0, free - 3));
        assertFalse("a full bag takes no new item", p.grantItem(0, 1, 1));
        assertTrue("but joins a stack it holds", p.grantItem(0, 0, 1));
        assertEquals(6, p.countItems(0, 0));
        assertTrue("and materials", p.grantItem(0, 5, 1));
    }

    @Test
    public void equippingFromTheItemTabNeedsTheItemsLevel() throws Exception {
        Drive.newGame();
        Player2 p = GameCanvas.player;
        p.grantItem(1, 1, 1);
        ItemData sword = p.getItem(0);
        // The sword's required level is above the hero's current level.
        assertTrue(sword.requiredLevel > p.power);
        openBag();
        // The first FIRE opens the item's actions and the second chooses equip.
        Drive.tap(Drive.FIRE);
        Drive.tap(Drive.FIRE);
        assertNull("below its level it is not equipped", p.getSlotItem(0));
        assertTrue(sword == p.getItem(0));
        int attack = p.getAttackPower();
        p.power = sword.requiredLevel;
        // Raising the level is expected to raise the base attack by 2 for each level above 1.
        attack += 2 * (p.power - 1);
        Drive.tap(Drive.FIRE);
        Drive.tap(Drive.FIRE);
        assertTrue("at its level it is", sword == p.getSlotItem(0));
        // Equipping moves the sword out of bag slot 0.
        assertNull(p.getItem(0));
        assertEquals("and adds its attack", attack + sword.getEffectValueAt(0), p.getAttackPower());
        closeMenu();
    }

    @Test
    public void sellingInTheShopPaysTheSellPriceTimesTheCount() throws Exception {
        Drive.newGame();
        Player2 p = GameCanvas.player;
        p.grantItem(0, 0, 3);
        int coins = p.coins;
        int price = Player2.sellPrice(p.getItem(0));
        assertTrue(price > 0);
        // Talking to character 1 opens the shop, as the next assert checks.
        MenuTest.talkTo(1);
        MenuTest.closeHint();
        assertTrue(GameState.shopActive);
        Drive.tap(Drive.RIGHT); // the bag side
        Drive.tap(Drive.DOWN);
        Drive.tap(Drive.FIRE); // sell, cancel
        Drive.tap(Drive.FIRE); // sell: how many?
        Drive.tap(Drive.RIGHT); // 2
        Drive.tap(Drive.FIRE);
        // Two items sold pay twice the sell price, and one of the three stays in the bag.
        assertEquals(coins + 2 * price, p.coins);
        assertEquals(1, p.countItems(0, 0));
        // BACK is tapped at most three times, until the shop has closed.
        for (int i = 0; i < 3 && GameState.shopActive; i++) {
            Drive.tap(Drive.BACK);
        }
    }

    @Test
    public void craftingTakesTheMaterialsAndGivesTheItemOnlyWhenAllAreThere() throws Exception {
        Drive.newGame();
        Player2 p = GameCanvas.player;
        // Recipe 1 of page 0 (stone 6011): sa thach (0032) x2 and dong (0005) x1, each taken twice.
        Player2.materialCounts[3][0] = 4;
        // Two of this material and four of the other are exactly enough for two crafts.
        Player2.materialCounts[0][0] = 2;
        // From the pause menu, two LEFT taps reach the crafting tab and two DOWN taps reach the
        // recipe.
        Drive.tap(Drive.MENU);
        Drive.tap(Drive.LEFT);
        Drive.tap(Drive.LEFT); // the crafting tab
        Drive.tap(Drive.DOWN);
        Drive.tap(Drive.DOWN);
        // The first FIRE picks the recipe and the second confirms it. The result popup is then
        // dismissed.
        Drive.tap(Drive.FIRE);
        Drive.tap(Drive.FIRE);
        dismiss();
        assertEquals(0, Player2.materialCounts[3][0]);
        assertEquals(0, Player2.materialCounts[0][0]);
        int made = p.countItems(6, 11);
        assertTrue("the stone is made", made >= 1);
        // Only the first material is refilled, so the second craft is short of the other one.
        Player2.materialCounts[3][0] = 4;
        Drive.tap(Drive.FIRE);
        Drive.tap(Drive.FIRE);
        dismiss();
        assertEquals("short of one material nothing is taken", 4, Player2.materialCounts[3][0]);
        assertEquals(0, Player2.materialCounts[0][0]);
        assertEquals("nor made", made, p.countItems(6, 11));
        closeMenu();
    }

    @Test
    public void dismantlingGivesBackTheRecipesMaterials() throws Exception {
        Drive.newGame();
        Player2 p = GameCanvas.player;
        p.grantItem(1, 0, 1); // wooden sword: dong x2, sa thach x1
        // Both stores are zeroed so the materials given back can be counted exactly.
        Player2.materialCounts[0][0] = 0;
        Player2.materialCounts[3][0] = 0;
        openBag();
        // FIRE opens the sword's actions and DOWN moves to dismantle. FIRE chooses it and a last
        // FIRE answers yes.
        Drive.tap(Drive.FIRE);
        Drive.tap(Drive.DOWN); // dismantle
        Drive.tap(Drive.FIRE);
        Drive.tap(Drive.FIRE); // yes
        dismiss();
        assertEquals(0, p.countItems(1, 0));
        // Dismantling gives two of one material and one of the other, matching the sword's recipe.
        assertEquals(2, Player2.materialCounts[0][0]);
        assertEquals(1, Player2.materialCounts[3][0]);
        closeMenu();
    }

    @Test
    public void aGemGoesIntoAnEmptyGrooveOnly() throws Exception {
        Drive.newGame();
        Player2 p = GameCanvas.player;
        // The gem lands in bag slot 0 and the helmet in slot 1.
        p.grantItem(6, 0, 1);
        p.grantItem(3, 1, 1);
        ItemData helmet = p.getItem(1);
        openBag();
        // FIRE opens the gem's actions and FIRE chooses inlay. RIGHT moves to the helmet, FIRE
        // picks it and FIRE answers yes.
        Drive.tap(Drive.FIRE);
        Drive.tap(Drive.FIRE); // inlay: pick the target
        Drive.tap(Drive.RIGHT);
        Drive.tap(Drive.FIRE);
        Drive.tap(Drive.FIRE); // yes
        dismiss();
        assertEquals("the gem is set", 6000, helmet.gemId);
        assertEquals("and used up", 0, p.countItems(6, 0));
        // A second gem is tried on the same helmet along the same key path.
        p.grantItem(6, 3, 1);
        Drive.tap(Drive.LEFT);
        Drive.tap(Drive.FIRE);
        Drive.tap(Drive.FIRE);
        Drive.tap(Drive.RIGHT);
        Drive.tap(Drive.FIRE);
        Drive.tap(Drive.FIRE);
        // The refused inlay leaves the menu in mode 29, still picking a target.
        assertEquals("still picking a target", 29, GameState.activeMode);
        assertEquals("a set groove takes no other gem", 6000, helmet.gemId);
        assertEquals(1, p.countItems(6, 3));
        closeMenu();
    }
}
