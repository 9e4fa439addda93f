package com.braterix.wifi.sdk.lib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * getAPNType is that of the ad library's NetWorkUtils; the SDK adds the SIM check.
 */
public class NetWorkUtils extends com.braterix.adlibrary.util.NetWorkUtils {

    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }
        int simState = telephonyManager.getSimState();
        return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
    }
}
