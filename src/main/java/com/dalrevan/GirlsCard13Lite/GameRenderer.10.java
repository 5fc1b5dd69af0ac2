package com.dalrevan.GirlsCard13Lite;

import android.opengl.GLSurfaceView;
import android.os.Handler;

import engine.Display;
import app.engine.InputController;
import engine.SoundPlayer;

import java.lang.reflect.Array;

public final class GameRenderer implements GLSurfaceView.Renderer {
    static boolean demoMode;
    static int selectedIndex;
    /** 1 when the player chose to save, 0 when declined. */
    static int saveChoice;
    static Transition transition;
    static SoundPlayer sound;
    static InputController input;
    static Animation[][] cardAnimations;
    static int[] unlockFlags;
    static int[] scores;
    static int[] counters;
    static int option;
    static int[] records;
    static int[][] history;
    static final int[] table;
    static int nextScene;
    static int sceneStep;
    static int subState;
    static int state;
    static byte[] saveBuffer;
    public static int currentLevel;
    static int credits;
    static int clearCount;
    static int nextState;
    int[][] slotFlags;
    boolean skipSave;
    int waitTimer;
    public int mode;
    public boolean ready;
    public Handler handler;
    boolean paused;
    byte status;
    int index;
    int position;
    int offset;
    Sprite[] sprites;
    int[][] grid;
    Tally tally;
    com.dalrevan.GirlsCard13Lite.Panel panel;
    boolean visible;
    int frameCounter;
    int scrollRows;
    int[] cardValues;
    int menuChoice;
    int[] hand;

