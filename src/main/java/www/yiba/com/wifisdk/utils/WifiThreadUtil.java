package www.yiba.com.wifisdk.utils;

import android.os.Looper;

public class WifiThreadUtil {

    /**
     * Throws IllegalStateException unless called on the main thread.
     */
    public static void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }
}
