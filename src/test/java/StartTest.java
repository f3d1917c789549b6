import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundPromptTakesTheLeftSoftKeyAsSoundOn() {
        Phone phone = Phone.start();
        assertEquals(1, phone.state());
        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, phone.num("progress.soundEnabled"));
        assertEquals(true, phone.get("soundChosen"));
    }
}
