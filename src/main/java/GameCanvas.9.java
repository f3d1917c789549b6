import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// 游戏主画布
public final class GameCanvas extends Canvas implements Runnable
{
	public boolean running = true;
	public boolean paused = false;
	public boolean loading = false;
	public boolean visible = true;
	public boolean gameOver = false;
	public boolean dirty = false;
    public GirlMidlet midlet;
    public long elapsedTime;

	public int frameCounter;
    public int selectedIndex;
    public int pendingAction;
    public int mode;
	public SaveData progress = new SaveData();
    public int cursor2;
    public int animPhase;
    public int screenState;
    public int counter; // 计数器
    public int blinkFrame;
    public int frame;
    public int itemCount;
    public String[] captions = new String[32];

    public int charOffset;
    public int lineIndex;
    public int countC;
    public int pageIndex;

	/**
	 * Holds the rows loadScriptEntries reads. The script count for an event must fit in these 256
	 * slots.
	 */
	public SpriteState[] entries = new SpriteState[256];
    public SpriteState tempSprite = new SpriteState();
    public GameState gameState = new GameState();
    public Vector3 mapInfo;
    public SpriteState[] actorList;

    public Image mapImage; // 地图图片
    public Image cgImage; // CG图片
    public Image[] bodyImages; // 人物图片
    public Image[] faceImages;
    public Image[] uiImages; // UI图片集
    public Image[] cloudImages;

    public int mapType;
    public int cgIndex;
    public int[] flags2;
    public int[] flags3;
    public int[] counters;
    public int[][] bodyTable;
    public int[] bodyIds;
    public int[] actions;

    public int animIndex;
    public int stackIndex;
    public int[] jumpStack;
    public int delay;
    public int waitCounter;
    public int[] scores;
    public byte[] buffer;


	/**
	 * An id of -2 takes script as the caption text itself. Otherwise a script file is chosen and
	 * strings[id] is used. A null or empty script picks the file by island. itemCount is reset, so
	 * the text always lands in captions[0].
	 */
	public final void startEvent(String script, int id, int mapId) {
        String text = null;
        String[] strings = null;
		if (id == -2)
			text = script;
		else {
			// null is tested first because compareTo on a null script would throw.
			if (script == null || script.compareTo("") == 0) {
				if (gameState.eventId < 25)
	            {
	                loadScript("Script1");
	            }
	            else if (gameState.eventId < 53)
	            {
	                loadScript("Script2");
	            }
	            else if (gameState.eventId < 77)
	            {
	                loadScript("Script3");
	            }
	            else if (gameState.eventId < 117)
	            {
	                loadScript("Script4");
	            }
	            else if (gameState.eventId < 146)
	            {
	                loadScript("Script5");
	            }
	            else if (gameState.eventId < 173)
	            {
	                loadScript("Script6");
	            }
	            else if (gameState.eventId < 220)
	            {
	                loadScript("Script7");
	            }
	            else if (gameState.eventId < 248)
	            {
	                loadScript("Script8");
	            }
	            else if (gameState.eventId < 284)
	            {
	                loadScript("Script9");
	            }
	            else if (gameState.eventId < 301)
	            {
	                loadScript("Script10");
	            }
	            else if (gameState.eventId < 311)
	            {
	                loadScript("Script11");
	            }
	            else
	            {
	                loadScript("Script12");
	            }
			} else if (script.compareTo("talk") == 0 && mapInfo.xPos < 48) {
            	loadScript("talk1script");
            }
           	else if (script.compareTo("talk") == 0 && mapInfo.xPos < 92) {
            	loadScript("talk2script");
            }
            else if (script.compareTo("talk") == 0 && mapInfo.xPos < 150) {
            	loadScript("talk3script");
            }
            else if (script.compareTo("map") == 0 && mapInfo.xPos < 245) {
            	loadScript("map1script");
            }
            else if (script.compareTo("map") == 0 && mapInfo.xPos < 350) {
            	loadScript("map2script");
            }
			else if (script.compareTo("item") == 0 && mapInfo.xPos < 79) {
            	loadScript("item1script");
            }
            else if (script.compareTo("item") == 0 && mapInfo.xPos < 134) {
            	loadScript("item2script");
            }
			else if (script.compareTo("item") == 0 && mapInfo.xPos < 200) {
            	loadScript("item3script");
            }
			strings = parseStrings();
			text = strings[id];
		}
		itemCount = 0;
		// Only applies in screenState 23 when the entry at countC - animIndex has id 0. A posX not
		// listed leaves animPhase unchanged.
		if (screenState == 23 && entries[countC - animIndex].id == 0) {
			switch (entries[countC - animIndex].posX) {
				case 13:
				case 14:
				case 15:
				case 16:
				case 28:
				case 48:
				case 54:
					animPhase = 86;
					break;

				case 34:
				case 35:
				case 36:
					animPhase = 56;
					break;

				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 10:
				case 11:
				case 17:
				case 20:
				case 21:
				case 23:
				case 24:
				case 29:
				case 31:
				case 33:
				case 46:
				case 50:
				case 51:
				case 55:
					animPhase = 65;
					break;

				case 30:
				case 8:
				case 9:
				case 26:
				case 27:
				case 38:
				case 37:
				case 42:
				case 41:
					animPhase = 71;
					break;

				case 40:
				case 12:
				case 47:
				case 7:
				case 45:
				case 44:
				case 53:
				case 52:
					animPhase = 80;
					break;

				case 39:
				case 25:
				case 43:
				case 49:
				case 32:
					animPhase = 100;
					break;

				case 19:
					animPhase = 95;
					break;

				case 5:
				case 6:
				case 22:
				case 18:
					animPhase = 50;
					break;
			}
		}
		captions[itemCount] = text;
    }

