/*
 * Base class of the connect presenters, holding the current-WiFi layout presenter and a fragment,
 * plus no-op dialog and timeout hooks that subclasses override.
 */
package com.braterix.wifi.sdk.lib.presenter.wificonnect;

import androidx.fragment.app.Fragment;

import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.presenter.CurrentWiFiLayoutPresenter;

public class WifiConnectPresenter {

    /**
     * Must be set before OpenWifiConnectPresenter's login-check callback runs, since that callback
     * calls it directly.
     */
    public CurrentWiFiLayoutPresenter currentWiFiLayoutPresenter;

    public Fragment fragment;

    public void setCurrentWiFiLayoutPresenter(CurrentWiFiLayoutPresenter currentWiFiLayoutPresenter) {
        this.currentWiFiLayoutPresenter = currentWiFiLayoutPresenter;
    }

    public void setFragment(Fragment fragment){
        this.fragment=fragment;
    }

    public void dissAllDialog() {

    }

    public void wifiConnectTimeOut(WifiInfo wifiInfo) {

    }
}
