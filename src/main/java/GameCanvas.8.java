import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

	public boolean running = true;
	public boolean paused = false;
	public boolean busy = false;
	public boolean needsRepaint = true;
	public boolean keyBlocked = false;
	public boolean finished = false;
	public GirlMidlet midlet;
	public long startTime;
	public long currentTime;
	// 1 while a sound is playing, 0 after it was stopped
	public int soundState;
	public int currentSound;
	public SaveData progress = new SaveData();
	public static int screenWidth;
	public static int screenHeight;
	public String message;
	public int dialogType;
	public int choice;
	public int menuIndex;
	public int listOffset;
	public int state;
	public Image[] baseImages = new Image[13];
	public Image[] extraImages = new Image[5];
	public int stageOffset;
	public int stage;
	public int frameCounter;
	public int subIndex;
	public int lineCount;
	public String[] lines = new String[32];
	public int scrollLine;
	public ScriptState scriptState = new ScriptState();
	public Image[] uiImages;
	public Image[] mainMenuImages;
	public Image[] popMenuImages;
	public Image[] galleryImages;
	public int cursor;
	public int tutorialPage;
	public int introState;
	public int column;
	public int row;
	public int[] stateStack;
	public int stackSize;
	public int[] itemSlots;
	public int resumed;
	public Graphics graphics;
	public static final String[] SOUND_NAMES_ARRAY;
	// 0 = MIDI, anything else = WAV
	public byte[] soundTypes;
	public Player player;

	// ---- key handling ---------------------------------------------------

	public final void handleKeyMenu(int key) {
		if (key == -7) {
			this.state = 4;
			popValue();
			this.introState = 0;
			playSound(this.currentSound, true);
		} else if (key == -5 || key == '5') {
			pushValue();
			if (this.menuIndex == 0) {
				this.listOffset = 0;
				this.cursor = 0;
				loadSettings();
				loadImages("gallery", this.galleryImages, 51);
				this.popMenuImages[60] = loadImage("popmenu", 60);
				this.state = 37;
				playSound(10, true);
			} else if (this.menuIndex == 1) {
				for (int i = 20; i <= 22; i++) {
					this.popMenuImages[i] = loadImage("popmenu", i);
				}
				for (int i = 35; i <= 39; i++) {
					this.popMenuImages[i] = loadImage("popmenu", i);
				}
				this.popMenuImages[59] = loadImage("popmenu", 59);
				this.cursor = 0;
				this.column = 0;
				this.row = 0;
				this.listOffset = 0;
				this.state = 33;
			} else if (this.menuIndex == 2) {
				for (int i = 0; i <= 3; i++) {
					this.popMenuImages[i] = loadImage("popmenu", i);
				}
				for (int i = 41; i <= 49; i++) {
					this.popMenuImages[i] = loadImage("popmenu", i);
				}
				this.introState = 0;
				this.stage = 0;
				this.stageOffset = 1;
				this.subIndex = 0;
				pushValue();
				this.popMenuImages[12] = loadImage("popmenu", 12);
				this.popMenuImages[19] = loadImage("popmenu", 19);
				if (this.stage < 2) {
					this.uiImages[20] = loadImage("ui", 20);
					this.uiImages[21] = loadImage("ui", 21);
				}
				this.column = 0;
				this.row = 0;
				this.tutorialPage = 1;
				this.state = 7;
			}
			// Loaded for every entry, whichever menuIndex was chosen.
			this.popMenuImages[31] = loadImage("popmenu", 31);
			this.uiImages[19] = loadImage("ui", 19);
		} else if (key == -2 || key == '8') {
			// menuIndex wraps between 0 and 2 in both directions.
			if (++this.menuIndex > 2) {
				this.menuIndex = 0;
			}
		} else if (key == -1 || key == '2') {
			if (--this.menuIndex < 0) {
				this.menuIndex = 2;
			}
		}
	}

	public final void handleKeyGame(int key) {
		if (key == -7) {
			// soft key: return to the previous state
			if (this.menuIndex < 2 && this.stackSize >= 3 && this.stateStack[this.stackSize - 3] != 13
					&& this.stateStack[this.stackSize - 3] != 17 && this.stateStack[this.stackSize - 3] != 14) {
				this.introState = 0;
			}
			if (this.stackSize >= 3 && this.stateStack[this.stackSize - 3] == 13) {
				paintScene();
				drawStoryHints();
			} else if (this.stackSize >= 3 && this.stateStack[this.stackSize - 3] == 14) {
				drawBottomBar();
			} else if (this.stackSize >= 2 && this.stateStack[this.stackSize - 2] == 4) {
				drawScrollingMenu();
			} else if (this.stackSize >= 3 && this.stateStack[this.stackSize - 3] == 17) {
				paintScene();
				drawNextArrow();
			}
			// The state is restored from the stack before the pop. Returning to state 4 restarts
			// that screen's sound.
			this.state = peekValue();
			if (this.state == 4) {
				playSound(this.currentSound, true);
			}
			popValue();
			this.tutorialPage = 280;
			return;
		}

		// Pages go 1 at row 0, then 2, 3, 4 for columns 0, 10, 20 of row 1, then 5, 6, 7 along row
		// 2. cursorNow selects one of three walks; the menu sets stage 0 and stageOffset 1, giving
		// cursorNow 1. In that walk page 7 is row 3, column 0 instead of row 2, column 20.
		if (key == -5 || key == -4 || key == '5' || key == '6') {
			// step forward through the tutorial pages
			int cursorNow = this.stage + this.stageOffset;
			if (cursorNow == 0) {
				if (this.row == 0) {
					this.row++;
					this.column = 0;
					this.tutorialPage = 2;
				} else if (this.row == 1) {
					if (this.column == 0) {
						this.column = 10;
						this.tutorialPage = 3;
					} else if (this.column == 10) {
						this.column = 20;
						this.tutorialPage = 4;
					} else if (this.column == 20) {
						this.row++;
						this.column = 0;
						this.tutorialPage = 5;
					}
				} else if (this.row == 2) {
					if (this.column == 0) {
						this.column = 10;
						this.tutorialPage = 6;
					} else if (this.column == 10) {
						this.column = 20;
						this.tutorialPage = 7;
					}
				}
			} else if (cursorNow == 1) {
				if (this.row == 0) {
					this.row++;
					this.column = 0;
					this.tutorialPage = 2;
				} else if (this.row == 1) {
					if (this.column == 0) {
						this.column = 10;
						this.tutorialPage = 3;
					} else if (this.column == 10) {
						this.column = 20;
						this.tutorialPage = 4;
					} else if (this.column == 20) {
						this.row++;
						this.column = 0;
						this.tutorialPage = 5;
					}
				} else if (this.row == 2) {
					if (this.column == 0) {
						this.column = 10;
						this.tutorialPage = 6;
					} else if (this.column == 10) {
						this.row++;
						this.column = 0;
						this.tutorialPage = 7;
					}
				}
			} else if (cursorNow == 2) {
				if (this.column == 0) {
					this.column = 10;
					this.tutorialPage = 3;
				} else if (this.column == 10) {
					this.column = 20;
					this.tutorialPage = 4;
				} else if (this.column == 20) {
					this.row++;
					this.column = 0;
					this.tutorialPage = 5;
				}
			}
		} else if (key == -3 || key == '4') {
			// step back through the tutorial pages
			int cursorNow = this.stage + this.stageOffset;
			if (cursorNow == 0) {
				if (this.row == 1) {
					if (this.column == 0) {
						this.row--;
						this.tutorialPage = 1;
					} else if (this.column == 10) {
						this.column = 0;
						this.tutorialPage = 2;
					} else if (this.column == 20) {
						this.column = 10;
						this.tutorialPage = 3;
					}
				} else if (this.row == 2) {
					if (this.column == 0) {
						this.row--;
						this.column = 20;
						this.tutorialPage = 4;
					} else if (this.column == 10) {
						this.column = 0;
						this.tutorialPage = 5;
					} else if (this.column == 20) {
						this.column = 10;
						this.tutorialPage = 6;
					}
				}
			} else if (cursorNow == 1) {
				if (this.row == 1) {
					if (this.column == 0) {
						this.row--;
						this.tutorialPage = 1;
					} else if (this.column == 10) {
						this.column = 0;
						this.tutorialPage = 2;
					} else if (this.column == 20) {
						this.column = 10;
						this.tutorialPage = 3;
					}
				} else if (this.row == 2) {
					if (this.column == 0) {
						this.row--;
						this.column = 20;
						this.tutorialPage = 4;
					} else if (this.column == 10) {
						this.column = 0;
						this.tutorialPage = 5;
					}
				} else if (this.row == 3) {
					if (this.column == 0) {
						this.row--;
						this.column = 10;
						this.tutorialPage = 6;
					}
				}
			} else if (cursorNow == 2) {
				if (this.column == 0) {
					this.row--;
					this.column = 20;
					this.tutorialPage = 4;
				} else if (this.column == 10) {
					this.column = 0;
					this.tutorialPage = 5;
				} else if (this.column == 20) {
					this.column = 10;
					this.tutorialPage = 6;
				}
			}
		}
	}

	public final void handleKeyIntro(int key) {
		if (key == -1 || key == '2') {
			return;
		} else if (key == -2 || key == '8') {
			return;
		} else if (key == -5 || key == '5') {
			// Only the first select while introState is 0 plays the sound; later presses do
			// nothing until introState is reset.
			if (this.introState == 0) {
				playSound(48, false);
				this.introState = 1;
				this.column = 5;
			}
		}
	}

	public final void handleOptionKeys(int key) {
		if (key == -3 || key == '4' || key == -4 || key == '6') {
			// choice toggles between 0 and 1 for left and right keys.
			this.choice = (this.choice + 1) % 2;
			return;
		}
		if (key == -5) {
			if (this.choice == 0) {
				this.resumed = 1;
				// After the pop, peekValue shows the entry beneath the restored state; 13 there
				// means the story screen is being resumed.
				this.state = peekValue();
				popValue();
				if (peekValue() == 13) {
					drawStoryHints();
					runScript2();
				}
			} else {
				if (peekValue() == 13) {
					resetState();
					loadImages("mainmenu", this.mainMenuImages, 19);
				}
				this.state = 4;
			}
		}
	}

	public final void handleKeyPause(int key) {
		if (key == -3 || key == '4' || key == -4 || key == '6') {
			this.choice = (this.choice + 1) % 2;
			return;
		}
		if (key == -5 || key == '5') {
			// dialogType 0 with choice 0 goes to 44 and resets the scroll. Any other dialog with
			// choice 0 goes to 47. choice 1 or the soft key leads to 42.
			if (this.dialogType == 0) {
				if (this.choice == 0) {
					this.choice = 0;
					this.scrollLine = 0;
					this.state = 44;
				} else {
					this.state = 42;
				}
			} else {
				if (this.choice == 0) {
					this.choice = 0;
					this.state = 47;
				} else {
					this.state = 42;
				}
			}
		} else if (key == -7) {
			this.state = 42;
		}
	}

	public final void handleKeyConfirm(int key) {
		if (key == -5 || key == -7 || key == '5') {
			this.choice = 0;
			this.scrollLine = 0;
			this.state = 42;
		}
	}

	// ---- rendering primitives -------------------------------------------

	public final void setDrawColor(int red, int green, int blue) {
		this.graphics.setColor(red, green, blue);
	}

	public final void fillRectangle(int x, int y, int w, int h) {
		this.graphics.fillRect(x, y, w, h);
	}

	public final void drawImageSimple(Image image, int x, int y) {
		int iw = image.getWidth();
		int ih = image.getHeight();
		// Anchor 20 is TOP | LEFT, so x and y give the image's top-left corner.
		this.graphics.drawRegion(image, 0, 0, iw, ih, 0, x, y, 20);
	}

	public final void drawImageCopy(Image src, int x, int y) {
		this.graphics.drawRegion(src, 0, 0, src.getWidth(), src.getHeight(), 0, x, y, 20);
	}

	// replaces the alpha of every non-transparent pixel with a level chosen from 0..99
	public final Image createAlphaImage(Image src, int alpha) {
		int[] data = new int[src.getWidth() * src.getHeight()];
		src.getRGB(data, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		int tint = 0;
		if (alpha < 20) {
			tint = 63;
		} else if (alpha < 40) {
			tint = 111;
		} else if (alpha < 60) {
			tint = 159;
		} else if (alpha < 80) {
			tint = 191;
		} else if (alpha < 100) {
			tint = 223;
		}
		for (int i = 0; i < data.length; i++) {
			// The mask keeps the top byte, the alpha. With alpha 50, 0xFF336699 becomes 0x9F336699
			// and keeps its RGB.
			if ((data[i] & -16777216) != 0) {
				int q = data[i] & 16777215;
				data[i] = (tint << 24) | q;
			}
		}
		Image result = Image.createRGBImage(data, src.getWidth(), src.getHeight(), true);
		return result;
	}

	public final void drawImageAlpha(Image src, int x, int y, int alpha) {
		Image alphaed = createAlphaImage(src, alpha);
		this.drawImageSimple(alphaed, x, y);
	}

	public final void drawImageRegion(Image image, int x, int y, int alpha) {
		int iw = image.getWidth();
		int ih = image.getHeight();
		this.graphics.drawRegion(image, 0, 0, iw, ih, 0, x, y, 20);
	}

	public final void drawImageClip(int x, int y, Image image, int srcX, int srcY, int w, int h) {
		// Anchor 0 is treated as TOP | LEFT, matching the other draw helpers.
		this.graphics.drawRegion(image, srcX, srcY, w, h, 0, x, y, 0);
	}

	public final void drawImageClipAlpha(int x, int y, Image image, int srcX, int srcY, int w, int h, int alpha) {
		Image alphaed = createAlphaImage(image, alpha);
		this.graphics.drawRegion(alphaed, srcX, srcY, w, h, 0, x, y, 20);
	}

	public final void drawImageFrame(Image image, int x, int y, int frame, int transform, int width, int height) {
		// A slot whose image failed to load stays null; skip it rather than draw.
		if (image == null) {
			return;
		}
		int iw = image.getWidth();
		int ih = image.getHeight();
		this.drawImageFrameAlpha(x, y, image, 0, 0, iw, ih, frame, transform, width, height);
	}

	public final void drawImageFrameAlpha(int x, int y, Image image, int srcX, int srcY, int w, int h, int alpha,
			int transform, int width, int height) {
		this.graphics.drawRegion(image, srcX, srcY, w, h, transform, x, y, 20);
	}

	/**
	 * Each component must be 0-255 or it spills into the next one. For example, 255, 128, 0 gives
	 * 0xFF8000.
	 */
	public final int packRgb(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}

	// ---- text wrapping --------------------------------------------------

	public final void drawWrappedText(String str, int x, int y, int anchor, int lineHeight, int wrapWidth, int skipLines, int maxLines) {
		if (str == null) {
			return;
		}
		int pos = 0;
		int bytesPerLine = 0;
		int line = 0;
		// The width grows by 2 per pass, so an odd wrapWidth yields the largest even count below
		// it. With wrapWidth 5 each line holds 4 characters.
		while (true) {
			if (pos < str.length()) {
				if (pos + bytesPerLine < str.length()) {
					bytesPerLine += 2;
					if (bytesPerLine > wrapWidth) {
						bytesPerLine -= 2;
					} else if (bytesPerLine != wrapWidth) {
						continue;
					}
				} else if (++bytesPerLine < wrapWidth) {
					continue;
				}
			}
			String toDraw;
			// Fewer than wrapWidth characters remain, so the rest of the string is drawn whatever
			// bytesPerLine reached. With length 10 and wrapWidth 4 the chunks are 0-4, 4-8 and
			// 8-10.
			if (str.length() - wrapWidth < pos) {
				toDraw = str.substring(pos);
			} else {
				toDraw = str.substring(pos, pos + bytesPerLine);
			}
			if (line >= skipLines) {
				this.graphics.drawString(toDraw, x, y + lineHeight * (line - skipLines), anchor);
			}
			line++;
			// This returns only after the line with index skipLines + maxLines, so up to maxLines
			// + 1 lines can be drawn.
			if (line > skipLines + maxLines) {
				return;
			}
			pos += bytesPerLine;
			bytesPerLine = 0;
			if (pos >= str.length()) {
				return;
			}
		}
	}

	/**
	 * Same wrapping as drawWrappedText but over a char array, which must not be null. Each drawn
	 * line builds a new String from the whole array.
	 */
	public final void drawWrappedChars(char[] ch, int x, int y, int anchor, int lineHeight, int wrapWidth, int skipLines, int maxLines) {
		int pos = 0;
		int bytesPerLine = 0;
		int line = 0;
		while (true) {
			if (pos < ch.length) {
				if (pos + bytesPerLine < ch.length) {
					bytesPerLine += 2;
					if (bytesPerLine > wrapWidth) {
						bytesPerLine -= 2;
					} else if (bytesPerLine != wrapWidth) {
						continue;
					}
				} else if (++bytesPerLine < wrapWidth) {
					continue;
				}
			}
			String toDraw;
			if (ch.length - wrapWidth < pos) {
				toDraw = new String(ch).substring(pos);
			} else {
				toDraw = new String(ch).substring(pos, pos + bytesPerLine);
			}
			if (line >= skipLines) {
				this.graphics.drawString(toDraw, x, y + lineHeight * (line - skipLines), anchor);
			}
			line++;
			if (line > skipLines + maxLines) {
				return;
			}
			pos += bytesPerLine;
			bytesPerLine = 0;
			if (pos >= ch.length) {
				return;
			}
		}
	}

	public final void drawTextLeft(String str, int flags, int x, int y) {
		if (str == null) {
			return;
		}
		this.graphics.drawString(str, x, y, 0);
	}

	public final void drawTextAt(String str, int x, int y, int anchor) {
		if (str == null) {
			return;
		}
		this.graphics.drawString(str, x, y, anchor);
	}

	// ---- audio ----------------------------------------------------------

	public final void playSound(int sound, boolean loop) {
		// progress.mode 0 means sound is off: any playing sound is stopped and nothing starts.
		if (this.progress.mode == 0) {
			this.stopSound();
			return;
		}
		int mapped = remapEffect(sound);
		// The previous player is released first, so only one Player exists at a time and a fresh
		// one is built below.
		this.stopSound();
		this.currentSound = mapped;
		String ext = "";
		String mime = "";
		if (this.soundTypes[mapped] == 0) {
			ext = ".mid";
			mime = "audio/midi";
		} else {
			ext = ".wav";
			mime = "audio/x-wav";
		}
		try {
			// The resource name is /sound/ plus the name at the remapped index plus .mid or .wav,
			// chosen by soundTypes.
			if (this.player == null && ext != "" && mime != "") {
				String resName = new StringBuffer("/sound/").append(SOUND_NAMES_ARRAY[this.currentSound]).append(ext).toString();
				InputStream is = resName.getClass().getResourceAsStream(resName);
				this.player = Manager.createPlayer(is, mime);
			}
			this.player.prefetch();
			if (this.player != null) {
				if (loop) {
					// A loop count of -1 repeats until stopped.
					this.player.setLoopCount(-1);
				} else {
					this.player.setLoopCount(1);
				}
				this.player.start();
			}
		} catch (Exception ex) {}
		this.soundState = 1;
	}

	public final void stopSound() {
		// stop, deallocate and close free the device player. Clearing the field lets playSound
		// create the next one.
		try {
			if (this.player != null) {
				this.player.stop();
				this.player.deallocate();
				this.player.close();
				this.player = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// soundState becomes 0 even if releasing the player threw.
		this.soundState = 0;
	}

	// ---- persistence ----------------------------------------------------

	public final void initSaveData() {
		try {
			// If itemback.sav already holds a record, it is overwritten with the current
			// itemSlots; otherwise secret.cfg is loaded or created with defaults.
			RecordStore rs = RecordStore.openRecordStore("itemback.sav", true);
			if (rs.getNumRecords() > 0) {
				writeSlots();
			} else {
				loadSettings();
			}
			rs.closeRecordStore();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void writeSlots() {
		try {
			RecordStore rs = RecordStore.openRecordStore("itemback.sav", true);
			// 20 slots at 4 bytes each give an 80-byte record.
			byte[] record = new byte[80];
			for (int i = 0; i < 20; i++) {
				writeInt(record, i * 4, this.itemSlots[i]);
			}
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, record, 0, record.length);
			} else {
				rs.addRecord(record, 0, record.length);
			}
			rs.closeRecordStore();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void loadSettings() {
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			rs = RecordStore.openRecordStore("secret.cfg", true);
			if (rs.getNumRecords() > 0) {
				bais = new ByteArrayInputStream(rs.getRecord(1));
				dis = new DataInputStream(bais);
				// The record is copied whole into a byte array and fields are read from it by
				// offset, starting at 4.
				byte[] record = new byte[dis.available()];
				dis.read(record, 0, dis.available());
				// Each field is cleared before it is read, so if readInt throws, the fields not
				// yet read stay 0 and the slots stay -1.
				this.progress.chapter = 0;
				this.progress.gold = 0;
				this.progress.hours = 0;
				this.progress.kills = 0;
				this.progress.steps = 0;
				this.progress.score = 0;
				this.progress.timer = 0;
				this.progress.flag1 = 0;
				this.progress.chapter = readInt(record, 4);
				this.progress.gold = readInt(record, 8);
				this.progress.hours = readInt(record, 12);
				this.progress.kills = readInt(record, 16);
				this.progress.steps = readInt(record, 20);
				this.progress.score = readInt(record, 24);
				this.progress.timer = readInt(record, 28);
				this.progress.flag1 = readInt(record, 32);
				for (int i = 0; i < 36; i++) {
					this.progress.slots[i] = -1;
					this.progress.slots[i] = readInt(record, 36 + i * 4);
				}
				for (int i = 0; i < 20; i++) {
					this.progress.flags[i] = 0;
					this.progress.flags[i] = readInt(record, 176 + i * 4);
				}
				dis.close();
				bais.close();
				rs.closeRecordStore();
			} else {
				// no saved settings yet: start with defaults and store them
				this.progress.mode = 3;
				this.progress.chapter = 1;
				this.progress.gold = 50;
				this.progress.timer = 0;
				this.progress.score = 0;
				this.progress.flag1 = 0;
				for (int i = 0; i < 36; i++) {
					this.progress.slots[i] = -1;
				}
				for (int i = 0; i < 20; i++) {
					this.progress.flags[i] = 0;
				}
				this.progress.flags[0] = 1;
				saveSettings();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void saveSettings() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("secret.cfg", true);
			// Record layout: mode at offset 0, then chapter, gold, hours, kills, steps, score,
			// timer and flag1 at offsets 4 to 32. These are followed by the slots from 36 and the
			// flags from 176. loadSettings reads with the same offsets, so both methods must
			// change together.
			byte[] record = new byte[260];
			writeInt(record, 0, this.progress.mode);
			writeInt(record, 4, this.progress.chapter);
			writeInt(record, 8, this.progress.gold);
			writeInt(record, 12, this.progress.hours);
			writeInt(record, 16, this.progress.kills);
			writeInt(record, 20, this.progress.steps);
			writeInt(record, 24, this.progress.score);
			writeInt(record, 28, this.progress.timer);
			writeInt(record, 32, this.progress.flag1);
			for (int i = 0; i < 36; i++) {
				writeInt(record, 36 + i * 4, this.progress.slots[i]);
			}
			for (int i = 0; i < 20; i++) {
				writeInt(record, 176 + i * 4, this.progress.flags[i]);
			}
			// A new store's first record gets id 1, so after the first addRecord every later save
			// overwrites record 1.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, record, 0, record.length);
			} else {
				rs.addRecord(record, 0, record.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- resource loading -----------------------------------------------

	public final void loadImages(String path, Image[] out, int count) {
		for (int idx = 0; idx < count; idx++) {
			String resName = new StringBuffer("/").append(path).append("/").append(path).append("_")
					.append(idx).append(".png").toString();
			try {
				out[idx] = Image.createImage(resName);
			} catch (IOException ex) {
				System.out.println(new StringBuffer("loadRes1=").append(resName).toString());
			}
		}
	}

	public final byte[] getData(String resName) {
		// Returns null when the resource cannot be opened or read.
		byte[] temp = (byte[]) null;
		try {
			InputStream is = getClass().getResourceAsStream(new StringBuffer("/").append(resName).toString());
			temp = new byte[is.available()];
			is.read(temp, 0, temp.length);
		} catch (Exception ex) {
			System.out.println(new StringBuffer("GetResource=").append(resName).toString());
		}
		return temp;
	}

	/**
	 * Returns null when the image cannot be loaded; callers store that null directly.
	 */
	public final Image loadImage(String path, int idx) {
		Image img = null;
		String resName = new StringBuffer("/").append(path).append("/").append(path).append("_").append(idx)
				.append(".png").toString();
		try {
			img = Image.createImage(resName);
		} catch (IOException ex) {
			System.out.println(new StringBuffer("loadResIMG1=").append(resName).toString());
		}
		return img;
	}

	// picks the script file for the current script position and stores the given line as the first text line
	public final void loadScript(int line, int slot) {
		String[] lines = null;
		String fileName;
		// The range is picked by scriptState.index: 0-24 uses Script1, 25-52 Script2 and so on,
		// with 311 or more using Script12.
		if (this.scriptState.index < 25) {
			fileName = "Script1";
		} else if (this.scriptState.index < 53) {
			fileName = "Script2";
		} else if (this.scriptState.index < 77) {
			fileName = "Script3";
		} else if (this.scriptState.index < 117) {
			fileName = "Script4";
		} else if (this.scriptState.index < 146) {
			fileName = "Script5";
		} else if (this.scriptState.index < 173) {
			fileName = "Script6";
		} else if (this.scriptState.index < 220) {
			fileName = "Script7";
		} else if (this.scriptState.index < 248) {
			fileName = "Script8";
		} else if (this.scriptState.index < 284) {
			fileName = "Script9";
		} else if (this.scriptState.index < 301) {
			fileName = "Script10";
		} else if (this.scriptState.index < 311) {
			fileName = "Script11";
		} else {
			fileName = "Script12";
		}
		this.loadText(fileName);
		lines = this.parseStrings();
		String entry = lines[line];
		// Only the chosen entry is kept, in lines[0], and lineCount is reset to 0.
		this.lineCount = 0;
		this.lines[this.lineCount] = entry;
	}
}
