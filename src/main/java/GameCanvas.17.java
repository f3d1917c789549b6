import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{
	public boolean running = true;
	public boolean paused = false;
	public boolean dirty = false;
	public long startTime;
	public int frameCounter;
	//游戏模式
	public int mode;
	public int pendingAction;
	public SaveData progress = new SaveData();
	public static int screenWidth;
	//中心点坐标
	public static int centerX;
	public static int centerY;
	public int animPhase;
	public int screenState;
	public int cursor;
	public int chosenCount;
	public int frame;
	public int charBase;
	public int charOffset;
	public int lineIndex;
	public int countC;
	public int pageIndex;
	public SpriteState spriteState = new SpriteState();
	//游戏状态
	public GameState gameState = new GameState();
	public Image mapImage;
	public Image[] uiImages;
	public Image[] menuImages;
	public Image[] popupImages;
	public Image[] spriteImages;
	public Image[] bannerImages;
	public int animIndex;
	public int scrollOffset;
	public int scrollRow;
	public int delay;
	public int animFrame;
	public int blinkFrame2;
	public int boxCursor;
	public int[] stack;
	public int stackSize;
	public int scrollOffset2;
	public Sprite[] sprites;
	public Graphics graphics;

	/**
	 * 绘制说明、帮助及开发商信息等文字页面
	 */
	public final void paintHelpScreen()
	{
		if (screenState != 40)
		{
			int rowShift = -2;
			// Each row drifts 85 pixels right, and rowShift pulls it back one 163-pixel tile every
			// second row. For example, row 2 starts at 170 - 3*163 = -319.
			for (int row = 0; row < 20; row++)
			{
				for (int col = 0; col < 4; col++)
					drawImageSimple(menuImages[0], col * 163 + row * 85 + scrollOffset2 + 163 * rowShift, row * 16);

				if (row % 2 == 1)
					rowShift--;
			}

			// The offset runs 0, 2, ... 162 and then resets, about one tile width, so the tiled
			// pattern loops.
			if (scrollOffset2 + 2 > 162)
				scrollOffset2 = 0;
			else
				scrollOffset2 += 2;
		}

		setDrawColor(0, 0, 0);
		drawImageCopy(popupImages[12], centerX - 92, centerY - 102);
		drawImageFrame(popupImages[12], centerX, centerY - 102, 2, 2, 0, 0);
		drawImageFrame(popupImages[12], centerX - 92, centerY, 1, 1, 0, 0);
		drawImageFrame(popupImages[12], centerX, centerY, 3, 3, 0, 0);
		drawImageCopy(popupImages[32], centerX + 45, 243);

		// chosenCount+cursor picks the page: 0 intro, 1 controls, 2 credits, 3 rating card.
		// boxCursor picks the section within a page.
		if (chosenCount + cursor == 0)
		{
			if(boxCursor == 0)
			{
				String[] lines = new String[]{"1.游戏简介", "游戏的特点是文字", "冒险和华丽的美少","女主人公，校园恋","爱主题加上时空旅","行的幻想般的世界", "。"};
				for(int i = 0; i < 7; ++i)
				{
					// Each page shows rows blinkFrame2 to blinkFrame2+6, and this list has exactly
					// 7 entries, so blinkFrame2 must be 0 here or the index runs past the end.
					drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, 20);
				}
			}
			else if(boxCursor == 1)
			{
				String[] lines = new String[]{"2.人物", " - 孟宇浩", "主人公，美大毕业","班27岁青年.偶","然的机会发现自己","有着穿梭时空的能","力后开始了旅行。","", "", "", " - 柳诗妍", "每次宇浩遇到危险" ,"的时候都会出现的", "神奇的少女。"," - 夏欣萌", "宇浩的好朋友，性", "格活泼喜欢运动的","开朗少女。", "", "", " - 韩智爱", "宇浩的中学同学，","有着美丽的长发和", "白白的皮肤的美女", "但性格冷酷无情。", " - 徐艾琳", "宇浩的高中同学，","虽然左腿有残疾，", "但性格开朗心地善", "良。"};
				// Ten rows from blinkFrame2 out of 30 entries, so blinkFrame2 may be at most 20.
				// The blank entries pad each section so a 10-row window never overruns.
				for(int i = 0; i < 10; ++i)
				{
					drawColorText(lines[blinkFrame2+i], centerX - 77, centerY - 97 + i * 17, 0, 20);
				}
			}
			else if(boxCursor == 2)
			{
				String[] lines = new String[]{"3.说明", " - 穿越时空", "能回到自己记忆中", "的某个地方.能到", "自己没有经验过的", "空间.", "", " - 时间能力者", "拥有穿越时空能力", "的人。", " - 时间旅行", "能让有着特殊能力", "的人时空旅行，高", "度集中的记忆或者", "感觉。", "", " - 时间记忆点", "拥有强烈记忆的东", "西，能够帮助时间", "能力者回到过去。"," - 时间驳论", "假设能够穿越时空", "时出现的相互矛盾", "的理论。","","","","","",""};
				for(int i = 0; i < 10; ++i)
				{
					drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, 20);
				}
			}
		}
		else if (chosenCount + cursor == 1)
		{
			if(boxCursor == 0)
			{
				String[] lines = new String[]{"1.使用键", "移动：2上，4左", "6右，8下", "选择执行：确认5", "跳过返回：右软键", "对话继续：确认5", "呼出菜单：左软键"};
				for(int i = 0; i < 7; ++i)
				{
					drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, 20);
				}
			}
			else if(boxCursor == 1)
			{
				String[] lines = new String[]{"2.游戏内容", "故事情节", "此游戏为故事的第", "一部分。讲述孟宇","浩发现自己的能力","并回到高中时代生","活的经过。游戏中","要在几个女性人物","中选择自己命运中", "的女孩。", "对话阶段", "对话阶段玩家不能","控制游戏，按确认","键完成任务对话，","感受到华丽的故事", "情节。", "", "", "", "", "", "探索阶段", "探索阶段玩家可以","自由操作，探索游","戏中的各种元素，","发掘故事情节，在","探索阶段的操作会","直接影响故事的结", "局。", ""};
				for(int i = 0; i < 10; ++i)
				{
					drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, 20);
				}
			}
			else if(boxCursor == 2)
			{
				String[] lines = new String[]{"3.保存和读取","", "在探索阶段左软键", "打开游戏菜单后可", "以保存和读取游戏。", "", "", "", "", "", "在自由模式执行", "[查看]，找到时", "间记忆点后可以保", "存和读取。", "", "", "", "", "", ""};
				// This list has 20 entries, so blinkFrame2 may be at most 10 here.
				for(int i = 0; i < 10; ++i)
				{
					drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, 20);
				}
			}
			else if(boxCursor == 3)
			{
				String[] lines = new String[]{"4.注意事项", "[时光回转]只有", "在自由模式里可用.", "", "", "", "", "", "", ""};
				// Exactly 10 entries for a 10-row window, so blinkFrame2 must stay 0.
				for(int i = 0; i < 10; ++i)
				{
					drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, 20);
				}
			}
		}
		else if (chosenCount + cursor == 2)
		{
			//制作人员名单
			String[] lines = new String[]{"开发商：", "星河示例", "游戏工作室", "网址:", "www.stud", "io.example", "客服信箱:", "help@stu", "dio.example", "", "客服电话:", "000-0000", "0000", "-000", "星河示例游戏", "工作室为时", "光八音盒_萌之篇_", "玉品的软件著作权", "人。星河示例游戏", "工作室", "同时负责处理本游", "戏运营的相关客户", "服务及技术支持。", "", "", "", "", "", "", ""};
			for(int i = 0; i < 10; ++i)
			{
				drawChars(lines[blinkFrame2+i].toCharArray(), centerX - 77, centerY - 97 + i * 17, 0, 20);
			}
		}
		else if (chosenCount + cursor == 3)
		{
			setDrawColor(0, 0, 255);
			fillRectangle(centerX - 79, centerY - 79, 158, 158);
			setDrawColor(0, 0, 0);
			graphics.drawRect(centerX - 79, centerY - 79, 158, 158);
			graphics.drawRect(centerX - 78, centerY - 78, 156, 156);
			setDrawColor(255, 255, 255);
			// This vertical line splits the centered label column (centerX-47) from the value
			// column (centerX+31).
			graphics.drawLine(centerX - 18, centerY - 77, centerX - 18, centerY + 77);
			// Anchor 17 is Graphics.TOP|HCENTER, and 20, used for the text pages, is TOP|LEFT.
			drawChars("游戏名".toCharArray(), centerX - 47, centerY - 70, 0xffffff, 17);
			drawChars("AVG".toCharArray(), centerX + 31, centerY - 70, 0xffffff, 17);

			//限制
			graphics.drawLine(centerX - 77, centerY - 53, centerX + 77, centerY - 53);
			drawChars("限制".toCharArray(), centerX - 47, centerY - 48, 0xffffff, 17);
			drawChars("12岁以上".toCharArray(), centerX + 31, centerY - 48, 0xffffff, 17);

			//等级
			graphics.drawLine(centerX - 77, centerY - 33, centerX + 77, centerY - 33);
			drawChars("等级".toCharArray(), centerX - 47, centerY - 28, 0xffffff, 17);
			drawChars("日期".toCharArray(), centerX - 47, centerY - 14, 0xffffff, 17);
			drawChars("".toCharArray(), centerX + 31, centerY - 21, 0xffffff, 17);

			graphics.drawLine(centerX - 77, centerY + 1, centerX + 77, centerY + 1);
			//注册号
			drawChars("注册号".toCharArray(), centerX - 47, centerY + 5, 0xffffff, 17);
			drawChars("".toCharArray(), centerX + 31, centerY + 5, 0xffffff, 17);

			graphics.drawLine(centerX - 77, centerY + 20, centerX + 77, centerY + 20);
			drawChars("等级".toCharArray(), centerX - 47, centerY + 25, 0xffffff, 17);
			drawChars("日期".toCharArray(), centerX - 47, centerY + 40, 0xffffff, 17);
			drawChars("第".toCharArray(), centerX + 31, centerY + 25, 0xffffff, 17);
			drawChars("".toCharArray(), centerX + 31, centerY + 40, 0xffffff, 17);

			graphics.drawLine(centerX - 77, centerY + 56, centerX + 77, centerY + 56);
			//申请号
			drawChars("申请号".toCharArray(), centerX - 47, centerY + 61, 0xffffff, 17);
			drawChars("".toCharArray(), centerX + 31, centerY + 61, 0xffffff, 17);
		}
	}

	/**
	 * 绘制日期画面（年月日与星期）
	 */
	public final void paintCalendar()
	{
		frame = 0;
		String weekdayText = "";
		int rowShift = -2;
		for (int row = 0; row < 20; row++)
		{
			for (int col = 0; col < 4; col++)
				drawImageSimple(bannerImages[0], col * 163 + row * 85 + 163 * rowShift, row * 16);

			if (row % 2 != 0)
				rowShift--;
		}

		drawImageAlpha(bannerImages[6], 0, centerY - 68, 150);
		drawImageFrameAlpha(centerX + 96, centerY - 38, bannerImages[6], 0, 0, 105, 24, 0, 1, 3, 150);
		{
			// blinkFrame2 cycles 0 to 3, and only in screenState 39. Frames 0-1 show one icon and
			// 2-3 the other. A value of 4 or more draws nothing and never advances.
			if (blinkFrame2 < 4)
			{
				if (blinkFrame2 < 2)
					drawImageCopy(uiImages[20], centerX + 96, centerY - 57);
				else
					drawImageCopy(uiImages[21], centerX + 97, centerY - 56);

				if (screenState == 39)
				{
					blinkFrame2++;
					if (blinkFrame2 > 3)
						blinkFrame2 = 0;
				}
			}
		}
		drawImageCopy(bannerImages[1], 0, centerY - 54);
		drawImageCopy(bannerImages[2], centerX + 18, centerY + 108);
		{
			// animFrame 0 shows the stored game date. Any other value shows the date being edited
			// and counts up each paint until it passes 10.
			if(animFrame == 0)
			{
				// Weekday 0 is Monday through 6 Sunday. Any other value leaves the text empty.
				if(gameState.weekday == 0)
					weekdayText = "星期一";
				else if(gameState.weekday == 1)
					weekdayText = "星期二";
				else if(gameState.weekday == 2)
					weekdayText = "星期三";
				else if(gameState.weekday == 3)
					weekdayText = "星期四";
				else if(gameState.weekday == 4)
					weekdayText = "星期五";
				else if(gameState.weekday == 5)
					weekdayText = "星期六";
				else if(gameState.weekday == 6)
					weekdayText = "星期天";

				String dateText = new StringBuffer(String.valueOf(gameState.year)).append("年").append(gameState.month).append("月").append(gameState.day).append("日").toString();
				graphics.drawString(dateText, centerX + 0, centerY - 18 - 0, 17);
				graphics.drawString(weekdayText, centerX + 0, centerY + 2 - 0, 17);
			}
			else
			{
				{
					if(boxCursor == 0) weekdayText = "星期一";
					else if(boxCursor == 1) weekdayText = "星期二";
					else if(boxCursor == 2) weekdayText = "星期三";
					else if(boxCursor == 3) weekdayText = "星期四";
					else if(boxCursor == 4) weekdayText = "星期五";
					else if(boxCursor == 5) weekdayText = "星期六";
					else if(boxCursor == 6) weekdayText = "星期天";
				}
				String dateText = new StringBuffer(String.valueOf(animIndex)).append("年").append(scrollRow).append("月").append(scrollOffset).append("日").toString();
				graphics.drawString(dateText, centerX + 0, centerY - 18 - 0, 17);
				graphics.drawString(weekdayText, centerX + 0, centerY + 2 - 0, 17);
				if(animFrame < 2)
				{
					drawImageCopy(bannerImages[3], centerX - 89, centerY - 120);
				}
				else if(animFrame < 4) 
				{
					drawImageCopy(bannerImages[4], centerX - 120, centerY - 95);
				}
				else if(animFrame < 6) 
				{
					drawImageCopy(bannerImages[5], centerX - 120, centerY - 79);
				}
				else if(animFrame > 10) 
				{
					// After the banner frames run out (animFrame above 10), the screen moves to
					// state 26 with a delay of 9.
					delay = 9;
					screenState = 26;
				}
			}
		}
		if(animFrame != 0) animFrame++;
	}

	/**
	 * 切换地图时的过场动画
	 */
	public final void paintMapTransition()
	{
		if (animPhase < 26)
		{
			int frameIndex = 0;
			// Below phase 26 the chains reduce to an 8-phase cycle showing each frame for two
			// phases. Phases 0-1 show frame 1, 2-3 frame 2, 4-5 frame 3, 6-7 frame 0, 8-9 frame 1,
			// and so on.
			if (animPhase < 0 || animPhase > 5 && animPhase < 8 || animPhase > 13 && animPhase < 16 || animPhase > 21 && animPhase < 24 || animPhase > 29 && animPhase < 32 || animPhase > 37 && animPhase < 40 || animPhase > 45 && animPhase < 48)
				frameIndex = 0;
			else if (animPhase < 2 || animPhase > 5 && animPhase < 10 || animPhase > 13 && animPhase < 18 || animPhase > 21 && animPhase < 26 || animPhase > 29 && animPhase < 34 || animPhase > 37 && animPhase < 42 || animPhase > 45 && animPhase < 50)
				frameIndex = 1;
			else if (animPhase < 4 || animPhase > 5 && animPhase < 12 || animPhase > 13 && animPhase < 20 || animPhase > 21 && animPhase < 28 || animPhase > 29 && animPhase < 36 || animPhase > 37 && animPhase < 44)
				frameIndex = 2;
			else if (animPhase < 6 || animPhase > 5 && animPhase < 14 || animPhase > 13 && animPhase < 22 || animPhase > 21 && animPhase < 30 || animPhase > 29 && animPhase < 38 || animPhase > 37 && animPhase < 46)
				frameIndex = 3;
			drawImageFrame(mapImage, centerX - 117, centerY - 147, 0, frameIndex, 0, 0);
		}
		else
		if (animPhase < 50)
		{
			setDrawColor(255, 255, 255);
			fillRectangle(0, 30, screenWidth, 200);
			if (animPhase > 29)
			{
				if (gameState.eventId == 0 || gameState.eventId == 304)
				{
					if (animPhase == 36)
					{
						playSound(47, false);
					}
					if (animPhase > 35)
						drawImageRegion(mapImage, 3, 30, 1);
					else
					if (animPhase > 43)
						drawImageSimple(mapImage, 3, 30);
				}
				else
				{
					// The fade-in alpha grows by 10 per phase. For example, phase 30 gives 56 and
					// phase 49 gives 246.
					drawImageAlpha(mapImage, 3, 30, 56 + (animPhase - 30) * 10);
				}
			}
		}
		// The new map image is loaded at phase 29, while the white fill still covers the area, so
		// the old and new maps never show together.
		if (animPhase == 29)
		{
			mapImage = loadImage("map", mapIndex(gameState.mapId));
			if(gameState.eventId != 0 && gameState.eventId != 304) 
			{
				playSound(47, false);
			}
		}
		else
		if (animPhase == 48)
		{
			// Phase 48 ends the transition: control returns to mode 3 and the pending event is
			// applied only once, guarded by dirty.
			mode = 3;
			if (dirty)
			{
				applyEvent(gameState.eventId);
				dirty = false;
			}
			if (peekValue() == 17)
			{
				pageIndex++;
				runScript();
			}
			else
			if (peekValue() == 13)
			{
				if (gameState.eventId == 0 || gameState.eventId == 304)
					stack[stackSize - 1] = 24;
				countC++;
				runScript2();
			}
		}
		paintScene();
		// The increment comes after drawing, so every phase check above sees the value from before
		// this frame.
		animPhase++;
	}

	/**
	 * 加载画面
	 */
	public final void paintLoading()
	{
		animPhase++;
		// animPhase cycles 1 to 6, giving that many dots 8 pixels apart starting at centerX-25.
		if (animPhase > 6)
			animPhase = 1;
		drawImageCopy(popupImages[18], centerX - 74, centerY - 38);
		drawImageFrame(popupImages[18], centerX, centerY - 38, 2, 2, 0, 0);
		drawImageFrame(popupImages[18], centerX - 74, centerY, 1, 1, 0, 0);
		drawImageFrame(popupImages[18], centerX, centerY, 3, 3, 0, 0);
		frame = 0;
		drawWrappedText("加载", centerX, centerY - 10, 17, 18, 13, 0, 4);
		for (int i = 0; i < animPhase; i++)
			drawImageFrame(popupImages[31], centerX - 25 + i * 8, centerY + 10, 2, 2, 0, 0);
	}

	/**
	 * 初始化精灵
	 */
	public final void initSprite(int index)
	{
		sprites[index].imageIndex = nextRandom(4) + 10;
		// The size is read after imageIndex is set, so these lines must stay in this order.
		sprites[index].height = spriteImages[sprites[index].imageIndex].getHeight();
		sprites[index].width = spriteImages[sprites[index].imageIndex].getWidth();
		sprites[index].frame = nextRandom(3);
		sprites[index].flags = nextRandom(3);
		sprites[index].scaleX = nextRandom(3) + 1;
		sprites[index].scaleY = nextRandom(3) + 1;
		sprites[index].x = centerX;
		sprites[index].y = centerY + 50;
		sprites[index].offsetX = 0;
		sprites[index].offsetY = 0;
		sprites[index].phaseX = nextRandom(2);
		sprites[index].phaseY = nextRandom(2);
		sprites[index].phaseZ = nextRandom(2);
	}
}
