/*
 * Shows one of four panels (scanned WiFi list, WiFi-off prompt, location prompt, loading) from the
 * WiFi radio state, the location permission and how many networks the host reports. A
 * WifiSwitchPresenter built with this object as its callback reports radio changes to
 * wifiSwitchState, which re-runs manangerWifiLayout. An "update_layout" RxBus stream can force the
 * loading panel at any time. While the list is empty, a Handler posts a 10 second fallback from
 * loading to the location panel, and each other show method except loading cancels it. onDestroy
 * must be called to stop the switch presenter, leave the bus and drop pending callbacks.
 */
package com.braterix.wifi.sdk.lib.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.util.DensityUtils;
import com.braterix.wifi.sdk.lib.util.PermissionUtil;
import com.braterix.wifi.sdk.lib.util.RxBus;
import com.braterix.wifi.sdk.lib.util.WifiManagerUtil;

import io.reactivex.processors.FlowableProcessor;
import io.reactivex.functions.Consumer;

import java.util.List;

public class WifiLayoutPresenter implements WifiSwitchInterface {
    private RelativeLayout yiba_wififragment_wifi_rel; //wifi扫描列表界面
    private LinearLayout yiba_wifi_no_open_rel; //wifi没打开提示界面
    private LinearLayout yiba_location_rel; //位置服务没有开提示界面
    Activity activity;
    private Context context;
    private final LinearLayout yiba_loading_rel; //正在加载界面
    private final RelativeLayout yiba_no_wifi_rel; //无法连接网络提示
    private final RelativeLayout yiba_has_wifi_rel; //可连接网络提示
    private final TextView yiba_no_wifi_tv;
    private WifiLayoutInterface wifiLayout_interface;
    private WifiSwitchPresenter wifiSwitch_presenter;
    private FlowableProcessor updateLayout;
    /**
     * Static, so it is shared by all instances; this class sets it to true and never clears it.
     */
    public static boolean hotPointLoading = false;
    /**
     * Makes sure the no-location-permission activity is launched at most once per presenter; later
     * attempts show the location panel instead.
     */
    private volatile boolean showGotoLocationActivit;

