import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws the main menu, the three-page gallery grid and the single-picture view. Nearly
 * every position is an offset from the static centerX and centerY, so layouts follow the screen
 * centre.
 */
public final class GameCanvas extends Canvas implements Runnable {

	public boolean primaryFlag = true;
	public boolean secondaryFlag = false;
	public boolean pendingFlag = false;
	public SaveData saveData = new SaveData();
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	public int menuIndex;
	public int selectedSlot;
	public int gameState;
	public int pageCounter;
	public int modeValue;
	public String[] messages = new String[32];
	public String[] messageBuffer = new String[32];
	public int textLineOffset;
	public Image[] uiImages;
	public Image[] backgroundTiles;
	public Image[] menuImages;
	public Image[] galleryImages;
	public Image pictureImage;
	public int galleryPage;
	public int galleryScroll;
	public int galleryRowOffset;
	public int blinkCounter;
	public int menuScroll;
	public int leftArrowFrame;
	public int menuFrame;
	public int rightArrowFrame;

	public final void drawMainMenu() {
		// In state 40 the scrolling background is neither drawn nor advanced.
		if (gameState != 40) {
			// scrolling diagonal tile background
			int rowShift = -2;
			for (int row = 0; row < 20; row++) {
				for (int col = 0; col < 4; col++) {
					// rowShift starts at -2 and drops by one after each odd row, so each pair of
					// rows is pulled back by one tile width (163). Row 0 starts at -326, row 1 at
					// 85 - 326 = -241, and row 2 at 170 - 489 = -319.
					drawImageSimple(backgroundTiles[0], col * 163 + row * 85 + menuScroll + 163 * rowShift, row * 16);
				}
				if (row % 2 == 1) {
					rowShift--;
				}
			}
			// menuScroll runs 0, 2, ... 160, 162 and then returns to 0. Wrapping at one tile width
			// keeps the repeating pattern continuous.
			if (menuScroll + 2 > 162) {
				menuScroll = 0;
			} else {
				menuScroll += 2;
			}
		}
		Image panel = loadImage("mainmenu", 1);
		Image corner = loadImage("mainmenu", 18);
		int width = panel.getWidth();
		int height = panel.getHeight();
		// The first copy ends at centerY, and the second below starts at centerY - 1, so the two
		// halves overlap by one pixel row.
		drawImageCopy(panel, centerX - width / 2, centerY - height);
		drawImageFrame(panel, centerX - width / 2, centerY - 1, 0, menuFrame, 0, 0);
		drawImageSimple(corner, centerX + width / 2 - 105, centerY + height - 45);
		drawImageCopy(menuImages[0], centerX - 66, centerY - 120);
		drawImageSimple(menuImages[50], centerX - 42, centerY - 73);
		for (int item = 0; item < 2; item++) {
			// Entries are 36 px apart. The third entry uses images 61 and 62 instead of 51 + 2 and
			// 53 + 2, so menuIndex is expected to be in 0..2.
			drawImageSimple(menuImages[item + 51], centerX - 52, centerY - 27 + item * 36);
		}
		drawImageSimple(menuImages[61], centerX - 52, centerY - 27 + 72);
		// highlighted entry
		if (menuIndex < 2) {
			drawImageSimple(menuImages[menuIndex + 53], centerX - 52, centerY - 27 + menuIndex * 36);
		} else {
			drawImageSimple(menuImages[62], centerX - 52, centerY - 27 + 72);
		}
		drawImageCopy(menuImages[1], centerX - 52, centerY - 37 + menuIndex * 36);
		drawImageFrame(menuImages[1], centerX - 52, centerY - 8 + menuIndex * 36, 1, 1, 0, 0);
		drawImageCopy(menuImages[32], centerX + 21, centerY + 73);
	}

