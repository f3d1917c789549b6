/**
 * 32-char buffer with width and height.
 */
public final class TextBuffer {
    /**
     * Fixed at 32 chars; width and height are kept separately from the array.
     */
    public char[] chars = new char[32];
    public short width;
    public short height;
}
