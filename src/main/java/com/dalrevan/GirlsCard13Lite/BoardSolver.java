package com.dalrevan.GirlsCard13Lite;

import app.engine.Canvas;
import app.engine.ImageAsset;

/**
 * Hand solver: finds every combination in a set of cards, sorted by hand type. The same object
 * keeps the position and state of the popup panel shown while a hand is confirmed or a row is
 * taken back.
 *
 * Hand types are numbered by rank order 0..7: 0 pair, 1 two pair, 2 three of a kind, 3 straight,
 * 4 flush, 5 full house, 6 four of a kind, 7 straight flush. Type r is stored in group row
 * GameRenderer.handTypeRows[r] and takes GameRenderer.handTypeSizes[r] cards. Row 8 holds the
 * cards whose rank occurs only once.
 */
final class BoardSolver {

    /** Result of the last analysis a caller stored here, plus the display flag 0x800. */
    int flags;
    /** Entries counted per row; callers may replace it with their own array. */
    int[] counts = new int[9];
    /** Panel position: right-hand edge and bottom of the popup's button column. */
    int x;
    int y;
    /** Entry the panel lights up, set by refresh: 0 is the popup's OK button, -1 none. */
    int marked = -1;

    BoardSolver() {
    }

    /**
     * Lists the combinations of cards[0..n-1] (code = suit * 13 + rank, rank 0 is the ace) whose
     * size is at most maxGroup. Candidate k of a type of size s is stored as card indices at
     * groups[row][s * k .. s * k + s - 1], and no more candidates are kept than fit in width.
     * Mode bit 0 also lets pairs and threes be taken out of larger sets of one rank. work needs 13
     * entries and ends up holding the count of each rank.
     *
     * Returns 1 plus the number of hand types found, so 1 means only single cards are left. For
     * a 13-card hand, 0x400 marks a dragon (all thirteen ranks) and 0x200 six pairs or three
     * flushes (suits that split into rows of 3, 5 and 5).
     */
    int analyze(int[] cards, int maxGroup, int n, int[][] groups, int[] counts, int width, int[] work, int mode) {
        int[][] byRank = new int[13][4];
        int[][] bySuit = new int[4][13];
        int[] suitCount = new int[4];
        int[] size = GameRenderer.handTypeSizes;
        int[] row = GameRenderer.handTypeRows;
        boolean split = (mode & 1) != 0;
        int i, j, k, m;

        for (i = 0; i < 13; i++) work[i] = 0;
        for (i = 0; i < 9; i++) counts[i] = 0;
        for (i = 0; i < n; i++) {
            // 99 marks an empty place and is no card.
            if (cards[i] < 0 || cards[i] >= 52) continue;
            int r = cards[i] % 13;
            int s = cards[i] / 13;
            byRank[r][work[r]++] = i;
            bySuit[s][suitCount[s]++] = i;
        }

        // Ranks from the strongest down: ace, king, ..., two.
        int[] order = {0, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
        int[] c = new int[5];

        // 0: pairs
        if (size[0] <= maxGroup) {
            for (i = 0; i < 13; i++) {
                int r = order[i];
                if (work[r] == 2 || (split && work[r] > 2)) {
                    for (j = 0; j < work[r]; j++) {
                        for (k = j + 1; k < work[r]; k++) {
                            c[0] = byRank[r][j]; c[1] = byRank[r][k];
                            store(groups, counts, row[0], size[0], width, c);
                        }
                    }
                }
            }
        }

        // 2: three of a kind
        if (size[2] <= maxGroup) {
            for (i = 0; i < 13; i++) {
                int r = order[i];
                if (work[r] == 3) {
                    c[0] = byRank[r][0]; c[1] = byRank[r][1]; c[2] = byRank[r][2];
                    store(groups, counts, row[2], size[2], width, c);
                } else if (split && work[r] == 4) {
                    // Leaving out card j of the four gives each of its threes once.
                    for (j = 0; j < 4; j++) {
                        for (k = 0, m = 0; k < 4; k++) {
                            if (k != j) c[m++] = byRank[r][k];
                        }
                        store(groups, counts, row[2], size[2], width, c);
                    }
                }
            }
        }

        // 1: two pair, the weaker pair first, so that splitting the group gives the front row the
        // weaker pair
        if (size[1] <= maxGroup) {
            for (i = 0; i < 13; i++) {
                int hi = order[i];
                if (work[hi] < 2 || (!split && work[hi] != 2)) continue;
                for (j = i + 1; j < 13; j++) {
                    int lo = order[j];
                    if (work[lo] < 2 || (!split && work[lo] != 2)) continue;
                    c[0] = byRank[lo][0]; c[1] = byRank[lo][1];
                    c[2] = byRank[hi][0]; c[3] = byRank[hi][1];
                    store(groups, counts, row[1], size[1], width, c);
                }
            }
        }

        // 3: straights and 7: straight flushes, lowest card first. Start 9 is ten to ace, start 0
        // is ace to five.
        if (size[3] <= maxGroup || size[7] <= maxGroup) {
            int[] pick = new int[5];
            for (int start = 9; start >= 0; start--) {
                boolean all = true;
                for (j = 0; j < 5; j++) {
                    if (work[(start + j) % 13] == 0) all = false;
                }
                if (!all) continue;
                if (size[7] <= maxGroup) {
                    for (int s = 0; s < 4; s++) {
                        for (j = 0; j < 5; j++) {
                            int r = (start + j) % 13;
                            c[j] = -1;
                            for (k = 0; k < work[r]; k++) {
                                if (cards[byRank[r][k]] / 13 == s) c[j] = byRank[r][k];
                            }
                            if (c[j] < 0) break;
                        }
                        if (j == 5) store(groups, counts, row[7], size[7], width, c);
                    }
                }
                if (size[3] <= maxGroup) {
                    // Every choice of one card per rank, counted like digits of a number.
                    for (j = 0; j < 5; j++) pick[j] = 0;
                    while (true) {
                        for (j = 0; j < 5; j++) c[j] = byRank[(start + j) % 13][pick[j]];
                        if (!store(groups, counts, row[3], size[3], width, c)) break;
                        for (j = 4; j >= 0; j--) {
                            if (++pick[j] < work[(start + j) % 13]) break;
                            pick[j] = 0;
                        }
                        if (j < 0) break;
                    }
                }
            }
        }

        // 4: flushes, every five cards of one suit
        if (size[4] <= maxGroup) {
            for (int s = 0; s < 4; s++) {
                int cnt = suitCount[s];
                if (cnt < 5) continue;
                int[] p = {0, 1, 2, 3, 4};
                while (true) {
                    for (j = 0; j < 5; j++) c[j] = bySuit[s][p[j]];
                    if (!store(groups, counts, row[4], size[4], width, c)) break;
                    for (j = 4; j >= 0 && p[j] == cnt - 5 + j; j--);
                    if (j < 0) break;
                    p[j]++;
                    for (k = j + 1; k < 5; k++) p[k] = p[k - 1] + 1;
                }
            }
        }

        // 5: full house, the three first
        if (size[5] <= maxGroup) {
            for (i = 0; i < 13; i++) {
                int t = order[i];
                if (work[t] < 3 || (!split && work[t] != 3)) continue;
                for (j = 0; j < 13; j++) {
                    int p = order[j];
                    if (p == t || work[p] < 2 || (!split && work[p] != 2)) continue;
                    c[0] = byRank[t][0]; c[1] = byRank[t][1]; c[2] = byRank[t][2];
                    c[3] = byRank[p][0]; c[4] = byRank[p][1];
                    store(groups, counts, row[5], size[5], width, c);
                }
            }
        }

        // 6: four of a kind with the weakest other card as the fifth, a single card if there is
        // one
        if (size[6] <= maxGroup) {
            for (i = 0; i < 13; i++) {
                int q = order[i];
                if (work[q] != 4) continue;
                int kicker = -1;
                for (j = 12; j >= 0 && kicker < 0; j--) {
                    if (order[j] != q && work[order[j]] == 1) kicker = byRank[order[j]][0];
                }
                for (j = 12; j >= 0 && kicker < 0; j--) {
                    if (order[j] != q && work[order[j]] > 0) kicker = byRank[order[j]][0];
                }
                if (kicker < 0) continue;
                for (j = 0; j < 4; j++) c[j] = byRank[q][j];
                c[4] = kicker;
                store(groups, counts, row[6], size[6], width, c);
            }
        }

        // 8: cards whose rank occurs once, in their order in cards
        for (i = 0; i < n; i++) {
            if (cards[i] < 0 || cards[i] >= 52) continue;
            if (work[cards[i] % 13] == 1 && counts[8] < width) groups[8][counts[8]++] = i;
        }

        int result = 1;
        for (i = 0; i < 8; i++) {
            if (counts[row[i]] > 0) result++;
        }

        if (n == 13) {
            int pairs = 0;
            boolean dragon = true;
            for (i = 0; i < 13; i++) {
                pairs += work[i] >> 1;
                if (work[i] != 1) dragon = false;
            }
            if (dragon) result |= 0x400;
            if (pairs == 6) result |= 0x200;
            // Rows of 3, 5 and 5 each go to one suit; the suit counts must match exactly.
            int[] rows = {3, 5, 5};
            for (i = 0; i < 64; i++) {
                int[] sum = new int[4];
                for (j = 0; j < 3; j++) sum[(i >> (j * 2)) & 3] += rows[j];
                boolean fits = true;
                for (j = 0; j < 4; j++) {
                    if (sum[j] != suitCount[j]) fits = false;
                }
                if (fits) { result |= 0x200; break; }
            }
        }
        return result;
    }

    // Appends one candidate of size s to the given row; false when the row is full
    private static boolean store(int[][] groups, int[] counts, int row, int s, int width, int[] c) {
        int at = counts[row] * s;
        if (at + s > width) return false;
        for (int j = 0; j < s; j++) groups[row][at + j] = c[j];
        counts[row]++;
        return true;
    }

    // Marks the first counted entry for the panel; with 0x800 set (no card placed yet) none
    void refresh() {
        marked = -1;
        if ((flags & 0x800) != 0) return;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) { marked = i; return; }
        }
    }

    void reset() {
        flags = 0;
        counts = new int[9];
        marked = -1;
    }

    /**
     * Draws the popup's two buttons in the places layoutResult gives their touch areas. which 0
     * (confirming the hand): OK at (x - 12, y - 180) for key 8 and BACK at (x - 12, y - 100) for
     * key 10. which 1 (taking a row back): OK at (x - 12, y - 100) for key 10 and BACK at the
     * bottom for key 8. A pressed button (solved for key 10, cancelled for key 8) grows and fades
     * with step; OK uses the lit lower half of its image while it is marked.
     */
    void drawSolution(Canvas canvas, AssetBank res, boolean solved, boolean cancelled, int which, int step) {
        ImageAsset ok = res.loadImage(10);
        ImageAsset back = res.loadImage(84);
        int cx = x - 12;
        int key10Y = y - 100;
        int key8X = which == 0 ? cx : 229;
        int key8Y = which == 0 ? y - 180 : y - 20;
        int okX, okY, backX, backY;
        boolean okPressed, backPressed;
        if (which == 0) {
            okX = key8X; okY = key8Y; okPressed = cancelled;
            backX = cx; backY = key10Y; backPressed = solved;
        } else {
            okX = cx; okY = key10Y; okPressed = solved;
            backX = key8X; backY = key8Y; backPressed = cancelled;
        }

        int w = ok.getWidth();
        int h = ok.getHeight() >> 1;
        int sy = marked == 0 ? h : 0;
        float scale = 1.0F + 0.2F * step;
        if (okPressed) {
            DrawHelper.fadeAlpha(step, 80, 255, canvas);
            canvas.drawRegionScaled(ok, 0, sy, w, h, okX - (w >> 1), okY - (h >> 1), scale, scale);
            canvas.setAlpha(255);
        } else {
            canvas.drawRegion(ok, 0, sy, w, h, okX - (w >> 1), okY - (h >> 1));
        }

        int bx = backX - (back.getWidth() >> 1);
        int by = backY - (back.getHeight() >> 1);
        if (backPressed) {
            DrawHelper.fadeAlpha(step, 80, 255, canvas);
            canvas.drawImageScaled(back, bx, by, scale, scale);
            canvas.setAlpha(255);
        } else {
            canvas.drawImage(back, bx, by);
        }
    }
}
