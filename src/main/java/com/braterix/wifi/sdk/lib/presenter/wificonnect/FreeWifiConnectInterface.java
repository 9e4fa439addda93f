/*
 * Declares the callbacks a free Wi-Fi connection flow uses to cancel, retry a connection or ask
 * for a password.
 */
package com.braterix.wifi.sdk.lib.presenter.wificonnect;

import com.braterix.wifi.sdk.lib.model.WifiInfo;

public interface FreeWifiConnectInterface {
    public void freewifiConnectCancel();
    public void freeSecondConnection(WifiInfo wifiInfo);
    public void freewifiEnterPassword(WifiInfo wifiInfo);
}
