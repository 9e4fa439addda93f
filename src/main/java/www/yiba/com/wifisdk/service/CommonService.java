/*
 * Started service that calls into the native layer on creation and keeps the local-notification
 * object it gets back. Whenever a start intent carries the notification toggle marker, it passes
 * that object to updateView. On destruction it announces itself with a "CommonService_onDestroy"
 * broadcast.
 */
package www.yiba.com.wifisdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import www.yiba.com.wifisdk.utils.ObjectUtils;

public class CommonService extends Service {
    private Object localNotification;
    private Context context;

    public CommonService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is unsupported, so clients reach the service only through startService intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        ObjectUtils.getCommonServiceUitl(this);
        localNotification = ObjectUtils.newLocalNotification(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getStringExtra("LocalNotificationTOG");
            if ("LocalNotificationTOG".equals(action)) {
                if (localNotification != null) {
                    ObjectUtils.updateView(this, localNotification);
                }
            }
        }

        // 1 is Service.START_STICKY, so the system restarts the service after killing it, possibly
        // with a null intent, which the check above handles.
        return 1;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent("CommonService_onDestroy");
        sendBroadcast(intent);
    }
}
