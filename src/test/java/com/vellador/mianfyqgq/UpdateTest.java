package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calbevik.common.R;
import com.calbevik.common.dialog.UpdateDialog;
import com.vellador.mianfyqgq.activity.AboutActivity;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.host.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private static final String PROMOTE = "app/package/getPromote";
    private RobolectricHost host;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        JXJLApplication.getInstance().initLitePal();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private MainActivity launch(int isForce) {
        host.server.setAnswer(PROMOTE, "{\"code\":200,\"message\":\"操作成功\",\"data\":{\"isForce\":" + isForce
                + ",\"version\":23,\"url\":\"{base}/pages/update.html\",\"content\":\"修复问题\"}}");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Dialog updateDialog() {
        RobolectricHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertTrue(dialog.isShowing());
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        return dialog;
    }

    @Test
    public void forcedUpdateOpensTheUrlAndExitClosesTheApp() {
        MainActivity main = launch(1);
        // Opened before the prompt, so the exit click can be shown to finish every open screen,
        // not only MainActivity.
        Activity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Dialog dialog = updateDialog();

        dialog.findViewById(R.id.btn_update).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(host.server.baseUrl() + "/pages/update.html", view.getDataString());

        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void optionalUpdateCancelOnlyClosesThePrompt() {
        MainActivity main = launch(0);
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theNewestVersionIsOfferedNoUpdate() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(RobolectricHost.runUntil(() -> host.server.count(PROMOTE) == 1));
        assertTrue(host.server.lastQuery(PROMOTE).contains("appVersion=22"));
        // Without settling, a prompt that is still on its way would pass the check below.
        RobolectricHost.settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void unknownIsForceShowsNoPrompt() {
        launch(5);
        assertTrue(RobolectricHost.runUntil(() -> host.server.count(PROMOTE) == 1));
        RobolectricHost.settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }
}
