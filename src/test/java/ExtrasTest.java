/*
 * Drives the main menu's extras screen, state 36, and its three entries: entry 0 opens a grid of
 * CG cells (37) whose cells open a viewer (38), entry 1 opens a track list (33) whose tracks open
 * a player (34), and entry 2 opens the text page in state 7. The unlock helper plays event 0
 * first, so that the gallery and the track list have unlocked entries to step between. The gallery
 * test then restarts in the same emulator, whose record stores are kept, so the unlocks it reads
 * must come from stored data.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class ExtrasTest extends GameTest {

    @Before
    public void start() {
        phone = Phone.toMenu();
    }

    private void openExtras() {
        // toMenu leaves cursor2 on entry 0, so two DOWN presses reach entry 2.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(36, phone.state());
    }

    /** Plays event 0 to its free roam, which unlocks CGs 1 and 3 and tracks 1, 2 and 5. */
    private void unlockAndReturnToTheMenu() {
        Play.toFreeRoam(phone);
        // LEFT_SOFT opens the pause menu and UP wraps to its last entry, the return question;
        // RIGHT then FIRE is the answer that SaveTest shows returning to state 4 with no save
        // written.
        phone.press(Phone.LEFT_SOFT, Phone.UP, Phone.FIRE);
        phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(4, phone.state());
    }

    @Test
    public void theExtrasMenuWrapsOpensItsEntriesAndGoesBack() {
        openExtras();
        // The extras menu has three entries: UP from 0 wraps to 2, and DOWN from 2 wraps back to
        // 0.
        phone.press(Phone.UP);
        assertEquals(2, phone.num("menuIndex"));
        phone.press(Phone.DOWN);
        assertEquals(0, phone.num("menuIndex"));
        phone.press(Phone.FIRE);
        assertEquals(37, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(36, phone.state());
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(33, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(36, phone.state());
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(7, phone.state());
        // The page shown is read as chosenCount plus cursor; 1 is the sum the help screen also
        // reaches for the controls page, while About gives 2.
        assertEquals("the controls page", 1, phone.num("chosenCount") + phone.num("cursor"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(36, phone.state());
        // Leaving takes two back presses: the page returns to state 36, and the extras then return
        // to the main menu.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, phone.state());
    }

    @Test
    public void theGalleryKeepsTheStoryUnlocksOverARestartAndStepsBetweenThem() {
        unlockAndReturnToTheMenu();
        phone = phone.restart().throughTitle();
        openExtras();
        phone.press(Phone.FIRE);
        assertEquals(37, phone.state());
        assertEquals(1, phone.num("progress.cgFlags[1]"));
        assertEquals(1, phone.num("progress.cgFlags[3]"));
        // A locked cell keeps -1, the value SaveData gives every CG until the story unlocks it.
        assertEquals("the last cell stays locked", -1, phone.num("progress.cgFlags[35]"));
        phone.press(Phone.FIRE);
        assertEquals("a locked cell does not open", 37, phone.state());
        // RIGHT moves from cell 0, which is locked, to cell 1, unlocked by event 0, and only that
        // one opens the viewer.
        phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(38, phone.state());
        phone.press(Phone.RIGHT);
        // CG 2 is still locked, so RIGHT steps from 1 straight to 3, and LEFT steps back over it
        // to 1.
        assertEquals("right skips to the next unlocked CG", 3, phone.num("actionIndex"));
        phone.press(Phone.LEFT);
        assertEquals(1, phone.num("actionIndex"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(37, phone.state());
        // Eleven RIGHT presses from cell 1 come to 1 + 11 = 12, which the assertions expect as
        // position 0 of page 1 (animIndex).
        for (int i = 1; i < 12; i++)
            phone.press(Phone.RIGHT);
        assertEquals("the grid runs on to the next page", 1, phone.num("animIndex"));
        assertEquals(0, phone.num("actionIndex"));
    }

    @Test
    public void theMusicBoxPlaysUnlockedTracksInALoopAndSwitchesBetweenThem() {
        unlockAndReturnToTheMenu();
        openExtras();
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(33, phone.state());
        // Three DOWN presses from track 0 reach track 3, whose musicFlags entry is still 0, so
        // FIRE stays in the list.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("track 3 is locked", 33, phone.state());
        // Two UP presses return to track 1, which event 0 unlocked, and FIRE starts it in the
        // player with selectedIndex 1.
        phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(34, phone.state());
        assertEquals(1, phone.num("selectedIndex"));
        // In the player, DOWN then FIRE switches to track 2, and both selectedIndex and boxCursor
        // follow the new track.
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(2, phone.num("selectedIndex"));
        assertEquals(2, phone.num("boxCursor"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(33, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(36, phone.state());
        // frameCounter back at 1 is the sign the extras music starts again once the player is
        // left; waitFor polls for up to 60 seconds.
        Phone.waitFor("the extras music", () -> phone.num("frameCounter") == 1);
    }
}
