/*
 * Robolectric tests of the start through WelcomeActivity. A first start shows the consent dialog.
 * Agreeing sets isFirst, saves the category 1 songs to LitePal and starts MainActivity;
 * disagreeing finishes without asking the server anything. A later start, with isFirst already
 * true, skips the dialog, and MainActivity is still reached when the host server is stopped.
 * nextScreen polls the application for the next started activity and returns its class name.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevik.common.R;
import com.calbevik.common.util.SPUtils;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.MusicDetailLibraryActivity;
import com.vellador.mianfyqgq.activity.WelcomeActivity;
import com.vellador.mianfyqgq.host.RobolectricHost;
import com.vellador.mianfyqgq.model.MusicDetailData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start from WelcomeActivity, with and without the consent, and with the server down. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    private RobolectricHost host;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void firstStartAsksConsentThenSavesSongsAndOpensMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("同意", ((TextView) consent.findViewById(R.id.tv_dialog_enter)).getText().toString());
        assertEquals("不同意", ((TextView) consent.findViewById(R.id.tv_disagree)).getText().toString());
        RobolectricHost.settle();
        // Before the tap, no ad configuration request has been sent.
        assertEquals("nothing is asked before the consent", 0, host.server.count("advertising/configuration/list"));

        consent.findViewById(R.id.tv_dialog_enter).performClick();
        assertFalse(consent.isShowing());
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertTrue(welcome.isFinishing());
        assertTrue((boolean) SPUtils.getParam("isFirst", false));
        // The start saves 8 type 1 songs in the background, and runUntil waits for them.
        assertTrue(RobolectricHost.runUntil(() -> LitePal.where("type = ?", "1").find(MusicDetailData.class).size() == 8));
        assertEquals("03:30", LitePal.where("name = ?", "热门音乐 1").find(MusicDetailData.class).get(0).getMp3Time()); // 210 s
        // the app's own version (the manifest's versionCode) reaches the server
        assertTrue(host.server.lastQuery("app/common/getAdvertOaid").contains("appVersion=22"));
        assertTrue(host.server.lastBody("cheating/getAliyunSdkSwitch").contains("\"version\":22"));

        // category 1, saved by the start, is read from the DB: its 8 songs once, with no second fetch
        MainActivity.musicControl = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(RobolectricHost.runUntil(() -> MainActivity.musicControl != null));
        Intent intent = new Intent(welcome, MusicDetailLibraryActivity.class).putExtra("type", 1);
        RecyclerView rows = Robolectric.buildActivity(MusicDetailLibraryActivity.class, intent).setup().get().findViewById(com.vellador.mianfyqgq.R.id.rv_music);
        RobolectricHost.settle();
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals(1, host.server.count("common/music/getMusicData"));
    }

    @Test
    public void disagreeLeavesTheApp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree).performClick();
        assertTrue(welcome.isFinishing());
        RobolectricHost.settle();
        // Disagreeing starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, host.server.count("advertising/configuration/list"));
        // isFirst stays false after disagreeing.
        assertFalse((boolean) SPUtils.getParam("isFirst", false));
    }

    @Test
    public void laterStartSkipsConsent() {
        SPUtils.setParam("isFirst", true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // No shown dialog has the agree button, so consent was never asked.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNull("no consent dialog", shown.findViewById(R.id.tv_dialog_enter));
        }
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void startReachesMainWithTheServerDown() {
        SPUtils.setParam("isFirst", true);
        // With the server stopped every request fails, yet MainActivity still follows.
        host.server.stop();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    private static String nextScreen() {
        Intent[] next = new Intent[1];
        // Fails with this message if no start appears before runUntil gives up.
        assertTrue("no screen follows", RobolectricHost.runUntil(
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        return next[0].getComponent().getClassName();
    }
}
