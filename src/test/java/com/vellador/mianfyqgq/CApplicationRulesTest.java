/*
 * Checks CApplication's rules against a fixed ad list that is set up before each test. The rules
 * cover which ad names may show, which placement id a name resolves to, how local VIP grants are
 * stored under "localVipTime" and capped at the next midnight, how grants are counted as rewards
 * per day, and how promote actions and common amounts are looked up. setUp starts a
 * RobolectricHost, switches isAliyunDeviceOpen on and loads ten entries through setAdDataList,
 * which also derives showAdTimes. Each test then changes the singleton's fields and SPUtils values
 * directly, and tearDown stops the host.
 */
package com.vellador.mianfyqgq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calbevik.common.CApplication;
import com.calbevik.common.ad.model.AdData;
import com.calbevik.common.model.commonlist.CommonData;
import com.calbevik.common.model.promote.PromoteActionList;
import com.calbevik.common.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellador.mianfyqgq.activity.AboutActivity;
import com.vellador.mianfyqgq.host.RobolectricHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

/** The ad gates, lookups, local VIP grants, reward count, promote actions and amounts of CApplication. */
@RunWith(RobolectricTestRunner.class)
public class CApplicationRulesTest {
    /**
     * Length of one setLocalVipTimeOne or setLocalVipTimeTwo grant: 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final long HALF_HOUR = 30 * 60 * 1000L;
    private RobolectricHost host;
    private CApplication app;

    @Before
    public void setUp() throws Exception {
        host = new RobolectricHost().start();
        app = CApplication.getInstance();
        // isShowAd answers false while this switch is off (checked further down), so the baseline
        // turns it on.
        app.isAliyunDeviceOpen = true;
        // Arguments are name, adNo, appStatus, status. An entry shows only when both flags are 1,
        // so 原生 (status 0) and Banner (appStatus 0) start closed. The adNo of 免广告 (7) and of
        // 自然量免广告 (3) become showAdTimes for paid and natural users.
        app.setAdDataList(Arrays.asList(
                ad("插屏", "103005", 1, 1), ad("原生", "103006", 1, 0), ad("Banner", "103007", 0, 1),
                ad("冷启动开屏1", "103001", 1, 1), ad("自然量冷启动开屏1", "104001", 0, 1), ad("自然量插屏", "104005", 1, 1),
                ad("空用户买量判断", "110", 1, 1), ad("超时进入", "109", 1, 1),
                ad("免广告", "7", 1, 1), ad("自然量免广告", "3", 1, 1)));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void useIsCountedInSecondsWhileTheAppIsInFront() {
        // setup() takes AboutActivity to resumed, so the app counts it as being in front.
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // Each pass advances the main looper by one second. At i == 3 three seconds have been
        // counted, and the activity is then paused and stopped, so the last two seconds add
        // nothing and the total stays 3.
        for (int i = 0; i < 5; i++) {
            if (i == 3) {
                assertEquals(3, app.useTotalSecond);
                about.pause().stop();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(3, app.useTotalSecond);
    }

    @Test
    public void adsShowOnlyForAnOpenEntryAndNoBlockingState() {
        assertTrue(app.isShowAd("插屏"));
        assertFalse("status 0", app.isShowAd("原生"));
        assertFalse("appStatus 0", app.isShowAd("Banner"));
        assertFalse("not configured", app.isShowAd("激励视频"));
        assertFalse(app.isShowAd(""));

        // Each blocking state is set, checked, then cleared, so every following check starts again
        // from an ad that shows.
        SPUtils.setParam("isVip", true);
        assertFalse("VIP", app.isShowAd("插屏"));
        SPUtils.setParam("isVip", false);
        assertTrue(app.isShowAd("插屏"));
        // The grant stores a future end time under "localVipTime"; setting it one millisecond into
        // the past below makes it count as expired.
        app.setLocalVipTimeOne();
        assertFalse("local VIP", app.isShowAd("插屏"));
        SPUtils.setParam("localVipTime", System.currentTimeMillis() - 1);
        assertTrue("an expired grant", app.isShowAd("插屏"));
        app.setAliyunDeviceStatus(true);
        assertFalse("risk device", app.isShowAd("插屏"));
        app.setAliyunDeviceStatus(false);
        assertTrue(app.isShowAd("插屏"));
        app.isPrivacyOrUser = true;
        assertFalse("privacy not confirmed", app.isShowAd("插屏"));
        app.isPrivacyOrUser = false;
        app.isAliyunDeviceOpen = false;
        assertFalse("device switch off", app.isShowAd("插屏"));
        app.isAliyunDeviceOpen = true;
        assertTrue(app.isShowAd("插屏"));
        // With no list, isShowAd and isSDKOpen both answer false rather than failing.
        app.adDataList = null;
        assertFalse("no ad list", app.isShowAd("插屏"));
        assertFalse(app.isSDKOpen());
    }

    @Test
    public void naturalUsersGetTheirOwnEntriesAndOneInterstitial() {
        // For a natural user, getPlacementId resolves 冷启动开屏1 to its 自然量 twin 104001, whose status
        // 0 closes it. Names with no such twin, such as 空用户买量判断 and 超时进入, keep their own ids.
        app.isNature = true;
        assertEquals("104001", app.getPlacementId("冷启动开屏1"));
        assertFalse("the natural entry is closed", app.isShowAd("冷启动开屏1"));
        assertEquals("110", app.getPlacementId("空用户买量判断"));
        assertTrue(app.isShowAd("空用户买量判断"));
        assertEquals("109", app.getPlacementId("超时进入"));
        // A natural user gets 插屏 once; the second call answers false, and so does 自然量插屏 itself.
        assertTrue(app.isShowAd("插屏"));
        assertFalse("only the first time", app.isShowAd("插屏"));
        assertFalse(app.isShowAd("自然量插屏"));
        // A paid user has no once-only limit, so 插屏 shows on every call.
        app.isNature = false;
        assertEquals("103001", app.getPlacementId("冷启动开屏1"));
        assertTrue(app.isShowAd("插屏"));
        assertTrue(app.isShowAd("插屏"));
    }

    @Test
    public void lookupsTakeTheFirstMatchingEntry() {
        // 7 came from the 免广告 entry in setUp. Setting the same list again after the switch to a
        // natural user re-derives the value from 自然量免广告, giving 3.
        assertEquals(7, app.showAdTimes);
        app.isNature = true;
        app.setAdDataList(app.adDataList);
        assertEquals(3, app.showAdTimes);
        // With no 免广告 entry showAdTimes falls back to 10. The SDK entry with both flags 1 opens
        // isSDKOpen, and of the two 插屏 entries the first id, "1", is returned.
        app.setAdDataList(Arrays.asList(ad("SDK", "", 1, 1), ad("插屏", "1", 1, 1), ad("插屏", "2", 1, 1)));
        assertEquals("no 免广告 entry", 10, app.showAdTimes);
        assertTrue(app.isSDKOpen());
        app.isNature = false;
        assertEquals("1", app.getPlacementId("插屏"));
        // Only the first SDK entry is read: its status 0 closes the SDK although a later entry is
        // open.
        app.setAdDataList(Arrays.asList(ad("SDK", "", 1, 0), ad("SDK", "", 1, 1)));
        assertFalse("the first SDK entry decides", app.isSDKOpen());
        app.setAdDataList(Arrays.asList(ad("SDK", "", 0, 1)));
        assertFalse(app.isSDKOpen());
        app.setAdDataList(Arrays.asList(ad("插屏", "1", 1, 1)));
        assertFalse("no SDK entry", app.isSDKOpen());

        assertFalse(app.isOpenPromoteAction("1"));
        // promoteNo 1 counts as open although its first entry has status 0, so here the status-1
        // duplicate decides, unlike the SDK entries. "2" has only status 0, and "3" has no entry.
        app.setPromoteActionLists(list("[{promoteNo:'1',status:0},{promoteNo:'1',status:1},{promoteNo:'2',status:0}]", PromoteActionList.class));
        assertTrue(app.isOpenPromoteAction("1"));
        assertFalse(app.isOpenPromoteAction("2"));
        assertFalse(app.isOpenPromoteAction("3"));

        assertEquals(0, app.getCommonAmount("s1"));
        // Amounts arrive as strings and are returned as ints. The first s1 entry wins (30, not
        // 50), and an unknown scene gives 0.
        app.setCommonDataList(list("[{sceneId:'s1',amount:'30'},{sceneId:'s1',amount:'50'}]", CommonData.class));
        assertEquals(30, app.getCommonAmount("s1"));
        assertEquals(0, app.getCommonAmount("s2"));
    }

    @Test
    public void localVipGrantsEndAtMidnightAndCountAsRewards() {
        // Start of tomorrow in the device's zone, in epoch milliseconds; every grant end is capped
        // at this value.
        long midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertFalse(app.isLocalVip());
        assertEquals(0, app.getRewardTimes());

        // Taken before the grant so assertHalfHourFrom can bound the moment the grant was given.
        long before = System.currentTimeMillis();
        app.setLocalVipTimeOne();
        assertHalfHourFrom(before, midnight);
        assertTrue(app.isLocalVip());
        // A second grant of the same kind on the same day leaves the reward count at 1.
        app.setLocalVipTimeOne();
        assertEquals("one kind counts once a day", 1, app.getRewardTimes());

        // A grant still running for ten minutes is extended from its own end, not from now: now +
        // 10 min becomes now + 40 min, unless midnight comes first.
        long running = System.currentTimeMillis() + 10 * 60 * 1000L;
        SPUtils.setParam("localVipTime", running);
        app.setLocalVipTimeTwo();
        assertEquals("a running grant is extended", Math.min(running + HALF_HOUR, midnight), vipUntil());
        // A grant that ended an hour ago restarts from now instead of from its old end.
        SPUtils.setParam("localVipTime", before - 2 * HALF_HOUR);
        before = System.currentTimeMillis();
        app.setLocalVipTimeTwo();
        assertHalfHourFrom(before, midnight);
        // One minute before midnight plus half an hour would pass midnight, so the end is held at
        // midnight. All three setLocalVipTimeTwo calls together count as one reward, giving 2.
        SPUtils.setParam("localVipTime", midnight - 60 * 1000L);
        app.setLocalVipTimeTwo();
        assertEquals("capped at midnight", midnight, vipUntil());
        assertEquals(2, app.getRewardTimes());

        // Clearing the stored end first shows that the all-day grant sets the end to midnight
        // itself; this third kind brings the count to 3.
        SPUtils.setParam("localVipTime", 0L);
        app.setLocalVipTimeAllDay();
        assertEquals(midnight, vipUntil());
        assertEquals(3, app.getRewardTimes());
        // "toaday2" holds the day one grant kind was given; moving it to yesterday removes that
        // kind from today's count, so 3 becomes 2.
        SPUtils.setParam("toaday2", LocalDate.now().minusDays(1).toString());
        assertEquals("yesterday's grant does not count", 2, app.getRewardTimes());
    }

    private static long vipUntil() {
        // An absent value reads as 0L, which is always in the past, so it means no grant.
        return (long) SPUtils.getParam("localVipTime", 0L);
    }

    /** The grant ends half an hour after it was given (between before and now), or at midnight. */
    private static void assertHalfHourFrom(long before, long midnight) {
        long until = vipUntil();
        // The lower bound is before + 30 min and the upper bound is now + 30 min, both capped at
        // midnight; near midnight, for example at 23:50, both bounds equal midnight.
        assertTrue(until >= Math.min(before + HALF_HOUR, midnight) && until <= Math.min(System.currentTimeMillis() + HALF_HOUR, midnight));
    }

    /**
     * Builds AdData through Gson from a lenient JSON literal, so no setters are needed; remark and
     * sceneNo are filled with empty strings.
     */
    private static AdData ad(String name, String adNo, int appStatus, int status) {
        return list("[{name:'" + name + "',adNo:'" + adNo + "',appStatus:" + appStatus + ",status:" + status
                + ",remark:'',sceneNo:''}]", AdData.class).get(0);
    }

    private static <T> List<T> list(String json, Class<T> type) {
        // getParameterized builds List<type> at run time, so Gson creates elements of the given
        // class instead of maps.
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, type).getType());
    }
}
