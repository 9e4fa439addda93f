package com.braterix.wifi.sdk.lib.ad;

/**
 * 其它WiFi已连接Ad广告事件回调: the host's callback for an ad once a WiFi that is not free is
 * connected. Registered through AdViewManagerCustom.setOtherWiFiConnectedAd; the SDK calls no member
 * of it.
 */
public interface OtherWiFiConnectedAdListener {
}
