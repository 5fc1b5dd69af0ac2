package com.dalrevan.GirlsCard13Lite;

import android.content.Context;
import android.opengl.GLSurfaceView;
import app.engine.Canvas;
import app.engine.ImageAsset;
import engine.InputState;
import engine.SoundPlayer;

import java.lang.reflect.Array;

public final class GameRenderer implements GLSurfaceView.Renderer
{
    static int screenWidth;
    static int screenHeight;
    static int cardSuitOrder[];
    static int cardRankValue[];
    public static Context context;
    public static boolean isPaused;
    public static boolean paused;
    static int pendingState;
    static SoundPlayer soundPlayer;
    static InputState inputHandler;
    static Canvas graphics;
    static SpriteCache imageBank;
    static CardHelper cardRenderer;
    static BoardTile cardSlots[];
    static ResultData pointer;
    static TableSolver dealer;
    static final int rowLengths[];
    static final int columnOrder[];
    static final int layoutTable[];
    static int stateTimer;
    static int gameState;
    static int stageData[];
    int cardTable[][];
    int selectedCard;
    int roundIndex;
    int pendingCount;
    int menuTimer;
    GirlsCard13Lite activity;
    public int animPhase;
    public boolean ready;
    int animFrame;
    boolean isDirty;
    byte difficulty3;
    int index;
    boolean dirty;
    int count;
    int currentVolume;
    int moveX;
    int moveY;
    float vertices[];
    int animFrame2;
    int animTimer;
    int tick;
    int animStep;
    boolean canDeal;
    int comboCount;
    Button buttons[];
    int handSize[];
    int animOffsets2[];
    int bands[][];
    int coinCount;
    int bonus[];
    int handCards[][];
    boolean hasStarted;
    final int handOrder[];
    final int cardOrder[];
    final int cardRanks[];
    int animTicks;
    int bidAmount;
    boolean fading;
    int animPhase2;
    int difficulty2;
    float alpha;
    byte animState;
    byte badgeType;
    int cardIndex2;
    int animSlots[];
    int delayTicks;
    int bestScore;

    /**
     * Adds the marker button for row i, where i is 0..2, and may switch state. ai holds the
     * per-row limit: row 0 takes 3 cards, and rows 1 and 2 take 5.
     */
    final void setLevel(int i)
    {
        int ai[] = {
            3, 5, 5
        };
        int ai1[] = {
            (Canvas.width >> 1) - 50 + 16, 116, 266
        };
        int ai2[] = {
            58, 141, 141
        };
        difficulty2 = i;
        int k = ai1[i];
        int l = ai2[i];
        Button button;
        (button = new Button()).data = new CardData2();
        button.data.cardId = 1;
        button.data.score = 21;
        cardRenderer.decodeStep(button.data);
        button.x = k;
        button.y = l;
        button.size = 20;
        button.offsetX = 0;
        button.offsetY = 0;
        button.velocityX = 0;
        button.velocityY = 0;
        button.frames = 10;
        button.type = 7;
        button.row = i;
        addEntry(button);
        // With nothing pending, state 16 is entered only if the row already holds cards. Otherwise
        // state 14 is entered only when the free space in the row covers every pending card. For
        // example, with a row 1 limit of 5, 4 cards held and pendingCount 2, there is 1 free
        // place, so the state does not change.
        if (pendingCount == 0)
        {
            if (CardHelper.countSlotCards(i) > 0)
            {
                stateTimer = 0;
                gameState = 16;
                TableSolver tablesolver = dealer;
                tablesolver.marks[0] = 1;
                tablesolver.markCount = 1;
                ResultData resultdata = pointer;
                resultdata.state = 1;
                dealer.tableWidth = Canvas.width;
            }
        } else
        if (pendingCount >= 1 && ai[i] - CardHelper.countSlotCards(i) >= pendingCount)
        {
            stateTimer = 0;
            gameState = 14;
        }
    }

