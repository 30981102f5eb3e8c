// Stand-in for the ad SDK's ad loader (com.bytedance.sdk.openadsdk.TTAdNative): answers on the main thread with local views.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class TTAdNative {
    // Every local ad is bid at this price; it is what the shown ad reports as its eCPM.
    private static final String PRICE = "100";
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(TTFeedAd ad);
    }

    TTAdNative(Context context) {
        this.context = context;
    }

    // The timeout is not waited for: the local ad answers at once.
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        handler.post(() -> {
            if (TextUtils.isEmpty(adSlot.getCodeId())) {
                listener.onSplashLoadFail(new CSJAdError(-1, "empty code id"));
                return;
            }
            // Load and render both succeed on one main-loop turn with a grey text view as the ad,
            // whereas the SDK fetches and renders its ads over the network.
            CSJSplashAd ad = new CSJSplashAd(adView(), manager(adSlot));
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        handler.post(() -> {
            if (TextUtils.isEmpty(adSlot.getCodeId())) {
                listener.onError(-1, "empty code id");
                return;
            }
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(manager(adSlot)));
        });
    }

    public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
        handler.post(() -> {
            if (TextUtils.isEmpty(adSlot.getCodeId())) {
                listener.onError(-1, "empty code id");
                return;
            }
            // One ad is handed over, unlike the SDK, whose feed callback receives a list of ads.
            listener.onFeedAdLoad(new TTFeedAd(adView()));
        });
    }

    private MediationBaseManager manager(AdSlot adSlot) {
        return new MediationBaseManager(new MediationAdEcpmInfo("local", adSlot.getCodeId(), PRICE));
    }

    private TextView adView() {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setPadding(32, 32, 32, 32);
        return view;
    }
}
