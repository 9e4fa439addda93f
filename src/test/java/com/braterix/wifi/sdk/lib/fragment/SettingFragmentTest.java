/*
 * Tests SettingActivity's three states, chosen by which package ShadowPackageManager reports as
 * answering Settings.ACTION_WIFI_SETTINGS: the system ("android"), another app, or this app.
 * handler swaps the answering package between steps, and pause().resume() is enough for the screen
 * to show the new state. A separate test recreates the activity and checks that it still holds
 * exactly one fragment.
 */
package com.braterix.wifi.sdk.lib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** The SDK's settings: becoming, or clearing, the default WiFi manager. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private ActivityController<SettingActivity> screen;
    private ShadowPackageManager packages;

    @Test
    public void showsHowToBecomeTheDefaultOrWhichDefaultToClear() {
        // The activity is built without setup so the package manager already answers the settings
        // action when onCreate runs.
        screen = Robolectric.buildActivity(SettingActivity.class);
        packages = shadowOf(screen.get().getPackageManager());
        // No default chosen: the system's chooser answers.
        handler("android");
        screen.setup();
        SettingActivity activity = screen.get();
        // With no default chosen, the panel to become the default is shown and the bottom section
        // is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yiba_wifi_rel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.yiba_setting_bottom).getVisibility());
        activity.findViewById(R.id.yiba_btn_start_set).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Another app became the default while the user was away: clear it in its details.
        handler("com.other.wifimanager");
        // Only a pause and resume pass between the change of handler and the new layout, so the
        // screen picks up the change on resume.
        screen.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.yiba_wifi_rel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yiba_setting_bottom).getVisibility());
        assertEquals(activity.getString(R.string.yiba_setting_clear_other), tips(activity));
        activity.findViewById(R.id.yiba_clear_setting_btn).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The other app's details page is opened through a "package:" URI naming that app.
        assertEquals(Uri.parse("package:com.other.wifimanager"), details.getData());

        // This app is the default.
        handler(activity.getPackageName());
        screen.pause().resume();
        assertEquals(activity.getString(R.string.yiba_setting_clear_tips), tips(activity));

        // A tap on this layout finishes the activity.
        activity.findViewById(R.id.yiba_custom_layou_setting).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsOneSettingsFragment() {
        screen = Robolectric.buildActivity(SettingActivity.class).setup();
        screen.recreate();
        // Exactly one fragment after recreate, so the restored fragment isn't joined by a second
        // one.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    /** The activity that answers the WiFi settings action by default. */
    private void handler(String packageName) {
        Intent wifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
        // Removes the entries for both known packages so only the one added below answers the
        // action.
        packages.removeResolveInfosForIntent(wifiSettings, "android");
        packages.removeResolveInfosForIntent(wifiSettings, "com.other.wifimanager");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".WifiSettings";
        packages.addResolveInfoForIntent(wifiSettings, info);
    }

    private static String tips(SettingActivity activity) {
        return ((TextView) activity.findViewById(R.id.yiba_clear_setting_tips)).getText().toString();
    }
}
