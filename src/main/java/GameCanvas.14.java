import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    public boolean running = true;

    public boolean paused = false;

    public boolean dirty = false;

    public int frameCounter;

    public static int canvasWidth;

    public static int canvasHeight;

    public static int canvasCenterX;

    public static int canvasCenterY;

    public int cursor;

    public int screenState;

    public Image[] hudImages = new Image[13];

    public Image[] bubbleImages = new Image[5];

    public int paintToggle;

    public int frame;

    public int itemCount;

    public String[] captions = new String[32];

    public int countC;

    public BacklogEntry[] entries = new BacklogEntry[256];

    public GameState gameState = new GameState();

    public Image background;

    public Image backBuffer;

    public Image mapImage2;

    public Image[] bodyImages;

    public Image[] faceImages;

    public Image[] uiImages;

    public Image[] menuImages;

    public Image[] popupImages;

    public Image[] cloudImages;

    public int backgroundEffect;

    public int highlightY;

    public int[][] bodyTable;

    public int[][] resultTable2;

    public int[][] transformTable;

    public int scrollRow;

    public int scrollOffset;

    public int currentPage;

    public int fadeStep;

    public int scrollOffset2;

    public int[] clipX;

    public int[] clipWidth;

    public int[] anchorX;

    public int[] anchorY;

    public int[] flags;

    public int[] frameHeight;

    public int lineNumber;

    public static final String[] itemNames2;

    public static final String[] chapterTitles2;

    /**
     * Draws the five-row option list with the cursor highlight; rows without an item get decorations.
     */
    public final void drawMenu2() {
        int quadrant = 0;
        drawImageFrameAlpha(0, canvasHeight - 20, uiImages[0], 0, canvasHeight - 20, canvasWidth, 20, 0, 0, 0, 0);

        // One corner image forms all four quarters of the popup, so the panel is twice its size
        // and centred on the canvas.
        int imgW = imageWidth(popupImages[12]);
        int imgH = imageHeight(popupImages[12]);
        drawImageCopy(popupImages[12], canvasCenterX - imgW, canvasCenterY - imgH);
        drawImageFrame(popupImages[12], canvasCenterX, canvasCenterY - imgH, 2, 2, 0, 0);
        drawImageFrame(popupImages[12], canvasCenterX - imgW, canvasCenterY, 1, 1, 0, 0);
        drawImageFrame(popupImages[12], canvasCenterX, canvasCenterY, 3, 3, 0, 0);

        drawImageCopy(popupImages[57], canvasCenterX - 17, canvasCenterY - 90);

        // Five slots, 27 px apart, starting 63 px above the centre.
        for (int i = 0; i < 5; i++)
            drawImageSimple(popupImages[13], canvasCenterX - 74, canvasCenterY - 63 + quadrant + i * 27);

        setDrawColor(255, 199, 246);
        // The highlight sits on the cursor row, so cursor is expected in 0..4.
        fillRectangle(canvasCenterX - 72, canvasCenterY - 61 + quadrant + cursor * 27, 144, 18);

        setDrawColor(0, 0, 0);
        // The first scrollOffset rows show names from itemNames2 starting at scrollRow. scrollRow
        // + scrollOffset must not exceed that array's length.
        for (int i = 0; i < scrollOffset; i++)
            drawChars(itemNames2[scrollRow + i].toCharArray(), canvasCenterX, canvasCenterY - 59 + quadrant + i * 27, 0, 17);

        // The remaining rows up to 5 get decorations instead of text, alternating between two
        // layouts by row parity.
        for (int i = scrollOffset; i < 5; i++) {
            if (i % 2 != 0) {
                drawImageSimple(popupImages[55], canvasCenterX - 67, canvasCenterY - 61 + quadrant + i * 27);
                drawImageSimple(popupImages[55], canvasCenterX - 44, canvasCenterY - 56 + quadrant + i * 27);
                drawImageSimple(popupImages[55], canvasCenterX + 3, canvasCenterY - 60 + quadrant + i * 27);
                drawImageSimple(popupImages[55], canvasCenterX + 34, canvasCenterY - 57 + quadrant + i * 27);
                drawImageSimple(popupImages[56], canvasCenterX + 46, canvasCenterY - 61 + quadrant + i * 27);
            } else {
                drawImageSimple(popupImages[56], canvasCenterX - 61, canvasCenterY - 61 + quadrant + i * 27);
                drawImageSimple(popupImages[55], canvasCenterX - 45, canvasCenterY - 56 + quadrant + i * 27);
                drawImageSimple(popupImages[55], canvasCenterX - 13, canvasCenterY - 58 + quadrant + i * 27);
                drawImageSimple(popupImages[55], canvasCenterX + 34, canvasCenterY - 61 + quadrant + i * 27);
                drawImageSimple(popupImages[55], canvasCenterX + 52, canvasCenterY - 56 + quadrant + i * 27);
            }
        }
    }

    /**
     * Draws the text history window with its speaker tag and page arrows.
     */
    public final void drawStatusPanel() {
        // Redraws the bottom 20 rows of uiImages[0] across the bottom of the screen.
        drawImageFrameAlpha(0, canvasHeight - 20, uiImages[0], 0, canvasHeight - 20, 240, 20, 0, 0, 0, 0);

        // The same corner image forms all four quarters of the panel, placed up-left, up-right,
        // down-left and down-right of the centre. The same is done for the inner frame image 19.
        drawImageCopy(popupImages[12], canvasCenterX - 92, canvasCenterY - 102);
        drawImageFrame(popupImages[12], canvasCenterX, canvasCenterY - 102, 2, 2, 0, 0);
        drawImageFrame(popupImages[12], canvasCenterX - 92, canvasCenterY, 1, 1, 0, 0);
        drawImageFrame(popupImages[12], canvasCenterX, canvasCenterY, 3, 3, 0, 0);

        drawImageCopy(popupImages[19], canvasCenterX - 79, canvasCenterY - 79);
        drawImageFrame(popupImages[19], canvasCenterX, canvasCenterY - 79, 2, 2, 0, 0);
        drawImageFrame(popupImages[19], canvasCenterX - 79, canvasCenterY - 12, 1, 1, 0, 0);
        drawImageFrame(popupImages[19], canvasCenterX, canvasCenterY - 12, 3, 3, 0, 0);

        for (int i = 0; i < itemCount; i++) {
            if (i == 0) {
                // The speaker colour is picked once, from the entry countC - scrollRow, which must
                // lie in 0..255. id 0 gives black, 1 blue, 2 green or magenta for posX 1 or 28.
                // Any other id leaves frame at its previous value.
                if (entries[countC - scrollRow].id == 0) {
                    frame = 0;
                } else if (entries[countC - scrollRow].id == 1) {
                    frame = packRgb(0, 0, 255);
                } else if (entries[countC - scrollRow].id == 2) {
                    frame = packRgb(0, 160, 0);
                    if (entries[countC - scrollRow].posX == 1 || entries[countC - scrollRow].posX == 28)
                        frame = packRgb(255, 0, 255);
                }
            }

            // For an id 0 entry a chapter title line is drawn, and the first caption is moved
            // right by cursor. Later captions are spaced 16 px apart.
            if (i == 0 && entries[countC - scrollRow].id == 0) {
                drawWrappedChars((new StringBuffer("[ %s ]")).append(chapterTitles2[entries[countC - scrollRow].posX]).toString().toCharArray(),
                        canvasCenterX - 76, canvasCenterY - 75, 20, 18, 13, 0, 4);
                drawWrappedText(captions[i], canvasCenterX - 72 + cursor, canvasCenterY - 75 + i * 16, 20, 18, 13, 0, 4);
            } else {
                drawWrappedText(captions[i], canvasCenterX - 76, canvasCenterY - 75 + i * 16, 20, 18, 13, 0, 4);
            }
        }

        drawImageCopy(popupImages[32], canvasCenterX - 18, 246);
        setDrawColor(0, 0, 0);
        drawChars("(m_maxrewind+1)-m_nowrewind/m_maxrewind+1".toCharArray(), canvasCenterX, 230, 0, 17);
        // Page arrows: none when there is one page (page 0 equals scrollOffset). The first page
        // shows only the unflipped arrow at -31, the last only the flipped one at +25, and pages
        // between show both.
        if (currentPage == 0) {
            if (currentPage != scrollOffset) {
                drawImageCopy(popupImages[31], canvasCenterX - 31, 231);
                return;
            }
        } else {
            if (currentPage == scrollOffset) {
                drawImageFrame(popupImages[31], canvasCenterX + 25, 231, 2, 2, 0, 0);
                return;
            }
            drawImageCopy(popupImages[31], canvasCenterX - 31, 231);
            drawImageFrame(popupImages[31], canvasCenterX + 25, 231, 2, 2, 0, 0);
        }
    }

    /**
     * Plays sound 45 and draws the second background image.
     */
    public final void drawOverlay(int mode) {
        playSound(45, false);

        drawImageSimple(backBuffer, 3, 30);
    }


    /**
     * Main paint method - draws the game screen.
     */
    public final void paintScene() {
        int[] spriteWidths = new int[2];
        int[] spriteHeights = new int[2];
        // shiftX is also the backdrop column counter; its last value is the default sprite shift
        int shiftX = 0;
        int screenWidth = canvasWidth;

        if (screenState != 0x28) {
            int scrollX = -2;
            // Each row starts 85 px further right but steps back one 163 px column every second
            // row, so the start drifts only 7 px per row pair. Before scrollOffset2, row 0 begins
            // at -326 and row 19 at -178. Four columns then span 652 px.
            for (int line = 0; line < 20; line++) {
                for (shiftX = 0; shiftX < 4; shiftX++) {
                    drawImageSimple(menuImages[0], shiftX * 163 + line * 0x55 + scrollOffset2 + scrollX * 163, line * 16);
                }
                if (line % 2 == 1)
                    scrollX--;
            }
            // Advances 2 px per paint and wraps after 162, so the offset cycles 0, 2, ... 162, 0.
            // It only moves while screenState is not 0x28.
            if (scrollOffset2 + 2 > 162)
                scrollOffset2 = 0;
            else
                scrollOffset2 += 2;
        }

        if (backgroundEffect > 0) {
            if (backgroundEffect == 3) {
                setDrawColor(0, 0, 0);
                fillRectangle(3, 30, screenWidth, 200);
            } else if (backgroundEffect == 4) {
                setDrawColor(255, 255, 255);
                fillRectangle(3, 30, screenWidth, 200);
            } else if (backgroundEffect == 5) {
                if (gameState.scene == 0 || gameState.scene == 0x130)
                    drawImageRegion(background, 3, 30, 1);
                else
                    drawImageSimple(backBuffer, 3, 30);
            } else if (backgroundEffect == 6) {
                setDrawColor(255, 255, 255);
                fillRectangle(3, 30, screenWidth, 200);
                // Alpha grows by 10 each paint: fadeStep 0 gives 56, 19 gives 246, 20 gives 256.
                // Nothing in this method resets or caps fadeStep.
                drawImageAlpha(backBuffer, 3, 30, 56 + fadeStep * 10);
                fadeStep++;
            } else if (gameState.scene != 5 && gameState.scene != 44 && gameState.scene != 45 && gameState.scene != 48 && (gameState.scene != 145 || highlightY != 7) && gameState.scene != 192 && gameState.scene != 196 && (gameState.scene != 247 || countC <= 70) && gameState.scene != 276 && (gameState.scene != 277 || highlightY != 7) && (gameState.scene != 303 || highlightY != 24) && gameState.scene != 312 && gameState.scene != 330 && gameState.scene != 315 && gameState.scene != 316) {
                if (mapImage2 != null)
                    drawImageSimple(mapImage2, 3, 30);
                else
                    drawImageSimple(background, 3, 30);
            } else if (mapImage2 != null) {
                drawImageFrame(mapImage2, 3, 30, 0, lineNumber, 0xffff00, 0);
            } else {
                drawImageSimple(background, 3, 30);
            }
        } else {
            if (screenState != 0x28)
                drawImageSimple(background, 3, 30);
            // Character sprites are skipped entirely when peekValue() is 0x12 or screenState is
            // one of these values. The backdrop above is still drawn except for 0x28.
            if (peekValue() != 0x12 && screenState != 0x12 && screenState != 0x13 && screenState != 0x14 && screenState != 0x16 && screenState != 0x28 && screenState != 0x18) {
                for (int slot = 0; slot < 2; slot++) {
                    // A bodyTable value of 0 marks an empty slot. shiftX carries over between
                    // slots, so if this slot's transform is not 1, 2 or 3 it keeps the previous
                    // slot's shift, or the backdrop loop's final value for slot 0.
                    if (bodyTable[gameState.scene][slot] != 0) {
                        if (transformTable[gameState.scene][slot] == 1) {
                            shiftX = 0;
                        } else if (transformTable[gameState.scene][slot] == 2) {
                            shiftX = -60;
                        } else if (transformTable[gameState.scene][slot] == 3) {
                            shiftX = 60;
                        }
                        spriteWidths[slot] = imageWidth(bodyImages[slot]);
                        spriteHeights[slot] = imageHeight(bodyImages[slot]);
                        if (bodyTable[gameState.scene][slot] == 1) {
                            // Types 1 to 8 take an expression index from resultTable2. 0 to 4
                            // picks the first clip set, above 4 the second, and a negative value
                            // draws neither body nor face.
                            if (resultTable2[gameState.scene][slot] >= 0 && resultTable2[gameState.scene][slot] < 5) {
                                // Only type 1 in its lower range adds a further 10 px to the body
                                // x. The face offset comes from anchorX alone.
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + 10 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[0], 0, clipWidth[0], spriteHeights[slot]);
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[0] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[0], faceImages[slot], resultTable2[gameState.scene][slot] * flags[0], 0, flags[0], frameHeight[0]);
                            } else if (resultTable2[gameState.scene][slot] > 4) {
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[1], 0, clipWidth[1], spriteHeights[slot]);
                                // For the upper expression range the face source x skips the five
                                // frames of the lower strip first, then steps by the second width.
                                // With flags[0] = 40, flags[1] = 36 and an expression of 7, it is
                                // 40*5 + 2*36 = 272.
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[1] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[1], faceImages[slot], flags[0] * 5 + (resultTable2[gameState.scene][slot] - 5) * flags[1], 0, flags[1], frameHeight[1]);
                            }
                        } else if (bodyTable[gameState.scene][slot] != 2 && bodyTable[gameState.scene][slot] != 3 && bodyTable[gameState.scene][slot] != 4) {
                            if (bodyTable[gameState.scene][slot] == 5 || bodyTable[gameState.scene][slot] == 6) {
                                if (resultTable2[gameState.scene][slot] >= 0 && resultTable2[gameState.scene][slot] < 5) {
                                    if (bodyTable[gameState.scene][slot] == 5) {
                                        drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[8], 0, clipWidth[8], spriteHeights[slot]);
                                        drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[8] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[8], faceImages[slot], resultTable2[gameState.scene][slot] * flags[8], 0, flags[8], frameHeight[8]);
                                    } else {
                                        drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[9], 0, clipWidth[9], spriteHeights[slot]);
                                        drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[9] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[9], faceImages[slot], resultTable2[gameState.scene][slot] * flags[9], 0, flags[9], frameHeight[9]);
                                    }
                                } else if (resultTable2[gameState.scene][slot] > 4) {
                                    if (bodyTable[gameState.scene][slot] == 5) {
                                        drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[10], 0, clipWidth[10], spriteHeights[slot]);
                                        drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[10] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[10], faceImages[slot], resultTable2[gameState.scene][slot] * flags[10], 0, flags[10], frameHeight[10]);
                                    } else {
                                        drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[11], 0, clipWidth[11], spriteHeights[slot]);
                                        drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[11] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[11], faceImages[slot], resultTable2[gameState.scene][slot] * flags[11], 0, flags[11], frameHeight[11]);
                                    }
                                }
                            } else if (bodyTable[gameState.scene][slot] == 7 || bodyTable[gameState.scene][slot] == 8) {
                                if (resultTable2[gameState.scene][slot] >= 0 && resultTable2[gameState.scene][slot] < 5) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[12], 0, clipWidth[12], spriteHeights[slot]);
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[12] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[12], faceImages[slot], resultTable2[gameState.scene][slot] * flags[12], 0, flags[12], frameHeight[12]);
                                } else if (resultTable2[gameState.scene][slot] > 4) {
                                    if (bodyTable[gameState.scene][slot] == 7) {
                                        drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[13], 0, clipWidth[13], spriteHeights[slot]);
                                        drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[13] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[13], faceImages[slot], flags[12] * 5 + (resultTable2[gameState.scene][slot] - 5) * flags[13], 0, flags[13], frameHeight[13]);
                                    } else {
                                        drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[14], 0, clipWidth[14], spriteHeights[slot]);
                                        drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[14] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[14], faceImages[slot], flags[12] * 5 + (resultTable2[gameState.scene][slot] - 5) * flags[14], 0, flags[14], frameHeight[14]);
                                    }
                                }
                            } else {
                                // Types 9 and up draw the whole body image, centred by half its
                                // width, while the clipped types above use a quarter. Their
                                // expression index is not range-checked here. A type not listed
                                // below, such as 23, gets the body with no face.
                                drawImageCopy(bodyImages[slot], canvasCenterX - spriteWidths[slot] / 2 + shiftX, canvasHeight - 90 - spriteHeights[slot]);
                                if (bodyTable[gameState.scene][slot] == 9) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[15] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[15], faceImages[slot], resultTable2[gameState.scene][slot] * flags[15], 0, flags[15], frameHeight[15]);
                                } else if (bodyTable[gameState.scene][slot] == 10) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[16] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[16], faceImages[slot], resultTable2[gameState.scene][slot] * flags[16], 0, flags[16], frameHeight[16]);
                                } else if (bodyTable[gameState.scene][slot] == 11) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[17] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[17], faceImages[slot], resultTable2[gameState.scene][slot] * flags[17], 0, flags[17], frameHeight[17]);
                                } else if (bodyTable[gameState.scene][slot] == 12) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[18] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[18], faceImages[slot], resultTable2[gameState.scene][slot] * flags[18], 0, flags[18], frameHeight[18]);
                                } else if (bodyTable[gameState.scene][slot] == 13) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[19] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[19], faceImages[slot], resultTable2[gameState.scene][slot] * flags[19], 0, flags[19], frameHeight[19]);
                                } else if (bodyTable[gameState.scene][slot] == 15) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[20] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[20], faceImages[slot], resultTable2[gameState.scene][slot] * flags[20], 0, flags[20], frameHeight[20]);
                                } else if (bodyTable[gameState.scene][slot] == 16) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[21] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[21], faceImages[slot], resultTable2[gameState.scene][slot] * flags[21], 0, flags[21], frameHeight[21]);
                                } else if (bodyTable[gameState.scene][slot] == 17) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[22] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[22], faceImages[slot], resultTable2[gameState.scene][slot] * flags[22], 0, flags[22], frameHeight[22]);
                                } else if (bodyTable[gameState.scene][slot] == 18) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[23] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[23], faceImages[slot], resultTable2[gameState.scene][slot] * flags[23], 0, flags[23], frameHeight[23]);
                                } else if (bodyTable[gameState.scene][slot] == 19) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[24] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[24], faceImages[slot], resultTable2[gameState.scene][slot] * flags[24], 0, flags[24], frameHeight[24]);
                                } else if (bodyTable[gameState.scene][slot] == 20) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[25] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[25], faceImages[slot], resultTable2[gameState.scene][slot] * flags[25], 0, flags[25], frameHeight[25]);
                                } else if (bodyTable[gameState.scene][slot] == 21) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[26] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[26], faceImages[slot], resultTable2[gameState.scene][slot] * flags[26], 0, flags[26], frameHeight[26]);
                                } else if (bodyTable[gameState.scene][slot] == 22) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[27] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[27], faceImages[slot], resultTable2[gameState.scene][slot] * flags[27], 0, flags[27], frameHeight[27]);
                                } else if (bodyTable[gameState.scene][slot] == 14) {
                                    drawImageClip(canvasCenterX - spriteWidths[slot] / 2 + anchorX[28] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[28], faceImages[slot], resultTable2[gameState.scene][slot] * flags[28], 0, flags[28], frameHeight[28]);
                                }
                            }
                        } else if (resultTable2[gameState.scene][slot] >= 0 && resultTable2[gameState.scene][slot] < 5) {
                            if (bodyTable[gameState.scene][slot] == 2) {
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[2], 0, clipWidth[2], spriteHeights[slot]);
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[2] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[2], faceImages[slot], resultTable2[gameState.scene][slot] * flags[2], 0, flags[2], frameHeight[2]);
                            } else if (bodyTable[gameState.scene][slot] == 3) {
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[3], 0, clipWidth[3], spriteHeights[slot]);
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[3] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[3], faceImages[slot], resultTable2[gameState.scene][slot] * flags[3], 0, flags[3], frameHeight[3]);
                            } else if (bodyTable[gameState.scene][slot] == 4) {
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[4], 0, clipWidth[4], spriteHeights[slot]);
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[4] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[4], faceImages[slot], resultTable2[gameState.scene][slot] * flags[4], 0, flags[4], frameHeight[4]);
                            }
                        } else if (resultTable2[gameState.scene][slot] > 4) {
                            if (bodyTable[gameState.scene][slot] == 2) {
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[5], 0, clipWidth[5], spriteHeights[slot]);
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[5] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[5], faceImages[slot], flags[2] * 5 + (resultTable2[gameState.scene][slot] - 5) * flags[5], 0, flags[5], frameHeight[5]);
                            } else if (bodyTable[gameState.scene][slot] == 3) {
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[6], 0, clipWidth[6], spriteHeights[slot]);
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[6] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[6], faceImages[slot], flags[3] * 5 + (resultTable2[gameState.scene][slot] - 5) * flags[6], 0, flags[6], frameHeight[6]);
                            } else if (bodyTable[gameState.scene][slot] == 4) {
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + shiftX, canvasHeight - 90 - spriteHeights[slot], bodyImages[slot], clipX[7], 0, clipWidth[7], spriteHeights[slot]);
                                drawImageClip(canvasCenterX - spriteWidths[slot] / 4 + anchorX[7] + shiftX, canvasHeight - 90 - spriteHeights[slot] + anchorY[7], faceImages[slot], flags[4] * 5 + (resultTable2[gameState.scene][slot] - 5) * flags[7], 0, flags[7], frameHeight[7]);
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
        if (gameState.scene == 0x124 || gameState.scene == 0x125 || gameState.scene == 0x12d || gameState.scene == 0x136) {
            drawImageSimple(cloudImages[0], 75, 6);
            return;
        }
        // Icons 0, 1, 2 and 4 are right-aligned to x 45, 72, 110 and 233. Icon 3 starts at 110,
        // just after icon 2.
        int iconWidth = imageWidth(cloudImages[0]);
        drawImageSimple(cloudImages[0], 45 - iconWidth, 6);
        iconWidth = imageWidth(cloudImages[1]);
        drawImageSimple(cloudImages[1], 72 - iconWidth, 5);
        iconWidth = imageWidth(cloudImages[2]);
        drawImageSimple(cloudImages[2], 110 - iconWidth, 5);
        drawImageSimple(cloudImages[3], 110, 6 - spriteWidths[0]);
        iconWidth = imageWidth(cloudImages[4]);
        drawImageSimple(cloudImages[4], 233 - iconWidth, 6);
    }
}
