package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialScoreTest {

    static final String RESULT = "frames 600\nprint subState totalScores money\n";

    @Test
    public void aSpecialHandAndSweepsArePaidByTheOtherSeats() {
        final String out = StartExample.run(StoryRoundTest.TO_PLAY, seen -> {
            final GameRenderer game = GirlsCard13Lite.instance.renderer;
            if (!seen.contains("totalScores=")) {
                // the player is dealt a dragon (all thirteen ranks) and the pile is analysed again
                for (int card = 0, other = 13; card < 52; card++) {
                    final boolean dragon = card / 13 == card % 13 % 4;
                    game.hands[dragon ? 0 : other / 13][dragon ? card % 13 : other++ % 13] = card;
                }
                GameRenderer.turnFlag = 0;
                return RESULT + "tap 64 297\nframes 60\ntap 64 297\nframes 100\nprint subState turnFlag\n";
            }
            if (seen.indexOf("totalScores=") == seen.lastIndexOf("totalScores=")) {
                // next round, scored as findSweepWinner leaves it: seat 2 sweeps the three others (a home run)
                game.scoreCount = 3;
                game.scoreList = new int[][] {{2, 0}, {2, 1}, {2, 3}, {2, 0}, {0, 0}};
                GameRenderer.turnFlag = 11;
                GameRenderer.stageIndex = 2;
                return RESULT;
            }
            return null;
        });
        // the dragon's 108 are paid a third by each other seat; then 6 a sweep and 6 from each for the home run
        assertTrue(out, out.contains("subState=10\ntotalScores=[108, -36, -36, -36]\nmoney=[2080, 640, 640, 640]\n"));
        assertTrue(out, out.contains("subState=10\ntotalScores=[-12, -12, 36, -12]\nmoney=[1960, 520, 1000, 520]\n"));
    }
}
