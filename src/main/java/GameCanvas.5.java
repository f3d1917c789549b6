import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas and its key handlers for the title menu, script playback and overlay menus.
 */
public final class GameCanvas extends Canvas implements Runnable {

    public boolean running = true;
    public boolean paused = false;
    public boolean loading = false;
    public boolean visible = true;
    public boolean dirty = false;
    public GirlMidlet midlet;

    public long startTime;
    public long elapsedTime;
    public int frameCounter;

    public int selectedIndex;
    public int pendingAction;

    public int mode;

    // Player save data
    public SaveData progress = new SaveData();

    // Overlay menu cursors
    public int cursorCol;
    public int cursor2;
    public int animPhase;
    public int menuIndex;
    public int actionIndex;

    public int screenState;
    public int cursor;
    public int chosenCount;

    public int counter;

    // Text/dialog buffers
    public int blinkFrame;
    public int frame;
    public int flashTimer;
    public int itemCount;
    public int charBase;
    public String[] labels = new String[32];

    // Dialog playback state
    public int charOffset;
    public int lineIndex;
    public int countC;
    public int pageIndex;
    public SpriteState[] entries = new SpriteState[256];
    public SpriteState currentEntry = new SpriteState();
    public GameState gameState = new GameState();
    public Vector3 mapInfo;
    public SpriteState[] actorList;

    // Images
    public Image mapImage;
    public Image[] popupImages;
    public Image[] itemImages;
    public Image[] buttonImages;

    public int mapId;
    public int mapType;
    public int[] flags2;
    public int[] flags3;
    public int[] itemFlags;
    public int[] counters;
    public int[][] bodyTable;
    public int[][] grid2;
    public int[][] edgeList;
    public int[] bodyIds;

    // Map/data tables
    public TextBuffer[] avatars;
    public LineBuffer[] choices;
    public SpriteInfo[] items;
    public Image[] itemIcons;
    public Image[] itemBadges;
    public int[] actions;

    public int scrollOffset;
    public int scrollRow;
    public int animFrame;

    // Script stack
    public int[] stack;
    public int stackSize;
    public int energy;
    public int kills;
    public int busyTimer;

    public static final String[] dialogTexts;

    public static final short[] choiceTargets;

