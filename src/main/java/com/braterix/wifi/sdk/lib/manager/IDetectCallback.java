package com.braterix.wifi.sdk.lib.manager;

/**
 * Set on YiBaActivity by the detect tab; the list header's detect button asks it to start a check.
 */
public interface IDetectCallback {
    void doDetect();
}
