import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
implements Runnable {
	public Graphics graphics;
	public String saveName;
	public SpriteState[] actorList;
	public byte[] buffer;
	


	public boolean quit = false;
	
	public static int screenWidth;
	public static int screenHeight;
	public static int centerX;
	public static int centerY;
	
	public Image[] hudImages = new Image[13];
	public Image[] bubbleImages = new Image[5];


	public GameState gameState = new GameState();

	public boolean hidden;

	public boolean running = true;
	public boolean paused = false;
	public boolean gameOver = false;

	public String playerName;

	public int fadeTimer;

	public Vector3 mapInfo;

	public Image mapImage;

	public Image mapImage2;

	public Image cgImage;
	public int hintIndex;
	public int endingIndex;
	public int opponentIndex;

	public int selectedIndex;
	public int cursor2;
	public int screenState;

	
	
	public final void loadText(String saveName) {
		if (saveName == identity(this.saveName)) {
			return;
		}
		this.saveName = saveName;
		String string = null;
		string = null;
		string = null;
		playerName = "";
		// The name becomes an absolute resource path, so "intro" is looked up as "/intro.txt".
		saveName = new StringBuffer("/").append(saveName).append(".txt").toString();
		try {
			InputStream iss = saveName.getClass().getResourceAsStream(saveName);
			byte[] data = new byte[iss.available()];
			iss.read(data);
			iss.close();
			// If loading fails, playerName stays "" and parseStrings finds no entries.
			playerName=new String(data, "UTF-8");
			
		} catch (Exception e) {
			System.out.println(new StringBuffer("load text Error!==").append(saveName).toString());
		}

	}
	
	// Splits the loaded text into the entries enclosed by double quotes
	public final String[] parseStrings() {
		// This holds at most 1253 entries, and any slot past the last quote stays null.
		String strings[]=new String[1253];
		int start=0;
		char []data=new char[playerName.length()];
		for(int i=0;i<playerName.length();i++)
		{
			data[i]=playerName.charAt(i);
		}
		int index=0;
		for (int i=0;i<playerName.length();i++) {
				if (data[i] == '"') {
					if ((index == 0)) {
						// The first entry starts at index 1, so the text's first character is
						// never part of it.
						strings[index] = new String(data, start + 1, i-(start+1));
					} else {
						// Later entries begin three places past the previous quote, skipping the
						// two characters after it. For example, `#ab"12cd"` gives "ab" and then
						// "cd".
						strings[index] = new String(data, start + 1 + 2, i-(start+1+2));
					}
					index++;
					start=i;
				}
			}
		return strings;
	}
	
	// Returns a copy of the image whose non-transparent pixels get an alpha chosen by time
	public final Image fadeImage(Image image, int time) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		int alpha = 0;
		// The alpha steps up with time. A time above 60 leaves alpha at 0, so the result is fully
		// transparent.
		if (time < 30) {
			alpha = 63;
		} else if (time < 38) {
			alpha = 111;
		} else if (time < 46) {
			alpha = 159;
		} else if (time < 54) {
			alpha = 191;
		} else if (time <= 60) {
			alpha = 223;
		}

		for (int k = 0; k < rgb.length; k++) {
			// Fully transparent pixels are left alone, and the others keep their RGB. For example,
			// 0xFF336699 at time 40 becomes 0x9F336699 (alpha 159).
			if ((rgb[k] & 0xFF000000) != 0) {
				rgb[k] = alpha << 24 | rgb[k] & 0xFFFFFF;
			}
		}

		image = Image.createRGBImage(rgb, image.getWidth(), image.getHeight(), true);
		return image;
	}
	
	public final void showNotify() {
	}
	
	public final void hideNotify() {
		stopSound();
		hidden = true;
		
	}
	
	public final void drawContinuePrompt() {
		graphics.setColor(0, 0, 0);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(255, 255, 255);
		graphics.drawString("按确认键继续游戏", centerX, centerY, Graphics.HCENTER | Graphics.TOP);
	}
	
	public final void update() {
		
		 // Screen state 1 and indices of 20 or more leave the sound untouched.
		 if (this.screenState != 1&&selectedIndex<20)
		      playSound(selectedIndex, true);
	}
	


	public final void drawLoadingScreen() {
		int xx=screenWidth/2;
		int yy=screenHeight/2;
		Image title=loadImage("title", 9);	
		
		// At time 0 this draws only the title screen. The stepped animation below runs for later
		// times.
		if(fadeTimer==0)
		{
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(title, (screenWidth-title.getWidth())/2, (screenHeight-title.getHeight())/2-30, 0);
			// This places hudImages[10] just above hudImages[9], which sits on the bottom edge.
			graphics.drawImage(hudImages[10], (screenWidth-hudImages[10].getWidth())/2, (screenHeight-hudImages[9].getHeight())-hudImages[10].getHeight(), 0);
			graphics.drawImage(hudImages[9], (screenWidth  - hudImages[9].getWidth()) / 2,  (screenHeight  - hudImages[9].getHeight()), 0);
			return;
		}
		if(fadeTimer==11){
			
		playSound(53, false);
		}
		
		graphics.drawImage(hudImages[8], xx, yy, Graphics.HCENTER | Graphics.VCENTER);
		
		// The phases run below 40, then below 80, then below 120, and after that the screen is
		// cleared to black.
		if ((fadeTimer != 0)&&(fadeTimer < 40))
		{
			graphics.drawImage(hudImages[0], xx - hudImages[0].getWidth() - 2, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
			graphics.drawImage(hudImages[1], xx + 2, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
			graphics.drawImage(hudImages[2], xx + hudImages[2].getWidth() + 6, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
		} else
		{
			if ((fadeTimer != 0) && (fadeTimer < 80))
			{
				graphics.drawImage(hudImages[hintIndex + 5], xx - hudImages[5].getWidth() - 2, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(hudImages[endingIndex + 5], xx + 2, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(hudImages[opponentIndex + 5], xx + hudImages[5].getWidth() + 6, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
				// Each index cycles 0, 1, 2 on every call, so the three slots flicker through
				// hudImages[5] to hudImages[7].
				hintIndex = ((hintIndex + 1) % 3);
				if (hintIndex == 0) {
					hintIndex = 0;
				}
				endingIndex = ((endingIndex + 1) % 3);
				if (endingIndex == 0)
					endingIndex = 0;
				opponentIndex = ((opponentIndex + 1) % 3);
				if (opponentIndex == 0)
					opponentIndex = 0;
			} else if ((fadeTimer != 0) && (fadeTimer < 120))
			{
				graphics.drawImage(hudImages[3], xx - hudImages[3].getWidth() - 3, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(hudImages[0], xx + 2, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(hudImages[4], xx + hudImages[4].getWidth() + 7, yy + 12, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
			}
		}
	}
	
	
	public final void drawMainMenu2() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(bubbleImages[2], screenWidth / 2, (screenHeight - 89) / 2, 0x1 | 0x10);
		graphics.drawImage(bubbleImages[4], 0, screenHeight - 22, 0);
		graphics.drawImage(bubbleImages[3], screenWidth  - 49, screenHeight - 22, 0);
	}
	
	public final void drawExitDialog() {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(0xFFFFFF);
		// Only cursor2 values 3 and 6 draw anything beyond the black fill. The two soft-key images
		// swap sides between them.
		if (cursor2 == 3) {
			graphics.drawImage(bubbleImages[2], screenWidth / 2, (screenHeight - 89) / 2, Graphics.HCENTER | Graphics.TOP);
			graphics.drawImage(bubbleImages[1], 0, screenHeight  - 22, 0);
			graphics.drawImage(bubbleImages[0], screenWidth  - 49, screenHeight - 22, 0);
		} else if (cursor2 == 6) {
			graphics.drawString("是否退出?", screenWidth / 2, screenHeight / 2 - 10, 1 | 16);
			graphics.drawImage(bubbleImages[0], 0, screenHeight  - 22, 0);
			graphics.drawImage(bubbleImages[1], screenWidth  - 49, screenHeight  - 22, 0);
		}
	}
	

	
}
