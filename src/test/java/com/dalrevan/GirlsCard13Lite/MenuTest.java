package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static final String TITLE = "print canContinue titleState cursorPos highlightedItem confirmed nextState\n";

    /**
     * Taps beside the buttons leave the title as it was; a tap on an entry highlights it, a second
     * tap opens its screen. The story entry is covered by StartTest.
     */
    @Test
    public void eachEntryOpensItsScreenAndATapOutsideChangesNothing() {
        String out = StartExample.run("frames 300\n" + TITLE
                + "tap 10 10\ntap 160 300\ntap 250 160\nframes 5\n" + TITLE
                // continue without a save: the "no save" box, then the title again
                + "tap 390 150\nframes 2\ntap 390 150\nframes 10\nprint subState turnFlag\nframes 150\nprint canContinue titleState\n"
                // info, left by its back button
                + "tap 390 250\nframes 2\ntap 390 250\nframes 10\nprint titleState\ntap 407 296\nframes 20\nprint titleState\n"
                // options, left by restore
                + "tap 390 200\nframes 2\ntap 390 200\nframes 10\nprint titleState\ntap 333 264\nframes 20\nprint titleState\n"
                // free match: the opponent picker
                + "tap 390 100\nframes 2\ntap 390 100\nframes 10\nprint canContinue nextState subState\ndraws\n");
        String title = "canContinue=true\ntitleState=20\ncursorPos=0\nhighlightedItem=0\nconfirmed=false\nnextState=10\n";
        assertInOrder(out, title, title, "subState=10\nturnFlag=4\n", "canContinue=true\ntitleState=20\n",
                "titleState=60\n", "titleState=20\n", "titleState=96\n", "titleState=20\n",
                "canContinue=false\nnextState=11\nsubState=6\n");
        assertTrue(out, out.matches("(?s).*subState=6\n> draws\ndraws=[1-9].*"));
    }

    private static void assertInOrder(String out, String... parts) {
        int at = 0;
        for (String part : parts) {
            at = out.indexOf(part, at);
            assertTrue(part + " in " + out, at >= 0);
            at += part.length();
        }
    }
}
