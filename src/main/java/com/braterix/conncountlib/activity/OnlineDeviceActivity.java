/*
 * Lists the devices on the current Wi-Fi. onCreate builds the list view, registers this activity
 * with the shared WIFIConnectCountUtil and starts a scan keyed by the current BSSID. Each scan
 * callback passes the whole current list to show, which puts this device first, drops its
 * duplicate by IP, and posts the rows, the count and the progress state to the UI thread. The
 * listener is removed in onDestroy.
 */
package com.braterix.conncountlib.activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braterix.conncountlib.R;
import com.braterix.conncountlib.adapter.DeviceAdapter;
import com.braterix.conncountlib.utils.VendorFileManger;
import com.braterix.conncountlib.utils.WIFIConnectCountUtil;
import com.braterix.conncountlib.utils.WIFIConnectCountUtil.DeviceInfo;
import com.braterix.wifi.detect.utils.ConnUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The devices online on the current Wi-Fi: the last scan of this network at once, then a new scan,
 * with this device first and the count above the list. Started by class name from the current
 * Wi-Fi's menu.
 */
public class OnlineDeviceActivity extends Activity implements WIFIConnectCountUtil.IWifiConnectCountListener {
    private TextView numberTV;
    private ProgressBar progressBar;
    private DeviceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_device);
        numberTV = findViewById(R.id.online_device_number);
        progressBar = findViewById(R.id.pb_device);
        findViewById(R.id.yiba_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView listView = findViewById(R.id.online_device_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DeviceAdapter(this);
        listView.setAdapter(adapter);

        // The vendor file is checked before the scan, so vendor names can be attached to the
        // devices it finds.
        VendorFileManger.getInstance().checkFileExist(this);
        // Init and listener registration come before startScanDeviceList, so the start callback,
        // which carries the cached list, already reaches this activity.
        WIFIConnectCountUtil.getInstance().init(this);
        WIFIConnectCountUtil.getInstance().addListener(this);
        // The same key as the detect tab's scan, so both share the cached list.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WIFIConnectCountUtil.getInstance().startScanDeviceList(this, wifiManager.getConnectionInfo().getBSSID());
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops later scan callbacks from reaching this finished activity.
        WIFIConnectCountUtil.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * This device first, then the others found.
     */
    private void show(final List<DeviceInfo> devices, final boolean completed) {
        // A new list is built on each call, so a later change to the util's list does not alter
        // rows after they are posted.
        final List<DeviceInfo> rows = new ArrayList<>();
        DeviceInfo myDevice = ConnUtil.getInstance().getMyDevice(this);
        if (myDevice != null) {
            rows.add(myDevice);
        }
        for (DeviceInfo device : devices) {
            // Matching is by IP address. When this device is unknown, every scanned device is
            // listed.
            if (myDevice == null || !TextUtils.equals(device.ipAddress, myDevice.ipAddress)) {
                rows.add(device);
            }
        }
        // The callbacks may come from a scan thread. runOnUiThread runs the block at once on the
        // main thread and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A result that arrives after finish() is dropped and no views are touched.
                if (isFinishing()) {
                    return;
                }
                adapter.setData(rows);
                numberTV.setText(String.valueOf(rows.size()));
                // The spinner stays visible through the start and item callbacks and hides only on
                // completion.
                progressBar.setVisibility(completed ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onLoadWifiConnectCountStart(String aSSID, CopyOnWriteArrayList<DeviceInfo> aDeviceList) {
        show(aDeviceList, false);
    }

    @Override
    public void onLoadWifiConnectCountItem(String aSSID, DeviceInfo aDeviceInfo, CopyOnWriteArrayList<DeviceInfo> aDeviceList) {
        show(aDeviceList, false);
    }

    @Override
    public void onLoadWifiConnectCountCompleted(String aSSID, CopyOnWriteArrayList<DeviceInfo> aDeviceList) {
        show(aDeviceList, true);
    }
}
