package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    @Test
    public void titleMusicPlaysWithSoundOnAndNothingWithSoundOff() throws Exception {
        // The first player and descriptor of a JVM load slowly; done here, the logo's sound is
        // ready before the title asks for its music (the start example runs frames faster than a device)
        RuntimeEnvironment.getApplication().getResources().openRawResourceFd(R.raw.m00).close();
        new MediaPlayer().release();
        final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        StartExample.run("frames 300\n");
        // the track loads on its own thread and starts through the main looper
        boolean music = false;
        for (int i = 0; i < 100 && !music; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            music = players.stream().anyMatch(p -> p.isLooping() && p.isPlaying());
        }
        assertTrue(music);

        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cfg").toPath(), new byte[] {0, 1, 3});
        players.clear();
        StartExample.run("frames 300\ntap 390 200\nframes 3\n");
        assertTrue(players.isEmpty());
    }
}
