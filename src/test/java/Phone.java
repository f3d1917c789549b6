import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts GirlMidlet the way the game is run, in MicroEmulator's headless mode on the 240x320
 * device with record stores in memory, and presses the key codes the phone sends. MicroEmulator
 * loads the game through its own MIDlet class loader, as it does for a phone's jar, so the game's
 * fields are read by name.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The URLs the game asked the platform to open, in order. */
    public static final java.util.List<String> platformRequests = new java.util.concurrent.CopyOnWriteArrayList<>();
    static {
        Message.addListener((level, title, text, error) -> {
            if (text != null && text.contains("handle the following URL:"))
                platformRequests.add(text.substring(text.indexOf("URL:") + 4).trim());
        });
    }

    public final MIDlet midlet;
    public final Object canvas;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        this.canvas = read(midlet, "canvas");
    }

    public static Phone start() {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "GirlMidlet"});
        return shown(before);
    }

    /** Closes the game and starts it again in the same emulator, which keeps its record stores. */
    public Phone restart() {
        stop();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return shown(midlet);
    }

    private static Phone shown(MIDlet before) {
        final MIDlet[] started = new MIDlet[1];
        waitFor("GirlMidlet shown", () -> {
            started[0] = MIDletBridge.getCurrentMIDlet();
            return started[0] != null && started[0] != before && started[0].getClass().getName().equals("GirlMidlet")
                    && Display.getDisplay(started[0]).getCurrent() == read(started[0], "canvas");
        });
        return new Phone(started[0]);
    }

    /** Turns sound on at the prompt and waits through the logo and the title animation to the menu. */
    public static Phone toMenu() {
        return start().throughTitle();
    }

    /** From the sound prompt: sound on, the logo, the title animation, fire. */
    public Phone throughTitle() {
        press(LEFT_SOFT);
        waitState(3);
        waitFor("the title animation", () -> num("animFrame") > 21);
        press(FIRE);
        waitState(4);
        return this;
    }

    /** True once the MIDlet has told the platform it is destroyed. */
    public boolean closed() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** Closes the game, so that its frames stop before the next test starts another. */
    public void stop() {
        if (!closed())
            midlet.notifyDestroyed();
    }

    public void press(int key) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        settle();
        if (!closed())
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
    }

    public void press(int... keys) {
        for (int key : keys)
            press(key);
    }

    /** Returns once the events queued so far, keys and paints, have been handled. */
    public void settle() {
        CountDownLatch done = new CountDownLatch(1);
        try {
            Display.getDisplay(midlet).callSerially(done::countDown);
        } catch (NullPointerException gone) {
            if (closed())
                return;
            throw gone;
        }
        waitFor("the event queue", () -> done.getCount() == 0 || closed());
    }

    /** A field of the canvas, or of an object it holds: "screenState", "places[0].chars". */
    public Object get(String path) {
        Object o = canvas;
        for (String name : path.split("\\.")) {
            int bracket = name.indexOf('[');
            o = read(o, bracket < 0 ? name : name.substring(0, bracket));
            if (bracket >= 0)
                o = Array.get(o, Integer.parseInt(name.substring(bracket + 1, name.length() - 1)));
        }
        return o;
    }

    public String text(String path) {
        Object o = get(path);
        return o instanceof char[] ? new String((char[]) o) : (String) o;
    }

    public int num(String path) {
        return ((Number) get(path)).intValue();
    }

    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        Object owner = dot < 0 ? canvas : get(path.substring(0, dot));
        try {
            field(owner.getClass(), path.substring(dot + 1)).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public int state() {
        return num("screenState");
    }

    /** Waits until the canvas shows the given screen state. */
    public void waitState(int state) {
        waitFor("screen state " + state, () -> state() == state);
        settle();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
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

    private static Object read(Object owner, String name) {
        try {
            return field(owner.getClass(), name).get(owner);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError("no field " + name + " in " + type.getName());
        }
    }
}
