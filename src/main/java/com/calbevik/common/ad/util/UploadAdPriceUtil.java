/*
 * Builds an UpoloadPrice from app-wide values (oaid, channel, risk flag), the device brand and
 * model, the package and app name, and the ad's eCPM, slot id and SDK name, then posts it as JSON.
 * The upload is fire-and-forget. Both callbacks are empty, so a failed upload is dropped, never
 * retried, and never shown to the user.
 */
package com.calbevik.common.ad.util;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.calbevik.common.CApplication;
import com.calbevik.common.R;
import com.calbevik.common.ad.ro.UpoloadPrice;
import com.calbevik.common.model.PublicData;
import com.calbevik.common.net.GenericsCallback;
import com.calbevik.common.net.HttpBuiler;
import com.calbevik.common.net.JsonGenericsSerializator;
import com.calbevik.common.util.PackageUtils;
import com.calbevik.common.util.SystemUtil;
import com.google.gson.Gson;

import okhttp3.Call;

public class UploadAdPriceUtil {

    /**
     * Reports the eCPM of a shown ad with the same device fields as the activation request.
     */
    public static void uploadPrice(Context context, MediationAdEcpmInfo ecpmInfo, String remark) {
        UpoloadPrice upoloadPrice = new UpoloadPrice();
        upoloadPrice.setOaid(CApplication.getInstance().oaid);
        upoloadPrice.setChannel(CApplication.getInstance().channel);
        upoloadPrice.setIphoneName(SystemUtil.getDeviceBrand());
        upoloadPrice.setIphoneNumber(SystemUtil.getSystemModel());
        upoloadPrice.setPackageName(PackageUtils.getPackageName(context));
        upoloadPrice.setAppName(context.getString(R.string.my_app_name));
        // Same value as the activation request in WelcomeActivity.jihuo.
        upoloadPrice.setVersion(22);
        // Example: getAliyunDeviceStatus() returning true sends isRisk 1; false sends 0.
        upoloadPrice.setIsRisk(CApplication.getInstance().getAliyunDeviceStatus() ? 1 : 0);
        upoloadPrice.setPrice(ecpmInfo.getEcpm());
        // adNo carries the slot id of the shown ad, not the config entry's name.
        upoloadPrice.setAdNo(ecpmInfo.getSlotId());
        upoloadPrice.setSdkName(ecpmInfo.getSdkName());
        upoloadPrice.setRemark(remark);
        HttpBuiler.postStringBuilder("http://api.example/yg-api/advertisementController/user/uploadPrice")
                .content(new Gson().toJson(upoloadPrice))
                .build().execute(new GenericsCallback<PublicData>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(PublicData publicData, int id) {
                    }
                });
    }
}
