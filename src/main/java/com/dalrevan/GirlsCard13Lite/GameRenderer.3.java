package com.dalrevan.GirlsCard13Lite;

import android.opengl.GLSurfaceView;
import android.os.Handler;

import app.engine.Canvas;
import app.engine.ImageAsset;
import app.engine.InputController;
import engine.SoundPlayer;

import java.lang.reflect.Array;

public final class GameRenderer implements GLSurfaceView.Renderer {
    static int screenHeight;
    static boolean demoMode;
    static int selectedIndex;
    static int saveStatus;
    static GameStateMachine screenManager;
    static Scene gameState;      // dialog renderer
    static SoundPlayer soundPlayer;    // audio
    static InputController inputHandler;      // input controller
    static Canvas canvas;
    static SpriteCache imageBank;
    static CardHelper cardRenderer;
    static Actor[] actors;
    static Card[] cardSprites;
    static int[] cardValues;
    static int[] cardCounts;
    static int[] cardCounts2;
    static int bonusCounter;
    static int[] bonusValues;
    static int[][] cardCounts3;
    static final int[] colorTable;
    static int nextState;
    static int subState;
    static int phase;
    static int currentScreen;
    static byte[] saveBuffer;
    static int attemptCount;
    static int levelIndex;
    static int cursorPos;
    int[][] boardCells;
    int[] candidateCounts;
    int[][] cardTable;
    int[] handSize;
    boolean needsRedraw;
    int animPhase;
    private InputHandler engine;
    int waitFrames;
    GirlsCard13Lite activity;
    public int cardIndex;
    public boolean isDirty;
    public Handler handler;
    int pairIndex;
    boolean ready;
    byte mode;
    int index;
    boolean dirty;
    int count;
    int currentVolume;
    int volumeLevel;
    int volumeStep;
    float[] vertices;
    int bonus;
    int cardPoints;
    int coinCount;
    boolean canDeal;
    int idleTicks;
    Button[] buttons;
    int[][] cardIds2;
    int[] cardPositions;
    int chainCount;
    int[] animOffsets;
    int[][] cardGrid;
    boolean hasStarted;
    ResultData buttonPanel;
    TextPanel cardAssets;
    FrameTimer fadeState;
    int stepCounter;
    int cursorY;
    boolean animating;
    int tick;
    int frameCount;
    int delayCount;
    int[] slotValues;
    final int[] cardXOffsets;
    final int[] cardYOffsets;
    int hitCount;
    byte animState;
    byte badgeType;
    int cardIndex2;
    int[] animValues;
    int[] animSlots;
    int[] cardKinds;
    boolean inAnimation;
    int selection;

