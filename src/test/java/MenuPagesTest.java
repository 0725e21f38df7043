/*
 * Tests drive the pause menu's stats and skill tabs with key taps and check the hero's fields
 * after each step, then check the skill info text, the scrolling text panel, and how the timed
 * message and the hint bar close. Private fields of GameCanvas and TextLayout are read through
 * reflection, in notice() and Drive.get. Each test starts a new game, and the class leaves one
 * behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Test;

/** The stats and skills tabs of the pause menu, and how the popup kinds close. */
public class MenuPagesTest {

    @AfterClass
    public static void freshGame() throws Exception {
        Drive.newGame();
    }

    /** The short notice last shown (GameCanvas keeps it private); it is cleared for the next. */
    static String notice() throws Exception {
        // noticeText is a private static field, so it is read with reflection and get(null).
        Field f = GameCanvas.class.getDeclaredField("noticeText");
        f.setAccessible(true);
        String s = (String) f.get(null);
        // Clearing it means the next read shows only a notice raised after this call; the skill
        // test calls it once just to clear.
        f.set(null, null);
        return s;
    }

    @Test
    public void statPointsAreStagedWithLeftAndRightAndAddedOnlyWhenConfirmed() throws Exception {
        Drive.newGame();
        Player2 p = GameCanvas.player;
        // Five points leave room for the three that are staged below.
        p.statPoints = 5;
        // The max HP limit is kept to check what the vitality point adds.
        int maxHp = p.getMaxHpLimit();
        Drive.tap(Drive.MENU);
        Drive.tap(Drive.DOWN); // the strength row
        // Worked count: two on strength, one on vitality, one on energy then taken back, so 3 are
        // staged and 5 - 3 = 2 remain.
        Drive.tap(Drive.RIGHT);
        Drive.tap(Drive.RIGHT);
        Drive.tap(Drive.DOWN); // vitality
        Drive.tap(Drive.RIGHT);
        Drive.tap(Drive.DOWN); // energy: staged and taken back; a second left finds nothing
        Drive.tap(Drive.RIGHT);
        Drive.tap(Drive.LEFT);
        Drive.tap(Drive.LEFT);
        // Staged points leave statPoints at once, while strength stays 5 until confirmed.
        assertEquals("3 staged", 2, p.statPoints);
        assertEquals(5, p.strength);
        Drive.tap(Drive.FIRE); // add them? yes is chosen
        Drive.tap(Drive.LEFT); // no
        Drive.tap(Drive.FIRE);
        assertEquals("no adds nothing", 5, p.strength);
        assertEquals(5, p.vitality);
        assertEquals("and keeps them staged", 2, p.statPoints);
        // Fire opens the question again, and the second fire takes the default yes.
        Drive.tap(Drive.FIRE);
        Drive.tap(Drive.FIRE); // yes
        // 5 + 2 = 7 strength and 5 + 1 = 6 vitality; energy stays 5 because its point was taken
        // back.
        assertEquals(7, p.strength);
        assertEquals(6, p.vitality);
        assertEquals(5, p.energy);
        // statPoints stays 2 because points were already taken when staged.
        assertEquals(2, p.statPoints);
        // One point of vitality raises the max HP limit by 10.
        assertEquals(maxHp + 10, p.getMaxHpLimit());
        Drive.tap(Drive.BACK);
        assertFalse("the tab was left: back closes the menu", GameCanvas.menuOpen);
    }

