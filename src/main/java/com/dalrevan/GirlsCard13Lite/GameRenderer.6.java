package com.dalrevan.GirlsCard13Lite;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import engine.Bitmap2;
import engine.Canvas2D;
import engine.InputState;
import app.engine.SoundManager;
import engine.SoundPlayer;

public final class GameRenderer implements GLSurfaceView.Renderer {
    public Handler handler;
    public static boolean isPaused;
    static int subState;
    int[][] boardCells;
    int[] candidateCounts;
    int cardIndex;
    int lastOrientation;
    static final int[] columnHeights;
    static final int[] columnOrder;
    static AssetBank imageBank;
    static int animationDuration;
    static int nextState;
    static int phase;
    static int currentScreen;
    
    static int cursorPos;
    
    static SoundManager textureSet;
    static Canvas2D graphics;
    static InputState inputController;
	
    static int itemCount;
	    
    public static Context appContext;

    static SoundPlayer soundPlayer;
    int cursorColumn;
    int[][] altBuffer;
    int[] cardPositions;
    
    boolean dirty;
    
    byte difficulty3;
    
    float scale;
    
    private InputHandler engine;
    float[] vertices;

    byte animState;
    public static boolean paused;
    
    static int animationStep;
    
    int buttonIndex; // '5' is standby, '10' is select, '20' is select sub-buttons
    boolean hasMoved;
    
    GirlsCard13Lite activity;
	
	boolean canDeal;
    static int[] cardCounts;
    int[][] cardIds2;
    int cardPoints;
    boolean cursorMoved;
    int[] handSize;
    int animFrame;
    int animFrame2;
    
    int comboCount;
    
    int[] animSlots;
    int cursorIndex3; // the cursor position in main menu
    int stepCounter;
    int animTimer;
    int[][] cardTable;
    int[] bonus;
    static BoardSolver dealer;
    static ResultData pointer;
    int coinCount;
    
    boolean isFadingOut;
    boolean fading;
    
    float alpha;
    
    TextPanel gameStateAlt;
    RandomSource fadeState;
    int waitFrames;
    public static int homeScreen;
    int bonusCount;
    
    int index;

    static int[] cardRankValue;
    int animPhase2;
    int tick;
    static final int[] stackSizes;
	CardSlot[] buttons;
	int moveX;
	int moveY;
	public int ready;
	public boolean active;
	int[] savedSettings;
	int[][] layoutTable;
	int playState;
	
	boolean cardsReady;

    /**
     * One candidate split of a hand: up to three groups of at most five cards each, plus at most
     * 13 leftovers.
     */
    final class CardState {
        int groupCount;
        int leftoverCount;
        int[] groupTypes;
        int[] groupIndices;
        int[][] grid;
        int[] groupSizes;
        int[] leftoverCards;

        CardState() {
            this.groupTypes = new int[3];
            this.groupIndices = new int[3];
            this.grid = new int[3][5];
            this.groupSizes = new int[3];
            this.leftoverCards = new int[13];
        }
    }

    /**
     * Counts the free (99) slots in each column of card set 0, sorts the counts, and solves hand 0
     * with the count at index 2. It then places the dealer 20 px past the view's right edge and 20
     * px above its bottom.
     */
    final void resetRound() { 

        int[] tempSlots1, tempSlots2;
        int cardType = 0;

        tempSlots2 = new int[3];
        
        // count the empty (99) slots of each column
        for (int i = 0; i < 3; ++i) {
        	int cnt = 0;
        	
        	for (int j = 0; j < columnHeights[i]; ++j) {
        		if (BoardTile.frameTable[0][i][j] == 99)
        			cnt += 1;
        	}

        	tempSlots2[i] = cnt;
        }

        tempSlots1 = new int[3];
        CardHelper.quickSortPaired(tempSlots2, tempSlots1, 0, 2);
        
        dealer.flags = dealer.solve(
        			cardTable[cardType], 
        			tempSlots2[2], 
        			handSize[cardType], 
        			boardCells, 
        			candidateCounts, 
        			boardCells[0].length, 
        			cardPositions, 0);
        
        dealer.flags &= ~0x800;

        dealer.x = Canvas2D.viewWidth + 20;
        dealer.y = Canvas2D.viewHeight - 20;
        
        pointer.second = 0;
        currentScreen = 1;
        
        // Flag 0x800 follows CardHelper.tempY: it is set only when tempY is 0.
        if (CardHelper.tempY == 0) 
        	dealer.flags = dealer.flags | 0x800;
        else 
        	dealer.flags = dealer.flags & ~0x800;
        
        dealer.refresh();
    }

