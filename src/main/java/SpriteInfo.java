/**
 * Holds sixteen-bit stats, so each value must stay within short range.
 */
public final class SpriteInfo {
    public short level;
    public short hp;
    public short mp;
    public short attack;
    public short defense;
    public short speed;
    public String name;
}
