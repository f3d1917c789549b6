/**
 * One record of an eventN.lst table, filled by loadEvent, plus the values a save slot keeps
 * beside it.
 */
public final class GameState {
    /** The event's own id, the number that jumps and saves name it by. */
    public int eventId;
    /** The track that starts with the event; 99 for none. */
    public int openingTrack;
    public int year;
    public int monthIndex;
    public int dayIndex;
    /** 0 is Monday, 6 Sunday. */
    public int weekday;
    /** The place: its map picture and its label in the header. */
    public int areaId;
    public int overlayMapId;
    /** The track of the event's free roam; 99 for none. */
    public int bgmId;
    public int scriptStart;
    public int entryCount;
    public int turn;
    public int lives;
    public int timer;
    public int flags;
}
