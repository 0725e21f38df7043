/*
 * Checks the hero's strikes and the monsters' strikes through the running game, plus two formulas
 * called directly. The formulas are the damage range of a landed hit and experience with its level
 * gains. Tests pause the game to set fields, place the hero next to a monster and resume it. They
 * then drive the fire key or watch frames one at a time within a time limit. The boss test reads
 * the game's private shots list through reflection. Because it holds the live list, it sees each
 * shot appear, move and vanish frame by frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Test;

/** Configured monsters, the hero's strike, experience, and the monsters' strikes. */
public class CombatTest {

    /** Leaves a fresh game for the tests that run after these. */
    @AfterClass
    public static void freshGame() throws Exception {
        // Called once after all tests in this class.
        Drive.newGame();
    }

    @Test
    public void heroStrikesAConfiguredMonsterDeadAndGainsALevel() throws Exception {
        Drive.newGame();
        Drive.pause();
        UnitController c = GameCanvas.controllers[0];
        // A configured monster starts at full HP, with positive attack and defence.
        assertTrue("HP", c.getMaxHpLimit() > 0 && c.hp == c.getMaxHpLimit());
        assertTrue("attack", c.getAttackPower() > 0);
        assertTrue("defence", c.getDefensePower() > 0);
        Player2 p = GameCanvas.player;
        // Experience is set one point short of the level-2 threshold, so the monster's reward
        // completes the level.
        p.experience = p.computeExperience(2) - 1;
        int exp = p.experience;
        // deathEffect is the experience the monster gives when it dies.
        int reward = c.deathEffect;
        c.cooldown = 30000; // the monster stands still for the test
        Drive.place(c.unit.posX, c.unit.posY + 30, 0);
        Drive.resume();
        int hp = c.hp;
        boolean hurt = false;
        // Up to 40 taps; hurt records whether any tap lowered the monster's HP.
        for (int i = 0; i < 40 && !c.dead; i++) {
            Drive.tap(Drive.FIRE);
            hurt |= c.hp < hp;
        }
        assertTrue("the fire key lowers the monster's HP", hurt);
        // Two more frames let the death take effect and hide the unit before the checks.
        Drive.frames(2);
        assertTrue("the monster dies", c.dead && c.unit.hidden);
        assertEquals("its experience", exp + reward, p.experience);
        assertEquals("and the level it completes", 2, p.power);
    }

    @Test
    public void aMonsterInReachStrikesTheHeroAndHurtsHim() throws Exception {
        Drive.newGame();
        Drive.pause();
        UnitController c = GameCanvas.controllers[0];
        Player2 p = GameCanvas.player;
        // The hero stands 10 below the monster, within its reach.
        Drive.place(c.unit.posX, c.unit.posY + 10, 0);
        // inRange is used as a strike marker: the loop counts each frame that sets it, then clears
        // it again.
        p.inRange = false;
        int strikes = 0;
        Drive.resume();
        long end = System.currentTimeMillis() + 6000;
        // The loop ends at the first loss of HP or after 6 s.
        while (p.hp == p.getMaxHpLimit() && System.currentTimeMillis() < end) {
            Drive.frames(1);
            if (p.inRange) {
                strikes++;
                p.inRange = false;
            }
        }
        assertTrue("the monster strikes", strikes > 0 || p.hp < p.getMaxHpLimit());
        // The message reports the hit chance as agility less resistance, out of 100, so that a
        // miss streak can be read from the failure.
        assertTrue("its strikes land: " + strikes + " strikes, hit chance "
                + (c.getAgility() - p.getResistance()) + " of 100", p.hp < p.getMaxHpLimit());
    }

