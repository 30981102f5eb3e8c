/*
 * Shows one full-screen splash ad, sometimes followed by a second, and then hands off to the next
 * screen. setData reads the placement, scenario, isBack flag, target path and start type from the
 * Intent, then starts a load. The load listener puts the rendered view into the container, or
 * calls toNext on a load or render failure. When the first ad closes, loadSplashAd2 may load a
 * second splash; its close, like any failure, ends in toNext. The isSecond field persists across
 * both rounds and tells them apart.
 */
package com.calbevik.common.ad.activity;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.calbevik.common.CApplication;
import com.calbevik.common.R;
import com.calbevik.common.ad.util.UIUtils;
import com.calbevik.common.ad.util.UploadAdPriceUtil;
import com.calbevik.common.base.BaseActivity;

public class SplashAdShowActivity extends BaseActivity {
    /**
     * Default value only; setData overwrites it with the Intent's "placementId" extra, and
     * loadSplashAd2 can overwrite it again.
     */
    private String placementId = "103501783";
    private boolean isBack;
    /**
     * Set on the first close; any close seen after that goes straight to toNext.
     */
    private boolean isSecond;
    private CSJSplashAd.SplashAdListener mCSJSplashInteractionListener;
    private TTAdNative.CSJSplashAdListener mCSJSplashAdListener;
    private FrameLayout mSplashContainer;
    private String path;
    private String scenarioId;
    /**
     * Taken from the "type" extra with default 1; only 1 and 2 select a scenario for a second
     * splash.
     */
    private int times;

    @Override
    protected int setLayout() {
        return R.layout.activity_splash_ad_show;
    }

    @Override
    protected void setView() {
    }

    @Override
    protected void setClick() {
    }

    @Override
    protected String getPlacementId() {
        return "";
    }

    @Override
    protected String getScenarioId() {
        return "";
    }

    @Override
    protected boolean isShowAd() {
        return false;
    }

    @Override
    protected void setData() {
        this.placementId = getIntent().getStringExtra("placementId");
        this.scenarioId = getIntent().getStringExtra("scenarioId");
        this.isBack = getIntent().getBooleanExtra("isBack", false);
        this.path = getIntent().getStringExtra("path");
        this.times = getIntent().getIntExtra("type", 1);
        this.mSplashContainer = findViewById(R.id.splash_ad_container);
        loadAndShowSplashAd();
    }

    private void loadAndShowSplashAd() {
        // Requests images at full screen width and height so the splash fills the display; the
        // mediation slot is muted, with volume 0.7 and bid notification on.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(this.placementId).setImageAcceptedSize(UIUtils.getScreenWidthInPx(this), UIUtils.getScreenHeightInPx(this)).setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).setVolume(0.7f).setBidNotify(true).build()).build();
        TTAdNative createAdNative = TTAdSdk.getAdManager().createAdNative(this);
        // The listeners must be built before loadSplashAd receives one. A second round rebuilds
        // them as new objects, but isSecond keeps its value because it is a field.
        initListeners();
        // 3500 is the timeout handed to the SDK loader.
        createAdNative.loadSplashAd(adSlot, this.mCSJSplashAdListener, 3500);
    }

    private void initListeners() {
        this.mCSJSplashAdListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                Log.d("Const.TAG", "splash load success");
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                // A failed load moves on at once instead of leaving an empty container.
                toNext();
                Log.d("Const.TAG", "splash load fail, errCode: " + error.getCode() + ", errMsg: " + error.getMsg());
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                Log.d("Const.TAG", "splash render success");
                // The interaction listener is attached before the view is shown so that show and
                // close events reach it.
                ad.setSplashAdListener(mCSJSplashInteractionListener);
                View splashView = ad.getSplashView();
                // Detaching the view and clearing the container makes a second ad's view replace
                // the first instead of stacking on it.
                UIUtils.removeFromParent(splashView);
                mSplashContainer.removeAllViews();
                mSplashContainer.addView(splashView);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                toNext();
                Log.d("Const.TAG", "splash render fail, errCode: " + error.getCode() + ", errMsg: " + error.getMsg());
            }
        };
        this.mCSJSplashInteractionListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                Log.d("Const.TAG", "splash show");
                printShowInfo(ad);
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                Log.d("Const.TAG", "splash click");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closetype) {
                // After the first splash closes, a second one is tried once for the start type
                if (!isSecond) {
                    isSecond = true;
                    // Example: times 1 tries the first scenario string, times 2 the second; either
                    // way the method returns without calling toNext here.
                    if (times == 1) {
                        loadSplashAd2("\u51b7\u542f\u52a8\u5f00\u5c4f2");
                    }
                    if (times == 2) {
                        loadSplashAd2("\u70ed\u542f\u52a8\u5f00\u5c4f2");
                        return;
                    }
                    return;
                }
                toNext();
            }
        };
    }

    private void loadSplashAd2(String scenario) {
        // An enabled scenario supplies its own placement and the load repeats; otherwise the flow
        // ends in toNext.
        if (CApplication.getInstance().isShowAd(scenario)) {
            this.placementId = CApplication.getInstance().getPlacementId(scenario);
            loadAndShowSplashAd();
            return;
        }
        toNext();
    }

    public void printShowInfo(CSJSplashAd csjSplashAd) {
        MediationAdEcpmInfo currentEcpm;
        MediationBaseManager mediationManager = csjSplashAd.getMediationManager();
        // The price is uploaded only when both the mediation manager and its shown eCPM are
        // non-null.
        if (mediationManager != null && (currentEcpm = mediationManager.getShowEcpm()) != null) {
            UploadAdPriceUtil.uploadPrice(this, currentEcpm, "");
        }
    }

    private void toNext() {
        // With isBack set it only finishes; otherwise it opens the screen named by path and then
        // finishes.
        if (this.isBack) {
            finish();
            return;
        }
        toClass(this.path);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the application's foreground flag on every resume.
        CApplication.getInstance().setForeground(false);
    }
}
