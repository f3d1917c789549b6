import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// Key handlers for the item menu, confirm popup, backlog, talk list, save slots,
// music box, gallery and record screens, plus the fields they share.
public final class GameCanvas extends Canvas implements Runnable {
    public boolean running = true;
    public boolean paused = false;
    public boolean loading = false;
    public boolean dirty = false;
    public GirlMidlet midlet;
    public long elapsedTime;
    public int frameCounter;
    public int selectedIndex;
    public int pendingAction;
    public int mode;
    public SaveData progress = new SaveData();
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public String message;
    public int cursorCol;
    public int cursor2;
    public int animPhase;
    public int menuIndex;
    public int actionIndex;
    public int screenState;
    public int cursor;
    public int chosenCount;
    public int blinkFrame;
    public int gameMode;
    public int itemCount;
    public int charOffset;
    public int lineIndex;
    public int countC;
    public int pageIndex;
    public SpriteState[] entries = new SpriteState[256];
    public SpriteState spriteScratch = new SpriteState();
    public GameState gameState = new GameState();
    public Vector3 mapInfo;
    public SpriteState[] actorList;
    public Image mapImage;
    public Image[] uiImages;
    public Image[] menuImages;
    public Image[] popupImages;
    public Image background;
    public int[] flags3;
    public int[] counters;
    public SpriteInfo[] items;
    public int[] actions;
    public int animIndex;
    public int scrollOffset;
    /**
     * This is the save slot 0..4 in onPopKey and the backlog row 0..scrollOffset in onPageKey.
     */
    public int scrollRow;
    public int[] jumpStack;
    public int delay;
    public int animFrame;
    public int blinkFrame2;
    /**
     * In the music box, this is the playing song's row relative to blinkFrame2. It can fall
     * outside 0..3 as the list scrolls.
     */
    public int boxCursor;
    /**
     * onPopupKey reads stack[stackSize - 2] and stack[stackSize - 3] directly, so stackSize must
     * count the filled slots.
     */
    public int[] stack;
    public int stackSize;
    public int energy;
    public int kills;
    /**
     * Set to 7 when item text closes. OK in the item choice and the talk list is ignored while it
     * is above zero.
     */
    public int busyTimer;
    /**
     * onTalkKey reads these values as talk ids, indexed by animIndex + animPhase.
     */
    public static final int[] itemPrices;

