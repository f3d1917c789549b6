import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画面, 扩展 Canvas 类并实现 Runnable 接口<br>
 * 
 */
public final class GameCanvas extends Canvas implements Runnable {

    // 篇章选择 (game_ 为萌之篇, paused 为中之篇, 都为 false 时为终之篇)
    public boolean game_ = true, paused = false, loading = false, visible = true, gameOver = false, optionFlag = false;
    // 游戏MIDlet实例
    public GirlMidlet midlet;
    public int currentChoice, pendingAction;
    public SaveData progress = new SaveData();
    // 游戏画面的宽, 高, 中点的x和y值
    public static int screenWidth;
    public static int screenHeight;
    public static int centerX;
    public static int centerY;
    public int screenState;
    // 当前文字颜色及其备份
    public int frame;
    /**
     * Backup of the text color in frame. advanceText saves it here when a new line starts, and
     * drawDialog restores it after the first page.
     */
    public int gameMode;
    public int flashTimer, itemCount, charBase;
    /**
     * Both arrays have 32 slots, so lineIndex must stay below 32.
     */
    public String[] labels = new String[0x20], captions = new String[0x20];
    public int charOffset, lineIndex, countC, pageIndex;
    public SpriteState[] entries = new SpriteState[0x100];
    public SpriteState currentState = new SpriteState();
    public GameState gameState = new GameState();
    public SpriteState[] actorList;
    // 各类图像
    public Image[] uiImages, menuImages, spriteImages;
    public int[] flags2;
    public TextBuffer[] avatars;
    public LineBuffer[] choices;
    // 滚动量, 闪烁计时器
    public int scrollOffset, blinkFrame2, stackSize;
    public Sprite[] sprites;
    /**
     * Every draw helper here draws through this field, so it must be set before any paint step.
     */
    public Graphics graphics;
    public static final short[] sceneNext;
    public static final short[] sceneBranch;
    public static final String[] chapterTitles2;
    public static final String[] dialogTexts;
    public static final short[] choiceTargets;
    
    public final void updateSprites(int count)
    {
        int x = 0;
        int y = 0;
        for(int i = 0; i < count; ++i)
        {
            // Because posX and posY are written back at the end, the drift, bob and sway offsets
            // act as per-frame steps, not as displacements around a fixed point. For example, posY
            // 100, bobBase 2 and bobOffset -1 give y 97, and the next frame starts from 97.
            if(this.sprites[i].driftMode == 0)
                x = this.sprites[i].posX + this.sprites[i].driftStep;
            else if(this.sprites[i].driftMode == 1)
            {
                // Mode 1 forces leftward drift whatever sign driftStep was stored with; mode 0
                // keeps the stored sign.
                if(this.sprites[i].driftStep > 0)
                    this.sprites[i].driftStep = -this.sprites[i].driftStep;
                x = this.sprites[i].posX + this.sprites[i].driftStep;
            }
            // bobOffset ping-pongs between -bobRange and bobRange, one unit per frame, flipping
            // bobMode at each end. Sway works the same way on x.
            if(this.sprites[i].bobMode == 0)
            {
                --this.sprites[i].bobOffset;
                if(this.sprites[i].bobOffset <= -this.sprites[i].bobRange)
                    this.sprites[i].bobMode = 1;
                y = this.sprites[i].posY + this.sprites[i].bobOffset - this.sprites[i].bobBase;
            }
            else if(this.sprites[i].bobMode == 1)
            {
                ++this.sprites[i].bobOffset;
                if(this.sprites[i].bobOffset >= this.sprites[i].bobRange)
                    this.sprites[i].bobMode = 0;
                y = this.sprites[i].posY + this.sprites[i].bobOffset - this.sprites[i].bobBase;
            }
            if(this.sprites[i].swayMode == 0)
            {
                --this.sprites[i].swayOffset;
                if(this.sprites[i].swayOffset <= -this.sprites[i].swayRange)
                    this.sprites[i].swayMode = 1;
                x += this.sprites[i].swayOffset;
            }
            else if(this.sprites[i].swayMode == 1)
            {
                ++this.sprites[i].swayOffset;
                if(this.sprites[i].swayOffset >= this.sprites[i].swayRange)
                    this.sprites[i].swayMode = 0;
                x += this.sprites[i].swayOffset;
            }
            this.sprites[i].posX = x;
            this.sprites[i].posY = y;
            drawImageSimple(this.spriteImages[this.sprites[i].imageIndex], x, y);
            // 移出屏幕后重新初始化
            if(this.sprites[i].posY + this.sprites[i].height < 1 || this.sprites[i].posX + this.sprites[i].width < 1 || this.sprites[i].posX > screenWidth - 1)
                this.initSprite(i);
        }
    }
    
