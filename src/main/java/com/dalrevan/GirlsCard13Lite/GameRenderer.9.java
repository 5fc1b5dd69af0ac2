package com.dalrevan.GirlsCard13Lite;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import app.engine.Canvas;
import app.engine.InputController;
import engine.SoundPlayer;

public final class GameRenderer implements GLSurfaceView.Renderer {
	static int[] suitTable;
	static int[] rankTable;
	static boolean demoMode;
	static int selectedIndex;
	static int saveStatus;
	static GameStateMachine screenManager;
	static Scene gameState;
	public static boolean isOver;
	static SoundPlayer soundPlayer;
	static InputController inputController;
	static Canvas canvas;
	static AssetBank imageBank;
	static CardSprite[] cardSprites;
	static CardSlot[] cardSlots;
	static ResultData pointer;
	static ResultData[] buttonViews;
	static DealMarker dealMarker;
	static PileAnchor pileAnchor;
	static TableSolver dealer;
	static int cursorIndex;
	static boolean roundDecided;
	static int[] cursorSlots;
	static int[] bonusValues;
	static final int[] colorTable;
	static int state;
	static int nextState;
	static int stageIndex;
	static int turnFlag;
	public static int homeScreen;
	static int roundCount;
	static int levelIndex;
	static int selectedSlot;
	static String cachedText;
	int[] sequence;
	int[][] cardTable;
	int[] tempArr;
	boolean needsRedraw;
	int bestCount;
	int bidAmount;
	private InputHandler engine;
	int slideStep;
	GirlsCard13Lite activity;
	public int gameMode;
	public boolean ready;
	public Handler handler;
	int animFrame;
	boolean dirty;
	byte animState;
	int index;
	boolean cursorMoved;
	int cursorColumn;
	int moveX;
	int moveY;
	int tick;
	float[] vertices;
	int animPhase;
	int count;
	int currentIndex;
	float scale;
	int turnCount;
	Button[] buttons;
	int[][] hands;
	int[] handSize;
	int[] slidePos;
	int[] animOffsets;
	int[] savedState;
	int[][] playerStats;
	int[] animBase;
	int[] direction;
	StringBuffer logBuffer;
	StageData stageData;
	boolean initialized;
	boolean canContinue;
	ResultData buttonPanel;
	TextPanel topPanel;
	TextPanel bottomPanel;
	final int[] cardRanks;
	int loadStep;
	GameData gameData;
	boolean exitRequested;
	int selection;
	boolean resumeFlag;
	int stepCounter;
	boolean animating;
	int dealDelay;
	boolean confirmed;
	int bonusValue;
	int[] cardOrder;
	int pressState;
	float alpha;
	byte playerRank;
	int[] bonus;
	int cardCount;


