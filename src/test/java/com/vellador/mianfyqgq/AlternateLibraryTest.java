/*
 * Robolectric tests that seed LitePal from a songs.json resource, start MainActivity and wait for
 * its static musicControl. Each test then attaches a library fragment to the activity's content
 * view and checks what its lists show and what a tap starts. setUp records the names of the type 1
 * songs in typeOne, and assertTypeOne uses that set to check that a list holds only those songs.
 * RobolectricHost provides the server whose base URL goes into the song data.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.SecondMusicPlayActivity;
import com.vellador.mianfyqgq.adapter.MusicAdapter;
import com.vellador.mianfyqgq.fragment.MusicLibraryFragment;
import com.vellador.mianfyqgq.fragment.MusicLibraryNewFragment;
import com.vellador.mianfyqgq.host.RobolectricHost;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** MusicLibraryFragment and MusicLibraryNewFragment hosted in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AlternateLibraryTest {
    private RobolectricHost host;
    private MainActivity main;
    private final Set<String> typeOne = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        JXJLApplication.getInstance().initLitePal();
        // Cleared first because the field is static, and a previous test's value would satisfy the
        // wait below at once.
        MainActivity.musicControl = null;
        // The server's songs of all types, as the start and the category screens save them
        String json = new String(getClass().getResourceAsStream("/songs.json").readAllBytes(), StandardCharsets.UTF_8);
        for (JsonElement song : new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("songs")) {
            // Every {base} in the song JSON becomes the local server's base URL before Gson builds
            // the row.
            MusicDetailData data = new Gson().fromJson(song.toString().replace("{base}", host.server.baseUrl()), MusicDetailData.class);
            data.save();
            // Type is read from the raw JSON, because the model has no getter for it.
            if (song.getAsJsonObject().get("type").getAsInt() == 1) typeOne.add(data.getName());
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tests wait until musicControl exists, because the library fragment takes it in its
        // constructor.
        RobolectricHost.runUntil(() -> MainActivity.musicControl != null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private View show(Fragment fragment) {
        // commitNow attaches the view at once, and settle lets its loading finish before the view
        // is read.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RobolectricHost.settle();
        return fragment.getView();
    }

    private void assertTypeOne(RecyclerView list, int count) {
        MusicAdapter adapter = (MusicAdapter) list.getAdapter();
        assertEquals(count, adapter.getItemCount());
        for (MusicDetailData song : adapter.getData()) {
            assertTrue(song.getName(), typeOne.contains(song.getName()));
        }
    }

    @Test
    public void libraryShowsCollectionsAndListsAndOpensAChildList() {
        MusicLibraryFragment fragment = new MusicLibraryFragment(MainActivity.musicControl);
        View root = show(fragment);
        // The library page shows four banner items, five collections and six type 1 songs in each
        // of its two lists.
        assertEquals(4, ((Banner) root.findViewById(R.id.banner)).getRealCount());
        RecyclerView collections = root.findViewById(R.id.lv_1);
        assertEquals(5, collections.getAdapter().getItemCount());
        assertEquals("OST唱尽宿命感", LocalMusicTest.text(collections.getChildAt(0).findViewById(com.calbevik.common.R.id.tv_title)));
        assertTypeOne(root.findViewById(R.id.lv_2), 6);
        assertTypeOne(root.findViewById(R.id.lv_3), 6);

        // Opening the second collection swaps the parent page for the child list, which shows that
        // collection's title and eight type 1 songs.
        collections.getChildAt(1).performClick();
        RobolectricHost.settle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_child_1).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_parent_fragment).getVisibility());
        assertEquals("回忆杀歌曲", LocalMusicTest.text(root.findViewById(R.id.tv_child_fragment_title)));
        assertTypeOne(root.findViewById(R.id.rv_child_list), 8);

        // The first back press closes the child list and reports it handled; a second one, with
        // nothing open, returns false.
        assertTrue(fragment.onBackPressed());
        assertEquals(View.GONE, root.findViewById(R.id.ll_child_1).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_parent_fragment).getVisibility());
        assertFalse(fragment.onBackPressed());

        // after the child list reordered the songs, a tap on each row plays the song that row shows
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (int id : new int[]{R.id.lv_2, R.id.lv_3}) {
            RecyclerView list = root.findViewById(id);
            for (int i = 0; i < 6; i++) {
                // findViewHolderForAdapterPosition gets the row bound to that position, so the
                // shown name and the played song are compared for the same row.
                View row = list.findViewHolderForAdapterPosition(i).itemView;
                row.performClick();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(LocalMusicTest.text(row.findViewById(R.id.song_list_name)),
                        ((MusicDetailData) next.getSerializableExtra("currentPlaying")).getName());
            }
        }
    }

    @Test
    public void newLibraryListsTypeOneAndATapPlays() {
        // The fragment gets no control, yet the test still checks MainActivity.musicControl to see
        // that the tap started playback.
        View root = show(new MusicLibraryNewFragment(null));
        RecyclerView list = root.findViewById(R.id.rv_local_music_list);
        assertTypeOne(list, 8);
        MusicDetailData first = ((MusicAdapter) list.getAdapter()).getItem(0);

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        list.getChildAt(0).performClick();
        // The tap's playback is awaited through runUntil, whose result must be true.
        assertTrue(RobolectricHost.runUntil(() -> MainActivity.musicControl.isPlay()));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SecondMusicPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.getName(), ((MusicDetailData) next.getSerializableExtra("currentPlaying")).getName());
        // Exactly one row is marked as history after one tap, and it is the tapped song.
        List<MusicDetailData> history = LitePal.where("isHistory = ?", "1").find(MusicDetailData.class);
        assertEquals(1, history.size());
        assertEquals(first.getName(), history.get(0).getName());
    }
}