    @Test
    public void aSkillIsLearnedOnlyAtItsLevelAndAfterItsParent() throws Exception {
        Drive.newGame();
        Player2 p = GameCanvas.player;
        // Each learned skill costs one point, so 5 drops to 4 and then to 2.
        p.skillPoints = 5;
        Drive.tap(Drive.MENU);
        // Two presses right reach the skill tab from the first tab.
        Drive.tap(Drive.RIGHT);
        Drive.tap(Drive.RIGHT); // the skill tab
        Drive.tap(Drive.DOWN);
        Drive.tap(Drive.DOWN); // skill 0: level 1, no parent
        learn();
        assertEquals(1, p.skillLevels[0]);
        assertEquals(4, p.skillPoints);
        Drive.tap(Drive.DOWN); // skill 2: level 7, parent 0
        // Clearing the notice here makes the one read after learn() the refusal.
        notice();
        learn();
        assertEquals("below its level", 0, p.skillLevels[2]);
        assertEquals(4, p.skillPoints);
        // The refusal notice contains the required level 7.
        assertEquals("Y\u00eau c\u1ea7u Level7C\u1ea5p", notice());
        // Power 7 meets the level of skills 2 and 3, so only the parent check can stop skill 3.
        p.power = 7;
        Drive.tap(Drive.LEFT); // skill 3: level 7, parent 2
        learn();
        assertEquals("its parent is not learned", 0, p.skillLevels[3]);
        assertEquals(4, p.skillPoints);
        // The notice names the missing parent through SkillTable.skillNames.
        assertEquals("C\u1ea7n ph\u1ea3i h\u1ecdc" + SkillTable.skillNames[2], notice());
        // Right goes back to skill 2 so the parent can be learned first.
        Drive.tap(Drive.RIGHT);
        learn();
        assertEquals(1, p.skillLevels[2]);
        Drive.tap(Drive.LEFT);
        learn();
        assertEquals("now it is", 1, p.skillLevels[3]);
        // Three skills learned from 5 points leave 2.
        assertEquals(2, p.skillPoints);
        // The first back leaves the tab's list and the second closes the menu.
        Drive.tap(Drive.BACK);
        Drive.tap(Drive.BACK);
        assertFalse(GameCanvas.menuOpen);
    }

    @Test
    public void skillInfoColoursTheValueOfTheSkillsLevel() throws Exception {
        Drive.newGame();
        Drive.tap(Drive.MENU);
        Drive.tap(Drive.RIGHT);
        Drive.tap(Drive.RIGHT); // the skill tab
        Drive.tap(Drive.DOWN);
        Drive.tap(Drive.DOWN); // skill 0, not learned: the value at level 1
        // An unlearned skill shows its value at level 1.
        assertEquals("10%", infoRun());
        // Setting the level directly, with no key taps, is enough for the info to show the level-3
        // value.
        GameCanvas.player.skillLevels[0] = 3;
        assertEquals("20%", infoRun());
        Drive.tap(Drive.BACK);
        Drive.tap(Drive.BACK);
    }

    /** Opens the selected skill's info and returns the run drawn in the value's colour. */
    private static String infoRun() throws Exception {
        Drive.tap(Drive.FIRE);
        int row = 0;
        // Column 1 of actionTable holds each row's action code; the loop taps down once per row so
        // the cursor stays on the row being checked, and stops on code 2, the info action.
        while (GameState.actionTable[row][1] != 2) {
            row++;
            Drive.tap(Drive.DOWN);
        }
        Drive.tap(Drive.FIRE);
        // Two frames let the opened panel lay out its text before it is read.
        Drive.frames(2);
        TextLayout t = GameState.slots[0];
        String[] lines = (String[]) Drive.get(TextLayout.class, t, "lines");
        // Each style change holds the line in [0], the character offset in [1] and the colour in
        // [3]; a run ends where the next change starts.
        int[][] changes = (int[][]) Drive.get(TextLayout.class, t, "styleChanges");
        String run = null;
        // The bound i + 1 < length leaves a next change to end each run; if several runs match,
        // the last one is kept.
        for (int i = 0; i + 1 < changes.length; i++) {
            if (changes[i][3] == 0xFF10A904) {
                run = lines[changes[i][0]].substring(changes[i][1], changes[i + 1][1]);
            }
        }
        // The info is closed before the lines are checked and the run returned.
        Drive.tap(Drive.BACK);
        for (int i = 0; i < lines.length; i++) {
            // Neither ` nor « may appear in the laid-out lines.
            assertTrue(lines[i], lines[i].indexOf('`') < 0 && lines[i].indexOf('\u00ab') < 0);
        }
        return run;
    }

    /** Fire opens the skill's actions, fire again takes the first: learn. */
    private static void learn() {
        Drive.tap(Drive.FIRE);
        Drive.tap(Drive.FIRE);
    }

