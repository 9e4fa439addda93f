/*
 * Radio state codes passed to wifiSwitchState; WifiLayoutPresenter acts only on ENABLED, DISABLING
 * and DISABLED.
 */
package com.braterix.wifi.sdk.lib.presenter;

public interface WifiSwitchInterface {

    int WIFI_STATE_ENABLING = 0; //wifi开启中
    int WIFI_STATE_ENABLED = 1; //可进行wifi操作
    int WIFI_STATE_DISABLING = 2; //关闭wifi中
    int WIFI_STATE_DISABLED = 3; //wifi被关闭
    int WIFI_STATE_UNKNOWN = 4;

    void wifiSwitchState(int wifiSwitchState);

}
