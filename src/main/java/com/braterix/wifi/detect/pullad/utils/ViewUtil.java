package com.braterix.wifi.detect.pullad.utils;

import android.content.Context;
import android.view.View;

/**
 * Measuring helpers for the pull-down gift views.
 */
public class ViewUtil {

    /**
     * 状态栏高度; 0 when the system gives none.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    /**
     * The size for one dimension: the exact size when the parent gives one, the default capped by
     * the limit under AT_MOST, else the default.
     */
    public static int measureSize(int measureSpec, int defaultSize) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            return size;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            return Math.min(defaultSize, size);
        }
        return defaultSize;
    }
}
