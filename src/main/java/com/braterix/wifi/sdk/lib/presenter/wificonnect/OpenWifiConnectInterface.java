/*
 * Declares cancel and retry callbacks for connection flows on open networks.
 */
package com.braterix.wifi.sdk.lib.presenter.wificonnect;

import com.braterix.wifi.sdk.lib.model.WifiInfo;

public interface OpenWifiConnectInterface {
    public void openWifiConnectCancle();
    public void openWifiConnectRetry(WifiInfo wifiInfo);
}