	/**
	 * Reads count records of 14 bytes (seven shorts) into entries, starting at record offset in
	 * "scriptN.lst". N comes from gameState.eventId. Example: offset 3, i 2 reads from byte 70.
	 * entries[i] must already hold objects, and count must not exceed 256.
	 */
	public final void loadScriptEntries(int offset, int count) {
        int island = 0;
        if (gameState.eventId < 25)
            island = 1;
        else if (gameState.eventId < 53)
            island = 2;
        else if (gameState.eventId < 77)
            island = 3;
        else if (gameState.eventId < 117)
            island = 4;
        else if (gameState.eventId < 146)
            island = 5;
        else if (gameState.eventId < 173)
            island = 6;
        else if (gameState.eventId < 220)
            island = 7;
        else if (gameState.eventId < 248)
            island = 8;
        else if (gameState.eventId < 284)
            island = 9;
        else if (gameState.eventId < 301)
            island = 10;
        else if (gameState.eventId < 311)
            island = 11;
        else
            island = 12;
        byte[] data = readResource((new StringBuffer("script")).append(island).append(".lst").toString());
        for (int i = 0; i < count; i++)
        {
            entries[i].id = readShort(data, offset * 14 + i * 14 + 0);
            entries[i].posX = readShort(data, offset * 14 + i * 14 + 2);
            entries[i].posY = readShort(data, offset * 14 + i * 14 + 4);
            entries[i].frameWidth = readShort(data, offset * 14 + i * 14 + 6);
            entries[i].frameHeight = readShort(data, offset * 14 + i * 14 + 8);
            entries[i].frame = readShort(data, offset * 14 + i * 14 + 10);
            entries[i].flags = readShort(data, offset * 14 + i * 14 + 12);
        }

    }

