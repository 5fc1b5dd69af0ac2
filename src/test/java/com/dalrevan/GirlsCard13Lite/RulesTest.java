/*
 * Calls the renderer's rule methods directly: hand ranking and the row-order check, pairwise row
 * scoring, sweeps, the computer's arrangement of dealt hands, the shuffle, an opponent figure's
 * script and the save round trip. Cards are written as text and turned by row() into codes in game
 * row order. Much of this state is static, so each test sets the statics it reads before calling
 * the method it checks.
 */
package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the story game rests on, called on a renderer started by the start example. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private GameRenderer game;

    @Before
    public void start() {
        // An empty script only starts the activity and its surface; the renderer is then read from
        // the static instance.
        StartExample.run("");
        game = GirlsCard13Lite.instance.renderer;
    }

    // "As Kh 9d": rank A23456789TJQK, suit shdc; code = suit * 13 + rank, put in the order the game keeps a row in
    private static int[] row(String cards) {
        // Three names fill the three-card array; any other count goes into a five-card array.
        // Example: Kh is suit h at 1 and rank K at 12, so 1 * 13 + 12 = 25.
        String[] names = cards.split(" ");
        int[][] rows = {new int[3], new int[5], new int[5]};
        int r = names.length == 3 ? 0 : 1;
        for (int i = 0; i < names.length; i++) {
            rows[r][i] = "shdc".indexOf(names[i].charAt(1)) * 13 + "A23456789TJQK".indexOf(names[i].charAt(0));
        }
        // scoreHand gets the whole rows array and the row index, and the row is read back from
        // rows afterwards, so whatever order it leaves is what is returned.
        CardHelper.scoreHand(rows, r, 0);
        return rows[r];
    }

    private int order(String front, String back) {
        return order(row(front), front.split(" ").length, row(back));
    }

    // compareHands on two rows as the play machine calls it for the order check: 1 = first row stronger
    private int order(int[] a, int size, int[] b) {
        int[][] ga = new int[9][20], gb = new int[9][20];
        int[] ca = new int[9], cb = new int[9];
        // Each side gets fresh buffers; the first row is analysed at its own size, 3 or 5, and the
        // second always at 5.
        GameRenderer.solver.analyze(a, size, size, ga, ca, 20, new int[13], 0);
        GameRenderer.solver.analyze(b, 5, 5, gb, cb, 20, new int[13], 0);
        return game.compareHands(ga, gb, ca, cb, a, b, size, 5);
    }

    /**
     * Each pair is checked both ways: compareCards gives 1 when its first row is stronger and 2
     * when the second is, reading size cards of each.
     */
    @Test
    public void ranking() {
        // Three-card rows rank trips, pairs, then high cards; among five cards, 2-6 beats the A-5
        // straight, which still beats trips, and equal groups fall to kickers.
        String[][] table = {
            // stronger first
            {"7s 7h 7d", "Ks Kh 2d"}, {"As Ah 2d", "Ks Kh Qd"}, {"2s 2h 3d", "As Kh Qd"},
            {"As 3h 2d", "Ks Qh Jd"}, {"Ks Qh 5d", "Ks Qh 4d"},
            {"5h 6h 7h 8h 9h", "Ks Kh Kd Kc 2s"}, {"3s 3h 3d 3c 2s", "As Ah Ad Kc Ks"},
            {"2s 2h 2d 3c 3s", "Ah Kh 9h 5h 3h"}, {"Ah Kh 9h 5h 3h", "Ts Jh Qd Kc As"},
            {"3h 5h 7h 9h Jh", "Ts Jh Qd Kc As"}, {"Ts Jh Qd Kc As", "9s Th Jd Qc Ks"},
            {"2s 3h 4d 5c 6s", "As 2h 3d 4c 5s"}, {"As 2h 3d 4c 5s", "7s 7h 7d Kc Qs"},
            {"4s 4h 4d 2c 3s", "As Ah Kd Kc Qs"}, {"As Ah 2d 2c 3s", "Ks Kh Qd Qc Js"},
            {"Ks Kh Qd Qc Js", "Kd Kc 3d 3c 2s"}, {"3s 3h 2d 2c 4s", "As Ah Kd Qc Js"},
            {"Ah Qh 9h 5h 3h", "Ks Qs Js 9s 7s"}, {"As 9h 7d 5c 3s", "Ks Qh Jd 9c 7s"},
            {"Ks Qh Jd 9c 8s", "Ks Qh Jd 9c 7s"}, {"2s 2h 5d 6c 7s", "As Kh Qd Jc 9s"},
            {"Th Jh Qh Kh Ah", "9s Ts Js Qs Ks"}, {"As Ah Ad Ac 2s", "Ks Kh Kd Kc Qs"},
            {"As Ah Ad 2c 2s", "Ks Kh Kd Qc Qh"}, {"As Ah Ad 3c 4s", "Ks Kh Kd Qc Js"},
            {"As Ah Ad", "Ks Kh Kd"},
        };
        for (String[] pair : table) {
            int size = pair[0].split(" ").length;
            assertEquals(pair[0] + " > " + pair[1], 1, game.compareCards(row(pair[0]), row(pair[1]), size));
            assertEquals(pair[1] + " < " + pair[0], 2, game.compareCards(row(pair[1]), row(pair[0]), size));
        }
        assertEquals(0, game.compareCards(row("Ks Qh 5d"), row("Kh Qd 5c"), 3));
        assertEquals(0, game.compareCards(row("Ks Qh Jd 9c 8s"), row("Kh Qd Jc 9s 8h"), 5));
    }

    /**
     * compareHands sets a front against a middle row: 1 when the front is stronger, the order the
     * arrangement test rejects; 2 when the middle is; 0 when equal.
     */
    @Test
    public void orderCheck() {
        // 5s 9h Kd against 2s 3h 5d 9c Kh gives 0: the three high cards K 9 5 match, and the
        // middle's lower 3 and 2 do not count.
        String[][] table = {
            // front, middle, compareHands result
            {"Ks Kh 2d", "5s 5h 9d Jc Qs", "1"}, {"As Kh Qd", "As 2h 3d 4c 6s", "1"},
            {"7s 7h 7d", "2s 2h 3d 3c Qs", "1"}, {"As Ah 2d", "2s 2h 3d 3c Qs", "2"},
            {"Ks Qh 2d", "3s 3h 5d 6c 8s", "2"}, {"5s 9h Kd", "2s 3h 5d 9c Kh", "0"},
            {"Ks Kh Kd", "2h 4h 6h 8h Th", "2"}, {"As Ah Ad", "Ks Kh Kd 2c 3s", "1"},
        };
        for (String[] t : table) {
            assertEquals(t[0] + " / " + t[1], Integer.parseInt(t[2]), order(t[0], t[1]));
        }
        assertEquals(1, order("2h 4h 6h 8h Th", "Ts Jh Qd Kc As"));
        assertEquals(2, order("Ts Jh Qd Kc As", "2h 4h 6h 8h Th"));
    }

    private static void seat(int seat, String front, String middle, String back) {
        BoardTile.seatRows[seat] = new int[][] {row(front), row(middle), row(back)};
    }

    /**
     * Three calls per row, starting at seats 0, 1 and 2, score every pair of the four seats, each
     * win adding to one seat what it takes from the other, so every row sums to 0.
     */
    @Test
    public void rowScoresAreZeroSumWithBonuses() {
        // front: trips win +4 from each; a tie moves nothing; a plain win is +1
        seat(0, "7s 7h 7d", "2s 2h 2d 3c 3s", "2s 2h 2d 3c 3s");
        seat(1, "Ks Kh 2d", "4s 4h 4d 4c 5s", "4s 4h 4d 4c 5s");
        seat(2, "Kd Kc 2h", "5h 6h 7h 8h 9h", "5h 6h 7h 8h 9h");
        seat(3, "As Qh 3d", "As Ah Kd Qc Js", "As Ah Kd Qc Js");
        // middle: full house +2, four of a kind +5, straight flush +6; back: full house only +1
        String[] expected = {"[12, -3, -3, -6]", "[-9, 4, 18, -13]", "[-10, 4, 18, -12]"};
        // Row 0 traced: seat 0's trips take 4 from each (+12); seats 1 and 2 tie and each beats
        // seat 3's ace high by 1, so they end at -4 + 1 = -3 and seat 3 at -4 - 2 = -6. In the
        // back, seat 0's full house earns only +1 from seat 3, so it ends at -10 where the middle
        // gave -9.
        for (int r = 0; r < 3; r++) {
            int[] scores = new int[4];
            CardHelper.freeSlot = r;
            for (int s = 0; s < 3; s++) {
                game.resolveCardPairs(s, s + 1, 4, r, scores, new int[2], new int[1]);
            }
            assertEquals("row " + r, expected[r], Arrays.toString(scores));
        }
    }

    @Test
    public void sweeps() {
        // Seat 0 beats every other seat in all three rows, and seat 1 does the same to seats 2 and
        // 3; seat 3 takes the middle from seat 2, so that pair is no sweep. This makes five
        // sweeps, and seat 0 is returned for sweeping everyone.
        seat(0, "As Ah Ad", "2c 3c 4c 5c 6c", "Ks Kh Kd Kc Qs");
        seat(1, "Ks Kh Kd", "7s 7h 7d 7c 2s", "Ts Th Td Tc 3s");
        seat(2, "Qs Qh 2d", "2s 2h 3d 3c 4s", "5s 5h 5d 6c 6s");
        seat(3, "Js Jh 3d", "8s 8h 9d 9c Ts", "4s 4h 4d 8c 8d");
        game.scoreCount = 0;
        assertEquals(0, game.findSweepWinner());
        assertEquals(5, game.scoreCount);
        // seat 1 takes the front row from seat 0: four sweeps, no winner
        int[] front = BoardTile.seatRows[0][0];
        BoardTile.seatRows[0][0] = BoardTile.seatRows[1][0];
        BoardTile.seatRows[1][0] = front;
        game.scoreCount = 0;
        assertEquals(-1, game.findSweepWinner());
        assertEquals(4, game.scoreCount);
    }

    @Test
    public void computerArrangesALegalOrder() {
        Random random = new Random(13);
        int[] deck = new int[52];
        for (int i = 0; i < 52; i++) deck[i] = i;
        game.workValues = new int[9];
        game.workRanks = new int[13];
        // opponent id 2 reads row 0 of the weights; a weight of 100 always takes the solver's other mode
        GameRenderer.opponentIds = new int[] {2, 2, 2};
        CardDefs.pointTable = new int[][] {{0, 0, 0}};
        for (int deal = 0; deal < 200; deal++) {
            for (int i = 51; i > 0; i--) {
                int j = random.nextInt(i + 1), t = deck[i];
                deck[i] = deck[j];
                deck[j] = t;
            }
            // This gives 0 on even deals and 100 on odd ones, so each weight arranges 100 deals.
            CardDefs.pointTable[0][1] = deal % 2 * 100;
            for (int seat = 1; seat < 4; seat++) {
                game.hands[seat] = Arrays.copyOfRange(deck, seat * 13, seat * 13 + 13);
                game.handSize[seat] = 13;
                game.spriteY[1] = 0;
                game.arrangeHand(seat);
                if (game.spriteY[1] > 0) {
                    continue; // a special hand (dragon, six pairs, three flushes) is not arranged
                }
                int[][] rows = BoardTile.seatRows[seat];
                int[] placed = new int[13];
                for (int r = 0, n = 0; r < 3; r++) {
                    CardHelper.scoreHand(rows, r, 0);
                    for (int k = 0; k < GameRenderer.rowLengths[r]; k++) placed[n++] = rows[r][k];
                }
                int[] dealt = Arrays.copyOfRange(deck, seat * 13, seat * 13 + 13);
                Arrays.sort(dealt);
                Arrays.sort(placed);
                String where = "deal " + deal + " seat " + seat + ": " + Arrays.deepToString(rows);
                assertEquals(where, Arrays.toString(dealt), Arrays.toString(placed));
                // Legal means the front does not beat the middle and the middle does not beat the
                // back; ties (0) pass.
                assertTrue(where, order(rows[0], 3, rows[1]) != 1 && order(rows[1], 5, rows[2]) != 1);
            }
        }
    }

    @Test
    public void computerKeepsTheSplitWithTheMostGroups() {
        // a weight of 100 always takes the solver's other mode, which keeps a split with the most groups
        GameRenderer.opponentIds = new int[] {2, 2, 2};
        CardDefs.pointTable = new int[][] {{0, 100, 0}};
        // By row()'s codes, the hand is Td Tc, 3h 3c, 7s 7c, Jh Jd Jc and Ah 4c 5d 6s, so a 3-to-7
        // straight was also possible; this mode keeps the pairs instead.
        game.hands[1] = new int[] {35, 41, 6, 45, 5, 15, 48, 23, 13, 49, 42, 30, 36};
        game.handSize[1] = 13;
        game.spriteY[1] = 0;
        game.arrangeHand(1);
        // Dividing strength by 16 leaves a category number, here 1, 2 and 3; only the first three
        // front cards are scored.
        int[][] rows = BoardTile.seatRows[1];
        // a pair of tens, two pairs (threes and sevens), three jacks
        assertEquals(Arrays.deepToString(rows), "[1, 2, 3]", Arrays.toString(new int[] {StoryRoundTest.strength(Arrays.copyOf(rows[0], 3)) / 16,
                StoryRoundTest.strength(rows[1]) / 16, StoryRoundTest.strength(rows[2]) / 16}));
    }

    @Test
    public void everyCardCanStayInPlaceInTheShuffle() {
        int[] deck = new int[52];
        boolean stayed = false;
        // The loop stops at the first shuffle that leaves some entry equal to its index; 40
        // shuffles without one fail the test.
        for (int deal = 0; deal < 40 && !stayed; deal++) {
            CardHelper.shuffleDeck(deck);
            for (int i = 0; i < 52; i++) stayed |= deck[i] == i;
        }
        assertTrue(stayed);
    }

    @Test
    public void anOpponentsFigureIsResetOnceAndThenAnimates() {
        CardSlot.initSlots(GameRenderer.cardSlots, GameRenderer.opponentIds);
        CardSlot slot = GameRenderer.cardSlots[0];
        // The first update does the one-time reset; a script set afterwards must survive the
        // second update.
        slot.update();
        // the figure's script switches, as its command 0x70 does
        slot.decoder.script = 3;
        slot.update();
        assertEquals(3, slot.decoder.script);
    }

    @Test
    public void saveIsReadBack() throws Exception {
        int[] ints = new int[45];
        // Distinct values 7, 1007, 2007 and so on make any value read back into the wrong field
        // fail the string match.
        for (int i = 0; i < ints.length; i++) ints[i] = 1000 * i + 7;
        GameRenderer.opponentIds = Arrays.copyOfRange(ints, 0, 3);
        GameRenderer.money = Arrays.copyOfRange(ints, 3, 7);
        for (int i = 0; i < 15; i++) GameRenderer.cardCounts3[i] = new int[] {ints[7 + i], ints[22 + i]};
        game.stakes.first = 37;
        game.stakes.second = 38;
        GameRenderer.levelIndex = 3;
        GameRenderer.attemptCount = 2;
        GameRenderer.bonusCounter = 99;
        GameRenderer.cardCounts2 = Arrays.copyOfRange(ints, 37, 41);
        for (int i = 0; i < GameRenderer.levelResults.length; i++) GameRenderer.levelResults[i] = i % 3;
        String saved = fields();
        game.loadSave = false;
        GameRenderer.freeMatch = false;
        GameRenderer.turnFlag = 1;
        // A press recorded on input 8, with loadSave and freeMatch off and turnFlag 1, is the
        // state in which updateSaveMenu is expected to have written glc13save.
        GameRenderer.inputController.pressCount[8] = 1;
        GameRenderer.inputController.state[8] = 1;
        game.updateSaveMenu();
        byte[] file = Files.readAllBytes(new File(GirlsCard13Lite.instance.getFilesDir(), "glc13save").toPath());
        assertEquals(271, file.length);
        assertEquals(40, file[0]);

        // Each saved field is zeroed, so fields() matches the snapshot again only if initGame,
        // with loadSave on, reads every value back.
        GameRenderer.opponentIds = new int[3];
        GameRenderer.money = new int[4];
        GameRenderer.cardCounts3 = new int[15][2];
        game.stakes.first = game.stakes.second = 0;
        GameRenderer.levelIndex = GameRenderer.attemptCount = GameRenderer.bonusCounter = 0;
        GameRenderer.cardCounts2 = new int[4];
        GameRenderer.levelResults = new int[GameRenderer.levelResults.length];
        game.loadSave = true;
        game.initGame();
        assertEquals(saved, fields());
    }

    /**
     * Joins every saved value into one string, so one assertEquals compares the whole save and
     * prints both versions when they differ.
     */
    private String fields() {
        return Arrays.toString(GameRenderer.opponentIds) + Arrays.toString(GameRenderer.money)
                + Arrays.deepToString(GameRenderer.cardCounts3) + game.stakes.first + "," + game.stakes.second
                + "," + GameRenderer.levelIndex + "," + GameRenderer.attemptCount + "," + GameRenderer.bonusCounter
                + "," + GameRenderer.freeMatch + Arrays.toString(GameRenderer.cardCounts2) + Arrays.toString(GameRenderer.levelResults);
    }
}
