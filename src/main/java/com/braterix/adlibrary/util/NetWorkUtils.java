/*
 * Classifies the active network as none, Wi-Fi or other connected, using ConnectivityManager's
 * active NetworkInfo.
 */
package com.braterix.adlibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

    /** No connection. */
    public static final int NETWORK_NONE = 0;
    /** WiFi; the same value as ConnectivityManager.TYPE_WIFI, which callers compare with. */
    public static final int NETWORK_WIFI = 1;
    /** Any other connected network (mobile data, ...). */
    public static final int NETWORK_MOBILE = 2;

    public static int getAPNType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, or no active network, or one that is not connected, the
        // result is NETWORK_NONE.
        if (manager == null) {
            return NETWORK_NONE;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, for example mobile or ethernet, falls to
        // NETWORK_MOBILE.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }
}
