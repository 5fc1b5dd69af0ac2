/*
 * Plays one story hand with EndingTest.hands setting seat 0, the player, to -1000 money, then
 * follows the loss path. After the hand, the level board shows (subState 14, stageIndex 20). Its
 * tap leads to the lost dialog (subState 12, dialogType 0), and that tap returns to the title with
 * continue on.
 */
package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LostMatchTest {

    @Test
    public void aPlayerOutOfMoneySeesTheBoardThenTheLostDialogWhoseTapGoesToTheTitle() {
        final String out = StartExample.run(StoryRoundTest.TO_PLAY, EndingTest.hands(new int[] {0},
                "frames 2000\nprint nextState subState stageIndex difficulty levelResults\ntap 90 290\nframes 100\n"
                        + "print nextState subState stageIndex dialogType levelResults\ntap 240 160\nframes 60\n"
                        + "print nextState canContinue\n"));
        // the board of the levels so far (the current one marked), its tap, then "player crushed"
        assertTrue(out, out.contains("nextState=11\nsubState=14\nstageIndex=20\ndifficulty=1\nlevelResults=[0, "));
        // levelResults now opens with a negative value.
        assertTrue(out, out.contains("nextState=11\nsubState=12\nstageIndex=2\ndialogType=0\nlevelResults=[-"));
        assertTrue(out, out.endsWith("nextState=5\ncanContinue=true\nfinished: running\n"));
    }
}