	/**
	 * Menu state machine. State 0 sets up. State 5 waits until updateScore has grown the panel and
	 * set cursorMoved. State 10 takes key presses. State 20 waits a few frames and then acts on
	 * the chosen item.
	 */
	final void updateSelection() {
        switch (buttonIndex) {
            case 0:
                cursorPos = 0;
                itemCount = 4;
                bonusCount = 0;
                cursorMoved = false;
                cursorIndex3 = 0;
                stepCounter = 0;
                alpha = 0.7F;
                buttonIndex = 5;
                return;
            case 5:
                if (cursorMoved) {
                	if (engine.enabled)
                		new WorkerThread(engine).start();
                	
                    buttonIndex = 10;
                }
                return;
            case 10:
            	int[] sceneStates = new int[]{8, 10, 11, 12};
            	
            	for (int i = 0; i < 4; ++i) {
	                if (inputController.isPressedOnce(sceneStates[i])) {
	                    // The first press on an item only moves the cursor and plays a sound.
	                    // Pressing the highlighted item again confirms it.
	                    if (cursorIndex3 == i) {
	                         buttonIndex = 20;
	                    } else {
	                    	soundPlayer.playEffect(14);
	                        cursorIndex3 = i;
	                    }
	                    return;
	                }
            	}
                return;
            case 20:
                stepCounter++;

                // Acts on the fourth frame in state 20. Frames 1 to 3 drive the growing highlight
                // in updateScore.
                if (stepCounter <= 3)
                	return;
                
                stepCounter = 0;
                
                switch (cursorIndex3) {
                case 0:
                	engine.resetMediumBanner();
                	
                	cursorPos = -1;
                	// savedSettings must hold at least four entries: sub state, phase, screen and
                	// animation phase.
                	subState = savedSettings[0];
                	phase = savedSettings[1];
                	currentScreen = savedSettings[2];
                	CardHelper.animPhase = savedSettings[3];
                	resetCardSlots();
                	checkNetwork();
                	
                	soundPlayer.playEffect(16);
                	break;
                case 1:
                	engine.resetMediumBanner();
                	
                	fading = false;
                	resetGame();
                	subState = 18;
                	soundPlayer.playEffect(16);
                	break;
                case 2:
                	engine.resetMediumBanner();
                	
                	dirty = false;
                	
                    int[] extraKeys = new int[9];
                    extraKeys[0] = 10;
                    extraKeys[1] = 8;
                    extraKeys[2] = 9;
                    inputController.setExtraKeys(extraKeys);
                    
                    int[] xPos = new int[10];
                    int[] yPos = new int[10];
                    int[] width = new int[10];
                    int[] height = new int[10];

                    dirty = false;

                    // Area 0 is given zero size and an off-screen position. Only areas 0 to 3 are
                    // set, and the rest stay zero.
                    xPos[0] = -Canvas2D.screenWidth;
                    yPos[0] = Canvas2D.screenHeight; 
                    height[0] = 0;
                    width[0] = 0;

                    int t = Canvas2D.offsetX;
                    // Area 1 is 30 by 30, placed 35 in from the view's right edge and 20 up from
                    // its bottom, both shifted by the view offset.
                    xPos[1] = Canvas2D.viewWidth + t - 35;
                    int u = Canvas2D.offsetY;
                    int w = Canvas2D.viewHeight + u;
                    yPos[1] = w - 20;
                    width[1] = 30;
                    height[1] = 30;
                    
                    xPos[2] = t + 25;
                    yPos[2] = u + 20;
                    width[2] = 19;
                    height[2] = 11;
                    
                    xPos[3] = t + 25;
                    yPos[3] = w - 16;
                    width[3] = 19;
                    height[3] = 11;
                    
                    graphics.defineHitAreas(xPos, yPos, width, height);
                    inputController.setHitAreas(Canvas2D.hitAreaX, Canvas2D.hitAreaY, Canvas2D.hitAreaW, Canvas2D.hitAreaH);
                    
                    animTimer = 0;
                    scale = 1.0F;
                    cardPoints = 0;
                    animFrame = 0;
                    tick = graphics.getTextX(TableSolver.caption, Canvas2D.viewWidth - 20);
                    animFrame2 = 0;
                    fading = false;
                    nextState = 11;
                    subState = 15;
                    soundPlayer.playEffect(16);
                    break;
                case 3:
                	engine.resetMediumBanner();
                	changeScene(homeScreen, true);
                	soundPlayer.playEffect(16);
                	nextState = 5;
                	break;
                }

                // All four choices wait three frames before the next step.
                this.waitFrames = 3;
        }
    }

