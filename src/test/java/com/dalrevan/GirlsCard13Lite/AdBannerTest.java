package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    /**
     * The banner loads during the logo, the new game's network check shows it above the game, and
     * the pause menu swaps it for the medium rectangle.
     */
    @Test
    public void bannerShowsInPlayAndGivesWayToTheMediumRectangle() {
        String[] out = StartExample.run("frames 300\nprint engine\ntap 390 50\nframes 30\nprint engine canvas\n"
                + "call setupMenu\nframes 2\nprint engine\n").split("> ");
        assertTrue(out[2], out[2].contains("adLoadState=2,") && out[2].contains("bannerShown=false,"));
        assertTrue(out[5], out[5].contains("bannerShown=true,") && out[5].contains("adHeight=72,"));
        assertTrue(out[8], out[8].contains("mediumShown=true,") && out[8].contains("bannerShown=false,"));
    }
}
