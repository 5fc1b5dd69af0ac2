/*
 * Scripts the start example with frames and taps, then checks the printed state, the draw counts,
 * and that a sprite still loads under several tints.
 */
package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startPassesTheLogoAndReachesTheTitleMenu() {
        // the story entry is highlighted from the start, so one tap opens it
        String out = StartExample.run("frames 300\nprint lifecyclePhase canContinue\ndraws\ntap 390 50\nframes 60\nprint canContinue nextState subState\ndraws\n");
        // The trailing newline keeps a longer number such as 20 from matching.
        assertTrue(out, out.contains("lifecyclePhase=2\n"));
        assertTrue(out, out.contains("canContinue=true\n"));
        assertTrue(out, out.matches("(?s).*draws=[1-9].*"));
        // The three values must print in this order, with a nonzero draw count somewhere after
        // them.
        assertTrue(out, out.matches("(?s).*canContinue=false\nnextState=11\nsubState=0\n.*draws=[1-9].*"));
    }

    @Test
    public void aSpriteDrawnInMoreTintsThanItsVariantRowsStillLoads() {
        // An empty script still runs the start, so imageBank is set up before it is read.
        StartExample.run("");
        for (int tint = 0; tint < 4; tint++) {
            // This sets four tints (0, 60, 120, 180) on the first channel.
            GameRenderer.imageBank.setTint(tint * 60, 0, 0);
            assertNotNull(GameRenderer.imageBank.loadSprite(1, 1));
        }
    }
}
