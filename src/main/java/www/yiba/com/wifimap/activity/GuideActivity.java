/*
 * Registers for scan-result broadcasts, starts a scan, and shows the cached results at once. The
 * three text views are then refreshed each time new results arrive. Both buttons go through
 * enterWiFiList, which writes the flag before opening the list and finishing. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package www.yiba.com.wifimap.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.braterix.sharewe.lite.activity.R;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import www.yiba.com.wifimap.util.Prefs;

/**
 * First-run guide: searches the WiFi around and shows what is available, then leads on to the
 * WiFi list. Leaving it stores sp_first_start_app false, so later launches skip the welcome.
 */
public class GuideActivity extends BaseActivity {
    private TextView titleView;
    private TextView countView;
    private TextView namesView;
    private WifiManager wifiManager;

    /**
     * Each scan-results broadcast redraws the views from getScanResults; the intent's extras are
     * not read.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNearbyWifi();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // Hiding works through getSupportActionBar, which exists because BaseActivity is an
            // AppCompatActivity.
            supportActionBar.hide();
        }
        setContentView(R.layout.activity_guide);
        titleView = findViewById(R.id.guide_title);
        countView = findViewById(R.id.guide_wifi_count);
        namesView = findViewById(R.id.guide_wifi_names);
        // One listener serves both skip and go, so both paths store the flag the same way.
        View.OnClickListener enterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterWiFiList();
            }
        };
        findViewById(R.id.guide_skip).setOnClickListener(enterListener);
        findViewById(R.id.guide_go).setOnClickListener(enterListener);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Registered before startScan so that a result arriving quickly is not missed.
        registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
        // Draws results already cached from an earlier scan without waiting. With none cached, the
        // search text shows until the broadcast comes.
        showNearbyWifi();
    }

    /**
     * Shows the networks of the last scan, one name each (a network seen by several access points
     * counts once), or the no-data text.
     */
    private void showNearbyWifi() {
        List<ScanResult> results = wifiManager.getScanResults();
        // The LinkedHashSet drops repeated SSIDs but keeps scan order. For example, results A, B,
        // A show 2 names: A, then B.
        Set<String> names = new LinkedHashSet<>();
        if (results != null) {
            for (ScanResult result : results) {
                // Results with an empty SSID, such as hidden networks, are skipped.
                if (!TextUtils.isEmpty(result.SSID)) {
                    names.add(result.SSID);
                }
            }
        }
        if (names.isEmpty()) {
            titleView.setText(R.string.yiba_guide_search_wifi);
            countView.setText(R.string.yiba_guide_nodata);
            namesView.setText("");
        } else {
            titleView.setText(R.string.yiba_guide_available_wifi);
            // The count is the number of distinct names, not of access points.
            countView.setText(getString(R.string.yiba_guide_available_wifi_1km) + ": " + names.size());
            namesView.setText(TextUtils.join("\n", names));
        }
    }

    private void enterWiFiList() {
        Prefs.put(getApplicationContext(), "sp_first_start_app", false);
        startActivity(new Intent(this, WiFiActivity.class));
        // Finishing removes the guide from the back stack, so Back from the list does not return
        // here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(scanReceiver);
    }
}
