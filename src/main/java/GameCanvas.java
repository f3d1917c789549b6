import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * The class is final and implements Runnable, so the canvas both paints and supplies the body for
 * a thread, held in the private thread field.
 */
public final class GameCanvas extends Canvas implements Runnable {
   public boolean running = true;
   public boolean paused = false;
   public boolean loading = false;
   public boolean needsRepaint = true;
   public boolean keyLocked = false;
   public boolean menuOpen = false;
   public GirlMidlet midlet;
   public long startTime;
   public long lastTime;
   public int gameState;
   public int nextState;
   public int frameCount;
   public int tick;
   /**
    * saveData, currentSprite and storyState are created with the canvas, so they are never null at
    * start.
    */
   public SaveData saveData = new SaveData();
   /**
    * Screen sizes are static, so every GameCanvas shares one set, and they read 0 until something
    * assigns them.
    */
   public static int screenWidth;
   public static int screenHeight;
   public static int halfWidth;
   public static int halfHeight;
   public String message;
   public int menuIndex;
   public int menuCount;
   public int scrollX;
   public int scrollY;
   public int cursorX;
   public int cursorY;
   /**
    * These slots start null and must be filled before use, because drawing a null Image throws.
    * The sizes 13 and 5 cap how many images each group can hold.
    */
   public Image[] uiImages = new Image[13];
   public Image[] menuImages = new Image[5];
   public int sceneId;
   public int chapter;
   public int dialogIndex;
   public int dialogCount;
   public int textLine;
   public int textLineCount;
   public int textPage;
   public int textSpeed;
   public int selection;
   /**
    * Both arrays hold 32 entries, so an index that is valid for one is valid for the other. Every
    * entry starts null.
    */
   public String[] dialogLines = new String[32];
   public String[] dialogNames = new String[32];
   public int lineCount;
   public int scriptPos;
   public int scriptLength;
   public int waitTime;
   /**
    * Only the 256 slots are allocated here. Each element stays null until a SpriteState is stored
    * in it, unlike currentSprite below, which is built along with the canvas.
    */
   public SpriteState[] sprites = new SpriteState[256];
   public SpriteState currentSprite = new SpriteState();
   public StoryState storyState = new StoryState();
   /**
    * From here on most fields have no initializer. References start null and numbers start at 0
    * until something loads or sets them.
    */
   public Vector3 position;
   public SpriteState[] activeSprites;
   public Image backgroundImage;
   public Image dialogBoxImage;
   public Image cursorImage;
   public Image[] portraitImages;
   public Image[] faceImages;
   public Image[] itemImages;
   public Image[] iconImages;
   public Image[] numberImages;
   public Image[] effectImages;
   public Image[] buttonImages;
   public Image[] arrowImages;
   public Image[] frameImages;
   public Image[] mapImages;
   public Image logoImage;
   public Image[] titleImages;
   public int animFrame;
   public int animTimer;
   public int animCount;
   public int[] attributes;
   public int[] attributeDeltas;
   public int[] affection;
   public int[] flags;
   public int[][] scheduleTable;
   public int[][] eventTable;
   public int[][] rewardTable;
   public int[] itemCounts;
   public TextBuffer[] textBuffers;
   public LineBuffer[] lineBuffers;
   public SpriteInfo[] spriteInfos;
   public Image[] characterImages;
   public Image[] expressionImages;
   public int[] characterIds;
   public int characterCount;
   public int expression;
   public int characterX;
   public int[] positions;
   public int shakeX;
   public int shakeY;
   public int fadeLevel;
   public int fadeStep;
   public int[] fadeColors;
   public int money;
   public int day;
   public int week;
   public int month;
   public int year;
   public Item[] items;
   public int[] inventory;
   public int inventoryCount;
   public Graphics graphics;
   public int[] statValues;
   public int[] statMax;
   public int[] statMin;
   public int[] clubLevels;
   public int[] skillLevels;
   public int[] endingFlags;
   public int endingId;
   public int albumIndex;
   public int albumCount;
   public int albumPage;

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
   /**
    * These tables are blank static finals, so each must be assigned exactly once while the class
    * initializes, and every canvas shares the same arrays.
    */
   public static final short[] SCENE_EVENT_IDS;
   public static final short[] SCENE_EVENT_FLAGS;
   public static final String[] CHAPTER_TITLES;
   public static final short[] CHAPTER_START_SCENES;
   /**
    * Unlike the static tables around them, the script and text tables belong to each canvas, are
    * not final, and stay null until assigned.
    */
   public short[][] sceneScripts;
   public String[] sceneTexts;
   public static final String[] ITEM_NAMES;
   public static final int[] ITEM_PRICES;
   public static final String[] COURSE_NAMES;
   public static final String[] ZODIAC_NAMES;
   public static final String[] HOBBY_NAMES;
   public static final short[] HOBBY_LEVELS;
   /**
    * The thread and threadRunning are private, unlike nearly every other field, so only this class
    * can change them. threadRunning is kept apart from the public running flag.
    */
   private Thread thread;
   private boolean threadRunning;
   public Font font;
   public boolean musicOn;
   public byte[] musicData;
   /**
    * The Player comes from the Mobile Media API and stays null until one is created.
    */
   public Player player;
   public int volume;
   public int musicId;
   public int soundId;
   public int loopCount;
   public int inputKey;
   public int keyState;
   public String birthMonthText;
   public String birthDayText;
   public boolean editing;
   public int editField;
   public boolean confirmed;
   public int popupTimer;
   public int popupX;
   public int popupY;
}
