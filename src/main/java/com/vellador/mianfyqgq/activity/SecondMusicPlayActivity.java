/*
 * A now-playing screen for one song. It binds to MusicService and keeps the returned MusicControl
 * binder to play, pause, seek, skip and set the play mode, while a turntable animation spins and a
 * one-second Handler task copies the position held by CApplication into a SeekBar, a
 * NumberProgressBar and a time label. The current song, list and index are shared by the next and
 * previous buttons, the song-list dialog and that task. Downloads save the song's mp3 through
 * MediaStore on Android 10 and up, or into the Download folder below that, and then mark the
 * record and bump a counter in SPUtils. Most handlers call musicControl directly, so they depend
 * on the service having connected.
 */
package com.vellador.mianfyqgq.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.calbevik.common.CApplication;
import com.calbevik.common.base.BaseActivity;
import com.calbevik.common.dialog.PublicTextDialog;
import com.calbevik.common.myinterface.PublicTextDialogInterface;
import com.calbevik.common.util.SPUtils;
import com.calbevik.common.util.ToastUtil;
import com.calbevik.common.view.CircleImage;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.kongzue.dialogx.dialogs.PopNotification;
import com.vellador.mianfyqgq.JXJLApplication;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.vellador.mianfyqgq.model.dialog.PlaySongListDialog;
import com.vellador.mianfyqgq.model.dialog.TimeCountDownDialog;
import com.vellador.mianfyqgq.myinterface.Fragment2DialogListener;
import com.vellador.mianfyqgq.myinterface.TimeCountDownListener;
import com.vellador.mianfyqgq.service.MusicService;
import com.vellador.mianfyqgq.util.Mp3DownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.litepal.LitePal;

/**
 * Views are looked up in setView, and setData and setClick read them, so setView has to run before
 * both.
 */
public class SecondMusicPlayActivity extends BaseActivity {

    private ImageView ivBack, ivMusicDownload, ivNext,
            ivTimeCountDown, ivMusicCollect;
    public ImageView ivPause, ivPlayMode, ivSongList, ivPreview;
    public CircleImage ivTurntable;
    private TextView songTimeLeft;
    private TextView songName, songTimeRight;
    private NumberProgressBar npb;
    private SeekBar seekBar;
    /**
     * Stays null until onServiceConnected stores the binder, which arrives some time after
     * bindService in setData.
     */
    public MusicService.MusicControl musicControl; // 用于控制音乐的播放
    private MyServiceConn conn; // 用于实现和服务通信
    private Intent intent;
    /**
     * onDestroy passes this value to unbind, and only a false value makes it pause and unbind.
     */
    private boolean isUnbind = false;
    /**
     * Built once and reused by each permission prompt; noAutoDismiss keeps it visible until one of
     * the dialog callbacks calls hide.
     */
    PopNotification popNotification = PopNotification.build().setMessage("此功能需要存储权限是否同意").noAutoDismiss();
    /**
     * Used only for downloads on Android 9 and lower.
     */
    private String path = "/storage/emulated/0/Download/";
    private PlaySongListDialog songDialog;
    /**
     * Filled lazily from LitePal by next or previous, or replaced by the song-list dialog.
     */
    private List<MusicDetailData> currentMusicList;
    /**
     * Starts at 0, so next and previous count from the first item until the song-list dialog sets
     * a real position.
     */
    private int currentMusicIndex;
    private MusicDetailData currentPlaying;
    private ObjectAnimator animator; // 唱片旋转动画
    /**
     * Mirrors the pause button: it decides whether a tap resumes or pauses, and
     * playingStatusControl keeps it in step with the service.
     */
    private int isPlay = 0; // 0: 暂停   1:播放
    /**
     * Cycles through order, then single, then random, then back to order, one step per tap of the
     * mode button.
     */
    private int currentMode = MusicService.MODE_ORDER; // 播放模式：0、1、2 循环切换
    /**
     * Remaining countdown reported by the dialog, handed back the next time the dialog is opened.
     */
    private int currentCountDownTime = 0;
    /**
     * While true, updateLeft leaves the SeekBar thumb alone so the one-second refresh does not
     * pull it away from the finger.
     */
    private boolean isUserDragging = false;