    public final void resumeGame()
    {
        // Only resumes when animPhase is 0. The surface view is touched only if both the activity
        // and the view exist.
        if (animPhase == 0)
        {
            onPlayStateChange(2);
            if (activity != null && activity.surfaceView != null)
            {
                activity.surfaceView.onResume();
                activity.surfaceView.requestRender();
            }
        }
    }

    final void resetCardSlots()
    {
        // Resets the 13 slots from 52 to 64 inclusive, so cardSlots must hold at least 65 entries.
        for (int i = 64; i >= 52; i--)
        {
            cardSlots[i].flags = 8;
        }

        CardHelper.tempY = 0;
    }

    final void selectCard(int i)
    {
        int ai[] = BoardTile.stepTable13;
        layoutRow(i);
        handSize[i] = 0;
        animState = 1;
        badgeType = 1;
        selectedCard = i;
        cardIndex2 = i;
    }

    /**
     * Plays every pair of the four hands (0..3) against each other, row by row. A hand that sweeps
     * all three rows against each of the other three is the winner. Returns that hand, or -1 if
     * there is none.
     */
    final int findWinningSuit()
    {
        int wins[] = new int[4];
        for (int k = 0; k < bands.length; k++)
        {
            bands[k][0] = 0;
            bands[k][1] = 0;
        }

        // coinCount is never reset here and is used to index bands, so it must be 0 on entry. With
        // six pairs plus the closing write, bands needs at least seven rows.
        for (int first = 0; first < 3; first++)
        {
            for (int second = first + 1; second < 4; second++)
            {
                int firstScore = 0;
                int secondScore = 0;
                for (int row = 0; row < 3; row++)
                {
                    // compareCards returns 1 or 2 for a winner and 0 for a tie, so a tied row
                    // moves neither score. The two scores always stay negatives of each other.
                    switch (compareCards(BoardTile.frameTable[first][row], BoardTile.frameTable[second][row], rowLengths[row]))
                    {
                    case 1: // '\001'
                        firstScore++;
                        secondScore--;
                        break;

                    case 2: // '\002'
                        firstScore--;
                        secondScore++;
                        break;
                    }
                }

                // A pair goes on record only when one side won all three rows
                if (Math.abs(firstScore) == 3 || Math.abs(secondScore) == 3)
                {
                    if (firstScore > secondScore)
                    {
                        bands[coinCount][0] = first;
                        bands[coinCount][1] = second;
                    } else
                    {
                        bands[coinCount][0] = second;
                        bands[coinCount][1] = first;
                    }
                    coinCount++;
                }
            }

        }

        for (int n = 0; n < coinCount; n++)
        {
            wins[bands[n][0]]++;
        }

        int winner = -1;
        for (int n = 0; n < 4; n++)
        {
            // Three sweeps means the hand beat every other hand, so at most one hand can qualify.
            if (wins[n] >= 3)
            {
                winner = n;
            }
        }

        // The winner, or -1, is stored as an extra row just after the recorded sweeps.
        bands[coinCount][0] = winner;
        return winner;
    }

