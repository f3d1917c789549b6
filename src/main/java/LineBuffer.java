/**
 * 32-char line buffer with length.
 */
public final class LineBuffer {
    public char[] chars = new char[32];
    /**
     * Count of used chars in the fixed 32-char array, so it should not exceed 32.
     */
    public short length;
}
