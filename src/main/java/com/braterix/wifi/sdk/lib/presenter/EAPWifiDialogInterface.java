/*
 * Callback contract for the EAP Wi-Fi dialog: one method receives the entered credentials and
 * options, the other reports dismissal.
 */
package com.braterix.wifi.sdk.lib.presenter;

import com.braterix.wifi.sdk.lib.model.ListItem;
import com.braterix.wifi.sdk.lib.model.WifiInfo;

public interface EAPWifiDialogInterface {
    void eapDialogPositive(int position, ListItem le, WifiInfo wi, String identity, String password, String eapMethod, String phase2, boolean isWPS);
    void eapDialogDismiss(boolean hasEnterWifiPwd);
}