    /**
     * Settings screen state machine. 0 builds the hit areas, and 10 reads input. 11 saves and
     * animates vertices[0] (state 90). 12 restores the saved settings and animates vertices[1]
     * (states 80 then 95). Returns true once state 100 is reached.
     */
    final boolean updateState()
    {
        switch (index)
        {
        case 0: // '\0'
            index = 10;
            canDeal = false;
            inputHandler.setExtraKeys(new int[] {
                7, 8, 9, 10, 11, 12, 13, 14, 15
            });
            // Entries that are never set keep a zero size, so they cannot be hit.
            int areaX[] = new int[10];
            int areaY[] = new int[10];
            int areaW[] = new int[10];
            int areaH[] = new int[10];
            canDeal = false;
            areaX[0] = -Canvas.offsetX;
            areaY[0] = Canvas.offsetY;
            areaH[0] = 0;
            areaW[0] = 0;
            int originX = Canvas.originX;
            int leftX = areaX[3] = originX + 180;
            int originY = Canvas.originY;
            int buttonY = areaY[3] = originY + 74 + 78;
            areaW[3] = 60;
            areaH[3] = 32;
            areaX[4] = leftX + 160;
            areaY[4] = buttonY;
            areaW[4] = 60;
            areaH[4] = 32;
            areaX[5] = originX + 64 + 37;
            int sliderY = areaY[5] = originY + 236 + 28;
            areaW[5] = 37;
            areaH[5] = 14;
            areaX[6] = originX + 322 + 37;
            areaY[6] = sliderY;
            areaW[6] = 37;
            areaH[6] = 14;
            graphics.buildHitAreas(areaX, areaY, areaW, areaH);
            inputHandler.setHitAreas(Canvas.hitX, Canvas.hitY, Canvas.hitW, Canvas.hitH);
            break;

        case 10: // '\n'
            if (inputHandler.isPressedOnce(11))
            {
                saveConfig();
                index = 90;
                soundPlayer.playEffect(16);
            } else
            if (inputHandler.isPressedOnce(12))
            {
                System.out.println("restore all");
                index = 80;
                soundPlayer.playEffect(16);
            } else
            {
                // Key 9 turns sound on and key 10 turns it off. If both are pressed, key 10 is
                // checked last and wins. Music track 9 or 10 is chosen by fading.
                if (inputHandler.isPressedOnce(9) || inputHandler.isPressedOnce(10))
                {
                    if (inputHandler.isPressedOnce(9))
                    {
                        hasStarted = true;
                    }
                    if (inputHandler.isPressedOnce(10))
                    {
                        hasStarted = false;
                    }
                    if (!hasStarted)
                    {
                        soundPlayer.stop2();
                        soundPlayer.setEnabled(false);
                    } else
                    {
                        soundPlayer.setEnabled(true);
                        if (fading)
                        {
                            soundPlayer.play(9, true, false);
                        } else
                        {
                            soundPlayer.play(10, true, false);
                        }
                    }
                    soundPlayer.playEffect(16);
                }
                if (animFrame2 > 0 && animTimer == 0)
                {
                    int touchX = InputState.touchX;
                    int touchY = InputState.touchY;
                    // Touches on the volume slider strip set the stream volume
                    if (touchX >= 0 && touchY >= 190 && touchX < 480 && touchY < 240)
                    {
                        if (touchX < 111)
                        {
                            touchX = 111;
                        }
                        if (touchX > 342)
                        {
                            touchX = 342;
                        }
                        touchX -= 72;
                        // The touch x is clamped to 111..342, and shifted to 0..231 in moveX,
                        // which drawBoard reuses for the knob position. The volume is moveX /
                        // moveY, so moveY must not be zero. For example, a touch at x=200 gives
                        // moveX 89. Stream 3 is the music stream.
                        byte volume = difficulty3 = (byte)((moveX = touchX - 39) / moveY);
                        GirlsCard13Lite.audioManager.setStreamVolume(3, volume, 0);
                    }
                }
            }
            break;

        // Puts back the values kept in dirty, count and currentVolume, undoing any changes made on
        // this screen.
        case 80: // 'P'
            index = 95;
            hasStarted = dirty;
            if (!hasStarted)
            {
                soundPlayer.stop2();
                soundPlayer.setEnabled(false);
            } else
            {
                soundPlayer.setEnabled(true);
                if (fading)
                {
                    soundPlayer.play(9, true, false);
                } else
                {
                    soundPlayer.play(10, true, false);
                }
            }
            androidx.core.view.c0.I = count;
            byte savedVolume = difficulty3 = (byte)currentVolume;
            GirlsCard13Lite.audioManager.setStreamVolume(3, savedVolume, 0);
            break;

        case 90: // 'Z'
            // Grows by 0.2 per call and ends the screen once it passes 1.5. drawBoard uses this
            // value as a scale.
            vertices[0] = vertices[0] + 0.2F;
            if (vertices[0] > 1.5F)
            {
                index = 100;
            }
            break;

        case 95: // '_'
            vertices[1] = vertices[1] + 0.2F;
            if (vertices[1] > 1.5F)
            {
                index = 100;
            }
            break;

        case 100: // 'd'
            delayTicks = 0;
            return true;
        }
        return false;
    }

