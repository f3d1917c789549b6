import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable {

    public boolean isRunning = true;
    public boolean isPaused = false;
    public boolean needsRepaint = false;
    public long lastTickTime;
    public int frameCount;
    public int currentState;
    /**
     * The -7 key sets this to -1 after restoring the saved state.
     */
    public int nextState;
    public SaveData saveData = new SaveData();
    /**
     * handleKey keeps this in 0..11 as long as it starts in that range. It is read as a 3-row grid
     * of 4 columns.
     */
    public int selectedIndex;
    /**
     * handleKey sets this to 17 when a talk opens, and the -7 key restores it from popValue.
     */
    public int screen;
    public int textLine;
    public int textPage;
    public int textOffset;
    public GameState gameState = new GameState();
    /**
     * handleKey reads yPos and zPos from this after every accepted confirm, so it must be set by
     * then.
     */
    public MapInfo mapInfo;
    /**
     * handleKey reads indices 1, 4, 10, 11, 22, 23 and 25, so the array needs at least 26 elements
     * once a confirm reaches a flag test. Each of these flags is compared only against 0 and 1,
     * and any other value takes the fallback or loads nothing, as described at each test.
     */
    public int[] eventFlags;
    /**
     * While this is positive, handleKey ignores the confirm keys but still moves the selection.
     */
    public int inputDelay;

    /**
     * Handles a key on the map screen: moves the selection through a grid of
     * 12 entries (4 per row) or opens the talk for the selected entry.
     */
    public final void handleKey(int keyCode) {
        // All three text counters go back to 0 before the switch. This happens for every key,
        // including codes that fall into the default case and do nothing else.
        textOffset = 0;
        textPage = 0;
        textLine = 0;
        switch (keyCode) {
            default:
                return;
            // Each -7 pops one value, matching the single push of an accepted confirm. This case
            // is not gated by inputDelay.
            case -7:
                // screen is restored before closeTalk runs. Popping after closeTalk would let
                // closeTalk run while screen is still 17.
                screen = popValue();
                closeTalk();
                // 99 means there is no saved state to return to
                if (gameState.savedState != 99) {
                    // currentState takes the saved value before changeState is called with it.
                    // nextState is then forced to -1 after changeState returns, so any value
                    // changeState leaves in nextState is discarded.
                    currentState = gameState.savedState;
                    changeState(currentState, true);
                    nextState = -1;
                }
                break;
            case -3:
            case 52: // '4'
                // Left wraps through the whole list, not within a row. From 0 the selection goes
                // to 11, and from 4 it goes to 3, the end of the row above.
                if (--selectedIndex >= 0) {
                    return;
                }
                selectedIndex = 11;
                return;
            case -4:
            case 54: // '6'
                // Right wraps the same way: 11 goes to 0, and 3 goes to 4, the start of the next
                // row.
                if (++selectedIndex <= 11) {
                    return;
                }
                selectedIndex = 0;
                return;
            case -1:
            case 50: // '2'
                // Up from the top row adds 8 to reach the same column in the bottom row, so 2
                // becomes 10. Any other entry moves one row up, so 6 becomes 2. This keeps the
                // value within 0..11 only if it started there.
                if (selectedIndex == 0 || selectedIndex == 1 || selectedIndex == 2 || selectedIndex == 3) {
                    selectedIndex += 8;
                    return;
                }
                selectedIndex -= 4;
                return;
            case -2:
            case 56: // '8'
                // Down from the bottom row subtracts 8 to reach the same column in the top row, so
                // 9 becomes 1. Any other entry moves one row down, so 5 becomes 9.
                if (selectedIndex == 8 || selectedIndex == 9 || selectedIndex == 10 || selectedIndex == 11) {
                    selectedIndex -= 8;
                    return;
                }
                selectedIndex += 4;
                return;
            // Three codes share the confirm path. -6 confirms here, while -7 takes the separate
            // path above.
            case -5:
            case -6:
            case 53: // '5'
                // Only the confirm keys are gated by inputDelay. The movement cases above ignore
                // it. The text counters were already reset before this return.
                if (inputDelay > 0) {
                    return;
                }
                // pushValue runs exactly once per accepted confirm, and the -7 case calls popValue
                // exactly once. The two stay paired only because the inputDelay check above
                // returns before the push, so a blocked press adds nothing.
                pushValue();
                // screen is 17 while a talk opened here is showing. The -7 case restores the
                // earlier value from popValue.
                screen = 17;
                // Each of the twelve entries picks at most one talk, from areaId first and mapId
                // second. Inside an area, the exact mapId tests sit above any range test that
                // would also match them. Reordering a chain therefore changes which talk a map
                // gets, even when no value is added or removed. An areaId that matches no branch
                // in the chain loads no talk, and only the call at the end of the case still runs.
                if (selectedIndex == 0) {
                    if (gameState.areaId == 1) {
                        // Map 13 is tested before "< 33" because 13 also falls in that range.
                        // Swapping the two tests would give map 13 the talk 137.
                        if (gameState.mapId == 13) {
                            loadTalk("map", 122);
                        } else if (gameState.mapId < 33) {
                            loadTalk("map", 137);
                        } else {
                            loadTalk("map", 155);
                        }
                    } else if (gameState.areaId == 2) {
                        if (gameState.mapId < 313) {
                            loadTalk("map", 85);
                        } else {
                            loadTalk("map", 294);
                        }
                    } else if (gameState.areaId == 3) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 130);
                        } else if (gameState.mapId == 104 || gameState.mapId == 165) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 165);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 5) {
                        if (gameState.mapId == 325) {
                            loadTalk("map", 313);
                        } else {
                            loadTalk("map", 282);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 194);
                    } else if (gameState.areaId == 7) {
                        // Area 7 splits on "> 321": map 322 and above gives 302, and 321 and below
                        // gives 215.
                        if (gameState.mapId > 321) {
                            loadTalk("map", 302);
                        } else {
                            loadTalk("map", 215);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 138);
                        } else if (gameState.mapId == 327) {
                            loadTalk("map", 316);
                        } else {
                            loadTalk("map", 182);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 87);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 87);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 103);
                            } else if (gameState.areaId == 16) {
                                loadTalk("map", 111);
                            } else if (gameState.areaId == 17) {
                                if (gameState.mapId == 281) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 169);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                loadTalk("map", 117);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 237);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 151);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    if (gameState.mapId == 88 || gameState.mapId == 110 || gameState.mapId == 231) {
                                        loadTalk("map", 204);
                                    } else {
                                        loadTalk("map", 172);
                                    }
                                } else if (gameState.areaId == 24) {
                                    loadTalk("map", 178);
                                } else if (gameState.areaId == 25) {
                                    loadTalk("map", 199);
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 189);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 223);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 230);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 245);
                                }
                            }
                        }
                    }
                } else if (selectedIndex == 1) {
                    if (gameState.areaId == 1) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 123);
                        } else if (gameState.mapId == 106 || gameState.mapId == 206 || gameState.mapId == 207 || gameState.mapId == 208) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 156);
                        }
                    } else if (gameState.areaId == 2) {
                        // The same three-way split as entry 2: below 313 gives 86, 313..316 give
                        // 295, and 317 upward give 299.
                        if (gameState.mapId < 313) {
                            loadTalk("map", 86);
                        } else if (gameState.mapId < 317) {
                            loadTalk("map", 295);
                        } else {
                            loadTalk("map", 299);
                        }
                    } else if (gameState.areaId == 3) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 130);
                        } else if (gameState.mapId == 51 || gameState.mapId == 139 || gameState.mapId == 260) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 165);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 93);
                    } else if (gameState.areaId == 5) {
                        if (gameState.mapId == 325) {
                            // For area 5, map 325 gives 313 here and in entry 0, while entries 2
                            // and 3 give 304.
                            loadTalk("map", 313);
                        } else {
                            loadTalk("map", 282);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 194);
                    } else if (gameState.areaId == 7) {
                        // Map 322 is tested before "> 321", which also matches it. So 322 gives
                        // 303 and 323 upward give 302.
                        if (gameState.mapId == 322) {
                            loadTalk("map", 303);
                        } else if (gameState.mapId > 321) {
                            loadTalk("map", 302);
                        } else {
                            loadTalk("map", 215);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 138);
                        } else if (gameState.mapId == 327) {
                            loadTalk("map", 304);
                        } else if (gameState.mapId == 279) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 182);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 108);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 143);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 98);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 98);
                            } else if (gameState.areaId == 15) {
                                // Area 15 splits at 18: maps 0..17 give 104, and 18 upward give
                                // 154.
                                if (gameState.mapId < 18) {
                                    loadTalk("map", 104);
                                } else {
                                    loadTalk("map", 154);
                                }
                            } else if (gameState.areaId == 16) {
                                loadTalk("map", 112);
                            } else if (gameState.areaId == 17) {
                                if (gameState.mapId == 103) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 169);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                loadTalk("map", 118);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 237);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 151);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // Below 85 the talk is 173. The exact ids 88, 110, 231 and 234
                                    // must stay above the range tests that would also catch them.
                                    // Worked ranges: 85..94 give 197 (88 excepted), 95..107 give
                                    // 207, 108..123 give 209 (110 excepted), 124..147 give 210,
                                    // 148..153 give 221, 154..173 give 222, 174..192 give 236,
                                    // 193..196 give 243, 197..248 give 244 (231 and 234 excepted),
                                    // and 249 upward give 266. For example, 100 gives 207 and 110
                                    // gives 205, not 209.
                                    if (gameState.mapId < 85) {
                                        loadTalk("map", 173);
                                    } else if (gameState.mapId == 88 || gameState.mapId == 110) {
                                        loadTalk("map", 205);
                                    } else if (gameState.mapId == 231) {
                                        loadTalk("map", 259);
                                    } else if (gameState.mapId == 234) {
                                        loadTalk("map", 261);
                                    } else if (gameState.mapId < 95) {
                                        loadTalk("map", 197);
                                    } else if (gameState.mapId < 108) {
                                        loadTalk("map", 207);
                                    } else if (gameState.mapId < 124) {
                                        loadTalk("map", 209);
                                    } else if (gameState.mapId < 148) {
                                        loadTalk("map", 210);
                                    } else if (gameState.mapId < 154) {
                                        loadTalk("map", 221);
                                    } else if (gameState.mapId < 174) {
                                        loadTalk("map", 222);
                                    } else if (gameState.mapId < 193) {
                                        loadTalk("map", 236);
                                    } else if (gameState.mapId < 197) {
                                        loadTalk("map", 243);
                                    } else if (gameState.mapId < 249) {
                                        loadTalk("map", 244);
                                    } else {
                                        loadTalk("map", 266);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.mapId == 155) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 179);
                                    }
                                } else if (gameState.areaId == 25) {
                                    loadTalk("map", 200);
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 189);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 224);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 230);
                                } else if (gameState.areaId == 31) {
                                    if (gameState.mapId == 255) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 246);
                                    }
                                }
                            }
                        }
                    }
                } else if (selectedIndex == 2) {
                    if (gameState.areaId == 1) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 123);
                        } else if (gameState.mapId == 166 || gameState.mapId == 55 || gameState.mapId == 288 || gameState.mapId == 295 || gameState.mapId == 297) {
                            // These five map ids are all at least 33, so they are reached only
                            // after the "< 33" test.
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 156);
                        }
                    } else if (gameState.areaId == 2) {
                        if (gameState.mapId < 313) {
                            loadTalk("map", 86);
                        } else if (gameState.mapId < 317) {
                            loadTalk("map", 295);
                        } else {
                            loadTalk("map", 299);
                        }
                    } else if (gameState.areaId == 3) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 131);
                        } else {
                            loadTalk("map", 166);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 94);
                    } else if (gameState.areaId == 5) {
                        if (gameState.mapId == 325) {
                            loadTalk("map", 304);
                        } else {
                            loadTalk("map", 282);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 194);
                    } else if (gameState.areaId == 7) {
                        // Map 168 is below 321, so without this earlier test it would get 215.
                        if (gameState.mapId == 168) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId > 321) {
                            // Ids above 321 other than 168 give 304.
                            loadTalk("map", 304);
                        } else {
                            loadTalk("map", 215);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 138);
                        } else if (gameState.mapId == 156) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId == 327) {
                            loadTalk("map", 304);
                        } else {
                            loadTalk("map", 182);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 108);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 143);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 98);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 146);
                            } else if (gameState.areaId == 15) {
                                if (gameState.mapId < 18) {
                                    loadTalk("map", 104);
                                } else {
                                    loadTalk("map", 154);
                                }
                            } else if (gameState.areaId == 16) {
                                loadTalk("map", 112);
                            } else if (gameState.areaId == 17) {
                                loadTalk("map", 170);
                            } else if (gameState.areaId == 18) {
                                if (gameState.mapId == 59) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 188);
                                }
                            } else if (gameState.areaId == 19) {
                                loadTalk("map", 119);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 238);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    if (gameState.mapId == 88 || gameState.mapId == 110 || gameState.mapId == 231) {
                                        loadTalk("map", 204);
                                    } else if (gameState.mapId == 106 || gameState.mapId == 154 || gameState.mapId == 249 || gameState.mapId == 108) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 174);
                                    }
                                } else if (gameState.areaId == 24) {
                                    loadTalk("map", 179);
                                } else if (gameState.areaId == 25) {
                                    loadTalk("map", 201);
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 190);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 225);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 231);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 246);
                                }
                            }
                        }
                    }
                } else if (selectedIndex == 3) {
                    if (gameState.areaId == 1) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 124);
                        } else {
                            loadTalk("map", 157);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 3) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 132);
                        } else {
                            loadTalk("map", 167);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 95);
                    } else if (gameState.areaId == 5) {
                        if (gameState.mapId == 325) {
                            loadTalk("map", 304);
                        } else {
                            loadTalk("map", 282);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 194);
                    } else if (gameState.areaId == 7) {
                        if (gameState.mapId > 321) {
                            // Ids above 321 give 304, as in entry 2.
                            loadTalk("map", 304);
                        } else {
                            loadTalk("map", 215);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 138);
                        } else if (gameState.mapId == 62) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId == 327) {
                            loadTalk("map", 317);
                        } else {
                            loadTalk("map", 182);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 108);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 143);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                if (gameState.mapId < 18) {
                                    loadTalk("map", 104);
                                } else {
                                    loadTalk("map", 154);
                                }
                            } else if (gameState.areaId == 16) {
                                // Map 27 gives 148 in this entry. Entries 4, 5 and 7 give it 149,
                                // and entries 8 to 11 give it 150.
                                if (gameState.mapId == 27) {
                                    loadTalk("map", 148);
                                } else {
                                    loadTalk("map", 113);
                                }
                            } else if (gameState.areaId == 17) {
                                if (gameState.mapId == 37) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 87);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                // Areas 18 and 19 share this branch. Only area 18 on map 59 gets
                                // 193, while area 19 on map 59 gets 120.
                                if (gameState.areaId == 18 && gameState.mapId == 59) {
                                    loadTalk("map", 193);
                                } else {
                                    loadTalk("map", 120);
                                }
                            } else if (gameState.areaId == 20) {
                                if (gameState.mapId == 282) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 238);
                                }
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // Map 193 gives 83 here. In entry 1 the same map falls in the
                                    // 193..196 range.
                                    if (gameState.mapId == 85 || gameState.mapId == 193) {
                                        loadTalk("map", 83);
                                    } else if (gameState.mapId == 88 || gameState.mapId == 110 || gameState.mapId == 231) {
                                        loadTalk("map", 204);
                                    } else {
                                        loadTalk("map", 174);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.mapId == 111) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 178);
                                    }
                                } else if (gameState.areaId == 25) {
                                    if (gameState.mapId == 198) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 202);
                                    }
                                } else if (gameState.areaId == 26) {
                                    if (gameState.mapId == 186) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 190);
                                    }
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 225);
                                } else if (gameState.areaId == 30) {
                                    if (gameState.mapId == 89) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 231);
                                    }
                                } else if (gameState.areaId == 31) {
                                    if (gameState.mapId == 232) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                }
                            }
                        }
                    }
                } else if (selectedIndex == 4) {
                    if (gameState.areaId == 1) {
                        if (gameState.mapId < 33) {
                            // Entries 4 and 8 sit in the same column. In area 1 they share 125
                            // below 33 and 158 as the default, but map 244 gives 263 here and 264
                            // in entry 8.
                            loadTalk("map", 125);
                        } else if (gameState.mapId == 75 || gameState.mapId == 140 || gameState.mapId == 181) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId == 244) {
                            loadTalk("map", 263);
                        } else {
                            loadTalk("map", 158);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 88);
                    } else if (gameState.areaId == 3) {
                        if (gameState.mapId == 35) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 87);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 5) {
                        if (gameState.mapId == 325) {
                            loadTalk("map", 314);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 6) {
                        if (gameState.mapId == 83) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 7) {
                        if (gameState.mapId > 321) {
                            // Ids above 321 give 305 here and 306 in entry 5.
                            loadTalk("map", 305);
                        } else {
                            loadTalk("map", 216);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.mapId == 99) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId == 327) {
                            // Map 327 gives 318 here and in entry 8. Entry 4 has no "< 33" test
                            // for area 8.
                            loadTalk("map", 318);
                        } else {
                            loadTalk("map", 139);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 109);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 144);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 105);
                            } else if (gameState.areaId == 16) {
                                if (gameState.mapId == 27) {
                                    loadTalk("map", 149);
                                } else {
                                    loadTalk("map", 114);
                                }
                            } else if (gameState.areaId == 17) {
                                if (gameState.mapId == 114) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 171);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                // Areas 18 and 19 share this test, so map 164 gives 83 in either
                                // area.
                                if (gameState.mapId == 164) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 121);
                                }
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 239);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 152);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    if (gameState.mapId < 85) {
                                        loadTalk("map", 175);
                                    } else if (gameState.mapId == 88 || gameState.mapId == 110 || gameState.mapId == 231) {
                                        loadTalk("map", 206);
                                    } else if ((gameState.mapId != 124 && gameState.mapId != 128) || eventFlags[1] != 0) {
                                        // Maps 124 and 128 reach this test only with eventFlags[1]
                                        // not equal to 0.
                                        if ((gameState.mapId != 124 && gameState.mapId != 128) || eventFlags[1] != 1) {
                                            loadTalk("map", 198);
                                        } else {
                                            // Map 124 or 128 with eventFlags[1] equal to 1.
                                            loadTalk("map", 212);
                                        }
                                    } else {
                                        // Map 124 or 128 with eventFlags[1] equal to 0.
                                        loadTalk("map", 211);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.mapId == 129) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 180);
                                    }
                                } else if (gameState.areaId == 25) {
                                    if (gameState.mapId == 87 || gameState.mapId == 230) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 191);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 226);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 230);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 87);
                                }
                            }
                        }
                    }
                } else if (selectedIndex == 5) {
                    if (gameState.areaId == 1) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 126);
                        } else if (gameState.mapId == 106) {
                            // Map 106 is tested before the ranges. The remaining maps of 33 or
                            // more split as 33..54 giving 159, 55..260 giving 229 and 261 upward
                            // giving 277.
                            loadTalk("map", 208);
                        } else if (gameState.mapId < 55) {
                            loadTalk("map", 159);
                        } else if (gameState.mapId < 261) {
                            loadTalk("map", 229);
                        } else {
                            loadTalk("map", 277);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 89);
                    } else if (gameState.areaId == 3) {
                        loadTalk("map", 133);
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 5) {
                        if (gameState.mapId == 278) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId == 325) {
                            loadTalk("map", 314);
                        } else {
                            loadTalk("map", 195);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 195);
                    } else if (gameState.areaId == 7) {
                        if (gameState.mapId == 158) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId > 321) {
                            loadTalk("map", 306);
                        } else {
                            loadTalk("map", 216);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 140);
                        } else if (gameState.mapId == 327) {
                            loadTalk("map", 319);
                        } else {
                            loadTalk("map", 183);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 110);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 145);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 107);
                            } else if (gameState.areaId == 16) {
                                if (gameState.mapId == 27) {
                                    loadTalk("map", 149);
                                } else {
                                    loadTalk("map", 114);
                                }
                            } else if (gameState.areaId == 17) {
                                if (gameState.mapId == 57) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 171);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                // Map 68 gives 83 in either area 18 or 19.
                                if (gameState.mapId == 68) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 121);
                                }
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 240);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 153);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // Maps 43, 128 and 234 give 83, and 88, 110, 231 give 206. Map
                                    // 128 gives 83 here, while entry 4 makes it depend on
                                    // eventFlags[1].
                                    if (gameState.mapId == 43 || gameState.mapId == 128 || gameState.mapId == 234) {
                                        loadTalk("map", 83);
                                    } else if (gameState.mapId == 88 || gameState.mapId == 110 || gameState.mapId == 231) {
                                        loadTalk("map", 206);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 24) {
                                    loadTalk("map", 181);
                                } else if (gameState.areaId == 25) {
                                    loadTalk("map", 203);
                                } else if (gameState.areaId == 26) {
                                    if (gameState.mapId == 169) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 191);
                                    }
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    if (gameState.mapId == 254) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 227);
                                    }
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 230);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 247);
                                }
                            }
                        }
                    }
                } else if (selectedIndex == 6) {
                    if (gameState.areaId == 1) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 127);
                        } else {
                            loadTalk("map", 160);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 90);
                    } else if (gameState.areaId == 3) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 134);
                        } else if (gameState.mapId == 203 || gameState.mapId == 204 || gameState.mapId == 205) {
                            // Maps 203, 204 and 205 depend on eventFlags[4]. With 1, map 205 gets
                            // 254 and maps 203 and 204 get 251. With any other value all three get
                            // 252. They are tested before the "< 78" split, although all three lie
                            // above it.
                            if (eventFlags[4] == 1) {
                                // Only map 205 differs within the flagged group, giving 254
                                // instead of 251.
                                if (gameState.mapId == 205) {
                                    loadTalk("map", 254);
                                } else {
                                    loadTalk("map", 251);
                                }
                            } else {
                                loadTalk("map", 252);
                            }
                        } else if (gameState.mapId < 78) {
                            loadTalk("map", 168);
                        } else {
                            loadTalk("map", 321);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 96);
                    } else if (gameState.areaId == 5) {
                        if (gameState.mapId == 325) {
                            loadTalk("map", 314);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 6) {
                        if (gameState.mapId == 84) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 7) {
                        if (gameState.mapId > 321) {
                            loadTalk("map", 307);
                        } else {
                            loadTalk("map", 217);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 140);
                        } else if (gameState.mapId == 167) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId == 327) {
                            loadTalk("map", 319);
                        } else {
                            loadTalk("map", 183);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 110);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 145);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 99);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 147);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 106);
                            } else if (gameState.areaId == 16) {
                                loadTalk("map", 115);
                            } else if (gameState.areaId == 17) {
                                if (gameState.mapId == 185) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 171);
                                }
                            } else if (gameState.areaId == 18) {
                                // Map 287 gives 83. Area 19 has its own branch below with 119.
                                if (gameState.mapId == 287) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 188);
                                }
                            } else if (gameState.areaId == 19) {
                                loadTalk("map", 119);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 240);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 153);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    if (gameState.mapId == 88 || gameState.mapId == 110 || gameState.mapId == 231) {
                                        loadTalk("map", 206);
                                    } else if (gameState.mapId == 95 || gameState.mapId == 197) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.mapId == 195) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 181);
                                    }
                                } else if (gameState.areaId == 25) {
                                    if (gameState.mapId == 145) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 202);
                                    }
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 192);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 224);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 230);
                                } else if (gameState.areaId == 31) {
                                    if (gameState.mapId == 199) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 248);
                                    }
                                }
                            }
                        }
                    }
                } else if (selectedIndex == 7) {
                    if (gameState.areaId == 1) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 128);
                        } else if (gameState.mapId < 55) {
                            loadTalk("map", 161);
                        } else if (eventFlags[10] == 0) {
                            // Maps 206, 207 and 208 get their own talk only while eventFlags[10]
                            // is 0.
                            if (gameState.mapId == 206) {
                                loadTalk("map", 253);
                            } else if (gameState.mapId == 207) {
                                loadTalk("map", 255);
                            } else if (gameState.mapId == 208) {
                                loadTalk("map", 256);
                            } else {
                                loadTalk("map", 184);
                            }
                        } else if (eventFlags[10] == 1) {
                            // eventFlags[10] equal to 1 gives 185 for every area 1 map from 55 up,
                            // including 206..208.
                            loadTalk("map", 185);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 91);
                    } else if (gameState.areaId == 3) {
                        loadTalk("map", 135);
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 5) {
                        if (gameState.mapId == 325) {
                            loadTalk("map", 314);
                        } else {
                            loadTalk("map", 195);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 195);
                    } else if (gameState.areaId == 7) {
                        if (gameState.mapId == 183) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId > 321) {
                            loadTalk("map", 307);
                        } else {
                            loadTalk("map", 217);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 140);
                        } else if (gameState.mapId == 52) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId == 327) {
                            loadTalk("map", 319);
                        } else {
                            loadTalk("map", 183);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 87);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 87);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 146);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 106);
                            } else if (gameState.areaId == 16) {
                                if (gameState.mapId == 27) {
                                    loadTalk("map", 149);
                                } else {
                                    loadTalk("map", 114);
                                }
                            } else if (gameState.areaId == 17) {
                                loadTalk("map", 171);
                            } else if (gameState.areaId == 18) {
                                loadTalk("map", 188);
                            } else if (gameState.areaId == 19) {
                                loadTalk("map", 119);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 241);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 153);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    if (gameState.mapId == 88 || gameState.mapId == 110 || gameState.mapId == 231) {
                                        loadTalk("map", 206);
                                    } else if (gameState.mapId == 124 || gameState.mapId == 251) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.mapId == 69) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 180);
                                    }
                                } else if (gameState.areaId == 25) {
                                    // Map 252 gives 83, and other area 25 maps give 202.
                                    if (gameState.mapId == 252) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 202);
                                    }
                                } else if (gameState.areaId == 26) {
                                    if (gameState.mapId == 65) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 190);
                                    }
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 227);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 230);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 248);
                                }
                            }
                        }
                    }
                } else if (selectedIndex == 8) {
                    if (gameState.areaId == 1) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 125);
                        } else if (gameState.mapId == 77 || gameState.mapId == 162 || gameState.mapId == 261) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId == 244) {
                            loadTalk("map", 264);
                        } else {
                            loadTalk("map", 158);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 88);
                    } else if (gameState.areaId == 3) {
                        if (gameState.mapId == 98 || gameState.mapId == 157) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 136);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 97);
                    } else if (gameState.areaId == 5) {
                        if (gameState.mapId == 325) {
                            // For area 5, map 325 gives 314 and any other map gives 196.
                            loadTalk("map", 314);
                        } else if (gameState.mapId == 325) {
                            // Map 325 is already caught by the test above.
                            loadTalk("map", 315);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 196);
                    } else if (gameState.areaId == 7) {
                        // Area 7 ids above 321 give 305 in entries 4 and 8.
                        if (gameState.mapId > 321) {
                            loadTalk("map", 305);
                        } else {
                            loadTalk("map", 218);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.mapId == 327) {
                            // This area 8 chain has no "< 33" test, so low map ids get 139 as
                            // well.
                            loadTalk("map", 318);
                        } else {
                            loadTalk("map", 139);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 110);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 145);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 100);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 107);
                            } else if (gameState.areaId == 16) {
                                // Map 27 is tested before 256. Any other map in area 16 gives 116.
                                if (gameState.mapId == 27) {
                                    // Map 27 gives 150 in entries 8 to 11.
                                    loadTalk("map", 150);
                                } else if (gameState.mapId == 256) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 116);
                                }
                            } else if (gameState.areaId == 17) {
                                if (gameState.mapId == 66) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 116);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                // Map 105 gives 83 in either area 18 or 19.
                                if (gameState.mapId == 105) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 121);
                                }
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 242);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 152);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // Maps 45 and 174 are tested before the 88, 110, 231 group.
                                    // The two lists share no value, so their order does not change
                                    // any result.
                                    if (gameState.mapId == 45 || gameState.mapId == 174) {
                                        loadTalk("map", 83);
                                    } else if (gameState.mapId == 88 || gameState.mapId == 110 || gameState.mapId == 231) {
                                        loadTalk("map", 206);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.mapId == 119) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 25) {
                                    if (gameState.mapId == 112) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 190);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    // Map 296 gives 83, and other area 29 maps give 228.
                                    if (gameState.mapId == 296) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 228);
                                    }
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 232);
                                } else if (gameState.areaId == 31) {
                                    // Area 31 has two map-specific talks here: 232 gives 260, 255
                                    // gives 268, and all other maps give 249.
                                    if (gameState.mapId == 232) {
                                        loadTalk("map", 260);
                                    } else if (gameState.mapId == 255) {
                                        loadTalk("map", 268);
                                    } else {
                                        loadTalk("map", 249);
                                    }
                                }
                            }
                        }
                    }
                } else if (selectedIndex == 9) {
                    if (gameState.areaId == 1) {
                        if (gameState.mapId < 33) {
                            loadTalk("map", 129);
                        } else if (gameState.mapId == 261 && eventFlags[22] == 0) {
                            // Map 261 gives 274 when eventFlags[22] is 0 and 272 when it is 1.
                            loadTalk("map", 274);
                        } else if (gameState.mapId == 261 && eventFlags[22] == 1) {
                            loadTalk("map", 272);
                        } else if (gameState.mapId == 33 && eventFlags[4] == 1) {
                            loadTalk("map", 162);
                        } else if (gameState.mapId == 33 && eventFlags[4] == 0) {
                            loadTalk("map", 163);
                        } else if (gameState.mapId == 288 && eventFlags[23] == 0) {
                            loadTalk("map", 284);
                        } else if (gameState.mapId == 295 && eventFlags[23] == 0) {
                            loadTalk("map", 286);
                        } else if (gameState.mapId == 297 && eventFlags[23] == 0) {
                            loadTalk("map", 288);
                        } else if ((gameState.mapId == 288 || gameState.mapId == 295 || gameState.mapId == 297) && eventFlags[23] == 1) {
                            // This shared talk applies only when eventFlags[23] is exactly 1.
                            // Other values drop to the ">= 140" test.
                            loadTalk("map", 285);
                        } else if (gameState.mapId >= 140) {
                            // Maps 261, 288, 295 and 297 reach this line only when their flag is
                            // neither 0 nor 1.
                            loadTalk("map", 187);
                        } else if (eventFlags[11] == 0) {
                            // This is reached only for area 1 maps 33..139 that no test above
                            // matched.
                            loadTalk("map", 186);
                        } else if (eventFlags[11] == 1) {
                            loadTalk("map", 187);
                        }
                    } else if (gameState.areaId == 2) {
                        // Map 265 is below 313, so its two flag tests must come before the "< 313"
                        // test. With eventFlags[22] neither 0 nor 1, map 265 gets the general 92.
                        if (gameState.mapId == 265 && eventFlags[22] == 0) {
                            // Map 265 gives 280 when eventFlags[22] is 0 and 275 when it is 1.
                            loadTalk("map", 280);
                        } else if (gameState.mapId == 265 && eventFlags[22] == 1) {
                            loadTalk("map", 275);
                        } else if (gameState.mapId < 313) {
                            loadTalk("map", 92);
                        } else if (gameState.mapId == 313 && eventFlags[25] == 1) {
                            // Map 313 gives 296 only when eventFlags[25] is 1.
                            loadTalk("map", 296);
                        } else if (gameState.mapId == 317 && eventFlags[25] == 0) {
                            // Map 317 gives 300 only when eventFlags[25] is 0.
                            loadTalk("map", 300);
                        } else {
                            loadTalk("map", 297);
                        }
                    } else if (gameState.areaId == 3) {
                        // Maps 203, 204 and 205 give 83 here with no flag test, unlike entry 6,
                        // where the same maps depend on eventFlags[4].
                        if (gameState.mapId == 72 || gameState.mapId == 203 || gameState.mapId == 204 || gameState.mapId == 205) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 136);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 97);
                    } else if (gameState.areaId == 5) {
                        if (gameState.mapId == 325) {
                            loadTalk("map", 315);
                        } else {
                            loadTalk("map", 195);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 195);
                    } else if (gameState.areaId == 7) {
                        // Maps 142 and 324 are tested before "> 321". So 324 gives 311, other ids
                        // above 321 give 308, and 142 gives 83 instead of 219.
                        if (gameState.mapId == 142) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId == 324) {
                            // Map 324 gives 311 in both entry 9 and entry 10.
                            loadTalk("map", 311);
                        } else if (gameState.mapId > 321) {
                            // Ids above 321 other than 324 give 308.
                            loadTalk("map", 308);
                        } else {
                            loadTalk("map", 219);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.mapId == 327) {
                            // Map 327 gives 320, and other area 8 maps give 141.
                            loadTalk("map", 320);
                        } else {
                            loadTalk("map", 141);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 110);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 145);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 100);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 147);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 16) {
                                if (gameState.mapId == 27) {
                                    loadTalk("map", 150);
                                } else {
                                    loadTalk("map", 116);
                                }
                            } else if (gameState.areaId == 17) {
                                loadTalk("map", 116);
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                loadTalk("map", 121);
                            } else if (gameState.areaId == 20) {
                                if (gameState.mapId == 184) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 242);
                                }
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 152);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // In this entry maps 88 and 110 give 83 while 231 gives 206.
                                    // The neighbouring entries group 88, 110 and 231 together
                                    // instead.
                                    if (gameState.mapId == 88 || gameState.mapId == 110) {
                                        loadTalk("map", 83);
                                    } else if (gameState.mapId == 124) {
                                        // Map 124 gives 213 here and 214 in entry 10.
                                        loadTalk("map", 213);
                                    } else if (gameState.mapId == 231) {
                                        loadTalk("map", 206);
                                    } else {
                                        loadTalk("map", 176);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.mapId == 50) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 25) {
                                    if (gameState.mapId == 175) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 189);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    // Map 163 gives 83, and other area 29 maps give 227.
                                    if (gameState.mapId == 163) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 227);
                                    }
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 233);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 247);
                                }
                            }
                        }
                    }
                } else if (selectedIndex == 10) {
                    if (gameState.areaId == 1) {
                        if (gameState.mapId < 33) {
                            // Entries 9, 10 and 11 all give 129 for area 1 maps below 33.
                            loadTalk("map", 129);
                        } else if (gameState.mapId == 33 || gameState.mapId == 115 || gameState.mapId == 244) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 164);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 3) {
                        if (gameState.mapId == 113) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 136);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 97);
                    } else if (gameState.areaId == 5) {
                        if (gameState.mapId == 325) {
                            loadTalk("map", 315);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 6) {
                        if (gameState.mapId == 196) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 196);
                        }
                    } else if (gameState.areaId == 7) {
                        // Maps 324 and 323 each have their own talk ahead of "> 321". 322 and 325
                        // upward give 308.
                        if (gameState.mapId == 324) {
                            loadTalk("map", 311);
                        } else if (gameState.mapId == 323) {
                            // Map 323 gives 310 only in this entry.
                            loadTalk("map", 310);
                        } else if (gameState.mapId > 321) {
                            loadTalk("map", 308);
                        } else {
                            loadTalk("map", 219);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.mapId == 80) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId == 327) {
                            // Map 327 gives 319 in entries 5, 6, 7, 10 and 11.
                            loadTalk("map", 319);
                        } else {
                            loadTalk("map", 142);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 110);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 145);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 101);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 16) {
                                if (gameState.mapId == 27) {
                                    loadTalk("map", 150);
                                } else {
                                    loadTalk("map", 116);
                                }
                            } else if (gameState.areaId == 17) {
                                if (gameState.mapId == 160) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 116);
                                }
                            } else if (gameState.areaId == 18 || gameState.areaId == 19) {
                                loadTalk("map", 121);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 242);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 152);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // Maps 88 and 110 give 206 and map 231 gives 83, the reverse
                                    // of entry 9 for map 231.
                                    if (gameState.mapId == 88 || gameState.mapId == 110) {
                                        loadTalk("map", 206);
                                    } else if (gameState.mapId == 124) {
                                        // Map 124 gives 214, and 231 falls to 83 two tests below.
                                        loadTalk("map", 214);
                                    } else if (gameState.mapId == 231) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 177);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.mapId == 97) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 25) {
                                    // Maps 210, 211 and 212 share 83. Every other area 25 map
                                    // gives 87.
                                    if (gameState.mapId == 210 || gameState.mapId == 211 || gameState.mapId == 212) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 26) {
                                    if (gameState.mapId == 146) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 189);
                                    }
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 224);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 234);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 250);
                                }
                            }
                        }
                    }
                } else if (selectedIndex == 11) {
                    if (gameState.areaId == 1) {
                        if (gameState.mapId < 33) {
                            // Below 33 the talk is 129, as in entries 9 and 10.
                            loadTalk("map", 129);
                        } else if (gameState.mapId == 101 || gameState.mapId == 202) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 164);
                        }
                    } else if (gameState.areaId == 2) {
                        loadTalk("map", 87);
                    } else if (gameState.areaId == 3) {
                        // Map 78 gives 83 here, while in entry 6 map 78 starts the range that
                        // gives 321.
                        if (gameState.mapId == 78 || gameState.mapId == 180) {
                            loadTalk("map", 83);
                        } else {
                            loadTalk("map", 136);
                        }
                    } else if (gameState.areaId == 4) {
                        loadTalk("map", 97);
                    } else if (gameState.areaId == 5) {
                        if (gameState.mapId == 325) {
                            loadTalk("map", 314);
                        } else {
                            loadTalk("map", 195);
                        }
                    } else if (gameState.areaId == 6) {
                        loadTalk("map", 195);
                    } else if (gameState.areaId == 7) {
                        // Ids above 321 give 309 only in this entry.
                        if (gameState.mapId > 321) {
                            // Area 7 splits on "> 321" with no exact-map exceptions in this entry.
                            loadTalk("map", 309);
                        } else {
                            loadTalk("map", 220);
                        }
                    } else if (gameState.areaId == 8) {
                        if (gameState.mapId == 182) {
                            loadTalk("map", 83);
                        } else if (gameState.mapId == 327) {
                            loadTalk("map", 319);
                        } else {
                            loadTalk("map", 142);
                        }
                    } else if (gameState.areaId != 9) {
                        if (gameState.areaId == 10) {
                            loadTalk("map", 87);
                        } else if (gameState.areaId == 11) {
                            loadTalk("map", 87);
                        } else if (gameState.areaId != 12) {
                            if (gameState.areaId == 13) {
                                loadTalk("map", 102);
                            } else if (gameState.areaId == 14) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 15) {
                                loadTalk("map", 87);
                            } else if (gameState.areaId == 16) {
                                if (gameState.mapId == 27) {
                                    loadTalk("map", 150);
                                } else {
                                    loadTalk("map", 116);
                                }
                            } else if (gameState.areaId == 17) {
                                loadTalk("map", 116);
                            } else if (gameState.areaId == 18) {
                                // Map 116 gives 83 only in area 18. Area 19 is handled separately
                                // with 119.
                                if (gameState.mapId == 116) {
                                    loadTalk("map", 83);
                                } else {
                                    loadTalk("map", 188);
                                }
                            } else if (gameState.areaId == 19) {
                                loadTalk("map", 119);
                            } else if (gameState.areaId == 20) {
                                loadTalk("map", 242);
                            } else if (gameState.areaId == 21) {
                                loadTalk("map", 152);
                            } else if (gameState.areaId != 22) {
                                if (gameState.areaId == 23) {
                                    // Maps 44 and 148 give 83. Map 148 is in the 148..153 range of
                                    // entry 1.
                                    if (gameState.mapId == 44 || gameState.mapId == 148) {
                                        loadTalk("map", 83);
                                    } else if (gameState.mapId == 88 || gameState.mapId == 110 || gameState.mapId == 231) {
                                        loadTalk("map", 206);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 24) {
                                    if (gameState.mapId == 61) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 25) {
                                    if (gameState.mapId == 126) {
                                        loadTalk("map", 83);
                                    } else {
                                        loadTalk("map", 87);
                                    }
                                } else if (gameState.areaId == 26) {
                                    loadTalk("map", 190);
                                } else if (gameState.areaId == 27 || gameState.areaId == 28) {
                                } else if (gameState.areaId == 29) {
                                    loadTalk("map", 228);
                                } else if (gameState.areaId == 30) {
                                    loadTalk("map", 235);
                                } else if (gameState.areaId == 31) {
                                    loadTalk("map", 250);
                                }
                            }
                        }
                    }
                }
                // This runs after every accepted confirm, whichever branch ran above and even when
                // none of them called loadTalk. mapInfo must be non-null whenever a confirm key
                // gets past the inputDelay check, or this line throws after pushValue has already
                // run.
                loadNamedEntries("map", mapInfo.yPos, mapInfo.zPos);
                return;
        }
    }
}
