package com.dalrevan.GirlsCard13Lite;

import android.opengl.GLSurfaceView;
import android.os.Handler;

import app.engine.Canvas;
import app.engine.FrameCounter;
import app.engine.InputController;
import app.engine.SoundManager;
import engine.SoundPlayer;

import java.util.Timer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for the game: GL callbacks drive input, logic and drawing, and most game state is kept
 * in static fields shared across the class.
 */
public final class GameActivity implements GLSurfaceView.Renderer {
	static int screenWidth;
	static int screenHeight;
	static int[] cardSuitOrder;
	static int[] cardRankValue;
	static boolean demoMode;
	static int globalState;
	static Scene scene;
	public static boolean isPaused;
	// 一時停止フラグ
	public static boolean paused;
	public static boolean isOver;
	static SoundPlayer soundPlayer;
	static InputController inputController;
	static Canvas canvas;
	static FrameCounter frameCounter;
	static SoundManager textureSet;
	static BoardTile[] cardSlots;
	static int[] cardValues;
	static int[] cardCounts;
	static int[] cardCounts2;
	static final int[] rowLengths;
	static final int[] fixedValues;
	// 状態
	static int state;
	static int subState;
	static int phase;
	static int currentScreen; // 現在の画面状態
	public static int homeScreen;
	public static int cursorIndex2;
	static int slotCount;
	static int selectedSlot;
	static int extraCounter;
	static String cachedText;
	int[][] boardCells;
	int[] rowCounts;
	int[][] altBuffer;
	int[] altCounts;
	boolean needsRedraw;
	int rowIndex;
	private InputHandler engine;
	int waitFrames;
	GirlsCard13Lite activity;
	public int animPhase;
	public boolean ready;
	public Handler handler;
	boolean isDirty;
	byte animState;
	int index;
	boolean hasMoved;
	int rowCount;
	int rowTotal;
	int firstDrawCount;
	float[] vertices;
	int moveX;
	int moveY;
	int comboCount;
	float alpha;
	int deckIndex;
	int animStep;
	boolean canDeal;
	int cardCursor;
	Sprite[] sprites;
	// 盤面データ
	int[][] cardIds2;
	int[] handSize;
	int cardsInHand;
	int[] rerollCounts;
	int[][] cardGrid;
	StringBuffer logBuffer;
	boolean canContinue;
	int layoutMode;
	boolean fading;
	int tick;
	int stepCounter;
	final int[] combo;
	int[] candidateCounts;
	boolean confirmed;
	int repeatCount;
	int animSpeed;
	boolean cursorMoved;
	int idleTicks;
	int chainCount;
	int lastSelected;
	int choice;
	int pendingAction;
	float scale;
	int[] auxTable;
	int[] extras;
	int animTicks;
	int lastOrientation;

