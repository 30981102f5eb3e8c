/*
 * Shows a short toast on the application context, so callers need no Activity.
 */
package com.calbevik.common.util;

import android.widget.Toast;

import com.calbevik.common.CApplication;

public class ToastUtil {
    public static void showShortToast(String text) {
        Toast.makeText(CApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
