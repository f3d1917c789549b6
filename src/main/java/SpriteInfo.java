/**
 * One row of the item table: the item's id, its picture and the talks its two options open, kept
 * in sixteen bits each, and its name.
 */
public final class SpriteInfo {
    /** Talk of option 1 in the places and states that the item menu tests for. */
    public short option1AltTalk;
    public short id;
    /** Number of the item's pictures in /items and /itemb. */
    public short imageIndex;
    public short option0Talk;
    /** Talk of option 0 in the places and states that the item menu tests for. */
    public short option0AltTalk;
    public short option1Talk;
    public String name;
}
