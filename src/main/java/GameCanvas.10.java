import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    public boolean running = true;
    public boolean paused = false;
    public boolean visible = true;
    public boolean dirty = false;
    public long startTime;
    public long elapsedTime;
    public int frameCounter;
    public int selectedIndex;
    public int pendingAction;

    public SaveData progress = new SaveData();

    public int cursor2;
    public int animPhase;
    public int menuIndex;
    public int actionIndex;
    public int screenState;
    public int gameMode;
    public int flashTimer;

    public int itemCount;
    public int charBase;
    public String[] labels = new String[32];
    public int lineIndex;
    public int countC;
    public int pageIndex;

    public GameState gameState = new GameState();

    public Image[] spriteImages;
    public int mapType;
    public int cgIndex;
    public int[] flags2;
    public int[] flags3;
    public int[] itemFlags;
    public int[] counters;

    public int[][] bodyTable;
    public int[][] grid2;
    public int[][] edgeList;
    public int[] bodyIds;

    public SpriteInfo[] items;

    public int[] actions;

    public int scrollOffset;
    public int animFrame;
    public int blinkFrame2;

    public int[] stack;
    public int stackSize;
    public int energy;
    public int kills;
    public int[] scores;

    public short[][] dialogData;

    public String[] itemNames;

    public byte[] buffer;
    public int saveSlot;
    public int frameCount;
    public int day;
    public int cash;
    public int counter2;

    /**
     * Returns record 1 of the named store, or null when the store has no records or any step
     * throws.
     */
    public final byte[] readRecord(String recordName) {
        byte[] data = null;
        try {
            DataInputStream inputStream = null;
            ByteArrayInputStream byteArrayInputStream = null;
            RecordStore recordStore = RecordStore.openRecordStore(recordName, true);
            if (recordStore.getNumRecords() > 0) {
                // Only record 1 is used. For a ByteArrayInputStream, available() is the bytes
                // left, so data receives the whole record.
                byteArrayInputStream=new ByteArrayInputStream(recordStore.getRecord(1));
                inputStream = new DataInputStream(byteArrayInputStream);
                data = new byte[inputStream.available()];
                inputStream.read(data, 0, inputStream.available());
                inputStream.close();
                byteArrayInputStream.close();
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("Read File Error!");
        }
        return data;
    }

    public final void checkSave(int index) {
        String recordName = null;
        byte data[]=null;
        // animFrame becomes 9 when the slot has no readable record and 8 when it has one.
        if ((data = readRecord(new StringBuffer().append("secret").append(index).append(".sav").toString())) == null) {
            animFrame = 9;
        } else {
            animFrame = 8;
        }
    }

    public final void loadGame(int index) {
        String recordName = null;
        int i = 0;
        int j = 0;
        byte data[]=null;
        int idx = 0;
        if ((data = readRecord(new StringBuffer().append("secret").append(index).append(".sav").toString())) != null) {
            // unpackInt ORs into its first argument, so each field is set to 0 just before the
            // call. Without that reset, bits from the old value would merge into the loaded one.
            stackSize = 0;
            stackSize = unpackInt(stackSize, data, 4);

            for (idx = 0; idx < 10; idx++) {
                stack[idx] = 0;
                stack[idx] = unpackInt(stack[idx],data, 8 + idx * 4);
            }

            gameState.stage = 0;
            gameState.stage = unpackInt(gameState.stage, data, 48);
            countC = 0;
            countC = unpackInt(countC,data, 52);
            energy = 0;
            energy = unpackInt(energy,data, 56);
            kills = 0;
            kills = unpackInt(kills, data, 60);
            pageIndex = 0;
            pageIndex = unpackInt(pageIndex, data, 64);

            // Offsets must match saveGame exactly. 188+idx*4-120 starts at 68, just after
            // pageIndex at 64. The 700 ints end at 2867, and each later block starts where the
            // previous one ended: flags3 at 2868, counters at 2972, itemFlags at 2992.
            for (idx = 0; idx < 700; idx++) {
                flags2[idx] = 0;
                flags2[idx] = unpackInt(flags2[idx],data,188+idx*4-120);
            }

            for (idx = 0; idx < 26; idx++) {
                flags3[idx] = 0;
                flags3[idx] = unpackInt(flags3[idx],data, 2988 +idx*4 - 120);
            }

            for (idx = 0; idx < 5; idx++) {
                counters[idx] = 0;
                counters[idx] = unpackInt(counters[idx],data, 3092 + idx*4 - 120);
            }

            for (idx = 0; idx < 100; idx++) {
                itemFlags[idx] = 0;
                itemFlags[idx] = unpackInt(itemFlags[idx],data, 3112 + idx*4 - 120);

            }

             // idx is incremented before use, so the first pair lands at 3512+4-120 = 3396, right
             // after itemFlags. Moving the increment after the read would shift the block by four
             // bytes. Each 350x2 table takes 2800 bytes: bodyTable at 3396, grid2 at 6196,
             // edgeList at 8996.
             idx = 0;
            for (i = 0; i < 350; i++) {
                for (j = 0; j < 2; j++) {
                    idx++;
                    bodyTable[i][j] = 0;
                    bodyTable[i][j] = unpackInt(bodyTable[i][j],data, 3512 + idx*4 - 120);
                }
            }
            idx=0;
            for (i = 0; i < 350; i++) {
                for (j = 0; j < 2; j++) {
                    idx++;
                    grid2[i][j] = 0;
                    grid2[i][j] = unpackInt(grid2[i][j],data,6312+idx*4 - 120);
                }
            }
            idx=0;
            for (i = 0; i < 350; i++) {
                for (j = 0; j < 2; j++) {
                    idx++;
                    edgeList[i][j] = 0;
                    edgeList[i][j] = unpackInt(edgeList[i][j],data, 9112 +idx*4 - 120);
                }
            }

            // bodyIds starts at 11792, actions at 11800 and scores at 11880 through 11959. The
            // single fields begin at 11964.
            for (i = 0; i < 2; i++) {
                bodyIds[i] = 0;
                bodyIds[i] = unpackInt(bodyIds[i],data,11912 +i*4 - 120);
            }

            for (i = 0; i < 20; i++) {
                actions[i] = 0;
                actions[i] = unpackInt(actions[i],data,11920 +i*4 - 120);
            }

            for (i = 0; i < 20; i++) {
                scores[i] = 0;
                scores[i] = unpackInt(scores[i],data, 12000 +i*4 - 120);
            }

            mapType = 0;
            mapType = unpackInt(mapType,data, 11964);
            cgIndex = 0;
            cgIndex = unpackInt(cgIndex,data, 11968);
            cursor2 = 0;
            cursor2 = unpackInt(cursor2,data, 11972);
            menuIndex = 0;
            menuIndex = unpackInt(menuIndex,data,11976);
            scrollOffset = 0;
            scrollOffset = unpackInt(scrollOffset,data, 11980);
            actionIndex = 0;
            actionIndex = unpackInt(actionIndex,data, 11984);

            gameState.turn = 0;
            gameState.turn = unpackInt(gameState.turn,data, 11992);
            
            gameState.lives = 0;
            gameState.lives = unpackInt(gameState.lives,data, 11996);
            gameState.timer = 0;
            gameState.timer = unpackInt(gameState.timer,data, 12000);
            gameState.flags = 0;
            gameState.flags = unpackInt(gameState.flags,data, 12004);
            
            frameCounter = 0;
            frameCounter = unpackInt(frameCounter,data, 12016);
            
            selectedIndex = 0;
            selectedIndex = unpackInt(selectedIndex,data, 12020);
        }
        // Runs whether or not a save was found.
        writeSlots();
    }

    public final void writeRecord(char saveFile[], String recordName, int size) {
        RecordStore recordStore = null;
        byte byteArray[] = null;
        try {
            recordStore = RecordStore.openRecordStore(recordName, true);
            byteArray = new byte[size];
            for (int i = 0; i < size; i++) {
                // Each char is narrowed to its low 8 bits, which is where packInt puts the byte.
                byteArray[i] = (byte) saveFile[i];
            }
            // Each store keeps a single record with id 1. It is overwritten in place if present,
            // otherwise created.
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, byteArray, 0, byteArray.length);
            } else {
                recordStore.addRecord(byteArray, 0, byteArray.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Write File Error!");
        }
    }

    // Stores n little-endian into four chars starting at position.
    public final void packInt(int n, char discPos[], int position) {
        discPos[position] = (char) (n & (1 << 8) - 1);
        discPos[position + 1] = (char) ((n & (1 << 16) - (1 << 8)) >> 8);
        discPos[position + 2] = (char) ((n & (1 << 24) - (1 << 16)) >> 16);
        // The mask reaches 0xFF000000 through int overflow. The signed shift leaves extra high
        // bits for negative n, and the byte cast in writeRecord drops them.
        discPos[position + 3] = (char) ((n & ((1 << 31) - (1 << 24) + (1 << 31))) >> 24);//int.minValue is (1<<31)
    }

    // ORs the little-endian int at offset a into n.
    public final int unpackInt(int n, byte discPos[], int a) {
        // Callers must pass n = 0 to get just the stored value.
        return (n
                | (int) (discPos[a] & (1 << 8) - 1)
                | (((int) (discPos[a + 1] & (1 << 8) - 1)) << 8)
                | (((int) (discPos[a + 2] & (1 << 8) - 1)) << 16)
                | (((int) (discPos[a + 3] & (1 << 8) - 1)) << 24));
    }

    public final void saveGame(int index) {
        String recordName = null;
        // The layout ends at 12024, with selectedIndex at 12020. The record keeps the first 12100
        // chars of this 12140-char buffer.
        char saveFile[] = new char[12140];

        int tmp = 0;
        updateCalendar(saveSlot, frameCount,  day, cash, counter2);
        packInt(screenState, saveFile, 0);

        packInt(stackSize, saveFile, 4);
        for (int i = 0; i < 10; i++) {
            packInt(stack[i], saveFile, 8 + i*4);
        }
        packInt(gameState.stage, saveFile, 48);
        packInt(countC, saveFile, 52);
        packInt(energy, saveFile, 56);
        packInt(kills, saveFile, 60);
        packInt(pageIndex, saveFile, 64);
        for (int i = 0; i < 700; i++) {
            packInt(flags2[i], saveFile, 188+i*4-120);

        }
        for (int i = 0; i < 26; i++) {
            packInt(flags3[i], saveFile, 2988 +i*4 - 120);

        }
        for (int i = 0; i < 5; i++) {
            packInt(counters[i], saveFile, 3092+i*4 - 120);

        }
        for (int i = 0; i < 100; i++) {
            packInt(itemFlags[i], saveFile, 3112+i*4 - 120);

        }

        // tmp is pre-incremented to mirror loadGame, so bodyTable starts at 3396.
        tmp = 0;
        for (int i = 0; i < 350; i++) {
            for (int j = 0; j < 2; j++) {
                tmp++;
                packInt(bodyTable[i][j], saveFile, 3512 +tmp*4 - 120);
            }
        }

        tmp = 0;

        for (int i = 0; i < 350; i++) {
            for (int j = 0; j < 2; j++) {
                tmp++;
                packInt(grid2[i][j], saveFile, 6312 +tmp*4 - 120);
            }
        }
        tmp = 0;
        for (int i = 0; i < 350; i++) {
            for (int j = 0; j < 2; j++) {
                tmp++;
                packInt(edgeList[i][j], saveFile, 9112 +tmp*4 - 120);
            }
        }

        for (int i = 0; i < 2; i++) {
            packInt(bodyIds[i], saveFile,11912 +i*4 - 120);
        }

        for (int i = 0; i < 20; i++) {
            packInt(actions[i], saveFile, 11920 +i*4 - 120);
        }

        for (int i = 0; i < 20; i++) {
            // scores ends at 11960, and the next field sits at 11964.
            packInt(scores[i], saveFile, 12000 +i*4 - 120);    
        }

        packInt(mapType, saveFile, 11964);
        packInt(cgIndex, saveFile,11968);
        packInt(cursor2, saveFile, 11972);
        packInt(menuIndex, saveFile,11976);
        packInt(scrollOffset, saveFile, 11980);
        packInt(actionIndex, saveFile, 11984);
        packInt(index, saveFile, 11988);

        packInt(gameState.turn, saveFile, 11992);
        packInt(gameState.lives, saveFile, 11996);
        // 12000 here is an absolute offset. The scores block's 12000+i*4-120 lands at 11880, so
        // the two do not overlap.
        packInt(gameState.timer, saveFile, 12000);
        packInt(gameState.flags, saveFile,12004);
        packInt(cash, saveFile, 12008);
        packInt(counter2, saveFile, 12012);
        packInt(frameCounter, saveFile, 12016);
        packInt(selectedIndex, saveFile,12020);

        recordName = new StringBuffer().append("secret").append(index).append(".sav").toString();
        writeRecord(saveFile, recordName, 12100);
    } 

    public final void applyItemTable() {
        // Needs items, itemNames and dialogData with at least 100 entries each, and every
        // dialogData row must hold at least six values.
        for (int i=0;i<100;i++)
        {                        
            // Nombre del objeto.
            items[i].name=itemNames[i];
            items[i].hp=dialogData[i][0];
            items[i].mp=dialogData[i][1];
            items[i].attack=dialogData[i][2];
            items[i].defense=dialogData[i][3];
            items[i].speed=dialogData[i][4];
            items[i].level=dialogData[i][5];
        }
    }

    // Linear congruential generator; returns a value in [0, n).
    public final int nextRandom(int n) {
        // n <= 0 returns 0 without advancing the seed.
        if (n <= 0) {
            return 0;
        }

        // startTime serves as the seed, and the long multiply wraps silently.
        startTime = startTime * 0x343fd + 0x269ec3;
        // Keeps bits 16..30 of the state, so the value before % is 0..32767. For n above 32768,
        // the upper part of the range never appears.
        return (int) ((startTime >> 0x10) & 0x7fff) % n;
    }

    /**
     * Same little-endian order as packInt and unpackInt.
     */
    public final int readInt(byte discPos[], int a) {
        return ((int) (discPos[a + 3] & (1 << 8) - 1)) << 24
                | ((int) (discPos[a + 2] & (1 << 8) - 1)) << 16
                | ((int) (discPos[a + 1] & (1 << 8) - 1)) << 8
                | ((int) (discPos[a + 0] & (1 << 8) - 1));
    }

    public final short readShort(byte discPos[], int a) {
        // The cast makes the result signed: bytes FF 7F read as 32767, and FF FF as -1.
        return (short) (((int) (discPos[a + 1] & 0xFF)) << 8
                | ((int) (discPos[a + 0] & 0xFF)));
    }

    public final void writeInt(byte discPos[], int a, int d) {
        // The same overflowed mask as in packInt; the byte cast keeps only the top byte.
        discPos[a + 3] = (byte) ((d & ((1 << 31) - (1 << 24) + (1 << 31))) >> 24);//int.minValue is (1<<31)
        discPos[a + 2] = (byte) ((d & (1 << 24) - (1 << 16)) >> 16);
        discPos[a + 1] = (byte) ((d & (1 << 16) - (1 << 8)) >> 8);
        discPos[a + 0] = (byte) (d & (1 << 8) - 1);
    }

    /**
     * total must be non-zero. With elapsedTime 10 and total 4: modes 40 and 70 give 10/3%4 = 3,
     * modes 90 and 110 give 10/2%4 = 1, and other modes give 10%4 = 2.
     */
    public final int frameIndex(int total) {
        if (progress.mode == 40 || progress.mode == 70)
        {
            // The cast applies to elapsedTime before the division.
            return (int) elapsedTime / 3 % total;
        }
        if (progress.mode == 90 || progress.mode == 110) {
            return (int) elapsedTime / 2 % total;
        }
        return (int) (elapsedTime) % total;
    }

    public final int imageWidth(Image image) {
        return image.getWidth();
    }

    public final int imageHeight(Image image) {
        return image.getHeight();
    }

    /**
     * Needs a stack of at least 10 entries, the count that is saved. Once stackSize reaches 9,
     * further pushes overwrite stack[9] instead of growing.
     */
    public final void pushValue() {
        stack[stackSize] = screenState;
        stackSize++;
        if (stackSize >= 9) {
            stackSize = 9;
        }
    }

    public final int peekValue() {
        if (stackSize == 0) {
            // An empty stack reports 0x24 rather than failing.
            return 0x24;
        }
        return stack[stackSize - 1];
    }

    public final void popValue() {
        if (stackSize == 0) {
            return;
        }
        stackSize--;
    }

    public final void updateCalendar(int A,int C,int B,int H, int S) {
        int febdays;
        long today = System.currentTimeMillis();
        // 86400000 ms per day, so this is whole days since the epoch used by
        // System.currentTimeMillis.
        long divtoday = today / 86400000l;
        int year = 1970;

        int month[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        long remain = divtoday;
        while (year < 3000) {
            if (year % 4 == 0 && year % 400 != 0 && year % 100 != 0) {
                if (remain <= 366) {
                    break;
                }
                remain -= 366;
            } else {
                if (remain <= 365) {
                    break;
                }
                remain -= 365;
            }
            year++;
        }

        if (year % 4 == 0 && year % 400 != 0 && year % 100 != 0) {
            febdays = 29;
        } else {
            febdays = 28;
        }
        month[1] = febdays;

        int month2 = 0;
        int day=0;
    }

    public final void resetGame() {
        loadImages("title", spriteImages, 19);
        playSound(0, true);
        for (int i = 0; i < 50; i++) {
            initSprite(i);
        }
        animPhase = 0;
        animFrame = 0;
        blinkFrame2 = 0;
        selectedIndex = 0;
        // Set last, after the title assets and sprites are prepared.
        screenState = 3;
    }
}