    public final void drawIntro(int tick)
    {
        String[] lines = new String[8];
        if(game_)
        {
            lines[0] = "因为时间旅行者柳诗妍阻止了车祸的发生而引起的连锁反应。";
            lines[1] = "导致孟宇浩的父亲孟少良身患重病，躺在医院里。";
            lines[2] = "而孟宇浩为了拯救父亲，也为了改变自己的命运回到了高中时代。";
            lines[3] = "围绕着孟宇浩高中生活的三个少女究竟谁才是宇浩命运中的女孩。";
            lines[4] = "是活泼可爱的夏欣萌。";
            lines[5] = "还是温柔善良的徐艾琳。";
            lines[6] = "或者是冰山美人韩智爱。";
            lines[7] = "一切都等待着宇浩的选择。";
        }
        else if(paused)
        {
            lines[0] = "返回高中时代的孟宇浩,继续着他的穿越生活。";
            lines[1] = "同宇浩高中时期的‘初恋’沈雪静老师的接触。";
            lines[2] = "让宇浩的爱情充满变数。";
            lines[3] = "究竟‘命运中的女人’到底是谁？";
            lines[4] = "是一直默默喜欢着自己的夏欣萌。";
            lines[5] = "还是善良温柔的徐艾琳。";
            lines[6] = "或者是让他重新认识了的孤独冷漠的韩智爱。";
            lines[7] = "孟宇浩将冲破命运的枷锁寻找自己的真爱。";
        }
        
        // All three title images and the background are loaded on every call.
        Image firstTitle = loadImage("title", 7);
        Image secondTitle = loadImage("title", 8);
        Image thirdTitle = loadImage("title", 6);
        
        Image background = null;
        // The background switches at ticks 240 and 280: cg 1 or 8 above 280, 4 or 9 above 240,
        // else 6 or 10. The first number is for game_, the second for paused.
        if(tick > 280)
        {
            if(this.game_)
                background = loadImage("cg", 1);
            else if(this.paused)
                background = loadImage("cg", 8);
        }
        else if(tick > 240)
        {
            if(this.game_)
                background = loadImage("cg", 4);
            else if(this.paused)
                background = loadImage("cg", 9);
        }
        else if(this.game_)
            background = loadImage("cg", 6);
        else if(this.paused)
            background = loadImage("cg", 10);
        
        Image frameImage = loadImage("ui", 0);
        drawImageSimple(background, 0, 30);
        drawImageCopy(frameImage, 0, 0);
        
        // Text is clipped to the band y 230..297. Title images use a separate clip above y 230, so
        // each branch restores the text clip before drawing text.
        graphics.setClip(0, 230, 240, 68);
        if(tick > 300)
        {
            drawWrappedText(lines[0], centerX, centerY + 75 + 5 * (tick - 300), 0x00000011, 0x00000012, 13, 0, 4);return;
        }
        else if(tick > 280)
        {
            drawWrappedText(lines[0], centerX, centerY + 75, 0x00000011, 0x00000012, 13, 0, 4);return;
        }
        else if(tick > 260)
        {
            drawWrappedText(lines[1], centerX, centerY + 75 + 5 * (tick - 260), 0x00000011, 0x00000012, 13, 0, 4);return;
        }
        else if(tick > 240)
        {
            drawWrappedText(lines[1], centerX, centerY + 75, 0x00000011, 0x00000012, 13, 0, 4);return;
        }
        else if(tick > 220)
        {
            drawWrappedText(lines[2], centerX, centerY + 75 + 5 * (tick - 220), 0x00000011, 0x00000012, 13, 0, 4);return;
        }
        else if(tick > 200)
        {
            drawWrappedText(lines[2], centerX, centerY + 75, 0x00000011, 0x00000012, 13, 0, 4);return;
        }
        else if(tick > 180)
        {
            drawWrappedText(lines[3], centerX, centerY + 75 + 5 * (tick - 180), 0x00000011, 0x00000012, 13, 0, 4);return;
        }
        else if(tick > 160)
        {
            drawWrappedText(lines[3], centerX, centerY + 75, 0x00000011, 0x00000012, 13, 0, 4);return;
        }
        else if(tick > 140)
        {
            graphics.setClip(0, 0, 240, 230);
            drawImageCopy(firstTitle, 0 - 4 * (tick - 140), 70);
            graphics.setClip(0, 230, 240, 68);
            drawWrappedText(lines[4], centerX, centerY + 90 + 5 * (tick - 140), 0x00000011, 0x00000012, 13, 0, 4);return;
        }
        else if(tick > 120)
        {
            graphics.setClip(0, 0, 240, 230);
            drawImageCopy(firstTitle, 0, 70);
            graphics.setClip(0, 230, 240, 68);
            drawWrappedText(lines[4], centerX, centerY + 90, 0x00000011, 0x00000012, 13, 0, 4);return;
        }
        else if(tick > 100)
        {
            graphics.setClip(0, 0, 240, 230);
            drawImageCopy(secondTitle, 60, centerX + 8 * (tick - 100));
            graphics.setClip(0, 230, 240, 68);
            drawWrappedText(lines[5], centerX, centerY + 90 + 5 * (tick - 100), 0x00000011, 0x00000012, 13, 0, 4);return;
        }
        else if(tick > 80)
        {
            graphics.setClip(0, 0, 240, 230);
            drawImageCopy(secondTitle, 60, 90);
            graphics.setClip(0, 230, 240, 68);
            drawWrappedText(lines[5], centerX, centerY + 90, 0x00000011, 0x00000012, 13, 0, 4);return;
        }
        else if(tick > 60)
        {
            graphics.setClip(0, 0, 240, 230);
            drawImageCopy(thirdTitle, centerX + 5 * (tick - 60), 70);
            
            graphics.setClip(0, 230, 240, 68);
            drawWrappedText(lines[6], centerX, centerY + 90 + 8 * (tick - 60), 0x00000011, 0x00000012, 13, 0, 4);
            return;
        }
        else if(tick > 40)
        {
            graphics.setClip(0, 0, 240, 230);
            drawImageCopy(thirdTitle, centerX, 70);
            graphics.setClip(0, 230, 240, 68);
            drawWrappedText(lines[6], centerX, centerY + 90, 0x00000011, 0x00000012, 13, 0, 4);
            return;
        }
        else if(tick > 20)
        {
            drawWrappedText(lines[7], centerX, centerY + 90 + 5 * (tick - 20), 0x00000011, 0x00000012, 13, 0, 4);
            return;
        }
        else if(tick > 0)
        {
            drawWrappedText(lines[7], centerX, centerY + 90, 0x00000011, 0x00000012, 13, 0, 4);
        }
    }
    
