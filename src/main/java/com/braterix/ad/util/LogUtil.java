package com.braterix.ad.util;

/**
 * The ad module logs through the SDK's LogUtil (e, gated by OPEN_LOG).
 */
public class LogUtil extends com.braterix.wifi.sdk.lib.util.LogUtil {
}
