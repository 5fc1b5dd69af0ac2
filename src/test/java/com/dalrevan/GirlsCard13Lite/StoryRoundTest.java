package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoryRoundTest {

    /** Title's new game, two story texts, the level's values, "no" to saving, then key 10 skips the deal. */
    static final String TO_PLAY = "frames 300\ntap 390 50\nframes 300\ntap 390 290\nframes 100\ntap 390 290\n"
            + "frames 100\ntap 405 297\nframes 60\ntap 64 297\nframes 60\ntap 64 297\nframes 100\nprint turnFlag hands\n";

    @Test
    public void aRoundIsDealtArrangedByTapsCheckedAndScored() {
        final String out = StartExample.run(TO_PLAY, seen -> seen.contains("totalScores=") ? null : arrange(seen));
        assertEquals(out, 52, Arrays.stream(numbers(out, "hands=")).distinct().filter(c -> c < 52).count());
        // the player's wrong order is refused (6), the right one is compared (7), unless the deal was a special hand
        assertTrue(out, out.contains("turnFlag=11\nhands=") || out.contains("turnFlag=6\n") && out.contains("turnFlag=7\n"));
        assertTrue(out, out.contains("nextState=11\nsubState=10\nturnFlag=1\n"));
        final int[] total = numbers(out, "totalScores=");
        final int[] rows = numbers(out, "rowScores=");
        final int[] money = numbers(out, "money=");
        // rows and sweeps are zero-sum; a sweep moves 6 points
        assertEquals(out, 0, total[0] + total[1] + total[2] + total[3]);
        assertEquals(out, 0, (total[0] - rows[0] - rows[1] - rows[2]) % 6);
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(out, 1000 + 10 * total[seat], money[seat]);
        }
        // "no" to saving deals the next round and play starts
        assertTrue(out, out.contains("nextState=12\nsubState=7\n"));
    }

    /** Taps a wrong order (the middle row stronger than the back) and then a right one, confirming each. */
    static String arrange(final String seen) {
        final List<Integer> pile = new ArrayList<>();
        for (int card : numbers(seen, "turnFlag=1\nhands=[[")) {
            pile.add(card);
        }
        final StringBuilder script = new StringBuilder();
        final int[][] rows = pile.size() == 0 ? new int[0][] : legalRows(pile.subList(0, 13));
        for (int[] order : rows.length == 0 ? new int[0][] : new int[][] {{0, 2, 1}, {0, 1, 2}}) {
            final List<Integer> left = new ArrayList<>(pile.subList(0, 13));
            for (int row = 0; row < 3; row++) {
                for (int card : rows[order[row]]) {
                    script.append("tap ").append(33 * left.indexOf(card) + 5).append(" 260\nframes 2\n");
                }
                script.append(new String[] {"tap 244 99", "tap 181 179", "tap 331 179"}[row]).append("\nframes 10\n");
                for (int card : rows[order[row]]) {
                    left.remove(Integer.valueOf(card));
                }
            }
            script.append("tap 406 120\nframes 20\nprint turnFlag\nframes 60\n");
        }
        return script.append("frames 2000\nprint nextState subState turnFlag totalScores rowScores money\n"
                + "tap 64 297\nframes 60\ntap 64 297\nframes 100\nprint nextState subState\n").toString();
    }

    /** The numbers printed after the first occurrence of name, up to the end of its line. */
    static int[] numbers(final String out, final String name) {
        final int at = out.indexOf(name);
        if (at < 0) {
            return new int[0];
        }
        final String line = out.substring(at + name.length(), out.indexOf('\n', at + name.length()));
        return Arrays.stream(line.replaceAll("[^-0-9]+", " ").trim().split(" ")).mapToInt(Integer::parseInt).toArray();
    }

    /** Front, middle and back rows, each weaker than the next by hand kind or by the rank of its top group. */
    static int[][] legalRows(final List<Integer> cards) {
        for (int back = 0; back < 1 << 13; back++) {
            for (int middle = 0; middle < 1 << 13; middle++) {
                if (Integer.bitCount(back) == 5 && Integer.bitCount(middle) == 5 && (back & middle) == 0) {
                    final int[][] rows = {pick(cards, ~(back | middle)), pick(cards, middle), pick(cards, back)};
                    if (strength(rows[0]) < strength(rows[1]) && strength(rows[1]) < strength(rows[2])) {
                        return rows;
                    }
                }
            }
        }
        throw new AssertionError("no legal rows for " + cards);
    }

    static int[] pick(final List<Integer> cards, final int mask) {
        return cards.stream().filter(c -> (mask >> cards.indexOf(c) & 1) != 0).mapToInt(Integer::intValue).toArray();
    }

    /** Hand kind (0 high card .. 8 straight flush) times 16 plus the rank of its top group, the ace 14. */
    static int strength(final int[] row) {
        final int[] count = new int[15];
        int suits = 0;
        for (int card : row) {
            count[card % 13 == 0 ? 14 : card % 13 + 1]++;
            suits |= 1 << card / 13;
        }
        int top = 0;
        int most = 0;
        int pairs = 0;
        int run = 0;
        int straight = row.length == 5 && count[14] + count[2] + count[3] + count[4] + count[5] == 5 ? 5 : 0;
        for (int rank = 14; rank >= 2; rank--) {
            if (count[rank] > most) {
                most = count[rank];
                top = rank;
            }
            pairs += count[rank] == 2 ? 1 : 0;
            run = count[rank] > 0 ? run + 1 : 0;
            straight = run == 5 ? rank + 4 : straight;
        }
        straight = most == 1 ? straight : 0;
        final boolean flush = row.length == 5 && Integer.bitCount(suits) == 1;
        final int kind = straight > 0 && flush ? 8 : most == 4 ? 7 : most == 3 && pairs == 1 ? 6 : flush ? 5
                : straight > 0 ? 4 : most == 3 ? 3 : pairs == 2 ? 2 : pairs;
        return kind * 16 + (straight > 0 ? straight : top);
    }
}
