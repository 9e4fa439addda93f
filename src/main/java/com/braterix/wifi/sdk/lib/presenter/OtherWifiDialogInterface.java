/*
 * Callbacks from OtherWifiDialogPresenter for dialog dismissal, the positive button with the
 * entered password and checkbox state, and the share result.
 */
package com.braterix.wifi.sdk.lib.presenter;

import com.braterix.wifi.sdk.lib.model.WifiInfo;

public interface OtherWifiDialogInterface {
    void otherDialogDismiss(boolean isPositiveButtonClick);

    void otherDialogPositive(WifiInfo wifiInfo, String password, boolean isForget);

    void otherDialogShareResult(WifiInfo wifiInfo, String password, boolean isConnected);

}
