/*
 * Exercises MusicService's playback control directly through the binder from onBind, without any
 * activity. Three songs point at audio URLs from the host's server. Every song change the service
 * reports is recorded in changes. The playing helper waits until the n-th change has happened and
 * the player is playing, then checks the data source and the application's current song. toEnd
 * seeks near the end so the player's own completion makes the play mode choose the next song.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calbevik.common.CApplication;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.host.RobolectricHost;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.vellador.mianfyqgq.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    private RobolectricHost host;
    private MusicService.MusicControl control;
    private final List<MusicDetailData> songs = new ArrayList<>();
    /**
     * Indices the service passes to the music-change listener, in order; its size counts song
     * changes so far.
     */
    private final List<Integer> changes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        // The progress timer posts to MainActivity.handler: load that class on the main thread, as the app does.
        assertNotNull(MainActivity.handler);
        // The binder returned by onBind is the MusicControl the tests drive.
        control = (MusicService.MusicControl) host.service.onBind(null);
        host.service.setOnMusicChangeListener((music, index) -> changes.add(index));
        for (int i = 0; i < 3; i++) {
            MusicDetailData song = new MusicDetailData();
            song.setName("song " + i);
            song.setMp3Url(host.server.audioUrls().get(i));
            songs.add(song);
        }
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Waits until the player plays song i after the n-th song change. */
    private void playing(int changeCount, int i) {
        assertTrue(RobolectricHost.runUntil(() -> changes.size() == changeCount && host.service.player.isPlaying()));
        // Comparing DataSource values checks the exact URL handed to the player, not just that
        // something is playing.
        assertEquals(DataSource.toDataSource(songs.get(i).getMp3Url()), shadowOf(host.service.player).getDataSource());
        assertSame(songs.get(i), JXJLApplication.getInstance().getCurrentPlayingMusic());
    }

    /** Plays the current song to its end. */
    private void toEnd() {
        // Seeking to 200 ms before the duration lets the player reach completion on its own within
        // a short run.
        control.seekTo(host.service.player.getDuration() - 200);
    }

    @Test
    public void playPauseResumeSeekAndProgressClock() {
        control.play(songs.get(0).getMp3Url(), songs.get(0));
        playing(1, 0);
        assertTrue(control.isPlay());

        control.seekTo(90_000);
        assertTrue(RobolectricHost.runUntil(() -> host.service.player.getCurrentPosition() >= 90_000));
        control.pausePlay();
        assertFalse(control.isPlay());
        // After the seek to 90000 ms and the pause, the position must not move across settle. The
        // application's clock must read 90, which is the whole seconds of 90000 ms.
        int paused = host.service.player.getCurrentPosition();
        RobolectricHost.settle();
        assertEquals(paused, host.service.player.getCurrentPosition());
        assertTrue(RobolectricHost.runUntil(() -> CApplication.getInstance().getMusicCurrentTime() == 90));

        control.resumePlay();
        assertTrue(control.isPlay());
        // At least 92 shows the clock advancing again, two seconds or more past the pause point.
        assertTrue(RobolectricHost.runUntil(() -> CApplication.getInstance().getMusicCurrentTime() >= 92));
    }

    @Test
    public void orderModeGoesToTheNextSongAndWrapsToTheFirst() {
        // Order mode: starting at index 1, completions move to 2 and then wrap to 0, so the
        // listener sees 1, 2, 0.
        control.setPlayList(songs, 1);
        control.play(songs.get(1).getMp3Url(), songs.get(1));
        playing(1, 1);
        toEnd();
        playing(2, 2);
        toEnd();
        playing(3, 0);
        assertEquals(List.of(1, 2, 0), changes);
    }

    @Test
    public void singleModeReplaysTheSameSong() {
        control.setPlayMode(MusicService.MODE_SINGLE);
        control.setPlayList(songs, 2);
        control.play(songs.get(2).getMp3Url(), songs.get(2));
        playing(1, 2);
        toEnd();
        playing(2, 2);
        // A position under 60000 ms shows the repeat restarted the song instead of staying near
        // its end.
        assertTrue(host.service.player.getCurrentPosition() < 60_000);
        assertEquals(List.of(2, 2), changes);
    }

    @Test
    public void randomModePicksAnotherSongEachTime() {
        control.setPlayMode(MusicService.MODE_RANDOM);
        control.setPlayList(songs, 0);
        control.play(songs.get(0).getMp3Url(), songs.get(0));
        playing(1, 0);
        // Nine completions in random mode; each new index is checked to differ from the one before
        // it, then played.
        for (int n = 2; n <= 10; n++) {
            toEnd();
            // count copies n because the lambda needs an effectively final variable.
            int count = n;
            assertTrue(RobolectricHost.runUntil(() -> changes.size() == count));
            int index = changes.get(changes.size() - 1);
            assertNotEquals(changes.get(changes.size() - 2).intValue(), index);
            playing(n, index);
        }
    }
}
