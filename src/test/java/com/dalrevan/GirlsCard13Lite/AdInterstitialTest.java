package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialTest {

    /**
     * The end of a hand sends handler message 8, which shows the interstitial: play pauses until
     * the ad is dismissed a second later, then resumes, and the next ad is loaded.
     */
    @Test
    public void theEndOfAHandShowsTheInterstitialAndPlayPausesUntilItIsDismissed() {
        final String out = StartExample.run(StoryRoundTest.TO_PLAY, seen -> {
            if (!seen.contains("lifecyclePhase=")) {
                final String arrange = StoryRoundTest.arrange(seen);
                return arrange.substring(0, arrange.indexOf("frames 2000")) + "print lifecyclePhase\n";
            }
            if (!seen.contains("lifecyclePhase=0\n")) {
                return seen.length() < 60000 ? "frames 10\nprint lifecyclePhase\n" : null;
            }
            return seen.contains("> frames 80") ? null
                    : "print nextState subState adManager\nframes 30\nprint lifecyclePhase\nframes 80\nprint lifecyclePhase adManager\n";
        });
        assertTrue(out, out.contains("lifecyclePhase=0\n"));
        final String[] paused = out.substring(out.indexOf("lifecyclePhase=0\n")).split("> print ");
        // the hand has ended (the lobby between hands) and the shown ad is dropped
        assertTrue(out, paused[1].contains("nextState=11\nsubState=10\n") && paused[1].contains("interstitialAd=null"));
        assertTrue(out, paused[2].startsWith("lifecyclePhase\nlifecyclePhase=0\n"));
        assertTrue(out, paused[3].startsWith("lifecyclePhase adManager\nlifecyclePhase=2\n") && paused[3].contains("interstitialAd=InterstitialAd"));
    }
}
