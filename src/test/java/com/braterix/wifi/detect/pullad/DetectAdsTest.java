/*
 * Tests the detect tab's two ad slots against an AdServer started for one position per test.
 * openDetectTab starts that server, connects the Wi-Fi through DetectHost and opens the tab.
 * pullAd then waits until position 7's ad is available and reselects the tab's page so the tab
 * adds the ad under the tag "pull_ad". The assertions follow each ad through the server's recorded
 * events and tracking calls, the intents it starts, and the static flags in PullViewManager and
 * DetectBiz, which setUp resets.
 */
package com.braterix.wifi.detect.pullad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.braterix.adlibrary.AdServer;
import com.braterix.ui.R;
import com.braterix.ui.dialog.YiBaDetectAdFragment;
import com.braterix.wifi.detect.DetectHost;
import com.braterix.wifi.detect.activity.DetectResultActivity;
import com.braterix.wifi.detect.business.DetectBiz;
import com.braterix.wifi.detect.fragment.WifiDetectFragment;
import com.braterix.wifi.detect.pullad.manager.PullViewManager;
import com.braterix.wifi.detect.view.AdShowView;
import com.braterix.wifi.sdk.lib.ad.AdViewFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

import www.yiba.com.wifimap.activity.WiFiActivity;

/** The detect tab's own ads: the pull-down gift ad (position 7) and the result page's ad dialog (position 6). */
@RunWith(RobolectricTestRunner.class)
public class DetectAdsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets this application reference
     * fresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer ads;
    private ActivityController<WiFiActivity> controller;
    private WifiDetectFragment tab;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DetectBiz.isRunning = false;
        DetectBiz.isArpSafe = true;
        WifiDetectFragment.curAnim = -1;
        // isShowingAd is static; a pulled ad left showing by an earlier test would otherwise still
        // be marked as shown here.
        PullViewManager.isShowingAd = false;
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Every test here goes through openDetectTab, so ads has been set by the time this runs.
        ads.stop();
    }

    private void openDetectTab(int position) throws Exception {
        // The ad server starts before the activity is built so it can answer the tab's first ad
        // request for the given position.
        ads = AdServer.start(app, position);
        DetectHost.connect(app, "HomeNet", "a4:2b:b0:10:00:03", false);
        controller = Robolectric.buildActivity(WiFiActivity.class).setup();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WifiDetectFragment) {
                tab = (WifiDetectFragment) fragment;
            }
        }
        // Waits the same way WifiDetectFragmentTest does, until the tab has bound its circle's
        // click listener.
        DetectHost.waitFor(() -> tab.getView().findViewById(com.braterix.wifi.detect.R.id.fl_test).hasOnClickListeners());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the detect tab with the detect-start ad and selects it again; the pulled-down ad's fragment. */
    private Fragment pullAd() throws Exception {
        openDetectTab(7);
        // The ad for position 7 has to be available before the page is reselected below.
        DetectHost.waitFor(() -> AdViewFactory.getAdFragment(app, 7) != null);
        // The tab shows its ad when it is selected.
        ViewPager pages = controller.get().findViewById(com.braterix.sharewe.lite.activity.R.id.viewpager);
        // Moving to page 1 and back to page 0 makes the tab selected again, which is when it shows
        // its ad.
        pages.setCurrentItem(1);
        pages.setCurrentItem(0);
        // The fragment is added asynchronously, so the wait also requires its view to exist.
        DetectHost.waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("pull_ad") instanceof YiBaDetectAdFragment
                && tab.getChildFragmentManager().findFragmentByTag("pull_ad").getView() != null);
        return tab.getChildFragmentManager().findFragmentByTag("pull_ad");
    }

    @Test
    public void pullDownGiftHoldsTheDetectStartAd() throws Exception {
        Fragment pulled = pullAd();
        View ad = pulled.getView();
        View container = tab.getView().findViewById(com.braterix.wifi.detect.R.id.yiba_pull_ad_container);
        // Identity check: the title found inside the container is the ad's own view, so the ad is
        // placed in the pull-down container.
        assertTrue(container.findViewById(R.id.yiba_ad_title) == ad.findViewById(R.id.yiba_ad_title));
        assertEquals("Speed Racer", text(ad, R.id.yiba_ad_title));
        assertEquals(View.VISIBLE, tab.getView().findViewById(com.braterix.wifi.detect.R.id.yiba_gift_tag_view).getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.yiba_sdk_ad_dialog_close).getVisibility());
        // The video waits on its first frame for a tap.
        VideoView video = ad.findViewById(R.id.yiba_adView_vid);
        // Robolectric never prepares a video, so the test waits for the listener and then calls
        // onPrepared itself; the ad then leaves the video paused and shows its play button.
        DetectHost.waitFor(() -> video.getVisibility() == View.VISIBLE && shadowOf(video).getOnPreparedListener() != null);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.yiba_adview_play).getVisibility());

        // Clears earlier intents so the next one read is the one started by the download button.
        shadowOf(app).clearNextStartedActivities();
        ad.findViewById(R.id.yiba_ad_down).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.racer", store.getDataString());
        // Waits for the impression and click events for position 7 and for the click tracking
        // request with the ad's id and package.
        DetectHost.waitFor(() -> ads.events().containsAll(Arrays.asList("impression@7", "click@7"))
                && ads.tracks().contains("click?ad=racer-detect&package_name=com.example.racer"));
        // The click puts the ad away.
        DetectHost.waitFor(() -> !pulled.isAdded());
    }

    @Test
    public void resultPageShowsTheDetectResultAdDialog() throws Exception {
        openDetectTab(6);
        // The result ad is requested for this run, so the test captures the result intent first
        // and only then waits for position 6's ad.
        tab.getView().findViewById(com.braterix.wifi.detect.R.id.fl_test).performClick();
        Intent[] started = new Intent[1];
        DetectHost.waitFor(() -> {
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(DetectResultActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        DetectHost.waitFor(() -> AdViewFactory.getAdFragment(app, 6) != null);
        // The screen is built only after the ad is available, so the dialog has something to show.
        FragmentActivity result = Robolectric.buildActivity(DetectResultActivity.class, started[0]).setup().get();

        DetectHost.waitFor(() -> result.getSupportFragmentManager().findFragmentByTag("ad_show_view") instanceof AdShowView);
        AdShowView dialog = (AdShowView) result.getSupportFragmentManager().findFragmentByTag("ad_show_view");
        // Requires exactly one child fragment with its view created before the dialog's contents
        // are read.
        DetectHost.waitFor(() -> dialog.getChildFragmentManager().getFragments().size() == 1
                && dialog.getChildFragmentManager().getFragments().get(0).getView() != null);
        assertTrue(dialog.getDialog().isShowing());
        // The result area moved up out of the ad's way, and stays on the screen.
        assertTrue(result.findViewById(com.braterix.wifi.detect.R.id.safe).getGlobalVisibleRect(new Rect()));
        View ad = dialog.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("Phone Cleaner", text(ad, R.id.yiba_ad_title));
        assertEquals("Clean", text(ad, R.id.yiba_ad_down));
        // Unlike the pulled-down ad, the dialog's ad hides its close button.
        assertEquals(View.GONE, ad.findViewById(R.id.yiba_sdk_ad_dialog_close).getVisibility());
        DetectHost.waitFor(() -> ads.events().contains("impression@6"));
    }

    @Test
    public void closingThePulledDownAdLetsADetectionStart() throws Exception {
        View ad = pullAd().getView();
        // The gift tag is pulled far down and let go: the ad comes into view.
        View gift = tab.getView().findViewById(com.braterix.wifi.detect.R.id.yiba_gift_tag_view);
        // Both events share one down time; the release at y 2000 after the press at y 10 is a pull
        // of 1990 pixels.
        long now = SystemClock.uptimeMillis();
        gift.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        gift.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 2000, 0));
        assertTrue(PullViewManager.isShowingAd);
        // Its close button puts it away, and a tap on the circle then starts a detection.
        ad.findViewById(R.id.yiba_sdk_ad_dialog_close).performClick();
        assertFalse(PullViewManager.isShowingAd);
        tab.getView().findViewById(com.braterix.wifi.detect.R.id.fl_test).performClick();
        assertTrue(DetectBiz.isRunning);
    }
}
