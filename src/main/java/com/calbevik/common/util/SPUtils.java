/*
 * Wraps one private SharedPreferences file for the whole app, looked up through the CApplication
 * singleton on every call. setParam picks the typed put by the value's runtime class and writes
 * with apply(). getParam picks the typed get by the class of the default. A key must therefore be
 * read back with a default of the type it was stored with.
 */
package com.calbevik.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbevik.common.CApplication;
import com.google.gson.Gson;

public class SPUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp() {
        return CApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores by the value's type; any other object is stored as its JSON text.
     */
    public static void setParam(String key, Object object) {
        SharedPreferences.Editor editor = getSp().edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Float, Double and every other class land here, so 1.5f is stored as the string "1.5"
            // and only a String default reads it back.
            editor.putString(key, new Gson().toJson(object));
        }
        editor.apply();
    }

    /**
     * Reads with the type of the default value.
     */
    public static Object getParam(String key, Object defaultObject) {
        SharedPreferences sp = getSp();
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return defaultObject;
    }
}
