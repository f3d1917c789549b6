/*
 * Checks the start sequence: the sound prompt, state 1, where LEFT_SOFT sets soundEnabled to 1 and
 * RIGHT_SOFT to 0, each then reaching the title, state 3, which ignores fire until animFrame
 * passes 21.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTest {

    @Test
    public void soundOnLeadsThroughTheLogoToTheTitleAndFireOpensTheMenu() {
        phone = Phone.start();
        assertEquals(1, phone.state());
        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, phone.num("progress.soundEnabled"));
        phone.waitState(3);
        phone.press(Phone.FIRE);
        assertEquals("fire is ignored while the title animation runs", 3, phone.state());
        Phone.waitFor("the title animation", () -> phone.num("animFrame") > 21);
        phone.press(Phone.FIRE);
        assertEquals(4, phone.state());
    }

    @Test
    public void soundOffStillRunsTheLogo() {
        phone = Phone.start();
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, phone.num("progress.soundEnabled"));
        phone.waitState(3);
        // With sound off, no music player is created.
        assertTrue(phone.get("player") == null);
    }
}
