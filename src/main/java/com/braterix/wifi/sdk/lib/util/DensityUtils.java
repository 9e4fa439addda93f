/*
 * Converts dp to pixels and reads the screen size and basic app info from a Context.
 */
package com.braterix.wifi.sdk.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5, where a plain cast would give 4.
        return (int) (dpVal * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * The app's targetSdkVersion, not the device's level.
     */
    public static int targetVersion(Context context) {
        return context.getApplicationContext().getApplicationInfo().targetSdkVersion;
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics reports the size available to the app, which can be smaller than the physical
        // panel when system bars are excluded.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics;
    }
}