    /**
     * Drives the save prompt each frame from state: 0 sets up and fades in, 1 waits for yes/no, 2
     * waits briefly and starts a transition, 3 hands over to scene 12 when it ends, 4 scrolls
     * rows, and 5 restarts the current level.
     */
    final void updateSaveMenu() {
        int state = GameRenderer.state;
        if (state != 0) {
            if (state != 1) {
                if (state != 2) {
                    if (state != 3) {
                        if (state != 4) {
                            // Waits 4 calls before restarting, because the counter must exceed 3.
                            if (state == 5 && ++frameCounter > 3) {
                                frameCounter = 0;
                                startLevel(currentLevel, true);
                                nextScene = 5;
                            }
                        } else {
                            int subState = GameRenderer.subState;
                            if (subState != 0) {
                                if (subState != 1) {
                                    if (subState != 2) {
                                        if (subState == 3 && !isAnimating()) {
                                            startLevel(currentLevel, true);
                                            nextScene = 5;
                                        }
                                    } else {
                                        panel.state = 8;
                                        int i = scrollRows += 2;
                                        // number of rows that fit on the screen
                                        int i1 = (Display.height - 126) / 21;
                                        // Rows grow by 2 per frame from 3 and are clamped to the
                                        // fit. For example, a height of 480 gives (480 - 126) / 21
                                        // = 16 rows.
                                        if (i >= i1) {
                                            scrollRows = i1;
                                            GameRenderer.subState = 3;
                                            waitTimer = 70;
                                        }
                                    }
                                } else {
                                    GameRenderer.subState = 2;
                                    scrollRows = 3;
                                }
                            } else {
                                GameRenderer.subState = 1;
                            }
                        }
                    } else if (transition.isFinished()) {
                        // Everything is cleared to 0 and nextState to -1 before scene 12, so a
                        // later return begins at setup.
                        nextState = -1;
                        nextScene = 12;
                        sceneStep = 0;
                        GameRenderer.subState = 0;
                        GameRenderer.state = 0;
                        for (int i = 0; i < 4; i++) {
                            for (int i1 = 0; i1 < 3; i1++) {
                                // Leaves every card animation on the last frame of frame rows 10
                                // to 12, so the next scene starts with the cards shown.
                                cardAnimations[i][i1].setFrame(GameData.frames[i][i1 + 10].length - 1);
                            }
                        }
                    }
                } else if (++frameCounter > 3) {
                    frameCounter = 0;
                    transition.start(6);
                    GameRenderer.state = 3;
                }
            } else {
                // "yes": write the save data
                if (input.pressTick(8)) {
                    menuChoice = 1;
                    sound.play(16);
                    // With skipSave or demo mode, nothing is written and state 5 restarts the
                    // level instead of going through the transition.
                    if (!skipSave && !demoMode) {
                        Tally tally = this.tally;
                        saveBuffer[0] = 40;
                        int i = 1;
                        for (int i1 = 0; i1 < 3; i1++) {
                            InputController.putInt(scores[i1], saveBuffer, i);
                            i += 4;
                        }
                        for (int i1 = 0; i1 < 4; i1++) {
                            InputController.putInt(records[i1], saveBuffer, i);
                            i += 4;
                        }
                        for (int i1 = 0; i1 < 15; i1++) {
                            InputController.putInt(history[i1][0], saveBuffer, i);
                            i += 4;
                        }
                        for (int i1 = 0; i1 < 15; i1++) {
                            InputController.putInt(history[i1][1], saveBuffer, i);
                            i += 4;
                        }
                        InputController.putInt(tally.count, saveBuffer, i);
                        int i1 = i + 4;
                        InputController.putInt(tally.total, saveBuffer, i1);
                        int i2 = i1 + 4;
                        InputController.putInt(clearCount, saveBuffer, i2);
                        int i3 = i2 + 4;
                        InputController.putInt(credits, saveBuffer, i3);
                        int i4 = i3 + 4;
                        if (demoMode) {
                            saveBuffer[i4] = 1;
                        } else {
                            saveBuffer[i4] = 0;
                        }
                        int i5 = i4 + 1;
                        saveBuffer[i5] = (byte) option;
                        int i6 = i5 + 1;
                        for (int i7 = 0; i7 < 4; i7++) {
                            InputController.putInt(counters[i7], saveBuffer, i6);
                            i6 += 4;
                        }
                        int i7 = 0;
                        while (true) {
                            int[] is = unlockFlags;
                            if (i7 >= is.length) {
                                break;
                            }
                            InputController.putInt(is[i7], saveBuffer, i6);
                            i6 += 4;
                            i7++;
                        }
                        InputController.setFileName("glc13save");
                        // Layout: byte 0 is 40; 3 scores at 1; 4 records at 13; 15 history[][0] at
                        // 29; 15 history[][1] at 89; then count, total, clearCount and credits at
                        // 149, 153, 157 and 161; two flag bytes at 165 and 166; 4 counters at 167;
                        // unlockFlags from 183. Only 271 bytes are saved, which holds 22
                        // unlockFlags entries.
                        InputController.saveBytes(saveBuffer, 271);
                        GameRenderer.state = 2;
                    } else {
                        GameRenderer.state = 5;
                    }
                    // This is set even when the write was skipped above.
                    saveChoice = 1;
                }
                // "no": continue without saving
                if (input.pressTick(10)) {
                    menuChoice = 0;
                    sound.play(16);
                    GameRenderer.state = 2;
                    saveChoice = 0;
                }
            }
        } else {
            int subState = GameRenderer.subState;
            if (subState != 1) {
                if (subState != 2) {
                    if (subState != 3) {
                        if (subState != 4) {
                            if (subState != 5) {
                                if (subState != 8) {
                                    if (subState != 10) {
                                        if (subState == 11) {
                                            Fade.timer = 89;
                                            GameRenderer.subState = 5;
                                            nextState = 1;
                                        }
                                    } else {
                                        // Substate 10 passes to 11 on the next call, and 11 then
                                        // starts the fade at 89.
                                        GameRenderer.subState = subState + 1;
                                    }
                                } else {
                                    startLevel(currentLevel, true);
                                    nextScene = 5;
                                }
                            } else {
                                // wait for the fade, then move on to the queued state
                                int level = Fade.timer;
                                // nextState serves twice: it becomes subState while the timer is
                                // in 30–60 and state once it reaches 90. A start of 20 lies below
                                // that window, while 85 and 89 lie past it and only take the state
                                // switch.
                                if (level >= 30 && level <= 60) {
                                    GameRenderer.subState = nextState;
                                }
                                if (level >= 90) {
                                    GameRenderer.state = nextState;
                                }
                            }
                        } else {
                            Fade.timer = 85;
                            GameRenderer.subState = 5;
                            nextState = 1;
                        }
                    } else {
                        // Substate 3 moves on to 4, which restarts the fade at 85 toward state 1.
                        GameRenderer.subState = 4;
                    }
                } else {
                    GameRenderer.subState = 5;
                    nextState = 3;
                    Fade.timer = 20;
                }
            } else {
                menuChoice = 0;
                slotFlags = (int[][]) Array.newInstance(int.class, 4, 2);
                int i = GameData.params[3];
                for (int i1 = 0; i1 < 4; i1++) {
                    slotFlags[i1][0] = 1;
                }
                // After at least one clear, the first three slots get flag 0 and only the fourth
                // keeps 1.
                if (clearCount > 0) {
                    for (int i1 = 0; i1 < 3; i1++) {
                        slotFlags[i1][0] = 0;
                    }
                }
                Fade.timer = 20;
                GameRenderer.subState = 5;
                nextState = 2;
                frameCounter = 0;
            }
        }
    }
}
