/*
 * Checks MainActivity's tab switching, the float bar that controls the current track, lifecycle
 * edge cases before the music service connects, and back handling. setUp builds one MainActivity
 * and fails at once unless its service binding sets the static musicControl. The tests then act on
 * that activity and on host.service's player. shownFragment and tab walk the fragment manager and
 * the navigation bar's view tree to find what is on screen and which tab to tap.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellador.mianfyqgq.activity.AboutActivity;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.SecondMusicPlayActivity;
import com.vellador.mianfyqgq.fragment.MineFragment;
import com.vellador.mianfyqgq.fragment.MusicLibraryNewNewFragment;
import com.vellador.mianfyqgq.fragment.MusicLocalFragment;
import com.vellador.mianfyqgq.fragment.MusicPlayFragment;
import com.vellador.mianfyqgq.host.RobolectricHost;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.vellador.mianfyqgq.model.dialog.PlaySongListDialog;
import com.vellador.mianfyqgq.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private RobolectricHost host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        JXJLApplication.getInstance().initLitePal();
        // Cleared first so that the wait below can only succeed through this activity's binding.
        MainActivity.musicControl = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RobolectricHost.runUntil(() -> MainActivity.musicControl != null));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void tabsSwitchFragmentsAndPlayTabHidesBannerAndFloatBar() {
        View banner = main.findViewById(R.id.banner);
        View floatBar = main.findViewById(R.id.ll_float_music_tip);
        // The library fragment is the one shown at start.
        assertEquals(MusicLibraryNewNewFragment.class, shownFragment());

        // Only the play tab hides both banner and float bar; each later tab is reached from the
        // play tab, so its click must be what restores them.
        tab("播放").performClick();
        assertEquals(MusicPlayFragment.class, shownFragment());
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, floatBar.getVisibility());

        tab("导入").performClick();
        assertEquals(MusicLocalFragment.class, shownFragment());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, floatBar.getVisibility());

        tab("播放").performClick();
        tab("我的").performClick();
        assertEquals(MineFragment.class, shownFragment());
        assertEquals(View.VISIBLE, floatBar.getVisibility());

        tab("播放").performClick();
        // 本地 shows MusicLibraryNewNewFragment, while 导入 shows MusicLocalFragment.
        tab("本地").performClick();
        assertEquals(MusicLibraryNewNewFragment.class, shownFragment());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, floatBar.getVisibility());
    }

    @Test
    public void floatBarPausesAndResumesTheTrackAndOpensTheSongList() {
        String url = host.server.audioUrls().get(0);
        MusicDetailData song = new MusicDetailData();
        song.setName("热门音乐 1");
        song.setMp3Url(url);
        // The service is told to play, and the activity is told separately through
        // musicPlayControl with 1, the same value isPlay holds while playing below.
        MainActivity.musicControl.play(url, song);
        main.musicPlayControl(1, song);
        assertTrue(RobolectricHost.runUntil(() -> host.service.player.isPlaying()));
        assertEquals("热门音乐 1", main.floatSongName.getText().toString());

        View play = main.findViewById(R.id.icon_tips_play);
        // The same icon toggles: the first click pauses the player and sets isPlay to 0, and the
        // second resumes it and sets isPlay to 1.
        play.performClick();
        RobolectricHost.settle();
        assertFalse(host.service.player.isPlaying());
        assertEquals(0, main.isPlay);

        play.performClick();
        // Resume is polled with runUntil because playback restarts asynchronously, while the pause
        // was already visible after settle.
        assertTrue(RobolectricHost.runUntil(() -> host.service.player.isPlaying()));
        assertEquals(1, main.isPlay);

        main.findViewById(R.id.iv_float_list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PlaySongListDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void recreatingOrClosingBeforeTheServiceConnectsDoesNotCrash() {
        Bundle saved = new Bundle();
        // The first activity is saved and torn down completely, and the second is set up from that
        // bundle.
        Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(saved).pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup(saved); // the system re-creates the tabs
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // With MusicService unbindable, the activities built below never get a binding, so their
        // setup and destroy run with musicControl still null.
        app.declareComponentUnbindable(new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class));
        MainActivity.musicControl = null;
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // The test passes as long as none of these lifecycle calls throws.
        Robolectric.buildActivity(SecondMusicPlayActivity.class).setup().destroy();
    }

    @Test
    public void backFinishesEveryActivityOfTheApp() {
        // AboutActivity is built and left running so the back press on main must finish it too.
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());
    }

    /**
     * Asserts that at most one fragment in the manager is not hidden and returns that fragment's
     * class, or null if all are hidden.
     */
    private Class<?> shownFragment() {
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertNull("one fragment shown", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    private View tab(String title) {
        return findText(main.findViewById(R.id.navigationBar), title);
    }

    /**
     * Depth-first search returning the parent of the first TextView whose text equals the given
     * string, or null when none matches; contentEquals compares against any CharSequence the
     * TextView holds.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