    @Test
    public void aScrollingPanelMovesALineOnDownAPageOnRightAndBarsOnlyTextTallerThanItsBox() throws Exception {
        Drive.newGame();
        Drive.pause();
        // The text is the numbers 1 to 12, one per line.
        StringBuffer text = new StringBuffer("1");
        for (int i = 2; i <= 12; i++) {
            text.append('\n').append(i);
        }
        // Eight more newlines make the text taller than the 100-high box, so it scrolls.
        GameState.showPanel(text + "\n\n\n\n\n\n\n\n", 200, 100, 0xFFFFFF, true);
        TextLayout t = GameState.slots[0];
        // lineHeight is read so scroll amounts can be checked in lines.
        int line = (Integer) Drive.get(TextLayout.class, t, "lineHeight");
        assertTrue(t.scrollable);
        // Keys are handled only while the loop runs, so it is resumed before tapping.
        Drive.resume();
        Drive.tap(Drive.DOWN);
        assertEquals(line, Drive.get(TextLayout.class, t, "scrollOffset"));
        Drive.tap(Drive.RIGHT);
        // Right scrolls by one pageHeight on top of the line already scrolled.
        assertEquals("a page more", line + (Integer) Drive.get(TextLayout.class, t, "pageHeight"), Drive.get(TextLayout.class, t, "scrollOffset"));

        Drive.pause();
        // Twelve lines in a box two pixels short of twelve line heights still count as fitting.
        GameState.showPanel(text.toString(), 200, 12 * line - 2, 0xFFFFFF, true); // just fits
        t = GameState.slots[0];
        assertFalse(t.scrollable);
        // Painting the panel that does not scroll must not throw.
        t.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics(), 0, 0);
        GameState.hide();
    }

    @Test
    public void aTimedMessageClosesOnItsCountdownOrOnFireAndTheHintBarOnlyAtTheEndOfItsText() throws Exception {
        Drive.newGame();
        Drive.pause();
        // messageShown is set so the test can see the close clear it.
        GameCanvas.messageShown = true;
        GameState.showMessage("Xin ch\u00e0o", 5);
        int frame = GameCanvas.frameCount;
        // State 4 is the one ShopTest.play treats as in play; the countdown is awaited from there.
        GameCanvas.screenState = 4;
        // Popup kind -1 means no popup is open.
        assertTrue("it closes by itself", Drive.until(() -> GameState.popupKind == -1, 2000));
        // At least 5 frames must pass, matching the countdown of 5.
        assertTrue("after its countdown of 5: " + (GameCanvas.frameCount - frame), GameCanvas.frameCount - frame >= 5);
        assertFalse(GameCanvas.messageShown);
        Drive.pause();
        // A countdown of 1000 outlasts the test, so only fire can close this one.
        GameState.showMessage("Xin ch\u00e0o", 1000);
        Drive.resume();
        // Kind 0 is the timed message.
        assertEquals(0, GameState.popupKind);
        Drive.tap(Drive.FIRE);
        assertEquals("fire closes it", -1, GameState.popupKind);

        Drive.pause();
        // Clearing the dialog state and the pending views keeps the closing hint from opening a
        // shop, the smith's view or the other view.
        GameCanvas.dialogState = 0;
        GameCanvas.pendingShop = GameCanvas.pendingAltView = GameCanvas.pendingSmith = false;
        // Five lines at two a page make three pages; -1 sets no countdown.
        GameState.showHint(null, "A\nB\nC\nD\nE", -1); // two lines a page: three pages
        Drive.resume();
        Drive.frames(20);
        assertEquals("no countdown closes the hint", 2, GameState.popupKind);
        for (int page = 1; page <= 3; page++) {
            Drive.frames(12); // the page is revealed
            assertEquals("open on page " + page, 2, GameState.popupKind);
            // Fire on pages 1 and 2 turns the page; on page 3 it closes the bar.
            Drive.tap(Drive.FIRE);
        }
        assertEquals("fire on the last page closes it", -1, GameState.popupKind);
    }
}
