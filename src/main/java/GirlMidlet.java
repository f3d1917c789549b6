/*
 * Starts the game: startApp shows the canvas on the display, and pauseApp calls the canvas's
 * hideNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point that shows the game canvas.
 */
public class GirlMidlet extends MIDlet {

    public Display display;
    /**
     * Created before the constructor assigns display, so display is still null while the canvas is
     * being built.
     */
    public GameCanvas canvas = new GameCanvas(this);

    public GirlMidlet() {
        this.display = Display.getDisplay(this);
    }

    @Override
    public final void startApp() {
        display.setCurrent(canvas);
    }

    @Override
    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    @Override
    public final void pauseApp() {
        canvas.hideNotify();
    }
}
