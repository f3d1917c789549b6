import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GirlMidlet the way the game is run, in MicroEmulator's headless mode on the 240x320
 * device with record stores in memory, and presses the key codes the phone sends.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    public final GirlMidlet midlet;
    public final GameCanvas canvas;

    private Phone(GirlMidlet midlet) {
        this.midlet = midlet;
        this.canvas = midlet.canvas;
    }

    public static Phone start() {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system",
                "GirlMidlet"});
        final MIDlet[] started = new MIDlet[1];
        waitFor("GirlMidlet shown", () -> {
            started[0] = MIDletBridge.getCurrentMIDlet();
            return started[0] instanceof GirlMidlet && started[0] != before
                    && ((GirlMidlet) started[0]).display.getCurrent() == ((GirlMidlet) started[0]).canvas;
        });
        return new Phone((GirlMidlet) started[0]);
    }

    public void press(int key) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
        settle();
    }

    /** Returns once the events queued so far, keys and paints, have been handled. */
    public void settle() {
        final boolean[] done = new boolean[1];
        midlet.display.callSerially(() -> done[0] = true);
        waitFor("the event queue", () -> done[0]);
    }

    /** Waits until the canvas shows the given screen state. */
    public void waitState(int state) {
        waitFor("screen state " + state + " (now " + canvas.screenState + ")", () -> canvas.screenState == state);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            pause(20);
        }
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
