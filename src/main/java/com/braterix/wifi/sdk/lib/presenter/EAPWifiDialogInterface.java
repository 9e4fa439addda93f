package com.braterix.wifi.sdk.lib.presenter;

import com.braterix.wifi.sdk.lib.model.ListItem;
import com.braterix.wifi.sdk.lib.model.WifiInfo;

/**
 * Callbacks from the EAP network dialog: confirm with the entered fields, or dismiss.
 */
public interface EAPWifiDialogInterface {
    void eapDialogPositive(int eapMethodPosition, ListItem le, WifiInfo wi, String anony, String eapPwdStr, String eapIdtStr, String eapPhase2Str, boolean isWPS);
    void eapDialogDismiss(boolean hasEnterWifiPwd);
}
