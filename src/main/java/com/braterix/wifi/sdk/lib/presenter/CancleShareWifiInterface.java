/*
 * Callback that gets the unshare outcome and the bean the request carried.
 */
package com.braterix.wifi.sdk.lib.presenter;

import com.braterix.wifi.sdk.lib.model.ShareWifiBean;

public interface CancleShareWifiInterface {
    public void cancleShareWifiResult(boolean result, ShareWifiBean shareWifiBean);
}
