/*
 * Covers the location screen's paths: the permission request, the location switch in settings, and
 * where the screen goes after each. Each test prepares the host device's location state and
 * permissions before opening the activity. The test then taps the turn-on button and either
 * answers the permission request through the shadow activity or cycles the activity's lifecycle.
 * Finally it checks which screen was started and whether the activity is finishing. The "entrance"
 * extra decides the exit: 1 goes on to GuideActivity, while 2 only finishes.
 */
package www.yiba.com.wifimap.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.braterix.sharewe.lite.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import www.yiba.com.wifimap.HostDevice;

/** Location access: the permission or the location switch, then on to the guide (or back to the list). */
@RunWith(RobolectricTestRunner.class)
public class NoLocationPermissionActivityTest {

    /**
     * Both location permissions, granted together when a test needs only the location switch to be
     * missing.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through create, start, resume and visible, so the tip text is
     * already bound when this returns.
     */
    private ActivityController<NoLocationPermissionActivity> open(int entrance) {
        Intent intent = new Intent(app, NoLocationPermissionActivity.class).putExtra("entrance", entrance);
        return Robolectric.buildActivity(NoLocationPermissionActivity.class, intent).setup();
    }

    /**
     * Completes the most recent permission request as if the user answered it, so the activity
     * runs its normal result path.
     */
    private void answer(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Requesting permissions records a started intent on the application, which is cleared so
        // that only screens the activity opens afterwards are seen.
        shadowOf(app).clearNextStartedActivities(); // the system's permission question
        if (allow) {
            // Granting on the shadow application as well keeps later permission checks consistent
            // with the answer passed below.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        int result = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The results array has two entries, one for each permission in LOCATION, so this assumes
        // the activity asks for exactly those two.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
    }

    private String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.no_location_tip)).getText().toString();
    }

    @Test
    public void grantingThePermissionGoesOnToTheGuide() {
        // Location is on here, so the only thing missing is the permission and the permission tip
        // is the one shown.
        HostDevice.setLocation(app, true, null);
        NoLocationPermissionActivity activity = open(1).get();
        assertEquals(app.getString(R.string.tip_no_location_permission), tip(activity));

        activity.findViewById(R.id.no_location_turn_on).performClick();
        answer(activity, true);
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionIsAskedForOnTheAppsSystemPage() {
        HostDevice.setLocation(app, true, null);
        NoLocationPermissionActivity activity = open(1).get();
        activity.findViewById(R.id.no_location_turn_on).performClick();
        answer(activity, false);
        // A refusal starts nothing and leaves the screen open.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After a refusal, the same button opens the app's own system settings page instead of
        // asking again.
        activity.findViewById(R.id.no_location_turn_on).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The data URI is "package:" followed by the package name, which points the settings page
        // at this app.
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void locationSwitchedOnInSettingsGoesOnWhenBack() {
        shadowOf(app).grantPermissions(LOCATION);
        // The permission is granted but the location service is off, so the screen shows the
        // location-service tip instead.
        HostDevice.setLocation(app, false, null);
        ActivityController<NoLocationPermissionActivity> controller = open(1);
        NoLocationPermissionActivity activity = controller.get();
        assertEquals(app.getString(R.string.tip_no_location_service), tip(activity));

        activity.findViewById(R.id.no_location_turn_on).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        HostDevice.setLocation(app, true, null);
        // Coming back from settings runs pause, stop, restart and resume; the activity re-checks
        // location on resume and moves on once it finds it on.
        controller.pause().stop().restart().resume();
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openedFromTheWifiListByItsActionReturnsThere() {
        HostDevice.setLocation(app, true, null);
        // An implicit intent with entrance 2 shows that the manifest's action resolves to this
        // activity under the default category.
        Intent intent = new Intent("com.braterix.no.location.permission.Action").putExtra("entrance", 2);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(NoLocationPermissionActivity.class.getName(), info.activityInfo.name);
        NoLocationPermissionActivity activity = Robolectric.buildActivity(NoLocationPermissionActivity.class, intent).setup().get();

        activity.findViewById(R.id.no_location_turn_on).performClick();
        answer(activity, true);
        assertTrue(activity.isFinishing());
        // From entrance 2 the activity finishes without starting any screen, so control returns to
        // whatever opened it.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