    public final void drawCredits()
    {
        String title;
        if(this.game_)
            title = "时光八音盒_萌之篇";
        else if(this.paused)
            title = "时光八音盒_中之篇";
        else
            title = "时光八音盒_终之篇";
        
        String[] credits = {"游戏名", title, "", "策划", "张三", "", "故事情节",
"张三", "", "主程序", "李四", "", "美工", "王五", "", "移植程序", "", "", "测试", "赵六", "孙七"};
        
        setDrawColor(0, 0, 0);
        fillRectangle(0, 0, screenWidth, screenHeight);
        setDrawColor(255, 255, 255);
        
        for(int i = 0; i < credits.length; ++i)
        {
            int lineY = this.scrollOffset + i * 18;
            // For the first two chapters the list starts 320 px lower, so it scrolls in from below
            // the screen.
            if(this.game_ || this.paused)
                lineY += 320;
            drawColorText(credits[i], centerX, lineY, 0x00ffffff, 17);
            
        }
        // The last of the 21 lines sits at 320 + 20 * 18 + scrollOffset = 680 + scrollOffset.
        // Below -685 that is above y -5, off the top, which takes 343 calls from 0.
        this.scrollOffset -= 2;
        // 滚动结束后返回主菜单
        if(this.scrollOffset < -685)
        {
            // Back to the main menu with screenState 4 and pendingAction 2. scrollOffset is reset
            // because advanceText also uses it.
            loadImages("mainmenu", menuImages, 19);
            this.resetState();
            this.screenState = 4;
            this.scrollOffset = 0;
            this.stackSize = 0;
            this.currentChoice = 0;
            this.pendingAction = 2;
        }
    }
    
    
    public final void loadAvatarText()
    {
        this.avatars[0].chars = locationNames[this.entries[this.countC].posY].toCharArray();
        this.avatars[0].width = sceneNext[this.entries[this.countC].posY];
        this.avatars[0].height = sceneBranch[this.entries[this.countC].posY];
        this.avatars[1].chars = locationNames[this.entries[this.countC].frameWidth].toCharArray();
        this.avatars[1].width = sceneNext[this.entries[this.countC].frameWidth];
        this.avatars[1].height = sceneBranch[this.entries[this.countC].frameWidth];
        this.avatars[2].chars = locationNames[this.entries[this.countC].frameHeight].toCharArray();
        this.avatars[2].width = sceneNext[this.entries[this.countC].frameHeight];
        this.avatars[2].height = sceneBranch[this.entries[this.countC].frameHeight];
        this.avatars[3].chars = locationNames[this.entries[this.countC].frame].toCharArray();
        this.avatars[3].width = sceneNext[this.entries[this.countC].frame];
        this.avatars[3].height = sceneBranch[this.entries[this.countC].frame];
        // posX 0 means the entry has no choices. Otherwise posX is the first index into
        // dialogTexts and choiceTargets, and flags + flags2[350 + chapter] choices are copied;
        // that count must not exceed choices.length.
        if(this.entries[this.countC].posX != 0)
            for(int i = 0; i < this.entries[this.countC].flags + this.flags2[350 + this.gameState.chapter]; ++i)
            {
                this.choices[i].chars = dialogTexts[i + this.entries[this.countC].posX].toCharArray();
                this.choices[i].length = choiceTargets[i + this.entries[this.countC].posX];
            }
    }
    
