/*
 * Callbacks a WiFi layout host gives WifiLayoutPresenter.
 */
package com.braterix.wifi.sdk.lib.presenter;

public interface WifiLayoutInterface {

    void requestFreeWifi();

    int getAllWifiListSize();
}
