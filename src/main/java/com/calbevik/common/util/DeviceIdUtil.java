/*
 * Hashes ANDROID_ID, brand and model into a name-based UUID and drops the dashes, giving 32 hex
 * characters. The same inputs always give the same id.
 */
package com.calbevik.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class DeviceIdUtil {
    /**
     * A stable id of this device made from its ANDROID_ID and model.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((androidId + Build.BRAND + Build.MODEL).getBytes()).toString().replace("-", "");
    }
}
