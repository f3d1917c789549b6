/**
 * One particle of the title screen's drifting pool.
 */
public final class Sprite {
    public int imageIndex;
    public int width;
    public int height;
    public int posX;
    public int posY;
    public int driftMode;
    public int driftStep;
    public int bobMode;
    public int bobOffset;
    public int bobRange;
    public int bobBase;
    public int swayMode;
    public int swayOffset;
    public int swayRange;
}
