/*
 * Tests the system tab of the pause menu with the phone keys: 4 and 6 step left and right, 8 steps
 * down, 5 selects, and the soft keys open and back out of the menu. One test saves a hero and
 * loads it back, one moves the music volume, and one quits to the start screen. Each test begins
 * with ShopTest.play(), which reaches play through the logos and the start screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Saving and loading, the music volume and quitting, through the pause menu's system tab. */
public class SaveTest {

    /** Opens the pause menu on the system tab (left from tab 0) and enters its list. */
    private static void systemTab() throws Exception {
        // The left soft key opens the menu, and the test waits up to 6000 for it.
        Drive.tap(ShopTest.SOFT_LEFT);
        Drive.until(() -> GameCanvas.menuOpen, 6000);
        // Key 4 wraps from tab 0 to the last tab, the system tab, and key 8 enters its list.
        Drive.tap(Canvas.KEY_NUM4);
        Drive.tap(Canvas.KEY_NUM8);
    }

    /** Picks row n of the system tab's list. */
    private static void row(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Drive.tap(Canvas.KEY_NUM8);
        }
        Drive.tap(Canvas.KEY_NUM5);
    }

    private static void closeMenu() throws Exception {
        // The right soft key backs out one level at a time, at most four times, stopping once the
        // menu is closed.
        for (int i = 0; i < 4 && GameCanvas.menuOpen; i++) {
            Drive.tap(ShopTest.SOFT_RIGHT);
        }
    }

    @Test
    public void aSavedHeroLoadsBackAsSaved() throws Exception {
        ShopTest.play();
        Player2 hero = GameCanvas.player;
        // The hero gets values a new hero lacks, so the loaded copy can only have them from the
        // save.
        hero.power = 7;
        hero.coins = 1234;
        hero.skillLevels[3] = 2;
        hero.grantItem(1, 2, 1);
        hero.grantItem(0, 0, 4);
        systemTab();
        // Row 1 is save, and the two presses of 5 confirm it.
        row(1);
        Drive.tap(Canvas.KEY_NUM5);
        Drive.tap(Canvas.KEY_NUM5);
        closeMenu();
        // Zeroing coins on the old object shows the 1234 read later came from the save.
        hero.coins = 0;
        // State 0 is the start screen; play() presses 5 there and the hero is built again.
        GameCanvas.screenState = 0;
        ShopTest.play();
        Player2 loaded = GameCanvas.player;
        assertNotSame(hero, loaded);
        assertEquals(7, loaded.power);
        assertEquals(1234, loaded.coins);
        assertEquals(2, loaded.skillLevels[3]);
        assertEquals(1, loaded.countItems(1, 2));
        assertEquals(4, loaded.countItems(0, 0));
        // The save's level slot 0 records the saved power of 7.
        assertEquals(7, GameCanvas.saveLevels[0]);
    }

    @Test
    public void theVolumeRowChangesTheMusicLevelAndStopsItAtZero() throws Exception {
        ShopTest.play();
        GameCanvas.musicVolume = 1;
        // The music starts at level 1 with track 0 playing.
        GameCanvas.setMusicTrack(0);
        assertNotNull(GameCanvas.music);
        systemTab();
        row(2);
        // Key 4 lowers the level by one, from 1 to 0.
        Drive.tap(Canvas.KEY_NUM4);
        assertEquals(0, GameCanvas.musicVolume);
        assertNull("at level 0 the music stops", GameCanvas.music);
        // A second press at 0 leaves it at 0.
        Drive.tap(Canvas.KEY_NUM4);
        assertEquals(0, GameCanvas.musicVolume);
        // Two presses of 6 raise it to 2, and music is created again.
        Drive.tap(Canvas.KEY_NUM6);
        Drive.tap(Canvas.KEY_NUM6);
        assertEquals(2, GameCanvas.musicVolume);
        assertNotNull(GameCanvas.music);
        Drive.tap(Canvas.KEY_NUM5);
        closeMenu();
    }

    @Test
    public void quittingLeavesPlay() throws Exception {
        ShopTest.play();
        systemTab();
        // Row 3 is quit; key 4 moves the choice and key 5 confirms it.
        row(3);
        Drive.tap(Canvas.KEY_NUM4);
        Drive.tap(Canvas.KEY_NUM5);
        Drive.until(() -> GameCanvas.screenState != 4, 6000);
        assertEquals(0, GameCanvas.screenState);
        assertTrue(!GameCanvas.menuOpen);
        // Key 5 on the start screen and play() leave the game in play.
        Drive.tap(Canvas.KEY_NUM5);
        ShopTest.play();
    }
}
