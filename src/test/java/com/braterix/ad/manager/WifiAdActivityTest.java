/*
 * Robolectric tests that drive the WiFi screen's gift-box ad against an AdServer started for ad
 * position 2. One test opens the box while its ad is missing, then restores the ad and reloads.
 * Another plays the ad's cached video and checks the completion report. A third, on mobile data,
 * checks that the video waits for the user's yes in a tip dialog. Each test starts its own server,
 * and tearDown destroys the activity and stops the server.
 */
package com.braterix.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.braterix.adlibrary.AdServer;
import com.braterix.ui.R;
import com.braterix.ui.dialog.AdGiftBoxBaseFragment;
import com.braterix.ui.dialog.TipDialog;
import com.braterix.ui.dialog.YiBaAdFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.Arrays;

import www.yiba.com.wifimap.activity.WiFiActivity;

/** The gift-box ad of the WiFi screen (position 2): its icon, its dialog, and its video. */
@RunWith(RobolectricTestRunner.class)
public class WifiAdActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AdServer ads;
    /**
     * Stays null when a test fails before openGiftBox builds the activity, which is why tearDown
     * checks it.
     */
    private ActivityController<WiFiActivity> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Every test sets ads as its first step, so it is non-null by the time tearDown runs.
        ads.stop();
    }

    /** Opens the WiFi screen, waits for the gift icon and taps it; the gift-box dialog's ad fragment. */
    private AdGiftBoxBaseFragment openGiftBox() throws Exception {
        // Location is granted before the activity is built, so the screen starts as if the user
        // had already allowed it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(WiFiActivity.class).setup();
        View gift = controller.get().findViewById(com.braterix.wifi.sdk.lib.R.id.yiba_adGiftbox);
        // The icon shows up asynchronously, so the test waits for it rather than checking once.
        assertTrue(AdServer.waitFor(() -> gift.getVisibility() == View.VISIBLE));
        gift.performClick();
        // Both the fragment and its view are required: the fragment can be added before its view
        // exists, and the caller uses getView().
        assertTrue(AdServer.waitFor(() -> AdServer.find(controller.get().getSupportFragmentManager(), AdGiftBoxBaseFragment.class) != null
                && AdServer.find(controller.get().getSupportFragmentManager(), AdGiftBoxBaseFragment.class).getView() != null));
        return AdServer.find(controller.get().getSupportFragmentManager(), AdGiftBoxBaseFragment.class);
    }

    /**
     * The ad fragment appears inside the gift box only after an ad has loaded.
     */
    private YiBaAdFragment waitForAd() throws Exception {
        assertTrue(AdServer.waitFor(() -> AdServer.find(controller.get().getSupportFragmentManager(), YiBaAdFragment.class) != null
                && AdServer.find(controller.get().getSupportFragmentManager(), YiBaAdFragment.class).getView() != null));
        return AdServer.find(controller.get().getSupportFragmentManager(), YiBaAdFragment.class);
    }

    @Test
    public void giftIconOpensTheGiftBoxAdAndReloadsAfterAFailure() throws Exception {
        ads = AdServer.start(app, 2);
        JsonObject racer = ads.ad(10);
        // The collection is changed while holding ads.server's lock, the same object the test
        // locks again to restore the ad.
        synchronized (ads.server) {
            // With this ad removed, the gift box's first load fails, which brings up the failure
            // view.
            ads.server.collection("ads").remove(racer);
        }
        View box = openGiftBox().getView();
        assertTrue(AdServer.waitFor(() -> box.findViewById(R.id.yiba_ad_loading_failed).getVisibility() == View.VISIBLE));
        // After a failure the loading view is hidden and only the failure view with its reload
        // button shows.
        assertEquals(View.GONE, box.findViewById(R.id.yiba_ad_loading).getVisibility());

        synchronized (ads.server) {
            // The ad is restored before reload is tapped, so the second load succeeds.
            ads.server.collection("ads").add(racer);
        }
        box.findViewById(R.id.yiba_ad_loading_failed_reload).performClick();
        // The click shows the loading view at once, before the reload finishes.
        assertEquals(View.VISIBLE, box.findViewById(R.id.yiba_ad_loading).getVisibility());
        View ad = waitForAd().getView();
        assertEquals("Speed Racer", AdServer.text(ad, R.id.yiba_ad_title));
        assertEquals("Race the city at night.", AdServer.text(ad, R.id.yiba_ad_content));
        assertEquals("Play now", AdServer.text(ad, R.id.yiba_ad_down));
        assertEquals(View.VISIBLE, box.findViewById(R.id.yiba_ad_fragment).getVisibility());

        // Closing the ad removes the whole gift box, the fragment tagged GIFT_BOX.
        ad.findViewById(R.id.yiba_sdk_ad_dialog_close).performClick();
        assertTrue(AdServer.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("GIFT_BOX") == null));
    }

    @Test
    public void videoAdPlaysTheCachedVideoAndReportsItsCompletion() throws Exception {
        ads = AdServer.start(app, 2);
        openGiftBox();
        View ad = waitForAd().getView();
        VideoView video = ad.findViewById(R.id.yiba_adView_vid);
        ShadowVideoView player = shadowOf(video);
        assertTrue(AdServer.waitFor(() -> video.getVisibility() == View.VISIBLE && player.getVideoPath() != null));
        // The path points into the ad cache, and the file exists, so playback uses a stored file.
        assertTrue(player.getVideoPath().endsWith("/ad/ad_assert/racer.mp4"));
        assertTrue(new File(player.getVideoPath()).exists());

        // The test calls the video listeners itself. After prepared the player is in the START
        // state.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        player.getOnCompletionListener().onCompletion(null);
        // When the video ends, the play button shows again.
        assertEquals(View.VISIBLE, ad.findViewById(R.id.yiba_adview_play).getVisibility());
        // Events are reported as name@position, and tracking hits as a path with the ad's id.
        assertTrue(AdServer.waitFor(() -> ads.events().containsAll(Arrays.asList("impression@2", "complete@2"))
                && ads.tracks().contains("complete?ad=speed-racer")));
    }

    @Test
    public void offWifiTheVideoWaitsForTheUsersYes() throws Exception {
        ads = AdServer.start(app, 2);
        // The device now reports a mobile connection instead of WiFi.
        AdServer.network(app, ConnectivityManager.TYPE_MOBILE, "MOBILE");
        openGiftBox();
        View ad = waitForAd().getView();
        VideoView video = ad.findViewById(R.id.yiba_adView_vid);
        // Off WiFi the video stays hidden and only the play button shows.
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, ad.findViewById(R.id.yiba_adview_play).getVisibility());

        ad.findViewById(R.id.yiba_adview_control).performClick();
        TipDialog tip = (TipDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // The right button is the yes. It closes the tip and lets the cached video load.
        tip.findViewById(R.id.yiba_tip_rightButton).performClick();
        assertFalse(tip.isShowing());
        assertTrue(AdServer.waitFor(() -> video.getVisibility() == View.VISIBLE && shadowOf(video).getVideoPath() != null));
        assertTrue(new File(shadowOf(video).getVideoPath()).exists());
    }
}
