/**
 * Holds a sprite's id, flags, position, frame size and frame number, each a short.
 */
public final class SpriteState {
    public short id;
    public short flags;
    public short frameWidth;
    public short posY;
    public short posX;
    public short frameHeight;
    public short frame;
}
