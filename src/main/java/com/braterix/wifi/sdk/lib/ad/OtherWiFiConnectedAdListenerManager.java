/*
 * Stores the host's listener for ads shown after a non-free WiFi connects, in one eagerly created
 * process-wide instance; each set replaces the earlier listener.
 */
package com.braterix.wifi.sdk.lib.ad;

public class OtherWiFiConnectedAdListenerManager {

    private static final OtherWiFiConnectedAdListenerManager ourInstance = new OtherWiFiConnectedAdListenerManager();

    private OtherWiFiConnectedAdListener otherWiFiConnectedAdListener;

    private OtherWiFiConnectedAdListenerManager() {
    }

    public static OtherWiFiConnectedAdListenerManager getInstance() {
        return ourInstance;
    }

    /**
     * Passing null clears the stored listener.
     */
    public void setOtherWiFiConnectedAdListener(OtherWiFiConnectedAdListener otherWiFiConnectedAdListener) {
        this.otherWiFiConnectedAdListener = otherWiFiConnectedAdListener;
    }
}
