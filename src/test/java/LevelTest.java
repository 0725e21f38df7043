/*
 * Tests that a new game ties every active unit to its type's shared sprite and every monster to a
 * controller that points back to it, that the hero walking left stops against the NPC's box, and
 * that the clearance check and the monster step respect blocking units. They also test that an
 * emitter spawns particles that move, die and give back their pool slots. All state is static game
 * state reached through Drive and GameCanvas, so each test starts with Drive.newGame() and pauses
 * the loop while it sets things up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Test;

/** The level on screen, the scene moving, and the particle emitters. */
public class LevelTest {

    /** Leaves a fresh game for the tests that run after these. */
    @AfterClass
    public static void freshGame() throws Exception {
        Drive.newGame();
    }

    @Test
    public void levelUnitsAreBoundAndHeroWalksUntilAUnitStopsHim() throws Exception {
        Drive.newGame();
        assertEquals(2, GameCanvas.levelSlot);
        int monsters = 0;
        // Only active units are checked: activeIndices maps each of the first unitCount entries to
        // a slot in units.
        for (int k = 0; k < Unit.unitCount; k++) {
            Unit u = Unit.units[Unit.activeIndices[k]];
            assertNotNull("unit " + u.id + " has its sprite set", u.animation);
            // assertSame checks identity, so each unit must hold the very sprite stored for its
            // typeId.
            assertSame(Sprite2.sprites[u.typeId], u.animation);
            // A nonzero class index marks a monster; class 0 units have no controller to check.
            if (UnitConfigurator.mapClassIndex(u.kind) != 0) {
                monsters++;
                // The link runs both ways: the unit's controllerIndex picks a controller whose
                // unit field is this same unit.
                assertSame("monster " + u.id + " has its controller", u, GameCanvas.controllers[u.controllerIndex].unit);
            }
        }
        assertEquals("the start area's monsters (kinds 13, 15, 17)", 5, monsters);
        assertSame("the UI frame sheet", Sprite2.sprites[39], GameCanvas.itemActor.animation);
        Unit hero = GameCanvas.player.sprite;
        assertEquals(240, hero.posX);
        assertEquals(560, hero.posY);

        // The plain NPC stands at 96,560 (box 8 wide each side): walking left stops at his edge.
        StartTest.press(Drive.LEFT);
        // last[0] is the previous x and last[1] counts frames in a row without movement; an array
        // is used because the lambda cannot assign locals.
        int[] last = {hero.posX, 0};
        Drive.until(() -> {
            Drive.frames(1);
            last[1] = hero.posX == last[0] ? last[1] + 1 : 0;
            last[0] = hero.posX;
            // The walk ends after five unchanged frames, or when the 5000 limit passed to until
            // runs out.
            return last[1] > 4;
        }, 5000);
        StartTest.release(Drive.LEFT);
        // Worked number: the NPC's box ends at 96 + 8 = 104, and the hero's half-width of 8 puts
        // his centre at 104 + 8 = 112.
        assertEquals("the hero stops where his box meets the NPC's", 112, hero.posX);
        assertEquals(560, hero.posY);
        // Facing 2 is the same code as the left direction given to clearance in the next test.
        assertEquals(2, GameCanvas.player.facing);
        // The camera keeps the hero 120 pixels from the left edge, clamped at 0: at x 112 that
        // gives max(0, -8) = 0.
        assertEquals("the view follows the hero", Math.max(0, hero.posX - 120), GameCanvas.camX);
    }

