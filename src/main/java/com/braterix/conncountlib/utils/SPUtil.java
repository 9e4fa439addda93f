package com.braterix.conncountlib.utils;

import com.braterix.wifi.detect.utils.SPUtils;

/**
 * The device-count library's name for the detect module's preferences (get, put).
 */
public class SPUtil extends SPUtils {
}
