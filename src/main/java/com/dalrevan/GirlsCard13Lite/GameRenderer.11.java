package com.dalrevan.GirlsCard13Lite;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import app.engine.Canvas;
import app.engine.FrameCounter;
import app.engine.ImageAsset;
import app.engine.InputController;
import engine.SoundPlayer;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

public final class GameRenderer implements GLSurfaceView.Renderer {
    static int screenWidth;
    static int screenHeight;
    static boolean selectMode;
    static GameStateMachine screenManager;
    static MessageRenderer gameState;
    public static boolean paused;
    static SoundPlayer soundPlayer;
    static InputController inputHandler;
    static Canvas canvas;
    static FrameCounter gameConfig;
    static SpriteCache imageBank;
    static CardHelper cardRenderer;
    static BoardTile[] cardSlots;
    static CardSlot[] cardSprites;
    static CardStack bonusPanel;
    static BoardSolver dealer;
    static int cardIndex2;
    static boolean gameOver;
    static int[] cardIds;
    static int[][] cardCounts3;
    static final int[] colorTable;
    static int nextState;
    static int subState;
    static int stageIndex;
    static int turnFlag;
    static int levelIndex;
    static int cursorPos;
    static String cachedText;
    public static long lastRefreshTime;
    int[] handCards;
    boolean hintShown;
    int bidAmount;
    int ruleFlags;
    private AdManager engine;
    int waitFrames;
    GirlsCard13Lite activity;
    public int cardPoints;
    public boolean needsRedraw;
    public Handler handler;
    int frameCount;
    boolean touchDown;
    byte badgeType;
    int animTimer;
    boolean showHints;
    int delayTicks;
    int animStep;
    int currentVolume;
    int coinCount;
    float[] scales;
    int progress;
    int moveX;
    int moveY;
    float scale;
    int animOffsets2;
    int dealCount;
    Actor[] actors;
    int[][] cardTable;
    int[] dealerCard;
    int[] boardEdgeX;
    int[][] turnOrder;
    int turnIndex;
    int[][] roundScores;
    int[] totalScores;
    Random random;
    boolean initialized;
    boolean canContinue;
    ResultInfo resultInfo;
    TextPanel cardAssets;
    TextPanel gameStateAlt;
    int menuIndex;
    int logoStep;
    LogoScreen logoScreen;
    boolean fading;
    int delayTicks2;
    final int[] menuIconsSelected;
    final int[] menuIcons;
    int stepCounter;
    int animSpeed;
    boolean cursorMoved;
    int skipFlag;
    int selectedRow;
    boolean isDirty;
    int animFrames;
    int idleTicks;
    int turnCount;
    boolean solved;
    boolean cancelled;
    float alpha;
    boolean inAnimation;
    int[] handSize;
    byte animState;
    byte cardState;
    int pendingAction;
    int[] auxTable;
    boolean demoMode;
    int state;
    int networkState;
    int lastOrientation;
    int bestScore;

