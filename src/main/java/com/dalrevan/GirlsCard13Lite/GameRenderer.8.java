package com.dalrevan.GirlsCard13Lite;

import android.app.ProgressDialog;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import engine.Canvas2D;
import engine.InputState;
import engine.SoundPlayer;

import java.lang.reflect.Array;

/**
 * Game logic runs as a state machine in the static fields state and subState. The tile, card and
 * hand tables are static as well.
 */
public final class GameRenderer implements GLSurfaceView.Renderer {
    static RoundJudge judge;
    static int[] cardFrames;
    static int[] cardSprites;
    static int tickCount;
    static ScreenFader fader;
    public static boolean running;
    static int messageWait;
    static SoundPlayer sound;
    static InputState input;
    static Canvas2D canvas;
    static StageEffect stageEffect;
    static BoardTile[] tiles;
    static SpeechBalloon[] balloons;
    static Popup popup;
    static Popup[] popups;
    static HandAnalyzer analyzer;
    static VoiceLine[][] voices;
    static int[] resultCursor;
    static int[][] slideAnim;
    static boolean comparing;
    static int[] opponents;
    static final int[] rowSizes;
    static final int[] rankOrder;
    static final int[] rowEndOffsets;
    static int subState;
    static int state;
    static int gamesPlayed;
    /**
     * The work tables are replaced, not cleared, each time a state needs them, and their shapes
     * differ between states.
     */
    int[][] workTable;
    int[] workValues;
    int[][] workTable2;
    int[] workValues2;
    int[] workRanks;
    int mode;
    int specialFlags;
    int selectedCount;
    private InputHandler engine;
    public ProgressDialog loadingDialog;
    public int progress;
    public boolean ready;
    public Handler handler;
    int frameCount;
    boolean initialized;
    byte loadStep;
    int surfaceWidth;
    boolean resumed;
    int surfaceHeight;
    int textureCount;
    int tick;
    float[] projection;
    int cursorX;
    int cursorY;
    int cursorRow;
    float zoom;
    int elapsed;
    int scrollX;
    Sprite[] sprites;
    /**
     * piles[0] is the player's unplaced cards. In card arrays, 99 marks an empty slot.
     */
    int[][] piles;
    int[] pileSizes;
    int[] specialResult;
    int[][] scoreList;
    int scoreCount;
    int[][] rowScores;
    int[] points;
    final int capacity;
    boolean bonusShown;
    CharacterData character;
    final int[] scratch;
    ImageBank images;
    final int[] waitTable;
    boolean layoutDirty;
    int delay;
    int popupTimer;
    int barLength;
    int[] deckOrder;
    int presetRow;
    boolean okPressed;
    boolean backPressed;
    float fadeLevel;
    boolean quitting;
    int[] selected;
    int[] marks;
    boolean soundOn;
    int level;
    int score;

