/*
 * Robolectric tests of the song list sheet opened from MainActivity's float bar. setUp saves four
 * songs: 歌0 to 歌2 of type 1 and 歌3 of type 2, each pointing at one of the host server's audio
 * URLs. It then starts MainActivity and waits for the music service to connect. Tests open the
 * sheet, tap rows or their download icons, and check what plays, what LitePal holds, what SPUtils
 * counts and what the server was asked for.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevik.common.util.SPUtils;
import com.google.gson.Gson;
import com.kongzue.dialogx.dialogs.PopNotification;
import com.vellador.mianfyqgq.activity.MainActivity;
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
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongListSheetTest {
    private RobolectricHost host;
    private List<String> urls;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        JXJLApplication.getInstance().initLitePal();
        // Cleared so the wait at the end of setUp sees the control set by this MainActivity, not
        // one left from an earlier test.
        MainActivity.musicControl = null;
        urls = host.server.audioUrls();
        for (int i = 0; i < 4; i++) {
            // The test i < 3 gives type 1 to songs 0 to 2 and type 2 to song 3. mp3Time runs from
            // 03:00 to 03:03.
            new Gson().fromJson(String.format("{name:'歌%d',type:%d,mp3Time:'03:0%d',mp3Url:'%s'}", i, i < 3 ? 1 : 2, i, urls.get(i)),
                    MusicDetailData.class).save();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RobolectricHost.runUntil(() -> MainActivity.musicControl != null); // the service connects
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the sheet from the float bar's list button and waits for its rows. */
    private RecyclerView openSheet() {
        main.findViewById(R.id.iv_float_list).performClick();
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rv_songlist);
        // Waits until every adapter row has a child view, so callers can index children directly.
        RobolectricHost.runUntil(() -> rv.getChildCount() == rv.getAdapter().getItemCount());
        return rv;
    }

    /**
     * Text of the total-count label on the latest dialog.
     */
    private static String count() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_total_song)).getText().toString();
    }

    @Test
    public void listsTheCurrentTypeAndATapPlaysTheRow() {
        RecyclerView rv = openSheet();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Only the three type 1 songs are listed, so the current type starts as 1.
        assertEquals("3", count());
        assertEquals(3, rv.getChildCount());
        assertEquals("歌1", ((TextView) rv.getChildAt(1).findViewById(R.id.song_list_name)).getText().toString());

        // Tapping row 1 closes the sheet, plays 歌1's URL, marks it as history and shows its name
        // in the float bar.
        rv.getChildAt(1).performClick();
        assertFalse(sheet.isShowing());
        assertTrue(RobolectricHost.runUntil(() -> host.service.player.isPlaying()));
        assertEquals(DataSource.toDataSource(urls.get(1)), shadowOf(host.service.player).getDataSource());
        assertEquals("歌1", LitePal.where("isHistory = ?", "1").find(MusicDetailData.class).get(0).getName());
        assertEquals("歌1", main.floatSongName.getText().toString());

        // After switching to type 2, the reopened sheet counts only 歌3.
        JXJLApplication.getInstance().setCurrentType("2");
        openSheet();
        assertEquals("1", count());
    }

    @Test
    public void rowsAreRankedByTheirPlace() {
        // 26 more type 1 songs make 29 rows, enough that scrolling recycles row views.
        for (int i = 4; i < 30; i++) {
            new Gson().fromJson(String.format("{name:'歌%d',type:1,mp3Time:'03:00'}", i), MusicDetailData.class).save();
        }
        RecyclerView rv = openSheet();
        // Scrolling to the end and back binds rows 0 to 2 again into recycled views. Their index
        // labels must still read 1, 2 and 3.
        rv.scrollToPosition(28);
        RobolectricHost.settle();
        rv.scrollToPosition(0);
        RobolectricHost.settle();
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.song_list_index)).getText().toString());
        }
    }

    @Test
    public void downloadWithoutStorageAsksForItAndSavesNothing() {
        RecyclerView rv = openSheet();
        // Taken before the tap, so the check after the denial looks at the same notification
        // object the sheet holds.
        PopNotification notice = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "popNotification");
        rv.getChildAt(0).findViewById(R.id.iv_download_icon).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("此功能需要获取存储权限", ((TextView) ask.findViewById(com.calbevik.common.R.id.tv_dialog_content)).getText().toString());
        // Confirming the dialog requests write-storage permission. Until the answer arrives, the
        // notice stays visible.
        ask.findViewById(com.calbevik.common.R.id.tv_dialog_enter).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertFalse(ReflectionHelpers.<Boolean>getField(notice, "isHide"));
        // Allowing a rationale makes the denial below an ordinary one, not a "don't ask again"
        // denial.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        RobolectricHost.settle();
        assertTrue("a plain denial hides the notice", ReflectionHelpers.<Boolean>getField(notice, "isHide"));

        // After the denial nothing is fetched, counted or flagged as downloaded.
        assertEquals(0, host.server.count("/audio/1.mp3"));
        assertEquals(0, SPUtils.getParam("songsDownload", 0));
        assertTrue(LitePal.where("isDownload = ?", "1").find(MusicDetailData.class).isEmpty());
    }

    @Test
    public void aFailedDownloadIsNotCounted() {
        // The permission is granted up front, so the icon tap starts the download with no dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MusicDetailData song = LitePal.where("name = ?", "歌0").find(MusicDetailData.class).get(0);
        song.setMp3Url(host.server.baseUrl() + "/gone.mp3"); // the server has no such file
        song.save();
        openSheet().getChildAt(0).findViewById(R.id.iv_download_icon).performClick();
        // The server is asked exactly once for the missing file.
        assertTrue(RobolectricHost.runUntil(() -> host.server.count("/gone.mp3") == 1));
        RobolectricHost.settle();
        // The failed download leaves the counter at 0 and no row flagged as downloaded.
        assertEquals(0, SPUtils.getParam("songsDownload", 0));
        assertTrue(LitePal.where("isDownload = ?", "1").find(MusicDetailData.class).isEmpty());
    }
}