    public final void advanceText(String type)
    {
        String line = null;
        int lineCount = 0;
        int page = 0;
        if(type.compareTo("m_msg") == 0)
        {
            line = this.labels[this.lineIndex];
            lineCount = this.flashTimer;
            page = this.countC;
        }
        else
        {
            line = this.captions[this.lineIndex];
            lineCount = this.itemCount;
            page = this.pageIndex;
        }
        if(this.progress.mode == 0)
        {
            // && binds tighter than ||. The line is shown in full at once when it is unfinished
            // and is either the last line or in slot 2 (lineIndex % 3 == 2) of its three-line
            // page.
            if(line != null && line.length() - this.charBase > this.charOffset && this.lineIndex == lineCount - 1 || line != null && line.length() - this.charBase > this.charOffset && this.lineIndex < lineCount - 1 && this.lineIndex % 3 == 2)
                this.charOffset = line.length() - this.charBase;
            else if(line != null && line.length() - this.charBase > this.charOffset && this.lineIndex < lineCount - 2 && this.lineIndex % 3 == 0)
            {
                this.lineIndex += 2;
                this.charOffset = line.length() - this.charBase;
            }
            else if(line != null && line.length() - this.charBase > this.charOffset && this.lineIndex < lineCount - 1 && (this.lineIndex % 3 == 0 || this.lineIndex % 3 == 1))
            {
                ++this.lineIndex;
                this.charOffset = line.length() - this.charBase;
            }
            else if(this.lineIndex + 1 < lineCount)
            {
                ++this.lineIndex;
                this.charOffset = 0;
                this.gameMode = this.frame;
            }
            else
            {
                ++page;
                this.lineIndex = 0;
                this.charOffset = 0;
                if(type.compareTo("m_msg") == 0)
                    ++this.scrollOffset;
            }
        }
        else if(this.lineIndex < lineCount - 1)
        {
            if(this.lineIndex + 3 <= lineCount - 1)
                this.lineIndex += 3;
            else if(this.lineIndex + 2 <= lineCount - 1)
                this.lineIndex += 2;
            else if(this.lineIndex + 1 <= lineCount - 1)
                ++this.lineIndex;
            this.gameMode = this.frame;
        }
        else
        {
            ++page;
            this.lineIndex = 0;
            this.charOffset = 0;
            if(type.compareTo("m_msg") == 0)
                ++this.scrollOffset;
        }
        // page was copied from countC or pageIndex at the start; writing it back here is what
        // commits a page turn.
        if(type.compareTo("m_msg") == 0)
            this.countC = page;
        else
            this.pageIndex = page;
    }
    