	/**
	 * Same 14-byte layout as loadScriptEntries, but into actorList from a file such as
	 * "map1script.lst". mapInfo.xPos picks the file, with the same thresholds loadTalk uses.
	 * offset is not reduced per file. If no range matches, the prefix is used as passed.
	 */
	public final void loadNamedEntries(String prefix, int offset, int count) {
		if(prefix.compareTo("talk") == 0 && mapInfo.xPos < 48)
    		prefix = "talk1";
    	else
    	if(prefix.compareTo("talk") == 0 && mapInfo.xPos < 92)
    		prefix = "talk2";
    	else
    	if(prefix.compareTo("talk") == 0 && mapInfo.xPos < 150)
    		prefix = "talk3";
    	else
    	if(prefix.compareTo("map") == 0 && mapInfo.xPos < 245)
    		prefix = "map1";
    	else
    	if(prefix.compareTo("map") == 0 && mapInfo.xPos < 350)
    		prefix = "map2";
    	else
    	if(prefix.compareTo("item") == 0 && mapInfo.xPos < 79)
    		prefix = "item1";
    	else
    	if(prefix.compareTo("item") == 0 && mapInfo.xPos < 134)
    		prefix = "item2";
    	else
    	if(prefix.compareTo("item") == 0 && mapInfo.xPos < 200)
    		prefix = "item3";
        byte[] data = readResource((new StringBuffer(String.valueOf(prefix))).append("script.lst").toString());
        for (int i = 0; i < count; i++)
        {
            actorList[i].id = readShort(data, offset * 14 + i * 14 + 0);
            actorList[i].posX = readShort(data, offset * 14 + i * 14 + 2);
            actorList[i].posY = readShort(data, offset * 14 + i * 14 + 4);
            actorList[i].frameWidth = readShort(data, offset * 14 + i * 14 + 6);
            actorList[i].frameHeight = readShort(data, offset * 14 + i * 14 + 8);
            actorList[i].frame = readShort(data, offset * 14 + i * 14 + 10);
            actorList[i].flags = readShort(data, offset * 14 + i * 14 + 12);
        }

    }

	/**
	 * Splits a global event id into an island file "eventN.lst" and a file-local record. Records
	 * are 22 bytes (eleven shorts). Example: id 60 is below 77, so island 3, local 60-53=7, read
	 * from byte 154.
	 */
	public final void loadEvent(int eventId) {
        int island = 0;
        if (eventId < 25)
        {
            island = 1;
        }
        else if (eventId < 53)
        {
            eventId -= 25;
            island = 2;
        }
        else if (eventId < 77)
        {
            eventId -= 53;
            island = 3;
        }
        else if (eventId < 117)
        {
            eventId -= 77;
            island = 4;
        }
        else if (eventId < 146)
        {
            eventId -= 117;
            island = 5;
        }
        else if (eventId < 173)
        {
            eventId -= 146;
            island = 6;
        }
        else if (eventId < 220)
        {
            eventId -= 173;
            island = 7;
        }
        else if (eventId < 248)
        {
            eventId -= 220;
            island = 8;
        }
        else if (eventId < 284)
        {
            eventId -= 248;
            island = 9;
        }
        else if (eventId < 301)
        {
            eventId -= 284;
            island = 10;
        }
        else if (eventId < 311)
        {
            eventId -= 301;
            island = 11;
        }
        else
        {
            eventId -= 311;
            island = 12;
        }
        byte[] data = readResource((new StringBuffer("event")).append(island).append(".lst").toString());
        // Every gameState field, eventId included, is replaced by the record's values.
        gameState.eventId = readShort(data, eventId * 22 + 0);
        gameState.characterId = readShort(data, eventId * 22 + 2);
        gameState.year = readShort(data, eventId * 22 + 4);
        gameState.monthIndex = readShort(data, eventId * 22 + 6);
        gameState.dayIndex = readShort(data, eventId * 22 + 8);
        gameState.timeIndex = readShort(data, eventId * 22 + 10);
        gameState.mapId = readShort(data, eventId * 22 + 12);
        gameState.extraA = readShort(data, eventId * 22 + 14);
        gameState.extraB = readShort(data, eventId * 22 + 16);
        gameState.scriptStart = readShort(data, eventId * 22 + 18);
        gameState.scriptCount = readShort(data, eventId * 22 + 20);
    }

