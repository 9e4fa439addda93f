/*
 * Runs as a sticky started service that wires the SDK together. On creation it applies the stored
 * logging switch, sets the SDK version and token, starts the screen-driven Wi-Fi scan helper and
 * the ongoing local notification, and starts the scheduled tasks. Start commands that carry the
 * notification extra refresh the notification, and onDestroy tears both helpers down.
 */
package com.braterix.wifi.sdk.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.manager.IWiFiServiceCallback;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;
import com.braterix.wifi.sdk.lib.task.TaskScheduler;
import com.braterix.wifi.sdk.lib.util.LogUtil;
import com.braterix.wifi.sdk.lib.util.SPUtils;

import www.yiba.com.wifisdk.utils.WifiUtils;

public class CommonService extends Service {

    private CommonServiceUitl commonServiceUitl;
    private IWiFiServiceCallback iWiFiServiceCallback;
    private LocalNotification localNotification;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused by throwing, so the service is used only through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if ((Boolean) SPUtils.get(this, "yiba_wifi_sdk_rz", false)) {
            LogUtil.OPEN_LOG = true;
        }
        WifiUtils.s_SDK_VERSION = "2.3.1";
        WiFiSDKManager.getInstance().setToken(this.getApplicationContext(), getString(R.string.yiba_wifi_token));
        commonServiceUitl = new CommonServiceUitl(this);
        // Until setIWiFiServiceCallback runs, the callback is null, so notification taps launch
        // YiBaActivity directly.
        localNotification = new LocalNotification(this, iWiFiServiceCallback);
        TaskScheduler.initTask(this.getApplicationContext(), null);
        TaskScheduler.scheduleTask();
        LogUtil.e("zhang CommonService TaskScheduler is start");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (localNotification != null) {
            localNotification.onDestroy();
        }
        if (commonServiceUitl != null) {
            commonServiceUitl.onDestroy();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.e("service onStartCommand: ");

        // A START_STICKY restart can deliver a null intent, so the extra is checked only when an
        // intent is present.
        if (intent != null) {
            if (intent.hasExtra("LocalNotificationTOG")) {
                if (localNotification != null) {
                    localNotification.updateView();
                }
            }
        }

        return START_STICKY;
    }

    public void setIWiFiServiceCallback(IWiFiServiceCallback iWiFiServiceCallback) {
        this.iWiFiServiceCallback = iWiFiServiceCallback;
        // The old notification is destroyed first so its receiver and shown notification don't
        // outlive it. If no notification exists yet, only the field is stored.
        if (localNotification != null) {
            localNotification.onDestroy();
            localNotification = new LocalNotification(this, iWiFiServiceCallback);
        }
    }
}
