/*
 * Drives the personal page. initView binds the views, and initData and initNative rely on them.
 * Click handlers open the download, history and collection list screen (chosen by a title string),
 * the about page, two web pages (given a title and URL) and feedback. Each onResume recounts the
 * three song lists from LitePal and re-runs the native-ad check. It may load an interstitial,
 * skipping every second resume after one has shown. It then fills in profile fields and shows or
 * hides the account rows, based on values saved in SPUtils.
 */
package com.vellador.mianfyqgq.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbevik.common.CApplication;
import com.calbevik.common.activity.WebActivity;
import com.calbevik.common.ad.myinterface.IntersititialAdListener;
import com.calbevik.common.ad.util.InterstitialAdUtil;
import com.calbevik.common.ad.util.NativeAdUtil;
import com.calbevik.common.base.BaseFragment;
import com.calbevik.common.util.ImageLoaderManager;
import com.calbevik.common.util.PackageUtils;
import com.calbevik.common.util.SPUtils;
import com.vellador.mianfyqgq.JXJLApplication;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.activity.AboutActivity;
import com.vellador.mianfyqgq.activity.FeedbackActivity;
import com.vellador.mianfyqgq.activity.MineFragmentActivity;
import com.vellador.mianfyqgq.model.MusicDetailData;

import java.util.List;

import org.litepal.LitePal;

public class MineFragment extends BaseFragment {

    private ImageView imgPhoto;

    private TextView tvNickname, tvUserId, tvVsersionName;

    /**
     * The account rows whose visibility onResume switches on whether a token is saved.
     */
    private LinearLayout llBind, cvLoginout, cvDeleteUser, cvChangeNumber, llDownload, llHistory, llCollection;

    private FrameLayout atNativeAdView;

    private NativeAdUtil nativeAdUtil;

    /**
     * Recomputed from the database on each resume by initTitleNumber.
     */
    private int historyNum, collectionNum, downloadNum;

    private TextView tvDownloadNum, tvCollectionNum, tvHistoryNum;

    private List<MusicDetailData> musicHistoryList, musicDownloadList, musicCollectionList;

    /**
     * When true, initNative only makes the ad container visible instead of loading a new native ad
     * into it.
     */
    private boolean atNativeShowed = false;

    @Override
    protected void initView() {
        imgPhoto = fvbi(R.id.img_user_photo);
        tvNickname = fvbi(R.id.tv_user_nickname);
        tvUserId = fvbi(R.id.tv_user_id);
        llBind = fvbi(R.id.ll_bangding);
        tvVsersionName = fvbi(R.id.tv_app_viersion_name);
        atNativeAdView = fvbi(R.id.native_ad_view);
        cvLoginout = fvbi(R.id.ll_user_loginout);
        cvDeleteUser = fvbi(R.id.ll_user_delete_user);
        cvChangeNumber = fvbi(R.id.ll_user_phonenumber_change);
        llCollection = fvbi(R.id.ll_my_collection);
        llHistory = fvbi(R.id.ll_my_history);
        llDownload = fvbi(R.id.ll_my_download);
        tvDownloadNum = fvbi(R.id.tv_num_song_download);
        tvCollectionNum = fvbi(R.id.tv_collection_num);
        tvHistoryNum = fvbi(R.id.tv_history_num);
    }

    @Override
    protected void initData() {
        initNative();
        // The version label is built from the installed package's version name plus fixed text.
        tvVsersionName.setText("版本号：V" + PackageUtils.getVersionName(mContext) + "  苏ICP备2024059486号-18A");
    }

