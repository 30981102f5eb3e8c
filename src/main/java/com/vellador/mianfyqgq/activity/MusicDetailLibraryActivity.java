/*
 * Shows one music category as a list, picks a track to play and keeps a floating now-playing bar
 * in step with playback. The category number comes from the launching intent's "type" extra and is
 * used as a preference key, a database filter and a title selector. On the first visit to a
 * category the tracks are fetched by HTTP POST, given formatted durations and saved with LitePal,
 * and a preference flag is set so later visits read the saved rows instead. Playback goes through
 * the MusicControl held by MainActivity, and the playing flag and current track are kept in
 * JXJLApplication, which both the bar's play button and onResume read. The click handlers use
 * animator, musicControl and mainActivity, which setData assigns.
 */
package com.vellador.mianfyqgq.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.calbevik.common.ad.myinterface.IntersititialAdListener;
import com.calbevik.common.ad.util.InterstitialAdUtil;
import com.calbevik.common.base.BaseActivity;
import com.calbevik.common.net.ConvertUtil;
import com.calbevik.common.net.GenericsCallback;
import com.calbevik.common.net.HttpBuiler;
import com.calbevik.common.net.JsonGenericsSerializator;
import com.calbevik.common.util.SPUtils;
import com.calbevik.common.util.ToastUtil;
import com.vellador.mianfyqgq.JXJLApplication;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.adapter.MusicAdapter;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.vellador.mianfyqgq.model.MusicDetailModel;
import com.vellador.mianfyqgq.service.MusicService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.litepal.LitePal;

public class MusicDetailLibraryActivity extends BaseActivity {

    private RecyclerView rvList;
    /**
     * Null until the saved rows are read or the network reply is converted; the adapter, the play
     * list and the item click handler all share this one list.
     */
    private List<MusicDetailData> list;
    private MusicAdapter adapter;
    /**
     * Defaults to 1 when the intent has no extra, and is also stored in JXJLApplication as the
     * current type when a track is picked.
     */
    private int type = 1;
    public TextView floatSongName;
    private ImageView ivBtnPlay, ivTipProfile;
    private ObjectAnimator animator;
    private JXJLApplication jxjlApplication;
    private MainActivity mainActivity;
    private MusicService.MusicControl musicControl;
    private LinearLayout llFloat;

    @Override
    protected int setLayout() {
        return R.layout.activity_second_library;
    }

    @Override
    protected void setView() {
        floatSongName = fvbi(R.id.tv_float_tip_song_name);
        ivBtnPlay = fvbi(R.id.icon_tips_play);
        ivTipProfile = fvbi(R.id.icon);
        rvList = fvbi(R.id.rv_music);
        llFloat = fvbi(R.id.ll_float_music_tip);
        // The bar is laid out and visible but fully transparent, so it can later be faded in with
        // animate().alpha(1) rather than shown abruptly.
        llFloat.setAlpha(0);
        llFloat.setVisibility(View.VISIBLE);
        setBack();
        // Placeholder title; setData replaces it for types 1 to 8, and any other type keeps this
        // one.
        setTitle("热门音乐", Color.parseColor("#000000"));
        setTitleBg(Color.parseColor("#00ffffff"));
    }

