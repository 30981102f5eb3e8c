/*
 * Robolectric tests that seed songs with MineTest.song, open MineFragmentActivity with a "title"
 * extra, and check which rows its list shows. Each test starts a RobolectricHost in setUp and
 * stops it in tearDown. LitePal is initialised before any rows are saved, so the seeding and the
 * screen use the same database. The helper open builds the screen through its full setup and
 * settles pending work, so the list and the empty picture are final before any check runs.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vellador.mianfyqgq.activity.MineFragmentActivity;
import com.vellador.mianfyqgq.adapter.MusicAdapter;
import com.vellador.mianfyqgq.host.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MineFragmentActivity lists the rows of its title's flag, or shows the empty picture. */
@RunWith(RobolectricTestRunner.class)
public class SavedListsTest {
    private RobolectricHost host;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        // Runs after the host starts and before a test saves rows, so MineTest.song has a database
        // to write into.
        JXJLApplication.getInstance().initLitePal();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static MineFragmentActivity open(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineFragmentActivity.class).putExtra("title", title);
        MineFragmentActivity screen = Robolectric.buildActivity(MineFragmentActivity.class, intent).setup().get();
        // Lets queued work finish after setup, so the list and the empty picture already have
        // their final visibility when the caller asserts.
        RobolectricHost.settle();
        return screen;
    }

    @Test
    public void eachTitleListsOnlyItsFlagsRows() {
        // The three flags line up with the cases below: the first with 历史记录, the second with 我的下载
        // and the third with 收藏. 都有 has all three flags and 没有 has none, so each title should list
        // exactly its own song plus 都有.
        MineTest.song("听过", 1, 0, 0);
        MineTest.song("下载的", 0, 1, 0);
        MineTest.song("收藏的", 0, 0, 1);
        MineTest.song("都有", 1, 1, 1);
        MineTest.song("没有", 0, 0, 0);
        String[][] cases = {{"历史记录", "听过"}, {"我的下载", "下载的"}, {"我的收藏", "收藏的"}};
        for (String[] c : cases) {
            MineFragmentActivity screen = open(c[0]);
            assertEquals(c[0], LocalMusicTest.text(screen.findViewById(R.id.tv_title)));
            RecyclerView list = screen.findViewById(R.id.rv_list);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.no_history_picture).getVisibility());
            MusicAdapter adapter = (MusicAdapter) list.getAdapter();
            // Two rows come back: the title's own song first, then 都有, in the order they were
            // saved. 没有 never appears under any title.
            assertEquals(2, adapter.getItemCount());
            assertEquals(c[1], adapter.getItem(0).getName());
            assertEquals("都有", adapter.getItem(1).getName());
            // Child 0 is checked as well as the adapter, which shows the row was bound on screen
            // and not only held in the data.
            assertEquals(c[1], LocalMusicTest.text(list.getChildAt(0).findViewById(R.id.song_list_name)));
        }
    }

    @Test
    public void anEmptyListOrUnknownTitleKeepsTheEmptyPicture() {
        MineTest.song("没有", 0, 0, 0);
        // A title with no matching rows, a title the screen doesn't know and a missing extra
        // (null) all end the same way. The picture is shown, the list is gone and no adapter is
        // set.
        for (String title : new String[]{"我的收藏", "别的", null}) {
            MineFragmentActivity screen = open(title);
            RecyclerView list = screen.findViewById(R.id.rv_list);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.no_history_picture).getVisibility());
            assertEquals(View.GONE, list.getVisibility());
            assertNull(list.getAdapter());
        }
    }
}
