/*
 * Guards main-thread-only code by throwing unless the current Looper is the main Looper.
 */
package com.braterix.wifi.sdk.lib.util;

import android.os.Looper;

public class ThreadUtil {

    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must be called on the main thread");
        }
    }
}
