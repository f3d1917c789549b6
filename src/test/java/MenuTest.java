/*
 * Checks the main menu, state 4, whose entry cursor is cursor2: its wrapping, About, more games,
 * exit and the screen shown while the MIDlet is paused. choose presses DOWN until cursor2 equals
 * the wanted entry, so it can only reach entries 0 to 6, the ones the wrap passes through.
 * platformRequests is static and keeps requests from earlier tests, so its size is taken before
 * the key and compared afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends GameTest {

    @Before
    public void start() {
        phone = Phone.toMenu();
    }

    private void choose(int entry) {
        while (phone.num("cursor2") != entry)
            phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
    }

    @Test
    public void upAndDownWrapOverTheSevenVisibleEntries() {
        phone.press(Phone.UP);
        // Seven entries are visible, 0 to 6; UP from 0 goes to 6 and never to the hidden entry 7.
        assertEquals("up from the first entry skips the hidden eighth one", 6, phone.num("cursor2"));
        phone.press(Phone.DOWN);
        assertEquals(0, phone.num("cursor2"));
    }

    @Test
    public void aboutShowsTheCreditsPageAndBackReturnsToTheMenu() {
        choose(5);
        assertEquals(7, phone.state());
        assertEquals("the credits page", 2, phone.num("chosenCount") + phone.num("cursor"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, phone.state());
    }

    @Test
    public void moreGamesGoesBackWithTheMenuMusicOrOpensTheWebAndCloses() {
        choose(3);
        assertEquals(59, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, phone.state());
        // selectedIndex 0 comes with the menu music, which frameCounter at 1 shows has started
        // again.
        assertEquals(0, phone.num("selectedIndex"));
        Phone.waitFor("the menu music", () -> phone.num("frameCounter") == 1);
        choose(3);
        int requests = Phone.platformRequests.size();
        phone.press(Phone.LEFT_SOFT);
        // Closing and the URL request are awaited one after the other, each by polling until it
        // appears.
        Phone.waitFor("the MIDlet to close", phone::closed);
        Phone.waitFor("the platform request", () -> Phone.platformRequests.size() > requests);
        assertEquals("http://games.example", Phone.platformRequests.get(requests));
    }

    @Test
    public void exitAsksAndTheRightSoftKeyClosesAtOnce() {
        choose(6);
        assertEquals(59, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(58, phone.state());
        int requests = Phone.platformRequests.size();
        phone.press(Phone.RIGHT_SOFT);
        assertTrue(phone.closed());
        // Exiting by the right soft key closes without asking the platform to open anything.
        assertEquals(requests, Phone.platformRequests.size());
    }

    @Test
    public void theContinueScreenShowsWhileHiddenAndFireResumesTheSameScreen() throws Exception {
        // pauseApp is called through the emulator, as the platform would when the game is hidden,
        // and settle lets the queued paints run before the checks.
        org.microemu.MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        phone.settle();
        assertEquals(true, phone.get("hidden"));
        // While hidden the counter stays at 0; it returns to 1 only after FIRE resumes the menu
        // and its music.
        assertEquals(0, phone.num("frameCounter"));
        phone.press(Phone.UP);
        assertEquals("keys other than fire are ignored", 0, phone.num("cursor2"));
        phone.press(Phone.FIRE);
        assertFalse((Boolean) phone.get("hidden"));
        assertEquals(4, phone.state());
        Phone.waitFor("the music again", () -> phone.num("frameCounter") == 1);
    }
}
