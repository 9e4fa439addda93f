package com.braterix.wifi.sdk.lib.util;

import android.util.Log;

public class LogUtil {

    /**
     * Off by default; turned on by the pref "yiba_wifi_sdk_rz" (YiBaActivity, CommonService).
     */
    public static boolean OPEN_LOG = false;

    private static final String TAG = "yiba_wifi_sdk";

    public static void e(String msg) {
        if (OPEN_LOG) {
            Log.e(TAG, msg);
        }
    }
}