    final void dealHand(int cardType) {
        
    	// A new deal is blocked while an earlier result is still pending, that is, while
    	// animSlots[1] is set.
    	if (animSlots[1] > 0)
            return;

    	int solveResult = 0;

    	// chance of using the alternative solving mode
    	int oddCardWeight = TableSolver.weights[cardCounts[cardType-1]-2][1]; 

        int seed = randomIndex(1000) % 100;
        
        int mode = 0;
        
        if (oddCardWeight > seed) {
        	mode = 1;
        }

        int[] tempSlots2 = new int[1];
        int[] candCnts4 = new int[3];
        int[] tempSlots4 = new int[3];
        int[][] tempSlots5 = new int[3][5];
        int[] tempSlots6 = new int[3];
        int[] tempSlots9 = new int[60];
        int[] tempSlots10 = new int[60];
        int[] tempSlots11 = new int[60];
        
        int[][] tempSlots12 = new int[9][40];
        int[] tempSlots13 = new int[9];
        
        int[][] tempSlots14 = new int[9][40];
        int[] tempSlots15 = new int[9];
        int[] tempSlots16 = new int[13];
        
        CardState[] tempSlots20 = new CardState[20];
        int i, j, k;
        
        for (i = 19; i >= 0; --i)  
        	tempSlots20[i] = new CardState();
        
        // Columns are filled with the placeholders 90 + row before the search overwrites them.
        for (i = 2; i >= 0; --i) {
            for (j = columnHeights[i] - 1; j >= 0; --j)
            	BoardTile.frameTable[cardType][i][j] = j + 90;
        }

        CardHelper.sortAscending(cardTable[cardType], handSize[cardType] - 1);
        
        boardCells = new int[9][200];
        
        solveResult = dealer.solve(
                                        cardTable[cardType], 
                                        5, 
                                        handSize[cardType],
                                        boardCells, 
                                        candidateCounts, 
                                        boardCells[0].length, 
                                        tempSlots16, 
                                        mode);
        
        // The board is rearranged only when neither 0x600 bit is set. Otherwise solveResult is
        // kept and passed on through cursorColumn and animSlots below.
        if ((solveResult & 0x600) == 0) {
            cardIndex = 0;
            tempSlots2[0] = 0;
            int isLast = 0;
            
            for (i = 7; i >= 0; --i) {
                if (candidateCounts[columnOrder[i]] > 0) {
                	
                    int rank = 
                	rankCards(cardTable[cardType], 
                					 boardCells, 
                					 candidateCounts[columnOrder[i]],
                					 i,
                					 tempSlots9, 
                					 tempSlots10, 
                					 tempSlots11);
                    
                    // collectCandidates starts at depth one.
                    tempSlots2[0] = 1;

                    collectCandidates(cardTable[cardType],
                                 i, 
                                 tempSlots2, 
                                 handSize[cardType], 
                                 boardCells, 
                                 rank,
                                 tempSlots20, 
                                 candCnts4, 
                                 tempSlots4, 
                                 tempSlots5, 
                                 tempSlots6, 
                                 mode, isLast);

                    // nothing found: run the columns once more
                    if (i == 0 && cardIndex == 0) {
                    	isLast = 1;
                        i = 7;
                    }
                    
                    if ((mode & 0x01) == 0 && tempSlots2[0] > 1) 
                        break;
                }
            }

            int oddMode = mode & 0x01;
            int width = 0;
            int bestIdx;
            
            if (oddMode == 0) {
                for (i = cardIndex - 1; i >= 0; --i) {
                    tempSlots9[i] = tempSlots20[i].groupCount;
                    tempSlots10[i] = i;
                }

                CardHelper.quickSortPaired(tempSlots9, tempSlots10, 0, cardIndex - 1);
                bestIdx = tempSlots10[0];

                for (i = 0; i < cardIndex; ++i) {
                    if (tempSlots9[i] != tempSlots9[bestIdx]) {
                        width = 1;
                        break;
                    }
                }

                if (width > 1) {

                    for (j = 0; j < i; ++j) {
                        tempSlots9[j] = tempSlots20[tempSlots10[j]].groupSizes[0];
                    }

                    CardHelper.quickSortPaired(tempSlots9, tempSlots10, 0, i - 1);
                    bestIdx = tempSlots10[i - 1];
                }

            } else {
                for (i = cardIndex - 1; i >= 0; --i) {
                    tempSlots9[i] = tempSlots20[i].groupCount;
                    tempSlots10[i] = i;
                }

                CardHelper.quickSortPaired(tempSlots9, tempSlots10, 0, cardIndex - 1);
                int lastIdx = tempSlots10[cardIndex - 1];
                int start = -1;

                for (i = 0; i < cardIndex; ++i) {
                    if (tempSlots9[i] == tempSlots9[lastIdx]) {
                        start = i;
                        width = 1;
                        break;
                    }
                }

                if (width > 1) {

                    for (j = start; j < cardIndex; ++j) {
                        tempSlots9[j] = tempSlots20[tempSlots10[j]].groupSizes[0];
                    }

                    CardHelper.quickSortPaired(tempSlots9, tempSlots10, start, cardIndex - 1);
                }

                bestIdx = tempSlots10[start];
            }
            
            // split a pair off a larger group when fewer than three groups were found
            if (oddMode != 0 && tempSlots20[bestIdx].groupCount < 3) {
            	
                // Worked example: group sizes {5,3} become {3,3,2}, and a single group of 5
                // becomes {3,2}. The first branch takes two cards from the last group. The second
                // takes two from group 0 into slot 2.
                for (i = 2; i > 0; --i) {
                    if (tempSlots20[bestIdx].groupCount == i) {
                        if (tempSlots20[bestIdx].groupSizes[i - 1] == 4 || tempSlots20[bestIdx].groupSizes[i - 1] == 5) {
                            if (tempSlots20[bestIdx].groupSizes[i - 1] == 4) {
                                // A group of 4 gives up its first two cards and then runs
                                // swapHighPairs. A group of 5 gives up its last two cards.
                                tempSlots20[bestIdx].grid[i][0] = tempSlots20[bestIdx].grid[i - 1][0];
                                tempSlots20[bestIdx].grid[i][1] = tempSlots20[bestIdx].grid[i - 1][1];
                                CardHelper.swapHighPairs(tempSlots20[bestIdx].grid[i - 1], tempSlots20[bestIdx].grid[i - 1]);
                            }

                            if (tempSlots20[bestIdx].groupSizes[i - 1] == 5) {
                                tempSlots20[bestIdx].grid[i][0] = tempSlots20[bestIdx].grid[i - 1][3];
                                tempSlots20[bestIdx].grid[i][1] = tempSlots20[bestIdx].grid[i - 1][4];
                            }

                            tempSlots20[bestIdx].groupSizes[i - 1] -= 2;
                            tempSlots20[bestIdx].groupSizes[i] = 2;
                            tempSlots20[bestIdx].groupCount++;
                            break;
                        }

                        if (tempSlots20[bestIdx].groupSizes[i - 1] <= 3 
                        	&& (tempSlots20[bestIdx].groupSizes[0] == 4 || tempSlots20[bestIdx].groupSizes[0] == 5)) {
                            if (tempSlots20[bestIdx].groupSizes[0] == 4) {
                                tempSlots20[bestIdx].grid[2][0] 
                                	= tempSlots20[bestIdx].grid[0][0];
                                tempSlots20[bestIdx].grid[2][1] 
                                	= tempSlots20[bestIdx].grid[0][1];
                                CardHelper.swapHighPairs(tempSlots20[bestIdx].grid[0], tempSlots20[bestIdx].grid[0]);
                            }

                            if (tempSlots20[bestIdx].groupSizes[0] == 5) {
                                tempSlots20[bestIdx].grid[2][0] 
                                	= tempSlots20[bestIdx].grid[0][3];
                                tempSlots20[bestIdx].grid[2][1] 
                                	= tempSlots20[bestIdx].grid[0][4];
                            }

                            tempSlots20[bestIdx].groupSizes[0] -= 2;
                            tempSlots20[bestIdx].groupSizes[2] = 2;
                            tempSlots20[bestIdx].groupCount++;
                            break;
                        }
                    }
                }
            }

            for (i = tempSlots20[bestIdx].groupCount - 1; i >= 0; --i) {
                for (j = tempSlots20[bestIdx].groupSizes[i] - 1; j >= 0; --j) {
                    // Group i is written to column 2 - i, so group 0 lands in column 2 and group 2
                    // in column 0.
                    BoardTile.frameTable[cardType][2 - i][j] = tempSlots20[bestIdx].grid[i][j];
                }
            }

            for (i = tempSlots20[bestIdx].leftoverCount - 1; i >= 0; --i) {
                if (cardRankValue[tempSlots20[bestIdx].leftoverCards[i]] == 0) {
                	// A card whose rank value is 0 is sorted with the key 14 instead.
                	tempSlots9[i] = 14;
                } else {
                	tempSlots9[i] = cardRankValue[tempSlots20[bestIdx].leftoverCards[i]];
                }
            }

          CardHelper.quickSortPaired(tempSlots9, tempSlots20[bestIdx].leftoverCards, 0, tempSlots20[bestIdx].leftoverCount - 1);

          for (i = 0; i < 3; ++i) {
                if (tempSlots20[bestIdx].groupSizes[i] == 0) {
                    break;
                }
            }

            // When all three groups are non-empty, the fill starts from group 0.
            if (i >= 3) {
                i = 0;
            }

            j = tempSlots20[bestIdx].leftoverCount - 1;

            // fill the remaining slots with the leftover cards
            for (k = i; k < i + 3; ++k) {
            	
            	// k covers three consecutive groups, starting with the first empty one and
            	// wrapping with k % 3. For example, if group 1 is the first empty one, columns 1,
            	// 0 and 2 are filled in that order.
            	int tempIdx = 2 - k % 3;
                
            	// Each column is topped up from just past its group's cards to its full height,
            	// taking leftovers from the end of the sorted list. This needs at least as many
            	// leftovers as free slots across the three columns.
            	for (int kk = tempSlots20[bestIdx].groupSizes[k % 3]; kk < columnHeights[tempIdx]; ++kk) {
                    BoardTile.frameTable[cardType][tempIdx][kk] = tempSlots20[bestIdx].leftoverCards[j];
                    
                    tempSlots20[bestIdx].leftoverCards[j--] = -1;
                }
            }

            for (i = 0; i < 3; ++i) {
                for (j = i + 1; j < 3; ++j) {
                    
                	// Column i is solved again on every j pass because an earlier swap may already
                	// have replaced its contents.
                	dealer.solve(
                                BoardTile.frameTable[cardType][i], 
                                columnHeights[i], 
                                columnHeights[i], 
                                tempSlots12, 
                                tempSlots13, 
                                40, 
                                cardPositions, 
                                0);
                	
                    dealer.solve(
                                BoardTile.frameTable[cardType][j], 
                                columnHeights[j], 
                                columnHeights[j], 
                                tempSlots14, 
                                tempSlots15, 
                                40, 
                                cardPositions, 
                                0);
                    
                    int order = 
                    	compareHands(
                			tempSlots12, 
                			tempSlots14, 
                			tempSlots13, 
                			tempSlots15, 
                			BoardTile.frameTable[cardType][i], 
                			BoardTile.frameTable[cardType][j], 
                			columnHeights[i], 
                			columnHeights[j]);

                    if (order == 1) {
                        int[] upper = BoardTile.frameTable[cardType][i];
                        int[] lower = BoardTile.frameTable[cardType][j];
                        width = columnHeights[i];

                        // swap the two columns
                        for (k = 0; k < width; ++k) {
                            // Swaps the two columns in place without a temporary. Java int
                            // overflow wraps, so each add and subtract pair still restores both
                            // values exactly. Only the first columnHeights[i] entries are
                            // exchanged.
                            upper[k] += lower[k];
                            lower[k] = upper[k] - lower[k];
                            upper[k] -= lower[k];
                        }
                    }
                }
            }

            // Cleared here so that a rearranged deal does not set animSlots.
            solveResult = 0;
        }

        animSlots[0] = 0;
        animSlots[1] = 0;

        if (solveResult > 0) {
        	
            lastOrientation = 0;
            cardIds2[0][0] = -1;
            cursorColumn = solveResult;
            animSlots[0] = cardType;
            animSlots[1] = 1;
        }
    }

