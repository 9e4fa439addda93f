/*
 * Callbacks from OtherWifiConnectPresenter's dialogs and state updates: retry with a password,
 * cancel, and wrong password.
 */
package com.braterix.wifi.sdk.lib.presenter.wificonnect;

import com.braterix.wifi.sdk.lib.model.WifiInfo;

public interface OtherWifiConnectInterface {

    void otherWifiConnectRetry(WifiInfo wifiInfo,String password);

    void otherWifiConnectCancel(WifiInfo wifiInfo);

    void otherWifiPasswordWrong(WifiInfo wifiInfo);
}
