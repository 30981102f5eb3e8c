// Stand-in for the ad SDK's splash ad (com.bytedance.sdk.openadsdk.CSJSplashAd): once on screen it shows, then closes as skipped.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class CSJSplashAd {
    // Close type reported when the splash ends by its skip.
    private static final int CLOSE_SKIP = 1;
    private final View splashView;
    private final MediationBaseManager mediationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdListener listener;
    private boolean shown;
    private final Runnable close = () -> listener.onSplashAdClose(this, CLOSE_SKIP);

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd(View splashView, MediationBaseManager mediationManager) {
        this.splashView = splashView;
        this.mediationManager = mediationManager;
        splashView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSplashAdClick(this);
            }
        });
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener == null || shown) {
                    return;
                }
                shown = true;
                handler.post(() -> listener.onSplashAdShow(CSJSplashAd.this));
                // The splash closes itself one second after first attaching and always reports a
                // skip, whereas the SDK's splash runs its own countdown.
                handler.postDelayed(close, 1000);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(close);
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }
}
