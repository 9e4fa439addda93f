/*
 * Callback through which FreeWifi_Presenter delivers its lookup result, which may be null.
 */
package com.braterix.wifi.sdk.lib.presenter;

import java.util.List;

public interface FreeWifiInterface {
    void getFreeList(List<String> fList);
}
