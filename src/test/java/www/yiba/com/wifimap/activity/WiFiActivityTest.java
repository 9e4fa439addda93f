/*
 * Checks the main WiFi screen: the pager built from the SDK, the location it stores, the settings
 * it opens, and its answer to request code 11. The tests also cover the app's settings screen and
 * the screens its entries lead to. Each test builds the activity with Robolectric and then reads
 * started intents through the shadow activity. nextScreen filters those intents down to named
 * components.
 */
package www.yiba.com.wifimap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import androidx.viewpager.widget.ViewPager;

import com.braterix.sharewe.lite.activity.R;
import com.braterix.wifi.detect.fragment.WifiDetectFragment;
import com.braterix.wifi.sdk.lib.activity.SettingActivity;
import com.braterix.wifi.sdk.lib.activity.ShareManagerActivity;
import com.braterix.wifi.sdk.lib.adapter.MyFragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import www.yiba.com.wifimap.HostDevice;
import www.yiba.com.wifimap.settings.PrivacyActivity;
import www.yiba.com.wifimap.settings.SettingManagerActivity;
import www.yiba.com.wifimap.util.Prefs;

/** The main WiFi screen: the SDK's screen with the detect tab, the app's settings and location. */
@RunWith(RobolectricTestRunner.class)
public class WiFiActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the class name of the first started intent that names a component, or null when none
     * is left.
     */
    private String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) { // the system's permission question
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void detectTabFirstMoreOpensSettingsAndLocationIsTaken() throws Exception {
        // Loads the default host-device description, which supplies the network state and location
        // the screen reads.
        HostDevice.apply(app, HostDevice.read(HostDevice.DEFAULT_FILE));
        // The permissions are granted before setup so that the activity can read the location
        // while it is being created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WiFiActivity activity = Robolectric.buildActivity(WiFiActivity.class).setup().get();

        MyFragmentPagerAdapter pages = (MyFragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        // The pager has two pages, and the detect fragment comes first with its own title.
        assertEquals(2, pages.getCount());
        assertTrue(pages.getItem(0) instanceof WifiDetectFragment);
        assertEquals(app.getString(R.string.yiba_detect), pages.getPageTitle(0));
        // A non-empty stored latitude shows that the activity read the location and saved it.
        assertFalse(((String) Prefs.get(app, "sp_lat", "")).isEmpty());

        // Earlier starts, including the permission question, are cleared so that only the click's
        // screen is seen.
        shadowOf(app).clearNextStartedActivities();
        activity.findViewById(R.id.yiba_right_more_image).performClick();
        assertEquals(SettingManagerActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void backFromRequest11SwitchesWifiOn() {
        HostDevice.setWifi(app, false, new ArrayList<ScanResult>());
        WiFiActivity activity = Robolectric.buildActivity(WiFiActivity.class).setup().get();
        // Request code 11 switches WiFi on even when the result is RESULT_CANCELED with no data.
        shadowOf(activity).callOnActivityResult(11, Activity.RESULT_CANCELED, null);
        assertTrue(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
    }

    @Test
    public void settingsOpenSdkSettingsSharedWifiAndPrivacyTexts() {
        SettingManagerActivity settings = Robolectric.buildActivity(SettingManagerActivity.class).setup().get();
        int[] entries = {R.id.setting_wifi_setting, R.id.setting_share_manager, R.id.setting_privacy_policy, R.id.setting_user_items};
        // Parallel to entries: the two privacy entries both open PrivacyActivity and differ only
        // in their extra.
        Class<?>[] screens = {SettingActivity.class, ShareManagerActivity.class, PrivacyActivity.class, PrivacyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            settings.findViewById(entries[i]).performClick();
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            if (i >= 2) {
                // For i = 2 the extra is 1 (privacy policy), and for i = 3 it is 2 (user terms),
                // the same values the welcome screen's links send.
                assertEquals(i - 1, next.getIntExtra("which_privacy", 0));
            }
        }
    }
}
