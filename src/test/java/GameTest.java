import org.junit.After;

/**
 * A test that plays one game and closes it afterwards, so that its frames stop before the next
 * test starts another.
 */
public abstract class GameTest {
    protected Phone phone;

    @After
    public void stopGame() {
        if (phone != null)
            phone.stop();
    }
}
