/*
 * Checks event 0's free roam, state 14, which every test reaches fresh through Play.toFreeRoam.
 * The command bar's cursor2 chooses a slot: slot 0 opens the place list (16), slot 1 the topics,
 * slot 2 the look grid (18) and slot 3 the held items (19), and each talk they start runs in state
 * 17 before the screen that opened it comes back. Play.step leaves 200 ms after a key so the story
 * commands that follow it have run before anything is asserted. Where a key must land on a list
 * that has just returned, the tests first wait for busyTimer to reach 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class FreeRoamTest extends GameTest {

    @Before
    public void start() {
        phone = Phone.toMenu();
        Play.toFreeRoam(phone);
    }

    @Test
    public void theCommandBarMovesOverItsSlotsAndTheLeftSoftKeyPauses() {
        assertEquals(0, phone.num("cursor2"));
        phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals(2, phone.num("cursor2"));
        // The top row holds slots 0 to 2, so RIGHT from 2 wraps to 0.
        phone.press(Phone.RIGHT);
        assertEquals("the top row wraps", 0, phone.num("cursor2"));
        // DOWN moves from slot 0 of the top row to slot 3 of the bottom row.
        phone.press(Phone.DOWN);
        assertEquals(3, phone.num("cursor2"));
        // In event 0 the bottom row has slot 3 alone, so LEFT leaves it there; SaveTest finds slot
        // 4 as well once event 33 is reached.
        phone.press(Phone.LEFT);
        assertEquals("1989 has no time rewind slot", 3, phone.num("cursor2"));
        phone.press(Phone.UP);
        assertEquals(0, phone.num("cursor2"));
        phone.press(Phone.LEFT_SOFT);
        assertEquals(15, phone.state());
    }

    @Test
    public void movePlaysAPlaceTalkAndComesBackOrTravelsThroughTheWipe() {
        Play.step(phone, Phone.FIRE);
        assertEquals(16, phone.state());
        assertEquals("巴士站", phone.text("places[0].chars"));
        assertEquals("卧室", phone.text("places[1].chars"));
        Play.step(phone, Phone.FIRE);
        assertEquals(17, phone.state());
        assertEquals("巴士站里没有人。", phone.text("captions[0]"));
        // Fire at the end of the place talk returns to the list rather than to free roam.
        Play.step(phone, Phone.FIRE);
        assertEquals(16, phone.state());
        Phone.waitFor("the list", () -> phone.num("busyTimer") == 0);
        phone.press(Phone.DOWN);
        // The second place starts a travel instead of a talk: the wipe, state 26, then the story,
        // state 13, now in event 1.
        Play.step(phone, Phone.FIRE);
        phone.waitState(26);
        phone.waitState(13);
        assertEquals(1, phone.num("gameState.eventId"));
    }

    @Test
    public void aTopicPlaysItsTalkAndTheListComesBackWithTheTopicMarked() {
        phone.press(Phone.RIGHT);
        Play.step(phone, Phone.FIRE);
        assertEquals("你在这里做什么?", phone.text("topics[0].chars"));
        // The topic's mark is 0 before it is asked and becomes 1 once its talk has played.
        assertEquals(0, phone.num("itemFlags[1]"));
        Play.step(phone, Phone.FIRE);
        assertEquals(17, phone.state());
        assertEquals("我在等一个朋友。", phone.text("captions[0]"));
        Play.step(phone, Phone.FIRE);
        assertEquals(16, phone.state());
        assertEquals(1, phone.num("itemFlags[1]"));
    }

    @Test
    public void eachAnswerOfAChoicePlaysItsOwnTalk() {
        phone.press(Phone.RIGHT);
        Play.step(phone, Phone.FIRE);
        phone.press(Phone.DOWN);
        Play.step(phone, Phone.FIRE);
        // The second topic asks a question; fire runs its lines until the answers screen, state
        // 25, appears.
        Play.fireUntil(phone, 25);
        assertEquals(2, phone.num("scrollOffset"));
        Phone.waitFor("the answers", () -> phone.num("busyTimer") == 0);
        // DOWN picks the second answer, whose talk is number 12.
        phone.press(Phone.DOWN);
        Play.step(phone, Phone.FIRE);
        assertEquals(17, phone.state());
        assertEquals(12, phone.num("talkId"));
        assertEquals("好吧，那我自己留着。", phone.text("captions[0]"));
    }

    @Test
    public void lookMovesOverTheGridPlaysAHotspotAndGoesBackWithTheSceneMusic() {
        phone.press(Phone.RIGHT, Phone.RIGHT);
        Play.step(phone, Phone.FIRE);
        assertEquals(18, phone.state());
        phone.press(Phone.UP);
        // The cells traced are 8 after UP, 7 after LEFT and 0 after DOWN and RIGHT; cell 0 has the
        // hotspot whose talk plays next.
        assertEquals("up from the top row wraps to the bottom row", 8, phone.num("menuIndex"));
        phone.press(Phone.LEFT);
        assertEquals(7, phone.num("menuIndex"));
        phone.press(Phone.DOWN, Phone.RIGHT);
        assertEquals(0, phone.num("menuIndex"));
        Play.step(phone, Phone.FIRE);
        assertEquals(17, phone.state());
        assertEquals("这里可以留下记忆。", phone.text("captions[0]"));
        Play.step(phone, Phone.FIRE);
        // After the talk, the first back press returns to the grid and the second to free roam
        // with selectedIndex 2, the same value SettingsTest reads when the scene music resumes.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(18, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(14, phone.state());
        assertEquals(2, phone.num("selectedIndex"));
    }

    @Test
    public void itemsShowTheHeldItemItsTwoOptionsAndItsText() {
        phone.press(Phone.DOWN);
        Play.step(phone, Phone.FIRE);
        assertEquals(19, phone.state());
        assertEquals("速写画像", phone.text("items[0].name"));
        // FIRE on the first item opens its options, state 20; RIGHT picks the second option, whose
        // text plays in state 22 and returns to the options.
        Play.step(phone, Phone.FIRE);
        assertEquals(20, phone.state());
        phone.press(Phone.RIGHT);
        Play.step(phone, Phone.FIRE);
        assertEquals(22, phone.state());
        assertEquals("画像的背面写着一个日期。", phone.text("captions[0]"));
        Play.step(phone, Phone.FIRE);
        assertEquals(20, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(19, phone.state());
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(14, phone.state());
    }
}