    /**
     * Maps a global talk/map/item index to its numbered file, such as "talk2event.lst", and a
     * local record of 6 bytes (three shorts) into mapInfo. The first file of each kind keeps the
     * index unchanged. Example: talk 100 gives talk3, local 8, byte 48. If no range matches, the
     * prefix and index are used as passed.
     */
    public final void loadTalk(String prefix, int index) {
    	if(prefix.compareTo("talk") == 0 && index < 48)
    	{
    		prefix = "talk1";
    	} else
    	if(prefix.compareTo("talk") == 0 && index < 92)
    	{
    		prefix = "talk2";
            index -= 48;
    	} else
    	if(prefix.compareTo("talk") == 0 && index < 150)
    	{
    		prefix = "talk3";
    		index -= 92;
    	} else
    	if(prefix.compareTo("map") == 0 && index < 245)
    	{
    		prefix = "map1";
    	} else
    	if(prefix.compareTo("map") == 0 && index < 350)
    	{
    		prefix = "map2";
            index -= 245;
    	} else
    	if(prefix.compareTo("item") == 0 && index < 79)
    	{
    		prefix = "item1";
    	} else
    	if(prefix.compareTo("item") == 0 && index < 134)
    	{
    		prefix = "item2";
            index -= 79;
    	} else
    	if(prefix.compareTo("item") == 0 && index < 200)
    	{
    		prefix = "item3";
            index -= 134;
    	}
        byte[] data = readResource((new StringBuffer(String.valueOf(prefix))).append("event.lst").toString());
        mapInfo.xPos = readShort(data, index * 6 + 0);
        mapInfo.yPos = readShort(data, index * 6 + 2);
        mapInfo.zPos = readShort(data, index * 6 + 4);
        // The test uses the file-local index after subtraction, so map 83 and map 328 both reach
        // it.
        if (index == 83)
            playSound(50, false);
    }

    /**
     * Reverses the action remaps applyEvent makes for events 116, 146/186, 148/158, 169 and 261,
     * using the inverse value pairs. For 116, only the first matching slot is changed back.
     */
    public final void resetState() {
        if (gameState.eventId == 116)
        {
            for (int i = 0; i < 20; i++)
            {
                if (actions[i] != 36)
                    continue;
                actions[i] = 32;
                break;
            }

        } else
        if (gameState.eventId == 146 || gameState.eventId == 186)
        {
            for (int i = 0; i < 20; i++)
                if (actions[i] == 45)
                    actions[i] = 40;
                else
                if (actions[i] == 46)
                    actions[i] = 41;
                else
                if (actions[i] == 47)
                    actions[i] = 42;
                else
                if (actions[i] == 48)
                    actions[i] = 43;

        } else
        if (gameState.eventId == 148 || gameState.eventId == 158)
        {
            for (int i = 0; i < 20; i++)
                if (actions[i] == 50)
                    actions[i] = 40;
                else
                if (actions[i] == 51)
                    actions[i] = 41;
                else
                if (actions[i] == 52)
                    actions[i] = 42;
                else
                if (actions[i] == 53)
                    actions[i] = 43;

        } else
        if (gameState.eventId == 169)
        {
            for (int i = 0; i < 20; i++)
                if (actions[i] == 55)
                    actions[i] = 40;
                else
                if (actions[i] == 56)
                    actions[i] = 41;
                else
                if (actions[i] == 57)
                    actions[i] = 42;
                else
                if (actions[i] == 58)
                    actions[i] = 43;

        } else
        if (gameState.eventId == 261)
            for (int i = 0; i < 20; i++)
                if (actions[i] == 79)
                    actions[i] = 65;
                else
                if (actions[i] == 80)
                    actions[i] = 49;

        // Only slots with a loaded body image have their id cleared. The image itself stays.
        for (int i = 0; i < 2; i++)
            if (bodyImages[i] != null)
                bodyIds[i] = 0;

        mapType = 0;
        countC = 0;
        pageIndex = 0;
        lineIndex = 0;
        charOffset = 0;
        cursor2 = 0;
        // Clears the script cursor and all three jump stack levels before the next event.
        stackIndex = 0;
        jumpStack[0] = 0;
        jumpStack[1] = 0;
        jumpStack[2] = 0;
        counter = 0;
    }

