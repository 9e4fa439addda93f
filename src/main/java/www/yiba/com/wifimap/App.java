/*
 * Application entry point. It keeps itself in a static field for global access and, once per
 * process start, starts the WiFi SDK and the keep-alive service.
 */
package www.yiba.com.wifimap;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;

import www.yiba.com.wifimap.keepalive.DeaomService;

public class App extends Application {

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The WiFi SDK's background service, and the daily keep-alive report and job.
        WiFiSDKManager.init(this);
        startService(new Intent(this, DeaomService.class));
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has run.
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return instance;
    }
}
