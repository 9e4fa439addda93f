/*
 * Callback told when a connection attempt for a network and password begins.
 */
package com.braterix.wifi.sdk.lib.presenter;

import com.braterix.wifi.sdk.lib.model.WifiInfo;

public interface ConnectWifiInterface {
    public void startConnectWifi(WifiInfo wifiInfo, String password);
}
