// Stand-in for the anti-cheat device SDK (net.security.device.api.SecurityDevice): a token hashed from the device's own ids.
package net.security.device.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class SecurityDevice {
    // Option value asking the SDK to collect no data that identifies the user.
    public static final int NO_IDENTIFY_DEVICE_DATA = 1;
    // Result code of a successful init and of a good token.
    private static final int CODE_SUCCESS = 10000;
    private static final SecurityDevice instance = new SecurityDevice();
    private Context context;

    public static SecurityDevice getInstance() {
        return instance;
    }

    public void initWithOptions(Context context, String key, Map<String, String> options, SecurityInitListener listener) {
        this.context = context.getApplicationContext();
        new Thread(() -> listener.onInitFinish(CODE_SUCCESS)).start();
    }

    // Null before initWithOptions, as there is no device to read yet.
    public SecurityToken getDeviceToken() {
        if (context == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((androidId + "|" + Build.MODEL).getBytes(StandardCharsets.UTF_8));
            return new SecurityToken(CODE_SUCCESS, String.format("%064x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