    // 格式化时间（秒转 mm:ss）
    public static String formatTime(int seconds) {
        // Integer division splits the seconds, e.g. 185 gives 3 and 5, which formats as "03:05".
        int min = seconds / 60;
        int second = seconds % 60;
        return String.format("%02d:%02d", min, second);
    }

    // 解析时间字符串（mm:ss 转 秒）
    public static int parseTime(String timeStr) {
        // Null or colon-free input gives 0. "03:05" gives 3*60+5 = 185; only the first two parts
        // are read, so "1:02:03" gives 62, and a non-numeric part gives 0.
        if (timeStr == null || !timeStr.contains(":")) return 0;
        String[] parts = timeStr.split(":");
        try {
            int min = Integer.parseInt(parts[0]);
            int second = Integer.parseInt(parts[1]);
            return min * 60 + second;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 设置SeekBar拖动监听
    private void initSeekBar() {
        // The bar's max comes from parseTime, so progress is in seconds.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 实时更新左侧当前时间（仅用户拖动时）
                if (fromUser) {
                    // Only user drags are handled here; updateLeft sets the label itself when it
                    // moves the bar.
                    songTimeLeft.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Set here and cleared on release, so the refresh task skips the thumb for the
                // whole drag.
                isUserDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isUserDragging = false;
                // 用户放手后，控制音乐跳转到拖动位置
                int targetTime = seekBar.getProgress() * 1000; // 转毫秒
                musicControl.seekTo(targetTime);
            }
        });
    }

    /**
     * The parameter shadows the field of the same name. When it is false, playback is paused
     * (once the service has connected) before the service is unbound.
     */
    private void unbind(boolean isUnbind) {
        if (!isUnbind) {
            if (musicControl != null) {
                musicControl.pausePlay(); // 暂停音乐
            }
            unbindService(conn);    // 取消绑定服务
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_second_music_play;
    }

    @Override
    protected void setView() {
        // Finds every view the later setup and handlers use.
        ivBack = fvbi(R.id.iv_back_icon);
        ivMusicDownload = fvbi(R.id.iv_music_download);
        ivNext = fvbi(R.id.iv_next);
        ivPause = fvbi(R.id.iv_pause);
        ivTurntable = fvbi(R.id.iv_play_fragment_show);
        ivPlayMode = fvbi(R.id.iv_mode);
        ivSongList = fvbi(R.id.iv_songlist);
        ivPreview = fvbi(R.id.iv_preview);
        songName = fvbi(R.id.tv_song_name);
        songTimeLeft = fvbi(R.id.tv_song_time_left);
        songTimeRight = fvbi(R.id.tv_song_time_right);
        ivTimeCountDown = fvbi(R.id.iv_time_countdown);
        ivMusicCollect = fvbi(R.id.iv_music_collect);
        npb = fvbi(R.id.npb);
        seekBar = fvbi(R.id.seekBar);
    }

    @Override
    protected void setData() {
        initSeekBar();
        // With BIND_AUTO_CREATE the service is created if it is not running; musicControl is set
        // later, in MyServiceConn.
        conn = new MyServiceConn();
        intent = new Intent(this, MusicService.class);
        bindService(intent, conn, BIND_AUTO_CREATE);
        // The song chosen elsewhere; when it is null the screen shows no title or cover and the
        // spin does not start.
        currentPlaying = JXJLApplication.getInstance().getCurrentPlayingMusic();
        // One full turn every 10 seconds at a steady speed, repeated without end; the pause button
        // pauses and resumes it.
        animator = ObjectAnimator.ofFloat(ivTurntable, "rotation", 0f, 360f);
        animator.setDuration(10000); // 旋转一周的时间（毫秒）
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);//无限旋转
        if (currentPlaying != null) {
            songName.setText(currentPlaying.getName());
            // Assumes the song is already playing, so the button shows the playing icon and isPlay
            // is set to 1.
            ivPause.setImageResource(R.mipmap.icon_play_or_pasue);
            Glide.with(mContext)
                    .load(currentPlaying.getPictureUrl())
                    .into(ivTurntable);
            animator.start();
            isPlay = 1;
        }
    }