  final void updateScore() {
        
	  // dim the background
	  graphics.setAlpha(200);
	  // The 0xc8 in the color's top byte is 200, matching the alpha set above.
	  graphics.fillRect(0, 0, Canvas2D.screenWidth, Canvas2D.screenHeight, 0xc8000000);

	  graphics.setAlpha(255);

        if (buttonIndex == 5 || buttonIndex == 10 || buttonIndex == 20) {
        
        	// Gives the sprite-sheet row for each item. Rows are 27 px apart.
        	int[] buttonFrames = new int[]{0, 2, 1, 4};
        	
            int shown = bonusCount;
            
            // The panel grows by 2 per frame up to 14, so it takes 7 frames from 0. Reaching 14
            // sets cursorMoved, which lets updateSelection leave state 5.
            if (shown + 2 >= 14) {
            	bonusCount = 14;
            	cursorMoved = true;
            } else  if (shown + 2 < 14) {
            	bonusCount = shown + 2;
            }
            
            Bitmap2 buttonBg = imageBank.loadImage(158);
            int center_up_x = Canvas2D.viewWidth/18 + 4;
            // Centers a panel bonusCount * 18 px tall. At 14 the panel is 252 tall, so a 480 view
            // starts it at 114.
            int middle_x = (Canvas2D.viewHeight - bonusCount*18)>>1;
            int middle_x2 = middle_x + 16;
            
            MessageRenderer.drawPanelTiles(
            		-24, 
            		middle_x, 
            		center_up_x, 
            		bonusCount, 0, 18);
            
            int b = middle_x2 + 2;
            
            if(cursorMoved) {
	            
            	// itemCount must not exceed the four entries of buttonFrames. Buttons appear only
            	// once the panel has finished growing.
            	for (int i = 0; i < itemCount; ++i) {
	                int e = buttonFrames[i];
	                
	                if (cursorIndex3 == i) {
	                	
	                	androidx.activity.result.a_2.j(stepCounter, 80, 255, graphics);
	                	
	                	// The highlight scale is stepCounter * 0.2 + 1.2. It is 1.2 at rest, then
	                	// 1.4, 1.6 and 1.8 while state 20 counts frames.
	                	graphics.drawRegionScaled(
	                                    buttonBg, 
	                                    0, 
	                                    e * 27, 
	                                    buttonBg.getHeight(), 
	                                    27, 
	                                    20, 
	                                    i * 2 + b, 
	                                    (stepCounter*0.2f) + 1.2f, 
	                                    (stepCounter*0.2f) + 1.2f);

	                    graphics.setAlpha(255);
	                } else {
	                	graphics.drawRegion(buttonBg, 0, e * 27, buttonBg.getHeight(), 27, 20, i * 2 + b);
	                }
	
	                // Combined with the extra i * 2, item i sits 52 * i past the first one.
	                b += 50;
	             }
            }
        }

    }

