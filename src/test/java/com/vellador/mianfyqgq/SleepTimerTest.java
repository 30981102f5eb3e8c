/*
 * Robolectric tests of the sleep timer. SecondMusicPlayActivity's countdown sheet broadcasts a
 * TIME_COUNTDOWN intent, with a time extra in seconds, addressed to MainActivity's
 * MyBroadcastReceiver, and that receiver resets the player once the time runs out. The sheet title
 * shows the time left as mm:ss followed by 后关闭, or 定时关闭 when no countdown is remembered. The sheet
 * tests drive the main looper by hand. The receiver test plays audio from the host's server and
 * waits in real time.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calbevik.common.CApplication;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.SecondMusicPlayActivity;
import com.vellador.mianfyqgq.host.RobolectricHost;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.vellador.mianfyqgq.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    /**
     * Broadcasts are checked against this class name, and the receiver test also sends to it
     * directly.
     */
    private static final String RECEIVER = "com.vellador.mianfyqgq.activity.MainActivity$MyBroadcastReceiver";
    private RobolectricHost host;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String title(Dialog sheet) {
        return ((TextView) sheet.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Runs the main looper second by second (one idleFor would run a ticker that re-posts itself only once). */
    private static void idleFor(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void fifteenMinutesTellsTheReceiverAndCountsDown() {
        SecondMusicPlayActivity player = Robolectric.buildActivity(SecondMusicPlayActivity.class).setup().get();
        player.findViewById(R.id.iv_time_countdown).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_15).performClick();

        // The last broadcast sent is the one the 15-minute button produced.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent timer = sent.get(sent.size() - 1);
        assertEquals("com.vellador.mianfyqgq.TIME_COUNTDOWN", timer.getAction());
        assertEquals(RECEIVER, timer.getComponent().getClassName());
        // 15 minutes × 60 gives 900 seconds.
        assertEquals(900, timer.getIntExtra("time", 0));
        // Exactly one registered receiver matches the explicit intent, so the broadcast has a
        // target.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(timer, 0).size());
        assertEquals("15:00后关闭", title(sheet));
        idleFor(1);
        assertEquals("14:59后关闭", title(sheet));

        sheet.dismiss();
        idleFor(59); // 840 s are left
        player.findViewById(R.id.iv_time_countdown).performClick();
        String left = title(ShadowDialog.getLatestDialog());
        // The countdown keeps running after the sheet is dismissed: 900 − 1 − 59 gives 840 s,
        // which shows as 14:00. The next tick may already have run, giving 13:59, so both are
        // accepted.
        assertTrue(left, left.equals("14:00后关闭") || left.equals("13:59后关闭"));
    }

    /**
     * Returns the time extra of the latest broadcast, or -1 if that broadcast has none.
     */
    private int lastTime() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getIntExtra("time", -1);
    }

    @Test
    public void offCancelsAndEndOfSongTimesTheRestOfTheSong() {
        MusicDetailData song = new MusicDetailData();
        // A 03:00 song lasts 180 seconds.
        song.setMp3Time("03:00");
        JXJLApplication.getInstance().setCurrentPlayingMusic(song);
        SecondMusicPlayActivity player = Robolectric.buildActivity(SecondMusicPlayActivity.class).setup().get();
        // With 170 seconds played, 180 − 170 leaves 10 seconds, which the end-of-song option sends
        // below.
        CApplication.getInstance().setMusicCurrentTime(170);
        player.findViewById(R.id.iv_time_countdown).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tv_15).performClick();
        sheet.findViewById(R.id.tv_off).performClick();
        // Turning the timer off sends time 0, and the sheet then forgets the countdown.
        assertEquals(0, lastTime());
        sheet.dismiss();
        player.findViewById(R.id.iv_time_countdown).performClick();
        sheet = ShadowDialog.getLatestDialog();
        assertEquals("定时关闭", title(sheet)); // no countdown is remembered

        sheet.findViewById(R.id.tv_just_one).performClick();
        assertEquals(10, lastTime());
        assertEquals("00:10后关闭", title(sheet));
    }

    @Test
    public void receiverResetsThePlayerAfterTheTime() throws Exception {
        // Binds the host's service directly and puts its control in MainActivity's static field,
        // without building MainActivity.
        MainActivity.musicControl = (MusicService.MusicControl) host.service.onBind(null);
        MusicDetailData song = new MusicDetailData();
        song.setName("歌");
        MainActivity.musicControl.play(host.server.audioUrls().get(0), song);
        // Waits until the player really plays before any timer is sent.
        assertTrue(RobolectricHost.runUntil(() -> host.service.player.isPlaying()));

        Intent timer = new Intent("com.vellador.mianfyqgq.TIME_COUNTDOWN").setClassName(app, RECEIVER).putExtra("time", 1);
        app.sendBroadcast(timer);
        // A 1 s timer is followed at once by an off. After 1.5 s of real time the player must
        // still be playing, which proves the off cancelled the pending timer.
        app.sendBroadcast(new Intent(timer).putExtra("time", 0)); // off
        RobolectricHost.settle();
        Thread.sleep(1500);
        assertTrue(host.service.player.isPlaying());

        // The send time is taken so the check below proves the reset waited at least the 1 s
        // given.
        long sent = System.nanoTime();
        app.sendBroadcast(timer);
        // The player returning to IDLE shows that the receiver reset it.
        assertTrue(RobolectricHost.runUntil(() -> shadowOf(host.service.player).getState() == ShadowMediaPlayer.State.IDLE));
        assertTrue(System.nanoTime() - sent >= 1_000_000_000L); // not before the time
    }
}
