import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
  implements Runnable {
    public boolean running = true;
    public boolean paused = false;
    public boolean loading = false;
    public boolean updating = true;
    public boolean gameOver = false;
    public boolean finished = false;
    public GirlMidlet midlet;
    public long startTime;
    public long elapsedTime;
    public int musicLoop;
    public int selectedIndex;
    public int pendingAction;
    public int mode;
    public SaveData progress = new SaveData();
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public String currentText;
    public int cursor2;
    public int animPhase;
    public int menuIndex;
    public int actionIndex;
    public int screenState;
    public int frameCounter;
    public int charIndex;
    public int charBase;
    public int displayItem;
    public String labels[] = new String[32];
    public int countC;
    public SpriteState entries[] = new SpriteState[256];
    public SpriteState spriteState = new SpriteState();
    public GameState gameState = new GameState();
    public Image mapImage2;
    public Image cgImage;
    public Image bodyImages[];
    public Image faceImages[];
    public Image uiImages[];
    public Image menuImages[];
    public Image popupImages[];
    public Image spriteImages[];
    public int mapId;
    public int mapType;
    public int cgIndex;
    public int flags2[];
    public int flags3[];
    public int counters[];
    public int bodyTable[][];
    public int grid2[][];
    public int edgeList[][];
    public int bodyIds[];
    public SpriteInfo items[];
    public Image itemIcons[];
    public Image itemBadges[];
    public int[] actions;
    public int animIndex;
    public int scrollOffset;
    public int scrollRow;
    public int jumpStack[];
    public int delay;
    public int animFrame;
    public int blinkFrame2;
    public int boxCursor;
    public int[] stack;
    public int stackSize;
    public int busyTimer;
    public int correctCount;
    public int bgOffset;
    public static final short[] delayTable;

    /**
     * Runs the current event script starting at entries[countC]. Commands that finish at once
     * advance countC and call this method again, so a run of such commands is handled in one call,
     * with one stack frame per command. Commands that wait return and are resumed on a later call.
     */
    public final void runScript2()
    {
        // An event already marked done in flags2 skips straight to its last command.
        if (flags2[gameState.eventId] == 1)
        {
            countC = gameState.commandCount - 1;
            busyTimer = 7;
        }
        if (mode == 5 || mode == 8)
        {
            if (animPhase == 0)
            {
                playSound(25, false);
                animPhase = delayTable[25] / progress.frameTime;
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
            // stage lasts delayTable[n] / frameTime calls, e.g. 1000 / 50 = 20. frameTime must not
            // be 0.
            animPhase--;
        }
        else
        if (mode == 6 || mode == 9)
        {
            if (animPhase == 0)
            {
                playSound(26, false);
                animPhase = delayTable[26] / progress.frameTime;
            }
            else if (animPhase == 1)
            {
                if (mode == 6)
                    mode = 7;
                else
                if (entries[countC].id == 2)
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
                animPhase = delayTable[35] / progress.frameTime;
            }
            else if (animPhase == 1)
            {
                if (entries[countC].id == 2)
                    mode = 1;
                else
                    mode = 0;
            }
            animPhase--;
        }
        if (entries[countC].id == 4)
        {
            stopSound();
            flags2[gameState.eventId] = 1;
            mapId = entries[countC].flags;
            // Events 145 and 0 with correctCount at 0 stop here on screen 57 instead of moving to
            // mapId. flags2 has already been set for the event.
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
                // animPhase holds the current event id while loadEvent(mapId) overwrites
                // gameState. The second loadEvent must come after the scene fields are copied, or
                // the test below would compare the target with itself.
                animPhase = gameState.eventId;
                // compare the scene of the target event with the current one
                loadEvent(mapId);
                animIndex = gameState.animIndex;
                scrollRow = gameState.scrollRow;
                scrollOffset = gameState.scrollOffset;
                boxCursor = gameState.boxCursor;
                loadEvent(animPhase);
                // A different scene goes through screen 26 with a delay of 10. The same scene also
                // goes through screen 26 when playMode is 0; otherwise the next event is applied
                // directly.
                if (animIndex != gameState.animIndex || scrollRow != gameState.scrollRow || scrollOffset != gameState.scrollOffset)
                {
                    animPhase = 0;
                    actionIndex = nextRandom(5);
                    screenState = 26;
                    delay = 10;
                } else
                if (progress.playMode == 0)
                {
                    animPhase = 0;
                    actionIndex = nextRandom(5);
                    screenState = 26;
                } else
                {
                    resetState();
                    applyEvent(mapId);
                    screenState = 13;
                    // A bgmState of 99 leaves pendingAction unchanged.
                    if (gameState.bgmState != 99)
                        pendingAction = 2;
                }
            } else
            if (progress.playMode == 0 && stackSize >= 2 && stack[stackSize - 2] != 24 && peekValue() != 24)
            {
                animPhase = 0;
                actionIndex = nextRandom(5);
                screenState = 26;
            } else
            if (progress.playMode == 1 && stackSize >= 2 && stack[stackSize - 2] != 24 && peekValue() != 24)
            {
                resetState();
                applyEvent(mapId);
                screenState = 13;
                if (gameState.bgmState != 99)
                    pendingAction = 2;
            } else
            {
                resetState();
                applyEvent(mapId);
                screenState = 13;
                if (gameState.bgmState != 99)
                    pendingAction = 2;
            }
        } else
        if (entries[countC].id == 7)
        {
            if (entries[countC].frameWidth == 0)
            {
            for (int slot = 0; slot < 2; slot++)
                {
                    short bodyId;
                    if (entries[countC].posY == 3 && flags3[0] == 1)
                        bodyId = 4;
                    else
                        bodyId = entries[countC].posY;
                    // posY 3 is read as body 4 whenever flags3[0] is 1, both here and when a body
                    // is shown.
                    if (bodyIds[slot] == bodyId)
                    {
                        bodyTable[gameState.eventId][slot] = 0;
                        edgeList[gameState.eventId][slot] = 0;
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
                            edgeList[gameState.eventId][0] = edgeList[gameState.eventId][1];
                            bodyTable[gameState.eventId][1] = 0;
                            edgeList[gameState.eventId][1] = 0;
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
                if (entries[countC].posY == 3 && flags3[0] == 1)
                    bodyId = 4;
                else
                    bodyId = entries[countC].posY;
                if (bodyIds[slot] == bodyId)
                {
                    if (entries[countC].posY == 3 && flags3[0] == 1) {
                        bodyTable[gameState.eventId][slot] = 4;
                    } else {
                        // The char cast keeps the low 16 bits as an unsigned value, so a negative
                        // posY would be stored as 65536 plus that value.
                        bodyTable[gameState.eventId][slot] = (char)entries[countC].posY;
                    }
                    grid2[gameState.eventId][slot] = entries[countC].frameHeight;
                    edgeList[gameState.eventId][slot] = (char)entries[countC].frameWidth;
                } else
                {
                    if (entries[countC].posY == 3 && flags3[0] == 1) {
                        bodyTable[gameState.eventId][slot] = 4;
                        bodyIds[slot] = 4;
                    } else {
                        bodyTable[gameState.eventId][slot] = (char)entries[countC].posY;
                        bodyIds[slot] = entries[countC].posY;
                    }
                    grid2[gameState.eventId][slot] = entries[countC].frameHeight;
                    edgeList[gameState.eventId][slot] = (char)entries[countC].frameWidth;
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
            countC++;
            runScript2();
        } else
        if (entries[countC].id == 5)
        {
            scrollRow = 0;
            flags2[gameState.eventId] = 1;
            clearScene();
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
            if ((musicLoop != 1 || selectedIndex != gameState.musicId) && gameState.musicId != 99)
            {
                selectedIndex = gameState.musicId;
                if (progress.musicFlags[selectedIndex] == 0)
                {
                    progress.musicFlags[selectedIndex] = 1;
                    saveSettings();
                }
                if (gameState.musicId != 99)
                {
                    pendingAction = -1;
                    selectedIndex = gameState.musicId;
                    playSound(selectedIndex, true);
                }
            }
        } else
          if (entries[countC].id == 6)
          {
              mapType = entries[countC].frameWidth;
              cgIndex = entries[countC].posY;
              // flags3[18] latches the start of mode 6, so blinkFrame2 is reset once rather than
              // on every call.
              if (flags3[18] == 0 && mapType == 6)
              {
                  blinkFrame2 = 0;
                  flags3[18] = 1;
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
              mapImage2 = loadImage("map", mapIndexFor(gameState.mapNumber));

              } else
              if (mapType == 6)
              {
                  if (blinkFrame2 == 0)
                      mapImage2 = loadImage("map", mapIndexFor(gameState.mapNumber));
                  if (blinkFrame2 == 20)
                  {
                      flags3[18] = 0;
                      mapType = 0;
                      cgIndex = 0;
                      countC++;
                      runScript2();
                      return;
                  }
              }
              // Mode 6 stays on this command until blinkFrame2 reaches 20. Other types advance
              // without recursing, so the next command runs on a later call.
              if (mapType != 6 && actionIndex != 999)
                  countC++;

          } else
          if (entries[countC].id == 9)
          {

              for (int slot = 0; slot < 20; slot++)
              {
                  // Because the list is packed, a held item is always met before the first empty
                  // slot, so it is not added twice. When all 20 slots hold other items, countC is
                  // not advanced.
                  if (actions[slot] == entries[countC].flags)
                  {
                      countC++;
                  runScript2();
                      break;
                  }
                  if (actions[slot] < 0)
                  {
                      actions[slot] = entries[countC].flags;
                      countC++;
                  runScript2();
                      break;
                  }
              }

          } else
          if (entries[countC].id == 20)
          {
              // With actionIndex at 999, commands guarded like this return without advancing
              // countC, so the same command is tried again on a later call.
              if (actionIndex == 999)
                  return;

              pushValue();
              itemBadges[10] = loadImage("itemb", items[entries[countC].flags].mp);
              boxCursor = 244;
              screenState = 31;
              playSound(21, false);
          } else
          if (entries[countC].id == 21)
          {
              if (actionIndex == 999)
                  return;

              popValue();
              boxCursor = 84;
              screenState = 32;
          } else
          if (entries[countC].id == 10)
          {

              for (int slot = 0; slot < 20; slot++)
              {
                  // flags 99 empties every slot instead of removing one item. The item images are
                  // left as they were.
                  if (entries[countC].flags == 99)
                  {
                      if (actions[slot] >= 0)
                          actions[slot] = -1;
                      continue;
                  }
                  if (actions[slot] != entries[countC].flags)
                      continue;

                  actions[slot] = -1;
                  // close the gap left by the removed item
                  for (int pos = 0; pos < 19; pos++)
                      if (actions[pos] < 0 && actions[pos + 1] >= 0)
                      {
                          itemIcons[pos] = loadImage("items", items[actions[pos + 1]].mp);
                          itemBadges[pos] = loadImage("itemb", items[actions[pos + 1]].mp);
                          actions[pos] = actions[pos + 1];
                          actions[pos + 1] = -1;
                      }

                  break;
              }

              countC++;
              runScript2();
          } else

          if (entries[countC].id == 15)
          {
              flags3[entries[countC].posX] = entries[countC].flags;
              countC++;
              runScript2();
          } else
          if (entries[countC].id == 12)
          {
              if (actionIndex == 999)
                  return;

              // A delay of 280 marks the first call: the map is loaded and the stack is pushed
              // twice. Each later call alternates screens 24 and 13 and lowers delay by 20. From
              // 280 that gives 14 calls, and the 15th call, at 0, moves on.
              if (delay == 280)
              {
                  animPhase = 1;
              mapImage2 = loadImage("map", mapIndexFor(gameState.mapNumber));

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
              countC++;
              runScript2();
          } else

          if (entries[countC].id == 24)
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
          if (entries[countC].id == 17)
          {
              counters[entries[countC].posX] += entries[countC].flags;
              countC++;
              runScript2();
          } else if (entries[countC].id == 25) {
			if (actionIndex == 999)
				return;
			// flags 9, 8 and 0 control playback without naming a track. Any other value plays
			// track posX: 1 loops it, 2 plays it once and clears musicLoop, and 3 plays it once
			// and leaves musicLoop as it is. Tracks 0-19 are marked as heard.
			if (entries[countC].flags == 9 || entries[countC].flags == 8 || entries[countC].flags == 0) {
				if (entries[countC].flags == 9) {
					pendingAction = -1;
				} else if (entries[countC].flags == 8) {
					musicLoop = 1;
					pendingAction = 2;
				} else {
					musicLoop = 0;
					stopSound();
				}
				countC++;
				runScript2();
				return;
			} else {
				if (entries[countC].posX <= 19 && entries[countC].flags != 0) {
					selectedIndex = entries[countC].posX;
					if (progress.musicFlags[selectedIndex] == 0) {
						progress.musicFlags[selectedIndex] = 1;
						saveSettings();
					}
				}
				if (entries[countC].flags == 1) {
					playSound(entries[countC].posX, true);
					musicLoop = 1;
				} else if (entries[countC].flags == 2) {
					playSound(entries[countC].posX, false);
					musicLoop = 0;
				} else if (entries[countC].flags == 3) {
					playSound(entries[countC].posX, false);
				}
				countC++;
				runScript2();
				return;
			}
		} else if (entries[countC].id == 26) {
			if (actionIndex == 999)
				return;
			countC++;
			runScript2();
			return;
		} else if (entries[countC].id == 27) {
			if (flags3[entries[countC].posX] == entries[countC].posY) {
				jumpStack[0] = 1;
				jumpStack[1] = countC;
				jumpStack[2] = entries[countC].flags;
				// Jumps are relative: flags is an offset from this command, so countC 40 with
				// flags 5 continues at 45. An offset of 0 re-runs this command through endless
				// recursion. jumpStack records the flag, the origin and the offset.
				countC += entries[countC].flags;
			} else {
				countC++;
			}
			runScript2();
			return;
		} else if (entries[countC].id == 28) {
			if (counters[entries[countC].posX] >= entries[countC].posY) {
				// This is the same relative jump, taken once the counter has reached posY.
				countC += entries[countC].flags;
			} else {
				countC++;
			}
			runScript2();
			return;
		} else if (entries[countC].id == 2) {
			if (actionIndex == 999)
				return;
			// This command only acts in mode 0 outside screen 15. posX 27 and 26 start the two
			// mode sequences above, 1, 28 and 29 do nothing, and other values play sound posX +
			// 20. countC is not advanced here.
			if (screenState != 15 && mode == 0) {
				if (entries[countC].posX == 27) {
					mode = 5;
					animPhase = 0;
				} else if (entries[countC].posX == 26) {
					mode = 8;
					animPhase = 0;
				} else if (entries[countC].posX != 29 && entries[countC].posX != 28 && entries[countC].posX != 1) {
					if (actionIndex != 999)
						playSound(entries[countC].posX + 20, false);
					mode = 1;
				}
			}
		} else if (entries[countC].id == 29) {
			pushValue();
			screenState = 41;
			scrollOffset = screenHeight;
			playSound(16, true);
			return;
		}

		// These two exact positions take the same path as command 29, but only when running or
		// paused is set.
		if (running && entries[countC].flags == 669 && countC == 61) {
			pushValue();
			screenState = 41;
			scrollOffset = screenHeight;
			playSound(16, true);
			return;
		}

		if (paused && entries[countC].flags == 490 && countC == 24) {
			pushValue();
			screenState = 41;
			scrollOffset = screenHeight;
			playSound(16, true);
			return;
		}

		// This is reached only when none of the returns above fired. Commands 22 and 23 mark a cg
		// or a music entry unlocked and save.
		if (entries[countC].id == 22) {
			progress.cgFlags[entries[countC].flags] = 1;
			saveSettings();
			countC++;
			runScript2();
		} else if (entries[countC].id == 23) {
			progress.musicFlags[entries[countC].flags] = 1;
			saveSettings();
			countC++;
			runScript2();
		}

            // This is reached by every branch that does not return early, and again on each level
            // as recursive runScript2 calls unwind. Because countC is a field, every level passes
            // the same final command, so loadScript can run several times in one step.
            loadScript(entries[countC].flags, 210);
    }
    public final void drawIntro()
    {
        drawImageSimple(spriteImages[0], 0, 0);
        int titleHeight = 0;
        int titleHalfWidth = 0;
        int cornerWidth = 0;
        int padLeft = 0;
        int padTop = 0;
        int padRight = 0;
        int padBottom = 0;
        int logoHalfWidth = 0;
        int promptHalfWidth = 0;
        int gapX = 0;
        int gapY = 0;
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
        int heightS[] = new int[7];
        int cursorWidths[] = new int[12];
        int i;

        // cursor2 must be 0 to 6, since it indexes these 7 heights and menuImages 10 to 16.
        for (i = 0; i < 7; i++) {
            itemWidths[i] = menuImages[i + 3].getWidth();
            heightS[i] = menuImages[i + 3].getHeight();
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
        scrollRow = (0 - 2) ;
        for (i = 0; i < 20; i++) {
            for (int col = 0; col < 4; col++) {
                drawImageSimple(menuImages[0],
                        i * 85 + scrollOffset + 163 * scrollRow + col * 163, i * 16);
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

        drawImageFrame(menuImages[1],scrollX,centerY-1,0,bgOffset,0,0);
        drawImageSimple(menuImages[18], (scrollX + bgW) - 105, (centerY + bgH) - 45);

        int itemY = 0;
        int textY = 0;
     int iconMargin = 30;
      int height = 28;
        for (i = 0; i < 7; i++) {
            drawImageCopy(menuImages[3 + i], scrollX + iconMargin, iconMargin + 5 + itemY + scrollY + i * height);

        }

        // When animFrame is 0, the method returns before the counter below, so animFrame stays 0
        // until it is set elsewhere. Values 1 to 4 cycle and wrap to 0; a value of 22 left by the
        // intro is reset to 0 on the first call.
        if (animFrame < 1) {
            drawImageCopy(menuImages[10 + cursor2], scrollX + iconMargin, (iconMargin + 5 + scrollY) + cursor2 * height);

            // Rows 0 and 3 draw the underline and arrow 2 pixels higher.
            if ((cursor2 == 0) || (cursor2 == 3)) {
                drawImageSimple(menuImages[17], scrollX + iconMargin, ((iconMargin + 7 + itemY) + scrollY + heightS[cursor2]) + cursor2 * height-2);
                drawImageCopy(menuImages[2], scrollX + iconMargin + cursorWidths[5 + cursor2], ((iconMargin + 9 + textY) + scrollY + heightS[cursor2]) + cursor2 * height - upH-2);
            } else {
                drawImageSimple(menuImages[17], scrollX + iconMargin, (iconMargin + 7 + itemY) + scrollY + heightS[cursor2] + cursor2 * height);
                drawImageCopy(menuImages[2], scrollX + iconMargin + cursorWidths[5 + cursor2], (iconMargin + 9 + textY) + scrollY + heightS[cursor2] + cursor2 * height - upH);
            }
            return;

        } else if ((animFrame == 1) || (animFrame == 2)) {
            drawImageCopy(menuImages[3 + cursor2], scrollX + iconMargin, (iconMargin + 5 + scrollY) + cursor2 * height);
            drawImageCopy(menuImages[2], scrollX + iconMargin, (iconMargin + 9 + textY) + scrollY + heightS[cursor2] + cursor2 * height - upH);
        } else {
            drawImageCopy(menuImages[10 + cursor2], scrollX + iconMargin, (iconMargin + 5 + scrollY) + cursor2 * height);

            if ((cursor2 == 0) || (cursor2 == 3)) {
                drawImageSimple(menuImages[17], scrollX + iconMargin, ((iconMargin + 7 + itemY) + scrollY + heightS[cursor2]) + cursor2 * height - 2);
                drawImageCopy(menuImages[2], scrollX + iconMargin + cursorWidths[cursor2], ((iconMargin + 9 + textY) + scrollY + heightS[cursor2]) + cursor2 * height - upH - 2);
            } else {
                drawImageSimple(menuImages[17], scrollX + iconMargin, (iconMargin + 7 + itemY) + scrollY + heightS[cursor2] + cursor2 * height);
                drawImageCopy(menuImages[2], scrollX + iconMargin + cursorWidths[cursor2], (iconMargin + 9 + textY) + scrollY + heightS[cursor2] + cursor2 * height - upH);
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
        drawChars("\u5f00\u673a\u753b\u9762".toCharArray(), centerX, centerY, 0, 17);
        String s = "# : skip";

        drawChars(s.toCharArray(), 220, 300, 0, 24);
    }
    public final void drawStoryHints()
    {
        int hintX = 0;
        int hintY = 0;
        int hintWidth = 0;
        int hintHeight = 0;
        int arrowX = 0;
        int arrowY = 0;
        int arrowStep = 0;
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
        if (countC < gameState.commandCount - 1)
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
    public final void drawMenu()
    {
        paintScene();
        drawImageFrameAlpha(0, screenHeight - 20, uiImages[0], 0, screenHeight - 20, 240, 20, 0, 0, 0, 0);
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
        drawImageFrame(popupImages[1], centerX - 52, (centerY - 28) + actionIndex * 30, 1, 1, 0, 0);
    }
}
