/*
 * Loads one full-screen video ad and shows it later. loadAd asks the app whether the named ad is
 * open, loads its placement, and on success stores the ad, the requesting activity and the
 * listener in the singleton. showInterstitialFullAd takes the stored ad and clears it, uploads the
 * shown eCPM, and forwards the close to that listener. A second load before a show replaces the
 * stored ad, and a show with nothing loaded does nothing.
 */
package com.calbevik.common.ad.util;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.calbevik.common.CApplication;
import com.calbevik.common.ad.myinterface.IntersititialAdListener;

public class InterstitialAdUtil {
    /**
     * Created on the first getInstance call, without locking.
     */
    private static InterstitialAdUtil instance;
    private Activity activity;
    private TTFullScreenVideoAd fullAd;
    private IntersititialAdListener listener;

    public static InterstitialAdUtil getInstance() {
        if (instance == null) {
            instance = new InterstitialAdUtil();
        }
        return instance;
    }

    public void loadAd(Activity activity, String name, IntersititialAdListener listener) {
        // A closed ad is reported as a load failure right away, so callers treat "off" and
        // "failed" the same way.
        if (!CApplication.getInstance().isShowAd(name)) {
            listener.adLoadFail();
            return;
        }
        // The placement code id comes from the app's config for this name.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(CApplication.getInstance().getPlacementId(name)).build();
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.adLoadFail();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // The loaded ad is shown on the activity that asked for it, and its close goes to that caller.
                InterstitialAdUtil.this.activity = activity;
                InterstitialAdUtil.this.fullAd = ad;
                InterstitialAdUtil.this.listener = listener;
                listener.adLoaded();
            }
        });
    }

    public void showInterstitialFullAd() {
        if (fullAd == null) {
            return;
        }
        // Local copies are needed because the fields are cleared before the SDK callbacks run.
        TTFullScreenVideoAd ad = fullAd;
        Activity showActivity = activity;
        IntersititialAdListener showListener = listener;
        // An ad is shown once.
        fullAd = null;
        activity = null;
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                MediationAdEcpmInfo currentEcpm;
                MediationBaseManager mediationManager = ad.getMediationManager();
                // The price is uploaded only when both the mediation manager and its shown eCPM
                // are available.
                if (mediationManager != null && (currentEcpm = mediationManager.getShowEcpm()) != null) {
                    UploadAdPriceUtil.uploadPrice(showActivity, currentEcpm, "");
                }
            }

            @Override
            public void onAdClose() {
                showListener.adClose();
            }
        });
        ad.showFullScreenVideoAd(showActivity);
    }
}
