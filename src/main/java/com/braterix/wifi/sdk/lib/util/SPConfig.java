package com.braterix.wifi.sdk.lib.util;

import android.content.Context;

/**
 * Flags that the first show of a "free" and of a "mine and free" badge has been reported.
 */
public class SPConfig {

    private static final String FREE_SHOW = "free_show";
    private static final String FREE_MY_SHOW = "free_my_show";

    public static boolean getFreeShow(Context context) {
        return (Boolean) SPUtils.get(context, FREE_SHOW, false);
    }

    public static void setFreeShow(Context context, boolean show) {
        SPUtils.put(context, FREE_SHOW, show);
    }

    public static boolean getFreeMyShow(Context context) {
        return (Boolean) SPUtils.get(context, FREE_MY_SHOW, false);
    }

    public static void setFreeMyShow(Context context, boolean show) {
        SPUtils.put(context, FREE_MY_SHOW, show);
    }
}
