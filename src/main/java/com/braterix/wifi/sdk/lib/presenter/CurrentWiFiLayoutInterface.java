/*
 * Callbacks a current-network layout uses to cancel a connection, report share and forget results,
 * share-and-connect, and count all networks.
 */
package com.braterix.wifi.sdk.lib.presenter;

import com.braterix.wifi.sdk.lib.model.WifiInfo;

public interface CurrentWiFiLayoutInterface {

    void cancleConnectWifi();

    void shareButtonShareWifiResult(WifiInfo wifiInfo, String pass, boolean result);

    void forgetWifiPasswordResult(boolean result);

    void shareConnectWifi(WifiInfo wifiInfo, String pass);

    int getAllWifiCount();
}
