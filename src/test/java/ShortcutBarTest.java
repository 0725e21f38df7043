/*
 * Tests the shortcut bar in play: keys 1, 3, 7 and 9 use the four links of the current group, and
 * key 0 switches between the two groups. Items share one timer, and a linked skill spends MP and
 * then cools down. A stamina shield absorbs hits until it breaks. Player2.shortcutLinks is static,
 * so the class resets it and starts a new game when done.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.Test;

/** The shortcut bar in play, keys 1, 3, 7, 9 and 0. */
public class ShortcutBarTest {

    @AfterClass
    public static void freshGame() throws Exception {
        Player2.shortcutLinks = new int[8][2];
        Drive.newGame();
    }

    @Test
    public void barKeysUseLinkedItemsOnTheSharedTimerAndALinkedSkillForMpAndCooldown() throws Exception {
        Drive.newGame();
        Drive.pause();
        final Player2 p = GameCanvas.player;
        p.grantItem(0, 0, 2); // bag 0: two small HP potions, +50
        p.grantItem(0, 2, 1); // bag 1: a small MP potion, +30
        // Each pair is a link type and an index: type 2 is a bag slot and type 1 a skill; entries
        // 0 to 3 are keys 1, 3, 7 and 9 of group 0, and entries 4 to 7 are group 1.
        Player2.shortcutLinks = new int[][] {{2, 0}, {2, 1}, {0, 0}, {0, 0}, {1, 0}, {0, 0}, {0, 0}, {0, 0}};
        p.skillLevels[0] = 1; // linked in group 1: 5 MP, 1 s cooldown
        UnitController c = GameCanvas.controllers[0];
        // A long cooldown keeps the monster from attacking during the test.
        c.cooldown = 30000;
        // 30 below the monster and facing up, the hero has it in reach.
        Drive.place(c.unit.posX, c.unit.posY + 30, 0);
        p.hp = 10;
        p.mp = 0;
        // timerPaused true means no item timer is running, so the first item can be used.
        ItemData.timerPaused = true;
        Drive.resume();
        StartTest.press(Canvas.KEY_NUM1);
        StartTest.press(Canvas.KEY_NUM3);
        Drive.frames(3);
        StartTest.release(Canvas.KEY_NUM1);
        StartTest.release(Canvas.KEY_NUM3);
        // 10 + 50 = 60, and one of the two potions is used.
        assertEquals("key 1: slot 0", 60, p.hp);
        assertEquals(1, p.countItems(0, 0));
        // Key 3 is refused because key 1 started the shared timer.
        assertEquals("key 3 waits for the shared timer", 0, p.mp);
        assertEquals(1, p.countItems(0, 2));
        // The wait lasts until the timer is idle again.
        assertTrue(Drive.until(() -> ItemData.timerPaused, 2000));
        Drive.tap(Canvas.KEY_NUM3);
        assertEquals(30, p.mp);
        assertEquals(0, p.countItems(0, 2));

        Drive.tap(Canvas.KEY_NUM0); // the other group
        int hp = c.hp;
        Drive.tap(Canvas.KEY_NUM1);
        // 30 - 5 = 25.
        assertEquals("the skill costs 5 MP", 25, p.mp);
        assertTrue("and strikes the monster in reach", c.hp < hp);
        assertEquals("not the potion of slot 0", 1, p.countItems(0, 0));
        // Using the skill starts its cooldown.
        assertFalse(p.skills[0].ready);
        Drive.tap(Canvas.KEY_NUM1);
        assertEquals("cooling down", 25, p.mp);
        assertTrue(Drive.until(() -> p.skills[0].ready, 2000));
        Drive.tap(Canvas.KEY_NUM1);
        // Once ready, the skill costs 5 again: 25 - 5 = 20.
        assertEquals(20, p.mp);
        // Key 0 switches back to group 0.
        Drive.tap(Canvas.KEY_NUM0);
    }

    @Test
    public void theStaminaShieldFromTheBarStrikesNothingAndAbsorbsHitsUntilItBreaks() throws Exception {
        Drive.newGame();
        Drive.pause();
        final Player2 p = GameCanvas.player;
        Player2.shortcutLinks = new int[][] {{1, 13}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
        p.skillLevels[13] = 1; // skill 14: 30 MP, a shield of levelCost(14, 1) = 200
        UnitController c = GameCanvas.controllers[0];
        c.cooldown = 30000;
        c.agility = 100; // every hit lands
        Drive.place(c.unit.posX, c.unit.posY + 30, 0);
        p.mp = 30;
        p.hp = p.getMaxHpLimit();
        int monsterHp = c.hp;
        Drive.resume();
        Drive.tap(Canvas.KEY_NUM1);
        Drive.pause();
        assertEquals(0, p.mp);
        // The shield's strength is held in stamina.
        assertEquals(200, p.stamina);
        assertEquals("no strike", monsterHp, c.hp);
        // applyAttackEffects lands the monster's hit on the hero.
        p.applyAttackEffects(c);
        assertEquals("absorbed", p.getMaxHpLimit(), p.hp);
        // damageOut is a ring of three, and (slotIndex + 2) % 3 is the slot one behind slotIndex,
        // for example 2 when slotIndex is 0; -1 there marks the absorbed hit.
        assertEquals("drawn as absorbed", -1, p.damageOut[(p.slotIndex + 2) % 3]);
        assertTrue(p.stamina < 200);
        // With 1 stamina left, the next hit breaks the shield to 0.
        p.stamina = 1;
        p.applyAttackEffects(c);
        assertEquals("broken", 0, p.stamina);
        int hp = p.hp;
        p.applyAttackEffects(c);
        assertTrue("hits land again", p.hp < hp);
        // The skill level is reset so later tests start without the shield.
        p.skillLevels[13] = 0;
    }
}
