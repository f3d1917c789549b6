/**
 * The record of one talk in a talkNevent.lst, mapNevent.lst or itemNevent.lst table: the number
 * that picks its text file, its first row in the script table and its count of rows.
 */
public final class Vector3 {
    /**
     * Each value is a short, limited to the range -32768 to 32767.
     */
    public short textId;
    public short scriptStart;
    public short entryCount;
}
