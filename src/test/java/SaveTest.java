/*
 * Checks the three ways play is kept: the pause menu's return question, which leaves a save that
 * Continue restores; the memory points written to secret0.sav; and the time rewind that loads one
 * again. record opens a store by name with create set, so a store that was never written comes
 * back empty and reads as null rather than failing. Every test starts in event 0's free roam.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveTest extends GameTest {

    @Before
    public void start() {
        phone = Phone.toMenu();
        Play.toFreeRoam(phone);
    }

    private static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        // Record ID 1 is the first record a MIDP record store hands out, and the only one read
        // here.
        byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
        rs.closeRecordStore();
        return data;
    }

    /** Pause menu entry 3, the return-to-menu question. */
    private void askToReturn() {
        phone.press(Phone.LEFT_SOFT);
        // UP wraps the pause cursor from entry 0 to entry 3, the return question, state 21.
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        assertEquals(21, phone.state());
    }

    /** Look at the first cell, whose talk offers to save, and open the memory points. */
    private void toMemoryPoints() {
        // Slot 2 opens the look grid; fire on cell 0 plays its talk, and the next fire reaches the
        // save question, whose yes opens the memory points, state 27.
        phone.press(Phone.RIGHT, Phone.RIGHT);
        Play.step(phone, Phone.FIRE);
        Play.step(phone, Phone.FIRE);
        Play.step(phone, Phone.FIRE);
        assertEquals(21, phone.state());
        phone.press(Phone.FIRE);
        assertEquals(27, phone.state());
    }

    @Test
    public void returningWithoutSavingLeavesNoSaveToContinueAndBackReturnsToThePause() throws Exception {
        askToReturn();
        // RIGHT_SOFT on the question goes back to the pause menu; FIRE then reopens it, and RIGHT
        // with FIRE returns to the menu without saving.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(15, phone.state());
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(4, phone.state());
        assertEquals(null, record("secret5.sav"));
        // Continue, entry 1, finds no save and shows a popup in state 21 that only the right soft
        // key closes.
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("the no-save popup", 21, phone.state());
        phone.press(Phone.FIRE);
        assertEquals("fire does not close it", 21, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, phone.state());
    }

    @Test
    public void continueAfterARestartBringsBackTheSavedGameOnItsScreen() {
        // Asking the first topic marks itemFlags[1], so its restored value shows that the save
        // kept it.
        phone.press(Phone.RIGHT);
        Play.step(phone, Phone.FIRE);
        Play.step(phone, Phone.FIRE);
        Play.step(phone, Phone.FIRE);
        assertEquals("a topic is marked", 1, phone.num("itemFlags[1]"));
        phone.press(Phone.RIGHT_SOFT);
        // Both conditions are needed: state 14 alone can be true while the command bar is still
        // busy.
        Phone.waitFor("the command bar", () -> phone.state() == 14 && phone.num("busyTimer") == 0);
        askToReturn();
        // FIRE on the question saves and returns to the menu; the restart below then keeps the
        // stored record.
        phone.press(Phone.FIRE);
        assertEquals(4, phone.state());

        phone = phone.restart().throughTitle();
        phone.press(Phone.DOWN, Phone.FIRE);
        // Continue brings back the pause menu with event 0 at entry 14, the item, flag 20 and the
        // topic mark; DOWN then FIRE resumes free roam.
        assertEquals("the pause menu the save was taken from", 15, phone.state());
        assertEquals(0, phone.num("gameState.eventId"));
        assertEquals(14, phone.num("entryIndex"));
        assertEquals("the item", 0, phone.num("actions[0]"));
        assertEquals("the flag", 1, phone.num("storyFlags[20]"));
        assertEquals("the asked topic", 1, phone.num("itemFlags[1]"));
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(14, phone.state());
    }

    @Test
    public void aMemoryPointIsWrittenAndOverwrittenOnlyAfterYes() throws Exception {
        toMemoryPoints();
        assertEquals(null, record("secret0.sav"));
        phone.press(Phone.FIRE);
        assertEquals(27, phone.state());
        byte[] first = record("secret0.sav");
        // A written memory point is one record of 12100 bytes.
        assertEquals(12100, first.length);

        phone.press(Phone.RIGHT_SOFT);
        assertEquals(18, phone.state());
        Play.step(phone, Phone.FIRE);
        Play.step(phone, Phone.FIRE);
        phone.press(Phone.FIRE);
        assertEquals(27, phone.state());
        phone.press(Phone.FIRE);
        // A slot that already holds a point asks first: RIGHT with FIRE declines and leaves the
        // bytes as they were, while FIRE twice agrees and writes again, so the bytes differ.
        assertEquals("a written slot asks first", 21, phone.state());
        phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(27, phone.state());
        assertArrayEquals(first, record("secret0.sav"));
        phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals(27, phone.state());
        assertFalse(Arrays.equals(first, record("secret0.sav")));
    }

    @Test
    public void theTimeRewindLoadsAMemoryPointThroughTheMapAnimation() {
        toMemoryPoints();
        phone.press(Phone.FIRE);
        // One point is written at event 0, and two back presses return to free roam.
        phone.press(Phone.RIGHT_SOFT, Phone.RIGHT_SOFT);
        assertEquals(14, phone.state());
        // The second answer leads through event 2 to event 33, where the bottom row gains slot 4.
        Play.answer(phone, 2);
        Play.fireUntil(phone, 26);
        phone.waitState(13);
        Play.fireUntil(phone, 14);
        Phone.waitFor("the command bar", () -> phone.num("busyTimer") == 0);
        assertEquals(33, phone.num("gameState.eventId"));
        phone.press(Phone.DOWN);
        assertEquals("1999 has the time rewind slot", 4, phone.num("cursor2"));
        phone.press(Phone.FIRE);
        assertEquals(28, phone.state());
        // FIRE on the first point asks in state 21; agreeing plays the map animation, state 40,
        // and lands in free roam at event 0 again.
        phone.press(Phone.FIRE);
        assertEquals(21, phone.state());
        phone.press(Phone.FIRE);
        phone.waitState(40);
        phone.waitState(14);
        assertEquals(0, phone.num("gameState.eventId"));
    }
}
