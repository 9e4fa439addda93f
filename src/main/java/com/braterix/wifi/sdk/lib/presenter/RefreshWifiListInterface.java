/*
 * Receives the WifiList built by WifiUtil.getWifiList, called from a background thread.
 */
package com.braterix.wifi.sdk.lib.presenter;

import com.braterix.wifi.sdk.lib.model.WifiList;

public interface RefreshWifiListInterface {
    void getAllWifiList(WifiList wifiList);
}
