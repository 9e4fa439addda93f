package com.braterix.wifitrack;

import android.content.Context;
import android.util.Log;

/**
 * Trace of the SDK's steps (screens entered, connect status), written to the log.
 */
public class Track {

    private static final String TAG = "WifiTrack";

    private static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void track(String msg) {
        String app = appContext == null ? "" : appContext.getPackageName() + ": ";
        Log.d(TAG, app + msg);
    }
}
