/**
 * One topic of the talk list: its text in a 32-char buffer and the talk it opens.
 */
public final class LineBuffer {
    public char[] chars = new char[32];
    public short talkId;
}
