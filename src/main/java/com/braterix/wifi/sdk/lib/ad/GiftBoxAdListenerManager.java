/*
 * Keeps one process-wide gift-box listener in an eagerly created singleton; setting a new listener
 * replaces the previous one.
 */
package com.braterix.wifi.sdk.lib.ad;

public class GiftBoxAdListenerManager {

    private static final GiftBoxAdListenerManager ourInstance = new GiftBoxAdListenerManager();

    private GiftBoxAdListener giftBoxAdListener;

    private GiftBoxAdListenerManager() {
    }

    public static GiftBoxAdListenerManager getInstance() {
        return ourInstance;
    }

    /**
     * Returns null until setGiftBoxAdListener has been called.
     */
    public GiftBoxAdListener getGiftBoxAdListener() {
        return giftBoxAdListener;
    }

    public void setGiftBoxAdListener(GiftBoxAdListener giftBoxAdListener) {
        this.giftBoxAdListener = giftBoxAdListener;
    }
}