    /**
     * Steps the card-reveal animation by one frame. It draws the current card from animValues and
     * then advances animState.
     */
    final void updateSequence() {
        int cardId;
        int value;
        int cardSlot = this.cardIndex2;
        // A cardIndex2 of 100 means no card is shown, so nothing is drawn and only the state
        // switch runs.
        if (cardSlot != 100) {
            int kind = this.cardKinds[cardSlot];
            int i = cardSprites[kind].value;
            if (this.animState >= 5) {
                // badgeType counts from 1, so it must be at least 1 before the drawing states are
                // reached.
                int badge = this.animSlots[this.badgeType - 1];
                ImageAsset badgeImage = imageBank.loadImage(badge + 256);
                ImageAsset titleImage = imageBank.loadImage(264);
                ImageAsset bannerImage = imageBank.loadImage(278);
                imageBank.loadImage(102);
                // Card values above 8 shift down by 7 and use sprite set 22. For example, value 10
                // is drawn as 3 from set 22, and value 4 as 4 from set 21.
                if (i > 8) {
                    value = i - 7;
                    cardId = 22;
                } else {
                    value = i;
                    cardId = 21;
                }
                int shadowOffset;
                // Value 1 uses its own sprite set and a wider shadow offset of 30 instead of 15.
                if (value == 1) {
                    cardId = 15;
                    shadowOffset = 30;
                } else {
                    shadowOffset = 15;
                }
                // Nothing is drawn in state 5, which only picks the start position, or in state
                // 40, which tears down.
                if (this.animState > 5 && this.animState != 40) {
                    imageBank.drawSprite(value, cardId, this.animValues[1] + 10, 320, 0);
                    imageBank.drawSprite(value, 2, (this.animValues[1] - shadowOffset) + 15, 260, 0);
                    if (this.animState > 10) {
                        canvas.drawImage(titleImage, 117, 30);
                        canvas.drawImage(badgeImage, 118, 50);
                    } else if (this.animState == 10) {
                        // The banner rises as animValues[0] grows. With set 21 and animValues[0]
                        // at 4 it sits at y = 80 - 21 - 4 = 55.
                        canvas.drawImage(bannerImage, 122, ((60 - cardId) + 20) - this.animValues[0]);
                    }
                }
            }
        }
        switch (this.animState) {
            case 0:
            default:
                return;
            case 1:
                releaseResources();
                this.animValues[0] = 0;
                this.animValues[1] = Canvas.centerX + 100;
                this.animValues[2] = Canvas.centerX - 230;
                this.animValues[3] = this.cardKinds[this.cardIndex2];
                this.inAnimation = true;
                this.animState = (byte) 5;
                return;
            case 2:
                this.animState = (byte) 3;
                String[] strArr = new String[1];
                if (this.badgeType == 1) {
                    strArr[0] = GameData.cardNames[0][randomIndex(3)];
                } else if (this.badgeType == 7) {
                    strArr[0] = GameData.cardNames[1][randomIndex(3)];
                } else if (this.badgeType == 2) {
                    strArr[0] = GameData.cardNames[2][randomIndex(3)];
                }
                this.cardAssets.show(strArr, 90, screenHeight - 120, Canvas.rgb(0, 0, 0), Canvas.rgb(255, 255, 255), 30, 24, 2, 10);
                this.waitFrames = 25;
                return;
            case 3:
                if (!decrementWaitFrames()) {
                    this.animState = (byte) 40;
                    return;
                }
                return;
            case 5:
                // The card kind picks the slide start. Kind 0 starts off the left edge, kind 2
                // starts right of centre, kind 1 starts on the target and kind 3 starts at 250.
                switch (this.animValues[3]) {
                    case 0:
                        this.animValues[1] = -118;
                        break;
                    case 1:
                        this.animValues[1] = this.animValues[2];
                        break;
                    case 2:
                        this.animValues[1] = Canvas.centerX + 200;
                        break;
                    case 3:
                        this.animValues[1] = 250;
                        break;
                }
                // Even kinds slide into place in state 8. Odd kinds skip straight to the reveal.
                if (this.animValues[3] % 2 == 0) {
                    this.animState = (byte) 8;
                    return;
                } else {
                    this.animState = (byte) 10;
                    return;
                }
            case 8:
                // The card moves 32 px per frame toward animValues[2] and snaps once less than 32
                // px remain. From centerX+200 to centerX-230 is 430 px, so it takes 13 steps and
                // then a snap.
                if (this.animValues[1] > this.animValues[2] && this.animValues[3] == 2) {
                    if (this.animValues[1] - this.animValues[2] < 32) {
                        this.animValues[1] = this.animValues[2];
                        this.animState = (byte) 10;
                        return;
                    }
                    this.animValues[1] = this.animValues[1] - 32;
                    return;
                } else if (this.animValues[1] < this.animValues[2] && this.animValues[3] == 0) {
                    if (this.animValues[2] - this.animValues[1] < 32) {
                        this.animValues[1] = this.animValues[2];
                        this.animState = (byte) 10;
                        return;
                    }
                    this.animValues[1] = this.animValues[1] + 32;
                    return;
                } else {
                    this.animValues[1] = this.animValues[2];
                    this.animState = (byte) 10;
                    return;
                }
            case 10:
                // animValues[0] steps 0, 2, … 10, so the reveal lasts 5 frames before the 25-frame
                // hold.
                if (this.animValues[0] < 10) {
                    this.animValues[0] = this.animValues[0] + 2;
                    return;
                }
                this.animState = (byte) 14;
                if (this.badgeType == 1 || this.badgeType == 5) {
                    soundPlayer.playEffect(7);
                }
                this.animValues[0] = 0;
                return;
            case 14:
                this.animState = (byte) 16;
                this.waitFrames = 25;
                return;
            case 16:
                if (!decrementWaitFrames()) {
                    // Only the first card of badge types 1, 2 and 7 goes on to the spoken line in
                    // state 2. Each of those types has its own row in cardNames.
                    if (this.badgeType == 2 || this.badgeType == 7 || this.badgeType == 1) {
                        if (this.cardIndex2 == 0) {
                            this.animState = (byte) 2;
                            return;
                        } else {
                            this.animState = (byte) 40;
                            return;
                        }
                    }
                    this.animState = (byte) 40;
                    return;
                }
                return;
            case 40:
                releaseResources();
                this.inAnimation = false;
                this.animState = (byte) 0;
                // Each badge type picks the phase to return to. Type 1 goes to 12, 5 to 7, 6 to
                // 13, and all others to 1.
                if (this.badgeType == 1) {
                    phase = 12;
                } else {
                    phase = 1;
                }
                if (this.badgeType == 5) {
                    phase = 7;
                }
                if (this.badgeType == 6) {
                    phase = 13;
                    return;
                }
                return;
        }
    }


