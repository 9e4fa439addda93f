/*
 * Wraps one runtime-registered receiver for screen-on, screen-off and user-present broadcasts and
 * forwards each one to a single ScreenStateListener. The context, receiver and listener fields are
 * the state shared with the inner receiver. begin must run before unregisterListener has anything
 * to undo.
 */
package com.braterix.wifi.sdk.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Screen on/off and unlock events. These broadcasts reach only receivers registered at run time.
 */
public class ScreenListener {

    private final Context context;
    private ScreenBroadcastReceiver receiver;
    private ScreenStateListener listener;

    public ScreenListener(Context context) {
        this.context = context;
    }

    /**
     * Starts listening and reports the current state of the screen at once.
     */
    public void begin(ScreenStateListener listener) {
        // Stored before the receiver is registered, because the receiver reads this field on every
        // broadcast.
        this.listener = listener;
        receiver = new ScreenBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(receiver, filter);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager is treated as screen on, so the caller always gets exactly one
        // initial call.
        if (powerManager == null || powerManager.isScreenOn()) {
            listener.onScreenOn();
        } else {
            listener.onScreenOff();
        }
    }

    /**
     * Does nothing if begin never ran. Clearing the field stops a second call from unregistering
     * again, which would throw IllegalArgumentException.
     */
    public void unregisterListener() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the three actions added to the filter arrive, so no other case is needed.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
