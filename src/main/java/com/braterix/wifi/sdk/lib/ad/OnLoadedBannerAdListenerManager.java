/*
 * Eagerly created singleton that holds at most one OnLoadedBannerAdListener; setting a new one
 * replaces the old one, and passing null clears it.
 */
package com.braterix.wifi.sdk.lib.ad;

public class OnLoadedBannerAdListenerManager {

    private static final OnLoadedBannerAdListenerManager ourInstance = new OnLoadedBannerAdListenerManager();

    /**
     * Read by AdViewHelp.setView each time a list-slot view is set; null means no one is notified.
     */
    private OnLoadedBannerAdListener onLoadedBannerAdListener;

    private OnLoadedBannerAdListenerManager() {
    }

    public static OnLoadedBannerAdListenerManager getInstance() {
        return ourInstance;
    }

    public OnLoadedBannerAdListener getOnLoadedBannerAdListener() {
        return onLoadedBannerAdListener;
    }

    public void setOnLoadedBannerAdListener(OnLoadedBannerAdListener onLoadedBannerAdListener) {
        this.onLoadedBannerAdListener = onLoadedBannerAdListener;
    }
}
