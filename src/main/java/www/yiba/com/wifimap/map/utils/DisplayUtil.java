package www.yiba.com.wifimap.map.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DisplayUtil {

    /**
     * Convert pixels to dp (dp = dip)
     */
    public static int px2dp(float pixels, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        // Divides by densityDpi/160; adding 0.5 before the int cast rounds non-negative results to
        // nearest, e.g. 30 px at 480 dpi gives 10.
        return (int) (160f * pixels / density + 0.5f);
    }

    /**
     * Convert dp to pixels
     */
    public static int dp2px(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 10 dp at 480 dpi is 10 * 3 + 0.5, truncated to 30 px.
        return (int) (dp * (metrics.densityDpi / 160f) + 0.5f);
    }

    /**
     * Convert px to sp (sp = scale-independent pixels).
     */
    public static int px2sp(float pxValue, Context context) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Convert sp to px. Falls back to the system resources when no context is given.
     */
    public static int sp2px(float spValue, Context context) {
        Resources res;
        if (context == null) {
            // System resources hold device-wide metrics, not this app's configuration.
            res = Resources.getSystem();
        } else
            res = context.getResources();
        final float fontScale = res.getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

}
