/**
 * Simple 16-bit triple.
 */
public final class Vector3 {
    /**
     * Each coordinate is a short, limited to the range -32768 to 32767.
     */
    public short xPos;
    public short yPos;
    public short zPos;
}
