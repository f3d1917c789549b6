/**
 * The ways a player walks through the story data, from the main menu on.
 */
public final class Play {
    private Play() {
    }

    /** Presses a key and gives the story a few frames to run the commands that follow it. */
    public static void step(Phone phone, int key) {
        phone.press(key);
        Phone.pause(200);
    }

    /** Presses fire until the screen state is reached. */
    public static void fireUntil(Phone phone, int state) {
        for (int i = 0; i < 40 && phone.state() != state; i++)
            step(phone, Phone.FIRE);
        phone.waitState(state);
    }

    /** Main menu entry 0: the chapter card, then event 0. */
    public static void newGame(Phone phone) {
        phone.press(Phone.FIRE);
        phone.waitState(13);
        Phone.pause(200);
    }

    /** Event 0 from its first line to its free roam. */
    public static void toFreeRoam(Phone phone) {
        newGame(phone);
        fireUntil(phone, 14);
        Phone.waitFor("the command bar", () -> phone.num("busyTimer") == 0);
    }

    /** From event 0's free roam: the second topic asks the question; the answer leads on. */
    public static void answer(Phone phone, int option) {
        for (int i = 0; i < 4 && phone.num("cursor2") != 1; i++)
            phone.press(Phone.LEFT);
        step(phone, Phone.FIRE);
        step(phone, Phone.DOWN);
        step(phone, Phone.FIRE);
        fireUntil(phone, 25);
        Phone.waitFor("the answers", () -> phone.num("busyTimer") == 0);
        if (option == 2)
            step(phone, Phone.DOWN);
        step(phone, Phone.FIRE);
        fireUntil(phone, 26);
        phone.waitState(13);
    }

    /** New game, the second answer, event 2 and the wipe to event 33's free roam. */
    public static void toEvent33(Phone phone) {
        toFreeRoam(phone);
        answer(phone, 2);
        fireUntil(phone, 26);
        phone.waitState(13);
        fireUntil(phone, 14);
        Phone.waitFor("the command bar", () -> phone.num("busyTimer") == 0);
    }

    /** In event 33's free roam: the first place's talk jumps a day on, through the calendar card. */
    public static void toCalendar(Phone phone) {
        step(phone, Phone.FIRE);
        step(phone, Phone.FIRE);
        fireUntil(phone, 39);
    }
}
