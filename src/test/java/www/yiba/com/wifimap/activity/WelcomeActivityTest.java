/*
 * Drives the launcher activity through its first-launch and later-launch paths. A local server
 * started before each test receives the analytics events the activity sends. Its address is
 * published through the ServerBase system property, and tearDown clears that property again. On a
 * first launch the user ticks the agreement and taps start. Depending on the permission and
 * location state set beforehand, the activity then opens the guide or the location screen. A
 * stored preference skips all of that and goes straight to the WiFi list.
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
import android.widget.TextView;

import com.braterix.sharewe.lite.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;
import www.yiba.com.analytics.http.ServerBase;
import www.yiba.com.wifimap.HostDevice;
import www.yiba.com.wifimap.settings.PrivacyActivity;
import www.yiba.com.wifimap.util.Prefs;

/** The launcher: privacy agreement, then the guide or the location screen; later launches go to the list. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recreated for every test in setUp and stopped in tearDown.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick any free port, and getBase() reports the address that
        // results.
        server = new LocalServer(0).start();
        System.setProperty(ServerBase.PROPERTY, server.getBase());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared after each test so later tests do not send events to a stopped server.
        System.clearProperty(ServerBase.PROPERTY);
    }

    /** Started the way Android starts the app: the manifest's launch intent. */
    private WelcomeActivity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        // Intents left over from earlier activities are drained, so nextScreen sees only what this
        // launch starts.
        shadowOf(app).clearNextStartedActivities();
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /** The next screen the activity opened (the system's permission question aside), or null. */
    private Intent nextScreen(Activity activity) {
        // Each call takes the next intent from the queue, so the intents it skips are consumed and
        // cannot be returned by a later call.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Sets the permission and location state before launching, because the activity reads them
     * when start is tapped, not at creation.
     */
    private Intent agreeAndStart(boolean permission, boolean locationOn) throws Exception {
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        HostDevice.setLocation(app, locationOn, null);
        WelcomeActivity welcome = launch();
        // A single click ticks the agreement; the withoutAgreement test shows that a second click
        // unticks it.
        welcome.findViewById(R.id.agree_image).performClick();
        welcome.findViewById(R.id.yiba_launcher_btn).performClick();
        assertTrue(welcome.isFinishing());
        return nextScreen(welcome);
    }

    @Test
    public void withoutAgreementOnlyTheTipShows() throws Exception {
        WelcomeActivity welcome = launch();
        // A first launch asks for the location permission straight away, before any agreement.
        assertNotNull(shadowOf(welcome).getLastRequestedPermission());
        welcome.findViewById(R.id.agree_image).performClick();
        welcome.findViewById(R.id.agree_image).performClick(); // ticked, then unticked again
        welcome.findViewById(R.id.yiba_launcher_btn).performClick();

        // Tapping start without the agreement only shows the privacy toast.
        assertEquals(app.getString(R.string.privacy_tip), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(welcome));
        assertFalse(welcome.isFinishing());
    }

    @Test
    public void agreedGoesToTheGuideWithPermissionAndLocation() throws Exception {
        assertEquals(GuideActivity.class.getName(), agreeAndStart(true, true).getComponent().getClassName());
    }

    @Test
    public void agreedWithoutPermissionOrLocationGoesToTheLocationScreen() throws Exception {
        // The two cases are a denied permission with location on, and a granted permission with
        // location off; both land on the same screen.
        for (Intent next : new Intent[]{agreeAndStart(false, true), agreeAndStart(true, false)}) {
            assertEquals(NoLocationPermissionActivity.class.getName(), next.getComponent().getClassName());
            // Defaulting to 0 makes a missing extra fail the check rather than pass it by chance.
            assertEquals(1, next.getIntExtra("entrance", 0));
        }
    }

    @Test
    public void laterLaunchGoesStraightToTheWifiList() throws Exception {
        // A stored false for this key marks that the app has been started before.
        Prefs.put(app, "sp_first_start_app", false);
        WelcomeActivity welcome = launch();
        assertEquals(WiFiActivity.class.getName(), nextScreen(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // Later launches never ask for the permission.
        assertNull(shadowOf(welcome).getLastRequestedPermission());
    }

    @Test
    public void launchIsReportedByNetworkType() throws Exception {
        // Joining a WiFi network makes the launch event carry the WiFi network type.
        HostDevice.connectTo(app, "Cafe-Guest", "a4:2b:b0:10:20:31", -45);
        launch();
        // Events reach the server asynchronously, so the server is polled every 50 ms for up to 10
        // seconds. Only the WiFi event is waited for; the plain launch event is then expected to
        // be there as well.
        long end = System.currentTimeMillis() + 10000;
        while (!server.eventNames().contains("启动APP_WiFi") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(server.eventNames().contains("启动APP"));
        assertTrue(server.eventNames().contains("启动APP_WiFi"));
    }

    @Test
    public void privacyLinksShowThePolicyAndTheAgreement() throws Exception {
        WelcomeActivity welcome = launch();
        int[] links = {R.id.skip_privacy, R.id.skip_privacy2};
        // Parallel arrays: link i opens text i and carries which_privacy i + 1, so the first link
        // sends 1 and the second sends 2.
        int[] texts = {R.string.privacy_policy_text, R.string.user_items_text};
        for (int i = 0; i < 2; i++) {
            welcome.findViewById(links[i]).performClick();
            Intent intent = nextScreen(welcome);
            assertEquals(i + 1, intent.getIntExtra("which_privacy", 0));
            // The privacy screen is built from the very intent the link produced, so the extra it
            // receives is the one checked above.
            PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
            assertEquals(app.getString(texts[i]), ((TextView) privacy.findViewById(R.id.privacy_text)).getText().toString());
            // The link names the screen it opens.
            assertEquals(((TextView) welcome.findViewById(links[i])).getText().toString(), privacy.getTitle().toString());
        }
        assertFalse(welcome.isFinishing());
    }
}
