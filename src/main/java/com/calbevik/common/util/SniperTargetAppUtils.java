/*
 * Posts two JSON requests to the server through HttpBuiler and Gson, from a lazily created shared
 * instance reached through Companion.getInstance(). getBuyUser sends the device oaid and package
 * name, writes the answer into CApplication's isNature flag and then always invokes the caller's
 * callback, so a caller can wait on it before reading isNature. reportApproveAppName sends the
 * package name and the app name string and ignores the outcome either way.
 */
package com.calbevik.common.util;

import android.app.Activity;

import com.calbevik.common.CApplication;
import com.calbevik.common.R;
import com.calbevik.common.model.PublicData;
import com.calbevik.common.net.GenericsCallback;
import com.calbevik.common.net.HttpBuiler;
import com.calbevik.common.net.JsonGenericsSerializator;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import okhttp3.Call;

public class SniperTargetAppUtils {
    public static final Companion Companion = new Companion();
    private static SniperTargetAppUtils instance;

    /**
     * Mirrors a Kotlin companion object, so callers write Companion.getInstance(); the instance is
     * made on the first call and reused after that.
     */
    public static class Companion {
        public SniperTargetAppUtils getInstance() {
            if (instance == null) {
                instance = new SniperTargetAppUtils();
            }
            return instance;
        }
    }

    /**
     * Asks the server whether this device is a bought user: data true means bought (not natural).
     * The callback runs after the answer, also after an error.
     */
    public void getBuyUser(Activity activity, Function0<Unit> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("oaid", CApplication.getInstance().oaid);
        map.put("packageName", PackageUtils.getPackageName(activity));
        HttpBuiler.postStringBuilder("http://api.example/yg-api/advertisementController/buyUser/check")
                .content(new Gson().toJson(map))
                .build().execute(new GenericsCallback<PublicData>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On error isNature keeps its earlier value, and the callback still runs
                        // so the caller is never left waiting.
                        callback.invoke();
                    }

                    @Override
                    public void onResponse(PublicData model, int id) {
                        // Only an explicit true marks a bought user: data true gives isNature
                        // false, while false or null gives true.
                        CApplication.getInstance().isNature = !Boolean.TRUE.equals(model.getData());
                        callback.invoke();
                    }
                });
    }

    public void reportApproveAppName() {
        Map<String, Object> map = new HashMap<>();
        map.put("packageName", PackageUtils.getPackageName(CApplication.getInstance()));
        map.put("appName", CApplication.getInstance().getString(R.string.my_app_name));
        HttpBuiler.postStringBuilder("http://api.example/yg-api/advertisementController/approveAppName")
                .content(new Gson().toJson(map))
                .build().execute(new GenericsCallback<PublicData>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(PublicData model, int id) {
                    }
                });
    }
}