    public final void drawDialog(String mode)
    {
        String[] lines = new String[3];
        
        for(int i = 0; i < 3; ++i)
            lines[i] = "";
        
        int lineCount;
        if(mode.compareTo("story") == 0)
        {
            this.currentState.id = this.entries[this.countC].id;
            this.currentState.posY = this.entries[this.countC].posY;
            this.currentState.frameWidth = this.entries[this.countC].frameWidth;
            this.currentState.frameHeight = this.entries[this.countC].frameHeight;
            this.currentState.frame = this.entries[this.countC].frame;
            this.currentState.flags = this.entries[this.countC].flags;
            this.currentState.posX = this.entries[this.countC].posX;
            
            lineCount = this.flashTimer;
        }
        else
        {
            this.currentState.id = this.actorList[this.pageIndex].id;
            this.currentState.posY = this.actorList[this.pageIndex].posY;
            this.currentState.frameWidth = this.actorList[this.pageIndex].frameWidth;
            this.currentState.frameHeight = this.actorList[this.pageIndex].frameHeight;
            this.currentState.frame = this.actorList[this.pageIndex].frame;
            this.currentState.flags = this.actorList[this.pageIndex].flags;
            this.currentState.posX = this.actorList[this.pageIndex].posX;
            lineCount = this.itemCount;
        }
        if(this.currentState.id == 0 || this.currentState.id == 1)
        {
            if(this.currentState.id == 0)
            {
                // id 0 resets the text color to 0 and draws the title box for
                // chapterTitles2[posX]; id 1 uses blue.
                this.frame = 0;
                int titleLength = chapterTitles2[this.currentState.posX].length();
                drawImageSimple(this.uiImages[1], centerX - 117, centerY + 50);
                // titleLength / 10 buckets the title. Under 40 chars uses the base box; 40-49 and
                // 50-59 widen it with an extra 55x22 piece further left; 60 or more draws no title
                // text.
                if(titleLength / 10 <= 3)
                    drawWrappedText(chapterTitles2[this.currentState.posX], centerX - 78, centerY + 53, 0x00000011, 0x00000012, 13, 0, 4);
                else if(titleLength / 10 <= 4)
                {
                    drawImageFrameAlpha(centerX - 97, centerY + 50, this.uiImages[1], 4, 0, 55, 22, 0, 0, 0, 0);
                    drawWrappedText(chapterTitles2[this.currentState.posX], centerX - 70, centerY + 53, 0x00000011, 0x00000012, 13, 0, 4);
                }
                else if(titleLength / 10 <= 5)
                {
                    drawImageFrameAlpha(centerX - 83, centerY + 50, this.uiImages[1], 4, 0, 55, 22, 0, 0, 0, 0);
                    drawWrappedText(chapterTitles2[this.currentState.posX], centerX - 63, centerY + 53, 0x00000011, 0x00000012, 13, 0, 4);
                }
            }
            else if(this.currentState.id == 1)
                this.frame = packRgb(0, 0, 255);
            // Past the first page, the color backed up in gameMode replaces the one just chosen by
            // id.
            if(this.lineIndex > 2)
                this.frame = this.gameMode;
            // 跳过模式下整行显示, 否则逐字显示
            if(this.progress.mode != 0 || this.lineIndex < 2)
            {
                // With fewer than three lines, the index is clamped to the last line.
                if(lineCount - 1 < 2)
                    this.lineIndex = lineCount - 1;
                if(this.lineIndex <= 0)
                    this.lineIndex = 2;
                if(mode.compareTo("story") == 0 && this.lineIndex >= 2)
                {
                    lines[0] = this.labels[this.lineIndex - 2];
                    lines[1] = this.labels[this.lineIndex - 1];
                    lines[2] = this.labels[this.lineIndex - 0];
                }
                else if(this.lineIndex >= 2)
                {
                    lines[0] = this.captions[this.lineIndex - 2];
                    lines[1] = this.captions[this.lineIndex - 1];
                    lines[2] = this.captions[this.lineIndex - 0];
                }
                if(this.lineIndex <= 2)
                {
                    if(this.lineIndex >= 2)
                        drawWrappedText(lines[0], centerX - 115, 240 + (this.lineIndex - 2) * 17 - 4, 0x00000014, 0x00000012, 13, 0, 4);
                    if(this.lineIndex >= 1)
                        drawWrappedText(lines[1], centerX - 115, 240 + (this.lineIndex - 1) * 17 - 4, 0x00000014, 0x00000012, 13, 0, 4);
                    drawWrappedText(lines[2], centerX - 115, 240 + this.lineIndex * 17 - 4, 0x00000014, 0x00000012, 13, 0, 4);
                }
                else if(this.lineIndex % 3 == 0)
                    drawWrappedText(lines[2], centerX - 115, 240, 0x00000014, 0x00000012, 13, 0, 4);
                else if(this.lineIndex % 3 == 1)
                {
                    drawWrappedText(lines[1], centerX - 115, 240, 0x00000014, 0x00000012, 13, 0, 4);
                    drawWrappedText(lines[2], centerX - 115, 257, 0x00000014, 0x00000012, 13, 0, 4);
                }
                else
                {
                    drawWrappedText(lines[0], centerX - 115, 240, 0x00000014, 0x00000012, 13, 0, 4);
                    drawWrappedText(lines[1], centerX - 115, 257, 0x00000014, 0x00000012, 13, 0, 4);
                    drawWrappedText(lines[2], centerX - 115, 274, 0x00000014, 0x00000012, 13, 0, 4);
                }
                // blinkFrame2 cycles 0..3, and only for the "story" box.
                if(mode.compareTo("story") == 0)
                {
                    ++this.blinkFrame2;
                    if(this.blinkFrame2 > 3)
                        this.blinkFrame2 = 0;
                }
            }
            else
            {
                if(mode.compareTo("story") == 0)
                {
                    lines[0] = this.labels[this.lineIndex - 2];
                    lines[1] = this.labels[this.lineIndex - 1];
                    lines[2] = this.labels[this.lineIndex - 0];
                }
                else if(this.lineIndex >= 2)
                {
                    lines[0] = this.captions[this.lineIndex - 2];
                    lines[1] = this.captions[this.lineIndex - 1];
                    lines[2] = this.captions[this.lineIndex - 0];
                }
                if(this.lineIndex < 3)
                {
                    if(this.lineIndex >= 2)
                        drawWrappedText(lines[0], centerX - 115, 240 + (this.lineIndex - 2) * 17 - 4, 0x00000014, 0x00000012, 13, 0, 4);
                    if(this.lineIndex >= 1)
                        drawWrappedText(lines[1], centerX - 115, 240 + (this.lineIndex - 1) * 17 - 4, 0x00000014, 0x00000012, 13, 0, 4);
                    // The line being typed sits 10 px right of whole lines (centerX - 105 against
                    // centerX - 115).
                    drawTextLeft(lines[2], this.charOffset, centerX - 105, 240 + this.lineIndex * 17);
                }
                else if(this.lineIndex % 3 == 0)
                    drawTextLeft(lines[2], this.charOffset, centerX - 105, 240);
                else if(this.lineIndex % 3 == 1)
                {
                    drawWrappedText(lines[1], centerX - 115, 240, 0x00000014, 0x00000012, 13, 0, 4);
                    drawTextLeft(lines[2], this.charOffset, centerX - 105, 257);
                }
                else
                {
                    drawWrappedText(lines[0], centerX - 115, 240, 0x00000014, 0x00000012, 13, 0, 4);
                    drawWrappedText(lines[1], centerX - 115, 257, 0x00000014, 0x00000012, 13, 0, 4);
                    drawTextLeft(lines[2], this.charOffset, centerX - 105, 274);
                }
                // Once a line in slot 0 or 1 is fully typed, the next line starts on its own. Only
                // slot 2 and the last line wait for advanceText.
                if(lines[2] != null && lines[2].length() - this.charBase <= this.charOffset && this.lineIndex < lineCount - 1 && (this.lineIndex % 3 == 0 || this.lineIndex % 3 == 1))
                {
                    ++this.lineIndex;
                    this.charOffset = 0;
                    this.charBase = 0;
                }
                // The blink counter runs only once the current line is fully typed.
                if(mode.compareTo("story") == 0 && lines[2] != null && lines[2].length() - this.charBase <= this.charOffset && (this.lineIndex >= lineCount - 1 || this.lineIndex % 2 == 0))
                {
                    ++this.blinkFrame2;
                    if(this.blinkFrame2 > 3)
                        this.blinkFrame2 = 0;
                }
            }
        }
        else if(this.currentState.id == 2)
        {
            // id 2 shows just one line, centered at y 256. lineIndex is reset to 0 on each draw,
            // so the checks below always pick labels[0] or captions[0].
            this.lineIndex = 0;
            if(mode.compareTo("story") == 0)
            {
                if(this.lineIndex >= 2)
                    lines[0] = this.labels[this.lineIndex - 2];
                if(this.lineIndex >= 1)
                    lines[1] = this.labels[this.lineIndex - 1];
                if(this.lineIndex >= 0)
                    lines[2] = this.labels[this.lineIndex];
            }
            else
            {
                if(this.lineIndex >= 2)
                    lines[0] = this.captions[this.lineIndex - 2];
                if(this.lineIndex >= 1)
                    lines[1] = this.captions[this.lineIndex - 1];
                if(this.lineIndex >= 0)
                    lines[2] = this.captions[this.lineIndex - 0];
            }
            // Green text, or magenta when posX is 1 or 28.
            this.frame = packRgb(0, 160, 0);
            if(this.currentState.posX == 1 || this.currentState.posX == 28)
                this.frame = packRgb(255, 0, 255);
            drawWrappedText(lines[2], centerX, 256, 0x00000011, 0x00000012, 13, 0, 4);
            if(mode.compareTo("story") == 0)
            {
                ++this.blinkFrame2;
                if(this.blinkFrame2 > 3)
                    this.blinkFrame2 = 0;
            }
        }
    }
    
