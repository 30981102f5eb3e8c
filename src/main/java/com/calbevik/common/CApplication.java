/*
 * Holds process-wide app state, reached through getInstance(), which returns null until onCreate
 * runs. onCreate forces portrait on every new activity and counts seconds of foreground use with a
 * handler tick that stops at totalSecond. It also turns times into how long each stay in front
 * lasted. Ad placement entries set by setAdDataList are looked up by name, with a "自然量" prefix in
 * natural-traffic mode, and isShowAd combines them with VIP flags, device status and privacy
 * state. A temporary local VIP window lives in SPUtils under "localVipTime", capped at the next
 * midnight, and getRewardTimes counts how many of the three grant kinds were used today.
 */
package com.calbevik.common;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.calbevik.common.ad.model.AdData;
import com.calbevik.common.base.BaseActivity;
import com.calbevik.common.model.commonlist.CommonData;
import com.calbevik.common.model.promote.PromoteActionList;
import com.calbevik.common.model.promote.PromoteWebData;
import com.calbevik.common.myinterface.AdTimesListener;
import com.calbevik.common.myinterface.AliyunDeviceListener;
import com.calbevik.common.myinterface.FreeListener;
import com.calbevik.common.myinterface.LoginListener;
import com.calbevik.common.util.AppFrontBackHelper;
import com.calbevik.common.util.DateUtil;
import com.calbevik.common.util.SPUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityInitListener;

public class CApplication extends Application {

    public String deviceNo = "123456789";
    private static CApplication instance;
    private boolean isForeground = false;
    private int version;// 当前本地版本号
    public boolean isVipBack = false;
    public boolean isOne = false;
    public int useTotalSecond = 0; // 应用使用的总时长
    /**
     * Defaults to 120 seconds; setAdDataList replaces it with the "用户使用时间" entry, or resets it to
     * 120 when that entry is missing.
     */
    private int totalSecond = 60 * 2; // 超出这个时长后不再计时
    private Runnable runnable;
    private Handler handler;
    public double vipMoney;
    /**
     * Defaults to 10; setAdDataList replaces it from the "免广告" entry, or resets it to 10 when that
     * entry is missing.
     */
    public int showAdTimes = 10;
    /**
     * These four flags let each natural-traffic placement in isShowAd pass once per process; once
     * cleared they stay false until the process restarts.
     */
    private boolean isFirstShowInsetAd = true;
    private boolean isFirstShowBannerAd = true;
    private boolean isFirstShowNativeAd = true;
    private boolean isFirstShowIncentiveAd = true;
    public BaseActivity activity;
    public String classActivityName = "";
    /**
     * Null until setAdDataList runs; until then every lookup below returns "" or false.
     */
    public List<AdData> adDataList;
    private LoginListener loginListener;
    private FreeListener freeListener;
    public AdTimesListener adTimesListener;
    public boolean sendVipSwitch = false;
    public int vipNoticeTime;
    public boolean isScanLocal;
    /**
     * When true, most placement lookups add the "自然量" prefix, so it must be set before
     * setAdDataList and isShowAd are used.
     */
    public boolean isNature;
    private PromoteWebData promoteWebData;
    private List<PromoteActionList> promoteActionLists;
    private List<CommonData> commonDataList;
    public boolean aiSwitch = false;
    public String channel;
    public boolean isPrivacyOrUser;
    public boolean isAliyunDeviceOpen;
    public String aliyunKey;
    /**
     * Holds the moment the app came to the front, then after onBack the milliseconds spent there.
     */
    public long times;
    public String oaid;
    public boolean isWXPaySuccess;
    public int adTimes;
    public String urls;
    public int musicCurrentTime;
    public int mobileNetworkSignal;
    public int versionCode;
    public boolean isFirst;

