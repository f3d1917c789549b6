/**
 * One record of an eventN.lst table, filled by loadEvent, plus the values a save slot keeps
 * beside it.
 */
public final class GameState {
    public int mapId;
    public int characterId;
    public int year;
    public int monthIndex;
    public int dayIndex;
    public int weekday;
    public int areaId;
    public int overlayMapId;
    public int bgmId;
    public int scriptStart;
    public int entryCount;
    public int turn;
    public int lives;
    public int timer;
    public int flags;
}
