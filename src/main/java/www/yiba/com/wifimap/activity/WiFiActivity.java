/*
 * Main WiFi screen, built on `WifiAdActivity`. It registers three dialog-ad factories with
 * `AdViewManagerCustom` and gives the base class the detect fragment and its tab title. It also
 * receives WiFi events as an `IWiFiEventCallback` and forwards them to analytics. Location
 * tracking starts on every resume and stops in `onDestroy`. A result for request 11 turns WiFi
 * back on and asks the layout to refresh over `RxBus`.
 */
package www.yiba.com.wifimap.activity;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.facebook.ads.internal.bridge.gms.AdvertisingId;
import com.braterix.ad.R;
import com.braterix.ad.manager.WifiAdActivity;
import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.detect.fragment.WifiDetectFragment;
import com.braterix.wifi.sdk.lib.ad.DialogAdListener;
import com.braterix.wifi.sdk.lib.manager.AdViewManagerCustom;
import com.braterix.wifi.sdk.lib.manager.IWiFiEventCallback;
import com.braterix.wifi.sdk.lib.util.RxBus;
import com.braterix.wifi.sdk.lib.util.WifiManagerUtil;

import www.yiba.com.wifimap.ads.FullscreenNativeAdFragment;
import www.yiba.com.wifimap.ads.GiftboxNativeAdFragment;
import www.yiba.com.wifimap.ads.NativeAdFragment;
import www.yiba.com.wifimap.settings.SettingManagerActivity;
import www.yiba.com.wifimap.util.LocationTracker;

public class WiFiActivity extends WifiAdActivity implements IWiFiEventCallback {

    /**
     * Each listener calls its fragment's `newInstance` with its own placement ID whenever the
     * manager asks for an ad view: connect-success, gift box and detect dialog.
     */
    private void registerDialogAds() {
        //chengong
        AdViewManagerCustom.setConnectOkAd(getApplicationContext(), new DialogAdListener() {
            @Override
            public Fragment getAdView() {
                return FullscreenNativeAdFragment.newInstance("YOUR_FB_CONNECT_OK_PLACEMENT_ID");
            }
        });

        //giftbox
        AdViewManagerCustom.setGiftBoxAd(getApplicationContext(), new DialogAdListener() {
            @Override
            public Fragment getAdView() {
                return GiftboxNativeAdFragment.newInstance("YOUR_FB_GIFT_BOX_PLACEMENT_ID");
            }
        });

        //detect dialog
        AdViewManagerCustom.setDetectDialogAd(getApplicationContext(), new DialogAdListener() {
            @Override
            public Fragment getAdView() {
                return NativeAdFragment.newInstance("YOUR_FB_DETECT_DIALOG_PLACEMENT_ID");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("yc_", "--->onActivityResult");

        // Only request code 11 is handled; other results just reach the superclass.
        switch (requestCode) {
            case 11:
                WifiManagerUtil.openWifi(WiFiActivity.this);
                WifiManager systemService = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                boolean wifiApEnabled = WifiManagerUtil.isWifiApEnabled(systemService);
                // The `update_layout` event is posted only when the hotspot is off and the
                // activity is not finishing, so a closing screen is not asked to redraw.
                if (!wifiApEnabled && !isFinishing()) {
                    RxBus.get().post("update_layout", true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before YiBaActivity builds its tabs in onCreate, so the detect tab comes first.
        setWiFiEventCallback(this);
        super.onCreate(savedInstanceState);
        // Registered after `super.onCreate`, so the factories are in place once the base screen
        // exists.
        registerDialogAds();
        ((ImageView) findViewById(R.id.yiba_right_more_image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SettingManagerActivity.class));
            }
        });

        // The advertising-ID lookup runs on its own thread so it stays off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingId advertisingIdInfoDirectly = AdvertisingId.getAdvertisingIdInfoDirectly(getApplicationContext());
                Log.e("AAID", "--->" + advertisingIdInfoDirectly.getId());
            }
        }).start();

    }

    @Override
    public Fragment createSpeedTestFragment() {
        // Supplies the fragment for the tab whose title comes from `getSpeedFragmentTabName`, with
        // an empty string argument.
        return WifiDetectFragment.newInstance("");
    }

    @Override
    public String getSpeedFragmentTabName() {
        return getString(R.string.yiba_detect);
    }

    @Override
    public void onReport(int type) {
        // The event name is the prefix plus the raw type, so type 3 is logged as `wifi_event_3`.
        YibaAnalysis.getInstance().event(getApplicationContext(), "wifi_event_" + type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocationTracker.getInstance().stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, while the only stop is in `onDestroy`, so tracking continues
        // while the screen is in the background.
        LocationTracker.getInstance().start(this);
    }
}
