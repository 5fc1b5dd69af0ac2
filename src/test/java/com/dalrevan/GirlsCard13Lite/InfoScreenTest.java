package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {

    @Test
    public void infoScreenOpensAndItsBackButtonReturnsToTheTitle() {
        // the fifth menu icon, touched to pick and again to confirm; then the BACK image
        String out = StartExample.run("frames 300\ntap 390 250\nframes 2\ntap 390 250\nframes 10\nprint titleState\n"
                + "draws\ntap 407 296\nframes 10\nprint titleState fading\n");
        assertTrue(out, out.contains("titleState=60\n> draws\ndraws=2 textures=2\n"));
        assertTrue(out, out.contains("titleState=20\nfading=true\n"));
    }
}