	final class CardState {
		int flag;
		int count;
		int[] positions = new int[3];
		int[] levels = new int[3];
		int[][] grid = new int[3][5];
		int[] cardTotals = new int[3];
		int[] scores = new int[13];
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		if (!paused) {
			frameCounter.update();
			// Input and game logic run only while the canvas is not suspended and animPhase is 2;
			// otherwise only the frame counter advances.
			if (!Canvas.suspended && animPhase == 2) {
				InputController input = inputController;
				long now = FrameCounter.lastFrameTime;
				int[] keyMap = InputController.keyMap;
				// Physical keyMap slots 0..16 feed logical keys 7..23, so keyMap needs at least 17
				// entries. Slots 10 and 11 go to 18 and 17, crossed on purpose relative to the
				// rest.
				input.registerPress(now, 7, input.isFlagged(keyMap[0]));
				input.registerPress(now, 8, input.isFlagged(keyMap[1]));
				input.registerPress(now, 9, input.isFlagged(keyMap[2]));
				input.registerPress(now, 10, input.isFlagged(keyMap[3]));
				input.registerPress(now, 11, input.isFlagged(keyMap[4]));
				input.registerPress(now, 12, input.isFlagged(keyMap[5]));
				input.registerPress(now, 13, input.isFlagged(keyMap[6]));
				input.registerPress(now, 14, input.isFlagged(keyMap[7]));
				input.registerPress(now, 15, input.isFlagged(keyMap[8]));
				input.registerPress(now, 16, input.isFlagged(keyMap[9]));
				input.registerPress(now, 18, input.isFlagged(keyMap[10]));
				input.registerPress(now, 17, input.isFlagged(keyMap[11]));
				input.registerPress(now, 19, input.isFlagged(keyMap[12]));
				input.registerPress(now, 20, input.isFlagged(keyMap[13]));
				input.registerPress(now, 21, input.isFlagged(keyMap[14]));
				input.registerPress(now, 22, input.isFlagged(keyMap[15]));
				input.registerPress(now, 23, input.isFlagged(keyMap[16]));
				Scene currentScene = scene;
				int flags = currentScene.flags;
				// Flag 0x1000000 skips all of this scene input, including the countdown below;
				// 0x400 blocks only keys, so the countdown still runs.
				if ((0x1000000 & flags) == 0) {
					int confirm;
					int moved;
					if ((flags & 0x400) == 0) {
						moved = !Scene.input.isDown(19) && !Scene.input.isDown(9) ? 0 : 1;
						if (Scene.input.isDown(20) || Scene.input.isDown(15)) {
							moved = 1;
						}
						if (Scene.input.isDown(21) || Scene.input.isDown(11)) {
							moved = 1;
						}
						if (Scene.input.isDown(22) || Scene.input.isDown(13)) {
							moved = 1;
						}
						if (Scene.input.isPressedOnce(10) || Scene.input.isPressedOnce(23) || Scene.input.isPressedOnce(23)) {
							confirm = 1;
							moved = 1;
						} else {
							confirm = 0;
						}
					} else {
						moved = 0;
						confirm = 0;
					}
					// 時間制限に達したら確定扱い
					long limit = currentScene.time;
					// A limit of zero or less turns the countdown off. lastTime counts one per
					// frame and stops at the limit, so from then on every frame counts as a
					// confirm until something resets it.
					if (limit > 0L) {
						long elapsed = currentScene.lastTime;
						if (elapsed >= limit) {
							confirm = 1;
							moved = 1;
						} else {
							currentScene.lastTime = elapsed + 1L;
						}
					}
					// 0x20000 is only ever set here, never cleared.
					if (moved == 1) {
						currentScene.flags |= 0x20000;
					}
					int flags2 = currentScene.flags;
					// Either 0x4000000 or 0x10000000 turns a confirm into 0x8000000.
					if ((0x4000000 & flags2) != 0 && confirm == 1) {
						currentScene.flags = flags2 | 0x8000000;
					}
					int flags3 = currentScene.flags;
					if ((0x10000000 & flags3) != 0 && confirm == 1) {
						currentScene.flags = flags3 | 0x8000000;
					}
				}
				// Leaving this block with break still runs update, draw and flag clearing below.
				menu:
				{
					if (canContinue) {
						// Menu input is read only while tick is exactly 20.
						if (tick == 20) {
							boolean decide;
							if (fading) {
								// Logical key for each slot 0..6. A key for a slot that is not
								// highlighted moves the highlight; the key for the highlighted
								// slot confirms it.
								int[] cursorKeys = {12, 10, 7, 17, 14, 8, 16};
								int slot = 0;
								while (slot < 7) {
									if (!inputController.isPressedOnce(cursorKeys[slot])) {
										slot++;
										continue;
									}
									selectedSlot = slot;
									if (stepCounter != slot) {
										stepCounter = slot;
										soundPlayer.playEffect(14);
									} else {
										soundPlayer.playEffect(15);
										confirmed = true;
									}
									break;
								}
								// A confirm takes effect only on the frame where repeatCount
								// reaches 4, which is then reset to 0.
								if (confirmed && ++repeatCount > 3) {
									repeatCount = 0;
									decide = true;
								} else {
									decide = false;
								}
								// Wraps at both ends, so slotCount must be at least 1 here.
								if ((inputController.isRepeating(21, extraCounter) || inputController.isRepeating(11, extraCounter)) && --selectedSlot < 0) {
									selectedSlot = slotCount - 1;
								}
								if ((inputController.isRepeating(22, extraCounter) || inputController.isRepeating(13, extraCounter)) && ++selectedSlot > slotCount - 1) {
									selectedSlot = 0;
								}
							} else {
								if (!inputController.isRepeating(19, extraCounter) && !inputController.isRepeating(9, extraCounter)) {
									if (inputController.isRepeating(20, extraCounter) || inputController.isRepeating(15, extraCounter)) {
										// Adding slotCount before the modulo keeps the result in
										// range when it drops below 0; a slotCount of 0 would
										// throw.
										selectedSlot = (selectedSlot + 1 + slotCount) % slotCount;
										cursorMoved = true;
									}
								} else {
									selectedSlot = (selectedSlot - 1 + slotCount) % slotCount;
									cursorMoved = true;
								}
								decide = false;
							}
							if (!fading) {
								// Key 10 goes back to scene cursorIndex2 and skips the decide
								// handling this frame.
								if (inputController.isPressedOnce(10) || inputController.isPressedOnce(10)) {
									changeScene(cursorIndex2, false);
									cursorMoved = true;
									break menu;
								}
								if (hasConfirmInput()) {
									decide = true;
								}
							}
							if (decide) {
								cursorMoved = true;
								if (fading) {
									// Maps the highlighted slot to an action; for example slot 1
									// gives action 5.
									int actionId = (new int[]{0, 5, 1, 2, 3, 4})[selectedSlot];
									if (actionId == 0) {
										for (int k = 0; k < cardValues.length; k++) {
											cardValues[k] = 0;
										}
										subState = 2;
										phase = 0;
										currentScreen = 0;
										demoMode = false;
										needsRedraw = false;
										animTicks = 1;
										tick = 80;
									} else if (actionId == 1) {
										changeScene(cursorIndex2, true);
										demoMode = false;
										needsRedraw = true;
										initGame();
									} else if (actionId == 2) {
										tick = 95;
										animTicks = 1;
										waitFrames = 2;
									} else if (actionId == 3) {
										tick = 60;
										repeatCount = 0;
										animSpeed = -1;
										layoutButtons();
									} else if (actionId == 4) {
										if (!paused) {
											activity.finish();
										}
									} else if (actionId == 5) {
										subState = 4;
										phase = 5;
										currentScreen = 0;
										demoMode = true;
										needsRedraw = false;
										changeScene(cursorIndex2, true);
										selectedSlot = 0;
										state = 11;
										subState = 5;
										phase = 0;
										for (int k = 0; k < 3; k++) {
											cardCounts[k] = -1;
										}
										chainCount = 0;
										idleTicks = 0;
										lastSelected = 0;
										waitFrames = 10;
										canDeal = false;
										int[] extraKeys = new int[10];
										extraKeys[0] = 10;
										extraKeys[1] = 8;
										extraKeys[2] = 9;
										extraKeys[3] = 11;
										extraKeys[4] = 12;
										extraKeys[5] = 13;
										extraKeys[6] = 14;
										extraKeys[7] = 15;
										extraKeys[8] = 16;
										inputController.setExtraKeys(extraKeys);
										// Hit areas 1-4 are the first row and 7-9 the second, 80
										// px apart; for example, left + 20 + 37 = left + 57, then
										// left + 137. The second row is shifted 30 px right and
										// 100 px lower. Area 0 has zero size, and area 10 stays
										// zero.
										int[] hitX = new int[11];
										int[] hitY = new int[11];
										int[] hitW = new int[11];
										int[] hitH = new int[11];
										canDeal = false;
										hitX[0] = -Canvas.frX;
										hitY[0] = Canvas.frY;
										hitH[0] = 0;
										hitW[0] = 0;
										int left = Canvas.cardRank;
										hitX[1] = left + 20 + 37;
										int top = Canvas.cardSuit;
										int firstRowY = top + 40 + 47;
										hitY[1] = firstRowY;
										hitW[1] = 37;
										hitH[1] = 47;
										hitX[2] = left + 100 + 37;
										hitY[2] = firstRowY;
										hitW[2] = 37;
										hitH[2] = 47;
										hitX[3] = left + 180 + 37;
										hitY[3] = firstRowY;
										hitW[3] = 37;
										hitH[3] = 47;
										hitX[4] = left + 260 + 37;
										hitY[4] = firstRowY;
										hitW[4] = 37;
										hitH[4] = 47;
										hitX[7] = left + 50 + 37;
										int secondRowY = top + 140 + 47;
										hitY[7] = secondRowY;
										hitW[7] = 37;
										hitH[7] = 47;
										hitX[8] = left + 130 + 37;
										hitY[8] = secondRowY;
										hitW[8] = 37;
										hitH[8] = 47;
										hitX[9] = left + 210 + 37;
										hitY[9] = secondRowY;
										hitW[9] = 37;
										hitH[9] = 47;
										int right = left + screenWidth;
										hitX[5] = right - 54;
										// Both bottom buttons sit 35 px above the bottom of the
										// visible screen.
										int bottomY = hitY[5] = top + screenHeight - 35;
										hitW[5] = 57;
										hitH[5] = 35;
										hitX[6] = right - 230 + 57;
										hitY[6] = bottomY;
										hitW[6] = 57;
										hitH[6] = 35;
										canvas.layoutRects(hitX, hitY, hitW, hitH);
										inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
										choice = 0;
									}
								}
							}
						}
					} else if (!isOver) {
						int currentState = state;
						if (currentState != 0 && currentState == 20) {
							if (pendingAction == 20) {
								pendingAction = 0;
								changeScene(homeScreen, false);
							} else if (!inputController.isPressedOnce(23) && !inputController.isPressedOnce(17)) {
								inputController.isPressedOnce(12);
							} else if (canDeal) {
								pendingAction = 20;
								animTicks = 1;
							}
						}
					}
				}
				update();
				onDrawFrame2(gl);
				// Cleared only after update and drawing, the last readers of this frame's input.
				inputController.clearDirtyFlags();
			}
		}
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		GirlsCard13Lite owner = activity;
		owner.viewWidth = width;
		owner.viewHeight = height;
		Canvas.surfaceWidth = width;
		Canvas.surfaceHeight = height;
		Canvas.drawHeight = height;
		// Logical resolution is 480x320. screenWidth and screenHeight must be read after
		// setViewport and resetProjection.
		canvas.setViewport(gl, activity.viewWidth, activity.viewHeight, 480, 320);
		canvas.resetProjection();
		Canvas current = canvas;
		screenWidth = Canvas.viewWidth;
		screenHeight = Canvas.viewHeight;
		try {
			if (engine != null) {
				current.setMode(0);
				if (engine.isBannerReady()) {
					InputHandler banner = engine;
					// Once adLoadState reaches 3, the banner is hidden and mode 0 is forced;
					// before that, lastOrientation is restored.
					if (banner.adLoadState >= 3) {
						banner.hideBannerAsync();
						canvas.setMode(0);
					} else {
						canvas.setMode(lastOrientation);
					}
				} else {
					canvas.setMode(0);
				}
			}
		} catch (Exception exception) {
		}
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		canvas.initGl(gl, textureSet, activity.viewWidth, activity.viewHeight);
		canvas.resetProjection();
		screenWidth = Canvas.viewWidth;
		screenHeight = Canvas.viewHeight;
		if (animPhase == 1) {
			onPlayStateChange(2);
			// isDirty is never cleared here, so at most one 17 ms timer is started per instance,
			// even if the surface is recreated.
			if (!isDirty) {
				isDirty = true;
				new Timer().schedule(new RefreshTask(this), 0L, 17L);
			}
		}
	}

