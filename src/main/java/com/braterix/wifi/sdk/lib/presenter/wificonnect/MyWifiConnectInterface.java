/*
 * Declares the callbacks that own-network connection dialogs use to cancel, retry, or report a
 * wrong password.
 */
package com.braterix.wifi.sdk.lib.presenter.wificonnect;

import com.braterix.wifi.sdk.lib.model.WifiInfo;

public interface MyWifiConnectInterface {
    /**
     * 取消连接
     */
    public void myWifiConnectCancel();
    public void myWifiConnectRetry(WifiInfo wifiInfo);
    public void myWifiPasswordWrong(WifiInfo wifiInfo);
}
