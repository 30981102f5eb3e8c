/*
 * Runs the launch screen: it shows an image banner and, until the privacy dialog has been accepted
 * once, waits for that acceptance before doing any startup work. After acceptance, init starts a
 * progress ticker and a chain of network requests in which each callback picks the next step:
 * getPromote, then optionally laiyuan, then getAdInfo, getAliyunSdkSwitch, an optional
 * device-token check, jihuo, getBuyUser and finally initSplash. initSplash opens either the splash
 * ad screen or MainActivity. Almost every error or empty-result branch falls forward to jihuo or
 * toMain, so the screen still moves on. Steps share state through CApplication fields, SPUtils
 * keys and statusGetBuyControl.
 */
package com.vellador.mianfyqgq.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;
import com.calbevik.common.CApplication;
import com.calbevik.common.ad.activity.SplashAdShowActivity;
import com.calbevik.common.ad.model.AdData;
import com.calbevik.common.ad.model.AdModel;
import com.calbevik.common.ad.ro.UpoloadPrice;
import com.calbevik.common.adapter.ImageAdapter;
import com.calbevik.common.base.BaseActivity;
import com.calbevik.common.model.PublicData;
import com.calbevik.common.model.aliyun.AliyunTime;
import com.calbevik.common.model.aliyun.AliyunTimeModel;
import com.calbevik.common.model.jihuo.ActiveModel;
import com.calbevik.common.model.promote.PromoteModel;
import com.calbevik.common.model.promote.PromoteWebData;
import com.calbevik.common.myinterface.AliyunDeviceListener;
import com.calbevik.common.myinterface.PrivacyPolicyInterface;
import com.calbevik.common.net.ConvertUtil;
import com.calbevik.common.net.GenericsCallback;
import com.calbevik.common.net.HttpBuiler;
import com.calbevik.common.net.JsonGenericsSerializator;
import com.calbevik.common.util.DeviceIdUtil;
import com.calbevik.common.util.PackageUtils;
import com.calbevik.common.util.SPUtils;
import com.calbevik.common.util.SniperTargetAppUtils;
import com.calbevik.common.util.SystemUtil;
import com.calbevik.common.util.ToastUtil;
import com.calbevik.common.util.VideoScannerUtil;
import com.calbevik.common.view.dialog.PrivacyPolicyDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.vellador.mianfyqgq.JXJLApplication;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.model.MusicDetailData;
import com.vellador.mianfyqgq.model.MusicDetailModel;
import com.youth.banner.Banner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityToken;

import okhttp3.Call;

public class WelcomeActivity extends BaseActivity {
    private NumberProgressBar npb;
    /**
     * Tick counter shown on the progress bar; the runnable built in init adds one to it every 100
     * ms.
     */
    private int progress = 0;
    /**
     * Created in init on the thread that calls it; onDestroy uses it to remove the ticker, so it
     * stays null if the privacy dialog was never accepted.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Only assigned when the privacy dialog has to be shown; onDestroy dismisses it if it is still
     * open.
     */
    private PrivacyPolicyDialog dialog;
    private Banner banner;
    /**
     * Drawable resource ids, not URLs; setData fills it with four welcome images for the banner
     * adapter.
     */
    private List<Integer> imageUrls = new ArrayList<>();

