/*
 * Drives the one running game through Drive to check three combat behaviours: the burn a passive
 * skill leaves on a struck monster, a monster's chase of the hero and its walk home, and the
 * hero's fall with a revive pill. Each test starts a new game and pauses it, so the loop only
 * shows the start screen while fields are set. It then resumes play and waits with bounded polls
 * for the state it expects. Fields are read and written directly on the live controllers and
 * player, so the tests share that state and depend on each one starting with a new game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

/** A passive skill's timed effect, the monsters' chase and return, the hero's fall. */
public class CombatEffectsTest {

    @AfterClass
    public static void freshGame() throws Exception {
        // Cleared before the new game because the fall test sets it to 1 and may stop before the
        // pill is used.
        GameCanvas.bonusPoints = 0;
        Drive.newGame();
    }

    @Test
    public void theLearnedBurnSetsAStruckMonsterAlightAndItBurnsEveryTwoSecondsUntilItsTicksEnd() throws Exception {
        Drive.newGame();
        Drive.pause();
        UnitController c = GameCanvas.controllers[0];
        Player2 p = GameCanvas.player;
        // A long cooldown keeps the monster from acting, so the only HP change comes from the
        // hero's strikes.
        c.cooldown = 30000;
        p.skillLevels[3] = 1; // passive (no MP cost): combat id 4, the burn
        // The hero stands 30 below the monster, facing direction 0, within reach of his strike.
        Drive.place(c.unit.posX, c.unit.posY + 30, 0);
        Drive.resume();
        int hp = c.hp;
        // The loop stops at the first tap that lowers HP, so dealt is the damage of exactly one
        // hit.
        for (int i = 0; i < 20 && c.hp == hp; i++) {
            Drive.tap(Drive.FIRE);
        }
        Drive.pause();
        int dealt = hp - c.hp;
        assertTrue("a strike lands", dealt > 0);
        // The burn may sit in either of the two effect slots; if slot 0 does not hold it, slot 1
        // is taken and the next assert checks it.
        final int slot = c.effectData[0][0] == 103 ? 0 : 1;
        assertEquals("the burn, effect 103", 103, c.effectData[slot][0]);
        // Thirty percent of the hit, rounded down but at least 1: a hit of 17 gives 5, and a hit
        // of 3 gives 0, which becomes 1.
        final int burn = Math.max(1, dealt * 30 / 100);
        assertEquals("30% of the hit", burn, c.effectData[slot][1]);
        assertEquals("5 ticks", 5, c.effectTimers[slot][0]);

        // Two ticks are left, so the test sees exactly two burns and then the slot clearing. The
        // tick clock restarts now, so the first burn is due 2 s later.
        c.effectTimers[slot][0] = 2;
        long start = System.currentTimeMillis();
        c.effectTimers[slot][1] = start;
        final int before = c.hp;
        // screenState is set directly rather than through Drive.resume, so no frames pass between
        // the timer restart and the wait.
        GameCanvas.screenState = 4;
        assertTrue(Drive.until(() -> c.hp < before, 4000));
        long first = System.currentTimeMillis();
        assertTrue("not before 2 s: " + (first - start), first - start >= 2000);
        assertEquals(before - burn, c.hp);
        assertTrue(Drive.until(() -> c.hp < before - burn, 4000));
        long second = System.currentTimeMillis();
        // first is taken when the poll notices the drop, which can be slightly after the burn
        // itself, so the second gap is allowed to read a little under 2 s.
        assertTrue("2 s apart: " + (second - first), second - first >= 1900);
        assertEquals(before - 2 * burn, c.hp);
        assertTrue("the spent slot is cleared", Drive.until(() -> c.effectData[slot][0] == 0, 1000));
        // HP is unchanged after the slot clears: no third burn follows the two remaining ticks.
        assertEquals(before - 2 * burn, c.hp);
    }

    @Test
    public void aMonsterChasesTheHeroInItsRangeAndWalksHomeWhenHeLeavesIt() throws Exception {
        Drive.newGame();
        Drive.pause();
        final UnitController c = GameCanvas.controllers[0];
        // Only controller 0 keeps its own cooldown; every other monster is held still so that none
        // of them interferes.
        for (int i = 1; i < GameCanvas.controllers.length; i++) {
            if (GameCanvas.controllers[i] != null) {
                GameCanvas.controllers[i].cooldown = 30000;
            }
        }
        final Player2 p = GameCanvas.player;
        // aimX and aimY serve as the monster's home; at the start they equal its position.
        final int homeX = c.aimX, homeY = c.aimY;
        assertEquals(c.unit.posX, homeX);
        Drive.place(homeX, homeY + 60, 0); // 60: within its range of 80
        Drive.resume();
        // Closing to under 45 px counts as coming at him.
        assertTrue("it comes at him", Drive.until(() -> dist(c.unit.posX - p.sprite.posX, c.unit.posY - p.sprite.posY) < 45, 6000));
        assertSame(p, c.target);
        Drive.place(240, 560, 0); // out of range
        assertTrue("it gives up", Drive.until(() -> c.target == null, 8000));
        // Within 5 px of the home point counts as back home.
        assertTrue("at home: " + c.unit.posX + "," + c.unit.posY, dist(c.unit.posX - homeX, c.unit.posY - homeY) <= 5);
    }

    /**
     * Straight-line distance, rounded down to a whole pixel.
     */
    private static int dist(int dx, int dy) {
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    @Test
    public void theHeroFallsAtZeroHpAndARevivePillStandsHimUpWhereHeFell() throws Exception {
        Drive.newGame();
        Drive.pause();
        final Player2 p = GameCanvas.player;
        UnitController c = GameCanvas.controllers[0];
        c.agility = 100; // every hit lands
        // One revive pill.
        GameCanvas.bonusPoints = 1;
        GameCanvas.defeatFlag = false;
        // At 1 HP and 0 MP, any landed hit should leave him at 0 HP.
        p.hp = 1;
        p.mp = 0;
        int x = p.sprite.posX, y = p.sprite.posY;
        // The strike is applied directly while the game is paused, so no other frame runs before
        // the checks.
        p.applyAttackEffects(c);
        assertEquals(0, p.hp);
        assertTrue(p.dead);
        assertTrue("the defeat flag", GameCanvas.defeatFlag);
        Drive.resume();
        // The revive happens on play frames, within 2 s of resuming.
        assertTrue(Drive.until(() -> !p.dead, 2000));
        assertEquals("the pill is used", 0, GameCanvas.bonusPoints);
        assertFalse(GameCanvas.defeatFlag);
        // He stands up with full HP and MP, at the spot where he fell, and play continues without
        // the revive offer.
        assertEquals(p.getMaxHpLimit(), p.hp);
        assertEquals(p.getMaxMpTotal(), p.mp);
        assertEquals(x, p.sprite.posX);
        assertEquals(y, p.sprite.posY);
        assertEquals("play goes on", 4, GameCanvas.screenState);
        assertFalse("no revive offer", ShopScreen.redraw);
    }
}
