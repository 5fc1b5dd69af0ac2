package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertTrue;

import java.util.function.UnaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndingTest {

    @Test
    public void twoWonLevelsLeadToTheEndingTheFinalBoardAndTheTitle() {
        // level 1 won: level 2's intro, its text and values, "no" to saving, and its deal
        final String out = StartExample.run(StoryRoundTest.TO_PLAY, hands(new int[] {1, 2},
                "frames 2000\nprint nextState subState levelIndex opponentIds levelResults\nframes 100\ntap 390 290\nframes 100\n"
                        + "tap 405 297\nframes 60\ntap 64 297\nframes 60\ntap 64 297\nframes 100\nprint turnFlag hands\n",
                "frames 100\nprint nextState\n".repeat(25)
                        + "print subState stageIndex difficulty levelResults\ntap 90 290\nframes 100\nprint nextState canContinue\n"));
        assertTrue(out, out.contains("nextState=11\nsubState=1\nlevelIndex=1\nopponentIds=[5, 6, 7]\nlevelResults=["));
        // level 2 won: the ending's credits, then the final board of both levels, whose tap goes to the title
        assertTrue(out, out.contains("nextState=13\n"));
        final int[] levels = StoryRoundTest.numbers(out, "difficulty=0\nlevelResults=");
        assertTrue(out, levels[0] > 0 && levels[1] > 0 && levels[2] == 0);
        assertTrue(out, out.contains("subState=14\nstageIndex=20\ndifficulty=0\n"));
        assertTrue(out, out.endsWith("nextState=5\ncanContinue=true\nfinished: running\n"));
    }

    /**
     * For each dealt hand in turn: sets the seat's points to -1000 (a seat about to run out of
     * money), arranges and confirms the hand by taps, then runs that hand's after.
     */
    static UnaryOperator<String> hands(final int[] seats, final String... after) {
        final int[] done = {0};
        return seen -> {
            if (done[0] == seats.length || seen.split("\nhands=").length - 1 == done[0]) {
                return null;
            }
            GameRenderer.money[seats[done[0]]] = -1000;
            final String last = seen.substring(seen.lastIndexOf("turnFlag="));
            final String taps = StoryRoundTest.arrange(last);
            return (last.startsWith("turnFlag=1\n") ? taps.substring(0, taps.indexOf("frames 2000")) : "")
                    + after[done[0]++];
        };
    }
}
