/*
 * Starts background sharing or committing of a scanned Wi-Fi network's password through WifiUtils
 * and reports the boolean outcome to an optional callback. Both entry points log first and return
 * early when encrypt is 3. Otherwise they run the blocking WifiUtils call on a new thread, so the
 * callback runs on that worker thread rather than on the caller's thread.
 */
package com.braterix.wifi.sdk.lib.task;

import android.content.Context;

import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.util.LogUtil;

import www.yiba.com.wifisdk.utils.WifiUtils;

public class ShareWifiTask {

    /**
     * Values for shareWifi's type argument, which is passed on unchanged to WifiUtils.shareWifi.
     */
    public static int SHARE_WIFI_TYPE_ENSURE = 1;
    public static int SHARE_WIFI_TYPE_UNSURENESS = 0;

    public interface ShareCallBack {
        void call(boolean isSuccess);
    }

    /**
     * wifiInfo must be non-null, because its ssid is read for logging before any check. When
     * encrypt is 3 the method returns without starting a thread and without calling shareCallBack,
     * so a caller waiting on the callback gets no answer.
     */
    public static void shareWifi(final Context context, final WifiInfo wifiInfo, final String pass, final int type, final ShareCallBack shareCallBack) {
        LogUtil.e("lumo run: 分享，开始分享： " + wifiInfo.ssid + "  分享类型：" + type);
        // open networks are not shared
        if (wifiInfo.encrypt == 3) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = WifiUtils.shareWifi(context, wifiInfo.scanResult, pass, type, 0);
                if (shareCallBack != null) {
                    shareCallBack.call(isSuccess);
                }

            }
        }).start();

    }

    /**
     * Follows the same flow as shareWifi but has no type argument. When encrypt is 3 it returns
     * early with no callback; otherwise the result of WifiUtils.commitWifi is logged and then
     * passed to shareCallBack on the worker thread.
     */
    public static void commitWifi(final Context context, final WifiInfo wifiInfo, final String pass, final ShareCallBack shareCallBack) {
        LogUtil.e("lumo commit 开始执行:   ssid: " + wifiInfo.ssid);
        // open networks are not committed
        if (wifiInfo.encrypt == 3) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = WifiUtils.commitWifi(context, wifiInfo.scanResult, pass, 0);
                LogUtil.e("lumo commit 结果: " + isSuccess + "  ssid: " + wifiInfo.ssid);
                if (shareCallBack != null) {
                    shareCallBack.call(isSuccess);
                }
            }
        }).start();
    }


}
