package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialTest {

    /**
     * Handler message 8 (processPending) shows the interstitial: play pauses until the ad is
     * dismissed a second later, then resumes, and the next ad is loaded.
     */
    @Test
    public void interstitialPausesPlayUntilDismissed() {
        String[] out = StartExample.run("frames 300\ncall processPending\nprint animPhase engine\nframes 30\n"
                + "print animPhase\nframes 40\nprint animPhase engine\n").split("> ");
        assertTrue(out[3], out[3].contains("animPhase=0\n") && out[3].contains("interstitialAd=null"));
        assertTrue(out[5], out[5].contains("animPhase=0\n"));
        assertTrue(out[7], out[7].contains("animPhase=2\n") && out[7].contains("interstitialAd=InterstitialAd"));
    }
}
