/*
 * Shows the tracks stored in LitePal with type "1" as a vertical list and plays one when it is
 * tapped. initData queries the records and gives that same list to both the adapter and the click
 * handler, so a tap position indexes straight into it. A tap plays the track through MusicControl,
 * using the one held by MainActivity when none was given, then flags the record as history and
 * saves it. It also keeps the record in the static currentMusicData and in SPUtils, tells
 * MainActivity, and opens SecondMusicPlayActivity. Every resume decides again whether the native
 * ad slot shows.
 */
package com.vellador.mianfyqgq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevik.common.CApplication;
import com.calbevik.common.ad.util.NativeAdUtil;
import com.calbevik.common.base.BaseFragment;
import com.calbevik.common.util.SPUtils;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.SecondMusicPlayActivity;
import com.vellador.mianfyqgq.adapter.MusicAdapter;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.vellador.mianfyqgq.service.MusicService;

import java.io.Serializable;
import java.util.List;

import org.litepal.LitePal;

public class MusicLibraryNewFragment extends BaseFragment {

    private FrameLayout atNativeAdView;
    private boolean atNativeShowed = false;
    private NativeAdUtil nativeAdUtil;
    private List<MusicDetailData> musicList;
    private RecyclerView rvList;
    private MusicAdapter adapter;
    public MusicService.MusicControl musicControl;
    /**
     * Shared by every instance and readable without one through getCurrentMusicDetailData; it
     * stays null until the first tap made while a controller is available.
     */
    public static MusicDetailData currentMusicData = null;

    public MusicLibraryNewFragment(MusicService.MusicControl musicControl) {
        this.musicControl = musicControl;
    }

    /** For the system, which re-creates the fragment with no arguments. */
    public MusicLibraryNewFragment() {
    }

    public static MusicDetailData getCurrentMusicDetailData() {
        return currentMusicData;
    }

    @Override
    protected int setLayout() {
        return R.layout.fragment_music_library_new;
    }

    @Override
    protected void initView() {
        atNativeAdView = fvbi(R.id.native_ad_view);
        rvList = fvbi(R.id.rv_local_music_list);
    }

    @Override
    protected void initData() {
        // Rebuilt from the database each time initData runs; initAdapter relies on rvList having
        // already been found in initView.
        musicList = LitePal.where("type = ?","1").find(MusicDetailData.class);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new MusicAdapter(musicList,"picture");
        rvList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);
        setAdapterItemClick(adapter,musicList);
    }

    private void setAdapterItemClick(MusicAdapter adapter, final List<MusicDetailData> musicAdapterList) {

        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            if (musicControl == null) {
                MainActivity activity = (MainActivity) getActivity();
                musicControl = activity.musicControl;
            }
            // With no controller from either source, the playback, history and save steps are
            // skipped, but the play screen below still opens.
            if (musicControl != null) {
                // 启动播放
                musicControl.play(musicAdapterList.get(i).getMp3Url(), musicAdapterList.get(i));
                // The history flag is set before save so the stored row keeps it.
                musicAdapterList.get(i).setIsHistory(1);
                currentMusicData = musicAdapterList.get(i);
                SPUtils.setParam("currentMusicData", musicAdapterList.get(i));
                musicAdapterList.get(i).save();
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.musicPlayControl(1,musicAdapterList.get(i));
            }

            Intent intent = new Intent(getActivity(), SecondMusicPlayActivity.class);
            Bundle bundle = new Bundle();

            bundle.putSerializable("currentPlaying", (Serializable) musicAdapterList.get(i));
            intent.putExtras(bundle);
            // Launched from the host activity, so the result with request code 1 reaches that
            // activity rather than this fragment.
            getActivity().startActivityForResult(intent, 1);

        });
    }

    public void setMusicControl(MusicService.MusicControl musicControl) {
        this.musicControl = musicControl;
    }

    @Override
    protected void initClick() {

    }

    private void initNative() {
        // 原生广告
        if (CApplication.getInstance().isShowAd("原生")) {
            if (CApplication.getInstance().getIsVip()) {
                atNativeAdView.setVisibility(View.GONE);
            } else {
                if (!atNativeShowed) {
                    new NativeAdUtil().loadNativeAd(getActivity(), "原生",atNativeAdView);
                } else {
                    atNativeAdView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            atNativeAdView.setVisibility(View.GONE);
        }

    }

    @Override
    public Boolean onBackPressed() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen so a change in VIP state or the ad switch takes
        // effect without recreating the fragment.
        initNative();
    }
}
