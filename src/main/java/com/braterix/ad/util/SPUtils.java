package com.braterix.ad.util;

/**
 * The SDK's preferences ("app_config"): TYPEPOSITION and WIFIPOSITION written here are read by
 * WiFiAdapter through com.braterix.wifi.sdk.lib.util.SPUtils.
 */
public class SPUtils extends com.braterix.wifi.sdk.lib.util.SPUtils {
}