    /** The boss's strike launches a shot that flies to the hero and hurts him. */
    @Test
    public void eachStrikeOfTheBossLaunchesOneShotThatFliesToTheHeroAndHurtsHim() throws Exception {
        Drive.newGame();
        Drive.pause();
        UnitController boss = null;
        // The boss is the controller whose unit has kind 17.
        for (int i = 0; i < GameCanvas.controllers.length; i++) {
            UnitController c = GameCanvas.controllers[i];
            if (c != null && c.unit.kind == 17) {
                boss = c;
            } else if (c != null) {
                c.cooldown = 30000; // the others stand still
            }
        }
        boss.agility = 100; // every hit lands
        Player2 p = GameCanvas.player;
        // This is the game's own Vector, so the loop below sees shots as they are added and
        // removed.
        Vector shots = (Vector) Drive.get(GameCanvas.class, null, "shots");
        Drive.resume();
        final Unit h = p.sprite, b = boss.unit;
        // Holding UP walks the hero up until he is within 70 px below the boss, for at most 20 s.
        StartTest.press(Drive.UP); // the hero walks up to the boss, who stands above him
        boolean near = Drive.until(() -> h.posY <= b.posY + 70, 20000);
        StartTest.release(Drive.UP);
        assertTrue("he walks up to it", near);
        Drive.pause();
        Drive.place(b.posX, b.posY + 60, 0); // in line below it, so its shots fly to him
        // Clears any shots launched during the walk, so every shot seen from here on is counted.
        shots.removeAllElements();
        boss.hasTarget = false; // no shot of a strike before the count
        p.inRange = false;
        Drive.resume();
        HashSet<Object> launched = new HashSet<>();
        // popups holds the previous slotIndex; a change shows that a new popup appeared on that
        // frame.
        int strikes = 0, popups = p.slotIndex;
        boolean flew = false, landed = false;
        long end = System.currentTimeMillis() + 10000;
        while (!landed && System.currentTimeMillis() < end) {
            int hp = p.hp;
            // The oldest shot and its y coordinate are taken before the frame so they can be
            // compared after it.
            Object[] shot = shots.isEmpty() ? null : (Object[]) shots.elementAt(0);
            int y = shot == null ? 0 : ((int[]) shot[0])[1];
            Drive.frames(1);
            boolean struck = p.inRange;
            p.inRange = false;
            strikes += struck ? 1 : 0;
            // The set gathers every distinct shot object seen, which gives the number of launches.
            launched.addAll(shots);
            // A shot still in the list has moved if its y grew, that is, downward toward the hero.
            if (shot != null && shots.contains(shot)) {
                flew |= ((int[]) shot[0])[1] > y; // down, toward the hero
            } else if (shot != null && ((int[]) shot[0])[3] < 160 && !struck) {
                assertTrue("the shot hurts the hero", p.hp < hp);
                assertTrue("with its popup", p.slotIndex != popups);
                landed = true;
            }
            popups = p.slotIndex;
        }
        int launches = launched.size();
        assertTrue("a shot lands: " + launches + " launched in " + strikes + " strikes", landed);
        assertTrue("it flies", flew);
        // Each strike launches one shot. The last strike's shot may not be in the list yet when
        // the loop ends, so launches may be one fewer than strikes.
        assertTrue("one shot a strike: " + launches + " in " + strikes, launches <= strikes && launches >= strikes - 1);
    }

    @Test
    public void aLandedHitTakesAttackLessDefenceAndACriticalMultipliesIt() throws Exception {
        Drive.newGame();
        Drive.pause();
        UnitController c = GameCanvas.controllers[0];
        Player2 p = GameCanvas.player;
        c.agility = 100; // every hit lands
        c.attackPower = 50;
        c.accuracy = 0; // no roll is below accuracy 0: no critical
        int def = p.getDefensePower();
        // A landed hit takes between 80% and 100% of the attack, less defence. With a defence of
        // 10, for example, it costs 30 to 40 HP.
        assertHit(p, c, 50 * 80 / 100 - def, 50 - def);
        c.accuracy = 101; // every roll is critical
        // A critical scales both bounds by the critical rate as a percent.
        assertHit(p, c, (50 * 80 / 100 - def) * c.getCritRate() / 100, (50 - def) * c.getCritRate() / 100);
        c.accuracy = 0;
        c.attackPower = 1; // below the defence: a graze of 1 .. power / 5 + 1
        // When the attack is below the defence, the graze still costs 1 to power / 5 + 1 HP.
        assertHit(p, c, 1, c.power / 5 + 1);
        Drive.resume();
    }

    private static void assertHit(Player2 p, UnitController c, int min, int max) {
        // HP is reset to its maximum before each hit, so that the loss equals that one hit.
        p.hp = p.getMaxHpLimit();
        p.applyAttackEffects(c);
        int lost = p.getMaxHpLimit() - p.hp;
        assertTrue(lost + " in " + min + ".." + max, lost >= min && lost <= max);
    }

    @Test
    public void experienceIsMultipliedAndMayRaiseSeveralLevels() throws Exception {
        Drive.newGame();
        Player2 p = GameCanvas.player;
        int points = p.statPoints, skills = p.skillPoints;
        GameCanvas.limitA = 2;
        try {
            // With limitA at 2 the 60 points are doubled, and addExp returns the 120 actually
            // added.
            assertEquals(120, p.addExp(60));
        } finally {
            // Restored even if the assert fails, so that later tests get experience unmultiplied.
            GameCanvas.limitA = 1;
        }
        assertEquals(120, p.experience);
        assertEquals("40 reaches level 2 and 120 level 3", 3, p.power);
        // The two levels gained give 10 stat points and 2 skill points, that is 5 and 1 per level.
        assertEquals(points + 10, p.statPoints);
        assertEquals(skills + 2, p.skillPoints);
        // Twice the level-99 threshold would pass it, yet the level stays at 99.
        p.addExp(p.computeExperience(99) * 2);
        assertEquals("the level stops at 99", 99, p.power);
    }
}
