package com.braterix.wifi.sdk.lib.manager;

/**
 * Host hook for taps on the status notification; without one the SDK opens its WiFi screen.
 */
public interface IWiFiServiceCallback {
    void localNotificationClick();
}
