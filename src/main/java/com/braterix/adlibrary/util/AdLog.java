/*
 * Writes debug messages to the Android error log, only while OPEN_DEBUG is true.
 */
package com.braterix.adlibrary.util;

import android.util.Log;

public class AdLog {
    public static boolean OPEN_DEBUG = false;

    public static void log(String tag, String content) {
        if (OPEN_DEBUG) {
            Log.e(tag, content);
        }
    }
}
