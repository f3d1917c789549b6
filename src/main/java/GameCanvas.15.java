import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main gameplay and menu canvas.
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Tiled background layout: 20 rows of 16 px cover 320 px, and tiles are 163 px wide. Each row
     * shifts 85 px and every second row steps back one tile. Rows 0..3 therefore start at -326,
     * -241, -319 and -234.
     */
    private static final int MAIN_MENU_SELECTOR_FIRST_ROW = -2;
    private static final int MAIN_MENU_SELECTOR_ROWS = 20;
    private static final int MAIN_MENU_SELECTOR_COLUMNS = 4;
    private static final int MAIN_MENU_SELECTOR_ROW_STEP = 85;

    public boolean running = true;
    public boolean paused = false;
    public boolean loading = false;
    public boolean dirty = false;
    public GirlMidlet midlet;
    public long elapsedTime;
    public int frameCounter;
    public int selectedAge;
    public int timer;
    public int mode;
    public SaveData progress = new SaveData();
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public int cursor2;
    public int animPhase;
    public int menuIndex;
    public int actionIndex;
    public int screenState;
    public int cursor;
    public int chosenCount;
    public int counter;
    public int blinkFrame;
    public int frame;
    public int gameMode;
    public int flashTimer;
    public int itemCount;
    public int charOffset;
    public int lineIndex;
    public int countC;
    public int pageIndex;
    public SpriteState spriteState = new SpriteState();
    public GameState gameState = new GameState();
    public Vector3 mapInfo;
    public Image[] uiImages;
    public Image[] menuImages;
    public Image[] popupImages;
    public Image[] bannerImages;
    public int mapId;
    public int[] flags;
    public int[] flags3;
    public int[] itemFlags;
    public int[] counters;
    public int[][] bodyTable;
    public int[][] grid2;
    public int[][] edgeList;
    public int[] bodyIds;
    public Image[] itemBadges;
    public int[] actions;
    public int animIndex;
    public int scrollOffset;
    public int scrollRow;
    public int delay;
    public int animFrame;
    public int blinkFrame2;
    public int boxCursor;
    public int[] stack;
    public int stackSize;
    public int scrollOffset2;
    public int busyTimer;
    public Graphics graphics;
    public int leftBounce;
    public int colCount;
    public static String[] chapterTitles;
    public int credit;

    /**
     * Runs one frame of a screen wipe; animPhase counts frames. Phases 0-19 cover the screen in
     * black, phase 20 loads the next screen behind the cover, and phases 20-39 uncover it. Phase
     * 40 picks the next screenState. The n argument selects one of five wipe patterns.
     */
    public final void updateTransition(int n) {
        setDrawColor(0, 0, 0);
        // counter stays at 999 for the whole wipe and is only reset to 0 when the wipe ends.
        counter = 999;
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
                initializeGameState();
                applyEvent(mapId);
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
                initializeGameState();
                applyEvent(mapId);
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
                fillRectangle(0, 0, 24 + 0, cursor2);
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
        // delay depends on flags[mapId].
        if (animPhase == 40) {
            animPhase = 0;
            cursor2 = 0;
            menuIndex = 0;
            actionIndex = 0;
            if (delay == 10) {
                screenState = 39;
            } else if (flags[mapId] != 0) {
                countC = gameState.sceneCount - 1;
                refreshScene();
                cursor2 = 0;
                menuIndex = 0;
                animPhase = 0;
                busyTimer = 7;
                screenState = 14;
                if (gameState.nextSceneOn != 99) {
                    timer = -1;
                    selectedAge = gameState.nextSceneOn;
                    playSound(selectedAge, true);
                }
            } else {
                screenState = 13;
                if (gameState.nextScene != 99) {
                    timer = -1;
                    selectedAge = gameState.nextScene;
                    playSound(selectedAge, true);
                }
            }
            counter = 0;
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

    public final void drawOptionsMenu() {
        // State 40 keeps whatever is already behind the popup instead of the tiled background.
        if (screenState != 40) {
            int initialScrollRow = -2;
            for (int row = 0; row < 20; row++) {
                for (int col = 0; col < 4; col++) {
                    drawImageSimple(menuImages[0], col * 163 + row * 85 + scrollOffset2 + 163 * initialScrollRow, row * 16);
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
        drawImageFrame(popupImages[31], centerX - 60, (centerY - 50) + (animPhase * 20), 2, 2, 0, 0);
        for (int i = 0; i < 2; i++) {
            drawImageCopy(popupImages[31], centerX + 4, (centerY - 50) + 1 + (i * 20));
            drawImageFrame(popupImages[31], centerX + 50, (centerY - 50) + 1 + (i * 20), 2, 2, 0, 0);
        }
        setDrawColor(0, 0, 0);
        drawChars("声音".toCharArray(), centerX - 50, centerY - 50, 0, 20);
        String soundLabel;
        if (progress.soundOn == 0) {
            soundLabel = "关";
        } else {
            soundLabel = "开";
        }
        drawChars(soundLabel.toCharArray(), (centerX + 50) - 18, centerY - 50, 0, 17);
        drawChars("速度".toCharArray(), centerX - 50, (centerY - 50) + 20, 0, 20);
        // Only speeds 50, 60 and 70 have a label; any other value leaves the field blank.
        if (progress.speed == 50) {
            drawChars("快".toCharArray(), (centerX + 50) - 18, (centerY - 50) + 20, 0, 17);
            return;
        }
        if (progress.speed == 60) {
            drawChars("中".toCharArray(), (centerX + 50) - 18, (centerY - 50) + 20, 0, 17);
        } else if (progress.speed == 70) {
            drawChars("慢".toCharArray(), (centerX + 50) - 18, (centerY - 50) + 20, 0, 17);
        }
    }

    public final void drawMemoryPointsMenu() { //显示存档
        drawImageFrameAlpha(0, screenHeight - 20, uiImages[0], 0, screenHeight - 20, screenWidth - 0, 20, 0, 0, 0, 0);
        int imageWidth = imageWidth(popupImages[12]);
        int imageHeight = imageHeight(popupImages[12]);
        drawImageCopy(popupImages[12], centerX - imageWidth, centerY - imageHeight);
        drawImageFrame(popupImages[12], centerX, centerY - imageHeight, 2, 2, 0, 0);
        drawImageFrame(popupImages[12], centerX - imageWidth, centerY, 1, 1, 0, 0);
        drawImageFrame(popupImages[12], centerX, centerY, 3, 3, 0, 0);
        drawImageCopy(popupImages[32], centerX + 45, centerY + 74);
        if (screenState == 27) {
            drawImageCopy(popupImages[16], centerX - 38, centerY - 89);
            drawImageCopy(popupImages[33], centerX - 80, centerY + 74);
        } else {
            drawImageCopy(popupImages[58], centerX - 80, centerY + 74);
            drawImageCopy(popupImages[17], centerX - 38, centerY - 89);
        }
        for (int slot = 0; slot < 5; slot++) {
            drawImageSimple(popupImages[13], centerX - 74, ((centerY - 63) + 0) + (slot * 27));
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
                drawColorText(name, centerX, (centerY - 60) + 0 + (slot * 27), 0, 17);
            } else {
                setDrawColor(255, 0, 0);
                // 16711680 is 0xFF0000, the same red as the colour set just above.
                drawColorText("没有记忆点", centerX, (centerY - 60) + 0 + (slot * 27), 16711680, 17);
            }
        }
    }

    public final void updateTitleScene() {
        // credit counts title frames. At 80 all progress tables are cleared and a new game starts.
        credit++;
        if (credit == 60 + 20) {
            credit = 0;
            // These loops fix the minimum array sizes: flags 700, flags3 26, itemFlags 100,
            // counters 5, the three tables 350x2, bodyIds 2 and actions 20.
            for (int j = 0; j < 700; j++) {
                flags[j] = 0;
            }
            for (int k = 0; k < 26; k++) {
                flags3[k] = 0;
            }
            for (int l = 0; l < 100; l++) {
                itemFlags[l] = 0;
            }
            for (int i1 = 0; i1 < 4; i1++) {
                counters[i1] = 40;
            }
            counters[4] = 0;
            for (int i1 = 0; i1 < 350; i1++) {
                for (int i2 = 0; i2 < 2; i2++) {
                    bodyTable[i1][i2] = 0;
                    grid2[i1][i2] = 0;
                    edgeList[i1][i2] = 0;
                }
            }
            for (int i1 = 0; i1 < 2; i1++) {
                bodyIds[i1] = 0;
            }
            for (int i1 = 0; i1 < 20; i1++) {
                // -1 marks an empty action slot, unlike the zero used everywhere else.
                actions[i1] = -1;
            }
            initializeGameState();
            // The starting event depends on paused, then loading: 77, 201 or 0.
            if (paused) {
                applyEvent(77);
            } else if (loading) {
                applyEvent(201);
            } else {
                applyEvent(0);
            }
            screenState = 13;
            timer = 0;
        }
        scrollRow = MAIN_MENU_SELECTOR_FIRST_ROW;
        for (int i3 = 0; i3 < MAIN_MENU_SELECTOR_ROWS; i3++) {
            for (int j2 = 0; j2 < MAIN_MENU_SELECTOR_COLUMNS; j2++) {
                drawImageSimple(menuImages[0], j2 * 163 + i3 * MAIN_MENU_SELECTOR_ROW_STEP + scrollOffset + 163 * scrollRow, i3 * 16);
            }
            if (i3 % 2 != 0) {
                scrollRow--;
            }
        }
        if (scrollOffset + 2 > 162) {
            scrollOffset = 0;
        } else {
            scrollOffset += 2;
        }
        drawImageCopy(popupImages[20], centerX - 92, centerY - 130);
        drawImageFrame(popupImages[20], centerX, centerY - 130, 2, 2, 0, 0);
        drawImageFrame(popupImages[20], centerX - 92, centerY, 1, 1, 0, 0);
        drawImageFrame(popupImages[20], centerX, centerY, 3, 3, 0, 0);
        int halfWidth = imageWidth(popupImages[23]) / 2;
        drawImageCopy(popupImages[23], centerX - halfWidth, centerY - 121);
        drawImageFrame(popupImages[26], 32, 70, 0, 0, 0, 0);
        // Frames 0-30 reveal popupImages[28] from left to right. Because width/30 truncates, a
        // 170-px image grows 5 px per frame and shows only 150 px at credit 30. Frames 31-60
        // cross-fade popupImages[25] over it, and after 60 only popupImages[25] is drawn.
        if (credit <= 30) {
            graphics.drawRegion(popupImages[28], 0, 0, (popupImages[28].getWidth() / 30) * credit, popupImages[28].getHeight(), 0, 35, 215, 0);
            return;
        }
        if (credit > 60) {
            drawImageFrame(popupImages[25], 35, 215, 0, 0, 0, 0);
            return;
        }
        drawImageFrame(popupImages[28], 35, 215, 0, 0, 0, 0);
        graphics.drawRegion(fadeImage(popupImages[25], credit), 0, 0, popupImages[25].getWidth(), popupImages[25].getHeight(), 0, 35, 215, 0);
    }

    public final void drawSelectionFrame() {
        scrollRow = MAIN_MENU_SELECTOR_FIRST_ROW;
        for (int i3 = 0; i3 < MAIN_MENU_SELECTOR_ROWS; i3++) {
            for (int j2 = 0; j2 < MAIN_MENU_SELECTOR_COLUMNS; j2++) {
                drawImageSimple(menuImages[0], j2 * 163 + i3 * MAIN_MENU_SELECTOR_ROW_STEP + scrollOffset + 163 * scrollRow, i3 * 16);
            }
            if (i3 % 2 != 0) {
                scrollRow--;
            }
        }
        if (scrollOffset + 2 > 162) {
            scrollOffset = 0;
        } else {
            scrollOffset += 2;
        }
        drawImageCopy(popupImages[20], centerX - 92, centerY - 130);
        drawImageFrame(popupImages[20], centerX, centerY - 130, 2, 2, 0, 0);
        drawImageFrame(popupImages[20], centerX - 92, centerY, 1, 1, 0, 0);
        drawImageFrame(popupImages[20], centerX, centerY, 3, 3, 0, 0);
        int titleHalfWidth = imageWidth(popupImages[23]) / 2;
        drawImageCopy(popupImages[23], centerX - titleHalfWidth, centerY - 121);
        int buttonHalfWidth = imageWidth(popupImages[32]) / 2;
        drawImageCopy(popupImages[32], centerX - buttonHalfWidth + 55, centerY + 130 - 17);
        for (int i2 = 0; i2 < 3; i2++) {
            drawImageCopy(popupImages[24], centerX - 88, (centerY - 102) + (i2 * 72));
            drawImageFrame(popupImages[24], centerX - 88, (centerY - 67) + (i2 * 72), 1, 1, 0, 0);
            drawImageSimple(popupImages[i2 + 28], (centerX - 88) + 1, (centerY - 102) + 1 + (i2 * 72));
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
            // A top-of-stack value of 13 advances countC; any other value advances pageIndex.
            if (peekValue() == 13) {
                countC++;
            } else {
                pageIndex++;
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
                countC++;
                screenState = peekValue();
                popValue();
            } else {
                pageIndex++;
                // Past the last of mapInfo.zPos pages, both stack entries are dropped and the
                // lower one becomes the state.
                if (pageIndex > mapInfo.zPos - 1) {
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

    public final void drawItemList() {
        frame = 0;
        scrollRow = -2;
        for (int i3 = 0; i3 < 20; i3++) {
            for (int j2 = 0; j2 < 4; j2++) {
                drawImageSimple(menuImages[0], j2 * 163 + i3 * 85 + scrollOffset + 163 * scrollRow, i3 * 16);
            }
            if (i3 % 2 == 1) {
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
        drawImageFrame(popupImages[20], centerX, centerY - imageHeight, 2, 2, 0, 0);
        drawImageFrame(popupImages[20], centerX - imageWidth, centerY, 1, 1, 0, 0);
        drawImageFrame(popupImages[20], centerX, centerY, 3, 3, 0, 0);
        drawImageCopy(popupImages[21], centerX - 48, centerY - 111);
        // blinkFrame2 is the first visible entry and actionIndex the row among the 4 shown. For
        // example, 5 + 2 + 1 shows "8/20".
        drawChars(new StringBuffer(String.valueOf(actionIndex + this.blinkFrame2 + 1)).append("/20").toString().toCharArray(), centerX, centerY + 95, 0, 17);
        drawImageFrame(popupImages[31], centerX - 35, centerY + 99, 0, leftBounce, 0, 0);
        drawImageFrame(popupImages[31], centerX + 25, centerY + 97, 0, colCount, 0, 0);
        for (int i2 = 0; i2 < 4; i2++) {
            drawImageSimple(popupImages[22], centerX - 78, (centerY - 82) + (i2 * 41));
            drawImageSimple(popupImages[35], (centerX - 78) + 1, (centerY - 82) + 1 + (i2 * 41));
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
            if (progress.unlocked[title] != 0) {
                drawWrappedText(chapterTitles[title], centerX, (centerY - 82) + 10 + ((title - this.blinkFrame2) * 41), 17, 18, 13, 0, 4);
            }
        }
    }

    public final void drawSettingsMenu() {
        paintScene();
        drawImageCopy(popupImages[0], centerX - 66, centerY - 120);
        drawImageSimple(popupImages[41], centerX - 42, centerY - 74);
        drawImageCopy(popupImages[32], centerX + 21, centerY + 73);
        // Shows 3 entries starting at cursor. Unselected entries 0..2 use images 42..44 and later
        // ones use 60+index. Selected entries use 46+index for 0..2 and 62+index afterwards.
        for (int i2 = cursor; i2 < cursor + 3; i2++) {
            if (cursor + chosenCount != i2) {
                if (i2 < 3) {
                    drawImageSimple(popupImages[i2 + 42], centerX - 26, (centerY - 47) + ((i2 - cursor) * 30));
                } else {
                    drawImageSimple(popupImages[i2 + 60], centerX - 26, (centerY - 47) + ((i2 - cursor) * 30));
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
        drawImageFrame(popupImages[1], centerX - 52, ((centerY - 18) - 10) + (chosenCount * 30), 1, 1, 0, 0);
    }
}