    @Override
    protected void setData() {
        animator = ObjectAnimator.ofFloat(ivTipProfile, "rotation", 0, 360);
        animator.setDuration(10000); // 10秒旋转一轮
        animator.setInterpolator(new LinearInterpolator()); // 匀速旋转
        animator.setRepeatCount(ObjectAnimator.INFINITE); // 无限循环播放

        mainActivity = MainActivity.getInstance();

        // The control is taken from a static field on MainActivity, so that screen must already
        // have set it, or the isPlay call below fails.
        if (musicControl == null) {
            musicControl = MainActivity.musicControl;
        }
        if (musicControl.isPlay()) {
            llFloat.setAlpha(1);
        }


        jxjlApplication = JXJLApplication.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 1);
            // The flag key is the type as a string, e.g. type 3 reads key "3"; it defaults to
            // false, so a category never loaded before is fetched from the network.
            if (!(boolean) SPUtils.getParam(type + "", false)) {
                getMusicFromUrl(type);
            } else {
                // Reads the rows saved by the network path, matched on their type column.
                list = LitePal.where("type = ?", type + "").find(MusicDetailData.class);
                initAdapter();
            }
        }
        switch (type) {
            case 1:
                setTitle("热门音乐", Color.parseColor("#000000"));
                break;
            case 2:
                setTitle("流行音乐", Color.parseColor("#000000"));
                break;
            case 3:
                setTitle("回忆杀音乐", Color.parseColor("#000000"));
                break;
            case 4:
                setTitle("民谣诗人", Color.parseColor("#000000"));
                break;
            case 5:
                setTitle("排行榜", Color.parseColor("#000000"));
                break;
            case 6:
                setTitle("唱出宿命感", Color.parseColor("#000000"));
                break;
            case 7:
                setTitle("纯音乐助眠", Color.parseColor("#000000"));
                break;
            case 8:
                setTitle("助眠音乐", Color.parseColor("#000000"));
                break;
        }
    }

    @Override
    protected void setClick() {
        llFloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toClass(SecondMusicPlayActivity.class);
            }
        });

        ivBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decision rests on the application's playing flag, not on
                // musicControl.isPlay(), so the two must stay in step; the code passed to
                // MainActivity is 0 on pause and 1 on resume.
                if (jxjlApplication.isPlaying()) {
                    musicControl.pausePlay();
                    animator.pause();
                    ivBtnPlay.setImageResource(R.mipmap.icon_music_tips_play);
                    mainActivity.musicPlayControl(0, jxjlApplication.getCurrentPlayingMusic());
                    jxjlApplication.setPlaying(false);
                } else {
                    musicControl.resumePlay();
                    animator.start();
                    ivBtnPlay.setImageResource(R.mipmap.icon_music_tips_pause);
                    mainActivity.musicPlayControl(1, jxjlApplication.getCurrentPlayingMusic());
                    jxjlApplication.setPlaying(true);
                }
            }
        });
    }

    private void getMusicFromUrl(int type) {
        // The flag is checked again here, so a call for a category already saved does nothing and
        // shows no dialog.
        if (!(boolean) SPUtils.getParam(type + "", false)) {
            // The dialog is dismissed in both the error and the response callbacks.
            showDialog("提示", "正在加载数据，请稍后...");
            Map<String, Object> map = new HashMap<>();
            map.put("type", type);
            HttpBuiler
                    .postStringBuilder("http://api.music.example/yg-api/common/music/getMusicData")
                    .content(new Gson().toJson(map))
                    .build()
                    .execute(new GenericsCallback<MusicDetailModel>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dissmiss();
                            ToastUtil.showShortToast("获取数据失败");
                        }

                        @Override
                        public void onResponse(MusicDetailModel response, int id) {
                            dissmiss();
                            // The reply is converted into the shared list field that initAdapter
                            // then hands to the adapter.
                            list = new ConvertUtil<MusicDetailModel, List<MusicDetailData>>(mContext).convert(response);
                            if (list != null && list.size() > 0) {
                                // The flag is set only when at least one track arrived, so an
                                // empty reply causes another fetch on the next visit.
                                SPUtils.setParam(type + "", true);
                                for (MusicDetailData bean : list) {
                                    int musicLong = bean.getRemark();
                                    Log.d("sjyecho", "musicLong: " + bean.getRemark());
                                    // The remark field is treated as a length in seconds and
                                    // formatted as mm:ss. For example, 245 gives m=4, s=5, shown
                                    // as "04:05", 180 gives "03:00" and 605 gives "10:05".
                                    int m = musicLong / 60;
                                    int s = musicLong % 60;
                                    if (s == 0) {
                                        bean.setMp3Time((m < 10 ? "0" : "") + m + ":00");
                                    } else {
                                        bean.setMp3Time((m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" + s : "" + s));
                                    }
                                    Log.d("sjyecho", "musicLongtime: " + bean.getMp3Time());
                                    // Each row is saved with its formatted time, so later visits
                                    // reading from the database get the same mp3Time values.
                                    bean.save();
                                }
                            }
                            // Called whether or not the list is empty, so the screen builds its
                            // adapter after every reply.
                            initAdapter();
                        }
                    });
        }
    }

    private void initAdapter() {
        adapter = new MusicAdapter(list, "picture");
        // A vertical, non-reversed linear layout.
        rvList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);
        // The same list object is passed on, so the listener's musicList and the list field refer
        // to one list.
        setAdapterItemClick(adapter, list);
    }

    private void setAdapterItemClick(MusicAdapter adapter, List<MusicDetailData> musicList) {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The whole category becomes the play list, with the tapped row's position as the
                // starting track.
                musicControl.setPlayList(list, position);
                Log.d("sjynewnew", "position: " + position);
                // Fades the bar in over 500 ms; setListener(null) clears any listener left on the
                // view's property animator.
                llFloat.animate()
                        .alpha(1.0f)
                        .setDuration(500)
                        .setListener(null);
                // Starts the tapped track's mp3 URL, then the bar is filled with its picture and
                // name and the rotation animator is started.
                musicControl.play(musicList.get(position).getMp3Url(), musicList.get(position));
                Glide.with(MusicDetailLibraryActivity.this).load(musicList.get(position).getPictureUrl()).into(ivTipProfile);
                floatSongName.setText(musicList.get(position).getName());
                animator.start();
                ivBtnPlay.setImageResource(R.mipmap.icon_music_tips_pause);
                mainActivity.musicPlayControl(1, musicList.get(position));
                // Marks the track as history and saves it, updating its stored row.
                musicList.get(position).setIsHistory(1);
                musicList.get(position).save();

                // These three values are what onResume and the play button read later to restore
                // and toggle the bar.
                jxjlApplication.setCurrentPlayingMusic(musicList.get(position));
                jxjlApplication.setCurrentType(type + "");
                jxjlApplication.setPlaying(true);
            }
        });
    }

    /**
     * Set when this screen's interstitial shows, so the resume that its close brings asks for no
     * other.
     */
    private boolean adShown;

    @Override
    public void onResume() {
        super.onResume();
        // An interstitial is requested on each resume but the one that its own close brings, and
        // shown as soon as it loads.
        if (adShown) {
            // Clearing the flag here means only the single resume that follows the ad's close is
            // skipped.
            adShown = false;
        } else {
            InterstitialAdUtil.getInstance().loadAd(MusicDetailLibraryActivity.this, "插屏", new IntersititialAdListener() {
                @Override
                public void adLoaded() {
                    // Set before the ad is shown, so the resume caused by its close finds it true.
                    adShown = true;
                    InterstitialAdUtil.getInstance().showInterstitialFullAd();
                }

                @Override
                public void adClose() {

                }

                @Override
                public void adLoadFail() {

                }
            });
        }
        // Rebuilds the bar from application state, so a track started elsewhere appears here on
        // return; the current track must be set whenever the playing flag is true.
        if (jxjlApplication.isPlaying()) {
            MusicDetailData musicData = JXJLApplication.getInstance().getCurrentPlayingMusic();
            llFloat.animate()
                    .alpha(1.0f)
                    .setDuration(500)
                    .setListener(null);
            Glide.with(MusicDetailLibraryActivity.this).load(musicData.getPictureUrl()).into(ivTipProfile);
            floatSongName.setText(musicData.getName());
            ivBtnPlay.setImageResource(R.mipmap.icon_music_tips_pause);
            animator.start();
        } else {
            // Only the icon is reset; the bar's alpha and the animator are left as they were.
            ivBtnPlay.setImageResource(R.mipmap.icon_music_tips_play);
        }
    }

    private void floatStatusSet(MusicDetailData musicData, boolean canPlay) {

    }

    /**
     * This screen's interstitial comes from onResume; these base-class hooks answer false and
     * empty ids.
     */
    @Override
    protected boolean isShowAd() {
        return false;
    }

    @Override
    protected String getPlacementId() {
        return "";
    }

    @Override
    protected String getScenarioId() {
        return "";
    }
}