    public WifiLayoutPresenter(Activity activity, View parentView,
                               final WifiLayoutInterface wifiLayout_interface) {
        this.activity = activity;
        this.wifiLayout_interface = wifiLayout_interface;
        // Listeners use the application context, which is why the settings intent below needs
        // FLAG_ACTIVITY_NEW_TASK.
        this.context = parentView.getContext().getApplicationContext();
        yiba_wififragment_wifi_rel = parentView.findViewById(R
                .id.yiba_wififragment_wifi_rel);
        yiba_wifi_no_open_rel = parentView.findViewById(R.id
                .yiba_wifi_no_open_rel);
        yiba_location_rel = parentView.findViewById(R.id.yiba_location_rel);

        yiba_loading_rel = parentView.findViewById(R.id.yiba_loading_rel);

        yiba_no_wifi_rel = parentView.findViewById(R.id.yiba_wifi_noanywifi_rel);
        yiba_no_wifi_tv = parentView.findViewById(R.id.yiba_wifi_noanywifi_tv);

        TextView yiba_wifi_request_free_wifi_tv = parentView.findViewById(R.id
                .yiba_wifi_request_free_wifi_tv);
        yiba_wifi_request_free_wifi_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wifiLayout_interface != null) {
                    wifiLayout_interface.requestFreeWifi();

                    YibaAnalysis.getInstance().event(context.getApplicationContext(), "点击获取更多");
                }
            }
        });
        //有可连接的wifi
        yiba_has_wifi_rel = parentView.findViewById(R.id.yiba_wifi_haswifi_rel);
        //开启wifi
        TextView yiba_openWifi_tv = parentView.findViewById(R.id.yiba_openWifi_tv);
        yiba_openWifi_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button both opens and closes WiFi, depending on the current radio
                // state.
                if (!WifiManagerUtil.isWifiEnable(context)) {
                    WifiManagerUtil.openWifi(activity);
                }else{
                    WifiManagerUtil.closeWifi(context);
                }
            }
        });
        //开启位置服务
        TextView yiba_openLocation_tv = parentView.findViewById(R.id
                .yiba_openLocation_tv);
        yiba_openLocation_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's system details page, where the user can grant the location
                // permission.
                Uri packageURI = Uri.parse("package:" + DensityUtils.getAppPackageName(context));
                Intent intent = new Intent(Settings
                        .ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        wifiSwitch_presenter = new WifiSwitchPresenter(context, this);
        updateLayout = RxBus.get().register("update_layout", List.class);
        // The work is delivered on the main thread because the handler touches views; each item is
        // treated as a Boolean, and false does nothing.
        updateLayout
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean loading) {
                        Log.e("yc_", "--->update_layout");
                        if (loading == true) {
                            hotPointLoading = true;
                            showLoadingLayout();
                        }
                    }
                });

    }

    /**
     * Created while the field initialisers run, so it binds to the Looper of the constructing
     * thread, which must have one.
     */
    private Handler handler = new Handler();

    private void releaseHandler() {
        if (handler != null) {
            // Passing null removes every pending runnable, including all queued 10 second
            // fallbacks.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showWifiNoOpenLayout() {
        yiba_wifi_no_open_rel.setVisibility(View.VISIBLE);
        yiba_wififragment_wifi_rel.setVisibility(View.GONE);
        yiba_location_rel.setVisibility(View.GONE);
        yiba_loading_rel.setVisibility(View.GONE);
        releaseHandler();
    }

    /**
     * It does not release the handler, so a fallback that is already pending still fires.
     */
    private void showLoadingLayout() {
        yiba_loading_rel.setVisibility(View.VISIBLE);
        yiba_wififragment_wifi_rel.setVisibility(View.GONE);
        yiba_wifi_no_open_rel.setVisibility(View.GONE);
        yiba_location_rel.setVisibility(View.GONE);
    }

    private void showNoWiFiOrLocationLayout() {
        yiba_location_rel.setVisibility(View.VISIBLE);
        yiba_wififragment_wifi_rel.setVisibility(View.GONE);
        yiba_wifi_no_open_rel.setVisibility(View.GONE);
        yiba_loading_rel.setVisibility(View.GONE);
        releaseHandler();
    }

    private void showWifiListLayout() {
        if (wifiLayout_interface == null) {
            return;
        }
        // With no networks yet, loading is shown and the location panel follows after 10 s unless
        // a later call cancels it; each such call posts one more runnable. If the location panel
        // is already visible, it stays.
        if (wifiLayout_interface.getAllWifiListSize() == 0) {
            if (yiba_location_rel.getVisibility() != View.VISIBLE) {
                showLoadingLayout();
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNoWiFiOrLocationLayout();
                        }
                    }, 10 * 1000);
                }
            }
            return;
        }
        yiba_wififragment_wifi_rel.setVisibility(View.VISIBLE);
        yiba_wifi_no_open_rel.setVisibility(View.GONE);
        yiba_location_rel.setVisibility(View.GONE);
        yiba_loading_rel.setVisibility(View.GONE);
        releaseHandler();
    }

    public void manangerWifiLayout() {
        if (WifiManagerUtil.isWifiEnable(context)) {
            // Both the app's target SDK and the device must be at Android 6.0 or above for the
            // runtime check to apply; for example, a target of 22 on an API 30 device goes
            // straight to the list.
            if (DensityUtils.targetVersion(context) >= Build.VERSION_CODES.M && Build
                    .VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionUtil.hasLocationPermission(context)) {
                    int fine = ContextCompat.checkSelfPermission(context, Manifest.permission
                            .ACCESS_FINE_LOCATION);
                    int coarse = ContextCompat.checkSelfPermission(context, Manifest.permission
                            .ACCESS_COARSE_LOCATION);
                    // Either fine or coarse location is enough to show the list.
                    if (fine == PackageManager.PERMISSION_GRANTED || coarse == PackageManager
                            .PERMISSION_GRANTED) {
                        showWifiListLayout();
                    } else {
                        startLocationActivity();
                    }
                } else {
                    startLocationActivity();
                }
            } else {
                showWifiListLayout();
            }
            return;
        }
        showWifiNoOpenLayout();
    }

    private void startLocationActivity() {
        if (showGotoLocationActivit) {
            showNoWiFiOrLocationLayout();
            return;
        }
        // The flag is set before the finishing check, so a launch skipped for a finishing activity
        // is not retried.
        showGotoLocationActivit = true;
        Intent intent = new Intent("com.braterix.no.location.permission.Action");
        intent.putExtra("entrance", 2);
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void wifiSwitchState(int wifiSwitchState) {
        // ENABLING and UNKNOWN states are ignored.
        if (wifiSwitchState == WIFI_STATE_ENABLED) {
            manangerWifiLayout();
        } else if (wifiSwitchState == WIFI_STATE_DISABLING || wifiSwitchState == WIFI_STATE_DISABLED) {
            //清除之前的数据
            updateHeaderState();
            // Runs after the header reset so the panels reflect the new radio state.
            manangerWifiLayout();
        }
    }

    /**
     * 更新连接NetWorkInfo
     */
    private void updateHeaderState() {
        yiba_no_wifi_rel.setVisibility(View.VISIBLE);
        yiba_has_wifi_rel.setVisibility(View.GONE);

        String connectResult = context.getString(R.string.yiba_wifi_item_noconnect_mes);
        // Fills the message's format argument with a count of 0.
        yiba_no_wifi_tv.setText(String.format(connectResult, 0));
    }

    /**
     * Stops the switch presenter, leaves the bus and drops any pending fallback. Safe to call twice
     * because of the null check.
     */
    public void onDestroy() {
        if (wifiSwitch_presenter != null) {
            wifiSwitch_presenter.onDestroy();
            wifiSwitch_presenter = null;
        }
        // Passes back the same processor that register returned for this key.
        RxBus.get().unregister("update_layout", updateLayout);
        releaseHandler();
    }
}