    @Test
    public void movesStopAtTheWorldEdgeAndPassDisabledOrFloatingUnits() throws Exception {
        Drive.newGame();
        // Pausing keeps the loop from moving anything between the clearance calls.
        Drive.pause();
        Unit hero = GameCanvas.player.sprite;
        // The NPC of role 0, found the way MenuTest.talkTo finds NPCs by role.
        Unit npc = Drive.unit(2, 3, 0);
        Drive.place(240, 560, 1);
        // Each result packs the direction code plus one above bit 12 and the free distance in the
        // low 12 bits, so asking down (1) returns 2 << 12.
        assertEquals("down: 80 to the world's bottom", 2 << 12 | 80, GameCanvas.instance.clearance(hero, 1));
        // Worked number: the hero's box starts at 240 - 8 = 232, the NPC's ends at 104, and 232 -
        // 104 = 128.
        assertEquals("left: up to the NPC's box", 3 << 12 | 128, GameCanvas.instance.clearance(hero, 2));
        // The hero's box ends at 248, and 248 + 232 puts the world's right edge at 480.
        assertEquals("right: 232 to the world's edge", 4 << 12 | 232, GameCanvas.instance.clearance(hero, 3));
        npc.disabled = true;
        // With the NPC ignored, left runs to x 0: 232 - 0 = 232.
        assertEquals("a disabled unit does not block", 3 << 12 | 232, GameCanvas.instance.clearance(hero, 2));
        // Each flag is reset before the next one is set, so only one thing changes per check.
        npc.disabled = false;
        npc.floating = true;
        assertEquals("a floating unit does not block", 3 << 12 | 232, GameCanvas.instance.clearance(hero, 2));
        npc.floating = false;

        // A monster's queued move is one step at most and never into the hero.
        UnitController c = GameCanvas.controllers[0];
        // This leaves a gap of 2 pixels between the monster's far edge, measured with its width,
        // and the hero's box.
        c.setPosition(hero.posX - 8 - c.unit.width - 2, hero.posY);
        int x = c.unit.posX;
        // The request asks for 100 to the right (code 4), but the move is cut to the 2-pixel gap.
        GameCanvas.takeStep(c, 4 << 12 | 100);
        assertEquals(x + 2, c.unit.posX);
        GameCanvas.takeStep(c, 3 << 12 | 100);
        // Going left (code 3) the move is exactly one step of the unit, not the 100 asked.
        assertEquals(x + 2 - c.unit.step, c.unit.posX);
        // The loop is resumed so the next test finds it running.
        Drive.resume();
    }

    @Test
    public void anEmitterSetUpAsScriptsDoSpawnsParticlesThatMoveDieAndFreeTheirPoolSlot() throws Exception {
        Drive.newGame();
        MenuScreen e = new MenuScreen();
        e.moveTo(120, 160, 90);
        e.bind(Sprite2.sprites[1], 0, false, true);
        // The emitter is moved, bound to sprite 1 and restarted in that order before the first
        // paint.
        e.restart();
        Map<Sprite, int[]> seen = paint(e, 60);
        assertFalse("particles spawn", seen.isEmpty());
        boolean moved = false;
        for (Map.Entry<Sprite, int[]> s : seen.entrySet()) {
            // Index 2 is set once a particle is seen away from its first position.
            moved |= s.getValue()[2] != 0;
        }
        assertTrue("particles move", moved);
        assertTrue("dead particles leave the emitter: " + e.sprites.size() + " left", e.sprites.isEmpty());
        int held = 0;
        for (Sprite s : seen.keySet()) {
            // inUse marks a pool slot still held; every particle seen must have given its slot
            // back after 60 frames.
            held += s.inUse ? 1 : 0;
        }
        assertEquals("pool slots still held of " + seen.size(), 0, held);
    }

    /** Paints the emitter as the scene does, n frames; each particle seen: first x, y, moved. */
    private static Map<Sprite, int[]> paint(Sprite2D e, int n) {
        // An off-screen 240 by 320 image supplies a Graphics to paint into; nothing is shown.
        Graphics g = Image.createImage(240, 320).getGraphics();
        Map<Sprite, int[]> seen = new LinkedHashMap<Sprite, int[]>();
        for (int i = 0; i < n; i++) {
            e.paint(g, 0, 0);
            // sprites is read after each paint, so only particles alive at that moment are
            // recorded.
            for (int k = 0; k < e.sprites.size(); k++) {
                Sprite s = (Sprite) e.sprites.elementAt(k);
                int[] p = seen.get(s);
                if (p == null) {
                    // First sighting stores the start x, y and a moved flag of 0.
                    seen.put(s, new int[] {s.getX(), s.getY(), 0});
                } else if (p[0] != s.getX() || p[1] != s.getY()) {
                    // The flag is only ever set here and is not cleared, so one move is enough.
                    p[2] = 1;
                }
            }
        }
        return seen;
    }
}
