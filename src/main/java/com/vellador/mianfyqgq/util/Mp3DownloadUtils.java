/*
 * Runs one blocking GET through the shared OkHttpUtils client on a new thread and streams the body
 * into path plus ".part". It renames that file to path only once the whole body is written. The
 * volatile failed flag tells other threads about an error, and the optional onSuccess is posted to
 * the main looper after the rename, so it never runs on the download thread.
 */
package com.vellador.mianfyqgq.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one URL into a file on a background thread.
 */
public class Mp3DownloadUtils {

    private static final String TAG = "Mp3DownloadUtils";

    private final String url;
    private final String path;
    private volatile boolean failed;
    private Runnable onSuccess;

    public Mp3DownloadUtils(String url, String path) {
        this.url = url;
        this.path = path;
    }

    /** True once the download has ended without its file; callers that wait for the file stop then. */
    public boolean isFailed() {
        return failed;
    }

    /** Like start(), and runs onSuccess on the main thread once the whole file is in place. */
    public void start(Runnable onSuccess) {
        // Set before the thread starts, so the download thread sees it.
        this.onSuccess = onSuccess;
        start();
    }

    public void start() {
        new Thread(() -> {
            File file = new File(path);
            // Written under another name first: callers wait for the file to appear and then copy it.
            File part = new File(path + ".part");
            try {
                Request request = new Request.Builder().url(url).build();
                try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
                    // An error status or an empty body fails before any file is created.
                    if (!response.isSuccessful() || response.body() == null) {
                        Log.e(TAG, "download failed: " + response.code() + " " + url);
                        failed = true;
                        return;
                    }
                    if (file.getParentFile() != null) {
                        // Creates the folder before the .part file is opened inside it.
                        file.getParentFile().mkdirs();
                    }
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                }
                // The rename runs after the try blocks have closed the streams, so the file under
                // its final name is complete.
                if (!part.renameTo(file)) {
                    Log.e(TAG, "download failed: cannot write " + path);
                    failed = true;
                } else if (onSuccess != null) {
                    new Handler(Looper.getMainLooper()).post(onSuccess);
                }
            } catch (Exception e) {
                failed = true;
                // Removes a half-written .part file so that no partial file is left behind.
                part.delete();
                Log.e(TAG, "download failed: " + url, e);
            }
        }).start();
    }
}