    // Returns 1 when the first hand wins, 2 when the second wins and 0 on a tie.
    // When single cards are compared, a rank value of 0 beats every other value.
    final int compareHands(int groupsA[][], int groupsB[][], int countsA[], int countsB[], int cardsA[], int cardsB[], 
            int sizeA, int sizeB)
    {
        int secondWins = 2;
        int hasHigh[] = new int[2];
        int pos;
        // hasHigh marks a 5-card hand that holds any group in columnOrder[3..7]. Shorter hands
        // never set it.
        for (pos = 3; pos < 8; pos++)
        {
            int column = columnOrder[pos];
            if (sizeA == 5 && countsA[column] > 0)
            {
                hasHigh[0] = 1;
            }
            if (sizeB == 5 && countsB[column] > 0)
            {
                hasHigh[1] = 1;
            }
        }

        int rank;
        // Two 3-card hands: the highest of the low columns (columnOrder[2] down to 0) that either
        // hand holds is checked. The larger count returns at once; equal counts fall through to
        // the tie-break from rank 2.
        if (sizeA == 3 && sizeB == 3)
        {
            for (pos = 2; pos >= 0; pos--)
            {
                int countA = countsA[columnOrder[pos]];
                int countB = countsB[columnOrder[pos]];
                if (countA + countB > 0)
                {
                    if (countA > countB)
                    {
                        return 1;
                    }
                    if (countA < countB)
                    {
                        return 2;
                    }
                    break;
                }
            }

            rank = 2;
        } else
        if ((sizeA == 3 || sizeA == 2) && (sizeB == 5 || sizeB == 4 || sizeB == 2))
        {
            // A short first hand always loses to a second hand that has a high group. Only a
            // 5-card second hand can have one.
            if (hasHigh[1] > 0)
            {
                return 2;
            }
            if (hasHigh[1] == 0)
            {
                for (pos = 2; pos >= 0; pos--)
                {
                    int countA = countsA[columnOrder[pos]];
                    int countB = countsB[columnOrder[pos]];
                    if (countA + countB > 0)
                    {
                        if (countA > countB)
                        {
                            return 1;
                        }
                        if (countA < countB)
                        {
                            return 2;
                        }
                        break;
                    }
                }

            }
            rank = 2;
        } else
        if (sizeA == 5 && sizeB <= 5)
        {
            // If only one hand has a high group, that hand wins. If both have one, the scan starts
            // at rank 7.
            if (hasHigh[0] + hasHigh[1] > 0)
            {
                if (hasHigh[0] > hasHigh[1])
                {
                    return 1;
                }
                if (hasHigh[0] < hasHigh[1])
                {
                    return 2;
                }
            } else
            if (hasHigh[0] + hasHigh[1] == 0)
            {
                // Unlike the branches above, equal counts here do not stop the scan, so lower
                // columns still get a chance to decide.
                for (pos = 2; pos >= 0; pos--)
                {
                    int countA = countsA[columnOrder[pos]];
                    int countB = countsB[columnOrder[pos]];
                    if (countA + countB > 0)
                    {
                        if (countA > countB)
                        {
                            return 1;
                        }
                        if (countA < countB)
                        {
                            return 2;
                        }
                    }
                }

            }
            rank = 7;
        } else
        {
            // Any other size pairing compares only columnOrder[0] before falling back to the
            // whole-hand comparison.
            rank = 0;
        }

        // -1: second hand wins, -2: first hand wins, -3: tie, 0: not decided by combinations
        int result;
        // Walks the combination columns from rank down to 0. The first column that either hand
        // holds decides: the larger count wins, and equal counts go to the tie-break for that
        // rank.
        while (true)
        {
            if (rank < 0)
            {
                result = 0;
                break;
            }
            int column = columnOrder[rank];
            int countA = countsA[column];
            int countB = countsB[column];
            if (countA + countB > 0)
            {
                if (countA < countB)
                {
                    result = -1;
                } else
                if (countA > countB)
                {
                    result = -2;
                } else
                {
                    result = -3;
                    switch (rank)
                    {
                    case 0: // '\0'
                    case 2: // '\002'
                    case 5: // '\005'
                    case 6: // '\006'
                        {
                            // For these ranks the lead card of the first group decides. Rank value
                            // 0 beats any other value; otherwise the larger value wins.
                            int rankA = cardRankValue[cardsA[groupsA[column][0]]];
                            int rankB = cardRankValue[cardsB[groupsB[column][0]]];
                            if (rankB > 0 && rankA == 0)
                            {
                                result = -2;
                            } else
                            if (rankB == 0 && rankA > 0 || rankB > rankA)
                            {
                                result = -1;
                            } else
                            if (rankB < rankA)
                            {
                                result = -2;
                            }
                            break;
                        }

                    case 1: // '\001'
                        {
                            // Cards 1 and 3 of the group are turned into a (high, low) pair, and a
                            // zero rank is always put in the high slot. For example, B holding 5
                            // and 9 gives (9,5), and A holding 0 and 3 gives (0,3). A wins,
                            // because a zero high beats any nonzero high. Otherwise the higher
                            // card decides, then the lower card.
                            int lowB = cardRankValue[cardsB[groupsB[column][1]]];
                            int highB = cardRankValue[cardsB[groupsB[column][3]]];
                            if (lowB == 0)
                            {
                                int swap = highB;
                                highB = lowB;
                                lowB = swap;
                            } else
                            if (highB != 0)
                            {
                                if (lowB > 0 && highB > 0)
                                {
                                    int max = lowB > highB ? lowB : highB;
                                    if (lowB >= highB)
                                    {
                                        lowB = highB;
                                    }
                                    highB = max;
                                } else
                                {
                                    lowB = 0;
                                    highB = 0;
                                }
                            }
                            pos = cardRankValue[cardsA[groupsA[column][1]]];
                            int highA = cardRankValue[cardsA[groupsA[column][3]]];
                            int lowA;
                            if (pos == 0)
                            {
                                lowA = highA;
                                highA = pos;
                            } else
                            if (highA == 0)
                            {
                                lowA = pos;
                            } else
                            if (pos > 0 && highA > 0)
                            {
                                int max = pos > highA ? pos : highA;
                                if (pos < highA)
                                {
                                    highA = pos;
                                }
                                lowA = highA;
                                highA = max;
                            } else
                            {
                                highA = 0;
                                lowA = 0;
                            }
                            if (highB != highA || lowB != lowA)
                            {
                                if (highB == 0 && highA > 0)
                                {
                                    result = -1;
                                } else
                                if (highB > 0 && highA == 0)
                                {
                                    result = -2;
                                } else
                                if (highB > highA)
                                {
                                    result = -1;
                                } else
                                if (highB < highA)
                                {
                                    result = -2;
                                } else
                                if (lowB > lowA)
                                {
                                    result = -1;
                                } else
                                if (lowB < lowA)
                                {
                                    result = -2;
                                }
                            }
                            break;
                        }

                    case 3: // '\003'
                    case 7: // '\007'
                        {
                            // Here rank 0 gets no special treatment; the smaller rank value simply
                            // loses.
                            int rankA = cardRankValue[cardsA[groupsA[column][0]]];
                            int rankB = cardRankValue[cardsB[groupsB[column][0]]];
                            if (rankA < rankB)
                            {
                                result = -1;
                            } else
                            if (rankA > rankB)
                            {
                                result = -2;
                            }
                            break;
                        }

                    case 4: // '\004'
                        {
                            // The index of the last rank-0 card in each hand is recorded, or -1 if
                            // there is none. When the positions differ, the higher index wins, so
                            // a hand holding a rank-0 card beats one without.
                            int zeroB = -1;
                            for (int n = 0; n < sizeB; n++)
                            {
                                if (cardRankValue[cardsB[n]] == 0)
                                {
                                    zeroB = n;
                                }
                            }

                            pos = 0;
                            int zeroA = -1;
                            for (; pos < sizeA; pos++)
                            {
                                if (cardRankValue[cardsA[pos]] == 0)
                                {
                                    zeroA = pos;
                                }
                            }

                            result = -1;
                            if (zeroB + zeroA > -2 && zeroB != zeroA)
                            {
                                if (zeroB < zeroA)
                                {
                                    result = -2;
                                }
                            } else
                            {
                                // Both hands are walked backward from the last card, in step.
                                // compareCards passes the same size for both hands, which keeps
                                // the indexes aligned. If every card is equal, result stays -1 and
                                // the second hand wins.
                                pos = sizeA - 1;
                                for (int n = sizeB - 1; pos >= 0 || n >= 0; pos--, n--)
                                {
                                    int rankA = cardRankValue[cardsA[pos]];
                                    int rankB = cardRankValue[cardsB[n]];
                                    if (rankB > rankA)
                                    {
                                        break;
                                    }
                                    if (rankB < rankA)
                                    {
                                        result = -2;
                                        break;
                                    }
                                }

                            }
                            break;
                        }

                    default:
                        break;
                    }
                }
                break;
            }
            rank--;
        }

        // Nothing was decided by combinations, so the whole hands are compared. As in rank 4, a
        // rank-0 card at a later position wins; otherwise the cards are compared from the end.
        // Fully equal hands stay 0, which is a tie.
        if (result == 0)
        {
            int firstA = cardsA[0];
            int firstB = cardsB[0];
            int zeroB = -1;
            for (int n = 0; n < sizeB; n++)
            {
                if (cardRankValue[cardsB[n]] == 0)
                {
                    zeroB = n;
                }
            }

            pos = 0;
            int zeroA = -1;
            for (; pos < sizeA; pos++)
            {
                if (cardRankValue[cardsA[pos]] == 0)
                {
                    zeroA = pos;
                }
            }

            if (zeroB + zeroA > -2)
            {
                if (zeroB > zeroA)
                {
                    result = -1;
                } else
                if (zeroB < zeroA)
                {
                    result = -2;
                }
            }
            if (result == 0)
            {
                int n = sizeB - 1;
                for (pos = sizeA - 1; pos >= 0 || n >= 0; pos--, n--)
                {
                    if (cardRankValue[cardsB[n]] > cardRankValue[cardsA[pos]])
                    {
                        result = -1;
                        break;
                    }
                    if (cardRankValue[cardsB[n]] < cardRankValue[cardsA[pos]])
                    {
                        result = -2;
                        break;
                    }
                }

            }
        }
        // Maps -1 to 2 and -2 to 1. A result of -3 or 0 gives 0; no other value reaches here.
        return result != -1 ? result == -2 ? 1 : result != -3 && result != 0 ? pos : 0 : secondWins;
    }

