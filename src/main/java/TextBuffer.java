/**
 * One place of the move list: its name in a 32-char buffer, the event that moving there starts
 * (-1 ends the list) and the talk it opens instead (0 for a move).
 */
public final class TextBuffer {
    /**
     * Fixed at 32 chars; eventId and talkId are kept separately from the array.
     */
    public char[] chars = new char[32];
    public short eventId;
    public short talkId;
}
