/*
 * Drives the options screen in two runs that share the cfg file in the app's files directory. The
 * first run moves the volume slider, turns sound off and keeps; the test then reads the music
 * volume and the written bytes. The second run starts from that file, changes both settings and
 * restores, and the file must come out unchanged.
 */
package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    // title menu: the fourth entry twice (select, confirm) opens the options
    static final String OPTIONS = "frames 300\ntap 390 200\nframes 3\ntap 390 200\nframes 40\n";

    @Test
    public void sliderSetsVolumeKeepWritesCfgAndRestoreLeavesIt() throws Exception {
        final File cfg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cfg");
        // slider at x 200, sound off, keep
        String out = StartExample.run(OPTIONS + "tap 200 200\nframes 3\ntap 340 152\nframes 3\ntap 101 264\nframes 40\nprint titleState\n");
        assertTrue(out, out.contains("titleState=20\n"));
        assertEquals(4, GirlsCard13Lite.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        final byte[] kept = Files.readAllBytes(cfg.toPath());
        // Byte 0 holds the sound switch (0 after sound off) and byte 2 the volume the slider set.
        assertEquals(0, kept[0]);
        assertEquals(4, kept[2]);
        // a new start begins with sound off; sound on, slider, then restore puts both back
        out = StartExample.run("frames 300\nprint soundEnabled\n" + OPTIONS.substring(11)
                + "tap 340 200\nframes 3\ntap 180 152\nframes 3\ntap 359 264\nframes 40\nprint titleState soundEnabled\n");
        // This print comes before any tap, so sound off was read back from cfg at start.
        assertTrue(out, out.contains("soundEnabled=false\n> tap"));
        assertTrue(out, out.contains("titleState=20\nsoundEnabled=false\n"));
        assertEquals(4, GirlsCard13Lite.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertArrayEquals(kept, Files.readAllBytes(cfg.toPath()));
    }
}