    final void drawBoard()
    {
        if (index == 0)
        {
            return;
        }
        // Subtraction binds tighter than the shift, so this centres the 402-wide panel. A 480-wide
        // screen gives left = 39.
        int left = screenWidth - 402 >> 1;
        int top = screenHeight - 279 >> 1;
        ImageAsset imageasset = imageBank.loadImage(406);
        graphics.drawImage(imageasset, left, top);
        imageasset = imageBank.loadImage(87);
        int titleY = top + 30;
        graphics.drawImage(imageasset, (Canvas.width - imageasset.getWidth()) / 2, titleY + 8);
        imageasset = imageBank.loadImage(249);
        graphics.drawImage(imageasset, (Canvas.width - imageasset.getWidth()) / 2, titleY);
        int buttonX[] = {
            117, 273, left + 81, left + 216
        };
        int buttonY[] = new int[4];
        buttonY[0] = 41;
        buttonY[1] = 41;
        buttonY[3] = buttonY[2] = top + 85;
        imageasset = imageBank.loadImage(123);
        int rowY = 27 + top + 85;
        graphics.drawImage(imageasset, left + 43, rowY);
        imageasset = imageBank.loadImage(127);
        for (int n = 2; n < 4; n++)
        {
            graphics.drawImage(imageasset, buttonX[n] + left, 27 + buttonY[n]);
        }

        imageasset = imageBank.loadImage(77);
        // The selection marker is drawn on the on slot or the off slot, according to hasStarted.
        if (hasStarted)
        {
            graphics.drawImage(imageasset, buttonX[2] + left, 27 + buttonY[2]);
            imageasset = imageBank.loadImage(252);
            graphics.drawImage(imageasset, left + 162 - 10, rowY - 13);
            imageasset = imageBank.loadImage(253);
            graphics.drawImage(imageasset, left + 314, rowY);
        } else
        {
            graphics.drawImage(imageasset, buttonX[3] + left, 27 + buttonY[3]);
            imageasset = imageBank.loadImage(251);
            graphics.drawImage(imageasset, left + 162, rowY);
            imageasset = imageBank.loadImage(254);
            rowY -= 13;
            graphics.drawImage(imageasset, left + 314 - 10, rowY);
        }
        imageasset = imageBank.loadImage(86);
        top += 270;
        graphics.drawImage(imageasset, left + 47, top - 105);
        imageasset = imageBank.loadImage(80);
        graphics.drawImage(imageasset, moveX + left + 72, top - 109);
        imageasset = imageBank.loadImage(125);
        int bottomY = top - 40;
        graphics.drawImageScaled(imageasset, left + 25, bottomY, vertices[0], vertices[0]);
        imageasset = imageBank.loadImage(84);
        // This x works out to 322 for any screen width.
        graphics.drawImageScaled(imageasset, screenWidth - (screenWidth - 402) - 80, bottomY, vertices[1], vertices[1]);
    }

