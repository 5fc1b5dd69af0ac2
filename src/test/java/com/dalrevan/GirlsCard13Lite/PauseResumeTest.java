/*
 * Checks through the start example that a pause pauses the sound player and that, after resume and
 * one frame, the title state returns with sound playing and frames draw the same counts as before.
 */
package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PauseResumeTest {

    @Test
    public void pauseReleasesAndResumeDrawsOnWhereItWas() {
        String out = StartExample.run("frames 300\ndraws\npause\nprint lifecyclePhase soundPlayer\nresume\nframes 1\n"
                + "print lifecyclePhase titleState soundPlayer\ndraws\n");
        assertTrue(out, out.matches("(?s).*lifecyclePhase=0\nsoundPlayer=SoundPlayer\\{[^\n]*paused=true}\n.*"));
        assertTrue(out, out.matches("(?s).*lifecyclePhase=2\ntitleState=20\nsoundPlayer=SoundPlayer\\{[^\n]*paused=false}\n.*"));
        // released images and textures are loaded again: the frame draws as before the pause
        Matcher draws = Pattern.compile("draws=[1-9].*").matcher(out);
        assertTrue(out, draws.find());
        // Without DOTALL the match ends at the line break, so each group is one whole draws line
        // with its texture count.
        String before = draws.group();
        assertTrue(out, draws.find());
        assertEquals(before, draws.group());
    }
}
