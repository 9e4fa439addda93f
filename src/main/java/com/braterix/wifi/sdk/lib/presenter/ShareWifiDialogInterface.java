/*
 * Receives the network and the password from the share dialog.
 */
package com.braterix.wifi.sdk.lib.presenter;

import com.braterix.wifi.sdk.lib.model.WifiInfo;

public interface ShareWifiDialogInterface {
    void shareWifi(WifiInfo wifiInfo, String sharePassWord);
}
