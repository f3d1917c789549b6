/**
 * The settings and unlocks kept in the secret.cfg record store.
 */
public final class SaveData {
    public int soundEnabled;
    public int frameDelay;
    public int travelMode;
    public int captionMode;
    public int stage;
    public int[] cgFlags = new int[40];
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
