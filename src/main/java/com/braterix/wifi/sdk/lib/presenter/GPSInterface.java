/*
 * Callback with one argument-less method for a GPS switch state notice.
 */
package com.braterix.wifi.sdk.lib.presenter;

public interface GPSInterface {
    void gpsSwitchState();
}