    /**
     * Downloads the music catalogue once per install; the isDownlaodMusic flag is only set after a
     * non-empty list arrives, so an error or an empty reply means the request is tried again on
     * the next launch. getPromote calls it only from its success callback.
     */
    private void getMusicDetailData() {
        if (!(boolean) SPUtils.getParam("isDownlaodMusic", false)) {
            // The loading dialog opened here is closed by dissmiss in both callbacks, so it never
            // stays up after the request ends.
            showDialog("提示", "获取基础数据中，请稍后...");
            Map<String, Object> map = new HashMap<>();
            map.put("type", 1);
            Gson gson = new Gson();
            HttpBuiler
                    .postStringBuilder("http://api.example/yg-api/common/music/getMusicData")
                    .content(gson.toJson(map))
                    .build().execute(new GenericsCallback<MusicDetailModel>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dissmiss();
                            ToastUtil.showShortToast("获取数据失败");
                        }

                        @Override
                        public void onResponse(MusicDetailModel musicData, int id) {
                            dissmiss();
                            // ConvertUtil turns the response model into the list; a null or empty
                            // result skips both flags and the saves.
                            ConvertUtil<MusicDetailModel, List<MusicDetailData>> convertUtil = new ConvertUtil<>(mContext);
                            List<MusicDetailData> musicDetailDatas = convertUtil.convert(musicData);
                            if (musicDetailDatas != null && musicDetailDatas.size() > 0) {
                                SPUtils.setParam("isDownlaodMusic", true);
                                // Marks category type 1 as present, because the category list
                                // reads type 1 rows from the local database written below.
                                SPUtils.setParam("1", true); // the category list reads type 1 from the DB
                                for (MusicDetailData data : musicDetailDatas) {
                                    // The remark is used as a length in seconds and formatted as a
                                    // zero-padded minutes:seconds string.
                                    int musicLong = data.getRemark();
                                    Log.d("sjyecho", "musicLong: " + data.getRemark() + "");
                                    // For example 185 gives minutes 3 and seconds 5, stored as
                                    // "03:05"; 600 gives "10:00". Minutes are not capped at 60, so
                                    // 3725 becomes "62:05".
                                    int minutes = musicLong / 60;
                                    int seconds = musicLong % 60;

                                    // A whole number of minutes takes this branch and always ends
                                    // in ":00".
                                    if (seconds == 0) {
                                        data.setMp3Time((minutes < 10 ? "0" : "") + minutes + ":" + "00");
                                    } else {
                                        data.setMp3Time((minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" + seconds : String.valueOf(seconds)));
                                    }

                                    Log.d("sjyecho", "musicLongtime: " + data.getMp3Time() + "");
                                    // Persists the row through the database set up by initLitePal,
                                    // which init calls before getPromote and so before this
                                    // callback can run.
                                    data.save();
                                }
                            }

                        }
                    });
        }
    }


    /**
     * Binds the progress bar and banner that setData and the ticker use later.
     */
    @Override
    protected void setView() {
        npb = fvbi(R.id.npb_welcome);
        banner = fvbi(R.id.banner);
    }

    /**
     * These three overrides answer the base class's ad hooks for this screen: no ad, and null
     * placement and scenario ids.
     */
    @Override
    protected boolean isShowAd() {
        return false;
    }

    @Override
    protected String getPlacementId() {
        return null;
    }

    @Override
    protected String getScenarioId() {
        return null;
    }

    /**
     * Fills the banner and then decides whether the privacy dialog must come first; init, and so
     * the whole startup chain, runs only after acceptance.
     */
    @Override
    protected void setData() {
        imageUrls.add(R.mipmap.welcome_bg);
        imageUrls.add(R.mipmap.welcome_bg_1);
        imageUrls.add(R.mipmap.welcome_bg_2);
        imageUrls.add(R.mipmap.welcome_bg_3);
        ImageAdapter adapter = new ImageAdapter(imageUrls);
        banner.setAdapter(adapter);
        // isFirst stays false until the privacy dialog has been accepted, so every launch before
        // that shows the dialog again.
        if (!(boolean) SPUtils.getParam("isFirst", false)) {
            dialog = new PrivacyPolicyDialog(mContext, new PrivacyPolicyInterface() {
                @Override
                public void onPrivacyPolicy() {
                    // The flag is saved before init so that later launches go straight to init; if
                    // the user never accepts, init never runs and the screen stays here.
                    SPUtils.setParam("isFirst", true);
                    init();
                }
            });
            dialog.show();
        } else {
            init();
        }



    }


    /**
     * Starts the visible progress ticker and the startup chain, and resets the per-launch song
     * counters; it runs once per launch, either from the privacy callback or straight from
     * setData.
     */
    private void init() {
        handler = new Handler();
        // 定义更新进度条的Runnable
        runnable = new Runnable() {
            @Override
            public void run() {
                // 更新进度
                progress += 1;
                // 设置当前进度到NumberProgressBar上
                npb.setProgress(progress);
                // 将此Runnable再次发送到Handler中，每100ms更新一次进度
                handler.postDelayed(this, 100);
            }
        };
        // 开始更新进度条
        handler.postDelayed(runnable, 100);
        // The database must be ready before getPromote, because getPromote can start
        // getMusicDetailData, which saves rows.
        JXJLApplication.getInstance().initLitePal();
        getPromote();
        // These three counters are set back to 0 on every launch, not only the first.
        SPUtils.setParam("songsDownload", 0);
        SPUtils.setParam("songsCollection", 0);
        SPUtils.setParam("songsHistory", 0);
    }


