// Stand-in for the ad SDK's native (feed) ad (com.bytedance.sdk.openadsdk.TTFeedAd): a plain local view.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public class TTFeedAd {
    private final View adView;

    TTFeedAd(View adView) {
        this.adView = adView;
    }

    public View getAdView() {
        return adView;
    }
}
