/*
 * Checks what the game takes from its level data once a new game has loaded the start area. This
 * covers unit counts and indices, one unit's attributes and offsets, and the world size. It also
 * checks the image reference counts kept per sprite set when a level is loaded again. Then it
 * covers how Unit.advanceFrame steps an animation under the loop and duration settings, and how
 * Unit.update decides whether a unit overlaps the view. Fields are read through reflection where
 * the game keeps them private. Units that a test changes are put back before it resumes play.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

/** What the readers take from the data files, units' animations, and the view's culling. */
public class LevelDataTest {

    @AfterClass
    public static void freshGame() throws Exception {
        Drive.newGame();
    }

    @Test
    public void theStartAreaIsReadAsSlot2OfScHyHoldsIt() throws Exception {
        Drive.newGame();
        // Of the 15 units in the record, 14 are active; the spark holder at index 13 is the one
        // with flags 0, and the exit is at index 12.
        assertEquals("15 units in the record", 15, Unit.count);
        assertEquals("all but the spark holder (flags 0) are active", 14, Unit.unitCount);
        assertEquals(37, Unit.units[Player2.sparkIndex].kind);
        assertEquals(13, Player2.sparkIndex);
        assertEquals(12, Player2.exitIndex);
        // The unit of kind 2 whose attribute 3 is 3.
        Unit smith = Drive.unit(2, 3, 3);
        assertArrayEquals(new short[] {2, 1, 1, 3}, smith.attributes);
        assertEquals(320, smith.posX);
        assertEquals(470, smith.posY);
        // y and width are the unit's bounds relative to its position.
        assertEquals(-32, smith.y);
        assertEquals(8, smith.width);
        assertTrue("the trigger's flag 16 makes it float", Drive.unit(3, 2, 2).isFloating());
        assertEquals("the header unit: stage level", 1, GameState.stageLevel);
        // The start area is 480 by 640.
        assertEquals(480, GameCanvas.worldWidth);
        assertEquals(640, GameCanvas.worldHeight);
    }

    @Test
    public void aLoadedAgainLevelKeepsOneImageReferencePerSpriteSoAFreedSetFreesItsImage() throws Exception {
        Drive.newGame();
        Drive.pause();
        // The level is loaded again while paused, so that no frame changes the counts during the
        // check.
        GameCanvas.loadLevel(2);
        byte[] counts = (byte[]) Drive.get(Sprite2.class, null, "imageRefCounts");
        byte[] held = new byte[counts.length];
        int kept = -1;
        for (int i = 0; i < Sprite2.sprites.length; i++) {
            Sprite2 s = Sprite2.sprites[i];
            // Only sprite sets of kind 0 hold an image. held counts their holders per image, and
            // kept remembers the last such set.
            if (s != null && (Byte) Drive.get(Sprite2.class, s, "kind") == 0) {
                held[s.imageIndex]++;
                kept = i;
            }
        }
        // The stored counts match the actual holders exactly: one reference per set.
        assertArrayEquals(held, counts);
        int image = Sprite2.sprites[kept].imageIndex;
        assertEquals("the image has one holder", 1, held[image]);
        // Releasing the image's only holder frees the image.
        Sprite2.releaseSprite(kept);
        assertNull("its image is freed", Sprite2.images[image]);
    }

