package com.braterix.wifi.sdk.lib.impl;

/**
 * Kind of a listed network (WifiUtil.getWifiList): FREE has a password on the server and no saved
 * configuration, MINE is saved, MINE_FREE is saved and on the server, OPEN has no password, OTHER
 * is locked and unknown.
 */
public enum WiFiType {
    FREE,
    MINE,
    MINE_FREE,
    OPEN,
    OTHER
}
