package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startPassesTheLogoAndReachesTheTitleMenu() {
        String out = StartExample.run("frames 300\nprint animPhase canContinue\ndraws\n");
        assertTrue(out, out.contains("animPhase=2\n"));
        assertTrue(out, out.contains("canContinue=true\n"));
        assertTrue(out, out.matches("(?s).*draws=[1-9].*"));
    }
}
