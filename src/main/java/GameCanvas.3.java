import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// 游戏主画布：保存游戏状态字段和各类数据表，并启动游戏线程。
public final class GameCanvas extends Canvas implements Runnable {

    // ========== 游戏状态 ==========
    public boolean running = true;      // 游戏是否运行中
    public boolean paused = false;      // 是否暂停
    public boolean loading = false;     // 是否加载中
    public boolean gameOver = false;    // 是否游戏结束
    public boolean dirty = false;
    public GirlMidlet midlet;
    public long startTime;             // 游戏开始时间
    public long elapsedTime;             // 经过的时间
    public int frameCounter;             // 帧计数器
    // ========== 游戏数据 ==========
    public SpriteState[] entries = new SpriteState[256];
    public Vector3 mapInfo;
    public SpriteState[] actorList = new SpriteState[256];
    // ========== 图片资源 ==========
    public Image[] bodyImages = new Image[2];
    public Image[] faceImages = new Image[2];
    public Image[] uiImages = new Image[22];
    public Image[] menuImages = new Image[19];
    public Image[] popupImages = new Image[68];
    public Image[] itemImages = new Image[9];
    public Image[] buttonImages = new Image[3];
    public Image[] spriteImages = new Image[19];
    public Image[] cloudImages = new Image[5];
    public Image[] galleryImages = new Image[51];
    public Image[] bannerImages = new Image[7];

    // ========== 游戏状态变量 ==========
    public int[] flags2 = new int[700];
    public int[] flags3 = new int[26];
    public int[] itemFlags = new int[100];
    public int[] counters = new int[5];

    /**
     * The arrays bodyTable, grid2 and edgeList each have 350 rows of two ints. All of them start
     * at zero.
     */
    public int[][] bodyTable = new int[350][2];
    public int[][] grid2 = new int[350][2];
    public int[][] edgeList = new int[350][2];

    public int[] bodyIds = new int[2];
    public TextBuffer[] avatars = new TextBuffer[4];

    public LineBuffer[] choices = new LineBuffer[10];

    public SpriteInfo[] items = new SpriteInfo[100];
    public Image[] itemIcons = new Image[20];
    public Image[] itemBadges = new Image[20];
    public int[] actions = new int[20];

    /**
     * These stacks have fixed depths of 3 and 10.
     */
    public int[] jumpStack = new int[3];
    public int[] stack = new int[10];

    // ========== 计时器 ==========
    /** 通用计时器 */
    public int busyTimer = 0;

    // ========== 精灵系统 ==========
    /** 精灵对象池（50个） */
    public Sprite[] sprites = new Sprite[50];
    public int[] scores = new int[20];
    /**
     * This array pairs index for index with clipWidth and must keep the same length (15). X plus W
     * gives the right edge; for example, index 1 spans 87 to 214.
     */
    public int[] clipX = new int[] { 0, 87, 0, 0, 0, 118, 118, 123, 0, 0, 95, 92, 0, 110, 110 };      // X 列表
    public int[] clipWidth = new int[] { 87, 127, 118, 118, 123, 94, 94, 100, 95, 92, 93, 97, 110, 102, 102 };   // W 列表
    /**
     * The arrays anchorX, anchorY, flags and frameHeight are read at the same index and must all
     * keep 29 entries.
     */
    public int[] anchorX = new int[] { 32, 40, 24, 24, 24, 30, 30, 30, 23, 23, 16, 19, 39, 18, 18, 47, 46, 47, 48, 31, 39, 48, 34, 34, 35, 15, 42, 32, 31 };
    public int[] anchorY = new int[] { 25, 35, 40, 40, 40, 38, 38, 38, 30, 30, 41, 41, 31, 31, 31, 13, 13, 36, 36, 28, 12, 10, 31, 31, 23, 36, 27, 34, 28 };
    public int[] flags = new int[] {38, 37, 38, 38, 38, 39, 39, 39, 37, 37, 37, 37, 36, 37, 37, 41, 41, 42, 42, 40, 38, 44, 41, 41, 38, 39, 39, 39, 40};
    public int[] frameHeight = new int[] {40, 31, 40, 40, 40, 42, 42, 42, 43, 43, 34, 34, 31, 35, 35, 50, 50, 35, 35, 35, 47, 51, 34, 34, 41, 33, 36, 33, 35};
    public int highlightY = 0;
    public int leftBounce = 5;
    public int bgOffset = 1;
    public int colCount = 6;
    /**
     * Each row has six values, and the first value always equals the row's own index from 0 to 99.
     * Rows 93 to 99 are all zeros.
     */
    public short[][] dialogData = {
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

    /**
     * This array holds 54 values, each 0 or 1. The first 20 values are all 0.
     */
    public byte[] buffer = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 0, 1, 1, 0, 1, 1, 1, 1, 1,
            1, 1, 0, 0, 0, 1, 1, 1, 1, 1,
            0, 0, 1, 0, 0, 1, 1, 1, 1, 0,
            1, 0, 1, 0 };
    // ========== 音频系统 ==========
    public Player music = null;   // 当前播放的音乐

    // ========== 其他状态 ==========
    public int saveSlot = 0;                      // 当前存档槽位
    public int frameCount = 0;                    // 帧计数器
    public int day = 0;
    public int cash = 0;
    public int counter2 = 0;
    public boolean hidden = false;
    public int fadeTimer = 0;
    public boolean debugMode = false;
    public int hintIndex = 0;
    public int endingIndex = 1;
    public int opponentIndex = 2;

    // ========== 构造函数 ==========
    public GameCanvas(GirlMidlet midletRef) {
        new Settings();
        mapInfo = new Vector3();
        this.midlet = midletRef;

        // The full pool of 50 sprites is allocated here once, at construction.
        for (int i = 0; i < sprites.length; i++)
            sprites[i] = new Sprite();

        // One loop fills both arrays, so actorList must stay at least as long as entries (both
        // 256), or this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new SpriteState();
            actorList[i] = new SpriteState();
        }

        for (int i = 0; i < avatars.length; i++)
            avatars[i] = new TextBuffer();
        for (int i = 0; i < choices.length; i++)
            choices[i] = new LineBuffer();
        // The loops for avatars, choices and items give every slot an object, so none of these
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

}
