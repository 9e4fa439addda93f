package com.braterix.wifi.sdk.lib.ad;

/**
 * Told when the gift box on the WiFi screen is tapped (YiBaActivity.setGiftBoxClickListener).
 */
public interface GiftBoxClickListener {
    void click();
}
