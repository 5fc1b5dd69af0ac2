package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseMenuTest {

    static final String PLAY = "print nextState subState stageIndex turnFlag\n";

    /** The end button (top right) in play, then the menu's item at y tapped twice: select, confirm. */
    static String item(final int y) {
        return "tap 443 25\nframes 30\nprint subState adManager\ntap 90 " + y + "\nframes 3\ntap 90 " + y + "\nframes 10\n";
    }

    @Test
    public void endButtonOpensTheMenuWithTheMediumAdAndEachItemLandsWhereItSays() {
        final String out = StartExample.run(StoryRoundTest.TO_PLAY + PLAY
                + item(154) + "print nextState subState adManager\ntap 445 300\nframes 10\n" + PLAY // rules text, back
                + item(104) + "print nextState subState\ntap 101 264\nframes 40\n" + PLAY // sound settings, keep
                + item(54) + "print adManager\n" + PLAY // resume
                + item(204) + "print nextState canContinue\n"); // back to the title
        final String[] parts = out.split("> print nextState subState stageIndex turnFlag\n");
        assertEquals(out, 5, parts.length);
        for (int i = 1; i < 4; i++) {
            // the menu opens from play with the medium ad shown; play comes back as it was, the ad hidden
            final String state = parts[i].substring(0, parts[i].indexOf("> "));
            assertTrue(out, parts[i].contains("subState=8\nadManager=") && parts[i].contains("mediumShown=true"));
            assertTrue(out, parts[i + 1].startsWith(state));
        }
        assertTrue(out, parts[1].contains("nextState=11\nsubState=15\nadManager=") && parts[1].contains("mediumShown=false"));
        assertTrue(out, parts[2].contains("nextState=12\nsubState=18\n"));
        assertTrue(out, parts[3].contains("mediumShown=false"));
        assertTrue(out, parts[4].contains("subState=8\nadManager=") && parts[4].contains("nextState=5\ncanContinue=true\n"));
    }
}
