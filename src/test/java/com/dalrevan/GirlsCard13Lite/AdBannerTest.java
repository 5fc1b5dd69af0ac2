package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    /**
     * The banner loaded during the logo shows above play; the pause menu opened by the end button
     * swaps it for the medium rectangle, and resuming swaps them back.
     */
    @Test
    public void bannerShowsInPlayAndGivesWayToTheMediumRectangleWhileThePauseMenuIsOpen() {
        final String[] out = StartExample.run(StoryRoundTest.TO_PLAY + "print adManager\n" + PauseMenuTest.item(54)
                + "print subState adManager\n").split("> print ");
        assertTrue(out[2], out[2].contains("adLoadState=2,") && out[2].contains("bannerShown=true,")
                && out[2].contains("mediumShown=false,"));
        assertTrue(out[3], out[3].contains("subState=8\n") && out[3].contains("mediumShown=true,")
                && out[3].contains("bannerShown=false,"));
        assertTrue(out[4], !out[4].contains("subState=8\n") && out[4].contains("mediumShown=false,")
                && out[4].contains("bannerShown=true,"));
    }
}