    /**
     * Each call advances the state machine by one step. States 0, 1, 14, 16 and 5 are the
     * arrangement phase, 15 and 6 to 10 the check and reveal, 11 and 12 scoring, and 20 and 21
     * leaving the game.
     */
    final void updateGame() {
        // Used with Array.newInstance to build the rectangular int tables below.
        Class<?> intType = int.class;
        // Key 12 starts quitting from any state.
        if (input.isPressed(12)) {
            sound.play(19);
            this.quitting = true;
        }
        // While quitting, each call only advances the fade and returns, so no other state changes.
        if (this.quitting) {
            if ((this.fadeLevel += 0.1F) == 1.2F) {
                exitGame();
            }
            return;
        }
        int current = state;
        // This is the offset subtracted from an opponent id to index Texts.characterSlots. State 8
        // changes it to 10 for ids above 8.
        int base = 2;
        // This starts at -1 so that the first sorted entry opens a header, as long as its group id
        // is not -1.
        int lastGroup = -1;
        int cardIndex = 0;
        if (current != 0) {
            if (current != 1) {
                if (current != 20) {
                    if (current != 21) {
                        switch (current) {
                            case 5:
                                // The result check runs only when Table.stage is 13 and the last
                                // filled row has no empty slot left. Otherwise play goes back to
                                // selecting cards.
                                if (Table.stage == 13 && Table.index == 0) {
                                    state = 15;
                                    subState = 0;
                                    HandAnalyzer handAnalyzer = analyzer;
                                    handAnalyzer.counts[0] = 1;
                                    handAnalyzer.result = 1;
                                    handAnalyzer.refresh();
                                    popup.choice = 1;
                                    analyzer.panelX = Canvas2D.width;
                                    break;
                                }
                                selectedCount = 0;
                                presetRow = -1;
                                state = 1;
                                subState = 0;
                                break;
                            case 6:
                                // This waits for Table.pending to reach 0 before the cards are
                                // gathered, redealt and analysed again from state 0.
                                if (Table.pending == 0) {
                                    collectCards();
                                    dealHands();
                                    pileSizes[0] = 13;
                                    sortPile(piles, 0);
                                    Table.row = 0;
                                    state = 0;
                                    stageEffect.reset();
                                }
                                break;
                            case 7:
                                {
                                    animateCards();
                                    int step = subState;
                                    if (step != 0) {
                                        if (step != 1) {
                                            if (step != 2) {
                                                break;
                                            }
                                            // After the banner leaves, the opponents are dealt and
                                            // the reveal starts with seat 1, row 0, and all four
                                            // point totals set to zero.
                                            setBanner(3);
                                            dealHands();
                                            state = 8;
                                            subState = 0;
                                            layoutOpponents();
                                            Table.index = 1;
                                            Table.row = 0;
                                            for (int n = 3; n >= 0; n--) {
                                                points[n] = 0;
                                            }
                                            System.gc();
                                            break;
                                        }
                                        if (Table.timer == 1) {
                                            setBanner(2);
                                        }
                                        if (Table.timer >= 10) {
                                            int x = Table.bannerLeft - 26;
                                            // Once Table.timer reaches 10, the banner keeps
                                            // sliding until its right edge (x + 95) is no longer
                                            // on screen. Only then is it marked done.
                                            if (x + 95 > 0) {
                                                Table.bannerLeft = x;
                                                Table.bannerRight += 26;
                                                break;
                                            }
                                            Table.bannerDone = 1;
                                            subState++;
                                        }
                                        break;
                                    }
                                    int x = Table.bannerLeft - 26;
                                    // The banner is 95 px wide and slides left 26 px per call
                                    // until it reaches the centre, where it snaps. For example, a
                                    // width of 480 gives a centre of 192.
                                    int center = Canvas2D.width - 95 >> 1;
                                    if (x > center) {
                                        Table.bannerLeft = x;
                                        Table.bannerRight -= 26;
                                        break;
                                    }
                                    Table.bannerRight = center;
                                    Table.bannerLeft = center;
                                    subState = step + 1;
                                    Table.timer = 0;
                                    break;
                                }
                            case 8:
                                {
                                    // A hand flagged by specialResult[1] skips the row-by-row
                                    // reveal and goes straight to scoring with group
                                    // specialResult[0].
                                    int[] special = specialResult;
                                    if (special[1] == 1) {
                                        state = 11;
                                        subState = 11;
                                        scoreList[scoreCount + 1][0] = special[0];
                                        beginScoring(special[0]);
                                        break;
                                    }
                                    workTable = null;
                                    workValues = null;
                                    workTable2 = null;
                                    workValues2 = null;
                                    workRanks = null;
                                    // The work arrays are rebuilt on every pass through state 8,
                                    // in both sub-steps.
                                    workTable = (int[][]) Array.newInstance(intType, 9, 20);
                                    workValues = new int[9];
                                    workTable2 = (int[][]) Array.newInstance(intType, 9, 20);
                                    workValues2 = new int[9];
                                    int[] newRanks = workRanks = new int[13];
                                    int[] compareOut = new int[2];
                                    int[] diff = new int[1];
                                    // The opponent seats sit at x 59, 190 and 320. The middle seat
                                    // is 50 px higher than the outer two. For example, a height of
                                    // 800 puts the outer seats at y 548 and the middle one at 498.
                                    int[] seatX = {59, 190, 320};
                                    int[] seatY = new int[3];
                                    int top = Canvas2D.height - 160 - 92;
                                    seatY[0] = top;
                                    seatY[1] = top - 50;
                                    seatY[2] = top;
                                    int step = subState;
                                    if (step != 0) {
                                        if (step != 1) {
                                            break;
                                        }
                                        sound.play(18);
                                        animateCards();
                                        int shift = Table.row > 0 ? 7 : 0;
                                        Table.sortHand(BoardTile.hands[Table.index], Table.row, 0);
                                        int[] nudgeX = {5, 0, -5, 0};
                                        int[] nudgeY = {0, 5, 0, -5};
                                        int[] spread = {3, 5, 9};
                                        int seat = Table.index;
                                        int gap = seat > 0 ? spread[Table.row] : 0;
                                        // When an opponent's row is revealed, the rest of that
                                        // seat's tiles are pushed right by 3, 5 or 9 pixels for
                                        // rows 0, 1 and 2. Seat 0 would get no spread, but
                                        // Table.index is at least 1 in this state.
                                        for (int t = seat * 13; t < (Table.index + 1) * 13 - rowEndOffsets[Table.row]; t++) {
                                            tiles[t].posX += gap;
                                        }
                                        int col = 0;
                                        int row;
                                        while (true) {
                                            row = Table.row;
                                            if (col >= rowSizes[row]) {
                                                break;
                                            }
                                            // An opponent's tile for column col of a row is (owner
                                            // + 1) * 13 + col - rowEndOffsets[row]. States 8, 9
                                            // and 11 all use this same formula, so a change to the
                                            // layout must be made in all three.
                                            int t = (Table.index + 1) * 13 + col - rowEndOffsets[row];
                                            tiles[t].flags &= ~0x10;
                                            tiles[t].flags |= 0x20;
                                            int owner = Table.index;
                                            int card = BoardTile.hands[owner][row][col];
                                            tiles[t].spriteIndex = cardSprites[card];
                                            tiles[t].angleIndex = cardFrames[card];
                                            // Cards sit 16 px apart from the seat's x. Rows after
                                            // the first start 7 px further left.
                                            tiles[t].posX = col * 16 + seatX[owner - 1] - shift;
                                            tiles[t].posY = seatY[owner - 1];
                                            tiles[t].sortKey = (owner + 1) * 13 + col;
                                            col++;
                                        }
                                        if (row != 2) {
                                            // nudge the next row's cards of this seat
                                            int n = 0;
                                            while (true) {
                                                int nextRow = Table.row + 1;
                                                if (n >= rowSizes[nextRow]) {
                                                    break;
                                                }
                                                int owner = Table.index;
                                                int t = (owner + 1) * 13 + n - rowEndOffsets[nextRow];
                                                // Per seat, the next row moves 5 px right (seat 1),
                                                // 5 px down (seat 2) or 5 px left (seat 3). This is
                                                // chosen by owner - 1 from nudgeX and nudgeY.
                                                tiles[t].posX += nudgeX[owner - 1];
                                                tiles[t].posY += nudgeY[owner - 1];
                                                n++;
                                            }
                                        }
                                        int owner = Table.index;
                                        // Each row comparison is zero-sum. Whatever diff[0] one
                                        // side gains, the other side loses, so the totals in
                                        // rowScores for a row always add up to zero.
                                        if (compareHands(0, owner, owner + 1, Table.row, points, compareOut, diff) == 2) {
                                            rowScores[0][Table.row] += diff[0];
                                            rowScores[Table.index][Table.row] -= diff[0];
                                        } else {
                                            rowScores[0][Table.row] -= diff[0];
                                            rowScores[Table.index][Table.row] += diff[0];
                                        }
                                        if (Table.index == 3) {
                                            // the opponents are also compared with each other
                                            for (int first = 1; first < 3; first++) {
                                                for (int second = first + 1; second < 4; second++) {
                                                    if (compareHands(first, second, second + 1, Table.row, points, compareOut, diff) == 2) {
                                                        rowScores[first][Table.row] += diff[0];
                                                        rowScores[second][Table.row] -= diff[0];
                                                    } else {
                                                        rowScores[first][Table.row] -= diff[0];
                                                        rowScores[second][Table.row] += diff[0];
                                                    }
                                                }
                                            }
                                        }
                                        int currentRow = Table.row;
                                        analyzer.analyze(BoardTile.hands[Table.index][currentRow], rowSizes[currentRow],
                                                rowSizes[currentRow], workTable, workValues, 20, workRanks, 0);
                                        int rank = 7;
                                        // Hand ranks are scanned from rankOrder[7] down to
                                        // rankOrder[0]. The first one with a positive count in
                                        // workValues sets the reaction: 0 if none is found,
                                        // otherwise 1 to 8.
                                        while (rank >= 0 && workValues[rankOrder[rank]] <= 0) {
                                            rank--;
                                        }
                                        int reaction = rank < 0 ? 0 : rank + 1;
                                        Table.timer = 0;
                                        state++;
                                        if (judge.scoreOf(Table.index) > 0) {
                                            int speaker = Table.index - 1;
                                            int charId = opponents[speaker];
                                            // Opponent ids above 8 index Texts.characterSlots with
                                            // an offset of 10 instead of 2. This applies only when
                                            // judge.scoreOf for this seat is positive; the other
                                            // branch always subtracts 2.
                                            if (opponents[speaker] > 8) {
                                                base = 10;
                                            }
                                            // Speech time comes from the length of the chosen text
                                            // line, so longer lines stay on screen longer.
                                            balloons[speaker].show(speaker, reaction, character, charId,
                                                    textDuration(Texts.lines[Texts.characterSlots[opponents[speaker] - base]][reaction].length),
                                                    messageWait);
                                        } else {
                                            int speaker = Table.index - 1;
                                            balloons[speaker].show(speaker, reaction, character, opponents[speaker],
                                                    textDuration(Texts.lines[Texts.characterSlots[opponents[speaker] - 2]][reaction].length),
                                                    messageWait);
                                        }
                                        analyzer.result = 1;
                                        break;
                                    }
                                    int row = Table.row;
                                    analyzer.analyze(BoardTile.hands[0][row], rowSizes[row], rowSizes[row], workTable, workValues, 20,
                                            newRanks, 0);
                                    Table.timer = 0;
                                    subState = 1;
                                    // first tile index of each row
                                    int start = (new int[]{0, 3, 8})[Table.row];
                                    // The player's row is raised 10 px and gets a sortKey of t +
                                    // 70, so it is drawn above the other tiles while it is
                                    // compared.
                                    for (int n = 0; n < rowSizes[Table.row]; n++) {
                                        int t = start + n;
                                        tiles[t].flags |= 1;
                                        tiles[t].sortKey = t + 70;
                                        tiles[t].posY -= 10;
                                    }
                                    sound.play(18);
                                    // analyzer.result records 0 if judge.scoreOf(0) is positive,
                                    // or 1 if not. State 11 reads it to choose its branch.
                                    if (judge.scoreOf(0) > 0) {
                                        analyzer.result = 0;
                                        break;
                                    }
                                    analyzer.result = 1;
                                    break;
                                }
                            case 9:
                                {
                                    int step = subState;
                                    if (step != 0) {
                                        // After the balloon closes, the flow waits until
                                        // Table.timer reaches messageWait before moving on.
                                        if (step != 1 || Table.timer < messageWait) {
                                            break;
                                        }
                                        int seat = Table.index;
                                        // Seat 3 is the last opponent. After it, all three
                                        // opponents' row tiles are parked off-screen on the right,
                                        // and their sortKey goes back to the tile index.
                                        if (seat == 3) {
                                            Table.index = 1;
                                            for (int owner = 1; owner < 4; owner++) {
                                                int n = 0;
                                                while (true) {
                                                    int row = Table.row;
                                                    if (n >= rowSizes[row]) {
                                                        break;
                                                    }
                                                    int t = (owner + 1) * 13 + n - rowEndOffsets[row];
                                                    tiles[t].posX = Canvas2D.width;
                                                    tiles[t].posY = 49;
                                                    tiles[t].sortKey = t;
                                                    n++;
                                                }
                                            }
                                            int start = (new int[]{0, 3, 8})[Table.row];
                                            int n = 0;
                                            int row;
                                            while (true) {
                                                row = Table.row;
                                                if (n >= rowSizes[row]) {
                                                    break;
                                                }
                                                int t = start + n;
                                                tiles[t].flags |= 1;
                                                tiles[t].sortKey = t + 70;
                                                // This lowers the player's row by the 10 px it was
                                                // raised in state 8.
                                                tiles[t].posY += 10;
                                                n++;
                                            }
                                            // After row 2, the last row, the scores are tallied
                                            // and the game moves to state 12. Earlier rows pause
                                            // in state 10 and then reveal the next row.
                                            if (row == 2) {
                                                scoreCount = 0;
                                                tallyScores();
                                                specialFlags = 0;
                                                state = 12;
                                                subState = 0;
                                                break;
                                            }
                                            Table.timer = 25;
                                            state = 10;
                                            break;
                                        }
                                        Table.index = seat + 1;
                                        state = 8;
                                        subState = 1;
                                        break;
                                    }
                                    // The next step starts only when the current opponent's
                                    // balloon has closed.
                                    if (balloons[Table.index - 1].active == 0) {
                                        subState = 1;
                                        Table.timer = 0;
                                    }
                                    break;
                                }
                            case 10:
                                // This advances when Table.timer reaches 30. Table.timer was set
                                // to 25 on entry.
                                if (Table.timer == 30) {
                                    state = 8;
                                    subState = 0;
                                    Table.row++;
                                }
                                break;
                            case 11:
                                switch (subState) {
                                    case 1:
                                        {
                                            int[] rowStarts = {0, 3, 8};
                                            if (!isBusy()) {
                                                int start = rowStarts[Table.row];
                                                if (analyzer.result == 0) {
                                                    subState = 1;
                                                    state = 8;
                                                    for (; cardIndex < rowSizes[Table.row]; cardIndex++) {
                                                        int t = start + cardIndex;
                                                        tiles[t].flags |= 1;
                                                        tiles[t].sortKey = t + 70;
                                                    }
                                                } else {
                                                    Table.timer = 26;
                                                    state = 9;
                                                    while (true) {
                                                        int row = Table.row;
                                                        if (cardIndex >= rowSizes[row]) {
                                                            break;
                                                        }
                                                        int t = (Table.index + 1) * 13 + cardIndex - rowEndOffsets[row];
                                                        tiles[t].flags |= 1;
                                                        tiles[t].flags &= ~8;
                                                        cardIndex++;
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    case 2:
                                        {
                                            workTable = null;
                                            workValues = null;
                                            workValues2 = null;
                                            // The display table has room for 20 rows. Scores plus
                                            // group headers must not go beyond that.
                                            workTable = (int[][]) Array.newInstance(intType, 20, 2);
                                            int count = scoreCount;
                                            workValues = new int[count];
                                            workValues2 = new int[count];
                                            int n = 0;
                                            int total;
                                            while (true) {
                                                total = scoreCount;
                                                if (n >= total) {
                                                    break;
                                                }
                                                workValues[n] = scoreList[n][0];
                                                workValues2[n] = n;
                                                n++;
                                            }
                                            // workValues2 starts as the identity permutation
                                            // 0..scoreCount-1 and is sorted along with the group
                                            // ids. scoreList itself is never reordered, only read
                                            // through this index list.
                                            Table.sortByKey(workValues, workValues2, 0, total - 1);
                                            // a group header entry precedes the scores of each seat
                                            int entries = 0;
                                            // This flattens the sorted scores into display rows. A
                                            // row (group id, 0) is a header, written whenever the
                                            // group id changes, and each score is followed by
                                            // (value, 1). Example: groups 2, 0, 2 sort to 0, 2, 2
                                            // and give five rows: header 0, score, header 2,
                                            // score, score.
                                            for (int e = 0; e < scoreCount; e++) {
                                                int[] item = scoreList[workValues2[e]];
                                                if (item[0] != lastGroup) {
                                                    lastGroup = item[0];
                                                    workTable[entries][0] = item[0];
                                                    workTable[entries][1] = 0;
                                                    entries++;
                                                }
                                                workTable[entries][0] = item[1];
                                                workTable[entries][1] = 1;
                                                entries++;
                                            }
                                            resultCursor[0] = 0;
                                            resultCursor[1] = 0;
                                            // resultCursor holds the current display row, the kind
                                            // of that row (0 header, 1 score), and the total
                                            // number of rows built.
                                            resultCursor[2] = entries;
                                            subState = 6;
                                            break;
                                        }
                                    case 3:
                                        applyBonus();
                                        // The same sentinel test as in subState 8 decides whether
                                        // the bonus jingle plays or the flow goes to subState 4.
                                        if (scoreList[scoreCount][0] >= 0) {
                                            subState = 5;
                                            sound.stopAll();
                                            sound.play(7);
                                            break;
                                        }
                                        subState = 4;
                                        break;
                                    case 6:
                                        {
                                            int[] cursor = resultCursor;
                                            cursor[1] = workTable[cursor[0]][1];
                                            // Score rows (kind 1) are skipped. Only header rows
                                            // get a speech or point animation in subState 7.
                                            if (cursor[1] == 1) {
                                                skipResult();
                                                subState = 4;
                                                break;
                                            }
                                            subState = 7;
                                            break;
                                        }
                                    case 7:
                                        {
                                            int[] cursor = resultCursor;
                                            cursor[1] = workTable[cursor[0]][1];
                                            // Group ids above 0 are opponents: seat id - 1 speaks.
                                            // Group 0 is the player and only moves points.
                                            if (workTable[cursor[0]][0] > 0) {
                                                int speaker = workTable[cursor[0]][0] - 1;
                                                int length = voices[Texts.characterSlots[opponents[speaker] - 2]][cursor[1] == 0 ? 1 : base]
                                                        .duration();
                                                if (resultCursor[1] == 0) {
                                                    balloons[speaker].show(speaker, 11, character, opponents[speaker], length, messageWait);
                                                } else {
                                                    balloons[speaker].show(speaker, 12, character, opponents[speaker], length, messageWait);
                                                }
                                            } else {
                                                if (cursor[1] == 0) {
                                                    // A player header adds 6 points for every score
                                                    // entry in group 0. A player score row takes 6 away.
                                                    for (int n = 0; n < scoreCount; n++) {
                                                        if (scoreList[n][0] == 0) {
                                                            points[0] += 6;
                                                        }
                                                    }
                                                } else {
                                                    points[0] -= 6;
                                                }
                                                barLength = 1;
                                            }
                                            subState = 8;
                                            Table.timer = 0;
                                            startWait(30);
                                            break;
                                        }
                                    case 8:
                                        {
                                            int length = barLength += 3;
                                            // The bar grows 3 units per call up to (width - 36) /
                                            // 18. For example, a width of 480 gives 24.
                                            int full = (Canvas2D.width - 36) / 18;
                                            if (length >= full) {
                                                barLength = full;
                                                if (!isBusy()) {
                                                    subState = 6;
                                                    resultCursor[0]++;
                                                    if (resultCursor[0] >= resultCursor[2]) {
                                                        // When every display row has been shown, a
                                                        // non-negative group at scoreList[scoreCount] leads
                                                        // on to the bonus step; otherwise the game ends.
                                                        if (scoreList[scoreCount][0] >= 0) {
                                                            subState = 3;
                                                        } else {
                                                            state = 20;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    case 9:
                                        {
                                            int length = barLength += 3;
                                            int full = (Canvas2D.width - 36) / 18;
                                            if (length >= full) {
                                                barLength = full;
                                                if (!isBusy()) {
                                                    state = 20;
                                                }
                                            }
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                break;
                            case 12:
                                {
                                    int step = subState;
                                    if (step != 0) {
                                        if (step != 1) {
                                            if (step != 5) {
                                                break;
                                            }
                                            int count = scoreCount;
                                            int next = count + 1;
                                            scoreList[next][0] = -1;
                                            int flags = specialFlags;
                                            if ((flags & 0x600) != 0) {
                                                if ((flags & 0x200) != 0) {
                                                    scoreList[next][1] = 36;
                                                }
                                                if ((flags & 0x400) != 0) {
                                                    // If both 0x200 and 0x400 are set, 108 wins because
                                                    // it is written last.
                                                    scoreList[next][1] = 108;
                                                }
                                                // The group id of a special entry is the current
                                                // subState, which is 5 here.
                                                scoreList[next][0] = step;
                                            }
                                            // With no special bit, the entry stays at -1. The
                                            // scores are then listed if there are any; otherwise
                                            // the game ends directly in state 20.
                                            if (scoreList[next][0] < 0) {
                                                if (count > 0) {
                                                    subState = 2;
                                                    state = 11;
                                                    break;
                                                }
                                                state = 20;
                                                break;
                                            }
                                            subState = 10;
                                            state = 11;
                                            // The slide animation starts at the right screen edge.
                                            slideAnim[0][0] = Canvas2D.width;
                                            slideAnim[0][1] = 2;
                                            break;
                                        }
                                        if (!isBusy()) {
                                            subState = 5;
                                        }
                                        break;
                                    }
                                    startWait(5);
                                    subState = 1;
                                    break;
                                }
                            default:
                                switch (current) {
                                    case 14:
                                        {
                                            int[] rowStarts = {0, 3, 8};
                                            int preset = presetRow;
                                            if (preset != -1) {
                                                Table.row = preset;
                                                Table.chooseRow(preset);
                                            }
                                            popup.hidden = 1;
                                            // count the empty slots (99) of the chosen row
                                            Table.index = 0;
                                            int size = rowSizes[Table.row];
                                            for (int n = 0; n < size; n++) {
                                                if (BoardTile.hands[0][Table.row][n] == 99) {
                                                    Table.index++;
                                                }
                                            }
                                            if (subState == 1) {
                                                if (Table.index >= rowSizes[Table.row]) {
                                                    break;
                                                }
                                                int n;
                                                // Taking a row back moves its cards, up to the first
                                                // empty slot, onto the end of the pile, and leaves
                                                // every moved slot empty (99).
                                                for (n = 0; n < rowSizes[Table.row]; n++) {
                                                    int row = Table.row;
                                                    if (BoardTile.hands[0][row][n] == 99) {
                                                        break;
                                                    }
                                                    piles[0][pileSizes[0] + n] = BoardTile.hands[0][row][n];
                                                    BoardTile.hands[0][row][n] = 99;
                                                    this.selected[n] = 0;
                                                }
                                                pileSizes[0] += n;
                                                sortPile(piles, 0);
                                                int m = 0;
                                                while (true) {
                                                    int row = Table.row;
                                                    if (m >= rowSizes[row]) {
                                                        break;
                                                    }
                                                    // The player's placed-row tiles sit 52 after the row
                                                    // starts 0, 3 and 8, past the tiles used for the
                                                    // pile.
                                                    tiles[rowStarts[row] + m + 52].flags = 8;
                                                    m++;
                                                }
                                                // After a take-back no pile card stays selected,
                                                // which matches selectedCount being reset to 0
                                                // below.
                                                for (int t = pileSizes[0] - 1; t >= 0; t--) {
                                                    tiles[t].flags &= ~4;
                                                }
                                                int row = Table.row;
                                                int rowSize = rowSizes[row];
                                                arrangeRows();
                                                state = 1;
                                                subState = 0;
                                                selectedCount = 0;
                                                refreshLayout();
                                                break;
                                            }
                                            // The cards are placed only when the row has at least
                                            // Texts.thresholds[1] empty slots. Otherwise this
                                            // state does nothing and is retried on the next call.
                                            if (Texts.thresholds[1] > Table.index) {
                                                break;
                                            }
                                            state = 5;
                                            for (int n = 0; n < 5; n++) {
                                                popups[n].hidden = 1;
                                            }
                                            int empty = Table.index;
                                            int slot;
                                            if (empty == 0) {
                                                slot = 0;
                                            } else {
                                                // Filled slots are kept packed at the front of the
                                                // row, so the first empty slot is the row size minus
                                                // the empty count. A row with no empty slot is
                                                // refilled from slot 0.
                                                slot = rowSizes[Table.row] - empty;
                                            }
                                            int moved = 0;
                                            // Every selected pile card (flag 4) moves into the
                                            // next row slot in pile order. Its pile slot becomes
                                            // 99 and its selection flag is cleared.
                                            for (int t = 0; t < pileSizes[0]; t++) {
                                                if ((tiles[t].flags & 4) != 0) {
                                                    tiles[t].flags &= ~4;
                                                    int[] hand = BoardTile.hands[0][Table.row];
                                                    hand[slot] = piles[0][t];
                                                    piles[0][t] = 99;
                                                    slot++;
                                                    moved++;
                                                }
                                            }
                                            int n = slot;
                                            int[] sizes;
                                            int row;
                                            while (true) {
                                                sizes = rowSizes;
                                                row = Table.row;
                                                if (n >= sizes[row]) {
                                                    break;
                                                }
                                                BoardTile.hands[0][Table.row][n] = 99;
                                                n++;
                                            }
                                            // Table.index now holds the number of slots still
                                            // empty in the row. State 5 reads it to decide whether
                                            // the arrangement is complete.
                                            Table.index = sizes[row] - slot;
                                            sortPile(piles, 0);
                                            Table.sortHand(BoardTile.hands[0], Table.row, slot);
                                            int rowSize = sizes[Table.row];
                                            arrangeRows();
                                            // The pile size is reduced only after sortPile, so the
                                            // sort still sees the old length, including the slots
                                            // just marked 99.
                                            pileSizes[0] -= moved;
                                            refreshLayout();
                                            break;
                                        }
                                    case 15:
                                        {
                                            int step = subState;
                                            if (step != 0) {
                                                if (step != 1) {
                                                    if (step != 2) {
                                                        if (step == 3) {
                                                            delay = 0;
                                                            int choice = popup.choice;
                                                            if (choice == 1) {
                                                                // Choice 1 gathers and redeals the cards and starts
                                                                // the arrangement again with a 13-card pile.
                                                                collectCards();
                                                                dealHands();
                                                                pileSizes[0] = 13;
                                                                sortPile(piles, 0);
                                                                resetSelection();
                                                                refreshLayout();
                                                                selectedCount = 0;
                                                            } else if (choice == 0) {
                                                                workTable = (int[][]) Array.newInstance(intType, 9, 20);
                                                                workValues = new int[9];
                                                                workTable2 = (int[][]) Array.newInstance(intType, 9, 20);
                                                                workValues2 = new int[9];
                                                                int[] ranks = workRanks = new int[13];
                                                                analyzer.analyze(BoardTile.hands[0][0], rowSizes[0], rowSizes[0], workTable,
                                                                        workValues, workTable[0].length, ranks, 0);
                                                                analyzer.analyze(BoardTile.hands[0][1], rowSizes[1], rowSizes[1], workTable2,
                                                                        workValues2, workTable2[0].length, workRanks, 0);
                                                                // Row 0 (3 cards) is checked against row 1 (5 cards)
                                                                // first. A result of 1 sends the hand to the
                                                                // rejection branch at once, without analysing row 2.
                                                                int order = checkOrder(workTable, workTable2, workValues, workValues2,
                                                                        BoardTile.hands[0][0], BoardTile.hands[0][1], 3, 5);
                                                                if (order != 1) {
                                                                    // This analysis overwrites workTable, which held row
                                                                    // 0. Row 0 is only needed for the first checkOrder,
                                                                    // so it is free again once that comparison returns
                                                                    // anything other than 1.
                                                                    analyzer.analyze(BoardTile.hands[0][2], 5, rowSizes[2], workTable,
                                                                            workValues, workTable[0].length, workRanks, 0);
                                                                    // Argument order is swapped here because workTable
                                                                    // now holds row 2 and workTable2 still holds row 1.
                                                                    // The middle row is passed first, so the comparison
                                                                    // is row 1 against row 2, with sizes 5 and 5.
                                                                    order = checkOrder(workTable2, workTable, workValues2, workValues,
                                                                            BoardTile.hands[0][1], BoardTile.hands[0][2], 5, 5);
                                                                }
                                                                // A result of 1 from either comparison shows message
                                                                // 306 and moves to state 6. State 6 gathers and
                                                                // redeals all cards once Table.pending is 0.
                                                                if (order == 1) {
                                                                    sound.play(20);
                                                                    state = 6;
                                                                    Table.showMessage(306, Canvas2D.width - 72 >> 1,
                                                                            (Canvas2D.height - 100 >> 1) + 10, 20);
                                                                } else {
                                                                    subState = 0;
                                                                    state = 7;
                                                                    comparing = true;
                                                                    specialResult[0] = 0;
                                                                    specialResult[1] = 0;
                                                                    setBanner(1);
                                                                    Table.showMessage(82, Canvas2D.width - 95 >> 1,
                                                                            (Canvas2D.height >> 1) - 21, 120);
                                                                }
                                                            }
                                                        }
                                                    } else if (++delay > 3) {
                                                        // The popup is hidden after a 4-call delay, then the
                                                        // choice is acted on in subState 3.
                                                        delay = 0;
                                                        popup.hidden = 1;
                                                        subState = 3;
                                                    }
                                                } else {
                                                    // Both keys are checked in the same call. If both
                                                    // are pressed, key 10 wins because its assignments
                                                    // come last.
                                                    if (input.isPressed(8)) {
                                                        sound.play(16);
                                                        backPressed = true;
                                                        popup.choice = 0;
                                                        subState = 2;
                                                    }
                                                    if (input.isPressed(10)) {
                                                        sound.play(4);
                                                        okPressed = true;
                                                        popup.choice = 1;
                                                        subState = 2;
                                                    }
                                                }
                                            } else {
                                                popup.hidden = 0;
                                                HandAnalyzer handAnalyzer = analyzer;
                                                int oldX = handAnalyzer.panelX;
                                                // The analysis panel is moved to 62 px from the
                                                // right edge while the popup shows.
                                                handAnalyzer.panelX = Canvas2D.width - 62;
                                                subState = step + 1;
                                                delay = 0;
                                                showPopup();
                                            }
                                            Popup shown = popup;
                                            if (shown.hidden == 0) {
                                                int panelX = analyzer.panelX;
                                                int panelY = analyzer.panelY;
                                            }
                                            break;
                                        }
                                    case 16:
                                        {
                                            int step = subState;
                                            if (step != 0) {
                                                if (step != 1) {
                                                    if (step != 2) {
                                                        if (step != 3) {
                                                            break;
                                                        }
                                                        int choice = popup.choice;
                                                        if (choice == 0) {
                                                            // Choice 0 takes the current row back through state
                                                            // 14's subState 1 after a short wait.
                                                            state = 14;
                                                            subState = 1;
                                                            refreshLayout();
                                                            startWait(5);
                                                            break;
                                                        }
                                                        if (choice == 1) {
                                                            refreshLayout();
                                                            selectedCount = 0;
                                                            presetRow = -1;
                                                            state = 1;
                                                            subState = 0;
                                                            okPressed = true;
                                                        }
                                                        break;
                                                    }
                                                    // Choice 0 waits 4 calls before acting. Choice 1
                                                    // goes on at once.
                                                    if (popup.choice == 0) {
                                                        if (++delay > 3) {
                                                            delay = 0;
                                                            subState = step + 1;
                                                        }
                                                        break;
                                                    }
                                                    subState = step + 1;
                                                    break;
                                                }
                                                // In this popup the mapping is the opposite of state
                                                // 15: key 8 gives choice 1 and key 10 gives choice
                                                // 0.
                                                if (input.isPressed(8)) {
                                                    sound.play(16);
                                                    popup.choice = 1;
                                                    subState = 2;
                                                }
                                                if (input.isPressed(10)) {
                                                    sound.play(4);
                                                    okPressed = true;
                                                    popup.choice = 0;
                                                    subState = 2;
                                                }
                                                break;
                                            }
                                            popup.hidden = 0;
                                            HandAnalyzer handAnalyzer = analyzer;
                                            int oldX = handAnalyzer.panelX;
                                            int width = Canvas2D.width;
                                            subState = step + 1;
                                            delay = 0;
                                            handAnalyzer.panelX = width - 62;
                                            showPopup();
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                break;
                        }
                    } else if (fader.isFinished()) {
                        handler.sendEmptyMessage(99);
                        // The first 52 tiles are reset to flags 8 before the game is left.
                        for (int t = 51; t >= 0; t--) {
                            tiles[t].flags = 8;
                        }
                        // The games-played counter stops at 98.
                        if (++gamesPlayed > 98) {
                            gamesPlayed = 98;
                        }
                        recordResult();
                        leaveGame();
                    }
                } else {
                    // State 20 starts the fade once; state 21 waits for it to finish.
                    fader.begin(6);
                    state = 21;
                }
            } else {
                okPressed = false;
                backPressed = false;
                int flags = analyzer.result;
                // A pile flagged with 0x600 bits by the analysis goes straight to scoring, with no
                // manual arrangement. Entry 0 is set to -1 and entry 1 to group 0.
                if ((flags & 0x600) != 0) {
                    scoreCount = 0;
                    scoreList[0][0] = -1;
                    scoreList[1][0] = 0;
                    specialFlags = flags;
                    state = 11;
                    subState = 11;
                    beginScoring(0);
                } else {
                    if (input.hasEvent(10, 2)) {
                        // The pile is scanned from the last tile down, so the tile drawn on top
                        // wins when cards overlap. Only one tile is toggled per touch.
                        for (int t = pileSizes[0] - 1; t >= 0; t--) {
                            // The touch area is 66 by 92 px from the tile's position.
                            if (input.isTouchInside(tiles[t].posX, tiles[t].posY, tiles[t].posX + 66, tiles[t].posY + 92)) {
                                if ((tiles[t].flags & 4) == 0) {
                                    // At most 5 cards can be selected. A touch on a sixth
                                    // unselected card is ignored.
                                    if (selectedCount >= 5) {
                                        break;
                                    }
                                    sound.play(17);
                                    tiles[t].flags |= 4;
                                    selectedCount++;
                                    break;
                                }
                                sound.play(11);
                                tiles[t].flags &= ~4;
                                selectedCount--;
                                break;
                            }
                        }
                    }
                    if (input.hasEvent(8, 2)) {
                        sound.play(18);
                        placeRow(0);
                    }
                    if (input.hasEvent(9, 2)) {
                        sound.play(18);
                        placeRow(1);
                    }
                    if (input.hasEvent(11, 2)) {
                        sound.play(18);
                        placeRow(2);
                    }
                }
            }
        } else {
            // State 0 analyses the player's whole pile for 5-card combinations. The table has room
            // for 200 results per rank, and all selections are cleared.
            Table.index = 0;
            int rowSize = rowSizes[Table.row];
            workTable = null;
            workValues = null;
            workValues2 = null;
            workRanks = null;
            workTable = (int[][]) Array.newInstance(intType, 9, 200);
            workValues = new int[9];
            workValues2 = new int[1];
            workRanks = new int[13];
            analyzer.reset();
            HandAnalyzer handAnalyzer = analyzer;
            int[][] table = workTable;
            handAnalyzer.result = handAnalyzer.analyze(piles[0], 5, pileSizes[0], table, workValues, table[0].length, workRanks, 0);
            for (int n = 0; n < 13; n++) {
                this.selected[n] = 0;
            }
            // The analyzer's counts is the same array as workValues, not a copy.
            analyzer.counts = workValues;
            selectedCount = 0;
            presetRow = -1;
            state = 1;
            refreshLayout();
            okPressed = false;
            backPressed = false;
        }
    }
}