    /**
     * Null before onCreate has run, so callers in content providers or static initialisers may see
     * null.
     */
    public static CApplication getInstance() {

        return instance;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getMusicCurrentTime() {
        return musicCurrentTime;
    }

    public void setMusicCurrentTime(int musicCurrentTime) {
        this.musicCurrentTime = musicCurrentTime;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        times = System.currentTimeMillis();
        // 所有Activity创建时统一设置为竖屏
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                //注册activity监听,之后可以统一处理新创建的activity

                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            public void onActivityStarted(Activity activity) {
                //注册activity监听,之后可以统一处理开始状态的activity
            }

            public void onActivityResumed(Activity activity) {
                //注册activity监听,之后可以统一处理重启状态的activity
            }

            public void onActivityPaused(Activity activity) {
                //注册activity监听,之后可以统一处理暂停状态的activity
            }

            public void onActivityStopped(Activity activity) {
                //注册activity监听,之后可以统一处理停止状态的activity

            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                //注册activity监听,之后可以统一处理存储状态的activity

            }

            public void onActivityDestroyed(Activity activity) {
                //注册activity监听,之后可以统一处理销毁状态的activity

            }
        });
        // Set after the lifecycle callbacks are registered but before the front/back helper, whose
        // callbacks may call back into this instance.
        instance = this;
        isFirst = true;
        // Created on the main thread in onCreate, so the counting runnable runs on the main
        // looper.
        handler = new Handler();
        // Counts the seconds of use while the app is in front, up to totalSecond.
        runnable = new Runnable() {
            @Override
            public void run() {
                // Counts first, then reschedules only while below the limit; with totalSecond at
                // 120 the last tick sets it to 120 and posts nothing more.
                useTotalSecond++;
                if (useTotalSecond < totalSecond) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        //监听应用程序前后台切换
        new AppFrontBackHelper().register(CApplication.this,
                new AppFrontBackHelper.OnAppStatusListener() {
                    @Override
                    public void onFront() { // 应用程序切换到了前台
                        Log.e("qianhoutai", "应用切到前台处理");
                        // Start of this stay in front; onBack turns it into the elapsed time.
                        times = System.currentTimeMillis();
                        //执行方法
                        if (getIsVip() || isLocalVip() || useTotalSecond >= totalSecond) {
                            return;
                        }
                        handler.postDelayed(runnable, 1000);

                    }

                    @Override
                    public void onBack() { // 应用程序切换到了后台
                        Log.e("qianhoutai", "应用切到后台处理");
                        //在切到后台执行方法
                        times = System.currentTimeMillis() - times;
                        uploadAppInfo();
                        isForeground = true;
                        //取消执行方法
                        if (handler != null) {
                            // Drops the pending tick, so counting pauses; useTotalSecond is kept
                            // and resumes from the same value on the next onFront.
                            handler.removeCallbacks(runnable);
                        }
                    }
                });

        // Read from the manifest meta-data and later used as the channel segment in the ad SDK
        // config, so it must be set before initAdSDK.
        this.channel = getApplicationMetaValue("UMENG_CHANNEL");
    }

    /**
     * Returns "" only when the package lookup fails; a missing key gives whatever Bundle.getString
     * returns for it, which is null.
     */
    private String getApplicationMetaValue(String key) {
        String value = "";
        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public boolean getIsVip() {
        // Persisted flag, false when never written.
        return (boolean) SPUtils.getParam("isVip", false);
    }

    public boolean isLocalVip() {
        // Default 0 means no window was ever granted, so the check fails; the window is active
        // while the stored expiry is at or after now.
        long localVipTime = (long) SPUtils.getParam("localVipTime", 0l);
        if (localVipTime >= System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public boolean isForeground() {
        return isForeground;
    }

    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }

    public void uploadAppInfo() {
    }

    public void setAdDataList(List<AdData> adDataList) {
        // Placement names go through getPlacementId, so in natural-traffic mode these read the
        // prefixed entries; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        this.adDataList = adDataList;
        String second = getPlacementId("用户使用时间");
        if (second.isEmpty()) {
            totalSecond = 60 * 2;
        } else {
            totalSecond = Integer.parseInt(second);
        }
        String times = getPlacementId("免广告");
        if (times.isEmpty()) {
            showAdTimes = 10;
        } else {
            showAdTimes = Integer.parseInt(times);
        }
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void initAdSDK(TTAdSdk.Callback callback) {
        // init must come before start; the caller's callback receives the start result.
        TTAdSdk.init(CApplication.getInstance(), buildConfig());
        // 大部分初始化逻辑，后续可以放到 TTAdSdk.Callback 的 success 回调中来做，减少启动耗时
        // 考虑合适的触发节点，如果必须比广告 SDK 初始化更早的使用，建议 addExperienceAction 设置部分有用的属性
        TTAdSdk.start(callback);
    }

    /**
     * ----------必要的 api 设置, 这些也可以提前到 application中设置----------
     */
    private TTAdConfig buildConfig() {
        // Attaches the app channel as a user segment for mediation.
        MediationConfigUserInfoForSegment userInfoForSegment = new MediationConfigUserInfoForSegment();
        userInfoForSegment.setChannel(getInstance().channel);
        return new TTAdConfig.Builder()
                .appId(getString(R.string.taku_app_id))
                .useMediation(true) //开启聚合功能
                .supportMultiProcess(true) //是否支持多进程
                .setMediationConfig(new MediationConfig.Builder().setMediationConfigUserInfoForSegment(userInfoForSegment).build())
                .build();
    }

    public FreeListener getFreeListener() {
        return freeListener;
    }

    public void setFreeListener(FreeListener freeListener) {
        this.freeListener = freeListener;
    }

    /**
     * Example: at 23:50 it adds one day and zeroes the time, giving 00:00 of the following day,
     * ten minutes away.
     */
    public long getNExtDayMidnightTimestamp() {
        // 获取当前时间
        Calendar calendar = Calendar.getInstance();
        // 设置为下一天的 00:00:00
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // 获取设置好的时间戳
        long nextDayTimestamp = calendar.getTimeInMillis();

        return nextDayTimestamp;
    }

    public void setLocalVipTimeOne() {
        // Grants 30 minutes from now, capped at the next midnight; at 23:45 the expiry becomes
        // 00:00, only 15 minutes.
        long timeNumber = System.currentTimeMillis() + (1000 * 60 * 30);
        if (timeNumber > getNExtDayMidnightTimestamp()) {
            SPUtils.setParam("localVipTime", getNExtDayMidnightTimestamp());
        } else {
            SPUtils.setParam("localVipTime", timeNumber);
        }
        // Stamps today's date so getRewardTimes counts this grant.
        SPUtils.setParam("toaday1", DateUtil.getCurrentDate("yyyy-MM-dd"));
    }

    public void setLocalVipTimeTwo() {
        // Extends from the current expiry when it is still in the future, so grants stack; an
        // expiry of 10:20 checked at 10:00 becomes 10:50.
        long localVipTime = (long) SPUtils.getParam("localVipTime", 0l);
        if (localVipTime < System.currentTimeMillis()) {
            localVipTime = System.currentTimeMillis();
        }
        long timeNumber = localVipTime + (1000 * 60 * 30);
        if (timeNumber > getNExtDayMidnightTimestamp()) {
            SPUtils.setParam("localVipTime", getNExtDayMidnightTimestamp());
        } else {
            SPUtils.setParam("localVipTime", timeNumber);
        }
        SPUtils.setParam("toaday2", DateUtil.getCurrentDate("yyyy-MM-dd"));
    }

    public void setLocalVipTimeAllDay() {
        // Now plus 24 hours lies past the next midnight on an ordinary day, so the expiry normally
        // ends up at midnight.
        long timeNumber = System.currentTimeMillis() + (1000 * 60 * 60 * 24);
        if (timeNumber > getNExtDayMidnightTimestamp()) {
            SPUtils.setParam("localVipTime", getNExtDayMidnightTimestamp());
        } else {
            SPUtils.setParam("localVipTime", timeNumber);
        }
        SPUtils.setParam("toaday3", DateUtil.getCurrentDate("yyyy-MM-dd"));
    }

    /**
     * Returns 0 to 3: one for each of "toaday1", "toaday2" and "toaday3" whose stored date equals
     * today in yyyy-MM-dd form.
     */
    public int getRewardTimes() {
        String todayString1 = SPUtils.getParam("toaday1", "").toString();
        String todayString2 = SPUtils.getParam("toaday2", "").toString();
        String todayString3 = SPUtils.getParam("toaday3", "").toString();
        int times = 0;
        boolean isSameDay1 = DateUtil.getCurrentDate("yyyy-MM-dd").equals(todayString1);
        boolean isSameDay2 = DateUtil.getCurrentDate("yyyy-MM-dd").equals(todayString2);
        boolean isSameDay3 = DateUtil.getCurrentDate("yyyy-MM-dd").equals(todayString3);
        if (isSameDay1) {
            times += 1;
        }
        if (isSameDay2) {
            times += 1;
        }
        if (isSameDay3) {
            times += 1;
        }
        return times;
    }

    public AdTimesListener getAdTimesListener() {
        return adTimesListener;
    }

    public void setAdTimesListener(AdTimesListener adTimesListener) {
        this.adTimesListener = adTimesListener;
    }

    /**
     * Returns the ad number of the first entry whose name matches, or "" when there is no match or
     * no list; the two names excluded from prefixing keep their plain names in natural-traffic
     * mode.
     */
    public String getPlacementId(String placementName) {
        if (null == adDataList) return "";
        String placementId = "";
        if (isNature && !"超时进入".equals(placementName) && !"空用户买量判断".equals(placementName)) {
            placementName = "自然量" + placementName;
        }
        for (AdData adData : adDataList) {
            if (adData.getName().equals(placementName)) {
                placementId = adData.getAdNo();
                break;
            }
        }
        return placementId;
    }

    /**
     * Only the first "SDK" entry is checked; both the app status and the status must equal 1.
     */
    public boolean isSDKOpen() {
        boolean isOpen = false;
        if (null == adDataList) return false;
        for (AdData adData : adDataList) {
            if (adData.getName().equals("SDK")) {
                if (adData.getAppStatus() == 1 && adData.getStatus() == 1) {
                    isOpen = true;
                }
                break;
            }
        }
        return isOpen;
    }

    /**
     * @param placementName 广告名称
     * @return 广告备注
     */
    public String getAdReamark(String placementName) {
        if (null == adDataList) return "";
        String remark = "";
        for (AdData adData : adDataList) {
            if (adData.getName().equals(placementName)) {
                remark = adData.getRemark();
                break;
            }
        }
        return remark;
    }

    /**
     * Exact-name lookup with no prefix; "" when there is no match or no list.
     */
    public String getSceneId(String placementName) {
        if (null == adDataList) return "";
        String sceneId = "";
        for (AdData adData : adDataList) {
            if (adData.getName().equals(placementName)) {
                sceneId = adData.getSceneNo();
                break;
            }
        }
        return sceneId;
    }

    /**
     * The checks run in order and any one of them returns false: empty name, device check off,
     * device status set, VIP, local VIP, privacy not confirmed, no list.
     */
    public boolean isShowAd(String placementName) {
        boolean isVip = (boolean) SPUtils.getParam("isVip", false);
        if (StringUtils.isEmpty(placementName)) return false;
        if (!isAliyunDeviceOpen) return false;
        if (getAliyunDeviceStatus()) return false;
        if (isVip) return false; // VIP
        boolean isLocalVip = isLocalVip();
        if (isLocalVip) return false; // 本地VIP 用这个
        if (isPrivacyOrUser) return false; // 隐私协议没有确认之前不展示广告
        if (null == adDataList) return false;
        boolean isOpen = false;
        // The prefix is added only when missing, so a name that already has it is not prefixed
        // twice.
        if (isNature && !"超时进入".equals(placementName) && !"空用户买量判断".equals(placementName)) {
            if (!placementName.contains("自然量")) {
                placementName = "自然量" + placementName;
            }
            if ("自然量插屏".equals(placementName)) {
                // The first-show flag is cleared even when the matching entry later turns out to
                // be closed, so that placement stays hidden for the rest of the process.
                if (isFirstShowInsetAd) {
                    isFirstShowInsetAd = false;
                } else {
                    return false;
                }
            }
            if ("自然量Banner".equals(placementName)) {
                if (isFirstShowBannerAd) {
                    isFirstShowBannerAd = false;
                } else {
                    return false;
                }
            }
            if ("自然量原生".equals(placementName)) {
                if (isFirstShowNativeAd) {
                    isFirstShowNativeAd = false;
                } else {
                    return false;
                }
            }
            if ("自然量激励视频".equals(placementName)) {
                if (isFirstShowIncentiveAd) {
                    isFirstShowIncentiveAd = false;
                } else {
                    return false;
                }
            }
        }
        for (AdData adData : adDataList) {
            if (adData.getName().equals(placementName)) {
                // Open only when both the app status and the status equal 1; with no matching
                // entry the result stays false.
                isOpen = (adData.getAppStatus() == 1 && adData.getStatus() == 1);
                break;
            }
        }
        return isOpen;
    }

    public PromoteWebData getPromoteWebData() {
        return promoteWebData;
    }

    public void setPromoteWebData(PromoteWebData promoteWebData) {
        this.promoteWebData = promoteWebData;
    }

    public void setPromoteActionLists(List<PromoteActionList> promoteActionLists) {
        this.promoteActionLists = promoteActionLists;
    }

    /**
     * Keeps scanning past disabled entries, so it returns true if any entry with this number has
     * status 1.
     */
    public boolean isOpenPromoteAction(String promoteNo) {
        if (null == promoteActionLists) return false;
        boolean isOpen = false;
        for (PromoteActionList promoteActionList : promoteActionLists) {
            if (promoteActionList.getPromoteNo().equals(promoteNo) && promoteActionList.getStatus() == 1) {
                isOpen = true;
                break;
            }
        }
        return isOpen;
    }

    public void setCommonDataList(List<CommonData> commonDataList) {
        this.commonDataList = commonDataList;
    }

    /**
     * Uses the first entry with this scene id; a non-numeric amount makes Integer.parseInt throw,
     * and a missing entry or list gives 0.
     */
    public int getCommonAmount(String sceneNo) {
        if (null == commonDataList) return 0;
        int amount = 0;
        for (CommonData commonData : commonDataList) {
            if (commonData.getSceneId().equals(sceneNo)) {
                amount = Integer.parseInt(commonData.getAmount());
                break;
            }
        }
        return amount;
    }

    public void setAliyunDeviceStatus(boolean aliyunDeviceStatus) {
        // Persisted, so it survives restarts; when true, isShowAd shows no ads.
        SPUtils.setParam("aliyunDeviceStatus", aliyunDeviceStatus);
    }

    public boolean getAliyunDeviceStatus() {
        return (boolean) SPUtils.getParam("aliyunDeviceStatus", false);
    }
    public void initAliyunDeivice(AliyunDeviceListener aliyunDeviceListener) {
        Map<String, String> options = new HashMap<String, String>();
        // The data type option is built from the SDK constant and passed as a string, because the
        // option map holds only strings.
        options.put("DataType", String.valueOf(SecurityDevice.NO_IDENTIFY_DEVICE_DATA));
        SecurityDevice.getInstance().initWithOptions(this, getString(R.string.aliyun_device_key), options, new SecurityInitListener() {
            @Override
            public void onInitFinish(int code) {
                Log.d("AliyunDevice", "onInitFinish: " + code );
                // The listener must be non-null, because it is called with the SDK's result code
                // when initialisation finishes.
                aliyunDeviceListener.initDevice(code);
            }
        });
    }
}
