package com.dalrevan.GirlsCard13Lite;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import app.engine.Canvas;
import app.engine.ImageAsset;
import app.engine.InputController;
import engine.SoundPlayer;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that holds the shared game state in static fields. Each update method advances its
 * scene's small state machine (phase or subState) by one step per call.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    static int footerY;
    static int creditsScroll;
    static GameStateMachine stateMachine;
    public static boolean active;
    public static boolean exiting;
    public static boolean suspended;
    static SoundPlayer sound;
    static InputController input;
    static Canvas canvas;
    static SpriteCache sprites;
    static int[] roundScores;
    static boolean stopEffects;
    static int[] slotCards;
    static int[] resultScores;
    static final int[] CARD_VALUES;
    static int sceneId;
    static int subState;
    static int phase;
    public static int stageIndex;
    static int roundIndex;
    static int bonusCount;
    static final int TEXT_COLOR;
    static final int OUTLINE_COLOR;
    int[] deckOrder;
    boolean loaded;
    int frameCounter;
    int loadProgress;
    private AdManager adManager;
    int waitFrames;
    GirlsCard13Lite activity;
    public int state;
    public boolean surfaceReady;
    public Handler handler;
    int menuCursor;
    boolean menuVisible;
    byte stepFlag;
    int cursorIndex;
    boolean touchActive;
    int touchX;
    int touchY;
    int touchTimer;
    float[] matrix;
    int fadeLevel;
    float scale;
    int offsetX;
    int offsetY;
    boolean showTouchPad;
    int effectCount;
    Button[] effects;
    int[][] hands;
    int[] cardCounts;
    int[] scoreBoard;
    int[] scores;
    int[][] discardPiles;
    int playerCount;
    int[] ranks;
    int[][] history;
    RoundState roundState;
    final int[] padDirections;
    final int[] padAngles;
    final int[] padImageIds;
    final int[] padOffsetX;
    final int[] padOffsetY;
    int controlMode;
    int turnIndex;
    int zoomStep;
    boolean dealing;
    int roundStep;
    int selectedCard;
    int[] tableCards;
    int matchMode;
    int turnCounter;
    int passCounter;
    float zoomLevel;
    int[] points;
    byte direction;
    int[] slots;
    int[] marks;
    int overlayState;

    // scoreBoard: [0] visible rows, [1] slide-in offset, [2] first shown round, [3] total, [4] round count
    final void updateScoreBoard() {
        int current = phase;
        switch (current) {
            case 0: {
                if (matchMode == 0) {
                    sound.play(2);
                } else {
                    sound.play(3);
                }
                phase = 1;
                int[] board = scoreBoard;
                board[0] = 0;
                // The first slide starts at 80 and drops 30 per call: 80, 50, 20, then it clamps
                // to 0.
                board[1] = 80;
                board[2] = 0;
                board[3] = 0;
                // The total includes every round up to and including roundIndex.
                for (int round = 0; round <= roundIndex; round++) {
                    scoreBoard[3] += roundScores[round];
                }
                scoreBoard[4] = roundIndex + 1;
                break;
            }
            case 1: {
                int[] board = scoreBoard;
                board[1] -= 30;
                if (board[1] <= 0) {
                    board[1] = 0;
                    phase = 5;
                    waitFrames = 5;
                }
                break;
            }
            case 5:
                if (!decrementWaitFrames()) {
                    int[] board = scoreBoard;
                    // The list is complete once the visible rows plus the rows scrolled away reach
                    // the round count.
                    if (board[0] + board[2] >= board[4]) {
                        phase = 10;
                        waitFrames = 5;
                    } else {
                        // at most six rows are shown; older rows scroll away
                        if (board[0] >= 6) {
                            board[0] = 6;
                            board[2]++;
                        } else {
                            board[0]++;
                        }
                        // Each new row starts a full view width to the right and slides in during
                        // phase 1.
                        board[1] = Canvas.viewWidth;
                        phase = 1;
                    }
                }
                break;
            case 10:
                if (!decrementWaitFrames()) {
                    phase = 11;
                }
                break;
            case 11:
                phase = 20;
                waitFrames = 5;
                break;
            case 20:
                if (!decrementWaitFrames() && input.isTriggered(8)) {
                    zoomStep = 0;
                    phase = 80;
                }
                break;
            case 80:
                // zoomStep counts 1 to 3, drawing the prompt at 1.2 to 1.6 times its size. On the
                // fourth call it resets and moves on to phase 81.
                if (++zoomStep > 3) {
                    zoomStep = 0;
                    phase = current + 1;
                }
                break;
            case 81:
                if (matchMode == 0) {
                    changeScene(stageIndex, true);
                    sceneId = 5;
                } else {
                    sceneId = 11;
                    subState = 12;
                    // The current round's result is stored only here, before play resumes in state
                    // machine state 10.
                    roundScores[roundIndex] = resultScores[0];
                    phase = 0;
                    roundStep = 1;
                    roundState.step = 0;
                    turnCounter = 0;
                    layoutBoard();
                    passCounter = 0;
                    waitFrames = 30;
                    stateMachine.state = 10;
                }
                break;
        }
        updateEffects();
        int after = phase;
        // skip the slide-in animation
        if ((after == 1 || after == 5) && input.isTriggered(8)) {
            int[] board = scoreBoard;
            if (board[4] >= 6) {
                board[0] = 6;
                board[2] = board[4] - board[0];
            } else {
                board[0] = board[4];
                board[2] = 0;
            }
            waitFrames = 5;
            phase = 10;
        }
    }

    final void drawScoreBoard() {
        // Nothing is drawn until phase 0 has reset scoreBoard.
        if (phase == 0) {
            return;
        }
        int titleId = matchMode == 0 ? 18 : 20;
        sprites.drawWindow(1, titleId, 35, 320, 0);
        ImageAsset header = sprites.loadImage(81);
        canvas.drawImage(header, 0, 5);
        ImageAsset headerText = sprites.loadImage(78);
        canvas.drawImage(headerText, 5, 5);
        for (int row = 0; row < scoreBoard[0]; row++) {
            // Rows are 34 pixels apart starting at y 41, so the sixth row sits at y 211.
            int rowY = row * 34 + 41;
            int round = scoreBoard[2] + row;
            int slide;
            // Only the newest row slides, and only during phases 1 and 5.
            if (row == scoreBoard[0] - 1 && (phase == 1 || phase == 5)) {
                slide = scoreBoard[1];
            } else {
                slide = 0;
            }
            Canvas target = canvas;
            int right = Canvas.viewWidth + slide;
            int lineY = rowY - 3;
            ImageAsset line = sprites.loadImage(13);
            int lineWidth = line.getWidth();
            // Thirteen line segments are laid right to left from the slid right edge. The end cap
            // goes just left of the last segment.
            for (int part = 0; part < 13; part++) {
                target.drawImage(line, right - lineWidth * part, lineY);
            }
            ImageAsset lineEnd = sprites.loadImage(65);
            target.drawImage(lineEnd, right - lineEnd.getWidth() - lineWidth * 12, lineY);
            if (matchMode == 0) {
                CardHelper.drawNumber(androidx.activity.result.a_2.a(Canvas.viewWidth, slide, -40, 9), rowY, roundScores[round], canvas, sprites);
            } else if (roundIndex == round) {
                ImageAsset current = sprites.loadImage(68);
                canvas.drawImage(current, Canvas.viewWidth + slide - 70, rowY - 2);
            } else {
                CardHelper.drawNumber(androidx.activity.result.a_2.a(Canvas.viewWidth, slide, -40, 9), rowY, roundScores[round], canvas, sprites);
            }
            ImageAsset labels = sprites.loadImage(188);
            canvas.drawFrame(labels, 0, 30, 29, androidx.activity.result.a_2.a(Canvas.viewWidth, slide, -300, 9), lineY);
            canvas.drawFrame(labels, 1, 30, 29, androidx.activity.result.a_2.a(Canvas.viewWidth, slide, -200, 9), lineY);
            ImageAsset digits = sprites.loadImage(43);
            int roundNumber = round + 1;
            if (roundNumber < 10) {
                canvas.drawFrame(digits, roundNumber, 18, 21, androidx.activity.result.a_2.a(slide, Canvas.viewWidth, -250, 9), lineY);
            } else {
                canvas.drawFrame(digits, 1, 18, 21, Canvas.viewWidth + slide - 250 + 9 - 12, lineY);
                canvas.drawFrame(digits, roundNumber - 10, 18, 21, androidx.activity.result.a_2.a(slide, Canvas.viewWidth, -250, 9), lineY);
            }
        }
        ImageAsset totalFrame = sprites.loadImage(34);
        int totalX = Canvas.viewWidth - totalFrame.getWidth();
        int totalY = Canvas.viewHeight - totalFrame.getHeight();
        canvas.drawImage(totalFrame, totalX - 5 + 9, totalY - 5);
        CardHelper.drawNumber(totalX + 230 + 9, totalY + 5, scoreBoard[3], canvas, sprites);
        ImageAsset prompt = sprites.loadImage(10);
        androidx.activity.result.a_2.j(zoomStep, 80, 255, canvas);
        // At rest the prompt scale is 1.0, growing by 0.2 per zoomStep.
        float promptScale = zoomStep * 0.2F + 1.0F;
        canvas.drawScaled(prompt, 0, 30, 108, 30, 0, footerY - 30, promptScale, promptScale);
        canvas.setAlpha(255);
    }

    /**
     * Sets the flags so the game reads as exiting, neither active nor suspended. Config is saved
     * before sound stops.
     */
    public final void quitGame() {
        sceneId = 0;
        onPlayStateChange(3);
        exiting = true;
        saveConfig();
        sound.stopAll();
        active = false;
        suspended = false;
    }

    final void drawTouchPad() {
        // overlayState moves from 1 to 2 on any call, whether or not the pad is shown.
        if (overlayState == 1) {
            overlayState = 2;
        }
        // The pad shows only in state machine state 10. Touch points 0 to 4 are the pad centre and
        // the four buttons.
        if (showTouchPad && stateMachine.state == 10) {
            int padX = Canvas.touchX[0];
            int padY = Canvas.touchY[0];
            int savedOffsetX = Canvas.offsetX;
            int savedWidth = Canvas.viewWidth;

            // the pad is drawn in full-screen coordinates
            Canvas.offsetX = 0;
            Canvas.viewWidth = Canvas.screenWidth;

            ImageAsset imageGo = sprites.loadImage(50);
            canvas.drawImage(imageGo, padX - (imageGo.getWidth() / 2), padY - (imageGo.getHeight() / 2));

            int stickY = 0;
            int stickX = 0;
            if ((InputController.dirMask & 15) != 0) {
                int dir = 0;
                while (true) {
                    if (dir >= this.padDirections.length) {
                        break;
                    }
                    // An arrow is drawn only when the low four direction bits match a table entry
                    // exactly, and only the first match counts. The knob then moves by twice that
                    // entry's offset.
                    if ((InputController.dirMask & 15) == this.padDirections[dir]) {
                        ImageAsset imagr = sprites.loadImage(this.padImageIds[dir] + 0);
                        canvas.drawRotated(imagr, 0, imagr.getWidth(), imagr.getHeight(), padX - (imagr.getWidth() / 2), padY - (imagr.getHeight() / 2), this.padAngles[dir]);
                        stickX = this.padOffsetX[dir] * 2;
                        stickY = this.padOffsetY[dir] * 2;
                        break;
                    }
                    dir++;
                }
            }
            ImageAsset info = sprites.loadImage(51);
            canvas.drawImage(info, padX + stickX - (info.getWidth() / 2), padY + stickY - (info.getHeight() / 2));

            int button1X = Canvas.touchX[1];
            int button1Y = Canvas.touchY[1];
            int button2X = Canvas.touchX[2];
            int button2Y = Canvas.touchY[2];
            int button3X = Canvas.touchX[3];
            int button3Y = Canvas.touchY[3];
            int button4X = Canvas.touchX[4];
            int button4Y = Canvas.touchY[4];

            ImageAsset img;
            if (this.controlMode == 2) {
                img = sprites.loadImage(55);
            } else {
                img = sprites.loadImage(56);
            }
            canvas.drawImage(img, button1X - (img.getWidth() / 2), button1Y - (img.getHeight() / 2));
            // Bits 16, 32 and 64 of dirMask draw the pressed marker over buttons 1, 2 and 3.
            if ((InputController.dirMask & 16) != 0) {
                ImageAsset place = sprites.loadImage(54);
                canvas.drawImage(place, button1X - (place.getWidth() / 2), button1Y - (place.getHeight() / 2));
            }
            // controlMode 2 hides buttons 2 and 3 and uses other images for buttons 1 and 4.
            if (this.controlMode != 2) {
                ImageAsset img2 = sprites.loadImage(57);
                canvas.drawImage(img2, button2X - (img2.getWidth() / 2), button2Y - (img2.getHeight() / 2));
                if ((InputController.dirMask & 32) != 0) {
                    ImageAsset place2 = sprites.loadImage(54);
                    canvas.drawImage(place2, button2X - (place2.getWidth() / 2), button2Y - (place2.getHeight() / 2));
                }
            }
            if (this.controlMode != 2) {
                if (this.controlMode == 0) {
                    img = sprites.loadImage(59);
                } else {
                    img = sprites.loadImage(58);
                }
                canvas.drawImage(img, button3X - (img.getWidth() / 2), button3Y - (img.getHeight() / 2));
                if ((InputController.dirMask & 64) != 0) {
                    ImageAsset place3 = sprites.loadImage(54);
                    canvas.drawImage(place3, button3X - (place3.getWidth() / 2), button3Y - (place3.getHeight() / 2));
                }
            }
            if (this.controlMode == 2) {
                img = sprites.loadImage(61);
            } else {
                img = sprites.loadImage(60);
            }
            canvas.drawImage(img, button4X - (img.getWidth() / 2), button4Y - (img.getHeight() / 2));

            // The saved offset and width must be restored here, or later drawing would keep
            // full-screen coordinates.
            Canvas.offsetX = savedOffsetX;
            Canvas.viewWidth = savedWidth;
        }
        // GL client arrays and blending are switched off on every call, even when the pad is
        // hidden, and Canvas.blending is cleared to match. This is skipped while gl is null.
        Canvas target = canvas;
        GL10 gl = target.gl;
        if (gl != null) {
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            target.gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            target.gl.glDisable(GL10.GL_BLEND);
            Canvas.blending = false;
        }
    }

    final void updateCredits() {
        switch (subState) {
            case 0:
                // Credits end once creditsScroll drops below -5 × footerY; with a footerY of 480,
                // that is below -2400.
                if (creditsScroll < 0 - footerY * 5) {
                    subState = 2;
                    waitFrames = 5;
                } else {
                    // This adds to the 6 or 16 that drawCredits subtracts each frame.
                    creditsScroll--;
                }
                break;
            case 2:
                if (!decrementWaitFrames()) {
                    subState = 3;
                }
                break;
            case 3:
                startStage(0);
                break;
        }
    }

    final void drawCredits() {
        canvas.fillRect(0, 0, Canvas.viewWidth, Canvas.viewHeight, 0);
        ImageAsset background = sprites.loadImage(410);
        canvas.drawImage(background, 0, 0);
        int current = subState;
        if (current == 0 || current == 1) {
            int textWidth = Canvas.viewWidth - 20;
            int lines = canvas.countLines(TextData.creditsText, textWidth);
            // The text starts at the bottom edge when creditsScroll is 0 and rises as
            // creditsScroll falls, with a 10 pixel margin on each side.
            canvas.drawTextLines(TextData.creditsText, Canvas.fontHeight, 430, 0, lines, (Canvas.viewWidth - textWidth) / 2, creditsScroll + Canvas.viewHeight, TEXT_COLOR);
            // scroll faster while a key is held
            if (!input.isDown(12) && !input.isDown(23)) {
                creditsScroll -= 6;
            } else {
                creditsScroll -= 16;
            }
        } else if (current == 2) {
            // Subtraction binds tighter than >>, so both coordinates centre the caption.
            canvas.drawString("\u7d42 \u4e86", Canvas.viewWidth - canvas.stringWidth("\u7d42 \u4e86") >> 1, Canvas.viewHeight - Canvas.fontHeight >> 1, TEXT_COLOR, OUTLINE_COLOR);
        }
    }

    /**
     * Copies every field of source into target. The card fields are written into target's existing
     * CardData2 rather than sharing source's card, so both Buttons and both cards must be
     * non-null.
     */
    final void copyEffect(Button target, Button source) {
        target.x = source.x;
        target.y = source.y;
        target.layer = source.layer;
        target.dx = source.dx;
        target.dy = source.dy;
        target.slot = source.slot;
        target.floorY = source.floorY;
        target.delay = source.delay;
        target.life = source.life;
        target.flags = source.flags;
        CardData2 to = target.card;
        CardData2 from = source.card;
        to.kind = from.kind;
        to.score = from.score;
        to.red = from.red;
        to.green = from.green;
        to.alpha = from.alpha;
        to.blue = from.blue;
        to.x = from.x;
        to.y = from.y;
        to.width = from.width;
        to.height = from.height;
        to.scaleX = from.scaleX;
        to.scaleY = from.scaleY;
        to.srcX = from.srcX;
        to.srcY = from.srcY;
        to.pivotX = from.pivotX;
        to.pivotY = from.pivotY;
        to.cardId = from.cardId;
        to.tier = from.tier;
    }

    final void clearEffects() {
        // All 64 slots are cleared, so effects must hold at least 64 entries. Each effect's card
        // reference is dropped as well.
        for (int i = 63; i >= 0; i--) {
            if (effects[i] != null) {
                effects[i].card = null;
            }
            effects[i] = null;
        }
        effectCount = 0;
    }

    final void updateEffects() {
        if (effectCount <= 0) {
            return;
        }
        for (int i = effectCount - 1; i >= 0; i--) {
            Button particle = effects[i];
            // Every live effect loses one life here. Most types add it back, so they last until
            // their own rule sets life to -1. Types without a case lose one life per call, and
            // type 7 loses two.
            particle.life--;
            int type = particle.flags & 15;
            if (particle.life > 0) {
                switch (type) {
                    case 1:
                        particle.life++;
                        break;
                    case 2: {
                        particle.life++;
                        particle.x += particle.dx;
                        int newY = particle.y += particle.dy;
                        if (particle.delay > 0) {
                            int remaining = particle.delay - 1;
                            particle.delay = (byte) remaining;
                            if (particle.delay == 0) {
                                particle.flags &= ~0x100;
                            }
                        } else if (particle.floorY > 0 && newY > particle.floorY) {
                            particle.dy = 0;
                            particle.y = particle.floorY;
                        }
                        break;
                    }
                    case 4: {
                        particle.life++;
                        short slot = particle.slot;
                        // A negative slot follows selectedCard only while some effect has a card
                        // score of 13 and a dx of 0; if there is none, bit 0x100 stays set. The
                        // card id becomes selectedCard + 1001. Tier is 2 when that card is in one
                        // of the three slotCards, otherwise 7. Bit 0x800 is set only for card 0.
                        if (slot < 0) {
                            for (int other = 0; other < effectCount; other++) {
                                if (effects[other].card.score == 13 && effects[other].dx == 0) {
                                    short flags = (short) (particle.flags & ~0x100);
                                    particle.flags = flags;
                                    particle.card.cardId = (short) (selectedCard + 1 + 1000);
                                    particle.card.tier = 7;
                                    if (selectedCard == 0) {
                                        particle.flags = (short) (flags | 0x800);
                                    } else {
                                        particle.flags = (short) (flags & ~0x800);
                                    }
                                    for (int k = 0; k < 3; k++) {
                                        if (slotCards[k] >= 0 && selectedCard == slotCards[k]) {
                                            particle.card.tier = 2;
                                            break;
                                        }
                                    }
                                    break;
                                }
                                particle.flags |= 0x100;
                            }
                        } else if (slotCards[slot] < 0) {
                            particle.flags |= 0x100;
                        } else {
                            particle.flags &= ~0x100;
                            particle.card.cardId = (short) (slotCards[slot] + 1 + 1000);
                        }
                        break;
                    }
                    case 5: {
                        particle.life++;
                        int owner = particle.dx;
                        // && binds tighter than ||, so this reads as (owner is tempX and freeSlot
                        // is 2) or the owner holds no cards. Here dx holds the owner and must be a
                        // valid cardCounts index.
                        if (owner == CardHelper.tempX && CardHelper.freeSlot == 2 || cardCounts[owner] == 0) {
                            particle.life = -1;
                        }
                        break;
                    }
                    case 7:
                        particle.life--;
                        break;
                    case 9:
                        particle.life++;
                        break;
                    case 12:
                        if (stopEffects) {
                            particle.life = -1;
                        } else {
                            particle.life++;
                        }
                        break;
                }
            }
        }
        for (int i = 0; i < effectCount; i++) {
            if (effects[i].life <= 0) {
                effects[i].card = null;
                effects[i] = null;
                // A dead effect is replaced by the last live one, and i steps back so the moved
                // effect is checked too. This breaks layer order, which the sort below restores.
                effects[i] = effects[effectCount - 1];
                effectCount--;
                i--;
            }
        }
        // shell sort by layer
        Button temp = new Button();
        temp.card = new CardData2();
        for (int gap = effectCount / 2; gap > 0; gap /= 2) {
            for (int i = gap; i < effectCount; i++) {
                for (int j = i - gap; j >= 0 && effects[j].layer > effects[j + gap].layer; j -= gap) {
                    copyEffect(temp, effects[j]);
                    copyEffect(effects[j], effects[j + gap]);
                    copyEffect(effects[j + gap], temp);
                }
            }
        }
        temp.card = null;
    }

    final void freeMemory() {
        // Images and textures are unloaded first, then the VM is asked to collect garbage.
        sprites.unloadImages();
        sprites.unloadTextures();
        System.gc();
    }
}
