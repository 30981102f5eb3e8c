/*
 * Robolectric tests of VideoScannerUtil and ScreenRecordMonitor against video files registered
 * with MediaStoreStandIn. The test class is the callback for both, and each callback appends one
 * string to events, so assertions compare the exact order of reports. Time moves only when idle
 * advances the paused main looper. The scanner's delayed size readings and the monitor's polling
 * therefore run only inside those idle calls, and the test can grow files between them.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.calbevik.common.util.ScreenRecordMonitor;
import com.calbevik.common.util.VideoScannerUtil;
import com.vellador.mianfyqgq.host.MediaStoreStandIn;
import com.vellador.mianfyqgq.host.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The newest video in DCIM/ScreenRecorder and whether it grows. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest implements VideoScannerUtil.FileSizeChangeCallback, ScreenRecordMonitor.Callback {
    private RobolectricHost host;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests compare the whole list, so an extra or reordered callback makes them fail.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set by videos to v1.mp4, the newest file in the recorder folder.
     */
    private File newest;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Two recordings and a newer video elsewhere. */
    private void videos() throws IOException {
        // Indexes 0 and 1 go to DCIM/ScreenRecorder and index 2 goes to Movies. The value passed
        // to addVideo is 1000, 2000 and 3000, so v2 is the newest overall, but v1 is the newest in
        // the recorder folder.
        String[] folders = {"DCIM/ScreenRecorder/", "DCIM/ScreenRecorder/", "Movies/"};
        for (int i = 0; i < 3; i++) {
            File file = new File(Environment.getExternalStorageDirectory(), folders[i] + "v" + i + ".mp4");
            file.getParentFile().mkdirs();
            grow(file, 100);
            MediaStoreStandIn.addVideo(app.getContentResolver(), file, folders[i], 1000 * (i + 1));
            if (i == 1) newest = file;
        }
    }

    private static void grow(File file, int bytes) throws IOException {
        // The file is opened for appending, so sizes add up: 100 bytes at creation plus 50 later
        // gives the 150 seen below.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(new byte[bytes]);
        }
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public void onFileSizeIncreased(File file, long firstSize, long secondSize) {
        events.add("grew " + file.getName() + " " + firstSize + "->" + secondSize);
    }

    public void onFileSizeNotChanged(File file, long firstSize, long secondSize) {
        events.add("same " + file.getName() + " " + firstSize + "->" + secondSize);
    }

    public void onFileNotFound() {
        events.add("missing");
    }

    public void onRecordingDetected(File file) {
        events.add("recording " + file.getName());
    }

    public void onNotDetected() {
        events.add("not detected");
    }

    @Test
    public void scannerFindsTheNewestRecordingAndItsGrowth() throws Exception {
        // Returns null while no video is registered.
        assertNull(VideoScannerUtil.scanLatestVideo(app, "DCIM/ScreenRecorder"));
        videos();
        assertEquals(newest, VideoScannerUtil.scanLatestVideo(app, "DCIM/ScreenRecorder"));

        VideoScannerUtil.checkFileSizeChange(app, newest, this);
        idle(500);
        grow(newest, 50);
        // Nothing has been reported after the first 500 ms, so the second reading comes later and
        // sees the 50 bytes just added.
        assertEquals(0, events.size());
        idle(500);
        VideoScannerUtil.checkFileSizeChange(app, newest, this);
        idle(1000);
        // A path that doesn't exist yields the missing report, which lands after the two size
        // reports.
        VideoScannerUtil.checkFileSizeChange(app, new File(newest.getParentFile(), "gone.mp4"), this);
        assertEquals(List.of("grew v1.mp4 100->150", "same v1.mp4 150->150", "missing"), events);
    }

    @Test
    public void monitorReportsARecordingWhileItGrowsThenTheEnd() throws Exception {
        // With no videos registered, start reports not detected at once.
        new ScreenRecordMonitor(app, this).start();
        assertEquals(List.of("not detected"), events);
        events.clear();

        videos();
        new ScreenRecordMonitor(app, this).start();
        // idle(0) runs only the tasks already due, which is enough for v1 to be reported as
        // recording.
        idle(0);
        assertEquals(List.of("recording v1.mp4"), events);
        idle(1000);
        // A second of polling without growth adds no report.
        assertEquals(1, events.size());
        grow(newest, 10);
        idle(1000);
        // After 10 more bytes, the next poll reports the recording again.
        assertEquals(2, events.size());
        idle(3000);
        // Three seconds without growth end the recording with not detected.
        assertEquals(List.of("recording v1.mp4", "recording v1.mp4", "not detected"), events);
    }
}
