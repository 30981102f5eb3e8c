/*
 * Shows the now-playing screen for one song and drives a MusicService.MusicControl from its
 * buttons: play and pause, next and previous within a list handed over by the song-list dialog,
 * play mode, seeking, favorites, a sleep timer and downloads. The song on screen is held in
 * currentPlaying; onResume fills it from the two list fragments or the application, and onPause
 * stores it back to the application. While the fragment is resumed, a main-thread Runnable reads
 * the application's current play time once a second and updates the labels and both bars. Their
 * maxima come from the song's "mm:ss" length text. musicControl must be set, through the
 * constructor or setMusicControl, before any control is tapped.
 */
package com.vellador.mianfyqgq.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.calbevik.common.CApplication;
import com.calbevik.common.base.BaseFragment;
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
import com.vellador.mianfyqgq.activity.MainActivity;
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

public class MusicPlayFragment extends BaseFragment {
    /**
     * Built once and reused: it is shown while the storage-permission dialog is open and hidden on
     * cancel, grant or denial.
     */
    PopNotification popNotification = PopNotification.build()
            .setMessage("此功能需要存储权限是否同意")
            .noAutoDismiss();
    public CircleImage ivTurntable;
    public ImageView ivNext, ivPause, ivPlayMode, ivSongList, ivPreview;
    private ImageView ivMusicDownload;
    private TextView songName;
    private TextView songTimeLeft;
    private TextView songTimeRight;
    private SeekBar seekBar;
    private ImageView ivTimeCountDown;
    private ImageView ivMusicCollect;
    /**
     * Fixed target folder, used only for downloads below Android 10.
     */
    private String path = "/storage/emulated/0/Download/";
    private NumberProgressBar npb;
    /**
     * 1 while the screen treats the song as playing, 0 otherwise; the pause button uses it to
     * choose between resume and pause.
     */
    private int isPlay = 0;
    /**
     * Local copy of the mode last sent to the service; the mode button cycles from it, so both
     * stay in step only while all mode changes go through that button.
     */
    private int currentMode = MusicService.MODE_ORDER;
    private ObjectAnimator animator;
    private MusicDetailData currentPlaying;
    /**
     * Position of currentPlaying in currentMusicList. Both are set only by the song-list dialog's
     * getNextMusicList, and next and previous move within them.
     */
    private int currentMusicIndex;
    private List<MusicDetailData> currentMusicList;
    /**
     * Last value reported by the countdown dialog, passed back in so that the dialog reopens with
     * it.
     */
    private int currentCountDownTime = 0;
    private PlaySongListDialog songDialog;
    /**
     * True from touch-down to release on the seek bar, so that the one-second refresher does not
     * pull the thumb back during a drag.
     */
    private boolean isUserDragging = false;

    /**
     * With this constructor musicControl is ready at once; the no-argument one leaves it null
     * until setMusicControl is called.
     */
    public MusicPlayFragment(MusicService.MusicControl musicControl) {
        this.musicControl = musicControl;
    }

    /** For the system, which re-creates the fragment with no arguments. */
    public MusicPlayFragment() {
    }

    /**
     * Runs on the main looper and reposts itself, so it repeats about once a second from onResume
     * until onPause removes it. Play time and maxima are both in whole seconds: a length of
     * "03:25" gives a maximum of 205.
     */
    private Runnable updateLeft = new Runnable() {
        @Override
        public void run() {
            // The maxima follow the song shown, which next, previous and the list change.
            if (currentPlaying != null) {
                npb.setMax(parseTime(currentPlaying.getMp3Time()));
                seekBar.setMax(parseTime(currentPlaying.getMp3Time()));
            }
            songTimeLeft.setText(formatTime(CApplication.getInstance().getMusicCurrentTime()));
            npb.setProgress(CApplication.getInstance().getMusicCurrentTime());

            // A drag keeps its thumb until it is let go.
            if (!isUserDragging) {
                seekBar.setProgress(CApplication.getInstance().getMusicCurrentTime());
            }

            // Self-rescheduling keeps a single pending callback, as long as it is posted once per
            // resume.
            handler.postDelayed(this, 1000);
        }
    };
    public MusicService.MusicControl musicControl;
    /**
     * Bound to the main looper, so updateLeft touches views on the UI thread whatever thread posts
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Splits seconds into two-digit minutes and seconds: 205 becomes "03:25". Minutes are not
     * wrapped into hours, so 3725 becomes "62:05".
     */
    public static String formatTime(int totalSeconds){
        int minutes = totalSeconds/60;
        int seconds = totalSeconds%60;
        return String.format("%02d:%02d",minutes,seconds);
    }