    final void initVolume() {
        this.vertices[1] = 1.0f;
        this.vertices[0] = 1.0f;
        this.index = 0;
        this.dirty = this.hasStarted;
        this.count = androidx.core.view.c0.I;
        this.currentVolume = GirlsCard13Lite.audioManager.getStreamVolume(3);
        int maxVolume = GirlsCard13Lite.audioManager.getStreamMaxVolume(3);
        // Stream 3 is AudioManager.STREAM_MUSIC. The level is scaled to a 0–300 range, so a
        // maximum of 15 gives a step of 20, and volume 10 gives 200. At the maximum it is pinned
        // to exactly 300.
        this.volumeStep = 301 / maxVolume;
        if (this.currentVolume >= maxVolume) {
            this.volumeLevel = 300;
        } else {
            this.volumeLevel = this.currentVolume * this.volumeStep;
        }
    }

    /**
     * Runs the title screen: intro text, wait for the start key, a short zoom, then switch to play
     * with the level's card counts.
     */
    final void updateScene() {
        switch (this.cursorY) {
            case 0:
                actors[0].kind = 11;
                actors[0].frame = 1;
                gameState.setText(GameData.introText, 40, 20, Canvas.centerX - 100, Canvas.centerY - 20);
                gameState.style = 6;
                if (6 <= Scene.colors.length) {
                    gameState.color1 = Scene.colors[6];
                    gameState.color2 = Scene.colorsAlt[6];
                }
                screenManager.setState(1);
                stepCounter = 0;
                this.cursorY = 5;
                return;
            case 5:
                if (screenManager.isDone()) {
                    this.cursorY = 6;
                    return;
                }
                return;
            case 6:
                // Bit 28 of the dialog flags must be set as well as key 10 being pressed, so the
                // key is ignored until the dialog sets that bit.
                if (inputHandler.isPressedOnce(10) && (gameState.flags & 268435456) != 0) {
                    soundPlayer.playEffect(16);
                    stepCounter = 0;
                    this.animating = true;
                    this.cursorY = 20;
                    return;
                }
                return;
            case 20:
                // stepCounter also drives the start-button zoom in drawScene. Four frames here
                // take the scale from 1.0 up to 1.8.
                stepCounter++;
                if (stepCounter > 3) {
                    stepCounter = 0;
                    this.cursorY = 21;
                    screenManager.setState(2);
                    currentScreen++;
                    return;
                }
                return;
            case 21:
                if (screenManager.isDone()) {
                    this.cursorY = 30;
                    return;
                }
                return;
            case 30:
                gameState.recycle();
                subState = 1;
                phase = 2;
                currentScreen = 0;
                cursorPos = 0;
                CardHelper.loadResult(imageBank, buttonPanel);
                demoMode = false;
                stepCounter = 0;
                for (int i = 0; i < 3; i++) {
                    cardCounts[i] = cardCounts2[i];
                    cardCounts[i] = GameData.levelCards[levelIndex][i];
                    // 99 is stored in every cardCounts2 slot once the level's card counts are
                    // loaded.
                    cardCounts2[i] = 99;
                }
                bonusCounter += 3;
                return;
            default:
                return;
        }
    }