    /**
     * Gets the OAID asynchronously, stores it in CApplication and SPUtils, then requests the
     * promotion configuration; its result decides whether laiyuan runs before getAdInfo.
     */
    public void getPromote() {
        UMConfigure.getOaid(mContext, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                CApplication.getInstance().oaid = oaid;

                // A null, empty or "00000"-containing OAID counts as unusable, for example an
                // all-zero identifier. In that case isNature is set true and the device id from
                // DeviceIdUtil replaces the OAID for every later request.
                if (oaid == null || oaid.isEmpty() || oaid.contains("00000")) {
                    CApplication.getInstance().isNature = true;
                    CApplication.getInstance().oaid = DeviceIdUtil.getDeviceId(mContext);
                }
                // 在这里处理获取到的oaid
                SPUtils.setParam("OAID", CApplication.getInstance().oaid);
                Map<String, Object> map = new HashMap<>();
                map.put("appId", getResources().getString(R.string.app_id));
                //channel
                map.put("channelCode", CApplication.getInstance().channel);
                map.put("packageName", PackageUtils.getPackageName(mContext));
                map.put("oaid", CApplication.getInstance().oaid);
                SPUtils.setParam("OAID", CApplication.getInstance().oaid);
                // On error the music download, laiyuan and getAdInfo are all skipped and the chain
                // jumps to jihuo, so statusGetBuyControl stays 0 and no ad list is stored.
                HttpBuiler.getBuilder("http://api.example/yg-api/advertising/configuration/list", map).build()
                        .execute(new GenericsCallback<PromoteModel>(new JsonGenericsSerializator()) {

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                //获取资源失败,直接获取基础信息
                                jihuo();
                            }

                            @Override
                            public void onResponse(PromoteModel model, int id) {
                                // The music download starts whatever the configuration holds and
                                // runs alongside the rest of the chain.
                                getMusicDetailData();
                                ConvertUtil<PromoteModel, PromoteWebData> convertUtil = new ConvertUtil<>(mContext);
                                PromoteWebData promoteWebDatas = convertUtil.convert(model);
                                if (promoteWebDatas != null) {
                                    CApplication.getInstance().setPromoteWebData(promoteWebDatas);
                                    CApplication.getInstance().setPromoteActionLists(promoteWebDatas.getPromoteActionList());
                                    // Only the value 1 turns on the extra laiyuan request; laiyuan
                                    // itself ends in getAdInfo, so both branches meet there.
                                    if (promoteWebDatas.getBaiduSwitch() == 1) {
                                        //请求百度
                                        laiyuan();
                                    } else {
                                        getAdInfo();
                                    }
                                    // Any value other than 1 turns these switches off.
                                    CApplication.getInstance().sendVipSwitch = promoteWebDatas.getSendVipSwitch() == 1;
                                    CApplication.getInstance().aiSwitch = promoteWebDatas.getAiSwitch() == 1;
                                } else {
                                    getAdInfo();
                                }


                            }
                        });
            }
        });
    }

    /**
     * 百度来源
     */
    public void laiyuan() {
        // Posts the OAID and package name; its reply can change the channel code that later
        // requests send.
        Map<String, Object> map = new HashMap<>();
        map.put("oaid", CApplication.getInstance().oaid);
        map.put("packageName", PackageUtils.getPackageName(WelcomeActivity.this));
        Gson gson = new Gson();
        HttpBuiler.postStringBuilder("http://api.example/yg-api/advertisementController/prefix/active")
                .content(gson.toJson(map))
                .build().execute(new GenericsCallback<PublicData>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        getAdInfo();
                    }

                    @Override
                    public void onResponse(PublicData model, int id) {
                        // A message other than the plain success text is taken as the new channel
                        // code. getAdInfo, getAliyunSdkSwitch, jihuo and checkUserDeviceInfo send
                        // it from then on.
                        if (!"操作成功".equals(model.getMessage())) {
                            CApplication.getInstance().channel = model.getMessage();
                        }
                        // Called on success whatever the message, and also on error, so the chain
                        // always goes on to getAdInfo.
                        getAdInfo();
                    }
                });
    }

    /**
     * Sends the activation report at most until it first succeeds: uploadPriceFirst is only set in
     * onResponse, so a failed send is repeated on the next launch. All three paths then make the
     * same choice: a device flagged by getAliyunDeviceStatus goes straight to MainActivity, any
     * other goes to getBuyUser.
     */
    public void jihuo() {
        //激活

        if (!(boolean) SPUtils.getParam("uploadPriceFirst", false)) {
            UpoloadPrice upoloadPrice = new UpoloadPrice();
            upoloadPrice.setOaid(CApplication.getInstance().oaid);
            upoloadPrice.setChannel(CApplication.getInstance().channel);
            upoloadPrice.setIphoneName(SystemUtil.getDeviceBrand());
            upoloadPrice.setIphoneNumber(SystemUtil.getSystemModel());
            upoloadPrice.setPackageName(PackageUtils.getPackageName(this));
            upoloadPrice.setAppName(getString(R.string.my_app_name));
            upoloadPrice.setVersion(22);
            // The isRisk field mirrors the device status that checkUserDeviceInfo stored, or the
            // default if that check never ran.
            if (CApplication.getInstance().getAliyunDeviceStatus()) {
                upoloadPrice.setIsRisk(1);
            } else {
                upoloadPrice.setIsRisk(0);
            }

            // The whole UpoloadPrice object is sent as the JSON body.
            String s = new Gson().toJson(upoloadPrice);
            HttpBuiler
                    .postStringBuilder("http://api.example/yg-api/advertisementController/user/active")
                    .content(s)
                    .build().execute(new GenericsCallback<ActiveModel>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (CApplication.getInstance().getAliyunDeviceStatus()) {
                                toMain();
                            } else {

                                getBuyUser();

                            }

                        }

                        @Override
                        public void onResponse(ActiveModel model, int id) {
                            SPUtils.setParam("uploadPriceFirst", true);
                            if (CApplication.getInstance().getAliyunDeviceStatus()) {
                                toMain();
                            } else {
                                getBuyUser();
                            }

                        }
                    });
        } else {
            if (CApplication.getInstance().getAliyunDeviceStatus()) {
                toMain();
            } else {

                getBuyUser();
            }

        }

    }

    /**
     * 是否是自然量
     */
    private void getBuyUser() {
        // statusGetBuyControl keeps its default of 0 unless getAdInfo found the switch entry. With
        // 0, isNature is forced false and the splash step follows at once.
        if (statusGetBuyControl == 0) {
            CApplication.getInstance().isNature = false;
            initSplash();
        } else {
            //空用户
            if (CApplication.getInstance().isNature == true) {
                if (CApplication.getInstance().isShowAd("空用户买量判断")) {
                    CApplication.getInstance().isNature = false;
                }
                initSplash();
            } else {
                // Otherwise the decision is left to SniperTargetAppUtils, which calls back into
                // initSplash. The lambda returns null because the callback is a Kotlin function
                // type returning Unit.
                SniperTargetAppUtils.Companion.getInstance().getBuyUser(this, () -> {
                    initSplash();
                    return null;
                });


            }
        }
    }

    /**
     * Ends the chain: when isSDKOpen is true it starts the WebView, Umeng and ad SDKs, and the ad
     * SDK's callback picks the next screen. Every other outcome goes to MainActivity.
     */
    public void initSplash() {
        if (CApplication.getInstance().isSDKOpen()) {
            JXJLApplication.getInstance().initWebViewSet();
            JXJLApplication.getInstance().initUmeng();
            CApplication.getInstance().initAdSDK(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    // When the cold-start splash placement is enabled, SplashAdShowActivity is
                    // started with its placement id and a path to MainActivity, and this screen
                    // finishes. Otherwise MainActivity opens directly.
                    if (CApplication.getInstance().isShowAd("冷启动开屏1")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("placementId", CApplication.getInstance().getPlacementId("冷启动开屏1"));
                        bundle.putString("scenarioId", "");
                        // The target class name is built from the package name plus
                        // ".activity.MainActivity" for the splash screen to open after the ad.
                        bundle.putString("path", PackageUtils.getPackageName(mContext) + ".activity.MainActivity");
                        bundle.putInt("type", 1);
                        bundle.putBoolean("isBack", false);
                        toClass(SplashAdShowActivity.class, bundle);
                        WelcomeActivity.this.finish();
                    } else {
                        toMain();
                    }
                }

                @Override
                public void fail(int i, String s) {
                    toMain();
                }
            });
        } else {
            toMain();
        }
    }

    /**
     * 获取阿里sdk开关
     */
    private void getAliyunSdkSwitch() {
        Map<String, Object> map = new HashMap<>();
        map.put("channel", CApplication.getInstance().channel);
        map.put("version", CApplication.getInstance().versionCode);
        map.put("packageName", CApplication.getInstance().getPackageName());

        Gson gson = new Gson();
        HttpBuiler.postStringBuilder("http://api.example/yg-api/cheating/getAliyunSdkSwitch")
                .content(gson.toJson(map))
                .build().execute(new GenericsCallback<PublicData>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        jihuo();
                    }

                    @Override
                    public void onResponse(PublicData model, int id) {
                        Log.e("AliyunDevice", new Gson().toJson(model));
                        if (model.getCode() == 200) {
                            // The data field must be a Boolean here; the flag stored in
                            // isAliyunDeviceOpen records the answer for the rest of the app.
                            if ((boolean) model.getData()) {
                                CApplication.getInstance().isAliyunDeviceOpen = true;
                                getAliyunTime();
                            } else {
                                CApplication.getInstance().isAliyunDeviceOpen = false;
                                jihuo();
                            }
                        } else {
                            jihuo();
                        }
                    }
                });
    }

    /**
     * Reads the check interval from the server and runs the device-token check only when it has
     * never run or the interval has passed since the last check; otherwise it goes on to jihuo.
     */
    private void getAliyunTime() {

        HttpBuiler.getBuilder("http://api.example/yg-api/cheating/getAliyunTime", null).build()
                .execute(new GenericsCallback<AliyunTimeModel>(new JsonGenericsSerializator()) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        jihuo();
                    }

                    @Override
                    public void onResponse(AliyunTimeModel model, int id) {

                        ConvertUtil<AliyunTimeModel, List<AliyunTime>> convertUtil = new ConvertUtil<>(mContext);
                        List<AliyunTime> aliyunTimes = convertUtil.convert(model);

                        if (aliyunTimes != null && aliyunTimes.size() > 0) {
                            // The first entry is the interval in hours; an empty value means check
                            // on every launch.
                            String time = aliyunTimes.get(0).getDictValue();
                            if (aliyunTimes.size() >= 2) {
                                // The second entry, if present, is in seconds and is stored in
                                // milliseconds: "30" becomes 30000. A non-numeric value makes
                                // parseInt throw.
                                CApplication.getInstance().vipNoticeTime = Integer.parseInt(aliyunTimes.get(1).getDictValue()) * 1000;
                            }

                            if (time == null || time.isEmpty()) {
                                //直接进入初始ui逻辑
                                initAliyunDievice();
                            } else {
                                //根据时间判断
                                long aliyunTime = (long) SPUtils.getParam("aliyunTime", 0L);
                                // aliyunTime is written by checkUserDeviceInfo; 0 means no check
                                // has ever received a reply, so the check runs.
                                if (aliyunTime == 0L) {
                                    initAliyunDievice();
                                } else {
                                    long currentTime = System.currentTimeMillis();
                                    long timeDifference = currentTime - aliyunTime;
                                    // The 60L keeps the product in long arithmetic. For "24" the
                                    // limit is 24 * 60 * 60 * 1000 = 86,400,000 ms, so a last
                                    // check 25 hours ago runs it again and one 2 hours ago skips
                                    // to jihuo.
                                    if (timeDifference > (Integer.parseInt(time) * 60L * 60 * 1000)) {
                                        initAliyunDievice();
                                    } else {
                                        jihuo();
                                    }
                                }
                            }
                        } else {
                            jihuo();
                        }


                    }
                });
    }


    /**
     * Starts the device SDK; when it reports 10000 the token is fetched and sent to
     * checkUserDeviceInfo, and any other code goes straight to jihuo.
     */
    private void initAliyunDievice() {
        LogUtils.e("codeee:1");
        CApplication.getInstance().initAliyunDeivice(new AliyunDeviceListener() {
            @Override
            public void initDevice(int code) {
                LogUtils.e("codeee:2::" + code);
                if (10000 == code) {
                    LogUtils.e("codeee:3::" + code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The Handler is made on the UI thread, so the 4-second delay runs
                            // there, and the token call itself is then moved to a new background
                            // thread.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            /**
                                             * 获取token
                                             */
                                            SecurityToken securityToken = SecurityDevice.getInstance().getDeviceToken();
                                            if (null != securityToken) {
                                                if (10000 == securityToken.code) {
                                                    Log.d("AliyunDevice", "token obtained");


                                                    // The token is fetched off the UI thread, so the
                                                    // request is posted back to the UI thread before it
                                                    // is sent.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            checkUserDeviceInfo(securityToken.token);
                                                        }
                                                    });


                                                } else {
                                                    /**
                                                     * 处理异常
                                                     */
                                                    jihuo();
                                                    Log.e("AliyunDevice", "getDevicetoken error, code: " + securityToken.code);
                                                }
                                            } else {
                                                jihuo();
                                                /**
                                                 * 处理异常
                                                 */
                                                Log.e("AliyunDevice", "getDevicetoken is null.");
                                            }
                                        }
                                    };
                                    thread.start();
                                }
                            }, 4000); // 将延迟4秒执行的操作放入主线程的handler中执行
                        }
                    });
                } else {
                    LogUtils.e("codeee:4::" + code);
                    jihuo();
                }
            }
        });

    }

    /**
     * Sends the device token with OAID, channel and package to the server and stores the verdict
     * as the device status that jihuo and the isRisk field read.
     */
    private void checkUserDeviceInfo(String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("oaid", CApplication.getInstance().oaid);
        map.put("deviceToken", token);
        map.put("channel", CApplication.getInstance().channel);
        map.put("packageName", CApplication.getInstance().getPackageName());
        Gson gson = new Gson();
        HttpBuiler
                .postStringBuilder("http://api.example/yg-api/cheating/checkUserInfo")
                .content(gson.toJson(map))
                .build().execute(new GenericsCallback<PublicData>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        jihuo();

                    }

                    @Override
                    public void onResponse(PublicData publicData, int id) {
                        // The check time is saved on any reply, so getAliyunTime's interval counts
                        // from here. After a network error nothing is saved and the next launch
                        // checks again.
                        SPUtils.setParam("aliyunTime", System.currentTimeMillis());
                        // Only code 200 with an empty message clears the flag; any other reply
                        // marks the device as flagged.
                        if (publicData.getCode() == 200 && publicData.getMessage().isEmpty()) {
                            CApplication.getInstance().setAliyunDeviceStatus(false);
                        } else {
                            CApplication.getInstance().setAliyunDeviceStatus(true);
                        }
                        jihuo();

                    }
                });


    }


    /**
     * Set by getAdInfo from the ad entry with the matching name, and read later by getBuyUser. If
     * several entries match, the last one wins; if none match, or getAdInfo never gets a list, it
     * stays 0.
     */
    private int statusGetBuyControl;

    /**
     * Gets the OAID again and fetches the ad configuration list. A non-empty list is stored in
     * CApplication and the chain moves on to getAliyunSdkSwitch; an empty or unconvertible reply
     * goes straight to MainActivity. That skips the device check, activation and splash ad.
     */
    private void getAdInfo() {

        UMConfigure.getOaid(mContext, new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                Map<String, Object> map = new HashMap<>();
                map.put("appId", getResources().getString(R.string.app_id));
                map.put("appVersion", CApplication.getInstance().getVersion());
                map.put("channelCode", CApplication.getInstance().channel);
                map.put("packageName", PackageUtils.getPackageName(mContext));
                // The request sends the OAID stored by getPromote, which may already be the
                // device-id fallback.
                map.put("oaid", CApplication.getInstance().oaid);
                HttpBuiler.getBuilder("http://api.example/yg-api/app/common/getAdvertOaid", map).build()
                        .execute(new GenericsCallback<AdModel>(new JsonGenericsSerializator()) {

                            @Override
                            public void onError(Call call, Exception e, int id) {

                                getAliyunSdkSwitch();

                            }

                            @Override
                            public void onResponse(AdModel model, int id) {
                                ConvertUtil<AdModel, List<AdData>> convertUtil = new ConvertUtil<>(mContext);
                                List<AdData> adDataList = convertUtil.convert(model);
                                if (adDataList != null && adDataList.size() > 0) {

                                    for (AdData adData : adDataList) {
                                        if (Objects.equals(adData.getName(), "控制买量自然量开关")) {
                                            statusGetBuyControl = adData.getStatus();
                                        }
                                    }

                                    CApplication.getInstance().setAdDataList(adDataList);
                                    getAliyunSdkSwitch();
                                } else {
                                    toMain();

                                }

                            }
                        });
            }
        });
    }


    /**
     * Every path out of this screen ends here or in initSplash. runOnUiThread is needed because it
     * can be reached from the token thread through jihuo, and finish keeps Back from returning to
     * the welcome screen.
     */
    private void toMain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toClass(MainActivity.class);
                WelcomeActivity.this.finish();
            }
        });
    }


    @Override
    protected void setClick() {
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_welcome;
    }

    /**
     * Scans screen recordings only when video read access is granted. Otherwise it first explains
     * the request in a dialog and then asks for both image and video access; cancelling just
     * closes the dialog.
     */
    private void permissionCheck() {
        if (XXPermissions.isGranted(mContext, Permission.READ_MEDIA_VIDEO)) {
            getVideoList();
        } else {
            AlertDialog alertDialog = new AlertDialog
                    .Builder(mContext)
                    .setIcon(R.mipmap.icon_logo_bg)//设置标题的图片
                    .setTitle("提示")//设置对话框的标题
                    .setMessage("此功能需要存储权限是否同意(权限用于图片或视频选择功能)")//设置对话框的内容
                    //设置对话框的按钮
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            XXPermissions.with(mContext)
                                    .permission(Permission.READ_MEDIA_IMAGES, Permission.READ_MEDIA_VIDEO)
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            // onGranted runs getVideoList without checking whether
                                            // every permission was granted.
                                            getVideoList();
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {
                                            // Only a permanent denial leads anywhere: a toast and
                                            // the app's permission settings page. A plain denial
                                            // does nothing.
                                            if (never) {
                                                ToastUtil.showShortToast("被永久拒绝授权，请手动授予读取文件权限");
                                                XXPermissions.startPermissionActivity(mContext, permissions);
                                            }
                                        }
                                    });
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();//创建对话框
            alertDialog.show();//显示对话框

        }
    }

    /**
     * 获取视频列表
     */
    private void getVideoList() {
        // Takes the newest file under DCIM/ScreenRecorder and lets VideoScannerUtil compare its
        // size across two reads. The three callbacks only log whether it grew, stayed the same or
        // vanished.
        File lastFile = VideoScannerUtil.scanLatestVideo(this,"DCIM/ScreenRecorder");
        if (lastFile != null) {
            VideoScannerUtil.checkFileSizeChange(this,lastFile, new VideoScannerUtil.FileSizeChangeCallback() {
                @Override
                public void onFileSizeIncreased(File file, long originalSize, long newSize) {
                    Log.d("FileSizeCheck", "文件大小增加，可能正在录屏！: " + file.getAbsolutePath());
                    Log.d("FileSizeCheck", "第一次大小: " + originalSize + "，第二次大小: " + newSize);
                }

                @Override
                public void onFileSizeNotChanged(File file, long originalSize, long newSize) {
                    Log.d("FileSizeCheck", "文件大小没有变化: " + file.getAbsolutePath());
                }

                @Override
                public void onFileNotFound() {
                    Log.d("FileSizeCheck", "未找到录屏文件");
                }
            });
        } else {
            Log.d("FileSizeCheck", "没有找到录屏文件");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Removes the ticker so the self-reposting runnable stops once the screen is gone, and
     * dismisses a still-open privacy dialog so its window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (dialog != null)
            dialog.dismiss();
    }
}
