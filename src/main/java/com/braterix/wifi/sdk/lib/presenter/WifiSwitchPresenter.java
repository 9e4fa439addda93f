/*
 * Connects the system's WiFi on/off broadcast to one WifiSwitchInterface. The constructor
 * registers the receiver at once, and each broadcast is translated by toSwitchState before it
 * reaches the interface. onDestroy unregisters the receiver and drops the interface, so it must be
 * called when the owner goes away.
 */
package com.braterix.wifi.sdk.lib.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

/**
 * Reports the WiFi switch to a WifiSwitchInterface from the system's WIFI_STATE_CHANGED broadcast
 * (sticky, so the current state arrives at once), in the interface's own numbering.
 */
public class WifiSwitchPresenter {
    private Context mcontext;
    private WifiSwitchInterface mInterface;
    private BroadcastReceiver wifiStateReceiver;

    public WifiSwitchPresenter(Context context, WifiSwitchInterface wifiSwitchInterface) {
        // The receiver is registered on, and later unregistered from, this same application
        // context.
        mcontext = context.getApplicationContext();
        mInterface = wifiSwitchInterface;
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra falls through to WIFI_STATE_UNKNOWN.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // After onDestroy clears the interface, a broadcast still in flight is ignored.
                if (mInterface != null) {
                    mInterface.wifiSwitchState(toSwitchState(state));
                }
            }
        };
        mcontext.registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    /**
     * WifiManager numbers the states DISABLING 0, DISABLED 1, ENABLING 2, ENABLED 3;
     * WifiSwitchInterface ENABLING 0, ENABLED 1, DISABLING 2, DISABLED 3.
     */
    static int toSwitchState(int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLING:
                return WifiSwitchInterface.WIFI_STATE_ENABLING;
            case WifiManager.WIFI_STATE_ENABLED:
                return WifiSwitchInterface.WIFI_STATE_ENABLED;
            case WifiManager.WIFI_STATE_DISABLING:
                return WifiSwitchInterface.WIFI_STATE_DISABLING;
            case WifiManager.WIFI_STATE_DISABLED:
                return WifiSwitchInterface.WIFI_STATE_DISABLED;
            // Any value without a matching case, such as WifiManager.WIFI_STATE_UNKNOWN, ends
            // here.
            default:
                return WifiSwitchInterface.WIFI_STATE_UNKNOWN;
        }
    }

    public void onDestroy() {
        // The null check turns a second onDestroy into a no-op; unregistering the same receiver
        // twice would throw IllegalArgumentException.
        if (wifiStateReceiver != null) {
            mcontext.unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
        mInterface = null;
    }
}