	public final void drawPageSelect() {
		Object pending = null;
		galleryRowOffset = -2;
		// This is the same background as drawMainMenu, but it has its own scroll and row-shift
		// fields. Each screen keeps its own phase.
		for (int row = 0; row < 20; row++) {
			for (int col = 0; col < 4; col++) {
				drawImageSimple(backgroundTiles[0], col * 163 + row * 85 + galleryScroll + 163 * galleryRowOffset, row * 16);
			}
			if (row % 2 != 0) {
				galleryRowOffset--;
			}
		}
		if (galleryScroll + 2 > 162) {
			galleryScroll = 0;
		} else {
			galleryScroll += 2;
		}
		drawImageCopy(galleryImages[0], centerX - 92, centerY - 130);
		drawImageFrame(galleryImages[0], centerX, centerY - 130, 2, 2, 0, 0);
		drawImageFrame(galleryImages[0], centerX - 92, centerY, 1, 1, 0, 0);
		drawImageFrame(galleryImages[0], centerX, centerY, 3, 3, 0, 0);
		drawImageCopy(galleryImages[1], centerX - 49, centerY - 114);
		drawImageCopy(galleryImages[2], centerX - 83, centerY - 88);
		setDrawColor(255, 199, 246);
		// highlight of the selected cell in the 3x4 grid
		if (selectedSlot < 3) {
			fillRectangle(centerX - 82 + selectedSlot * 55, centerY - 87, 54, 44);
		} else if (selectedSlot < 6) {
			fillRectangle(centerX - 82 + (selectedSlot - 3) * 55, centerY - 42, 54, 44);
		} else if (selectedSlot < 9) {
			fillRectangle(centerX - 82 + (selectedSlot - 6) * 55, centerY + 3, 54, 44);
		} else {
			fillRectangle(centerX - 82 + (selectedSlot - 9) * 55, centerY + 48, 54, 44);
		}
		int cellX = 0;
		int cellY = 0;
		int lockX = 0;
		int lockY = 0;
		int digitX = 0;
		int digitY = 0;
		for (int slotRow = 0; slotRow < 4; slotRow++) {
			for (int slotCol = 0; slotCol < 3; slotCol++) {
				// galleryState is indexed by galleryPage * 12 + cell, and -1 marks a locked
				// picture. Page 2, cell 11 reads entry 35, so three pages need at least 36
				// entries.
				if (saveData.galleryState[galleryPage * 12 + slotRow * 3 + slotCol] == -1) {
					// locked slot: lock icon plus its number
					drawImageCopy(galleryImages[39], centerX - 62 + slotCol * 55 + 0, centerY - 58 + slotRow * 45 + 0);
					// The image indices treat galleryImages[40 + d] as digit d, so a locked cell
					// shows its picture number galleryPage * 12 + cell + 1. For example, page 1,
					// cell 8 is number 21, drawn as images 42 and 41. Each branch hard-codes which
					// tens digit applies on which page.
					if (galleryPage == 0 && slotRow * 3 + slotCol < 9) {
						drawImageCopy(galleryImages[slotRow * 3 + slotCol + 41], centerX - 43 + slotCol * 55 + 0, centerY - 58 + slotRow * 45 + 0);
					} else if (galleryPage == 0 && slotRow * 3 + slotCol > 8) {
						drawImageCopy(galleryImages[41], centerX - 43 + slotCol * 55 + 0, centerY - 58 + slotRow * 45 + 0);
						drawImageCopy(galleryImages[slotRow * 3 + slotCol + 31], centerX - 36 + slotCol * 55 + 0, centerY - 58 + slotRow * 45 + 0);
					} else if (galleryPage == 1 && slotRow * 3 + slotCol < 7) {
						drawImageCopy(galleryImages[41], centerX - 43 + slotCol * 55 + 0, centerY - 58 + slotRow * 45 + 0);
						drawImageCopy(galleryImages[slotRow * 3 + slotCol + 43], centerX - 36 + slotCol * 55 + 0, centerY - 58 + slotRow * 45 + 0);
					} else if (galleryPage == 1 && slotRow * 3 + slotCol > 6) {
						drawImageCopy(galleryImages[42], centerX - 43 + slotCol * 55 + 0, centerY - 58 + slotRow * 45 + 0);
						drawImageCopy(galleryImages[slotRow * 3 + slotCol + 33], centerX - 36 + slotCol * 55 + 0, centerY - 58 + slotRow * 45 + 0);
					} else if (galleryPage == 2 && slotRow * 3 + slotCol < 5) {
						drawImageCopy(galleryImages[42], centerX - 43 + slotCol * 55 + 0, centerY - 58 + slotRow * 45 + 0);
						drawImageCopy(galleryImages[slotRow * 3 + slotCol + 45], centerX - 36 + slotCol * 55 + 0, centerY - 58 + slotRow * 45 + 0);
					} else if (galleryPage == 2 && slotRow * 3 + slotCol > 4) {
						drawImageCopy(galleryImages[43], centerX - 43 + slotCol * 55 + 0, centerY - 58 + slotRow * 45 + 0);
						drawImageCopy(galleryImages[slotRow * 3 + slotCol + 35], centerX - 36 + slotCol * 55 + 0, centerY - 58 + slotRow * 45 + 0);
					}
				} else {
					// Thumbnails start at galleryImages[3], after the frame and header images.
					// Page 2, cell 11 uses image 38, just before the lock icon at 39.
					drawImageSimple(galleryImages[galleryPage * 12 + slotRow * 3 + slotCol + 3], centerX - 77 + slotCol * 55, centerY - 84 + slotRow * 45);
				}
			}
		}
		setDrawColor(0, 0, 0);
		drawChars(new StringBuffer(String.valueOf(galleryPage + 1)).append("/ 3").toString().toCharArray(), centerX, centerY + 97, 0, 17);
		drawImageCopy(uiImages[19], centerX + 40, centerY + 110);
		drawImageCopy(menuImages[60], centerX - 80, centerY + 110);
		drawImageFrame(menuImages[31], centerX - 25, centerY + 101, 0, leftArrowFrame, 0, 0);
		drawImageFrame(menuImages[31], centerX + 15, centerY + 99, 0, rightArrowFrame, 0, 0);
	}

