package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeMatchTest {

    /** Two taps on a picker slot: the first focuses it, the second picks or unpicks its opponent. */
    static String twice(final String xy) {
        return "tap " + xy + "\nframes 3\ntap " + xy + "\nframes 3\n";
    }

    @Test
    public void threePickedOpponentsAndTheChosenValuesMakeTheMatch() {
        // the title's free-match entry; opponent 7 picked and unpicked, 5, 6 and 2 picked, a fourth (8) refused
        final String pick = "frames 300\ntap 390 100\nframes 2\ntap 390 100\nframes 30\n" + twice("167 187")
                + twice("297 87") + twice("167 187") + twice("87 187") + twice("57 87") + twice("247 187")
                + "print opponentIds\n"
                // clear, then 5, 6 and 8; go
                + "tap 400 285\nframes 30\nprint opponentIds\n" + twice("297 87") + twice("87 187") + twice("247 187")
                + "tap 281 285\nframes 60\n"
                // start money +100 twice, value of a point -10 (refused at 10), +10 twice, money -100; confirm
                + "tap 65 90\nframes 10\ntap 65 90\nframes 10\ntap 245 165\nframes 10\ntap 65 165\nframes 10\n"
                + "tap 65 165\nframes 10\ntap 245 90\nframes 10\nprint stakes\ntap 405 297\nframes 60\n"
                + "print opponentIds money\n"
                // "no" to saving, then the deal as in the story game
                + "tap 64 297\nframes 60\ntap 64 297\nframes 100\nprint turnFlag hands\n";
        final String out = StartExample.run(pick,
                seen -> seen.contains("totalScores=") ? null : StoryRoundTest.arrange(seen) + "print opponentIds\n");
        assertTrue(out, out.contains("opponentIds=[5, 6, 2]\n> tap 400 285\n> frames 30\n> print opponentIds\n"
                + "opponentIds=[-1, -1, -1]\n"));
        assertTrue(out, out.contains("stakes=ResultData{first=1100, second=30}\n"));
        assertTrue(out, out.contains("opponentIds=[5, 6, 8]\nmoney=[1100, 1100, 1100, 1100]\n"));
        // the round is scored at 30 a point on the 1100 start money, and the next deal has the same opponents
        final int[] total = StoryRoundTest.numbers(out, "totalScores=");
        final int[] money = StoryRoundTest.numbers(out.substring(out.indexOf("totalScores=")), "money=");
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(out, 1100 + 30 * total[seat], money[seat]);
        }
        assertTrue(out, out.contains("nextState=12\nsubState=7\n> print opponentIds\nopponentIds=[5, 6, 8]\n"));
    }
}
