package com.braterix.wifi.sdk.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import www.yiba.com.wifimap.util.Prefs;

/**
 * The SDK's preferences: get and put are those of Prefs, on the same file "app_config" that
 * other code reads directly (yiba_token, yiba_sdk_version, LocalNotification).
 */
public class SPUtils extends Prefs {

    public static synchronized void remove(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(key).apply();
    }
}
