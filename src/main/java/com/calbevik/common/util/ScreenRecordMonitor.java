/*
 * Detects an active screen recording by checking whether the newest video under
 * DCIM/ScreenRecorder is still growing. The constructor looks the file up once through MediaStore.
 * start then runs a check every second, comparing the file's length with the previous reading kept
 * in lastSize. Growth reports onRecordingDetected, which can fire on several ticks, and once five
 * ticks have run onNotDetected is reported whether or not growth was seen.
 */
package com.calbevik.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class ScreenRecordMonitor {
    private static final String TAG = "ScreenRecordMonitor";

    // 检测间隔时间（毫秒）
    private final int intervalMs = 1000;
    // 总检测时间（毫秒）
    private final int totalDurationMs = 5000;

    private final Context context;
    /**
     * Bound to the main looper, so every check and callback runs on the UI thread, whichever
     * thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private File targetFile;
    private long lastSize = 0;
    private int elapsedMs = 0;

    private final Callback callback;

    public interface Callback {
        /**
         * 检测到录屏文件正在被写入
         * @param file 录屏文件
         */
        void onRecordingDetected(File file);

        /**
         * 未找到录屏文件，或总检测时间结束
         */
        void onNotDetected();
    }

    /**
     * 构造函数，初始化监测器
     * @param context 上下文
     * @param callback 回调接口
     */
    public ScreenRecordMonitor(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;

        // 查找最新的录屏文件
        targetFile = getLatestScreenRecordFile();

        if (targetFile != null) {
            Log.d(TAG, "监测文件: " + targetFile.getAbsolutePath());
            Log.d(TAG, "最新录屏文件名: " + targetFile.getName());
        } else {
            Log.d(TAG, "未找到录屏文件");
        }
    }

    /**
     * 获取最新的录屏文件
     * @return 录屏文件
     */
    private File getLatestScreenRecordFile() {
        Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED
        };

        // 查找路径包含 "DCIM/ScreenRecorder" 的文件
        String selection = MediaStore.Video.Media.DATA + " LIKE ?";
        // Matches any DATA path containing /DCIM/ScreenRecorder/. With DATE_ADDED DESC, the first
        // row is the newest such video.
        String[] selectionArgs = {
                "%/DCIM/ScreenRecorder/%"
        };

        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";

        Cursor cursor = context.getContentResolver().query(
                queryUri, projection, selection, selectionArgs, sortOrder);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int dataCol = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    String filePath = cursor.getString(dataCol);
                    return new File(filePath);
                }
            } finally {
                // Runs after the return value is computed, so the cursor is closed on every path.
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 启动监测
     */
    public void start() {
        // With no file found, onNotDetected fires at once and no check is scheduled.
        if (targetFile != null) {
            handler.post(checkRunnable);
        } else {
            if (callback != null) callback.onNotDetected();
        }
    }

    /**
     * 检测文件是否存在并获取文件大小
     */
    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Counted before the check. The first tick, posted with no delay, makes elapsedMs
            // 1000, and the fifth makes it 5000, which fails the < 5000 test. That gives five
            // readings, at about 0, 1, 2, 3 and 4 seconds.
            elapsedMs += intervalMs;

            if (targetFile != null && targetFile.exists()) {
                long currentSize = targetFile.length();
                Log.d(TAG, "文件大小: " + currentSize);

                // lastSize starts at 0, so any non-empty file counts as growth on the first tick.
                if (currentSize > lastSize) {
                    Log.d(TAG, "可能正在录屏！");
                    if (callback != null) callback.onRecordingDetected(targetFile);
                }

                lastSize = currentSize;
            }

            if (elapsedMs < totalDurationMs) {
                handler.postDelayed(this, intervalMs);
            } else {
                if (callback != null) callback.onNotDetected();
            }
        }
    };

    /**
     * 停止监测
     */
    public void stop() {
        // Removes only a tick that has not yet run; no callback is sent for the stop.
        handler.removeCallbacks(checkRunnable);
    }
}
