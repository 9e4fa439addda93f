/*
 * Turns a numeric Wi-Fi connection status code into a Chinese label and passes the label plus the
 * code to Track.track as one string. Negative codes describe failures, small positive ones
 * progress, and the 900s statistics upload.
 */
package com.braterix.wifi.sdk.lib.util;

import com.braterix.wifitrack.Track;

public class WifiTrack {
    @SuppressWarnings({"ConstantConditions"})
    public static void connectWifiTrack(int status) {
        StringBuilder result = new StringBuilder();
        // A code with no case leaves the label empty, so the message starts with the separator.
        switch (status) {
            case 1:
                result.append("开始连接");
                break;
            case 0:
                result.append("开始准备链接");
                break;
            case 2:
                result.append("连接指定WiFi成功");
                break;
            case 3:
                result.append("连接失败");
                break;
            case -9:
                result.append("密码解码后小于8位");
                break;
            case -10:
                result.append("密码解码后乱码");
                break;
            case -5:
                result.append("连接失败,系统未知错误");
                break;
            case -6:
                result.append("连接Other WiFi密码为空或位数小于8");
                break;
            case -3:
                result.append("由于密码错误导致连接失败");
                break;
            case -7:
                result.append("库中无此WiFi密码");
                break;
            case -8:
                result.append("密码解码失败");
                break;
            case -4:
                result.append("系统中扫不到");
                break;
            case -2:
                result.append("保存密码失败［addNetwork失败］");
                break;
            case -1:
                result.append("获取密码失败");
                break;
            case -11:
                result.append("密码拉取超时");
                break;
            case 4:
                result.append("获取 Free Wi-Fi密码失败");
                break;
            case 5:
                result.append("连接上WIFI");
                break;
            case 901:
                result.append("统计信息开始上传");
                break;
            case 902:
                result.append("统计信息上传成功");
                break;
            case 903:
                result.append("统计信息上传失败");
                break;
        }
        // E.g. status -3 sends "由于密码错误导致连接失败, 状态码：-3".
        track(result + ", 状态码：" + status);
    }

    public static void track(String msg) {
        Track.track(msg);
    }
}
