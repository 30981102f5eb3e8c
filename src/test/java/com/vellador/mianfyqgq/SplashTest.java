/*
 * Robolectric tests of the cold-start and hot-start splash flows. setUp wraps the shared OkHttp
 * client with an interceptor that reads adNo from each price upload, so shown records which ads
 * were displayed and in what order. Cold start runs WelcomeActivity into SplashAdShowActivity and
 * then MainActivity. Hot start stops MainActivity and brings it back, which launches
 * SplashAdShowActivity with isBack set. mainWithSplashesOn loads the ad list from the answers.json
 * resource and sets isAliyunDeviceOpen before MainActivity is built.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.calbevik.common.CApplication;
import com.calbevik.common.R;
import com.calbevik.common.ad.activity.SplashAdShowActivity;
import com.calbevik.common.ad.model.AdData;
import com.calbevik.common.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.vellador.mianfyqgq.activity.AboutActivity;
import com.vellador.mianfyqgq.activity.MainActivity;
import com.vellador.mianfyqgq.activity.WelcomeActivity;
import com.vellador.mianfyqgq.host.RobolectricHost;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.Buffer;

/** The cold start splash (冷启动开屏1, 冷启动开屏2) and the hot start splash (热启动开屏1, 热启动开屏2). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Path suffix of the request each displayed ad sends. The interceptor matches on it.
     */
    private static final String PRICE = "advertisementController/user/uploadPrice";
    private RobolectricHost host;
    private ShadowApplication app;
    /** adNo of each ad shown, in order. */
    private final List<String> shown = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        app = shadowOf(RuntimeEnvironment.getApplication());
        MainActivity.musicControl = null;
        OkHttpUtils.initClient(OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith(PRICE)) {
                Buffer body = new Buffer();
                // The body is copied into a buffer only to read its JSON. The request itself goes
                // on unchanged in chain.proceed below.
                chain.request().body().writeTo(body);
                shown.add(new JsonParser().parse(body.readUtf8()).getAsJsonObject().get("adNo").getAsString());
            }
            return chain.proceed(chain.request());
        }).build());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void coldStartShowsBothSplashesThenMain() {
        // The switch request is answered with data true before WelcomeActivity starts.
        host.server.setAnswer("cheating/getAliyunSdkSwitch", "{\"code\":200,\"message\":\"操作成功\",\"data\":true}");
        // With isFirst already true, the consent dialog is skipped and WelcomeActivity goes
        // straight on.
        SPUtils.setParam("isFirst", true);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent splash = next();
        assertEquals(SplashAdShowActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertEquals(1, host.server.count("cheating/checkUserInfo"));
        // Cold start uses placement 103001 with type 1 and isBack false.
        assertEquals("103001", splash.getStringExtra("placementId"));
        assertEquals(1, splash.getIntExtra("type", 0));
        assertFalse(splash.getBooleanExtra("isBack", true));

        SplashAdShowActivity screen = Robolectric.buildActivity(SplashAdShowActivity.class, splash).setup().get();
        // Waits for the first ad's price upload, which marks it as shown.
        assertTrue(RobolectricHost.runUntil(() -> shown.size() == 1));
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.splash_ad_container)).getChildCount());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // Both cold splashes, 103001 and then 103002, run before MainActivity is started.
        assertEquals(Arrays.asList("103001", "103002"), shown);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void hotStartShowsBothSplashesAndReturnsToTheScreen() throws Exception {
        ActivityController<MainActivity> main = mainWithSplashesOn();
        RobolectricHost.settle();
        // Drains every start queued so far, so the next read sees only what the resume below
        // starts.
        while (app.getNextStartedActivity() != null) {
            // drops what the main screen started
        }
        main.pause().stop();
        // Stopping MainActivity here still leaves the app marked as in the foreground.
        assertTrue(CApplication.getInstance().isForeground());
        main.start().resume();
        Intent splash = app.getNextStartedActivity();
        assertEquals(SplashAdShowActivity.class.getName(), splash.getComponent().getClassName());
        // Hot start uses isBack true, type 2 and placement 103003.
        assertTrue(splash.getBooleanExtra("isBack", false));
        assertEquals(2, splash.getIntExtra("type", 0));
        assertEquals("103003", splash.getStringExtra("placementId"));

        shown.clear();
        Activity screen = Robolectric.buildActivity(SplashAdShowActivity.class, splash).setup().get();
        assertTrue(RobolectricHost.runUntil(screen::isFinishing));
        shown.retainAll(Arrays.asList("103003", "103004")); // the main screen's interstitials (103005) show meanwhile
        assertEquals(Arrays.asList("103003", "103004"), shown);
        assertNull("the screen underneath is not started again", app.getNextStartedActivity());
        main.pause().resume();
        assertNull("no second hot splash without leaving the app", app.getNextStartedActivity());
    }

    @Test
    public void comingBackOnANoAdScreenUsesUpTheHotStart() throws Exception {
        ActivityController<MainActivity> main = mainWithSplashesOn();
        main.pause();
        // AboutActivity starts while MainActivity is only paused, and MainActivity stops
        // afterwards, so the about page is on top.
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        main.stop();
        RobolectricHost.settle();
        while (app.getNextStartedActivity() != null) {
            // drops what the main screen started
        }
        about.pause().stop();
        assertTrue(CApplication.getInstance().isForeground());
        // Coming back on the about page shows no splash but uses up the hot start, so returning to
        // MainActivity shows none either.
        about.start().resume();
        assertNull("the about page shows no splash", app.getNextStartedActivity());
        about.pause();
        main.start().resume();
        assertNull("going back inside the app shows no splash", app.getNextStartedActivity());
    }

    private ActivityController<MainActivity> mainWithSplashesOn() throws Exception {
        JXJLApplication.getInstance().initLitePal();
        // The flag and the ad list must be in place before MainActivity is built, so its splashes
        // are configured.
        CApplication.getInstance().isAliyunDeviceOpen = true;
        CApplication.getInstance().setAdDataList(configuredAds());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private Intent next() {
        Intent[] next = new Intent[1];
        // Polls until an activity start appears, passing the intent out through the one-element
        // array.
        assertTrue(RobolectricHost.runUntil(() -> (next[0] = app.getNextStartedActivity()) != null));
        return next[0];
    }

    /** The ad config the server stand-in gives (every splash on). */
    private static List<AdData> configuredAds() throws Exception {
        try (InputStreamReader in = new InputStreamReader(SplashTest.class.getResourceAsStream("/answers.json"), StandardCharsets.UTF_8)) {
            // Takes the data array under the getAdvertOaid key and turns it into AdData objects
            // with Gson.
            return new Gson().fromJson(new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("app/common/getAdvertOaid").get("data"),
                    new TypeToken<List<AdData>>() { }.getType());
        }
    }
}
