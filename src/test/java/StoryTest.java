/*
 * Follows the story from new game onwards: the chapter card, state 29, and event 0 in state 13,
 * the effects of event 0's lines, and the jumps between events through the wipe (26), the calendar
 * card (39), the flash (24) and the map animation (40). It also checks the stop at the end of
 * event 145, state 57, and the ending, state 41, that leads back to the menu. Play's helpers carry
 * the shared routes, event 0 to free roam, an answer, and event 33 to its calendar jump.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class StoryTest extends GameTest {

    @Before
    public void start() {
        phone = Phone.toMenu();
    }

    @Test
    public void newGameRunsTheChapterCardAndStartsTheFirstEvent() {
        phone.press(Phone.FIRE);
        assertEquals(29, phone.state());
        phone.press(Phone.DOWN, Phone.FIRE);
        // The card ignores keys and moves on to the story by itself.
        assertEquals("the card takes no keys", 29, phone.state());
        phone.waitState(13);
        assertEquals(0, phone.num("gameState.eventId"));
        assertEquals(1989, phone.num("gameState.year"));
        // A short pause lets the first line draw its label before it is read.
        Phone.pause(200);
        assertEquals("一九八九年的春天，我回到了家。", phone.text("labels[0]"));
    }

    @Test
    public void storyTextRunsTheCommandsUpToFreeRoamAndTheLeftSoftKeyPauses() {
        Play.newGame(phone);
        // Each fire advances one line: the first shows character 1, the second shows CG 1 and
        // unlocks it in progress.
        Play.step(phone, Phone.FIRE);
        assertEquals("a character is shown", 1, phone.num("bodyIds[0]"));
        Play.step(phone, Phone.FIRE);
        assertEquals("the CG is shown and unlocked", 1, phone.num("mapType"));
        assertEquals(1, phone.num("progress.cgFlags[1]"));
        Play.step(phone, Phone.FIRE);
        // The wait ends when entry 12 is reached in state 13, the line that gives the item; by
        // then the character is gone and track 5 is unlocked.
        Phone.waitFor("the item badge", () -> phone.num("entryIndex") == 12 && phone.state() == 13);
        assertEquals("the character is gone", 0, phone.num("bodyIds[0]"));
        assertEquals("the track is unlocked", 1, phone.num("progress.musicFlags[5]"));
        assertEquals("the item is given", 0, phone.num("actions[0]"));
        Play.step(phone, Phone.FIRE);
        phone.waitState(14);
        assertEquals("the flag is set", 1, phone.num("storyFlags[20]"));
        phone.press(Phone.LEFT_SOFT);
        assertEquals(15, phone.state());
    }

    @Test
    public void aJumpWithoutADateChangeGoesThroughTheWipe() {
        Play.toFreeRoam(phone);
        // The second answer leads to event 2, whose jump keeps the date, so the wipe alone leads
        // to event 33 in 1999.
        Play.answer(phone, 2);
        assertEquals(2, phone.num("gameState.eventId"));
        Play.fireUntil(phone, 26);
        phone.waitState(13);
        assertEquals(33, phone.num("gameState.eventId"));
        assertEquals(1999, phone.num("gameState.year"));
    }

    @Test
    public void aJumpToAnotherDateShowsTheCalendarAndFireTurnsIt() {
        Play.toEvent33(phone);
        Play.toCalendar(phone);
        Phone.pause(500);
        // After half a second the calendar card is still shown; only FIRE turns it, to event 34
        // with dayIndex 11.
        assertEquals("the card waits for fire", 39, phone.state());
        phone.press(Phone.FIRE);
        phone.waitState(13);
        assertEquals(34, phone.num("gameState.eventId"));
        assertEquals(11, phone.num("gameState.dayIndex"));
    }

    @Test
    public void theFlashAndTheMapAnimationReturnToTheStory() {
        Play.toEvent33(phone);
        Play.toCalendar(phone);
        phone.press(Phone.FIRE);
        phone.waitState(24);
        phone.waitState(13);
        // Event 34 opens with the flash and reaches entry 1 when it ends; the next fire leads
        // through the map animation to event 145.
        Phone.waitFor("the flash to end", () -> phone.num("entryIndex") == 1);
        Play.step(phone, Phone.FIRE);
        phone.waitState(40);
        phone.waitState(13);
        assertEquals(145, phone.num("gameState.eventId"));
    }

    @Test
    public void theJumpAtTheEndOfEvent145StopsAndLeadsOnlyBackToTheMenu() {
        Play.toEvent33(phone);
        Play.toCalendar(phone);
        phone.press(Phone.FIRE);
        Phone.waitFor("the flash to end", () -> phone.num("gameState.eventId") == 34 && phone.num("entryIndex") == 1);
        Play.step(phone, Phone.FIRE);
        Phone.waitFor("event 145", () -> phone.num("gameState.eventId") == 145 && phone.state() == 13);
        Play.fireUntil(phone, 57);
        Play.step(phone, Phone.FIRE);
        // At event 145's end, the first choice runs the jump again and returns to state 57 in
        // event 145 with correctCount 0; the second choice, after RIGHT, returns to the menu.
        assertEquals("the first choice runs the jump again and stops again", 57, phone.state());
        assertEquals(145, phone.num("gameState.eventId"));
        assertEquals(0, phone.num("correctCount"));
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE);
        assertEquals(4, phone.state());
    }

    @Test
    public void theEndingRunsTheSummaryAndTheStaffRollBackToTheMenuMusic() {
        Play.toFreeRoam(phone);
        Play.answer(phone, 1);
        assertEquals(1, phone.num("gameState.eventId"));
        // The first answer leads to event 1, whose lines reach the summary, state 41; once
        // scrollOffset drops to 0 or below, the menu returns with selectedIndex 0 and its music.
        Play.fireUntil(phone, 41);
        Phone.waitFor("the summary to end", () -> phone.num("scrollOffset") <= 0);
        phone.waitState(4);
        assertEquals(0, phone.num("selectedIndex"));
        Phone.waitFor("the menu music", () -> phone.num("frameCounter") == 1);
    }
}
