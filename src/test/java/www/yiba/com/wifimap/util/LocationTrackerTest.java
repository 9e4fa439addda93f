/*
 * Checks LocationTracker's path without Play services: a fix set on the host device is converted
 * with GpsCorrect and stored in Prefs, and posted once on both the RxBus and the map's EventBus
 * under the key currentlocation. Both subscriptions are made before start, and the checks follow
 * start with no waiting, so the fix must be stored and posted within the start call.
 */
package www.yiba.com.wifimap.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;

import com.braterix.wifi.sdk.lib.util.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import www.yiba.com.wifimap.HostDevice;
import www.yiba.com.wifimap.map.utils.GpsCorrect;
import www.yiba.com.wifimap.stats.EventBus;

/** Without Play services the tracker's LocationManager path gives the fix, stored and posted on every bus. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    @Test
    public void hostFixIsStoredAndReachesEveryBus() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HostDevice.setLocation(app, true, HostDevice.fix(22.5431, 114.0579, 30));
        final List<Object> onRxBus = new ArrayList<>();
        final List<Object> onMapBus = new ArrayList<>();
        // Each subscriber only collects what it receives, so the list sizes below count the posts
        // on each bus.
        RxBus.get().register("currentlocation", Location.class).subscribe(new io.reactivex.functions.Consumer<Object>() {
            @Override
            public void accept(Object value) {
                onRxBus.add(value);
            }
        });
        EventBus.getInstance().register("currentlocation", Location.class).subscribe(new Action1<Location>() {
            @Override
            public void call(Location value) {
                onMapBus.add(value);
            }
        });

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationTracker.getInstance().start(activity);

        // The expected stored position is computed with the same GpsCorrect.transform, so the
        // check holds whatever shift it applies to this fix.
        double[] converted = new double[2];
        GpsCorrect.transform(22.5431, 114.0579, converted);
        // Prefs hold the converted coordinate as a float's string form, so the expected value is
        // narrowed to float before it becomes text.
        assertEquals((float) converted[0] + "", Prefs.get(app, "sp_lat", ""));
        assertEquals((float) converted[1] + "", Prefs.get(app, "sp_lng", ""));
        // Exactly one post per bus: the fix reached each bus once and no bus twice.
        assertEquals(1, onRxBus.size());
        assertEquals(1, onMapBus.size());
        // The raw fix is posted; the map converts it once.
        assertEquals(22.5431, ((Location) onMapBus.get(0)).getLatitude(), 1e-9);
    }
}
