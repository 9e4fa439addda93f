/*
 * Two Robolectric tests build GuideActivity on a prepared host device and read its WiFi count and
 * names views. Each then clicks a button and checks that WiFiActivity starts next and that the
 * sp_first_start_app preference is now false. The first test loads the default device file and
 * grants both location permissions before setup. The second sets WiFi on with an empty scan list.
 */
package www.yiba.com.wifimap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.wifi.ScanResult;
import android.widget.TextView;

import com.braterix.sharewe.lite.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import www.yiba.com.wifimap.HostDevice;
import www.yiba.com.wifimap.util.Prefs;

/** The first-run guide shows the WiFi around and ends in the WiFi list, never to be shown again. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void showsNearbyWifiAndEndsInTheListForGood() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostDevice.apply(app, HostDevice.read(HostDevice.DEFAULT_FILE));
        // Grant these before the activity is built, because setup() runs its create, start and
        // resume steps at once.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        // The default device file should give five networks, so the text is the string resource, a
        // colon, a space and 5.
        assertEquals(app.getString(R.string.yiba_guide_available_wifi_1km) + ": 5",
                ((TextView) guide.findViewById(R.id.guide_wifi_count)).getText().toString());
        assertTrue(((TextView) guide.findViewById(R.id.guide_wifi_names)).getText().toString().contains("Cafe-Guest"));

        guide.findViewById(R.id.guide_go).performClick();
        assertEquals(WiFiActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The read defaults to true, so this passes only if false was actually stored.
        assertEquals(false, Prefs.get(app, "sp_first_start_app", true));
    }

    @Test
    public void withoutNetworksShowsNoDataAndSkipStillLeads() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty scan list makes the count view show the no-data string instead of a number.
        HostDevice.setWifi(app, true, new ArrayList<ScanResult>());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        assertEquals(app.getString(R.string.yiba_guide_nodata),
                ((TextView) guide.findViewById(R.id.guide_wifi_count)).getText().toString());
        guide.findViewById(R.id.guide_skip).performClick();
        assertEquals(WiFiActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, Prefs.get(app, "sp_first_start_app", true));
    }
}
