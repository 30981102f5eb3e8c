/*
 * Loads one feed ad for a named placement into a FrameLayout. On failure the container is hidden.
 * On success the container holds only the ad view and is made visible.
 */
package com.calbevik.common.ad.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.calbevik.common.CApplication;

public class NativeAdUtil {

    /**
     * Callers check isShowAd(name) first; asking again here would use up a natural user's first show.
     */
    public void loadNativeAd(Activity activity, String name, FrameLayout container) {
        AdSlot adSlot = new AdSlot.Builder().setCodeId(CApplication.getInstance().getPlacementId(name)).build();
        TTAdSdk.getAdManager().createAdNative(activity).loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                container.setVisibility(View.GONE);
            }

            @Override
            public void onFeedAdLoad(TTFeedAd ad) {
                View adView = ad.getAdView();
                // The SDK's view may still be attached to an earlier parent, and addView throws
                // for a child that already has a parent.
                UIUtils.removeFromParent(adView);
                // Clears any earlier ad, so reloading into the same container shows one ad.
                container.removeAllViews();
                container.addView(adView);
                container.setVisibility(View.VISIBLE);
            }
        });
    }
}
