/*
 * Exercises FeedbackActivity's picture picking and submit flow. pick taps the add button, checks
 * that PictureSelector's activity was started, then delivers the chosen files by calling the
 * onResultCallListener held in SelectorProviders' config, as the gallery would. submit types the
 * text, taps submit and lets the looper settle. On submit, the remaining picture is first sent to
 * common/upload, and the URL it returns is posted with the trimmed text to common/feedback/add.
 * Blank text stops before any request, and a failed upload stops before the feedback post.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.vellador.mianfyqgq.activity.FeedbackActivity;
import com.vellador.mianfyqgq.host.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

/** Feedback text with pictures picked through PictureSelector, uploaded on submit. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private RobolectricHost host;
    /**
     * The application is used as the context for files and LocalMedia, and for reading which
     * activity was started.
     */
    private Application app;
    private FeedbackActivity screen;
    private RecyclerView pictures;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Holds one child view per picked picture.
        pictures = screen.findViewById(R.id.rv_feedback_pictures);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Taps 添加图片 and answers as the gallery does: through the listener given to forResult. */
    private void pick(File... files) throws Exception {
        // The selector ignores taps within 600 ms of its last one by the clock since boot, here near 0.
        Field lastClick = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // lastClickTime is static and set to exactly 600 ms ago, so every pick's tap passes the
        // check no matter how early it runs.
        lastClick.setLong(null, SystemClock.elapsedRealtime() - 600);
        // Cleared so the next started activity read below is the one this tap launched.
        shadowOf(app).clearNextStartedActivities();
        screen.findViewById(R.id.iv_add_picture).performClick();
        assertEquals(PictureSelectorSupporterActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (File file : files) {
            // Each file path is turned into the LocalMedia item the selector would hand back.
            result.add(LocalMedia.generateLocalMedia(app, file.getAbsolutePath()));
        }
        // The listener given to forResult stays in the singleton config, so calling it stands in
        // for the user confirming in the gallery.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        RobolectricHost.settle();
    }

    private File picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // Fifty repeats of a name-based phrase make a non-empty file whose bytes differ per
        // picture, so the uploaded bytes can be matched to one file.
        Files.write(file.toPath(), ("picture " + name).repeat(50).getBytes());
        return file;
    }

    private void submit(String text) {
        ((EditText) screen.findViewById(R.id.et_feedback)).setText(text);
        screen.findViewById(R.id.btn_feedback_submit).performClick();
        RobolectricHost.settle();
    }

    @Test
    public void pickedPicturesShowCanBeRemovedAndAreUploadedWithTheText() throws Exception {
        File second = picture("second.png");
        pick(picture("first.png"), second);
        assertEquals(2, pictures.getChildCount());
        // Closing the first picture leaves only second.png, which is what must be uploaded.
        pictures.getChildAt(0).findViewById(R.id.img_close).performClick();
        RobolectricHost.settle();
        assertEquals(1, pictures.getChildCount());

        // Text of spaces only counts as empty: a toast appears, neither endpoint is called, and
        // the screen stays open.
        submit("   ");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.server.count("common/upload") + host.server.count("common/feedback/add"));
        assertFalse(screen.isFinishing());

        // Success finishes the screen; runUntil waits for the upload and the post to complete.
        submit("  播放很流畅 ");
        assertTrue(RobolectricHost.runUntil(() -> screen.isFinishing()));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.server.count("common/upload"));
        // Only the remaining picture is uploaded, byte for byte.
        assertArrayEquals(Files.readAllBytes(second.toPath()), host.server.uploaded("second.png"));
        JsonObject body = new JsonParser().parse(host.server.lastBody("common/feedback/add")).getAsJsonObject();
        // The surrounding spaces are trimmed from the text before posting.
        assertEquals("播放很流畅", body.get("content").getAsString());
        // images carries the URL returned by the upload, the server's base plus /files/ and the
        // file name.
        assertEquals(host.server.baseUrl() + "/files/second.png", body.get("images").getAsString());
        assertEquals(app.getPackageName(), body.get("packageName").getAsString());
    }

    @Test
    public void aFailedUploadPostsNoFeedback() throws Exception {
        // With the upload answering code 500, submit shows 提交失败, skips the feedback post and
        // leaves the screen open.
        host.server.setAnswer("common/upload", "{\"code\":500}");
        pick(picture("a.png"));
        submit("有问题");
        assertTrue(RobolectricHost.runUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, host.server.count("common/feedback/add"));
        assertFalse(screen.isFinishing());
    }
}
