/*
 * Drives MainActivity under Robolectric to check the 导入 tab. A song file is written to external
 * storage and registered with the content resolver, and the tab is opened through the bottom bar.
 * The tests then check scans, list rows, playback, history rows and the permission prompt. Each
 * test starts a fresh RobolectricHost in setUp and stops it in tearDown. It also clears
 * MainActivity.musicControl so openLocalTab can wait for the binding of the activity it just
 * built. MineTest reuses the static tab and text helpers.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevik.common.dialog.PublicTextDialog;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.fragment.MusicLocalFragment;
import com.vellador.mianfyqgq.host.MediaStoreStandIn;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The 导入 tab scans MediaStore audio, lists name and mm:ss, and a tap plays. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {
    private RobolectricHost host;
    private Application app;
    /**
     * main and root are reassigned by every openLocalTab call, so after a finish and reopen they
     * refer to the new activity and its tab view.
     */
    private MainActivity main;
    private View root;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        app = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, so LitePal queries in both the tests and the app have
        // a database to read and write.
        JXJLApplication.getInstance().initLitePal();
        // musicControl is static and outlives a test; nulling it means the wait in openLocalTab
        // can only succeed through the binding of this test's activity.
        MainActivity.musicControl = null;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void openLocalTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait's result is ignored here, so a binding that never arrives surfaces later as a
        // failed assertion or a null musicControl.
        RobolectricHost.runUntil(() -> MainActivity.musicControl != null);
        root = tab(main, "导入", MusicLocalFragment.class);
    }

    @Test
    public void scanListsTheDeviceSongsAndATapPlaysOne() throws Exception {
        File song = new File(Environment.getExternalStorageDirectory(), "Music/晴天.mp3");
        song.getParentFile().mkdirs();
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        // 605000 ms goes both to the content resolver row and to the player, so the row must
        // render 10:05: 605 s is 10 minutes and 5 seconds.
        MediaStoreStandIn.addAudio(app.getContentResolver(), "晴天", song, 605000);
        RobolectricHost.playable(song.getAbsolutePath(), 605000);
        // Granted before the tab opens, so the scan runs without the permission dialog that the
        // second test checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        openLocalTab();
        // Before any scan the empty notice shows, even though the permission is already held.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_no_local_music).getVisibility());

        root.findViewById(R.id.iv_scan_local_music).performClick();
        root.findViewById(R.id.iv_scan_local_music).performClick(); // a second scan lists each song once
        // Lets the scan's posted work run before the list is read.
        RobolectricHost.settle();
        assertEquals(View.GONE, root.findViewById(R.id.ll_no_local_music).getVisibility());
        RecyclerView list = root.findViewById(R.id.rv_local_music_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // getChildAt(0) relies on the RecyclerView having laid out its first row during settle.
        View row = list.getChildAt(0);
        assertEquals("晴天", text(row.findViewById(R.id.song_list_name)));
        assertEquals("10:05", text(row.findViewById(R.id.song_list_long)));

        row.performClick();
        // Polled because playback may start asynchronously after the click.
        assertTrue(RobolectricHost.runUntil(() -> MainActivity.musicControl.isPlay()));
        assertEquals("晴天", text(main.findViewById(R.id.tv_float_tip_song_name)));
        // Tapping a row stores it with isHistory 1; exactly one history row, holding the file's
        // absolute path as its mp3Url, is expected.
        List<MusicDetailData> history = LitePal.where("isHistory = ?", "1").find(MusicDetailData.class);
        assertEquals(1, history.size());
        assertEquals(song.getAbsolutePath(), history.get(0).getMp3Url());

        // Once scanned, the tab lists the songs at its next start, while it may read them.
        main.finish();
        // Reopening builds a new MainActivity without clicking scan again.
        openLocalTab();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_show_local_music).getVisibility());
        assertEquals(1, ((RecyclerView) root.findViewById(R.id.rv_local_music_list)).getAdapter().getItemCount());
        main.finish();
        // With the permission withdrawn, the stored list is hidden and the empty notice returns.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        openLocalTab();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_no_local_music).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_show_local_music).getVisibility());
    }

    @Test
    public void withoutThePermissionTheScanAsksForIt() {
        openLocalTab();
        root.findViewById(R.id.iv_scan_local_music).performClick();
        RobolectricHost.settle();
        // The latest dialog created in this test must be the permission notice raised by the scan
        // click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PublicTextDialog && dialog.isShowing());
        assertEquals("此功能需要获取存储权限", text(dialog.findViewById(com.calbevik.common.R.id.tv_dialog_content)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_no_local_music).getVisibility());

        // Tapping the confirm button is what issues the permission request that shadowOf(main)
        // then records.
        dialog.findViewById(com.calbevik.common.R.id.tv_dialog_enter).performClick();
        RobolectricHost.settle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, asked.requestedPermissions);
        // a plain denial hides the notice
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, true);
        // The denial is delivered by hand, echoing the recorded requestCode and permissions so the
        // activity handles it as the answer to its own request.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        RobolectricHost.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicLocalFragment) {
                // popNotification and its isHide flag are private, so they are read by reflection;
                // the check runs on every MusicLocalFragment the manager holds.
                assertTrue(ReflectionHelpers.<Boolean>getField(ReflectionHelpers.getField(f, "popNotification"), "isHide"));
            }
        }
    }

    /** Taps MainActivity's tab of that title; returns its fragment's view. */
    static View tab(MainActivity main, String title, Class<?> fragment) {
        // The boolean from click is ignored; a missing title shows up instead as the
        // AssertionError below, which carries the title.
        click(main.getWindow().getDecorView(), title);
        RobolectricHost.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The isShown check skips a fragment of that class that is attached but not on screen.
            if (fragment.isInstance(f) && f.getView().isShown()) return f.getView();
        }
        throw new AssertionError(title);
    }

    /**
     * Depth-first search that clicks the parent of the first TextView whose text equals title, so
     * the tab's container rather than its label gets the click. It returns performClick's result,
     * which is false when the parent has no click listener, and in that case the search goes on to
     * later children.
     */
    private static boolean click(View view, String title) {
        if (view instanceof TextView && title.equals(text(view))) return ((View) view.getParent()).performClick();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), title)) return true;
        }
        return false;
    }

    static String text(View view) {
        // Casts without a check, so an id that is not a TextView fails with ClassCastException.
        return ((TextView) view).getText().toString();
    }
}