    @Override
    protected void setClick() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Returns the song shown now with result code 1 under "currentPlaying";
                // putSerializable means MusicDetailData is Serializable.
                bundle.putSerializable("currentPlaying", currentPlaying);
                intent.putExtras(bundle);
                setResult(1, intent);
                finish();
            }
        });

        ivMusicDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both download paths read currentPlaying, so nothing can start without a song.
                if (currentPlaying == null) {
                    ToastUtil.showShortToast("请先选择歌曲");
                    return;
                }

                // Android 10 以下需要存储权限
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (!(XXPermissions.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        permissionsRequest();
                        return;
                    }
                }

                // 文件名取音乐名称+mp3后缀
                String fileName = songName.getText() + ".mp3";

                // 下载逻辑
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10+：用MediaStore在Music目录下创建子文件夹
                    ContentValues values = new ContentValues();
                    // The MediaStore row names the file, marks it as audio/mpeg and places it
                    // under Music/MyAppDownloads.
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/MyAppDownloads/");

                    ContentResolver resolver = mContext.getContentResolver();
                    // A null Uri means the row could not be created, so there is nowhere to write.
                    Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                    if (uri == null) {
                        ToastUtil.showShortToast("创建文件失败");
                        return;
                    }

                    try {
                        // The stream is handed to the worker thread, whose try-with-resources
                        // closes it after the copy or on error.
                        OutputStream os = resolver.openOutputStream(uri);
                        if (os != null) {
                            // 下载到临时目录，再复制到目标路径
                            File tempFile = new File(mContext.getCacheDir(), fileName);
                            Mp3DownloadUtils downloadUtils = new Mp3DownloadUtils(currentPlaying.getMp3Url(), tempFile.getAbsolutePath());
                            downloadUtils.start();
                            // Captured so that the record marked as downloaded is the one picked
                            // now, even if currentPlaying changes before the copy ends.
                            MusicDetailData song = currentPlaying;
                            // 后台线程等待临时文件后复制，复制完成后关闭输出流
                            new Thread(() -> {
                                try (OutputStream out = os) {
                                    // 等待临时文件出现内容; a failed download ends the wait.
                                    while ((!tempFile.exists() || tempFile.length() == 0) && !downloadUtils.isFailed()) {
                                        Thread.sleep(500); // 轮询检查文件
                                    }
                                    if (downloadUtils.isFailed()) {
                                        // Turned into an exception so the catch below shows the
                                        // failure toast.
                                        throw new IOException("网络错误");
                                    }
                                    try (InputStream is = new FileInputStream(tempFile)) {
                                        // Copies in 4096-byte blocks until read returns -1.
                                        byte[] buffer = new byte[4096];
                                        int len;
                                        while ((len = is.read(buffer)) != -1) {
                                            out.write(buffer, 0, len);
                                        }
                                    }
                                    tempFile.delete(); // 清理临时文件
                                    // 切回主线程提示结果. Only a finished copy marks the song and adds
                                    // one to "songsDownload".
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        ToastUtil.showShortToast("已下载至音乐目录: " + Environment.DIRECTORY_MUSIC + "/MyAppDownloads/");
                                        song.setIsDownload(1);
                                        song.save();
                                        // Read, add one, write back: e.g. a stored 3 becomes 4.
                                        int files = (int) SPUtils.getParam("songsDownload", 0);
                                        SPUtils.setParam("songsDownload", files + 1);
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // The failure toast is also posted to the main thread, with
                                    // the exception's message.
                                    new Handler(Looper.getMainLooper()).post(() -> ToastUtil.showShortToast("下载失败: " + e.getMessage()));
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showShortToast("下载失败: " + e.getMessage());
                    }
                } else {
                    // Android 9 and lower: straight into the Download folder, under the file's own name.
                    MusicDetailData song = currentPlaying;
                    // new File(fileName).getName() keeps only the last path part of the title,
                    // e.g. "a/b.mp3" becomes "b.mp3", so the file lands directly in path; the
                    // callback marks the record and bumps the counter.
                    new Mp3DownloadUtils(song.getMp3Url(), new File(path, new File(fileName).getName()).getPath()).start(() -> {
                        ToastUtil.showShortToast("已下载至" + path);
                        song.setIsDownload(1);
                        song.save();
                        SPUtils.setParam("songsDownload", (int) SPUtils.getParam("songsDownload", 0) + 1);
                    });
                }
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMusicList == null) {
                    // Falls back to every record whose type is "1" when no list has been set yet.
                    currentMusicList = LitePal.where("type = ?", "1").find(MusicDetailData.class);
                }

                // currentMusicIndex points at the track playing now. It advances and plays that item.
                // At the last item, taps do nothing.
                if (currentMusicList != null && currentMusicIndex + 1 < currentMusicList.size()) {
                    currentMusicIndex++;
                    // The service receives both the URL and the record; the label, cover and heart
                    // icon are then changed to match.
                    musicControl.play(currentMusicList.get(currentMusicIndex).getMp3Url(), currentMusicList.get(currentMusicIndex));
                    currentPlaying = currentMusicList.get(currentMusicIndex);
                    songName.setText(currentMusicList.get(currentMusicIndex).getName());
                    // Only the text changes here; the bar maxima follow on the next refresh tick,
                    // which reads currentPlaying.
                    songTimeRight.setText(currentMusicList.get(currentMusicIndex).getMp3Time());
                    Glide.with(mContext)
                            .load(currentMusicList.get(currentMusicIndex).getPictureUrl())
                            .into(ivTurntable);
                    // The heart icon follows the record's saved collection flag: 1 shows red, any
                    // other value the plain icon.
                    if (currentMusicList.get(currentMusicIndex).getIsCollection() == 1) {
                        ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite_red);
                    } else {
                        ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite);
                    }
                }
            }
        });

        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMusicList == null) {
                    currentMusicList = LitePal.where("type = ?", "1").find(MusicDetailData.class);
                }

                // Steps back by one and plays that item. At index 0 nothing happens.
                if (currentMusicList != null && currentMusicIndex > 0) {
                    currentMusicIndex--;
                    musicControl.play(currentMusicList.get(currentMusicIndex).getMp3Url(), currentMusicList.get(currentMusicIndex));
                    currentPlaying = currentMusicList.get(currentMusicIndex);
                    songName.setText(currentMusicList.get(currentMusicIndex).getName());
                    songTimeRight.setText(currentMusicList.get(currentMusicIndex).getMp3Time());
                    Glide.with(mContext)
                            .load(currentMusicList.get(currentMusicIndex).getPictureUrl())
                            .into(ivTurntable);
                    if (currentMusicList.get(currentMusicIndex).getIsCollection() == 1) {
                        ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite_red);
                    } else {
                        ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite);
                    }
                }
            }
        });

        ivMusicCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPlaying == null) {
                    ToastUtil.showShortToast("请先选择歌曲");
                    return;
                }

                // Toggles the flag on the record, saves it through LitePal and moves the
                // "songsCollection" counter by one in the same direction.
                if (currentPlaying.getIsCollection() == 1) {
                    int songs = (int) SPUtils.getParam("songsCollection", 0);
                    SPUtils.setParam("songsCollection", songs - 1);
                    currentPlaying.setIsCollection(0);
                    currentPlaying.save();
                    ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite);
                } else {
                    int songs = (int) SPUtils.getParam("songsCollection", 0);
                    SPUtils.setParam("songsCollection", songs + 1);
                    currentPlaying.setIsCollection(1);
                    currentPlaying.save();
                    ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite_red);
                }
            }
        });

        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPlaying != null) {
                    // isPlay 0 means paused, so the tap resumes sound and spin; otherwise both are
                    // paused. The icons swap to match.
                    if (isPlay == 0) { //暂停
                        ivPause.setImageResource(R.mipmap.icon_play_or_pasue);
                        musicControl.resumePlay();
                        animator.resume();
                        isPlay = 1;
                    } else {
                        ivPause.setImageResource(R.mipmap.icon_pause_or_play);
                        musicControl.pausePlay();
                        animator.pause();
                        isPlay = 0;
                    }
                } else {
                    ToastUtil.showShortToast("请先播放歌曲");
                }
            }
        });

        ivPlayMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order goes to single, single to random, anything else back to order.
                if (currentMode == MusicService.MODE_ORDER) {
                    ivPlayMode.setImageResource(R.mipmap.icon_play_mode_2);
                    ToastUtil.showShortToast("");
                    currentMode = MusicService.MODE_SINGLE;
                } else if (currentMode == MusicService.MODE_SINGLE) {
                    ivPlayMode.setImageResource(R.mipmap.icon_play_mode_1);
                    currentMode = MusicService.MODE_RANDOM;
                } else {
                    ivPlayMode.setImageResource(R.mipmap.icon_play_mode_3);
                    currentMode = MusicService.MODE_ORDER;
                }
                // The new mode goes to the service on every tap.
                musicControl.setPlayMode(currentMode);
            }
        });

        ivTimeCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens with the remaining countdown last reported to this screen.
                new TimeCountDownDialog(mContext, new TimeCountDownListener() {
                    @Override
                    public void getTimeCountDown(int time) {
                        Intent broadcastIntent = new Intent("com.vellador.mianfyqgq.TIME_COUNTDOWN");
                        // Naming the component makes the broadcast explicit, sent to the nested
                        // MyBroadcastReceiver of MainActivity in this package.
                        broadcastIntent.setComponent(new ComponentName(getPackageName(),
                                getPackageName() + ".activity.MainActivity$MyBroadcastReceiver"));
                        Log.d("sjyddadad", "activity: " + getPackageName());
                        broadcastIntent.putExtra("time", time);
                        sendBroadcast(broadcastIntent);
                    }

                    @Override
                    public void getCurrentCountDown(int currentCountDown) {
                        // Kept so the next dialog can show the remaining time.
                        currentCountDownTime = currentCountDown;
                    }
                }, currentCountDownTime).show();
            }
        });

        ivSongList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets musicControl so it can start playback itself; its callbacks then
                // bring this screen's state in line.
                songDialog = new PlaySongListDialog(mContext, musicControl, new Fragment2DialogListener() {
                    @Override
                    public void getMusicData(MusicDetailData musicDetailData) {
                        currentPlaying = musicDetailData;
                        songName.setText(musicDetailData.getName());
                        songTimeRight.setText(musicDetailData.getMp3Time());
                        // Asks the service whether it is playing instead of assuming, so the
                        // button icon and isPlay match.
                        playingStatusControl(musicControl.isPlay());
                    }

                    @Override
                    public void getNextMusicList(List<MusicDetailData> nextMusicList, int index) {
                        // Keeps the dialog's list and position so next and previous move on from
                        // the picked song; index must be valid for the list.
                        currentMusicList = nextMusicList;
                        currentMusicIndex = index;
                        if (nextMusicList.get(index).getIsCollection() == 1) {
                            ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite_red);
                        } else {
                            ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite);
                        }
                    }
                });
                songDialog.show();
            }
        });
    }

    /**
     * Sets only the button icon and isPlay; the turntable animation is not changed here.
     */
    private void playingStatusControl(boolean playStatus) {
        if (playStatus) {
            ivPause.setImageResource(R.mipmap.icon_play_or_pasue);
            isPlay = 1;
        } else {
            ivPause.setImageResource(R.mipmap.icon_pause_or_play);
            isPlay = 0;
        }
    }

    /**
     * The notification stays up while the dialog is open. It is hidden on cancel, on grant, and on
     * denial.
     */
    private void permissionsRequest() {
        // Shows nothing when the permission is already held.
        if (!(XXPermissions.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            popNotification.show();
            PublicTextDialog permissionsDialog = new PublicTextDialog(mContext, "提示", "此功能需要获取存储权限", new PublicTextDialogInterface() {
                @Override
                public void cancleClick() {
                    popNotification.hide();
                }

                @Override
                public void enterClick() {
                    // The notification is hidden whatever the system answers.
                    toRequest(new IToRequest() {
                        @Override
                        public void onGranted() {
                            popNotification.hide();
                        }

                        @Override
                        public void onDenied() {
                            popNotification.hide();
                        }
                    });
                }
            });
            permissionsDialog.show();
        }
    }

    private void toRequest(IToRequest iToRequest) {
        // Asks for the single storage permission and sends the answer to the given callback.
        XXPermissions.with(mContext)
                // 申请单个权限
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> p, boolean all) {
                        iToRequest.onGranted();
                    }

                    @Override
                    public void onDenied(List<String> p, boolean never) {
                        // Any denial calls back. Only a permanent one also opens the permission
                        // settings page.
                        iToRequest.onDenied();
                        if (never) {
                            ToastUtil.showShortToast("被永久拒绝授权，请手动授予读取文件权限");
                            // Opens the system settings page for the permissions in p, since the
                            // dialog can no longer be shown.
                            XXPermissions.startPermissionActivity(mContext, p);
                        }
                    }
                });
    }

    /**
     * Inner class, so the callback can write this activity's musicControl field.
     */
    class MyServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast works only when the service returns its MusicControl binder object
            // directly.
            musicControl = (MusicService.MusicControl) iBinder; // 获取service中serviceBinder实例
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    // 定义一个可重复执行的任务Runnable，用于每1秒更新一次进度
    private Runnable updateLeft = new Runnable() {
        @Override
        public void run() {
            // 更新时间文本和进度; the maxima follow the song shown, which next, previous and the
            // list change, and a drag keeps its thumb until it is let go.
            if (currentPlaying != null) {
                npb.setMax(parseTime(currentPlaying.getMp3Time()));
                seekBar.setMax(parseTime(currentPlaying.getMp3Time()));
            }
            // CApplication holds the position in seconds, the same unit as both bars' maxima.
            songTimeLeft.setText(formatTime(CApplication.getInstance().getMusicCurrentTime()));
            npb.setProgress(CApplication.getInstance().getMusicCurrentTime());
            if (!isUserDragging) {
                seekBar.setProgress(CApplication.getInstance().getMusicCurrentTime());
            }
            // The next tick is queued here; onPause removes it, which ends the loop.
            handler.postDelayed(this, 1000);
        }
    };

    // 主线程Handler，用于发送延迟任务
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected boolean isShowAd() {
        return false;
    }

    @Override
    protected String getPlacementId() {
        return null;
    }

    @Override
    protected String getScenarioId() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the refresh at once; onPause cancels it, so each resume starts a single loop.
        handler.post(updateLeft);
        if (currentPlaying != null) {
            // 设置最大时长（如3分钟=180秒）
            npb.setMax(parseTime(currentPlaying.getMp3Time()));   // NumberProgressBar最大秒数
            seekBar.setMax(parseTime(currentPlaying.getMp3Time())); // SeekBar最大秒数
            // The right-hand label shows the duration string as stored, e.g. "03:00".
            songTimeRight.setText(currentPlaying.getMp3Time());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this the task would keep updating the views while the screen is hidden.
        handler.removeCallbacks(updateLeft);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base class teardown; with the default false it pauses playback and
        // releases the binding.
        unbind(isUnbind);
    }

    /**
     * Lets permissionsRequest react to the answer without handling XXPermissions' callback itself.
     */
    interface IToRequest {
        void onGranted();

        void onDenied();

    }
}