    /**
     * Sets up input, button rects and the cards, and restores saved progress when needsRedraw is
     * set.
     */
    final void initGame() {
        cursorPos = 0;
        nextState = 11;
        subState = 10;
        phase = 0;
        currentScreen = 0;
        stepCounter = 0;
        this.hitCount = 0;
        this.boardCells = (int[][]) Array.newInstance(Integer.TYPE, 3, 2);
        this.candidateCounts = new int[1];
        saveStatus = 0;
        this.canDeal = false;
        // Only the first three extra keys are set. The remaining six stay 0.
        int[] extraKeys = new int[9];
        extraKeys[0] = 10;
        extraKeys[1] = 8;
        extraKeys[2] = 9;
        inputHandler.setExtraKeys(extraKeys);
        int[] rectX = new int[10];
        int[] rectY = new int[10];
        int[] rectWidth = new int[10];
        int[] rectHeight = new int[10];

        this.canDeal = false;

        // Rect 0 is zero-sized and only marks the margin origin. Rects 1 and 2 are the two 54×20
        // buttons along the bottom.
        rectX[0] = -Canvas.marginX;
        rectY[0] = Canvas.marginY;
        rectHeight[0] = 0;
        rectWidth[0] = 0;
        rectX[1] = Canvas.originX + 10 + 54;
        int bottomY = Canvas.originY + Canvas.centerY - 23;
        rectY[1] = bottomY;
        rectWidth[1] = 54;
        rectHeight[1] = 20;
        rectX[2] = (Canvas.originX + Canvas.centerX) - 62;
        rectY[2] = bottomY;
        rectWidth[2] = 54;
        rectHeight[2] = 20;

        canvas.setRects(rectX, rectY, rectWidth, rectHeight);
        inputHandler.setHitAreas(Canvas.hitLeft, Canvas.hitTop, Canvas.hitRight, Canvas.hitBottom);
        // The card decoders are reset before the cards are refreshed below.
        for (int i = 0; i < 3; i++) {
            cardRenderer.resetDecoder(cardSprites[i].decoder);
        }
        if (needsRedraw) {
            // Restore saved progress; a valid save starts with the marker byte 40
            ResultData result = this.buttonPanel;
            InputController.ensureFile("glc13save");
            InputController.readFile(saveBuffer, 271);
            int loaded = 0;
            // The save layout after marker byte 40 is 3 card counts, 4 bonus values, 15 first and
            // 15 second cardCounts3 entries, the two result ints, level, attempts, a demo byte, a
            // bonus byte, 4 cardCounts2 ints, then one int per cardValues entry. The fixed part
            // takes 183 bytes, so the 271-byte read holds at most 22 cardValues ints.
            if (saveBuffer[0] == 40) {
                int offset = 1;
                int slot = 0;
                while (slot < 3) {
                    cardCounts[slot] = InputController.readInt(saveBuffer, offset);
                    offset += 4;
                    slot++;
                }
                slot = 0;
                while (slot < 4) {
                    bonusValues[slot] = InputController.readInt(saveBuffer, offset);
                    offset += 4;
                    slot++;
                }
                slot = 0;
                while (slot < 15) {
                    cardCounts3[slot][0] = InputController.readInt(saveBuffer, offset);
                    offset += 4;
                    slot++;
                }
                slot = 0;
                while (slot < 15) {
                    cardCounts3[slot][1] = InputController.readInt(saveBuffer, offset);
                    offset += 4;
                    slot++;
                }
                result.first = InputController.readInt(saveBuffer, offset);
                offset += 4;
                result.second = InputController.readInt(saveBuffer, offset);
                offset += 4;
                levelIndex = InputController.readInt(saveBuffer, offset);
                offset += 4;
                attemptCount = InputController.readInt(saveBuffer, offset);
                offset += 4;
                demoMode = saveBuffer[offset] != 0;
                offset += 1;
                // The byte is signed, so a stored count above 127 comes back negative.
                bonusCounter = saveBuffer[offset];
                offset += 1;
                slot = 0;
                while (slot < 4) {
                    cardCounts2[slot] = InputController.readInt(saveBuffer, offset);
                    offset += 4;
                    slot++;
                }
                slot = 0;
                while (slot < cardValues.length) {
                    cardValues[slot] = InputController.readInt(saveBuffer, offset);
                    offset += 4;
                    slot++;
                }
                loaded = 1;
            }
            // Without a valid save this returns before the cards are set up and before music
            // starts.
            if (loaded == 0) {
                phase = 0;
                currentScreen = 4;
                return;
            }
        }
        // Slot 3 is the bonus card. It always shows value 1 and takes bonusValues[0], while cards
        // 0–2 take bonusValues[1..3].
        cardSprites[3].value = 1;
        cardSprites[3].x = this.cardXOffsets[3];
        cardSprites[3].y = this.cardYOffsets[3];
        cardSprites[3].refresh();
        cardSprites[3].size = 38;
        cardSprites[3].score = bonusValues[0];
        int resumeFlag = -1;
        for (int i2 = 0; i2 < 3; i2++) {
            cardSprites[i2].value = cardCounts[i2];
            cardSprites[i2].x = this.cardXOffsets[i2];
            cardSprites[i2].y = this.cardYOffsets[i2];
            cardSprites[i2].refresh();
            cardSprites[i2].size = 38;
            cardSprites[i2].score = bonusValues[i2 + 1];
            if (findFreeSlot() > 0 && levelIndex > 0) {
                resumeFlag = 0;
            }
        }
        // A restored game goes straight to phase 10 and skips the start music.
        if (needsRedraw) {
            phase = 10;
            return;
        }
        if (resumeFlag == 0) {
            phase = 1;
        } else {
            // A new game with no free slot on the current level starts at phase 5 with the cursor
            // on the second item and a 10-frame wait.
            CardHelper.pickedCount = 91;
            phase = 5;
            cursorPos = 1;
            waitFrames = 10;
        }
        soundPlayer.play(9, false, false);
    }

