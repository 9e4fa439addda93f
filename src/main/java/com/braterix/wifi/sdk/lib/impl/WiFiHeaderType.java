/*
 * Two header variants a WifiInfo can carry; TYPE2 is its default.
 */
package com.braterix.wifi.sdk.lib.impl;

public enum WiFiHeaderType {
    TYPE1,
    TYPE2
}
