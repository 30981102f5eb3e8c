/*
 * Tests SecondMusicPlayActivity and MainActivity's play tab: favouriting, stepping through the
 * song-list sheet, play modes, seek-bar dragging, downloading, and handing the current track back
 * to MainActivity. setUp clears the static music state and saves four type-1 songs, 歌0 to 歌3, with
 * server URLs and times 03:00 to 03:03. It reads them back and makes 歌0 the current song, so every
 * screen opens on 歌0. The helpers open the player and wait for its service, pick a sheet row, find
 * a bottom-bar tab, and read the current song or an ImageView's resource id.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevik.common.util.SPUtils;
import com.google.gson.Gson;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.SecondMusicPlayActivity;
import com.vellador.mianfyqgq.fragment.MusicLibraryNewFragment;
import com.vellador.mianfyqgq.fragment.MusicLocalFragment;
import com.vellador.mianfyqgq.fragment.MusicPlayFragment;
import com.vellador.mianfyqgq.host.RobolectricHost;
import com.vellador.mianfyqgq.model.MusicDetailData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private RobolectricHost host;
    private List<MusicDetailData> songs;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        JXJLApplication.getInstance().initLitePal();
        // These statics persist between tests; clearing them keeps one test's control or current
        // song out of the next.
        MainActivity.musicControl = null;
        MusicLibraryNewFragment.currentMusicData = null;
        MusicLocalFragment.currentMusicData = null;
        List<String> urls = host.server.audioUrls();
        for (int i = 0; i < 4; i++) {
            // The format fills name, mp3Time and mp3Url per index, so for i = 2 the song is 歌2
            // with time 03:02 and the third server URL.
            new Gson().fromJson(String.format("{name:'歌%d',type:1,mp3Time:'03:0%d',mp3Url:'%s'}", i, i, urls.get(i)),
                    MusicDetailData.class).save();
        }
        // Reading the rows back yields saved records, so a later setMp3Url followed by save
        // updates the stored row.
        songs = LitePal.where("type = ?", "1").find(MusicDetailData.class);
        JXJLApplication.getInstance().setCurrentPlayingMusic(songs.get(0));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private SecondMusicPlayActivity openPlayer() {
        SecondMusicPlayActivity player = Robolectric.buildActivity(SecondMusicPlayActivity.class).setup().get();
        // The player has its own musicControl field, set once its service binding completes; the
        // wait's result is not checked.
        RobolectricHost.runUntil(() -> player.musicControl != null); // the service connects
        return player;
    }

    /** Opens the song-list sheet with the given button and taps row i. */
    private static void pickFromSheet(View songListButton, int i) {
        songListButton.performClick();
        // The sheet is the latest dialog; its row may not be laid out yet, so the helper waits for
        // the view holder before clicking it.
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rv_songlist);
        RobolectricHost.runUntil(() -> rv.findViewHolderForAdapterPosition(i) != null);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** The bottom bar's tab with that title. */
    static View tab(View view, String title) {
        // Same search as MainActivityTest.findText: returns the parent of the first TextView
        // matching title, or null.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tab(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String playing() {
        return JXJLApplication.getInstance().getCurrentPlayingMusic().getName();
    }

    private static int icon(ImageView view) {
        // Reports which resource the drawable was created from, so icon swaps can be compared with
        // R.mipmap ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void favouriteTogglesRowCounterAndIcon() {
        ImageView favourite = openPlayer().findViewById(R.id.iv_music_collect);
        // One click marks 歌0 as collected, sets the songsCollection counter to 1 and swaps to the
        // red icon; a second click undoes all three.
        favourite.performClick();
        List<MusicDetailData> saved = LitePal.where("isCollection = ?", "1").find(MusicDetailData.class);
        assertEquals(1, saved.size());
        assertEquals("歌0", saved.get(0).getName());
        assertEquals(1, SPUtils.getParam("songsCollection", 0));
        assertEquals(R.mipmap.icon_song_favorite_red, icon(favourite));

        favourite.performClick();
        assertTrue(LitePal.where("isCollection = ?", "1").find(MusicDetailData.class).isEmpty());
        assertEquals(0, SPUtils.getParam("songsCollection", 0));
        assertEquals(R.mipmap.icon_song_favorite, icon(favourite));
    }

    @Test
    public void nextAndPreviousStepThroughTheSheetsList() {
        SecondMusicPlayActivity player = openPlayer();
        // Picking row 1 from the sheet sets the list that next and previous then walk.
        pickFromSheet(player.findViewById(R.id.iv_songlist), 1);
        assertEquals("歌1", playing());
        player.findViewById(R.id.iv_next).performClick();
        assertEquals("歌2", playing());
        assertEquals("歌2", ((TextView) player.findViewById(R.id.tv_song_name)).getText().toString());
        RobolectricHost.settle();
        // 03:02 is 3 × 60 + 2 = 182, so the seek bar's max is the song's mp3Time in seconds.
        assertEquals(182, ((SeekBar) player.findViewById(R.id.seekBar)).getMax()); // 歌2's 03:02
        player.findViewById(R.id.iv_next).performClick();
        player.findViewById(R.id.iv_next).performClick();
        assertEquals("歌3", playing()); // the last row: next does nothing
        String[] back = new String[4];
        // Four previous clicks from 歌3 give 歌2, 歌1, 歌0 and then stay on 歌0, so the list wraps at
        // neither end.
        for (int i = 0; i < 4; i++) {
            player.findViewById(R.id.iv_preview).performClick();
            back[i] = playing();
        }
        assertEquals(Arrays.asList("歌2", "歌1", "歌0", "歌0"), Arrays.asList(back));
    }

    @Test
    public void playModeButtonSetsTheServicesMode() {
        SecondMusicPlayActivity player = openPlayer();
        int[] modes = new int[3];
        for (int i = 0; i < 3; i++) {
            // Each click advances the service's mode; reading 1, 2, 0 shows three modes cycling
            // back to 0.
            player.findViewById(R.id.iv_mode).performClick();
            modes[i] = player.musicControl.getPlayMode();
        }
        assertEquals("[1, 2, 0]", Arrays.toString(modes));
    }

    @Test
    public void aDragHoldsTheThumbUntilItIsLetGo() {
        SecondMusicPlayActivity player = openPlayer();
        pickFromSheet(player.findViewById(R.id.iv_songlist), 0);
        assertTrue(RobolectricHost.runUntil(() -> host.service.player.isPlaying()));
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener's start hook is called directly to mark a drag; while it lasts, the
        // progress set by hand must survive the updater.
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(100);
        RobolectricHost.settle(); // the one-second updater runs meanwhile
        assertEquals(100, seekBar.getProgress());
        drag.onStopTrackingTouch(seekBar);
        // Releasing the thumb seeks the player to progress 100, which must reach 100000 ms, so
        // progress is in seconds.
        assertTrue(RobolectricHost.runUntil(() -> host.service.player.getCurrentPosition() >= 100_000));
    }

    @Test
    public void downloadWritesTheMp3ThroughMediaStore() throws Exception {
        openPlayer().findViewById(R.id.iv_music_download).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "Music/MyAppDownloads/歌0.mp3");
        byte[] expected;
        // The expected bytes come from the same URL, so the saved file must match the server's
        // content byte for byte.
        try (InputStream in = new URL(songs.get(0).getMp3Url()).openStream()) {
            expected = in.readAllBytes();
        }
        // The file is read only after the counter reaches 1.
        assertTrue(RobolectricHost.runUntil(() -> (int) SPUtils.getParam("songsDownload", 0) == 1));
        assertTrue(Arrays.equals(expected, Files.readAllBytes(file.toPath())));
        assertEquals("歌0", LitePal.where("isDownload = ?", "1").find(MusicDetailData.class).get(0).getName());
    }

    @Test
    public void aFailedDownloadIsReportedAndNotCounted() {
        songs.get(0).setMp3Url(host.server.baseUrl() + "/gone.mp3"); // the server has no such file
        // Saving the changed URL updates the stored row before the player opens.
        songs.get(0).save();
        openPlayer().findViewById(R.id.iv_music_download).performClick();
        // A failure shows this toast and leaves both the counter and the isDownload rows
        // untouched.
        assertTrue(RobolectricHost.runUntil(() -> "下载失败: 网络错误".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, SPUtils.getParam("songsDownload", 0));
        assertTrue(LitePal.where("isDownload = ?", "1").find(MusicDetailData.class).isEmpty());
    }

    @Test
    public void backHandsTheTrackToMainActivitysFloatBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Records a start for result on main, so the player's result can be routed back to it
        // below.
        main.startActivityForResult(new Intent(main, SecondMusicPlayActivity.class), 1);
        SecondMusicPlayActivity player = openPlayer();
        player.findViewById(R.id.iv_back_icon).performClick();
        assertTrue(player.isFinishing());
        // Back finishes the player with result code 1 and the current song in the currentPlaying
        // extra.
        assertEquals(1, shadowOf(player).getResultCode());
        Intent result = shadowOf(player).getResultIntent();
        assertEquals("歌0", ((MusicDetailData) result.getSerializableExtra("currentPlaying")).getName());

        // receiveResult pairs the result with the recorded start and request code 1; main then
        // shows 歌0 on the float bar and sets isPlay to 1.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 1, result);
        assertEquals("歌0", main.floatSongName.getText().toString());
        assertEquals(1, main.isPlay);
    }

    @Test
    public void playTabStepsTheListAndTellsTheFloatBar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RobolectricHost.runUntil(() -> MainActivity.musicControl != null);
        // The play tab's fragment has its own song-list, next, previous, favourite and mode
        // buttons, which the rest of the test uses.
        tab(main.findViewById(R.id.navigationBar), "播放").performClick();
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicPlayFragment) {
                tab = f.getView();
            }
        }
        pickFromSheet(tab.findViewById(R.id.iv_songlist), 2);
        assertEquals("歌2", main.floatSongName.getText().toString());
        View next = tab.findViewById(R.id.iv_next);
        next.performClick();
        assertEquals("歌3", playing());
        next.performClick(); // the last row: nothing
        assertEquals("歌3", main.floatSongName.getText().toString());
        tab.findViewById(R.id.iv_preview).performClick();
        assertEquals("歌2", playing());
        next.performClick();
        tab.findViewById(R.id.iv_music_collect).performClick(); // favourite marks the song shown
        assertEquals("歌3", LitePal.where("isCollection = ?", "1").find(MusicDetailData.class).get(0).getName());
        // One click from the starting mode gives 1, the same first step seen in
        // playModeButtonSetsTheServicesMode, read here through MainActivity's static control.
        tab.findViewById(R.id.iv_mode).performClick();
        assertEquals(1, MainActivity.musicControl.getPlayMode());
    }
}