    public final void onMenuKey(int keyCode) {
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
                    mapImage = loadImage("map", toMapIndex(gameState.location));
                    if (gameState.music != 99) {
                        selectedIndex = gameState.music;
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
            case '5':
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
                    // For option 0, the scene and flag tests choose between the item's defense and
                    // attack talk ids. kills always holds the id that was loaded.
                    if (animPhase == 0) {
                        if (items[actions[menuIndex]].hp == 9 && flags3[1] == 1
                                || items[actions[menuIndex]].hp == 18
                                && flags3[1] == 0
                                || items[actions[menuIndex]].hp == 32
                                && gameState.scene == 110
                                || (items[actions[menuIndex]].hp == 33
                                || items[actions[menuIndex]].hp == 34
                                || items[actions[menuIndex]].hp == 35)
                                && gameState.scene != 88
                                || (items[actions[menuIndex]].hp == 4
                                || items[actions[menuIndex]].hp == 5)
                                && gameState.scene != 10
                                || (items[actions[menuIndex]].hp == 67
                                || items[actions[menuIndex]].hp == 68
                                || items[actions[menuIndex]].hp == 69
                                || items[actions[menuIndex]].hp == 70
                                || items[actions[menuIndex]].hp == 71
                                || items[actions[menuIndex]].hp == 72)
                                && flags3[4] == 0
                                || items[actions[menuIndex]].hp == 76
                                && gameState.scene > 255
                                || (items[actions[menuIndex]].hp == 1
                                || items[actions[menuIndex]].hp == 2
                                || items[actions[menuIndex]].hp == 6
                                || items[actions[menuIndex]].hp == 14
                                || items[actions[menuIndex]].hp == 26)
                                && gameState.scene == 268
                                || items[actions[menuIndex]].hp == 85
                                && gameState.scene == 288
                                || items[actions[menuIndex]].hp == 11
                                && gameState.scene == 295
                                || items[actions[menuIndex]].hp == 73
                                && gameState.scene == 296
                                || items[actions[menuIndex]].hp == 90
                                && gameState.scene == 317
                                || items[actions[menuIndex]].hp == 16
                                && gameState.scene == 297
                                || items[actions[menuIndex]].hp == 90
                                && gameState.scene != 313) {
                            loadTalk("item",
                                    items[actions[menuIndex]].defense);
                            kills = items[actions[menuIndex]].defense;
                        } else {
                            loadTalk("item",
                                    items[actions[menuIndex]].attack);
                            kills = items[actions[menuIndex]].attack;
                        }
                    } else if (animPhase == 1) {
                        if (items[actions[menuIndex]].hp == 36
                                && flags3[5] == 0
                                || items[actions[menuIndex]].hp == 76
                                && gameState.scene <= 255
                                || (items[actions[menuIndex]].hp == 81
                                || items[actions[menuIndex]].hp == 82
                                || items[actions[menuIndex]].hp == 83
                                || items[actions[menuIndex]].hp == 84)
                                && gameState.scene != 268
                                || items[actions[menuIndex]].hp == 77
                                && gameState.scene > 251) {
                            loadTalk("item", (int) 9);
                            kills = 9;
                        } else {
                            if (items[actions[menuIndex]].hp == 12
                                    && flags3[3] == 1
                                    || items[actions[menuIndex]].hp == 13
                                    && flags3[4] == 1
                                    && ((gameState.scene >= 23
                                    && gameState.scene <= 28) || gameState.scene >= 30)
                                    || items[actions[menuIndex]].hp == 15
                                    && flags3[4] == 0
                                    && gameState.scene >= 23
                                    || (items[actions[menuIndex]].hp == 20
                                    || items[actions[menuIndex]].hp == 21)
                                    && flags3[3] == 0
                                    || items[actions[menuIndex]].hp == 32
                                    && gameState.scene == 110
                                    || items[actions[menuIndex]].hp == 28
                                    && gameState.scene == 110
                                    || items[actions[menuIndex]].hp == 29
                                    && gameState.scene == 110
                                    || items[actions[menuIndex]].hp == 36
                                    && flags3[2] == 1
                                    || items[actions[menuIndex]].hp == 37
                                    && gameState.scene == 128
                                    || items[actions[menuIndex]].hp == 38
                                    && gameState.scene == 129
                                    || (flags3[14] == 1
                                    && (gameState.scene == 146
                                    || gameState.scene == 186)
                                    && (items[actions[menuIndex]].hp == 46
                                    || items[actions[menuIndex]].hp == 47
                                    || items[actions[menuIndex]].hp == 48))
                                    || (flags3[15] == 1
                                    && (gameState.scene == 148
                                    || gameState.scene == 158)
                                    && (items[actions[menuIndex]].hp == 51
                                    || items[actions[menuIndex]].hp == 52
                                    || items[actions[menuIndex]].hp == 53))
                                    || (flags3[16] == 1
                                    && gameState.scene == 169
                                    && (items[actions[menuIndex]].hp == 56
                                    || items[actions[menuIndex]].hp == 57
                                    || items[actions[menuIndex]].hp == 58))
                                    || items[actions[menuIndex]].hp == 60
                                    && flags3[8] == 1
                                    || items[actions[menuIndex]].hp == 64
                                    && flags3[2] == 1
                                    || items[actions[menuIndex]].hp == 66
                                    && gameState.scene != 202
                                    || items[actions[menuIndex]].hp == 70
                                    && flags3[2] == 0
                                    || items[actions[menuIndex]].hp == 74
                                    && gameState.scene > 233
                                    || items[actions[menuIndex]].hp == 77
                                    && gameState.scene == 251
                                    || items[actions[menuIndex]].hp == 76
                                    && flags3[13] == 1
                                    || items[actions[menuIndex]].hp == 81
                                    && counters[2] < 41
                                    || items[actions[menuIndex]].hp == 82
                                    && counters[2] < 41
                                    || items[actions[menuIndex]].hp == 83
                                    && counters[0] < 41
                                    || items[actions[menuIndex]].hp == 84
                                    && counters[1] < 41
                                    || (items[actions[menuIndex]].hp == 1
                                    || items[actions[menuIndex]].hp == 2
                                    || items[actions[menuIndex]].hp == 6
                                    || items[actions[menuIndex]].hp == 14
                                    || items[actions[menuIndex]].hp == 26)
                                    && gameState.scene == 268
                                    || (items[actions[menuIndex]].hp == 54
                                    || items[actions[menuIndex]].hp == 59)
                                    && gameState.scene == 261
                                    || (items[actions[menuIndex]].hp == 79
                                    || items[actions[menuIndex]].hp == 80
                                    || items[actions[menuIndex]].hp == 78)
                                    && flags3[9] == 1
                                    || (items[actions[menuIndex]].hp == 39
                                    || items[actions[menuIndex]].hp == 85)
                                    && gameState.scene == 288
                                    || items[actions[menuIndex]].hp == 11
                                    && gameState.scene == 295
                                    || (items[actions[menuIndex]].hp == 73
                                    || items[actions[menuIndex]].hp == 86)
                                    && gameState.scene == 296
                                    || items[actions[menuIndex]].hp == 16
                                    && gameState.scene == 297
                                    || items[actions[menuIndex]].hp == 90
                                    && gameState.scene != 313
                                    || items[actions[menuIndex]].hp == 72
                                    && flags3[3] == 0) {
                                loadTalk("item",
                                        items[actions[menuIndex]].level);
                                kills = items[actions[menuIndex]].level;
                            } else {
                                loadTalk("item",
                                        items[actions[menuIndex]].speed);
                                kills = items[actions[menuIndex]].speed;
                            }
                        }
                    }
                    // Item text is tagged with energy 3 (onTalkKey uses 2). Page, line and
                    // character reset to 0 before screen 22.
                    energy = 3;
                    lineIndex = 0;
                    charOffset = 0;
                    pageIndex = 0;
                    screenState = 22;
                    loadNamedEntries("item", mapInfo.yPos,
                            mapInfo.zPos);
                    playSound(44, false);
                    return;
                }

                if (screenState == 22) {
                    // The text ends only on the last page (zPos - 1) and the last line (itemCount
                    // - 1).
                    if (pageIndex >= mapInfo.zPos - 1
                            && lineIndex >= itemCount - 1) {
                        screenState = peekValue();
                        popValue();
                        lineIndex = 0;
                        charOffset = 0;
                        busyTimer = 7;
                        return;
                    } else if (actorList[pageIndex].id == 0
                            || actorList[pageIndex].id == 1) {
                        advanceText("m_menumsg");
                        return;
                    } else if (actorList[pageIndex].id == 2) {
                        pageIndex++;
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
            case '6':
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
            case '4':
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
                    if (gameState.music != 99) {
                        selectedIndex = gameState.music;
                        playSound(selectedIndex, true);
                        pendingAction = -1;
                    }
                }

                // Going back to screen 4 lands on screen 58 instead, unless cursor2 is 1 as
                // onTalkKey sets it.
                if (peekValue() == 4 && cursor2 != 1) {
                    screenState = 58;
                } else {
                    screenState = peekValue();
                }
                popValue();
                break;
            case -6: // Left soft key
            case -5: // OK Key
            case '5':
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
                    // main menu. onPopKey can only select slots 0..4. The second choice goes to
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
                    // 0, the counterpart of onTalkKey's 1.
                    if (peekValue() == 28) {
                        loadTalk("map", 84);
                        loadNamedEntries("map",
                                mapInfo.yPos,
                                mapInfo.zPos);
                        screenState = 17;
                        cursor2 = 0;
                        pageIndex = 0;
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
            case '6':
                animPhase++;
                if (animPhase > 1) {
                    animPhase = 0;
                    return;
                }
                break;
            case -3: // Left Key
            case '4':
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

    public final void onPageKey(int keyCode) {
        int a = 0;
        switch (keyCode) {
            case -7: // Cancel Key
                // Cancel goes straight to screen 13; the state stack is not popped here.
                animPhase = 0;
                screenState = 13;
                break;
            case -4: // Right Key
            case '6':
                // A non-zero jumpStack[0] enables a jump over jumpStack[2] entries. Stepping newer
                // from position jumpStack[1] - 1 (counted as countC - animIndex) skips the whole
                // span.
                if (jumpStack[0] != 0
                        && countC - animIndex == jumpStack[1] - 1) {
                    animIndex -= jumpStack[2];
                }

                // animIndex counts back from the newest entry, entries[countC]. Right lowers it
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
                while (entries[countC - animIndex].id != 0
                        && entries[countC - animIndex].id != 1
                        && entries[countC - animIndex].id != 2) {
                    // At the newest end the search stops on animIndex 1 without checking that
                    // entry's id.
                    if (animIndex == 0) {
                        animIndex = 1;
                        break;
                    } else {
                        animIndex--;
                    }
                }

                startEvent("", entries[countC - animIndex].flags,
                        152);
                return;
            case -3: // Left Key
            case '4':
                // This is the older-end limit. It is true exactly when scrollRow equals
                // scrollOffset: with scrollOffset 5 and scrollRow 5, 5 + 1 - 5 = 1, so the press
                // is ignored.
                if (scrollOffset + 1 - scrollRow == 1) {
                    return;
                }

                // Going older, the jump triggers at jumpStack[1] + jumpStack[2] + a. Here a is 1
                // in scene 280, 2 in scene 291 and 0 in every other scene.
                if (jumpStack[0] != 0) {
                    if (gameState.scene == 280) {
                        a = 1;
                    } else if (gameState.scene == 291) {
                        a = 2;
                    } else if (gameState.scene == 283) {
                        a = 0;
                    }

                    if (countC - animIndex == jumpStack[1]
                            + jumpStack[2] + a) {
                        animIndex += jumpStack[2];
                    }
                }

                animIndex++;
                if (animIndex > countC) {
                    animIndex = countC;
                }

                scrollRow++;
                if (scrollRow > scrollOffset) {
                    scrollRow = scrollOffset;
                }

                // Skip entries that are not text lines
                while (entries[countC - animIndex].id != 0
                        && entries[countC - animIndex].id != 1
                        && entries[countC - animIndex].id != 2) {
                    // At the oldest end the search stops one short, on animIndex countC - 1,
                    // without checking its id.
                    if (animIndex == countC) {
                        animIndex = countC - 1;
                        break;
                    } else {
                        animIndex++;
                    }
                }

                if (animIndex > countC) {
                    animIndex = 0;
                }

                startEvent("", entries[countC - animIndex].flags,
                        152);
                return;
            default:
                break;
        }
    }

    /**
     * In the talk list, animPhase is the highlighted row and wraps within 0..scrollOffset - 1.
     * animIndex + animPhase indexes itemPrices, whose value is the talk id.
     */
    public final void onTalkKey(int keyCode) {
        switch (keyCode) {
            case -5: // OK Key
            case '5':
                // OK is ignored while busyTimer is above zero.
                if (busyTimer > 0) {
                    return;
                }

                playSound(44, false);
                loadTalk("talk", itemPrices[animIndex
                        + animPhase]);
                energy = 2;
                kills = itemPrices[animIndex
                        + animPhase];
                loadNamedEntries("talk", mapInfo.yPos,
                        mapInfo.zPos);
                pageIndex = 0;
                lineIndex = 0;
                charOffset = 0;
                // cursor2 1 marks text opened from this list; onPopupKey tests it.
                cursor2 = 1;
                screenState = 17;
                break;
            case -2: // Down Key
            case '8':
                playSound(41, false);

                animPhase++;
                // With scrollOffset 4, Down from 3 wraps to 0 and Up from 0 wraps to 3.
                if (animPhase > scrollOffset - 1) {
                    animPhase = 0;
                    return;
                }
                break;
            case -1: // Up Key
            case '2':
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
    public final void onPopKey(int keyCode) {
        switch (keyCode) {
            case -7: // Cancel Key
                // Cancel puts the slot cursor back to 0 and resumes the scene music, unless the
                // music is 99.
                scrollRow = 0;
                screenState = peekValue();
                popValue();
                if (gameState.music != 99) {
                    selectedIndex = gameState.music;
                    playSound(selectedIndex, true);
                    pendingAction = -1;
                }
                break;
            case -6: // Left soft key
            case -5: // OK Key
            case '5':
                // checkSave runs first, and animFrame is read right after it. Only the values 8
                // and 9 are tested below.
                checkSave(scrollRow);
                if (screenState == 27) {
                    saveGame(scrollRow);
                    // On screen 27, animFrame 8 opens the confirm popup (21) over the list after
                    // the slot is saved.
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
            case '8':
                scrollRow++;
                if (scrollRow > 4) {
                    scrollRow = 0;
                    return;
                }
                break;
            case -1: // Up Key
            case '2':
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
    public final void onBoxKey(int keyCode) {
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
                releaseImages();
                break;
            case -6: // Left soft key
            case -5: // OK Key
            case '5':
                if (screenState == 33) {
                    // A song plays only if its progress.songs entry is non-zero. The song index is
                    // blinkFrame2 + actionIndex. blinkFrame2 scrolls 0..16 and actionIndex picks a
                    // visible row 0..3, so indexes run 0..19.
                    if (progress.songs[blinkFrame2 + actionIndex] != 0) {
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
                        && progress.songs[blinkFrame2 + actionIndex] != 0) {
                    playSound(blinkFrame2 + actionIndex, true);
                    boxCursor = actionIndex;
                    return;
                }
                break;
            case -2: // Down Key
            case '8':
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
            case '2':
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

    public final void onMapKey(int keyCode) {
        switch (keyCode) {
            case -7: // Cancel Key
                releaseImages();
                drawScrollingMenu();
                screenState = peekValue();
                popValue();
                break;
            case -6: // Left soft key
            case -5: // OK Key
            case '5':
                // The picture index is animIndex * 12 + actionIndex: three pages of a 3-column,
                // 4-row grid, giving 0..35. A -1 in progress.pictures means locked, and index 35
                // never opens here.
                if (progress.pictures[animIndex * 12 + actionIndex] != -1
                        && animIndex * 12 + actionIndex != 35) {
                    pushValue();
                    // countC is reset for each picture opened; onCgKey's OK handling tests it.
                    countC = 0;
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
            case '6':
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
            case '4':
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
            case '8':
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
            case '2':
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
     * This is the full-screen picture viewer opened from onMapKey. Cancel returns to the grid.
     */
    public final void onCgKey(int keyCode) {
        int b = 0;
        switch (keyCode) {
            case -7: // Cancel Key
                screenState = peekValue();
                popValue();
                break;
            case -5: // OK Key
            case '5':
                if (animIndex * 12 + actionIndex + 1 == 40
                        && countC == 0) {
                    countC = 3;
                    return;
                }
                break;
            case -4: // Right Key
            case '6':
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
                        if (progress.pictures[page * 12 + b] != -1) {
                            animIndex = page;
                            actionIndex = b;
                            background = loadImage("cg",
                                    animIndex * 12 + actionIndex);
                            countC = 0;
                            return;
                        }
                    }
                    b = 0;
                }
                return;
            case -3: // Left Key
            case '4':
                if (animIndex == 0 && actionIndex == 0) {
                    return;
                }
                // Find the previous unlocked picture
                for (int page = animIndex; page >= 0; page--) {
                    if (page == animIndex) {
                        b = actionIndex - 1;
                    }

                    for (; b >= 0; b--) {
                        if (progress.pictures[page * 12 + b] != -1) {
                            animIndex = page;
                            actionIndex = b;
                            background = loadImage("cg",
                                    animIndex * 12 + actionIndex);
                            countC = 0;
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

    public final void onRecordKey(int keyCode) {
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
            case '5':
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
            case '8':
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
            case '2':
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

}
