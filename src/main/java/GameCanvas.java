import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.lcdui.Graphics;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT90;
import static javax.microedition.lcdui.game.Sprite.TRANS_NONE;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT90;


/**
 * Full-screen canvas for the whole game. screenState selects both the paint branch and the key
 * handler, and the run loop drives frames by calling repaint.
 */
public final class GameCanvas extends Canvas implements Runnable {
    // ========== 游戏状态 ==========
    public boolean running = true;      // 游戏是否运行中
    public boolean paused = false;      // 是否暂停
    public boolean loading = false;     // 是否加载中
    public boolean dirty = false;
    // 游戏MIDlet实例
    public GirlMidlet midlet;
    public long startTime;             // 游戏开始时间
    public long elapsedTime;             // 经过的时间
    // 1 while a sound is playing, 0 after it was stopped
    public int frameCounter;             // 帧计数器
    // ========== 游戏数据 ==========
    /**
     * Holds the rows loadScriptEntries reads. The script count for an event must fit in these 256
     * slots.
     */
    public SpriteState[] entries = new SpriteState[256];
    /**
     * handleLookKey reads scriptStart and entryCount from this after every accepted confirm, so it must be set by
     * then.
     */
    public Vector3 talkRecord;
    public SpriteState[] talkEntries = new SpriteState[256];
    // ========== 图片资源 ==========
    public Image[] bodyImages = new Image[2];
    public Image[] faceImages = new Image[2];
    public Image[] uiImages = new Image[22];
    public Image[] menuImages = new Image[19];
    public Image[] popupImages = new Image[68];
    public Image[] itemImages = new Image[9];
    public Image[] buttonImages = new Image[3];
    public Image[] spriteImages = new Image[19];
    public Image[] dateImages = new Image[5];
    public Image[] galleryImages = new Image[51];
    public Image[] bannerImages = new Image[7];
    // ========== 游戏状态变量 ==========
    public int[] eventFlags = new int[700];
    /**
     * handleLookKey reads indices 1, 4, 10, 11, 22, 23 and 25, so the array needs at least 26 elements
     * once a confirm reaches a flag test. Each of these flags is compared only against 0 and 1,
     * and any other value takes the fallback or loads nothing, as described at each test.
     */
    public int[] storyFlags = new int[26];
    public int[] itemFlags = new int[100];
    public int[] affection = new int[5];
    /**
     * The arrays bodyTable, faceTable and placeTable each have 350 rows of two ints. All of them start
     * at zero.
     */
    public int[][] bodyTable = new int[350][2];
    public int[][] faceTable = new int[350][2];
    public int[][] placeTable = new int[350][2];
    public int[] bodyIds = new int[2];
    // Map/data tables
    public TextBuffer[] places = new TextBuffer[4];
    public LineBuffer[] topics = new LineBuffer[10];
    public SpriteInfo[] items = new SpriteInfo[100];
    public Image[] itemIcons = new Image[20];
    public Image[] itemBadges = new Image[20];
    public int[] actions = new int[20];
    /**
     * These stacks have fixed depths of 3 and 10.
     */
    public int[] jumpStack = new int[3];
    // Script stack
    /**
     * The top entry and the one beneath it are read directly by paint and by the key handlers, so
     * those paths need at least two entries.
     *
     * onPopupKey reads stack[stackSize - 2] and stack[stackSize - 3] directly, so stackSize must
     * count the filled slots.
     */
    public int[] stack = new int[10];
    // ========== 计时器 ==========
    /**
     * 通用计时器
     *
     * While this is positive, handleLookKey ignores the confirm keys but still moves the selection.
     *
     * Set to 7 when item text closes. OK in the item choice and the talk list is ignored while it
     * is above zero.
     */
    public int busyTimer = 0;
    // ========== 精灵系统 ==========
    /**
     * 精灵对象池（50个）
     */
    public Sprite[] sprites = new Sprite[50];
    public int[] scores = new int[20];
    /**
     * This array pairs index for index with clipWidth and must keep the same length (15). X plus W
     * gives the right edge; for example, index 1 spans 87 to 214.
     */
    public int[] clipX = new int[] { 0, 87, 0, 0, 0, 118, 118, 123, 0, 0, 95, 92, 0, 110, 110 };      // X 列表
    public int[] clipWidth = new int[] { 87, 127, 118, 118, 123, 94, 94, 100, 95, 92, 93, 97, 110, 102, 102 };   // W 列表
    /**
     * The arrays anchorX, anchorY, faceWidths and faceHeights are read at the same index and must all
     * keep 29 entries.
     */
    public int[] anchorX = new int[] { 32, 40, 24, 24, 24, 30, 30, 30, 23, 23, 16, 19, 39, 18, 18, 47, 46, 47, 48, 31, 39, 48, 34, 34, 35, 15, 42, 32, 31 };
    public int[] anchorY = new int[] { 25, 35, 40, 40, 40, 38, 38, 38, 30, 30, 41, 41, 31, 31, 31, 13, 13, 36, 36, 28, 12, 10, 31, 31, 23, 36, 27, 34, 28 };
    public int[] faceWidths = new int[] {38, 37, 38, 38, 38, 39, 39, 39, 37, 37, 37, 37, 36, 37, 37, 41, 41, 42, 42, 40, 38, 44, 41, 41, 38, 39, 39, 39, 40};
    public int[] faceHeights = new int[] {40, 31, 40, 40, 40, 42, 42, 42, 43, 43, 34, 34, 31, 35, 35, 50, 50, 35, 35, 35, 47, 51, 34, 34, 41, 33, 36, 33, 35};
    /**
     * Each row has six values, and the first value always equals the row's own index from 0 to 99.
     * Rows 93 to 99 are all zeros.
     */
    public short[][] itemTable = {
            { 0, 0, 0, 0, 1, 0 },
            { 1, 2, 2, 159, 3, 160 },
            { 2, 3, 4, 161, 5, 9 },
            { 3, 4, 6, 0, 7, 0 },
            { 4, 5, 8, 82, 9, 0 },
            { 5, 6, 10, 83, 9, 0 },
            { 6, 7, 11, 162, 9, 163 },
            { 7, 8, 12, 0, 13, 0 },
            { 8, 8, 14, 0, 9, 0 },
            { 9, 8, 15, 16, 17, 0 },
            { 10, 9, 18, 0, 19, 0 },
            { 11, 1, 20, 168, 21, 170 },
            { 12, 0, 22, 0, 9, 23 },
            { 13, 0, 24, 0, 9, 25 },
            { 14, 8, 26, 164, 27, 165 },
            { 15, 8, 26, 0, 9, 28 },
            { 16, 1, 29, 168, 30, 175 },
            { 17, 8, 31, 0, 32, 0 },
            { 18, 8, 33, 34, 35, 0 },
            { 19, 1, 36, 0, 37, 0 },
            { 20, 7, 38, 0, 40, 41 },
            { 21, 8, 39, 0, 40, 41 },
            { 22, 2, 42, 0, 3, 0 },
            { 23, 3, 43, 0, 5, 0 },
            { 24, 4, 44, 0, 45, 0 },
            { 25, 5, 82, 0, 9, 0 },
            { 26, 6, 83, 166, 9, 167 },
            { 27, 7, 48, 0, 9, 0 },
            { 28, 10, 49, 0, 9, 61 },
            { 29, 11, 50, 0, 9, 62 },
            { 30, 12, 51, 0, 52, 0 },
            { 31, 13, 53, 0, 54, 0 },
            { 32, 17, 55, 59, 9, 60 },
            { 33, 14, 56, 65, 9, 0 },
            { 34, 15, 57, 66, 9, 0 },
            { 35, 16, 58, 67, 9, 0 },
            { 36, 17, 55, 0, 63, 64 },
            { 37, 18, 68, 0, 9, 79 },
            { 38, 18, 69, 0, 9, 80 },
            { 39, 18, 70, 0, 9, 81 },
            { 40, 19, 71, 0, 72, 0 },
            { 41, 5, 73, 0, 74, 0 },
            { 42, 20, 75, 0, 76, 0 },
            { 43, 21, 77, 0, 78, 0 },
            { 44, 30, 0, 0, 0, 0 },
            { 45, 19, 71, 0, 84, 0 },
            { 46, 5, 73, 0, 85, 88 },
            { 47, 20, 75, 0, 86, 88 },
            { 48, 21, 77, 0, 86, 88 },
            { 49, 5, 89, 0, 90, 0 },
            { 50, 19, 71, 0, 91, 0 },
            { 51, 5, 73, 0, 92, 95 },
            { 52, 20, 75, 0, 92, 95 },
            { 53, 21, 77, 0, 94, 95 },
            { 54, 21, 96, 0, 97, 140 },
            { 55, 19, 71, 0, 98, 0 },
            { 56, 5, 73, 0, 99, 102 },
            { 57, 20, 75, 0, 100, 102 },
            { 58, 21, 77, 0, 99, 102 },
            { 59, 20, 103, 0, 104, 141 },
            { 60, 29, 105, 0, 106, 107 },
            { 61, 4, 44, 0, 108, 0 },
            { 62, 5, 46, 0, 9, 0 },
            { 63, 6, 47, 0, 9, 0 },
            { 64, 5, 109, 0, 110, 111 },
            { 65, 5, 109, 0, 112, 0 },
            { 66, 23, 113, 0, 114, 9 },
            { 67, 10, 115, 116, 116, 0 },
            { 68, 10, 115, 118, 117, 0 },
            { 69, 10, 119, 116, 116, 0 },
            { 70, 10, 119, 118, 120, 121 },
            { 71, 10, 122, 116, 116, 0 },
            { 72, 10, 122, 118, 123, 124 },
            { 73, 10, 125, 171, 9, 172 },
            { 74, 24, 126, 0, 127, 9 },
            { 75, 22, 0, 0, 0, 0 },
            { 76, 26, 130, 131, 132, 133 },
            { 77, 23, 113, 0, 128, 129 },
            { 78, 1, 134, 0, 135, 136 },
            { 79, 5, 109, 0, 137, 138 },
            { 80, 5, 89, 0, 139, 138 },
            { 81, 5, 144, 150, 151, 152 },
            { 82, 5, 143, 147, 151, 152 },
            { 83, 21, 145, 153, 154, 155 },
            { 84, 20, 146, 156, 157, 158 },
            { 85, 1, 142, 168, 9, 169 },
            { 86, 15, 173, 0, 9, 174 },
            { 87, 7, 176, 0, 9, 0 },
            { 88, 5, 177, 0, 9, 0 },
            { 89, 6, 178, 0, 9, 0 },
            { 90, 1, 179, 181, 180, 182 },
            { 91, 27, 183, 0, 184, 0 },
            { 92, 28, 185, 0, 186, 0 },
            { 93, 0, 0, 0, 0, 0 },
            { 94, 0, 0, 0, 0, 0 },
            { 95, 0, 0, 0, 0, 0 },
            { 96, 0, 0, 0, 0, 0 },
            { 97, 0, 0, 0, 0, 0 },
            { 98, 0, 0, 0, 0, 0 },
            { 99, 0, 0, 0, 0, 0 },
    };
    /**
     * There are 100 names, the same count as items and itemFlags. Names repeat, so a name does not
     * identify a single index. The last seven names are empty strings.
     */
    public String[] itemNames = new String[]{"速写画像", "欣萌的信", "玻璃瓶",
            "粉色的情书", "说不出的爱", "给我的情书", "给自己的信",
            "宝石八音盒", "宝石八音盒", "宝石八音盒", "折叠的纸", "速写画像", "速写画像",
            "速写画像", "宝石八音盒", "宝石八音盒", "速写画像", "宝石八音盒",
            "宝石八音盒", "速写画像", "给自己的信", "宝石八音盒", "欣萌的信",
            "玻璃瓶", "粉色的情书", "说不出的爱", "给我的情书", "给自己的信", "中学毕业照", "欣萌的相片", "海涛的相机", "照卷",
            "雪静的相片", "艾琳的相片", "智爱的相片", "欣萌的相片", "雪静的相片",
            "艾琳的礼物", "智爱的礼物", "诗妍的礼物", "三张纸条", "粉色的纸条",
            "纸条", "练习场的信", "欣萌的礼物", "三张纸条",
            "粉色的纸条", "纸条", "练习场的信", "艾琳自创诗",
            "三张纸条", "粉色的纸条", "纸条", "练习场的信",
            "欣萌自创诗", "三张纸条", "粉色的纸条", "小纸条", "练习场的信",
            "智爱自创诗", "智爱的诗集", "粉色的情书", "说不出的爱", "给我的情书",
            "送自创的诗", "送自创的诗", "入场卷", "中学毕业照", "中学毕业照",
            "中学毕业照", "中学毕业照", "中学毕业照", "中学毕业照", "中学毕业照",
            "德国人的爱", "拖布", "铁锹", "入场卷", "速写画像",
            "送自创的诗", "艾琳自创诗", "艾琳自创诗", "送自创的诗", "欣萌自创诗",
            "智爱自创诗", "速写画像", "智爱的相片", "给自己的信", "说不出的爱",
            "给我的情书", "速写画像", "音笛", "图画日记", "", "", "", "", "", "", ""};
    // 游戏线程
    private Thread gameThread;
    // 游戏线程运行标志
    private boolean gameLoopRunning = true;
    /**
     * This is the small, plain system font. Its size in pixels depends on the device.
     */
    public Font font =Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public boolean exitFlag = true;
    // 0 = MIDI, anything else = WAV
    /**
     * This array holds 54 values, each 0 or 1. The first 20 values are all 0.
     */
    public byte[] soundFormats = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 0, 1, 1, 0, 1, 1, 1, 1, 1,
            1, 1, 0, 0, 0, 1, 1, 1, 1, 1,
            0, 0, 1, 0, 0, 1, 1, 1, 1, 0,
            1, 0, 1, 0 };
    // ========== 音频系统 ==========
    public Player player = null;   // 当前播放的音乐
    // ========== 其他状态 ==========
    public int saveSlot = 0;                      // 当前存档槽位
    public int frameCount = 0;                    // 帧计数器
    public int day = 0;
    public int cash = 0;
    public int counter2 = 0;
    public boolean hidden = false;
    public int fadeTimer = 0;
    public boolean debugMode = false;
    public int leftLogoFrame = 0;
    public int middleLogoFrame = 1;
    public int rightLogoFrame = 2;
    // place index -> event that moving there starts
    public static final short[] PLACE_EVENTS;
    public static final short[] PLACE_TALKS;
    public static final String[] MUSIC_TITLES;
    public static final short[] SOUND_LENGTHS;
    public static final String[] CHOICE_TEXTS;//选项
    // choice index -> scene it leads to
    /**
     * onChoiceKey reads these values as talk ids, indexed by animIndex + animPhase.
     */
    public static final int[] CHOICE_SCENES;
    public static final String[] CHARACTER_NAMES;//角色姓名们
    public static final String[] SOUND_NAMES;
    public static final String[] TOPIC_TEXTS;
    public static final short[] TOPIC_TALKS;
    public boolean visible = true;
    public int selectedIndex;
    /**
     * -1 means no sound is pending, 0 plays on the next frame, and n plays after n more frames.
     *
     * The -7 key sets this to -1 after restoring the saved state.
     */
    public int pendingAction;
    //游戏模式
    public int mode;
    // Player save data
    public SaveData progress = new SaveData();
    // 游戏画面的宽, 高, 中点的x和y值
    public static int screenWidth;
    public static int screenHeight;
    //中心点坐标
    public static int centerX;
    public static int centerY;
    public String message;
    public int cursor2;
    public int animPhase;
    /**
     * In the look grid, handleLookKey keeps this in 0..11 as long as it starts in that range. It is
     * read as a 3-row grid of 4 columns.
     */
    public int menuIndex;
    public int actionIndex;
    /**
     * The look grid's handleLookKey sets this to 17 when a talk opens, and its -7 key restores it from
     * the stack.
     */
    public int screenState;
    public Image[] hudImages = new Image[13];
    public Image[] bubbleImages = new Image[5];
    public int cursor;
    public int chosenCount;
    // Text/dialog buffers
    public int blinkFrame;
    public int captionCount;
    public int lineIndex;
    public int entryIndex;
    public int talkEntryIndex;
    //游戏状态
    public GameState gameState = new GameState();
    public Image mapImage2;
    public Image cgImage;
    public int playEventId;
    public int mapType;
    public int cgIndex;
    public int scrollOffset;
    public int delay;
    public int animFrame;
    public int blinkFrame2;
    /**
     * In the music box, this is the playing song's row relative to blinkFrame2. It can fall
     * outside 0..3 as the list scrolls.
     */
    public int boxCursor;
    public int stackSize;
    public int talkKind;
    public int talkId;
    public int scrollOffset2;
    public int menuMode;
    /**
     * Every draw helper here draws through this field, so it must be set before any paint step.
     */
    public Graphics graphics;
    public boolean soundChosen;
    public int skipLatch;
    // 当前文字颜色及其备份
    public int textColor;
    public int labelCount;
    public int charBase;
    public String[] labels = new String[32];
    // Dialog playback state
    public int charOffset;
    // Images
    public Image mapImage;
    /**
     * This is the save slot 0..4 in onMemoryPointKey and the backlog row 0..scrollOffset in onHistoryKey.
     */
    public int scrollRow;
    /**
     * Backup of textColor. advanceText saves it here when a new line starts, and
     * drawDialog restores it after the first page.
     */
    public int savedTextColor;
    public Image background;
    public int animIndex;
    public int dialogType;
    public int scrollLine;
    public int resumed;
    public String[] captions = new String[32];
    public int stackIndex;
    public int waitCounter;
    public int correctCount;
    /**
     * Tiled background layout: 20 rows of 16 px cover 320 px, and tiles are 163 px wide. Each row
     * shifts 85 px and every second row steps back one tile. Rows 0..3 therefore start at -326,
     * -241, -319 and -234.
     */
    private static final int BACKGROUND_FIRST_SHIFT = -2;
    private static final int BACKGROUND_ROWS = 20;
    private static final int BACKGROUND_COLUMNS = 4;
    private static final int BACKGROUND_ROW_STEP = 85;
    public int credit;
    public SpriteState currentState = new SpriteState();
    public String loadedTextName;
    public String loadedText;
    // 场景地点名称表（按场景ID索引）
    public static final String[] SCENE_PLACE_NAMES = {"", "\u5ba2\u5385", "\u5367\u5ba4", "\u5df4\u58eb\u7ad9",
          "\u7f8e\u5927\u6559\u5ba4", "\u5df4\u58eb\u7ad9", "\u5927\u5b66\u6821\u56ed", "\u5927\u5b66\u6821\u56ed",
          "\u6211\u5bb6", "\u5367\u5ba4", "\u5ba2\u5385", "\u5df4\u58eb\u7ad9", "\u5c55\u89c8\u5ba4",
          "\u4e2d\u5b66\u64cd\u573a", "\u5ba2\u5385", "\u5367\u5ba4", "\u5df4\u58eb\u7ad9", "\u5367\u5ba4",
          "\u5df4\u58eb\u7ad9", "\u5ba2\u5385", "\u660e\u5584\u4e2d\u5b66", "\u6b63\u9053\u5927\u5b66",
          "\u6211\u5bb6", "\u5ba2\u5385", "\u5927\u5b66\u6821\u56ed", "\u5927\u5b66\u6821\u56ed",
          "\u5df4\u58eb\u7ad9", "\u5c55\u89c8\u5ba4", "\u4e2d\u5b66\u64cd\u573a", "\u6211\u5bb6",
          "\u6b63\u9053\u5927\u5b66", "\u660e\u5584\u4e2d\u5b66", "\u5723\u610f\u7efc\u5408\u533b\u9662",
          "\u5367\u5ba4", "\u5df4\u58eb\u7ad9", "\u7f8e\u5927\u6559\u5ba4", "\u5c55\u89c8\u5ba4",
          "\u5df4\u58eb\u7ad9", "\u5c55\u89c8\u5ba4", "\u5ba2\u5385", "\u5927\u5b66\u6821\u56ed",
          "\u4e2d\u5b66\u64cd\u573a", "\u5ba2\u5385", "\u5367\u5ba4", "\u5df4\u58eb\u7ad9", "\u5df4\u58eb\u7ad9",
          "\u5c55\u89c8\u5ba4", "\u8d70\u5eca", "\u6821\u95e8", "\u529e\u516c\u5ba4", "\u8d70\u5eca", "\u6211\u5bb6",
          "\u5df4\u58eb\u7ad9", "\u666f\u534e\u5973\u9ad8\u6821", "\u5367\u5ba4", "\u660e\u5584\u4e2d\u5b66",
          "\u6e56\u6cca\u516c\u56ed", "\u5ba2\u5385", "\u5df4\u58eb\u7ad9", "\u5c55\u89c8\u5ba4",
          "\u4e2d\u5b66\u64cd\u573a", "\u6e56\u6cca\u516c\u56ed", "\u5df4\u58eb\u7ad9", "\u6211\u5bb6",
          "\u666f\u534e\u5973\u9ad8\u6821", "\u660e\u5584\u4e2d\u5b66", "\u6e56\u6cca\u516c\u56ed", "\u6211\u5bb6",
          "\u5df4\u58eb\u7ad9", "\u6e56\u6cca\u516c\u56ed", "\u5c55\u89c8\u5ba4", "\u4e2d\u5b66\u64cd\u573a",
          "\u5df4\u58eb\u7ad9", "\u6211\u5bb6", "\u5367\u5ba4", "\u5ba2\u5385", "\u5ba2\u5385", "\u5367\u5ba4",
          "\u6e38\u4e50\u573a", "\u5df4\u58eb\u7ad9", "\u660e\u5584\u4e2d\u5b66", "\u6e56\u6cca\u516c\u56ed",
          "\u6211\u5bb6", "\u8d70\u5eca", "\u6211\u4eec\u73ed", "\u6821\u95e8", "\u6211\u4eec\u73ed", "\u6821\u95e8",
          "\u6211\u4eec\u73ed", "\u6821\u95e8", "\u6211\u5bb6", "\u5df4\u58eb\u7ad9", "\u6211\u5bb6",
          "\u5df4\u58eb\u7ad9", "\u529e\u516c\u5ba4", "\u6821\u95e8", "\u6211\u5bb6", "\u5df4\u58eb\u7ad9",
          "\u666f\u534e\u5973\u9ad8\u6821", "\u5367\u5ba4", "\u6e56\u6cca\u516c\u56ed", "\u660e\u5584\u4e2d\u5b66",
          "\u5ba2\u5385", "\u5c55\u89c8\u5ba4", "\u5367\u5ba4", "\u5df4\u58eb\u7ad9", "\u4e2d\u5b66\u64cd\u573a",
          "\u5ba2\u5385", "\u738b\u6d77\u6d9b\u7684\u73ed", "\u6821\u95e8", "\u738b\u6d77\u6d9b\u7684\u73ed",
          "\u738b\u6d77\u6d9b\u7684\u73ed", "\u6211\u5bb6", "\u660e\u5584\u4e2d\u5b66", "\u6821\u95e8",
          "\u6821\u95e8", "\u5367\u5ba4", "\u4e2d\u5c71\u9ad8\u7b49\u5b66\u6821", "\u5c55\u89c8\u5ba4",
          "\u5ba2\u5385", "\u4e2d\u5b66\u64cd\u573a", "\u5df4\u58eb\u7ad9", "\u6211\u5bb6",
          "\u666f\u534e\u5973\u9ad8\u6821", "\u7f8e\u672f\u6559\u5ba4", "\u529e\u516c\u5ba4", "\u6211\u4eec\u73ed",
          "\u6821\u95e8", "\u6821\u95e8", "\u6211\u5bb6", "\u666f\u534e\u5973\u9ad8\u6821", "\u5367\u5ba4",
          "\u5df4\u58eb\u7ad9", "\u6e38\u4e50\u573a", "\u5ba2\u5385", "\u6211\u5bb6", "\u529e\u516c\u5ba4",
          "\u6211\u4eec\u73ed", "\u6821\u95e8", "\u6211\u5bb6", "\u6821\u95e8", "\u6821\u95e8", "\u5df4\u58eb\u7ad9",
          "\u6211\u5bb6", "\u6e38\u4e50\u573a", "\u666f\u534e\u5973\u9ad8\u6821", "\u6e56\u6cca\u516c\u56ed",
          "\u660e\u5584\u4e2d\u5b66", "\u5723\u610f\u7efc\u5408\u533b\u9662", "\u5723\u610f\u80b2\u513f\u56ed",
          "\u5367\u5ba4", "\u5c55\u89c8\u5ba4", "\u5ba2\u5385", "\u6211\u4eec\u73ed", "\u4e2d\u5b66\u64cd\u573a",
          "\u5367\u5ba4", "\u5df4\u58eb\u7ad9", "\u6e38\u4e50\u573a", "\u5ba2\u5385", "\u6e56\u6cca\u516c\u56ed",
          "\u660e\u5584\u4e2d\u5b66", "\u5723\u610f\u7efc\u5408\u533b\u9662", "\u5723\u610f\u80b2\u513f\u56ed",
          "\u6211\u5bb6", "\u5df4\u58eb\u7ad9", "\u8d70\u5eca", "\u5367\u5ba4", "\u5df4\u58eb\u7ad9",
          "\u5df4\u58eb\u7ad9", "\u6e38\u4e50\u573a", "\u6e38\u4e50\u573a", "\u5ba2\u5385",
          "\u5723\u610f\u7efc\u5408\u533b\u9662", "\u660e\u5584\u4e2d\u5b66", "\u6e56\u6cca\u516c\u56ed",
          "\u5723\u610f\u80b2\u513f\u56ed", "\u6211\u5bb6", "\u5df4\u58eb\u7ad9", "\u5c55\u89c8\u5ba4",
          "\u6e56\u6cca\u516c\u56ed", "\u6211\u5bb6", "\u4e2d\u5b66\u64cd\u573a", "\u8d70\u5eca",
          "\u5df4\u58eb\u7ad9", "\u6211\u5bb6", "\u6e38\u4e50\u573a", "\u666f\u534e\u5973\u9ad8\u6821",
          "\u6211\u5bb6", "\u8d70\u5eca", "\u4f53\u80b2\u5668\u6750\u4ed3\u5e93", "\u5b66\u6821\u540e\u9662",
          "\u738b\u6d77\u6d9b\u7684\u73ed", "\u6559\u5ba4", "\u6211\u5bb6", "\u5df4\u58eb\u7ad9", "\u5ba2\u5385",
          "\u5367\u5ba4", "\u6b23\u840c\u7684\u5bb6", "\u5367\u5ba4", "\u6b23\u840c\u7684\u5bb6", "\u5367\u5ba4",
          "\u6b23\u840c\u7684\u5bb6", "\u5ba2\u5385", "\u5ba2\u5385", "\u5ba2\u5385", "\u6821\u95e8",
          "\u738b\u6d77\u6d9b\u7684\u73ed", "\u4f53\u80b2\u5668\u6750\u4ed3\u5e93", "\u6211\u4eec\u73ed",
          "\u8d70\u5eca", "\u5ba2\u5385", "\u8d70\u5eca", "\u8d70\u5eca", "\u7f8e\u672f\u5ba4",
          "\u4f53\u80b2\u5668\u6750\u4ed3\u5e93", "\u8d70\u5eca", "\u5df4\u58eb\u7ad9", "\u5c55\u89c8\u5ba4",
          "\u5df4\u58eb\u7ad9", "\u5367\u5ba4", "\u5ba2\u5385", "\u5ba2\u5385", "\u5367\u5ba4", "\u5df4\u58eb\u7ad9",
          "\u660e\u5584\u4e2d\u5b66", "\u6b63\u9053\u5927\u5b66", "\u6211\u5bb6", "\u5df4\u58eb\u7ad9",
          "\u5c55\u89c8\u5ba4", "\u8d70\u5eca", "\u5df4\u58eb\u7ad9", "\u6e38\u4e50\u573a", "\u6211\u5bb6",
          "\u660e\u5584\u4e2d\u5b66", "\u5723\u610f\u7efc\u5408\u533b\u9662", "\u6e56\u6cca\u516c\u56ed",
          "\u5723\u610f\u80b2\u513f\u56ed", "\u5c55\u89c8\u5ba4", "\u4e2d\u5b66\u64cd\u573a", "\u5ba2\u5385",
          "\u8d70\u5eca", "\u5367\u5ba4", "\u5df4\u58eb\u7ad9", "\u5ba2\u5385", "\u5ba2\u5385", "\u6211\u5bb6",
          "\u5c0f\u8857", "\u6211\u5bb6", "\u5df4\u58eb\u7ad9", "\u6e38\u4e50\u573a", "\u6211\u5bb6"};


    // ========== 构造函数 ==========
    public GameCanvas(GirlMidlet midletRef) {
        talkRecord = new Vector3();
        this.midlet = midletRef;

        // The full pool of 50 sprites is allocated here once, at construction.
        for (int i = 0; i < sprites.length; i++)
            sprites[i] = new Sprite();

        // One loop fills both arrays, so talkEntries must stay at least as long as entries (both
        // 256), or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new SpriteState();
            talkEntries[i] = new SpriteState();
        }

        for (int i = 0; i < places.length; i++)
            places[i] = new TextBuffer();
        for (int i = 0; i < topics.length; i++)
            topics[i] = new LineBuffer();
        // The loops for places, topics and items give every slot an object, so none of these
        // arrays holds null after construction unless a slot is replaced later.
        for (int i = 0; i < items.length; ++i)
            items[i] = new SpriteInfo();

        // Full-screen mode changes the size MIDP reports for the canvas, so it is switched on
        // before startGame and before the thread starts.
        this.setFullScreenMode(true);
        startGame();

        // The thread is started only after every pool and buffer above has been filled, so the new
        // thread sees them filled and non-null.
        gameThread = new Thread(this);
        gameThread.start();
    }

    static {
        // Each short table is filled through a local array and only then stored in its final
        // field. That field may be assigned only once, and only within this block.
        short placeEvents[];
        // 251 slots cover indices 0 to 250. A slot this block never assigns reads 0, and no slot
        // is ever assigned 0, so 0 means no entry. Slot 0 alone holds -1, which keeps it apart
        // from an unset slot.
        placeEvents = new short[251];
        placeEvents[0] = -1;
        placeEvents[1] = 2;
        placeEvents[2] = 1;
        placeEvents[3] = 3;
        placeEvents[4] = 6;
        placeEvents[5] = 7;
        placeEvents[6] = 5;
        placeEvents[7] = 5;
        placeEvents[8] = 9;
        placeEvents[9] = 11;
        placeEvents[10] = 9;
        // Several slots point to themselves (12, 51 to 53, 56, 59, 62 to 64, 77). Following the
        // table from one of these never moves on, so any walk over it has to stop on such a value.
        placeEvents[12] = 12;
        placeEvents[13] = 10;
        placeEvents[14] = 15;
        placeEvents[15] = 16;
        placeEvents[16] = 17;
        placeEvents[17] = 13;
        placeEvents[19] = 14;
        placeEvents[22] = 14;
        placeEvents[23] = 14;
        placeEvents[27] = 21;
        placeEvents[28] = 20;
        placeEvents[29] = 25;
        placeEvents[30] = 26;
        placeEvents[31] = 27;
        placeEvents[32] = 28;
        placeEvents[33] = 30;
        placeEvents[34] = 23;
        placeEvents[35] = 31;
        placeEvents[36] = 32;
        placeEvents[39] = 25;
        placeEvents[40] = 26;
        placeEvents[41] = 27;
        placeEvents[42] = 35;
        placeEvents[43] = 33;
        placeEvents[51] = 51;
        placeEvents[52] = 52;
        placeEvents[53] = 53;
        placeEvents[54] = 55;
        placeEvents[55] = 57;
        placeEvents[56] = 56;
        placeEvents[57] = 51;
        placeEvents[58] = 52;
        placeEvents[59] = 59;
        placeEvents[60] = 57;
        placeEvents[61] = 56;
        placeEvents[62] = 62;
        placeEvents[63] = 63;
        placeEvents[64] = 64;
        placeEvents[65] = 66;
        placeEvents[66] = 65;
        placeEvents[69] = 65;
        placeEvents[70] = 68;
        placeEvents[71] = 66;
        placeEvents[72] = 71;
        placeEvents[73] = 72;
        placeEvents[74] = 75;
        placeEvents[75] = 72;
        placeEvents[76] = 78;
        placeEvents[77] = 77;
        placeEvents[78] = 79;
        placeEvents[79] = 80;
        placeEvents[81] = 82;
        placeEvents[96] = 98;
        placeEvents[97] = 99;
        placeEvents[98] = 100;
        placeEvents[99] = 101;
        placeEvents[100] = 102;
        placeEvents[101] = 103;
        placeEvents[102] = 98;
        placeEvents[103] = 105;
        placeEvents[104] = 106;
        placeEvents[106] = 103;
        placeEvents[107] = 104;
        placeEvents[112] = 113;
        placeEvents[113] = 114;
        placeEvents[116] = 115;
        placeEvents[117] = 111;
        placeEvents[118] = 116;
        placeEvents[119] = 113;
        placeEvents[120] = 114;
        placeEvents[124] = 125;
        placeEvents[125] = 127;
        placeEvents[126] = 128;
        placeEvents[130] = 133;
        placeEvents[131] = 140;
        placeEvents[132] = 141;
        placeEvents[133] = 142;
        placeEvents[134] = 139;
        placeEvents[135] = 139;
        placeEvents[141] = 155;
        placeEvents[142] = 156;
        placeEvents[143] = 157;
        placeEvents[144] = 158;
        placeEvents[146] = 161;
        placeEvents[147] = 160;
        placeEvents[148] = 159;
        placeEvents[150] = 162;
        placeEvents[151] = 164;
        placeEvents[152] = 157;
        placeEvents[154] = 160;
        placeEvents[155] = 166;
        placeEvents[156] = 167;
        placeEvents[157] = 168;
        placeEvents[158] = 165;
        placeEvents[159] = 169;
        placeEvents[163] = 165;
        placeEvents[165] = 175;
        placeEvents[166] = 181;
        placeEvents[171] = 180;
        placeEvents[172] = 184;
        placeEvents[173] = 185;
        placeEvents[174] = 186;
        placeEvents[176] = 180;
        placeEvents[177] = 182;
        placeEvents[178] = 187;
        placeEvents[179] = 186;
        placeEvents[181] = 185;
        placeEvents[188] = 198;
        placeEvents[189] = 199;
        placeEvents[190] = 200;
        placeEvents[196] = 206;
        placeEvents[198] = 207;
        placeEvents[200] = 208;
        placeEvents[202] = 203;
        placeEvents[203] = 204;
        placeEvents[204] = 205;
        placeEvents[206] = 231;
        placeEvents[207] = 232;
        placeEvents[209] = 230;
        // From here on some targets are 252 or more, past the last slot. Such a value cannot be
        // fed back into PLACE_EVENTS or PLACE_TALKS, which both have 251 slots; doing so throws
        // ArrayIndexOutOfBoundsException.
        placeEvents[213] = 254;
        placeEvents[214] = 255;
        placeEvents[215] = 252;
        placeEvents[219] = 261;
        placeEvents[220] = 260;
        placeEvents[221] = 266;
        placeEvents[222] = 265;
        placeEvents[223] = 267;
        placeEvents[224] = 268;
        placeEvents[226] = 266;
        placeEvents[230] = 279;
        placeEvents[231] = 280;
        placeEvents[233] = 281;
        placeEvents[234] = 282;
        placeEvents[235] = 283;
        placeEvents[236] = 285;
        placeEvents[237] = 287;
        placeEvents[238] = 281;
        placeEvents[246] = 325;
        placeEvents[247] = 326;
        placeEvents[248] = 327;
        placeEvents[249] = 324;
        PLACE_EVENTS = placeEvents;
        short placeTalks[];
        // Same size as PLACE_EVENTS and the same rule that 0 means unset. From slot 205 on, the values
        // pass 250 (up to 312), so they cannot index a 251-slot table either. Some slots share a
        // value: 20 and 21 both give 8, and 183 to 186 all give 74.
        placeTalks = new short[251];
        placeTalks[3] = 1;
        placeTalks[6] = 2;
        placeTalks[11] = 3;
        placeTalks[12] = 4;
        placeTalks[16] = 5;
        placeTalks[18] = 6;
        placeTalks[19] = 7;
        placeTalks[20] = 8;
        placeTalks[21] = 8;
        placeTalks[22] = 9;
        placeTalks[24] = 10;
        placeTalks[25] = 11;
        placeTalks[26] = 12;
        placeTalks[27] = 13;
        placeTalks[37] = 14;
        placeTalks[38] = 15;
        placeTalks[44] = 16;
        placeTalks[45] = 17;
        placeTalks[46] = 18;
        placeTalks[47] = 19;
        placeTalks[48] = 20;
        placeTalks[49] = 21;
        placeTalks[50] = 22;
        placeTalks[55] = 23;
        placeTalks[56] = 24;
        placeTalks[59] = 26;
        placeTalks[65] = 27;
        placeTalks[66] = 28;
        placeTalks[67] = 29;
        placeTalks[68] = 30;
        placeTalks[80] = 31;
        placeTalks[82] = 32;
        placeTalks[83] = 33;
        placeTalks[84] = 34;
        placeTalks[85] = 35;
        placeTalks[86] = 36;
        placeTalks[87] = 36;
        placeTalks[88] = 37;
        placeTalks[89] = 38;
        placeTalks[90] = 39;
        placeTalks[91] = 39;
        placeTalks[92] = 40;
        placeTalks[93] = 41;
        placeTalks[94] = 42;
        placeTalks[95] = 43;
        placeTalks[105] = 44;
        placeTalks[108] = 45;
        placeTalks[109] = 46;
        placeTalks[110] = 47;
        placeTalks[111] = 48;
        placeTalks[114] = 49;
        placeTalks[115] = 50;
        placeTalks[121] = 51;
        placeTalks[122] = 51;
        placeTalks[123] = 51;
        placeTalks[127] = 52;
        placeTalks[128] = 53;
        placeTalks[129] = 54;
        placeTalks[136] = 55;
        placeTalks[137] = 56;
        placeTalks[138] = 57;
        placeTalks[139] = 58;
        placeTalks[140] = 59;
        placeTalks[145] = 61;
        placeTalks[149] = 62;
        placeTalks[153] = 63;
        placeTalks[160] = 64;
        placeTalks[161] = 65;
        placeTalks[162] = 66;
        placeTalks[164] = 67;
        placeTalks[167] = 68;
        placeTalks[168] = 69;
        placeTalks[169] = 68;
        placeTalks[170] = 70;
        placeTalks[175] = 71;
        placeTalks[180] = 72;
        placeTalks[182] = 73;
        placeTalks[183] = 74;
        placeTalks[184] = 74;
        placeTalks[185] = 74;
        placeTalks[186] = 74;
        placeTalks[187] = 75;
        placeTalks[191] = 77;
        placeTalks[192] = 78;
        placeTalks[193] = 76;
        placeTalks[194] = 76;
        placeTalks[195] = 79;
        placeTalks[197] = 80;
        placeTalks[199] = 81;
        placeTalks[201] = 82;
        placeTalks[205] = 257;
        placeTalks[208] = 258;
        placeTalks[210] = 262;
        placeTalks[211] = 265;
        placeTalks[212] = 267;
        placeTalks[216] = 269;
        placeTalks[217] = 270;
        placeTalks[218] = 273;
        placeTalks[225] = 276;
        placeTalks[227] = 278;
        placeTalks[228] = 278;
        placeTalks[229] = 279;
        placeTalks[232] = 281;
        placeTalks[239] = 283;
        placeTalks[240] = 287;
        placeTalks[241] = 289;
        placeTalks[242] = 291;
        placeTalks[243] = 292;
        placeTalks[244] = 298;
        placeTalks[245] = 301;
        placeTalks[250] = 312;
        PLACE_TALKS = placeTalks;
        // 20 entries, the same count as the named entries at the front of SOUND_NAMES and the
        // large values at the front of SOUND_LENGTHS.
        MUSIC_TITLES = new String[] {
            "\u6211\u7684\u79d8\u5bc6", "\u5728\u4f60\u8eab\u8fb9", "\u5feb\u4e50\u7684\u65cb\u5f8b",
            "\u7d27\u5f20\u7684\u77ac\u95f4", "\u5f7c\u6b64\u7684\u4f24\u611f", "\u8bd7\u598d\u7684\u65cb\u5f8b",
            "\u827e\u7433\u7684\u65cb\u5f8b", "\u516b\u97f3\u76d2", "\u91cd\u9022", "\u521d\u604b",
            "\u667a\u7231\u7684\u65cb\u5f8b", "\u6b23\u840c\u7684\u65cb\u5f8b", "\u56de\u5fc6\u7684\u8272\u5f69",
            "\u5c3e\u58f0", "\u548c\u4f60\u7ea6\u4f1a", "\u6109\u5feb\u7684\u670b\u53cb",
            "\u5e78\u798f\u7684\u5c3e\u58f0", "\u81ea\u5df1\u7684\u65f6\u95f4", "\u6e05\u6668\u7684\u6821\u56ed",
            "\u5b64\u5355\u6bcf\u4e00\u5929"
        };

        // 53 values. The first 20 lie between 14400 and 26184 and the rest between 156 and 8256.
        // All fit a short, whose maximum is 32767; a larger value would need a wider type.
        SOUND_LENGTHS = new short[] {
            20000, 17456, 18284, 22156, 24004, 24004, 21336, 14400, 24000, 18000, 
            24000, 20284, 21000, 20996, 17144, 24000, 24004, 19204, 26184, 21336, 
            1220, 888, 1608, 1520, 3604, 232, 284, 336, 2000, 984, 
            808, 1616, 8256, 2400, 3948, 304, 236, 468, 680, 556, 
            232, 388, 156, 692, 694, 588, 2388, 1544, 336, 1352, 
            884, 992, 696
        };
        // 72 entries, the same count as CHOICE_SCENES. Entry 0 is an empty placeholder. Many texts
        // repeat at different positions, so a choice must be told apart by its index, never by its
        // text.
        CHOICE_TEXTS = (new String[] {
            "", "\u9012\u7ed9\u8096\u50cf\u753b", "\u4e0d\u7ed9", "\u662f\u590f\u6b23\u840c\uff01",
            "\u662f\u97e9\u667a\u7231\uff01", "\u7f8e\u672f\u8001\u5e08\uff01", "\u7ed3\u675f\u5427\u2026\u2026",
            "\u6211\u7684\u521d\u604b", "\u6211\u7684\u5b88\u62a4\u5929\u4f7f",
            "\u6211\u547d\u8fd0\u4e2d\u7684\u5973\u4eba", "\u7167\u5b9e\u8bf4\u4e86", "\u79f0\u8d5e",
            "\u662f\u667a\u7231\uff1f", "\u662f\u6b23\u840c\uff1f", "\u611f\u5174\u8da3",
            "\u4e0d\u662f\u90a3\u6837\u7684", "\u8fd4\u8fd8\u7ed9", "\u53ea\u6ca1\u6536\u7167\u5377",
            "\u5f90\u827e\u7433\u7684\u76f8\u7247", "\u97e9\u667a\u7231\u7684\u76f8\u7247",
            "\u590f\u6b23\u840c\u7684\u76f8\u7247", "\u51b0\u5496\u5561", "\u51b0\u8336", "\u51b0\u6c7d\u6c34",
            "\u590f\u6b23\u840c", "\u5f90\u827e\u7433", "\u97e9\u667a\u7231", "\u67f3\u8bd7\u598d",
            "\u8bf4\u771f\u8bdd", "\u9002\u5f53\u7f16\u9020", "\u6211\u7684\u7231\u8fd8\u672a\u6210\u719f",
            "\u6211\u559c\u6b22\u5e7b\u60f3", "\u62b1\u5230\u6000\u91cc", "\u7b49\u5230\u9547\u5b9a\u4e0b\u6765",
            "\u4f60\u8bf4\u7684\u5bf9", "\u5728\u8fd9\u91cc\u4e0d\u80fd\u505c", "\u5f90\u827e\u7433",
            "\u590f\u6b23\u840c", "\u97e9\u667a\u7231", "\u5e2e\u52a9", "\u62d2\u7edd", "\u5e2e\u52a9",
            "\u62d2\u7edd", "\u5e2e\u52a9", "\u62d2\u7edd", "\u5de6\u52fe\u62f3", "\u53f3\u52fe\u62f3",
            "\u91cd\u62f3", "\u76f4\u62f3", "\u4e0a\u52fe\u62f3", "\u5de6\u52fe\u62f3", "\u53f3\u52fe\u62f3",
            "\u91cd\u62f3", "\u76f4\u62f3", "\u4e0a\u52fe\u62f3", "\u5de6\u52fe\u62f3", "\u53f3\u52fe\u62f3",
            "\u91cd\u62f3", "\u76f4\u62f3", "\u4e0a\u52fe\u62f3", "\u5de6\u52fe\u62f3", "\u53f3\u52fe\u62f3",
            "\u91cd\u62f3", "\u76f4\u62f3", "\u4e0a\u52fe\u62f3", "\u8098\u51fb", "\u91cd\u62f3", "\u5934\u649e",
            "\u7ed9\u5165\u573a\u5377", "\u4e0d\u7ed9\u5165\u573a\u5377",
            "\u5728\u8fd9\u91cc\u6316\u51fa\u5b9d\u76d2", "\u53bb\u672a\u6765\u53c2\u52a0\u540c\u5b66\u4f1a"
        });
        // Holds 72 entries, the same count as CHOICE_TEXTS, so one index reads both. Entry 0 is 0,
        // matching the empty text there. Values are not strictly increasing, and 111, 113, 115 and
        // 117 each appear four times, so a scene does not identify a single choice. Every value is
        // at most 127.
        CHOICE_SCENES = (new int[] {
            0, 11, 12, 17, 18, 20, 21, 24, 25, 26, 
            28, 29, 31, 32, 35, 36, 41, 42, 45, 46, 
            47, 57, 58, 59, 62, 63, 64, 65, 77, 78, 
            82, 83, 90, 91, 93, 94, 97, 98, 99, 101, 
            102, 104, 105, 107, 108, 111, 112, 111, 111, 111, 
            113, 113, 114, 113, 113, 115, 115, 115, 116, 115, 
            117, 117, 117, 117, 118, 119, 120, 121, 123, 124, 
            126, 127
        });
        // Some names repeat at different indices, so a character must be identified by index, not
        // by name.
        CHARACTER_NAMES = (new String[] {
            "\u5b5f\u5b87\u6d69", "\u5973\u9ad8\u4e2d\u751f", "\u67f3\u8bd7\u598d", "\u5f20\u6b63\u708e",
            "\u590f\u6b23\u840c", "???", "\u5c0f\u5b69", "\u5927\u5ac2", "\u5973\u751f1", "\u5973\u751f2",
            "\u5b5f\u5c11\u826f", "\u8bb8\u601d\u54f2", "\u540c\u5b66\u4f1a\u957f", "\u7537\u540c\u5b661",
            "\u7537\u540c\u5b662", "\u5973\u540c\u5b661", "\u5973\u540c\u5b662", "\u62a4\u58eb", "\u5927\u592b",
            "\u533b\u9662\u63a5\u5f85", "\u8427\u514b\u5e0c", "\u97e9\u667a\u7231", "\u6559\u5e08",
            "\u5f90\u827e\u7433", "\u6c88\u96ea\u9759", "\u5357\u65e5", "\u5973\u751f1", "\u5973\u751f2",
            "\u5168\u4f53\u5b66\u751f", "\u5b69\u5b50\u4eec", "\u7537\u5b66\u751f1", "\u738b\u6d77\u6d9b",
            "\u7167\u76f8\u9986\u4e3b", "\u6559\u6750\u5546", "\u5b69\u5b501", "\u5b69\u5b502", "\u5b69\u5b503",
            "\u5973\u751f1", "\u5973\u751f2", "\u56fd\u8bed\u8001\u5e08", "\u8bf4\u660e\u4e66", "\u62a4\u58eb1",
            "\u62a4\u58eb2", "\u7269\u7406\u8001\u5e08", "\u5b66\u751f\u4e3b\u4efb", "\u6821\u5185\u5e7f\u64ad",
            "\u827e\u7199", "\u5973\u5b66\u751f\u4eec", "\u5b66\u6821\u95e8\u536b", "\u5168\u4f53\u7537\u751f",
            "\u67f3\u8bd7\u598d", "\u5976\u5976", "\u4f20\u7edf1\u53f7", "\u4f20\u7edf2\u53f7",
            "\u5168\u4f53\u624b\u4e0b", "\u53d4\u53d4"
        });
        // Entries 0 to 19 carry names. From index 20 on, each entry is the digit string of its
        // index minus 20: index 25 holds "5" and index 52 holds "32". The last entry, "g", sits at
        // index 53.
        SOUND_NAMES = (new String[] {
            "title", "intro", "gag", "tention", "sad", "si_yun", "ye_rin", "orgel", "again", "jung_gyung", 
            "ji_ae", "cha_yung", "remem", "bad ending", "first love", "funny guys", "happy ending", "home alone", 
            "morning school", "daily", "0", "1", "2", "3", "4", "5", "6", "7", "8", 
            "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", 
            "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", 
            "29", "30", "31", "32", "g"
        });

        // Entry 0 is empty, as in CHOICE_TEXTS. Many texts repeat, so a topic must be identified
        // by index, not by text.
        TOPIC_TEXTS = (new String[] {
            "", "\u4f60\u5728\u8fd9\u91cc\u505a\u4ec0\u4e48?",
            "\u4e3a\u4f55\u8981\u4e3a\u4f60\u753b\u50cf?", "\u90a3\u4e2a\u4eba\u662f\u8c01?",
            "\u6211\u7684\u4e1c\u897f\u5462?", "\u97e9\u667a\u7231\u7684\u4e1c\u897f\u5462?",
            "\u600e\u4e48\u4f1a\u7a7f\u8d8a\u65f6\u7a7a?", "\u4ec0\u4e48\u662f\u65f6\u95f4\u80fd\u529b?",
            "\u4ec0\u4e48\u662f\u65f6\u95f4\u70b9?", "\u753b\u50cf\u600e\u4e48\u5728\u8fc7\u53bb?",
            "\u4f60\u4e5f\u4f1a\u7a7f\u8d8a\u65f6\u7a7a?", "\u627e\u4e00\u627e\u7c89\u8272\u7684\u60c5\u4e66",
            "\u667a\u7231\u653e\u4e86\u4ec0\u4e48\u5462?", "\u5173\u4e8e\u7c89\u8272\u7684\u60c5\u4e66",
            "\u5173\u4e8e\u667a\u7231", "\u5173\u4e8e\u96ea\u9759", "\u5173\u4e8e\u827e\u7433",
            "\u5173\u4e8e\u667a\u7231", "\u5173\u4e8e\u827e\u7433\u7684\u8bd7", "\u8fd9\u8bd7\u662f\u7ed9\u8c01?",
            "\u5173\u4e8e\u4ea4\u901a\u4e8b\u6545", "\u5173\u4e8e\u827e\u7433", "\u5173\u4e8e\u667a\u7231",
            "\u5173\u4e8e\u4ea4\u901a\u4e8b\u6545", "\u5173\u4e8e\u827e\u7433", "\u5173\u4e8e\u667a\u7231",
            "\u5173\u4e8e\u827e\u7433", "\u5173\u4e8e\u4f20\u95fb", "\u5173\u4e8e\u76f8\u7247\u7684\u7528\u9014",
            "\u5173\u4e8e\u6536\u85cf\u54c1", "\u600e\u4e48\u529e?", "\u5173\u4e8e\u667a\u7231",
            "\u5173\u4e8e\u667a\u7231", "\u5173\u4e8e\u827e\u7433", "\u5173\u4e8e\u6b23\u840c",
            "\u5173\u4e8e\u8bd7\u598d", "\u5173\u4e8e\u96ea\u9759", "\u5173\u4e8e\u96ea\u9759",
            "\u5173\u4e8e\u667a\u7231", "\u5bf9\u4e0d\u8d77", "\u7ed9\u8c01\u9001\u793c\u7269?",
            "\u5173\u4e8e\u793c\u7269", "\u600e\u4e48\u529e?", "\u7b49\u8c01\u5462?",
            "\u6628\u5929,\u5bf9\u4e0d\u8d77!", "\u8ddf\u6b23\u840c\u5bf9\u8bdd", "\u8ddf\u827e\u7433\u5bf9\u8bdd",
            "\u8ddf\u667a\u7231\u5bf9\u8bdd", "\u5173\u4e8e\u516c\u76ca\u6d3b\u52a8", "\u5173\u4e8e\u667a\u7231",
            "\u4eca\u5929\u4e0d\u80fd\u4e00\u8d77\u56de\u53bb", "\u6ca1\u6709\u6c14\u6c1b\u7684\u7406\u7531",
            "\u8ddf\u827e\u7433\u7684\u4e8b", "\u5173\u4e8e\u6211\u7684\u4f5c\u54c1",
            "\u5173\u4e8e\u5988\u5988\u7684\u9057\u7269", "\u5173\u4e8e\u81ea\u521b\u8bd7\u7684\u793c\u7269",
            "\u5173\u4e8e\u5df2\u653e\u5f03\u7684\u7231\u60c5", "\u5173\u4e8e\u6628\u5929\u7684\u4e8b\u60c5",
            "\u5173\u4e8e\u666f\u534e\u5973\u9ad8\u95e8\u536b", "\u5173\u4e8e\u6b23\u840c",
            "\u5173\u4e8e\u4eca\u65e9\u7684\u4e8b\u60c5", "\u5173\u4e8e\u827e\u7433\u548c\u8bd7",
            "\u9700\u8981\u4ec0\u4e48?", "\u9700\u8981\u4ec0\u4e48?", "\u9700\u8981\u4ec0\u4e48?", "\u6311\u8845",
            "\u8ddf\u8c01\u53bb?", "\u8ba9\u6211\u6253\u626b\u5395\u6240?", "\u5bf9\u4e8e17\u5c81\u7684\u6211",
            "\u6ce8\u610f\u529b\u96c6\u4e2d\u4e0d\u4e86!", "\u5173\u4e8e\u8096\u50cf\u753b"
        });
        short topicTalks[];
        // 71 slots, 0 to 70. Slot 0 is never assigned and reads 0. Entries 1 to 10 map to
        // themselves. After that the values mostly rise but not always (23 gives 33 like 20, 25
        // gives 85, 39 gives 50), so the table cannot be searched as a sorted list.
        topicTalks = new short[71];
        topicTalks[1] = 1;
        topicTalks[2] = 2;
        topicTalks[3] = 3;
        topicTalks[4] = 4;
        topicTalks[5] = 5;
        topicTalks[6] = 6;
        topicTalks[7] = 7;
        topicTalks[8] = 8;
        topicTalks[9] = 9;
        topicTalks[10] = 10;
        topicTalks[11] = 13;
        topicTalks[12] = 14;
        topicTalks[13] = 15;
        topicTalks[14] = 16;
        topicTalks[15] = 19;
        topicTalks[16] = 22;
        topicTalks[17] = 23;
        topicTalks[18] = 27;
        topicTalks[19] = 30;
        topicTalks[20] = 33;
        topicTalks[21] = 34;
        topicTalks[22] = 37;
        topicTalks[23] = 33;
        topicTalks[24] = 38;
        topicTalks[25] = 85;
        topicTalks[26] = 39;
        topicTalks[27] = 40;
        topicTalks[28] = 43;
        topicTalks[29] = 44;
        topicTalks[30] = 48;
        topicTalks[31] = 49;
        topicTalks[32] = 51;
        topicTalks[33] = 52;
        topicTalks[34] = 53;
        topicTalks[35] = 54;
        topicTalks[36] = 55;
        topicTalks[37] = 56;
        topicTalks[38] = 60;
        topicTalks[39] = 50;
        topicTalks[40] = 61;
        topicTalks[41] = 66;
        topicTalks[42] = 67;
        topicTalks[43] = 68;
        topicTalks[44] = 69;
        topicTalks[45] = 70;
        topicTalks[46] = 71;
        topicTalks[47] = 72;
        topicTalks[48] = 73;
        topicTalks[49] = 75;
        topicTalks[50] = 76;
        topicTalks[51] = 79;
        topicTalks[52] = 80;
        topicTalks[53] = 81;
        topicTalks[54] = 84;
        topicTalks[55] = 86;
        topicTalks[56] = 87;
        topicTalks[57] = 88;
        topicTalks[58] = 89;
        topicTalks[59] = 92;
        topicTalks[60] = 95;
        topicTalks[61] = 96;
        topicTalks[62] = 100;
        topicTalks[63] = 103;
        topicTalks[64] = 106;
        topicTalks[65] = 110;
        topicTalks[66] = 122;
        topicTalks[67] = 125;
        topicTalks[68] = 128;
        topicTalks[69] = 129;
        topicTalks[70] = 130;
        TOPIC_TALKS = topicTalks;
    }


    /**
     * Each frame draws the current state and also advances its timers. While suspended, only the
     * suspend screen is drawn, and the sound delay, cooldown and logo timer all stay frozen.
     */
    public final void paint(Graphics g) {
        graphics = g;
        graphics.setFont(font);
        System.currentTimeMillis();
        if (hidden)
        {
            drawContinuePrompt();
            return;
        }
        try
        {
            if (screenState == 1)
            {
                // Once the sound choice is made, leave the logo after a short delay
                if (soundChosen && fadeTimer < 120)
                    fadeTimer++;
                drawLogo();
                // Together with the increment above, the timer rises by two per frame. From 0 it
                // reaches 120 after 60 frames and passes 120 on the 61st, which leaves the logo.
                if (soundChosen && ++fadeTimer > 120)
                {
                    animPhase = 0;
                    elapsedTime = 0L;
                    hudImages = null;
                    screenState = 2;
                }
            } else
            if (screenState == 2)
            {
                // This state is entered with fadeTimer already above 120, so the first frame here
                // resets the game.
                if (soundChosen && ++fadeTimer > 120)
                    resetGame();
            } else
            if (screenState == 3)
                drawIntro();
            else
            if (screenState == 4)
                drawScrollingMenu();
            else
            if (screenState == 12)
                drawBootScreen();
            else
            if (screenState != 11)
            if (screenState == 13)
            {
                runEventScript();
                paintScene();
                if (peekValue() == 31 || screenState == 32)
                    updateSlideIn();
                drawStoryHints();
            } else
            if (screenState == 14)
                drawBottomBar();
            else
            if (screenState == 5)
                drawSettingsMenu();
            else
            if (screenState == 59)
                drawExitDialog();
            else
            if (screenState == 58)
                drawQuitScreen();
            else
            if (screenState == 15)
                drawPauseMenu();
            else
            if (screenState == 16)
                drawPlaceTopicList();
            else
            if (screenState == 17)
            {
                runTalkScript();
                // This reads the top of the state stack, so the stack must hold at least one
                // entry. The test two lines down reads the entry beneath it and needs two. An
                // out-of-range index falls into the catch below and ends the frame early.
                if (stack[stackSize - 1] == 22 && peekValue() == 31)
                    drawPopupMenu();
                else
                    paintScene();
                if (peekValue() == 31 || stack[stackSize - 2] == 22 && peekValue() == 31 || screenState == 32)
                    updateSlideIn();
                if (screenState == 17)
                    drawNextArrow();
                // runTalkScript may have changed screenState, so this tests the state after the script
                // step. The item flag index is the current entry's posX plus menuIndex, and it
                // must fall inside itemFlags.
                if (itemFlags[entries[entryIndex].posX + menuIndex] == 1 && screenState == 16 && talkEntries[talkEntryIndex].id == 16)
                {
                    drawBottomBar();
                    talkEntryIndex = 0;
                }
            } else
            if (screenState == 18)
            {
                paintScene();
                drawHeader();
            } else
            if (screenState == 19 || screenState == 22 || screenState == 20)
            {
                if (screenState == 22)
                    runTalkScript();
                paintScene();
                if (screenState == 19 || screenState == 22 || screenState == 20 || screenState == 31 || screenState == 32)
                    drawPopupMenu();
                if (screenState == 22 && peekValue() == 31 || screenState == 32)
                    updateSlideIn();
            } else
            if (screenState == 23)
                drawTextHistory();
            else
            if (screenState == 21)
                drawConfirmDialog();
            else
            if (screenState == 24)
            {
                if (screenState == 24)
                    drawOverlay(delay);
                // This needs at least two stack entries. With 13 beneath, the second script runner
                // is used, and only while entryIndex is still below entryCount.
                if (stack[stackSize - 2] == 13)
                {
                    if (entryIndex <= gameState.entryCount - 1)
                        runEventScript();
                } else
                {
                    runTalkScript();
                }
            } else
            if (screenState == 25)
                drawChoiceMenu();
            else
            if (screenState == 26)
            {
                // At animPhase exactly 20, neither event type paints the calendar, so the scene
                // is drawn.
                if (delay == 10 && animPhase > 20 || delay == 9 && animPhase < 20)
                    paintCalendar();
                else
                    paintScene();
                updateTransition(actionIndex);
            } else
            if (screenState == 27 || screenState == 28 || screenState == 30)
                drawMemoryPointsMenu();
            else
            if (screenState == 29)
            {
                if (visible)
                    updateTitleScene();
                else
                    drawSelectionFrame();
            } else
            if (screenState == 31 || screenState == 32)
            {
                paintScene();
                if (peekValue() == 22)
                    drawPopupMenu();
                updateSlideIn();
            } else
            if (screenState == 34 || screenState == 33)
                drawMusicBox();
            else
            if (screenState == 35)
                drawHelpMenu();
            else
            if (screenState == 36)
                drawExtrasMenu();
            else
            if (screenState == 37)
                drawGallery();
            else
            if (screenState == 38)
                drawGalleryPicture();
            else
            if (screenState == 7)
                paintHelpScreen();
            else
            if (screenState == 39)
                paintCalendar();
            else
            if (screenState == 40)
                paintMapTransition();
            else
            if (screenState == 41)
                if (!running && !paused)
                    drawCredits();
                else
                if (scrollOffset > 0)
                {
                    // The summary scrolls up by two per frame, so the ending's screen height of
                    // 320 gives 160 frames of it before the staff roll.
                    scrollOffset -= 2;
                    drawIntro(scrollOffset);
                } else
                {
                    drawCredits();
                }
            // Start the pending sound once its delay runs out
            if (screenState != 15 && screenState != 26 && screenState != 33 && screenState != 34)
                if (pendingAction == 0)
                {
                    // A value of -1 means nothing is pending. A value of 0 plays on this frame and
                    // goes back to -1. A positive value counts down once per frame, so 3 plays on
                    // the fourth frame. The countdown is held in states 15, 26, 33 and 34.
                    pendingAction = -1;
                    playSound(selectedIndex, true);
                } else
                if (pendingAction >= 1)
                    pendingAction--;
            // This drops by one per painted frame and is clamped at zero, so a value of n reaches
            // zero after n frames.
            if (--busyTimer < 0)
                busyTimer = 0;
            // This overlay shows the five affection values, the chapter and the state, in a column
            // 20 pixels apart. affection must hold at least five entries.
            if (debugMode)
            {
                setDrawColor(255, 0, 0);
                message = (new StringBuffer("\u6B23\u840C = ")).append(affection[0]).toString();
                drawTextAt(message, 10, 10, Graphics.TOP | Graphics.LEFT);
                message = (new StringBuffer("\u667A\u7231 = ")).append(affection[1]).toString();
                drawTextAt(message, 10, 30, Graphics.TOP | Graphics.LEFT);
                message = (new StringBuffer("\u827E\u7433 = ")).append(affection[2]).toString();
                drawTextAt(message, 10, 50, Graphics.TOP | Graphics.LEFT);
                message = (new StringBuffer("\u8BD7\u598D = ")).append(affection[3]).toString();
                drawTextAt(message, 10, 70, Graphics.TOP | Graphics.LEFT);
                message = (new StringBuffer("\u96EA\u9759 = ")).append(affection[4]).toString();
                drawTextAt(message, 10, 90, Graphics.TOP | Graphics.LEFT);
                message = (new StringBuffer("m_playChap =")).append(playEventId).toString();
                drawTextAt(message, 10, 110, Graphics.TOP | Graphics.LEFT);
                message = (new StringBuffer("m_gameState = ")).append(screenState).toString();
                drawTextAt(message, 10, 130, Graphics.TOP | Graphics.LEFT);
                setDrawColor(0, 0, 0);
            }
        }
        catch (Exception exception)
        {
            // Catching here keeps a failing frame from escaping the paint callback. Everything
            // after the failing call in that frame, including the sound and cooldown ticks, is
            // skipped.
            exception.printStackTrace();
        }
    }


    /**
     * This is the frame loop. Frames are requested only while gameLoopRunning is set; the outer
     * loop keeps the thread alive so frames resume when it is set again.
     */
    public final void run()
    {
        try
        {
            while (true)
            {
                while (gameLoopRunning)
                {
                    long frameStart = System.currentTimeMillis();
                    repaint();
                    int frameTime;
                    // Example: with frameDelay 60 and a frame that took 15 ms, the thread sleeps
                    // 45 ms. If the frame took 60 ms or more, there is no sleep, and the quit
                    // check below is skipped for that frame.
                    if ((frameTime = (int) (System.currentTimeMillis() - frameStart)) < progress.frameDelay)
                        try
                        {
                            Thread.sleep(progress.frameDelay - frameTime);
                            // Quit was requested: open the web page and close the MIDlet
                            if (!exitFlag)
                            {
                                // A failed platform request is ignored so the MIDlet still closes.
                                try
                                {
                                    midlet.platformRequest("http://games.example");
                                }
                                catch (Exception exception1) { }
                                midlet.notifyDestroyed();
                                // The flag is reset so the quit branch runs only once.
                                exitFlag = true;
                                break;
                            }
                        }
                        catch (InterruptedException interruptedexception)
                        {
                            interruptedexception.printStackTrace();
                        }
                }
            }
        }
        catch (RuntimeException runtimeexception)
        {
            runtimeexception.printStackTrace();
        }
    }


    public final void startGame()
    {
        // Screen size is kept in static fields, so every instance shares it. Call this only once
        // the canvas has its final size.
        screenWidth = getWidth();
        screenHeight = getHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        startTime = System.currentTimeMillis();
        selectedIndex = 0;
        pendingAction = -1;
        frameCounter = 1;
        elapsedTime = 0L;
        animPhase = 0;
        cursor2 = 0;
        menuMode = 1;
        // Settings are read before entering the logo state, which is where the sound choice is
        // made.
        loadSettings();
        initSaveData();
        applyItemTable();
        screenState = 1;
        try
        {
            // A failed logo load is only logged. screenState is already 1, so the logo screen still
            // runs.
            loadImages("logo", hudImages, 19);
        }
        catch (Exception exception)
        {
            System.out.println("load logo.png error!");
        }
    }


    public final void keyPressed(int keyCode)
    {
        // While suspended, every key except -5 is ignored, and -5 resumes before the flag is
        // cleared.
        if (hidden)
        {
            if (keyCode == -5)
            {
                update();
                hidden = false;
            }
        } else
        {
            // States without a case, and states 12 and 41, ignore all keys.
            switch (screenState)
            {
            // In state 0, any key starts the logo.
            case 0:
                elapsedTime = 0L;
                screenState = 1;
                break;

            case 5:
                handleSettingsKey(keyCode);
                break;

            case 52:
            case 53:
                handleMenuKey(keyCode);
                break;

            case 1:
                handleSoundPromptKey(keyCode);
                break;

            case 3:
                handleStartKey(keyCode);
                break;

            case 18:
                handleLookKey(keyCode);
                break;

            case 56:
                handleKeyConfirm(keyCode);
                break;

            case 12:
            case 41:
                break;

            case 11:
                onMiscKey(keyCode);
                break;

            case 4:
                handleMainMenuKey(keyCode);
                break;

            case 19:
            case 20:
            case 22:
                onItemKey(keyCode);
                break;

            case 21:
                onPopupKey(keyCode);
                break;

            case 58:
                handleExitKey(keyCode);
                break;

            case 59:
                handleConfirmKey(keyCode);
                break;

            case 13:
                handleStoryKey(keyCode);
                break;

            case 14:
                handleCommandBarKey(keyCode);
                break;

            case 15:
                handlePauseMenuKey(keyCode);
                break;

            case 16:
                handlePlaceTopicKey(keyCode);
                break;

            case 17:
                handleDialogKey(keyCode);
                break;

            case 23:
                onHistoryKey(keyCode);
                break;

            case 25:
                onChoiceKey(keyCode);
                break;

            case 27:
            case 28:
            case 30:
                onMemoryPointKey(keyCode);
                break;

            case 29:
                handleNewGameKey(keyCode);
                break;

            case 33:
            case 34:
                onMusicBoxKey(keyCode);
                break;

            case 35:
                onHelpMenuKey(keyCode);
                break;

            case 36:
                handleExtrasMenuKey(keyCode);
                break;

            case 37:
                onGalleryKey(keyCode);
                break;

            case 38:
                onCgKey(keyCode);
                break;

            case 39:
                handleCalendarKey(keyCode);
                break;

            case 7:
                handleHelpKey(keyCode);
                break;

            case 55:
                handleKeyPause(keyCode);
                break;

            case 57:
                handleOptionKeys(keyCode);
                break;
            }
        }
    }


    /**
     * Handles states 52 and 53. The left and right keys, including the numeric 4 and 6, toggle
     * animPhase between 0 and 1.
     */
    public final void handleMenuKey(int key)
    {
        switch (key)
        {
        case -7:
            resetGame();
            break;

        case -5:
        case KEY_NUM5:
            if (screenState == 9)
                freeResources();
            if (screenState == 52)
            {
                resetGame();
                return;
            }
            // With choice 0 the game moves to state 9 with no page selected. Any other choice
            // resets the game.
            if (animPhase == 0)
            {
                screenState = 9;
                cursor = -1;
                return;
            }
            resetGame();
            return;

        case -4:
        case -3:
        case KEY_NUM4:
        case KEY_NUM6:
            animPhase = (animPhase + 1) % 2;
            return;
        }
    }


    /**
     * Key -7 turns sound off and -6 turns it on. Either one sets soundChosen, which starts the
     * logo countdown in paint. Other keys are ignored.
     */
    public final void handleSoundPromptKey(int key)
    {
        switch (key)
        {
        case -7:
            soundChosen = true;
            progress.soundEnabled = 0;
            break;

        case -6:
            soundChosen = true;
            progress.soundEnabled = 1;
            return;
        }
    }


    /**
     * The soft-key roles swap with cursor2. At 3, -6 quits and -7 returns. At 6, -7 opens the
     * quit screen (58) and -6 returns. Returning restores the state beneath the stack top and
     * restarts the current sound.
     */
    public final void handleConfirmKey(int key)
    {
        switch (key)
        {
        case -7:
            if (cursor2 == 3)
            {
                screenState = peekValue();
                playSound(selectedIndex, true);
                return;
            }
            if (cursor2 == 6)
                screenState = 58;
            break;

        case -6:
            if (cursor2 == 3)
            {
                exitFlag = false;
                return;
            }
            if (cursor2 == 6)
            {
                screenState = peekValue();
                playSound(selectedIndex, true);
                return;
            }
            break;
        }
    }


    /**
     * Key -7 destroys the MIDlet at once. Key -6 goes through the run loop, which makes the
     * platform request before closing.
     */
    public final void handleExitKey(int key)
    {
        switch (key)
        {
        case -7:
            midlet.destroyApp(true);
            break;

        case -6:
            exitFlag = false;
            return;
        }
    }


    /**
     * Fire is accepted only after animFrame exceeds 21. The counter then restarts at 1.
     */
    public final void handleStartKey(int key)
    {
        switch (key)
        {
        case -5:
            if (animFrame > 21)
            {
                animFrame = 1;
                cursor2 = 0;
                scrollOffset = 0;
                loadImages("mainmenu", menuImages, 19);
                screenState = 4;
            }
            break;
        }
    }


    public final void handleMainMenuKey(int key)
    {
        switch (key)
        {
        case -5:
        case KEY_NUM5:
            // The menu is pushed before any entry opens, so the screens it opens return to it.
            pushValue();
            freeResources();
            menuIndex = 0;
            // Entries above 1 stop the music; entries 0 and 1 keep it playing.
            if (cursor2 > 1)
                stopSound();
            if (cursor2 == 0)
            {
                for (int i = 23; i <= 30; i++)
                    popupImages[i] = loadImage("popmenu", i);
                popupImages[20] = loadImage("popmenu", 20);
                popupImages[32] = loadImage("popmenu", 32);
                screenState = 29;
                scrollOffset2 = 0;
                return;
            }
            if (cursor2 == 1)
            {
                checkSave(5);
                // Slot 5 is restored only when checkSave leaves animFrame at 8. Otherwise the
                // counter is cleared and state 21 is shown with popup image 18.
                if (animFrame == 8)
                {
                    pendingAction = 0;
                    loadGame(5);
                    // The event is reloaded, but the screen stays the one the save was taken on.
                    int savedState = screenState;
                    applyEvent(gameState.eventId);
                    screenState = savedState;
                    animPhase = 0;
                    // Item menu images are reloaded if state 19 appears in any of the first ten
                    // stack slots, so stack must hold at least ten entries.
                    for (int i = 0; i < 10; i++)
                        if (stack[i] == 19)
                        {
                            loadImages("itemmenu", itemImages, 9);
                            break;
                        }
                    if (mapType == 1)
                    {
                        if (cgIndex == 40)
                            cgImage = loadImage("map", remapIndex(26));
                        else
                        if (cgIndex == 41)
                            cgImage = loadImage("map", remapIndex(24));
                        else
                            cgImage = loadImage("cg", cgIndex);
                    } else
                    if (mapType == 5)
                        mapImage2 = loadImage("map", remapIndex(gameState.overlayMapId));
                    paintScene();
                    // A restored state 21 is replaced by the state beneath it, and the stack is
                    // popped.
                    if (screenState == 21)
                    {
                        screenState = peekValue();
                        popValue();
                    }
                    // A restored state 15 needs the screen underneath it rebuilt, chosen by the
                    // state below it on the stack.
                    if (screenState == 15)
                    {
                        stopSound();
                        for (int i = 0; i <= 11; i++)
                            popupImages[i] = loadImage("popmenu", i);
                        popupImages[32] = loadImage("popmenu", 32);
                        popupImages[64] = loadImage("popmenu", 64);
                        if (peekValue() == 13)
                        {
                            runEventScript();
                            drawStoryHints();
                        } else
                        if (peekValue() == 14)
                        {
                            entryIndex = gameState.entryCount - 1;
                            runEventScript();
                            drawBottomBar();
                            screenState = 15;
                        } else
                        if (peekValue() == 17)
                        {
                            String kind = "";
                            if (talkKind == 1)
                                kind = "map";
                            else
                            if (talkKind == 2)
                                kind = "talk";
                            else
                            if (talkKind == 3)
                                kind = "item";
                            loadTalk(kind, talkId);
                            loadNamedEntries(kind, talkRecord.scriptStart, talkRecord.entryCount);
                            entryIndex = gameState.entryCount - 1;
                            loadAvatarText();
                            drawNextArrow();
                            lineIndex = 0;
                        }
                        stopSound();
                        return;
                    }
                    if (screenState == 27)
                    {
                        loadGame(5);
                        resetState();
                        applyEvent(playEventId);
                        screenState = 13;
                        entryIndex = gameState.entryCount - 1;
                        return;
                    }
                    break;
                }
                animFrame = 0;
                screenState = 21;
                popupImages[18] = loadImage("popmenu", 18);
                popupImages[32] = loadImage("popmenu", 32);
                return;
            }
            if (cursor2 == 2)
            {
                animFrame = 0;
                for (int i = 0; i <= 3; i++)
                    popupImages[i] = loadImage("popmenu", i);
                for (int i = 50; i <= 54; i++)
                    popupImages[i] = loadImage("popmenu", i);
                popupImages[32] = loadImage("popmenu", 32);
                popupImages[61] = loadImage("popmenu", 61);
                popupImages[62] = loadImage("popmenu", 62);
                screenState = 36;
                return;
            }
            if (cursor2 == 3)
            {
                freeResources();
                popupImages[18] = loadImage("popmenu", 18);
                bubbleImages[0] = loadImage("logo", 11);
                bubbleImages[1] = loadImage("logo", 12);
                bubbleImages[2] = loadImage("logo", 13);
                screenState = 59;
                return;
            }
            if (cursor2 == 4)
            {
                loadSettings();
                popupImages[0] = loadImage("popmenu", 0);
                popupImages[40] = loadImage("popmenu", 40);
                screenState = 5;
                animPhase = 0;
                popupImages[31] = loadImage("popmenu", 31);
                popupImages[32] = loadImage("popmenu", 32);
                return;
            }
            if (cursor2 == 5)
            {
                for (int i = 0; i <= 3; i++)
                    popupImages[i] = loadImage("popmenu", i);
                for (int i = 41; i <= 49; i++)
                    popupImages[i] = loadImage("popmenu", i);
                animFrame = 0;
                chosenCount = 0;
                cursor = 2;
                blinkFrame = 0;
                freeResources();
                popupImages[12] = loadImage("popmenu", 12);
                popupImages[19] = loadImage("popmenu", 19);
                if (chosenCount < 2)
                {
                    uiImages[20] = loadImage("ui", 20);
                    uiImages[21] = loadImage("ui", 21);
                }
                blinkFrame2 = 0;
                boxCursor = 0;
                delay = 1;
                screenState = 7;
                popupImages[32] = loadImage("popmenu", 32);
                popupImages[31] = loadImage("popmenu", 31);
                for (int i = 63; i <= 67; i++)
                    popupImages[i] = loadImage("popmenu", i);
                return;
            }
            if (cursor2 == 6)
            {
                freeResources();
                screenState = 59;
                for (int i = 0; i < 5; i++)
                    bubbleImages[i] = loadImage("logo", i + 11);
                animPhase = 0;
                popupImages[18] = loadImage("popmenu", 18);
                popupImages[32] = loadImage("popmenu", 32);
                return;
            }
            if (cursor2 == 7)
            {
                freeResources();
                animPhase = 0;
                screenState = 57;
            }
            break;

        case -2:
        case KEY_NUM8:
            {
                // The last entry is hidden in menu mode 1
                int last;
                if (menuMode == 1)
                    last = 6;
                else
                    last = 7;
                // Example: in mode 1, moving down from 6 wraps to 0; in any other mode the wrap
                // happens after 7.
                if (++cursor2 > last)
                    cursor2 = 0;
                animFrame = 1;
                return;
            }

        case -1:
        case KEY_NUM2:
            // Moving up from 0 goes to 7, or to 6 in mode 1, mirroring the downward wrap.
            if (--cursor2 < 0)
            {
                cursor2 = 7;
                if (menuMode == 1)
                    cursor2--;
            }
            animFrame = 1;
            return;
        }
    }


    public final void handleSettingsKey(int key)
    {
        switch (key)
        {
        // Settings are saved before leaving. Music restarts unless the state being returned to is
        // 15, and then the previous state is restored.
        case -7:
            saveSettings();
            stopSound();
            if (peekValue() != 15)
                playSound(selectedIndex, true);
            screenState = peekValue();
            popValue();
            animPhase = 0;
            break;

        case -4:
        case KEY_NUM6:
            if (animPhase == 0)
            {
                // soundEnabled only toggles between 0 and 1. Turning it on plays the current
                // sound; turning it off stops it.
                if (++progress.soundEnabled > 1)
                    progress.soundEnabled = 0;
                if (progress.soundEnabled > 0)
                {
                    if (peekValue() == 4)
                    {
                        playSound(selectedIndex, false);
                        return;
                    }
                    playSound(selectedIndex, false);
                    return;
                }
                stopSound();
                return;
            }
            if (animPhase == 1)
            {
                // Right steps frameDelay down from 70 to 60 to 50, then wraps to 70. A shorter
                // delay means a shorter sleep in the frame loop.
                if (progress.frameDelay <= 50)
                {
                    progress.frameDelay = 70;
                    return;
                }
                progress.frameDelay -= 10;
                return;
            }
            if (animPhase == 2)
            {
                if (progress.option2Value == 1)
                {
                    progress.option2Value = 0;
                    return;
                }
                progress.option2Value = 1;
                return;
            }
            if (animPhase == 3)
            {
                progress.option3Value = (progress.option3Value + 1) % 2;
                return;
            }
            if (animPhase == 4)
            {
                progress.option4Value = (1 + progress.option4Value) % 2;
                return;
            }
            break;

        case -3:
        case KEY_NUM4:
            if (animPhase == 0)
            {
                if (--progress.soundEnabled < 0)
                    progress.soundEnabled = 1;
                if (progress.soundEnabled > 0)
                {
                    if (peekValue() == 4)
                    {
                        playSound(selectedIndex, false);
                        return;
                    }
                    playSound(selectedIndex, false);
                    return;
                }
                stopSound();
                return;
            }
            if (animPhase == 1)
            {
                // Left steps frameDelay up from 50 to 60 to 70, then wraps to 50.
                if (progress.frameDelay >= 70)
                {
                    progress.frameDelay = 50;
                    return;
                }
                progress.frameDelay += 10;
                return;
            }
            if (animPhase == 2)
            {
                if (progress.option2Value == 1)
                {
                    progress.option2Value = 0;
                    return;
                }
                progress.option2Value = 1;
                return;
            }
            if (animPhase == 3)
            {
                progress.option3Value = (1 + progress.option3Value) % 2;
                return;
            }
            if (animPhase == 4)
            {
                progress.option4Value = (1 + progress.option4Value) % 2;
                return;
            }
            break;

        case -2:
        case KEY_NUM8:
            // Up and down move the selection only between rows 0 and 1, wrapping at either end.
            if (++animPhase > 1)
            {
                animPhase = 0;
                return;
            }
            break;

        case -1:
        case KEY_NUM2:
            if (--animPhase < 0)
            {
                animPhase = 1;
                return;
            }
            break;
        }
    }


    public final void handleNewGameKey(int key) {
        switch (key) {
        case -1:
        case KEY_NUM2: // Up
            if (visible) break;
            if (--menuIndex < 0) { menuIndex = 2; return; }
            break;
        case -2:
        case KEY_NUM8: // Down
            if (visible) break;
            if (++menuIndex > 2) { menuIndex = 0; return; }
            break;
        case -7: // Cancel
            if (visible) break;
            // Cancel returns to the screen saved by the pushValue() of the screen that opened this
            // menu. The value is read with peekValue() before popValue() discards it.
            screenState = peekValue();
            popValue();
            break;
        case -5:
        case KEY_NUM5: // Confirm
            if (visible) break;
            // The current screen is pushed before any branch runs. This lets a later Cancel come
            // back here, even when a branch only shows the popup on screen 21.
            pushValue();
            if (menuIndex == 0) {
                for (int i = 0; i < 700; i++) eventFlags[i] = 0;
                for (int i = 0; i < 26; i++) storyFlags[i] = 0;
                for (int i = 0; i < 100; i++) itemFlags[i] = 0;
                // The affection values start at 10 on this path and at 0 on the other two.
                for (int i = 0; i < 5; i++) affection[i] = 10;
                for (int i = 0; i < 350; i++) {
                    for (int j = 0; j < 2; j++) {
                        bodyTable[i][j] = 0;
                        faceTable[i][j] = 0;
                        placeTable[i][j] = 0;
                    }
                }
                for (int i = 0; i < 2; i++) bodyIds[i] = 0;
                for (int i = 0; i < 20; i++) actions[i] = -1;
                resetState();
                // The start event depends on the paused and loading flags. Exactly one of events
                // 77, 201 or 0 is applied.
                if (paused) {
                    applyEvent(77);
                } else if (loading) {
                    applyEvent(201);
                } else {
                    applyEvent(0);
                }
                screenState = 13;
                pendingAction = 0;
                return;
            }
            if (menuIndex == 1) {
                // This entry needs progress.stage of at least 1, and the third needs at least 2. Below
                // that, popup 18 is shown on screen 21 instead of starting.
                if (progress.stage == 0) {
                    stopSound();
                    popupImages[18] = loadImage("popmenu", 18);
                    screenState = 21; break;
                }
                for (int i = 0; i < 700; i++) eventFlags[i] = 0;
                for (int i = 0; i < 26; i++) storyFlags[i] = 0;
                // Order matters: all of storyFlags is zeroed first, then entries 1 through 4 are set
                // to 1.
                for (int i = 1; i < 5; i++) storyFlags[i] = 1;
                for (int i = 0; i < 100; i++) itemFlags[i] = 0;
                for (int i = 0; i < 5; i++) affection[i] = 0;
                for (int i = 0; i < 350; i++) {
                    for (int j = 0; j < 2; j++) {
                        bodyTable[i][j] = 0;
                        faceTable[i][j] = 0;
                        placeTable[i][j] = 0;
                    }
                }
                for (int i = 0; i < 2; i++) bodyIds[i] = 0;
                for (int i = 0; i < 20; i++) actions[i] = -1;
                resetState();
                // playEventId is assigned first and then passed, so the event and later event checks see
                // 33.
                applyEvent(playEventId = 33);
                screenState = 13;
                pendingAction = 0;
                return;
            }
            if (menuIndex == 2) {
                if (progress.stage < 2) {
                    popupImages[18] = loadImage("popmenu", 18);
                    screenState = 21; stopSound();
                    break;
                }
                resetState();
                for (int i = 0; i < 700; i++) eventFlags[i] = 0;
                for (int i = 0; i < 26; i++) storyFlags[i] = 0;
                for (int i = 0; i < 100; i++) itemFlags[i] = 0;
                for (int i = 0; i < 5; i++) affection[i] = 0;
                for (int i = 0; i < 350; i++) {
                    for (int j = 0; j < 2; j++) {
                        bodyTable[i][j] = 0;
                        faceTable[i][j] = 0;
                        placeTable[i][j] = 0;
                    }
                }
                for (int i = 0; i < 2; i++) bodyIds[i] = 0;
                for (int i = 0; i < 20; i++) actions[i] = -1;
                applyEvent(playEventId = 311);
                screenState = 13;
                pendingAction = 0;
                return;
            }
            break;
        }
    }


    public final void handleStoryKey(int key) {
        int i;
        // A skipLatch of 999 latches skip mode, and every later key is ignored while it holds. The
        // skip block below sets it.
        if (skipLatch == 999) return;
        // The pound key or Cancel skips the script, but only while running is false.
        if (!running && (key == KEY_POUND || key == -7)) {
            popupImages[18] = loadImage("popmenu", 18);
            popupImages[31] = loadImage("popmenu", 31);
            animPhase = 0;
            stopSound();
            // actionIndex is set to 999 so the loop can tell when runEventScript() lowers it. A value
            // below 5, or exactly 100, stops the skip at the current entry.
            actionIndex = 999;
            skipLatch = 999;
            // Skip ahead through the script
            while (entryIndex < gameState.entryCount - 1) {
                paintLoading();
                if (entries[entryIndex].id != 2) {
                    if (entries[entryIndex].id != 20 && entries[entryIndex].id != 21
                            && entries[entryIndex].id != 12 && entries[entryIndex].id != 24
                            && entries[entryIndex].id != 25 && entries[entryIndex].id != 26) {
                        runEventScript();
                    } else {
                        if (entries[entryIndex].id == 12 || (gameState.eventId == 304 && entries[entryIndex].id == 24)) {
                            // Instead of running a 12 (or a 24 in scene 304), the skip pushes 24
                            // onto the script stack.
                            stack[stackSize++] = 24;
                        }
                    }
                }
                // An id-25 entry with posX of 19 or less and nonzero flags unlocks track posX.
                // Settings are saved only when the track was still locked, so each track is saved
                // once.
                if (entries[entryIndex].id == 25 && entries[entryIndex].posX <= 19 &&
                        entries[entryIndex].flags != 0) {
                    selectedIndex = entries[entryIndex].posX;
                    if (progress.musicFlags[selectedIndex] == 0) {
                        progress.musicFlags[selectedIndex] = 1;
                        saveSettings();
                    }
                }
                if (actionIndex < 5 || actionIndex == 100) break;
                ++entryIndex;
            }
            // When the skip reaches the end, the index is clamped to the last entry. charOffset is
            // set so the whole current label counts as shown. For example, a label of length 40
            // with charBase 10 gives 40 - 10 = 30.
            if (entryIndex >= gameState.entryCount - 1) {
                entryIndex = gameState.entryCount - 1;
                if (labels[lineIndex] != null) {
                    charOffset = labels[lineIndex].length() - charBase;
                }
                lineIndex = labelCount - 1;
            }
            if (mapType == 4) {
                mapType = 0;
            }
            actionIndex = 0;
            // A bgmId of 99 means no track, so playback and the unlock are skipped.
            if (entries[entryIndex].id == 5 && gameState.bgmId != 99) {
                selectedIndex = gameState.bgmId;
                playSound(selectedIndex, true);
                if (progress.musicFlags[selectedIndex] == 0) {
                    progress.musicFlags[selectedIndex] = 1;
                    saveSettings();
                }
            }
        }
        switch (key) {
        case -6: // Menu
            // The overlay menu does not open while 31 is on top of the screen stack.
            if (peekValue() != 31) {
                actionIndex = 0;
                stopSound();
                for (i = 0; i <= 11; ++i) {
                    popupImages[i] = loadImage("popmenu", i);
                }
                popupImages[32] = loadImage("popmenu", 32);
                popupImages[64] = loadImage("popmenu", 64);
                // The screen is pushed before switching to 15, so Cancel there returns here.
                pushValue();
                screenState = 15;
            }
            break;
        case -5:
        case KEY_NUM5: // Confirm
            if (entries[entryIndex].id == 0 || entries[entryIndex].id == 1) {
                advanceText("m_msg");
            } else if (entries[entryIndex].id == 2) {
                // An id-2 entry is a page break: the next Confirm moves to the following entry and
                // restarts the line and character counters. Modes 5 to 9 survive the move, and any
                // other mode is reset to 0.
                ++entryIndex;
                ++scrollOffset;
                lineIndex = 0;
                charOffset = 0;
                if (mode == 5 || mode == 6 || mode == 7 ||
                        mode == 8 || mode == 9) {
                    break;
                }
                mode = 0;
            }
            break;
        case -4:
        case -2:
        case -1:
            break;
        default:
            break;
        }
    }


    public final void handlePauseMenuKey(int key) {
        switch (key) {
        case -1:
        case KEY_NUM2: // Up
            // The four entries, 0 to 3, wrap at both ends.
            if (--actionIndex < 0) { actionIndex = 3; return; }
            break;
        case -2:
        case KEY_NUM8: // Down
            if (++actionIndex > 3) { actionIndex = 0; return; }
            break;
        case -7: // Cancel
            screenState = peekValue();
            popValue();
            // Coming back to screen 14 restarts the scene's own track, unless it is 99. Any other
            // screen replays the track already in selectedIndex.
            if (screenState == 14) {
                if (gameState.bgmId != 99) {
                    selectedIndex = gameState.bgmId;
                    playSound(selectedIndex, true);
                }
            } else {
                playSound(selectedIndex, true);
            }
            break;
        case -5:
        case KEY_NUM5: // Confirm
            pushValue();
            if (actionIndex == 0) {
                // Entry 0 first pops the push made just above, then pops one more level. This
                // returns to the screen below this menu, not to this menu.
                popValue();
                int value = peekValue();
                popValue();
                screenState = value;
                if (value == 14) {
                    if (gameState.bgmId != 99) {
                        selectedIndex = gameState.bgmId;
                        playSound(selectedIndex, true);
                    }
                } else {
                    playSound(selectedIndex, true);
                }
                break;
            }
            if (actionIndex == 3) {
                animPhase = 0;
                popupImages[18] = loadImage("popmenu", 18);
                screenState = 21;
                break;
            }
            if (actionIndex == 2) {
                animPhase = 0;
                popupImages[18] = loadImage("popmenu", 18);
                popupImages[31] = loadImage("popmenu", 31);
                popupImages[40] = loadImage("popmenu", 40);
                screenState = 5;
                break;
            }
            if (actionIndex == 1) {
                for (int i = 41; i <= 49; ++i) {
                    popupImages[i] = loadImage("popmenu", i);
                }
                popupImages[31] = loadImage("popmenu", 31);
                for (int j = 63; j <= 67; ++j) {
                    popupImages[j] = loadImage("popmenu", j);
                }
                chosenCount = 0;
                cursor = 0;
                blinkFrame = 0;
                screenState = 35;
                break;
            }
            break;
        }
    }


    public final void handleCommandBarKey(int key) {
        switch (key) {
        case -1: // Up
        case KEY_NUM2:
        case -2: // Down
        case KEY_NUM8:
            // Up and Down do nothing here in several cases: cursor 2, cursor positions that have
            // no vertical partner, and scenes 213, 238 and 239. Otherwise they toggle a pair of
            // positions.
            if (cursor2 == 0 && entries[entryIndex].posX == 0 && playEventId < 33 ||
                    cursor2 == 0 && entries[entryIndex].posX == 0 && playEventId >= 33 && gameState.year == 2009 ||
                    cursor2 == 1 && entries[entryIndex].posX != 0 && playEventId < 33 ||
                    cursor2 == 1 && entries[entryIndex].posX != 0 && playEventId >= 33 && gameState.year == 2009 ||
                    cursor2 == 1 && entries[entryIndex].posX == 0 ||
                    cursor2 == 2 ||
                    cursor2 == 3 && entries[entryIndex].posX == 0 ||
                    gameState.eventId == 213 || gameState.eventId == 238 || gameState.eventId == 239) {
                return;
            }
            // With posX nonzero, positions 0 and 3 swap vertically.
            if (cursor2 == 0 && entries[entryIndex].posX != 0) {
                cursor2 = 3;
                break;
            }
            if (cursor2 == 3 && entries[entryIndex].posX != 0) {
                cursor2 = 0;
                break;
            }
            // Position 4 exists only when playEventId is 33 or more and gameState.year is neither 2009
            // nor 1989. There it pairs with 0 when posX is zero, and with 1 otherwise.
            if (cursor2 == 0 && entries[entryIndex].posX == 0 && playEventId >= 33 &&
                    gameState.year != 2009 && gameState.year != 1989) {
                cursor2 = 4;
                break;
            }
            if (cursor2 == 4 && entries[entryIndex].posX == 0 && playEventId >= 33 &&
                    gameState.year != 2009 && gameState.year != 1989) {
                cursor2 = 0;
                break;
            }
            if (cursor2 == 1 && entries[entryIndex].posX != 0 && playEventId >= 33 &&
                    gameState.year != 2009 && gameState.year != 1989) {
                cursor2 = 4;
                break;
            }
            if (cursor2 != 4 || entries[entryIndex].posX == 0 || playEventId < 33 ||
                    gameState.year == 2009 || gameState.year == 1989) break;
            cursor2 = 1;
            break;
        case -3: // Left
        case KEY_NUM4:
            // In scenes 213, 238 and 239 horizontal moves are refused and only sound 42 plays.
            if (gameState.eventId == 213 || gameState.eventId == 238 || gameState.eventId == 239) {
                playSound(42, false);
            } else {
                // With posX zero, Left visits 3, 2, 0 and back to 3, skipping 1: from 2 the cursor
                // is stepped down once here and once more below.
                if (cursor2 == 2 && entries[entryIndex].posX == 0) {
                    --cursor2;
                }
                if (cursor2 <= 3) {
                    // With posX nonzero, position 3 moves left only when position 4 exists,
                    // becoming 4 with sound 40. Otherwise the move is refused with sound 42.
                    if (!(entries[entryIndex].posX != 0 && cursor2 == 3 && playEventId < 33) &&
                            !(entries[entryIndex].posX != 0 && cursor2 == 3 && playEventId >= 33 && gameState.year == 2009)) {
                        if (entries[entryIndex].posX != 0 && cursor2 == 3) {
                            cursor2 = 4;
                            playSound(40, false);
                            break;
                        }
                        // Wrapping below 0 lands on the last position of the row. That is 3 when
                        // posX is zero and 2 otherwise.
                        if (--cursor2 < 0) {
                            if (entries[entryIndex].posX == 0) {
                                cursor2 = 3;
                            } else {
                                cursor2 = 2;
                            }
                        }
                        break;
                    }
                    playSound(42, false);
                    break;
                }
                if (entries[entryIndex].posX != 0) {
                    --cursor2;
                    playSound(40, false);
                    break;
                }
                playSound(42, false);
            }
            break;
        case -4: // Right
        case KEY_NUM6:
            if (gameState.eventId == 213 || gameState.eventId == 238 || gameState.eventId == 239) {
                playSound(42, false);
            } else {
                // With posX zero, Right visits 0, 2, 3 and back to 0, skipping 1. With posX
                // nonzero it cycles 0, 1, 2, and 3 steps to 4 only when 4 exists.
                if (cursor2 == 0 && entries[entryIndex].posX == 0) {
                    ++cursor2;
                }
                if (cursor2 <= 3) {
                    if (entries[entryIndex].posX != 0 && cursor2 == 3 && playEventId < 33 ||
                            entries[entryIndex].posX != 0 && cursor2 == 3 && playEventId >= 33 && gameState.year == 2009) {
                        playSound(42, false);
                        break;
                    }
                    if (entries[entryIndex].posX != 0 && cursor2 == 3) {
                        ++cursor2;
                        playSound(40, false);
                        break;
                    }
                    ++cursor2;
                    if (entries[entryIndex].posX != 0) {
                        if (cursor2 > 2) {
                            cursor2 = 0;
                        }
                    } else if (cursor2 > 3) {
                        cursor2 = 0;
                    }
                    break;
                }
                // From position 4, Right goes back to 3 when posX is nonzero.
                if (entries[entryIndex].posX != 0) {
                    cursor2 = 3;
                    playSound(40, false);
                    break;
                }
                playSound(42, false);
            }
            break;
        case -6: // Menu
            stopSound();
            actionIndex = 0;
            pushValue();
            for (int i = 0; i <= 11; ++i) {
                popupImages[i] = loadImage("popmenu", i);
            }
            popupImages[32] = loadImage("popmenu", 32);
            popupImages[64] = loadImage("popmenu", 64);
            screenState = 15;
            break;
        case -5:
        case KEY_NUM5: // Confirm
            // A positive busyTimer swallows Confirm. The value 7 is set when returning from a
            // dialog so the same press does not reopen a menu.
            if (busyTimer > 0) break;
            pushValue();
            if (gameState.eventId == 145 && cursor2 == 1) {
                playSound(51, false);
            } else if (cursor2 == 2) {
                playSound(43, false);
            } else if (cursor2 == 3) {
                playSound(39, false);
            } else {
                playSound(43, false);
            }
            if (cursor2 == 1 || cursor2 == 0) {
                if (cursor2 == 0) {
                    popupImages[14] = loadImage("popmenu", 14);
                } else {
                    if (gameState.eventId == 145) {
                        popupImages[57] = loadImage("popmenu", 57);
                    } else {
                        popupImages[15] = loadImage("popmenu", 15);
                    }
                }
                for (int i = 12; i <= 13; ++i) {
                    popupImages[i] = loadImage("popmenu", i);
                }
                popupImages[32] = loadImage("popmenu", 32);
                popupImages[34] = loadImage("popmenu", 34);
                popupImages[55] = loadImage("popmenu", 55);
                popupImages[56] = loadImage("popmenu", 56);
                screenState = 16;
                menuIndex = 0;
                break;
            }
            if (cursor2 == 2) {
                loadImages("searchmenu", buttonImages, 3);
                animFrame = 0;
                menuIndex = 0;
                screenState = 18;
                break;
            }
            if (cursor2 == 3) {
                mapImage = loadImage("map", remapIndex(gameState.areaId));
                for (int i = 0; i < 20; ++i) {
                    // An actions slot of -1 is empty; the new-game paths fill all 20 slots with
                    // -1. Icons are loaded only for filled slots.
                    if (actions[i] >= 0) {
                        itemIcons[i] = loadImage("items", items[actions[i]].imageIndex);
                        itemBadges[i] = loadImage("itemb", items[actions[i]].imageIndex);
                    }
                }
                loadImages("itemmenu", itemImages, 9);
                // The item menu opens on the highest filled slot among 4 and 3, falling back to 0.
                if (actions[4] >= 0) {
                    menuIndex = 2;
                } else if (actions[3] >= 0) {
                    menuIndex = 1;
                } else {
                    menuIndex = 0;
                }
                animFrame = 0;
                screenState = 19;
                break;
            }
            if (cursor2 == 4) {
                scrollRow = 0;
                popupImages[12] = loadImage("popmenu", 12);
                popupImages[13] = loadImage("popmenu", 13);
                popupImages[17] = loadImage("popmenu", 17);
                popupImages[32] = loadImage("popmenu", 32);
                popupImages[58] = loadImage("popmenu", 58);
                screenState = 28;
            }
        }
    }


    public final void handlePlaceTopicKey(int key) {
        switch (key) {
        case -1:
        case KEY_NUM2: // Up
            if (cursor2 == 0) {
                // The first place slot with eventId -1 ends the destination list. The list
                // therefore has 1 to 4 entries, and the wrap limit follows that count.
                if (places[1].eventId == -1) {
                    playSound(42, false);
                } else {
                    playSound(41, false);
                }
                if (places[1].eventId == -1) {
                    if (--menuIndex < 0) { menuIndex = 0; return; }
                    break;
                }
                if (places[2].eventId == -1) {
                    if (--menuIndex < 0) { menuIndex = 1; return; }
                    break;
                }
                if (places[3].eventId == -1) {
                    if (--menuIndex < 0) { menuIndex = 2; return; }
                    break;
                }
                if (--menuIndex < 0) { menuIndex = 3; return; }
                break;
            } else if (cursor2 == 1) {
                // The choice count is the entry's flags plus the per-scene extra count in eventFlags
                // at 350 + eventId. The last index is that sum minus 1. With 700 entries cleared
                // on a new game, eventId must stay below 350.
                if (entries[entryIndex].flags - 1 + eventFlags[350 + gameState.eventId] <= 0) {
                    playSound(42, false);
                } else {
                    playSound(41, false);
                }
                // When the sum minus 1 is 0 or less, sound 42 plays and the cursor stays at that
                // value.
                if (--menuIndex < 0) { menuIndex = entries[entryIndex].flags - 1 + eventFlags[350 + gameState.eventId]; return; }
                break;
            }
            break;
        case -2:
        case KEY_NUM8: // Down
            if (cursor2 == 0) {
                if (places[1].eventId == -1) {
                    playSound(42, false);
                } else {
                    playSound(41, false);
                }
                if (places[1].eventId == -1) {
                    if (++menuIndex > 0) { menuIndex = 0; return; }
                    break;
                }
                if (places[2].eventId == -1) {
                    if (++menuIndex > 1) { menuIndex = 0; return; }
                    break;
                }
                if (places[3].eventId == -1) {
                    if (++menuIndex > 2) { menuIndex = 0; return; }
                    break;
                }
                if (++menuIndex > 3) { menuIndex = 0; return; }
                break;
            } else if (cursor2 == 1) {
                if (entries[entryIndex].flags - 1 + eventFlags[350 + gameState.eventId] <= 0) {
                    playSound(42, false);
                } else {
                    playSound(41, false);
                }
                if (++menuIndex > entries[entryIndex].flags - 1 +
                        eventFlags[350 + gameState.eventId]) { menuIndex = 0; return; }
            }
            break;
        case -7: // Cancel
            // In scene 145 the choice list cannot be cancelled.
            if (gameState.eventId == 145 && cursor2 == 1) {
                break;
            }
            screenState = peekValue();
            popValue();
            if (gameState.bgmId != 99) {
                selectedIndex = gameState.bgmId;
                playSound(selectedIndex, true);
                pendingAction = -1;
                break;
            }
            break;
        case -5:
        case KEY_NUM5: // Confirm
            if (busyTimer > 0) break;
            pushValue();
            if (cursor2 == 0) {
                // A place with talkId 0 is a travel option whose eventId is the target event. Any
                // other talkId selects a talk script.
                if (places[menuIndex].talkId == 0) {
                    // Move to another map
                    playEventId = places[menuIndex].eventId;
                    mode = 99;
                    // With travelMode 0 travel goes through screen 26 first. Otherwise the map
                    // loads at once, and a nonzero eventFlags[playEventId] jumps straight to the last script
                    // entry on screen 14.
                    if (progress.travelMode == 0) {
                        animPhase = 0;
                        actionIndex = nextRandom(5);
                        screenState = 26;
                    } else {
                        resetState();
                        applyEvent(playEventId);
                        if (eventFlags[playEventId] != 0) {
                            entryIndex = gameState.entryCount - 1;
                            loadAvatarText();
                            cursor2 = 0;
                            menuIndex = 0;
                            animPhase = 0;
                            busyTimer = 7;
                            screenState = 14;
                        } else {
                            screenState = 13;
                        }
                    }
                    if (playEventId == 6) {
                        if (itemFlags[3] != 0) {
                            actions[0] = 0;
                        }
                    }
                    if (eventFlags[gameState.eventId] == 1) {
                        if (gameState.bgmId == 99) {
                            pendingAction = -1;
                        } else {
                            selectedIndex = gameState.bgmId;
                            pendingAction = 3;
                        }
                    }
                } else {
                    // Play the map event of this option
                    int c = gameState.eventId;
                    int infoIndex;
                    // These scene and flag combinations shift the talk script by one, and the
                    // inner set by two. For example, a talkId of 5 becomes 6 or 7.
                    if (
                        (c == 18 && storyFlags[2] == 1) ||
                        ((c == 88 || c == 89) && storyFlags[4] == 1) ||
                        (c == 111 && storyFlags[2] == 0 && menuIndex == 0) ||
                        (c == 112 && storyFlags[2] == 1) ||
                        ((c == 126 && menuIndex == 2) || (c == 128 && menuIndex == 1)) && storyFlags[7] == 1 ||
                        (c == 148 && storyFlags[3] == 1) ||
                        (c == 180 && storyFlags[2] == 1 && (menuIndex == 1 || menuIndex == 2)) ||
                        (c == 256 && storyFlags[13] == 1) ||
                        (c == 312 && storyFlags[25] == 1 && menuIndex == 0) ||
                        (c == 313 && storyFlags[25] == 0) ||
                        (c == 315) ||
                        (c == 316)
                        ) {
                        if ((
                            ((c == 88 || c == 89) && menuIndex == 1) ||
                            (c == 180 && menuIndex == 2) ||
                            (c == 256 && menuIndex == 0)
                            )) {
                            infoIndex = places[menuIndex].talkId + 2;
                        } else {
                            infoIndex = places[menuIndex].talkId + 1;
                        }
                    } else {
                        infoIndex = places[menuIndex].talkId;
                    }
                    loadTalk("map", talkId = infoIndex);
                    talkKind = 1;
                    loadNamedEntries("map", talkRecord.scriptStart, talkRecord.entryCount);
                    talkEntryIndex = 0;
                    lineIndex = 0;
                    charOffset = 0;
                    if (gameState.bgmId != 99) {
                        selectedIndex = gameState.bgmId;
                    }
                    screenState = 17;
                    if (talkEntries[talkEntryIndex].id == 4) {
                        if (progress.travelMode == 1) {
                            playSound(44, false);
                        } else {
                            playSound(44, false);
                            mode = 99;
                        }
                    } else {
                        playSound(44, false);
                    }
                }
            } else {
                if (cursor2 == 1) {
                    talkEntryIndex = 0;
                    talkKind = 2;
                    // A choice target of 55 with storyFlags[12] clear, or 73 with storyFlags[14] set,
                    // loads the following talk script instead, 56 or 74.
                    if (topics[menuIndex].talkId == 55 && storyFlags[12] == 0 ||
                            topics[menuIndex].talkId == 73 && storyFlags[14] == 1) {
                        talkId = topics[menuIndex].talkId + 1;
                    } else {
                        talkId = topics[menuIndex].talkId;
                    }
                    loadTalk("talk", talkId);
                    loadNamedEntries("talk", talkRecord.scriptStart, talkRecord.entryCount);
                    lineIndex = 0;
                    charOffset = 0;
                    screenState = 17;
                    playSound(44, false);
                }
            }
        }
    }


    public final void handleDialogKey(int key) {
        switch (key) {
        case -5:
        case KEY_NUM5: // Confirm
            if (cursor2 == 0) {
                // The dialog has ended only when both the last page (entryCount - 1) and its last line
                // (captionCount - 1) are reached. Before that, Confirm falls through to the text
                // handling at the end.
                if (talkEntryIndex >= talkRecord.entryCount - 1 && lineIndex >= captionCount - 1) {
                    stopSound();
                    // pendingAction 2 is set for travelMode 1 but is overwritten with -1 when the
                    // place eventId is 0.
                    if (progress.travelMode == 1) {
                        pendingAction = 2;
                    }
                    if (places[menuIndex].eventId == 0) {
                        pendingAction = -1;
                        selectedIndex = gameState.bgmId;
                        // These are the popups that screen 16 draws. They are reloaded before
                        // popping back to it.
                        popupImages[14] = loadImage("popmenu", 14);
                        popupImages[12] = loadImage("popmenu", 12);
                        popupImages[13] = loadImage("popmenu", 13);
                        popupImages[32] = loadImage("popmenu", 32);
                        popupImages[34] = loadImage("popmenu", 34);
                        popupImages[55] = loadImage("popmenu", 55);
                        popupImages[56] = loadImage("popmenu", 56);
                        stopSound();
                        screenState = peekValue();
                        popValue();
                        if (gameState.eventId == 18) {
                            busyTimer = 7;
                        }
                    } else {
                        playEventId = places[menuIndex].eventId;
                        if (progress.travelMode == 0) {
                            animPhase = 0;
                            actionIndex = nextRandom(5);
                            screenState = 26;
                        } else {
                            resetState();
                            applyEvent(playEventId);
                            screenState = 13;
                        }
                    }
                    break;
                }
            } else if (cursor2 == 1) {
                if (talkEntryIndex >= talkRecord.entryCount - 1 && lineIndex >= captionCount - 1) {
                    popupImages[12] = loadImage("popmenu", 12);
                    popupImages[13] = loadImage("popmenu", 13);
                    popupImages[15] = loadImage("popmenu", 15);
                    popupImages[32] = loadImage("popmenu", 32);
                    popupImages[34] = loadImage("popmenu", 34);
                    popupImages[55] = loadImage("popmenu", 55);
                    popupImages[56] = loadImage("popmenu", 56);
                    stopSound();
                    screenState = peekValue();
                    popValue();
                    if (entries[entryIndex].posX != 0) {
                        // The choice list is rebuilt from the static tables, starting at offset
                        // posX. It has flags plus the per-scene extra count entries, so posX plus
                        // that count must stay within both tables.
                        for (int i = 0; i < entries[entryIndex].flags + eventFlags[350 + gameState.eventId]; ++i) {
                            topics[i].chars = TOPIC_TEXTS[i +
                                    entries[entryIndex].posX].toCharArray();
                            topics[i].talkId = TOPIC_TALKS[i +
                                    entries[entryIndex].posX];
                        }
                    }
                    lineIndex = 0;
                    charOffset = 0;
                    // The chosen line is recorded at posX + menuIndex in itemFlags. That index
                    // must stay below 100, the range cleared on a new game.
                    itemFlags[entries[entryIndex].posX + menuIndex] = 1;
                    stopSound();
                    pendingAction = -1;
                    if (gameState.bgmId != 99) {
                        selectedIndex = gameState.bgmId;
                    }
                    busyTimer = 7;
                    break;
                }
            } else {
                if (cursor2 == 2 && talkEntryIndex >= talkRecord.entryCount - 1 && lineIndex >= captionCount - 1) {
                    screenState = peekValue();
                    popValue();
                    lineIndex = 0;
                    busyTimer = 7;
                    charOffset = 0;
                    break;
                }
            }
            // Only ids 0 and 1 (text) and 2 (page break) react to Confirm mid-dialog. Any other id
            // ignores the key.
            if (talkEntries[talkEntryIndex].id != 0 && talkEntries[talkEntryIndex].id != 1 &&
                    talkEntries[talkEntryIndex].id != 2) break;
            if (talkEntries[talkEntryIndex].id != 2) {
                advanceText("m_menumsg");
                break;
            }
            talkEntryIndex++;
            lineIndex = 0;
            charOffset = 0;
            // Modes 5 to 9 survive a page break, and any other mode is reset to 0, as in
            // handleStoryKey.
            if (mode == 5 || mode == 6 || mode == 7 || mode == 8 || mode == 9) {
                break;
            }
            mode = 0;
            break;
        }
    }


    /**
     * Handles a key on the map screen: moves the selection through a grid of
     * 12 entries (4 per row) or opens the talk for the selected entry.
     */
    public final void handleLookKey(int keyCode) {
        // All three text counters go back to 0 before the switch. This happens for every key,
        // including codes that fall into the default case and do nothing else.
        charOffset = 0;
        talkEntryIndex = 0;
        lineIndex = 0;
        switch (keyCode) {
            default:
                return;
            // Each -7 pops one value, matching the single push of an accepted confirm. This case
            // is not gated by busyTimer.
            case -7:
                // screenState is restored before drawBottomBar runs. Popping after drawBottomBar would
                // let drawBottomBar run while screenState is still 17.
                screenState = peekValue();
                popValue();
                drawBottomBar();
                // 99 means there is no saved state to return to
                if (gameState.bgmId != 99) {
                    // selectedIndex takes the saved value before playSound is called with it.
                    // pendingAction is then forced to -1 after playSound returns, so any value
                    // playSound leaves in pendingAction is discarded.
                    selectedIndex = gameState.bgmId;
                    playSound(selectedIndex, true);
                    pendingAction = -1;
                }
                break;
            case -3:
            case KEY_NUM4:
                // Left wraps through the whole list, not within a row. From 0 the selection goes
                // to 11, and from 4 it goes to 3, the end of the row above.
                if (--menuIndex >= 0) {
                    return;
                }
                menuIndex = 11;
                return;
            case -4:
            case KEY_NUM6:
                // Right wraps the same way: 11 goes to 0, and 3 goes to 4, the start of the next
                // row.
                if (++menuIndex <= 11) {
                    return;
                }
                menuIndex = 0;
                return;
            case -1:
            case KEY_NUM2:
                // Up from the top row adds 8 to reach the same column in the bottom row, so 2
                // becomes 10. Any other entry moves one row up, so 6 becomes 2. This keeps the
                // value within 0..11 only if it started there.
                if (menuIndex == 0 || menuIndex == 1 || menuIndex == 2 || menuIndex == 3) {
                    menuIndex += 8;
                    return;
                }
                menuIndex -= 4;
                return;
            case -2:
            case KEY_NUM8:
                // Down from the bottom row subtracts 8 to reach the same column in the top row, so
                // 9 becomes 1. Any other entry moves one row down, so 5 becomes 9.
                if (menuIndex == 8 || menuIndex == 9 || menuIndex == 10 || menuIndex == 11) {
                    menuIndex -= 8;
                    return;
                }
                menuIndex += 4;
                return;
            // Three codes share the confirm path. -6 confirms here, while -7 takes the separate
            // path above.
            case -5:
            case -6:
            case KEY_NUM5:
                // Only the confirm keys are gated by busyTimer. The movement cases above ignore
                // it. The text counters were already reset before this return.
                if (busyTimer > 0) {
                    return;
                }
                // pushValue runs exactly once per accepted confirm, and the -7 case calls popValue
                // exactly once. The two stay paired only because the busyTimer check above
                // returns before the push, so a blocked press adds nothing.
                pushValue();
                // screenState is 17 while a talk opened here is showing. The -7 case restores the
                // earlier value from popValue.
                screenState = 17;
                // Each of the twelve entries picks at most one talk, from areaId first and eventId
                // second. Inside an area, the exact eventId tests sit above any range test that
                // would also match them. Reordering a chain therefore changes which talk an event
                // gets, even when no value is added or removed. An areaId that matches no branch
                // in the chain loads no talk, and only the call at the end of the case still runs.
                if (menuIndex == 0) {
                    if (gameState.areaId == 1) {
                        // Event 13 is tested before "< 33" because 13 also falls in that range.
                        // Swapping the two tests would give event 13 the talk 137.
                        if (gameState.eventId == 13) {
                            loadTalk("map", 122);
                        } else if (gameState.eventId < 33) {
                            loadTalk("map", 137);
                        } else {
                            loadTalk("map", 155);
                        }
                    } else if (gameState.areaId == 2) {
                        if (gameState.eventId < 313) {
                            loadTalk("map", 85);
                        } else {
                            loadTalk("map", 294);
                        }
                    } else if (gameState.areaId == 3) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 130);
                        } else if (gameState.eventId == 104 || gameState.eventId == 165) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 165);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 5) {
                        if (gameState.eventId == 325) {
                            loadTalk("map", 313);
                        } else {
                            loadTalk("map", 282);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 194);
                    } else if (gameState.areaId == 7) {
                        // Area 7 splits on "> 321": event 322 and above gives 302, and 321 and below
                        // gives 215.
                        if (gameState.eventId > 321) {
                            loadTalk("map", 302);
                        } else {
                            loadTalk("map", 215);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 138);
                        } else if (gameState.eventId == 327) {
                            loadTalk("map", 316);
                        } else {
                            loadTalk("map", 182);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 87);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 87);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 103);
                            } else if (gameState.areaId == 16) {
                                loadTalk("map", 111);
                            } else if (gameState.areaId == 17) {
                                if (gameState.eventId == 281) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 169);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                loadTalk("map", 117);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 237);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 151);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    if (gameState.eventId == 88 || gameState.eventId == 110 || gameState.eventId == 231) {
                                        loadTalk("map", 204);
                                    } else {
                                        loadTalk("map", 172);
                                    }
                                } else if (gameState.areaId == 24) {
                                    loadTalk("map", 178);
                                } else if (gameState.areaId == 25) {
                                    loadTalk("map", 199);
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 189);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 223);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 230);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 245);
                                }
                            }
                        }
                    }
                } else if (menuIndex == 1) {
                    if (gameState.areaId == 1) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 123);
                        } else if (gameState.eventId == 106 || gameState.eventId == 206 || gameState.eventId == 207 || gameState.eventId == 208) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 156);
                        }
                    } else if (gameState.areaId == 2) {
                        // The same three-way split as entry 2: below 313 gives 86, 313..316 give
                        // 295, and 317 upward give 299.
                        if (gameState.eventId < 313) {
                            loadTalk("map", 86);
                        } else if (gameState.eventId < 317) {
                            loadTalk("map", 295);
                        } else {
                            loadTalk("map", 299);
                        }
                    } else if (gameState.areaId == 3) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 130);
                        } else if (gameState.eventId == 51 || gameState.eventId == 139 || gameState.eventId == 260) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 165);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 93);
                    } else if (gameState.areaId == 5) {
                        if (gameState.eventId == 325) {
                            // For area 5, event 325 gives 313 here and in entry 0, while entries 2
                            // and 3 give 304.
                            loadTalk("map", 313);
                        } else {
                            loadTalk("map", 282);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 194);
                    } else if (gameState.areaId == 7) {
                        // Event 322 is tested before "> 321", which also matches it. So 322 gives
                        // 303 and 323 upward give 302.
                        if (gameState.eventId == 322) {
                            loadTalk("map", 303);
                        } else if (gameState.eventId > 321) {
                            loadTalk("map", 302);
                        } else {
                            loadTalk("map", 215);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 138);
                        } else if (gameState.eventId == 327) {
                            loadTalk("map", 304);
                        } else if (gameState.eventId == 279) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 182);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 108);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 143);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 98);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 98);
                            } else if (gameState.areaId == 15) {
                                // Area 15 splits at 18: events 0..17 give 104, and 18 upward give
                                // 154.
                                if (gameState.eventId < 18) {
                                    loadTalk("map", 104);
                                } else {
                                    loadTalk("map", 154);
                                }
                            } else if (gameState.areaId == 16) {
                                loadTalk("map", 112);
                            } else if (gameState.areaId == 17) {
                                if (gameState.eventId == 103) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 169);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                loadTalk("map", 118);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 237);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 151);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // Below 85 the talk is 173. The exact ids 88, 110, 231 and 234
                                    // must stay above the range tests that would also catch them.
                                    // Worked ranges: 85..94 give 197 (88 excepted), 95..107 give
                                    // 207, 108..123 give 209 (110 excepted), 124..147 give 210,
                                    // 148..153 give 221, 154..173 give 222, 174..192 give 236,
                                    // 193..196 give 243, 197..248 give 244 (231 and 234 excepted),
                                    // and 249 upward give 266. For example, 100 gives 207 and 110
                                    // gives 205, not 209.
                                    if (gameState.eventId < 85) {
                                        loadTalk("map", 173);
                                    } else if (gameState.eventId == 88 || gameState.eventId == 110) {
                                        loadTalk("map", 205);
                                    } else if (gameState.eventId == 231) {
                                        loadTalk("map", 259);
                                    } else if (gameState.eventId == 234) {
                                        loadTalk("map", 261);
                                    } else if (gameState.eventId < 95) {
                                        loadTalk("map", 197);
                                    } else if (gameState.eventId < 108) {
                                        loadTalk("map", 207);
                                    } else if (gameState.eventId < 124) {
                                        loadTalk("map", 209);
                                    } else if (gameState.eventId < 148) {
                                        loadTalk("map", 210);
                                    } else if (gameState.eventId < 154) {
                                        loadTalk("map", 221);
                                    } else if (gameState.eventId < 174) {
                                        loadTalk("map", 222);
                                    } else if (gameState.eventId < 193) {
                                        loadTalk("map", 236);
                                    } else if (gameState.eventId < 197) {
                                        loadTalk("map", 243);
                                    } else if (gameState.eventId < 249) {
                                        loadTalk("map", 244);
                                    } else {
                                        loadTalk("map", 266);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.eventId == 155) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 179);
                                    }
                                } else if (gameState.areaId == 25) {
                                    loadTalk("map", 200);
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 189);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 224);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 230);
                                } else if (gameState.areaId == 31) {
                                    if (gameState.eventId == 255) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 246);
                                    }
                                }
                            }
                        }
                    }
                } else if (menuIndex == 2) {
                    if (gameState.areaId == 1) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 123);
                        } else if (gameState.eventId == 166 || gameState.eventId == 55 || gameState.eventId == 288 || gameState.eventId == 295 || gameState.eventId == 297) {
                            // These five event ids are all at least 33, so they are reached only
                            // after the "< 33" test.
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 156);
                        }
                    } else if (gameState.areaId == 2) {
                        if (gameState.eventId < 313) {
                            loadTalk("map", 86);
                        } else if (gameState.eventId < 317) {
                            loadTalk("map", 295);
                        } else {
                            loadTalk("map", 299);
                        }
                    } else if (gameState.areaId == 3) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 131);
                        } else {
                            loadTalk("map", 166);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 94);
                    } else if (gameState.areaId == 5) {
                        if (gameState.eventId == 325) {
                            loadTalk("map", 304);
                        } else {
                            loadTalk("map", 282);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 194);
                    } else if (gameState.areaId == 7) {
                        // Event 168 is below 321, so without this earlier test it would get 215.
                        if (gameState.eventId == 168) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId > 321) {
                            // Ids above 321 other than 168 give 304.
                            loadTalk("map", 304);
                        } else {
                            loadTalk("map", 215);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 138);
                        } else if (gameState.eventId == 156) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId == 327) {
                            loadTalk("map", 304);
                        } else {
                            loadTalk("map", 182);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 108);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 143);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 98);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 146);
                            } else if (gameState.areaId == 15) {
                                if (gameState.eventId < 18) {
                                    loadTalk("map", 104);
                                } else {
                                    loadTalk("map", 154);
                                }
                            } else if (gameState.areaId == 16) {
                                loadTalk("map", 112);
                            } else if (gameState.areaId == 17) {
                                loadTalk("map", 170);
                            } else if (gameState.areaId == 18) {
                                if (gameState.eventId == 59) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 188);
                                }
                            } else if (gameState.areaId == 19) {
                                loadTalk("map", 119);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 238);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    if (gameState.eventId == 88 || gameState.eventId == 110 || gameState.eventId == 231) {
                                        loadTalk("map", 204);
                                    } else if (gameState.eventId == 106 || gameState.eventId == 154 || gameState.eventId == 249 || gameState.eventId == 108) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 174);
                                    }
                                } else if (gameState.areaId == 24) {
                                    loadTalk("map", 179);
                                } else if (gameState.areaId == 25) {
                                    loadTalk("map", 201);
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 190);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 225);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 231);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 246);
                                }
                            }
                        }
                    }
                } else if (menuIndex == 3) {
                    if (gameState.areaId == 1) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 124);
                        } else {
                            loadTalk("map", 157);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 3) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 132);
                        } else {
                            loadTalk("map", 167);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 95);
                    } else if (gameState.areaId == 5) {
                        if (gameState.eventId == 325) {
                            loadTalk("map", 304);
                        } else {
                            loadTalk("map", 282);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 194);
                    } else if (gameState.areaId == 7) {
                        if (gameState.eventId > 321) {
                            // Ids above 321 give 304, as in entry 2.
                            loadTalk("map", 304);
                        } else {
                            loadTalk("map", 215);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 138);
                        } else if (gameState.eventId == 62) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId == 327) {
                            loadTalk("map", 317);
                        } else {
                            loadTalk("map", 182);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 108);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 143);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                if (gameState.eventId < 18) {
                                    loadTalk("map", 104);
                                } else {
                                    loadTalk("map", 154);
                                }
                            } else if (gameState.areaId == 16) {
                                // Event 27 gives 148 in this entry. Entries 4, 5 and 7 give it 149,
                                // and entries 8 to 11 give it 150.
                                if (gameState.eventId == 27) {
                                    loadTalk("map", 148);
                                } else {
                                    loadTalk("map", 113);
                                }
                            } else if (gameState.areaId == 17) {
                                if (gameState.eventId == 37) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 87);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                // Areas 18 and 19 share this branch. Only area 18 on event 59 gets
                                // 193, while area 19 on event 59 gets 120.
                                if (gameState.areaId == 18 && gameState.eventId == 59) {
                                    loadTalk("map", 193);
                                } else {
                                    loadTalk("map", 120);
                                }
                            } else if (gameState.areaId == 20) {
                                if (gameState.eventId == 282) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 238);
                                }
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // Event 193 gives 83 here. In entry 1 the same event falls in the
                                    // 193..196 range.
                                    if (gameState.eventId == 85 || gameState.eventId == 193) {
                                        loadTalk("map", 83);
                                    } else if (gameState.eventId == 88 || gameState.eventId == 110 || gameState.eventId == 231) {
                                        loadTalk("map", 204);
                                    } else {
                                        loadTalk("map", 174);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.eventId == 111) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 178);
                                    }
                                } else if (gameState.areaId == 25) {
                                    if (gameState.eventId == 198) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 202);
                                    }
                                } else if (gameState.areaId == 26) {
                                    if (gameState.eventId == 186) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 190);
                                    }
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 225);
                                } else if (gameState.areaId == 30) {
                                    if (gameState.eventId == 89) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 231);
                                    }
                                } else if (gameState.areaId == 31) {
                                    if (gameState.eventId == 232) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                }
                            }
                        }
                    }
                } else if (menuIndex == 4) {
                    if (gameState.areaId == 1) {
                        if (gameState.eventId < 33) {
                            // Entries 4 and 8 sit in the same column. In area 1 they share 125
                            // below 33 and 158 as the default, but event 244 gives 263 here and 264
                            // in entry 8.
                            loadTalk("map", 125);
                        } else if (gameState.eventId == 75 || gameState.eventId == 140 || gameState.eventId == 181) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId == 244) {
                            loadTalk("map", 263);
                        } else {
                            loadTalk("map", 158);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 88);
                    } else if (gameState.areaId == 3) {
                        if (gameState.eventId == 35) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 87);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 5) {
                        if (gameState.eventId == 325) {
                            loadTalk("map", 314);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 6) {
                        if (gameState.eventId == 83) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 7) {
                        if (gameState.eventId > 321) {
                            // Ids above 321 give 305 here and 306 in entry 5.
                            loadTalk("map", 305);
                        } else {
                            loadTalk("map", 216);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.eventId == 99) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId == 327) {
                            // Event 327 gives 318 here and in entry 8. Entry 4 has no "< 33" test
                            // for area 8.
                            loadTalk("map", 318);
                        } else {
                            loadTalk("map", 139);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 109);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 144);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 105);
                            } else if (gameState.areaId == 16) {
                                if (gameState.eventId == 27) {
                                    loadTalk("map", 149);
                                } else {
                                    loadTalk("map", 114);
                                }
                            } else if (gameState.areaId == 17) {
                                if (gameState.eventId == 114) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 171);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                // Areas 18 and 19 share this test, so event 164 gives 83 in either
                                // area.
                                if (gameState.eventId == 164) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 121);
                                }
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 239);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 152);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    if (gameState.eventId < 85) {
                                        loadTalk("map", 175);
                                    } else if (gameState.eventId == 88 || gameState.eventId == 110 || gameState.eventId == 231) {
                                        loadTalk("map", 206);
                                    } else if ((gameState.eventId != 124 && gameState.eventId != 128) || storyFlags[1] != 0) {
                                        // Events 124 and 128 reach this test only with storyFlags[1]
                                        // not equal to 0.
                                        if ((gameState.eventId != 124 && gameState.eventId != 128) || storyFlags[1] != 1) {
                                            loadTalk("map", 198);
                                        } else {
                                            // Event 124 or 128 with storyFlags[1] equal to 1.
                                            loadTalk("map", 212);
                                        }
                                    } else {
                                        // Event 124 or 128 with storyFlags[1] equal to 0.
                                        loadTalk("map", 211);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.eventId == 129) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 180);
                                    }
                                } else if (gameState.areaId == 25) {
                                    if (gameState.eventId == 87 || gameState.eventId == 230) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 191);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 226);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 230);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 87);
                                }
                            }
                        }
                    }
                } else if (menuIndex == 5) {
                    if (gameState.areaId == 1) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 126);
                        } else if (gameState.eventId == 106) {
                            // Event 106 is tested before the ranges. The remaining events of 33 or
                            // more split as 33..54 giving 159, 55..260 giving 229 and 261 upward
                            // giving 277.
                            loadTalk("map", 208);
                        } else if (gameState.eventId < 55) {
                            loadTalk("map", 159);
                        } else if (gameState.eventId < 261) {
                            loadTalk("map", 229);
                        } else {
                            loadTalk("map", 277);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 89);
                    } else if (gameState.areaId == 3) {
                        loadTalk("map", 133);
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 5) {
                        if (gameState.eventId == 278) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId == 325) {
                            loadTalk("map", 314);
                        } else {
                            loadTalk("map", 195);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 195);
                    } else if (gameState.areaId == 7) {
                        if (gameState.eventId == 158) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId > 321) {
                            loadTalk("map", 306);
                        } else {
                            loadTalk("map", 216);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 140);
                        } else if (gameState.eventId == 327) {
                            loadTalk("map", 319);
                        } else {
                            loadTalk("map", 183);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 110);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 145);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 107);
                            } else if (gameState.areaId == 16) {
                                if (gameState.eventId == 27) {
                                    loadTalk("map", 149);
                                } else {
                                    loadTalk("map", 114);
                                }
                            } else if (gameState.areaId == 17) {
                                if (gameState.eventId == 57) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 171);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                // Event 68 gives 83 in either area 18 or 19.
                                if (gameState.eventId == 68) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 121);
                                }
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 240);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 153);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // Events 43, 128 and 234 give 83, and 88, 110, 231 give 206. Event
                                    // 128 gives 83 here, while entry 4 makes it depend on
                                    // storyFlags[1].
                                    if (gameState.eventId == 43 || gameState.eventId == 128 || gameState.eventId == 234) {
                                        loadTalk("map", 83);
                                    } else if (gameState.eventId == 88 || gameState.eventId == 110 || gameState.eventId == 231) {
                                        loadTalk("map", 206);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 24) {
                                    loadTalk("map", 181);
                                } else if (gameState.areaId == 25) {
                                    loadTalk("map", 203);
                                } else if (gameState.areaId == 26) {
                                    if (gameState.eventId == 169) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 191);
                                    }
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    if (gameState.eventId == 254) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 227);
                                    }
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 230);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 247);
                                }
                            }
                        }
                    }
                } else if (menuIndex == 6) {
                    if (gameState.areaId == 1) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 127);
                        } else {
                            loadTalk("map", 160);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 90);
                    } else if (gameState.areaId == 3) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 134);
                        } else if (gameState.eventId == 203 || gameState.eventId == 204 || gameState.eventId == 205) {
                            // Events 203, 204 and 205 depend on storyFlags[4]. With 1, event 205 gets
                            // 254 and events 203 and 204 get 251. With any other value all three get
                            // 252. They are tested before the "< 78" split, although all three lie
                            // above it.
                            if (storyFlags[4] == 1) {
                                // Only event 205 differs within the flagged group, giving 254
                                // instead of 251.
                                if (gameState.eventId == 205) {
                                    loadTalk("map", 254);
                                } else {
                                    loadTalk("map", 251);
                                }
                            } else {
                                loadTalk("map", 252);
                            }
                        } else if (gameState.eventId < 78) {
                            loadTalk("map", 168);
                        } else {
                            loadTalk("map", 321);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 96);
                    } else if (gameState.areaId == 5) {
                        if (gameState.eventId == 325) {
                            loadTalk("map", 314);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 6) {
                        if (gameState.eventId == 84) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 7) {
                        if (gameState.eventId > 321) {
                            loadTalk("map", 307);
                        } else {
                            loadTalk("map", 217);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 140);
                        } else if (gameState.eventId == 167) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId == 327) {
                            loadTalk("map", 319);
                        } else {
                            loadTalk("map", 183);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 110);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 145);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 99);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 147);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 106);
                            } else if (gameState.areaId == 16) {
                                loadTalk("map", 115);
                            } else if (gameState.areaId == 17) {
                                if (gameState.eventId == 185) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 171);
                                }
                            } else if (gameState.areaId == 18) {
                                // Event 287 gives 83. Area 19 has its own branch below with 119.
                                if (gameState.eventId == 287) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 188);
                                }
                            } else if (gameState.areaId == 19) {
                                loadTalk("map", 119);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 240);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 153);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    if (gameState.eventId == 88 || gameState.eventId == 110 || gameState.eventId == 231) {
                                        loadTalk("map", 206);
                                    } else if (gameState.eventId == 95 || gameState.eventId == 197) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.eventId == 195) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 181);
                                    }
                                } else if (gameState.areaId == 25) {
                                    if (gameState.eventId == 145) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 202);
                                    }
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 192);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 224);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 230);
                                } else if (gameState.areaId == 31) {
                                    if (gameState.eventId == 199) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 248);
                                    }
                                }
                            }
                        }
                    }
                } else if (menuIndex == 7) {
                    if (gameState.areaId == 1) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 128);
                        } else if (gameState.eventId < 55) {
                            loadTalk("map", 161);
                        } else if (storyFlags[10] == 0) {
                            // Events 206, 207 and 208 get their own talk only while storyFlags[10]
                            // is 0.
                            if (gameState.eventId == 206) {
                                loadTalk("map", 253);
                            } else if (gameState.eventId == 207) {
                                loadTalk("map", 255);
                            } else if (gameState.eventId == 208) {
                                loadTalk("map", 256);
                            } else {
                                loadTalk("map", 184);
                            }
                        } else if (storyFlags[10] == 1) {
                            // storyFlags[10] equal to 1 gives 185 for every area 1 event from 55 up,
                            // including 206..208.
                            loadTalk("map", 185);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 91);
                    } else if (gameState.areaId == 3) {
                        loadTalk("map", 135);
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 5) {
                        if (gameState.eventId == 325) {
                            loadTalk("map", 314);
                        } else {
                            loadTalk("map", 195);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 195);
                    } else if (gameState.areaId == 7) {
                        if (gameState.eventId == 183) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId > 321) {
                            loadTalk("map", 307);
                        } else {
                            loadTalk("map", 217);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 140);
                        } else if (gameState.eventId == 52) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId == 327) {
                            loadTalk("map", 319);
                        } else {
                            loadTalk("map", 183);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 87);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 87);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 146);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 106);
                            } else if (gameState.areaId == 16) {
                                if (gameState.eventId == 27) {
                                    loadTalk("map", 149);
                                } else {
                                    loadTalk("map", 114);
                                }
                            } else if (gameState.areaId == 17) {
                                loadTalk("map", 171);
                            } else if (gameState.areaId == 18) {
                                loadTalk("map", 188);
                            } else if (gameState.areaId == 19) {
                                loadTalk("map", 119);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 241);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 153);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    if (gameState.eventId == 88 || gameState.eventId == 110 || gameState.eventId == 231) {
                                        loadTalk("map", 206);
                                    } else if (gameState.eventId == 124 || gameState.eventId == 251) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.eventId == 69) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 180);
                                    }
                                } else if (gameState.areaId == 25) {
                                    // Event 252 gives 83, and other area 25 events give 202.
                                    if (gameState.eventId == 252) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 202);
                                    }
                                } else if (gameState.areaId == 26) {
                                    if (gameState.eventId == 65) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 190);
                                    }
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 227);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 230);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 248);
                                }
                            }
                        }
                    }
                } else if (menuIndex == 8) {
                    if (gameState.areaId == 1) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 125);
                        } else if (gameState.eventId == 77 || gameState.eventId == 162 || gameState.eventId == 261) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId == 244) {
                            loadTalk("map", 264);
                        } else {
                            loadTalk("map", 158);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 88);
                    } else if (gameState.areaId == 3) {
                        if (gameState.eventId == 98 || gameState.eventId == 157) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 136);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 97);
                    } else if (gameState.areaId == 5) {
                        if (gameState.eventId == 325) {
                            // For area 5, event 325 gives 314 and any other event gives 196.
                            loadTalk("map", 314);
                        } else if (gameState.eventId == 325) {
                            // Event 325 is already caught by the test above.
                            loadTalk("map", 315);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 196);
                    } else if (gameState.areaId == 7) {
                        // Area 7 ids above 321 give 305 in entries 4 and 8.
                        if (gameState.eventId > 321) {
                            loadTalk("map", 305);
                        } else {
                            loadTalk("map", 218);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.eventId == 327) {
                            // This area 8 chain has no "< 33" test, so low event ids get 139 as
                            // well.
                            loadTalk("map", 318);
                        } else {
                            loadTalk("map", 139);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 110);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 145);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 100);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 107);
                            } else if (gameState.areaId == 16) {
                                // Event 27 is tested before 256. Any other event in area 16 gives 116.
                                if (gameState.eventId == 27) {
                                    // Event 27 gives 150 in entries 8 to 11.
                                    loadTalk("map", 150);
                                } else if (gameState.eventId == 256) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 116);
                                }
                            } else if (gameState.areaId == 17) {
                                if (gameState.eventId == 66) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 116);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                // Event 105 gives 83 in either area 18 or 19.
                                if (gameState.eventId == 105) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 121);
                                }
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 242);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 152);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // Events 45 and 174 are tested before the 88, 110, 231 group.
                                    // The two lists share no value, so their order does not change
                                    // any result.
                                    if (gameState.eventId == 45 || gameState.eventId == 174) {
                                        loadTalk("map", 83);
                                    } else if (gameState.eventId == 88 || gameState.eventId == 110 || gameState.eventId == 231) {
                                        loadTalk("map", 206);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.eventId == 119) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 25) {
                                    if (gameState.eventId == 112) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 190);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    // Event 296 gives 83, and other area 29 events give 228.
                                    if (gameState.eventId == 296) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 228);
                                    }
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 232);
                                } else if (gameState.areaId == 31) {
                                    // Area 31 has two event-specific talks here: 232 gives 260, 255
                                    // gives 268, and all other events give 249.
                                    if (gameState.eventId == 232) {
                                        loadTalk("map", 260);
                                    } else if (gameState.eventId == 255) {
                                        loadTalk("map", 268);
                                    } else {
                                        loadTalk("map", 249);
                                    }
                                }
                            }
                        }
                    }
                } else if (menuIndex == 9) {
                    if (gameState.areaId == 1) {
                        if (gameState.eventId < 33) {
                            loadTalk("map", 129);
                        } else if (gameState.eventId == 261 && storyFlags[22] == 0) {
                            // Event 261 gives 274 when storyFlags[22] is 0 and 272 when it is 1.
                            loadTalk("map", 274);
                        } else if (gameState.eventId == 261 && storyFlags[22] == 1) {
                            loadTalk("map", 272);
                        } else if (gameState.eventId == 33 && storyFlags[4] == 1) {
                            loadTalk("map", 162);
                        } else if (gameState.eventId == 33 && storyFlags[4] == 0) {
                            loadTalk("map", 163);
                        } else if (gameState.eventId == 288 && storyFlags[23] == 0) {
                            loadTalk("map", 284);
                        } else if (gameState.eventId == 295 && storyFlags[23] == 0) {
                            loadTalk("map", 286);
                        } else if (gameState.eventId == 297 && storyFlags[23] == 0) {
                            loadTalk("map", 288);
                        } else if ((gameState.eventId == 288 || gameState.eventId == 295 || gameState.eventId == 297) && storyFlags[23] == 1) {
                            // This shared talk applies only when storyFlags[23] is exactly 1.
                            // Other values drop to the ">= 140" test.
                            loadTalk("map", 285);
                        } else if (gameState.eventId >= 140) {
                            // Events 261, 288, 295 and 297 reach this line only when their flag is
                            // neither 0 nor 1.
                            loadTalk("map", 187);
                        } else if (storyFlags[11] == 0) {
                            // This is reached only for area 1 events 33..139 that no test above
                            // matched.
                            loadTalk("map", 186);
                        } else if (storyFlags[11] == 1) {
                            loadTalk("map", 187);
                        }
                    } else if (gameState.areaId == 2) {
                        // Event 265 is below 313, so its two flag tests must come before the "< 313"
                        // test. With storyFlags[22] neither 0 nor 1, event 265 gets the general 92.
                        if (gameState.eventId == 265 && storyFlags[22] == 0) {
                            // Event 265 gives 280 when storyFlags[22] is 0 and 275 when it is 1.
                            loadTalk("map", 280);
                        } else if (gameState.eventId == 265 && storyFlags[22] == 1) {
                            loadTalk("map", 275);
                        } else if (gameState.eventId < 313) {
                            loadTalk("map", 92);
                        } else if (gameState.eventId == 313 && storyFlags[25] == 1) {
                            // Event 313 gives 296 only when storyFlags[25] is 1.
                            loadTalk("map", 296);
                        } else if (gameState.eventId == 317 && storyFlags[25] == 0) {
                            // Event 317 gives 300 only when storyFlags[25] is 0.
                            loadTalk("map", 300);
                        } else {
                            loadTalk("map", 297);
                        }
                    } else if (gameState.areaId == 3) {
                        // Events 203, 204 and 205 give 83 here with no flag test, unlike entry 6,
                        // where the same events depend on storyFlags[4].
                        if (gameState.eventId == 72 || gameState.eventId == 203 || gameState.eventId == 204 || gameState.eventId == 205) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 136);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 97);
                    } else if (gameState.areaId == 5) {
                        if (gameState.eventId == 325) {
                            loadTalk("map", 315);
                        } else {
                            loadTalk("map", 195);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 195);
                    } else if (gameState.areaId == 7) {
                        // Events 142 and 324 are tested before "> 321". So 324 gives 311, other ids
                        // above 321 give 308, and 142 gives 83 instead of 219.
                        if (gameState.eventId == 142) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId == 324) {
                            // Event 324 gives 311 in both entry 9 and entry 10.
                            loadTalk("map", 311);
                        } else if (gameState.eventId > 321) {
                            // Ids above 321 other than 324 give 308.
                            loadTalk("map", 308);
                        } else {
                            loadTalk("map", 219);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.eventId == 327) {
                            // Event 327 gives 320, and other area 8 events give 141.
                            loadTalk("map", 320);
                        } else {
                            loadTalk("map", 141);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 110);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 145);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 100);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 147);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 16) {
                                if (gameState.eventId == 27) {
                                    loadTalk("map", 150);
                                } else {
                                    loadTalk("map", 116);
                                }
                            } else if (gameState.areaId == 17) {
                                loadTalk("map", 116);
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                loadTalk("map", 121);
                            } else if (gameState.areaId == 20) {
                                if (gameState.eventId == 184) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 242);
                                }
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 152);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // In this entry events 88 and 110 give 83 while 231 gives 206.
                                    // The neighbouring entries group 88, 110 and 231 together
                                    // instead.
                                    if (gameState.eventId == 88 || gameState.eventId == 110) {
                                        loadTalk("map", 83);
                                    } else if (gameState.eventId == 124) {
                                        // Event 124 gives 213 here and 214 in entry 10.
                                        loadTalk("map", 213);
                                    } else if (gameState.eventId == 231) {
                                        loadTalk("map", 206);
                                    } else {
                                        loadTalk("map", 176);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.eventId == 50) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 25) {
                                    if (gameState.eventId == 175) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 189);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    // Event 163 gives 83, and other area 29 events give 227.
                                    if (gameState.eventId == 163) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 227);
                                    }
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 233);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 247);
                                }
                            }
                        }
                    }
                } else if (menuIndex == 10) {
                    if (gameState.areaId == 1) {
                        if (gameState.eventId < 33) {
                            // Entries 9, 10 and 11 all give 129 for area 1 events below 33.
                            loadTalk("map", 129);
                        } else if (gameState.eventId == 33 || gameState.eventId == 115 || gameState.eventId == 244) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 164);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 3) {
                        if (gameState.eventId == 113) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 136);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 97);
                    } else if (gameState.areaId == 5) {
                        if (gameState.eventId == 325) {
                            loadTalk("map", 315);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 6) {
                        if (gameState.eventId == 196) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 7) {
                        // Events 324 and 323 each have their own talk ahead of "> 321". 322 and 325
                        // upward give 308.
                        if (gameState.eventId == 324) {
                            loadTalk("map", 311);
                        } else if (gameState.eventId == 323) {
                            // Event 323 gives 310 only in this entry.
                            loadTalk("map", 310);
                        } else if (gameState.eventId > 321) {
                            loadTalk("map", 308);
                        } else {
                            loadTalk("map", 219);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.eventId == 80) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId == 327) {
                            // Event 327 gives 319 in entries 5, 6, 7, 10 and 11.
                            loadTalk("map", 319);
                        } else {
                            loadTalk("map", 142);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 110);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 145);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 101);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 16) {
                                if (gameState.eventId == 27) {
                                    loadTalk("map", 150);
                                } else {
                                    loadTalk("map", 116);
                                }
                            } else if (gameState.areaId == 17) {
                                if (gameState.eventId == 160) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 116);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                loadTalk("map", 121);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 242);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 152);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // Events 88 and 110 give 206 and event 231 gives 83, the reverse
                                    // of entry 9 for event 231.
                                    if (gameState.eventId == 88 || gameState.eventId == 110) {
                                        loadTalk("map", 206);
                                    } else if (gameState.eventId == 124) {
                                        // Event 124 gives 214, and 231 falls to 83 two tests below.
                                        loadTalk("map", 214);
                                    } else if (gameState.eventId == 231) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 177);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.eventId == 97) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 25) {
                                    // Events 210, 211 and 212 share 83. Every other area 25 event
                                    // gives 87.
                                    if (gameState.eventId == 210 || gameState.eventId == 211 || gameState.eventId == 212) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 26) {
                                    if (gameState.eventId == 146) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 189);
                                    }
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 224);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 234);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 250);
                                }
                            }
                        }
                    }
                } else if (menuIndex == 11) {
                    if (gameState.areaId == 1) {
                        if (gameState.eventId < 33) {
                            // Below 33 the talk is 129, as in entries 9 and 10.
                            loadTalk("map", 129);
                        } else if (gameState.eventId == 101 || gameState.eventId == 202) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 164);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 3) {
                        // Event 78 gives 83 here, while in entry 6 event 78 starts the range that
                        // gives 321.
                        if (gameState.eventId == 78 || gameState.eventId == 180) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 136);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 97);
                    } else if (gameState.areaId == 5) {
                        if (gameState.eventId == 325) {
                            loadTalk("map", 314);
                        } else {
                            loadTalk("map", 195);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 195);
                    } else if (gameState.areaId == 7) {
                        // Ids above 321 give 309 only in this entry.
                        if (gameState.eventId > 321) {
                            // Area 7 splits on "> 321" with no exact-event exceptions in this entry.
                            loadTalk("map", 309);
                        } else {
                            loadTalk("map", 220);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.eventId == 182) {
                            loadTalk("map", 83);
                        } else if (gameState.eventId == 327) {
                            loadTalk("map", 319);
                        } else {
                            loadTalk("map", 142);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 87);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 87);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 102);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 16) {
                                if (gameState.eventId == 27) {
                                    loadTalk("map", 150);
                                } else {
                                    loadTalk("map", 116);
                                }
                            } else if (gameState.areaId == 17) {
                                loadTalk("map", 116);
                            } else if (gameState.areaId == 18) {
                                // Event 116 gives 83 only in area 18. Area 19 is handled separately
                                // with 119.
                                if (gameState.eventId == 116) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 188);
                                }
                            } else if (gameState.areaId == 19) {
                                loadTalk("map", 119);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 242);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 152);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // Events 44 and 148 give 83. Event 148 is in the 148..153 range of
                                    // entry 1.
                                    if (gameState.eventId == 44 || gameState.eventId == 148) {
                                        loadTalk("map", 83);
                                    } else if (gameState.eventId == 88 || gameState.eventId == 110 || gameState.eventId == 231) {
                                        loadTalk("map", 206);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.eventId == 61) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 25) {
                                    if (gameState.eventId == 126) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 190);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 228);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 235);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 250);
                                }
                            }
                        }
                    }
                }
                // This runs after every accepted confirm, whichever branch ran above and even when
                // none of them called loadTalk. talkRecord must be non-null whenever a confirm key
                // gets past the busyTimer check, or this line throws after pushValue has already
                // run.
                loadNamedEntries("map", talkRecord.scriptStart, talkRecord.entryCount);
                return;
        }
    }


    public final void onItemKey(int keyCode) {
        // Index of the last usable entry in the item list
        int last_item = 0;
        // Only the first 20 actions are scanned. last_item is the highest index with actions[a] >=
        // 0, not a count, so negative entries before it can still be highlighted. With none, it
        // stays 0.
        for (int a = 0; a < 20; a++) {
            if (actions[a] >= 0) {
                last_item = a;
            }
        }
        switch (keyCode) {
            case -7: // Cancel Key
                // Cancel is ignored while item text is showing; the text must be read to the end.
                if (screenState == 22) {
                    return;
                }
                // Leaving the item list reloads the map image for the current location and resumes
                // the scene music, unless the music is 99.
                if (screenState == 19) {
                    mapImage = loadImage("map", remapIndex(gameState.areaId));
                    if (gameState.bgmId != 99) {
                        selectedIndex = gameState.bgmId;
                        playSound(selectedIndex, true);
                        pendingAction = -1;
                    }
                }
                // peekValue comes before popValue: the state is read off the stack, then
                // discarded.
                screenState = peekValue();
                popValue();
                break;
            case -6: // Left soft key
            case -5: // OK Key
            case KEY_NUM5:
                // A negative actions[0] means the item list is empty, so OK does nothing.
                if (actions[0] < 0) {
                    return;
                }
                // Screen 19 is pushed before the two-way choice opens, so Cancel from 20 returns
                // to the list. animPhase 0 or 1 picks the option.
                if (screenState == 19) {
                    pushValue();
                    animPhase = 0;
                    lineIndex = 0;
                    charOffset = 0;
                    screenState = 20;
                    playSound(44, false);
                    return;
                }
                if (screenState == 20) {
                    // busyTimer is set to 7 when item text closes. While it is above zero OK is
                    // ignored, so the press that closed the text cannot start it again.
                    if (busyTimer > 0) {
                        return;
                    }
                    // Screen 20 is pushed so the text screen returns here after its last line.
                    pushValue();
                    // For option 0, the scene and flag tests choose between the item's option0AltTalk and
                    // option0Talk ids. talkId always holds the id that was loaded.
                    if (animPhase == 0) {
                        if (items[actions[menuIndex]].id == 9 && storyFlags[1] == 1
                                || items[actions[menuIndex]].id == 18
                                && storyFlags[1] == 0
                                || items[actions[menuIndex]].id == 32
                                && gameState.eventId == 110
                                || (items[actions[menuIndex]].id == 33
                                || items[actions[menuIndex]].id == 34
                                || items[actions[menuIndex]].id == 35)
                                && gameState.eventId != 88
                                || (items[actions[menuIndex]].id == 4
                                || items[actions[menuIndex]].id == 5)
                                && gameState.eventId != 10
                                || (items[actions[menuIndex]].id == 67
                                || items[actions[menuIndex]].id == 68
                                || items[actions[menuIndex]].id == 69
                                || items[actions[menuIndex]].id == 70
                                || items[actions[menuIndex]].id == 71
                                || items[actions[menuIndex]].id == 72)
                                && storyFlags[4] == 0
                                || items[actions[menuIndex]].id == 76
                                && gameState.eventId > 255
                                || (items[actions[menuIndex]].id == 1
                                || items[actions[menuIndex]].id == 2
                                || items[actions[menuIndex]].id == 6
                                || items[actions[menuIndex]].id == 14
                                || items[actions[menuIndex]].id == 26)
                                && gameState.eventId == 268
                                || items[actions[menuIndex]].id == 85
                                && gameState.eventId == 288
                                || items[actions[menuIndex]].id == 11
                                && gameState.eventId == 295
                                || items[actions[menuIndex]].id == 73
                                && gameState.eventId == 296
                                || items[actions[menuIndex]].id == 90
                                && gameState.eventId == 317
                                || items[actions[menuIndex]].id == 16
                                && gameState.eventId == 297
                                || items[actions[menuIndex]].id == 90
                                && gameState.eventId != 313) {
                            loadTalk("item",
                                    items[actions[menuIndex]].option0AltTalk);
                            talkId = items[actions[menuIndex]].option0AltTalk;
                        } else {
                            loadTalk("item",
                                    items[actions[menuIndex]].option0Talk);
                            talkId = items[actions[menuIndex]].option0Talk;
                        }
                    } else if (animPhase == 1) {
                        if (items[actions[menuIndex]].id == 36
                                && storyFlags[5] == 0
                                || items[actions[menuIndex]].id == 76
                                && gameState.eventId <= 255
                                || (items[actions[menuIndex]].id == 81
                                || items[actions[menuIndex]].id == 82
                                || items[actions[menuIndex]].id == 83
                                || items[actions[menuIndex]].id == 84)
                                && gameState.eventId != 268
                                || items[actions[menuIndex]].id == 77
                                && gameState.eventId > 251) {
                            loadTalk("item", 9);
                            talkId = 9;
                        } else {
                            if (items[actions[menuIndex]].id == 12
                                    && storyFlags[3] == 1
                                    || items[actions[menuIndex]].id == 13
                                    && storyFlags[4] == 1
                                    && ((gameState.eventId >= 23
                                    && gameState.eventId <= 28) || gameState.eventId >= 30)
                                    || items[actions[menuIndex]].id == 15
                                    && storyFlags[4] == 0
                                    && gameState.eventId >= 23
                                    || (items[actions[menuIndex]].id == 20
                                    || items[actions[menuIndex]].id == 21)
                                    && storyFlags[3] == 0
                                    || items[actions[menuIndex]].id == 32
                                    && gameState.eventId == 110
                                    || items[actions[menuIndex]].id == 28
                                    && gameState.eventId == 110
                                    || items[actions[menuIndex]].id == 29
                                    && gameState.eventId == 110
                                    || items[actions[menuIndex]].id == 36
                                    && storyFlags[2] == 1
                                    || items[actions[menuIndex]].id == 37
                                    && gameState.eventId == 128
                                    || items[actions[menuIndex]].id == 38
                                    && gameState.eventId == 129
                                    || (storyFlags[14] == 1
                                    && (gameState.eventId == 146
                                    || gameState.eventId == 186)
                                    && (items[actions[menuIndex]].id == 46
                                    || items[actions[menuIndex]].id == 47
                                    || items[actions[menuIndex]].id == 48))
                                    || (storyFlags[15] == 1
                                    && (gameState.eventId == 148
                                    || gameState.eventId == 158)
                                    && (items[actions[menuIndex]].id == 51
                                    || items[actions[menuIndex]].id == 52
                                    || items[actions[menuIndex]].id == 53))
                                    || (storyFlags[16] == 1
                                    && gameState.eventId == 169
                                    && (items[actions[menuIndex]].id == 56
                                    || items[actions[menuIndex]].id == 57
                                    || items[actions[menuIndex]].id == 58))
                                    || items[actions[menuIndex]].id == 60
                                    && storyFlags[8] == 1
                                    || items[actions[menuIndex]].id == 64
                                    && storyFlags[2] == 1
                                    || items[actions[menuIndex]].id == 66
                                    && gameState.eventId != 202
                                    || items[actions[menuIndex]].id == 70
                                    && storyFlags[2] == 0
                                    || items[actions[menuIndex]].id == 74
                                    && gameState.eventId > 233
                                    || items[actions[menuIndex]].id == 77
                                    && gameState.eventId == 251
                                    || items[actions[menuIndex]].id == 76
                                    && storyFlags[13] == 1
                                    || items[actions[menuIndex]].id == 81
                                    && affection[2] < 41
                                    || items[actions[menuIndex]].id == 82
                                    && affection[2] < 41
                                    || items[actions[menuIndex]].id == 83
                                    && affection[0] < 41
                                    || items[actions[menuIndex]].id == 84
                                    && affection[1] < 41
                                    || (items[actions[menuIndex]].id == 1
                                    || items[actions[menuIndex]].id == 2
                                    || items[actions[menuIndex]].id == 6
                                    || items[actions[menuIndex]].id == 14
                                    || items[actions[menuIndex]].id == 26)
                                    && gameState.eventId == 268
                                    || (items[actions[menuIndex]].id == 54
                                    || items[actions[menuIndex]].id == 59)
                                    && gameState.eventId == 261
                                    || (items[actions[menuIndex]].id == 79
                                    || items[actions[menuIndex]].id == 80
                                    || items[actions[menuIndex]].id == 78)
                                    && storyFlags[9] == 1
                                    || (items[actions[menuIndex]].id == 39
                                    || items[actions[menuIndex]].id == 85)
                                    && gameState.eventId == 288
                                    || items[actions[menuIndex]].id == 11
                                    && gameState.eventId == 295
                                    || (items[actions[menuIndex]].id == 73
                                    || items[actions[menuIndex]].id == 86)
                                    && gameState.eventId == 296
                                    || items[actions[menuIndex]].id == 16
                                    && gameState.eventId == 297
                                    || items[actions[menuIndex]].id == 90
                                    && gameState.eventId != 313
                                    || items[actions[menuIndex]].id == 72
                                    && storyFlags[3] == 0) {
                                loadTalk("item",
                                        items[actions[menuIndex]].option1AltTalk);
                                talkId = items[actions[menuIndex]].option1AltTalk;
                            } else {
                                loadTalk("item",
                                        items[actions[menuIndex]].option1Talk);
                                talkId = items[actions[menuIndex]].option1Talk;
                            }
                        }
                    }
                    // Item text is tagged with talkKind 3 (onChoiceKey uses 2). Page, line and
                    // character reset to 0 before screen 22.
                    talkKind = 3;
                    lineIndex = 0;
                    charOffset = 0;
                    talkEntryIndex = 0;
                    screenState = 22;
                    loadNamedEntries("item", talkRecord.scriptStart,
                            talkRecord.entryCount);
                    playSound(44, false);
                    return;
                }

                if (screenState == 22) {
                    // The text ends only on the last page (entryCount - 1) and the last line (captionCount
                    // - 1).
                    if (talkEntryIndex >= talkRecord.entryCount - 1
                            && lineIndex >= captionCount - 1) {
                        screenState = peekValue();
                        popValue();
                        lineIndex = 0;
                        charOffset = 0;
                        busyTimer = 7;
                        return;
                    } else if (talkEntries[talkEntryIndex].id == 0
                            || talkEntries[talkEntryIndex].id == 1) {
                        advanceText("m_menumsg");
                        return;
                    } else if (talkEntries[talkEntryIndex].id == 2) {
                        talkEntryIndex++;
                        lineIndex = 0;
                        charOffset = 0;
                        // Modes 5 to 9 survive a page turn; any other mode is reset to 0.
                        if (mode == 5 || mode == 6
                                || mode == 7 || mode == 8 || mode == 9) {
                            break;
                        }
                        mode = 0;
                        return;
                    }
                }
                break;
            case -4: // Right Key
            case KEY_NUM6:
                if (screenState == 19) {
                    // Sound 42 marks hitting an end and 41 a move; menuIndex stays within
                    // 0..last_item.
                    menuIndex++;
                    if (menuIndex > last_item) {
                        playSound(42, false);
                        menuIndex = last_item;
                    } else {
                        playSound(41, false);
                    }
                }
                // animPhase stays within 0..1, the two options.
                if (screenState == 20) {
                    animPhase++;
                    if (animPhase > 1) {
                        playSound(42, false);
                        animPhase = 1;
                    } else {
                        playSound(41, false);
                    }
                }
                // animFrame takes the sign of the last sideways press (2 right, -2 left) in any
                // screen, even when nothing moved.
                animFrame = 2;
                return;
            case -3: // Left Key
            case KEY_NUM4:
                if (screenState == 19) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        playSound(42, false);
                        menuIndex = 0;
                    } else {
                        playSound(41, false);
                    }
                }
                if (screenState == 20) {
                    animPhase--;
                    if (animPhase < 0) {
                        playSound(42, false);
                        animPhase = 0;
                    } else {
                        playSound(41, false);
                    }
                }
                animFrame = -2;
                return;
            default:
                break;
        }
    }


    /**
     * This is a two-choice confirm popup. animPhase 0 is the first choice and 1 the second, and
     * Left/Right wrap between them. What a confirm does depends on the screen state on top of the
     * stack.
     */
    public final void onPopupKey(int keyCode) {
        switch (keyCode) {
            case -7: // Cancel Key

                mode = 0;
                animPhase = 0;
                animFrame = 0;

                // With state 35 on top, deeper entries (stackSize - 3, stackSize - 2) choose what
                // to redraw underneath before one level is popped.
                if (peekValue() == 35) {
                    if (stack[stackSize - 3] == 13) {
                        stopSound();
                        drawStoryHints();
                    } else if (stack[stackSize - 3] == 14) {
                        drawBottomBar();
                    } else if (stack[stackSize - 2] == 4) {
                        drawScrollingMenu();
                    } else if (stack[stackSize - 3] == 17) {
                        stopSound();
                        drawNextArrow();
                    }

                    screenState = peekValue();
                    popValue();
                    return;
                }

                // Without 35 on top, only the second entry is checked, and only when stackSize is
                // at least 2.
                if (stackSize >= 2 && stack[stackSize - 2] == 13) {
                    stopSound();
                    drawStoryHints();
                } else if (stackSize >= 2 && stack[stackSize - 2] == 14) {
                    drawBottomBar();
                } else if (stackSize >= 2 && stack[stackSize - 2] == 17) {
                    stopSound();
                    drawNextArrow();
                }

                // Going back to screens 4, 29 or 18 resumes the scene music, unless the music is
                // 99.
                if (peekValue() == 4 || peekValue() == 29
                        || peekValue() == 18) {
                    if (gameState.bgmId != 99) {
                        selectedIndex = gameState.bgmId;
                        playSound(selectedIndex, true);
                        pendingAction = -1;
                    }
                }

                // Going back to screen 4 lands on screen 58 instead, unless cursor2 is 1 as
                // onChoiceKey sets it.
                if (peekValue() == 4 && cursor2 != 1) {
                    screenState = 58;
                } else {
                    screenState = peekValue();
                }
                popValue();
                break;
            case -6: // Left soft key
            case -5: // OK Key
            case KEY_NUM5:
                // Over screen 4 with cursor2 at 1, OK is ignored and only Cancel closes the popup.
                if (peekValue() == 4 && cursor2 == 1) {
                    return;
                }

                mode = 0;
                // When not running, confirming over screen 29 just returns there and restarts
                // selectedIndex.
                if (!running && peekValue() == 29) {
                    screenState = peekValue();
                    popValue();
                    playSound(selectedIndex, true);
                    return;
                }
                if (animPhase == 0) {
                    // Over screen 15, the first choice saves to slot 5 before resetting to the
                    // main menu. onMemoryPointKey can only select slots 0..4. The second choice goes to
                    // the menu without saving.
                    if (peekValue() == 15) {
                        saveGame(5);
                        resetState();
                        loadImages("mainmenu", menuImages, 19);
                        screenState = 4;
                        selectedIndex = 0;
                        pendingAction = 2;
                        return;
                    }

                    // Over screen 4 the popup closes into it, but the entry stays on the stack.
                    if (peekValue() == 4) {
                        screenState = peekValue();
                        playSound(selectedIndex, true);
                        return;
                    }
                    // Over screen 18, the first choice loads the popup images and opens the save
                    // slot list (27) at slot 0.
                    if (peekValue() == 18) {
                        popupImages[12] = loadImage("popmenu",
                                12);
                        popupImages[13] = loadImage("popmenu",
                                13);
                        popupImages[16] = loadImage("popmenu",
                                16);
                        popupImages[33] = loadImage("popmenu",
                                33);
                        scrollRow = 0;
                        screenState = 27;
                        return;
                    }
                    // Over screen 28, the first choice opens map talk 84 in screen 17 with cursor2
                    // 0, the counterpart of onChoiceKey's 1.
                    if (peekValue() == 28) {
                        loadTalk("map", 84);
                        loadNamedEntries("map",
                                talkRecord.scriptStart,
                                talkRecord.entryCount);
                        screenState = 17;
                        cursor2 = 0;
                        talkEntryIndex = 0;
                        lineIndex = 0;
                        charOffset = 0;
                        return;
                    }
                    // Over the slot list (27), the first choice saves to the highlighted slot and
                    // pops back to the list.
                    if (peekValue() == 27) {
                        playSound(49, false);
                        saveGame(scrollRow);
                        animFrame = 0;
                        screenState = peekValue();
                        popValue();
                        return;
                    }
                    break;
                }

                if (animPhase == 1) {
                    if (peekValue() == 15) {
                        resetState();
                        loadImages("mainmenu", menuImages, 19);
                        screenState = 4;
                        selectedIndex = 0;
                        pendingAction = 2;
                        return;
                    }
                    // Any other second choice behaves as Cancel.
                    onPopupKey(-7);
                    return;
                }
                break;
            case -4: // Right Key
            case KEY_NUM6:
                animPhase++;
                if (animPhase > 1) {
                    animPhase = 0;
                    return;
                }
                break;
            case -3: // Left Key
            case KEY_NUM4:
                animPhase--;
                if (animPhase < 0) {
                    animPhase = 1;
                    return;
                }
                break;
            default:
                break;
        }
    }


    public final void onHistoryKey(int keyCode) {
        int a = 0;
        switch (keyCode) {
            case -7: // Cancel Key
                // Cancel goes straight to screen 13; the state stack is not popped here.
                animPhase = 0;
                screenState = 13;
                break;
            case -4: // Right Key
            case KEY_NUM6:
                // A non-zero jumpStack[0] enables a jump over jumpStack[2] entries. Stepping newer
                // from position jumpStack[1] - 1 (counted as entryIndex - animIndex) skips the whole
                // span.
                if (jumpStack[0] != 0
                        && entryIndex - animIndex == jumpStack[1] - 1) {
                    animIndex -= jumpStack[2];
                }

                // animIndex counts back from the newest entry, entries[entryIndex]. Right lowers it
                // toward newer entries with 0 as the floor. scrollRow moves with it but is clamped
                // on its own.
                animIndex--;
                if (animIndex < 0) {
                    animIndex = 0;
                }

                scrollRow--;
                if (scrollRow < 0) {
                    scrollRow = 0;
                }

                // Skip entries that are not text lines
                while (entries[entryIndex - animIndex].id != 0
                        && entries[entryIndex - animIndex].id != 1
                        && entries[entryIndex - animIndex].id != 2) {
                    // At the newest end the search stops on animIndex 1 without checking that
                    // entry's id.
                    if (animIndex == 0) {
                        animIndex = 1;
                        break;
                    } else {
                        animIndex--;
                    }
                }

                startEvent("", entries[entryIndex - animIndex].flags,
                        152);
                return;
            case -3: // Left Key
            case KEY_NUM4:
                // This is the older-end limit. It is true exactly when scrollRow equals
                // scrollOffset: with scrollOffset 5 and scrollRow 5, 5 + 1 - 5 = 1, so the press
                // is ignored.
                if (scrollOffset + 1 - scrollRow == 1) {
                    return;
                }

                // Going older, the jump triggers at jumpStack[1] + jumpStack[2] + a. Here a is 1
                // in scene 280, 2 in scene 291 and 0 in every other scene.
                if (jumpStack[0] != 0) {
                    if (gameState.eventId == 280) {
                        a = 1;
                    } else if (gameState.eventId == 291) {
                        a = 2;
                    } else if (gameState.eventId == 283) {
                        a = 0;
                    }

                    if (entryIndex - animIndex == jumpStack[1]
                            + jumpStack[2] + a) {
                        animIndex += jumpStack[2];
                    }
                }

                animIndex++;
                if (animIndex > entryIndex) {
                    animIndex = entryIndex;
                }

                scrollRow++;
                if (scrollRow > scrollOffset) {
                    scrollRow = scrollOffset;
                }

                // Skip entries that are not text lines
                while (entries[entryIndex - animIndex].id != 0
                        && entries[entryIndex - animIndex].id != 1
                        && entries[entryIndex - animIndex].id != 2) {
                    // At the oldest end the search stops one short, on animIndex entryIndex - 1,
                    // without checking its id.
                    if (animIndex == entryIndex) {
                        animIndex = entryIndex - 1;
                        break;
                    } else {
                        animIndex++;
                    }
                }

                if (animIndex > entryIndex) {
                    animIndex = 0;
                }

                startEvent("", entries[entryIndex - animIndex].flags,
                        152);
                return;
            default:
                break;
        }
    }


    /**
     * In the talk list, animPhase is the highlighted row and wraps within 0..scrollOffset - 1.
     * animIndex + animPhase indexes CHOICE_SCENES, whose value is the talk id.
     */
    public final void onChoiceKey(int keyCode) {
        switch (keyCode) {
            case -5: // OK Key
            case KEY_NUM5:
                // OK is ignored while busyTimer is above zero.
                if (busyTimer > 0) {
                    return;
                }

                playSound(44, false);
                loadTalk("talk", CHOICE_SCENES[animIndex
                        + animPhase]);
                talkKind = 2;
                talkId = CHOICE_SCENES[animIndex
                        + animPhase];
                loadNamedEntries("talk", talkRecord.scriptStart,
                        talkRecord.entryCount);
                talkEntryIndex = 0;
                lineIndex = 0;
                charOffset = 0;
                // cursor2 1 marks text opened from this list; onPopupKey tests it.
                cursor2 = 1;
                screenState = 17;
                break;
            case -2: // Down Key
            case KEY_NUM8:
                playSound(41, false);

                animPhase++;
                // With scrollOffset 4, Down from 3 wraps to 0 and Up from 0 wraps to 3.
                if (animPhase > scrollOffset - 1) {
                    animPhase = 0;
                    return;
                }
                break;
            case -1: // Up Key
            case KEY_NUM2:
                playSound(41, false);

                animPhase--;
                if (animPhase < 0) {
                    animPhase = scrollOffset - 1;
                    return;
                }
                break;
            default:
                break;
        }
    }


    /**
     * This is a save slot list with five slots; scrollRow wraps within 0..4.
     */
    public final void onMemoryPointKey(int keyCode) {
        switch (keyCode) {
            case -7: // Cancel Key
                // Cancel puts the slot cursor back to 0 and resumes the scene music, unless the
                // music is 99.
                scrollRow = 0;
                screenState = peekValue();
                popValue();
                if (gameState.bgmId != 99) {
                    selectedIndex = gameState.bgmId;
                    playSound(selectedIndex, true);
                    pendingAction = -1;
                }
                break;
            case -6: // Left soft key
            case -5: // OK Key
            case KEY_NUM5:
                // checkSave runs first, and animFrame is read right after it. Only the values 8
                // and 9 are tested below.
                checkSave(scrollRow);
                if (screenState == 27) {
                    // On screen 27, animFrame 8 opens the confirm popup (21) over the list before
                    // the slot is written; an empty slot is saved at once.
                    if (animFrame == 8) {
                        pushValue();
                        animPhase = 0;
                        popupImages[18] = loadImage("popmenu",
                                18);
                        screenState = 21;
                        return;
                    }
                    saveGame(scrollRow);
                    return;
                }

                // Off screen 27, animFrame 9 makes OK do nothing; any other value opens the
                // confirm popup.
                if (animFrame != 9) {
                    pushValue();
                    animPhase = 0;
                    popupImages[18] = loadImage("popmenu",
                            18);
                    screenState = 21;
                    return;
                }
                break;
            case -2: // Down Key
            case KEY_NUM8:
                scrollRow++;
                if (scrollRow > 4) {
                    scrollRow = 0;
                    return;
                }
                break;
            case -1: // Up Key
            case KEY_NUM2:
                scrollRow--;
                if (scrollRow < 0) {
                    scrollRow = 4;
                    return;
                }
                break;
            default:
                break;
        }
    }


    public final void onMiscKey(int keyCode) {
        switch (keyCode) {
            // Cancel jumps straight to screen 4 without touching the stack.
            case -7: // Cancel Key
                screenState = 4;
                break;
            default:
                break;
        }
    }


    /**
     * In the music box, 33 is the song list and 34 is a song playing, entered by pushing.
     */
    public final void onMusicBoxKey(int keyCode) {
        switch (keyCode) {
            case -7: // Cancel Key
                // Only leaving the list redraws the menu and restarts selectedIndex. Leaving 34
                // just pops. Images are released either way.
                if (screenState == 33) {
                    drawScrollingMenu();
                    playSound(selectedIndex, true);
                }
                screenState = peekValue();
                popValue();
                freeResources();
                break;
            case -6: // Left soft key
            case -5: // OK Key
            case KEY_NUM5:
                if (screenState == 33) {
                    // A song plays only if its progress.musicFlags entry is non-zero. The song
                    // index is blinkFrame2 + actionIndex. blinkFrame2 scrolls 0..16 and
                    // actionIndex picks a visible row 0..3, so indexes run 0..19.
                    if (progress.musicFlags[blinkFrame2 + actionIndex] != 0) {
                        playSound(blinkFrame2 + actionIndex, true);
                        boxCursor = actionIndex;
                        pushValue();
                        screenState = 34;
                        return;
                    }
                    break;
                }
                // While a song is playing, OK on the row already playing, or on a locked song,
                // does nothing.
                if (screenState == 34 && actionIndex != boxCursor
                        && progress.musicFlags[blinkFrame2 + actionIndex] != 0) {
                    playSound(blinkFrame2 + actionIndex, true);
                    boxCursor = actionIndex;
                    return;
                }
                break;
            case -2: // Down Key
            case KEY_NUM8:
                // Scrolling moves blinkFrame2 and boxCursor in opposite directions, so blinkFrame2
                // + boxCursor still names the playing song. Example: song 5 on row 2 at scroll 3;
                // one step down gives scroll 4, row 1, still song 5.
                if (actionIndex >= 3) {
                    if (blinkFrame2 < 16) {
                        blinkFrame2++;
                        boxCursor--;
                        return;
                    }
                    break;
                }
                actionIndex++;
                return;
            case -1: // Up Key
            case KEY_NUM2:
                if (actionIndex <= 0) {
                    if (blinkFrame2 > 0) {
                        blinkFrame2--;
                        boxCursor++;
                        return;
                    }
                    break;
                }
                actionIndex--;
                return;
            default:
                break;
        }
    }


    public final void onGalleryKey(int keyCode) {
        switch (keyCode) {
            case -7: // Cancel Key
                freeResources();
                drawScrollingMenu();
                screenState = peekValue();
                popValue();
                break;
            case -6: // Left soft key
            case -5: // OK Key
            case KEY_NUM5:
                // The picture index is animIndex * 12 + actionIndex: three pages of a 3-column,
                // 4-row grid, giving 0..35. A -1 in progress.cgFlags means locked, and index 35
                // never opens here.
                if (progress.cgFlags[animIndex * 12 + actionIndex] != -1
                        && animIndex * 12 + actionIndex != 35) {
                    pushValue();
                    // entryIndex is reset for each picture opened; onCgKey's OK handling tests it.
                    entryIndex = 0;
                    background = loadImage("cg", animIndex
                            * 12 + actionIndex);

                    uiImages[0] = loadImage("ui", 0);
                    for (int a = 20; a <= 21; a++) {
                        uiImages[a] = loadImage("ui", a);
                    }
                    screenState = 38;
                    return;
                }
                return;
            // Pages 0 and 1 run on from cell 11 to cell 0 of the next page. Page 2 stops at cell
            // 11, which is index 35.
            case -4: // Right Key
            case KEY_NUM6:
                if (animIndex == 2) {
                    if (actionIndex > 10) {
                        return;
                    }
                    actionIndex++;
                    return;
                }
                if (animIndex != 0 && animIndex != 1
                        && animIndex != 1) {
                    break;
                }
                if (actionIndex > 10) {
                    animIndex++;
                    actionIndex = 0;
                    return;
                }
                actionIndex++;
                return;
            // Pages 1 and 2 run back from cell 0 to cell 11 of the previous page. Page 0 stops at
            // cell 0.
            case -3: // Left Key
            case KEY_NUM4:
                if (animIndex == 0) {
                    if (actionIndex < 1) {
                        return;
                    }
                    actionIndex--;
                    return;
                }
                if (animIndex != 1 && animIndex != 2
                        && animIndex != 2) {
                    break;
                }
                if (actionIndex < 1) {
                    animIndex--;
                    actionIndex = 11;
                    return;
                }
                actionIndex--;
                return;
            // Down moves one row, which is 3 cells. On pages 0 and 1, the bottom row 9..11 drops
            // to the same column in the top row of the next page. Example: page 0 cell 10 becomes
            // page 1 cell 1, picture 13. Page 2 stops at its bottom row.
            case -2: // Down Key
            case KEY_NUM8:
                if (animIndex == 2) {
                    if (actionIndex > 8) {
                        return;
                    }
                    actionIndex += 3;
                    return;
                }
                if (animIndex != 0 && animIndex != 1
                        && animIndex != 1) {
                    break;
                }
                if (actionIndex > 8) {
                    animIndex++;
                    if (actionIndex == 9) {
                        actionIndex = 0;
                        return;
                    }
                    if (actionIndex == 10) {
                        actionIndex = 1;
                        return;
                    }
                    if (actionIndex == 11) {
                        actionIndex = 2;
                        return;
                    }
                    break;
                }
                actionIndex += 3;
                return;
            // Up mirrors Down. On pages 1 and 2, the top row 0..2 goes to the same column in the
            // bottom row 9..11 of the previous page. Page 0 stops at its top row.
            case -1: // Up Key
            case KEY_NUM2:
                if (animIndex == 0) {
                    if (actionIndex < 3) {
                        return;
                    }
                    actionIndex -= 3;
                    return;
                }
                if (animIndex != 1 && animIndex != 2
                        && animIndex != 2) {
                    break;
                }
                if (actionIndex < 3) {
                    animIndex--;
                    if (actionIndex == 0) {
                        actionIndex = 9;
                        return;
                    }
                    if (actionIndex == 1) {
                        actionIndex = 10;
                        return;
                    }
                    if (actionIndex == 2) {
                        actionIndex = 11;
                        return;
                    }
                    break;
                }
                actionIndex -= 3;
                return;
            default:
                break;
        }
    }


    /**
     * This is the full-screen picture viewer opened from onGalleryKey. Cancel returns to the grid.
     */
    public final void onCgKey(int keyCode) {
        int b = 0;
        switch (keyCode) {
            case -7: // Cancel Key
                screenState = peekValue();
                popValue();
                break;
            case -5: // OK Key
            case KEY_NUM5:
                if (animIndex * 12 + actionIndex + 1 == 40
                        && entryIndex == 0) {
                    entryIndex = 3;
                    return;
                }
                break;
            case -4: // Right Key
            case KEY_NUM6:
                if (animIndex == 2 && actionIndex == 11) {
                    return;
                }
                // Find the next unlocked picture
                for (int page = animIndex; page <= 2; page++) {
                    if (page == animIndex) {
                        b = actionIndex + 1;
                    }

                    for (; b <= 11; b++) {
                        if (page * 12 + b == 35) {
                            return;
                        }
                        if (progress.cgFlags[page * 12 + b] != -1) {
                            animIndex = page;
                            actionIndex = b;
                            background = loadImage("cg",
                                    animIndex * 12 + actionIndex);
                            entryIndex = 0;
                            return;
                        }
                    }
                    b = 0;
                }
                return;
            case -3: // Left Key
            case KEY_NUM4:
                if (animIndex == 0 && actionIndex == 0) {
                    return;
                }
                // Find the previous unlocked picture
                for (int page = animIndex; page >= 0; page--) {
                    if (page == animIndex) {
                        b = actionIndex - 1;
                    }

                    for (; b >= 0; b--) {
                        if (progress.cgFlags[page * 12 + b] != -1) {
                            animIndex = page;
                            actionIndex = b;
                            background = loadImage("cg",
                                    animIndex * 12 + actionIndex);
                            entryIndex = 0;
                            return;
                        }
                    }
                    b = 11;
                }
                return;
            default:
                break;
        }
    }


    public final void onHelpMenuKey(int keyCode) {
        switch (keyCode) {
            case -7: // Cancel Key
                // Going back to screen 4 resets animFrame and loops sound 0.
                if (peekValue() == 4) {
                    animFrame = 0;
                    playSound(0, true);
                }
                screenState = peekValue();
                popValue();
                // All three cursors reset to 0, so the screen reopens at the top.
                chosenCount = cursor = blinkFrame = 0;
                break;
            case -5: // OK Key
            case KEY_NUM5:
                // When cursor + chosenCount is below 4, this screen is pushed and screen 7 opens;
                // rows 0 and 1 also load ui images 20 and 21. Otherwise the confirm popup (21)
                // opens.
                if (cursor + chosenCount < 4) {
                    pushValue();
                    popupImages[12] = loadImage("popmenu",
                            12);
                    popupImages[19] = loadImage("popmenu",
                            19);
                    if (chosenCount < 2) {
                        uiImages[20] = loadImage("ui", 20);
                        uiImages[21] = loadImage("ui", 21);
                    }
                    blinkFrame2 = boxCursor = 0;
                    delay = 1;
                    screenState = 7;
                    return;
                }
                pushValue();
                screenState = 21;
                animPhase = 0;
                popupImages[18] = loadImage("popmenu", 18);
                return;
            case -2: // Down Key
            case KEY_NUM8:
                // Both branches clamp chosenCount to 0..2 the same way; cursor is only read, never
                // changed, in this handler.
                if (cursor >= 2) {
                    chosenCount++;
                    if (chosenCount >= 3) {
                        chosenCount = 2;
                        return;
                    }
                    break;
                }
                chosenCount++;
                if (chosenCount >= 3) {
                    chosenCount = 2;
                    return;
                }
                break;
            case -1: // Up Key
            case KEY_NUM2:
                if (cursor <= 0) {
                    chosenCount--;
                    if (chosenCount <= -1) {
                        chosenCount = 0;
                        return;
                    }
                    break;
                }
                chosenCount--;
                if (chosenCount <= -1) {
                    chosenCount = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }


	// ---- key handling ---------------------------------------------------

	public final void handleExtrasMenuKey(int key) {
		if (key == -7) {
			this.screenState = 4;
			popValue();
			this.animFrame = 0;
			playSound(this.selectedIndex, true);
		} else if (key == -5 || key == KEY_NUM5) {
			pushValue();
			if (this.menuIndex == 0) {
				this.actionIndex = 0;
				this.animIndex = 0;
				loadSettings();
				loadImages("gallery", this.galleryImages, 51);
				this.popupImages[60] = loadImage("popmenu", 60);
				this.screenState = 37;
				playSound(10, true);
			} else if (this.menuIndex == 1) {
				for (int i = 20; i <= 22; i++) {
					this.popupImages[i] = loadImage("popmenu", i);
				}
				for (int i = 35; i <= 39; i++) {
					this.popupImages[i] = loadImage("popmenu", i);
				}
				this.popupImages[59] = loadImage("popmenu", 59);
				this.animIndex = 0;
				this.blinkFrame2 = 0;
				this.boxCursor = 0;
				this.actionIndex = 0;
				this.screenState = 33;
			} else if (this.menuIndex == 2) {
				for (int i = 0; i <= 3; i++) {
					this.popupImages[i] = loadImage("popmenu", i);
				}
				for (int i = 41; i <= 49; i++) {
					this.popupImages[i] = loadImage("popmenu", i);
				}
				this.animFrame = 0;
				this.chosenCount = 0;
				this.cursor = 1;
				this.blinkFrame = 0;
				pushValue();
				this.popupImages[12] = loadImage("popmenu", 12);
				this.popupImages[19] = loadImage("popmenu", 19);
				if (this.chosenCount < 2) {
					this.uiImages[20] = loadImage("ui", 20);
					this.uiImages[21] = loadImage("ui", 21);
				}
				this.blinkFrame2 = 0;
				this.boxCursor = 0;
				this.delay = 1;
				this.screenState = 7;
			}
			// Loaded for every entry, whichever menuIndex was chosen.
			this.popupImages[31] = loadImage("popmenu", 31);
			this.uiImages[19] = loadImage("ui", 19);
		} else if (key == -2 || key == KEY_NUM8) {
			// menuIndex wraps between 0 and 2 in both directions.
			if (++this.menuIndex > 2) {
				this.menuIndex = 0;
			}
		} else if (key == -1 || key == KEY_NUM2) {
			if (--this.menuIndex < 0) {
				this.menuIndex = 2;
			}
		}
	}


	public final void handleHelpKey(int key) {
		if (key == -7) {
			// soft key: return to the previous state
			if (this.menuIndex < 2 && this.stackSize >= 3 && this.stack[this.stackSize - 3] != 13
					&& this.stack[this.stackSize - 3] != 17 && this.stack[this.stackSize - 3] != 14) {
				this.animFrame = 0;
			}
			if (this.stackSize >= 3 && this.stack[this.stackSize - 3] == 13) {
				paintScene();
				drawStoryHints();
			} else if (this.stackSize >= 3 && this.stack[this.stackSize - 3] == 14) {
				drawBottomBar();
			} else if (this.stackSize >= 2 && this.stack[this.stackSize - 2] == 4) {
				drawScrollingMenu();
			} else if (this.stackSize >= 3 && this.stack[this.stackSize - 3] == 17) {
				paintScene();
				drawNextArrow();
			}
			// The state is restored from the stack before the pop. Returning to state 4 restarts
			// that screen's sound.
			this.screenState = peekValue();
			if (this.screenState == 4) {
				playSound(this.selectedIndex, true);
			}
			popValue();
			this.delay = 280;
			return;
		}

		// Pages go 1 at row 0, then 2, 3, 4 for columns 0, 10, 20 of row 1, then 5, 6, 7 along row
		// 2. cursorNow selects one of three walks; the menu sets stage 0 and cursor 1, giving
		// cursorNow 1. In that walk page 7 is row 3, column 0 instead of row 2, column 20.
		if (key == -5 || key == -4 || key == KEY_NUM5 || key == KEY_NUM6) {
			// step forward through the tutorial pages
			int cursorNow = this.chosenCount + this.cursor;
			if (cursorNow == 0) {
				if (this.boxCursor == 0) {
					this.boxCursor++;
					this.blinkFrame2 = 0;
					this.delay = 2;
				} else if (this.boxCursor == 1) {
					if (this.blinkFrame2 == 0) {
						this.blinkFrame2 = 10;
						this.delay = 3;
					} else if (this.blinkFrame2 == 10) {
						this.blinkFrame2 = 20;
						this.delay = 4;
					} else if (this.blinkFrame2 == 20) {
						this.boxCursor++;
						this.blinkFrame2 = 0;
						this.delay = 5;
					}
				} else if (this.boxCursor == 2) {
					if (this.blinkFrame2 == 0) {
						this.blinkFrame2 = 10;
						this.delay = 6;
					} else if (this.blinkFrame2 == 10) {
						this.blinkFrame2 = 20;
						this.delay = 7;
					}
				}
			} else if (cursorNow == 1) {
				if (this.boxCursor == 0) {
					this.boxCursor++;
					this.blinkFrame2 = 0;
					this.delay = 2;
				} else if (this.boxCursor == 1) {
					if (this.blinkFrame2 == 0) {
						this.blinkFrame2 = 10;
						this.delay = 3;
					} else if (this.blinkFrame2 == 10) {
						this.blinkFrame2 = 20;
						this.delay = 4;
					} else if (this.blinkFrame2 == 20) {
						this.boxCursor++;
						this.blinkFrame2 = 0;
						this.delay = 5;
					}
				} else if (this.boxCursor == 2) {
					if (this.blinkFrame2 == 0) {
						this.blinkFrame2 = 10;
						this.delay = 6;
					} else if (this.blinkFrame2 == 10) {
						this.boxCursor++;
						this.blinkFrame2 = 0;
						this.delay = 7;
					}
				}
			} else if (cursorNow == 2) {
				if (this.blinkFrame2 == 0) {
					this.blinkFrame2 = 10;
					this.delay = 3;
				} else if (this.blinkFrame2 == 10) {
					this.blinkFrame2 = 20;
					this.delay = 4;
				} else if (this.blinkFrame2 == 20) {
					this.boxCursor++;
					this.blinkFrame2 = 0;
					this.delay = 5;
				}
			}
		} else if (key == -3 || key == KEY_NUM4) {
			// step back through the tutorial pages
			int cursorNow = this.chosenCount + this.cursor;
			if (cursorNow == 0) {
				if (this.boxCursor == 1) {
					if (this.blinkFrame2 == 0) {
						this.boxCursor--;
						this.delay = 1;
					} else if (this.blinkFrame2 == 10) {
						this.blinkFrame2 = 0;
						this.delay = 2;
					} else if (this.blinkFrame2 == 20) {
						this.blinkFrame2 = 10;
						this.delay = 3;
					}
				} else if (this.boxCursor == 2) {
					if (this.blinkFrame2 == 0) {
						this.boxCursor--;
						this.blinkFrame2 = 20;
						this.delay = 4;
					} else if (this.blinkFrame2 == 10) {
						this.blinkFrame2 = 0;
						this.delay = 5;
					} else if (this.blinkFrame2 == 20) {
						this.blinkFrame2 = 10;
						this.delay = 6;
					}
				}
			} else if (cursorNow == 1) {
				if (this.boxCursor == 1) {
					if (this.blinkFrame2 == 0) {
						this.boxCursor--;
						this.delay = 1;
					} else if (this.blinkFrame2 == 10) {
						this.blinkFrame2 = 0;
						this.delay = 2;
					} else if (this.blinkFrame2 == 20) {
						this.blinkFrame2 = 10;
						this.delay = 3;
					}
				} else if (this.boxCursor == 2) {
					if (this.blinkFrame2 == 0) {
						this.boxCursor--;
						this.blinkFrame2 = 20;
						this.delay = 4;
					} else if (this.blinkFrame2 == 10) {
						this.blinkFrame2 = 0;
						this.delay = 5;
					}
				} else if (this.boxCursor == 3) {
					if (this.blinkFrame2 == 0) {
						this.boxCursor--;
						this.blinkFrame2 = 10;
						this.delay = 6;
					}
				}
			} else if (cursorNow == 2) {
				if (this.blinkFrame2 == 0) {
					this.boxCursor--;
					this.blinkFrame2 = 20;
					this.delay = 4;
				} else if (this.blinkFrame2 == 10) {
					this.blinkFrame2 = 0;
					this.delay = 5;
				} else if (this.blinkFrame2 == 20) {
					this.blinkFrame2 = 10;
					this.delay = 6;
				}
			}
		}
	}


	public final void handleCalendarKey(int key) {
		if (key == -1 || key == KEY_NUM2) {
			return;
		} else if (key == -2 || key == KEY_NUM8) {
			return;
		} else if (key == -5 || key == KEY_NUM5) {
			// Only the first select while animFrame is 0 plays the sound; later presses do
			// nothing until animFrame is reset.
			if (this.animFrame == 0) {
				playSound(48, false);
				this.animFrame = 1;
				this.blinkFrame2 = 5;
			}
		}
	}


	public final void handleOptionKeys(int key) {
		if (key == -3 || key == KEY_NUM4 || key == -4 || key == KEY_NUM6) {
			// choice toggles between 0 and 1 for left and right keys.
			this.animPhase = (this.animPhase + 1) % 2;
			return;
		}
		if (key == -5) {
			if (this.animPhase == 0) {
				this.resumed = 1;
				// After the pop, peekValue shows the entry beneath the restored state; 13 there
				// means the story screen is being resumed.
				this.screenState = peekValue();
				popValue();
				if (peekValue() == 13) {
					drawStoryHints();
					runEventScript();
				}
			} else {
				if (peekValue() == 13) {
					resetState();
					loadImages("mainmenu", this.menuImages, 19);
				}
				this.screenState = 4;
			}
		}
	}


	public final void handleKeyPause(int key) {
		if (key == -3 || key == KEY_NUM4 || key == -4 || key == KEY_NUM6) {
			this.animPhase = (this.animPhase + 1) % 2;
			return;
		}
		if (key == -5 || key == KEY_NUM5) {
			// dialogType 0 with choice 0 goes to 44 and resets the scroll. Any other dialog with
			// choice 0 goes to 47. choice 1 or the soft key leads to 42.
			if (this.dialogType == 0) {
				if (this.animPhase == 0) {
					this.animPhase = 0;
					this.scrollLine = 0;
					this.screenState = 44;
				} else {
					this.screenState = 42;
				}
			} else {
				if (this.animPhase == 0) {
					this.animPhase = 0;
					this.screenState = 47;
				} else {
					this.screenState = 42;
				}
			}
		} else if (key == -7) {
			this.screenState = 42;
		}
	}


	public final void handleKeyConfirm(int key) {
		if (key == -5 || key == -7 || key == KEY_NUM5) {
			this.animPhase = 0;
			this.scrollLine = 0;
			this.screenState = 42;
		}
	}


	// ---- rendering primitives -------------------------------------------

	public final void setDrawColor(int red, int green, int blue) {
		this.graphics.setColor(red, green, blue);
	}


	public final void fillRectangle(int x, int y, int w, int h) {
		this.graphics.fillRect(x, y, w, h);
	}


	public final void drawImageSimple(Image image, int x, int y) {
		int iw = image.getWidth();
		int ih = image.getHeight();
		// x and y give the image's top-left corner.
		this.graphics.drawRegion(image, 0, 0, iw, ih, TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}


	public final void drawImageCopy(Image src, int x, int y) {
		this.graphics.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}


	// replaces the alpha of every non-transparent pixel with a level chosen from 0..99
	public final Image createAlphaImage(Image src, int alpha) {
		int[] data = new int[src.getWidth() * src.getHeight()];
		src.getRGB(data, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		int tint = 0;
		if (alpha < 20) {
			tint = 63;
		} else if (alpha < 40) {
			tint = 111;
		} else if (alpha < 60) {
			tint = 159;
		} else if (alpha < 80) {
			tint = 191;
		} else if (alpha < 100) {
			tint = 223;
		}
		for (int i = 0; i < data.length; i++) {
			// The mask keeps the top byte, the alpha. With alpha 50, 0xFF336699 becomes 0x9F336699
			// and keeps its RGB.
			if ((data[i] & -16777216) != 0) {
				int q = data[i] & 16777215;
				data[i] = (tint << 24) | q;
			}
		}
		Image result = Image.createRGBImage(data, src.getWidth(), src.getHeight(), true);
		return result;
	}


	public final void drawImageAlpha(Image src, int x, int y, int alpha) {
		Image alphaed = createAlphaImage(src, alpha);
		this.drawImageSimple(alphaed, x, y);
	}


	public final void drawImageRegion(Image image, int x, int y, int alpha) {
		int iw = image.getWidth();
		int ih = image.getHeight();
		this.graphics.drawRegion(image, 0, 0, iw, ih, TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}


	public final void drawImageClip(int x, int y, Image image, int srcX, int srcY, int w, int h) {
		// Anchor 0 is treated as TOP | LEFT, matching the other draw helpers.
		this.graphics.drawRegion(image, srcX, srcY, w, h, TRANS_NONE, x, y, 0);
	}


	public final void drawImageClipAlpha(int x, int y, Image image, int srcX, int srcY, int w, int h, int alpha) {
		Image alphaed = createAlphaImage(image, alpha);
		this.graphics.drawRegion(alphaed, srcX, srcY, w, h, TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
	}


	public final void drawImageFrame(Image image, int x, int y, int frame, int transform, int width, int height) {
		// A slot whose image failed to load stays null; skip it rather than draw.
		if (image == null) {
			return;
		}
		int iw = image.getWidth();
		int ih = image.getHeight();
		this.drawImageFrameAlpha(x, y, image, 0, 0, iw, ih, frame, transform, width, height);
	}


	public final void drawImageFrameAlpha(int x, int y, Image image, int srcX, int srcY, int w, int h, int alpha,
			int transform, int width, int height) {
		this.graphics.drawRegion(image, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}


	/**
	 * Each component must be 0-255 or it spills into the next one. For example, 255, 128, 0 gives
	 * 0xFF8000.
	 */
	public final int packRgb(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}


	// ---- text wrapping --------------------------------------------------

	public final void drawWrappedText(String str, int x, int y, int anchor, int lineHeight, int wrapWidth, int skipLines, int maxLines) {
		if (str == null) {
			return;
		}
		int pos = 0;
		int bytesPerLine = 0;
		int line = 0;
		// The width grows by 2 per pass, so an odd wrapWidth yields the largest even count below
		// it. With wrapWidth 5 each line holds 4 characters.
		while (true) {
			if (pos < str.length()) {
				if (pos + bytesPerLine < str.length()) {
					bytesPerLine += 2;
					if (bytesPerLine > wrapWidth) {
						bytesPerLine -= 2;
					} else if (bytesPerLine != wrapWidth) {
						continue;
					}
				} else if (++bytesPerLine < wrapWidth) {
					continue;
				}
			}
			String toDraw;
			// Fewer than wrapWidth characters remain, so the rest of the string is drawn whatever
			// bytesPerLine reached. With length 10 and wrapWidth 4 the chunks are 0-4, 4-8 and
			// 8-10.
			if (str.length() - wrapWidth < pos) {
				toDraw = str.substring(pos);
			} else {
				toDraw = str.substring(pos, pos + bytesPerLine);
			}
			if (line >= skipLines) {
				this.graphics.drawString(toDraw, x, y + lineHeight * (line - skipLines), anchor);
			}
			line++;
			// This returns only after the line with index skipLines + maxLines, so up to maxLines
			// + 1 lines can be drawn.
			if (line > skipLines + maxLines) {
				return;
			}
			pos += bytesPerLine;
			bytesPerLine = 0;
			if (pos >= str.length()) {
				return;
			}
		}
	}


	/**
	 * Same wrapping as drawWrappedText but over a char array, which must not be null. Each drawn
	 * line builds a new String from the whole array.
	 */
	public final void drawWrappedChars(char[] ch, int x, int y, int anchor, int lineHeight, int wrapWidth, int skipLines, int maxLines) {
		int pos = 0;
		int bytesPerLine = 0;
		int line = 0;
		while (true) {
			if (pos < ch.length) {
				if (pos + bytesPerLine < ch.length) {
					bytesPerLine += 2;
					if (bytesPerLine > wrapWidth) {
						bytesPerLine -= 2;
					} else if (bytesPerLine != wrapWidth) {
						continue;
					}
				} else if (++bytesPerLine < wrapWidth) {
					continue;
				}
			}
			String toDraw;
			if (ch.length - wrapWidth < pos) {
				toDraw = new String(ch).substring(pos);
			} else {
				toDraw = new String(ch).substring(pos, pos + bytesPerLine);
			}
			if (line >= skipLines) {
				this.graphics.drawString(toDraw, x, y + lineHeight * (line - skipLines), anchor);
			}
			line++;
			if (line > skipLines + maxLines) {
				return;
			}
			pos += bytesPerLine;
			bytesPerLine = 0;
			if (pos >= ch.length) {
				return;
			}
		}
	}


	public final void drawTextLeft(String str, int flags, int x, int y) {
		if (str == null) {
			return;
		}
		this.graphics.drawString(str, x, y, 0);
	}


	public final void drawTextAt(String str, int x, int y, int anchor) {
		if (str == null) {
			return;
		}
		this.graphics.drawString(str, x, y, anchor);
	}


	// ---- audio ----------------------------------------------------------

	public final void playSound(int sound, boolean loop) {
		// progress.soundEnabled 0 means sound is off: any playing sound is stopped and nothing starts.
		if (this.progress.soundEnabled == 0) {
			this.stopSound();
			return;
		}
		int mapped = remapEffect(sound);
		// The previous player is released first, so only one Player exists at a time and a fresh
		// one is built below.
		this.stopSound();
		this.selectedIndex = mapped;
		String ext = "";
		String mime = "";
		if (this.soundFormats[mapped] == 0) {
			ext = ".mid";
			mime = "audio/midi";
		} else {
			ext = ".wav";
			mime = "audio/x-wav";
		}
		try {
			// The resource name is /sound/ plus the name at the remapped index plus .mid or .wav,
			// chosen by soundFormats.
			if (this.player == null && ext != "" && mime != "") {
				String resName = new StringBuffer("/sound/").append(SOUND_NAMES[this.selectedIndex]).append(ext).toString();
				InputStream is = resName.getClass().getResourceAsStream(resName);
				this.player = Manager.createPlayer(is, mime);
			}
			this.player.prefetch();
			if (this.player != null) {
				if (loop) {
					// A loop count of -1 repeats until stopped.
					this.player.setLoopCount(-1);
				} else {
					this.player.setLoopCount(1);
				}
				this.player.start();
			}
		} catch (Exception ex) {}
		this.frameCounter = 1;
	}


	public final void stopSound() {
		// stop, deallocate and close free the device player. Clearing the field lets playSound
		// create the next one.
		try {
			if (this.player != null) {
				this.player.stop();
				this.player.deallocate();
				this.player.close();
				this.player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// frameCounter becomes 0 even if releasing the player threw.
		this.frameCounter = 0;
	}


	// ---- persistence ----------------------------------------------------

	public final void initSaveData() {
		try {
			// If itemback.sav already holds a record, it is overwritten with the current
			// scores; otherwise secret.cfg is loaded or created with defaults.
			RecordStore rs = RecordStore.openRecordStore("itemback.sav", true);
			if (rs.getNumRecords() > 0) {
				writeSlots();
			} else {
				loadSettings();
			}
			rs.closeRecordStore();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public final void writeSlots() {
		try {
			RecordStore rs = RecordStore.openRecordStore("itemback.sav", true);
			// 20 slots at 4 bytes each give an 80-byte record.
			byte[] record = new byte[80];
			for (int i = 0; i < 20; i++) {
				writeInt(record, i * 4, this.scores[i]);
			}
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, record, 0, record.length);
			} else {
				rs.addRecord(record, 0, record.length);
			}
			rs.closeRecordStore();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public final void loadSettings() {
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			rs = RecordStore.openRecordStore("secret.cfg", true);
			if (rs.getNumRecords() > 0) {
				bais = new ByteArrayInputStream(rs.getRecord(1));
				dis = new DataInputStream(bais);
				// The record is copied whole into a byte array and fields are read from it by
				// offset, starting at 4.
				byte[] record = new byte[dis.available()];
				dis.read(record, 0, dis.available());
				// Each field is cleared before it is read, so if readInt throws, the fields not
				// yet read stay 0 and the slots stay -1.
				this.progress.chapter = 0;
				this.progress.frameDelay = 0;
				this.progress.hours = 0;
				this.progress.kills = 0;
				this.progress.steps = 0;
				this.progress.score = 0;
				this.progress.timer = 0;
				this.progress.flag1 = 0;
				this.progress.chapter = readInt(record, 4);
				this.progress.frameDelay = readInt(record, 8);
				this.progress.hours = readInt(record, 12);
				this.progress.kills = readInt(record, 16);
				this.progress.steps = readInt(record, 20);
				this.progress.score = readInt(record, 24);
				this.progress.timer = readInt(record, 28);
				this.progress.flag1 = readInt(record, 32);
				for (int i = 0; i < 36; i++) {
					this.progress.cgFlags[i] = -1;
					this.progress.cgFlags[i] = readInt(record, 36 + i * 4);
				}
				for (int i = 0; i < 20; i++) {
					this.progress.musicFlags[i] = 0;
					this.progress.musicFlags[i] = readInt(record, 180 + i * 4);
				}
				dis.close();
				bais.close();
			} else {
				// no saved settings yet: start with defaults and store them
				this.progress.soundEnabled = 3;
				this.progress.chapter = 1;
				this.progress.frameDelay = 50;
				this.progress.timer = 0;
				this.progress.score = 0;
				this.progress.flag1 = 0;
				for (int i = 0; i < 36; i++) {
					this.progress.cgFlags[i] = -1;
				}
				for (int i = 0; i < 20; i++) {
					this.progress.musicFlags[i] = 0;
				}
				this.progress.musicFlags[0] = 1;
				saveSettings();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public final void saveSettings() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("secret.cfg", true);
			// Record layout: soundEnabled at offset 0, then chapter, frameDelay, hours, kills, steps, score,
			// timer and flag1 at offsets 4 to 32. These are followed by the slots from 36 and the
			// flags from 180. loadSettings reads with the same offsets, so both methods must
			// change together.
			byte[] record = new byte[260];
			writeInt(record, 0, this.progress.soundEnabled);
			writeInt(record, 4, this.progress.chapter);
			writeInt(record, 8, this.progress.frameDelay);
			writeInt(record, 12, this.progress.hours);
			writeInt(record, 16, this.progress.kills);
			writeInt(record, 20, this.progress.steps);
			writeInt(record, 24, this.progress.score);
			writeInt(record, 28, this.progress.timer);
			writeInt(record, 32, this.progress.flag1);
			for (int i = 0; i < 36; i++) {
				writeInt(record, 36 + i * 4, this.progress.cgFlags[i]);
			}
			for (int i = 0; i < 20; i++) {
				writeInt(record, 180 + i * 4, this.progress.musicFlags[i]);
			}
			// A new store's first record gets id 1, so after the first addRecord every later save
			// overwrites record 1.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, record, 0, record.length);
			} else {
				rs.addRecord(record, 0, record.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// ---- resource loading -----------------------------------------------

	public final void loadImages(String path, Image[] out, int count) {
		for (int idx = 0; idx < count; idx++) {
			String resName = new StringBuffer("/").append(path).append("/").append(path).append("_")
					.append(idx).append(".png").toString();
			try {
				out[idx] = Image.createImage(resName);
			} catch (IOException ex) {
				System.out.println(new StringBuffer("loadRes1=").append(resName).toString());
			}
		}
	}


	public final byte[] getData(String resName) {
		// Returns null when the resource cannot be opened or read.
		byte[] temp = null;
		try {
			InputStream is = getClass().getResourceAsStream(new StringBuffer("/").append(resName).toString());
			temp = new byte[is.available()];
			new DataInputStream(is).readFully(temp);
			is.close();
		} catch (Exception ex) {
			System.out.println(new StringBuffer("GetResource=").append(resName).toString());
		}
		return temp;
	}


	/**
	 * Returns null when the image cannot be loaded; callers store that null directly.
	 */
	public final Image loadImage(String path, int idx) {
		Image img = null;
		String resName = new StringBuffer("/").append(path).append("/").append(path).append("_").append(idx)
				.append(".png").toString();
		try {
			img = Image.createImage(resName);
		} catch (IOException ex) {
			System.out.println(new StringBuffer("loadResIMG1=").append(resName).toString());
		}
		return img;
	}


	// picks the script file for the current script position and stores the given line as the first text line
	public final void loadScript(int line, int slot) {
		String[] lines = null;
		String fileName;
		// The range is picked by gameState.eventId: 0-24 uses Script1, 25-52 Script2 and so on,
		// with 311 or more using Script12.
		if (this.gameState.eventId < 25) {
			fileName = "Script1";
		} else if (this.gameState.eventId < 53) {
			fileName = "Script2";
		} else if (this.gameState.eventId < 77) {
			fileName = "Script3";
		} else if (this.gameState.eventId < 117) {
			fileName = "Script4";
		} else if (this.gameState.eventId < 146) {
			fileName = "Script5";
		} else if (this.gameState.eventId < 173) {
			fileName = "Script6";
		} else if (this.gameState.eventId < 220) {
			fileName = "Script7";
		} else if (this.gameState.eventId < 248) {
			fileName = "Script8";
		} else if (this.gameState.eventId < 284) {
			fileName = "Script9";
		} else if (this.gameState.eventId < 301) {
			fileName = "Script10";
		} else if (this.gameState.eventId < 311) {
			fileName = "Script11";
		} else {
			fileName = "Script12";
		}
		this.loadText(fileName);
		lines = this.parseStrings();
		String entry = lines[line];
		// Only the chosen entry is kept, in lines[0], and lineCount is reset to 0.
		this.labelCount = 0;
		this.labels[this.labelCount] = entry;
	}



	/**
	 * An id of -2 takes script as the caption text itself. Otherwise a script file is chosen and
	 * strings[id] is used. A null or empty script picks the file by island. captionCount is reset, so
	 * the text always lands in captions[0].
	 */
	public final void startEvent(String script, int id, int mapId) {
        String text = null;
        String[] strings = null;
		if (id == -2)
			text = script;
		else {
			// null is tested first because compareTo on a null script would throw.
			if (script == null || script.compareTo("") == 0) {
				if (gameState.eventId < 25)
	            {
	                loadText("Script1");
	            }
	            else if (gameState.eventId < 53)
	            {
	                loadText("Script2");
	            }
	            else if (gameState.eventId < 77)
	            {
	                loadText("Script3");
	            }
	            else if (gameState.eventId < 117)
	            {
	                loadText("Script4");
	            }
	            else if (gameState.eventId < 146)
	            {
	                loadText("Script5");
	            }
	            else if (gameState.eventId < 173)
	            {
	                loadText("Script6");
	            }
	            else if (gameState.eventId < 220)
	            {
	                loadText("Script7");
	            }
	            else if (gameState.eventId < 248)
	            {
	                loadText("Script8");
	            }
	            else if (gameState.eventId < 284)
	            {
	                loadText("Script9");
	            }
	            else if (gameState.eventId < 301)
	            {
	                loadText("Script10");
	            }
	            else if (gameState.eventId < 311)
	            {
	                loadText("Script11");
	            }
	            else
	            {
	                loadText("Script12");
	            }
			} else if (script.compareTo("talk") == 0 && talkRecord.textId < 48) {
            	loadText("talk1script");
            }
           	else if (script.compareTo("talk") == 0 && talkRecord.textId < 92) {
            	loadText("talk2script");
            }
            else if (script.compareTo("talk") == 0 && talkRecord.textId < 150) {
            	loadText("talk3script");
            }
            else if (script.compareTo("map") == 0 && talkRecord.textId < 245) {
            	loadText("map1script");
            }
            else if (script.compareTo("map") == 0 && talkRecord.textId < 350) {
            	loadText("map2script");
            }
			else if (script.compareTo("item") == 0 && talkRecord.textId < 79) {
            	loadText("item1script");
            }
            else if (script.compareTo("item") == 0 && talkRecord.textId < 134) {
            	loadText("item2script");
            }
			else if (script.compareTo("item") == 0 && talkRecord.textId < 200) {
            	loadText("item3script");
            }
			strings = parseStrings();
			text = strings[id];
		}
		captionCount = 0;
		// Only applies in screenState 23 when the entry at entryIndex - animIndex has id 0. A posX not
		// listed leaves animPhase unchanged.
		if (screenState == 23 && entries[entryIndex - animIndex].id == 0) {
			switch (entries[entryIndex - animIndex].posX) {
				case 13:
				case 14:
				case 15:
				case 16:
				case 28:
				case 48:
				case 54:
					animPhase = 86;
					break;

				case 34:
				case 35:
				case 36:
					animPhase = 56;
					break;

				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 10:
				case 11:
				case 17:
				case 20:
				case 21:
				case 23:
				case 24:
				case 29:
				case 31:
				case 33:
				case 46:
				case 50:
				case 51:
				case 55:
					animPhase = 65;
					break;

				case 30:
				case 8:
				case 9:
				case 26:
				case 27:
				case 38:
				case 37:
				case 42:
				case 41:
					animPhase = 71;
					break;

				case 40:
				case 12:
				case 47:
				case 7:
				case 45:
				case 44:
				case 53:
				case 52:
					animPhase = 80;
					break;

				case 39:
				case 25:
				case 43:
				case 49:
				case 32:
					animPhase = 100;
					break;

				case 19:
					animPhase = 95;
					break;

				case 5:
				case 6:
				case 22:
				case 18:
					animPhase = 50;
					break;
			}
		}
		captions[captionCount] = text;
    }


	/**
	 * Reads count records of 14 bytes (seven shorts) into entries, starting at record offset in
	 * "scriptN.lst". N comes from gameState.eventId. Example: offset 3, i 2 reads from byte 70.
	 * entries[i] must already hold objects, and count must not exceed 256.
	 */
	public final void loadScriptEntries(int offset, int count) {
        int island = 0;
        if (gameState.eventId < 25)
            island = 1;
        else if (gameState.eventId < 53)
            island = 2;
        else if (gameState.eventId < 77)
            island = 3;
        else if (gameState.eventId < 117)
            island = 4;
        else if (gameState.eventId < 146)
            island = 5;
        else if (gameState.eventId < 173)
            island = 6;
        else if (gameState.eventId < 220)
            island = 7;
        else if (gameState.eventId < 248)
            island = 8;
        else if (gameState.eventId < 284)
            island = 9;
        else if (gameState.eventId < 301)
            island = 10;
        else if (gameState.eventId < 311)
            island = 11;
        else
            island = 12;
        byte[] data = getData((new StringBuffer("script")).append(island).append(".lst").toString());
        for (int i = 0; i < count; i++)
        {
            entries[i].id = readShort(data, offset * 14 + i * 14 + 0);
            entries[i].posX = readShort(data, offset * 14 + i * 14 + 2);
            entries[i].posY = readShort(data, offset * 14 + i * 14 + 4);
            entries[i].frameWidth = readShort(data, offset * 14 + i * 14 + 6);
            entries[i].frameHeight = readShort(data, offset * 14 + i * 14 + 8);
            entries[i].frame = readShort(data, offset * 14 + i * 14 + 10);
            entries[i].flags = readShort(data, offset * 14 + i * 14 + 12);
        }

    }


	/**
	 * Same 14-byte layout as loadScriptEntries, but into talkEntries from a file such as
	 * "map1script.lst". talkRecord.textId picks the file, with the same thresholds loadTalk uses.
	 * offset is not reduced per file. If no range matches, the prefix is used as passed.
	 */
	public final void loadNamedEntries(String prefix, int offset, int count) {
		if(prefix.compareTo("talk") == 0 && talkRecord.textId < 48)
    		prefix = "talk1";
    	else
    	if(prefix.compareTo("talk") == 0 && talkRecord.textId < 92)
    		prefix = "talk2";
    	else
    	if(prefix.compareTo("talk") == 0 && talkRecord.textId < 150)
    		prefix = "talk3";
    	else
    	if(prefix.compareTo("map") == 0 && talkRecord.textId < 245)
    		prefix = "map1";
    	else
    	if(prefix.compareTo("map") == 0 && talkRecord.textId < 350)
    		prefix = "map2";
    	else
    	if(prefix.compareTo("item") == 0 && talkRecord.textId < 79)
    		prefix = "item1";
    	else
    	if(prefix.compareTo("item") == 0 && talkRecord.textId < 134)
    		prefix = "item2";
    	else
    	if(prefix.compareTo("item") == 0 && talkRecord.textId < 200)
    		prefix = "item3";
        byte[] data = getData((new StringBuffer(String.valueOf(prefix))).append("script.lst").toString());
        for (int i = 0; i < count; i++)
        {
            talkEntries[i].id = readShort(data, offset * 14 + i * 14 + 0);
            talkEntries[i].posX = readShort(data, offset * 14 + i * 14 + 2);
            talkEntries[i].posY = readShort(data, offset * 14 + i * 14 + 4);
            talkEntries[i].frameWidth = readShort(data, offset * 14 + i * 14 + 6);
            talkEntries[i].frameHeight = readShort(data, offset * 14 + i * 14 + 8);
            talkEntries[i].frame = readShort(data, offset * 14 + i * 14 + 10);
            talkEntries[i].flags = readShort(data, offset * 14 + i * 14 + 12);
        }

    }


	/**
	 * Splits a global event id into an island file "eventN.lst" and a file-local record. Records
	 * are 22 bytes (eleven shorts). Example: id 60 is below 77, so island 3, local 60-53=7, read
	 * from byte 154.
	 */
	public final void loadEvent(int eventId) {
        int island = 0;
        if (eventId < 25)
        {
            island = 1;
        }
        else if (eventId < 53)
        {
            eventId -= 25;
            island = 2;
        }
        else if (eventId < 77)
        {
            eventId -= 53;
            island = 3;
        }
        else if (eventId < 117)
        {
            eventId -= 77;
            island = 4;
        }
        else if (eventId < 146)
        {
            eventId -= 117;
            island = 5;
        }
        else if (eventId < 173)
        {
            eventId -= 146;
            island = 6;
        }
        else if (eventId < 220)
        {
            eventId -= 173;
            island = 7;
        }
        else if (eventId < 248)
        {
            eventId -= 220;
            island = 8;
        }
        else if (eventId < 284)
        {
            eventId -= 248;
            island = 9;
        }
        else if (eventId < 301)
        {
            eventId -= 284;
            island = 10;
        }
        else if (eventId < 311)
        {
            eventId -= 301;
            island = 11;
        }
        else
        {
            eventId -= 311;
            island = 12;
        }
        byte[] data = getData((new StringBuffer("event")).append(island).append(".lst").toString());
        // Every gameState field, eventId included, is replaced by the record's values.
        gameState.eventId = readShort(data, eventId * 22 + 0);
        gameState.openingTrack = readShort(data, eventId * 22 + 2);
        gameState.year = readShort(data, eventId * 22 + 4);
        gameState.monthIndex = readShort(data, eventId * 22 + 6);
        gameState.dayIndex = readShort(data, eventId * 22 + 8);
        gameState.weekday = readShort(data, eventId * 22 + 10);
        gameState.areaId = readShort(data, eventId * 22 + 12);
        gameState.overlayMapId = readShort(data, eventId * 22 + 14);
        gameState.bgmId = readShort(data, eventId * 22 + 16);
        gameState.scriptStart = readShort(data, eventId * 22 + 18);
        gameState.entryCount = readShort(data, eventId * 22 + 20);
    }


    /**
     * Maps a global talk/map/item index to its numbered file, such as "talk2event.lst", and a
     * local record of 6 bytes (three shorts) into talkRecord. The first file of each kind keeps the
     * index unchanged. Example: talk 100 gives talk3, local 8, byte 48. If no range matches, the
     * prefix and index are used as passed.
     */
    public final void loadTalk(String prefix, int index) {
    	if(prefix.compareTo("talk") == 0 && index < 48)
    	{
    		prefix = "talk1";
    	} else
    	if(prefix.compareTo("talk") == 0 && index < 92)
    	{
    		prefix = "talk2";
            index -= 48;
    	} else
    	if(prefix.compareTo("talk") == 0 && index < 150)
    	{
    		prefix = "talk3";
    		index -= 92;
    	} else
    	if(prefix.compareTo("map") == 0 && index < 245)
    	{
    		prefix = "map1";
    	} else
    	if(prefix.compareTo("map") == 0 && index < 350)
    	{
    		prefix = "map2";
            index -= 245;
    	} else
    	if(prefix.compareTo("item") == 0 && index < 79)
    	{
    		prefix = "item1";
    	} else
    	if(prefix.compareTo("item") == 0 && index < 134)
    	{
    		prefix = "item2";
            index -= 79;
    	} else
    	if(prefix.compareTo("item") == 0 && index < 200)
    	{
    		prefix = "item3";
            index -= 134;
    	}
        byte[] data = getData((new StringBuffer(String.valueOf(prefix))).append("event.lst").toString());
        talkRecord.textId = readShort(data, index * 6 + 0);
        talkRecord.scriptStart = readShort(data, index * 6 + 2);
        talkRecord.entryCount = readShort(data, index * 6 + 4);
        // The test uses the file-local index after subtraction, so map 83 and map 328 both reach
        // it.
        if (index == 83)
            playSound(50, false);
    }


    /**
     * Reverses the action remaps applyEvent makes for events 116, 146/186, 148/158, 169 and 261,
     * using the inverse value pairs. For 116, only the first matching slot is changed back.
     */
    public final void resetState() {
        if (gameState.eventId == 116)
        {
            for (int i = 0; i < 20; i++)
            {
                if (actions[i] != 36)
                    continue;
                actions[i] = 32;
                break;
            }

        } else
        if (gameState.eventId == 146 || gameState.eventId == 186)
        {
            for (int i = 0; i < 20; i++)
                if (actions[i] == 45)
                    actions[i] = 40;
                else
                if (actions[i] == 46)
                    actions[i] = 41;
                else
                if (actions[i] == 47)
                    actions[i] = 42;
                else
                if (actions[i] == 48)
                    actions[i] = 43;

        } else
        if (gameState.eventId == 148 || gameState.eventId == 158)
        {
            for (int i = 0; i < 20; i++)
                if (actions[i] == 50)
                    actions[i] = 40;
                else
                if (actions[i] == 51)
                    actions[i] = 41;
                else
                if (actions[i] == 52)
                    actions[i] = 42;
                else
                if (actions[i] == 53)
                    actions[i] = 43;

        } else
        if (gameState.eventId == 169)
        {
            for (int i = 0; i < 20; i++)
                if (actions[i] == 55)
                    actions[i] = 40;
                else
                if (actions[i] == 56)
                    actions[i] = 41;
                else
                if (actions[i] == 57)
                    actions[i] = 42;
                else
                if (actions[i] == 58)
                    actions[i] = 43;

        } else
        if (gameState.eventId == 261)
            for (int i = 0; i < 20; i++)
                if (actions[i] == 79)
                    actions[i] = 65;
                else
                if (actions[i] == 80)
                    actions[i] = 49;

        // Only slots with a loaded body image have their id cleared. The image itself stays.
        for (int i = 0; i < 2; i++)
            if (bodyImages[i] != null)
                bodyIds[i] = 0;

        mapType = 0;
        entryIndex = 0;
        talkEntryIndex = 0;
        lineIndex = 0;
        charOffset = 0;
        cursor2 = 0;
        // Clears the script cursor and all three jump stack levels before the next event.
        stackIndex = 0;
        jumpStack[0] = 0;
        jumpStack[1] = 0;
        jumpStack[2] = 0;
        skipLatch = 0;
    }


    /**
     * progress.stage only moves forward: event 33 takes 0 to 1, event 311 takes 1 to 2. Each step
     * is saved at once. Reaching them out of order changes nothing.
     */
    public final void applyEvent(int eventId) {
        int i = 0;
        if (eventId == 33 && progress.stage == 0)
        {
            progress.stage = 1;
            saveSettings();
        } else
        if (eventId == 311 && progress.stage == 1)
        {
            progress.stage = 2;
            saveSettings();
        }
        if (eventId == 116)
        {
            for (i = 0; i < 20; i++)
            {
                if (actions[i] != 32)
                    continue;
                actions[i] = 36;
                break;
            }

        } else
        if (eventId == 146 || eventId == 186)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 40)
                    actions[i] = 45;
                else
                if (actions[i] == 41)
                    actions[i] = 46;
                else
                if (actions[i] == 42)
                    actions[i] = 47;
                else
                if (actions[i] == 43)
                    actions[i] = 48;

        } else
        if (eventId == 148 || eventId == 158)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 40)
                    actions[i] = 50;
                else
                if (actions[i] == 41)
                    actions[i] = 51;
                else
                if (actions[i] == 42)
                    actions[i] = 52;
                else
                if (actions[i] == 43)
                    actions[i] = 53;

        } else
        if (eventId == 154)
        {
            for (i = 0; i < 20; i++)
            {
                if (actions[i] != 34)
                    continue;
                actions[i] = 86;
                break;
            }

        } else
        if (eventId == 169)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 40)
                    actions[i] = 55;
                else
                if (actions[i] == 41)
                    actions[i] = 56;
                else
                if (actions[i] == 42)
                    actions[i] = 57;
                else
                if (actions[i] == 43)
                    actions[i] = 58;

        } else
        if (eventId == 206)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 68 || actions[i] == 28)
                    actions[i] = 67;

        } else
        if (eventId == 203)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 67 || actions[i] == 28)
                    actions[i] = 68;
        } else
        if (eventId == 207)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 70 || actions[i] == 28)
                    actions[i] = 69;

        } else
        if (eventId == 204)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 69 || actions[i] == 28)
                    actions[i] = 70;

        } else
        if (eventId == 208)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 72 || actions[i] == 28)
                    actions[i] = 71;
        } else
        if (eventId == 205)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 71 || actions[i] == 28)
                    actions[i] = 72;

        } else
        if (eventId == 210 || eventId == 211 || eventId == 212)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 72 || actions[i] == 70 || actions[i] == 68)
                    actions[i] = 73;

        } else
        if (eventId == 182 || eventId == 183)
        {
            for (i = 0; i < 20; i++)
            {
                if (actions[i] != 64)
                    continue;
                actions[i] = 65;
                break;
            }
        } else
        if (eventId == 249)
        {
            for (i = 0; i < 20; i++)
            {
                if (actions[i] != 66)
                    continue;
                actions[i] = 77;
                break;
            }

        } else
        if (eventId == 261)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 65)
                    actions[i] = 79;
                else
                if (actions[i] == 49)
                    actions[i] = 80;
        } else
        if (eventId == 260 && eventFlags[260] == 0)
        {
            // Snapshot of the 20 action slots into scores, taken only while eventFlags[260] is 0.
            // Event 273 copies them back after initSaveData.
            System.arraycopy(actions, 0, scores, 0, 20);
            writeSlots();
        } else
        if (eventId == 273 && eventFlags[273] == 0)
        {
            initSaveData();
            System.arraycopy(scores, 0, actions, 0, 20);
        }
        // These redirects run after the action remaps and the 260/273 snapshot above, so those
        // steps always use the requested id, not the substituted one.
        if ((eventId == 53 && storyFlags[6] == 1))
        {
            eventId = 54;
        } else if ((eventId == 64 && storyFlags[6] == 1))
        {
            eventId = 70;
        } else if ((eventId == 73 && storyFlags[6] == 1))
        {
            eventId = 74;
        } else if ((eventId == 109 && (storyFlags[12] == 1 || eventFlags[110] == 1)))
        {
            // Besides redirecting, this records eventFlags[110] when eventFlags[109] is set.
            if (eventFlags[109] == 1)
                eventFlags[110] = 1;
            eventId = 110;
        } else if ((eventId == 133 && storyFlags[6] == 1))
        {
            eventId = 144;
        } else if (eventId == 213 || eventId == 238 || eventId == 239 || eventId == 288 || eventId == 295 || eventId == 297)
        {
            if (eventFlags[eventId] != 1)
                mapType = 3;
        } else if ((eventId == 292 || eventId == 293 || eventId == 301 || eventId == 310) && eventFlags[eventId] != 1)
        {
            // Event 310 uses cg 3 and the others use 4. This runs before the counter redirects
            // below, so 292 turned into 293 keeps the cg loaded here.
            if (eventId == 310)
                cgIndex = 3;
            else
                cgIndex = 4;
            mapType = 1;
            cgImage = loadImage("cg", cgIndex);
        }
        // A counter below its threshold swaps in the alternate event. Example: affection[2] at 30
        // turns 215 into 216. 244 moves down to 243.
        if (eventId == 215 && affection[2] < 31)
            eventId = 216;
        else if (eventId == 217 && affection[0] < 31)
            eventId = 218;
        else if (eventId == 219 && affection[1] < 31)
            eventId = 220;
        else if (eventId == 244 && affection[4] < 25)
            eventId = 243;
        else if (eventId == 245 && affection[1] < 41)
            eventId = 246;
        else if (eventId == 258 && affection[1] < 41)
            eventId = 259;
        else if (eventId == 283 && affection[1] < 42)
            eventId = 284;
        else if (eventId == 292 && affection[3] < 25)
            eventId = 293;
        // loadEvent overwrites gameState.eventId with the id stored in the record.
        // loadScriptEntries picks its island file from that field, so it must run after loadEvent,
        // not before.
        loadEvent(eventId);
        loadScriptEntries(gameState.scriptStart, gameState.entryCount);
        // These four events fill only dateImages[0], with image 65. Slots 1 to 4 keep whatever
        // the previous event loaded.
        if (gameState.eventId == 292 || gameState.eventId == 293 || gameState.eventId == 301 || gameState.eventId == 310)
        {
            dateImages[0] = loadImage("day", 65);
        } else
        {
            // 年份或地图不匹配时沿用之前的 i 值
            int index = i;
            // i is left over from the action loops above. It is 20 after a full remap pass, the
            // stopping slot after a single-swap loop, or 0 if no loop ran. An unmatched year or
            // map keeps that value.
            if (gameState.year == 1989)
                index = 0;
            else if (gameState.year == 1999)
                index = 1;
            else if (gameState.year == 2009)
                index = 2;
            dateImages[0] = loadImage("day", index);
            // Day image layout: year 0 to 2, month at monthIndex+1, time at timeIndex+6, day at
            // dayIndex+12, map labels 44 to 64. Example: monthIndex 3 loads image 4.
            dateImages[1] = loadImage("day", gameState.monthIndex + 1);
            dateImages[2] = loadImage("day", gameState.dayIndex + 12);
            dateImages[3] = loadImage("day", gameState.weekday + 6);
            if (gameState.areaId == 1 || gameState.areaId == 2 || gameState.areaId == 33)
                index = 44;
            else if (gameState.areaId == 3 || gameState.areaId == 4 || gameState.areaId == 34)
                index = 45;
            else if (gameState.areaId == 5 || gameState.areaId == 6)
                index = 46;
            else if (gameState.areaId == 7)
                index = 47;
            else if (gameState.areaId == 8 || gameState.areaId == 9 || gameState.areaId == 10 || gameState.areaId == 11)
                index = 48;
            else if (gameState.areaId == 12)
                index = 49;
            else if (gameState.areaId == 13 || gameState.areaId == 14)
                index = 50;
            else if (gameState.areaId == 15)
                index = 51;
            else if (gameState.areaId == 16 || gameState.areaId == 17)
                index = 52;
            else if (gameState.areaId == 18 || gameState.areaId == 19)
                index = 53;
            else if (gameState.areaId == 20 || gameState.areaId == 21)
                index = 54;
            else if (gameState.areaId == 22)
                index = 55;
            else if (gameState.areaId == 23)
                index = 56;
            else if (gameState.areaId == 24)
                index = 57;
            else if (gameState.areaId == 25)
                index = 58;
            else if (gameState.areaId == 26 || gameState.areaId == 27)
                index = 59;
            else if (gameState.areaId == 28)
                index = 60;
            else if (gameState.areaId == 29)
                index = 61;
            else if (gameState.areaId == 30)
                index = 62;
            else if (gameState.areaId == 31)
                index = 63;
            else if (gameState.areaId == 32)
                index = 64;
            dateImages[4] = loadImage("day", index);
        }
        mapImage = loadImage("map", remapIndex(gameState.areaId));
        // All 22 UI images are reloaded on every event.
        loadImages("ui", uiImages, 22);
        for (i = 0; i < 2; i++)
        {
            // bodyTable holds the body number plus one, and 0 marks an empty slot. A skipped slot
            // keeps its previous images and bodyIds.
            if (bodyTable[gameState.eventId][i] == 0)
                continue;
            bodyImages[i] = loadImage("body", normalizeFrame(bodyTable[gameState.eventId][i] - 1));
            // Body 0 maps to face 0, 1 to 3 to face 1, then each pair up to 11 shares a face.
            // Above 11 the face is body minus 6. Example: table value 13, body 12, face 6.
            if (bodyTable[gameState.eventId][i] - 1 == 0)
                faceImages[i] = loadImage("face", 0);
            else if (bodyTable[gameState.eventId][i] - 1 >= 1 && bodyTable[gameState.eventId][i] - 1 <= 3)
                faceImages[i] = loadImage("face", 1);
            else if (bodyTable[gameState.eventId][i] - 1 >= 4 && bodyTable[gameState.eventId][i] - 1 <= 5)
                faceImages[i] = loadImage("face", 2);
            else if (bodyTable[gameState.eventId][i] - 1 >= 6 && bodyTable[gameState.eventId][i] - 1 <= 7)
                faceImages[i] = loadImage("face", 3);
            else if (bodyTable[gameState.eventId][i] - 1 >= 8 && bodyTable[gameState.eventId][i] - 1 <= 9)
                faceImages[i] = loadImage("face", 4);
            else if (bodyTable[gameState.eventId][i] - 1 >= 10 && bodyTable[gameState.eventId][i] - 1 <= 11)
                faceImages[i] = loadImage("face", 5);
            else
                faceImages[i] = loadImage("face", bodyTable[gameState.eventId][i] - 7);
            // bodyIds keeps the one-based table value, not the body number.
            bodyIds[i] = bodyTable[gameState.eventId][i];
        }

        // An openingTrack of 99 means no track. Otherwise the track is marked heard, with a save
        // only the first time.
        if (gameState.openingTrack != 99)
        {
            selectedIndex = gameState.openingTrack;
            if (progress.musicFlags[selectedIndex] == 0)
            {
                progress.musicFlags[selectedIndex] = 1;
                saveSettings();
            }
            frameCounter = 1;
        } else
        {
            frameCounter = 0;
            pendingAction = -1;
        }
        screenState = 13;
        talkEntryIndex = -1;
        delay = 280;
        waitCounter = 0;
        mode = 0;
    }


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
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
            System.out.println("Read File Error!");
        }
        return data;
    }


    public final void checkSave(int index) {
        // animFrame becomes 9 when the slot has no readable record and 8 when it has one.
        if (readRecord(new StringBuffer().append("secret").append(index).append(".sav").toString()) == null) {
            animFrame = 9;
        } else {
            animFrame = 8;
        }
    }


    public final void loadGame(int index) {
        int i = 0;
        int j = 0;
        byte data[]=null;
        int idx = 0;
        if ((data = readRecord(new StringBuffer().append("secret").append(index).append(".sav").toString())) != null) {
            // unpackInt ORs into its first argument, so each field is set to 0 just before the
            // call. Without that reset, bits from the old value would merge into the loaded one.
            screenState = 0;
            screenState = unpackInt(screenState, data, 0);
            stackSize = 0;
            stackSize = unpackInt(stackSize, data, 4);

            for (idx = 0; idx < 10; idx++) {
                stack[idx] = 0;
                stack[idx] = unpackInt(stack[idx],data, 8 + idx * 4);
            }

            gameState.eventId = 0;
            gameState.eventId = unpackInt(gameState.eventId, data, 48);
            entryIndex = 0;
            entryIndex = unpackInt(entryIndex,data, 52);
            talkKind = 0;
            talkKind = unpackInt(talkKind,data, 56);
            talkId = 0;
            talkId = unpackInt(talkId, data, 60);
            talkEntryIndex = 0;
            talkEntryIndex = unpackInt(talkEntryIndex, data, 64);

            // Offsets must match saveGame exactly. 188+idx*4-120 starts at 68, just after
            // talkEntryIndex at 64. The 700 ints end at 2867, and each later block starts where the
            // previous one ended: storyFlags at 2868, affection at 2972, itemFlags at 2992.
            for (idx = 0; idx < 700; idx++) {
                eventFlags[idx] = 0;
                eventFlags[idx] = unpackInt(eventFlags[idx],data,188+idx*4-120);
            }

            for (idx = 0; idx < 26; idx++) {
                storyFlags[idx] = 0;
                storyFlags[idx] = unpackInt(storyFlags[idx],data, 2988 +idx*4 - 120);
            }

            for (idx = 0; idx < 5; idx++) {
                affection[idx] = 0;
                affection[idx] = unpackInt(affection[idx],data, 3092 + idx*4 - 120);
            }

            for (idx = 0; idx < 100; idx++) {
                itemFlags[idx] = 0;
                itemFlags[idx] = unpackInt(itemFlags[idx],data, 3112 + idx*4 - 120);

            }

             // idx is incremented after use, so the first pair lands at 3512-120 = 3392, right
             // after itemFlags. Each 350x2 table takes 2800 bytes: bodyTable at 3392, faceTable at 6192,
             // placeTable at 8992, ending just before bodyIds at 11792.
             idx = 0;
            for (i = 0; i < 350; i++) {
                for (j = 0; j < 2; j++) {
                    bodyTable[i][j] = 0;
                    bodyTable[i][j] = unpackInt(bodyTable[i][j],data, 3512 + idx*4 - 120);
                    idx++;
                }
            }
            idx=0;
            for (i = 0; i < 350; i++) {
                for (j = 0; j < 2; j++) {
                    faceTable[i][j] = 0;
                    faceTable[i][j] = unpackInt(faceTable[i][j],data,6312+idx*4 - 120);
                    idx++;
                }
            }
            idx=0;
            for (i = 0; i < 350; i++) {
                for (j = 0; j < 2; j++) {
                    placeTable[i][j] = 0;
                    placeTable[i][j] = unpackInt(placeTable[i][j],data, 9112 +idx*4 - 120);
                    idx++;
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
                | (discPos[a] & (1 << 8) - 1)
                | ((discPos[a + 1] & (1 << 8) - 1) << 8)
                | ((discPos[a + 2] & (1 << 8) - 1) << 16)
                | ((discPos[a + 3] & (1 << 8) - 1) << 24));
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
        packInt(gameState.eventId, saveFile, 48);
        packInt(entryIndex, saveFile, 52);
        packInt(talkKind, saveFile, 56);
        packInt(talkId, saveFile, 60);
        packInt(talkEntryIndex, saveFile, 64);
        for (int i = 0; i < 700; i++) {
            packInt(eventFlags[i], saveFile, 188+i*4-120);

        }
        for (int i = 0; i < 26; i++) {
            packInt(storyFlags[i], saveFile, 2988 +i*4 - 120);

        }
        for (int i = 0; i < 5; i++) {
            packInt(affection[i], saveFile, 3092+i*4 - 120);

        }
        for (int i = 0; i < 100; i++) {
            packInt(itemFlags[i], saveFile, 3112+i*4 - 120);

        }

        // tmp is incremented after use to mirror loadGame, so bodyTable starts at 3392.
        tmp = 0;
        for (int i = 0; i < 350; i++) {
            for (int j = 0; j < 2; j++) {
                packInt(bodyTable[i][j], saveFile, 3512 +tmp*4 - 120);
                tmp++;
            }
        }

        tmp = 0;

        for (int i = 0; i < 350; i++) {
            for (int j = 0; j < 2; j++) {
                packInt(faceTable[i][j], saveFile, 6312 +tmp*4 - 120);
                tmp++;
            }
        }
        tmp = 0;
        for (int i = 0; i < 350; i++) {
            for (int j = 0; j < 2; j++) {
                packInt(placeTable[i][j], saveFile, 9112 +tmp*4 - 120);
                tmp++;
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
        // Needs items, itemNames and itemTable with at least 100 entries each, and every
        // itemTable row must hold at least six values.
        for (int i=0;i<100;i++)
        {                        
            // The item's name.
            items[i].name=itemNames[i];
            items[i].id=itemTable[i][0];
            items[i].imageIndex=itemTable[i][1];
            items[i].option0Talk=itemTable[i][2];
            items[i].option0AltTalk=itemTable[i][3];
            items[i].option1Talk=itemTable[i][4];
            items[i].option1AltTalk=itemTable[i][5];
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
        return (discPos[a + 3] & (1 << 8) - 1) << 24
                | (discPos[a + 2] & (1 << 8) - 1) << 16
                | (discPos[a + 1] & (1 << 8) - 1) << 8
                | (discPos[a + 0] & (1 << 8) - 1);
    }


    public final short readShort(byte discPos[], int a) {
        // The cast makes the result signed: bytes FF 7F read as 32767, and FF FF as -1.
        return (short) ((discPos[a + 1] & 0xFF) << 8
                | (discPos[a + 0] & 0xFF));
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
        if (progress.frameDelay == 40 || progress.frameDelay == 70)
        {
            // The cast applies to elapsedTime before the division.
            return (int) elapsedTime / 3 % total;
        }
        if (progress.frameDelay == 90 || progress.frameDelay == 110) {
            return (int) elapsedTime / 2 % total;
        }
        return (int) elapsedTime % total;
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
            // An empty stack reports 36 rather than failing.
            return 36;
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
        long divtoday = today / 86400000L;
        int year = 1970;

        int month[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        long remain = divtoday;
        while (year < 3000) {
            if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) {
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

        if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) {
            febdays = 29;
        } else {
            febdays = 28;
        }
        month[1] = febdays;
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


// Runs the current script command and, for commands that finish at once, moves on to the next one.
public final void runTalkScript() {
    // talkRecord.entryCount serves as the command count. An index past the last command is pulled back to
    // it, and nothing runs on this call.
    if (talkEntryIndex > talkRecord.entryCount - 1) {
        talkEntryIndex = talkRecord.entryCount - 1;
        return;
    }
    // animPhase counts down by one per call. Phase 0 loads SOUND_LENGTHS[n] / textSpeed (integer
    // division, so textSpeed must not be 0), and phase 1 moves to the next mode: 5 to 6 to 7, 8 to
    // 9, then 0 or 1. A table value of 30 at textSpeed 3 lasts 10 calls, or 13 in modes 6, 9 and
    // 7. The command dispatch below still runs in the same call.
    if (mode == 5 || mode == 8) {
        if (animPhase == 0) {
            playSound(25, false);
            animPhase = (SOUND_LENGTHS[25]) / progress.frameDelay;
        } else if (animPhase == 1) {
            if (mode == 5) {
                mode = 6;
            } else {
                mode = 9;
            }
        }
        animPhase--;
    } else if (mode == 6 || mode == 9) {
        if (animPhase == 0) {
            playSound(26, false);
            animPhase = (SOUND_LENGTHS[26]) / progress.frameDelay + 3;
        } else if (animPhase == 1) {
            if (mode == 6) {
                mode = 7;
            } else if (entries[entryIndex].id == 2) {
                mode = 1;
            } else {
                mode = 0;
            }
        }
        animPhase--;
    } else if (mode == 7) {
        if (animPhase == 0) {
            playSound(35, false);
            animPhase = (SOUND_LENGTHS[35]) / progress.frameDelay + 3;
        } else if (animPhase == 1) {
            if (talkEntries[talkEntryIndex].id == 2) {
                mode = 1;
            } else {
                mode = 0;
            }
        }
        animPhase--;
    }
    if (talkEntries[talkEntryIndex].id == 4) {
        if (mode != 99) {
            stopSound();
        }
        eventFlags[gameState.eventId] = 1;
        playEventId = talkEntries[talkEntryIndex].flags;
        // stack[stackSize - 2] is the entry below the top, so at least two entries must be on the
        // stack here. A 24 there, or an event id below 33, skips the location comparison.
        if (stack[stackSize - 2] == 24 || gameState.eventId < 33) {
            if (progress.travelMode == 0 && stack[stackSize - 2] != 24) {
                animPhase = 0;
                actionIndex = nextRandom(5);
                screenState = 26;
                return;
            } else {
                if (stack[stackSize - 2] != 24) {
                    resetState();
                    applyEvent(playEventId);
                    screenState = 13;
                    if (gameState.openingTrack != 99) {
                        pendingAction = 2;
                    }
                } else {
                    resetState();
                    applyEvent(playEventId);
                    screenState = 13;
                    if (gameState.openingTrack != 99) {
                        pendingAction = 2;
                    }
                }
            }
        } else {
            // Compare the target event's location with the current one
            animPhase = gameState.eventId;
            loadEvent(playEventId);
            animIndex = gameState.year;
            scrollRow = gameState.monthIndex;
            scrollOffset = gameState.dayIndex;
            boxCursor = gameState.weekday;
            loadEvent(animPhase);
            if (animIndex != gameState.year || scrollRow != gameState.monthIndex || scrollOffset != gameState.dayIndex) {
                animPhase = 0;
                actionIndex = nextRandom(5);
                screenState = 26;
                delay = 10;
            } else if (progress.travelMode == 0) {
                animPhase = 0;
                actionIndex = nextRandom(5);
                screenState = 26;
            } else {
                resetState();
                applyEvent(playEventId);
                screenState = 13;
                if (gameState.openingTrack != 99) {
                    pendingAction = 2;
                }
            }
        }
        return;
    } else if (talkEntries[talkEntryIndex].id == 7) {
        if (talkEntries[talkEntryIndex].frameWidth == 0) {
            for (int i = 0; i < 2; i++) {
                // A posY of 3 stands for body 4 while storyFlags[0] is 1. The same substitution is
                // used wherever a slot is filled below.
                if (bodyIds[i] == ((talkEntries[talkEntryIndex].posY == 3 && storyFlags[0] == 1) ? 4 : talkEntries[talkEntryIndex].posY)) {
                    bodyTable[gameState.eventId][i] = 0;
                    placeTable[gameState.eventId][i] = 0;
                    bodyIds[i] = 0;
                    // Removing slot 0 while slot 1 is filled moves slot 1 down and reloads slot
                    // 0's images, so slot 1 is never filled while slot 0 is empty.
                    if (i == 0 && bodyIds[1] != 0) {
                        // Face index from frame f = body value - 1: 0 gives 0, 1-3 give 1, 4-5
                        // give 2, 6-7 give 3, 8-9 give 4, 10-11 give 5, and from 12 up f - 6. Body
                        // 13 (f = 12) therefore uses face 6.
                        bodyImages[0] = loadImage("body", normalizeFrame(bodyTable[gameState.eventId][1] - 1));
                        if (bodyTable[gameState.eventId][1] - 1 == 0) {
                            faceImages[0] = loadImage("face", 0);
                        } else if (bodyTable[gameState.eventId][1] - 1 >= 1 && bodyTable[gameState.eventId][1] - 1 <= 3) {
                            faceImages[0] = loadImage("face", 1);
                        } else if (bodyTable[gameState.eventId][1] - 1 >= 4 && bodyTable[gameState.eventId][1] - 1 <= 5) {
                            faceImages[0] = loadImage("face", 2);
                        } else if (bodyTable[gameState.eventId][1] - 1 >= 6 && bodyTable[gameState.eventId][1] - 1 <= 7) {
                            faceImages[0] = loadImage("face", 3);
                        } else if (bodyTable[gameState.eventId][1] - 1 >= 8 && bodyTable[gameState.eventId][1] - 1 <= 9) {
                            faceImages[0] = loadImage("face", 4);
                        } else if (bodyTable[gameState.eventId][1] - 1 >= 10 && bodyTable[gameState.eventId][1] - 1 <= 11) {
                            faceImages[0] = loadImage("face", 5);
                        } else {
                            faceImages[0] = loadImage("face", bodyTable[gameState.eventId][1] - 7);
                        }
                        // Move the second slot into the first
                        bodyTable[gameState.eventId][0] = bodyTable[gameState.eventId][1];
                        placeTable[gameState.eventId][0] = placeTable[gameState.eventId][1];
                        bodyIds[0] = bodyIds[1];
                        bodyTable[gameState.eventId][1] = 0;
                        placeTable[gameState.eventId][1] = 0;
                        bodyIds[1] = 0;
                    }
                    break;
                }
            }
        } else {
            // If the same body is already in slot 0, only its pose values change and the images
            // are kept. A different body replaces slot 0 and its images are reloaded.
            if (bodyIds[0] == ((talkEntries[talkEntryIndex].posY == 3 && storyFlags[0] == 1) ? 4 : talkEntries[talkEntryIndex].posY)) {
                if (talkEntries[talkEntryIndex].posY == 3 && storyFlags[0] == 1) {
                    bodyTable[gameState.eventId][0] = 4;
                    bodyIds[0] = 4;
                } else {
                    bodyIds[0] = talkEntries[talkEntryIndex].posY;
                    bodyTable[gameState.eventId][0] = (char) talkEntries[talkEntryIndex].posY;
                }
                faceTable[gameState.eventId][0] = (char) talkEntries[talkEntryIndex].frameHeight;
                placeTable[gameState.eventId][0] = (char) talkEntries[talkEntryIndex].frameWidth;
            } else {
                if (talkEntries[talkEntryIndex].posY == 3 && storyFlags[0] == 1) {
                    bodyIds[0] = 4;
                    bodyTable[gameState.eventId][0] = 4;
                } else {
                    bodyIds[0] = talkEntries[talkEntryIndex].posY;
                    bodyTable[gameState.eventId][0] = (char) talkEntries[talkEntryIndex].posY;
                }
                faceTable[gameState.eventId][0] = talkEntries[talkEntryIndex].frameHeight;
                placeTable[gameState.eventId][0] = (char) talkEntries[talkEntryIndex].frameWidth;
                bodyImages[0] = loadImage("body", normalizeFrame(bodyTable[gameState.eventId][0] - 1));
                if (bodyTable[gameState.eventId][0] - 1 == 0) {
                    faceImages[0] = loadImage("face", 0);
                } else if (bodyTable[gameState.eventId][0] - 1 >= 1 && bodyTable[gameState.eventId][0] - 1 <= 3) {
                    faceImages[0] = loadImage("face", 1);
                } else if (bodyTable[gameState.eventId][0] - 1 >= 4 && bodyTable[gameState.eventId][0] - 1 <= 5) {
                    faceImages[0] = loadImage("face", 2);
                } else if (bodyTable[gameState.eventId][0] - 1 >= 6 && bodyTable[gameState.eventId][0] - 1 <= 7) {
                    faceImages[0] = loadImage("face", 3);
                } else if (bodyTable[gameState.eventId][0] - 1 >= 8 && bodyTable[gameState.eventId][0] - 1 <= 9) {
                    faceImages[0] = loadImage("face", 4);
                } else if (bodyTable[gameState.eventId][0] - 1 >= 10 && bodyTable[gameState.eventId][0] - 1 <= 11) {
                    faceImages[0] = loadImage("face", 5);
                } else {
                    faceImages[0] = loadImage("face", bodyTable[gameState.eventId][0] - 7);
                }
            }
        }
        talkEntryIndex++;
        runTalkScript();
    } else if (talkEntries[talkEntryIndex].id == 6) {
        mapType = talkEntries[talkEntryIndex].frameWidth;
        cgIndex = talkEntries[talkEntryIndex].posY;
        // storyFlags[18] makes blinkFrame2 reset only on entering a type-6 command, not on each repeat
        // while it is showing.
        if (storyFlags[18] == 0 && mapType == 6) {
            blinkFrame2 = 0;
            storyFlags[18] = 1;
        }
        // Type 5 moves talkEntryIndex on but waits for the next call to run the next command. Type 6
        // stays on this command until blinkFrame2 reaches 20.
        if (mapType == 1) {
            cgImage = loadImage("cg", cgIndex);
            progress.cgFlags[cgIndex] = 1;
            saveSettings();
        } else if (mapType == 5) {
            mapImage2 = loadImage("map", remapIndex(gameState.overlayMapId));
        } else if (mapType == 6) {
            if (blinkFrame2 == 0) {
                mapImage2 = loadImage("map", remapIndex(gameState.overlayMapId));
            }
            if (blinkFrame2 == 20) {
                storyFlags[18] = 0;
                mapType = 0;
                cgIndex = 0;
                talkEntryIndex++;
                runTalkScript();
                return;
            }
        }
        if (talkEntryIndex < talkRecord.entryCount) {
            if (mapType != 6) {
                talkEntryIndex++;
                if (mapType != 5) {
                    runTalkScript();
                }
            }
            return;
        }
    } else if (talkEntries[talkEntryIndex].id == 2) {
        // A text line does not advance talkEntryIndex. In mode 0 outside screen 15, posX 27 and 26
        // start the mode 5 and mode 8 sequences, 28, 29 and 1 play nothing, and any other value
        // plays sound 20 + posX.
        charOffset = labels[lineIndex].length() - charBase;
        if (screenState != 15) {
            if (mode == 0) {
                if (talkEntries[talkEntryIndex].posX == 27) {
                    mode = 5;
                    animPhase = 0;
                } else if (talkEntries[talkEntryIndex].posX == 26) {
                    mode = 8;
                    animPhase = 0;
                } else if (talkEntries[talkEntryIndex].posX != 29 && talkEntries[talkEntryIndex].posX != 28 && talkEntries[talkEntryIndex].posX != 1) {
                    playSound(20 + talkEntries[talkEntryIndex].posX, false);
                    mode = 1;
                }
            }
        }
    } else if (talkEntries[talkEntryIndex].id == 8) {
        // Keeps the highest value given for this event; a lower one never overwrites it. The 350
        // offset keeps these apart from the eventFlags[eventId] entries.
        if (eventFlags[350 + gameState.eventId] < talkEntries[talkEntryIndex].flags) {
            eventFlags[350 + gameState.eventId] = talkEntries[talkEntryIndex].flags;
        }
        talkEntryIndex++;
        runTalkScript();
    } else if (talkEntries[talkEntryIndex].id == 9) {
        if (itemFlags[entries[entryIndex].posX + menuIndex] == 1 && peekValue() == 16 && scrollRow != 101) {
            talkEntryIndex++;
            scrollRow = 0;
            runTalkScript();
        } else {
            // The search stops at the first empty slot, so held items must stay packed at the
            // front with no gaps. If all 20 slots are taken and the item is not among them,
            // talkEntryIndex does not advance and this command runs again on the next call.
            for (int i = 0; i < 20; i++) {
                if (actions[i] == talkEntries[talkEntryIndex].flags) {
                    talkEntryIndex++;
                    runTalkScript();
                    break;
                } else if (actions[i] < 0) {
                    actions[i] = talkEntries[talkEntryIndex].flags;
                    for (int j = 0; j < 10; j++) {
                        if (stack[j] == 19) {
                            for (int k = 0; k < 20; k++) {
                                if (actions[k] == talkEntries[talkEntryIndex].flags) {
                                    itemIcons[k] = loadImage("items", items[actions[k]].imageIndex);
                                    itemBadges[k] = loadImage("itemb", items[actions[k]].imageIndex);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    talkEntryIndex++;
                    runTalkScript();
                    break;
                }
            }
        }
    } else if (talkEntries[talkEntryIndex].id == 20) {
        pushValue();
        itemBadges[10] = loadImage("itemb", items[talkEntries[talkEntryIndex].flags].imageIndex);
        boxCursor = 244;
        screenState = 31;
    } else if (talkEntries[talkEntryIndex].id == 21) {
        popValue();
        boxCursor = 84;
        screenState = 32;
        // Needs at least two stack entries after the pop.
        if (stack[stackSize - 2] == 16) {
            itemFlags[entries[entryIndex].posX + menuIndex] = 1;
        }
    } else if (talkEntries[talkEntryIndex].id == 10) {
        for (int i = 0; i < 20; i++) {
            // A flags value of 99 empties every slot instead of removing one item.
            if (talkEntries[talkEntryIndex].flags == 99) {
                if (actions[i] >= 0) {
                    actions[i] = -1;
                }
            } else if (actions[i] == talkEntries[talkEntryIndex].flags) {
                actions[i] = -1;
                // Close the gap left by the removed item
                for (int j = 0; j < 19; j++) {
                    if (actions[j] < 0 && actions[j + 1] >= 0) {
                        itemIcons[j] = loadImage("items", items[actions[j + 1]].imageIndex);
                        itemBadges[j] = loadImage("itemb", items[actions[j + 1]].imageIndex);
                        actions[j] = actions[j + 1];
                        actions[j + 1] = -1;
                    }
                }
                break;
            }
        }
        talkEntryIndex++;
        runTalkScript();
    } else if (talkEntries[talkEntryIndex].id == 11) {
        mapImage = loadImage("map", remapIndex(gameState.areaId));
        // A 28 already on top is not pushed again.
        if (peekValue() != 28) {
            pushValue();
        }
        screenState = 17;
        if (talkEntries[talkEntryIndex].flags == 0) {
            // bgmId 99 means no track is started.
            if (gameState.bgmId != 99) {
                pendingAction = -1;
                selectedIndex = gameState.bgmId;
                playSound(selectedIndex, true);
            }
        } else {
            pendingAction = -1;
        }
        talkEntryIndex++;
        runTalkScript();
    } else if (talkEntries[talkEntryIndex].id == 12) {
        // Only a delay of exactly 280 loads the overlay and pushes the screen. Any other value
        // above 10 alternates the screens without either step.
        if (delay == 280) {
            animPhase = 1;
            mapImage2 = loadImage("map", remapIndex(gameState.overlayMapId));
        }
        // Starting at 280, delay takes the values 280, 260, ..., 20. That is fourteen calls
        // alternating screens 24 and 17, seven each, before the script moves on.
        if (delay > 10) {
            if (animPhase == 1) {
                screenState = 24;
                if (delay == 280) {
                    pushValue();
                }
                animPhase = 0;
            } else if (animPhase == 0) {
                screenState = 17;
                animPhase = 1;
            }
            delay -= 20;
            return;
        } else {
            animPhase = 0;
            talkEntryIndex++;
            runTalkScript();
        }
    } else if (talkEntries[talkEntryIndex].id == 24) {
        if (animPhase == 0) {
            mapType = 0;
            cgIndex = 0;
            screenState = 17;
            pushValue();
            mapImage2 = loadImage("map", 35);
            if (animFrame != 0) {
                checkSave(scrollRow);
                if (animFrame == 8) {
                    loadGame(scrollRow);
                    animPhase = 0;
                    dirty = true;
                }
            }
            screenState = 40;
        }
    } else if (talkEntries[talkEntryIndex].id == 13) {
        stopSound();
        // Drops every stack entry above the first 19 found. If there is no 19 in the first 20
        // entries, nothing changes and the command is not consumed.
        for (int i = 0; i < 20; i++) {
            if (stack[i] == 19) {
                if (screenState == 22 || screenState == 17) {
                    mapImage = loadImage("map", remapIndex(gameState.areaId));
                    for (int j = 0; j < 20; j++) {
                        if (actions[j] >= 0) {
                            itemIcons[j] = loadImage("items", items[actions[j]].imageIndex);
                            itemBadges[j] = loadImage("itemb", items[actions[j]].imageIndex);
                        }
                    }
                    // Because slots are packed, a filled slot 4 means at least five items
                    // (menuIndex 2) and a filled slot 3 means exactly four (1). Fewer gives 0.
                    if (actions[4] >= 0)  {
                        menuIndex = 2;
                    } else if (actions[3] >= 0) {
                        menuIndex = 1;
                    } else {
                        menuIndex = 0;
                    }
                }
                screenState = stack[i];
                stackSize = i;
                animFrame = 0;
                // The last two commands are never run from here.
                if (talkEntryIndex < talkRecord.entryCount - 2) {
                    talkEntryIndex++;
                    runTalkScript();
                }
                break;
            }
        }
    } else if (talkEntries[talkEntryIndex].id == 15) {
        storyFlags[talkEntries[talkEntryIndex].posX] = talkEntries[talkEntryIndex].flags;
        talkEntryIndex++;
        runTalkScript();
    } else if (talkEntries[talkEntryIndex].id == 16) {
        busyTimer = 7;
        if (itemFlags[entries[entryIndex].posX + menuIndex] == 1 && peekValue() == 16 && gameState.eventId != 234) {
            stopSound();
            popupImages[12] = loadImage("popmenu", 12);
            popupImages[13] = loadImage("popmenu", 13);
            popupImages[15] = loadImage("popmenu", 15);
            popupImages[32] = loadImage("popmenu", 32);
            popupImages[34] = loadImage("popmenu", 34);
            popupImages[55] = loadImage("popmenu", 55);
            popupImages[56] = loadImage("popmenu", 56);
            screenState = peekValue();
            popValue();
            if (entries[entryIndex].posX != 0) {
                // The count recorded by command 8 adds topics: posX 40, flags 2 and a stored 1
                // fill topics 0..2 from TOPIC_TEXTS[40..42].
                for (int i = 0; i < (entries[entryIndex].flags + eventFlags[350 + gameState.eventId]); i++) {
                    topics[i].chars = TOPIC_TEXTS[i + entries[entryIndex].posX].toCharArray();
                    topics[i].talkId = TOPIC_TALKS[i + entries[entryIndex].posX];
                }
            }
            lineIndex = 0;
            charOffset = 0;
            itemFlags[entries[entryIndex].posX + menuIndex] = 1;
            return;
        } else {
            playSound(51, false);
            if (peekValue() == 16 && talkEntryIndex >= talkRecord.entryCount - 1) {
                itemFlags[entries[entryIndex].posX + menuIndex] = 1;
            }
            screenState = 25;
            animIndex = talkEntries[talkEntryIndex].posY;
            scrollOffset = talkEntries[talkEntryIndex].frameWidth;
            for (int i = 12; i <= 13; i++) {
                popupImages[i] = loadImage("popmenu", i);
            }
            for (int i = 55; i <= 57; i++) {
                popupImages[i] = loadImage("popmenu", i);
            }
            animPhase = 0;
            scrollRow = 101;
        }
    } else if (talkEntries[talkEntryIndex].id == 17) {
        affection[talkEntries[talkEntryIndex].posX] += talkEntries[talkEntryIndex].flags;
        talkEntryIndex++;
        runTalkScript();
    } else if (talkEntries[talkEntryIndex].id == 22) {
        progress.cgFlags[talkEntries[talkEntryIndex].flags] = 1;
        saveSettings();
        talkEntryIndex++;
        runTalkScript();
    } else if (talkEntries[talkEntryIndex].id == 18) {
        popupImages[18] = loadImage("popmenu", 18);
        popupImages[32] = loadImage("popmenu", 32);
        screenState = 21;
        animPhase = 0;
    } else if (talkEntries[talkEntryIndex].id == 19) {
        loadGame(5);
        resetState();
        applyEvent(playEventId);
        screenState = 13;
        // entryIndex is set one below the event's start entry.
        entryIndex = gameState.entryCount - 1;
        return;
    } else if (talkEntries[talkEntryIndex].id == 14) {
        // Only the first ten stack entries are searched. The next command runs from here only if
        // it is not the last.
        for (int i = 0; i < 10; i++) {
            if (stack[i] == 18) {
                screenState = stack[i];
                stackSize = i;
                break;
            }
        }
        talkEntryIndex++;
        if (talkEntryIndex > talkRecord.entryCount - 1) {
            return;
        }
        if (talkEntryIndex < talkRecord.entryCount - 1) {
            runTalkScript();
        }
    } else if (talkEntries[talkEntryIndex].id == 25) {
        // While actionIndex is 999, music commands are held and not consumed.
        if (actionIndex == 999) {
            return;
        }
        if (talkEntries[talkEntryIndex].flags == 9 ||
                talkEntries[talkEntryIndex].flags == 8 ||
                talkEntries[talkEntryIndex].flags == 0) {
            if (talkEntries[talkEntryIndex].flags == 9) {
                pendingAction = -1;
            } else if (talkEntries[talkEntryIndex].flags == 8) {
                frameCounter = 1;
                pendingAction = 2;
            } else {
                frameCounter = 0;
                stopSound();
            }
            talkEntryIndex++;
            runTalkScript();
            return;
        } else {
            // Only tracks 0..19 are recorded, and settings are saved only the first time each one
            // is heard.
            if (talkEntries[talkEntryIndex].posX <= 19 && talkEntries[talkEntryIndex].flags != 0) {
                selectedIndex = talkEntries[talkEntryIndex].posX;
                if (progress.musicFlags[selectedIndex] == 0) {
                    progress.musicFlags[selectedIndex] = 1;
                    saveSettings();
                }
            }
            // 1 loops and sets frameCounter, 2 plays once and clears it, 3 plays once and leaves
            // it. Other values play nothing but still advance.
            if (talkEntries[talkEntryIndex].flags == 1) {
                playSound(talkEntries[talkEntryIndex].posX, true);
                frameCounter = 1;
            } else if (talkEntries[talkEntryIndex].flags == 2) {
                playSound(talkEntries[talkEntryIndex].posX, false);
                frameCounter = 0;
            } else if (talkEntries[talkEntryIndex].flags == 3) {
                playSound(talkEntries[talkEntryIndex].posX, false);
            }
            talkEntryIndex++;
            runTalkScript();
            return;
        }
    } else if (talkEntries[talkEntryIndex].id == 26) {
        talkEntryIndex++;
        runTalkScript();
        return;
    } else if (talkEntries[talkEntryIndex].id == 27) {
        // Jump forward when the flag has the given value
        if (storyFlags[talkEntries[talkEntryIndex].posX] == talkEntries[talkEntryIndex].posY) {
            talkEntryIndex += talkEntries[talkEntryIndex].flags;
        } else {
            talkEntryIndex++;
        }
        runTalkScript();
        return;
    } else if (talkEntries[talkEntryIndex].id == 28) {
        // Jump forward when the counter has reached the given value
        if (affection[talkEntries[talkEntryIndex].posX] >= talkEntries[talkEntryIndex].posY) {
            talkEntryIndex += talkEntries[talkEntryIndex].flags;
        } else {
            talkEntryIndex++;
        }
        runTalkScript();
        return;
    }
    // Commands that do talkEntryIndex++ and a nested runTalkScript without returning (7, 8, 9, 10, 15, 17,
    // 22) also reach this point once the nested call comes back. The text start below can
    // therefore run once per nesting level, each time at the talkEntryIndex left by the deeper calls.
    if (progress.captionMode == 1) {
        // A null caption keeps the earlier charOffset.
        if (captions[lineIndex] != null) {
            charOffset = captions[lineIndex].length() - charBase;
        }
    }
    // cursor2 values outside 0..3 start nothing.
    if (cursor2 == 0 || cursor2 == 2) {
        startEvent("map", talkEntries[talkEntryIndex].flags, 210);
    } else if (cursor2 == 1) {
        startEvent("talk", talkEntries[talkEntryIndex].flags, 210);
    } else if (cursor2 == 3) {
        startEvent("item", talkEntries[talkEntryIndex].flags, 210);
    }
}


    /**
     * Runs the current event script starting at entries[entryIndex]. Commands that finish at once
     * advance entryIndex and call this method again, so a run of such commands is handled in one call,
     * with one stack frame per command. Commands that wait return and are resumed on a later call.
     */
    public final void runEventScript()
    {
        // An event already marked done in eventFlags skips straight to its last command.
        if (eventFlags[gameState.eventId] == 1)
        {
            entryIndex = gameState.entryCount - 1;
            busyTimer = 7;
        }
        if (mode == 5 || mode == 8)
        {
            if (animPhase == 0)
            {
                playSound(25, false);
                animPhase = SOUND_LENGTHS[25] / progress.frameDelay;
            }
            else if (animPhase == 1)
            {
                if (mode == 5)
                    mode = 6;
                else
                    mode = 9;
            }
            // animPhase is decremented after the switch as well. On the call that sees 1, the mode
            // changes and animPhase drops to 0, so the next call starts the next stage's sound. A
            // stage lasts SOUND_LENGTHS[n] / frameTime calls, e.g. 1000 / 50 = 20. frameTime must
            // not be 0.
            animPhase--;
        }
        else
        if (mode == 6 || mode == 9)
        {
            if (animPhase == 0)
            {
                playSound(26, false);
                animPhase = SOUND_LENGTHS[26] / progress.frameDelay;
            }
            else if (animPhase == 1)
            {
                if (mode == 6)
                    mode = 7;
                else
                if (entries[entryIndex].id == 2)
                    mode = 1;
                else
                    mode = 0;
            }
            animPhase--;
        }
        else
        if (mode == 7)
        {
            if (animPhase == 0)
            {
                playSound(35, false);
                animPhase = SOUND_LENGTHS[35] / progress.frameDelay;
            }
            else if (animPhase == 1)
            {
                if (entries[entryIndex].id == 2)
                    mode = 1;
                else
                    mode = 0;
            }
            animPhase--;
        }
        if (entries[entryIndex].id == 4)
        {
            stopSound();
            eventFlags[gameState.eventId] = 1;
            playEventId = entries[entryIndex].flags;
            // Events 145 and 0 with correctCount at 0 stop here on screen 57 instead of moving to
            // playEventId. eventFlags has already been set for the event.
            if ((gameState.eventId == 145 || gameState.eventId == 0) && correctCount == 0)
            {
                animPhase = 0;
                pushValue();
                screenState = 57;
                return;
            }
            // Command 4 does not wait on actionIndex 999; it moves the value to 100 instead.
            if (actionIndex == 999) {
                actionIndex = 100;
            }
            // The scene comparison only runs when neither of the top two stack values is 24 and
            // the event id is at least 33. With fewer than two stack values, control falls through
            // to the direct switch at the end.
            if (stackSize >= 2 && stack[stackSize - 2] != 24 && peekValue() != 24 && gameState.eventId >= 33)
            {
                // animPhase holds the current event id while loadEvent(playEventId) overwrites
                // gameState. The second loadEvent must come after the scene fields are copied, or
                // the test below would compare the target with itself.
                animPhase = gameState.eventId;
                // compare the scene of the target event with the current one
                loadEvent(playEventId);
                animIndex = gameState.year;
                scrollRow = gameState.monthIndex;
                scrollOffset = gameState.dayIndex;
                boxCursor = gameState.weekday;
                loadEvent(animPhase);
                // A different scene goes through screen 26 with a delay of 10. The same scene also
                // goes through screen 26 when playMode is 0; otherwise the next event is applied
                // directly.
                if (animIndex != gameState.year || scrollRow != gameState.monthIndex || scrollOffset != gameState.dayIndex)
                {
                    animPhase = 0;
                    actionIndex = nextRandom(5);
                    screenState = 26;
                    delay = 10;
                } else
                if (progress.travelMode == 0)
                {
                    animPhase = 0;
                    actionIndex = nextRandom(5);
                    screenState = 26;
                } else
                {
                    resetState();
                    applyEvent(playEventId);
                    screenState = 13;
                    // A bgmState of 99 leaves pendingAction unchanged.
                    if (gameState.openingTrack != 99)
                        pendingAction = 2;
                }
            } else
            if (progress.travelMode == 0 && stackSize >= 2 && stack[stackSize - 2] != 24 && peekValue() != 24)
            {
                animPhase = 0;
                actionIndex = nextRandom(5);
                screenState = 26;
            } else
            if (progress.travelMode == 1 && stackSize >= 2 && stack[stackSize - 2] != 24 && peekValue() != 24)
            {
                resetState();
                applyEvent(playEventId);
                screenState = 13;
                if (gameState.openingTrack != 99)
                    pendingAction = 2;
            } else
            {
                resetState();
                applyEvent(playEventId);
                screenState = 13;
                if (gameState.openingTrack != 99)
                    pendingAction = 2;
            }
        } else
        if (entries[entryIndex].id == 7)
        {
            if (entries[entryIndex].frameWidth == 0)
            {
            for (int slot = 0; slot < 2; slot++)
                {
                    short bodyId;
                    if (entries[entryIndex].posY == 3 && storyFlags[0] == 1)
                        bodyId = 4;
                    else
                        bodyId = entries[entryIndex].posY;
                    // posY 3 is read as body 4 whenever storyFlags[0] is 1, both here and when a body
                    // is shown.
                    if (bodyIds[slot] == bodyId)
                    {
                        bodyTable[gameState.eventId][slot] = 0;
                        placeTable[gameState.eventId][slot] = 0;
                        bodyIds[slot] = 0;
                        // When slot 0 is cleared and slot 1 is in use, slot 1 moves down, so an
                        // occupied slot 1 never sits beside an empty slot 0. Slot 0's images are
                        // reloaded for the moved body.
                        if (slot == 0 && bodyIds[1] != 0)
                        {
                            bodyImages[0] = loadImage("body", normalizeFrame(bodyTable[gameState.eventId][1] - 1));
                            // The face image is chosen from b = table value - 1. A b of 0 gives
                            // face 0, 1-3 give face 1, 4-5 face 2, 6-7 face 3, 8-9 face 4 and
                            // 10-11 face 5. Anything above uses b - 6, so a table value of 13
                            // gives face 6.
                            if (bodyTable[gameState.eventId][1] - 1 == 0)
                                faceImages[0] = loadImage("face", 0);
                            else
                            if (bodyTable[gameState.eventId][1] - 1 >= 1 && bodyTable[gameState.eventId][1] - 1 <= 3)
                                faceImages[0] = loadImage("face", 1);
                            else
                            if (bodyTable[gameState.eventId][1] - 1 >= 4 && bodyTable[gameState.eventId][1] - 1 <= 5)
                                faceImages[0] = loadImage("face", 2);
                            else
                            if (bodyTable[gameState.eventId][1] - 1 >= 6 && bodyTable[gameState.eventId][1] - 1 <= 7)
                                faceImages[0] = loadImage("face", 3);
                            else
                            if (bodyTable[gameState.eventId][1] - 1 >= 8 && bodyTable[gameState.eventId][1] - 1 <= 9)
                                faceImages[0] = loadImage("face", 4);
                            else
                            if (bodyTable[gameState.eventId][1] - 1 >= 10 && bodyTable[gameState.eventId][1] - 1 <= 11)
                                faceImages[0] = loadImage("face", 5);
                            else
                                faceImages[0] = loadImage("face", bodyTable[gameState.eventId][1] - 7);
                            bodyTable[gameState.eventId][0] = bodyTable[gameState.eventId][1];
                            bodyIds[0] = bodyIds[1];
                            placeTable[gameState.eventId][0] = placeTable[gameState.eventId][1];
                            bodyTable[gameState.eventId][1] = 0;
                            placeTable[gameState.eventId][1] = 0;
                            bodyIds[1] = 0;
                        }
                        break;
                    }
                }

            } else
            {
                // Showing a body always targets slot 0. If the same body is already there, only
                // its pose values change and no images are loaded.
                int slot = 0;
                short bodyId;
                if (entries[entryIndex].posY == 3 && storyFlags[0] == 1)
                    bodyId = 4;
                else
                    bodyId = entries[entryIndex].posY;
                if (bodyIds[slot] == bodyId)
                {
                    if (entries[entryIndex].posY == 3 && storyFlags[0] == 1) {
                        bodyTable[gameState.eventId][slot] = 4;
                    } else {
                        // The char cast keeps the low 16 bits as an unsigned value, so a negative
                        // posY would be stored as 65536 plus that value.
                        bodyTable[gameState.eventId][slot] = (char)entries[entryIndex].posY;
                    }
                    faceTable[gameState.eventId][slot] = entries[entryIndex].frameHeight;
                    placeTable[gameState.eventId][slot] = (char)entries[entryIndex].frameWidth;
                } else
                {
                    if (entries[entryIndex].posY == 3 && storyFlags[0] == 1) {
                        bodyTable[gameState.eventId][slot] = 4;
                        bodyIds[slot] = 4;
                    } else {
                        bodyTable[gameState.eventId][slot] = (char)entries[entryIndex].posY;
                        bodyIds[slot] = entries[entryIndex].posY;
                    }
                    faceTable[gameState.eventId][slot] = entries[entryIndex].frameHeight;
                    placeTable[gameState.eventId][slot] = (char)entries[entryIndex].frameWidth;
                    bodyImages[slot] = loadImage("body", normalizeFrame(bodyTable[gameState.eventId][slot] - 1));
                    if (bodyTable[gameState.eventId][slot] - 1 == 0)
                        faceImages[slot] = loadImage("face", 0);
                    else
                    if (bodyTable[gameState.eventId][slot] - 1 >= 1 && bodyTable[gameState.eventId][slot] - 1 <= 3)
                        faceImages[slot] = loadImage("face", 1);
                    else
                    if (bodyTable[gameState.eventId][slot] - 1 >= 4 && bodyTable[gameState.eventId][slot] - 1 <= 5)
                        faceImages[slot] = loadImage("face", 2);
                    else
                    if (bodyTable[gameState.eventId][slot] - 1 >= 6 && bodyTable[gameState.eventId][slot] - 1 <= 7)
                        faceImages[slot] = loadImage("face", 3);
                    else
                    if (bodyTable[gameState.eventId][slot] - 1 >= 8 && bodyTable[gameState.eventId][slot] - 1 <= 9)
                        faceImages[slot] = loadImage("face", 4);
                    else
                    if (bodyTable[gameState.eventId][slot] - 1 >= 10 && bodyTable[gameState.eventId][slot] - 1 <= 11)
                        faceImages[slot] = loadImage("face", 5);
                    else
                        faceImages[slot] = loadImage("face", bodyTable[gameState.eventId][slot] - 7);
                }
            }
            entryIndex++;
            runEventScript();
        } else
        if (entries[entryIndex].id == 5)
        {
            scrollRow = 0;
            eventFlags[gameState.eventId] = 1;
            loadAvatarText();
            cursor2 = 0;
            menuIndex = 0;
            animPhase = 0;
            busyTimer = 7;
            if (gameState.eventId == 213 || gameState.eventId == 238 || gameState.eventId == 239) {
                cursor2 = 4;
            }
            screenState = 14;
            // The event's music starts unless that track is already looping or musicId is 99. The
            // first time a track is played, it is marked in musicFlags and saved.
            if ((frameCounter != 1 || selectedIndex != gameState.bgmId) && gameState.bgmId != 99)
            {
                selectedIndex = gameState.bgmId;
                if (progress.musicFlags[selectedIndex] == 0)
                {
                    progress.musicFlags[selectedIndex] = 1;
                    saveSettings();
                }
                if (gameState.bgmId != 99)
                {
                    pendingAction = -1;
                    selectedIndex = gameState.bgmId;
                    playSound(selectedIndex, true);
                }
            }
        } else
          if (entries[entryIndex].id == 6)
          {
              mapType = entries[entryIndex].frameWidth;
              cgIndex = entries[entryIndex].posY;
              // storyFlags[18] latches the start of mode 6, so blinkFrame2 is reset once rather than
              // on every call.
              if (storyFlags[18] == 0 && mapType == 6)
              {
                  blinkFrame2 = 0;
                  storyFlags[18] = 1;
              }
              if (mapType == 1)
              {
                  // CG numbers 40 and 41 show map images instead. Only numbers below 40 are
                  // recorded in cgFlags.
                  if (cgIndex == 40)
                      cgImage = loadImage("map", 26);
                  else
                  if (cgIndex == 41) {
                      cgImage = loadImage("map", 24);
                  } else
                      cgImage = loadImage("cg", cgIndex);
                  if (cgIndex < 40) {
                      progress.cgFlags[cgIndex] = 1;
                      saveSettings();
                  }

              } else
              if (mapType == 5)
              {
              mapImage2 = loadImage("map", remapIndex(gameState.overlayMapId));

              } else
              if (mapType == 6)
              {
                  if (blinkFrame2 == 0)
                      mapImage2 = loadImage("map", remapIndex(gameState.overlayMapId));
                  if (blinkFrame2 == 20)
                  {
                      storyFlags[18] = 0;
                      mapType = 0;
                      cgIndex = 0;
                      entryIndex++;
                      runEventScript();
                      return;
                  }
              }
              // Mode 6 stays on this command until blinkFrame2 reaches 20. Other types advance
              // without recursing, so the next command runs on a later call.
              if (mapType != 6 && actionIndex != 999)
                  entryIndex++;

          } else
          if (entries[entryIndex].id == 9)
          {

              for (int slot = 0; slot < 20; slot++)
              {
                  // Because the list is packed, a held item is always met before the first empty
                  // slot, so it is not added twice. When all 20 slots hold other items, entryIndex is
                  // not advanced.
                  if (actions[slot] == entries[entryIndex].flags)
                  {
                      entryIndex++;
                  runEventScript();
                      break;
                  }
                  if (actions[slot] < 0)
                  {
                      actions[slot] = entries[entryIndex].flags;
                      entryIndex++;
                  runEventScript();
                      break;
                  }
              }

          } else
          if (entries[entryIndex].id == 20)
          {
              // With actionIndex at 999, commands guarded like this return without advancing
              // entryIndex, so the same command is tried again on a later call.
              if (actionIndex == 999)
                  return;

              pushValue();
              itemBadges[10] = loadImage("itemb", items[entries[entryIndex].flags].imageIndex);
              boxCursor = 244;
              screenState = 31;
              playSound(21, false);
          } else
          if (entries[entryIndex].id == 21)
          {
              if (actionIndex == 999)
                  return;

              popValue();
              boxCursor = 84;
              screenState = 32;
          } else
          if (entries[entryIndex].id == 10)
          {

              for (int slot = 0; slot < 20; slot++)
              {
                  // flags 99 empties every slot instead of removing one item. The item images are
                  // left as they were.
                  if (entries[entryIndex].flags == 99)
                  {
                      if (actions[slot] >= 0)
                          actions[slot] = -1;
                      continue;
                  }
                  if (actions[slot] != entries[entryIndex].flags)
                      continue;

                  actions[slot] = -1;
                  // close the gap left by the removed item
                  for (int pos = 0; pos < 19; pos++)
                      if (actions[pos] < 0 && actions[pos + 1] >= 0)
                      {
                          itemIcons[pos] = loadImage("items", items[actions[pos + 1]].imageIndex);
                          itemBadges[pos] = loadImage("itemb", items[actions[pos + 1]].imageIndex);
                          actions[pos] = actions[pos + 1];
                          actions[pos + 1] = -1;
                      }

                  break;
              }

              entryIndex++;
              runEventScript();
          } else

          if (entries[entryIndex].id == 15)
          {
              storyFlags[entries[entryIndex].posX] = entries[entryIndex].flags;
              entryIndex++;
              runEventScript();
          } else
          if (entries[entryIndex].id == 12)
          {
              if (actionIndex == 999)
                  return;

              // A delay of 280 marks the first call: the map is loaded and the stack is pushed
              // twice. Each later call alternates screens 24 and 13 and lowers delay by 20. From
              // 280 that gives 14 calls, and the 15th call, at 0, moves on.
              if (delay == 280)
              {
                  animPhase = 1;
              mapImage2 = loadImage("map", remapIndex(gameState.overlayMapId));

              }
              if (delay > 10)
              {
                  if (animPhase == 1)
                  {
                      if (delay == 280)
                          pushValue();
                      screenState = 24;
                      if (delay == 280)
                          pushValue();
                      animPhase = 0;
                  } else
                  if (animPhase == 0)
                  {
                      screenState = 13;
                      animPhase = 1;
                  }
                  delay -= 20;
                  return;
              }
              animPhase = 0;
              entryIndex++;
              runEventScript();
          } else

          if (entries[entryIndex].id == 24)
          {
              if (actionIndex == 999)
                  return;

              // Event 304 enters screen 40 even when animPhase is not 0.
              if (animPhase == 0 || gameState.eventId == 304)
              {
                  mapType = 0;
                  cgIndex = 0;
                  animPhase = 0;
                  screenState = 13;
                  pushValue();
              mapImage2 = loadImage("map", 35);
                  screenState = 40;
              }
          } else
          if (entries[entryIndex].id == 17)
          {
              affection[entries[entryIndex].posX] += entries[entryIndex].flags;
              entryIndex++;
              runEventScript();
          } else if (entries[entryIndex].id == 25) {
			if (actionIndex == 999)
				return;
			// flags 9, 8 and 0 control playback without naming a track. Any other value plays
			// track posX: 1 loops it, 2 plays it once and clears frameCounter, and 3 plays it once
			// and leaves frameCounter as it is. Tracks 0-19 are marked as heard.
			if (entries[entryIndex].flags == 9 || entries[entryIndex].flags == 8 || entries[entryIndex].flags == 0) {
				if (entries[entryIndex].flags == 9) {
					pendingAction = -1;
				} else if (entries[entryIndex].flags == 8) {
					frameCounter = 1;
					pendingAction = 2;
				} else {
					frameCounter = 0;
					stopSound();
				}
				entryIndex++;
				runEventScript();
				return;
			} else {
				if (entries[entryIndex].posX <= 19 && entries[entryIndex].flags != 0) {
					selectedIndex = entries[entryIndex].posX;
					if (progress.musicFlags[selectedIndex] == 0) {
						progress.musicFlags[selectedIndex] = 1;
						saveSettings();
					}
				}
				if (entries[entryIndex].flags == 1) {
					playSound(entries[entryIndex].posX, true);
					frameCounter = 1;
				} else if (entries[entryIndex].flags == 2) {
					playSound(entries[entryIndex].posX, false);
					frameCounter = 0;
				} else if (entries[entryIndex].flags == 3) {
					playSound(entries[entryIndex].posX, false);
				}
				entryIndex++;
				runEventScript();
				return;
			}
		} else if (entries[entryIndex].id == 26) {
			if (actionIndex == 999)
				return;
			entryIndex++;
			runEventScript();
			return;
		} else if (entries[entryIndex].id == 27) {
			if (storyFlags[entries[entryIndex].posX] == entries[entryIndex].posY) {
				jumpStack[0] = 1;
				jumpStack[1] = entryIndex;
				jumpStack[2] = entries[entryIndex].flags;
				// Jumps are relative: flags is an offset from this command, so entryIndex 40 with
				// flags 5 continues at 45. An offset of 0 re-runs this command through endless
				// recursion. jumpStack records the flag, the origin and the offset.
				entryIndex += entries[entryIndex].flags;
			} else {
				entryIndex++;
			}
			runEventScript();
			return;
		} else if (entries[entryIndex].id == 28) {
			if (affection[entries[entryIndex].posX] >= entries[entryIndex].posY) {
				// This is the same relative jump, taken once the counter has reached posY.
				entryIndex += entries[entryIndex].flags;
			} else {
				entryIndex++;
			}
			runEventScript();
			return;
		} else if (entries[entryIndex].id == 2) {
			if (actionIndex == 999)
				return;
			// This command only acts in mode 0 outside screen 15. posX 27 and 26 start the two
			// mode sequences above, 1, 28 and 29 do nothing, and other values play sound posX +
			// 20. entryIndex is not advanced here.
			if (screenState != 15 && mode == 0) {
				if (entries[entryIndex].posX == 27) {
					mode = 5;
					animPhase = 0;
				} else if (entries[entryIndex].posX == 26) {
					mode = 8;
					animPhase = 0;
				} else if (entries[entryIndex].posX != 29 && entries[entryIndex].posX != 28 && entries[entryIndex].posX != 1) {
					if (actionIndex != 999)
						playSound(entries[entryIndex].posX + 20, false);
					mode = 1;
				}
			}
		} else if (entries[entryIndex].id == 29) {
			pushValue();
			screenState = 41;
			scrollOffset = screenHeight;
			playSound(16, true);
			return;
		}

		// These two exact positions take the same path as command 29, but only when running or
		// paused is set.
		if (running && entries[entryIndex].flags == 669 && entryIndex == 61) {
			pushValue();
			screenState = 41;
			scrollOffset = screenHeight;
			playSound(16, true);
			return;
		}

		if (paused && entries[entryIndex].flags == 490 && entryIndex == 24) {
			pushValue();
			screenState = 41;
			scrollOffset = screenHeight;
			playSound(16, true);
			return;
		}

		// This is reached only when none of the returns above fired. Commands 22 and 23 mark a cg
		// or a music entry unlocked and save.
		if (entries[entryIndex].id == 22) {
			progress.cgFlags[entries[entryIndex].flags] = 1;
			saveSettings();
			entryIndex++;
			runEventScript();
		} else if (entries[entryIndex].id == 23) {
			progress.musicFlags[entries[entryIndex].flags] = 1;
			saveSettings();
			entryIndex++;
			runEventScript();
		}

            // This is reached by every branch that does not return early, and again on each level
            // as recursive runEventScript calls unwind. Because entryIndex is a field, every level passes
            // the same final command, so loadScript can run several times in one step.
            loadScript(entries[entryIndex].flags, 210);
    }

    public final void drawIntro()
    {
        drawImageSimple(spriteImages[0], 0, 0);
        int titleHeight = 0;
        int titleHalfWidth = 0;
        int cornerWidth = 0;
        int logoHalfWidth = 0;
        int promptHalfWidth = 0;
        // The layers fade in one after another. Each layer's alpha rises 20 per frame from 128, so
        // frame 4 gives 148 and frame 7 gives 208. From frame 16 all three are drawn in full and
        // updateSprites runs.
        if (animFrame >= 4)
        {
            if (animFrame > 3 && animFrame < 8)
                drawImageAlpha(spriteImages[6], -12, 39, 128 + (animFrame - 3) * 20);
            else
                if (animFrame < 12)
                {
                    drawImageCopy(spriteImages[6], -12, 39);
                    drawImageAlpha(spriteImages[7], 125, 56, 128 + (animFrame - 8) * 20);
                } else
                    if (animFrame < 16)
                    {
                        drawImageAlpha(spriteImages[8], 82, 3, 128 + (animFrame - 12) * 20);
                        drawImageCopy(spriteImages[6], -12, 39);
                        drawImageCopy(spriteImages[7], 125, 56);
                    } else
                    {
                        drawImageCopy(spriteImages[8], 82, 3);
                        drawImageCopy(spriteImages[6], -12, 39);
                        drawImageCopy(spriteImages[7], 125, 56);
                        updateSprites(50);
                    }
        }
        titleHeight = imageHeight(spriteImages[3]);
        titleHalfWidth = imageWidth( spriteImages[3]) / 2;
        cornerWidth = imageWidth( spriteImages[2]);
        drawImageCopy(spriteImages[1], 0, 216);
        drawImageCopy(spriteImages[2], screenWidth - cornerWidth, 218);
        drawImageCopy(spriteImages[3], centerX - titleHalfWidth, screenHeight - titleHeight);
        if (animFrame > 11 && animFrame < 20)
            drawImageSimple(spriteImages[4], 99, (screenHeight - titleHeight) + 41);
        else
            if (animFrame > 19)
                drawImageSimple(spriteImages[5], 99, (screenHeight - titleHeight) + 41);
        // The blink repeats every 18 ticks: 3-5 and 15-17 show sprite 17, 6-8 and 12-14 show
        // sprite 16, 9-11 show sprite 15, and 0-2 show none. elapsedTime only advances once
        // animFrame passes 21, further down this method.
        if (animFrame > 21)
            if (elapsedTime % 18L > 2L && elapsedTime % 18L < 6L || elapsedTime % 18L > 14L)
                drawImageRegion(spriteImages[17], (centerX - titleHalfWidth) + 89, (screenHeight - titleHeight) + 83, 0);
             else
                if (elapsedTime % 18L > 5L && elapsedTime % 18L < 9L || elapsedTime % 18L > 11L && elapsedTime % 18L < 15L)
                    drawImageRegion(spriteImages[16], (centerX - titleHalfWidth) + 89, (screenHeight - titleHeight) + 83, 0);
                else
                    if (elapsedTime % 18L > 8L && elapsedTime % 18L < 12L)
                        drawImageRegion(spriteImages[15], (centerX - titleHalfWidth) + 89, (screenHeight - titleHeight) + 83, 0);
        logoHalfWidth = imageWidth( spriteImages[9]) / 2;
        promptHalfWidth = imageWidth( spriteImages[14]) / 2;
        if (animFrame > 13 && animFrame < 22)
        {
            // Logo alpha rises 10 per frame, from 128 at frame 14 to 198 at frame 21.
            drawImageAlpha(spriteImages[9], centerX - logoHalfWidth, 220, 128 + (animFrame - 14) * 10);
        } else
            if (animFrame > 21)
            {
                drawImageCopy(spriteImages[9], centerX - logoHalfWidth, 220);
                if (frameIndex(4) > 0)
                    drawImageCopy(spriteImages[14], centerX - promptHalfWidth, 295);
                elapsedTime++;
            }
        drawImageCopy(spriteImages[18], screenWidth - 35, screenHeight - 10);
        // animFrame stops at 22, which keeps the finished layout and the blink running.
        if (animFrame < 22) {
            animFrame++;
        }
    }

    public final void drawScrollingMenu() {
        int itemWidths[] = new int[7];
        int itemHeights[] = new int[7];
        int cursorWidths[] = new int[12];
        int i;

        // cursor2 must be 0 to 6, since it indexes these 7 heights and menuImages 10 to 16.
        for (i = 0; i < 7; i++) {
            itemWidths[i] = menuImages[i + 3].getWidth();
            itemHeights[i] = menuImages[i + 3].getHeight();
        }

        // Every entry holds the width of menuImages[17]. The 12 entries keep index 5 + cursor2 in
        // range for cursor2 up to 6.
        for (i = 0; i < 12; i++) {

            cursorWidths[i] = menuImages[17].getWidth();

        }

        int bgW = menuImages[1].getWidth();
        int bgH = menuImages[1].getHeight();
        int upH = menuImages[2].getHeight();
        int scrollX = (centerX - bgW / 2);
        int scrollY = (centerY - bgH);

        // tiled background, shifted one tile left every two rows
        scrollRow = BACKGROUND_FIRST_SHIFT;
        for (i = 0; i < BACKGROUND_ROWS; i++) {
            for (int col = 0; col < BACKGROUND_COLUMNS; col++) {
                drawImageSimple(menuImages[0],
                        i * BACKGROUND_ROW_STEP + scrollOffset + 163 * scrollRow + col * 163, i * 16);
            }
            if(i%2==1){
               scrollRow--;
            }
        }
        // scrollOffset steps by 2 and wraps to 0 once the next step would pass 162, which keeps it
        // within the 163-pixel tile period; 162 goes to 0.
        if ((scrollOffset + 2) > 162) {
            scrollOffset = 0;
        } else {
            scrollOffset = scrollOffset + 2;
        }

        drawImageCopy(menuImages[1],scrollX,scrollY);

        drawImageFrame(menuImages[1],scrollX,centerY-1,0,TRANS_MIRROR_ROT180,0,0);
        drawImageSimple(menuImages[18], (scrollX + bgW) - 105, (centerY + bgH) - 45);

     int iconMargin = 30;
      int height = 28;
        for (i = 0; i < 7; i++) {
            drawImageCopy(menuImages[3 + i], scrollX + iconMargin, iconMargin + 5 + scrollY + i * height);

        }

        // When animFrame is 0, the method returns before the counter below, so animFrame stays 0
        // until it is set elsewhere. Values 1 to 4 cycle and wrap to 0; a value of 22 left by the
        // intro is reset to 0 on the first call.
        if (animFrame < 1) {
            drawImageCopy(menuImages[10 + cursor2], scrollX + iconMargin, (iconMargin + 5 + scrollY) + cursor2 * height);

            // Rows 0 and 3 draw the underline and arrow 2 pixels higher.
            if ((cursor2 == 0) || (cursor2 == 3)) {
                drawImageSimple(menuImages[17], scrollX + iconMargin, ((iconMargin + 7) + scrollY + itemHeights[cursor2]) + cursor2 * height-2);
                drawImageCopy(menuImages[2], scrollX + iconMargin + cursorWidths[5 + cursor2], ((iconMargin + 9) + scrollY + itemHeights[cursor2]) + cursor2 * height - upH-2);
            } else {
                drawImageSimple(menuImages[17], scrollX + iconMargin, (iconMargin + 7) + scrollY + itemHeights[cursor2] + cursor2 * height);
                drawImageCopy(menuImages[2], scrollX + iconMargin + cursorWidths[5 + cursor2], (iconMargin + 9) + scrollY + itemHeights[cursor2] + cursor2 * height - upH);
            }
            return;

        } else if ((animFrame == 1) || (animFrame == 2)) {
            drawImageCopy(menuImages[3 + cursor2], scrollX + iconMargin, (iconMargin + 5 + scrollY) + cursor2 * height);
            drawImageCopy(menuImages[2], scrollX + iconMargin, (iconMargin + 9) + scrollY + itemHeights[cursor2] + cursor2 * height - upH);
        } else {
            drawImageCopy(menuImages[10 + cursor2], scrollX + iconMargin, (iconMargin + 5 + scrollY) + cursor2 * height);

            if ((cursor2 == 0) || (cursor2 == 3)) {
                drawImageSimple(menuImages[17], scrollX + iconMargin, ((iconMargin + 7) + scrollY + itemHeights[cursor2]) + cursor2 * height - 2);
                drawImageCopy(menuImages[2], scrollX + iconMargin + cursorWidths[cursor2], ((iconMargin + 9) + scrollY + itemHeights[cursor2]) + cursor2 * height - upH - 2);
            } else {
                drawImageSimple(menuImages[17], scrollX + iconMargin, (iconMargin + 7) + scrollY + itemHeights[cursor2] + cursor2 * height);
                drawImageCopy(menuImages[2], scrollX + iconMargin + cursorWidths[cursor2], (iconMargin + 9) + scrollY + itemHeights[cursor2] + cursor2 * height - upH);
            }
        }


        if (++animFrame > 4) {
            animFrame = 0;
        }

    }

    public final void drawBootScreen()
    {
        setDrawColor(255, 255, 255);
        fillRectangle(0, 0, screenWidth, screenHeight);
        setDrawColor(0, 0, 0);
        drawChars("\u5f00\u673a\u753b\u9762".toCharArray(), centerX, centerY, 0, Graphics.TOP | Graphics.HCENTER);
        String s = "# : skip";

        drawChars(s.toCharArray(), 220, 300, 0, Graphics.TOP | Graphics.RIGHT);
    }

    public final void drawStoryHints()
    {
        drawDialog("story");
        // The soft-key icons only show on screen 13 when the stack top is not 31. The third icon
        // only shows when running is false.
        if (screenState == 13 && peekValue() != 31)
        {
            drawImageCopy(uiImages[9], 5, 304);
            drawImageCopy(uiImages[10], centerX - 25, 304);
            if (!running)
            {
                drawImageCopy(uiImages[11], screenWidth - 38, 304);
            }
        }
        // The continue arrow shows while commands remain, alternating between two images offset by
        // one pixel.
        if (entryIndex < gameState.entryCount - 1)
        {
            if (blinkFrame2 < 2)
            {
                drawImageCopy(uiImages[20], centerX + 100, centerY + 57);
            }
            else
            {
                drawImageCopy(uiImages[21], centerX + 101, centerY + 58);
            }
        }
    }

    public final void drawPauseMenu()
    {
        paintScene();
        drawImageFrameAlpha(0, screenHeight - 20, uiImages[0], 0, screenHeight - 20, 240, 20, 0, TRANS_NONE, 0, 0);
        drawImageCopy(popupImages[0], centerX - 66, centerY - 120);
        drawImageSimple(popupImages[64], centerX - 42, centerY - 73);
        drawImageCopy(popupImages[32], centerX + 21, centerY + 73);
        for (int i = 0; i < 4; i++)
        {
            drawImageSimple(popupImages[i + 4], centerX - 32, (centerY - 47) + i * 30);
        }
        // actionIndex must be 0 to 3, matching the four rows spaced 30 pixels apart. It selects
        // highlight images 8 to 11.
        drawImageSimple(popupImages[actionIndex + 8], centerX - 32, (centerY - 47) + actionIndex * 30);
        drawImageCopy(popupImages[1], centerX - 52, (centerY - 57) + actionIndex * 30);
        drawImageFrame(popupImages[1], centerX - 52, (centerY - 28) + actionIndex * 30, 1, TRANS_MIRROR_ROT180, 0, 0);
    }


    /**
     * Draws the two-row action bar at a fixed origin (3, 233). The scene is painted first so the
     * bar lands on top. entries[entryIndex].posX picks the layout and cursor2 the highlighted slot.
     */
    public final void drawBottomBar() {
        int[] pos = new int[2];
        int[] iconWidths = new int[5];
        int[] iconHeights = new int[5];
        pos[0] = 3;
        pos[1] = 233;
        int imgSmallW = uiImages[2].getWidth();
        int imgSmallH = uiImages[2].getHeight();
        // iconWidths and iconHeights hold the sizes of uiImages[4] to uiImages[8]. They are used
        // to centre each icon on its slot.
        for (int i = 0; i < 5; i++) {//以上几取图片的宽高
            iconWidths[i] = uiImages[i + 4].getWidth();
            iconHeights[i] = uiImages[i + 4].getHeight();
        }
        paintScene();
        if (screenState == 14) {
            drawImageCopy(uiImages[9], 5, screenHeight - 14);
        }

        drawImageSimple(uiImages[2], pos[0], pos[1]);
        // The second row is the same bar image drawn again one bar-height lower with a transform.
        drawImageFrame(uiImages[2], pos[0], pos[1] + imgSmallH, 1, TRANS_MIRROR_ROT180,
            0, 0);
        // Scenes 213, 238 and 239 get a one-slot bar: slot 0 is always highlighted and every other
        // slot gets uiImages[17].
        if (gameState.eventId != 213 && gameState.eventId != 238 && gameState.eventId != 239) {
            if (entries[entryIndex].posX == 0) {
                // Icon centres fall on the middle of each third of the bar: x = imgSmallW/6,
                // imgSmallW/2 and imgSmallW*5/6. For a 234-pixel bar that is 39, 117 and 195,
                // minus half the icon width.
                drawImageCopy(uiImages[4], pos[0] + imgSmallW / 6 - iconWidths[0] / 2, pos[1] + imgSmallH / 2 -
                        iconHeights[0] / 2);
                drawImageCopy(uiImages[6], pos[0] + imgSmallW / 2 - iconWidths[2] / 2, pos[1] + imgSmallH / 2 - iconHeights[2] / 2);
                drawImageCopy(uiImages[7], pos[0] + imgSmallW / 6 * 5 - iconWidths[3] / 2, pos[1] + imgSmallH / 2 -
                        iconHeights[3] / 2);
                if (playEventId >= 33 && gameState.year != 2009 && gameState.year !=    1989) {
                    drawImageCopy(uiImages[8], pos[0] + imgSmallW / 6 - iconWidths[0] / 2, pos[1] + imgSmallH +
                            imgSmallH / 2 - iconHeights[0] / 2);
                }

                // In this layout cursor2 takes 0, 2, 3 or 4, and 1 has no slot, so no highlight is
                // drawn for it. Each selected icon is its normal image index plus 8 (6 becomes 14,
                // 7 becomes 15).
                if (cursor2 == 0) {
                    drawImageCopy(uiImages[3], pos[0] + 4, pos[1] + 4);
                    drawImageCopy(uiImages[12], pos[0] + imgSmallW / 6 - iconWidths[0] / 2, pos[1] + imgSmallH / 2 -
                            iconHeights[0] / 2);
                } else if (cursor2 == 2) {
                    drawImageCopy(uiImages[3], pos[0] + 81, pos[1] + 4);
                    // The middle highlight is widened by a 4x25 strip copied from column 67 of the
                    // same image, placed right of the first copy.
                    drawImageClip(pos[0] + 149, pos[1] + 4, uiImages[3], 67, 0, 4, 25);
                    drawImageCopy(uiImages[14], pos[0] + imgSmallW / 2 - iconWidths[2] / 2, pos[1] + imgSmallH / 2 -
                            iconHeights[2] / 2);
                } else if (cursor2 == 3) {
                    drawImageCopy(uiImages[3], pos[0] + 159, pos[1] + 4);
                    drawImageCopy(uiImages[15], pos[0] + imgSmallW / 6 * 5 - iconWidths[3] / 2, pos[1] + imgSmallH / 2 -
                            iconHeights[3] / 2);
                } else if (cursor2 == 4) {
                    drawImageCopy(uiImages[3], pos[0] + 4, pos[1] + imgSmallH + 3);
                    drawImageCopy(uiImages[16], pos[0] + imgSmallW / 6 - iconWidths[0] / 2, pos[1] + imgSmallH +
                            imgSmallH / 2 - iconHeights[0] / 2);
                }
                if (playEventId < 33 || gameState.year == 2009 || gameState.year == 1989) {
                    drawImageCopy(uiImages[17], pos[0] + imgSmallW / 6 - 1, pos[1] + imgSmallH +                    4);
                }
                drawImageCopy(uiImages[17], pos[0] + imgSmallW / 2 - 1, pos[1] + imgSmallH + 4);
                drawImageCopy(uiImages[17], pos[0] + imgSmallW / 6 * 5 - 1, pos[1] + imgSmallH + 4);
            } else {
                drawImageCopy(uiImages[4], pos[0] + imgSmallW / 6 - iconWidths[0] / 2, pos[1] + imgSmallH / 2 -
                        iconHeights[0] / 2);
                drawImageCopy(uiImages[5], pos[0] + imgSmallW / 2 - iconWidths[2] / 2, pos[1] + imgSmallH / 2 - iconHeights[2] / 2);
                drawImageCopy(uiImages[6], pos[0] + imgSmallW / 6 * 5 - iconWidths[3] / 2, pos[1] + imgSmallH / 2 -
                        iconHeights[3] / 2);
                drawImageCopy(uiImages[7], pos[0] + imgSmallW / 6 - iconWidths[0] / 2, pos[1] + imgSmallH + imgSmallH /
                        2 - iconHeights[0] / 2);
                if (playEventId >= 33 && gameState.year != 2009 && gameState.year != 1989) {
                    drawImageCopy(uiImages[8], pos[0] + imgSmallW / 2 - iconWidths[0] / 2, pos[1] + imgSmallH + imgSmallH / 2 -
                            iconHeights[0] / 2);
                }
                // With posX nonzero all five slots exist, so cursor2 runs 0 to 4. The selected
                // icon again sits 8 indices above the normal one (4 becomes 12, 5 becomes 13).
                if (cursor2 == 0) {
                    drawImageCopy(uiImages[3], pos[0] + 4, pos[1] + 4);
                    drawImageCopy(uiImages[12], pos[0] + imgSmallW / 6 - iconWidths[0] / 2, pos[1] + imgSmallH / 2 -
                            iconHeights[0] / 2);
                } else if (cursor2 == 1) {
                    drawImageCopy(uiImages[3], pos[0] + 81, pos[1] + 4);
                    drawImageClip(pos[0] + 149, pos[1] + 4, uiImages[3], 67, 0, 4, 25);
                    drawImageCopy(uiImages[13], pos[0] + imgSmallW / 2 - iconWidths[2] / 2, pos[1] + imgSmallH / 2 -
                            iconHeights[2] / 2);
                } else if (cursor2 == 2) {
                    drawImageCopy(uiImages[3], pos[0] + 159, pos[1] + 4);
                    drawImageCopy(uiImages[14], pos[0] + imgSmallW / 6 * 5 - iconWidths[3] / 2, pos[1] + imgSmallH / 2 -
                            iconHeights[3] / 2);
                } else if (cursor2 == 3) {
                    drawImageCopy(uiImages[3], pos[0] + 4, pos[1] + imgSmallH + 3);
                    drawImageCopy(uiImages[15], pos[0] + imgSmallW / 6 - iconWidths[0] / 2, pos[1] + imgSmallH +
                            imgSmallH / 2 - iconHeights[0] / 2);
                } else if (cursor2 == 4) {
                    drawImageCopy(uiImages[3], pos[0] + 81, pos[1] + imgSmallH + 3);
                    drawImageClip(pos[0] + 149, pos[1] + imgSmallH + 3, uiImages[3], 67, 0, 4, 25);
                    drawImageCopy(uiImages[16], pos[0] + imgSmallW / 2 - iconWidths[0] / 2, pos[1] + imgSmallH +
                            imgSmallH / 2 - iconHeights[0] / 2);
                }
                if (playEventId < 33 || gameState.year == 2009 || gameState.year == 1989) {
                    drawImageCopy(uiImages[17], pos[0] + imgSmallW / 2 - 1, pos[1] + imgSmallH + 4);
                }
                drawImageCopy(uiImages[17], pos[0] + imgSmallW / 6 * 5 - 1, pos[1] + imgSmallH + 4);
            }
        } else {
            drawImageCopy(uiImages[8], pos[0] + imgSmallW / 6 - iconWidths[0] / 2, pos[1] + imgSmallH / 2 -
                    iconHeights[0] / 2);
            drawImageCopy(uiImages[3], pos[0] + 4, pos[1] + 4);
            drawImageCopy(uiImages[16], pos[0] + imgSmallW / 6 - iconWidths[0] / 2, pos[1] + imgSmallH / 2 -
                    iconHeights[0] / 2);
            drawImageCopy(uiImages[17], pos[0] + imgSmallW / 2 - 1, pos[1] + 4);
            drawImageCopy(uiImages[17], pos[0] + imgSmallW / 6 * 5 - 1, pos[1] + 4);
            drawImageCopy(uiImages[17], pos[0] + imgSmallW / 6 - 1, pos[1] + imgSmallH + 4);
            drawImageCopy(uiImages[17], pos[0] + imgSmallW / 2 - 1, pos[1] + imgSmallH + 4);
            drawImageCopy(uiImages[17], pos[0] + imgSmallW / 6 * 5 - 1, pos[1] + imgSmallH + 4);
        }

    }


    public final void drawPlaceTopicList() {
        //背景

        paintScene();
        textColor = 0;
        drawImageFrameAlpha(0, screenHeight - 20, uiImages[0], 0, screenHeight - 20,
            screenWidth, 20, 0, TRANS_NONE, 0, 0);
        int wd = imageWidth(popupImages[12]);
        int hd = imageHeight(popupImages[12]);

        // One corner image drawn four times with transforms assembles the panel, so its size sets
        // the panel size around the screen centre.
        drawImageCopy(popupImages[12], centerX - wd, centerY - hd);
        drawImageFrame(popupImages[12], centerX, centerY - hd, 2, TRANS_MIRROR, 0, 0);
        drawImageFrame(popupImages[12], centerX - wd, centerY, 1, TRANS_MIRROR_ROT180, 0, 0);
        drawImageFrame(popupImages[12], centerX, centerY, 3, TRANS_ROT180, 0, 0);
        if (gameState.eventId != 145) {
            drawImageCopy(popupImages[32], centerX + 50, centerY + 80);
        }

        //画面菜单选项
        if (cursor2 == 0) {
            drawImageCopy(popupImages[14], centerX - 17, centerY - 90);
        } else {
            if (gameState.eventId == 145) {
                drawImageCopy(popupImages[57], centerX - 17, centerY - 90);
            } else {
                drawImageCopy(popupImages[15], centerX - 17, centerY - 90);
            }
        }

        for (int i = 0; i < 5; i++) {
            drawImageSimple(popupImages[13], centerX - 74, centerY - 63 + i * 27);
        }
        setDrawColor(255, 199, 246);
        // Rows are 27 pixels apart and five are drawn, so menuIndex is expected in 0 to 4 for the
        // highlight to land on a row.
        fillRectangle(centerX - 72, centerY - 61 + menuIndex * 27, 144, 18);

        if (cursor2 == 0) {
            int placeCount;
            // The place count is the index of the first place whose eventId is -1, capped at 4.
            // places[0] is always listed, and places needs at least four entries.
            if (places[1].eventId == -1) {
                placeCount = 1;
            } else if (places[2].eventId == -1) {
                placeCount = 2;
            } else if (places[3].eventId == -1) {
                placeCount = 3;
            } else {
                placeCount = 4;
            }

            for (int i = 0; i < placeCount; i++) {
                setDrawColor(0, 0, 0);
                drawChars(places[i].chars, centerX, centerY - 60 + i * 27, 0, Graphics.TOP | Graphics.HCENTER);
            }

            // Rows past the listed entries are filled with decoration, whose pattern alternates
            // with row parity.
            for (int i = placeCount; i < 5; i++) {

                if (i % 2 == 0) {
                    drawImageSimple(popupImages[55], centerX - 67, centerY - 61 + i * 27);
                    drawImageSimple(popupImages[55], centerX - 44, centerY - 56 + i * 27);
                    drawImageSimple(popupImages[55], centerX + 3, centerY - 60 + i * 27);
                    drawImageSimple(popupImages[55], centerX + 34, centerY - 57 + i * 27);
                    drawImageSimple(popupImages[56], centerX + 46, centerY - 61 + i * 27);
                } else {
                    drawImageSimple(popupImages[56], centerX - 61, centerY - 61 + i * 27);
                    drawImageSimple(popupImages[55], centerX - 45, centerY - 56 + i * 27);
                    drawImageSimple(popupImages[55], centerX - 13, centerY - 58 + i * 27);
                    drawImageSimple(popupImages[55], centerX + 34, centerY - 61 + i * 27);
                    drawImageSimple(popupImages[55], centerX + 52, centerY - 56 + i * 27);
                }
            }
        } else if (cursor2 == 1) {
            // The row count is entries[entryIndex].flags plus eventFlags[350 + eventId]. topics must hold
            // that many entries, and counts above 5 run past the drawn rows.
            for (int i = 0; i < entries[entryIndex].flags + eventFlags[350 + gameState.eventId]; i++) {
                setDrawColor(0, 0, 0);
                char[] name = topics[i].chars;
                textColor = 0;
                drawChars(name, centerX, centerY - 60 + i * 27, 0, Graphics.TOP | Graphics.HCENTER);
                // An itemFlags value of 1 at posX + i marks that row with a badge.
                if (itemFlags[entries[entryIndex].posX + i] == 1) {
                    drawImageCopy(popupImages[34], centerX + 60, centerY - 66 + i * 27);
                }
            }
            for (int i = entries[entryIndex].flags + eventFlags[350 + gameState.eventId]; i < 5; i++) {

                // The parity test is inverted here compared with the cursor2 == 0 rows.
                if (i % 2 != 0) {
                    drawImageSimple(popupImages[55], centerX - 67, centerY - 61 + i * 27);
                    drawImageSimple(popupImages[55], centerX - 44, centerY - 56 + i * 27);
                    drawImageSimple(popupImages[55], centerX + 3, centerY - 60 + i * 27);
                    drawImageSimple(popupImages[55], centerX + 34, centerY - 57 + i * 27);
                    drawImageSimple(popupImages[56], centerX + 46, centerY - 61 + i * 27);
                } else {
                    drawImageSimple(popupImages[56], centerX - 61, centerY - 61 + i * 27);
                    drawImageSimple(popupImages[55], centerX - 45, centerY - 56 + i * 27);
                    drawImageSimple(popupImages[55], centerX - 13, centerY - 58 + i * 27);
                    drawImageSimple(popupImages[55], centerX + 34, centerY - 61 + i * 27);
                    drawImageSimple(popupImages[55], centerX + 52, centerY - 56 + i * 27);
                }
            }
        }
    }


    public final void drawNextArrow() {
        int animate = 0;
        drawDialog("menu");
        // The arrow animates only on the last line or on even lines. On other lines blinkFrame2
        // holds, so the arrow stops on its current frame.
        if (lineIndex >= captionCount - 1) {
            animate = 1;
        } else {
            if (lineIndex % 2 == 0) {
                animate = 1;
            } else {
                animate = 0;
            }
        }
        if (animate == 1) {
            blinkFrame2++;
            // blinkFrame2 cycles 0 to 3, and the arrow image changes every two ticks. The second
            // image is offset by one pixel.
            if (blinkFrame2 > 3) {
                blinkFrame2 = 0;
            }
        }
        if (talkEntryIndex == talkRecord.entryCount - 2 && (talkEntries[talkRecord.entryCount - 1].id == 4 ||
            talkEntries[talkRecord.entryCount - 1].id == 13 || talkEntries[talkRecord.entryCount - 1].id == 14) ||
            talkEntryIndex <= talkRecord.entryCount - 1) {
            if (blinkFrame2 < 2) {
                drawImageCopy(uiImages[20], centerX + 100, centerY + 57);
            } else {
                drawImageCopy(uiImages[21], centerX + 101, centerY + 58);
            }
        }
        if (screenState == 17) {
            // In state 17 the bottom icon is hidden while the value on top is 18, 31, 28 or 24.
            if (peekValue() != 18 && peekValue() != 31 && peekValue() != 28 && peekValue() != 24) {
                drawImageCopy(uiImages[10], 100, 304);
            }
        }
    }


    public final void drawHeader() {

        if (screenState == 18) {


            // frame holds the text colour for drawWrappedText. Magenta is used for prompts and
            // reset to 0 afterwards.
            textColor = packRgb(255, 0, 255);
            drawImageCopy(uiImages[19], screenWidth - 55, 304);
            drawImageCopy(uiImages[18], 5, 303);
            drawWrappedText("指定位置", centerX, 257, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
        }
        drawImageCopy(buttonImages[0], 2, 29);

        int i;
        // anim cycles 0 to 6, so the highlight shows image 1 for three ticks and image 2 for four.
        if (animFrame < 3) {
            i = 1;
        } else {
            i = 2;
        }
        // The buttons form a grid four wide, 59 pixels apart, with rows at y 30, 97 and 164. For
        // example, menuIndex 5 is drawn at (62, 97). Indices 0 to 11 fit the grid.
        if (menuIndex < 4) {
            drawImageCopy(buttonImages[i], 3 + menuIndex * 59, 30);
        } else {
            if (menuIndex < 8) {
                drawImageCopy(buttonImages[i], 3 + (menuIndex - 4) * 59, 97);
            } else {

                drawImageCopy(buttonImages[i], 3 + (menuIndex - 8) * 59, 164);
            }
        }
        animFrame++;
        if (animFrame > 6) {
            animFrame = 0;
        }


    }


    public final void drawPopupMenu() {
        setDrawColor(0, 0, 0);
        // The popup frame image is loaded again on every paint.
        Image img = loadImage("popmenu", 20);

        drawImageFrame(img, centerX - 10, 125, 7, TRANS_MIRROR_ROT90, 0, 0);
        drawImageFrame(img, centerX - 10, 65, 5, TRANS_ROT90, 0, 0);
        drawImageFrame(img, 0, 65, 4, TRANS_MIRROR_ROT270, 0, 0);
        drawImageFrame(img, 0, 125, 6, TRANS_ROT270, 0, 0);

        if (screenState != 22) {
            drawImageCopy(uiImages[19], screenWidth - 50, 303);
            drawImageCopy(uiImages[18], 5, 303);
        }

        drawImageAlpha(itemImages[1], 3, 90, 100);
        drawImageCopy(itemImages[0], centerX + 20, 50);
        drawImageSimple(itemImages[3], 5, 111);
        drawImageSimple(itemImages[3], 44, 111);
        drawImageSimple(itemImages[2], 84, 94);
        drawImageSimple(itemImages[3], 159, 111);
        drawImageSimple(itemImages[3], 198, 111);

        // A five-slot carousel shows menuIndex-2 to menuIndex+2, with the current item in the
        // centre at x 84. Each guard keeps its index inside 0 to 19, so actions and itemIcons need
        // at least 20 entries. A negative action means an empty slot.
        if (menuIndex >= 2) {
            if (actions[menuIndex - 2] >= 0) {
                drawImageSimple(itemIcons[menuIndex - 2], 5, 111);
            }
        }
        if (menuIndex >= 1) {
            if (actions[menuIndex - 1] >= 0) {
                drawImageSimple(itemIcons[menuIndex - 1], 44, 111);
            }
        }
        if (menuIndex < 19) {
            if (actions[menuIndex + 1] >= 0) {
                drawImageSimple(itemIcons[menuIndex + 1], 159, 111);
            }
        }
        if (menuIndex < 18) {
            if (actions[menuIndex + 2] >= 0) {
                drawImageSimple(itemIcons[menuIndex + 2], 198, 111);
            }

        }

        if (screenState == 20 || screenState == 22 || ((screenState == 31 || screenState == 32 || screenState == 17) && (peekValue() == 20 || peekValue() == 22))) {


            drawImageAlpha(itemImages[1], 3, 90, 200);
            drawImageCopy(itemImages[5], centerX - 54, 180);
            drawImageCopy(itemImages[6], centerX + 2, 180);
            // animPhase 0 outlines the left button and 1 the right one with a double rectangle.
            if (animPhase == 0) {
                graphics.setColor(0x00000);
                graphics.drawRect(centerX - 54, 180, 53, 29);
                graphics.drawRect(centerX - 53, 181, 51, 27);
            } else if (animPhase == 1) {
                graphics.setColor(0x00000);
                graphics.drawRect(centerX + 2, 180, 53, 29);
                graphics.drawRect(centerX + 3, 181, 51, 27);

            }

        } else {
            drawImageCopy(itemImages[4], centerX - 55, centerY + 20);
        }

        if ((screenState == 31 || screenState == 32)) {
            drawImageCopy(itemImages[7], centerX - 72, 183);
            drawImageFrame(itemImages[7], centerX + 58, 183, 2, TRANS_MIRROR, 0, 0);
        } else {
            if (screenState == 31 || screenState == 32) {

            } else {
                // Here anim is signed, and the same field is used as a cycle counter in
                // drawHeader. A nonzero value steps one unit toward 0 per paint while the left
                // arrow (negative) or right arrow (positive) is drawn shifted by one pixel.
                if (animFrame < 0) {
                    drawImageCopy(itemImages[8], centerX - 72 - 1, 183);
                    drawImageFrame(itemImages[7], centerX + 58, 183, 2, TRANS_MIRROR, 0, 0);
                    animFrame++;
                } else if (animFrame > 0) {
                    drawImageCopy(itemImages[7], centerX - 72, 183);
                    drawImageFrame(itemImages[8], centerX + 58 + 1, 183, 2, TRANS_MIRROR, 0, 0);
                    animFrame--;
                } else {
                    drawImageCopy(itemImages[7], centerX - 72, 183);
                    drawImageFrame(itemImages[7], centerX + 58, 183, 2, TRANS_MIRROR, 0, 0);
                }
            }
        }
        // A non-negative action shows the item name and its badge, and a negative one shows the
        // empty-slot prompt.
        if (actions[menuIndex] >= 0) {

            textColor = 0;

            if (screenState == 19) {


                drawWrappedText(items[actions[menuIndex]].name, centerX, centerY + 27, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
                textColor = packRgb(255, 0, 255);
                drawWrappedText("选择物品", centerX, 257, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
                textColor = 0;
            } else {
                if (screenState == 20) {
                    textColor = packRgb(255, 0, 255);
                    drawWrappedText(items[actions[menuIndex]].name, centerX, 257, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
                    textColor = 0;
                }
            }
            drawImageSimple(itemBadges[menuIndex], 84, 94);
        } else if (actions[menuIndex] < 0) {
            textColor = packRgb(255, 0, 255);
            drawWrappedText("获得的物品", centerX, 257, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);

            textColor = 0;
        }
        if (screenState == 22 || screenState == 31 || screenState == 32 || screenState == 17) {

            if (animPhase == 1) {
                drawImageClipAlpha(centerX + 2, 180, itemImages[1], 0, 0, 53, 29, 200);

            } else if (animPhase == 0) {
                drawImageClipAlpha(centerX - 54, 180, itemImages[1], 0, 0, 53, 29, 200);

            }
        }
        int animate = 0;
        if (screenState == 22) {


            drawDialog("item");
        }


        if (lineIndex >= captionCount - 1) {
            animate = 1;
        } else {
            if (lineIndex % 2 == 0) {
                animate = 1;
            } else {
                animate = 0;
            }
        }
        if (animate == 1) {
            blinkFrame2++;
            if (blinkFrame2 > 3) {
                blinkFrame2 = 0;
            }
        }
        // Unlike drawNextArrow, the page arrow here is shown only in state 22.
        if (talkEntryIndex <= talkRecord.entryCount - 1 && screenState == 22) {

            if (blinkFrame2 < 2) {
                drawImageCopy(uiImages[20], centerX + 100, centerY + 57);
            } else {
                drawImageCopy(uiImages[21], centerX + 101, centerY + 58);
            }
        }
    }


    public final void drawConfirmDialog() {
        // mode 0 marks the first paint of this dialog. pendingAction is cleared once and mode
        // is set to 1, so the dialog's owner must reset mode before the next dialog.
        if (mode == 0) {
            pendingAction = -1;
            mode = 1;
        }
        setDrawColor(0, 0, 0);
        drawImageCopy(popupImages[18], centerX - 74, centerY - 38);
        drawImageFrame(popupImages[18], centerX, centerY - 38, 2, TRANS_MIRROR, 0, 0);
        drawImageFrame(popupImages[18], centerX - 74, centerY, 1, TRANS_MIRROR_ROT180, 0, 0);
        drawImageFrame(popupImages[18], centerX, centerY, 3, TRANS_ROT180, 0, 0);

        // The message depends on the value on top, read by peekValue; values with no branch draw
        // only the frame and buttons.
        if (peekValue() == 15) {


            drawChars("返回主菜单".toCharArray(), centerX, centerY - 33, 0, Graphics.TOP | Graphics.HCENTER);
            drawChars("覆盖原进度吗?".toCharArray(), centerX, centerY - 15, 0, Graphics.TOP | Graphics.HCENTER);
        } else if (peekValue() == 4) {
            // For value 4 the whole screen is blacked out unless cursor2 is 1. In that case only
            // the no-save text is drawn, over the existing frame.
            if (cursor2 != 1) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.setColor(0xffffff);
                graphics.drawString("确认退出", screenWidth / 2, screenHeight / 2 - 10,    Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(bubbleImages[0], 0, screenHeight - 22, 0);
                graphics.drawImage(bubbleImages[1], screenWidth - 49, screenHeight - 22, 0);
            } else {
                graphics.drawString("游戏无存档", screenWidth / 2, screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
            }

        } else if (peekValue() == 29 && menuIndex == 1) {
            drawChars("完成天使的画像".toCharArray(), centerX, centerY - 16, 0, Graphics.TOP |                            Graphics.HCENTER);
            drawChars("后开启!".toCharArray(), centerX, centerY, 0, Graphics.TOP | Graphics.HCENTER);
        } else if (peekValue() == 29 && menuIndex == 2) {

            drawChars("完成特定的结局".toCharArray(), centerX, centerY - 16, 0, Graphics.TOP |                            Graphics.HCENTER);
            drawChars("后开启!".toCharArray(), centerX, centerY, 0, Graphics.TOP | Graphics.HCENTER);
        } else if (peekValue() == 18) {
            drawImageFrameAlpha(0, screenHeight - 20, uiImages[0], 0, screenHeight - 20,
                screenWidth, 20, 0, TRANS_NONE, 0, 0);
            drawChars("要保存吗？".toCharArray(), centerX, centerY - 25, 0, Graphics.TOP | Graphics.HCENTER);
        } else if (peekValue() == 28) {

            drawChars("打开游戏吗？".toCharArray(), centerX, centerY - 25, 0, Graphics.TOP | Graphics.HCENTER);
        } else if (peekValue() == 27) {

            drawChars("要覆盖吗？".toCharArray(), centerX, centerY - 25, 0, Graphics.TOP | Graphics.HCENTER);
        } else if (peekValue() == 35 && cursor + chosenCount == 4) {
            drawChars("送礼物时产生费用，要接续吗？".toCharArray(), centerX, centerY - 25, 0, Graphics.TOP |

                Graphics.HCENTER);
        } else if (peekValue() == 35 && cursor + chosenCount == 5) {

            drawChars("移动到游戏区产生费用，要接续吗？".toCharArray(), centerX, centerY - 25, 0, Graphics.TOP |

                Graphics.HCENTER);
        }

        if (peekValue() != 4) {
            drawImageCopy(popupImages[32], centerX + 25, centerY + 20);
        } else {
            if (peekValue() == 4 && cursor2 == 1) {
                drawImageCopy(popupImages[32], centerX + 25, centerY + 20);
            }
        }

        // Yes/no labels are drawn for every value except 35, 29 and 4. The selected label
        // (animPhase 0 for yes, 1 for no) is drawn in red.
        if (peekValue() != 35 && peekValue() != 29 && peekValue() != 4) {

            if (animPhase == 0) {
                drawChars("否".toCharArray(), centerX + 10, centerY + 5, 0, Graphics.TOP | Graphics.LEFT);
                setDrawColor(255, 0, 0);
                drawChars("是".toCharArray(), centerX - 30, centerY + 5, 0xff0000, Graphics.TOP |                            Graphics.LEFT);
                // The colour goes back to black so later drawing does not inherit the red.
                graphics.setColor(0x00000);
            }
            if (animPhase == 1) {

                drawChars("是".toCharArray(), centerX - 30, centerY + 5, 0, Graphics.TOP | Graphics.LEFT);
                setDrawColor(255, 0, 0);
                drawChars("否".toCharArray(), centerX + 10, centerY + 5, 0xff0000, Graphics.TOP |                                Graphics.LEFT);
                setDrawColor(0, 0, 0);
            }


        } else if (peekValue() == 35) {
            if (animPhase == 0) {
                drawChars("否".toCharArray(), centerX + 35, centerY + 5, 0, Graphics.TOP |
                    Graphics.LEFT);
                setDrawColor(255, 0, 0);
                drawChars("是".toCharArray(), centerX + 5, centerY + 5, 0xff0000, Graphics.TOP |
                    Graphics.LEFT);
                setDrawColor(0, 0, 0);
            }
            if (animPhase == 1) {
                drawChars("是".toCharArray(), centerX + 5, centerY + 5, 0, Graphics.TOP |                                Graphics.LEFT);
                setDrawColor(255, 0, 0);
                drawChars("否".toCharArray(), centerX + 35, centerY + 5, 0xff0000, Graphics.TOP |                                Graphics.LEFT);
                setDrawColor(0, 0, 0);

            }
        }
    }


    /**
     * Draws the five-row option list with the cursor highlight; rows without an item get decorations.
     */
    public final void drawChoiceMenu() {
        drawImageFrameAlpha(0, screenHeight - 20, uiImages[0], 0, screenHeight - 20, screenWidth, 20, 0, TRANS_NONE, 0, 0);

        // One corner image forms all four quarters of the popup, so the panel is twice its size
        // and centred on the canvas.
        int imgW = imageWidth(popupImages[12]);
        int imgH = imageHeight(popupImages[12]);
        drawImageCopy(popupImages[12], centerX - imgW, centerY - imgH);
        drawImageFrame(popupImages[12], centerX, centerY - imgH, 2, TRANS_MIRROR, 0, 0);
        drawImageFrame(popupImages[12], centerX - imgW, centerY, 1, TRANS_MIRROR_ROT180, 0, 0);
        drawImageFrame(popupImages[12], centerX, centerY, 3, TRANS_ROT180, 0, 0);

        drawImageCopy(popupImages[57], centerX - 17, centerY - 90);

        // Five slots, 27 px apart, starting 63 px above the centre.
        for (int i = 0; i < 5; i++)
            drawImageSimple(popupImages[13], centerX - 74, centerY - 63 + i * 27);

        setDrawColor(255, 199, 246);
        // The highlight sits on the cursor row, so cursor is expected in 0..4.
        fillRectangle(centerX - 72, centerY - 61 + animPhase * 27, 144, 18);

        setDrawColor(0, 0, 0);
        // The first scrollOffset rows show names from CHOICE_TEXTS starting at animIndex. animIndex
        // + scrollOffset must not exceed that array's length.
        for (int i = 0; i < scrollOffset; i++)
            drawChars(CHOICE_TEXTS[animIndex + i].toCharArray(), centerX, centerY - 59 + i * 27, 0, Graphics.TOP | Graphics.HCENTER);

        // The remaining rows up to 5 get decorations instead of text, alternating between two
        // layouts by row parity.
        for (int i = scrollOffset; i < 5; i++) {
            if (i % 2 != 0) {
                drawImageSimple(popupImages[55], centerX - 67, centerY - 61 + i * 27);
                drawImageSimple(popupImages[55], centerX - 44, centerY - 56 + i * 27);
                drawImageSimple(popupImages[55], centerX + 3, centerY - 60 + i * 27);
                drawImageSimple(popupImages[55], centerX + 34, centerY - 57 + i * 27);
                drawImageSimple(popupImages[56], centerX + 46, centerY - 61 + i * 27);
            } else {
                drawImageSimple(popupImages[56], centerX - 61, centerY - 61 + i * 27);
                drawImageSimple(popupImages[55], centerX - 45, centerY - 56 + i * 27);
                drawImageSimple(popupImages[55], centerX - 13, centerY - 58 + i * 27);
                drawImageSimple(popupImages[55], centerX + 34, centerY - 61 + i * 27);
                drawImageSimple(popupImages[55], centerX + 52, centerY - 56 + i * 27);
            }
        }
    }


    /**
     * Draws the text history window with its speaker tag and page arrows.
     */
    public final void drawTextHistory() {
        // Redraws the bottom 20 rows of uiImages[0] across the bottom of the screen.
        drawImageFrameAlpha(0, screenHeight - 20, uiImages[0], 0, screenHeight - 20, 240, 20, 0, TRANS_NONE, 0, 0);

        // The same corner image forms all four quarters of the panel, placed up-left, up-right,
        // down-left and down-right of the centre. The same is done for the inner frame image 19.
        drawImageCopy(popupImages[12], centerX - 92, centerY - 102);
        drawImageFrame(popupImages[12], centerX, centerY - 102, 2, TRANS_MIRROR, 0, 0);
        drawImageFrame(popupImages[12], centerX - 92, centerY, 1, TRANS_MIRROR_ROT180, 0, 0);
        drawImageFrame(popupImages[12], centerX, centerY, 3, TRANS_ROT180, 0, 0);

        drawImageCopy(popupImages[19], centerX - 79, centerY - 79);
        drawImageFrame(popupImages[19], centerX, centerY - 79, 2, TRANS_MIRROR, 0, 0);
        drawImageFrame(popupImages[19], centerX - 79, centerY - 12, 1, TRANS_MIRROR_ROT180, 0, 0);
        drawImageFrame(popupImages[19], centerX, centerY - 12, 3, TRANS_ROT180, 0, 0);

        for (int i = 0; i < captionCount; i++) {
            if (i == 0) {
                // The speaker colour is picked once, from the entry entryIndex - animIndex, which must
                // lie in 0..255. id 0 gives black, 1 blue, 2 green or magenta for posX 1 or 28.
                // Any other id leaves frame at its previous value.
                if (entries[entryIndex - animIndex].id == 0) {
                    textColor = 0;
                } else if (entries[entryIndex - animIndex].id == 1) {
                    textColor = packRgb(0, 0, 255);
                } else if (entries[entryIndex - animIndex].id == 2) {
                    textColor = packRgb(0, 160, 0);
                    if (entries[entryIndex - animIndex].posX == 1 || entries[entryIndex - animIndex].posX == 28)
                        textColor = packRgb(255, 0, 255);
                }
            }

            // For an id 0 entry a chapter title line is drawn, and the first caption is moved
            // right by cursor. Later captions are spaced 16 px apart.
            if (i == 0 && entries[entryIndex - animIndex].id == 0) {
                drawWrappedChars((new StringBuffer("[ %s ]")).append(CHARACTER_NAMES[entries[entryIndex - animIndex].posX]).toString().toCharArray(),
                        centerX - 76, centerY - 75, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                drawWrappedText(captions[i], centerX - 72 + animPhase, centerY - 75 + i * 16, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
            } else {
                drawWrappedText(captions[i], centerX - 76, centerY - 75 + i * 16, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
            }
        }

        drawImageCopy(popupImages[32], centerX - 18, 246);
        setDrawColor(0, 0, 0);
        drawChars("(m_maxrewind+1)-m_nowrewind/m_maxrewind+1".toCharArray(), centerX, 230, 0, Graphics.TOP | Graphics.HCENTER);
        // Page arrows: none when there is one page (page 0 equals scrollOffset). The first page
        // shows only the unflipped arrow at -31, the last only the flipped one at +25, and pages
        // between show both.
        if (scrollRow == 0) {
            if (scrollRow != scrollOffset) {
                drawImageCopy(popupImages[31], centerX - 31, 231);
                return;
            }
        } else {
            if (scrollRow == scrollOffset) {
                drawImageFrame(popupImages[31], centerX + 25, 231, 2, TRANS_MIRROR, 0, 0);
                return;
            }
            drawImageCopy(popupImages[31], centerX - 31, 231);
            drawImageFrame(popupImages[31], centerX + 25, 231, 2, TRANS_MIRROR, 0, 0);
        }
    }


    /**
     * Plays sound 45 and draws the second background image.
     */
    public final void drawOverlay(int mode) {
        playSound(45, false);

        drawImageSimple(mapImage2, 3, 30);
    }



    /**
     * Main paint method - draws the game screen.
     */
    public final void paintScene() {
        int[] spriteWidths = new int[2];
        int[] spriteHeights = new int[2];
        // shiftX is also the backdrop column counter; its last value is the default sprite shift
        int shiftX = 0;

        if (screenState != 40) {
            int scrollX = BACKGROUND_FIRST_SHIFT;
            // Each row starts 85 px further right but steps back one 163 px column every second
            // row, so the start drifts only 7 px per row pair. Before scrollOffset2, row 0 begins
            // at -326 and row 19 at -178. Four columns then span 652 px.
            for (int line = 0; line < BACKGROUND_ROWS; line++) {
                for (shiftX = 0; shiftX < BACKGROUND_COLUMNS; shiftX++) {
                    drawImageSimple(menuImages[0], shiftX * 163 + line * BACKGROUND_ROW_STEP + scrollOffset2 + scrollX * 163, line * 16);
                }
                if (line % 2 == 1)
                    scrollX--;
            }
            // Advances 2 px per paint and wraps after 162, so the offset cycles 0, 2, ... 162, 0.
            // It only moves while screenState is not 40.
            if (scrollOffset2 + 2 > 162)
                scrollOffset2 = 0;
            else
                scrollOffset2 += 2;
        }

        if (mapType > 0) {
            if (mapType == 3) {
                setDrawColor(0, 0, 0);
                fillRectangle(3, 30, screenWidth, 200);
            } else if (mapType == 4) {
                setDrawColor(255, 255, 255);
                fillRectangle(3, 30, screenWidth, 200);
            } else if (mapType == 5) {
                if (gameState.eventId == 0 || gameState.eventId == 304)
                    drawImageRegion(mapImage, 3, 30, 1);
                else
                    drawImageSimple(mapImage2, 3, 30);
            } else if (mapType == 6) {
                setDrawColor(255, 255, 255);
                fillRectangle(3, 30, screenWidth, 200);
                // Alpha grows by 10 each paint: blinkFrame2 0 gives 56, 19 gives 246, 20 gives 256.
                // Nothing in this method resets or caps blinkFrame2.
                drawImageAlpha(mapImage2, 3, 30, 56 + blinkFrame2 * 10);
                blinkFrame2++;
            } else if (gameState.eventId != 5 && gameState.eventId != 44 && gameState.eventId != 45 && gameState.eventId != 48 && (gameState.eventId != 145 || cgIndex != 7) && gameState.eventId != 192 && gameState.eventId != 196 && (gameState.eventId != 247 || entryIndex <= 70) && gameState.eventId != 276 && (gameState.eventId != 277 || cgIndex != 7) && (gameState.eventId != 303 || cgIndex != 24) && gameState.eventId != 312 && gameState.eventId != 330 && gameState.eventId != 315 && gameState.eventId != 316) {
                if (cgImage != null)
                    drawImageSimple(cgImage, 3, 30);
                else
                    drawImageSimple(mapImage, 3, 30);
            } else if (cgImage != null) {
                drawImageFrame(cgImage, 3, 30, 0, TRANS_NONE, 0xffff00, 0);
            } else {
                drawImageSimple(mapImage, 3, 30);
            }
        } else {
            if (screenState != 40)
                drawImageSimple(mapImage, 3, 30);
            // Character sprites are skipped entirely when peekValue() is 18 or screenState is
            // one of these values. The backdrop above is still drawn except for 40.
            if (peekValue() != 18 && screenState != 18 && screenState != 19 && screenState != 20 && screenState != 22 && screenState != 40 && screenState != 24) {
                for (int slot = 0; slot < 2; slot++) {
                    // A bodyTable value of 0 marks an empty slot. shiftX carries over between
                    // slots, so if this slot's transform is not 1, 2 or 3 it keeps the previous
                    // slot's shift, or the backdrop loop's final value for slot 0.
                    if (bodyTable[gameState.eventId][slot] != 0) {
                        if (placeTable[gameState.eventId][slot] == 1) {
                            shiftX = 0;
                        } else if (placeTable[gameState.eventId][slot] == 2) {
                            shiftX = -60;
                        } else if (placeTable[gameState.eventId][slot] == 3) {
                            shiftX = 60;
                        }
                        spriteWidths[slot] = imageWidth(bodyImages[slot]);
                        spriteHeights[slot] = imageHeight(bodyImages[slot]);
                        if (bodyTable[gameState.eventId][slot] == 1) {
                            // Types 1 to 8 take an expression index from faceTable. 0 to 4
                            // picks the first clip set, above 4 the second, and a negative value
                            // draws neither body nor face.
                            if (faceTable[gameState.eventId][slot] >= 0 && faceTable[gameState.eventId][slot] < 5) {
                                // Only type 1 in its lower range adds a further 10 px to the body
                                // x. The face offset comes from anchorX alone.
                                drawImageClip(centerX - spriteWidths[slot] / 4 + 10 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[0], 0, clipWidth[0], spriteHeights[slot]);
                                drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[0] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[0], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[0], 0, faceWidths[0], faceHeights[0]);
                            } else if (faceTable[gameState.eventId][slot] > 4) {
                                drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[1], 0, clipWidth[1], spriteHeights[slot]);
                                // For the upper expression range the face source x skips the five
                                // frames of the lower strip first, then steps by the second width.
                                // With flags[0] = 40, flags[1] = 36 and an expression of 7, it is
                                // 40*5 + 2*36 = 272.
                                drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[1] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[1], faceImages[slot], faceWidths[0] * 5 + (faceTable[gameState.eventId][slot] - 5) * faceWidths[1], 0, faceWidths[1], faceHeights[1]);
                            }
                        } else if (bodyTable[gameState.eventId][slot] != 2 && bodyTable[gameState.eventId][slot] != 3 && bodyTable[gameState.eventId][slot] != 4) {
                            if (bodyTable[gameState.eventId][slot] == 5 || bodyTable[gameState.eventId][slot] == 6) {
                                if (faceTable[gameState.eventId][slot] >= 0 && faceTable[gameState.eventId][slot] < 5) {
                                    if (bodyTable[gameState.eventId][slot] == 5) {
                                        drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[8], 0, clipWidth[8], spriteHeights[slot]);
                                        drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[8] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[8], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[8], 0, faceWidths[8], faceHeights[8]);
                                    } else {
                                        drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[9], 0, clipWidth[9], spriteHeights[slot]);
                                        drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[9] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[9], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[9], 0, faceWidths[9], faceHeights[9]);
                                    }
                                } else if (faceTable[gameState.eventId][slot] > 4) {
                                    if (bodyTable[gameState.eventId][slot] == 5) {
                                        drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[10], 0, clipWidth[10], spriteHeights[slot]);
                                        drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[10] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[10], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[10], 0, faceWidths[10], faceHeights[10]);
                                    } else {
                                        drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[11], 0, clipWidth[11], spriteHeights[slot]);
                                        drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[11] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[11], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[11], 0, faceWidths[11], faceHeights[11]);
                                    }
                                }
                            } else if (bodyTable[gameState.eventId][slot] == 7 || bodyTable[gameState.eventId][slot] == 8) {
                                if (faceTable[gameState.eventId][slot] >= 0 && faceTable[gameState.eventId][slot] < 5) {
                                    drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[12], 0, clipWidth[12], spriteHeights[slot]);
                                    drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[12] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[12], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[12], 0, faceWidths[12], faceHeights[12]);
                                } else if (faceTable[gameState.eventId][slot] > 4) {
                                    if (bodyTable[gameState.eventId][slot] == 7) {
                                        drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[13], 0, clipWidth[13], spriteHeights[slot]);
                                        drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[13] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[13], faceImages[slot], faceWidths[12] * 5 + (faceTable[gameState.eventId][slot] - 5) * faceWidths[13], 0, faceWidths[13], faceHeights[13]);
                                    } else {
                                        drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[14], 0, clipWidth[14], spriteHeights[slot]);
                                        drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[14] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[14], faceImages[slot], faceWidths[12] * 5 + (faceTable[gameState.eventId][slot] - 5) * faceWidths[14], 0, faceWidths[14], faceHeights[14]);
                                    }
                                }
                            } else {
                                // Types 9 and up draw the whole body image, centred by half its
                                // width, while the clipped types above use a quarter. Their
                                // expression index is not range-checked here. A type not listed
                                // below, such as 23, gets the body with no face.
                                drawImageCopy(bodyImages[slot], centerX - spriteWidths[slot] / 2 + shiftX, screenHeight - 90 - spriteHeights[slot]);
                                if (bodyTable[gameState.eventId][slot] == 9) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[15] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[15], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[15], 0, faceWidths[15], faceHeights[15]);
                                } else if (bodyTable[gameState.eventId][slot] == 10) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[16] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[16], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[16], 0, faceWidths[16], faceHeights[16]);
                                } else if (bodyTable[gameState.eventId][slot] == 11) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[17] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[17], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[17], 0, faceWidths[17], faceHeights[17]);
                                } else if (bodyTable[gameState.eventId][slot] == 12) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[18] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[18], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[18], 0, faceWidths[18], faceHeights[18]);
                                } else if (bodyTable[gameState.eventId][slot] == 13) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[19] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[19], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[19], 0, faceWidths[19], faceHeights[19]);
                                } else if (bodyTable[gameState.eventId][slot] == 15) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[20] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[20], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[20], 0, faceWidths[20], faceHeights[20]);
                                } else if (bodyTable[gameState.eventId][slot] == 16) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[21] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[21], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[21], 0, faceWidths[21], faceHeights[21]);
                                } else if (bodyTable[gameState.eventId][slot] == 17) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[22] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[22], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[22], 0, faceWidths[22], faceHeights[22]);
                                } else if (bodyTable[gameState.eventId][slot] == 18) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[23] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[23], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[23], 0, faceWidths[23], faceHeights[23]);
                                } else if (bodyTable[gameState.eventId][slot] == 19) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[24] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[24], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[24], 0, faceWidths[24], faceHeights[24]);
                                } else if (bodyTable[gameState.eventId][slot] == 20) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[25] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[25], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[25], 0, faceWidths[25], faceHeights[25]);
                                } else if (bodyTable[gameState.eventId][slot] == 21) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[26] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[26], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[26], 0, faceWidths[26], faceHeights[26]);
                                } else if (bodyTable[gameState.eventId][slot] == 22) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[27] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[27], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[27], 0, faceWidths[27], faceHeights[27]);
                                } else if (bodyTable[gameState.eventId][slot] == 14) {
                                    drawImageClip(centerX - spriteWidths[slot] / 2 + anchorX[28] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[28], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[28], 0, faceWidths[28], faceHeights[28]);
                                }
                            }
                        } else if (faceTable[gameState.eventId][slot] >= 0 && faceTable[gameState.eventId][slot] < 5) {
                            if (bodyTable[gameState.eventId][slot] == 2) {
                                drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[2], 0, clipWidth[2], spriteHeights[slot]);
                                drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[2] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[2], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[2], 0, faceWidths[2], faceHeights[2]);
                            } else if (bodyTable[gameState.eventId][slot] == 3) {
                                drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[3], 0, clipWidth[3], spriteHeights[slot]);
                                drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[3] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[3], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[3], 0, faceWidths[3], faceHeights[3]);
                            } else if (bodyTable[gameState.eventId][slot] == 4) {
                                drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[4], 0, clipWidth[4], spriteHeights[slot]);
                                drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[4] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[4], faceImages[slot], faceTable[gameState.eventId][slot] * faceWidths[4], 0, faceWidths[4], faceHeights[4]);
                            }
                        } else if (faceTable[gameState.eventId][slot] > 4) {
                            if (bodyTable[gameState.eventId][slot] == 2) {
                                drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[5], 0, clipWidth[5], spriteHeights[slot]);
                                drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[5] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[5], faceImages[slot], faceWidths[2] * 5 + (faceTable[gameState.eventId][slot] - 5) * faceWidths[5], 0, faceWidths[5], faceHeights[5]);
                            } else if (bodyTable[gameState.eventId][slot] == 3) {
                                drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[6], 0, clipWidth[6], spriteHeights[slot]);
                                drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[6] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[6], faceImages[slot], faceWidths[3] * 5 + (faceTable[gameState.eventId][slot] - 5) * faceWidths[6], 0, faceWidths[6], faceHeights[6]);
                            } else if (bodyTable[gameState.eventId][slot] == 4) {
                                drawImageClip(centerX - spriteWidths[slot] / 4 + shiftX, screenHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[7], 0, clipWidth[7], spriteHeights[slot]);
                                drawImageClip(centerX - spriteWidths[slot] / 4 + anchorX[7] + shiftX, screenHeight - 90 - spriteHeights[slot] + anchorY[7], faceImages[slot], faceWidths[4] * 5 + (faceTable[gameState.eventId][slot] - 5) * faceWidths[7], 0, faceWidths[7], faceHeights[7]);
                            }
                        }
                    }
                }
            }
        }

        // Zeroing this keeps cloud 3's y at exactly 6 below, whatever width slot 0 held.
        spriteWidths[0] = 0;
        drawImageCopy(uiImages[0], 0, 0);

        // These four scenes show only the first cloud icon and skip the rest of the header.
        if (gameState.eventId == 292 || gameState.eventId == 293 || gameState.eventId == 301 || gameState.eventId == 310) {
            drawImageSimple(dateImages[0], 75, 6);
            return;
        }
        // Icons 0, 1, 2 and 4 are right-aligned to x 45, 72, 110 and 233. Icon 3 starts at 110,
        // just after icon 2.
        int iconWidth = imageWidth(dateImages[0]);
        drawImageSimple(dateImages[0], 45 - iconWidth, 6);
        iconWidth = imageWidth(dateImages[1]);
        drawImageSimple(dateImages[1], 72 - iconWidth, 5);
        iconWidth = imageWidth(dateImages[2]);
        drawImageSimple(dateImages[2], 110 - iconWidth, 5);
        drawImageSimple(dateImages[3], 110, 6 - spriteWidths[0]);
        iconWidth = imageWidth(dateImages[4]);
        drawImageSimple(dateImages[4], 233 - iconWidth, 6);
    }


    /**
     * Runs one frame of a screen wipe; animPhase counts frames. Phases 0-19 cover the screen in
     * black, phase 20 loads the next screen behind the cover, and phases 20-39 uncover it. Phase
     * 40 picks the next screenState. The n argument selects one of five wipe patterns.
     */
    public final void updateTransition(int n) {
        setDrawColor(0, 0, 0);
        // skipLatch stays at 999 for the whole wipe and is only reset to 0 when the wipe ends.
        skipLatch = 999;
        // On stage 1 with delay 10 or 9, the load runs right away and animPhase jumps to 40. The
        // finishing block below then runs in this same call, so no wipe is drawn.
        if (progress.stage == 1 && (delay == 10 || delay == 9)) {
            if (delay == 10) {
                loadImages("page", bannerImages, 7);
                uiImages[20] = loadImage("ui", 20);
                uiImages[21] = loadImage("ui", 21);
                blinkFrame2 = 0;
                animFrame = 0;
            } else if (delay == 9) {
                resetState();
                applyEvent(playEventId);
                screenState = 26;
            }
            animPhase = 40;
        }
        if (animPhase == 0) {
            if (mode != 99) {
                stopSound();
            }
            cursor2 = 0;
            menuIndex = 0;
        } else if (animPhase == 20) {
            if (delay == 10) {
                loadImages("page", bannerImages, 7);
                uiImages[20] = loadImage("ui", 20);
                uiImages[21] = loadImage("ui", 21);
                blinkFrame2 = 0;
                animFrame = 0;
            } else {
                resetState();
                applyEvent(playEventId);
                screenState = 26;
            }
        }
        // The hard-coded offsets span 240 x 320 pixels (ten 32-px rows, five 48-px columns, centre
        // 120,160), whatever screenWidth and screenHeight hold.
        if (n == 0) {
            // Each 32-px strip lags the one below it by 48 px, so the bottom strip leads and the
            // cover advances diagonally. At phase 19, cursor2 = 19*48 = 912, so the top strip is
            // 912 - 432 = 480 wide.
            if (animPhase < 20) {
                fillRectangle(0, 0, cursor2 - 432, 32);
                fillRectangle(0, 32, cursor2 - 384, 32);
                fillRectangle(0, 64, cursor2 - 336, 32);
                fillRectangle(0, 96, cursor2 - 288, 32);
                fillRectangle(0, 128, cursor2 - 240, 32);
                fillRectangle(0, 160, cursor2 - 192, 32);
                fillRectangle(0, 192, cursor2 - 144, 32);
                fillRectangle(0, 224, cursor2 - 96, 32);
                fillRectangle(0, 256, cursor2 - 48, 32);
                fillRectangle(0, 288, cursor2, 32);
                cursor2 += 48;
            } else if (animPhase < 40) {
                if (animPhase == 20) {
                    cursor2 = screenWidth;
                }
                fillRectangle(0, 0, cursor2 + 432, 32);
                fillRectangle(0, 32, cursor2 + 384, 32);
                fillRectangle(0, 64, cursor2 + 336, 32);
                fillRectangle(0, 96, cursor2 + 288, 32);
                fillRectangle(0, 128, cursor2 + 240, 32);
                fillRectangle(0, 160, cursor2 + 192, 32);
                fillRectangle(0, 192, cursor2 + 144, 32);
                fillRectangle(0, 224, cursor2 + 96, 32);
                fillRectangle(0, 256, cursor2 + 48, 32);
                fillRectangle(0, 288, cursor2, 32);
                // Stops shrinking once cursor2 passes -432, where the top strip's width cursor2 +
                // 432 reaches zero.
                if (cursor2 > -432) {
                    cursor2 -= 48;
                }
            }
        } else if (n == 1) {
            // Five bands 64 px apart each grow 4 px per frame and meet after 16 frames. Five 48-px
            // bars then shrink by 4 px per frame, reaching 0 after 12 frames.
            if (animPhase < 20) {
                fillRectangle(0, 0, screenWidth, cursor2);
                fillRectangle(0, 64, screenWidth, cursor2);
                fillRectangle(0, 128, screenWidth, cursor2);
                fillRectangle(0, 192, screenWidth, cursor2);
                fillRectangle(0, 256, screenWidth, cursor2);
                cursor2 += 4;
            } else if (animPhase < 40) {
                if (animPhase == 20) {
                    cursor2 = 48;
                }
                fillRectangle(0, 0, cursor2, screenHeight);
                fillRectangle(48, 0, cursor2, screenHeight);
                fillRectangle(96, 0, cursor2, screenHeight);
                fillRectangle(144, 0, cursor2, screenHeight);
                fillRectangle(192, 0, cursor2, screenHeight);
                cursor2 -= 4;
            }
        } else if (n == 2) {
            if (animPhase < 20) {
                // Grows before drawing. After 20 frames, 20*12 = 240 px, and strips alternate
                // between entering from the left and from the right.
                cursor2 += 12;
                fillRectangle(0, 0, cursor2, 32);
                fillRectangle(screenWidth - cursor2, 32, cursor2, 32);
                fillRectangle(0, 64, cursor2, 32);
                fillRectangle(screenWidth - cursor2, 96, cursor2, 32);
                fillRectangle(0, 128, cursor2, 32);
                fillRectangle(screenWidth - cursor2, 160, cursor2, 32);
                fillRectangle(0, 192, cursor2, 32);
                fillRectangle(screenWidth - cursor2, 224, cursor2, 32);
                fillRectangle(0, 256, cursor2, 32);
                fillRectangle(screenWidth - cursor2, 288, cursor2, 32);
            } else if (animPhase < 40) {
                if (animPhase == 20) {
                    cursor2 = screenHeight;
                }
                // 24-px columns alternate between top and bottom anchoring, and shrink 16 px per
                // frame: 20*16 = 320.
                cursor2 -= 16;
                fillRectangle(0, 0, 24, cursor2);
                fillRectangle(0 + 24, screenHeight - cursor2, 0 + 24, cursor2);
                fillRectangle(0 + 48, 0, 0 + 24, cursor2);
                fillRectangle(0 + 72, screenHeight - cursor2, 0 + 24, cursor2);
                fillRectangle(0 + 96, 0, 0 + 24, cursor2);
                fillRectangle(0 + 120, screenHeight - cursor2, 0 + 24, cursor2);
                fillRectangle(0 + 144, 0, 0 + 24, cursor2);
                fillRectangle(0 + 168, screenHeight - cursor2, 0 + 24, cursor2);
                fillRectangle(0 + 192, 0, 0 + 24, cursor2);
                fillRectangle(0 + 216, screenHeight - cursor2, 0 + 24, cursor2);
            }
        } else if (n == 3) {
            if (animPhase < 20) {
                // Top and bottom bands grow 16 px per frame and side bands 12 px per frame, so
                // every edge covers half the screen after 10 frames.
                fillRectangle(0, 0, screenWidth, menuIndex);
                fillRectangle(0, 0, cursor2, screenHeight);
                fillRectangle(0, screenHeight - menuIndex, screenWidth, menuIndex);
                fillRectangle(screenWidth - cursor2, 0, cursor2, screenHeight);
                cursor2 += 12;
                menuIndex += 16;
            } else if (animPhase < 40) {
                int[][] xPoints = new int[4][3];
                int[][] yPoints = new int[4][3];
                xPoints[0][0] = 0;
                xPoints[0][1] = 0;
                xPoints[0][2] = screenWidth;
                xPoints[1][0] = screenWidth;
                xPoints[1][1] = 0;
                xPoints[1][2] = screenWidth;
                xPoints[2][0] = 0;
                xPoints[2][1] = screenWidth;
                xPoints[2][2] = 0;
                xPoints[3][0] = screenWidth;
                xPoints[3][1] = screenWidth;
                xPoints[3][2] = 0;
                yPoints[0][0] = 0;
                yPoints[0][1] = screenHeight;
                yPoints[0][2] = 0;
                yPoints[1][0] = 0;
                yPoints[1][1] = 0;
                yPoints[1][2] = screenHeight;
                yPoints[2][0] = screenHeight;
                yPoints[2][1] = screenHeight;
                yPoints[2][2] = 0;
                yPoints[3][0] = screenHeight;
                yPoints[3][1] = 0;
                yPoints[3][2] = screenHeight;
                // Four corner triangles shrink 12 px in x and 16 px in y per frame. 20*12 = 240
                // and 20*16 = 320, so all four vanish together at phase 40 on a 240 x 320 screen.
                if (animPhase == 20) {
                    cursor2 = 0;
                    menuIndex = 0;
                }
                xPoints[0][2] = xPoints[0][2] - cursor2;
                yPoints[0][1] = yPoints[0][1] - menuIndex;
                xPoints[1][1] = xPoints[1][1] + cursor2;
                yPoints[1][2] = yPoints[1][2] - menuIndex;
                xPoints[2][1] = xPoints[2][1] - cursor2;
                yPoints[2][2] = yPoints[2][2] + menuIndex;
                xPoints[3][2] = xPoints[3][2] + cursor2;
                yPoints[3][1] = yPoints[3][1] + menuIndex;
                fillPolygon(xPoints[0], yPoints[0], 3);
                fillPolygon(xPoints[1], yPoints[1], 3);
                fillPolygon(xPoints[2], yPoints[2], 3);
                fillPolygon(xPoints[3], yPoints[3], 3);
                cursor2 += 12;
                menuIndex += 16;
            }
        } else if (n == 4) {
            int[] xs = new int[3];
            int[] ys = new int[3];
            if (animPhase < 20) {
                // Phases 0-9 sweep two thin triangles out of the centre (120,160). From phase 10,
                // cursor2 restarts at 30 and the screen is closed as four quadrant triangles.
                if (animPhase == 10) {
                    cursor2 = 30;
                }
                if (animPhase < 10) {
                    xs[0] = 120;
                    xs[1] = 120;
                    xs[2] = 120 + cursor2;
                    ys[0] = 160;
                    ys[1] = -160;
                    ys[2] = -160 + cursor2;
                    fillPolygon(xs, ys, 3);
                    xs[0] = 120;
                    xs[1] = 120;
                    xs[2] = 120 - cursor2;
                    ys[0] = 160;
                    ys[1] = 480;
                    ys[2] = 480 - cursor2;
                    fillPolygon(xs, ys, 3);
                } else {
                    xs[0] = 120;
                    xs[1] = 360;
                    xs[2] = 120;
                    ys[0] = 160;
                    ys[1] = 160;
                    ys[2] = -160;
                    fillPolygon(xs, ys, 3);
                    xs[0] = 120;
                    xs[1] = -120;
                    xs[2] = 120;
                    ys[0] = 160;
                    ys[1] = 160;
                    ys[2] = 480;
                    fillPolygon(xs, ys, 3);
                    xs[0] = 120;
                    xs[1] = 400;
                    xs[2] = 400 - cursor2;
                    ys[0] = 160;
                    ys[1] = 160;
                    ys[2] = 160 + cursor2;
                    fillPolygon(xs, ys, 3);
                    xs[0] = 120;
                    xs[1] = -160;
                    xs[2] = -160 + cursor2;
                    ys[0] = 160;
                    ys[1] = 160;
                    ys[2] = 160 - cursor2;
                    fillPolygon(xs, ys, 3);
                }
                cursor2 += 30;
            } else if (animPhase < 40) {
                if (animPhase == 20) {
                    cursor2 = 0;
                }
                xs[0] = 120;
                xs[1] = 360;
                xs[2] = 120 + cursor2;
                ys[0] = 160;
                ys[1] = 160;
                ys[2] = -160 + cursor2;
                fillPolygon(xs, ys, 3);
                xs[0] = 120;
                xs[1] = -120;
                xs[2] = 120 - cursor2;
                ys[0] = 160;
                ys[1] = 160;
                ys[2] = 480 - cursor2;
                fillPolygon(xs, ys, 3);
                xs[0] = 120;
                xs[1] = 120;
                xs[2] = 400 - cursor2;
                ys[0] = 160;
                ys[1] = 480;
                ys[2] = 160 + cursor2;
                fillPolygon(xs, ys, 3);
                xs[0] = 120;
                xs[1] = 120;
                xs[2] = -160 + cursor2;
                ys[0] = 160;
                ys[1] = -160;
                ys[2] = 160 - cursor2;
                fillPolygon(xs, ys, 3);
                cursor2 += 14;
            }
        }
        // delay 10 only ever loads the page banners, so it always ends in state 39. Any other
        // delay depends on eventFlags[playEventId].
        if (animPhase == 40) {
            animPhase = 0;
            cursor2 = 0;
            menuIndex = 0;
            actionIndex = 0;
            if (delay == 10) {
                screenState = 39;
            } else if (eventFlags[playEventId] != 0) {
                entryIndex = gameState.entryCount - 1;
                loadAvatarText();
                cursor2 = 0;
                menuIndex = 0;
                animPhase = 0;
                busyTimer = 7;
                screenState = 14;
                if (gameState.bgmId != 99) {
                    pendingAction = -1;
                    selectedIndex = gameState.bgmId;
                    playSound(selectedIndex, true);
                }
            } else {
                screenState = 13;
                if (gameState.openingTrack != 99) {
                    pendingAction = -1;
                    selectedIndex = gameState.openingTrack;
                    playSound(selectedIndex, true);
                }
            }
            skipLatch = 0;
        }
        // After the phase-40 reset this makes the next call start at phase 1. Phase 0's own reset
        // is skipped there, but cursor2 and menuIndex were already cleared above.
        animPhase++;
    }


    /**
     * Draws a triangle fan anchored at vertex 0. The first and last iterations repeat a vertex and
     * cover no area, so with 3 vertices only i == 1 fills anything. A fan is only correct for
     * convex input, and edges must not exceed either array's length.
     */
    public final void fillPolygon(int[] a, int[] b, int edges) {
        for (int i = 0; i < edges; i++) {
            if (i + 1 != edges) {
                graphics.fillTriangle(a[i], b[i], a[i + 1], b[i + 1], a[0], b[0]);
            } else {
                graphics.fillTriangle(a[i], b[i], a[0], b[0], a[i], b[i]);
            }
        }
    }


    public final void drawSettingsMenu() {
        // State 40 keeps whatever is already behind the popup instead of the tiled background.
        if (screenState != 40) {
            int initialScrollRow = BACKGROUND_FIRST_SHIFT;
            for (int row = 0; row < BACKGROUND_ROWS; row++) {
                for (int col = 0; col < BACKGROUND_COLUMNS; col++) {
                    drawImageSimple(menuImages[0], col * 163 + row * BACKGROUND_ROW_STEP + scrollOffset2 + 163 * initialScrollRow, row * 16);
                }
                if (row % 2 == 1) {
                    initialScrollRow--;
                }
            }
            // The scroll wraps just before one tile width (163), so the pattern repeats.
            if (scrollOffset2 + 2 > 162) {
                scrollOffset2 = 0;
            } else {
                scrollOffset2 += 2;
            }
        }
        drawImageCopy(popupImages[0], centerX - 66, centerY - 120);
        drawImageSimple(popupImages[40], centerX - 46, centerY - 74);
        drawImageCopy(popupImages[32], centerX + 20, centerY + 72);
        // animPhase doubles as the selected row here: 0 is sound and 1 is speed, 20 px apart.
        drawImageFrame(popupImages[31], centerX - 60, (centerY - 50) + (animPhase * 20), 2, TRANS_MIRROR, 0, 0);
        for (int i = 0; i < 2; i++) {
            drawImageCopy(popupImages[31], centerX + 4, (centerY - 50) + 1 + (i * 20));
            drawImageFrame(popupImages[31], centerX + 50, (centerY - 50) + 1 + (i * 20), 2, TRANS_MIRROR, 0, 0);
        }
        setDrawColor(0, 0, 0);
        drawChars("声音".toCharArray(), centerX - 50, centerY - 50, 0, Graphics.TOP | Graphics.LEFT);
        String soundLabel;
        if (progress.soundEnabled == 0) {
            soundLabel = "关";
        } else {
            soundLabel = "开";
        }
        drawChars(soundLabel.toCharArray(), (centerX + 50) - 18, centerY - 50, 0, Graphics.TOP | Graphics.HCENTER);
        drawChars("速度".toCharArray(), centerX - 50, (centerY - 50) + 20, 0, Graphics.TOP | Graphics.LEFT);
        // Only speeds 50, 60 and 70 have a label; any other value leaves the field blank.
        if (progress.frameDelay == 50) {
            drawChars("快".toCharArray(), (centerX + 50) - 18, (centerY - 50) + 20, 0, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        if (progress.frameDelay == 60) {
            drawChars("中".toCharArray(), (centerX + 50) - 18, (centerY - 50) + 20, 0, Graphics.TOP | Graphics.HCENTER);
        } else if (progress.frameDelay == 70) {
            drawChars("慢".toCharArray(), (centerX + 50) - 18, (centerY - 50) + 20, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }


    public final void drawMemoryPointsMenu() { //显示存档
        drawImageFrameAlpha(0, screenHeight - 20, uiImages[0], 0, screenHeight - 20, screenWidth, 20, 0, TRANS_NONE, 0, 0);
        int imageWidth = imageWidth(popupImages[12]);
        int imageHeight = imageHeight(popupImages[12]);
        drawImageCopy(popupImages[12], centerX - imageWidth, centerY - imageHeight);
        drawImageFrame(popupImages[12], centerX, centerY - imageHeight, 2, TRANS_MIRROR, 0, 0);
        drawImageFrame(popupImages[12], centerX - imageWidth, centerY, 1, TRANS_MIRROR_ROT180, 0, 0);
        drawImageFrame(popupImages[12], centerX, centerY, 3, TRANS_ROT180, 0, 0);
        drawImageCopy(popupImages[32], centerX + 45, centerY + 74);
        if (screenState == 27) {
            drawImageCopy(popupImages[16], centerX - 38, centerY - 89);
            drawImageCopy(popupImages[33], centerX - 80, centerY + 74);
        } else {
            drawImageCopy(popupImages[58], centerX - 80, centerY + 74);
            drawImageCopy(popupImages[17], centerX - 38, centerY - 89);
        }
        for (int slot = 0; slot < 5; slot++) {
            drawImageSimple(popupImages[13], centerX - 74, (centerY - 63) + (slot * 27));
        }
        setDrawColor(255, 199, 246);
        // The highlight uses the same 27-px slot pitch as the rows, so scrollRow must be 0..4.
        fillRectangle(centerX - 72, (centerY - 61) + 0 + (scrollRow * 27), 144, 18);
        for (int slot = 0; slot < 5; slot++) {
            // The slot's result is read from animFrame right after checkSave(slot). A value of 8
            // shows the slot name, and anything else shows the empty-slot text.
            checkSave(slot);

            if (animFrame == 8) {
                setDrawColor(0, 0, 0);
                String name = "记忆点" + (slot + 1);
                drawColorText(name, centerX, (centerY - 60) + 0 + (slot * 27), 0, Graphics.TOP | Graphics.HCENTER);
            } else {
                setDrawColor(255, 0, 0);
                // 16711680 is 0xFF0000, the same red as the colour set just above.
                drawColorText("没有记忆点", centerX, (centerY - 60) + 0 + (slot * 27), 16711680, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }


    public final void updateTitleScene() {
        // credit counts title frames. At 80 all progress tables are cleared and a new game starts.
        credit++;
        if (credit == 60 + 20) {
            credit = 0;
            // These loops fix the minimum array sizes: eventFlags 700, storyFlags 26, itemFlags 100,
            // affection 5, the three tables 350x2, bodyIds 2 and actions 20.
            for (int j = 0; j < 700; j++) {
                eventFlags[j] = 0;
            }
            for (int k = 0; k < 26; k++) {
                storyFlags[k] = 0;
            }
            for (int l = 0; l < 100; l++) {
                itemFlags[l] = 0;
            }
            for (int i = 0; i < 4; i++) {
                affection[i] = 40;
            }
            affection[4] = 0;
            for (int i = 0; i < 350; i++) {
                for (int j = 0; j < 2; j++) {
                    bodyTable[i][j] = 0;
                    faceTable[i][j] = 0;
                    placeTable[i][j] = 0;
                }
            }
            for (int i = 0; i < 2; i++) {
                bodyIds[i] = 0;
            }
            for (int i = 0; i < 20; i++) {
                // -1 marks an empty action slot, unlike the zero used everywhere else.
                actions[i] = -1;
            }
            resetState();
            // The starting event depends on paused, then loading: 77, 201 or 0.
            if (paused) {
                applyEvent(77);
            } else if (loading) {
                applyEvent(201);
            } else {
                applyEvent(0);
            }
            screenState = 13;
            pendingAction = 0;
        }
        scrollRow = BACKGROUND_FIRST_SHIFT;
        for (int row = 0; row < BACKGROUND_ROWS; row++) {
            for (int col = 0; col < BACKGROUND_COLUMNS; col++) {
                drawImageSimple(menuImages[0], col * 163 + row * BACKGROUND_ROW_STEP + scrollOffset + 163 * scrollRow, row * 16);
            }
            if (row % 2 != 0) {
                scrollRow--;
            }
        }
        if (scrollOffset + 2 > 162) {
            scrollOffset = 0;
        } else {
            scrollOffset += 2;
        }
        drawImageCopy(popupImages[20], centerX - 92, centerY - 130);
        drawImageFrame(popupImages[20], centerX, centerY - 130, 2, TRANS_MIRROR, 0, 0);
        drawImageFrame(popupImages[20], centerX - 92, centerY, 1, TRANS_MIRROR_ROT180, 0, 0);
        drawImageFrame(popupImages[20], centerX, centerY, 3, TRANS_ROT180, 0, 0);
        int halfWidth = imageWidth(popupImages[23]) / 2;
        drawImageCopy(popupImages[23], centerX - halfWidth, centerY - 121);
        drawImageFrame(popupImages[26], 32, 70, 0, TRANS_NONE, 0, 0);
        // Frames 0-30 reveal popupImages[28] from left to right. Because width/30 truncates, a
        // 170-px image grows 5 px per frame and shows only 150 px at credit 30. Frames 31-60
        // cross-fade popupImages[25] over it, and after 60 only popupImages[25] is drawn.
        if (credit <= 30) {
            graphics.drawRegion(popupImages[28], 0, 0, (popupImages[28].getWidth() / 30) * credit, popupImages[28].getHeight(), TRANS_NONE, 35, 215, 0);
            return;
        }
        if (credit > 60) {
            drawImageFrame(popupImages[25], 35, 215, 0, TRANS_NONE, 0, 0);
            return;
        }
        drawImageFrame(popupImages[28], 35, 215, 0, TRANS_NONE, 0, 0);
        graphics.drawRegion(fadeImage(popupImages[25], credit), 0, 0, popupImages[25].getWidth(), popupImages[25].getHeight(), TRANS_NONE, 35, 215, 0);
    }


    public final void drawSelectionFrame() {
        scrollRow = BACKGROUND_FIRST_SHIFT;
        for (int row = 0; row < BACKGROUND_ROWS; row++) {
            for (int col = 0; col < BACKGROUND_COLUMNS; col++) {
                drawImageSimple(menuImages[0], col * 163 + row * BACKGROUND_ROW_STEP + scrollOffset + 163 * scrollRow, row * 16);
            }
            if (row % 2 != 0) {
                scrollRow--;
            }
        }
        if (scrollOffset + 2 > 162) {
            scrollOffset = 0;
        } else {
            scrollOffset += 2;
        }
        drawImageCopy(popupImages[20], centerX - 92, centerY - 130);
        drawImageFrame(popupImages[20], centerX, centerY - 130, 2, TRANS_MIRROR, 0, 0);
        drawImageFrame(popupImages[20], centerX - 92, centerY, 1, TRANS_MIRROR_ROT180, 0, 0);
        drawImageFrame(popupImages[20], centerX, centerY, 3, TRANS_ROT180, 0, 0);
        int titleHalfWidth = imageWidth(popupImages[23]) / 2;
        drawImageCopy(popupImages[23], centerX - titleHalfWidth, centerY - 121);
        int buttonHalfWidth = imageWidth(popupImages[32]) / 2;
        drawImageCopy(popupImages[32], centerX - buttonHalfWidth + 55, centerY + 130 - 17);
        for (int i = 0; i < 3; i++) {
            drawImageCopy(popupImages[24], centerX - 88, (centerY - 102) + (i * 72));
            drawImageFrame(popupImages[24], centerX - 88, (centerY - 67) + (i * 72), 1, TRANS_MIRROR_ROT180, 0, 0);
            drawImageSimple(popupImages[i + 28], (centerX - 88) + 1, (centerY - 102) + 1 + (i * 72));
        }
        // menuIndex must be 0..2. Images 25..27 are drawn over entries 28..30 at the same 72-px
        // pitch.
        drawImageSimple(popupImages[menuIndex + 25], (centerX - 88) + 1, (centerY - 102) + 1 + (menuIndex * 72));
    }


    /**
     * Slides the badge left 40 px per frame. State 31 stops at x 84 or less, and state 32 slides
     * it past -116.
     */
    public final void updateSlideIn() {
        drawImageSimple(itemBadges[10], boxCursor, 94);
        if (screenState == 31) {
            if (boxCursor > 84) {
                boxCursor -= 40;
                return;
            }
            // A top-of-stack value of 13 advances entryIndex; any other value advances talkEntryIndex.
            if (peekValue() == 13) {
                entryIndex++;
            } else {
                talkEntryIndex++;
            }
            lineIndex = 0;
            pushValue();
            // Reads the entry under the top, so stackSize must be at least 2.
            screenState = stack[stackSize - 2];
            return;
        }
        if (screenState == 32) {
            if (boxCursor > -116) {
                boxCursor -= 40;
                return;
            }
            if (peekValue() == 13) {
                entryIndex++;
                screenState = peekValue();
                popValue();
            } else {
                talkEntryIndex++;
                // Past the last of talkRecord.entryCount pages, both stack entries are dropped and the
                // lower one becomes the state.
                if (talkEntryIndex > talkRecord.entryCount - 1) {
                    // Returning to state 16 reloads its popmenu images and stops the sound.
                    if (stack[stackSize - 2] == 16) {
                        popupImages[12] = loadImage("popmenu", 12);
                        popupImages[13] = loadImage("popmenu", 13);
                        popupImages[15] = loadImage("popmenu", 15);
                        popupImages[32] = loadImage("popmenu", 32);
                        popupImages[34] = loadImage("popmenu", 34);
                        popupImages[55] = loadImage("popmenu", 55);
                        popupImages[56] = loadImage("popmenu", 56);
                        stopSound();
                    }
                    screenState = stack[stackSize - 2];
                    stackSize -= 2;
                } else {
                    screenState = peekValue();
                    popValue();
                }
            }
            lineIndex = 0;
        }
    }


    public final void drawMusicBox() {
        textColor = 0;
        scrollRow = BACKGROUND_FIRST_SHIFT;
        for (int row = 0; row < BACKGROUND_ROWS; row++) {
            for (int col = 0; col < BACKGROUND_COLUMNS; col++) {
                drawImageSimple(menuImages[0], col * 163 + row * BACKGROUND_ROW_STEP + scrollOffset + 163 * scrollRow, row * 16);
            }
            if (row % 2 == 1) {
                scrollRow--;
            }
        }
        if (scrollOffset + 2 > 162) {
            scrollOffset = 0;
        } else {
            scrollOffset += 2;
        }
        int imageWidth = imageWidth(popupImages[20]);
        int imageHeight = imageHeight(popupImages[20]);
        drawImageCopy(popupImages[20], centerX - imageWidth, centerY - imageHeight);
        drawImageFrame(popupImages[20], centerX, centerY - imageHeight, 2, TRANS_MIRROR, 0, 0);
        drawImageFrame(popupImages[20], centerX - imageWidth, centerY, 1, TRANS_MIRROR_ROT180, 0, 0);
        drawImageFrame(popupImages[20], centerX, centerY, 3, TRANS_ROT180, 0, 0);
        drawImageCopy(popupImages[21], centerX - 48, centerY - 111);
        // blinkFrame2 is the first visible entry and actionIndex the row among the 4 shown. For
        // example, 5 + 2 + 1 shows "8/20".
        drawChars(new StringBuffer(String.valueOf(actionIndex + this.blinkFrame2 + 1)).append("/20").toString().toCharArray(), centerX, centerY + 95, 0, Graphics.TOP | Graphics.HCENTER);
        drawImageFrame(popupImages[31], centerX - 35, centerY + 99, 0, TRANS_ROT90, 0, 0);
        drawImageFrame(popupImages[31], centerX + 25, centerY + 97, 0, TRANS_ROT270, 0, 0);
        for (int i = 0; i < 4; i++) {
            drawImageSimple(popupImages[22], centerX - 78, (centerY - 82) + (i * 41));
            drawImageSimple(popupImages[35], (centerX - 78) + 1, (centerY - 82) + 1 + (i * 41));
        }
        drawImageCopy(popupImages[39], (centerX + 78) - 162, centerY + 82 + 28);
        if (screenState == 33) {
            drawImageSimple(popupImages[36], (centerX - 78) + 1, (centerY - 82) + 1 + (actionIndex * 41));
            drawImageCopy(uiImages[19], (centerX - 78) + 118, centerY + 82 + 28);
        } else if (screenState == 34) {
            drawImageCopy(popupImages[59], (centerX - 78) + 118, centerY + 82 + 28);
            // In state 34, boxCursor is a row index 0..3, while updateSlideIn uses the same field
            // as a pixel x. Out-of-range values just skip the highlight.
            if (boxCursor >= 0 && boxCursor <= 3) {
                setDrawColor(207, 148, 228);
                fillRectangle((centerX - 78) + 1, (centerY - 82) + 1 + (boxCursor * 41), 150, 33);
                // A 5-frame cycle: image 37 shows for frames 0-1 and image 38 for frames 2-4.
                if (animIndex < 2) {
                    drawImageCopy(popupImages[37], centerX - 76, (centerY - 72) + (boxCursor * 41));
                } else {
                    drawImageCopy(popupImages[38], centerX - 76, (centerY - 72) + (boxCursor * 41));
                }
                animIndex++;
                if (animIndex > 4) {
                    animIndex = 0;
                }
            }
            // Skipped when both cursors share a row, so the boxCursor highlight is not overdrawn.
            if (boxCursor != actionIndex) {
                drawImageSimple(popupImages[36], (centerX - 78) + 1, (centerY - 82) + 1 + (actionIndex * 41));
            }
        }
        setDrawColor(0, 0, 0);
        // Reads indexes blinkFrame2..blinkFrame2+3, so with 20 entries blinkFrame2 must stay at or
        // below 16.
        for (int title = this.blinkFrame2; title < this.blinkFrame2 + 4; title++) {
            if (progress.musicFlags[title] != 0) {
                drawWrappedText(MUSIC_TITLES[title], centerX, (centerY - 82) + 10 + ((title - this.blinkFrame2) * 41), Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
            }
        }
    }


    public final void drawHelpMenu() {
        paintScene();
        drawImageCopy(popupImages[0], centerX - 66, centerY - 120);
        drawImageSimple(popupImages[41], centerX - 42, centerY - 74);
        drawImageCopy(popupImages[32], centerX + 21, centerY + 73);
        // Shows 3 entries starting at cursor. Unselected entries 0..2 use images 42..44 and later
        // ones use 60+index. Selected entries use 46+index for 0..2 and 62+index afterwards.
        for (int i = cursor; i < cursor + 3; i++) {
            if (cursor + chosenCount != i) {
                if (i < 3) {
                    drawImageSimple(popupImages[i + 42], centerX - 26, (centerY - 47) + ((i - cursor) * 30));
                } else {
                    drawImageSimple(popupImages[i + 60], centerX - 26, (centerY - 47) + ((i - cursor) * 30));
                }
            }
        }
        if (chosenCount + cursor < 3) {
            drawImageSimple(popupImages[chosenCount + cursor + 46], centerX - 30, (centerY - 47) + (chosenCount * 30));
        } else {
            drawImageSimple(popupImages[chosenCount + cursor + 62], centerX - 30, (centerY - 47) + (chosenCount * 30));
        }
        // Toggles 0/1 every frame; nothing below reads it.
        blinkFrame = (1 + blinkFrame) % 2;
        // The frame's two halves sit 29 px apart, one 30-px row per entry, with chosenCount as the
        // row on screen.
        drawImageCopy(popupImages[1], centerX - 52, ((centerY - 47) - 10) + (chosenCount * 30));
        drawImageFrame(popupImages[1], centerX - 52, ((centerY - 18) - 10) + (chosenCount * 30), 1, TRANS_MIRROR_ROT180, 0, 0);
    }


	public final void drawExtrasMenu() {
		// In state 40 the scrolling background is neither drawn nor advanced.
		if (screenState != 40) {
			// scrolling diagonal tile background
			int rowShift = BACKGROUND_FIRST_SHIFT;
			for (int row = 0; row < BACKGROUND_ROWS; row++) {
				for (int col = 0; col < BACKGROUND_COLUMNS; col++) {
					// rowShift starts at -2 and drops by one after each odd row, so each pair of
					// rows is pulled back by one tile width (163). Row 0 starts at -326, row 1 at
					// 85 - 326 = -241, and row 2 at 170 - 489 = -319.
					drawImageSimple(menuImages[0], col * 163 + row * BACKGROUND_ROW_STEP + scrollOffset2 + 163 * rowShift, row * 16);
				}
				if (row % 2 == 1) {
					rowShift--;
				}
			}
			// scrollOffset2 runs 0, 2, ... 160, 162 and then returns to 0. Wrapping at one tile width
			// keeps the repeating pattern continuous.
			if (scrollOffset2 + 2 > 162) {
				scrollOffset2 = 0;
			} else {
				scrollOffset2 += 2;
			}
		}
		Image panel = loadImage("mainmenu", 1);
		Image corner = loadImage("mainmenu", 18);
		int width = panel.getWidth();
		int height = panel.getHeight();
		// The first copy ends at centerY, and the second below starts at centerY - 1, so the two
		// halves overlap by one pixel row.
		drawImageCopy(panel, centerX - width / 2, centerY - height);
		drawImageFrame(panel, centerX - width / 2, centerY - 1, 0, TRANS_MIRROR_ROT180, 0, 0);
		drawImageSimple(corner, centerX + width / 2 - 105, centerY + height - 45);
		drawImageCopy(popupImages[0], centerX - 66, centerY - 120);
		drawImageSimple(popupImages[50], centerX - 42, centerY - 73);
		for (int item = 0; item < 2; item++) {
			// Entries are 36 px apart. The third entry uses images 61 and 62 instead of 51 + 2 and
			// 53 + 2, so menuIndex is expected to be in 0..2.
			drawImageSimple(popupImages[item + 51], centerX - 52, centerY - 27 + item * 36);
		}
		drawImageSimple(popupImages[61], centerX - 52, centerY - 27 + 72);
		// highlighted entry
		if (menuIndex < 2) {
			drawImageSimple(popupImages[menuIndex + 53], centerX - 52, centerY - 27 + menuIndex * 36);
		} else {
			drawImageSimple(popupImages[62], centerX - 52, centerY - 27 + 72);
		}
		drawImageCopy(popupImages[1], centerX - 52, centerY - 37 + menuIndex * 36);
		drawImageFrame(popupImages[1], centerX - 52, centerY - 8 + menuIndex * 36, 1, TRANS_MIRROR_ROT180, 0, 0);
		drawImageCopy(popupImages[32], centerX + 21, centerY + 73);
	}


	public final void drawGallery() {
		scrollRow = BACKGROUND_FIRST_SHIFT;
		// This is the same background as drawExtrasMenu, but it has its own scroll and row-shift
		// fields. Each screen keeps its own phase.
		for (int row = 0; row < BACKGROUND_ROWS; row++) {
			for (int col = 0; col < BACKGROUND_COLUMNS; col++) {
				drawImageSimple(menuImages[0], col * 163 + row * BACKGROUND_ROW_STEP + scrollOffset + 163 * scrollRow, row * 16);
			}
			if (row % 2 != 0) {
				scrollRow--;
			}
		}
		if (scrollOffset + 2 > 162) {
			scrollOffset = 0;
		} else {
			scrollOffset += 2;
		}
		drawImageCopy(galleryImages[0], centerX - 92, centerY - 130);
		drawImageFrame(galleryImages[0], centerX, centerY - 130, 2, TRANS_MIRROR, 0, 0);
		drawImageFrame(galleryImages[0], centerX - 92, centerY, 1, TRANS_MIRROR_ROT180, 0, 0);
		drawImageFrame(galleryImages[0], centerX, centerY, 3, TRANS_ROT180, 0, 0);
		drawImageCopy(galleryImages[1], centerX - 49, centerY - 114);
		drawImageCopy(galleryImages[2], centerX - 83, centerY - 88);
		setDrawColor(255, 199, 246);
		// highlight of the selected cell in the 3x4 grid
		if (actionIndex < 3) {
			fillRectangle(centerX - 82 + actionIndex * 55, centerY - 87, 54, 44);
		} else if (actionIndex < 6) {
			fillRectangle(centerX - 82 + (actionIndex - 3) * 55, centerY - 42, 54, 44);
		} else if (actionIndex < 9) {
			fillRectangle(centerX - 82 + (actionIndex - 6) * 55, centerY + 3, 54, 44);
		} else {
			fillRectangle(centerX - 82 + (actionIndex - 9) * 55, centerY + 48, 54, 44);
		}
		for (int slotRow = 0; slotRow < 4; slotRow++) {
			for (int slotCol = 0; slotCol < 3; slotCol++) {
				// cgFlags is indexed by animIndex * 12 + cell, and -1 marks a locked
				// picture. Page 2, cell 11 reads entry 35, so three pages need at least 36
				// entries.
				if (progress.cgFlags[animIndex * 12 + slotRow * 3 + slotCol] == -1) {
					// locked slot: lock icon plus its number
					drawImageCopy(galleryImages[39], centerX - 62 + slotCol * 55, centerY - 58 + slotRow * 45);
					// The image indices treat galleryImages[40 + d] as digit d, so a locked cell
					// shows its picture number animIndex * 12 + cell + 1. For example, page 1,
					// cell 8 is number 21, drawn as images 42 and 41. Each branch hard-codes which
					// tens digit applies on which page.
					if (animIndex == 0 && slotRow * 3 + slotCol < 9) {
						drawImageCopy(galleryImages[slotRow * 3 + slotCol + 41], centerX - 43 + slotCol * 55, centerY - 58 + slotRow * 45);
					} else if (animIndex == 0 && slotRow * 3 + slotCol > 8) {
						drawImageCopy(galleryImages[41], centerX - 43 + slotCol * 55, centerY - 58 + slotRow * 45);
						drawImageCopy(galleryImages[slotRow * 3 + slotCol + 31], centerX - 36 + slotCol * 55, centerY - 58 + slotRow * 45);
					} else if (animIndex == 1 && slotRow * 3 + slotCol < 7) {
						drawImageCopy(galleryImages[41], centerX - 43 + slotCol * 55, centerY - 58 + slotRow * 45);
						drawImageCopy(galleryImages[slotRow * 3 + slotCol + 43], centerX - 36 + slotCol * 55, centerY - 58 + slotRow * 45);
					} else if (animIndex == 1 && slotRow * 3 + slotCol > 6) {
						drawImageCopy(galleryImages[42], centerX - 43 + slotCol * 55, centerY - 58 + slotRow * 45);
						drawImageCopy(galleryImages[slotRow * 3 + slotCol + 33], centerX - 36 + slotCol * 55, centerY - 58 + slotRow * 45);
					} else if (animIndex == 2 && slotRow * 3 + slotCol < 5) {
						drawImageCopy(galleryImages[42], centerX - 43 + slotCol * 55, centerY - 58 + slotRow * 45);
						drawImageCopy(galleryImages[slotRow * 3 + slotCol + 45], centerX - 36 + slotCol * 55, centerY - 58 + slotRow * 45);
					} else if (animIndex == 2 && slotRow * 3 + slotCol > 4) {
						drawImageCopy(galleryImages[43], centerX - 43 + slotCol * 55, centerY - 58 + slotRow * 45);
						drawImageCopy(galleryImages[slotRow * 3 + slotCol + 35], centerX - 36 + slotCol * 55, centerY - 58 + slotRow * 45);
					}
				} else {
					// Thumbnails start at galleryImages[3], after the frame and header images.
					// Page 2, cell 11 uses image 38, just before the lock icon at 39.
					drawImageSimple(galleryImages[animIndex * 12 + slotRow * 3 + slotCol + 3], centerX - 77 + slotCol * 55, centerY - 84 + slotRow * 45);
				}
			}
		}
		setDrawColor(0, 0, 0);
		drawChars(new StringBuffer(String.valueOf(animIndex + 1)).append("/ 3").toString().toCharArray(), centerX, centerY + 97, 0, Graphics.TOP | Graphics.HCENTER);
		drawImageCopy(uiImages[19], centerX + 40, centerY + 110);
		drawImageCopy(popupImages[60], centerX - 80, centerY + 110);
		drawImageFrame(popupImages[31], centerX - 25, centerY + 101, 0, TRANS_ROT90, 0, 0);
		drawImageFrame(popupImages[31], centerX + 15, centerY + 99, 0, TRANS_ROT270, 0, 0);
	}


	public final void drawGalleryPicture() {
		String[] titles = new String[6];
		setDrawColor(0, 0, 0);
		textColor = 0;
		drawImageSimple(background, 0, 30);
		drawImageCopy(uiImages[0], 0, 0);
		drawImageSimple(galleryImages[50], centerX - 110, 6);
		drawImageCopy(popupImages[31], centerX + 58 - 5, centerY - 150);
		// This is the same 1-based picture number used for the gallery cells.
		char[] counter = new StringBuffer(String.valueOf(animIndex * 12 + actionIndex + 1)).append("/ 35").toString().toCharArray();
		// Two-digit numbers start 3 px further left than one-digit numbers.
		if (animIndex * 12 + actionIndex + 1 < 10) {
			drawChars(counter, centerX + 70 - 5, centerY - 152, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			drawChars(counter, centerX + 67 - 5, centerY - 152, 0, Graphics.TOP | Graphics.LEFT);
		}
		drawImageFrame(popupImages[31], centerX + 104 + 5, centerY - 150, 2, TRANS_MIRROR, 0, 0);
		drawImageCopy(uiImages[19], centerX + 80, screenHeight - 16);
		// The hint appears only while the text is scrolled to its first line.
		if (animIndex * 12 + actionIndex + 1 == 40 && entryIndex == 0) {
			// blinking hint
			if (blinkFrame2 < 2) {
				drawImageCopy(uiImages[20], centerX + 100, centerY + 57);
			} else {
				drawImageCopy(uiImages[21], centerX + 101, centerY + 58);
			}
			if (++blinkFrame2 > 3) {
				blinkFrame2 = 0;
			}
		}
		if (animIndex * 12 + actionIndex + 1 == 1) {
			titles[0] = "\u5b87\u6d69\u7684\u5b88\u62a4\u5929\u4f7f";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 2) {
			titles[0] = "\u5929\u4f7f\u7684\u5b88\u62a4";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 3) {
			titles[0] = "\u5929\u4f7f\u7684\u753b\u50cf";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 4) {
			titles[0] = "\u5c11\u5973\u7684\u773c\u6cea";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 5) {
			titles[0] = "\u75c5\u5371\u7684\u7236\u4eb2";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 6) {
			titles[0] = "\u6c38\u8fdc\u7684\u5b88\u62a4\u5929\u4f7f";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 7) {
			titles[0] = "\u91ce\u86ee\u7684\u5973\u5b69";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 8) {
			titles[0] = "\u7b2c\u4e00\u4e2a\u670b\u53cb";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 9) {
			titles[0] = "\u62d0\u6756\u5723\u5973";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 10) {
			titles[0] = "\u770b\u4e66\u7684\u51b0\u7f8e\u4eba";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 11) {
			titles[0] = "\u53ef\u6015\u7684\u590f\u6b23\u840c";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 12) {
			titles[0] = "\u7f8e\u4e3d\u7684\u8001\u5e08";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 13) {
			titles[0] = "\u610f\u5916\u7684\u63a5\u89e6";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 14) {
			titles[0] = "\u4fdd\u62a4\u6700\u91cd\u8981\u7684\u4eba";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 15) {
			titles[0] = "\u7231\u60c5\u4e0e\u53cb\u60c5\u4e4b\u95f4";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 16) {
			titles[0] = "\u5145\u6ee1\u7231\u5fc3\u7684\u827e\u7433";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 17) {
			titles[0] = "\u51b0\u5c71\u878d\u5316\u7684\u667a\u7231";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 18) {
			titles[0] = "\u968f\u4e50\u821e\u52a8\u7684\u6b23\u840c";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 19) {
			titles[0] = "\u61f5\u61c2\u7684\u521d\u604b";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 20) {
			titles[0] = "\u5b64\u5355\u7684\u667a\u7231";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 21) {
			titles[0] = "\u6b23\u840c\u7684\u5b88\u62a4";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 22) {
			titles[0] = "\u56de\u5fc6\u4e2d\u7684\u96e8\u5929";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 23) {
			titles[0] = "\u4eb2\u543b\u6700\u5584\u826f\u7684\u5973\u5b69";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 24) {
			titles[0] = "\u6e38\u4e50\u573a\u7684\u5929\u4f7f";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 25) {
			titles[0] = "\u72ec\u81ea\u7b49\u5f85\u7684\u6b23\u840c";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 26) {
			titles[0] = "\u4e00\u76f4\u5c31\u5728\u8eab\u8fb9";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 27) {
			titles[0] = "\u5b87\u6d69\u7684\u5929\u4f7f";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 28) {
			titles[0] = "\u7edd\u671b\u4e2d\u7684\u667a\u7231";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 29) {
			titles[0] = "\u4eb2\u543b\u6700\u5b64\u5355\u7684\u5973\u5b69";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 30) {
			titles[0] = "\u75db\u54ed\u7684\u5b87\u6d69";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 31) {
			titles[0] = "\u8bd7\u598d\u7684\u5b88\u62a4";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 32) {
			titles[0] = "10\u5e74\u540e\u7684\u544a\u767d";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 33) {
			titles[0] = "\u5584\u826f\u7684\u827e\u7433\u5584\u826f\u7684\u5b87\u6d69";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 34) {
			titles[0] = "\u5c11\u5973\u7684\u5fae\u7b11";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 35) {
			titles[0] = "\u5b87\u6d69\u548c\u4ed6\u7684\u5b88\u62a4\u5929\u4f7f";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (animIndex * 12 + actionIndex + 1 == 36) {
			titles[0] = "\u521d\u604b\u7684\u544a\u767d";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		}
		// three visible lines starting at the scroll offset
		for (int line = entryIndex; line < entryIndex + 3; line++) {
			drawWrappedText(titles[line], centerX, centerY + 80 + (line - entryIndex) * 17 + 15, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
		}
	}


	/**
	 * 绘制说明、帮助及开发商信息等文字页面
	 */
	public final void paintHelpScreen()
	{
		if (screenState != 40)
		{
			int rowShift = BACKGROUND_FIRST_SHIFT;
			// Each row drifts 85 pixels right, and rowShift pulls it back one 163-pixel tile every
			// second row. For example, row 2 starts at 170 - 3*163 = -319.
			for (int row = 0; row < BACKGROUND_ROWS; row++)
			{
				for (int col = 0; col < BACKGROUND_COLUMNS; col++)
					drawImageSimple(menuImages[0], col * 163 + row * BACKGROUND_ROW_STEP + scrollOffset2 + 163 * rowShift, row * 16);

				if (row % 2 == 1)
					rowShift--;
			}

			// The offset runs 0, 2, ... 162 and then resets, about one tile width, so the tiled
			// pattern loops.
			if (scrollOffset2 + 2 > 162)
				scrollOffset2 = 0;
			else
				scrollOffset2 += 2;
		}

		setDrawColor(0, 0, 0);
		drawImageCopy(popupImages[12], centerX - 92, centerY - 102);
		drawImageFrame(popupImages[12], centerX, centerY - 102, 2, TRANS_MIRROR, 0, 0);
		drawImageFrame(popupImages[12], centerX - 92, centerY, 1, TRANS_MIRROR_ROT180, 0, 0);
		drawImageFrame(popupImages[12], centerX, centerY, 3, TRANS_ROT180, 0, 0);
		drawImageCopy(popupImages[32], centerX + 45, 243);

		// chosenCount+cursor picks the page: 0 intro, 1 controls, 2 credits, 3 rating card.
		// boxCursor picks the section within a page.
		if (chosenCount + cursor == 0)
		{
			if(boxCursor == 0)
			{
				String[] lines = new String[]{"1.游戏简介", "游戏的特点是文字", "冒险和华丽的美少","女主人公，校园恋","爱主题加上时空旅","行的幻想般的世界", "。"};
				for(int i = 0; i < 7; ++i)
				{
					// Each page shows rows blinkFrame2 to blinkFrame2+6, and this list has exactly
					// 7 entries, so blinkFrame2 must be 0 here or the index runs past the end.
					drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
			else if(boxCursor == 1)
			{
				String[] lines = new String[]{"2.人物", " - 孟宇浩", "主人公，美大毕业","班27岁青年.偶","然的机会发现自己","有着穿梭时空的能","力后开始了旅行。","", "", "", " - 柳诗妍", "每次宇浩遇到危险" ,"的时候都会出现的", "神奇的少女。"," - 夏欣萌", "宇浩的好朋友，性", "格活泼喜欢运动的","开朗少女。", "", "", " - 韩智爱", "宇浩的中学同学，","有着美丽的长发和", "白白的皮肤的美女", "但性格冷酷无情。", " - 徐艾琳", "宇浩的高中同学，","虽然左腿有残疾，", "但性格开朗心地善", "良。"};
				// Ten rows from blinkFrame2 out of 30 entries, so blinkFrame2 may be at most 20.
				// The blank entries pad each section so a 10-row window never overruns.
				for(int i = 0; i < 10; ++i)
				{
					drawColorText(lines[blinkFrame2+i], centerX - 77, centerY - 97 + i * 17, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
			else if(boxCursor == 2)
			{
				String[] lines = new String[]{"3.说明", " - 穿越时空", "能回到自己记忆中", "的某个地方.能到", "自己没有经验过的", "空间.", "", " - 时间能力者", "拥有穿越时空能力", "的人。", " - 时间旅行", "能让有着特殊能力", "的人时空旅行，高", "度集中的记忆或者", "感觉。", "", " - 时间记忆点", "拥有强烈记忆的东", "西，能够帮助时间", "能力者回到过去。"," - 时间驳论", "假设能够穿越时空", "时出现的相互矛盾", "的理论。","","","","","",""};
				for(int i = 0; i < 10; ++i)
				{
					drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		else if (chosenCount + cursor == 1)
		{
			if(boxCursor == 0)
			{
				String[] lines = new String[]{"1.使用键", "移动：2上，4左", "6右，8下", "选择执行：确认5", "跳过返回：右软键", "对话继续：确认5", "呼出菜单：左软键"};
				for(int i = 0; i < 7; ++i)
				{
					drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
			else if(boxCursor == 1)
			{
				String[] lines = new String[]{"2.游戏内容", "故事情节", "此游戏为故事的第", "一部分。讲述孟宇","浩发现自己的能力","并回到高中时代生","活的经过。游戏中","要在几个女性人物","中选择自己命运中", "的女孩。", "对话阶段", "对话阶段玩家不能","控制游戏，按确认","键完成任务对话，","感受到华丽的故事", "情节。", "", "", "", "", "", "探索阶段", "探索阶段玩家可以","自由操作，探索游","戏中的各种元素，","发掘故事情节，在","探索阶段的操作会","直接影响故事的结", "局。", ""};
				for(int i = 0; i < 10; ++i)
				{
					drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
			else if(boxCursor == 2)
			{
				String[] lines = new String[]{"3.保存和读取","", "在探索阶段左软键", "打开游戏菜单后可", "以保存和读取游戏。", "", "", "", "", "", "在自由模式执行", "[查看]，找到时", "间记忆点后可以保", "存和读取。", "", "", "", "", "", ""};
				// This list has 20 entries, so blinkFrame2 may be at most 10 here.
				for(int i = 0; i < 10; ++i)
				{
					drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
			else if(boxCursor == 3)
			{
				String[] lines = new String[]{"4.注意事项", "[时光回转]只有", "在自由模式里可用.", "", "", "", "", "", "", ""};
				// Exactly 10 entries for a 10-row window, so blinkFrame2 must stay 0.
				for(int i = 0; i < 10; ++i)
				{
					drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		else if (chosenCount + cursor == 2)
		{
			//制作人员名单
			String[] lines = new String[]{"开发商：", "星河示例", "游戏工作室", "网址:", "www.stud", "io.example", "客服信箱:", "help@stu", "dio.example", "", "客服电话:", "000-0000", "0000", "-000", "星河示例游戏", "工作室为时", "光八音盒_萌之篇_", "玉品的软件著作权", "人。星河示例游戏", "工作室", "同时负责处理本游", "戏运营的相关客户", "服务及技术支持。", "", "", "", "", "", "", ""};
			for(int i = 0; i < 10; ++i)
			{
				drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		else if (chosenCount + cursor == 3)
		{
			setDrawColor(0, 0, 255);
			fillRectangle(centerX - 79, centerY - 79, 158, 158);
			setDrawColor(0, 0, 0);
			graphics.drawRect(centerX - 79, centerY - 79, 158, 158);
			graphics.drawRect(centerX - 78, centerY - 78, 156, 156);
			setDrawColor(255, 255, 255);
			// This vertical line splits the centered label column (centerX-47) from the value
			// column (centerX+31).
			graphics.drawLine(centerX - 18, centerY - 77, centerX - 18, centerY + 77);
			drawChars("游戏名".toCharArray(), centerX - 47, centerY - 70, 0xffffff, Graphics.TOP | Graphics.HCENTER);
			drawChars("AVG".toCharArray(), centerX + 31, centerY - 70, 0xffffff, Graphics.TOP | Graphics.HCENTER);

			//限制
			graphics.drawLine(centerX - 77, centerY - 53, centerX + 77, centerY - 53);
			drawChars("限制".toCharArray(), centerX - 47, centerY - 48, 0xffffff, Graphics.TOP | Graphics.HCENTER);
			drawChars("12岁以上".toCharArray(), centerX + 31, centerY - 48, 0xffffff, Graphics.TOP | Graphics.HCENTER);

			//等级
			graphics.drawLine(centerX - 77, centerY - 33, centerX + 77, centerY - 33);
			drawChars("等级".toCharArray(), centerX - 47, centerY - 28, 0xffffff, Graphics.TOP | Graphics.HCENTER);
			drawChars("日期".toCharArray(), centerX - 47, centerY - 14, 0xffffff, Graphics.TOP | Graphics.HCENTER);
			drawChars("".toCharArray(), centerX + 31, centerY - 21, 0xffffff, Graphics.TOP | Graphics.HCENTER);

			graphics.drawLine(centerX - 77, centerY + 1, centerX + 77, centerY + 1);
			//注册号
			drawChars("注册号".toCharArray(), centerX - 47, centerY + 5, 0xffffff, Graphics.TOP | Graphics.HCENTER);
			drawChars("".toCharArray(), centerX + 31, centerY + 5, 0xffffff, Graphics.TOP | Graphics.HCENTER);

			graphics.drawLine(centerX - 77, centerY + 20, centerX + 77, centerY + 20);
			drawChars("等级".toCharArray(), centerX - 47, centerY + 25, 0xffffff, Graphics.TOP | Graphics.HCENTER);
			drawChars("日期".toCharArray(), centerX - 47, centerY + 40, 0xffffff, Graphics.TOP | Graphics.HCENTER);
			drawChars("第".toCharArray(), centerX + 31, centerY + 25, 0xffffff, Graphics.TOP | Graphics.HCENTER);
			drawChars("".toCharArray(), centerX + 31, centerY + 40, 0xffffff, Graphics.TOP | Graphics.HCENTER);

			graphics.drawLine(centerX - 77, centerY + 56, centerX + 77, centerY + 56);
			//申请号
			drawChars("申请号".toCharArray(), centerX - 47, centerY + 61, 0xffffff, Graphics.TOP | Graphics.HCENTER);
			drawChars("".toCharArray(), centerX + 31, centerY + 61, 0xffffff, Graphics.TOP | Graphics.HCENTER);
		}
	}


	/**
	 * 绘制日期画面（年月日与星期）
	 */
	public final void paintCalendar()
	{
		textColor = 0;
		String weekdayText = "";
		int rowShift = -2;
		for (int row = 0; row < 20; row++)
		{
			for (int col = 0; col < 4; col++)
				drawImageSimple(bannerImages[0], col * 163 + row * 85 + 163 * rowShift, row * 16);

			if (row % 2 != 0)
				rowShift--;
		}

		drawImageAlpha(bannerImages[6], 0, centerY - 68, 150);
		drawImageFrameAlpha(centerX + 96, centerY - 38, bannerImages[6], 0, 0, 105, 24, 0, TRANS_MIRROR_ROT180, 3, 150);
		{
			// blinkFrame2 cycles 0 to 3, and only in screenState 39. Frames 0-1 show one icon and
			// 2-3 the other. A value of 4 or more draws nothing and never advances.
			if (blinkFrame2 < 4)
			{
				if (blinkFrame2 < 2)
					drawImageCopy(uiImages[20], centerX + 96, centerY - 57);
				else
					drawImageCopy(uiImages[21], centerX + 97, centerY - 56);

				if (screenState == 39)
				{
					blinkFrame2++;
					if (blinkFrame2 > 3)
						blinkFrame2 = 0;
				}
			}
		}
		drawImageCopy(bannerImages[1], 0, centerY - 54);
		drawImageCopy(bannerImages[2], centerX + 18, centerY + 108);
		{
			// animFrame 0 shows the stored game date. Any other value shows the date being edited
			// and counts up each paint until it passes 10.
			if(animFrame == 0)
			{
				// Weekday 0 is Monday through 6 Sunday. Any other value leaves the text empty.
				if(gameState.weekday == 0)
					weekdayText = "星期一";
				else if(gameState.weekday == 1)
					weekdayText = "星期二";
				else if(gameState.weekday == 2)
					weekdayText = "星期三";
				else if(gameState.weekday == 3)
					weekdayText = "星期四";
				else if(gameState.weekday == 4)
					weekdayText = "星期五";
				else if(gameState.weekday == 5)
					weekdayText = "星期六";
				else if(gameState.weekday == 6)
					weekdayText = "星期天";

				String dateText = new StringBuffer(String.valueOf(gameState.year)).append("年").append(gameState.monthIndex).append("月").append(gameState.dayIndex).append("日").toString();
				graphics.drawString(dateText, centerX, centerY - 18, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString(weekdayText, centerX, centerY + 2, Graphics.TOP | Graphics.HCENTER);
			}
			else
			{
				{
					if(boxCursor == 0) weekdayText = "星期一";
					else if(boxCursor == 1) weekdayText = "星期二";
					else if(boxCursor == 2) weekdayText = "星期三";
					else if(boxCursor == 3) weekdayText = "星期四";
					else if(boxCursor == 4) weekdayText = "星期五";
					else if(boxCursor == 5) weekdayText = "星期六";
					else if(boxCursor == 6) weekdayText = "星期天";
				}
				String dateText = new StringBuffer(String.valueOf(animIndex)).append("年").append(scrollRow).append("月").append(scrollOffset).append("日").toString();
				graphics.drawString(dateText, centerX, centerY - 18, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString(weekdayText, centerX, centerY + 2, Graphics.TOP | Graphics.HCENTER);
				if(animFrame < 2)
				{
					drawImageCopy(bannerImages[3], centerX - 89, centerY - 120);
				}
				else if(animFrame < 4) 
				{
					drawImageCopy(bannerImages[4], centerX - 120, centerY - 95);
				}
				else if(animFrame < 6) 
				{
					drawImageCopy(bannerImages[5], centerX - 120, centerY - 79);
				}
				else if(animFrame > 10) 
				{
					// After the banner frames run out (animFrame above 10), the screen moves to
					// state 26 with a delay of 9.
					delay = 9;
					screenState = 26;
				}
			}
		}
		if(animFrame != 0) animFrame++;
	}


	/**
	 * 切换地图时的过场动画
	 */
	public final void paintMapTransition()
	{
		if (animPhase < 26)
		{
			int frameIndex = 0;
			// Below phase 26 the chains reduce to an 8-phase cycle showing each frame for two
			// phases. Phases 0-1 show frame 1, 2-3 frame 2, 4-5 frame 3, 6-7 frame 0, 8-9 frame 1,
			// and so on.
			if (animPhase < 0 || animPhase > 5 && animPhase < 8 || animPhase > 13 && animPhase < 16 || animPhase > 21 && animPhase < 24 || animPhase > 29 && animPhase < 32 || animPhase > 37 && animPhase < 40 || animPhase > 45 && animPhase < 48)
				frameIndex = 0;
			else if (animPhase < 2 || animPhase > 5 && animPhase < 10 || animPhase > 13 && animPhase < 18 || animPhase > 21 && animPhase < 26 || animPhase > 29 && animPhase < 34 || animPhase > 37 && animPhase < 42 || animPhase > 45 && animPhase < 50)
				frameIndex = 1;
			else if (animPhase < 4 || animPhase > 5 && animPhase < 12 || animPhase > 13 && animPhase < 20 || animPhase > 21 && animPhase < 28 || animPhase > 29 && animPhase < 36 || animPhase > 37 && animPhase < 44)
				frameIndex = 2;
			else if (animPhase < 6 || animPhase > 5 && animPhase < 14 || animPhase > 13 && animPhase < 22 || animPhase > 21 && animPhase < 30 || animPhase > 29 && animPhase < 38 || animPhase > 37 && animPhase < 46)
				frameIndex = 3;
			drawImageFrame(mapImage, centerX - 117, centerY - 147, 0, frameIndex, 0, 0);
		}
		else
		if (animPhase < 50)
		{
			setDrawColor(255, 255, 255);
			fillRectangle(0, 30, screenWidth, 200);
			if (animPhase > 29)
			{
				if (gameState.eventId == 0 || gameState.eventId == 304)
				{
					if (animPhase == 36)
					{
						playSound(47, false);
					}
					if (animPhase > 35)
						drawImageRegion(mapImage, 3, 30, 1);
					else
					if (animPhase > 43)
						drawImageSimple(mapImage, 3, 30);
				}
				else
				{
					// The fade-in alpha grows by 10 per phase. For example, phase 30 gives 56 and
					// phase 49 gives 246.
					drawImageAlpha(mapImage, 3, 30, 56 + (animPhase - 30) * 10);
				}
			}
		}
		// The new map image is loaded at phase 29, while the white fill still covers the area, so
		// the old and new maps never show together.
		if (animPhase == 29)
		{
			mapImage = loadImage("map", remapIndex(gameState.areaId));
			if(gameState.eventId != 0 && gameState.eventId != 304) 
			{
				playSound(47, false);
			}
		}
		else
		if (animPhase == 48)
		{
			// Phase 48 ends the transition: control returns to mode 3 and the pending event is
			// applied only once, guarded by dirty.
			mode = 3;
			if (dirty)
			{
				applyEvent(gameState.eventId);
				dirty = false;
			}
			if (peekValue() == 17)
			{
				talkEntryIndex++;
				runTalkScript();
			}
			else
			if (peekValue() == 13)
			{
				if (gameState.eventId == 0 || gameState.eventId == 304)
					stack[stackSize - 1] = 24;
				entryIndex++;
				runEventScript();
			}
		}
		paintScene();
		// The increment comes after drawing, so every phase check above sees the value from before
		// this frame.
		animPhase++;
	}


	/**
	 * 加载画面
	 */
	public final void paintLoading()
	{
		animPhase++;
		// animPhase cycles 1 to 6, giving that many dots 8 pixels apart starting at centerX-25.
		if (animPhase > 6)
			animPhase = 1;
		drawImageCopy(popupImages[18], centerX - 74, centerY - 38);
		drawImageFrame(popupImages[18], centerX, centerY - 38, 2, TRANS_MIRROR, 0, 0);
		drawImageFrame(popupImages[18], centerX - 74, centerY, 1, TRANS_MIRROR_ROT180, 0, 0);
		drawImageFrame(popupImages[18], centerX, centerY, 3, TRANS_ROT180, 0, 0);
		textColor = 0;
		drawWrappedText("加载", centerX, centerY - 10, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
		for (int i = 0; i < animPhase; i++)
			drawImageFrame(popupImages[31], centerX - 25 + i * 8, centerY + 10, 2, TRANS_MIRROR, 0, 0);
	}


	/**
	 * 初始化精灵
	 */
	public final void initSprite(int index)
	{
		sprites[index].imageIndex = nextRandom(4) + 10;
		// The size is read after imageIndex is set, so these lines must stay in this order.
		sprites[index].height = spriteImages[sprites[index].imageIndex].getHeight();
		sprites[index].width = spriteImages[sprites[index].imageIndex].getWidth();
		sprites[index].bobRange = nextRandom(3);
		sprites[index].swayRange = nextRandom(3);
		sprites[index].driftStep = nextRandom(3) + 1;
		sprites[index].bobBase = nextRandom(3) + 1;
		sprites[index].posX = centerX;
		sprites[index].posY = centerY + 50;
		sprites[index].swayOffset = 0;
		sprites[index].bobOffset = 0;
		sprites[index].driftMode = nextRandom(2);
		sprites[index].bobMode = nextRandom(2);
		sprites[index].swayMode = nextRandom(2);
	}

    
    public final void updateSprites(int count)
    {
        int x = 0;
        int y = 0;
        for(int i = 0; i < count; ++i)
        {
            // Because posX and posY are written back at the end, the drift, bob and sway offsets
            // act as per-frame steps, not as displacements around a fixed point. For example, posY
            // 100, bobBase 2 and bobOffset -1 give y 97, and the next frame starts from 97.
            if(this.sprites[i].driftMode == 0)
                x = this.sprites[i].posX + this.sprites[i].driftStep;
            else if(this.sprites[i].driftMode == 1)
            {
                // Mode 1 forces leftward drift whatever sign driftStep was stored with; mode 0
                // keeps the stored sign.
                if(this.sprites[i].driftStep > 0)
                    this.sprites[i].driftStep = -this.sprites[i].driftStep;
                x = this.sprites[i].posX + this.sprites[i].driftStep;
            }
            // bobOffset ping-pongs between -bobRange and bobRange, one unit per frame, flipping
            // bobMode at each end. Sway works the same way on x.
            if(this.sprites[i].bobMode == 0)
            {
                --this.sprites[i].bobOffset;
                if(this.sprites[i].bobOffset <= -this.sprites[i].bobRange)
                    this.sprites[i].bobMode = 1;
                y = this.sprites[i].posY + this.sprites[i].bobOffset - this.sprites[i].bobBase;
            }
            else if(this.sprites[i].bobMode == 1)
            {
                ++this.sprites[i].bobOffset;
                if(this.sprites[i].bobOffset >= this.sprites[i].bobRange)
                    this.sprites[i].bobMode = 0;
                y = this.sprites[i].posY + this.sprites[i].bobOffset - this.sprites[i].bobBase;
            }
            if(this.sprites[i].swayMode == 0)
            {
                --this.sprites[i].swayOffset;
                if(this.sprites[i].swayOffset <= -this.sprites[i].swayRange)
                    this.sprites[i].swayMode = 1;
                x += this.sprites[i].swayOffset;
            }
            else if(this.sprites[i].swayMode == 1)
            {
                ++this.sprites[i].swayOffset;
                if(this.sprites[i].swayOffset >= this.sprites[i].swayRange)
                    this.sprites[i].swayMode = 0;
                x += this.sprites[i].swayOffset;
            }
            this.sprites[i].posX = x;
            this.sprites[i].posY = y;
            drawImageSimple(this.spriteImages[this.sprites[i].imageIndex], x, y);
            // 移出屏幕后重新初始化
            if(this.sprites[i].posY + this.sprites[i].height < 1 || this.sprites[i].posX + this.sprites[i].width < 1 || this.sprites[i].posX > screenWidth - 1)
                this.initSprite(i);
        }
    }

    
    public final void drawIntro(int tick)
    {
        String[] lines = new String[8];
        if(running)
        {
            lines[0] = "因为时间旅行者柳诗妍阻止了车祸的发生而引起的连锁反应。";
            lines[1] = "导致孟宇浩的父亲孟少良身患重病，躺在医院里。";
            lines[2] = "而孟宇浩为了拯救父亲，也为了改变自己的命运回到了高中时代。";
            lines[3] = "围绕着孟宇浩高中生活的三个少女究竟谁才是宇浩命运中的女孩。";
            lines[4] = "是活泼可爱的夏欣萌。";
            lines[5] = "还是温柔善良的徐艾琳。";
            lines[6] = "或者是冰山美人韩智爱。";
            lines[7] = "一切都等待着宇浩的选择。";
        }
        else if(paused)
        {
            lines[0] = "返回高中时代的孟宇浩,继续着他的穿越生活。";
            lines[1] = "同宇浩高中时期的‘初恋’沈雪静老师的接触。";
            lines[2] = "让宇浩的爱情充满变数。";
            lines[3] = "究竟‘命运中的女人’到底是谁？";
            lines[4] = "是一直默默喜欢着自己的夏欣萌。";
            lines[5] = "还是善良温柔的徐艾琳。";
            lines[6] = "或者是让他重新认识了的孤独冷漠的韩智爱。";
            lines[7] = "孟宇浩将冲破命运的枷锁寻找自己的真爱。";
        }
        
        // All three title images and the background are loaded on every call.
        Image firstTitle = loadImage("title", 7);
        Image secondTitle = loadImage("title", 8);
        Image thirdTitle = loadImage("title", 6);
        
        Image background = null;
        // The background switches at ticks 240 and 280: cg 1 or 8 above 280, 4 or 9 above 240,
        // else 6 or 10. The first number is for running, the second for paused.
        if(tick > 280)
        {
            if(this.running)
                background = loadImage("cg", 1);
            else if(this.paused)
                background = loadImage("cg", 8);
        }
        else if(tick > 240)
        {
            if(this.running)
                background = loadImage("cg", 4);
            else if(this.paused)
                background = loadImage("cg", 9);
        }
        else if(this.running)
            background = loadImage("cg", 6);
        else if(this.paused)
            background = loadImage("cg", 10);
        
        Image frameImage = loadImage("ui", 0);
        drawImageSimple(background, 0, 30);
        drawImageCopy(frameImage, 0, 0);
        
        // Text is clipped to the band y 230..297. Title images use a separate clip above y 230, so
        // each branch restores the text clip before drawing text.
        graphics.setClip(0, 230, 240, 68);
        if(tick > 300)
        {
            drawWrappedText(lines[0], centerX, centerY + 75 + 5 * (tick - 300), Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);return;
        }
        else if(tick > 280)
        {
            drawWrappedText(lines[0], centerX, centerY + 75, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);return;
        }
        else if(tick > 260)
        {
            drawWrappedText(lines[1], centerX, centerY + 75 + 5 * (tick - 260), Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);return;
        }
        else if(tick > 240)
        {
            drawWrappedText(lines[1], centerX, centerY + 75, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);return;
        }
        else if(tick > 220)
        {
            drawWrappedText(lines[2], centerX, centerY + 75 + 5 * (tick - 220), Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);return;
        }
        else if(tick > 200)
        {
            drawWrappedText(lines[2], centerX, centerY + 75, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);return;
        }
        else if(tick > 180)
        {
            drawWrappedText(lines[3], centerX, centerY + 75 + 5 * (tick - 180), Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);return;
        }
        else if(tick > 160)
        {
            drawWrappedText(lines[3], centerX, centerY + 75, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);return;
        }
        else if(tick > 140)
        {
            graphics.setClip(0, 0, 240, 230);
            drawImageCopy(firstTitle, 0 - 4 * (tick - 140), 70);
            graphics.setClip(0, 230, 240, 68);
            drawWrappedText(lines[4], centerX, centerY + 90 + 5 * (tick - 140), Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);return;
        }
        else if(tick > 120)
        {
            graphics.setClip(0, 0, 240, 230);
            drawImageCopy(firstTitle, 0, 70);
            graphics.setClip(0, 230, 240, 68);
            drawWrappedText(lines[4], centerX, centerY + 90, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);return;
        }
        else if(tick > 100)
        {
            graphics.setClip(0, 0, 240, 230);
            drawImageCopy(secondTitle, 60, 90 + 8 * (tick - 100));
            graphics.setClip(0, 230, 240, 68);
            drawWrappedText(lines[5], centerX, centerY + 90 + 5 * (tick - 100), Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);return;
        }
        else if(tick > 80)
        {
            graphics.setClip(0, 0, 240, 230);
            drawImageCopy(secondTitle, 60, 90);
            graphics.setClip(0, 230, 240, 68);
            drawWrappedText(lines[5], centerX, centerY + 90, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);return;
        }
        else if(tick > 60)
        {
            graphics.setClip(0, 0, 240, 230);
            drawImageCopy(thirdTitle, centerX + 5 * (tick - 60), 70);
            
            graphics.setClip(0, 230, 240, 68);
            drawWrappedText(lines[6], centerX, centerY + 90 + 8 * (tick - 60), Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
            return;
        }
        else if(tick > 40)
        {
            graphics.setClip(0, 0, 240, 230);
            drawImageCopy(thirdTitle, centerX, 70);
            graphics.setClip(0, 230, 240, 68);
            drawWrappedText(lines[6], centerX, centerY + 90, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
            return;
        }
        else if(tick > 20)
        {
            drawWrappedText(lines[7], centerX, centerY + 90 + 5 * (tick - 20), Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
            return;
        }
        else if(tick > 0)
        {
            drawWrappedText(lines[7], centerX, centerY + 90, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
        }
    }

    
    public final void drawCredits()
    {
        String title;
        if(this.running)
            title = "时光八音盒_萌之篇";
        else if(this.paused)
            title = "时光八音盒_中之篇";
        else
            title = "时光八音盒_终之篇";
        
        String[] credits = {"游戏名", title, "", "策划", "张三", "", "故事情节",
"张三", "", "主程序", "李四", "", "美工", "王五", "", "移植程序", "", "", "测试", "赵六", "孙七"};
        
        setDrawColor(0, 0, 0);
        fillRectangle(0, 0, screenWidth, screenHeight);
        setDrawColor(255, 255, 255);
        
        for(int i = 0; i < credits.length; ++i)
        {
            int lineY = this.scrollOffset + i * 18;
            // For the first two chapters the list starts 320 px lower, so it scrolls in from below
            // the screen.
            if(this.running || this.paused)
                lineY += 320;
            drawColorText(credits[i], centerX, lineY, 0x00ffffff, Graphics.TOP | Graphics.HCENTER);
            
        }
        // The last of the 21 lines sits at 320 + 20 * 18 + scrollOffset = 680 + scrollOffset.
        // Below -685 that is above y -5, off the top, which takes 343 calls from 0.
        this.scrollOffset -= 2;
        // 滚动结束后返回主菜单
        if(this.scrollOffset < -685)
        {
            // Back to the main menu with screenState 4 and pendingAction 2. scrollOffset is reset
            // because advanceText also uses it.
            loadImages("mainmenu", menuImages, 19);
            this.resetState();
            this.screenState = 4;
            this.scrollOffset = 0;
            this.stackSize = 0;
            this.selectedIndex = 0;
            this.pendingAction = 2;
        }
    }

    
    
    public final void loadAvatarText()
    {
        this.places[0].chars = SCENE_PLACE_NAMES[this.entries[this.entryIndex].posY].toCharArray();
        this.places[0].eventId = PLACE_EVENTS[this.entries[this.entryIndex].posY];
        this.places[0].talkId = PLACE_TALKS[this.entries[this.entryIndex].posY];
        this.places[1].chars = SCENE_PLACE_NAMES[this.entries[this.entryIndex].frameWidth].toCharArray();
        this.places[1].eventId = PLACE_EVENTS[this.entries[this.entryIndex].frameWidth];
        this.places[1].talkId = PLACE_TALKS[this.entries[this.entryIndex].frameWidth];
        this.places[2].chars = SCENE_PLACE_NAMES[this.entries[this.entryIndex].frameHeight].toCharArray();
        this.places[2].eventId = PLACE_EVENTS[this.entries[this.entryIndex].frameHeight];
        this.places[2].talkId = PLACE_TALKS[this.entries[this.entryIndex].frameHeight];
        this.places[3].chars = SCENE_PLACE_NAMES[this.entries[this.entryIndex].frame].toCharArray();
        this.places[3].eventId = PLACE_EVENTS[this.entries[this.entryIndex].frame];
        this.places[3].talkId = PLACE_TALKS[this.entries[this.entryIndex].frame];
        // posX 0 means the entry has no topics. Otherwise posX is the first index into
        // TOPIC_TEXTS and TOPIC_TALKS, and flags + eventFlags[350 + chapter] topics are copied;
        // that count must not exceed topics.length.
        if(this.entries[this.entryIndex].posX != 0)
            for(int i = 0; i < this.entries[this.entryIndex].flags + this.eventFlags[350 + this.gameState.eventId]; ++i)
            {
                this.topics[i].chars = TOPIC_TEXTS[i + this.entries[this.entryIndex].posX].toCharArray();
                this.topics[i].talkId = TOPIC_TALKS[i + this.entries[this.entryIndex].posX];
            }
    }

    
    public final void advanceText(String type)
    {
        String line = null;
        int lineCount = 0;
        int page = 0;
        if(type.compareTo("m_msg") == 0)
        {
            line = this.labels[this.lineIndex];
            lineCount = this.labelCount;
            page = this.entryIndex;
        }
        else
        {
            line = this.captions[this.lineIndex];
            lineCount = this.captionCount;
            page = this.talkEntryIndex;
        }
        if(this.progress.captionMode == 0)
        {
            // && binds tighter than ||. The line is shown in full at once when it is unfinished
            // and is either the last line or in slot 2 (lineIndex % 3 == 2) of its three-line
            // page.
            if(line != null && line.length() - this.charBase > this.charOffset && this.lineIndex == lineCount - 1 || line != null && line.length() - this.charBase > this.charOffset && this.lineIndex < lineCount - 1 && this.lineIndex % 3 == 2)
                this.charOffset = line.length() - this.charBase;
            else if(line != null && line.length() - this.charBase > this.charOffset && this.lineIndex < lineCount - 2 && this.lineIndex % 3 == 0)
            {
                this.lineIndex += 2;
                this.charOffset = line.length() - this.charBase;
            }
            else if(line != null && line.length() - this.charBase > this.charOffset && this.lineIndex < lineCount - 1 && (this.lineIndex % 3 == 0 || this.lineIndex % 3 == 1))
            {
                ++this.lineIndex;
                this.charOffset = line.length() - this.charBase;
            }
            else if(this.lineIndex + 1 < lineCount)
            {
                ++this.lineIndex;
                this.charOffset = 0;
                this.savedTextColor = this.textColor;
            }
            else
            {
                ++page;
                this.lineIndex = 0;
                this.charOffset = 0;
                if(type.compareTo("m_msg") == 0)
                    ++this.scrollOffset;
            }
        }
        else if(this.lineIndex < lineCount - 1)
        {
            if(this.lineIndex + 3 <= lineCount - 1)
                this.lineIndex += 3;
            else if(this.lineIndex + 2 <= lineCount - 1)
                this.lineIndex += 2;
            else if(this.lineIndex + 1 <= lineCount - 1)
                ++this.lineIndex;
            this.savedTextColor = this.textColor;
        }
        else
        {
            ++page;
            this.lineIndex = 0;
            this.charOffset = 0;
            if(type.compareTo("m_msg") == 0)
                ++this.scrollOffset;
        }
        // page was copied from entryIndex or talkEntryIndex at the start; writing it back here is what
        // commits a page turn.
        if(type.compareTo("m_msg") == 0)
            this.entryIndex = page;
        else
            this.talkEntryIndex = page;
    }

    
    public final void drawDialog(String mode)
    {
        String[] lines = new String[3];
        
        for(int i = 0; i < 3; ++i)
            lines[i] = "";
        
        int lineCount;
        if(mode.compareTo("story") == 0)
        {
            this.currentState.id = this.entries[this.entryIndex].id;
            this.currentState.posY = this.entries[this.entryIndex].posY;
            this.currentState.frameWidth = this.entries[this.entryIndex].frameWidth;
            this.currentState.frameHeight = this.entries[this.entryIndex].frameHeight;
            this.currentState.frame = this.entries[this.entryIndex].frame;
            this.currentState.flags = this.entries[this.entryIndex].flags;
            this.currentState.posX = this.entries[this.entryIndex].posX;
            
            lineCount = this.labelCount;
        }
        else
        {
            this.currentState.id = this.talkEntries[this.talkEntryIndex].id;
            this.currentState.posY = this.talkEntries[this.talkEntryIndex].posY;
            this.currentState.frameWidth = this.talkEntries[this.talkEntryIndex].frameWidth;
            this.currentState.frameHeight = this.talkEntries[this.talkEntryIndex].frameHeight;
            this.currentState.frame = this.talkEntries[this.talkEntryIndex].frame;
            this.currentState.flags = this.talkEntries[this.talkEntryIndex].flags;
            this.currentState.posX = this.talkEntries[this.talkEntryIndex].posX;
            lineCount = this.captionCount;
        }
        if(this.currentState.id == 0 || this.currentState.id == 1)
        {
            if(this.currentState.id == 0)
            {
                // id 0 resets the text color to 0 and draws the title box for
                // CHARACTER_NAMES[posX]; id 1 uses blue.
                this.textColor = 0;
                int titleLength = CHARACTER_NAMES[this.currentState.posX].length();
                drawImageSimple(this.uiImages[1], centerX - 117, centerY + 50);
                // titleLength / 10 buckets the title. Under 40 chars uses the base box; 40-49 and
                // 50-59 widen it with an extra 55x22 piece further left; 60 or more draws no title
                // text.
                if(titleLength / 10 <= 3)
                    drawWrappedText(CHARACTER_NAMES[this.currentState.posX], centerX - 78, centerY + 53, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
                else if(titleLength / 10 <= 4)
                {
                    drawImageFrameAlpha(centerX - 97, centerY + 50, this.uiImages[1], 4, 0, 55, 22, 0, TRANS_NONE, 0, 0);
                    drawWrappedText(CHARACTER_NAMES[this.currentState.posX], centerX - 70, centerY + 53, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
                }
                else if(titleLength / 10 <= 5)
                {
                    drawImageFrameAlpha(centerX - 83, centerY + 50, this.uiImages[1], 4, 0, 55, 22, 0, TRANS_NONE, 0, 0);
                    drawWrappedText(CHARACTER_NAMES[this.currentState.posX], centerX - 63, centerY + 53, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
                }
            }
            else if(this.currentState.id == 1)
                this.textColor = packRgb(0, 0, 255);
            // Past the first page, the color backed up in savedTextColor replaces the one just chosen by
            // id.
            if(this.lineIndex > 2)
                this.textColor = this.savedTextColor;
            // 跳过模式下整行显示, 否则逐字显示
            if(this.progress.captionMode != 0 || this.lineIndex < 2)
            {
                // With fewer than three lines, the index is clamped to the last line.
                if(lineCount - 1 < 2)
                    this.lineIndex = lineCount - 1;
                if(this.lineIndex <= 0)
                    this.lineIndex = 2;
                if(mode.compareTo("story") == 0 && this.lineIndex >= 2)
                {
                    lines[0] = this.labels[this.lineIndex - 2];
                    lines[1] = this.labels[this.lineIndex - 1];
                    lines[2] = this.labels[this.lineIndex - 0];
                }
                else if(this.lineIndex >= 2)
                {
                    lines[0] = this.captions[this.lineIndex - 2];
                    lines[1] = this.captions[this.lineIndex - 1];
                    lines[2] = this.captions[this.lineIndex - 0];
                }
                if(this.lineIndex <= 2)
                {
                    if(this.lineIndex >= 2)
                        drawWrappedText(lines[0], centerX - 115, 240 + (this.lineIndex - 2) * 17 - 4, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                    if(this.lineIndex >= 1)
                        drawWrappedText(lines[1], centerX - 115, 240 + (this.lineIndex - 1) * 17 - 4, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                    drawWrappedText(lines[2], centerX - 115, 240 + this.lineIndex * 17 - 4, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                }
                else if(this.lineIndex % 3 == 0)
                    drawWrappedText(lines[2], centerX - 115, 240, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                else if(this.lineIndex % 3 == 1)
                {
                    drawWrappedText(lines[1], centerX - 115, 240, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                    drawWrappedText(lines[2], centerX - 115, 257, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                }
                else
                {
                    drawWrappedText(lines[0], centerX - 115, 240, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                    drawWrappedText(lines[1], centerX - 115, 257, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                    drawWrappedText(lines[2], centerX - 115, 274, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                }
                // blinkFrame2 cycles 0..3, and only for the "story" box.
                if(mode.compareTo("story") == 0)
                {
                    ++this.blinkFrame2;
                    if(this.blinkFrame2 > 3)
                        this.blinkFrame2 = 0;
                }
            }
            else
            {
                if(mode.compareTo("story") == 0)
                {
                    lines[0] = this.labels[this.lineIndex - 2];
                    lines[1] = this.labels[this.lineIndex - 1];
                    lines[2] = this.labels[this.lineIndex - 0];
                }
                else if(this.lineIndex >= 2)
                {
                    lines[0] = this.captions[this.lineIndex - 2];
                    lines[1] = this.captions[this.lineIndex - 1];
                    lines[2] = this.captions[this.lineIndex - 0];
                }
                if(this.lineIndex < 3)
                {
                    if(this.lineIndex >= 2)
                        drawWrappedText(lines[0], centerX - 115, 240 + (this.lineIndex - 2) * 17 - 4, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                    if(this.lineIndex >= 1)
                        drawWrappedText(lines[1], centerX - 115, 240 + (this.lineIndex - 1) * 17 - 4, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                    // The line being typed sits 10 px right of whole lines (centerX - 105 against
                    // centerX - 115).
                    drawTextLeft(lines[2], this.charOffset, centerX - 105, 240 + this.lineIndex * 17);
                }
                else if(this.lineIndex % 3 == 0)
                    drawTextLeft(lines[2], this.charOffset, centerX - 105, 240);
                else if(this.lineIndex % 3 == 1)
                {
                    drawWrappedText(lines[1], centerX - 115, 240, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                    drawTextLeft(lines[2], this.charOffset, centerX - 105, 257);
                }
                else
                {
                    drawWrappedText(lines[0], centerX - 115, 240, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                    drawWrappedText(lines[1], centerX - 115, 257, Graphics.TOP | Graphics.LEFT, 18, 13, 0, 4);
                    drawTextLeft(lines[2], this.charOffset, centerX - 105, 274);
                }
                // Once a line in slot 0 or 1 is fully typed, the next line starts on its own. Only
                // slot 2 and the last line wait for advanceText.
                if(lines[2] != null && lines[2].length() - this.charBase <= this.charOffset && this.lineIndex < lineCount - 1 && (this.lineIndex % 3 == 0 || this.lineIndex % 3 == 1))
                {
                    ++this.lineIndex;
                    this.charOffset = 0;
                    this.charBase = 0;
                }
                // The blink counter runs only once the current line is fully typed.
                if(mode.compareTo("story") == 0 && lines[2] != null && lines[2].length() - this.charBase <= this.charOffset && (this.lineIndex >= lineCount - 1 || this.lineIndex % 2 == 0))
                {
                    ++this.blinkFrame2;
                    if(this.blinkFrame2 > 3)
                        this.blinkFrame2 = 0;
                }
            }
        }
        else if(this.currentState.id == 2)
        {
            // id 2 shows just one line, centered at y 256. lineIndex is reset to 0 on each draw,
            // so the checks below always pick labels[0] or captions[0].
            this.lineIndex = 0;
            if(mode.compareTo("story") == 0)
            {
                if(this.lineIndex >= 2)
                    lines[0] = this.labels[this.lineIndex - 2];
                if(this.lineIndex >= 1)
                    lines[1] = this.labels[this.lineIndex - 1];
                if(this.lineIndex >= 0)
                    lines[2] = this.labels[this.lineIndex];
            }
            else
            {
                if(this.lineIndex >= 2)
                    lines[0] = this.captions[this.lineIndex - 2];
                if(this.lineIndex >= 1)
                    lines[1] = this.captions[this.lineIndex - 1];
                if(this.lineIndex >= 0)
                    lines[2] = this.captions[this.lineIndex - 0];
            }
            // Green text, or magenta when posX is 1 or 28.
            this.textColor = packRgb(0, 160, 0);
            if(this.currentState.posX == 1 || this.currentState.posX == 28)
                this.textColor = packRgb(255, 0, 255);
            drawWrappedText(lines[2], centerX, 256, Graphics.TOP | Graphics.HCENTER, 18, 13, 0, 4);
            if(mode.compareTo("story") == 0)
            {
                ++this.blinkFrame2;
                if(this.blinkFrame2 > 3)
                    this.blinkFrame2 = 0;
            }
        }
    }

    
    public final void drawColorText(String text, int x, int y, int color, int anchor)
    {
        // The color stays set on graphics after the call.
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    
    public final void drawChars(char[] chars, int x, int y, int color, int anchor)
    {
        String str = new String(chars);
        graphics.setColor(color);
        graphics.drawString(str, x, y, anchor);
    }

    
    public final int normalizeFrame(int frame)
    {
        int ret = frame;
        if (frame != 1 && frame != 2) {
            if (frame != 4 && frame != 5) {
                if (frame != 6 && frame != 7) {
                    if (frame != 10 && frame != 11) {
                        if (frame != 12 && frame != 13) {
                            if (frame == 16 || frame == 17) {
                                ret = 17;
                            }
                        } else {
                            ret = 13;
                        }
                    } else {
                        ret = 10;
                    }
                } else {
                    ret = 6;
                }
            } else {
                ret = 5;
            }
        } else {
            ret = 1;
        }
        return ret;
    }


    public final int remapIndex(int model)
    {
        int ret = model;
        if (model == 10) {
            ret = 8;
        } else if (model == 11) {
            ret = 9;
        } else if (model == 20) {
            ret = 21;
        }
        return ret;
    }

    
    // 类型重映射
    public final int remapEffect(int effect) {
        // 25,26,27,35→36; 29,30,45→50; 37,39,48→42; others unchanged.
        int ret = effect;
        if (effect != 25 && effect != 26 && effect != 27 && effect != 35) {
            if (effect != 29 && effect != 30 && effect != 45) {
                if (effect == 37 || effect == 39 || effect == 48) {
                    ret = 42;
                }
            } else {
                ret = 50;
            }
        } else {
            ret = 36;
        }
        return ret;
    }


	
	
	public final void loadText(String textName) {
		if (textName == this.loadedTextName) {
			return;
		}
		this.loadedTextName = textName;
		loadedText = "";
		// The name becomes an absolute resource path, so "intro" is looked up as "/intro.txt".
		textName = new StringBuffer("/").append(textName).append(".txt").toString();
		try {
			InputStream iss = textName.getClass().getResourceAsStream(textName);
			byte[] data = new byte[iss.available()];
			new DataInputStream(iss).readFully(data);
			iss.close();
			// If loading fails, loadedText stays "" and parseStrings finds no entries.
			loadedText=new String(data, "UTF-8");
			
		} catch (Exception e) {
			System.out.println(new StringBuffer("load text Error!==").append(textName).toString());
		}

	}

	
	// Splits the loaded text into the entries enclosed by double quotes
	public final String[] parseStrings() {
		// This holds at most 1253 entries, and any slot past the last quote stays null.
		String strings[]=new String[1253];
		int start=0;
		char []data=new char[loadedText.length()];
		for(int i=0;i<loadedText.length();i++)
		{
			data[i]=loadedText.charAt(i);
		}
		int index=0;
		for (int i=0;i<loadedText.length();i++) {
				if (data[i] == '"') {
					if ((index == 0)) {
						// The first entry starts at index 1, so the text's first character is
						// never part of it.
						strings[index] = new String(data, start + 1, i-(start+1));
					} else {
						// Later entries begin three places past the previous quote, skipping the
						// two characters after it. For example, `#ab"12cd"` gives "ab" and then
						// "cd".
						strings[index] = new String(data, start + 1 + 2, i-(start+1+2));
					}
					index++;
					start=i;
				}
			}
		return strings;
	}

	
	// Returns a copy of the image whose non-transparent pixels get an alpha chosen by time
	public final Image fadeImage(Image image, int time) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		int alpha = 0;
		// The alpha steps up with time. A time above 60 leaves alpha at 0, so the result is fully
		// transparent.
		if (time < 30) {
			alpha = 63;
		} else if (time < 38) {
			alpha = 111;
		} else if (time < 46) {
			alpha = 159;
		} else if (time < 54) {
			alpha = 191;
		} else if (time <= 60) {
			alpha = 223;
		}

		for (int k = 0; k < rgb.length; k++) {
			// Fully transparent pixels are left alone, and the others keep their RGB. For example,
			// 0xFF336699 at time 40 becomes 0x9F336699 (alpha 159).
			if ((rgb[k] & 0xFF000000) != 0) {
				rgb[k] = alpha << 24 | rgb[k] & 0xFFFFFF;
			}
		}

		image = Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true);
		return image;
	}

	
	public final void showNotify() {
	}

	
	public final void hideNotify() {
		stopSound();
		hidden = true;
		
	}

	
	public final void drawContinuePrompt() {
		graphics.setColor(0, 0, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(255, 255, 255);
		graphics.drawString("按确认键继续游戏", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
	}

	
	public final void update() {
		
		 // Screen state 1 and indices of 20 or more leave the sound untouched.
		 if (this.screenState != 1&&selectedIndex<20)
		      playSound(selectedIndex, true);
	}

	


	public final void drawLogo() {
		int xx=screenWidth/2;
		int yy=screenHeight/2;
		Image title=loadImage("title", 9);	
		
		// At time 0 this draws only the title screen. The stepped animation below runs for later
		// times.
		if(fadeTimer==0)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(title, (screenWidth-title.getWidth())/2, (screenHeight-title.getHeight())/2-30, 0);
			// This places hudImages[10] just above hudImages[9], which sits on the bottom edge.
			graphics.drawImage(hudImages[10], (screenWidth-hudImages[10].getWidth())/2, (screenHeight-hudImages[9].getHeight())-hudImages[10].getHeight(), 0);
			graphics.drawImage(hudImages[9], (screenWidth  - hudImages[9].getWidth()) / 2,  (screenHeight  - hudImages[9].getHeight()), 0);
			return;
		}
		if(fadeTimer==11){
			
		playSound(53, false);
		}
		
		graphics.drawImage(hudImages[8], xx, yy, Graphics.HCENTER | Graphics.VCENTER);
		
		// The phases run below 40, then below 80, then below 120, and after that the screen is
		// cleared to black.
		if ((fadeTimer != 0)&&(fadeTimer < 40))
		{
			graphics.drawImage(hudImages[0], xx - hudImages[0].getWidth() - 2, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
			graphics.drawImage(hudImages[1], xx + 2, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
			graphics.drawImage(hudImages[2], xx + hudImages[2].getWidth() + 6, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
		} else
		{
			if ((fadeTimer != 0) && (fadeTimer < 80))
			{
				graphics.drawImage(hudImages[leftLogoFrame + 5], xx - hudImages[5].getWidth() - 2, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(hudImages[middleLogoFrame + 5], xx + 2, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(hudImages[rightLogoFrame + 5], xx + hudImages[5].getWidth() + 6, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
				// Each index cycles 0, 1, 2 on every call, so the three slots flicker through
				// hudImages[5] to hudImages[7].
				leftLogoFrame = ((leftLogoFrame + 1) % 3);
				middleLogoFrame = ((middleLogoFrame + 1) % 3);
				rightLogoFrame = ((rightLogoFrame + 1) % 3);
			} else if ((fadeTimer != 0) && (fadeTimer < 120))
			{
				graphics.drawImage(hudImages[3], xx - hudImages[3].getWidth() - 3, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(hudImages[0], xx + 2, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(hudImages[4], xx + hudImages[4].getWidth() + 7, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			}
		}
	}

	
	
	public final void drawQuitScreen() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(bubbleImages[2], screenWidth / 2, (screenHeight - 89) / 2, Graphics.TOP | Graphics.HCENTER);
		graphics.drawImage(bubbleImages[4], 0, screenHeight - 22, 0);
		graphics.drawImage(bubbleImages[3], screenWidth  - 49, screenHeight - 22, 0);
	}

	
	public final void drawExitDialog() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(0xFFFFFF);
		// Only cursor2 values 3 and 6 draw anything beyond the black fill. The two soft-key images
		// swap sides between them.
		if (cursor2 == 3) {
			graphics.drawImage(bubbleImages[2], screenWidth / 2, (screenHeight - 89) / 2, Graphics.HCENTER | Graphics.TOP);
			graphics.drawImage(bubbleImages[1], 0, screenHeight  - 22, 0);
			graphics.drawImage(bubbleImages[0], screenWidth  - 49, screenHeight - 22, 0);
		} else if (cursor2 == 6) {
			graphics.drawString("是否退出?", screenWidth / 2, screenHeight / 2 - 10, Graphics.TOP | Graphics.HCENTER);
			graphics.drawImage(bubbleImages[0], 0, screenHeight  - 22, 0);
			graphics.drawImage(bubbleImages[1], screenWidth  - 49, screenHeight  - 22, 0);
		}
	}

    /**
     * Drops the gallery pictures, which only the gallery screens draw and which they load again
     * on entry, and lets the VM reclaim the memory before the next screen loads its own images.
     */
    public final void freeResources() {
        for (int i = 0; i < galleryImages.length; i++)
            galleryImages[i] = null;
        background = null;
        System.gc();
    }
}
