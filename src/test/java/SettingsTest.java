/*
 * Checks the settings screen, state 5, which is opened from the pause menu and from the main menu
 * and goes back to whichever one opened it, as well as the help screen and the speed kept in
 * secret.cfg. The speed row traces 50, then RIGHT wraps to 70, LEFT wraps from 70 back to 50, and
 * LEFT again steps to 60.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SettingsTest extends GameTest {

    @Before
    public void start() {
        phone = Phone.toMenu();
    }

    @Test
    public void thePauseMenuWrapsOpensSettingsAndResumesWithTheSceneMusic() {
        Play.toFreeRoam(phone);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(15, phone.state());
        phone.press(Phone.UP);
        // UP wraps the pause cursor from 0 to 3; three DOWN presses then pass through 0 and 1 to
        // entry 2, settings.
        assertEquals(3, phone.num("actionIndex"));
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(5, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("settings go back to where they were opened", 15, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(14, phone.state());
        // Resuming free roam gives selectedIndex 2 and the scene music, both the second time and
        // after entry 0's resume.
        assertEquals(2, phone.num("selectedIndex"));
        phone.press(Phone.LEFT_SOFT, Phone.FIRE);
        assertEquals("entry 0 resumes too", 14, phone.state());
        Phone.waitFor("the scene music", () -> phone.num("frameCounter") == 1);
    }

    @Test
    public void settingsSwitchSoundAndSpeedAndTheSavedSpeedHoldsAfterARestart() throws Exception {
        // Four DOWN presses reach main menu entry 4, which opens settings too.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(5, phone.state());
        phone.press(Phone.RIGHT);
        assertEquals(0, phone.num("progress.soundEnabled"));
        // Turning sound off on the first row clears the player at once; turning it back on
        // restarts the music.
        assertEquals("the music stops at once", null, phone.get("player"));
        phone.press(Phone.LEFT);
        assertEquals(1, phone.num("progress.soundEnabled"));
        Phone.waitFor("the music again", () -> phone.num("frameCounter") == 1);
        phone.press(Phone.DOWN);
        assertEquals(50, phone.num("progress.frameDelay"));
        phone.press(Phone.RIGHT);
        assertEquals(70, phone.num("progress.frameDelay"));
        phone.press(Phone.LEFT);
        assertEquals("left wraps from slow to fast", 50, phone.num("progress.frameDelay"));
        phone.press(Phone.LEFT);
        assertEquals(60, phone.num("progress.frameDelay"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, phone.state());
        RecordStore rs = RecordStore.openRecordStore("secret.cfg", false);
        // By the time the menu is back, byte 8 of the first secret.cfg record holds the chosen 60.
        assertEquals(60, rs.getRecord(1)[8]);
        rs.closeRecordStore();

        // The restart skips throughTitle, so the sound prompt, state 1, is shown while the saved
        // speed is already loaded.
        phone = phone.restart();
        assertEquals("the sound question comes at every start", 1, phone.state());
        assertEquals(60, phone.num("progress.frameDelay"));
    }

    @Test
    public void helpListsItsTopicsTurnsPagesAndGoesBack() {
        Play.newGame(phone);
        // Help is pause entry 1, reached here during the story; its list has three topics, 0 to 2,
        // and DOWN stops at the last one.
        phone.press(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
        assertEquals(35, phone.state());
        phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(2, phone.num("chosenCount"));
        phone.press(Phone.DOWN);
        assertEquals("the list stops at its last topic", 2, phone.num("chosenCount"));
        // Topic 1 opens the page whose chosenCount plus cursor is 1, the controls page.
        phone.press(Phone.UP, Phone.FIRE);
        assertEquals(7, phone.state());
        assertEquals("the controls page", 1, phone.num("chosenCount") + phone.num("cursor"));
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.num("boxCursor"));
        phone.press(Phone.RIGHT);
        // The first RIGHT moves boxCursor to the second section, and the next RIGHT scrolls that
        // section by 10, which LEFT takes back to 0.
        assertEquals("the second section scrolls", 10, phone.num("blinkFrame2"));
        phone.press(Phone.LEFT);
        assertEquals(0, phone.num("blinkFrame2"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(35, phone.state());
        // Back from the page returns to the help list, and back from the list returns to the pause
        // menu.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(15, phone.state());
    }
}
