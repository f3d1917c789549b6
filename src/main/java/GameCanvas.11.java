import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
public GirlMidlet midlet;
public boolean running = true;
public int animPhase;
public int animFrame;
public int screenState;
public Vector3 mapInfo;
public int pageIndex;
public int countC;
public SpriteState[] entries = new SpriteState[256];
public SpriteState[] actorList;
public SpriteState tempState = new SpriteState();
public int cursor2;
public int scrollOffset;
public int mode;
public GameProgress progress = new GameProgress();
public GameState gameState = new GameState();
public int blinkFrame;
public int frame;
public int gameMode;
public int pendingAction;
public int selectedIndex;
public int actionIndex;
public int animIndex;
public long startTime;
public long elapsedTime;
public int menuIndex;
public int scrollRow;
public int delay;
public int blinkFrame2;
public int frameCounter;
public boolean visible = true;
public Image mapImage;
public Image mapImage2;
public Image cgImage;
public Image[] bodyImages;
public Image[] faceImages;
public Image[] popupImages;
public int mapId;
public int mapType;
public int cgIndex;
public boolean loading = false;
public boolean gameOver = false;
public boolean paused = false;
public int flashTimer;
public boolean dirty = false;
public String message;
public int flags2[];
public int flags3[];
public int itemFlags[];
public int counters[];
public int[][] bodyTable;
public int grid2[][];
public int edgeList[][];
public int bodyIds[];
public LineBuffer[] choices;
public int boxCursor;
public SpriteInfo[] items;
public Image[] itemIcons;
public Image[] itemBadges;
public int[] actions;
public int charOffset;
public int charBase;

public String[] labels = new String[32];
public String[] captions = new String[32];
public int lineIndex;
public int[] stack;
public int stackSize;
public static final short[] delayTable;
public static final String[] dialogTexts;
public static final short[] choiceTargets;
public int busyTimer;

