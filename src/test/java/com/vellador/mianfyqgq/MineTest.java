/*
 * Checks MineFragment's counters, row navigation and account rows inside a real MainActivity.
 * setUp opens the 我的 tab through LocalMusicTest.tab. It then clears the recorded activity starts,
 * so each open call sees only the start its own click caused. Rows are seeded with song, and
 * SPUtils values are set directly. Each change is followed by controller.pause().resume() before
 * the labels are read, because the counts are only checked after a resume.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calbevik.common.activity.WebActivity;
import com.calbevik.common.util.SPUtils;
import com.vellador.mianfyqgq.activity.AboutActivity;
import com.vellador.mianfyqgq.activity.FeedbackActivity;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.MineFragmentActivity;
import com.vellador.mianfyqgq.fragment.MineFragment;
import com.vellador.mianfyqgq.host.RobolectricHost;
import com.vellador.mianfyqgq.model.MusicDetailData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The 我的 tab's counts, rows and version label. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private RobolectricHost host;
    /**
     * Kept as a controller rather than an activity so tests can drive pause and resume.
     */
    private ActivityController<MainActivity> controller;
    private View root;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        JXJLApplication.getInstance().initLitePal();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        RobolectricHost.settle();
        root = LocalMusicTest.tab(controller.get(), "我的", MineFragment.class);
        // Drops the starts queued while MainActivity came up, so the first open reads the intent
        // from its own click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private String text(int id) {
        return LocalMusicTest.text(root.findViewById(id));
    }

    /**
     * Saves one MusicDetailData row with the three flags as given, where 1 sets a flag and 0
     * leaves it off.
     */
    static void song(String name, int history, int download, int collection) {
        MusicDetailData song = new MusicDetailData();
        song.setName(name);
        song.setIsHistory(history);
        song.setIsDownload(download);
        song.setIsCollection(collection);
        song.save();
    }

    /** Taps a row; returns the screen it started. */
    private Intent open(int row, Class<?> screen) {
        root.findViewById(row).performClick();
        // getNextStartedActivity pops the oldest unread start. Each open therefore consumes
        // exactly the intent its click produced. If the click started nothing, the result is null
        // and the next line throws.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void countsFollowTheFlagsAndRowsOpenTheirScreens() {
        assertEquals("0首", text(R.id.tv_history_num));
        // Four rows: a, b and c have history 1, giving 3首; only b is downloaded and only a is
        // collected, giving 1首 each; d sets no flag and counts nowhere.
        song("a", 1, 0, 1);
        song("b", 1, 1, 0);
        song("c", 1, 0, 0);
        song("d", 0, 0, 0);
        controller.pause().resume();
        assertEquals("3首", text(R.id.tv_history_num));
        assertEquals("1首", text(R.id.tv_num_song_download));
        assertEquals("1首", text(R.id.tv_collection_num));
        assertTrue(text(R.id.tv_app_viersion_name).startsWith("版本号：V1.0 "));

        assertEquals("我的下载", open(R.id.ll_my_download, MineFragmentActivity.class).getStringExtra("title"));
        assertEquals("历史记录", open(R.id.ll_my_history, MineFragmentActivity.class).getStringExtra("title"));
        assertEquals("我的收藏", open(R.id.ll_my_collection, MineFragmentActivity.class).getStringExtra("title"));
        open(R.id.ll_about, AboutActivity.class);
        // Both web rows open WebActivity and are told apart only by their title and url extras.
        Intent web = open(R.id.ll_user_agreement, WebActivity.class);
        assertEquals("用户协议", web.getStringExtra("title"));
        assertEquals("http://policy-02.example/prod-api/privacy/index/0216", web.getStringExtra("url"));
        web = open(R.id.ll_user_privacy, WebActivity.class);
        assertEquals("隐私政策", web.getStringExtra("title"));
        assertEquals("http://policy-01.example/prod-api/privacy/index/0215", web.getStringExtra("url"));
        open(R.id.ll_user_feedback, FeedbackActivity.class);
    }

    @Test
    public void aLoggedInTokenShowsTheAccountRows() {
        // Without a token the bind row is INVISIBLE while logout is GONE.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.ll_bangding).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_user_loginout).getVisibility());
        SPUtils.setParam("token", "t1");
        SPUtils.setParam("userNumber", "42");
        // With a token and loginChannel YK, the id label shows ID: plus userNumber and all three
        // account rows appear; switching the channel to WX hides only the bind row.
        SPUtils.setParam("loginChannel", "YK");
        controller.pause().resume();
        assertEquals("ID:42", text(R.id.tv_user_id));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_user_loginout).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_user_delete_user).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_bangding).getVisibility());
        SPUtils.setParam("loginChannel", "WX");
        controller.pause().resume();
        assertEquals(View.GONE, root.findViewById(R.id.ll_bangding).getVisibility());
    }
}
