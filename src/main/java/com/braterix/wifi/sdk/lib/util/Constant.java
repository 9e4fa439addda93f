/*
 * Holds shared constants: endpoint URLs formed by appending paths to one host, two fixed page
 * addresses, open and closed toggle values, and plain string keys.
 */
package com.braterix.wifi.sdk.lib.util;

public class Constant {

    public static final String host = "https://api.hotspot-sdk.example";

    /**
     * Each of these endpoints is host plus a path, so changing host moves all four of them
     * together.
     */
    public static final String URL_AD_STATUS = host + "/sdk/token/sdkStatus";
    public static final String URL_LEVEL = host + "/sdk/sftc/level";
    public static final String URL_GIFT_ICON_CONFIG = host + "/sdk/gift/getLocation";

    public static final String URL_LOGIN_WIFI = host + "/sdk/w/mL";

    /**
     * Unlike the endpoints above, this address is not built from host, so changing host leaves it
     * as it is.
     */
    public static final String URL_WIFI_VERIFY = "http://www.baidu.com/";

    //隐私政策
    public static final String URL_WIFI_PRIVACY = "http://www.privacy-policy.example/privacy.html";

    /**
     * Toggle status values: 1 stands for open and 0 for closed.
     */
    public static final int TOGGLE_STATUS_OPEN = 1;
    public static final int TOGGLE_STATUS_CLOSE = 0;

    public static final String LocalNotification = "LocalNotification";

    public static final String TYPEPOSITION = "TYPEPOSITION";
    public static final String WIFIPOSITION = "WIFIPOSITION";

    public static final String TYPEPOSITION11 = "TYPEPOSITION";

    public static final String YIBA_TOKEN = "YIBA_TOKEN";

    public static final String AB_TEST_MAP_ENTRANCE = "test_list_map";

    public static final String AB_TEST_LOCATION_PERMISSION = "test_location_permission";
    public static final String AB_TEST_EVENT_LOCATION_AGREE = "Location_agree";

    public static final String REQUEST_FREE_WIFI_TIP = "request_free_wifi_tip";
    public static final String TJ_CHECK_SAME_DAY = "check_same_day";

    public static final String SETUPED_WESHARE = "SETUPED_WESHARE";
}
