/*
 * Plays music items in a bound service that owns one MediaPlayer; clients bind and use the
 * MusicControl binder to set the playlist and play mode and to control playback. play resets the
 * player, loads the item's path asynchronously and starts it once prepared, and a finished track
 * calls autoNextPlay, which picks the next index by play mode. The isChangingSong flag is raised
 * while a track loads, so autoNextPlay ignores calls until the prepared or error callback, or a
 * thrown exception, lowers it. play also starts, if not yet running, a timer that reports duration
 * and position to MainActivity's handler every 500 ms.
 */
package com.vellador.mianfyqgq.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.calbevik.common.CApplication;
import com.vellador.mianfyqgq.JXJLApplication;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.model.MusicDetailData;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MusicService extends Service {
    // 播放模式常量
    public static final int MODE_ORDER = 0;
    /**
     * Values other than MODE_SINGLE or MODE_RANDOM fall to autoNextPlay's default branch and act
     * as MODE_ORDER.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_RANDOM = 2;

    /**
     * Created in onCreate, then released and set to null in onDestroy; only the timer tick checks
     * it for null.
     */
    public MediaPlayer player;
    /**
     * Created once by addTimer and reused by every later play until onDestroy cancels it.
     */
    private Timer timer;
    private int playMode = MODE_ORDER;
    private List<MusicDetailData> musicList;
    private int currentIndex = 0;
    /**
     * True from the start of a song change until preparation succeeds or fails; autoNextPlay
     * returns at once while it is set.
     */
    private boolean isChangingSong = false;

    /**
     * Keeps the caller's list reference, so later changes to that list affect what autoNextPlay
     * picks.
     */
    public void setPlayList(List<MusicDetailData> list, int index) {
        this.musicList = list;
        this.currentIndex = index;
    }

    private OnMusicChangeListener musicChangeListener;

    public void setOnMusicChangeListener(OnMusicChangeListener listener) {
        this.musicChangeListener = listener;
    }

    /**
     * Called from play before loading begins, with the item and the index held at that moment.
     */
    public interface OnMusicChangeListener {
        void onMusicChanged(MusicDetailData newMusic, int newIndex);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MusicControl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress timer stops. Nulling player makes a tick that starts after this return
        // early instead of touching the released player.
        if (timer != null) {
            timer.cancel();
        }
        player.release();
        player = null;
    }

    private int musicLong;
    private int musicCurrent;

    public void addTimer() {
        if (timer == null) {
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (player == null) {
                        return;
                    }

                    // Both values are milliseconds; only the stored application time is cut to
                    // whole seconds, e.g. 12345 ms gives 12.
                    musicLong = player.getDuration();
                    musicCurrent = player.getCurrentPosition();
                    CApplication.getInstance().setMusicCurrentTime(musicCurrent / 1000);
                    Log.d("sjymusic", "当前播放进度: " + musicCurrent / 1000);

                    Message message = MainActivity.handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putInt("duration", musicLong);
                    bundle.putInt("currentPosition", musicCurrent);
                    message.setData(bundle);
                    MainActivity.handler.sendMessage(message);
                }
            };
            // First tick after 5 ms, then every 500 ms on the timer's background thread.
            timer.schedule(timerTask, 5, 500);
        }
    }

    public class MusicControl extends Binder {

        public MusicService getService() {
            return MusicService.this;
        }

        public void setPlayList(List<MusicDetailData> list, int index) {
            MusicService.this.setPlayList(list, index);
        }

        public void setPlayMode(int mode) {
            playMode = mode;
        }

        public int getPlayMode() {
            return playMode;
        }

        public boolean isPlay() {
            return player.isPlaying();
        }

        public void resumePlay() {
            player.start();
        }

        public void play(String path, MusicDetailData musicDetailData) {
            isChangingSong = true;

            Uri playUri = Uri.parse(path);
            // 设置为历史播放
            musicDetailData.setIsHistory(1);
            // 记录当前播放的音乐（使用setter方法）
            JXJLApplication.getInstance().setCurrentPlayingMusic(musicDetailData);

            // 通知索引变化
            if (musicChangeListener != null) {
                musicChangeListener.onMusicChanged(musicDetailData, currentIndex);
            }

            try {
                // reset returns the player to the idle state, which setDataSource requires when a
                // track was already loaded.
                player.reset();
                player.setDataSource(MusicService.this.getApplicationContext(), playUri);
                player.prepareAsync(); // 使用异步准备

                // A successful prepare clears the flag. On an exception, the catch clears it
                // instead, and a failed preparation the error listener.
                player.setOnPreparedListener(mp -> {
                    mp.start(); // 准备好后自动开始播放
                    isChangingSong = false;
            });
                // Returning true marks the error handled, so MediaPlayer does not go on to call
                // the completion listener.
                player.setOnErrorListener((mp, what, extra) -> {
                    isChangingSong = false;
                    return true;
                });

                player.setOnCompletionListener(mp -> {
                    // 播放结束后按播放模式切换下一首
                    autoNextPlay();
                });

                addTimer();
            } catch (Exception e) {
                e.printStackTrace();
                isChangingSong = false;
            }
        }

        public void autoNextPlay() {
            if (isChangingSong) {
                return;
            }
            if (musicList == null || musicList.isEmpty()) {
                return;
            }

            isChangingSong = true;

            switch (playMode) {
                case MODE_RANDOM:
                    int nextIndex;
                    // Redraws until the index differs from the current one, e.g. with 5 items and
                    // index 2 every draw of 2 is repeated; with one item the first draw is kept.
                    do {
                        nextIndex = (int) (Math.random() * musicList.size());
                    } while (nextIndex == currentIndex && musicList.size() > 1);
                    currentIndex = nextIndex;
                    MusicDetailData musicDetailData = musicList.get(currentIndex);
                    play(musicDetailData.getMp3Url(), musicDetailData);
                    break;

                case MODE_SINGLE:
                    // Replays the same index.
                    musicDetailData = musicList.get(currentIndex);
                    play(musicDetailData.getMp3Url(), musicDetailData);
                    break;

                case MODE_ORDER:
                default:
                    // Wraps to the first item, e.g. with 3 items index 2 becomes 3 and then 0.
                    currentIndex++;
                    if (currentIndex >= musicList.size()) {
                        currentIndex = 0;
                    }
                    musicDetailData = musicList.get(currentIndex);
                    Log.d("sjynewnew", "nextSong: "+musicDetailData.getName());
                    play(musicDetailData.getMp3Url(), musicDetailData);
                    break;
            }
        }

        /**
         * Leaves the player idle; it needs a new source through play before it can start again.
         */
        public void resetPlay() {
            player.reset();
        }

        public void pausePlay() {
            player.pause();
        }

        public void continuePlay() {
            player.start();
        }

        /**
         * Position in milliseconds, as MediaPlayer.seekTo takes it.
         */
        public void seekTo(int message) {
            player.seekTo(message);
        }
    }
}