    @Override
    protected void initClick() {
        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MineFragmentActivity gets only the title under the key "title". The three list
                // entries differ only by this text, so the receiving screen must match these exact
                // strings.
                Bundle bundle = new Bundle();
                bundle.putString("title", "我的下载");
                toClass(MineFragmentActivity.class, bundle);
            }
        });

        llHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "历史记录");
                toClass(MineFragmentActivity.class, bundle);
            }
        });

        llCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "我的收藏");
                toClass(MineFragmentActivity.class, bundle);
            }
        });

        fvbi(R.id.ll_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toClass(AboutActivity.class);
            }
        });

        fvbi(R.id.ll_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement, privacy and feedback entries set the application's isBack flag
                // before leaving. The about entry and the three list entries do not.
                JXJLApplication.getInstance().isBack = true;
                Bundle bundle = new Bundle();
                bundle.putString("title", "用户协议");
                // WebActivity receives the page title and the address under the keys "title" and
                // "url".
                bundle.putString("url", "http://policy-02.example/prod-api/privacy/index/0216");
                toClass(WebActivity.class, bundle);
            }
        });

        fvbi(R.id.ll_user_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JXJLApplication.getInstance().isBack = true;
                Bundle bundle = new Bundle();
                bundle.putString("title", "隐私政策");
                bundle.putString("url", "http://policy-01.example/prod-api/privacy/index/0215");
                toClass(WebActivity.class, bundle);
            }
        });

        fvbi(R.id.ll_user_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JXJLApplication.getInstance().isBack = true;
                toClass(FeedbackActivity.class);
            }
        });

    }

    /**
     * The ad check runs in order. If ads of this kind are switched off, the container is hidden.
     * If the user is VIP, it is hidden. Otherwise a native ad is loaded into the container. It
     * runs from initData, from each onResume, and once more on a signed-out resume.
     */
    private void initNative() {
        nativeAdUtil = new NativeAdUtil();

        int width = atNativeAdView.getWidth();
        int height = atNativeAdView.getHeight();

        if (CApplication.getInstance().isShowAd("原生")) {
            if (CApplication.getInstance().getIsVip()) {
                atNativeAdView.setVisibility(View.GONE);
            } else {
                if (!atNativeShowed) {
                    // The ad is loaded with a new NativeAdUtil into the fragment's container.
                    new NativeAdUtil().loadNativeAd(getActivity(), "原生", atNativeAdView);
                } else {
                    atNativeAdView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            atNativeAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /** Set when the interstitial of onResume shows. */
    private boolean adShown;

    @Override
    public void onResume() {
        super.onResume();

        // Recounting on every resume means changes made on the list screens show up when the user
        // comes back.
        initTitleNumber();
        initNative();
        // 加载插屏广告, but not on the resume that its own close brings
        if (adShown) {
            // Trace: resume A loads and shows an ad and sets the flag. Closing the ad brings
            // resume B, which clears the flag and loads nothing. The next resume, C, loads again.
            adShown = false;
        } else {
            InterstitialAdUtil.getInstance().loadAd(getActivity(), "插屏", new IntersititialAdListener() {
                @Override
                public void adLoaded() {
                    // The flag is set before showing, so it is already true on the resume that
                    // follows the full-screen ad.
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


        /*
         * 个人信息
         * */
        if (!SPUtils.getParam("token", "").toString().isEmpty()) {

            if (!SPUtils.getParam("headimgurl", "").toString().isEmpty()) {
                // The value "1" selects the bundled logo. Any other non-empty value is loaded as
                // the image source. An empty value leaves the current picture in place.
                if (SPUtils.getParam("headimgurl", "").toString().equals("1")) {
                    ImageLoaderManager.loadCircleImage(mContext, R.mipmap.icon_logo_bg, imgPhoto);
                } else {
                    ImageLoaderManager.loadCircleImage(mContext, SPUtils.getParam("headimgurl", "").toString(), imgPhoto);
                }
            }

            if (!SPUtils.getParam("userNumber", "").toString().isEmpty()) {
                // Shown as "ID:" followed by the saved number. An empty number leaves the text
                // unchanged.
                tvUserId.setText("ID:" + SPUtils.getParam("userNumber", "").toString());
            }
            cvDeleteUser.setVisibility(View.VISIBLE);
            cvLoginout.setVisibility(View.VISIBLE);

            // The bind row appears only when the saved login channel is exactly "YK".
            if (SPUtils.getParam("loginChannel", "").toString().equals("YK")) {
                llBind.setVisibility(View.VISIBLE);
            } else {

                llBind.setVisibility(View.GONE);
            }

        } else {
            // INVISIBLE keeps the bind row's space in the layout, while the other account rows use
            // GONE and collapse. The change-number row is hidden only here; the signed-in branch
            // does not touch it.
            llBind.setVisibility(View.INVISIBLE);
            cvDeleteUser.setVisibility(View.GONE);
            cvLoginout.setVisibility(View.GONE);
            cvChangeNumber.setVisibility(View.GONE);
            initNative();
        }
    }

    private void initTitleNumber() {
        // Each list comes from its own query on a flag column equal to "1", so one song can count
        // toward several totals.
        musicHistoryList = LitePal.where("isHistory = ?", "1").find(MusicDetailData.class);
        musicDownloadList = LitePal.where("isDownload = ?", "1").find(MusicDetailData.class);
        musicCollectionList = LitePal.where("isCollection = ?", "1").find(MusicDetailData.class);

        historyNum = musicHistoryList.size();
        collectionNum = musicCollectionList.size();
        downloadNum = musicDownloadList.size();

        // Each count is shown with the "首" suffix; for example, 3 downloads show as "3首".
        tvDownloadNum.setText(downloadNum + "首");
        tvCollectionNum.setText(collectionNum + "首");
        tvHistoryNum.setText(historyNum + "首");
    }

    @Override
    public Boolean onBackPressed() {
        return null;
    }

    @Override
    protected int setLayout() {
        // Layout resource whose views initView looks up.
        return R.layout.fragment_mine;
    }

}
