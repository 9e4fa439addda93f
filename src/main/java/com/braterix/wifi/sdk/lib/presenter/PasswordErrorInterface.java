/*
 * Called when the password-error dialog's positive button is pressed, with the copied network,
 * password and checkbox state.
 */
package com.braterix.wifi.sdk.lib.presenter;

import com.braterix.wifi.sdk.lib.model.WifiInfo;

public interface PasswordErrorInterface {
    void passErrorDialogPositive(WifiInfo wifiInfoClone, String password, boolean isForget);

}
