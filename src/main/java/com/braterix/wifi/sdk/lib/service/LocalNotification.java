/*
 * Keeps an ongoing, non-dismissable status-bar notification that shows whether Wi-Fi is on and,
 * when connected, the signal percentage and network name. Taps on it toggle Wi-Fi or launch the
 * app. onCreate builds the channel, the custom RemoteViews layout and one broadcast PendingIntent
 * per tappable view, registers a receiver for those broadcasts, and creates a WifiSwitchPresenter
 * that reports Wi-Fi changes through wifiSwitchState. That callback caches the Wi-Fi state and
 * calls updateView, which redraws the shared RemoteViews and reposts the same notification ID.
 * onDestroy must run to unregister the receiver, cancel the notification and release the
 * presenter.
 */
package com.braterix.wifi.sdk.lib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.activity.YiBaActivity;
import com.braterix.wifi.sdk.lib.manager.IWiFiServiceCallback;
import com.braterix.wifi.sdk.lib.presenter.WifiSwitchInterface;
import com.braterix.wifi.sdk.lib.presenter.WifiSwitchPresenter;
import com.braterix.wifi.sdk.lib.util.SPUtils;
import com.braterix.wifi.sdk.lib.util.ServiceUtil;

import java.lang.reflect.Method;
import java.util.UUID;

public class LocalNotification implements WifiSwitchInterface {

    private Context mContext;
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews contentView;
    private NotificationCompat.Builder builder;
    /**
     * Custom action for tap broadcasts; the receiver filters on it and initClick sets it on every
     * PendingIntent.
     */
    private String clickAction = "clickAction";
    /**
     * Random for each instance; the receiver ignores tap broadcasts whose token differs from this
     * one.
     */
    private final String clickToken = UUID.randomUUID().toString();
    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Fixed ID used by every notify and cancel, so each update replaces the single shown
     * notification.
     */
    private int notificationID = 10012;
    private static final String CHANNEL_ID = "yiba_local_notification";
    private WifiInfo currentWifi;
    private WifiSwitchPresenter wifiSwitch_Presenter;

    /**
     * Starts false and changes only in wifiSwitchState, so updateView draws the disabled state
     * until the presenter first reports.
     */
    private boolean isWifiEnable = false;

    private IWiFiServiceCallback callback;


    public LocalNotification(Context context, IWiFiServiceCallback callback) {
        this.mContext = context;
        this.callback = callback;
        onCreate();
    }

