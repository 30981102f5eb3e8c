/*
 * Drives MusicDetailLibraryActivity, the list screen for one music type, against the
 * RobolectricHost's server and a LitePal database. setUp starts MainActivity and waits for its
 * static musicControl, which row playback uses. open launches the screen with a "type" extra and
 * waits until at least two rows are bound. The tests check four behaviours: the first open fetches
 * common/music/getMusicData once and saves that type's 8 rows; later opens read the database
 * instead; a failed fetch saves nothing and is retried on the next open; a row tap plays through
 * the service's player and drives the float bar shared with MainActivity.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.MusicDetailLibraryActivity;
import com.vellador.mianfyqgq.activity.SecondMusicPlayActivity;
import com.vellador.mianfyqgq.host.RobolectricHost;
import com.vellador.mianfyqgq.model.MusicDetailData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {
    /**
     * Path of the music fetch, used to count requests on the server.
     */
    private static final String MUSIC = "common/music/getMusicData";
    private RobolectricHost host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        // LitePal must be initialised before the tests query it directly.
        JXJLApplication.getInstance().initLitePal();
        // musicControl is static and outlives a test, so it is cleared; the wait below then only
        // passes once this MainActivity has set it.
        MainActivity.musicControl = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // runUntil reports whether the condition came true, so asserting it turns a timeout into a
        // failure.
        assertTrue(RobolectricHost.runUntil(() -> MainActivity.musicControl != null));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private MusicDetailLibraryActivity launch(int type) {
        Intent intent = new Intent(main, MusicDetailLibraryActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(MusicDetailLibraryActivity.class, intent).setup().get();
    }

    private MusicDetailLibraryActivity open(int type) {
        MusicDetailLibraryActivity screen = launch(type);
        RecyclerView rows = screen.findViewById(R.id.rv_music);
        // A bound holder at position 1 proves the adapter received data and laid out at least two
        // rows.
        assertTrue(RobolectricHost.runUntil(() -> rows.findViewHolderForAdapterPosition(1) != null));
        return screen;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static MusicDetailData row(String name) {
        // Exactly one row per name, so a second save of the same data would fail here.
        List<MusicDetailData> rows = LitePal.where("name = ?", name).find(MusicDetailData.class);
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void firstOpenFetchesAndSavesTheTypeLaterOpensReadTheDb() {
        MusicDetailLibraryActivity screen = open(3);
        assertEquals(1, host.server.count(MUSIC));
        assertEquals("回忆杀音乐", text(screen.getWindow().getDecorView(), com.calbevik.common.R.id.tv_title));
        assertEquals(8, LitePal.where("type = ?", "3").find(MusicDetailData.class).size());
        // Durations are stored as zero-padded mm:ss, and minutes past nine keep two digits, as in
        // "10:05".
        assertEquals("04:44", row("回忆杀音乐 1").getMp3Time());
        assertEquals("03:00", row("回忆杀音乐 3").getMp3Time());
        assertEquals("10:05", row("回忆杀音乐 4").getMp3Time());
        // Only the requested type is saved; type 1 stays empty.
        assertEquals(0, LitePal.where("type = ?", "1").find(MusicDetailData.class).size());

        // The second open binds the same 8 rows while the request count stays at 1 and the table
        // keeps 8 rows, so the rows came from the database and were not saved again.
        screen = open(3);
        RecyclerView rows = screen.findViewById(R.id.rv_music);
        assertEquals(8, rows.getAdapter().getItemCount());
        assertEquals("回忆杀音乐 1", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.song_list_name));
        assertEquals("04:44", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.song_list_long));
        assertEquals(1, host.server.count(MUSIC));
        assertEquals(8, LitePal.where("type = ?", "3").find(MusicDetailData.class).size());
    }

    @Test
    public void failedFetchIsFetchedAgainOnTheNextOpen() {
        // A code 500 answer with null data is a failure, so nothing may be stored.
        host.server.setAnswer(MUSIC, "{\"code\":500,\"message\":\"失败\",\"data\":null}");
        launch(4);
        assertTrue(RobolectricHost.runUntil(() -> host.server.count(MUSIC) == 1));
        // Lets the failed answer be handled before checking that nothing was saved.
        RobolectricHost.settle();
        assertEquals(0, LitePal.where("type = ?", "4").find(MusicDetailData.class).size());

        // A null answer restores the server's default data for this path.
        host.server.setAnswer(MUSIC, null);
        open(4);
        assertEquals(2, host.server.count(MUSIC));
        assertEquals(8, LitePal.where("type = ?", "4").find(MusicDetailData.class).size());
    }

    @Test
    public void tapPlaysTheRowAndTheFloatBarPausesAndResumes() {
        MusicDetailLibraryActivity screen = open(2);
        RecyclerView rows = screen.findViewById(R.id.rv_music);
        View floatBar = screen.findViewById(R.id.ll_float_music_tip);
        // Taps the second row, 流行音乐 2.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();

        // Waits until the service's player is playing and the float bar is fully shown (alpha 1).
        assertTrue(RobolectricHost.runUntil(() -> host.service.player.isPlaying() && floatBar.getAlpha() == 1f));
        // The player's source must be the audio URL the server lists at index 9.
        assertEquals(DataSource.toDataSource(host.server.audioUrls().get(9)), shadowOf(host.service.player).getDataSource());
        assertEquals("流行音乐 2", screen.floatSongName.getText().toString());
        // Both screens' float bars show the same song name.
        assertEquals("流行音乐 2", main.floatSongName.getText().toString());
        // Playing a row marks exactly that row as history.
        List<MusicDetailData> history = LitePal.where("isHistory = ?", "1").find(MusicDetailData.class);
        assertEquals(1, history.size());
        assertEquals("流行音乐 2", history.get(0).getName());

        // Each tap of this button toggles the player, and MainActivity's isPlay follows it as 0 or
        // 1.
        View button = screen.findViewById(R.id.icon_tips_play);
        button.performClick();
        assertFalse(host.service.player.isPlaying());
        assertEquals(0, main.isPlay);
        button.performClick();
        assertTrue(host.service.player.isPlaying());
        assertEquals(1, main.isPlay);

        // Tapping the float bar opens the full player screen.
        floatBar.performClick();
        assertEquals(SecondMusicPlayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