    public final void handleMainKey(int key) {
        switch (key) {
        case -1:
        case 50: // Up, 2
            if (visible) break;
            if (--menuIndex < 0) { menuIndex = 2; return; }
            break;
        case -2:
        case 56: // Down, 8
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
        case 53: // Confirm, 5
            if (visible) break;
            // The current screen is pushed before any branch runs. This lets a later Cancel come
            // back here, even when a branch only shows the popup on screen 21.
            pushValue();
            if (menuIndex == 0) {
                for (int i = 0; i < 700; i++) flags2[i] = 0;
                for (int i = 0; i < 26; i++) flags3[i] = 0;
                for (int i = 0; i < 100; i++) itemFlags[i] = 0;
                // The counters start at 10 on this path and at 0 on the other two.
                for (int i = 0; i < 5; i++) counters[i] = 10;
                for (int i = 0; i < 350; i++) {
                    for (int j = 0; j < 2; j++) {
                        bodyTable[i][j] = 0;
                        grid2[i][j] = 0;
                        edgeList[i][j] = 0;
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
                // This entry needs clearLevel of at least 1, and the third needs at least 2. Below
                // that, popup 18 is shown on screen 21 instead of starting.
                if (progress.clearLevel == 0) {
                    stopSound();
                    popupImages[18] = loadImage("popmenu", 18);
                    screenState = 21; break;
                }
                for (int i = 0; i < 700; i++) flags2[i] = 0;
                for (int i = 0; i < 26; i++) flags3[i] = 0;
                // Order matters: all of flags3 is zeroed first, then entries 1 through 4 are set
                // to 1.
                for (int i = 1; i < 5; i++) flags3[i] = 1;
                for (int i = 0; i < 100; i++) itemFlags[i] = 0;
                for (int i = 0; i < 5; i++) counters[i] = 0;
                for (int i = 0; i < 350; i++) {
                    for (int j = 0; j < 2; j++) {
                        bodyTable[i][j] = 0;
                        grid2[i][j] = 0;
                    }
                }
                for (int i = 0; i < 20; i++) actions[i] = -1;
                resetState();
                // mapId is assigned first and then passed, so the event and later map checks see
                // 33.
                applyEvent(mapId = 33);
                screenState = 13;
                pendingAction = 0;
                return;
            }
            if (menuIndex == 2) {
                if (progress.clearLevel < 2) {
                    popupImages[18] = loadImage("popmenu", 18);
                    screenState = 21; stopSound();
                    break;
                }
                resetState();
                for (int i = 0; i < 700; i++) flags2[i] = 0;
                for (int i = 0; i < 26; i++) flags3[i] = 0;
                for (int i = 0; i < 100; i++) itemFlags[i] = 0;
                for (int i = 0; i < 5; i++) counters[i] = 0;
                for (int i = 0; i < 350; i++) {
                    for (int j = 0; j < 2; j++) {
                        bodyTable[i][j] = 0;
                        grid2[i][j] = 0;
                        edgeList[i][j] = 0;
                    }
                }
                for (int i = 0; i < 2; i++) bodyIds[i] = 0;
                for (int i = 0; i < 20; i++) actions[i] = -1;
                applyEvent(mapId = 311);
                screenState = 13;
                pendingAction = 0;
                return;
            }
            break;
        }
    }

    public final void handleCommandKey(int key) {
        int i;
        // A counter of 999 latches skip mode, and every later key is ignored while it holds. The
        // skip block below sets it.
        if (counter == 999) return;
        // Key 35 (the pound key) or Cancel skips the script, but only while running is false.
        if (!running && (key == 35 || key == -7)) {
            popupImages[18] = loadImage("popmenu", 18);
            popupImages[31] = loadImage("popmenu", 31);
            animPhase = 0;
            stopSound();
            // actionIndex is set to 999 so the loop can tell when runCommand() lowers it. A value
            // below 5, or exactly 100, stops the skip at the current entry.
            actionIndex = 999;
            counter = 999;
            // Skip ahead through the script
            while (countC < gameState.entryCount - 1) {
                paintLoading();
                if (entries[countC].id != 2) {
                    if (entries[countC].id != 20 && entries[countC].id != 21
                            && entries[countC].id != 12 && entries[countC].id != 24
                            && entries[countC].id != 25 && entries[countC].id != 26) {
                        runCommand();
                    } else {
                        if (entries[countC].id == 12 || (gameState.sceneId == 304 && entries[countC].id == 24)) {
                            // Instead of running a 12 (or a 24 in scene 304), the skip pushes 24
                            // onto the script stack.
                            stack[stackSize++] = 24;
                        }
                    }
                }
                // An id-25 entry with posX of 19 or less and nonzero flags unlocks track posX.
                // Settings are saved only when the track was still locked, so each track is saved
                // once.
                if (entries[countC].id == 25 && entries[countC].posX <= 19 &&
                        entries[countC].flags != 0) {
                    selectedIndex = entries[countC].posX;
                    if (progress.unlockedTracks[selectedIndex] == 0) {
                        progress.unlockedTracks[selectedIndex] = 1;
                        saveSettings();
                    }
                }
                if (actionIndex < 5 || actionIndex == 100) break;
                ++countC;
            }
            // When the skip reaches the end, the index is clamped to the last entry. charOffset is
            // set so the whole current label counts as shown. For example, a label of length 40
            // with charBase 10 gives 40 - 10 = 30.
            if (countC >= gameState.entryCount - 1) {
                countC = gameState.entryCount - 1;
                if (labels[lineIndex] != null) {
                    charOffset = labels[lineIndex].length() - charBase;
                }
                lineIndex = flashTimer - 1;
            }
            if (mapType == 4) {
                mapType = 0;
            }
            actionIndex = 0;
            // A bgmId of 99 means no track, so playback and the unlock are skipped.
            if (entries[countC].id == 5 && gameState.bgmId != 99) {
                selectedIndex = gameState.bgmId;
                playSound(selectedIndex, true);
                if (progress.unlockedTracks[selectedIndex] == 0) {
                    progress.unlockedTracks[selectedIndex] = 1;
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
        case 53: // Confirm, 5
            if (entries[countC].id == 0 || entries[countC].id == 1) {
                text_advance("m_msg");
            } else if (entries[countC].id == 2) {
                // An id-2 entry is a page break: the next Confirm moves to the following entry and
                // restarts the line and character counters. Modes 5 to 9 survive the move, and any
                // other mode is reset to 0.
                ++countC;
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

    public final void handleSelectKey(int key) {
        switch (key) {
        case -1:
        case 50: // Up, 2
            // The four entries, 0 to 3, wrap at both ends.
            if (--actionIndex < 0) { actionIndex = 3; return; }
            break;
        case -2:
        case 56: // Down, 8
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
        case 53: // Confirm, 5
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

    public final void handleNavigateKey(int key) {
        switch (key) {
        case -1: // Up
        case 50: // 2
        case -2: // Down
        case 56: // 8
            // Up and Down do nothing here in several cases: cursor 2, cursor positions that have
            // no vertical partner, and scenes 213, 238 and 239. Otherwise they toggle a pair of
            // positions.
            if (cursor2 == 0 && entries[countC].posX == 0 && mapId < 33 ||
                    cursor2 == 0 && entries[countC].posX == 0 && mapId >= 33 && gameState.year == 2009 ||
                    cursor2 == 1 && entries[countC].posX != 0 && mapId < 33 ||
                    cursor2 == 1 && entries[countC].posX != 0 && mapId >= 33 && gameState.year == 2009 ||
                    cursor2 == 1 && entries[countC].posX == 0 ||
                    cursor2 == 2 ||
                    cursor2 == 3 && entries[countC].posX == 0 ||
                    gameState.sceneId == 213 || gameState.sceneId == 238 || gameState.sceneId == 239) {
                return;
            }
            // With posX nonzero, positions 0 and 3 swap vertically.
            if (cursor2 == 0 && entries[countC].posX != 0) {
                cursor2 = 3;
                break;
            }
            if (cursor2 == 3 && entries[countC].posX != 0) {
                cursor2 = 0;
                break;
            }
            // Position 4 exists only when mapId is 33 or more and gameState.year is neither 2009
            // nor 1989. There it pairs with 0 when posX is zero, and with 1 otherwise.
            if (cursor2 == 0 && entries[countC].posX == 0 && mapId >= 33 &&
                    gameState.year != 2009 && gameState.year != 1989) {
                cursor2 = 4;
                break;
            }
            if (cursor2 == 4 && entries[countC].posX == 0 && mapId >= 33 &&
                    gameState.year != 2009 && gameState.year != 1989) {
                cursor2 = 0;
                break;
            }
            if (cursor2 == 1 && entries[countC].posX != 0 && mapId >= 33 &&
                    gameState.year != 2009 && gameState.year != 1989) {
                cursor2 = 4;
                break;
            }
            if (cursor2 != 4 || entries[countC].posX == 0 || mapId < 33 ||
                    gameState.year == 2009 || gameState.year == 1989) break;
            cursor2 = 1;
            break;
        case -3: // Left
        case 52: // 4
            // In scenes 213, 238 and 239 horizontal moves are refused and only sound 42 plays.
            if (gameState.sceneId == 213 || gameState.sceneId == 238 || gameState.sceneId == 239) {
                playSound(42, false);
            } else {
                // With posX zero, Left visits 3, 2, 0 and back to 3, skipping 1: from 2 the cursor
                // is stepped down once here and once more below.
                if (cursor2 == 2 && entries[countC].posX == 0) {
                    --cursor2;
                }
                if (cursor2 <= 3) {
                    // With posX nonzero, position 3 moves left only when position 4 exists,
                    // becoming 4 with sound 40. Otherwise the move is refused with sound 42.
                    if (!(entries[countC].posX != 0 && cursor2 == 3 && mapId < 33) &&
                            !(entries[countC].posX != 0 && cursor2 == 3 && mapId >= 33 && gameState.year == 2009)) {
                        if (entries[countC].posX != 0 && cursor2 == 3) {
                            cursor2 = 4;
                            playSound(40, false);
                            break;
                        }
                        // Wrapping below 0 lands on the last position of the row. That is 3 when
                        // posX is zero and 2 otherwise.
                        if (--cursor2 < 0) {
                            if (entries[countC].posX == 0) {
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
                if (entries[countC].posX != 0) {
                    --cursor2;
                    playSound(40, false);
                    break;
                }
                playSound(42, false);
            }
            break;
        case -4: // Right
        case 54: // 6
            if (gameState.sceneId == 213 || gameState.sceneId == 238 || gameState.sceneId == 239) {
                playSound(42, false);
            } else {
                // With posX zero, Right visits 0, 2, 3 and back to 0, skipping 1. With posX
                // nonzero it cycles 0, 1, 2, and 3 steps to 4 only when 4 exists.
                if (cursor2 == 0 && entries[countC].posX == 0) {
                    ++cursor2;
                }
                if (cursor2 <= 3) {
                    if (entries[countC].posX != 0 && cursor2 == 3 && mapId < 33 ||
                            entries[countC].posX != 0 && cursor2 == 3 && mapId >= 33 && gameState.year == 2009) {
                        playSound(42, false);
                        break;
                    }
                    if (entries[countC].posX != 0 && cursor2 == 3) {
                        ++cursor2;
                        playSound(40, false);
                        break;
                    }
                    ++cursor2;
                    if (entries[countC].posX != 0) {
                        if (cursor2 > 2) {
                            cursor2 = 0;
                        }
                    } else if (cursor2 > 3) {
                        cursor2 = 0;
                    }
                    break;
                }
                // From position 4, Right goes back to 3 when posX is nonzero.
                if (entries[countC].posX != 0) {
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
        case 53: // Confirm
            // A positive busyTimer swallows Confirm. The value 7 is set when returning from a
            // dialog so the same press does not reopen a menu.
            if (busyTimer > 0) break;
            pushValue();
            if (gameState.sceneId == 145 && cursor2 == 1) {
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
                    if (gameState.sceneId == 145) {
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
                mapImage = loadImage("map", toMapImageIndex(gameState.mapImageIndex));
                for (int i = 0; i < 20; ++i) {
                    // An actions slot of -1 is empty; the new-game paths fill all 20 slots with
                    // -1. Icons are loaded only for filled slots.
                    if (actions[i] >= 0) {
                        itemIcons[i] = loadImage("items", items[actions[i]].mp);
                        itemBadges[i] = loadImage("itemb", items[actions[i]].mp);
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

    public final void handleTalkKey(int key) {
        switch (key) {
        case -1:
        case 50: // Up, 2
            if (cursor2 == 0) {
                // The first avatar slot with width -1 ends the destination list. The list
                // therefore has 1 to 4 entries, and the wrap limit follows that count.
                if (avatars[1].width == -1) {
                    playSound(42, false);
                } else {
                    playSound(41, false);
                }
                if (avatars[1].width == -1) {
                    if (--menuIndex < 0) { menuIndex = 0; return; }
                    break;
                }
                if (avatars[2].width == -1) {
                    if (--menuIndex < 0) { menuIndex = 1; return; }
                    break;
                }
                if (avatars[3].width == -1) {
                    if (--menuIndex < 0) { menuIndex = 2; return; }
                    break;
                }
                if (--menuIndex < 0) { menuIndex = 3; return; }
                break;
            } else if (cursor2 == 1) {
                // The choice count is the entry's flags plus the per-scene extra count in flags2
                // at 350 + sceneId. The last index is that sum minus 1. With 700 entries cleared
                // on a new game, sceneId must stay below 350.
                if (entries[countC].flags - 1 + flags2[350 + gameState.sceneId] <= 0) {
                    playSound(42, false);
                } else {
                    playSound(41, false);
                }
                // When the sum minus 1 is 0 or less, sound 42 plays and the cursor stays at that
                // value.
                if (--menuIndex < 0) { menuIndex = entries[countC].flags - 1 + flags2[350 + gameState.sceneId]; return; }
                break;
            }
            break;
        case -2:
        case 56: // Down
            if (cursor2 == 0) {
                if (avatars[1].width == -1) {
                    playSound(42, false);
                } else {
                    playSound(41, false);
                }
                if (avatars[1].width == -1) {
                    if (++menuIndex > 0) { menuIndex = 0; return; }
                    break;
                }
                if (avatars[2].width == -1) {
                    if (++menuIndex > 1) { menuIndex = 0; return; }
                    break;
                }
                if (avatars[3].width == -1) {
                    if (++menuIndex > 2) { menuIndex = 0; return; }
                    break;
                }
                if (++menuIndex > 3) { menuIndex = 0; return; }
                break;
            } else if (cursor2 == 1) {
                if (entries[countC].flags - 1 + flags2[350 + gameState.sceneId] <= 0) {
                    playSound(42, false);
                } else {
                    playSound(41, false);
                }
                if (++menuIndex > entries[countC].flags - 1 +
                        flags2[350 + gameState.sceneId]) { menuIndex = 0; return; }
            }
            break;
        case -7: // Cancel
            // In scene 145 the choice list cannot be cancelled.
            if (gameState.sceneId == 145 && cursor2 == 1) {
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
        case 53: // Confirm
            if (busyTimer > 0) break;
            pushValue();
            if (cursor2 == 0) {
                // An avatar with height 0 is a travel option whose width is the target map. Any
                // other height selects a talk script.
                if (avatars[menuIndex].height == 0) {
                    // Move to another map
                    mapId = avatars[menuIndex].width;
                    mode = 99;
                    // With travelMode 0 travel goes through screen 26 first. Otherwise the map
                    // loads at once, and a nonzero flags2[mapId] jumps straight to the last script
                    // entry on screen 14.
                    if (progress.travelMode == 0) {
                        animPhase = 0;
                        actionIndex = nextRandom(5);
                        screenState = 26;
                    } else {
                        resetState();
                        applyEvent(mapId);
                        if (flags2[mapId] != 0) {
                            countC = gameState.entryCount - 1;
                            refreshScene();
                            cursor2 = 0;
                            menuIndex = 0;
                            animPhase = 0;
                            busyTimer = 7;
                            screenState = 14;
                        } else {
                            screenState = 13;
                        }
                    }
                    if (mapId == 6) {
                        if (itemFlags[3] != 0) {
                            actions[0] = 0;
                        }
                    }
                    if (flags2[gameState.sceneId] == 1) {
                        if (gameState.bgmId == 99) {
                            pendingAction = -1;
                        } else {
                            selectedIndex = gameState.bgmId;
                            pendingAction = 3;
                        }
                    }
                } else {
                    // Play the map event of this option
                    int c = gameState.sceneId;
                    int infoIndex;
                    // These scene and flag combinations shift the talk script by one, and the
                    // inner set by two. For example, a height of 5 becomes 6 or 7.
                    if (
                        (c == 18 && flags3[2] == 1) ||
                        ((c == 88 || c == 89) && flags3[4] == 1) ||
                        (c == 111 && flags3[2] == 0 && menuIndex == 0) ||
                        (c == 112 && flags3[2] == 1) ||
                        ((c == 126 && menuIndex == 2) || (c == 128 && menuIndex == 1)) && flags3[7] == 1 ||
                        (c == 148 && flags3[3] == 1) ||
                        (c == 180 && flags3[2] == 1 && (menuIndex == 1 || menuIndex == 2)) ||
                        (c == 256 && flags3[13] == 1) ||
                        (c == 312 && flags3[25] == 1 && menuIndex == 0) ||
                        (c == 313 && flags3[25] == 0) ||
                        (c == 315) ||
                        (c == 316)
                        ) {
                        if ((
                            ((c == 88 || c == 89) && menuIndex == 1) ||
                            (c == 180 && menuIndex == 2) ||
                            (c == 256 && menuIndex == 0)
                            )) {
                            infoIndex = avatars[menuIndex].height + 2;
                        } else {
                            infoIndex = avatars[menuIndex].height + 1;
                        }
                    } else {
                        infoIndex = avatars[menuIndex].height;
                    }
                    loadTalk("map", kills = infoIndex);
                    energy = 1;
                    loadNamedEntries("map", mapInfo.yPos, mapInfo.zPos);
                    pageIndex = 0;
                    lineIndex = 0;
                    charOffset = 0;
                    if (gameState.bgmId != 99) {
                        selectedIndex = gameState.bgmId;
                    }
                    screenState = 17;
                    if (actorList[pageIndex].id == 4) {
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
                    pageIndex = 0;
                    energy = 2;
                    // A choice target of 55 with flags3[12] clear, or 73 with flags3[14] set,
                    // loads the following talk script instead, 56 or 74.
                    if (choices[menuIndex].length == 55 && flags3[12] == 0 ||
                            choices[menuIndex].length == 73 && flags3[14] == 1) {
                        kills = choices[menuIndex].length + 1;
                    } else {
                        kills = choices[menuIndex].length;
                    }
                    loadTalk("talk", kills);
                    loadNamedEntries("talk", mapInfo.yPos, mapInfo.zPos);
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
        case 53: // Confirm
            if (cursor2 == 0) {
                // The dialog has ended only when both the last page (zPos - 1) and its last line
                // (itemCount - 1) are reached. Before that, Confirm falls through to the text
                // handling at the end.
                if (pageIndex >= mapInfo.zPos - 1 && lineIndex >= itemCount - 1) {
                    stopSound();
                    // pendingAction 2 is set for travelMode 1 but is overwritten with -1 when the
                    // avatar width is 0.
                    if (progress.travelMode == 1) {
                        pendingAction = 2;
                    }
                    if (avatars[menuIndex].width == 0) {
                        pendingAction = -1;
                        selectedIndex = gameState.defaultBgmId;
                        // These are the popups that screen 16 draws. They are reloaded before
                        // popping back to it.
                        popupImages[14] = loadImage("popmenu", 14);
                        popupImages[12] = loadImage("popmenu", 12);
                        popupImages[13] = loadImage("popmenu", 13);
                        popupImages[32] = loadImage("popmenu", 32);
                        popupImages[34] = loadImage("popmenu", 34);
                        popupImages[55] = loadImage("popmenu", 55);
                        popupImages[56] = loadImage("popmenu", 56);
                        endDialog();
                        screenState = peekValue();
                        popValue();
                        if (gameState.sceneId == 18) {
                            busyTimer = 7;
                        }
                    } else {
                        mapId = avatars[menuIndex].width;
                        if (progress.travelMode == 0) {
                            animPhase = 0;
                            actionIndex = nextRandom(5);
                            screenState = 26;
                        } else {
                            resetState();
                            applyEvent(mapId);
                            screenState = 13;
                        }
                    }
                    break;
                }
            } else if (cursor2 == 1) {
                if (pageIndex >= mapInfo.zPos - 1 && lineIndex >= itemCount - 1) {
                    popupImages[12] = loadImage("popmenu", 12);
                    popupImages[13] = loadImage("popmenu", 13);
                    popupImages[15] = loadImage("popmenu", 15);
                    popupImages[32] = loadImage("popmenu", 32);
                    popupImages[34] = loadImage("popmenu", 34);
                    popupImages[55] = loadImage("popmenu", 55);
                    popupImages[56] = loadImage("popmenu", 56);
                    endDialog();
                    screenState = peekValue();
                    popValue();
                    if (entries[countC].posX != 0) {
                        // The choice list is rebuilt from the static tables, starting at offset
                        // posX. It has flags plus the per-scene extra count entries, so posX plus
                        // that count must stay within both tables.
                        for (int i = 0; i < entries[countC].flags + flags2[350 + gameState.sceneId]; ++i) {
                            choices[i].chars = dialogTexts[i +
                                    entries[countC].posX].toCharArray();
                            choices[i].length = choiceTargets[i +
                                    entries[countC].posX];
                        }
                    }
                    lineIndex = 0;
                    charOffset = 0;
                    // The chosen line is recorded at posX + menuIndex in itemFlags. That index
                    // must stay below 100, the range cleared on a new game.
                    itemFlags[entries[countC].posX + menuIndex] = 1;
                    stopSound();
                    pendingAction = -1;
                    if (gameState.bgmId != 99) {
                        selectedIndex = gameState.bgmId;
                    }
                    busyTimer = 7;
                    break;
                }
            } else {
                if (cursor2 == 2 && pageIndex >= mapInfo.zPos - 1 && lineIndex >= itemCount - 1) {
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
            if (actorList[pageIndex].id != 0 && actorList[pageIndex].id != 1 &&
                    actorList[pageIndex].id != 2) break;
            if (actorList[pageIndex].id != 2) {
                text_advance("m_menumsg");
                break;
            }
            pageIndex++;
            lineIndex = 0;
            charOffset = 0;
            // Modes 5 to 9 survive a page break, and any other mode is reset to 0, as in
            // handleCommandKey.
            if (mode == 5 || mode == 6 || mode == 7 || mode == 8 || mode == 9) {
                break;
            }
            mode = 0;
            break;
        }
    }

}