    public final void drawColorText(String text, int x, int y, int color, int anchor)
    {
        // The color stays set on graphics after the call.
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }
    
    public final void drawChars(char[] chars, int x, int y, int color, int anchor)
    {
        String str = new String(chars);
        graphics.setColor(color);
        graphics.drawString(str, x, y, anchor);
    }
    
    public final int normalizeFrame(int frame)
    {
        int ret = frame;
        if (frame != 1 && frame != 2) {
            if (frame != 4 && frame != 5) {
                if (frame != 6 && frame != 7) {
                    if (frame != 10 && frame != 11) {
                        if (frame != 12 && frame != 13) {
                            if (frame == 16 || frame == 17) {
                                ret = 17;
                            }
                        } else {
                            ret = 13;
                        }
                    } else {
                        ret = 10;
                    }
                } else {
                    ret = 6;
                }
            } else {
                ret = 5;
            }
        } else {
            ret = 1;
        }
        return ret;
    }

    public final int remapIndex(int model)
    {
        int ret = model;
        if (model == 10) {
            ret = 8;
        } else if (model == 11) {
            ret = 9;
        } else if (model == 20) {
            ret = 21;
        }
        return ret;
    }
    
    // 类型重映射
    public final int remapEffect(int effect) {
        // 25,26,27,35→36; 29,30,45→50; 37,39,48→42; others unchanged.
        int ret = effect;
        if (effect != 25 && effect != 26 && effect != 27 && effect != 35) {
            if (effect != 29 && effect != 30 && effect != 45) {
                if (effect == 37 || effect == 39 || effect == 48) {
                    ret = 42;
                }
            } else {
                ret = 50;
            }
        } else {
            ret = 36;
        }
        return ret;
    }

    public final String identity(String value)
    {
        return value;
    }
    
}
