package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent timer = sent.get(sent.size() - 1);
        assertEquals("com.vellador.mianfyqgq.TIME_COUNTDOWN", timer.getAction());
        assertEquals(RECEIVER, timer.getComponent().getClassName());
        assertEquals(900, timer.getIntExtra("time", 0));
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(timer, 0).size());
        assertEquals("15:00后关闭", title(sheet));
        idleFor(1);
        assertEquals("14:59后关闭", title(sheet));

        sheet.dismiss();
        idleFor(59); // 840 s are left
        player.findViewById(R.id.iv_time_countdown).performClick();
        String left = title(ShadowDialog.getLatestDialog());
        assertTrue(left, left.equals("14:00后关闭") || left.equals("13:59后关闭"));
    }

    @Test
    public void receiverResetsThePlayerAfterTheTime() {
        MainActivity.musicControl = (MusicService.MusicControl) host.service.onBind(null);
        MusicDetailData song = new MusicDetailData();
        song.setName("歌");
        MainActivity.musicControl.play(host.server.audioUrls().get(0), song);
        assertTrue(RobolectricHost.runUntil(() -> host.service.player.isPlaying()));

        Intent timer = new Intent("com.vellador.mianfyqgq.TIME_COUNTDOWN").setClassName(app, RECEIVER).putExtra("time", 1);
        long sent = System.nanoTime();
        app.sendBroadcast(timer);
        assertTrue(RobolectricHost.runUntil(() -> shadowOf(host.service.player).getState() == ShadowMediaPlayer.State.IDLE));
        assertTrue(System.nanoTime() - sent >= 1_000_000_000L); // not before the time
    }
}
