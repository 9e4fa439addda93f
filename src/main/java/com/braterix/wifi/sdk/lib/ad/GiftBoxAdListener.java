package com.braterix.wifi.sdk.lib.ad;

/**
 * The screen that holds the gift-box icon: shown while a gift-box ad can be opened. Either call
 * may come from a background thread.
 */
public interface GiftBoxAdListener {

    void showGiftBox();

    void hiddenGiftBox();
}
