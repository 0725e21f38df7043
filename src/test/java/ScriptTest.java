/*
 * Tests event scripts run by ScriptProgram: the old man's quest is given, completed by killing its
 * monsters and not given twice, a trigger unit spawns a fight the script waits on, and a
 * hand-built program parks on a query and then waits out a delay. The game runs on its own thread,
 * so closeDialogs polls a condition, answering hint bars with key 5 and sleeping otherwise.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Event scripts: ScriptProgram running ScriptCommand, started by the level's NPCs and triggers. */
public class ScriptTest {

    /** Closes the dialogs a script opens until it has passed them. */
    private static void closeDialogs(java.util.concurrent.Callable<Boolean> until) throws Exception {
        // At most 300 rounds of about 100 ms each; running out does not fail here, so each caller
        // asserts afterwards.
        for (int i = 0; i < 300 && !until.call().booleanValue(); i++) {
            if (GameState.popupKind == 2) {
                Drive.tap(Canvas.KEY_NUM5);
            } else {
                Thread.sleep(100);
            }
        }
    }

    private static void killAll(int kind) throws Exception {
        for (int i = 0; i < GameCanvas.controllers.length; i++) {
            UnitController c = GameCanvas.controllers[i];
            // Skips empty slots and dead controllers; setting hp to 0 leaves the kill itself to
            // the game loop.
            if (c != null && c.unit != null && c.unit.kind == kind && !c.dead) {
                c.hp = 0;
            }
        }
    }

    @Test
    public void theOldMansQuestIsGivenThenCompletedAndRewarded() throws Exception {
        Drive.newGame();
        Player2 hero = GameCanvas.player;
        // Clearing the program lets the wait below see the script that the talk starts.
        GameCanvas.program = null;
        // At 122 facing left (2), the hero is 26 to the right of the plain NPC at 96.
        hero.setPosition(122, 560);
        hero.setFacing(2);
        Drive.tap(Canvas.KEY_NUM5);
        Drive.until(() -> GameCanvas.program != null, 6000);
        // It waits until quest 0 is in the log and the program is parked waiting on it.
        closeDialogs(() -> hero.indexOf(0) >= 0 && GameCanvas.program.isParked());
        assertFalse(hero.quests[hero.indexOf(0)].done);
        int gold = hero.coins;
        // Kind 13 is one of the start area's monster kinds, per LevelTest.
        killAll(13);
        closeDialogs(() -> GameCanvas.program == null);
        assertNull(GameCanvas.program);
        assertTrue(hero.quests[hero.indexOf(0)].done);
        // The reward is 500 gold times GameCanvas.limitB.
        assertEquals(gold + 500 * GameCanvas.limitB, hero.coins);
        assertEquals(0, hero.findSlot(GameState.skillIdOf(0)));
        assertEquals("the rewarded recipe, which a new hero lacks", 0, Player2.ownedFlags[0][4]);

        hero.setPosition(122, 560);
        hero.setFacing(2);
        Drive.tap(Canvas.KEY_NUM5);
        Drive.frames(5);
        // Talking again starts no program, only a greeting in the hint bar.
        assertNull("the done quest is not given again", GameCanvas.program);
        assertEquals("he greets", 2, GameState.popupKind);
        closeDialogs(() -> GameState.popupKind == -1);
        assertTrue(hero.quests[hero.indexOf(0)].done);
    }

    @Test
    public void theAmbushSpawnsAFightTheScriptWaitsFor() throws Exception {
        Drive.newGame();
        GameCanvas.program = null;
        // The unit count is kept so the spawn shows as one more unit.
        int units = Unit.count;
        Unit trigger = null;
        for (int i = 0; i < Unit.count; i++) {
            // Units of kind 3 are the triggers; if there are several, the last one found is used.
            if (Unit.units[i] != null && Unit.units[i].kind == 3) {
                trigger = Unit.units[i];
            }
        }
        trigger.disabled = false;
        // Moving the hero 4 above the enabled trigger fires it.
        GameCanvas.player.setPosition(trigger.posX, trigger.posY - 4);
        closeDialogs(() -> Unit.count > units);
        assertEquals(units + 1, Unit.count);
        // The spawned monster's controller is taken from the last slot of controllers.
        UnitController spawned = GameCanvas.controllers[GameCanvas.controllers.length - 1];
        // One paint onto an off-screen image runs a frame of drawing before the check.
        GameCanvas.instance.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        Thread.sleep(300);
        assertTrue("the script waits on the fight", GameCanvas.program != null && GameCanvas.program.isWaitingForEngine());
        int exp = GameCanvas.player.experience;
        spawned.hp = 0;
        closeDialogs(() -> GameCanvas.program == null);
        // Killing the monster gives experience and lets the script run to its end.
        assertTrue(GameCanvas.player.experience > exp);
    }

    @Test
    public void aQueryHoldsTheProgramUntilItsResultHoldsAndADelayWaits() throws Exception {
        ShopTest.play();
        GameCanvas.screenState = 0;
        // From here the program is run by hand through run() calls.
        GameState.hide();
        Thread.sleep(200);
        ScriptCommand waitDialog = new ScriptCommand(GameCanvas.instance, null);
        waitDialog.opcode = 1;
        ScriptCommand wait = new ScriptCommand(GameCanvas.instance, null);
        wait.opcode = 21;
        // The program alternates commands and their Integer arguments: opcode 1 with 0, then
        // opcode 21 with 3.
        ScriptProgram p = new ScriptProgram(new Object[] {waitDialog, new Integer(0), wait, new Integer(3)});
        waitDialog.program = p;
        wait.program = p;
        GameCanvas.program = p;
        // With messageShown set, the first command cannot pass and the program parks.
        GameCanvas.messageShown = true;
        p.run();
        assertTrue(p.isParked());
        // Clearing it lets the query hold on the next run.
        GameCanvas.messageShown = false;
        // currentTime is set by hand before each run so the delay is measured against it; an
        // argument of 3 gives the 300 ms delay.
        GameCanvas.currentTime = System.currentTimeMillis();
        p.run();
        assertFalse(p.isParked());
        assertTrue("the 300 ms delay is still running", !p.isDone());
        // 400 ms is past the 300 ms delay, so the next run finishes the program.
        Thread.sleep(400);
        GameCanvas.currentTime = System.currentTimeMillis();
        p.run();
        assertTrue(p.isDone());
        // The program is cleared and state 4 restored for later tests.
        GameCanvas.program = null;
        GameCanvas.screenState = 4;
    }
}
