package com.dalrevan.GirlsCard13Lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    @Test
    public void titleMusicPlaysWithSoundOnAndNothingWithSoundOff() throws Exception {
        final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        assertTrue(startsTitleMusic(players));

        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cfg").toPath(), new byte[] {0, 1, 3});
        players.clear();
        StartExample.run("frames 300\ntap 390 200\nframes 3\n");
        assertTrue(players.isEmpty());
    }

    @Test
    public void pauseAndResumeWhileTheTrackLoadsLeaveOnePlayerPlayingOnlyWhenResumed() throws Exception {
        // sound on, whatever an earlier test left
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cfg").toPath(), new byte[] {1, 1, 3});
        final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        startsTitleMusic(players);
        players.clear();
        final Semaphore created = new Semaphore(0);
        final Semaphore gate = new Semaphore(0);
        // from now on each new player holds its loader thread until the gate opens
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            created.release();
            gate.acquireUninterruptibly();
        });
        for (int round = 0; round < 2; round++) {
            // resume() loads the track again; while its loader waits, pause(), then in the first round resume()
            GameRenderer.soundPlayer.resume();
            assertTrue(created.tryAcquire(5, TimeUnit.SECONDS));
            GameRenderer.soundPlayer.pause();
            Thread.sleep(100);
            if (round == 0) {
                GameRenderer.soundPlayer.resume();
            }
            gate.release(10);
            final MediaPlayer last = players.get(players.size() - 1);
            for (int i = 0; i < 100 && !last.isPlaying() && shadowOf(last).getState() != ShadowMediaPlayer.State.END; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the one player left unreleased plays after the resume; while paused none is left
            assertEquals(1 - round, players.stream().filter(p -> shadowOf(p).getState() != ShadowMediaPlayer.State.END).count());
            assertEquals(1 - round, players.stream().filter(MediaPlayer::isPlaying).count());
        }
    }

    /** Starts the game, collecting each player it makes, and tells whether the title music plays within two seconds. */
    private static boolean startsTitleMusic(final List<MediaPlayer> players) throws Exception {
        // The first player and descriptor of a JVM load slowly; done here, the logo's sound is
        // ready before the title asks for its music (the start example runs frames faster than a device)
        RuntimeEnvironment.getApplication().getResources().openRawResourceFd(R.raw.m00).close();
        new MediaPlayer().release();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        StartExample.run("frames 300\n");
        // the track loads on its own thread and starts through the main looper
        boolean music = false;
        for (int i = 0; i < 100 && !music; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            music = players.stream().anyMatch(p -> p.isLooping() && p.isPlaying());
        }
        return music;
    }
}
