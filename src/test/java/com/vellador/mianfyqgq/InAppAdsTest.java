/*
 * Checks when InterstitialAdUtil loads and shows interstitials, and how MainActivity places
 * interstitials, the native ad and the promote page. setUp resets the util's static instance so no
 * ad from an earlier test carries over. adsOn opens ads the way the anti-cheat switch and the
 * server's ad list would, with 插屏 open or closed. load asks for 插屏 and waits for the listener,
 * whose callbacks record "loaded", "fail" and "close" in order. Shown interstitials are counted by
 * their reports to /uploadPrice on the host's server.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calbevik.common.CApplication;
import com.calbevik.common.ad.model.AdData;
import com.calbevik.common.ad.myinterface.IntersititialAdListener;
import com.calbevik.common.ad.util.InterstitialAdUtil;
import com.calbevik.common.model.promote.PromoteWebData;
import com.calbevik.common.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellador.mianfyqgq.activity.AboutActivity;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.MusicDetailLibraryActivity;
import com.vellador.mianfyqgq.fragment.MineFragment;
import com.vellador.mianfyqgq.host.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppAdsTest {
    private RobolectricHost host;
    private final List<String> events = new ArrayList<>();
    /**
     * Appends one name per callback, so a whole sequence can be compared as a single string.
     */
    private final IntersititialAdListener recorder = new IntersititialAdListener() {
        @Override
        public void adLoaded() {
            events.add("loaded");
        }

        @Override
        public void adLoadFail() {
            events.add("fail");
        }

        @Override
        public void adClose() {
            events.add("close");
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        JXJLApplication.getInstance().initLitePal();
        // The singleton is cleared by reflection so each test builds a fresh util.
        Field instance = InterstitialAdUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Ads on, as the anti-cheat check and the server's ad config leave them, with 插屏 open or closed. */
    private static void adsOn(int interstitialStatus) {
        CApplication.getInstance().isAliyunDeviceOpen = true;
        // Only 插屏's status varies; 自然量插屏 and 原生 stay open.
        CApplication.getInstance().setAdDataList(new Gson().fromJson("[{name:'插屏',adNo:'103005',appStatus:1,status:"
                        + interstitialStatus + "},{name:'自然量插屏',adNo:'104005',appStatus:1,status:1},{name:'原生',adNo:'103006',appStatus:1,status:1}]",
                new TypeToken<List<AdData>>() { }.getType()));
    }

    private void load(Activity activity) {
        int before = events.size();
        InterstitialAdUtil.getInstance().loadAd(activity, "插屏", recorder);
        // Waits until this load has reported, so the next load starts only after the previous
        // result.
        RobolectricHost.runUntil(() -> events.size() > before);
    }

    @Test
    public void interstitialLoadsShowsReportsItsPriceAndCloses() {
        adsOn(1);
        load(Robolectric.buildActivity(AboutActivity.class).setup().get());
        assertEquals("[loaded]", events.toString());
        InterstitialAdUtil.getInstance().showInterstitialFullAd();
        // Showing reports a price whose body carries the placement id 103005.
        assertTrue(RobolectricHost.runUntil(() -> host.server.count("/uploadPrice") == 1));
        assertTrue(host.server.lastBody("/uploadPrice").contains("103005"));
        assertTrue(RobolectricHost.runUntil(() -> events.contains("close")));
        assertEquals("[loaded, close]", events.toString());
    }

    @Test
    public void interstitialOnlyWhereIsShowAdAllowsIt() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // No adsOn yet, so the anti-cheat switch is still off and the load fails.
        load(activity); // anti-cheat switch off
        adsOn(0);
        load(activity); // 插屏 closed
        adsOn(1);
        SPUtils.setParam("isVip", true);
        load(activity); // VIP
        SPUtils.setParam("isVip", false);
        CApplication.getInstance().isNature = true;
        // A natural user gets one interstitial: this load succeeds and the next fails, giving the
        // last two events, loaded then fail.
        load(activity); // a natural user's first interstitial
        load(activity);
        assertEquals("[fail, fail, fail, loaded, fail]", events.toString());
    }

    @Test
    public void mainScreenTabTapsShowInterstitialsAndMineShowsTheNativeAd() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View bar = controller.get().findViewById(R.id.navigationBar);
        MineFragment mine = null;
        // Picks MineFragment out of the main screen's fragments to reach its native ad container.
        for (Object f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                mine = (MineFragment) f;
            }
        }
        FrameLayout nativeAd = mine.getView().findViewById(R.id.native_ad_view);
        // Before adsOn no ad is allowed, so opening 我的 keeps the native ad hidden and reports no
        // price.
        PlayerTest.tab(bar, "我的").performClick();
        RobolectricHost.settle();
        assertEquals(View.GONE, nativeAd.getVisibility());
        assertEquals(0, host.server.count("/uploadPrice"));

        adsOn(1);
        // With ads on, a tab tap shows an interstitial, which reports 103005.
        PlayerTest.tab(bar, "本地").performClick();
        assertTrue(RobolectricHost.runUntil(() -> host.server.count("/uploadPrice") == 1));
        assertTrue(host.server.lastBody("/uploadPrice").contains("103005"));

        // The native ad loads on resume, filling the container with one view whose text is "AD".
        controller.pause().resume();
        assertTrue(RobolectricHost.runUntil(() -> nativeAd.getChildCount() == 1));
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        assertEquals("AD", ((TextView) nativeAd.getChildAt(0)).getText().toString());
    }

    @Test
    public void theResumeThatAnInterstitialsCloseBringsAsksForNoOther() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CApplication.getInstance().isAliyunDeviceOpen = true;
        // Only 插屏 is configured, so every /uploadPrice report comes from an interstitial.
        CApplication.getInstance().setAdDataList(new Gson().fromJson("[{name:'插屏',adNo:'103005',appStatus:1,status:1}]",
                new TypeToken<List<AdData>>() { }.getType())); // interstitials alone
        ActivityController<MusicDetailLibraryActivity> detail = Robolectric.buildActivity(MusicDetailLibraryActivity.class,
                new Intent(main.get(), MusicDetailLibraryActivity.class).putExtra("type", 2)).setup();
        main.pause().resume(); // the library and mine tabs' own
        // Three interstitials: one from the detail screen's setup and two from MainActivity's
        // resume.
        assertTrue(RobolectricHost.runUntil(() -> host.server.count("/uploadPrice") == 3));
        RobolectricHost.settle(); // the interstitials close
        for (int i = 0; i < 2; i++) {
            // The first pass is the resumes that the closes bring and adds no report, so the count
            // stays 3. The second pass is a later return, which adds one for the detail screen and
            // two for the main screen: 3 + 3 = 6.
            detail.pause().resume(); // first as the closes bring the screens back, then a later return
            main.pause().resume();
            RobolectricHost.settle();
            assertEquals(3 + 3 * i, host.server.count("/uploadPrice"));
        }
    }

    @Test
    public void mainScreenShowsThePromotePageAndEntrancePictureOnlyWhenSwitchedOn() {
        // With both switches 1, the entrance picture is shown and the web view loads putLink.
        CApplication.getInstance().setPromoteWebData(new Gson().fromJson("{entranceSwitch:1,photo:'" + host.server.baseUrl()
                + "/pictures/e.png',mediaSwitch:1,putLink:'" + host.server.baseUrl() + "/pages/promote.html'}", PromoteWebData.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_start_webView).getVisibility());
        assertEquals(host.server.baseUrl() + "/pages/promote.html", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());

        // With both switches 0, the picture is gone and the web view loads no URL.
        CApplication.getInstance().setPromoteWebData(new Gson().fromJson("{entranceSwitch:0,mediaSwitch:0}", PromoteWebData.class));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.img_start_webView).getVisibility());
        assertEquals(null, shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