    /**
     * Draws one frame. Returns at once while paused. Otherwise it resets the per-frame canvas
     * state, draws the screen picked by nextState and subState (or the logo sequence until
     * initialized), then refreshes the banner when networkState is non-zero.
     */
    public final void onDrawFrame2(GL10 gl) {
        if (paused) {
            return;
        }
        Canvas current = GameRenderer.canvas;
        // The GL10 handle is only valid inside this callback, so it is handed to the canvas again
        // on every frame. drawCount restarts at zero per frame.
        current.gl = gl;
        Canvas.redraw = true;
        current.drawCount = 0;
        gl.glLoadIdentity();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // Vertex and texture arrays plus blending are enabled every frame so that the canvas draw
        // calls always find them on.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_BLEND);
        if (state == 2) {
            canvas.getClass();
        }
        if (!paused) {
            if (initialized) {
                if (canContinue) {
                    int dt = this.delayTicks2;
                    // 9999 draws nothing here. It only clears cursorMoved, and only when no fade
                    // is running.
                    if (dt == 9999) {
                        if (!fading) {
                            cursorMoved = false;
                        }
                    } else if (dt == 96) {
                        drawBoard();
                    } else if (dt >= 60 && dt < 70) {
                        ImageAsset bgImg = imageBank.loadImage(407);
                        canvas.drawImage(bgImg, 0, 0);
                        ImageAsset logoImg = imageBank.loadImage(408);
                        if (animSpeed == 1) {
                            androidx.activity.result.a_2.j(stepCounter, 80, 255, canvas);
                            float logoScale = stepCounter * 0.2F + 1.0F;
                            canvas.drawImageScaled(logoImg, 347, screenHeight - 42, logoScale, logoScale);
                            canvas.setAlpha(255);
                        } else {
                            canvas.drawImage(logoImg, 347, screenHeight - 42);
                        }
                        // "Connecting to" dialog with the target name below it
                        if (animSpeed == 0 && this.delayTicks2 == 61) {
                            // The panel height in 18-pixel units covers two text lines plus 108
                            // pixels. For example, lineHeight 20 gives (40 + 108) / 18 = 8 units
                            // (144 px), and boxY centres that height.
                            int widthUnit = (Canvas.lineHeight * 2 + 108) / 18;
                            int boxY = (Canvas.height - widthUnit * 18) / 2;
                            MessageRenderer.drawPanelTiles((Canvas.width - 252) / 2, boxY, 12, widthUnit, 0, 18);
                            int textX = (Canvas.width - canvas.textWidth("\u6b63\u5728\u9023\u7dda\u81f3")) / 2;
                            int textY = boxY + 21;
                            canvas.drawString("\u6b63\u5728\u9023\u7dda\u81f3", textX, textY, Canvas.rgb(250, 250, 250),
                                    Canvas.rgb(0, 0, 0));
                            // The second line is cachedText, centred one lineHeight below the
                            // heading.
                            String msg = cachedText;
                            canvas.drawString(msg, (Canvas.width - canvas.textWidth(msg)) / 2, textY + Canvas.lineHeight,
                                    Canvas.rgb(250, 250, 250), Canvas.rgb(0, 0, 0));
                        }
                    } else {
                        // The five-icon menu is drawn only while fading with dt in 0..20. Icons
                        // step 50 px down from y 40. The icon at cursorPos uses scale 1.2 + 0.2 *
                        // stepCounter.
                        if (dt >= 0 && dt <= 20 && fading) {
                            canvas.fillRect(0, 0, Canvas.width, Canvas.height, 0);
                            ImageAsset bgImg = imageBank.loadImage(180);
                            canvas.drawImage(bgImg, 0, 0);
                            for (int si = 0; si < 5; si++) {
                                ImageAsset selectedIcon = imageBank.loadImage(menuIconsSelected[si] + 128);
                                if (cursorPos == si) {
                                    float iconScale = stepCounter * 0.2F + 1.2F;
                                    canvas.drawImageScaled(selectedIcon, Canvas.width - selectedIcon.getWidth(), si * 50 + 40,
                                            iconScale, iconScale);
                                } else {
                                    ImageAsset icon = imageBank.loadImage(menuIcons[si] + 128);
                                    canvas.drawImage(icon, Canvas.width - icon.getWidth(), si * 50 + 40);
                                }
                            }
                            ImageAsset leftBtn = imageBank.loadImage(20);
                            canvas.drawImage(leftBtn, 10, Canvas.height - leftBtn.getHeight());
                            ImageAsset centerBtn = imageBank.loadImage(405);
                            canvas.drawImage(centerBtn, screenWidth - centerBtn.getWidth() - 10,
                                    screenHeight - centerBtn.getHeight() - 5);
                        }
                        // Cleared on every frame that reaches this branch, whether or not the menu
                        // was drawn.
                        cursorMoved = false;
                    }
                }
                switch (nextState) {
                    case 11: {
                        if (subState != 0) {
                            CardHelper.drawBackground(canvas, imageBank);
                        }
                        switch (subState) {
                            case 0:
                                drawEntries();
                                break;
                            case 1: {
                                int stage = stageIndex;
                                // Stage 2 calls setState(1) once and moves to stage 3. Stage 3
                                // returns to 0 only after screenManager reports done.
                                if (stage != 2) {
                                    if (stage == 3 && screenManager.isDone()) {
                                        stageIndex = 0;
                                    }
                                } else {
                                    screenManager.setState(1);
                                    stageIndex = 3;
                                }
                                if (turnFlag < 3) {
                                    int[] ids = cardIds;
                                    int portrait;
                                    int row;
                                    // Ids above 8 use row 22 with the portrait moved down by 7, so
                                    // id 10 becomes portrait 3 on row 22. Lower ids use row 21
                                    // unchanged.
                                    if (ids[0] > 8) {
                                        portrait = ids[0] - 7;
                                        row = 22;
                                    } else {
                                        portrait = ids[0];
                                        row = 21;
                                    }
                                    ImageAsset peopleCard = imageBank.loadImage(81);
                                    canvas.drawImage(peopleCard, 0, 3);
                                    ImageAsset leftSkin = imageBank.loadImage(131);
                                    canvas.drawImageRegion(leftSkin, 0, 115, 32, 3, 4);
                                    imageBank.drawSprite(portrait, row, 90, 320, 0);
                                    ImageAsset matchHeader = imageBank.loadImage(102);
                                    canvas.drawImage(matchHeader, Canvas.width - 120, 20);
                                    // Portrait 6 sits 25 px further left in the header.
                                    imageBank.drawSprite(portrait, 2, Canvas.width - 120 + 22 - (portrait == 6 ? 25 : 0), 7, 0);
                                    gameState.drawText();
                                    ImageAsset levelLabel = imageBank.loadImage(67);
                                    canvas.drawImage(levelLabel, 18, Canvas.height - 50);
                                    ImageAsset digits = imageBank.loadImage(43);
                                    // The level is shown 1-based. From 10 up, the tens glyph is
                                    // always frame 1 and the units glyph is level - 10. For
                                    // example, levelIndex 12 draws frames 1 and 3.
                                    int level = levelIndex + 1;
                                    if (level >= 10) {
                                        canvas.drawImageRegion(digits, 1, 18, 21, 52, Canvas.height - 45);
                                        canvas.drawImageRegion(digits, levelIndex + 1 - 10, 18, 19, 66, Canvas.height - 45);
                                    } else {
                                        canvas.drawImageRegion(digits, level, 18, 19, 58, Canvas.height - 45);
                                    }
                                    ImageAsset meter = imageBank.loadImage(2);
                                    int meterWidth = meter.getWidth();
                                    int halfHeight = meter.getHeight() / 2;
                                    androidx.activity.result.a_2.j(stepCounter, 80, 255, canvas);
                                    // Pulse scale is 1.0 + 0.2 * stepCounter, so stepCounter 2
                                    // gives 1.4.
                                    float pulse = stepCounter * 0.2F + 1.0F;
                                    canvas.drawImageRotated(meter, 0, halfHeight, meterWidth, halfHeight, Canvas.width - 110,
                                            Canvas.height - 50, pulse, pulse);
                                    canvas.setAlpha(255);
                                    // This break leaves the subState switch, so the result screen
                                    // below is never drawn while turnFlag is under 3.
                                    break;
                                }
                                CardHelper.drawResultScreen(canvas, imageBank, resultInfo, selectMode);
                                // One cursor position per choice, indexed by cardIndex2, which
                                // must stay within 0..3.
                                int[] cursorX = {82, 234, 82, 234};
                                int[] cursorY = {104, 103, 179, 178};
                                if (selectMode && turnCount == 0) {
                                    ImageAsset cursor = imageBank.loadImage(134);
                                    androidx.activity.result.a_2.j(stepCounter, 80, 255, canvas);
                                    int index = cardIndex2;
                                    float pulse = stepCounter * 0.2F + 1.0F;
                                    canvas.drawImageTinted(cursor, index, cursorX[index], cursorY[index] - 23, pulse, pulse);
                                    canvas.setAlpha(255);
                                }
                                // Once turnCount is positive the next button pulses and the static
                                // button below is skipped.
                                if (turnCount > 0) {
                                    ImageAsset nextButton = imageBank.loadImage(10);
                                    androidx.activity.result.a_2.j(stepCounter, 80, 255, canvas);
                                    float pulse = stepCounter * 0.2F + 1.0F;
                                    canvas.drawImageScaled(nextButton, Canvas.width - nextButton.getWidth() - 5, Canvas.height - 50,
                                            pulse, pulse);
                                    canvas.setAlpha(255);
                                    break;
                                }
                                ImageAsset nextButton = imageBank.loadImage(10);
                                canvas.drawImage(nextButton, Canvas.width - nextButton.getWidth() - 5, Canvas.height - 50);
                                break;
                            }
                            case 6:
                                drawStory();
                                break;
                            case 14:
                                drawGallery();
                                break;
                            case 15: {
                                // At progress 100 this screen draws nothing.
                                if (progress == 100) {
                                    break;
                                }
                                ImageAsset background = imageBank.loadImage(11);
                                canvas.drawImage(background, 0, 0);
                                ImageAsset nextArrow = imageBank.loadImage(84);
                                float arrowScale = this.scale;
                                canvas.drawImageScaled(nextArrow, Canvas.width - nextArrow.getWidth(), Canvas.height - 40,
                                        arrowScale, arrowScale);
                                int fullWidth = Canvas.width;
                                // This always works out to 15 whatever the width, so text starts
                                // at x 35.
                                int textLeft = (fullWidth - (fullWidth - 30)) / 2;
                                ImageAsset frame = imageBank.loadImage(53);
                                canvas.drawImageRegion(frame, 0, 21, 25, 6, 9);
                                canvas.drawImageRegion(frame, 1, 21, 25, 6, screenHeight - 16 - 11);
                                canvas.drawTextBlock(GameData.textSize, Canvas.lineHeight + 1, 300, animOffsets2, 20,
                                        textLeft + 20, 50, Canvas.rgb(248, 174, 0));
                                break;
                            }
                            case 10:
                                updateBoardCards();
                                break;
                            case 11:
                                drawRecords();
                                break;
                            case 12:
                                drawSettings();
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 12: {
                        int sub = subState;
                        // When subState is 0, nothing is drawn until stageIndex reaches 2. Any
                        // other subState draws unless it is 10.
                        if (sub != 0 ? sub == 10 : stageIndex < 2) {
                            break;
                        }
                        // Maps each slot to the last drawSprite argument: slot 0 to 1, slot 1 to
                        // 2, slot 2 to 3, slot 3 to 0.
                        int[] spriteOrder = {1, 2, 3, 0};
                        ImageAsset theater = imageBank.loadImage(11);
                        canvas.drawImage(theater, 0, 0);
                        if (demoMode) {
                            ImageAsset demoOverlay = imageBank.loadImage(454);
                            canvas.drawImage(demoOverlay, 0, 0);
                        }
                        for (int slot = 0; slot < 4; slot++) {
                            // Each sprite is updated and decoded before its x and y are read, so
                            // it draws at this frame's position.
                            cardSprites[slot].update();
                            cardRenderer.decodeStep(cardSprites[slot].decoder);
                            CardSlot[] sprites = cardSprites;
                            drawSprite(sprites[slot].decoder, sprites[slot].x, sprites[slot].y, 0, spriteOrder[slot]);
                        }
                        int[] deckCounts = {3, 5, 5};
                        int[] deckX = {(Canvas.width >> 1) - 50, 100, 250};
                        int[] deckY = {58, 141, 141};
                        if (subState == 7 && !gameOver) {
                            // Decks are painted from 2 down to 0 so the centred top deck lands
                            // last. Cards step 16 px right. The frame goes on each deck's last
                            // card, 5 px to the left.
                            for (int deck = 2; deck >= 0; deck--) {
                                for (int card = 0; card < deckCounts[deck]; card++) {
                                    int offset = (card + 1) * 16;
                                    canvas.drawImage(imageBank.loadImage(157), deckX[deck] + offset, deckY[deck]);
                                    if (card == deckCounts[deck] - 1) {
                                        CardHelper.drawCardFrame(deckX[deck] + offset - 5, deckY[deck], deck, canvas, imageBank);
                                    }
                                }
                            }
                        }
                        updateSequence();
                        BoardTile.drawBoard(canvas, imageBank, cardSlots);
                        if (subState == 2) {
                            int stage = stageIndex;
                            if (stage != 3) {
                                if (stage != 0) {
                                    bonusPanel.drawStack(canvas, imageBank, cursorPos);
                                }
                            } else {
                                ImageAsset boardTile = imageBank.loadImage(100);
                                // 22 tiles of 24 px form a 528-pixel strip across the middle of
                                // the screen.
                                for (int tile = 0; tile <= 21; tile++) {
                                    canvas.drawImage(boardTile, tile * 24, (Canvas.height >> 1) - 30);
                                }
                                ImageAsset boardEdge = imageBank.loadImage(82);
                                // The edge image is split into halves. The top half is placed at
                                // boardEdgeX[1], and the bottom half at boardEdgeX[2] directly
                                // below it.
                                canvas.drawImageClip(boardEdge, 0, 0, boardEdge.getWidth(), boardEdge.getHeight() >> 1,
                                        boardEdgeX[1], (Canvas.height >> 1) - 24);
                                canvas.drawImageClip(boardEdge, 0, boardEdge.getHeight() >> 1, boardEdge.getWidth(),
                                        boardEdge.getHeight() >> 1, boardEdgeX[2],
                                        (Canvas.height >> 1) - 24 + (boardEdge.getHeight() >> 1));
                            }
                        }
                        if (subState == 7 && ruleFlags == 0) {
                            int flag = turnFlag;
                            // Scores stay hidden for turnFlag 14 to 16, which show solutions
                            // instead.
                            if (flag >= 8 && flag != 14 && flag != 15 && flag != 16) {
                                int[] scoreX = {77, 200, 317};
                                int[] scoreY = new int[3];
                                int rowY = Canvas.height - 92 - 20;
                                scoreY[0] = rowY;
                                scoreY[1] = rowY;
                                scoreY[2] = rowY;
                                // scoreX has three entries, so CardHelper.freeSlot must be at most
                                // 2.
                                for (int player = 0; player < CardHelper.freeSlot + 1; player++) {
                                    int[][] scores = roundScores;
                                    // Negative values are passed as their magnitude with arguments
                                    // 4, 3 instead of 3, 1. The same applies to the total below.
                                    if (scores[0][player] >= 0) {
                                        CardHelper.drawNumber(scoreX[player], scoreY[player], scores[0][player], 3, 1, canvas,
                                                imageBank);
                                    } else {
                                        CardHelper.drawNumber(scoreX[player], scoreY[player], -scores[0][player], 4, 3, canvas,
                                                imageBank);
                                    }
                                }
                                int[] totals = totalScores;
                                if (totals[0] >= 0) {
                                    CardHelper.drawNumber(420, Canvas.height - 92 - 20, totals[0], 3, 1, canvas, imageBank);
                                } else {
                                    CardHelper.drawNumber(420, Canvas.height - 92 - 20, -totals[0], 4, 3, canvas, imageBank);
                                }
                            }
                        }
                        cardAssets.draw();
                        gameStateAlt.draw();
                        if (turnFlag == 15) {
                            dealer.drawSolution(canvas, imageBank, solved, cancelled, 0, stepCounter);
                        }
                        if (turnFlag == 16) {
                            dealer.drawSolution(canvas, imageBank, solved, cancelled, 1, stepCounter);
                        }
                        if (subState == 7 && !gameOver) {
                            ImageAsset endBtn = imageBank.loadImage(60);
                            float buttonScale = this.alpha;
                            canvas.drawImageScaled(endBtn, screenWidth - endBtn.getWidth(), 3, buttonScale, buttonScale);
                        }
                        CardHelper.drawHud(canvas, imageBank);
                        if (turnFlag == 11) {
                            int stage = stageIndex;
                            // Entries in turnOrder above 0 are 1-based indices into cardSprites
                            // and cardIds. 0 means no card moves and skipFlag is set. Both stages
                            // end at stage 9 after 30 wait frames.
                            if (stage != 12) {
                                if (stage == 13) {
                                    // Stage 13 charges 6 points when the current entry moves a
                                    // card, and adds 18 when it does not.
                                    int[][] order = turnOrder;
                                    int index = turnIndex;
                                    if (order[index][0] > 0) {
                                        totalScores[0] -= 6;
                                        cardSprites[order[index][0] - 1].startMove(order[index][0] - 1, 13, cardAssets,
                                                cardIds[order[index][0] - 1], 0, -1);
                                    } else {
                                        totalScores[0] += 18;
                                        skipFlag = 1;
                                    }
                                    waitFrames = 30;
                                    stageIndex = 9;
                                }
                            } else {
                                int[][] order = turnOrder;
                                // Stage 12 looks at the next entry, so turnIndex + 1 must be
                                // inside turnOrder.
                                int next = turnIndex + 1;
                                if (order[next][0] > 0) {
                                    cardSprites[order[next][0] - 1].startMove(order[next][0] - 1, 9, cardAssets,
                                            cardIds[order[next][0] - 1], 0, -1);
                                } else {
                                    skipFlag = 1;
                                }
                                waitFrames = 30;
                                int flags = ruleFlags;
                                // If both bits are set, 0x400 wins because it is written last.
                                if ((flags & 0x200) != 0) {
                                    turnOrder[turnIndex + 1][1] = 36;
                                }
                                if ((flags & 0x400) != 0) {
                                    turnOrder[turnIndex + 1][1] = 108;
                                }
                                // Restarted here. Every frame then adds one at the end of this
                                // method.
                                CardHelper.pickedCount = 0;
                                stageIndex = 9;
                            }
                        }
                        if (turnFlag == 11) {
                            int stage = stageIndex;
                            // Stage 9 is set just above, so updateRound never runs in the same
                            // frame as that transition.
                            if (stage != 0 && stage != 4 && stage != 5 && stage != 11) {
                                break;
                            }
                            updateRound();
                        }
                        break;
                    }
                    case 13:
                        drawOverlay();
                        break;
                    default:
                        break;
                }
            } else {
                // Step 0 creates the logo screen, resets its statics and starts the connect thread
                // once. Step 1 plays sound 13 and starts the loader once per process through the
                // static loaderStarted. Step 2 waits for flag bit 1, then calls prepare and begin
                // and moves to step 3, which does nothing further.
                int step = this.logoStep;
                if (step != 0) {
                    if (step != 1) {
                        if (step == 2 && (LogoScreen.flags & 1) != 0) {
                            engine.prepare();
                            engine.begin();
                            this.logoStep++;
                        }
                    } else {
                        soundPlayer.play(13, false, false);
                        AdManager ads = engine;
                        if (ads.initialized && ads.ready && !AdManager.loaderStarted) {
                            AdManager.loaderStarted = true;
                            new AdLoaderThread(ads).start();
                        }
                        this.logoStep = 2;
                    }
                } else {
                    Log.d("NorthwindLogo", "from northwind logo:");
                    logoScreen = new LogoScreen();
                    LogoScreen.timer = 0;
                    LogoScreen.state = 0;
                    LogoScreen.flags = 0;
                    LogoScreen.alpha = 255;
                    AdManager ads = engine;
                    // connecting guards against a second connect thread.
                    if (!ads.connecting) {
                        ads.connecting = true;
                        ads.connectStep = 1;
                        new AdConnectThread(ads).start();
                    }
                    this.logoStep = 1;
                }
                if (logoScreen != null) {
                    Canvas target = canvas;
                    SpriteCache sprites = imageBank;
                    target.drawImage(sprites.loadImage(6), 0, 0);
                    // Logo fades out, holds, then fades back in
                    switch (LogoScreen.state) {
                        case 0:
                            LogoScreen.state = 10;
                            LogoScreen.alpha = 255;
                            break;
                        case 10:
                            if ((LogoScreen.alpha -= 30) <= 0) {
                                LogoScreen.alpha = 0;
                                LogoScreen.state = 20;
                                LogoScreen.timer = 30;
                            }
                            break;
                        case 20:
                            if (--LogoScreen.timer <= 0) {
                                LogoScreen.state = 30;
                            }
                            break;
                        case 30:
                            if ((LogoScreen.alpha += 30) >= 255) {
                                LogoScreen.alpha = 255;
                                LogoScreen.state = 35;
                                LogoScreen.timer = 30;
                                LogoScreen.flags |= 1;
                            }
                            break;
                        case 35:
                            if (--LogoScreen.timer <= 0) {
                                LogoScreen.state = 100;
                            }
                            break;
                        default:
                            break;
                    }
                    ImageAsset logo = sprites.loadImage(3);
                    target.drawImage(logo, (Canvas.viewWidth - logo.getWidth()) / 2, (Canvas.viewHeight - logo.getHeight()) / 2);
                    // The alpha applies only to overlay image 1. It is reset to 255 so later draws
                    // are opaque.
                    target.setAlpha(LogoScreen.alpha);
                    target.drawImage(sprites.loadImage(1), 0, 0);
                    target.setAlpha(255);
                    int flags = LogoScreen.flags;
                    // A zero entry advances sequenceIndex and rearms the timer. Reaching index 8
                    // sets flag bit 2 and stops the sequence, so the table needs at least 8
                    // entries. A non-zero entry counts the timer down and sends the index back to
                    // 0 when it expires.
                    if ((flags & 2) == 0) {
                        int[] sequence = LogoScreen.sequence;
                        int index = LogoScreen.sequenceIndex;
                        if (sequence[index] == 0) {
                            int nextIndex = LogoScreen.sequenceIndex = index + 1;
                            LogoScreen.sequenceTimer = 30;
                            if (nextIndex == 8) {
                                LogoScreen.flags = flags | 2;
                                LogoScreen.sequenceIndex = 0;
                            }
                        } else {
                            int timer = LogoScreen.sequenceTimer;
                            if (timer > 0) {
                                LogoScreen.sequenceTimer = timer - 1;
                            }
                            if (LogoScreen.sequenceTimer == 0) {
                                LogoScreen.sequenceIndex = 0;
                            }
                        }
                    }
                }
            }
            // Drawn after the state switch so the score or board overlays that screen.
            if (nextState == 12) {
                int sub = subState;
                if (sub == 8) {
                    updateScore();
                } else if (sub == 18) {
                    drawBoard();
                }
            }
            screenManager.update();
        }
        CardHelper.pickedCount++;
        drawSelection();
        if (networkState != 0) {
            lastOrientation = engine.bannerHeight;
            // Refreshes when the seconds since the last refresh, taken modulo 60, exceed 10. 75 s
            // gives 15 and refreshes; 65 s gives 5 and waits.
            if ((System.currentTimeMillis() - lastRefreshTime) / 1000L % 60L > 10L) {
                AdManager ads = engine;
                // While initialized with a medium ad shown, nothing is refreshed and
                // lastRefreshTime keeps its old value.
                if (!ads.initialized || !ads.mediumShown) {
                    if (ads.adLoadState < 3) {
                        ads.showBannerAsync();
                        // The clear colour takes the value copied from bannerHeight above.
                        canvas.setClearColor(lastOrientation);
                    } else {
                        ads.hideBannerAsync();
                        canvas.setClearColor(0);
                    }
                    lastRefreshTime = System.currentTimeMillis();
                }
            }
            if (engine.isBannerReady()) {
                // While the banner is ready, bestScore counts frames under 8 fps and wraps to 0
                // once past 30.
                if (gameConfig.getFps() < 8) {
                    bestScore++;
                }
                if (bestScore > 30) {
                    bestScore = 0;
                }
                AdManager ads = engine;
                if (ads.adLoadState < 3) {
                    canvas.setClearColor(lastOrientation);
                } else {
                    ads.hideBannerAsync();
                    canvas.setClearColor(0);
                }
            } else {
                canvas.setClearColor(0);
            }
        }
    }
}