    final void drawScene() {
        CardHelper.drawTicks(canvas, imageBank);
        // The title art stays hidden until the screen transition is done, since cursorY reaches 6
        // only after isDone.
        if (cursorY < 6) {
            return;
        }
        ImageAsset background = imageBank.loadImage(81);
        canvas.drawImage(background, 0, 3);
        ImageAsset strip = imageBank.loadImage(131);
        canvas.drawImageTiled(strip, 0, 114, 32, 3, 4);
        cardRenderer.decodeStep(actors[0]);
        drawSprite(actors[0], 50, 320, 0, 0);
        gameState.drawText();
        ImageAsset startButton = imageBank.loadImage(2);
        int height = startButton.getHeight();
        int halfWidth = startButton.getWidth() / 2;
        if (animating) {
            androidx.activity.result.a_2.j(stepCounter, 80, 255, canvas);
            canvas.drawImageScaled(startButton, 0, halfWidth, height, halfWidth, (Canvas.centerX - 120), (Canvas.centerY - 50), stepCounter * 0.2f + 1.0f, stepCounter * 0.2f + 1.0f);
            // Alpha is reset so later draws are not faded by the zoom effect.
            canvas.setAlpha(255);
            return;
        }
        canvas.drawImageRegion(startButton, 0, halfWidth, height, halfWidth, (Canvas.centerX - 120), (Canvas.centerY - 50));
    }
}
