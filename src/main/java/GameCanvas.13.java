import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public boolean starting = true;
    public boolean hasChar = false;
    public boolean active = true;
    public boolean paused = false;
    public int countA;
    public int selectedLine;
    public int countB;
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public int tmpInt1;
    public int cursor2;
    public int anim3;
    public int menuIndex;
    public int tmpInt2;
    public int state;
    public Image[] bubbleImages = new Image[5];
    public int cursor;
    public int chosenCount;
    public int frame;
    public int itemCount;
    public int lineIndex;
    public int countC;
    public int pageIndex;
    public Actor[] entries = new Actor[256];
    public GameState gameState = new GameState();
    public MapInfo mapInfo;
    public Actor[] actorList;
    public Image[] uiImages;
    public Image[] popupImages;
    public Image[] itemImages;
    public Image[] buttonImages;
    public int mapId;
    public int[] flags2;
    public int[] itemFlags;
    public Avatar[] avatars;
    public Choice[] choices;
    public Item[] items;
    public Image[] itemIcons;
    public Image[] itemBadges;
    public int[] actions;
    public int anim;
    public int anim2;
    public Graphics graphics;

    /**
     * Draws the two-row action bar at a fixed origin (3, 233). The scene is painted first so the
     * bar lands on top. entries[countC].posX picks the layout and cursor2 the highlighted slot.
     */
    public final void drawBottomBar() {
        int[] pos = new int[2];
        int[] temp = new int[5];
        int[] temp1 = new int[5];
        pos[0] = 3;
        pos[1] = 233;
        int offset = 0;
        int imgSmallW = uiImages[2].getWidth();
        int imgSmallH = uiImages[2].getHeight();
        // temp and temp1 hold the widths and heights of uiImages[4] to uiImages[8]. They are used
        // to centre each icon on its slot.
        for (int i = 0; i < 5; i++) {//以上几取图片的宽高
            temp[i] = uiImages[i + 4].getWidth();
            temp1[i] = uiImages[i + 4].getHeight();
        }
        paintScene();
        if (state == 14) {
            drawImageCopy(uiImages[9], 5, screenHeight - 14);
        }

        drawImageSimple(uiImages[2], pos[0], pos[1]);
        // The second row is the same bar image drawn again one bar-height lower with a transform.
        drawImageFrame(uiImages[2], pos[0], pos[1] + imgSmallH - 0, 1, 1,
            0, 0);
        // Scenes 213, 238 and 239 get a one-slot bar: slot 0 is always highlighted and every other
        // slot gets uiImages[17].
        if (gameState.sceneId != 213 && gameState.sceneId != 238 && gameState.sceneId != 239) {
            if (entries[countC].posX == 0) {
                // Icon centres fall on the middle of each third of the bar: x = imgSmallW/6,
                // imgSmallW/2 and imgSmallW*5/6. For a 234-pixel bar that is 39, 117 and 195,
                // minus half the icon width.
                drawImageCopy(uiImages[4], pos[0] + imgSmallW / 6 - temp[0] / 2 + 0, pos[1] + imgSmallH / 2 -
                        temp1[0] / 2 + 0);
                drawImageCopy(uiImages[6], pos[0] + imgSmallW / 2 - temp[2] / 2, pos[1] + imgSmallH / 2 - temp1[2] / 2 +
                        0);
                drawImageCopy(uiImages[7], pos[0] + imgSmallW / 6 * 5 - temp[3] / 2 + 0, pos[1] + imgSmallH / 2 -
                        temp1[3] / 2 + 0);
                if (mapId >= 33 && gameState.eventId != 2009 && gameState.eventId !=    1989) {
                    drawImageCopy(uiImages[8], pos[0] + imgSmallW / 6 - temp[0] / 2 + 0, pos[1] + imgSmallH +
                            imgSmallH / 2 - temp1[0] / 2 - 0);
                }

                // In this layout cursor2 takes 0, 2, 3 or 4, and 1 has no slot, so no highlight is
                // drawn for it. Each selected icon is its normal image index plus 8 (6 becomes 14,
                // 7 becomes 15).
                if (cursor2 == 0) {
                    drawImageCopy(uiImages[3], pos[0] + 4, pos[1] + 4);
                    drawImageCopy(uiImages[12], pos[0] + imgSmallW / 6 - temp[0] / 2 + 0, pos[1] + imgSmallH / 2 -
                            temp1[0] / 2 + 0);
                } else if (cursor2 == 2) {
                    drawImageCopy(uiImages[3], pos[0] + 81 + 0, pos[1] + 4);
                    // The middle highlight is widened by a 4x25 strip copied from column 67 of the
                    // same image, placed right of the first copy.
                    drawImageClip(pos[0] + 149, pos[1] + 4, uiImages[3], 67, 0, 4, 25);
                    drawImageCopy(uiImages[14], pos[0] + imgSmallW / 2 - temp[2] / 2, pos[1] + imgSmallH / 2 -
                            temp1[2] / 2 + 0);
                } else if (cursor2 == 3) {
                    drawImageCopy(uiImages[3], pos[0] + 159 + 0, pos[1] + 4);
                    drawImageCopy(uiImages[15], pos[0] + imgSmallW / 6 * 5 - temp[3] / 2 + 0, pos[1] + imgSmallH / 2 -
                            temp1[3] / 2 + 0);
                } else if (cursor2 == 4) {
                    drawImageCopy(uiImages[3], pos[0] + 4, pos[1] + imgSmallH + 3 - 0);
                    drawImageCopy(uiImages[16], pos[0] + imgSmallW / 6 - temp[0] / 2 + 0, pos[1] + imgSmallH +
                            imgSmallH / 2 - temp1[0] / 2 - 0);
                }
                if (mapId < 33 || gameState.eventId == 2009 || gameState.eventId == 1989) {
                    drawImageCopy(uiImages[17], pos[0] + imgSmallW / 6 - 1, pos[1] + imgSmallH +                    4);
                }
                drawImageCopy(uiImages[17], pos[0] + imgSmallW / 2 - 1, pos[1] + imgSmallH + 4);
                drawImageCopy(uiImages[17], pos[0] + imgSmallW / 6 * 5 - 1, pos[1] + imgSmallH + 4);
            } else {
                drawImageCopy(uiImages[4], pos[0] + imgSmallW / 6 - temp[0] / 2 + 0, pos[1] + imgSmallH / 2 -
                        temp1[0] / 2 + 0);
                drawImageCopy(uiImages[5], pos[0] + imgSmallW / 2 - temp[2] / 2, pos[1] + imgSmallH / 2 - temp1[2] / 2 +
                        0);
                drawImageCopy(uiImages[6], pos[0] + imgSmallW / 6 * 5 - temp[3] / 2 + 0, pos[1] + imgSmallH / 2 -
                        temp1[3] / 2 + 0);
                drawImageCopy(uiImages[7], pos[0] + imgSmallW / 6 - temp[0] / 2 + 0, pos[1] + imgSmallH + imgSmallH /
                        2 - temp1[0] / 2 - 0);
                if (mapId >= 33 && gameState.eventId != 2009 && gameState.eventId != 1989) {
                    drawImageCopy(uiImages[8], pos[0] + imgSmallW / 2 - temp[0] / 2, pos[1] + imgSmallH + imgSmallH / 2 -
                            temp1[0] / 2 - 0);
                }
                // With posX nonzero all five slots exist, so cursor2 runs 0 to 4. The selected
                // icon again sits 8 indices above the normal one (4 becomes 12, 5 becomes 13).
                if (cursor2 == 0) {
                    drawImageCopy(uiImages[3], pos[0] + 4, pos[1] + 4);
                    drawImageCopy(uiImages[12], pos[0] + imgSmallW / 6 - temp[0] / 2 + 0, pos[1] + imgSmallH / 2 -
                            temp1[0] / 2 + 0);
                } else if (cursor2 == 1) {
                    drawImageCopy(uiImages[3], pos[0] + 81 + 0, pos[1] + 4);
                    drawImageClip(pos[0] + 149, pos[1] + 4, uiImages[3], 67, 0, 4, 25);
                    drawImageCopy(uiImages[13], pos[0] + imgSmallW / 2 - temp[2] / 2, pos[1] + imgSmallH / 2 -
                            temp1[2] / 2 + 0);
                } else if (cursor2 == 2) {
                    drawImageCopy(uiImages[3], pos[0] + 159 + 0, pos[1] + 4);
                    drawImageCopy(uiImages[14], pos[0] + imgSmallW / 6 * 5 - temp[3] / 2 + 0, pos[1] + imgSmallH / 2 -
                            temp1[3] / 2 + 0);
                } else if (cursor2 == 3) {
                    drawImageCopy(uiImages[3], pos[0] + 4, pos[1] + imgSmallH + 3 - 0);
                    drawImageCopy(uiImages[15], pos[0] + imgSmallW / 6 - temp[0] / 2 + 0, pos[1] + imgSmallH +
                            imgSmallH / 2 - temp1[0] / 2 - 0);
                } else if (cursor2 == 4) {
                    drawImageCopy(uiImages[3], pos[0] + 81 + 0, pos[1] + imgSmallH + 3 - 0);
                    drawImageClip(pos[0] + 149, pos[1] + imgSmallH + 3 - 0, uiImages[3], 67, 0, 4, 25);
                    drawImageCopy(uiImages[16], pos[0] + imgSmallW / 2 - temp[0] / 2, pos[1] + imgSmallH +
                            imgSmallH / 2 - temp1[0] / 2 - 0);
                }
                if (mapId < 33 || gameState.eventId == 2009 || gameState.eventId == 1989) {
                    drawImageCopy(uiImages[17], pos[0] + imgSmallW / 2 - 1, pos[1] + imgSmallH + 4);
                }
                drawImageCopy(uiImages[17], pos[0] + imgSmallW / 6 * 5 - 1, pos[1] + imgSmallH + 4);
            }
        } else {
            drawImageCopy(uiImages[8], pos[0] + imgSmallW / 6 - temp[0] / 2 + 0, pos[1] + imgSmallH / 2 -
                    temp1[0] / 2 + 0);
            drawImageCopy(uiImages[3], pos[0] + 4, pos[1] + 4);
            drawImageCopy(uiImages[16], pos[0] + imgSmallW / 6 - temp[0] / 2 + 0, pos[1] + imgSmallH / 2 -
                    temp1[0] / 2 + 0);
            drawImageCopy(uiImages[17], pos[0] + imgSmallW / 2 - 1, pos[1] + 4);
            drawImageCopy(uiImages[17], pos[0] + imgSmallW / 6 * 5 - 1, pos[1] + 4);
            drawImageCopy(uiImages[17], pos[0] + imgSmallW / 6 - 1, pos[1] + imgSmallH + 4);
            drawImageCopy(uiImages[17], pos[0] + imgSmallW / 2 - 1, pos[1] + imgSmallH + 4);
            drawImageCopy(uiImages[17], pos[0] + imgSmallW / 6 * 5 - 1, pos[1] + imgSmallH + 4);
        }

    }

    public final void drawItemList2() {
        //背景

        paintScene();
        Object t = null;
        frame = 0;
        int dx = 0;
        drawImageFrameAlpha(0, screenHeight - 20, uiImages[0], 0, screenHeight - 20,
            screenWidth, 20, 0, 0, 0, 0);
        int wd = imageWidth(popupImages[12]);
        int hd = imageHeight(popupImages[12]);

        // One corner image drawn four times with transforms assembles the panel, so its size sets
        // the panel size around the screen centre.
        drawImageCopy(popupImages[12], centerX - wd, centerY - hd);
        drawImageFrame(popupImages[12], centerX, centerY - hd, 2, 2, 0, 0);
        drawImageFrame(popupImages[12], centerX - wd, centerY, 1, 1, 0, 0);
        drawImageFrame(popupImages[12], centerX, centerY, 3, 3, 0, 0);
        if (gameState.sceneId != 145) {
            drawImageCopy(popupImages[32], centerX + 50, centerY + 80);
        }

        //画面菜单选项
        if (cursor2 == 0) {
            drawImageCopy(popupImages[14], centerX - 17, centerY - 90);
        } else {
            if (gameState.sceneId == 145) {
                drawImageCopy(popupImages[57], centerX - 17, centerY - 90);
            } else {
                drawImageCopy(popupImages[15], centerX - 17, centerY - 90);
            }
        }

        for (int i = 0; i < 5; i++) {
            drawImageSimple(popupImages[13], centerX - 74, centerY - 63 + dx + i * 27);
        }
        setDrawColor(255, 199, 246);
        // Rows are 27 pixels apart and five are drawn, so menuIndex is expected in 0 to 4 for the
        // highlight to land on a row.
        fillRectangle(centerX - 72, centerY - 61 + dx + menuIndex * 27, 144, 18);

        if (cursor2 == 0) {
            int taskCount;
            // The task count is the index of the first avatar whose width is -1, capped at 4.
            // avatars[0] is always listed, and avatars needs at least four entries.
            if (avatars[1].width == -1) {
                taskCount = 1;
            } else if (avatars[2].width == -1) {
                taskCount = 2;
            } else if (avatars[3].width == -1) {
                taskCount = 3;
            } else {
                taskCount = 4;
            }

            for (int i = 0; i < taskCount; i++) {
                setDrawColor(0, 0, 0);
                drawChars(avatars[i].chars, centerX, centerY - 60 + dx + i * 27, 0, Graphics.TOP | Graphics.HCENTER);
            }

            // Rows past the listed entries are filled with decoration, whose pattern alternates
            // with row parity.
            for (int i = taskCount; i < 5; i++) {

                if (i % 2 == 0) {
                    drawImageSimple(popupImages[55], centerX - 67, centerY - 61 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX - 44, centerY - 56 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX + 3, centerY - 60 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX + 34, centerY - 57 + dx + i * 27);
                    drawImageSimple(popupImages[56], centerX + 46, centerY - 61 + dx + i * 27);
                } else {
                    drawImageSimple(popupImages[56], centerX - 61, centerY - 61 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX - 45, centerY - 56 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX - 13, centerY - 58 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX + 34, centerY - 61 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX + 52, centerY - 56 + dx + i * 27);
                }
            }
        } else if (cursor2 == 1) {
            // The row count is entries[countC].flags plus flags2[350 + sceneId]. choices must hold
            // that many entries, and counts above 5 run past the drawn rows.
            for (int i = 0; i < entries[countC].flags + flags2[350 + gameState.sceneId]; i++) {
                setDrawColor(0, 0, 0);
                char[] name = choices[i].chars;
                frame = 0;
                drawChars(name, centerX, centerY - 60 + dx + i * 27, 0, Graphics.TOP | Graphics.HCENTER);
                // An itemFlags value of 1 at posX + i marks that row with a badge.
                if (itemFlags[entries[countC].posX + i] == 1) {
                    drawImageCopy(popupImages[34], centerX + 60, centerY - 66 + dx + i * 27);
                }
            }
            for (int i = entries[countC].flags + flags2[350 + gameState.sceneId]; i < 5; i++) {

                // The parity test is inverted here compared with the cursor2 == 0 rows.
                if (i % 2 != 0) {
                    drawImageSimple(popupImages[55], centerX - 67, centerY - 61 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX - 44, centerY - 56 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX + 3, centerY - 60 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX + 34, centerY - 57 + dx + i * 27);
                    drawImageSimple(popupImages[56], centerX + 46, centerY - 61 + dx + i * 27);
                } else {
                    drawImageSimple(popupImages[56], centerX - 61, centerY - 61 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX - 45, centerY - 56 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX - 13, centerY - 58 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX + 34, centerY - 61 + dx + i * 27);
                    drawImageSimple(popupImages[55], centerX + 52, centerY - 56 + dx + i * 27);
                }
            }
        }
    }

    public final void drawNextArrow() {
        int a = 0;
        int b = 0;
        int c = 0;
        int d = 0;
        int e = 0;
        drawDialog("menu");
        // The arrow animates only on the last line or on even lines. On other lines anim2 holds,
        // so the arrow stops on its current frame.
        if (lineIndex >= itemCount - 1) {
            a = 1;
        } else {
            if (lineIndex % 2 == 0) {
                a = 1;
            } else {
                a = 0;
            }
        }
        if (a == 1) {
            anim2++;
            // anim2 cycles 0 to 3, and the arrow image changes every two ticks. The second image
            // is offset by one pixel.
            if (anim2 > 3) {
                anim2 = 0;
            }
        }
        if (pageIndex == mapInfo.zPos - 2 && (actorList[mapInfo.zPos - 1].id == 4 ||
            actorList[mapInfo.zPos - 1].id == 13 || actorList[mapInfo.zPos - 1].id == 14) ||
            pageIndex <= mapInfo.zPos - 1) {
            if (anim2 < 2) {
                drawImageCopy(uiImages[20], centerX + 100, centerY + 57);
            } else {
                drawImageCopy(uiImages[21], centerX + 101, centerY + 58);
            }
        }
        if (state == 17) {
            // In state 17 the bottom icon is hidden while the value on top is 18, 31, 28 or 24.
            if (peekValue() != 18 && peekValue() != 31 && peekValue() != 28 && peekValue() != 24) {
                drawImageCopy(uiImages[10], 100, 304);
            }
        }
    }

    public final void drawHeader() {

        if (state == 18) {


            // frame holds the text colour for drawWrappedText. Magenta is used for prompts and
            // reset to 0 afterwards.
            frame = packRgb(255, 0, 255);
            drawImageCopy(uiImages[19], screenWidth - 55, 304);
            drawImageCopy(uiImages[18], 5, 303);
            drawWrappedText("指定位置", centerX, 257, 17, 18, 13, 0, 4);
        }
        drawImageCopy(buttonImages[0], 2, 29);

        int i;
        // anim cycles 0 to 6, so the highlight shows image 1 for three ticks and image 2 for four.
        if (anim < 3) {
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
        anim++;
        if (anim > 6) {
            anim = 0;
        }


    }

    public final void drawPopupMenu() {
        setDrawColor(0, 0, 0);
        // The popup frame image is loaded again on every paint.
        Image img = loadImage("popmenu", 20);

        drawImageFrame(img, centerX - 10, 125, 7, 7, 0, 0);
        drawImageFrame(img, centerX - 10, 65, 5, 5, 0, 0);
        drawImageFrame(img, 0, 65, 4, 4, 0, 0);
        drawImageFrame(img, 0, 125, 6, 6, 0, 0);

        if (state != 22) {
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

        if (state == 20 || state == 22 || ((state == 31 || state == 32 || state == 17) && (peekValue() == 20 || peekValue() == 22))) {


            drawImageAlpha(itemImages[1], 3, 90, 200);
            drawImageCopy(itemImages[5], centerX - 54, 180);
            drawImageCopy(itemImages[6], centerX + 2, 180);
            // anim3 0 outlines the left button and 1 the right one with a double rectangle.
            if (anim3 == 0) {
                graphics.setColor(0x00000);
                graphics.drawRect(centerX - 54, 180, 53, 29);
                graphics.drawRect(centerX - 53, 181, 51, 27);
            } else if (anim3 == 1) {
                graphics.setColor(0x00000);
                graphics.drawRect(centerX + 2, 180, 53, 29);
                graphics.drawRect(centerX + 3, 181, 51, 27);

            }

        } else {
            drawImageCopy(itemImages[4], centerX - 55, centerY + 20);
        }

        if ((state == 31 || state == 32)) {
            drawImageCopy(itemImages[7], centerX - 72, 183);
            drawImageFrame(itemImages[7], centerX + 58, 183, 2, 2, 0, 0);
        } else {
            if (state == 31 || state == 32) {

            } else {
                // Here anim is signed, and the same field is used as a cycle counter in
                // drawHeader. A nonzero value steps one unit toward 0 per paint while the left
                // arrow (negative) or right arrow (positive) is drawn shifted by one pixel.
                if (anim < 0) {
                    drawImageCopy(itemImages[8], centerX - 72 - 1, 183);
                    drawImageFrame(itemImages[7], centerX + 58, 183, 2, 2, 0, 0);
                    anim++;
                } else if (anim > 0) {
                    drawImageCopy(itemImages[7], centerX - 72, 183);
                    drawImageFrame(itemImages[8], centerX + 58 + 1, 183, 2, 2, 0, 0);
                    anim--;
                } else {
                    drawImageCopy(itemImages[7], centerX - 72, 183);
                    drawImageFrame(itemImages[7], centerX + 58, 183, 2, 2, 0, 0);
                }
            }
        }
        // A non-negative action shows the item name and its badge, and a negative one shows the
        // empty-slot prompt.
        if (actions[menuIndex] >= 0) {

            frame = 0;

            if (state == 19) {


                drawWrappedText(items[actions[menuIndex]].name, centerX, centerY + 27, 17, 18, 13, 0, 4);
                frame = packRgb(255, 0, 255);
                drawWrappedText("选择物品", centerX, 257, 17, 18, 13, 0, 4);
                frame = 0;
            } else {
                if (state == 20) {
                    frame = packRgb(255, 0, 255);
                    drawWrappedText(items[actions[menuIndex]].name, centerX, 257, 17, 18, 13, 0, 4);
                    frame = 0;
                }
            }
            drawImageSimple(itemBadges[menuIndex], 84, 94);
        } else if (actions[menuIndex] < 0) {
            frame = packRgb(255, 0, 255);
            drawWrappedText("获得的物品", centerX, 257, 17, 18, 13, 0, 4);

            frame = 0;
        }
        if (state == 22 || state == 31 || state == 32 || state == 17) {

            if (anim3 == 1) {
                drawImageClipAlpha(centerX + 2, 180, itemImages[1], 0, 0, 53, 29, 200);

            } else if (anim3 == 0) {
                drawImageClipAlpha(centerX - 54, 180, itemImages[1], 0, 0, 53, 29, 200);

            }
        }
        int a = 0;
        if (state == 22) {


            drawDialog("item");
        }


        if (lineIndex >= itemCount - 1) {
            a = 1;
        } else {
            if (lineIndex % 2 == 0) {
                a = 1;
            } else {
                a = 0;
            }
        }
        if (a == 1) {
            anim2++;
            if (anim2 > 3) {
                anim2 = 0;
            }
        }
        // Unlike drawNextArrow, the page arrow here is shown only in state 22.
        if (pageIndex <= mapInfo.zPos - 1 && state == 22) {

            if (anim2 < 2) {
                drawImageCopy(uiImages[20], centerX + 100, centerY + 57);
            } else {
                drawImageCopy(uiImages[21], centerX + 101, centerY + 58);
            }
        }
    }

    public final void drawConfirmDialog() {
        // countB 0 marks the first paint of this dialog. selectedLine is cleared once and countB
        // is set to 1, so the dialog's owner must reset countB before the next dialog.
        if (countB == 0) {
            selectedLine = -1;
            countB = 1;
        }
        setDrawColor(0, 0, 0);
        drawImageCopy(popupImages[18], centerX - 74, centerY - 38);
        drawImageFrame(popupImages[18], centerX, centerY - 38, 2, 2, 0, 0);
        drawImageFrame(popupImages[18], centerX - 74, centerY, 1, 1, 0, 0);
        drawImageFrame(popupImages[18], centerX, centerY, 3, 3, 0, 0);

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
            int dx = 0;
            int dy = 0;
            drawImageFrameAlpha(0, screenHeight - 20, uiImages[0], 0, screenHeight - 20,
                screenWidth - 0, 20, dx, dy, 0, 0);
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

        // Yes/no labels are drawn for every value except 35, 29 and 4. The selected label (anim3 0
        // for yes, 1 for no) is drawn in red.
        if (peekValue() != 35 && peekValue() != 29 && peekValue() != 4) {

            if (anim3 == 0) {
                drawChars("否".toCharArray(), centerX + 10, centerY + 5, 0, Graphics.TOP | Graphics.LEFT);
                setDrawColor(255, 0, 0);
                drawChars("是".toCharArray(), centerX - 30, centerY + 5, 0xff0000, Graphics.TOP |                            Graphics.LEFT);
                // The colour goes back to black so later drawing does not inherit the red.
                graphics.setColor(0x00000);
            }
            if (anim3 == 1) {

                drawChars("是".toCharArray(), centerX - 30, centerY + 5, 0, Graphics.TOP | Graphics.LEFT);
                setDrawColor(255, 0, 0);
                drawChars("否".toCharArray(), centerX + 10, centerY + 5, 0xff0000, Graphics.TOP |                                Graphics.LEFT);
                setDrawColor(0, 0, 0);
            }


        } else if (peekValue() == 35) {
            if (anim3 == 0) {
                drawChars("否".toCharArray(), centerX + 35, centerY + 5, 0, Graphics.TOP |
                    Graphics.LEFT);
                setDrawColor(255, 0, 0);
                drawChars("是".toCharArray(), centerX + 5, centerY + 5, 0xff0000, Graphics.TOP |
                    Graphics.LEFT);
                setDrawColor(0, 0, 0);
            }
            if (anim3 == 1) {
                drawChars("是".toCharArray(), centerX + 5, centerY + 5, 0, Graphics.TOP |                                Graphics.LEFT);
                setDrawColor(255, 0, 0);
                drawChars("否".toCharArray(), centerX + 35, centerY + 5, 0xff0000, Graphics.TOP |                                Graphics.LEFT);
                setDrawColor(0, 0, 0);

            }
        }
    }


}