    /**
     * Both hands are analysed with the same size, which compareHands depends on to keep its card
     * indexes in step. The work buffer is shared between the two analyze calls.
     */
    final int compareCards(int cardsA[], int cardsB[], int size)
    {
        int groupsA[][] = (int[][])Array.newInstance(int.class, 9, 30);
        int countsA[] = new int[9];
        int groupsB[][] = (int[][])Array.newInstance(int.class, 9, 30);
        int countsB[] = new int[9];
        int work[] = new int[13];
        dealer.analyze(cardsA, size, size, groupsA, countsA, 20, work, 0);
        dealer.analyze(cardsB, size, size, groupsB, countsB, 20, work, 0);
        return compareHands(groupsA, groupsB, countsA, countsB, cardsA, cardsB, size, size);
    }

    /**
     * All input state is cleared before and after the touch is injected, so the tap is seen as a
     * single fresh touch.
     */
    protected final void handleTap(int i, int j)
    {
        inputHandler.clearAll();
        inputHandler.clearDirtyFlags();
        inputHandler.onTouch(i, j);
        inputHandler.clearDirtyFlags();
    }

    /**
     * Lays out hand 0 only, filling slots one after another. Row 2, card 3 gets posX 3*16+275 =
     * 323 and sortKey 13. The sort keys stay distinct while every row holds at most 5 cards.
     */
    final void initCardSprites()
    {
        int rowX[] = {
            27, 135, 275
        };
        int slot = 0;
        for (int player = 0; player < 1; player++)
        {
            for (int row = 0; row < 3; row++)
            {
                for (int n = 0; n < rowLengths[row]; n++)
                {
                    cardSlots[slot].flags = 1;
                    cardSlots[slot].spriteIndex = cardRankValue[BoardTile.frameTable[player][row][n]];
                    cardSlots[slot].angleIndex = cardSuitOrder[BoardTile.frameTable[player][row][n]];
                    cardSlots[slot].sortKey = row * 5 + n;
                    cardSlots[slot].posX = n * 16 + rowX[row];
                    slot++;
                }
            }
        }
    }
}
