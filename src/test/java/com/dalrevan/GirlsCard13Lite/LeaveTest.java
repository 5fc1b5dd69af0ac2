/*
 * Scripts the back key and the menu quit entry through StartExample. "No" on the dialog must take
 * lifecyclePhase from 0 back to 2. "Yes" must rewrite cfg and finish the activity.
 */
package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    @Test
    public void backAsksNoPlaysOnYesSavesAndFinishes() {
        String out = StartExample.run("frames 300\nkey BACK\nframes 3\nprint lifecyclePhase\ndialog NEGATIVE\nframes 3\n"
                + "print lifecyclePhase\nkey BACK\nframes 3\ndialog POSITIVE\nfiles\n");
        assertTrue(out, out.contains("lifecyclePhase=0\n> dialog NEGATIVE\n> frames 3\n> print lifecyclePhase\nlifecyclePhase=2\n"));
        // the settings are written anew (3 bytes over the 1024 made at start)
        assertTrue(out, out.endsWith("> files\ncfg 3\nfinished: finishing\n"));
    }

    @Test
    public void theMenuQuitEntryFinishes() {
        // The entry is tapped twice, once to highlight it and once to confirm, like every title
        // entry.
        String out = StartExample.run("frames 300\ntap 60 300\nframes 2\ntap 60 300\nframes 10\n");
        assertTrue(out, out.endsWith("finished: finishing\n"));
    }
}