    /**
     * Inverse of formatTime for "m:ss" text. Input that is null, has no colon, or has a non-number
     * part gives 0, so the bars fall back to a maximum of 0.
     */
    public static int parseTime(String timeString) {
        if (timeString != null && timeString.contains(":")) {
            String[] parts = timeString.split(":");
            int minutes;
            int seconds;
            try {
                minutes = Integer.parseInt(parts[0]);
                seconds = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                return 0; // 解析异常时返回 0
            }
            // "03:25" gives 3*60+25 = 205. Only the first two fields are read, so "1:2:3" gives
            // 62.
            return minutes * 60 + seconds;
        }
        return 0; // 输入为空或格式不正确时返回 0
    }

    /**
     * Wires the drag cycle: the label follows the thumb while dragging, and a single seek is
     * issued on release.
     */
    private void initSeekBar() {


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label here. The seek itself waits for release; the
                // timer leaves the progress alone meanwhile.
                if (fromUser) {
                    songTimeLeft.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 用户开始拖动
                isUserDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 用户停止拖动
                isUserDragging = false;


                // 用户停止拖动，跳转到当前进度
                int newPosition = seekBar.getProgress()* 1000;

                // The bar counts seconds, and the value is scaled by 1000 before it reaches
                // seekTo: a release at 95 sends 95000.
                musicControl.seekTo(newPosition);
            }
        });
    }

    /**
     * Only stores the song. initData and onResume are what put it on screen.
     */
    public void setCurrentPlaying(MusicDetailData currentPlaying) {
        this.currentPlaying = currentPlaying;
    }

    @Override
    protected void initView() {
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
    protected void initData() {
        initSeekBar();


        // The animator is created once and shared with onResume. It spins the turntable one full
        // turn every 10 s, linearly and without end.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(ivTurntable, "rotation", 0f, 360f); // 旋转一圈
        }
        animator.setDuration(10000); // 10秒旋转一圈
        animator.setInterpolator(new LinearInterpolator()); // 匀速旋转
        animator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环

        // A song set before the view was built is shown and the rotation started, and the screen
        // marks it as playing.
        if (currentPlaying != null) {
            Glide.with(getContext()).load(currentPlaying.getPictureUrl()).into(ivTurntable);
            songName.setText(currentPlaying.getName());
            songTimeRight.setText(currentPlaying.getMp3Time());
            ivPause.setImageResource(R.mipmap.icon_play_or_pasue);

            animator.start();
            isPlay = 1;
        }
    }

    @Override
    protected void initClick() {
        // Starts a download of currentPlaying. The route depends on the Android version, and on
        // every route the song is marked and the counter raised only after the download succeeds.
        ivMusicDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentPlaying==null){
                    ToastUtil.showShortToast("请先选择歌曲");
                }else{
                    // Below Android 10 the write permission must be granted first. When it is
                    // missing, the tap only asks for it, and a later tap starts the download.
                    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !XXPermissions.isGranted(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        permissionsRequest();
                    }else{
                        // The file is named after the title label: "Song" becomes "Song.mp3".
                        String fileName = songName.getText() + ".mp3";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
                            // On Android 10 and above MediaStore creates the entry under
                            // Music/MyAppDownloads/, so no storage permission is needed.
                            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/MyAppDownloads/");

                            ContentResolver resolver = getContext().getContentResolver();
                            // A null Uri means MediaStore made no entry; nothing is downloaded
                            // then.
                            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                            if (uri == null) {
                                ToastUtil.showShortToast("创建文件失败");
                                return;
                            }

                            try {
                                // The stream is opened here but closed by the worker thread's
                                // finally block, which owns it from this point on.
                                OutputStream os = resolver.openOutputStream(uri);
                                if (os != null) {
                                    // 临时下载到应用缓存目录
                                    File tempDir = getContext().getCacheDir();
                                    // The download goes to the app cache first, because
                                    // Mp3DownloadUtils writes to a file path and not to a Uri.
                                    File tempFile = new File(tempDir, fileName);

                                    // 使用下载工具类下载到临时文件
                                    Mp3DownloadUtils downloadUtils = new Mp3DownloadUtils(currentPlaying.getMp3Url(), tempFile.getAbsolutePath());
                                    downloadUtils.start();
                                    // The song is captured now, so that next, previous or the list
                                    // changing currentPlaying during the download does not move
                                    // the mark to another song.
                                    MusicDetailData song = currentPlaying;

                                    // 临时文件生成后复制到目标Uri，复制结束后关闭输出流
                                    new Thread(() -> {
                                        try {
                                            // Polls every 500 ms until the downloader has put the
                                            // whole file in place, or has failed.
                                            while ((!tempFile.exists() || tempFile.length() == 0) && !downloadUtils.isFailed()) {
                                                Thread.sleep(500); // 等待文件生成
                                            }
                                            // The loop also ends on failure. This turns that case
                                            // into an exception, so that the catch below shows the
                                            // error.
                                            if (downloadUtils.isFailed()) {
                                                throw new IOException("网络错误");
                                            }

                                            try (InputStream is = new FileInputStream(tempFile)) {
                                                byte[] buffer = new byte[4096];
                                                int len;
                                                while ((len = is.read(buffer)) != -1) {
                                                    os.write(buffer, 0, len);
                                                }
                                            }
                                            // The cached copy is deleted once its bytes are in the
                                            // MediaStore entry.
                                            tempFile.delete(); // 清理临时文件

                                            // 在主线程提示成功; only then is the song marked and counted.
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                ToastUtil.showShortToast("已下载至音乐目录: " + Environment.DIRECTORY_MUSIC + "/MyAppDownloads/");
                                                song.setIsDownload(1);
                                                song.save();
                                                // The saved counter is read as an Integer with a
                                                // default of 0, then written back one higher.
                                                SPUtils.setParam("songsDownload", (int) SPUtils.getParam("songsDownload", 0) + 1);
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            new Handler(Looper.getMainLooper()).post(() -> ToastUtil.showShortToast("下载失败: " + e.getMessage()));
                                        } finally {
                                            try {
                                                // The finally block closes the MediaStore stream on
                                                // success and on failure.
                                                os.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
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
                            // getName drops any folder part of the name: a title of "a/b" gives
                            // "a/b.mp3", which is saved as "b.mp3" in path. The callback marks the
                            // song and raises the counter.
                            new Mp3DownloadUtils(song.getMp3Url(), new File(path, new File(fileName).getName()).getPath()).start(() -> {
                                ToastUtil.showShortToast("已下载至" + path);
                                song.setIsDownload(1);
                                song.save();
                                SPUtils.setParam("songsDownload", (int) SPUtils.getParam("songsDownload", 0) + 1);
                            });
                        }
                    }

                }
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the index forward from the entry playing now and plays that entry. It
                // does nothing at the last entry.
                if(currentMusicList!=null&&currentMusicIndex+1<currentMusicList.size()){
                    currentMusicIndex++;
                    // The service is told to play first, and only then does the screen switch to
                    // the new entry. The turntable's rotation state is left as it was.
                    musicControl.play(currentMusicList.get(currentMusicIndex).getMp3Url(),currentMusicList.get(currentMusicIndex));
                    currentPlaying = currentMusicList.get(currentMusicIndex);
                    songName.setText(currentMusicList.get(currentMusicIndex).getName());
                    songTimeRight.setText(currentMusicList.get(currentMusicIndex).getMp3Time());
                    Glide.with(getContext()).load(currentMusicList.get(currentMusicIndex).getPictureUrl())
                            .into(ivTurntable);

                    // The heart icon follows the collection flag of the new entry: 1 shows the red
                    // icon, anything else the plain one.
                    if(currentMusicList.get(currentMusicIndex).getIsCollection()==1){
                        ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite_red);
                    }else{
                        ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite);
                    }
                    
                    ((MainActivity)getActivity()).musicPlayControl(1,currentMusicList.get(currentMusicIndex));
                }
            }
        });

        ivPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back and plays that entry. It does nothing at index 0.
                if(currentMusicList!=null&&currentMusicIndex>0){
                    currentMusicIndex--;
                    musicControl.play(currentMusicList.get(currentMusicIndex).getMp3Url(),currentMusicList.get(currentMusicIndex));
                    currentPlaying = currentMusicList.get(currentMusicIndex);
                    songName.setText(currentMusicList.get(currentMusicIndex).getName());
                    songTimeRight.setText(currentMusicList.get(currentMusicIndex).getMp3Time());
                    Glide.with(getContext()).load(currentMusicList.get(currentMusicIndex).getPictureUrl())
                            .into(ivTurntable);

                    if(currentMusicList.get(currentMusicIndex).getIsCollection()==1){
                        ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite_red);
                    }else{
                        ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite);
                    }
                    ((MainActivity)getActivity()).musicPlayControl(1,currentMusicList.get(currentMusicIndex));
                }
            }
        });

        // Toggles the favorite flag of currentPlaying, saves it, and keeps the saved
        // "songsCollection" count in step: the count goes up by one when the flag goes to 1 and
        // down by one when it goes back to 0.
        ivMusicCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentPlaying==null){
                    ToastUtil.showShortToast("请先选择歌曲");
                }else{
                    if(currentPlaying.getIsCollection()==1){
                        // The count is changed before the flag, and both change in one tap, so
                        // each toggle moves the count by exactly one.
                        SPUtils.setParam("songsCollection",(int)SPUtils.getParam("songsCollection",0)-1);

                        currentPlaying.setIsCollection(0);
                        currentPlaying.save();
                        ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite);
                    }else{
                        SPUtils.setParam("songsCollection",(int)SPUtils.getParam("songsCollection",0)+1);

                        currentPlaying.setIsCollection(1);
                        currentPlaying.save();
                        ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite_red);
                    }
                }


            }
        });

        // Flips between playing and paused based on isPlay, not on the service's own state. With
        // no song chosen it does nothing.
        ivPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentPlaying==null){
                    return;
                }

                if (isPlay == 0) {
                    ivPause.setImageResource(R.mipmap.icon_play_or_pasue);
                    musicControl.resumePlay();
                    // start rather than resume, so the turntable begins again from 0 degrees after
                    // a pause.
                    animator.start();
                    isPlay = 1;

                    ((MainActivity)getActivity()).musicPlayControl(1,currentPlaying);
                    // The application-wide flag set here and below is what onResume reads to
                    // rebuild this screen.
                    JXJLApplication.getInstance().setPlaying(true);
                } else {
                    ivPause.setImageResource(R.mipmap.icon_pause_or_play);
                    musicControl.pausePlay();
                    animator.pause();
                    isPlay = 0;

                    JXJLApplication.getInstance().setPlaying(false);
                }
            }
        });



        // Cycles ORDER to SINGLE to RANDOM and back to ORDER. Any other value also goes to ORDER,
        // and the icon, the toast, currentMode and the service change together.
        ivPlayMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentMode == MusicService.MODE_ORDER) {
                    ivPlayMode.setImageResource(R.mipmap.icon_play_mode_2);
                    currentMode = MusicService.MODE_SINGLE;
                    ToastUtil.showShortToast("单曲循环");
                    musicControl.setPlayMode(MusicService.MODE_SINGLE);
                } else if (currentMode == MusicService.MODE_SINGLE) {
                    ivPlayMode.setImageResource(R.mipmap.icon_play_mode_1);
                    currentMode = MusicService.MODE_RANDOM;
                    ToastUtil.showShortToast("随机播放");
                    musicControl.setPlayMode(MusicService.MODE_RANDOM);
                } else {
                    ivPlayMode.setImageResource(R.mipmap.icon_play_mode_3);
                    currentMode = MusicService.MODE_ORDER;
                    ToastUtil.showShortToast("顺序播放");
                    musicControl.setPlayMode(MusicService.MODE_ORDER);
                }
            }
        });

        ivTimeCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reports two values: getTimeCountDown gives a time to broadcast, and
                // getCurrentCountDown gives the value to keep for its next opening.
                new TimeCountDownDialog(mContext, new TimeCountDownListener() {
                    @Override
                    public void getTimeCountDown(int time) {
                        // The component set below addresses the broadcast to MainActivity's nested
                        // receiver class by name, with the chosen time in the "time" extra.
                        Intent intent = new Intent("com.vellador.mianfyqgq.TIME_COUNTDOWN");
                        intent.setComponent(new android.content.ComponentName(mContext.getPackageName(),
                                mContext.getPackageName() + ".activity.MainActivity$MyBroadcastReceiver"));
                        android.util.Log.d("sjyddadad", "fragment: "+mContext.getPackageName());
                        intent.putExtra("time", time);
                        ((MainActivity)getActivity()).sendBroadcast(intent);
                    }

                    @Override
                    public void getCurrentCountDown(int time) {
                        currentCountDownTime = time;
                    }
                },currentCountDownTime).show();
            }
        });

        ivSongList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // A new dialog is built on every tap. It plays through musicControl itself and
                 // reports the chosen song and its list back through the two callbacks.
                 songDialog = new PlaySongListDialog(mContext, musicControl, new Fragment2DialogListener() {
                    @Override
                    public void getMusicData(MusicDetailData data) {
                        currentPlaying = data;

                        Glide.with(getContext()).load(data.getPictureUrl()).into(ivTurntable);
                        // start restarts the turntable at 0 degrees; playingStatusControl below
                        // then keeps it turning or pauses it to match the service.
                        animator.start();
                        songName.setText(data.getName());
                        songTimeRight.setText(data.getMp3Time());

                        ((MainActivity)getActivity()).musicPlayControl(1,data);

                        // The service's isPlay decides the button icon and isPlay here, so the
                        // screen follows the actual playback state after a pick.
                        playingStatusControl(musicControl.isPlay());
                    }

                    @Override
                    public void getNextMusicList(List<MusicDetailData> data, int index) {
                        // Both are kept as given, so next and previous step from this index inside
                        // this list.
                        currentMusicList = data;
                        currentMusicIndex = index;

                        if(data.get(index).getIsCollection()==1){
                            ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite_red);
                        }else{
                            ivMusicCollect.setImageResource(R.mipmap.icon_song_favorite);
                        }

                    }
                 });
                songDialog.show();
            }
        });
    }

    /**
     * Brings the button icon, the turntable and isPlay into line with a playing flag: true resumes
     * the turntable, false pauses it.
     */
    private void playingStatusControl(boolean isPlaying){
        if(isPlaying){
            ivPause.setImageResource(R.mipmap.icon_play_or_pasue);
            // resume continues a paused turn from its angle and has no effect on an animator that
            // is not paused.
            animator.resume();
            isPlay = 1;
        }else{
            ivPause.setImageResource(R.mipmap.icon_pause_or_play);
            animator.pause();
            isPlay = 0;
        }
    }

    /**
     * Needed after the no-argument constructor, before any control that uses musicControl.
     */
    public void setMusicControl(MusicService.MusicControl musicControl) {
        this.musicControl = musicControl;
    }

    /**
     * Does nothing if the permission is already held. Otherwise it shows the notice and a confirm
     * dialog, and only the confirm button leads to the system request.
     */
    private void permissionsRequest(){
        if(!XXPermissions.isGranted(getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            popNotification.show();

            PublicTextDialog publicTextDialog = new PublicTextDialog(getContext(), "提示", "此功能需要获取存储权限", new PublicTextDialogInterface() {
                @Override
                public void cancleClick() {
                    popNotification.hide();
                }

                @Override
                public void enterClick() {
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
            publicTextDialog.show();
        }
    }

    /**
     * Narrows the permission library's callback to two outcomes with no arguments.
     */
    interface IToRequest{
        void onGranted();
        void onDenied();
    }

    /**
     * Requests the write permission through XXPermissions and forwards the outcome to the given
     * callback.
     */
    private void toRequest(IToRequest iToRequest){
        XXPermissions.with(getContext())
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                        iToRequest.onGranted();
                    }

                    @Override
                    public void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain) {
                        // Any denial is reported back. Only a permanent one also opens the app's
                        // permission settings.
                        iToRequest.onDenied();
                        if (doNotAskAgain) {
                            ToastUtil.showShortToast("被永久拒绝授权，请手动授予读取文件权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(getContext(), permissions);
                        }
                    }

                });
    }

    @Override
    public Boolean onBackPressed() {
        return null;
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_music_play;
    }

    /**
     * Stops the refresher while the screen is not visible and saves the shown song, so that
     * onResume can fall back to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(updateLeft);
        JXJLApplication.getInstance().setCurrentPlayingMusic(currentPlaying);
    }

    /**
     * Restarts the refresher, then picks the song to show and rebuilds the controls from the
     * application's playing flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler.post(updateLeft);

        // Sources are tried in order: the library list's current song, then the local list's, then
        // the one saved in onPause. The first that is not null wins.
        currentPlaying = MusicLibraryNewFragment.getCurrentMusicDetailData();
        if (currentPlaying == null) {
            currentPlaying = MusicLocalFragment.getCurrentMusicDetailData();
        }
        if (currentPlaying == null) {
            currentPlaying = JXJLApplication.getInstance().getCurrentPlayingMusic();
        }



        // When playing, the animator is set up again and restarted, and both bars get their maxima
        // here, so they are right before the first refresh completes.
        if(JXJLApplication.getInstance().isPlaying()) {
            isPlay = 1;
            Glide.with(getContext()).load(currentPlaying.getPictureUrl()).into(ivTurntable);
            ivPause.setImageResource(R.mipmap.icon_play_or_pasue);

            if (animator == null) {
                animator = ObjectAnimator.ofFloat(ivTurntable, "rotation", 0f, 360f); // 旋转一圈
            }
            animator.setDuration(10000); // 10秒旋转一圈
            animator.setInterpolator(new LinearInterpolator()); // 匀速旋转
            animator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
            // start also restarts the rotation from 0 degrees when it was already running.
            animator.start();
            songName.setText(currentPlaying.getName());
            songTimeRight.setText(currentPlaying.getMp3Time());
            npb.setMax(parseTime(currentPlaying.getMp3Time()));
            
            seekBar.setMax(parseTime(currentPlaying.getMp3Time()));

            android.util.Log.d("sjymusic", "currentPlaying.getMp3Time(): "+currentPlaying.getMp3Time());
        }else{
            if(currentPlaying!=null){
                Glide.with(getContext()).load(currentPlaying.getPictureUrl()).into(ivTurntable);
            }

            // When not playing, the animator is still created, so that later taps find it. Pausing
            // one that has not started has no effect.
            if (animator == null) {
                animator = ObjectAnimator.ofFloat(ivTurntable, "rotation", 0f, 360f); // 旋转一圈
            }
            animator.pause();
            ivPause.setImageResource(R.mipmap.icon_pause_or_play);
        }
    }
}