    /**
     * progress.stage only moves forward: event 33 takes 0 to 1, event 311 takes 1 to 2. Each step
     * is saved at once. Reaching them out of order changes nothing.
     */
    public final void applyEvent(int eventId) {
        int i = 0;
        if (eventId == 33 && progress.stage == 0)
        {
            progress.stage = 1;
            saveSettings();
        } else
        if (eventId == 311 && progress.stage == 1)
        {
            progress.stage = 2;
            saveSettings();
        }
        if (eventId == 116)
        {
            for (i = 0; i < 20; i++)
            {
                if (actions[i] != 32)
                    continue;
                actions[i] = 36;
                break;
            }

        } else
        if (eventId == 146 || eventId == 186)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 40)
                    actions[i] = 45;
                else
                if (actions[i] == 41)
                    actions[i] = 46;
                else
                if (actions[i] == 42)
                    actions[i] = 47;
                else
                if (actions[i] == 43)
                    actions[i] = 48;

        } else
        if (eventId == 148 || eventId == 158)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 40)
                    actions[i] = 50;
                else
                if (actions[i] == 41)
                    actions[i] = 51;
                else
                if (actions[i] == 42)
                    actions[i] = 52;
                else
                if (actions[i] == 43)
                    actions[i] = 53;

        } else
        if (eventId == 154)
        {
            for (i = 0; i < 20; i++)
            {
                if (actions[i] != 34)
                    continue;
                actions[i] = 86;
                break;
            }

        } else
        if (eventId == 169)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 40)
                    actions[i] = 55;
                else
                if (actions[i] == 41)
                    actions[i] = 56;
                else
                if (actions[i] == 42)
                    actions[i] = 57;
                else
                if (actions[i] == 43)
                    actions[i] = 58;

        } else
        if (eventId == 206)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 68 || actions[i] == 28)
                    actions[i] = 67;

        } else
        if (eventId == 203)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 67 || actions[i] == 28)
                    actions[i] = 68;
        } else
        if (eventId == 207)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 70 || actions[i] == 28)
                    actions[i] = 69;

        } else
        if (eventId == 204)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 69 || actions[i] == 28)
                    actions[i] = 70;

        } else
        if (eventId == 208)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 72 || actions[i] == 28)
                    actions[i] = 71;
        } else
        if (eventId == 205)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 71 || actions[i] == 28)
                    actions[i] = 72;

        } else
        if (eventId == 210 || eventId == 211 || eventId == 212)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 72 || actions[i] == 70 || actions[i] == 68)
                    actions[i] = 73;

        } else
        if (eventId == 182 || eventId == 183)
        {
            for (i = 0; i < 20; i++)
            {
                if (actions[i] != 64)
                    continue;
                actions[i] = 65;
                break;
            }
        } else
        if (eventId == 249)
        {
            for (i = 0; i < 20; i++)
            {
                if (actions[i] != 66)
                    continue;
                actions[i] = 77;
                break;
            }

        } else
        if (eventId == 261)
        {
            for (i = 0; i < 20; i++)
                if (actions[i] == 65)
                    actions[i] = 79;
                else
                if (actions[i] == 49)
                    actions[i] = 80;
        } else
        if (eventId == 260 && flags2[260] == 0)
        {
            // Snapshot of the 20 action slots into scores, taken only while flags2[260] is 0.
            // Event 273 copies them back after initSaveData.
            System.arraycopy(actions, 0, scores, 0, 20);
            writeSlots();
        } else
        if (eventId == 273 && flags2[273] == 0)
        {
            initSaveData();
            System.arraycopy(scores, 0, actions, 0, 20);
        }
        // These redirects run after the action remaps and the 260/273 snapshot above, so those
        // steps always use the requested id, not the substituted one.
        if ((eventId == 53 && flags3[6] == 1))
        {
            eventId = 54;
        } else if ((eventId == 64 && flags3[6] == 1))
        {
            eventId = 70;
        } else if ((eventId == 73 && flags3[6] == 1))
        {
            eventId = 74;
        } else if ((eventId == 109 && (flags3[12] == 1 || flags2[110] == 1)))
        {
            // Besides redirecting, this records flags2[110] when flags2[109] is set.
            if (flags2[109] == 1)
                flags2[110] = 1;
            eventId = 110;
        } else if ((eventId == 133 && flags3[6] == 1))
        {
            eventId = 144;
        } else if (eventId == 213 || eventId == 238 || eventId == 239 || eventId == 288 || eventId == 295 || eventId == 297)
        {
            if (flags2[eventId] != 1)
                mapType = 3;
        } else if ((eventId == 292 || eventId == 293 || eventId == 301 || eventId == 310) && flags2[eventId] != 1)
        {
            // Event 310 uses cg 3 and the others use 4. This runs before the counter redirects
            // below, so 292 turned into 293 keeps the cg loaded here.
            if (eventId == 310)
                cgIndex = 3;
            else
                cgIndex = 4;
            mapType = 1;
            cgImage = loadImage("cg", cgIndex);
        }
        // A counter below its threshold swaps in the alternate event. Example: counters[2] at 30
        // turns 215 into 216. 244 moves down to 243.
        if (eventId == 215 && counters[2] < 31)
            eventId = 216;
        else if (eventId == 217 && counters[0] < 31)
            eventId = 218;
        else if (eventId == 219 && counters[1] < 31)
            eventId = 220;
        else if (eventId == 244 && counters[4] < 25)
            eventId = 243;
        else if (eventId == 245 && counters[1] < 41)
            eventId = 246;
        else if (eventId == 258 && counters[1] < 41)
            eventId = 259;
        else if (eventId == 283 && counters[1] < 42)
            eventId = 284;
        else if (eventId == 292 && counters[3] < 25)
            eventId = 293;
        // loadEvent overwrites gameState.eventId with the id stored in the record.
        // loadScriptEntries picks its island file from that field, so it must run after loadEvent,
        // not before.
        loadEvent(eventId);
        loadScriptEntries(gameState.scriptStart, gameState.scriptCount);
        // These four events fill only cloudImages[0], with image 65. Slots 1 to 4 keep whatever
        // the previous event loaded.
        if (gameState.eventId == 292 || gameState.eventId == 293 || gameState.eventId == 301 || gameState.eventId == 310)
        {
            cloudImages[0] = loadImage("day", 65);
        } else
        {
            // 年份或地图不匹配时沿用之前的 i 值
            int index = i;
            // i is left over from the action loops above. It is 20 after a full remap pass, the
            // stopping slot after a single-swap loop, or 0 if no loop ran. An unmatched year or
            // map keeps that value.
            if (gameState.year == 1989)
                index = 0;
            else if (gameState.year == 1999)
                index = 1;
            else if (gameState.year == 2009)
                index = 2;
            cloudImages[0] = loadImage("day", index);
            // Day image layout: year 0 to 2, month at monthIndex+1, time at timeIndex+6, day at
            // dayIndex+12, map labels 44 to 64. Example: monthIndex 3 loads image 4.
            cloudImages[1] = loadImage("day", gameState.monthIndex + 1);
            cloudImages[2] = loadImage("day", gameState.dayIndex + 12);
            cloudImages[3] = loadImage("day", gameState.timeIndex + 6);
            if (gameState.mapId == 1 || gameState.mapId == 2 || gameState.mapId == 33)
                index = 44;
            else if (gameState.mapId == 3 || gameState.mapId == 4 || gameState.mapId == 34)
                index = 45;
            else if (gameState.mapId == 5 || gameState.mapId == 6)
                index = 46;
            else if (gameState.mapId == 7)
                index = 47;
            else if (gameState.mapId == 8 || gameState.mapId == 9 || gameState.mapId == 10 || gameState.mapId == 11)
                index = 48;
            else if (gameState.mapId == 12)
                index = 49;
            else if (gameState.mapId == 13 || gameState.mapId == 14)
                index = 50;
            else if (gameState.mapId == 15)
                index = 51;
            else if (gameState.mapId == 16 || gameState.mapId == 17)
                index = 52;
            else if (gameState.mapId == 18 || gameState.mapId == 19)
                index = 53;
            else if (gameState.mapId == 20 || gameState.mapId == 21)
                index = 54;
            else if (gameState.mapId == 22)
                index = 55;
            else if (gameState.mapId == 23)
                index = 56;
            else if (gameState.mapId == 24)
                index = 57;
            else if (gameState.mapId == 25)
                index = 58;
            else if (gameState.mapId == 26 || gameState.mapId == 27)
                index = 59;
            else if (gameState.mapId == 28)
                index = 60;
            else if (gameState.mapId == 29)
                index = 61;
            else if (gameState.mapId == 30)
                index = 62;
            else if (gameState.mapId == 31)
                index = 63;
            else if (gameState.mapId == 32)
                index = 64;
            cloudImages[4] = loadImage("day", index);
        }
        mapImage = loadImage("map", mapFileIndex(gameState.mapId));
        // All 22 UI images are reloaded on every event.
        loadImages("ui", uiImages, 22);
        for (i = 0; i < 2; i++)
        {
            // bodyTable holds the body number plus one, and 0 marks an empty slot. A skipped slot
            // keeps its previous images and bodyIds.
            if (bodyTable[gameState.eventId][i] == 0)
                continue;
            bodyImages[i] = loadImage("body", normalizeFrame(bodyTable[gameState.eventId][i] - 1));
            // Body 0 maps to face 0, 1 to 3 to face 1, then each pair up to 11 shares a face.
            // Above 11 the face is body minus 6. Example: table value 13, body 12, face 6.
            if (bodyTable[gameState.eventId][i] - 1 == 0)
                faceImages[i] = loadImage("face", 0);
            else if (bodyTable[gameState.eventId][i] - 1 >= 1 && bodyTable[gameState.eventId][i] - 1 <= 3)
                faceImages[i] = loadImage("face", 1);
            else if (bodyTable[gameState.eventId][i] - 1 >= 4 && bodyTable[gameState.eventId][i] - 1 <= 5)
                faceImages[i] = loadImage("face", 2);
            else if (bodyTable[gameState.eventId][i] - 1 >= 6 && bodyTable[gameState.eventId][i] - 1 <= 7)
                faceImages[i] = loadImage("face", 3);
            else if (bodyTable[gameState.eventId][i] - 1 >= 8 && bodyTable[gameState.eventId][i] - 1 <= 9)
                faceImages[i] = loadImage("face", 4);
            else if (bodyTable[gameState.eventId][i] - 1 >= 10 && bodyTable[gameState.eventId][i] - 1 <= 11)
                faceImages[i] = loadImage("face", 5);
            else
                faceImages[i] = loadImage("face", bodyTable[gameState.eventId][i] - 7);
            // bodyIds keeps the one-based table value, not the body number.
            bodyIds[i] = bodyTable[gameState.eventId][i];
        }

        // A characterId of 99 means no character. Otherwise the character is marked visited, with
        // a save only on the first visit.
        if (gameState.characterId != 99)
        {
            selectedIndex = gameState.characterId;
            if (progress.visited[selectedIndex] == 0)
            {
                progress.visited[selectedIndex] = 1;
                saveSettings();
            }
            frameCounter = 1;
        } else
        {
            frameCounter = 0;
            pendingAction = -1;
        }
        screenState = 13;
        pageIndex = -1;
        delay = 280;
        waitCounter = 0;
        mode = 0;
    }

}
