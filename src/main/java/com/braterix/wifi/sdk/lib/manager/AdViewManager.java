/*
 * Older static facade that registers, reads back and clears the ad view for the in-list slot
 * through AdViewHelp. Every method rejects a null context with a NullPointerException before
 * delegating.
 */
package com.braterix.wifi.sdk.lib.manager;

import android.content.Context;
import android.view.View;

import com.braterix.wifi.sdk.lib.ad.AdPosition;
import com.braterix.wifi.sdk.lib.ad.AdViewHelp;

/**
 * @deprecated 
 * please see {@link AdViewManagerCustom}
 */
@Deprecated
public final class AdViewManager {

    /**
     * Throwing here blocks instantiation even through reflection, so the class stays a pure static
     * holder.
     */
    private AdViewManager() {
        throw new IllegalAccessError("not support");
    }

    public static void clearAllAdInfo(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        AdViewHelp.clearAllAdInfo(context);
    }
    
    /**
     * @desc 获取wifi列表上的广告view，由sdk控制显示
     */
    @SuppressWarnings("deprecation")
    @Deprecated
    public static View getAdView(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        // Reads back whatever is registered for LIST_WIFI_TO_CUSTOM, the same slot that setAdView
        // and releaseAdView write.
        return AdViewHelp.getView(context,AdPosition.LIST_WIFI_TO_CUSTOM);
    }

    /**
     * @desc 注销wifi列表上的广告view
     */
    public static void releaseAdView(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        // Clearing passes null straight to the slot; setAdView refuses null, so this is the only
        // way here to unregister the view.
        AdViewHelp.setView(context,AdPosition.LIST_WIFI_TO_CUSTOM,null);
    }

    /**
     * @param view
     *            设置wifi列表上的广告view
     */
    public static void setAdView(Context context,View view) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if(view == null){
            throw new NullPointerException("view is null");
        }
        AdViewHelp.setView(context,AdPosition.LIST_WIFI_TO_CUSTOM, view);
    }
}
