import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas for the whole game. gameState selects both the paint branch and the key
 * handler, and the run loop drives frames by calling repaint.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Each frame draws the current state and also advances its timers. While suspended, only the
     * suspend screen is drawn, and the sound delay, cooldown and logo timer all stay frozen.
     */
    public final void paint(Graphics g) {
        graphics = g;
        graphics.setFont(font);
        System.currentTimeMillis();
        if (suspended)
        {
            drawSuspendScreen();
            return;
        }
        try
        {
            if (gameState == 1)
            {
                // Once the sound choice is made, leave the logo after a short delay
                if (soundChosen && logoTimer < 120)
                    logoTimer++;
                drawLogo();
                // Together with the increment above, the timer rises by two per frame. From 0 it
                // reaches 120 after 60 frames and passes 120 on the 61st, which leaves the logo.
                if (soundChosen && ++logoTimer > 120)
                {
                    selectIndex = 0;
                    elapsedTime = 0L;
                    logoImages = null;
                    gameState = 2;
                }
            } else
            if (gameState == 2)
            {
                // This state is entered with logoTimer already above 120, so the first frame here
                // resets the game.
                if (soundChosen && ++logoTimer > 120)
                    resetGame();
            } else
            if (gameState == 3)
                drawIntro();
            else
            if (gameState == 4)
                drawScrollingMenu();
            else
            if (gameState == 12)
                drawBootScreen();
            else
            if (gameState != 11)
            if (gameState == 13)
            {
                runScript2();
                paintScene();
                if (peekValue() == 31 || gameState == 32)
                    updateSlideIn();
                drawStoryHints();
            } else
            if (gameState == 14)
                drawBottomBar();
            else
            if (gameState == 5)
                drawOptionsMenu();
            else
            if (gameState == 59)
                drawInfoScreen();
            else
            if (gameState == 58)
                drawQuitScreen();
            else
            if (gameState == 15)
                drawMenu();
            else
            if (gameState == 16)
                drawItemList2();
            else
            if (gameState == 17)
            {
                runScript();
                // This reads the top of the state stack, so the stack must hold at least one
                // entry. The test two lines down reads the entry beneath it and needs two. An
                // out-of-range index falls into the catch below and ends the frame early.
                if (stateStack[stateStackSize - 1] == 22 && peekValue() == 31)
                    drawPopupMenu();
                else
                    paintScene();
                if (peekValue() == 31 || stateStack[stateStackSize - 2] == 22 && peekValue() == 31 || gameState == 32)
                    updateSlideIn();
                if (gameState == 17)
                    drawNextArrow();
                // runScript may have changed gameState, so this tests the state after the script
                // step. The item flag index is the current entry's posX plus menuIndex, and it
                // must fall inside itemStates.
                if (itemStates[entries[entryIndex].posX + menuIndex] == 1 && gameState == 16 && characters[charIndex].id == 16)
                {
                    drawBottomBar();
                    charIndex = 0;
                }
            } else
            if (gameState == 18)
            {
                paintScene();
                drawHeader();
            } else
            if (gameState == 19 || gameState == 22 || gameState == 20)
            {
                if (gameState == 22)
                    runScript();
                paintScene();
                if (gameState == 19 || gameState == 22 || gameState == 20 || gameState == 31 || gameState == 32)
                    drawPopupMenu();
                if (gameState == 22 && peekValue() == 31 || gameState == 32)
                    updateSlideIn();
            } else
            if (gameState == 23)
                drawStatusPanel();
            else
            if (gameState == 21)
                drawConfirmDialog();
            else
            if (gameState == 24)
            {
                if (gameState == 24)
                    drawOverlay(eventType);
                // This needs at least two stack entries. With 13 beneath, the second script runner
                // is used, and only while entryIndex is still below entryCount.
                if (stateStack[stateStackSize - 2] == 13)
                {
                    if (entryIndex <= gameData.entryCount - 1)
                        runScript2();
                } else
                {
                    runScript();
                }
            } else
            if (gameState == 25)
                drawMenu2();
            else
            if (gameState == 26)
            {
                // At selectIndex exactly 20, neither event type paints the calendar, so the scene
                // is drawn.
                if (eventType == 10 && selectIndex > 20 || eventType == 9 && selectIndex < 20)
                    paintCalendar();
                else
                    paintScene();
                updateTransition(actionIndex);
            } else
            if (gameState == 27 || gameState == 28 || gameState == 30)
                drawPopupOptions();
            else
            if (gameState == 29)
            {
                if (visible)
                    drawSelectionFrame();
                else
                    drawSettingsMenu();
            } else
            if (gameState == 31 || gameState == 32)
            {
                paintScene();
                if (peekValue() == 22)
                    drawPopupMenu();
                updateSlideIn();
            } else
            if (gameState == 34 || gameState == 33)
                drawMemoryPointsMenu();
            else
            if (gameState == 35)
                drawItemList();
            else
            if (gameState == 36)
                drawMainMenu();
            else
            if (gameState == 37)
                drawPageSelect();
            else
            if (gameState == 38)
                drawPageTitle();
            else
            if (gameState == 7)
                paintHelpScreen();
            else
            if (gameState == 39)
                paintCalendar();
            else
            if (gameState == 40)
                paintMapTransition();
            else
            if (gameState == 41)
                if (!running && !paused)
                    paintLoading();
                else
                if (fadeLevel > 0)
                {
                    // The fade steps down by two per frame, so a level of 10 gives five fade
                    // frames before the loading screen.
                    fadeLevel -= 2;
                    drawFadeIn(fadeLevel);
                } else
                {
                    paintLoading();
                }
            // Start the pending sound once its delay runs out
            if (gameState != 15 && gameState != 26 && gameState != 33 && gameState != 34)
                if (soundDelay == 0)
                {
                    // A value of -1 means nothing is pending. A value of 0 plays on this frame and
                    // goes back to -1. A positive value counts down once per frame, so 3 plays on
                    // the fourth frame. The countdown is held in states 15, 26, 33 and 34.
                    soundDelay = -1;
                    playSound(soundId, true);
                } else
                if (soundDelay >= 1)
                    soundDelay--;
            // This drops by one per painted frame and is clamped at zero, so a value of n reaches
            // zero after n frames.
            if (--cooldown < 0)
                cooldown = 0;
            // This overlay shows the five affection values, the chapter and the state, in a column
            // 20 pixels apart. affection must hold at least five entries.
            if (debugMode)
            {
                setDrawColor(255, 0, 0);
                message = (new StringBuffer("\u6B23\u840C = ")).append(affection[0]).toString();
                drawTextAt(message, 10, 10, 20);
                message = (new StringBuffer("\u667A\u7231 = ")).append(affection[1]).toString();
                drawTextAt(message, 10, 30, 20);
                message = (new StringBuffer("\u827E\u7433 = ")).append(affection[2]).toString();
                drawTextAt(message, 10, 50, 20);
                message = (new StringBuffer("\u8BD7\u598D = ")).append(affection[3]).toString();
                drawTextAt(message, 10, 70, 20);
                message = (new StringBuffer("\u96EA\u9759 = ")).append(affection[4]).toString();
                drawTextAt(message, 10, 90, 20);
                message = (new StringBuffer("m_playChap =")).append(playChapter).toString();
                drawTextAt(message, 10, 110, 20);
                message = (new StringBuffer("m_gameState = ")).append(gameState).toString();
                drawTextAt(message, 10, 130, 20);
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
     * This is the frame loop. Frames are requested only while loopRunning is set; the outer loop
     * keeps the thread alive so frames resume when it is set again.
     */
    public final void run()
    {
        try
        {
            while (true)
            {
                while (loopRunning)
                {
                    long frameStart = System.currentTimeMillis();
                    repaint();
                    int frameTime;
                    // Example: with frameDelay 60 and a frame that took 15 ms, the thread sleeps
                    // 45 ms. If the frame took 60 ms or more, there is no sleep, and the quit
                    // check below is skipped for that frame.
                    if ((frameTime = (int) (System.currentTimeMillis() - frameStart)) < settings.frameDelay)
                        try
                        {
                            Thread.sleep(settings.frameDelay - frameTime);
                            // Quit was requested: open the web page and close the MIDlet
                            if (!keepRunning)
                            {
                                // A failed platform request is ignored so the MIDlet still closes.
                                try
                                {
                                    midlet.platformRequest("http://games.example");
                                }
                                catch (Exception exception1) { }
                                midlet.notifyDestroyed();
                                // The flag is reset so the quit branch runs only once.
                                keepRunning = true;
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
        soundId = 0;
        soundDelay = -1;
        frame = 1;
        elapsedTime = 0L;
        selectIndex = 0;
        menuCursor = 0;
        menuMode = 1;
        // Settings are read before entering the logo state, which is where the sound choice is
        // made.
        loadSettings();
        initSaveData();
        applyItemTable();
        gameState = 1;
        try
        {
            // A failed logo load is only logged. gameState is already 1, so the logo screen still
            // runs.
            loadImages("logo", logoImages, 19);
        }
        catch (Exception exception)
        {
            System.out.println("load logo.png error!");
        }
    }

    public final void keyPressed(int i)
    {
        // While suspended, every key except -5 is ignored, and -5 resumes before the flag is
        // cleared.
        if (suspended)
        {
            if (i == -5)
            {
                resumeFromSuspend();
                suspended = false;
            }
        } else
        {
            // States without a case, and states 12 and 41, ignore all keys.
            switch (gameState)
            {
            // In state 0, any key starts the logo.
            case 0:
                elapsedTime = 0L;
                gameState = 1;
                break;

            case 5:
                handleSettingsKey(i);
                break;

            case 52:
            case 53:
                handleMenuKey(i);
                break;

            case 1:
                handleSoundPromptKey(i);
                break;

            case 3:
                handleStartKey(i);
                break;

            case 18:
                handleKey(i);
                break;

            case 56:
                handleKeyConfirm(i);
                break;

            case 12:
            case 41:
                break;

            case 11:
                onMiscKey(i);
                break;

            case 4:
                handleMainMenuKey(i);
                break;

            case 19:
            case 20:
            case 22:
                onMenuKey(i);
                break;

            case 21:
                onPopupKey(i);
                break;

            case 58:
                handleExitKey(i);
                break;

            case 59:
                handleConfirmKey(i);
                break;

            case 13:
                handleCommandKey(i);
                break;

            case 14:
                handleNavigateKey(i);
                break;

            case 15:
                handleSelectKey(i);
                break;

            case 16:
                handleTalkKey(i);
                break;

            case 17:
                handleConfirmKey2(i);
                break;

            case 23:
                onPageKey(i);
                break;

            case 25:
                onTalkKey(i);
                break;

            case 27:
            case 28:
            case 30:
                onPopKey(i);
                break;

            case 29:
                handleMainKey(i);
                break;

            case 33:
            case 34:
                onBoxKey(i);
                break;

            case 35:
                onRecordKey(i);
                break;

            case 36:
                handleKeyMenu(i);
                break;

            case 37:
                onMapKey(i);
                break;

            case 38:
                onCgKey(i);
                break;

            case 39:
                handleKeyIntro(i);
                break;

            case 7:
                handleKeyGame(i);
                break;

            case 55:
                handleKeyPause(i);
                break;

            case 57:
                handleKeyOptions(i);
                break;
            }
        }
    }

    /**
     * Handles states 52 and 53. The left and right keys, including the numeric 4 and 6, toggle
     * selectIndex between 0 and 1.
     */
    public final void handleMenuKey(int key)
    {
        switch (key)
        {
        case -7:
            resetGame();
            break;

        case -5:
        case 53:
            if (gameState == 9)
                freeResources();
            if (gameState == 52)
            {
                resetGame();
                return;
            }
            // With choice 0 the game moves to state 9 with no page selected. Any other choice
            // resets the game.
            if (selectIndex == 0)
            {
                gameState = 9;
                pageCursor = -1;
                return;
            }
            resetGame();
            return;

        case -4:
        case -3:
        case 52:
        case 54:
            selectIndex = (selectIndex + 1) % 2;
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
            settings.soundEnabled = 0;
            break;

        case -6:
            soundChosen = true;
            settings.soundEnabled = 1;
            return;
        }
    }

    /**
     * The soft-key roles swap with menuCursor. At 3, -6 quits and -7 returns. At 6, -7 opens the
     * quit screen (58) and -6 returns. Returning restores the state beneath the stack top and
     * restarts the current sound.
     */
    public final void handleConfirmKey(int key)
    {
        switch (key)
        {
        case -7:
            if (menuCursor == 3)
            {
                gameState = peekValue();
                playSound(soundId, true);
                return;
            }
            if (menuCursor == 6)
                gameState = 58;
            break;

        case -6:
            if (menuCursor == 3)
            {
                keepRunning = false;
                return;
            }
            if (menuCursor == 6)
            {
                gameState = peekValue();
                playSound(soundId, true);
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
            keepRunning = false;
            return;
        }
    }

    /**
     * Fire is accepted only after progressCounter exceeds 21. The counter then restarts at 1.
     */
    public final void handleStartKey(int key)
    {
        switch (key)
        {
        case -5:
            if (progressCounter > 21)
            {
                progressCounter = 1;
                menuCursor = 0;
                fadeLevel = 0;
                loadImages("mainmenu", mainMenuImages, 19);
                gameState = 4;
            }
            break;
        }
    }

    public final void handleMainMenuKey(int key)
    {
        switch (key)
        {
        case -5:
        case 53:
            freeResources();
            menuIndex = 0;
            // Entries above 1 stop the music; entries 0 and 1 keep it playing.
            if (menuCursor > 1)
                stopSound();
            if (menuCursor == 0)
            {
                for (int i = 23; i <= 30; i++)
                    popupImages[i] = loadImage("popmenu", i);
                popupImages[20] = loadImage("popmenu", 20);
                popupImages[32] = loadImage("popmenu", 32);
                gameState = 29;
                popupCursor = 0;
                return;
            }
            if (menuCursor == 1)
            {
                readSlot(5);
                // Slot 5 is restored only when readSlot leaves progressCounter at 8. Otherwise the
                // counter is cleared and state 21 is shown with popup image 18.
                if (progressCounter == 8)
                {
                    soundDelay = 0;
                    loadSlot(5);
                    loadChapter(gameData.chapter);
                    selectIndex = 0;
                    // Item menu images are reloaded if state 19 appears in any of the first ten
                    // stack slots, so stateStack must hold at least ten entries.
                    for (int i = 0; i < 10; i++)
                        if (stateStack[i] == 19)
                        {
                            loadImages("itemmenu", itemImages, 9);
                            break;
                        }
                    if (sceneType == 1)
                    {
                        if (sceneImageId == 40)
                            cgImage = loadImage("map", mapImageIndex(26));
                        else
                        if (sceneImageId == 41)
                            cgImage = loadImage("map", mapImageIndex(24));
                        else
                            cgImage = loadImage("cg", sceneImageId);
                    } else
                    if (sceneImageId == 5)
                        mapImage = loadImage("map", mapImageIndex(gameData.mapIndex));
                    paintScene();
                    // A restored state 21 is replaced by the state beneath it, and the stack is
                    // popped.
                    if (gameState == 21)
                    {
                        gameState = peekValue();
                        popState();
                    }
                    // A restored state 15 needs the screen underneath it rebuilt, chosen by the
                    // state below it on the stack.
                    if (gameState == 15)
                    {
                        stopSound();
                        for (int i = 0; i <= 11; i++)
                            popupImages[i] = loadImage("popmenu", i);
                        popupImages[32] = loadImage("popmenu", 32);
                        popupImages[64] = loadImage("popmenu", 64);
                        if (peekValue() == 13)
                        {
                            runScript2();
                            drawStoryHints();
                        } else
                        if (peekValue() == 14)
                        {
                            entryIndex = gameData.entryCount - 1;
                            runScript2();
                            drawBottomBar();
                            gameState = 15;
                        } else
                        if (peekValue() == 17)
                        {
                            String kind = "";
                            if (resourceType == 1)
                                kind = "map";
                            else
                            if (resourceType == 2)
                                kind = "talk";
                            else
                            if (resourceType == 3)
                                kind = "item";
                            loadScene(kind, resourceIndex);
                            positionScene(kind, chapState.y, chapState.z);
                            entryIndex = gameData.entryCount - 1;
                            resumeDialog();
                            drawNextArrow();
                            textProgress = 0;
                        }
                        stopSound();
                        return;
                    }
                    if (gameState == 27)
                    {
                        loadSlot(5);
                        initChapter();
                        loadChapter(playChapter);
                        gameState = 13;
                        entryIndex = gameData.entryCount - 1;
                        return;
                    }
                    break;
                }
                progressCounter = 0;
                gameState = 21;
                popupImages[18] = loadImage("popmenu", 18);
                popupImages[32] = loadImage("popmenu", 32);
                return;
            }
            if (menuCursor == 2)
            {
                progressCounter = 0;
                for (int i = 0; i <= 3; i++)
                    popupImages[i] = loadImage("popmenu", i);
                for (int i = 50; i <= 54; i++)
                    popupImages[i] = loadImage("popmenu", i);
                popupImages[32] = loadImage("popmenu", 32);
                popupImages[61] = loadImage("popmenu", 61);
                popupImages[62] = loadImage("popmenu", 62);
                gameState = 36;
                return;
            }
            if (menuCursor == 3)
            {
                freeResources();
                popupImages[18] = loadImage("popmenu", 18);
                infoImages[0] = loadImage("logo", 11);
                infoImages[1] = loadImage("logo", 12);
                infoImages[2] = loadImage("logo", 13);
                gameState = 59;
                return;
            }
            if (menuCursor == 4)
            {
                loadSettings();
                popupImages[0] = loadImage("popmenu", 0);
                popupImages[40] = loadImage("popmenu", 40);
                gameState = 5;
                selectIndex = 0;
                popupImages[31] = loadImage("popmenu", 31);
                popupImages[32] = loadImage("popmenu", 32);
                return;
            }
            if (menuCursor == 5)
            {
                for (int i = 0; i <= 3; i++)
                    popupImages[i] = loadImage("popmenu", i);
                for (int i = 41; i <= 49; i++)
                    popupImages[i] = loadImage("popmenu", i);
                progressCounter = 0;
                helpTab = 0;
                pageCursor = 2;
                helpScroll = 0;
                freeResources();
                popupImages[12] = loadImage("popmenu", 12);
                popupImages[19] = loadImage("popmenu", 19);
                if (helpTab < 2)
                {
                    uiImages[20] = loadImage("ui", 20);
                    uiImages[21] = loadImage("ui", 21);
                }
                helpRow = 0;
                helpColumn = 0;
                eventType = 1;
                gameState = 7;
                popupImages[32] = loadImage("popmenu", 32);
                popupImages[31] = loadImage("popmenu", 31);
                for (int i = 63; i <= 67; i++)
                    popupImages[i] = loadImage("popmenu", i);
                return;
            }
            if (menuCursor == 6)
            {
                freeResources();
                gameState = 59;
                for (int i = 0; i < 5; i++)
                    infoImages[i] = loadImage("logo", i + 11);
                selectIndex = 0;
                popupImages[18] = loadImage("popmenu", 18);
                popupImages[32] = loadImage("popmenu", 32);
                return;
            }
            if (menuCursor == 7)
            {
                freeResources();
                selectIndex = 0;
                gameState = 57;
            }
            break;

        case -2:
        case 56:
            {
                // The last entry is hidden in menu mode 1
                int last;
                if (menuMode == 1)
                    last = 6;
                else
                    last = 7;
                // Example: in mode 1, moving down from 6 wraps to 0; in any other mode the wrap
                // happens after 7.
                if (++menuCursor > last)
                    menuCursor = 0;
                progressCounter = 1;
                return;
            }

        case -1:
        case 50:
            // Moving up from 0 goes to 7, or to 6 in mode 1, mirroring the downward wrap.
            if (--menuCursor < 0)
            {
                menuCursor = 7;
                if (menuMode == 1)
                    menuCursor--;
            }
            progressCounter = 1;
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
                playSound(soundId, true);
            gameState = peekValue();
            popState();
            selectIndex = 0;
            break;

        case -4:
        case 54:
            if (selectIndex == 0)
            {
                // soundEnabled only toggles between 0 and 1. Turning it on plays the current
                // sound; turning it off stops it.
                if (++settings.soundEnabled > 1)
                    settings.soundEnabled = 0;
                if (settings.soundEnabled > 0)
                {
                    if (peekValue() == 4)
                    {
                        playSound(soundId, false);
                        return;
                    }
                    playSound(soundId, false);
                    return;
                }
                stopSound();
                return;
            }
            if (selectIndex == 1)
            {
                // Right steps frameDelay down from 70 to 60 to 50, then wraps to 70. A shorter
                // delay means a shorter sleep in the frame loop.
                if (settings.frameDelay <= 50)
                {
                    settings.frameDelay = 70;
                    return;
                }
                settings.frameDelay -= 10;
                return;
            }
            if (selectIndex == 2)
            {
                if (settings.option2Value == 1)
                {
                    settings.option2Value = 0;
                    return;
                }
                settings.option2Value = 1;
                return;
            }
            if (selectIndex == 3)
            {
                settings.option3Value = (settings.option3Value + 1) % 2;
                return;
            }
            if (selectIndex == 4)
            {
                settings.option4Value = (1 + settings.option4Value) % 2;
                return;
            }
            break;

        case -3:
        case 52:
            if (selectIndex == 0)
            {
                if (--settings.soundEnabled < 0)
                    settings.soundEnabled = 1;
                if (settings.soundEnabled > 0)
                {
                    if (peekValue() == 4)
                    {
                        playSound(soundId, false);
                        return;
                    }
                    playSound(soundId, false);
                    return;
                }
                stopSound();
                return;
            }
            if (selectIndex == 1)
            {
                // Left steps frameDelay up from 50 to 60 to 70, then wraps to 50.
                if (settings.frameDelay >= 70)
                {
                    settings.frameDelay = 50;
                    return;
                }
                settings.frameDelay += 10;
                return;
            }
            if (selectIndex == 2)
            {
                if (settings.option2Value == 1)
                {
                    settings.option2Value = 0;
                    return;
                }
                settings.option2Value = 1;
                return;
            }
            if (selectIndex == 3)
            {
                settings.option3Value = (1 + settings.option3Value) % 2;
                return;
            }
            if (selectIndex == 4)
            {
                settings.option4Value = (1 + settings.option4Value) % 2;
                return;
            }
            break;

        case -2:
        case 56:
            // Up and down move the selection only between rows 0 and 1, wrapping at either end.
            if (++selectIndex > 1)
            {
                selectIndex = 0;
                return;
            }
            break;

        case -1:
        case 50:
            if (--selectIndex < 0)
            {
                selectIndex = 1;
                return;
            }
            break;
        }
    }

    public boolean running = true;
    public boolean paused = false;
    public boolean dirty = false;
    public boolean visible = true;
    public boolean debugMode = false;
    public boolean hidden = false;
    public GirlMidlet midlet;
    public long startTime;
    public long elapsedTime;
    public int frame;
    public int soundId;
    /**
     * -1 means no sound is pending, 0 plays on the next frame, and n plays after n more frames.
     */
    public int soundDelay;
    public int mode;
    public SaveData settings = new SaveData();
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public String message;
    public int textIndex;
    public int menuCursor;
    public int selectIndex;
    public int menuIndex;
    public int actionIndex;
    public int gameState;
    public Image[] logoImages = new Image[13];
    public Image[] infoImages = new Image[5];
    public int pageCursor;
    public int helpTab;
    public int lineCount;
    public int helpScroll;
    public int itemCount;
    public int choiceCount;
    public int textLine;
    public int textColumn;
    public int scrollY;
    public String[] textLines = new String[32];
    public String[] choiceTexts = new String[32];
    public int talkIndex;
    public int textProgress;
    public int entryIndex;
    public int charIndex;
    public SpriteState[] entries = new SpriteState[256];
    public SpriteState sprite = new SpriteState();
    public GameState gameData = new GameState();
    public Vector3 chapState;
    public SpriteState[] characters;
    public Image backgroundImage;
    public Image mapImage;
    public Image cgImage;
    public Image[] uiImages;
    public Image[] mainMenuImages;
    public Image[] popupImages;
    public Image[] itemImages;
    public int playChapter;
    public int sceneType;
    public int sceneImageId;
    public int[] itemStates;
    public int[] affection;
    public int fadeLevel;
    public int eventType;
    public int progressCounter;
    public int helpRow;
    public int helpColumn;
    /**
     * The top entry and the one beneath it are read directly by paint and by the key handlers, so
     * those paths need at least two entries.
     */
    public int[] stateStack;
    public int stateStackSize;
    public int resourceType;
    public int resourceIndex;
    public int popupCursor;
    public int cooldown;
    public int menuMode;
    public Graphics graphics;
    private boolean loopRunning;
    public Font font;
    public boolean keepRunning;
    public boolean suspended;
    public int logoTimer;
    public boolean soundChosen;
}