// Runs the current script command and, for commands that finish at once, moves on to the next one.
public final void runScript() {
    // mapInfo.zPos serves as the command count. An index past the last command is pulled back to
    // it, and nothing runs on this call.
    if (pageIndex > mapInfo.zPos - 1) {
        pageIndex = mapInfo.zPos - 1;
        return;
    }
    // animPhase counts down by one per call. Phase 0 loads delayTable[n] / textSpeed (integer
    // division, so textSpeed must not be 0), and phase 1 moves to the next mode: 5 to 6 to 7, 8 to
    // 9, then 0 or 1. A table value of 30 at textSpeed 3 lasts 10 calls, or 13 in modes 6, 9 and
    // 7. The command dispatch below still runs in the same call.
    if (mode == 5 || mode == 8) {
        if (animPhase == 0) {
            playSound(25, false);
            animPhase = (delayTable[25]) / progress.textSpeed;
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
            animPhase = (delayTable[26]) / progress.textSpeed + 3;
        } else if (animPhase == 1) {
            if (mode == 6) {
                mode = 7;
            } else if (entries[countC].id == 2) {
                mode = 1;
            } else {
                mode = 0;
            }
        }
        animPhase--;
    } else if (mode == 7) {
        if (animPhase == 0) {
            playSound(35, false);
            animPhase = (delayTable[35]) / progress.textSpeed + 3;
        } else if (animPhase == 1) {
            if (actorList[pageIndex].id == 2) {
                mode = 1;
            } else {
                mode = 0;
            }
        }
        animPhase--;
    }
    if (actorList[pageIndex].id == 4) {
        if (mode != 99) {
            stopSound();
        }
        flags2[gameState.eventId] = 1;
        mapId = actorList[pageIndex].flags;
        // stack[stackSize - 2] is the entry below the top, so at least two entries must be on the
        // stack here. A 24 there, or an event id below 0x21, skips the location comparison.
        if (stack[stackSize - 2] == 24 || gameState.eventId < 0x21) {
            if (progress.eventEnabled == 0 && stack[stackSize - 2] != 24) {
                animPhase = 0;
                actionIndex = nextRandom(5);
                screenState = 26;
                return;
            } else {
                if (stack[stackSize - 2] != 24) {
                    resetState();
                    applyEvent(mapId);
                    screenState = 13;
                    if (gameState.linkedEvent != 99) {
                        pendingAction = 2;
                    }
                } else {
                    resetState();
                    applyEvent(mapId);
                    screenState = 13;
                    if (gameState.linkedEvent != 99) {
                        pendingAction = 2;
                    }
                }
            }
        } else {
            // Compare the target event's location with the current one
            animPhase = gameState.eventId;
            loadEvent(mapId);
            animIndex = gameState.groupId;
            scrollRow = gameState.sceneId;
            scrollOffset = gameState.placeId;
            boxCursor = gameState.cursor;
            loadEvent(animPhase);
            if (animIndex != gameState.groupId || scrollRow != gameState.sceneId || scrollOffset != gameState.placeId) {
                animPhase = 0;
                actionIndex = nextRandom(5);
                screenState = 26;
                delay = 10;
            } else if (progress.eventEnabled == 0) {
                animPhase = 0;
                actionIndex = nextRandom(5);
                screenState = 26;
            } else {
                resetState();
                applyEvent(mapId);
                screenState = 13;
                if (gameState.linkedEvent != 99) {
                    pendingAction = 2;
                }
            }
        }
        return;
    } else if (actorList[pageIndex].id == 7) {
        if (actorList[pageIndex].frameWidth == 0) {
            for (int i = 0; i < 2; i++) {
                // A posY of 3 stands for body 4 while flags3[0] is 1. The same substitution is
                // used wherever a slot is filled below.
                if (bodyIds[i] == ((actorList[pageIndex].posY == 3 && flags3[0] == 1) ? 4 : (int) actorList[pageIndex].posY)) {
                    bodyTable[gameState.eventId][i] = 0;
                    edgeList[gameState.eventId][i] = 0;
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
                        edgeList[gameState.eventId][0] = edgeList[gameState.eventId][1];
                        bodyIds[0] = bodyIds[1];
                        bodyTable[gameState.eventId][1] = 0;
                        edgeList[gameState.eventId][1] = 0;
                        bodyIds[1] = 0;
                    }
                    break;
                }
            }
        } else {
            // If the same body is already in slot 0, only its pose values change and the images
            // are kept. A different body replaces slot 0 and its images are reloaded.
            if (bodyIds[0] == ((actorList[pageIndex].posY == 3 && flags3[0] == 1) ? 4 : (int) actorList[pageIndex].posY)) {
                if (actorList[pageIndex].posY == 3 && flags3[0] == 1) {
                    bodyTable[gameState.eventId][0] = 4;
                    bodyIds[0] = 4;
                } else {
                    bodyIds[0] = (int) actorList[pageIndex].posY;
                    bodyTable[gameState.eventId][0] = (char) actorList[pageIndex].posY;
                }
                grid2[gameState.eventId][0] = (char) actorList[pageIndex].frameHeight;
                edgeList[gameState.eventId][0] = (char) actorList[pageIndex].frameWidth;
            } else {
                if (actorList[pageIndex].posY == 3 && flags3[0] == 1) {
                    bodyIds[0] = 4;
                    bodyTable[gameState.eventId][0] = 4;
                } else {
                    bodyIds[0] = (int) actorList[pageIndex].posY;
                    bodyTable[gameState.eventId][0] = (char) actorList[pageIndex].posY;
                }
                grid2[gameState.eventId][0] = actorList[pageIndex].frameHeight;
                edgeList[gameState.eventId][0] = (char) actorList[pageIndex].frameWidth;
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
        pageIndex++;
        runScript();
    } else if (actorList[pageIndex].id == 6) {
        mapType = (int) actorList[pageIndex].frameWidth;
        cgIndex = (int) actorList[pageIndex].posY;
        // flags3[18] makes blinkFrame2 reset only on entering a type-6 command, not on each repeat
        // while it is showing.
        if (flags3[18] == 0 && mapType == 6) {
            blinkFrame2 = 0;
            flags3[18] = 1;
        }
        // Type 5 moves pageIndex on but waits for the next call to run the next command. Type 6
        // stays on this command until blinkFrame2 reaches 20.
        if (mapType == 1) {
            cgImage = loadImage("cg", cgIndex);
            progress.cgSeen[cgIndex] = 1;
            saveSettings();
        } else if (mapType == 5) {
            mapImage2 = loadImage("map", resolveMapIndex(gameState.overlayMapId));
        } else if (mapType == 6) {
            if (blinkFrame2 == 0) {
                mapImage2 = loadImage("map", resolveMapIndex(gameState.overlayMapId));
            }
            if (blinkFrame2 == 20) {
                flags3[18] = 0;
                mapType = 0;
                cgIndex = 0;
                pageIndex++;
                runScript();
                return;
            }
        }
        if (pageIndex < mapInfo.zPos) {
            if (mapType != 6) {
                pageIndex++;
                if (mapType != 5) {
                    runScript();
                }
            }
            return;
        }
    } else if (actorList[pageIndex].id == 2) {
        // A text line does not advance pageIndex. In mode 0 outside screen 15, posX 27 and 26
        // start the mode 5 and mode 8 sequences, 28, 29 and 1 play nothing, and any other value
        // plays sound 20 + posX.
        charOffset = labels[lineIndex].length() - charBase;
        if (screenState != 15) {
            if (mode == 0) {
                if (actorList[pageIndex].posX == 27) {
                    mode = 5;
                    animPhase = 0;
                } else if (actorList[pageIndex].posX == 26) {
                    mode = 8;
                    animPhase = 0;
                } else if (actorList[pageIndex].posX != 29 && actorList[pageIndex].posX != 28 && actorList[pageIndex].posX != 1) {
                    playSound(20 + actorList[pageIndex].posX, false);
                    mode = 1;
                }
            }
        }
    } else if (actorList[pageIndex].id == 8) {
        // Keeps the highest value given for this event; a lower one never overwrites it. The 350
        // offset keeps these apart from the flags2[eventId] entries.
        if (flags2[350 + gameState.eventId] < (int) actorList[pageIndex].flags) {
            flags2[350 + gameState.eventId] = (int) actorList[pageIndex].flags;
        }
        pageIndex++;
        runScript();
    } else if (actorList[pageIndex].id == 9) {
        if (itemFlags[entries[countC].posX + menuIndex] == 1 && peekValue() == 16 && scrollRow != 101) {
            pageIndex++;
            scrollRow = 0;
            runScript();
        } else {
            // The search stops at the first empty slot, so held items must stay packed at the
            // front with no gaps. If all 20 slots are taken and the item is not among them,
            // pageIndex does not advance and this command runs again on the next call.
            for (int i = 0; i < 20; i++) {
                if (actions[i] == (int) actorList[pageIndex].flags) {
                    pageIndex++;
                    runScript();
                    break;
                } else if (actions[i] < 0) {
                    actions[i] = (int) actorList[pageIndex].flags;
                    for (int j = 0; j < 10; j++) {
                        if (stack[j] == 19) {
                            for (int k = 0; k < 20; k++) {
                                if (actions[k] == (int) actorList[pageIndex].flags) {
                                    itemIcons[k] = loadImage("items", (int) items[actions[k]].mp);
                                    itemBadges[k] = loadImage("itemb", (int) items[actions[k]].mp);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    pageIndex++;
                    runScript();
                    break;
                }
            }
        }
    } else if (actorList[pageIndex].id == 20) {
        pushValue();
        itemBadges[10] = loadImage("itemb", (int) items[actorList[pageIndex].flags].mp);
        boxCursor = 244;
        screenState = 31;
    } else if (actorList[pageIndex].id == 21) {
        popValue();
        boxCursor = 84;
        screenState = 32;
        // Needs at least two stack entries after the pop.
        if (stack[stackSize - 2] == 16) {
            itemFlags[entries[countC].posX + menuIndex] = 1;
        }
    } else if (actorList[pageIndex].id == 10) {
        for (int i = 0; i < 20; i++) {
            // A flags value of 99 empties every slot instead of removing one item.
            if ((int) actorList[pageIndex].flags == 99) {
                if (actions[i] >= 0) {
                    actions[i] = -1;
                }
            } else if (actions[i] == (int) actorList[pageIndex].flags) {
                actions[i] = -1;
                // Close the gap left by the removed item
                for (int j = 0; j < 19; j++) {
                    if (actions[j] < 0 && actions[j + 1] >= 0) {
                        itemIcons[j] = loadImage("items", (int) items[actions[j + 1]].mp);
                        itemBadges[j] = loadImage("itemb", (int) items[actions[j + 1]].mp);
                        actions[j] = actions[j + 1];
                        actions[j + 1] = -1;
                    }
                }
                break;
            }
        }
        pageIndex++;
        runScript();
    } else if (actorList[pageIndex].id == 11) {
        mapImage = loadImage("map", resolveMapIndex(gameState.bgMapId));
        // A 28 already on top is not pushed again.
        if (peekValue() != 28) {
            pushValue();
        }
        screenState = 17;
        if (actorList[pageIndex].flags == 0) {
            // bgmId 99 means no track is started.
            if (gameState.bgmId != 99) {
                pendingAction = -1;
                selectedIndex = gameState.bgmId;
                playSound(selectedIndex, true);
            }
        } else {
            pendingAction = -1;
        }
        pageIndex++;
        runScript();
    } else if (actorList[pageIndex].id == 12) {
        // Only a delay of exactly 280 loads the overlay and pushes the screen. Any other value
        // above 10 alternates the screens without either step.
        if (delay == 280) {
            animPhase = 1;
            mapImage2 = loadImage("map", resolveMapIndex(gameState.overlayMapId));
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
            pageIndex++;
            runScript();
        }
    } else if (actorList[pageIndex].id == 24) {
        if (animPhase == 0) {
            mapType = 0;
            cgIndex = 0;
            screenState = 17;
            pushValue();
            mapImage2 = loadImage("map", 35);
            screenState = 40;
            if (animFrame != 0) {
                checkSave(scrollRow);
                if (animFrame == 8) {
                    loadGame(scrollRow);
                    animPhase = 0;
                    dirty = true;
                }
            }
        }
    } else if (actorList[pageIndex].id == 13) {
        stopSound();
        // Drops every stack entry above the first 19 found. If there is no 19 in the first 20
        // entries, nothing changes and the command is not consumed.
        for (int i = 0; i < 20; i++) {
            if (stack[i] == 19) {
                if (screenState == 22 || screenState == 17) {
                    mapImage = loadImage("map", resolveMapIndex(gameState.bgMapId));
                    int count = 0;
                    for (int j = 0; j < 20; j++) {
                        if (actions[j] >= 0) {
                            itemIcons[j] = loadImage("items", (int) items[actions[j]].mp);
                            itemBadges[j] = loadImage("itemb", (int) items[actions[j]].mp);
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
                if (pageIndex < mapInfo.zPos - 2) {
                    pageIndex++;
                    runScript();
                }
                break;
            }
        }
    } else if (actorList[pageIndex].id == 15) {
        flags3[(int) actorList[pageIndex].posX] = (int) actorList[pageIndex].flags;
        pageIndex++;
        runScript();
    } else if (actorList[pageIndex].id == 16) {
        busyTimer = 7;
        if (itemFlags[entries[countC].posX + menuIndex] == 1 && peekValue() == 16 && gameState.eventId != 234) {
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
            if (entries[countC].posX != 0) {
                // The count recorded by command 8 adds choices: posX 40, flags 2 and a stored 1
                // fill choices 0..2 from dialogTexts[40..42].
                for (int i = 0; i < (entries[countC].flags + flags2[350 + gameState.eventId]); i++) {
                    choices[i].chars = dialogTexts[i + entries[countC].posX].toCharArray();
                    choices[i].length = choiceTargets[i + entries[countC].posX];
                }
            }
            lineIndex = 0;
            charOffset = 0;
            itemFlags[entries[countC].posX + menuIndex] = 1;
            return;
        } else {
            playSound(51, false);
            if (peekValue() == 16 && pageIndex >= mapInfo.zPos - 1) {
                itemFlags[entries[countC].posX + menuIndex] = 1;
            }
            screenState = 25;
            animIndex = (int) actorList[pageIndex].posY;
            scrollOffset = (int) actorList[pageIndex].frameWidth;
            for (int i = 12; i <= 13; i++) {
                popupImages[i] = loadImage("popmenu", i);
            }
            for (int i = 55; i <= 57; i++) {
                popupImages[i] = loadImage("popmenu", i);
            }
            animPhase = 0;
            scrollRow = 101;
        }
    } else if (actorList[pageIndex].id == 17) {
        counters[(int) actorList[pageIndex].posX] += (int) actorList[pageIndex].flags;
        pageIndex++;
        runScript();
    } else if (actorList[pageIndex].id == 22) {
        progress.cgSeen[(int) actorList[pageIndex].flags] = 1;
        saveSettings();
        pageIndex++;
        runScript();
    } else if (actorList[pageIndex].id == 18) {
        popupImages[18] = loadImage("popmenu", 18);
        popupImages[32] = loadImage("popmenu", 32);
        screenState = 21;
        animPhase = 0;
    } else if (actorList[pageIndex].id == 19) {
        loadGame(5);
        resetState();
        applyEvent(mapId);
        screenState = 13;
        // countC is set one below the event's start entry.
        countC = gameState.startEntry - 1;
        return;
    } else if (actorList[pageIndex].id == 14) {
        // Only the first ten stack entries are searched. The next command runs from here only if
        // it is not the last.
        for (int i = 0; i < 10; i++) {
            if (stack[i] == 18) {
                screenState = stack[i];
                stackSize = i;
                break;
            }
        }
        pageIndex++;
        if (pageIndex > mapInfo.zPos - 1) {
            return;
        }
        if (pageIndex < mapInfo.zPos - 1) {
            runScript();
        }
    } else if (actorList[pageIndex].id == 25) {
        // While actionIndex is 999, music commands are held and not consumed.
        if (actionIndex == 999) {
            return;
        }
        if ((int) actorList[pageIndex].flags == 9 ||
                (int) actorList[pageIndex].flags == 8 ||
                (int) actorList[pageIndex].flags == 0) {
            if ((int) actorList[pageIndex].flags == 9) {
                pendingAction = -1;
            } else if ((int) actorList[pageIndex].flags == 8) {
                frameCounter = 1;
                pendingAction = 2;
            } else {
                frameCounter = 0;
                stopSound();
            }
            pageIndex++;
            runScript();
            return;
        } else {
            // Only tracks 0..19 are recorded, and settings are saved only the first time each one
            // is heard.
            if (((int) actorList[pageIndex].posX) <= 19 && (int) actorList[pageIndex].flags != 0) {
                selectedIndex = (int) actorList[pageIndex].posX;
                if (progress.musicSeen[selectedIndex] == 0) {
                    progress.musicSeen[selectedIndex] = 1;
                    saveSettings();
                }
            }
            // 1 loops and sets frameCounter, 2 plays once and clears it, 3 plays once and leaves
            // it. Other values play nothing but still advance.
            if (((int) actorList[pageIndex].flags) == 1) {
                playSound((int) actorList[pageIndex].posX, true);
                frameCounter = 1;
            } else if (((int) actorList[pageIndex].flags) == 2) {
                playSound((int) actorList[pageIndex].posX, false);
                frameCounter = 0;
            } else if (((int) actorList[pageIndex].flags) == 3) {
                playSound((int) actorList[pageIndex].posX, false);
            }
            pageIndex++;
            runScript();
            return;
        }
    } else if (actorList[pageIndex].id == 26) {
        pageIndex++;
        runScript();
        return;
    } else if (actorList[pageIndex].id == 27) {
        // Jump forward when the flag has the given value
        if (flags3[(int) actorList[pageIndex].posX] == (int) (int) actorList[pageIndex].posY) {
            pageIndex += (int) actorList[pageIndex].flags;
        } else {
            pageIndex++;
        }
        runScript();
        return;
    } else if (actorList[pageIndex].id == 28) {
        // Jump forward when the counter has reached the given value
        if (counters[(int) actorList[pageIndex].posX] >= (int) (int) actorList[pageIndex].posY) {
            pageIndex += (int) actorList[pageIndex].flags;
        } else {
            pageIndex++;
        }
        runScript();
        return;
    }
    // Commands that do pageIndex++ and a nested runScript without returning (7, 8, 9, 10, 15, 17,
    // 22) also reach this point once the nested call comes back. The text start below can
    // therefore run once per nesting level, each time at the pageIndex left by the deeper calls.
    if (progress.captionMode == 1) {
        // A null caption keeps the earlier charOffset.
        if (captions[lineIndex] != null) {
            charOffset = captions[lineIndex].length() - charBase;
        }
    }
    // cursor2 values outside 0..3 start nothing.
    if (cursor2 == 0 || cursor2 == 2) {
        startEvent("map", (int) actorList[pageIndex].flags, 210);
    } else if (cursor2 == 1) {
        startEvent("talk", (int) actorList[pageIndex].flags, 210);
    } else if (cursor2 == 3) {
        startEvent("item", (int) actorList[pageIndex].flags, 210);
    }
}
}
