import javax.microedition.lcdui.Canvas;

/**
 * Holds the scene, choice, sound and text lookup tables as static data built once when the class
 * loads. The fields are final but the arrays are not, so any code can still overwrite an element,
 * and every reader of the table sees the change.
 */
public final class GameCanvas extends Canvas
        implements Runnable {
    public boolean dirty = false;
    // scene index -> following scene
    public static final short[] SC_NEXT;
    public static final short[] SC_BCH;
    public static final String[] MUSIC_TITLES;
    public static final short[] SOUND_LENGTHS;
    public static final String[] CHOICE_TEXTS;//选项
    // choice index -> scene it leads to
    public static final int[] CHOICE_SCENES;
    public static final String[] CHARACTER_NAMES;//角色姓名们
    public static final String[] SOUND_NAMES;
    public static final String[] TOPIC_TEXTS;
    public static final short[] SC_BTT;
    static {
        // Each short table is filled through a local array and only then stored in its final
        // field. That field may be assigned only once, and only within this block.
        short sc_next[];
        // 251 slots cover indices 0 to 250. A slot this block never assigns reads 0, and no slot
        // is ever assigned 0, so 0 means no entry. Slot 0 alone holds -1, which keeps it apart
        // from an unset slot.
        sc_next = new short[251];
        sc_next[0] = -1;
        sc_next[1] = 2;
        sc_next[2] = 1;
        sc_next[3] = 3;
        sc_next[4] = 6;
        sc_next[5] = 7;
        sc_next[6] = 5;
        sc_next[7] = 5;
        sc_next[8] = 9;
        sc_next[9] = 11;
        sc_next[10] = 9;
        // Several slots point to themselves (12, 51 to 53, 56, 59, 62 to 64, 77). Following the
        // table from one of these never moves on, so any walk over it has to stop on such a value.
        sc_next[12] = 12;
        sc_next[13] = 10;
        sc_next[14] = 15;
        sc_next[15] = 16;
        sc_next[16] = 17;
        sc_next[17] = 13;
        sc_next[19] = 14;
        sc_next[22] = 14;
        sc_next[23] = 14;
        sc_next[27] = 21;
        sc_next[28] = 20;
        sc_next[29] = 25;
        sc_next[30] = 26;
        sc_next[31] = 27;
        sc_next[32] = 28;
        sc_next[33] = 30;
        sc_next[34] = 23;
        sc_next[35] = 31;
        sc_next[36] = 32;
        sc_next[39] = 25;
        sc_next[40] = 26;
        sc_next[41] = 27;
        sc_next[42] = 35;
        sc_next[43] = 33;
        sc_next[51] = 51;
        sc_next[52] = 52;
        sc_next[53] = 53;
        sc_next[54] = 55;
        sc_next[55] = 57;
        sc_next[56] = 56;
        sc_next[57] = 51;
        sc_next[58] = 52;
        sc_next[59] = 59;
        sc_next[60] = 57;
        sc_next[61] = 56;
        sc_next[62] = 62;
        sc_next[63] = 63;
        sc_next[64] = 64;
        sc_next[65] = 66;
        sc_next[66] = 65;
        sc_next[69] = 65;
        sc_next[70] = 68;
        sc_next[71] = 66;
        sc_next[72] = 71;
        sc_next[73] = 72;
        sc_next[74] = 75;
        sc_next[75] = 72;
        sc_next[76] = 78;
        sc_next[77] = 77;
        sc_next[78] = 79;
        sc_next[79] = 80;
        sc_next[81] = 82;
        sc_next[96] = 98;
        sc_next[97] = 99;
        sc_next[98] = 100;
        sc_next[99] = 101;
        sc_next[100] = 102;
        sc_next[101] = 103;
        sc_next[102] = 98;
        sc_next[103] = 105;
        sc_next[104] = 106;
        sc_next[106] = 103;
        sc_next[107] = 104;
        sc_next[112] = 113;
        sc_next[113] = 114;
        sc_next[116] = 115;
        sc_next[117] = 111;
        sc_next[118] = 116;
        sc_next[119] = 113;
        sc_next[120] = 114;
        sc_next[124] = 125;
        sc_next[125] = 127;
        sc_next[126] = 128;
        sc_next[130] = 133;
        sc_next[131] = 140;
        sc_next[132] = 141;
        sc_next[133] = 142;
        sc_next[134] = 139;
        sc_next[135] = 139;
        sc_next[141] = 155;
        sc_next[142] = 156;
        sc_next[143] = 157;
        sc_next[144] = 158;
        sc_next[146] = 161;
        sc_next[147] = 160;
        sc_next[148] = 159;
        sc_next[150] = 162;
        sc_next[151] = 164;
        sc_next[152] = 157;
        sc_next[154] = 160;
        sc_next[155] = 166;
        sc_next[156] = 167;
        sc_next[157] = 168;
        sc_next[158] = 165;
        sc_next[159] = 169;
        sc_next[163] = 165;
        sc_next[165] = 175;
        sc_next[166] = 181;
        sc_next[171] = 180;
        sc_next[172] = 184;
        sc_next[173] = 185;
        sc_next[174] = 186;
        sc_next[176] = 180;
        sc_next[177] = 182;
        sc_next[178] = 187;
        sc_next[179] = 186;
        sc_next[181] = 185;
        sc_next[188] = 198;
        sc_next[189] = 199;
        sc_next[190] = 200;
        sc_next[196] = 206;
        sc_next[198] = 207;
        sc_next[200] = 208;
        sc_next[202] = 203;
        sc_next[203] = 204;
        sc_next[204] = 205;
        sc_next[206] = 231;
        sc_next[207] = 232;
        sc_next[209] = 230;
        // From here on some targets are 252 or more, past the last slot. Such a value cannot be
        // fed back into SC_NEXT or SC_BCH, which both have 251 slots; doing so throws
        // ArrayIndexOutOfBoundsException.
        sc_next[213] = 254;
        sc_next[214] = 255;
        sc_next[215] = 252;
        sc_next[219] = 261;
        sc_next[220] = 260;
        sc_next[221] = 266;
        sc_next[222] = 265;
        sc_next[223] = 267;
        sc_next[224] = 268;
        sc_next[226] = 266;
        sc_next[230] = 279;
        sc_next[231] = 280;
        sc_next[233] = 281;
        sc_next[234] = 282;
        sc_next[235] = 283;
        sc_next[236] = 285;
        sc_next[237] = 287;
        sc_next[238] = 281;
        sc_next[246] = 325;
        sc_next[247] = 326;
        sc_next[248] = 327;
        sc_next[249] = 324;
        SC_NEXT = sc_next;
        short sc_bch[];
        // Same size as SC_NEXT and the same rule that 0 means unset. From slot 205 on, the values
        // pass 250 (up to 312), so they cannot index a 251-slot table either. Some slots share a
        // value: 20 and 21 both give 8, and 183 to 186 all give 74.
        sc_bch = new short[251];
        sc_bch[3] = 1;
        sc_bch[6] = 2;
        sc_bch[11] = 3;
        sc_bch[12] = 4;
        sc_bch[16] = 5;
        sc_bch[18] = 6;
        sc_bch[19] = 7;
        sc_bch[20] = 8;
        sc_bch[21] = 8;
        sc_bch[22] = 9;
        sc_bch[24] = 10;
        sc_bch[25] = 11;
        sc_bch[26] = 12;
        sc_bch[27] = 13;
        sc_bch[37] = 14;
        sc_bch[38] = 15;
        sc_bch[44] = 16;
        sc_bch[45] = 17;
        sc_bch[46] = 18;
        sc_bch[47] = 19;
        sc_bch[48] = 20;
        sc_bch[49] = 21;
        sc_bch[50] = 22;
        sc_bch[55] = 23;
        sc_bch[56] = 24;
        sc_bch[59] = 26;
        sc_bch[65] = 27;
        sc_bch[66] = 28;
        sc_bch[67] = 29;
        sc_bch[68] = 30;
        sc_bch[80] = 31;
        sc_bch[82] = 32;
        sc_bch[83] = 33;
        sc_bch[84] = 34;
        sc_bch[85] = 35;
        sc_bch[86] = 36;
        sc_bch[87] = 36;
        sc_bch[88] = 37;
        sc_bch[89] = 38;
        sc_bch[90] = 39;
        sc_bch[91] = 39;
        sc_bch[92] = 40;
        sc_bch[93] = 41;
        sc_bch[94] = 42;
        sc_bch[95] = 43;
        sc_bch[105] = 44;
        sc_bch[108] = 45;
        sc_bch[109] = 46;
        sc_bch[110] = 47;
        sc_bch[111] = 48;
        sc_bch[114] = 49;
        sc_bch[115] = 50;
        sc_bch[121] = 51;
        sc_bch[122] = 51;
        sc_bch[123] = 51;
        sc_bch[127] = 52;
        sc_bch[128] = 53;
        sc_bch[129] = 54;
        sc_bch[136] = 55;
        sc_bch[137] = 56;
        sc_bch[138] = 57;
        sc_bch[139] = 58;
        sc_bch[140] = 59;
        sc_bch[145] = 61;
        sc_bch[149] = 62;
        sc_bch[153] = 63;
        sc_bch[160] = 64;
        sc_bch[161] = 65;
        sc_bch[162] = 66;
        sc_bch[164] = 67;
        sc_bch[167] = 68;
        sc_bch[168] = 69;
        sc_bch[169] = 68;
        sc_bch[170] = 70;
        sc_bch[175] = 71;
        sc_bch[180] = 72;
        sc_bch[182] = 73;
        sc_bch[183] = 74;
        sc_bch[184] = 74;
        sc_bch[185] = 74;
        sc_bch[186] = 74;
        sc_bch[187] = 75;
        sc_bch[191] = 77;
        sc_bch[192] = 78;
        sc_bch[193] = 76;
        sc_bch[194] = 76;
        sc_bch[195] = 79;
        sc_bch[197] = 80;
        sc_bch[199] = 81;
        sc_bch[201] = 82;
        sc_bch[205] = 257;
        sc_bch[208] = 258;
        sc_bch[210] = 262;
        sc_bch[211] = 265;
        sc_bch[212] = 267;
        sc_bch[216] = 269;
        sc_bch[217] = 270;
        sc_bch[218] = 273;
        sc_bch[225] = 276;
        sc_bch[227] = 278;
        sc_bch[228] = 278;
        sc_bch[229] = 279;
        sc_bch[232] = 281;
        sc_bch[239] = 283;
        sc_bch[240] = 287;
        sc_bch[241] = 289;
        sc_bch[242] = 291;
        sc_bch[243] = 292;
        sc_bch[244] = 298;
        sc_bch[245] = 301;
        sc_bch[250] = 312;
        SC_BCH = sc_bch;
        // 20 entries, the same count as the named entries at the front of SOUND_NAMES and the
        // large values at the front of SOUND_LENGTHS.
        MUSIC_TITLES = new String[] {
            "\u6211\u7684\u79d8\u5bc6", "\u5728\u4f60\u8eab\u8fb9", "\u5feb\u4e50\u7684\u65cb\u5f8b",
            "\u7d27\u5f20\u7684\u77ac\u95f4", "\u5f7c\u6b64\u7684\u4f24\u611f", "\u8bd7\u598d\u7684\u65cb\u5f8b",
            "\u827e\u7433\u7684\u65cb\u5f8b", "\u516b\u97f3\u76d2", "\u91cd\u9022", "\u521d\u604b",
            "\u667a\u7231\u7684\u65cb\u5f8b", "\u6b23\u840c\u7684\u65cb\u5f8b", "\u56de\u5fc6\u7684\u8272\u5f69",
            "\u5c3e\u58f0", "\u548c\u4f60\u7ea6\u4f1a", "\u6109\u5feb\u7684\u670b\u53cb",
            "\u5e78\u798f\u7684\u5c3e\u58f0", "\u81ea\u5df1\u7684\u65f6\u95f4", "\u6e05\u6668\u7684\u6821\u56ed",
            "\u5b64\u5355\u6bcf\u4e00\u5929"
        };

        // 53 values. The first 20 lie between 14400 and 26184 and the rest between 156 and 8256.
        // All fit a short, whose maximum is 32767; a larger value would need a wider type.
        SOUND_LENGTHS = new short[] {
            20000, 17456, 18284, 22156, 24004, 24004, 21336, 14400, 24000, 18000, 
            24000, 20284, 21000, 20996, 17144, 24000, 24004, 19204, 26184, 21336, 
            1220, 888, 1608, 1520, 3604, 232, 284, 336, 2000, 984, 
            808, 1616, 8256, 2400, 3948, 304, 236, 468, 680, 556, 
            232, 388, 156, 692, 694, 588, 2388, 1544, 336, 1352, 
            884, 992, 696
        };
        // 72 entries, the same count as CHOICE_SCENES. Entry 0 is an empty placeholder. Many texts
        // repeat at different positions, so a choice must be told apart by its index, never by its
        // text.
        CHOICE_TEXTS = (new String[] {
            "", "\u9012\u7ed9\u8096\u50cf\u753b", "\u4e0d\u7ed9", "\u662f\u590f\u6b23\u840c\uff01",
            "\u662f\u97e9\u667a\u7231\uff01", "\u7f8e\u672f\u8001\u5e08\uff01", "\u7ed3\u675f\u5427\u2026\u2026",
            "\u6211\u7684\u521d\u604b", "\u6211\u7684\u5b88\u62a4\u5929\u4f7f",
            "\u6211\u547d\u8fd0\u4e2d\u7684\u5973\u4eba", "\u7167\u5b9e\u8bf4\u4e86", "\u79f0\u8d5e",
            "\u662f\u667a\u7231\uff1f", "\u662f\u6b23\u840c\uff1f", "\u611f\u5174\u8da3",
            "\u4e0d\u662f\u90a3\u6837\u7684", "\u8fd4\u8fd8\u7ed9", "\u53ea\u6ca1\u6536\u7167\u5377",
            "\u5f90\u827e\u7433\u7684\u76f8\u7247", "\u97e9\u667a\u7231\u7684\u76f8\u7247",
            "\u590f\u6b23\u840c\u7684\u76f8\u7247", "\u51b0\u5496\u5561", "\u51b0\u8336", "\u51b0\u6c7d\u6c34",
            "\u590f\u6b23\u840c", "\u5f90\u827e\u7433", "\u97e9\u667a\u7231", "\u67f3\u8bd7\u598d",
            "\u8bf4\u771f\u8bdd", "\u9002\u5f53\u7f16\u9020", "\u6211\u7684\u7231\u8fd8\u672a\u6210\u719f",
            "\u6211\u559c\u6b22\u5e7b\u60f3", "\u62b1\u5230\u6000\u91cc", "\u7b49\u5230\u9547\u5b9a\u4e0b\u6765",
            "\u4f60\u8bf4\u7684\u5bf9", "\u5728\u8fd9\u91cc\u4e0d\u80fd\u505c", "\u5f90\u827e\u7433",
            "\u590f\u6b23\u840c", "\u97e9\u667a\u7231", "\u5e2e\u52a9", "\u62d2\u7edd", "\u5e2e\u52a9",
            "\u62d2\u7edd", "\u5e2e\u52a9", "\u62d2\u7edd", "\u5de6\u52fe\u62f3", "\u53f3\u52fe\u62f3",
            "\u91cd\u62f3", "\u76f4\u62f3", "\u4e0a\u52fe\u62f3", "\u5de6\u52fe\u62f3", "\u53f3\u52fe\u62f3",
            "\u91cd\u62f3", "\u76f4\u62f3", "\u4e0a\u52fe\u62f3", "\u5de6\u52fe\u62f3", "\u53f3\u52fe\u62f3",
            "\u91cd\u62f3", "\u76f4\u62f3", "\u4e0a\u52fe\u62f3", "\u5de6\u52fe\u62f3", "\u53f3\u52fe\u62f3",
            "\u91cd\u62f3", "\u76f4\u62f3", "\u4e0a\u52fe\u62f3", "\u8098\u51fb", "\u91cd\u62f3", "\u5934\u649e",
            "\u7ed9\u5165\u573a\u5377", "\u4e0d\u7ed9\u5165\u573a\u5377",
            "\u5728\u8fd9\u91cc\u6316\u51fa\u5b9d\u76d2", "\u53bb\u672a\u6765\u53c2\u52a0\u540c\u5b66\u4f1a"
        });
        // Holds 72 entries, the same count as CHOICE_TEXTS, so one index reads both. Entry 0 is 0,
        // matching the empty text there. Values are not strictly increasing, and 111, 113, 115 and
        // 117 each appear four times, so a scene does not identify a single choice. Every value is
        // at most 127.
        CHOICE_SCENES = (new int[] {
            0, 11, 12, 17, 18, 20, 21, 24, 25, 26, 
            28, 29, 31, 32, 35, 36, 41, 42, 45, 46, 
            47, 57, 58, 59, 62, 63, 64, 65, 77, 78, 
            82, 83, 90, 91, 93, 94, 97, 98, 99, 101, 
            102, 104, 105, 107, 108, 111, 112, 111, 111, 111, 
            113, 113, 114, 113, 113, 115, 115, 115, 116, 115, 
            117, 117, 117, 117, 118, 119, 120, 121, 123, 124, 
            126, 127
        });
        // Some names repeat at different indices, so a character must be identified by index, not
        // by name.
        CHARACTER_NAMES = (new String[] {
            "\u5b5f\u5b87\u6d69", "\u5973\u9ad8\u4e2d\u751f", "\u67f3\u8bd7\u598d", "\u5f20\u6b63\u708e",
            "\u590f\u6b23\u840c", "???", "\u5c0f\u5b69", "\u5927\u5ac2", "\u5973\u751f1", "\u5973\u751f2",
            "\u5b5f\u5c11\u826f", "\u8bb8\u601d\u54f2", "\u540c\u5b66\u4f1a\u957f", "\u7537\u540c\u5b661",
            "\u7537\u540c\u5b662", "\u5973\u540c\u5b661", "\u5973\u540c\u5b662", "\u62a4\u58eb", "\u5927\u592b",
            "\u533b\u9662\u63a5\u5f85", "\u8427\u514b\u5e0c", "\u97e9\u667a\u7231", "\u6559\u5e08",
            "\u5f90\u827e\u7433", "\u6c88\u96ea\u9759", "\u5357\u65e5", "\u5973\u751f1", "\u5973\u751f2",
            "\u5168\u4f53\u5b66\u751f", "\u5b69\u5b50\u4eec", "\u7537\u5b66\u751f1", "\u738b\u6d77\u6d9b",
            "\u7167\u76f8\u9986\u4e3b", "\u6559\u6750\u5546", "\u5b69\u5b501", "\u5b69\u5b502", "\u5b69\u5b503",
            "\u5973\u751f1", "\u5973\u751f2", "\u56fd\u8bed\u8001\u5e08", "\u8bf4\u660e\u4e66", "\u62a4\u58eb1",
            "\u62a4\u58eb2", "\u7269\u7406\u8001\u5e08", "\u5b66\u751f\u4e3b\u4efb", "\u6821\u5185\u5e7f\u64ad",
            "\u827e\u7199", "\u5973\u5b66\u751f\u4eec", "\u5b66\u6821\u95e8\u536b", "\u5168\u4f53\u7537\u751f",
            "\u67f3\u8bd7\u598d", "\u5976\u5976", "\u4f20\u7edf1\u53f7", "\u4f20\u7edf2\u53f7",
            "\u5168\u4f53\u624b\u4e0b", "\u53d4\u53d4"
        });
        // Entries 0 to 19 carry names. From index 20 on, each entry is the digit string of its
        // index minus 20: index 25 holds "5" and index 52 holds "32". The last entry, "g", sits at
        // index 53.
        SOUND_NAMES = (new String[] {
            "title", "intro", "gag", "tention", "sad", "si_yun", "ye_rin", "orgel", "again", "jung_gyung", 
            "ji_ae", "cha_yung", "remem", "bad ending", "first love", "funny guys", "happy ending", "home alone", 
            "morning school", "daily", "0", "1", "2", "3", "4", "5", "6", "7", "8", 
            "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", 
            "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", 
            "29", "30", "31", "32", "g"
        });

        // Entry 0 is empty, as in CHOICE_TEXTS. Many texts repeat, so a topic must be identified
        // by index, not by text.
        TOPIC_TEXTS = (new String[] {
            "", "\u4f60\u5728\u8fd9\u91cc\u505a\u4ec0\u4e48?",
            "\u4e3a\u4f55\u8981\u4e3a\u4f60\u753b\u50cf?", "\u90a3\u4e2a\u4eba\u662f\u8c01?",
            "\u6211\u7684\u4e1c\u897f\u5462?", "\u97e9\u667a\u7231\u7684\u4e1c\u897f\u5462?",
            "\u600e\u4e48\u4f1a\u7a7f\u8d8a\u65f6\u7a7a?", "\u4ec0\u4e48\u662f\u65f6\u95f4\u80fd\u529b?",
            "\u4ec0\u4e48\u662f\u65f6\u95f4\u70b9?", "\u753b\u50cf\u600e\u4e48\u5728\u8fc7\u53bb?",
            "\u4f60\u4e5f\u4f1a\u7a7f\u8d8a\u65f6\u7a7a?", "\u627e\u4e00\u627e\u7c89\u8272\u7684\u60c5\u4e66",
            "\u667a\u7231\u653e\u4e86\u4ec0\u4e48\u5462?", "\u5173\u4e8e\u7c89\u8272\u7684\u60c5\u4e66",
            "\u5173\u4e8e\u667a\u7231", "\u5173\u4e8e\u96ea\u9759", "\u5173\u4e8e\u827e\u7433",
            "\u5173\u4e8e\u667a\u7231", "\u5173\u4e8e\u827e\u7433\u7684\u8bd7", "\u8fd9\u8bd7\u662f\u7ed9\u8c01?",
            "\u5173\u4e8e\u4ea4\u901a\u4e8b\u6545", "\u5173\u4e8e\u827e\u7433", "\u5173\u4e8e\u667a\u7231",
            "\u5173\u4e8e\u4ea4\u901a\u4e8b\u6545", "\u5173\u4e8e\u827e\u7433", "\u5173\u4e8e\u667a\u7231",
            "\u5173\u4e8e\u827e\u7433", "\u5173\u4e8e\u4f20\u95fb", "\u5173\u4e8e\u76f8\u7247\u7684\u7528\u9014",
            "\u5173\u4e8e\u6536\u85cf\u54c1", "\u600e\u4e48\u529e?", "\u5173\u4e8e\u667a\u7231",
            "\u5173\u4e8e\u667a\u7231", "\u5173\u4e8e\u827e\u7433", "\u5173\u4e8e\u6b23\u840c",
            "\u5173\u4e8e\u8bd7\u598d", "\u5173\u4e8e\u96ea\u9759", "\u5173\u4e8e\u96ea\u9759",
            "\u5173\u4e8e\u667a\u7231", "\u5bf9\u4e0d\u8d77", "\u7ed9\u8c01\u9001\u793c\u7269?",
            "\u5173\u4e8e\u793c\u7269", "\u600e\u4e48\u529e?", "\u7b49\u8c01\u5462?",
            "\u6628\u5929,\u5bf9\u4e0d\u8d77!", "\u8ddf\u6b23\u840c\u5bf9\u8bdd", "\u8ddf\u827e\u7433\u5bf9\u8bdd",
            "\u8ddf\u667a\u7231\u5bf9\u8bdd", "\u5173\u4e8e\u516c\u76ca\u6d3b\u52a8", "\u5173\u4e8e\u667a\u7231",
            "\u4eca\u5929\u4e0d\u80fd\u4e00\u8d77\u56de\u53bb", "\u6ca1\u6709\u6c14\u6c1b\u7684\u7406\u7531",
            "\u8ddf\u827e\u7433\u7684\u4e8b", "\u5173\u4e8e\u6211\u7684\u4f5c\u54c1",
            "\u5173\u4e8e\u5988\u5988\u7684\u9057\u7269", "\u5173\u4e8e\u81ea\u521b\u8bd7\u7684\u793c\u7269",
            "\u5173\u4e8e\u5df2\u653e\u5f03\u7684\u7231\u60c5", "\u5173\u4e8e\u6628\u5929\u7684\u4e8b\u60c5",
            "\u5173\u4e8e\u666f\u534e\u5973\u9ad8\u95e8\u536b", "\u5173\u4e8e\u6b23\u840c",
            "\u5173\u4e8e\u4eca\u65e9\u7684\u4e8b\u60c5", "\u5173\u4e8e\u827e\u7433\u548c\u8bd7",
            "\u9700\u8981\u4ec0\u4e48?", "\u9700\u8981\u4ec0\u4e48?", "\u9700\u8981\u4ec0\u4e48?", "\u6311\u8845",
            "\u8ddf\u8c01\u53bb?", "\u8ba9\u6211\u6253\u626b\u5395\u6240?", "\u5bf9\u4e8e17\u5c81\u7684\u6211",
            "\u6ce8\u610f\u529b\u96c6\u4e2d\u4e0d\u4e86!", "\u5173\u4e8e\u8096\u50cf\u753b"
        });
        short sc_btt[];
        // 71 slots, 0 to 70. Slot 0 is never assigned and reads 0. Entries 1 to 10 map to
        // themselves. After that the values mostly rise but not always (23 gives 33 like 20, 25
        // gives 85, 39 gives 50), so the table cannot be searched as a sorted list.
        sc_btt = new short[71];
        sc_btt[1] = 1;
        sc_btt[2] = 2;
        sc_btt[3] = 3;
        sc_btt[4] = 4;
        sc_btt[5] = 5;
        sc_btt[6] = 6;
        sc_btt[7] = 7;
        sc_btt[8] = 8;
        sc_btt[9] = 9;
        sc_btt[10] = 10;
        sc_btt[11] = 13;
        sc_btt[12] = 14;
        sc_btt[13] = 15;
        sc_btt[14] = 16;
        sc_btt[15] = 19;
        sc_btt[16] = 22;
        sc_btt[17] = 23;
        sc_btt[18] = 27;
        sc_btt[19] = 30;
        sc_btt[20] = 33;
        sc_btt[21] = 34;
        sc_btt[22] = 37;
        sc_btt[23] = 33;
        sc_btt[24] = 38;
        sc_btt[25] = 85;
        sc_btt[26] = 39;
        sc_btt[27] = 40;
        sc_btt[28] = 43;
        sc_btt[29] = 44;
        sc_btt[30] = 48;
        sc_btt[31] = 49;
        sc_btt[32] = 51;
        sc_btt[33] = 52;
        sc_btt[34] = 53;
        sc_btt[35] = 54;
        sc_btt[36] = 55;
        sc_btt[37] = 56;
        sc_btt[38] = 60;
        sc_btt[39] = 50;
        sc_btt[40] = 61;
        sc_btt[41] = 66;
        sc_btt[42] = 67;
        sc_btt[43] = 68;
        sc_btt[44] = 69;
        sc_btt[45] = 70;
        sc_btt[46] = 71;
        sc_btt[47] = 72;
        sc_btt[48] = 73;
        sc_btt[49] = 75;
        sc_btt[50] = 76;
        sc_btt[51] = 79;
        sc_btt[52] = 80;
        sc_btt[53] = 81;
        sc_btt[54] = 84;
        sc_btt[55] = 86;
        sc_btt[56] = 87;
        sc_btt[57] = 88;
        sc_btt[58] = 89;
        sc_btt[59] = 92;
        sc_btt[60] = 95;
        sc_btt[61] = 96;
        sc_btt[62] = 100;
        sc_btt[63] = 103;
        sc_btt[64] = 106;
        sc_btt[65] = 110;
        sc_btt[66] = 122;
        sc_btt[67] = 125;
        sc_btt[68] = 128;
        sc_btt[69] = 129;
        sc_btt[70] = 130;
        SC_BTT = sc_btt;
    }
}