    private void onCreate() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(clickAction);
        // Registered on the given context, so onDestroy must unregister it or the receiver stays
        // registered there.
        mContext.registerReceiver(myBroadcastReceiver, filter);
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification is shown only in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.yiba_wifi_manager), NotificationManager.IMPORTANCE_LOW));
        }
        // The channel ID is ignored below Android 8; on newer systems it must match the channel
        // created above.
        builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        // The system refuses a notification without a small icon.
        builder.setSmallIcon(R.drawable.yiba_local_notifi_open);
        contentView = new RemoteViews(mContext.getPackageName(), R.layout.yiba_local_notification);
        builder.setContent(contentView);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setOngoing(true);
        builder.setContentTitle("");
        builder.setContentText("");
        builder.setTicker("");
        notification = builder.build();
        // The flags added after build keep the notification ongoing and stop a clear-all from
        // removing it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Each view gets its own request code because PendingIntent identity ignores extras. With
        // one shared code and FLAG_UPDATE_CURRENT, every button would carry the last viewId.
        initClick(R.id.yiba_noti_lin1, 1);
        initClick(R.id.yiba_noti_lin2, 3);
        initClick(R.id.yiba_noti_lin4, 4);
        initClick(R.id.yiba_close_lin, 5);
        wifiSwitch_Presenter = new WifiSwitchPresenter(mContext, this);
    }


    //通知栏的显示方法
    public void updateView() {
        //是否找开 通知栏展示
        boolean notificationIcon = (boolean) SPUtils.get(mContext, "LocalNotification", true);
        // When the stored switch is off, any shown notification is removed and nothing is redrawn;
        // the switch defaults to on.
        if (!notificationIcon) {
            closeLocalNotification();
            return;
        }
        currentWifi = ServiceUtil.getInstance().getCurrentWifiInfo(mContext);
        if (isWifiEnable) {
            updateViewEnable();
        } else {
            updateViewDisEnable();
        }
        // The same Notification object is reposted, carrying the RemoteViews just modified.
        notificationManager.notify(notificationID, notification);
    }

    private void updateViewDisEnable() {
        contentView.setImageViewResource(R.id.yiba_noti_wifi_image, R.drawable.yiba_local_notifi_close);
        contentView.setTextViewText(R.id.yiba_tv_signal, "--");
        contentView.setTextViewText(R.id.yiba_no_ssid_tv, "--");
    }

    private void updateViewEnable() {
        contentView.setImageViewResource(R.id.yiba_noti_wifi_image, R.drawable.yiba_local_notifi_open);
        // The level is computed from the RSSI with 100 passed as the second argument and shown
        // with a percent sign. A level of 0 shows dashes for both the signal and the name.
        int intLevel = ServiceUtil.getInstance().calSignalLevel(currentWifi.getRssi(), 100);
        if (intLevel == 0) {
            contentView.setTextViewText(R.id.yiba_tv_signal, "--");
            contentView.setTextViewText(R.id.yiba_no_ssid_tv, "--");
        } else {
            contentView.setTextViewText(R.id.yiba_tv_signal, intLevel + "%");
            // getSSID wraps UTF-8 names in double quotes, so "\"Home\"" displays as Home.
            contentView.setTextViewText(R.id.yiba_no_ssid_tv, currentWifi.getSSID().replace("\"", ""));
        }
    }

    //关闭通知栏
    public void closeLocalNotification() {
        // Cancel errors are swallowed so closing never throws.
        try {
            if (notificationManager != null) {
                notificationManager.cancel(notificationID);
            }
        } catch (Exception e) {
        }
    }


    //设置点击事件
    public void initClick(int id, int flag) {
        Intent intent = new Intent(clickAction);
        // Limits the tap broadcast to this app's package.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("viewId", id);
        intent.putExtra("clickToken", clickToken);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, flag,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(id, pendingIntent);
    }

    public void onDestroy() {
        if (myBroadcastReceiver != null) {
            mContext.unregisterReceiver(myBroadcastReceiver);
        }
        try {
            if (notificationManager != null) {
                notificationManager.cancel(notificationID);
            }
        } catch (Exception e) {
        }
        if (wifiSwitch_Presenter != null) {
            wifiSwitch_Presenter.onDestroy();
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (clickAction.equals(action)) {
                // Broadcasts that don't carry this instance's token are dropped before any action.
                if (!clickToken.equals(intent.getStringExtra("clickToken"))) {
                    return;
                }
                int id = intent.getIntExtra("viewId", 0);
                if (id == R.id.yiba_noti_lin1) {
                    //通知栏开关按钮 wifi 开关
                    if (ServiceUtil.getInstance().isWifiEnable(context)) {
                        contentView.setImageViewResource(R.id.yiba_noti_wifi_image, R.drawable.yiba_local_notifi_close);
                        notificationManager.notify(notificationID, notification);
                        ServiceUtil.getInstance().closeWifi(context);
                    } else {
                        collapseStatusBar();
                        if (LocalNotification.this.callback == null) {
                            Intent intent1 = new Intent(context, YiBaActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        }else {
                            callback.localNotificationClick();
                        }
                        ServiceUtil.getInstance().openWifi(context);
                    }
                } else if (id == R.id.yiba_noti_lin2) {
                    //通知或者 wifi 信息位置
                    //这里跳转到app
                    if (LocalNotification.this.callback == null) {
                        Intent intent1 = new Intent(context, YiBaActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }else {
                        callback.localNotificationClick();
                    }
                } else if (id == R.id.yiba_noti_lin4) {//关闭通知栏
                    collapseStatusBar();
                    if (LocalNotification.this.callback == null) {
                        Intent intent1 = new Intent(context, YiBaActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }else {
                        callback.localNotificationClick();
                    }
                } else if (id == R.id.yiba_close_lin) {//关闭通知栏
                    // The close area behaves like yiba_noti_lin4: it collapses the panel, then
                    // opens YiBaActivity or calls the callback.
                    collapseStatusBar();
                    if (LocalNotification.this.callback == null) {
                        Intent intent1 = new Intent(context, YiBaActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);
                    }else {
                        callback.localNotificationClick();
                    }
                }
            }
        }
    }


    @Override
    public void wifiSwitchState(int state) {
        // Caches the Wi-Fi state read from ServiceUtil, then redraws through updateView.
        isWifiEnable = ServiceUtil.getInstance().isWifiEnable(mContext);
        updateView();
    }

    // Collapses the status bar panel through the hidden StatusBarManager API
    private void collapseStatusBar() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        try {
            Object statusBarManager = mContext.getSystemService("statusbar");
            Class<?> statusBarManagerClass = null;
            statusBarManagerClass = Class.forName("android.app.StatusBarManager");
            Method collapsePanels = null;
            if (statusBarManager != null) {
                // API 16 and below name the method collapse; later versions use collapsePanels.
                if (currentApiVersion <= 16) {
                    collapsePanels = statusBarManagerClass.getMethod("collapse");
                } else {
                    collapsePanels = statusBarManagerClass.getMethod("collapsePanels");
                }
                collapsePanels.setAccessible(true);
                // Any reflection or invoke failure is caught and printed, so the tap handling that
                // follows still runs.
                collapsePanels.invoke(statusBarManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
