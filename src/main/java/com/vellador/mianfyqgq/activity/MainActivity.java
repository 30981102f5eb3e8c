/*
 * Hosts the music player's main screen: a four-tab bottom navigation bar, a floating now-playing
 * strip and a web entrance image and web view that depend on CApplication's promote data. The
 * strip has a rotating cover, a play/pause button and a playlist button. setData publishes the
 * instance, asks the server for an update notice, requests interstitial ads, binds MusicService
 * and builds the tabs. The binder arrives later in MyServiceConn and is kept in the static
 * musicControl, which the fragments, the strip, the playlist dialog and the sleep-timer receiver
 * all use. The strip's state lives in isPlay, mData and currentMusic, which change through service
 * callbacks, musicPlayControl and the strip's own clicks.
 */
package com.vellador.mianfyqgq.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.calbevik.common.CApplication;
import com.calbevik.common.ad.myinterface.IntersititialAdListener;
import com.calbevik.common.ad.util.InterstitialAdUtil;
import com.calbevik.common.ad.util.WebAdUtil;
import com.calbevik.common.base.BaseActivity;
import com.calbevik.common.dialog.UpdateDialog;
import com.calbevik.common.model.UpdateData;
import com.calbevik.common.model.UpdateModel;
import com.calbevik.common.myinterface.UpdateListener;
import com.calbevik.common.net.ConvertUtil;
import com.calbevik.common.net.GenericsCallback;
import com.calbevik.common.net.HttpBuiler;
import com.calbevik.common.net.JsonGenericsSerializator;
import com.calbevik.common.util.AppManager;
import com.calbevik.common.util.ImageLoaderManager;
import com.calbevik.common.util.PackageUtils;
import com.calbevik.common.util.SPUtils;
import com.calbevik.common.util.SniperTargetAppUtils;
import com.next.easynavigation.view.EasyNavigationBar;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.fragment.MineFragment;
import com.vellador.mianfyqgq.fragment.MusicLibraryNewNewFragment;
import com.vellador.mianfyqgq.fragment.MusicLocalFragment;
import com.vellador.mianfyqgq.fragment.MusicPlayFragment;
import com.vellador.mianfyqgq.jy.AdJyUtils;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.vellador.mianfyqgq.model.dialog.PlaySongListDialog;
import com.vellador.mianfyqgq.myinterface.Fragment2DialogListener;
import com.vellador.mianfyqgq.service.MusicService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class MainActivity extends BaseActivity {

    /**
     * Assigned in setData and returned by getInstance, so other classes can reach the activity.
     * Nothing in this class clears it, so it points at the last activity that ran setData.
     */
    private static MainActivity instance;
    public static MainActivity getInstance() {
        return instance;
    }
    private MyServiceConn conn;
    /**
     * Static binder handle, null until onServiceConnected first runs; the fragments, the floating
     * strip, the playlist dialog and MyBroadcastReceiver all read it from here.
     */
    public static MusicService.MusicControl musicControl;
    private Intent intent;

    private EasyNavigationBar navigationBar;
    /**
     * The index order here matches normalIcon, selectIcon and the fragments list.
     */
    private  final String[] tabText = {"本地", "播放", "导入", "我的"};
    private  final int[] normalIcon = {R.mipmap.icon_first_normal_bg, R.mipmap.icon_second_normal_bg, R.mipmap.icon_third_normal_bg, R.mipmap.icon_fourth_normal_bg};
    private  final int[] selectIcon = {R.mipmap.icon_first_select_bg, R.mipmap.icon_second_select_bg, R.mipmap.icon_third_select_bg, R.mipmap.icon_fourth_select_bg};
    private List<Fragment> fragments = new ArrayList<>();
    private MusicLibraryNewNewFragment fragment1;
    private MusicPlayFragment fragment2;
    private MusicLocalFragment fragment3;

    private WebView webView;
    private ImageView imgWebView;
    private LinearLayout floatTip;
    private FrameLayout banner;

    /**
     * 1 while the strip shows the pause icon and the cover spins, 0 otherwise; the play button's
     * click reads it to choose between starting and pausing.
     */
    public int isPlay=0;

    private ImageView ivTipProfile;
    private ImageView ivBtnPlay;
    private ImageView ivSongList;
    public TextView floatSongName;

    private ObjectAnimator animator;

    private PlaySongListDialog songDialog;

    /**
     * Last song reported by the service listener or returned in onActivityResult; it is handed to
     * the play tab each time that tab is selected.
     */
    private MusicDetailData currentMusic;

    /**
     * Latest playback position in milliseconds, written by handler.
     */
    private static int musicProgress;

    /**
     * Stops playback after the "time" extra, in seconds. Example: time = 30 schedules resetPlay
     * after 30000 ms. Each broadcast replaces the timer before it, and 0 (the sleep timer's off,
     * or a missing extra) only cancels it.
     */
    public static class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Static so that a later broadcast, even one delivered to a new receiver instance, can
         * cancel the timer an earlier one scheduled.
         */
        private static Timer timer;

        @Override
        public void onReceive(Context context, Intent intent) {
            int time = intent.getIntExtra("time", 0);
            if (timer != null) {
                timer.cancel();
            }
            if (time <= 0) {
                return;
            }
            // The task runs on the Timer's background thread, not the UI thread.
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    musicControl.resetPlay();
                }
            };
            timer.schedule(task, time * 1000);
        }
    }

    @Override
    protected void setView() {
        navigationBar = fvbi(R.id.navigationBar);
        webView = fvbi(R.id.webview);
        imgWebView = fvbi(R.id.img_start_webView);
        floatTip = fvbi(R.id.ll_float_music_tip);
        banner = fvbi(R.id.banner);


        ivBtnPlay = fvbi(R.id.icon_tips_play);
        ivTipProfile = fvbi(R.id.icon);
        ivSongList = fvbi(R.id.iv_float_list);
        floatSongName = fvbi(R.id.tv_float_tip_song_name);
    }

    @Override
    protected void setData() {
        // Assigned before the rest of setup, so getInstance returns this activity from this point
        // on.
        instance = this;
        // The update request runs asynchronously; its dialog appears whenever the response
        // arrives, independent of the setup below.
        update();
        SniperTargetAppUtils.Companion.getInstance().reportApproveAppName();
        InterstitialAdUtil.getInstance().loadAd(activity, "插屏", new IntersititialAdListener() {
            @Override
            public void adLoaded() {
                InterstitialAdUtil.getInstance().showInterstitialFullAd();
            }
            @Override
            public void adLoadFail() {
            }

            @Override
            public void adClose() {

            }
        });

        // Cover rotation: one full turn every 10000 ms at constant speed, repeating until paused.
        // It is started only by the service listener, musicPlayControl or the play button.
        animator = ObjectAnimator.ofFloat(ivTipProfile, "rotation", 0, 360);
        animator.setDuration(10000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);

        // 绑定service服务
        conn = new MyServiceConn();
        intent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE starts the service if it is not running. The binder is delivered later
        // to conn, so musicControl is not yet updated when this call returns.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);

        // These constructors get musicControl as it is at this moment, which is null before the
        // first connection; the tab listener passes the current value again on each selection.
        fragment1 = new MusicLibraryNewNewFragment(musicControl);
        fragment2 = new MusicPlayFragment(musicControl);
        fragment3 = new MusicLocalFragment(musicControl);

        InterstitialAdUtil.getInstance().loadAd(MainActivity.this, "插屏", new IntersititialAdListener() {
            @Override
            public void adLoaded() {
                InterstitialAdUtil.getInstance().showInterstitialFullAd();
            }
            @Override
            public void adLoadFail() {
            }

            @Override
            public void adClose() {

            }
        });

        // 加载小程序广告图片
        if(CApplication.getInstance().getPromoteWebData()!=null){
            // An entranceSwitch of 1 loads and shows the promoted image, and any other value hides
            // it. Without promote data the image keeps the visibility set in the layout.
            if (CApplication.getInstance().getPromoteWebData().getEntranceSwitch() == 1) {
                ImageLoaderManager.loadImage(mContext, CApplication.getInstance().getPromoteWebData().getPhoto(), imgWebView);
                imgWebView.setVisibility(View.VISIBLE);
            } else {
                imgWebView.setVisibility(View.GONE);
            }
        }

        // The order here fixes the tab positions used by the listener below: 0 library, 1 play, 2
        // local, 3 mine.
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(new MineFragment());

        navigationBar.titleItems(tabText)
                .fragmentList(fragments)
                .fragmentManager(getSupportFragmentManager())
                .selectIconItems(selectIcon)
                .normalIconItems(normalIcon)
                .canScroll(false)
                .msgPointLeft(-10)
                .msgPointTop(-10)
                .msgPointTextSize(9)
                .msgPointSize(18)
                .setMsgPointColor(Color.parseColor("#FF8787"))
                .mode(0)
                .selectTextColor(Color.parseColor("#000000"))
                .normalTextColor(Color.parseColor("#7F8492"))
                .setOnTabClickListener(new EasyNavigationBar.OnTabClickListener() {
                    @Override
                    public boolean onTabSelectEvent(View view, int position) {
                        // An interstitial is requested on every tab tap, before the tab-specific
                        // handling.
                        AdJyUtils.INSTANCE.showInsert(MainActivity.this,"插屏");
                        // Position 1 is the full play screen, so the banner and the floating strip
                        // are hidden. fragment2 is refreshed by calling its onResume directly,
                        // then given the current song and binder. Every other position shows both
                        // views again.
                        if (position == 1) {
                            banner.setVisibility(View.GONE);
                            floatTip.setVisibility(View.GONE);
                            fragment2.onResume();
                            fragment2.setCurrentPlaying(currentMusic);
                            fragment2.setMusicControl(musicControl);
                        } else if (position == 2) {
                            banner.setVisibility(View.VISIBLE);
                            floatTip.setVisibility(View.VISIBLE);
                            fragment3.setMusicControl(musicControl);
                        } else if (position == 0) {
                            banner.setVisibility(View.VISIBLE);
                            floatTip.setVisibility(View.VISIBLE);
                            fragment1.setMusicControl(musicControl);
                        } else {
                            banner.setVisibility(View.VISIBLE);
                            floatTip.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onTabReSelectEvent(View view, int position) {
                        return false;
                    }
                })
                .build();

    }


    // 服务
    class MyServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder MusicService returns is its MusicControl, stored statically so the rest
            // of the app can reach it.
            musicControl = (MusicService.MusicControl) service;


            // The listener's UI work is posted with runOnUiThread, so it runs on the main thread
            // whatever thread the service calls it from.
            musicControl.getService().setOnMusicChangeListener(new MusicService.OnMusicChangeListener() {
                @Override
                public void onMusicChanged(MusicDetailData musicData, int currentPosition) {
                    runOnUiThread(() -> {
                        // A song change is treated as playback running, so the strip switches to
                        // the pause icon, starts the spin and sets isPlay to 1.
                        currentMusic = musicData;
                        floatSongName.setText(musicData.getName());
                        // 这里处理索引变化后的逻辑，如更新UI
                        Glide.with(MainActivity.this).load(musicData.getPictureUrl()).into(ivTipProfile);
                        animator.start();
                        ivBtnPlay.setImageResource(R.mipmap.icon_music_tips_pause);
                        isPlay = 1;
                    });
                }
            });
        }

        /**
         * musicControl keeps its last value when the connection drops.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Song shown in the floating strip. Only musicPlayControl sets it, and the play button does
     * nothing while it is null.
     */
    private MusicDetailData mData;
    /**
     * Pauses and releases the binding only when flag is false. Nothing is paused when the service
     * has not connected yet.
     */
    private void unbind(boolean flag) {

        if (!flag) {
            if (musicControl != null) {
                musicControl.pausePlay();
            }
            unbindService(conn);
        }
    }


    /**
     * Shows mData in the floating strip and sets the strip's state: music 1 means playing (spin,
     * pause icon, isPlay 1), and any other value means paused. It only changes the UI and leaves
     * playback to the caller. It is called by the playlist dialog and onActivityResult.
     */
    public void musicPlayControl(int music, MusicDetailData mData) {
        this.mData = mData;
        Glide.with(this).load(mData.getPictureUrl()).into(ivTipProfile);
        floatSongName.setText(mData.getName());
        if (music == 1) {
            animator.start();
            ivBtnPlay.setImageResource(R.mipmap.icon_music_tips_pause);
            isPlay = 1;
        } else {
            animator.pause();
            ivBtnPlay.setImageResource(R.mipmap.icon_music_tips_play);
            isPlay = 0;
        }
    }



    @Override
    protected void setClick() {
        ivBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting from the paused state needs a song in mData. If the isNeedContinue
                // preference is set, the song is played again from its MP3 URL and saved to the
                // database as history; otherwise the service just resumes.
                if (isPlay == 0) {
                    if (mData != null) {
                        ivBtnPlay.setImageResource(R.mipmap.icon_music_tips_pause);
                        boolean isNeedContinue = (boolean) SPUtils.getParam("isNeedContinue", false);
                        if (isNeedContinue) {
                            musicControl.play(mData.getMp3Url(), mData);
                            mData.setIsHistory(1);
                            mData.save();
                        } else {
                            musicControl.resumePlay();
                        }
                        animator.start();
                        isPlay = 1;
                    }
                } else {
                    ivBtnPlay.setImageResource(R.mipmap.icon_music_tips_play);
                    musicControl.pausePlay();
                    animator.pause();
                    // Stored so that the next tap on play goes through musicControl.play rather
                    // than resumePlay. Nothing in this class sets it back to false.
                    SPUtils.setParam("isNeedContinue", true);
                    isPlay = 0;
                }
            }
        });
        ivSongList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 播放列表弹窗
                 */
                songDialog = new PlaySongListDialog(mContext, musicControl, new Fragment2DialogListener() {
                    @Override
                    public void getMusicData(MusicDetailData mData) {
                        floatSongName.setText(mData.getName());
                        musicPlayControl(1, mData);
                    }

                    @Override
                    public void getNextMusicList(List<MusicDetailData> list, int position) {
                    }
                });
                songDialog.show();
            }
        });
    }

    /**
     * Sends the app id, channel, package name and version to the promote endpoint. A response with
     * isForce 0 or 1 shows an UpdateDialog: its exit callback quits the app and its update
     * callback opens data.getUrl() with ACTION_VIEW. A request error, a null converted result, a
     * null isForce or any other value shows nothing.
     */
    private void update() {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", getString(R.string.app_id));
        params.put("channelCode", CApplication.getInstance().channel);
        params.put("packageName", PackageUtils.getPackageName(mContext));
        params.put("appVersion", CApplication.getInstance().getVersion());

        HttpBuiler.getBuilder("https://api.example/yg-api/app/package/getPromote", params)
                .build()
                .execute(new GenericsCallback<UpdateModel>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(UpdateModel response, int id) {
                        ConvertUtil<UpdateModel, UpdateData> convert = new ConvertUtil<>(mContext);
                        UpdateData data = convert.convert(response);

                        /**
                         * 升级 更新
                         */
                        if (data != null) {
                            if (data.getIsForce() != null) {
                                int isForce = data.getIsForce();
                                if (isForce == 0 || isForce == 1) {
                                    UpdateDialog dialog = new UpdateDialog(mContext, data, new UpdateListener() {
                                        @Override
                                        public void exit() {
                                            AppManager.getInstance().appExit();
                                        }

                                        @Override
                                        public void dismiss() {

                                        }

                                        @Override
                                        public void update() {
                                            Uri uri = Uri.parse(data.getUrl());
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(intent);
                                        }
                                    });
                                    dialog.show();
                                }
                            }

                        }
                    }
                });
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with result code 1 carries the playing song under "currentPlaying"; the
        // strip then shows it as playing and currentMusic follows it.
        if (requestCode == 1 && resultCode == 1) {
            MusicDetailData mData = (MusicDetailData) data.getSerializableExtra("currentPlaying");
            currentMusic = mData;
            musicPlayControl(1, mData);
        }
    }

    /**
     * These three give BaseActivity the warm-start splash ad settings, all keyed by the same scene
     * name.
     */
    @Override
    protected String getPlacementId() {
        return CApplication.getInstance().getPlacementId("热启动开屏1");
    }

    @Override
    protected String getScenarioId() {
        return CApplication.getInstance().getSceneId("热启动开屏1");
    }

    @Override
    protected boolean isShowAd() {
        return CApplication.getInstance().isShowAd("热启动开屏1");
    }

    private boolean isUnbind = false;

    @Override
    public void onResume() {
        super.onResume();
        // When promote data has mediaSwitch 1, the web view is set up again with the put link on
        // every resume. The DisplayMetrics passed in is a new instance that is never filled from
        // the display.
        if (CApplication.getInstance().getPromoteWebData() != null) {
            // 非媒体不需要访问网址
            if (CApplication.getInstance().getPromoteWebData().getMediaSwitch() == 1) {
                DisplayMetrics dm = new DisplayMetrics();
                WebAdUtil.getInstance().initWebView(webView, mContext, dm, CApplication.getInstance().getPromoteWebData().getPutLink(), getString(R.string.app_id), CApplication.getInstance().channel, getString(R.string.my_app_name));
            }
        }
    }


    @Override
    public void onBackPressed() {
        // After the default back handling, the whole app is closed through AppManager, not just
        // this activity.
        super.onBackPressed();
        AppManager.getInstance().appExit();
    }

    /**
     * 播放进度处理
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();

            // Expects a Bundle with duration and currentPosition in milliseconds. Example:
            // duration 185000 gives allMinutes 185000 / 1000 / 60 = 3 and allSeconds 185 % 60 = 5,
            // which the padding below turns into "03" and "05".
            int duration = bundle.getInt("duration");
            int currentPosition = bundle.getInt("currentPosition");
            // Kept statically as the latest position.
            musicProgress = currentPosition;
            int allMinutes = duration / 1000 / 60;
            int allSeconds = duration / 1000 % 60;
            String musicAllMinutes;
            String musicAllSeconds;
            if (allMinutes < 10) {
                musicAllMinutes = 0 + "" + allMinutes;
            } else {
                musicAllMinutes = allMinutes + "";
            }

            if (allSeconds < 10) {
                musicAllSeconds = 0 + "" + allSeconds;
            } else {
                musicAllSeconds = allSeconds + "";
            }

            // The current position is split the same way: 65000 ms gives 1 minute and 5 seconds,
            // padded to "01" and "05".
            int minutes = currentPosition / 1000 / 60;
            int seconds = currentPosition / 1000 % 60;

            String musicMinutes;
            String musicSeconds;
            if (minutes < 10) {
                musicMinutes = 0 + "" + minutes;
            } else {
                musicMinutes = minutes + " ";
            }
            if (seconds < 10) {
                musicSeconds = 0 + "" + seconds;
            } else {
                musicSeconds = seconds + " ";
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isUnbind is false throughout this class, so destroying the activity pauses playback and
        // releases the service binding.
        unbind(isUnbind);
    }
}