    /**
     * Recursive search that splits a 13-card hand into up to three groups. Each split the solver
     * accepts is stored in cardMapping[cardIndex] and counted in cardIndex.
     */
    final void collectCandidates(
    							int[] s_cards, 
    							int index, 
    							int[] c_cnt, 
    							int len, 
    							int[][] s_posTbl, 
    							int totalScore,
                                CardState[] cardMapping, 
                                int[] cardPositionMap, 
                                int[] placementCounts, 
                                int[][] positionFlags, 
                                int[] szSubDeck,
                                int tempSlots15, int isLast) {

    	int[][] tempSlots23 = new int[9][120];
    	int[] tempSlots26 = new int[9];
        int[] tempSlots25 = new int[13];
        int[] totalCount = new int[13];

        int i, j, k, holci_tot;
        for (i = 0; i < 13; ++i) {
        	totalCount[i] = s_cards[i];
        }

        // c_cnt[0] is the current depth, from 1 to 3. Slot depth-1 of the shared arrays holds this
        // level's column, candidate number and group size, so deeper calls overwrite only their
        // own slot.
        cardPositionMap[c_cnt[0] - 1] = index;
        placementCounts[c_cnt[0] - 1] = totalScore;
        j = stackSizes[index];
        szSubDeck[c_cnt[0] - 1] = j;
        // A column's candidates lie end to end in s_posTbl[k], with j entries each, so candidate n
        // starts at j * n. For example, a group of size 3 with candidate 4 reads entries 12 to 14.
        holci_tot = j * totalScore;
        k = columnOrder[index];

        // take the group's cards out of the hand, marking them with 99
        for (i = 0; i < j; ++i) {
        	int cnt = s_posTbl[k][holci_tot + i];
        	
            positionFlags[c_cnt[0] - 1][i] = totalCount[cnt];
            // Taken cards are marked 99. After the sort, only the first cnt = len - j entries are
            // used as the remaining hand.
            totalCount[cnt] = 99;
        }

        int cnt = len - j;
        CardHelper.quickSortPaired(totalCount, new int[13], 0, 12);

        // The remaining hand is checked with 5 at depth 1 and with 3 at deeper levels.
        int price = c_cnt[0] <= 1 ? 5 : 3;

        int solved = dealer.solve(
                                             totalCount, 
                                             price, 
                                             cnt, 
                                             tempSlots23, 
                                             tempSlots26, 
                                             60, 
                                             tempSlots25, 
                                             tempSlots15);

        // A result of 1 records the split as a candidate. At most 20 are kept, and later ones are
        // dropped.
        if (solved == 1) {
            if (cardIndex < 20) {
                for (i = 0; i < cnt; ++i) 
                	cardMapping[cardIndex].leftoverCards[i] = totalCount[i];

                cardMapping[cardIndex].leftoverCount = cnt;
                
    			System.arraycopy(
    					cardPositionMap, 0, 
        				cardMapping[cardIndex].groupTypes, 0, c_cnt[0]);
                
                System.arraycopy(
                		placementCounts, 0, 
                		cardMapping[cardIndex].groupIndices, 0, c_cnt[0]);

                System.arraycopy(
                		szSubDeck, 0, 
                		cardMapping[cardIndex].groupSizes, 0, c_cnt[0]);

                for (i = 0; i < c_cnt[0]; ++i) {
                    System.arraycopy(
                    		positionFlags[i], 0, 
                    		cardMapping[cardIndex].grid[i], 0, cardMapping[cardIndex].groupSizes[i]);
                }

                cardMapping[cardIndex].groupCount = c_cnt[0];     
                
                ++cardIndex;
            }
        } else {
            // A result above 1 at full depth (three groups) is recorded only on the second pass,
            // when isLast is 1.
            if (solved > 1 && c_cnt[0] == 3) {
            
            	if (isLast == 1) {
                    if (cardIndex < 20) {
                        for (i = 0; i < cnt; ++i) {
                        	cardMapping[cardIndex].leftoverCards[i] = totalCount[i];
                        }

                        cardMapping[cardIndex].leftoverCount = cnt;
                 
            			System.arraycopy(
            					cardPositionMap, 0, 
                				cardMapping[cardIndex].groupTypes, 0, c_cnt[0]);
                        
                        System.arraycopy(
                        		placementCounts, 0, 
                        		cardMapping[cardIndex].groupIndices, 0, c_cnt[0]);

                        System.arraycopy(
                        		szSubDeck, 0, 
                        		cardMapping[cardIndex].groupSizes, 0, c_cnt[0]);

                        for (i = 0; i < c_cnt[0]; ++i) {
                            System.arraycopy(
                            		positionFlags[i], 0, 
                            		cardMapping[cardIndex].grid[i], 0, cardMapping[cardIndex].groupSizes[i]);
                        }

                        cardMapping[cardIndex].groupCount = c_cnt[0];     
                        
                        ++cardIndex;
                    }
                }
            }else {
            
                // Steps down from this column to the first one with candidates in the remaining
                // hand. The i > 0 bound keeps it at column 0 or above.
                for (i = index; i > 0 && tempSlots26[columnOrder[i]] <= 0; --i) {
                }

                int[] rankBuf1 = new int[60];
                int[] rankBuf2 = new int[60];
                int[] rankBuf3 = new int[60];

                for (; i >= 0; --i) {
                	
                    if (tempSlots26[columnOrder[i]] <= 0) {
                        continue;
                    }

                    k = 
                    	rankCards(s_cards, 
                    			  tempSlots23, 
                    			  tempSlots26[columnOrder[i]], 
                    			  i, 
                    			  rankBuf1, 
                    			  rankBuf2, 
                    			  rankBuf3);
                    
                    // recurse one level deeper, at most three groups
                    if (c_cnt[0] < 3) {
                        // Depth is raised for the call and lowered after it, so every column tried
                        // at this level writes to the same slot.
                        ++c_cnt[0];
                        collectCandidates(
                        		totalCount, 
                        		i, 
                        		c_cnt, cnt, 
                        		tempSlots23, 
                        		k, 
                        		cardMapping, 
                        		cardPositionMap, 
                        		placementCounts, 
                        		positionFlags, 
                        		szSubDeck, 
                        		tempSlots15, 
                        		isLast);
                        
                        --c_cnt[0];
                    }
                }

            }
        }
    }

  	/**
  	 * Runs only when ready is 2. GLSurfaceView.onPause stops rendering before the images and
  	 * sounds it uses are released.
  	 */
  	public final void onPause() {
  		if (ready != 2) return;
  		
  			onPlayStateChange(0);
  			if(activity !=null) {
  	    		if(activity.surfaceView != null) {
  	    			activity.surfaceView.onPause();
  	    		}
  			}
  			
  			// release bitmaps
  			imageBank.releaseAll();
  			imageBank.clearImages();
  			textureSet.release();
  	}

}