    @Test
    public void aUnitsAnimationStepsByItsSetsTableThenLoopsHoldsOrDisablesItself() throws Exception {
        Drive.newGame();
        Drive.pause();
        Sprite2 hero = Sprite2.sprites[0];
        // Each of the 13 hero animations has 2 frames of 2 ticks, and frame 1 of animation a is 2a
        // + 1: for example 5 for animation 2.
        for (int a = 0; a < 13; a++) {
            assertEquals("an.hy: hero animation " + a + " has 2 frames", 2, hero.getStepCount(a));
            assertEquals("of 2 ticks each", 4, hero.getAnimDuration(a));
            assertEquals(2 * a + 1, hero.getStepFrame(a, 1));
        }
        Unit spark = Unit.units[Player2.sparkIndex];
        // The spark's animation is sprite set 6.
        assertSame(Sprite2.sprites[6], spark.animation);
        // Animation 2 of the spark set: frames 6, 7, 8, two ticks each.
        play(spark, true, -1, new int[] {6, 7, 7, 8, 8, 6});
        // After the pass, a looping animation returns to frame index 0.
        assertEquals("a loop starts over", 0, spark.frameIndex);
        assertFalse(spark.disabled);
        // Without looping, the last tick stays on frame 8, and further ticks keep it there.
        play(spark, false, -1, new int[] {6, 7, 7, 8, 8, 8});
        spark.advanceFrame();
        spark.advanceFrame();
        assertEquals("a non-looping one holds its last frame", 8, spark.frameValue);
        // Duration -2 runs one pass, disables the unit and leaves duration at -1.
        play(spark, true, -2, new int[] {6, 7, 7, 8, 8, 6});
        assertTrue("duration -2: disabled after one pass", spark.disabled);
        assertEquals(-1, spark.duration);
        // The spark is put back into a looping, enabled state before play resumes.
        spark.disabled = false;
        spark.loop = true;
        Drive.resume();
    }

    /**
     * setState(2, true) restarts animation 2 at frame 6. Six ticks then cover its three frames of
     * two ticks each, and finished must turn true only at the last one.
     */
    private static void play(Unit u, boolean loop, long duration, int[] frames) {
        u.loop = loop;
        u.duration = duration;
        u.setState(2, true);
        assertEquals(6, u.frameValue);
        for (int i = 0; i < frames.length; i++) {
            assertFalse("finished before the pass ends", u.finished);
            u.advanceFrame();
            assertEquals("frame after tick " + (i + 1), frames[i], u.frameValue);
        }
        assertTrue("finished after one pass", u.finished);
    }

    @Test
    public void onlyUnitsOverlappingTheViewAreInRange() throws Exception {
        Drive.newGame();
        // Two frames let the camera settle on the hero before the checks.
        Drive.frames(2);
        Unit shop = Drive.unit(2, 3, 1);
        assertEquals("the view follows the hero at 240,560", 120, GameCanvas.camX);
        assertEquals(360, GameCanvas.camY);
        assertTrue("the shopkeeper at 160,470 is in view", shop.isVisible());
        assertFalse("the monster at 120,120 is not", Unit.units[1].isVisible());
        assertFalse("nor the exit at 240,40", Unit.units[Player2.exitIndex].isVisible());
        Drive.pause();
        // With the view at a camera y of 360, the shopkeeper stays in range horizontally while
        // camX lies between posX + x - clipWidth and posX + width. The vertical bound is checked
        // the same way with clipHeight. One pixel past either edge puts it out of range.
        int w = ScreenConfig.clipWidth, h = ScreenConfig.clipHeight, y = 360;
        assertRange(shop, shop.posX + shop.width, y, true);
        assertRange(shop, shop.posX + shop.width + 1, y, false);
        assertRange(shop, shop.posX + shop.x - w, y, true);
        assertRange(shop, shop.posX + shop.x - w - 1, y, false);
        assertRange(shop, 120, shop.posY + shop.height + 1, false);
        assertRange(shop, 120, shop.posY + shop.y - h, true);
        assertRange(shop, 120, shop.posY + shop.y - h - 1, false);
        // A disabled unit is out of range even where its bounds overlap the view.
        shop.disabled = true;
        assertRange(shop, 120, y, false);
        shop.disabled = false;
        Drive.resume();
    }

    private static void assertRange(Unit u, int camX, int camY, boolean in) {
        // update recomputes the unit's visibility for the given camera position.
        u.update(camX, camY);
        assertEquals("view at " + camX + "," + camY, in, u.isVisible());
    }
}