	/**
	 * Moves every card in frameTable[0] into cardIds2[0] in row order and leaves 99, the empty
	 * marker, behind. cardIds2[0] must hold the sum of rowLengths, and auxTable must have an entry
	 * for every column index used.
	 */
	final void saveBoardState() {
		int pickedCardIndex = 0;
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < rowLengths[row]; col++) {
				cardIds2[0][pickedCardIndex] = BoardTile.frameTable[0][row][col];
				BoardTile.frameTable[0][row][col] = 99;
				pickedCardIndex++;
				auxTable[col] = 0;
			}
		}
	}

	/**
	 * Sorts one row by rank, then sorts each run of equal ranks by suit. Empty entries keep 99 as
	 * their key, so they sort after real ranks below 99. A row may hold at most 13 cards because
	 * sortKeys has 13 entries.
	 */
	final void drawBoard(int[][] cardIds, int rowIdx) {
		int[] sortKeys = new int[13];
		int outerIdx = 0;
		for (int j = 0; j < cardIds[rowIdx].length; j++) {
			if (cardIds[rowIdx][j] != 99) {
				sortKeys[j] = cardRankValue[cardIds[rowIdx][j]];
			} else {
				sortKeys[j] = cardIds[rowIdx][j];
			}
		}
		CardHelper.quickSortPaired(sortKeys, cardIds[rowIdx], 0, cardIds[rowIdx].length - 1);
		// 同じランクの並びをスートで並べ替える
		for (; outerIdx < handSize[rowIdx] - 1; outerIdx++) {
			sortKeys[outerIdx] = cardSuitOrder[cardIds[rowIdx][outerIdx]];
			int innerIdx = 1;
			// A run is looked for among at most the next four cards after outerIdx.
			while (innerIdx < 5) {
				int nextIdx = outerIdx + innerIdx;
				int[] ranks = cardRankValue;
				if (ranks[cardIds[rowIdx][outerIdx]] == ranks[cardIds[rowIdx][nextIdx]] && nextIdx != handSize[rowIdx] - 1) {
					sortKeys[nextIdx] = cardSuitOrder[cardIds[rowIdx][nextIdx]];
					innerIdx++;
					continue;
				}
				if (innerIdx > 1) {
					int[] rowCards = cardIds[rowIdx];
					nextIdx--;
					CardHelper.quickSortPaired(sortKeys, rowCards, outerIdx, nextIdx);
					innerIdx--;
					outerIdx += innerIdx;
				}
				break;
			}
		}
		layoutRow(rowIdx);
	}

	final void applyLayoutA() {
		layoutMode = 2;
		int[] localHitX = new int[10];
		int[] localHitY = new int[10];
		int[] localHitW = new int[10];
		int[] localHitH = new int[10];
		layoutHud(localHitX, localHitY, localHitW, localHitH);
		canvas.layoutRects(localHitX, localHitY, localHitW, localHitH);
		inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
	}

	/**
	 * Each row owns 13 slots starting at rowIdx * 13. A card's place along the row is
	 * cardRankValue[slot]. Row 0 runs left to right at 33 px steps; row 2 runs right to left at 8
	 * px steps. Rows 1 and 3 run vertically at 8 px steps.
	 */
	final void layoutRow(int rowIdx) {
		int[] spacing = {33, 8, 8, 8};
		int[] rowSlots = new int[4];
		rowSlots[0] = 3;
		rowSlots[1] = 5;
		int viewWidth = Canvas.viewWidth;
		rowSlots[2] = viewWidth - 250;
		rowSlots[3] = viewWidth - 48;
		int[] rowYOffset = new int[4];
		int viewHeight = Canvas.viewHeight;
		rowYOffset[0] = viewHeight - 90;
		rowYOffset[1] = 58;
		rowYOffset[2] = 1;
		rowYOffset[3] = viewHeight - 215;
		int[] rowKinds = {0, 1, 2, 3};
		int center;
		if (rowIdx > 0) {
			// Offset for rows other than 0; for example, 5 cards give (33 - 10) / 2 = 11, and 13
			// cards give 3.
			center = (33 - handSize[rowIdx] * 2) / 2;
		} else {
			center = 0;
		}
		int cardIdx2;
		int firstIdx = cardIdx2 = rowIdx * 13;
		for (; cardIdx2 < handSize[rowIdx] + firstIdx; cardIdx2++) {
			BoardTile[] slots = cardSlots;
			slots[cardIdx2].lockTicks = rowIdx;
			BoardTile tile = slots[cardIdx2];
			int[] ranks = cardRankValue;
			int[][] ids = cardIds2;
			tile.spriteIndex = ranks[ids[rowIdx][ranks[cardIdx2]]];
			slots[cardIdx2].angleIndex = cardSuitOrder[ids[rowIdx][ranks[cardIdx2]]];
			slots[cardIdx2].kind = rowKinds[rowIdx];
			// 偶数は横並び、奇数は縦並び
			if (rowKinds[rowIdx] % 2 == 0) {
				if (rowIdx == 0) {
					slots[cardIdx2].posX = ranks[cardIdx2] * spacing[rowIdx] + rowSlots[rowIdx] + center;
				} else if (rowIdx == 2) {
					slots[cardIdx2].posX = rowSlots[rowIdx] - ranks[cardIdx2] * spacing[rowIdx] + center;
				}
				slots[cardIdx2].posY = rowYOffset[rowIdx] + 0;
			} else {
				slots[cardIdx2].posX = rowSlots[rowIdx];
				if (rowIdx == 1) {
					slots[cardIdx2].posY = ranks[cardIdx2] * spacing[rowIdx] + rowYOffset[rowIdx] + center;
				} else if (rowIdx == 3) {
					slots[cardIdx2].posY = rowYOffset[rowIdx] - ranks[cardIdx2] * spacing[rowIdx] + center;
				}
			}
			slots[cardIdx2].sortKey = ranks[cardIdx2];
			if (rowIdx != 0) {
				// Flag 16 marks every row except row 0.
				slots[cardIdx2].flags = 16;
			}
		}
	}

	final void layoutSummary() {
		canDeal = false;
		int[] extraKeys = new int[9];
		extraKeys[0] = 10;
		extraKeys[1] = 8;
		extraKeys[2] = 9;
		extraKeys[3] = 11;
		extraKeys[4] = 12;
		inputController.setExtraKeys(extraKeys);
		int[] localHitX = new int[10];
		int[] localHitY = new int[10];
		int[] localHitW = new int[10];
		int[] localHitH = new int[10];
		canDeal = false;
		localHitX[0] = -Canvas.frX;
		localHitY[0] = Canvas.frY;
		localHitH[0] = 0;
		localHitW[0] = 0;
		int left = Canvas.cardRank;
		int[] sizes = handSize;
		// Hit area 1 spans half of row 0's width; for example, 13 cards give (13 * 33 + 34) / 2 =
		// 231.
		localHitX[1] = (sizes[0] * 33 + 34) / 2 + left;
		int top = Canvas.cardSuit;
		localHitY[1] = Canvas.viewHeight + top - 40;
		localHitW[1] = (sizes[0] * 33 + 34) / 2;
		localHitH[1] = 45;
		localHitX[2] = androidx.activity.result.a_2.a(Canvas.viewWidth >> 1, left, -50, 54);
		localHitY[2] = top + 60 + 39;
		localHitW[2] = 54;
		localHitH[2] = 39;
		localHitX[3] = left + 100 + 81;
		int buttonY = localHitY[3] = androidx.activity.result.a_2.a(top, 65, 75, 39);
		localHitW[3] = 75;
		localHitH[3] = 39;
		localHitX[4] = left + 250 + 81;
		localHitY[4] = buttonY;
		localHitW[4] = 75;
		localHitH[4] = 39;
		localHitX[5] = left + screenWidth - 37;
		localHitY[5] = top + 25;
		localHitW[5] = 37;
		localHitH[5] = 25;
		canvas.layoutRects(localHitX, localHitY, localHitW, localHitH);
		inputController.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
	}

	/**
	 * Uses slots from 52 on, after the four 13-slot rows. CardHelper.tempY ends as the count of
	 * non-empty entries. Empty entries (99) are still indexed into cardRankValue and
	 * cardSuitOrder, so both need an entry at 99.
	 */
	final void layoutSprites() {
		int[] rowX = {(Canvas.viewWidth >> 1) - 50, 100, 250};
		int[] rowY = {53, 133, 133};
		int cardIndex = 52;
		CardHelper.tempY = 0;
		for (int candIdx = 0; candIdx < 3; candIdx++) {
			for (int k = 0; k < rowLengths[candIdx]; k++) {
				if (BoardTile.frameTable[0][candIdx][k] != 99) {
					CardHelper.tempY++;
				}
				cardSlots[cardIndex].flags = 32;
				BoardTile tile = cardSlots[cardIndex];
				tile.spriteIndex = cardRankValue[BoardTile.frameTable[0][candIdx][k]];
				cardSlots[cardIndex].angleIndex = cardSuitOrder[BoardTile.frameTable[0][candIdx][k]];
				// Cards step 16 px; for example, the third card of row 1 sits at x = 2 * 16 + 109
				// = 141.
				cardSlots[cardIndex].posX = k * 16 + (rowX[candIdx] + 9);
				cardSlots[cardIndex].posY = rowY[candIdx];
				cardIndex++;
			}
		}
	}
}
