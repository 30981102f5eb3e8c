/*
 * Eager singleton that loads an interstitial for the given activity and name and shows it as soon
 * as it loads; a failed load or a close does nothing.
 */
package com.vellador.mianfyqgq.jy;

import android.app.Activity;

import com.calbevik.common.ad.myinterface.IntersititialAdListener;
import com.calbevik.common.ad.util.InterstitialAdUtil;

public class AdJyUtils {
    /**
     * Created when the class loads, and the private constructor keeps it the only instance.
     */
    public static final AdJyUtils INSTANCE = new AdJyUtils();

    private AdJyUtils() {
    }

    public void showInsert(Activity activity, String name) {
        InterstitialAdUtil.getInstance().loadAd(activity, name, new IntersititialAdListener() {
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
    }
}