	/**
	 * Called once per frame. The animFrame countdown runs before the ready check, so a pending
	 * shutdown (10, then 20, then 0) still finishes while the game is not ready.
	 */
	public final void update()  {
		switch (animFrame) {
			case 10:
				engine.clearPending();
				// Takes two frames: pending input is cleared first, and sound is stopped and
				// message 1 sent to the handler on the next frame.
				animFrame = 20 ;
				break;
			case 20:
				// Sound off
				onPlayStateChange( 0);
				handler.sendEmptyMessage(1);
				animFrame = 0 ;
				break;
			default:
				break;
		}
		if (!ready){
			return ;
		}

		// While canContinue is set it takes over the whole frame, and the isOver and state
		// dispatch below are skipped.
		if(canContinue) {
			updateGameState();
			return ;
		}
		if(isOver) {
			return ;
		}
		switch (state) {
			case 0:
				// Runs each frame while loadStep is 3. It frees all images and creates a fresh
				// buttonPanel before the main state machine starts.
				if(loadStep==3){
					System.out.println("first init");
					imageBank.releaseAll();
					imageBank.clearImages();
					System.gc();
					buttonPanel = new ResultData();
					gameData = null;
					initialized = true;
				}
				if(initialized) {
					state = 5 ;
				}
				break;
			case 5:
				changeScene(homeScreen, true);
				state = 10;
				break;
			case 10:
				screenManager.advance();
				break;
			case 11:
				switch (nextState) {
		            case 0:  {
		            	updateStage();
						break;
		            }
		            case 1: {
		            	if (stageIndex > 0) {
		            		break;
		            	}
		            	switch (turnFlag) {
				            case 0: {
				                // Show the stage intro text
				            	final int stageId = StageData.stageLevels[levelIndex][0];
								final String hint = StageData.stageNames[stageId];
								gameState.setText( hint, 80, 30, Canvas.width-160, Canvas.height-20);
				    			gameState.style = 6;
				    			gameState.resetColors();
				    			waitForIntro();
				                confirmed = false;
				                turnFlag++;
				                break;
				            }
				            case 1: {
				            	// Confirm is accepted only after bit 0x10000000 of gameState.flags
				            	// is set, so a key press before that is ignored.
				            	if(inputController.isPressedOnce( 10) && (gameState.flags&0x10000000)!= 0) {
				            		soundPlayer.playEffect(16);
				            		confirmed = true;
				            		gameState.recycle();
				            		turnFlag = 2;
				            		stepCounter = 0;
				            	}
				            	break;
				            }
				            case 2: {
				            	// Counts four frames (1 to 4) before moving to the next step, as a
				            	// short pause after confirming.
				            	if(++stepCounter>3) {
				            		stepCounter=0;
				            		turnFlag++;
				            	}
				            	break;
				            }
				            case 3: {
				            	if(demoMode) {
				            		cursorIndex = 0;
				            	}else{
				            		cursorIndex = 2;
				            	}
				            	layoutMenu();
				            	confirmed = false;
				            	stepCounter=0;
				            	pressState = 0;
				            	turnFlag++;
				            	break;
				            }
				            case 4: {
				            	// Arrow keys adjust the two values in steps of 100 and 10
				            	if(demoMode) {
				            		if(inputController.isRepeating( 8, 3)) {
				            			soundPlayer.playEffect( 16 );
				            			cursorIndex = 0;
				            			// Coarse is raised only while below 10000 and lowered only
				            			// while above 100. Fine is raised only while below 10000
				            			// and lowered only while above 10.
				            			if(buttonPanel.coarse < 10000){
				            				buttonPanel.coarse += 100;
				            			}
				            			// An adjust key sets turnFlag to 5 with confirmed still
				            			// false. Case 5 then waits four frames and drops back to
				            			// 4, which limits how fast held keys can change the
				            			// values.
				            			turnFlag++;
				            		}
				            		if(inputController.isRepeating( 9, 3)) {
				            			soundPlayer.playEffect( 16 );
				            			cursorIndex = 2;
				            			if( buttonPanel.fine < 10000){
				            				buttonPanel.fine += 10;
				            			}
				            			turnFlag++;
				            			stepCounter=0;
				            		}
				            		if(inputController.isRepeating( 11, 3)) {
				            			soundPlayer.playEffect( 16 );
				            			cursorIndex = 1;
				            			if( buttonPanel.coarse > 100){
				            				buttonPanel.coarse -= 100;
				            			}
				            			turnFlag++;
				            			stepCounter=0;
				            		}
				            		if(inputController.isRepeating( 13, 3)) {
				            			soundPlayer.playEffect( 16 );
				            			cursorIndex = 3;
				            			if( buttonPanel.fine > 10 ){
				            				buttonPanel.fine -= 10;
				            			}
				            			turnFlag++;
				            			stepCounter=0;
				            		}
				            	}
				            	if(inputController.isPressedOnce( 10)) {
				            		pressState =1;
				            		soundPlayer.play(16, false, false);
				            		engine.clearPending();
				            		confirmed = true;
				            		// Confirming sets turnFlag to 5 directly. Because confirmed is
				            		// true, case 5 moves forward to 6 instead of back to 4.
				            		turnFlag=5;
				            		stepCounter = 0;
				            	}
				            	break;
				            }
				            case 5: {
				            	if(demoMode && !confirmed) {
				            		if(++stepCounter>3) {
				            			stepCounter=0;
				            			turnFlag--;
				            			pressState =0;
				            		}
				            		break;
				            	}
				            	if(++stepCounter>3) {
				            		stepCounter=0;
				            		turnFlag++;
				            		pressState =0;
				            	}
				            	break;
				            }
				            case 6: {
				            	confirmed = false;
				            	// With selectedSlot 0, the coarse value is copied to all four
				            	// entries of bonusValues.
				            	if(selectedSlot == 0) {
				            		for(int i=0;i<4;i++){
				            			bonusValues[i] = buttonPanel.coarse;
				            		}
				            	}
				            	needsRedraw = false;
				            	initGame();
				            	selectedIndex =0;
				            	saveStatus =0;
				            	break;
				            }
				            default:
				            	break;
				        }
		            	break;
		            }
		            case 5: {
		            	nextState++;
		            	stageIndex = 0;
		            	turnFlag = 0;
		            	saveStatus = 0;
		            	for(int i=0;i<3;i++){
		            		// -1 in all three cursorSlots marks them unset before the next phase.
		            		cursorSlots[i] = -1;
		            	}
		            	break;
		            }
		            case 6: {
						switch (turnFlag) {
				            case 0: {
				            	updatePhase();
				            	break;
				            }
				            case 1: {
				            	if(CardHelper.pickedCount==10){
				            		turnFlag++;
				                }
				                break;
				            }
				            // Goes back to nextState 1 at turnFlag 3 with demoMode on, so the
				            // value menu with arrow-key adjustment is shown next.
				            case 2: {
				                nextState = 1;
				                turnFlag = 3;
				                selectedSlot = 0;
				                demoMode = (true);
					            CardHelper.loadResult(imageBank, buttonPanel);
				                break;
				            }
				            case 3:  {
				            	// Wait for confirm
				                if(hasConfirmInput()) {
				                    turnFlag = 0;
				                }
				                break;
				            }
				            default:
				            	break;
				        }
						break;
		            }
		            case 10: {
		            	stepGame();
						break;
		            }
		            case 11:{
		            	tickStateMachine();
		            	break;
		            }
		            case 12: {
		            	updateBid();
						break;
		            }
		            case 14: {
        				updateStageStep();
						break;
		            }
					case 15:{
						if(updateOptionState() ) {
							// savedState holds nextState, stageIndex, turnFlag and pickedCount in
							// slots 0 to 3. State 12, case 18 reads all four back.
							if(!exitRequested) {
								// Save the current position and switch to state 12
								state= 12;
								int[] saved = savedState;
								nextState = saved[0];
								stageIndex = saved[1];
								turnFlag = saved[2];
								saved[3]=CardHelper.pickedCount ;
								updateState();
								break;
							}
							changeScene(homeScreen, true);
							state = 5;
						}
						break;
					}
					default:
						break;
		        }
				break;
			case 12:
				switch (nextState) {
					case 0: {
						switch (stageIndex) {
							case 0: {
								dealDelay = 1;
								resetTable();
								resetPlayers();
								topPanel.clear();
								bottomPanel.clear();
								// All 104 sprites are reset, not just the 52 dealt, so leftovers
								// from a previous round do not show.
								for (int i = 0; i < 104; i++) {
									CardSprite[] sprites = cardSprites;
									sprites[i].flags = 8;
									sprites[i].depth = 999;
								}
								for (int i = 0; i < 5; i++) {
									buttonViews[i].fine = 1;
								}
								int seat = dealer.nextStart();
								CardSprite.startSeat = seat;
								slidePos[2] = 0;
								int i = 0;
								// Four consecutive seat numbers always include one multiple of 4.
								// For a non-negative start seat, slidePos[2] therefore ends as 1
								// to 4. Example: start seat 2 reaches 4 at i = 2, so slidePos[2] =
								// 3.
								while (i < 4) {
									if (seat % 4 == 0) {
										slidePos[2] = i % 4 + 1;
									}
									i++;
									seat++;
								}
								CardSlot.setup(cardSlots, cursorSlots);
								pileAnchor.x = Canvas.width - 40;
								pileAnchor.y = Canvas.height - 20;
								pointer.fine = 1;
								int anchorY = pileAnchor.y;
								CardHelper.dealCount = 0;
								pileAnchor.count = 0;
								stageIndex = 1;
								break;
							}
							case 1:
								screenManager.start(5);
								stageIndex = 2;
								break;
							case 2:
								if (screenManager.advance()) {
									nextState++;
									stageIndex = 0;
								}
								break;
							default:
								break;
						}
						// falls through into the dealing steps
					}
					case 1: {
						switch (stageIndex) {
							case 0:
								if (++dealDelay >= 3) {
									dealDelay = 3;
									stageIndex = 2;
								}
								break;
							case 1:
								if (!isAnimating()) {
									stageIndex++;
								}
								break;
							case 2: {
								// Per-seat layout: spacing, start x, start y, side
								int[] spacing = {33, 8, 8, 8};
								int[] baseX = new int[4];
								baseX[0] = 3;
								baseX[1] = 5;
								int width = Canvas.width;
								baseX[2] = width - 250;
								baseX[3] = width - 48;
								int[] baseY = new int[4];
								int height = Canvas.height;
								baseY[0] = height - 95;
								baseY[1] = 58;
								baseY[2] = 1;
								baseY[3] = height - 215;
								int[] sides = {0, 1, 2, 3};
								int[] deck = new int[52];
								int[] dealt = new int[52];
								for (int i = 0; i < 4; i++) {
									bidAmount = 0;
									for (int j = 0; j < 3; j++) {
										playerStats[i][j] = 0;
									}
								}
								CardSprite.count = 52;
								CardHelper.initDeck(deck);
								CardSlot.setup(cardSlots, cursorSlots);
								// The bonus deal happens when the next round is a multiple of the
								// stage's rounds-per-stage, or when a 0 to 99 roll falls below
								// bonusChance.
								int special = (roundCount + 1) % StageData.roundsPerStage[levelIndex] == 0 || randomInt(100) < StageData.bonusChance ? 1 : 0;
								int seat = CardSprite.startSeat;
								int column = 3;
								int endSeat;
								// Visits four seats starting at startSeat. Each seat fills one
								// column of dealt (column, column+4, column+8, ...) with 13 cards,
								// and columns go 3, 2, 1, 0.
								while (true) {
									endSeat = CardSprite.startSeat;
									if (seat >= endSeat + 4) {
										break;
									}
									int slot = seat % 4;
									int seatType;
									// Seat 0 always counts as type 1. Seats 1 to 3 take their type
									// from cursorSlots[0..2].
									if (slot > 0) {
										int[] slots = cursorSlots;
										slot--;
										seatType = slots[slot];
									} else {
										seatType = 1;
									}
									int start;
									int limit;
									if (special == 1 && seatType == 1) {
										// The two rolls are independent. A run of 5 is tried first
										// 30% of the time, a run of 4 first in 70% × 60% = 42%,
										// and no run in the other 28%.
										if (randomInt(100) < 30) {
											start = placeRun(deck, dealt, 5, column, 7);
											if (start == 0) {
												start = placeRun(deck, dealt, 4, column, 6);
											}
										} else if (randomInt(100) < 60) {
											start = placeRun(deck, dealt, 4, column, 6);
											if (start == 0) {
												start = placeRun(deck, dealt, 5, column, 7);
											}
										} else {
											start = 0;
										}
										limit = start == 0 ? 4 : randomInt(3) + 2;
									} else {
										start = 0;
										limit = 0;
									}
									int picked = 0;
									// start counts rows already filled by placeRun, so start << 2
									// skips those positions. Example: start 5 begins at pos 20.
									for (int pos = start << 2; pos < 52; pos += 4) {
										int card;
										if (special == 1 && seatType == 1) {
											card = drawCard(deck, 1, picked);
											if (card >= 0) {
												picked++;
											}
											// Once a draw fails or picked passes limit, special is
											// cleared. Every later seat in this deal then gets
											// plain draws.
											if (card < 0 || picked > limit) {
												card = drawCard(deck, -1, -1);
												special = 0;
											}
										} else {
											card = drawCard(deck, -1, -1);
										}
										// A negative result means no card, and that slot of dealt
										// keeps its previous value.
										if (card >= 0) {
											dealt[pos + column] = card;
										}
									}
									if (column == 0) {
										column = 3;
									} else {
										column--;
									}
									seat++;
								}
								// Walks from index 51 down to 0. endSeat begins one lap past
								// startSeat and increases per card, so owners cycle through the
								// seats. order runs from 0 at index 51 to 12 at index 0.
								for (int index = CardSprite.count - 1; index >= 0; index--) {
									CardSprite[] sprites = cardSprites;
									sprites[index].rank = rankTable[dealt[index]];
									sprites[index].suit = suitTable[dealt[index]];
									int owner = endSeat % 4;
									sprites[index].flags = 8;
									sprites[index].x = Canvas.width - 40 >> 1;
									sprites[index].y = Canvas.height - 54 >> 1;
									int order = 12 - (index >> 2);
									sprites[index].owner = owner;
									sprites[index].side = sides[owner];
									// Even sides lay cards out horizontally and odd sides
									// vertically. Sides 0 and 1 grow away from the base, and sides
									// 2 and 3 grow toward it.
									if (sides[owner] % 2 == 0) {
										if (sides[owner] == 0) {
											sprites[index].targetX = order * spacing[owner] + baseX[owner];
										} else if (sides[owner] == 2) {
											sprites[index].targetX = baseX[owner] - order * spacing[owner];
										}
										sprites[index].targetY = baseY[owner];
									} else {
										sprites[index].targetX = baseX[owner];
										if (sides[owner] == 1) {
											sprites[index].targetY = order * spacing[owner] + baseY[owner];
										} else if (sides[owner] == 3) {
											sprites[index].targetY = baseY[owner] - order * spacing[owner];
										}
									}
									CardHelper.direction(sprites[index].x, sprites[index].y, sprites[index].targetX, sprites[index].targetY, direction);
									// Integer division gives the speed. Example: a 200 px
									// horizontal distance gives 200/44 = 4, so 4*2+20 = 28.
									int speed = Math.abs(sprites[index].x - sprites[index].targetX) / 44 * 2 + 20;
									sprites[index].vx = direction[0] * speed;
									sprites[index].vy = direction[1] * speed;
									// Positions are kept ×100 as fixed point for the motion step.
									sprites[index].fixedX = sprites[index].x * 100;
									sprites[index].fixedY = sprites[index].y * 100;
									sprites[index].depth = index;
									endSeat++;
								}
								for (int index = 52; index < 104; index++) {
									cardSprites[index].flags = 8;
									cardSprites[index].depth = index + 60;
								}
								CardHelper.playCount = 0;
								for (int index = 0; index < 52; index++) {
									CardSprite sprite = cardSprites[index];
									// Card code is suit*13+rank. Example: suit 2, rank 5 gives 31.
									hands[sprite.owner][rankTable[index]] = sprite.suit * 13 + sprite.rank;
								}
								dealDelay = 0;
								stageIndex = 0;
								// The deal animation starts at sprite 51 and counts down to 0.
								// Case 2 uses selectedSlot as the current card.
								selectedSlot = 51;
								nextState++;
								dealMarker.x = cardSprites[51].x;
								dealMarker.y = cardSprites[51].y;
								startDealAnimation();
								break;
							}
							default:
								break;
						}
						break;
					}
					case 2: {
						switch (stageIndex) {
							case 0:
								if (screenManager.advance()) {
									stageIndex++;
									prepareDeal();
								}
								break;
							case 1: {
								// Pressing key 10 skips the rest of the deal animation.
								if (inputController.isPressedOnce(10)) {
									stageIndex++;
									slideStep = 10;
									slidePos[2] = slidePos[1] = (Canvas.width >> 1) - 76;
									break;
								}
								int dealIndex = selectedSlot;
								cardSprites[dealIndex].depth = 52;
								dealMarker.x = cardSprites[dealIndex].screenX();
								dealMarker.y = cardSprites[dealIndex].screenY();
								// Only when the current card reaches its target does the next one
								// start. After card 0 the step moves on.
								if (cardSprites[dealIndex].moveStep()) {
									soundPlayer.playEffect(6);
									cardSprites[dealIndex].flags = 16;
									int remaining = selectedSlot;
									if (remaining >= 0) {
										if (remaining == 0) {
											stageIndex++;
											slidePos[2] = slidePos[1] = (Canvas.width >> 1) - 47;
											slideStep = 10;
											break;
										}
										selectedSlot = remaining - 1;
										dealMarker.reset();
										CardSprite[] sprites = cardSprites;
										sprites[dealIndex].depth = 12 - (dealIndex >> 2);
										sprites[dealIndex].flags |= 1;
										// A card that lands on the bottom row (Canvas.height - 32)
										// has flag bit 2 cleared.
										if (sprites[dealIndex].y == Canvas.height - 32) {
											sprites[dealIndex].flags &= ~2;
										}
									}
								}
								break;
							}
							case 2:
								for (int i = 0; i < 4; i++) {
									handSize[i] = 13;
									if (i > 0) {
										int[][] allHands = hands;
										CardHelper.shuffle(allHands[i], allHands[i].length - 1);
										for (int j = 0; j < 52; j++) {
											if (suitTable[j] == 0) {
												cardSprites[j].flags = 1;
											} else {
												cardSprites[j].flags = 16;
											}
											cardSprites[j].vx = 0;
										}
										sortHand(i);
									} else {
										sortPlayerHand(hands, i);
									}
								}
								stageIndex++;
								break;
							case 3: {
								if (isAnimating()) {
									break;
								}
								int[] pos = slidePos;
								// Both panels slide 40 px per frame until each is more than 152 px
								// off its side of the screen. Play then starts in nextState 6.
								if (pos[1] < -152 && pos[2] > Canvas.width + 152) {
									nextState = 6;
									stageIndex = 0;
									break;
								}
								pos[1] -= 40;
								pos[2] += 40;
								break;
							}
							default:
								break;
						}
						break;
					}
					case 6: {
						if (stageIndex == 0) {
							roundDecided = false;
							CardSprite.count = 52;
							selectedSlot = -1;
							soundPlayer.play(10, true, false);
							stageIndex = 1;
							int[] pos = slidePos;
							pos[0] = 0;
							pos[1] = 0;
							nextState = 7;
							turnFlag = 0;
							CardHelper.dealCount = 0;
							for (int i = 0; i < 3; i++) {
								for (int j = 0; j < 5; j++) {
									CardSprite.playLog[0][i][j] = 99;
								}
							}
						}
						updatePlay();
						break;
					}
					case 7: {
						updatePlay();
						updateCursor();
						ResultData result = pointer;
						if (result.fine == 0) {
							PileAnchor anchor = pileAnchor;
							int anchorX = anchor.x;
							int anchorY = anchor.y;
							int resultValue = result.coarse;
						}
						break;
					}
					case 8:
						updateResult();
						break;
					case 18: {
						// This is the inverse of the save in state 11, case 15. pickedCount is
						// restored from slot 3 along with the three state values.
						if (isResultDone()) {
							// Restore the saved position
							selectedSlot = -1;
							int[] saved = savedState;
							nextState = saved[0];
							stageIndex = saved[1];
							turnFlag = saved[2];
							CardHelper.pickedCount = saved[3];
							updateState();
						}
						break;
					}
					default:
						break;
				}
				break;
			case 13:
				updateEnding();
	            break;
			default:
				break;
	        }
	}
}
