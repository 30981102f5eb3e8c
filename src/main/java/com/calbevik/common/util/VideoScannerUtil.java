/*
 * Offers two helpers for video files. scanLatestVideo asks MediaStore for the most recently added
 * video, optionally filtered by folder text, and returns a File built from its DATA path, or null.
 * checkFileSizeChange reads a file's length, waits one second on a Handler and reports through
 * FileSizeChangeCallback whether the length grew. A caller can pass the scan result in to see
 * whether that video is still being written.
 */
package com.calbevik.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;

public class VideoScannerUtil {
    /**
     * 扫描最新的一个视频文件
     * 
     * @param context 上下文
     * @param folderPath 要扫描的文件夹路径（可选，null表示扫描所有视频）
     * @return 最新的视频文件，未找到返回null
     */
    public static File scanLatestVideo(Context context, String folderPath) {
        File latestVideo = null;
        
        // 根据Android版本选择合适的URI
        Uri collection;
        // From Android 10 the external volume URI comes from getContentUri(VOLUME_EXTERNAL); older
        // versions use the fixed EXTERNAL_CONTENT_URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        
        // 构建查询条件
        String[] projection = {
            MediaStore.Video.Media.DATA,
        };
        
        // 添加文件夹过滤条件
        String selection = null;
        String[] selectionArgs = null;
        // A null or empty folderPath means no filter. Otherwise any RELATIVE_PATH (before Android
        // 10, which lacks it: DATA) containing the text matches, and "%" or "_" inside folderPath
        // act as wildcards.
        if (folderPath != null && !folderPath.isEmpty()) {
            // filtering folder with LIKE query
            selection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Video.Media.RELATIVE_PATH
                    : MediaStore.Video.Media.DATA) + " LIKE ?";
            // For folderPath "Movies/" the argument becomes "%Movies/%".
            selectionArgs = new String[]{"%" + folderPath + "%"};
        }
        
        // 按添加时间降序排列
        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        
        // try-with-resources closes the cursor on every path, and a null cursor is skipped when
        // closing.
        try (Cursor cursor = context.getContentResolver().query(
                collection,
                projection,
                selection,
                selectionArgs,
                sortOrder
        )) {
            if (cursor != null && cursor.moveToFirst()) {
                // 获取绝对路径
                int dataIdx = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                String path = cursor.getString(dataIdx);
                
                // 验证文件路径是否有效
                if (path != null && !path.isEmpty()) {
                    latestVideo = new File(path);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return latestVideo;
    }

    /**
     * 检测文件大小是否变化
     * @param context 上下文
     * @param videoFile 要检测的视频文件
     * @param callback 结果回调
     */
    public static void checkFileSizeChange(Context context, final File videoFile, final FileSizeChangeCallback callback) {
        // A missing file is reported synchronously on the calling thread, with no delay.
        if (videoFile == null || !videoFile.exists()) {
            callback.onFileNotFound();
            return;
        }

        // The no-argument Handler uses the calling thread's Looper. This method must therefore be
        // called from a thread that has one, and the result callback runs on that thread.
        final Handler handler = new Handler();
        final long firstSize = videoFile.length(); // 获取第一次的文件大小

        // 在1秒后获取文件大小并比较
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long secondSize = videoFile.length(); // 获取第二次的文件大小

                // Equal and smaller lengths both count as not changed. For example, 2048 then 4096
                // bytes reports an increase; 4096 then 4096 does not.
                if (secondSize > firstSize) {
                    callback.onFileSizeIncreased(videoFile, firstSize, secondSize);
                } else {
                    callback.onFileSizeNotChanged(videoFile, firstSize, secondSize);
                }
            }
        }, 1000);
    }

    // 回调接口，用于返回检测结果
    public interface FileSizeChangeCallback {
        void onFileSizeIncreased(File file, long firstSize, long secondSize);
        void onFileSizeNotChanged(File file, long firstSize, long secondSize);
        void onFileNotFound();
    }
}
