/*
 * Contract a host app implements to supply the speed-test tab fragment and its tab name, and to
 * receive numeric report events.
 */
package com.braterix.wifi.sdk.lib.manager;

import androidx.fragment.app.Fragment;

public interface IWiFiEventCallback {
    //tab
    int TAB_WIFI_SPEEDTEST = 1; //wiFi测速tab显示
    /**
     * Tab values overlap event IDs (2 is both this and WIFI_CONNECT_PAGE_SHOW), so a number's
     * meaning depends on where it is used.
     */
    int TAB_WIFI_CONNECT   = 2; //wifi连接tab显示
    
    //测速fragment上报事件ID
    int  WIFI_SPEEDTEST_PAGE_SHOW      = 1; //wiFi测速页面显示
    
    //wifi连接fragment上报事件ID
    int  WIFI_CONNECT_PAGE_SHOW          = 2; //wifi连接页面显示
    int  WIFI_CONNECT_PAGE_ITME_CLICK    = 3; //wifi连接页面列表项点击连接
    int  WIFI_CONNECT_PAGE_SHARE_CLICK   = 4; //wifi连接页面点击分享按钮
    int  WIFI_CONNECT_PAGE_SHARE_SUCCESS = 5; //wifi连接页面分享微信成功
    int  WIFI_CONNECT_PAGE_CONNECT_START = 6; //wifi连接页面开始连接wifi
    int  WIFI_CONNECT_PAGE_CONNECT_SUCCESS = 7; //wifi连接页面连接wifi成功
    int  WIFI_CONNECT_PAGE_CONNECT_RESULT = 8; //wifi连接页面弹出Dialog显示连接失败原因
    
    /**
     * 创建测速组件。
     */
    Fragment createSpeedTestFragment();
    
    /**
     * 获取测速组件的tabName
     */
    String getSpeedFragmentTabName();
    
    void onReport(int type);
}