	public final void drawPageTitle() {
		String[] titles = new String[6];
		Object pending = null;
		setDrawColor(0, 0, 0);
		pageCounter = 0;
		drawImageSimple(pictureImage, 0, 30);
		drawImageCopy(uiImages[0], 0, 0);
		drawImageSimple(galleryImages[50], centerX - 110, 6);
		drawImageCopy(menuImages[31], centerX + 58 - 5, centerY - 150);
		// This is the same 1-based picture number used for the gallery cells.
		char[] counter = new StringBuffer(String.valueOf(galleryPage * 12 + selectedSlot + 1)).append("/ 35").toString().toCharArray();
		// Two-digit numbers start 3 px further left than one-digit numbers.
		if (galleryPage * 12 + selectedSlot + 1 < 10) {
			drawChars(counter, centerX + 70 - 5, centerY - 152, 0, 20);
		} else {
			drawChars(counter, centerX + 67 - 5, centerY - 152, 0, 20);
		}
		drawImageFrame(menuImages[31], centerX + 104 + 5, centerY - 150, 2, 2, 0, 0);
		drawImageCopy(uiImages[19], centerX + 80, screenHeight - 16);
		// The hint appears only while the text is scrolled to its first line.
		if (galleryPage * 12 + selectedSlot + 1 == 40 && textLineOffset == 0) {
			// blinking hint
			if (blinkCounter < 2) {
				drawImageCopy(uiImages[20], centerX + 100, centerY + 57);
			} else {
				drawImageCopy(uiImages[21], centerX + 101, centerY + 58);
			}
			if (++blinkCounter > 3) {
				blinkCounter = 0;
			}
		}
		int lineX = 0;
		int lineY = 0;
		int lineWidth = 0;
		int lineCount = 0;
		if (galleryPage * 12 + selectedSlot + 1 == 1) {
			titles[0] = "\u5b87\u6d69\u7684\u5b88\u62a4\u5929\u4f7f";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 2) {
			titles[0] = "\u5929\u4f7f\u7684\u5b88\u62a4";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 3) {
			titles[0] = "\u5929\u4f7f\u7684\u753b\u50cf";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 4) {
			titles[0] = "\u5c11\u5973\u7684\u773c\u6cea";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 5) {
			titles[0] = "\u75c5\u5371\u7684\u7236\u4eb2";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 6) {
			titles[0] = "\u6c38\u8fdc\u7684\u5b88\u62a4\u5929\u4f7f";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 7) {
			titles[0] = "\u91ce\u86ee\u7684\u5973\u5b69";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 8) {
			titles[0] = "\u7b2c\u4e00\u4e2a\u670b\u53cb";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 9) {
			titles[0] = "\u62d0\u6756\u5723\u5973";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 10) {
			titles[0] = "\u770b\u4e66\u7684\u51b0\u7f8e\u4eba";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 11) {
			titles[0] = "\u53ef\u6015\u7684\u590f\u6b23\u840c";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 12) {
			titles[0] = "\u7f8e\u4e3d\u7684\u8001\u5e08";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 13) {
			titles[0] = "\u610f\u5916\u7684\u63a5\u89e6";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 14) {
			titles[0] = "\u4fdd\u62a4\u6700\u91cd\u8981\u7684\u4eba";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 15) {
			titles[0] = "\u7231\u60c5\u4e0e\u53cb\u60c5\u4e4b\u95f4";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 16) {
			titles[0] = "\u5145\u6ee1\u7231\u5fc3\u7684\u827e\u7433";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 17) {
			titles[0] = "\u51b0\u5c71\u878d\u5316\u7684\u667a\u7231";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 18) {
			titles[0] = "\u968f\u4e50\u821e\u52a8\u7684\u6b23\u840c";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 19) {
			titles[0] = "\u61f5\u61c2\u7684\u521d\u604b";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 20) {
			titles[0] = "\u5b64\u5355\u7684\u667a\u7231";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 21) {
			titles[0] = "\u6b23\u840c\u7684\u5b88\u62a4";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 22) {
			titles[0] = "\u56de\u5fc6\u4e2d\u7684\u96e8\u5929";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 23) {
			titles[0] = "\u4eb2\u543b\u6700\u5584\u826f\u7684\u5973\u5b69";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 24) {
			titles[0] = "\u6e38\u4e50\u573a\u7684\u5929\u4f7f";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 25) {
			titles[0] = "\u72ec\u81ea\u7b49\u5f85\u7684\u6b23\u840c";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 26) {
			titles[0] = "\u4e00\u76f4\u5c31\u5728\u8eab\u8fb9";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 27) {
			titles[0] = "\u5b87\u6d69\u7684\u5929\u4f7f";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 28) {
			titles[0] = "\u7edd\u671b\u4e2d\u7684\u667a\u7231";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 29) {
			titles[0] = "\u4eb2\u543b\u6700\u5b64\u5355\u7684\u5973\u5b69";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 30) {
			titles[0] = "\u75db\u54ed\u7684\u5b87\u6d69";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 31) {
			titles[0] = "\u8bd7\u598d\u7684\u5b88\u62a4";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 32) {
			titles[0] = "10\u5e74\u540e\u7684\u544a\u767d";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 33) {
			titles[0] = "\u5584\u826f\u7684\u827e\u7433\u5584\u826f\u7684\u5b87\u6d69";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 34) {
			titles[0] = "\u5c11\u5973\u7684\u5fae\u7b11";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 35) {
			titles[0] = "\u5b87\u6d69\u548c\u4ed6\u7684\u5b88\u62a4\u5929\u4f7f";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		} else if (galleryPage * 12 + selectedSlot + 1 == 36) {
			titles[0] = "\u521d\u604b\u7684\u544a\u767d";
			titles[1] = "";
			titles[2] = "";
			titles[3] = "";
		}
		// three visible lines starting at the scroll offset
		for (int line = textLineOffset; line < textLineOffset + 3; line++) {
			drawWrappedText(titles[line], centerX, centerY + 80 + (line - textLineOffset) * 17 + 15, 17, 18, 13, 0, 4);
		}
	}
}
