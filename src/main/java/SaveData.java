/**
 * The settings and unlocks kept in the secret.cfg record store.
 */
public final class SaveData {
    /** 0 is off; the sound prompt sets 0 or 1 at every start. */
    public int soundEnabled;
    /** Milliseconds per frame of the run loop: 50 fast, 60 middle, 70 slow. */
    public int frameDelay;
    public int travelMode;
    public int captionMode;
    public int stage;
    /** One per CG, -1 while locked. The story may unlock any CG number below 40. */
    public int[] cgFlags = new int[40];
    /** One per track, 0 while locked. */
    public int[] musicFlags = new int[20];
    public int option2Value;
    public int option3Value;
    public int option4Value;
    public int chapter;
    public int hours;
    public int kills;
    public int steps;
    public int score;
    public int timer;
    public int flag1;
}
