package com.dalrevan.GirlsCard13Lite;

import android.opengl.GLSurfaceView;
import android.os.Handler;

import app.engine.Canvas;
import app.engine.ImageAsset;
import app.engine.InputController;
import engine.SoundPlayer;

import java.lang.reflect.Array;
import java.util.Random;

/**
 * Renderer that also holds the game's state machines; the static fields are shared by every
 * instance and survive from one screen to the next.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {

    // ===================== state =====================
    static int roundNumber;
    static GameStateMachine screenManager;
    static MessageRenderer messageRenderer;
    public static boolean isOver;
    public static boolean isRunning;
    public static boolean isPaused;
    static SoundPlayer soundPlayer;
    static InputController inputHandler;
    static Canvas canvas;
    static SpriteCache imageBank;
    static BoardSolver dealer;
    static CardData cardSetA;
    static CardData cardSetB;
    static int[] turnOrder;
    static int[] chosenCards;
    static int turnIndex;
    static int[][] rankCounts;
    static final int[] handSizes;
    static final int[] patternIndices;
    static final int[] columnOrder;
    static int nextState;
    static int sceneStep;
    static int stageIndex;
    static int menuStage;
    public static int titleScreen;
    public static int gameScreen;
    static int playerScore;
    static int opponentScore;
    static int phaseTimer;
    static int stageCounter;
    static String statusText;
    int[][] hands;
    int frameCount;
    int offsetX;
    int offsetY;
    int waitFrames;
    GirlsCard13Lite activity;
    public int animPhase;
    public boolean ready;
    public Handler handler;
    int frame;
    boolean touched;
    int index;
    boolean visible;
    int count;
    int mode;
    int optionState;
    int optionScroll;
    int optionTick;
    float scale;
    int optionCount;
    int optionCursor;
    boolean needsRestart;
    Button[] buttons;
    int[][] boardCells;
    int[] cardValues;
    int[] spriteX;
    int[] spriteY;
    int[][] tableCards;
    int tableIndex;
    int[] markers;
    int[][] cardTable;
    int[] slotOrder;
    int[] deckOrder;
    Random random;
    StringBuffer textBuffer;
    CardDefs cardDefs;
    final int cardLimit;
    boolean animating;
    boolean canDeal;
    boolean canContinue;
    Overlay leftOverlay;
    Overlay rightOverlay;
    final int[] cardRanks;
    boolean returnToTitle;
    int currentScreen;
    int pendingState;
    int[] animSlots;
    int stepCounter;
    int exitChoice;
    int dialogFade;
    int bannerTick;
    boolean dialogShown;
    int phaseStep;
    int slotB;
    int xCount;
    int[] animOffsets;
    int[] altValues;
    int[] slotCards;
    int slotA;
    int badgeValue;
    int[] keyCodes;
    int dialogType;
    int choice;
    byte turnMode;
    byte turnAction;
    int currentCard;
    int[] cardBuffer;
    int pendingFlag;

    /**
     * Card-picking phase: the player focuses one of seven slots and confirms it to toggle its card
     * in chosenCards. A third card moves to step 4, where key 12 clears the picks and key 13
     * leaves through steps 7 and 6.
     */
    final void updatePhase() {
        switch (phaseStep) {
            case 0:
                badgeValue = 0;
                clearParticles();
                slotB = 0;
                // -1 matches no slot, so the first press after a reset only moves the focus and
                // never toggles a card.
                slotA = -1;
                phaseStep = 1;
                updateParticles();
                soundPlayer.play(9, false, false);
                stepCounter = 0;
                break;
            case 1:
                phaseStep++;
                break;
            case 2: {
                decrementWaitFrames();
                // keyCodes[i] selects slot i, so keyCodes needs at least seven entries.
                for (int i = 0; i < 7; i++) {
                    if (inputHandler.isPressedOnce(keyCodes[i])) {
                        soundPlayer.playEffect(17);
                        slotB = i;
                        phaseStep++;
                    }
                }
                break;
            }
            // Pressing the focused slot again toggles its card. Pressing any other slot only moves
            // the focus, and both paths drop back to step 2 to wait for the next press.
            case 3: {
                if (slotA == slotB) {
                    int foundEquiv = -1;
                    if (xCount > 0) {
                        for (int j = 0; j < xCount; j++) {
                            if (chosenCards[j] == slotCards[slotB]) {
                                foundEquiv = -2;
                                // Shift the later picks left so chosenCards stays packed in
                                // 0..xCount-1, with -1 in the freed tail.
                                for (int jj = j; jj < xCount - 1; jj++) {
                                    chosenCards[jj] = chosenCards[jj + 1];
                                }
                                chosenCards[xCount - 1] = -1;
                                xCount--;
                                phaseStep--;
                                break;
                            }
                        }
                    }
                    // Append only when the card was not just removed and fewer than three are
                    // held. Reaching three moves on to step 4.
                    if (xCount < 3 && foundEquiv == -1) {
                        chosenCards[xCount] = slotCards[slotB];
                        xCount++;
                        if (xCount == 3) {
                            phaseStep++;
                        } else {
                            phaseStep--;
                        }
                    }
                } else {
                    slotA = slotB;
                    phaseStep--;
                }
                break;
            }
            // badgeValue tells drawCardBoard which button to pulse: 1 for key 12, 2 for key 13.
            case 4:
                stepCounter = 0;
                if (inputHandler.isPressedOnce(12)) {
                    soundPlayer.playEffect(16);
                    badgeValue = 1;
                    for (int k = 0; k < 3; k++) chosenCards[k] = -1;
                    xCount = 0;
                    phaseStep = 5;
                    waitFrames = 5;
                }
                if (inputHandler.isPressedOnce(13)) {
                    soundPlayer.playEffect(16);
                    badgeValue = 2;
                    phaseStep = 7;
                }
                break;
            // The clear path waits the 5 frames set in step 4, then four more steps of button
            // pulse, before picking resumes at step 2.
            case 5:
                if (!decrementWaitFrames()) {
                    stepCounter++;
                    if (stepCounter > 3) {
                        stepCounter = 0;
                        badgeValue = 0;
                        phaseStep = 2;
                    }
                }
                break;
            case 6:
                menuStage = 2;
                releaseResources();
                break;
            // Four frames of pulse on the key 13 button before step 6 releases resources and sets
            // menuStage to 2.
            case 7:
                stepCounter++;
                if (stepCounter > 3) {
                    stepCounter = 0;
                    phaseStep = 6;
                }
                break;
            default:
                break;
        }
    }

    final void drawCardBoard() {
        imageBank.drawSprite(slotCards[slotB], 15, Canvas.screenWidth - 60, Canvas.screenHeight, 0);
        ImageAsset arrowImg = imageBank.loadImage(102);
        int boardX = Canvas.screenWidth - arrowImg.getWidth() + 5;
        int boardY = 20;
        canvas.drawImage(arrowImg, boardX, boardY);
        int offsetX = slotCards[slotB] - 2;
        // When slotCards[slotB] is 5, offsetX is 3 and the label shifts 9 pixels left instead of
        // 2.
        int cellX = boardX + 20 + (offsetX != 3 ? -2 : -9);
        int cellY = 6;
        imageBank.drawSprite(slotB + 2, 2, cellX, cellY, 0);

        ImageAsset borderA = imageBank.loadImage(81);
        canvas.drawImage(borderA, 0, 5);
        ImageAsset borderB = imageBank.loadImage(101);
        // Centres borderB horizontally over borderA.
        canvas.drawImage(borderB, (borderA.getWidth() - borderB.getWidth()) >> 1, 5);

        for (int i = 0; i < 3; i++) {
            ImageAsset marker = imageBank.loadImage(i + 411);
            canvas.drawImage(marker, animOffsets[i] - 1, altValues[i] - 2);
        }
        for (int i = 3; i < 7; i++) {
            ImageAsset marker = imageBank.loadImage(i + 411);
            canvas.drawImage(marker, animOffsets[i] - 1, altValues[i] - 2);
        }

        // Drawn after the seven markers (images 411..417) so the cursor sits on top of the focused
        // one.
        ImageAsset cursorImg = imageBank.loadImage(319);
        canvas.drawImage(cursorImg, animOffsets[slotB], altValues[slotB]);

        ImageAsset sectionA = imageBank.loadImage(177);
        canvas.drawImage(sectionA, 0, (Canvas.screenHeight >> 1) + 28 + 40);

        for (int i = 0; i < 3; i++) {
            // With screenHeight 480 the three rows sit at y = 308, 336 and 364. Row 0 shares its y
            // with sectionA.
            int ry = (Canvas.screenHeight >> 1) + 28 * (i + 1) + 40;
            if (xCount > i) {
                ImageAsset cellBg = imageBank.loadImage(320);
                // A picked card's value minus 2 is the slot index into animOffsets/altValues, so
                // stored values must be at least 2.
                int idx = chosenCards[i] - 2;
                canvas.drawImage(cellBg, animOffsets[idx], altValues[idx]);
                int off = chosenCards[i] != 6 ? 20 : 0;
                imageBank.drawSprite(chosenCards[i], 2, 45 + off, ry + 1, 0);
            } else {
                ImageAsset cellBg = imageBank.loadImage(145);
                canvas.drawImage(cellBg, 48, ry + 5);
            }
        }

        // Buttons appear only once three cards are chosen (step 4 or later).
        if (phaseStep >= 4) {
            ImageAsset nextSection = imageBank.loadImage(10);
            nextSection.getWidth();
            nextSection.getHeight();
            if (badgeValue == 2) {
                ImageAsset btn = imageBank.loadImage(10);
                androidx.activity.result.a_2.j(stepCounter, 80, 255, canvas);
                // stepCounter counts 1..3 while a button is pressed, giving scales 1.2, 1.4 and
                // 1.6 before the counter resets to 0.
                canvas.drawImageScaled(btn, Canvas.screenWidth - 230, Canvas.screenHeight - 50,
                        stepCounter * 0.2f + 1.0f, stepCounter * 0.2f + 1.0f);
                canvas.setAlpha(255);
            } else {
                ImageAsset btn = imageBank.loadImage(10);
                canvas.drawImage(btn, Canvas.screenWidth - 230, Canvas.screenHeight - 50);
            }
            if (badgeValue == 1) {
                ImageAsset btn = imageBank.loadImage(9);
                androidx.activity.result.a_2.j(stepCounter, 80, 255, canvas);
                canvas.drawImageScaled(btn, Canvas.screenWidth - 110, Canvas.screenHeight - 50,
                        stepCounter * 0.2f + 1.0f, stepCounter * 0.2f + 1.0f);
                canvas.setAlpha(255);
            } else {
                ImageAsset btn = imageBank.loadImage(9);
                canvas.drawImage(btn, Canvas.screenWidth - 110, Canvas.screenHeight - 50);
            }
        }
    }

    /**
     * Dialog flow: fade in, then either wait for key 10 and return to the title (dialogType 0) or
     * ask a yes/no question (dialogType 1).
     */
    final void updateStage() {
        switch (stageIndex) {
            case 0:
                stageIndex = 1;
                stepCounter = 0;
                choice = 0;
                break;
            case 1:
                // dialogFade steps 2, 4, 6, 8 and is clamped at 10. Any dialogType other than 0 or
                // 1 stays in this step.
                dialogFade += 2;
                if (dialogFade >= 10) {
                    dialogFade = 10;
                    if (dialogType == 0) {
                        waitFrames = 30;
                        stageIndex = 2;
                    } else if (dialogType == 1) {
                        stageIndex = 3;
                    }
                }
                break;
            case 2:
                if (!decrementWaitFrames()) {
                    if (inputHandler.isPressedOnce(10)) {
                        soundPlayer.playEffect(16);
                        changeScene(titleScreen, true);
                        nextState = 5;
                    }
                }
                break;
            case 3:
                if (inputHandler.isPressedOnce(10)) {
                    choice = 0;
                    stageIndex = 4;
                    soundPlayer.playEffect(16);
                } else if (inputHandler.isPressedOnce(8)) {
                    stageIndex = 4;
                    choice = 1;
                    soundPlayer.playEffect(16);
                }
                break;
            // Both answers stop all sound, report state 3 and finish the activity after four
            // frames.
            case 4:
                stepCounter++;
                if (stepCounter > 3) {
                    stepCounter = 0;
                    if (choice == 0) {
                        soundPlayer.stopAll();
                        onPlayStateChange(3);
                        activity.finish();
                    } else {
                        soundPlayer.stopAll();
                        onPlayStateChange(3);
                        activity.finish();
                    }
                }
                break;
        }
    }

    final void drawPurchaseDialog() {
        // Drawing starts only after the fade passes 6, i.e. from the fourth fade step.
        if (dialogFade > 6) {
            if (dialogType == 0) {
                MessageRenderer.drawPanelTiles((Canvas.screenWidth - 315) / 2,
                        (Canvas.screenHeight - 180) / 2, 15, 10, 0, 18);
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append("\u73a9\u5bb6\u6158\u6557");
                // (screenWidth + 4 - width) >> 1 centres the text horizontally. The second line
                // sits one font height lower.
                canvas.drawText(textBuffer.toString(),
                        (Canvas.screenWidth + 4 - canvas.measureText(textBuffer.toString())) >> 1,
                        (Canvas.screenHeight - Canvas.fontHeight * 2) >> 1,
                        Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append("\u9ede\u64ca\u756b\u9762\u5f8c\u56de\u6a19\u984c\u756b\u9762");
                canvas.drawText(textBuffer.toString(),
                        (Canvas.screenWidth + 4 - canvas.measureText(textBuffer.toString())) >> 1,
                        ((Canvas.screenHeight - Canvas.fontHeight * 2) >> 1) + Canvas.fontHeight,
                        Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
            }
            if (dialogType == 1) {
                CardHelper.drawTicks(canvas, imageBank);
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append("\u662f\u5426\u8cfc\u8cb7\u5b8c\u6574\u7248");
                MessageRenderer.drawPanelTiles((Canvas.screenWidth - 315) / 2,
                        (Canvas.screenHeight - 180) / 2, 15, 10, 0, 18);
                canvas.drawText(textBuffer.toString(),
                        (Canvas.screenWidth + 4 - canvas.measureText(textBuffer.toString())) >> 1,
                        (Canvas.screenHeight - Canvas.fontHeight * 2) >> 1,
                        Canvas.rgb(250, 250, 250), Canvas.rgb(20, 0, 200));
                // choice 0 pulses the left button (image 10), any other value pulses the right one
                // (image 9).
                if (choice == 0) {
                    ImageAsset yesImg = imageBank.loadImage(10);
                    androidx.activity.result.a_2.j(stepCounter, 80, 255, canvas);
                    canvas.drawImageScaled(yesImg, (Canvas.screenWidth >> 1) - 140,
                            (Canvas.screenHeight >> 1) + 52,
                            stepCounter * 0.2f + 1.0f, stepCounter * 0.2f + 1.0f);
                    canvas.setAlpha(255);
                    ImageAsset noImg = imageBank.loadImage(9);
                    canvas.drawImage(noImg, (Canvas.screenWidth >> 1) + 35, (Canvas.screenHeight >> 1) + 52);
                } else {
                    ImageAsset yesImg = imageBank.loadImage(10);
                    canvas.drawImage(yesImg, (Canvas.screenWidth >> 1) - 140, (Canvas.screenHeight >> 1) + 52);
                    ImageAsset noImg = imageBank.loadImage(9);
                    androidx.activity.result.a_2.j(stepCounter, 80, 255, canvas);
                    canvas.drawImageScaled(noImg, (Canvas.screenWidth >> 1) + 35, (Canvas.screenHeight >> 1) + 52,
                            stepCounter * 0.2f + 1.0f, stepCounter * 0.2f + 1.0f);
                    canvas.setAlpha(255);
                }
            }
        }
    }

    final boolean hasConfirmInput() {
        return inputHandler.isPressedOnce(12) || inputHandler.isPressedOnce(23)
                || inputHandler.isPressedOnce(23) || inputHandler.isPressedOnce(23);
    }

    /**
     * Removes and returns the first untaken card in arr that matches. A negative a or b means that
     * part is ignored. A match is judged by code % 13 == a, by code / 13 == b, or by code % 52 ==
     * b * 13 + a when both are given.
     */
    final int takeMatchingCard(int[] arr, int a, int b) {
        // 99 marks a card that has already been taken
        int i = 0;
        // Both negative: take the first card not yet marked 99.
        if (b < 0 && a < 0) {
            while (i < BoardTile.counter && arr[i] == 99) i++;
        } else {
            int div = 13;
            int target = b;
            if (b < 0) {
                target = a;
            } else if (a >= 0) {
                // a = 4, b = 2 gives target 30, matching codes 30, 82, 134 and so on.
                target = b * 13 + a;
                div = 52;
            }
            if (a >= 0) {
                while (i < BoardTile.counter && (arr[i] == 99 || arr[i] % div != target)) i++;
            } else {
                while (i < BoardTile.counter && (arr[i] == 99 || arr[i] / div != target)) i++;
            }
        }
        int v;
        // -1 is returned only when the scan stops at index 52. The found slot is set to 99 so the
        // same card cannot be taken twice.
        if (i == 52) {
            v = -1;
        } else {
            v = arr[i];
            arr[i] = 99;
        }
        return v;
    }

    /**
     * The first turn starts from the first card in the hand of whoever is first in turnOrder.
     */
    final void initFirstTurn() {
        turnMode = 1;
        turnAction = 5;
        currentCard = hands[turnOrder[0]][0];
    }

    /**
     * Options menu state machine. It returns true only once state 100 is reached, after a confirm
     * press has grown the scale from 1.2 to at least 1.5.
     */
    final boolean updateOptionState() {
        switch (optionState) {
            case 0:
                optionState = 10;
                optionTick = 0;
                optionScroll = 0;
                optionCursor = 0;
                break;
            case 10:
                if (inputHandler.isPressedOnce(10)) {
                    optionState = 80;
                    scale = 1.2f;
                } else {
                    if (inputHandler.isPressedOnce(8) && optionCursor > 0) optionCursor--;
                    // The cursor can reach optionCount itself, so there are optionCount + 1
                    // positions.
                    if (inputHandler.isPressedOnce(9) && optionCursor < optionCount) optionCursor++;
                }
                break;
            case 40:
                if (inputHandler.isPressedOnce(10)) {
                    optionState = 45;
                    scale = 1.2f;
                    soundPlayer.playEffect(16);
                }
                break;
            case 45:
            case 80:
                scale += 0.3f;
                if (scale >= 1.5f) optionState = 100;
                break;
            case 100:
                return true;
        }
        return false;
    }

    final void initNextTurn() {
        soundPlayer.playEffect(7);
        turnMode = 1;
        turnAction = 6;
        currentCard = tableCards[tableIndex][0];
    }

    /**
     * Compares player's column hand against each of other..end-1. For each decided pair the winner
     * gains and the loser loses the same amount in scores. Returns the last comparison result, or
     * 0 when other >= end.
     */
    final int resolveCardPairs(int player, int other, int end, int column, int[] scores, int[] pairScores, int[] delta) {
        int[][] temp = (int[][]) Array.newInstance(int.class, 9, 20);
        int[] tempLens = new int[9];
        int[] tempData = new int[13];
        int res = 0;
        for (; other < end; other++) {
            res = compareCards(BoardTile.frameTable[player][column],
                    BoardTile.frameTable[other][column],
                    handSizes[column]);
            // res 2 means the other hand wins. Any other positive value means player wins. 0 or
            // less changes nothing.
            if (res > 0) {
                int winner, loser;
                if (res == 2) {
                    loser = player;
                    winner = other;
                } else {
                    winner = player;
                    loser = other;
                }
                // The bonus depends only on the patterns found in the winner's hand.
                dealer.analyze(BoardTile.frameTable[winner][column],
                        handSizes[column], handSizes[column],
                        temp, tempLens, temp[0].length, tempData, 0);
                pairScores[0] = scores[winner];
                pairScores[1] = scores[loser];
                int change = 0;
                // the winner gains the bonus and the loser loses it
                for (int side = 0; side < 2; side++) {
                    int ruleMode = CardHelper.ruleMode;
                    int bonus;
                    if (ruleMode == 0 && tempLens[patternIndices[2]] > 0) {
                        bonus = 3;
                    } else {
                        bonus = 0;
                    }
                    if (ruleMode == 1 && tempLens[patternIndices[5]] > 0) {
                        bonus++;
                    }
                    if (tempLens[patternIndices[6]] > 0) {
                        bonus += 4;
                    }
                    if (tempLens[patternIndices[7]] > 0) {
                        bonus += 5;
                    }
                    // Example: ruleMode 0 with patterns 2 and 6 present gives bonus 7, so the
                    // winner gets +8 and the loser -8.
                    change = bonus + 1;
                    if (side != 0) {
                        change = -change;
                    }
                    pairScores[side] += change;
                }
                // After the loop this is the loser's side, so delta[0] holds the negative amount.
                delta[0] = change;
                scores[winner] = pairScores[0];
                scores[loser] = pairScores[1];
            }
        }
        return res;
    }

    /**
     * Main screen state machine. Several states run one step per frame and then hand off to the
     * next number.
     */
    final void updateGameState() {
        switch (currentScreen) {
            case 0: {
                soundPlayer.stopAll();
                soundPlayer.play(9, true, false);
                releaseResources();
                cardSetA.setup(2);
                cardSetB.setup(3);
                for (int i = 0; i < 13; i++) {
                    rankCounts[i][0] = 0;
                    rankCounts[i][1] = 0;
                }
                for (int i = 0; i < 4; i++) {
                    spriteX[i] = 0;
                    spriteY[i] = 0;
                }
                // Set after the clearing loop above, which would otherwise overwrite it.
                spriteX[2] = 24;
                stageCounter = 0;
                phaseTimer = 9;
                stageIndex = 1;
                turnIndex = 0;
                // The sprites start off screen: sprite 0 past the right edge, sprite 1 above the
                // top.
                spriteX[0] = Canvas.screenWidth + 140;
                spriteY[0] = Canvas.screenHeight - 86 - 20;
                spriteY[1] = -98;
                animSlots[0] = 8;
                animSlots[1] = 0;
                animSlots[2] = 1;
                roundNumber = 0;
                playerScore = 0;
                opponentScore = 0;
                leftOverlay.hide();
                rightOverlay.hide();
                System.gc();
                clearParticles();
                currentScreen = 20;
                break;
            }
            case 10000:
                isPaused = false;
                canContinue = false;
                break;
            // Waits one frame before 10000, which then clears isPaused on every frame.
            case 9999:
                currentScreen = 10000;
                break;
            case 80:
                applyLayout();
                screenManager.start(2);
                currentScreen = 81;
                break;
            case 81:
                if (screenManager.isFinished()) {
                    checkNetwork();
                    currentScreen = 82;
                }
                break;
            case 82:
                changeScene(gameScreen, false);
                stageCounter = 0;
                nextState = 11;
                sceneStep = 0;
                stageIndex = 0;
                bannerTick = 0;
                canvas.setText(CardDefs.title, Canvas.screenWidth - 110);
                layoutDialog();
                dialogShown = false;
                soundPlayer.play(9, false, false);
                stepCounter = 0;
                break;
            case 85:
                if (animating) changeScene(gameScreen, false);
                break;
            case 95:
                // Proceeds once decrementWaitFrames returns false, then sets up the volume screen
                // handled in 96.
                if (!decrementWaitFrames()) {
                    returnToTitle = true;
                    initVolume();
                    currentScreen = 96;
                }
                break;
            case 96:
                if (updateState()) {
                    if (returnToTitle) {
                        changeScene(titleScreen, true);
                        nextState = 5;
                    } else {
                        currentScreen = 20;
                        applyLayout();
                        needsRestart = true;
                    }
                    pendingFlag = 0;
                }
                break;
            case 99:
                changeScene(titleScreen, true);
                nextState = 5;
                break;
            // Four frames of button pulse. exitChoice 0 frees all images and returns to 60. Any
            // other value returns to the title.
            case 61:
                stepCounter++;
                if (stepCounter > 3) {
                    stepCounter = 0;
                    if (exitChoice == 0) {
                        imageBank.releaseAll();
                        imageBank.clearImages();
                        System.gc();
                        exitChoice = -1;
                        stepCounter = 0;
                        currentScreen = 60;
                    } else {
                        changeScene(titleScreen, true);
                        nextState = 5;
                    }
                }
                break;
            case 60:
                if (inputHandler.isPressedOnce(8)) {
                    soundPlayer.playEffect(16);
                    exitChoice = 1;
                    currentScreen = 61;
                }
                break;
            default:
                break;
        }
    }

}
