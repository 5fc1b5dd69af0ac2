package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContinueTest {

    /** The title menu's continue entry: a first tap moves the cursor there, a second one picks it. */
    static final String CONTINUE = "frames 300\ntap 390 150\nframes 5\ntap 390 150\nframes 100\n";

    @Test
    public void continueSaysThereIsNoSaveThenResumesASavedGame() {
        // no save: the message box (turnFlag 4), then the title again, where a new game starts and is saved
        final String first = StartExample.run(CONTINUE + "print turnFlag\nframes 200\nprint canContinue\n"
                + "tap 390 50\nframes 300\ntap 390 290\nframes 100\ntap 390 290\nframes 100\ntap 405 297\nframes 60\n"
                + "print turnFlag\ntap 418 297\nframes 30\nfiles\nprint saveBuffer\n");
        assertTrue(first, first.contains("turnFlag=4\n> frames 200\n> print canContinue\ncanContinue=true\n"));
        assertTrue(first, first.contains("turnFlag=1\n> tap 418 297\n") && first.contains("glc13save 271\n"));
        assertTrue(first, first.contains("saveBuffer=[40, 2, 0, 0, 0, 3, 0, 0, 0, 4, 0, 0, 0, -24, 3, 0, 0,"));
        // a later run continues (with nothing of the first kept but the file): the saved game's lobby asks
        // again, and "no" goes on to its next deal
        Arrays.fill(GameRenderer.saveBuffer, (byte) 0);
        Arrays.fill(GameRenderer.opponentIds, 0);
        Arrays.fill(GameRenderer.money, 0);
        final String later = StartExample.run(CONTINUE + "print subState turnFlag loadSave opponentIds money\n"
                + "tap 64 297\nframes 100\nprint nextState\n");
        assertTrue(later, later.contains("subState=10\nturnFlag=1\nloadSave=true\nopponentIds=[2, 3, 4]\n"
                + "money=[1000, 1000, 1000, 1000]\n"));
        assertTrue(later, later.contains("nextState=12\n"));
    }
}
