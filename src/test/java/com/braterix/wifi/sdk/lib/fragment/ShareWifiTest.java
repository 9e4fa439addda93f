/*
 * Tests sharing a network's password and cancelling that share, with app, server, activity and the
 * helpers around, open, network, waitFor, waitForDialog and idle inherited from WifiTestBase. A
 * share lives in three places: a JSON array in SPUtils under
 * SaveSharedWifiTask.SHARE_WIFI_SP_NAME, the server's "hotspots" collection and
 * WifiUtil.sFreeList. openShares fills all three for NEIGHBOUR and opens ShareManagerActivity with
 * one row. askToCancel goes from that row through TipDialog to CancelShareWifiDialog, and the
 * tests then read back shares() and hotspotPassword.
 */
package com.braterix.wifi.sdk.lib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.activity.ShareManagerActivity;
import com.braterix.wifi.sdk.lib.dialog.CancelShareWifiDialog;
import com.braterix.wifi.sdk.lib.dialog.ShareWifiDialog;
import com.braterix.wifi.sdk.lib.dialog.TipDialog;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.task.SaveSharedWifiTask;
import com.braterix.wifi.sdk.lib.util.SPUtils;
import com.braterix.wifi.sdk.lib.util.WifiUtil;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import www.yiba.com.wifimap.HostDevice;
import www.yiba.com.wifisdk.utils.WifiUtils;

/** Sharing the connected network's password, and "my shared WiFi" with its un-share. */
@RunWith(RobolectricTestRunner.class)
public class ShareWifiTest extends WifiTestBase {
    /**
     * Used as the bssid of NEIGHBOUR in the device's connection, the local record and the server's
     * hotspot, so all three can be matched.
     */
    static final String NEIGHBOUR_BSSID = "22:33:44:55:66:77";

    @Test
    public void headerSharesThePasswordWithTheServerAndRecordsIt() throws Exception {
        WiFiSDKManager.s_withDetect = false;
        around(NEIGHBOUR, MALL);
        // Connected before the screen opens, so the header shows NEIGHBOUR as the current network
        // with its share icon.
        HostDevice.connectTo(app, NEIGHBOUR, NEIGHBOUR_BSSID, -70);
        open();
        waitForState("Connected");
        activity.findViewById(R.id.yiba_wifi_current_wifi_share).performClick();
        ShareWifiDialog dialog = waitForDialog(ShareWifiDialog.class);
        ((EditText) dialog.findViewById(R.id.yiba_wifiInput)).setText("neighbour-key");
        dialog.findViewById(R.id.yiba_rightButton).performClick();

        // The record is saved asynchronously, so the test waits until exactly one entry exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shares().length() == 1;
            }
        });
        JSONObject share = shares().getJSONObject(0);
        assertEquals(NEIGHBOUR_BSSID, share.getString("bssid"));
        assertEquals("neighbour-key", share.getString("password"));
        // A new entry keeps the typed password and has its share flag set to true.
        assertTrue(share.getBoolean("share"));
        // The server now has it: the free lookup and the password endpoint answer it.
        assertEquals("neighbour-key", hotspotPassword(NEIGHBOUR_BSSID));
        assertTrue(WifiUtils.getFreeWifi(app, "test", 0, 0).contains(NEIGHBOUR_BSSID));
    }

    @Test
    public void myShareIsCancelledWithItsPasswordOnServerListAndFreeMarks() throws Exception {
        ListView list = openShares();
        TextView cancel = cancelButton(list);
        assertEquals(activity(list).getString(R.string.yiba_share_cancel_share), cancel.getText().toString());

        CancelShareWifiDialog dialog = askToCancel(list);
        ((EditText) dialog.findViewById(R.id.yiba_wifiInput)).setText("neighbour-key");
        dialog.findViewById(R.id.yiba_rightButton).performClick();
        // The share flag turns false but the entry stays in the list.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !shares().getJSONObject(0).getBoolean("share");
            }
        });
        // Runs pending work so the toast posted after the cancel has been shown.
        idle();
        assertEquals(activity(list).getString(R.string.yiba_share_cancel_success), ShadowToast.getTextOfLatestToast());
        assertEquals(activity(list).getString(R.string.yiba_share_cancel_success), cancelButton(list).getText().toString());
        // Cancelling removes the bssid from the free list, sets the server's password to "" and
        // drops the network from the free lookup.
        assertFalse(WifiUtil.sFreeList.contains(NEIGHBOUR_BSSID));
        assertEquals("", hotspotPassword(NEIGHBOUR_BSSID));
        assertFalse(WifiUtils.getFreeWifi(app, "test", 0, 0).contains(NEIGHBOUR_BSSID));
    }

    @Test
    public void wrongOrShortRetypedPasswordIsRefusedBeforeTheServer() throws Exception {
        ListView list = openShares();
        CancelShareWifiDialog dialog = askToCancel(list);
        EditText input = dialog.findViewById(R.id.yiba_wifiInput);
        // A 5-character entry keeps the confirm button disabled.
        input.setText("short");
        assertFalse(dialog.findViewById(R.id.yiba_rightButton).isEnabled());
        input.setText("not-the-key");
        // A longer but wrong password is refused with a toast; the server's password, the local
        // share flag and the free list all stay unchanged.
        dialog.findViewById(R.id.yiba_rightButton).performClick();
        idle();
        assertEquals(activity(list).getString(R.string.yiba_wifi_unshare_password_error), ShadowToast.getTextOfLatestToast());
        assertEquals("neighbour-key", hotspotPassword(NEIGHBOUR_BSSID));
        assertTrue(shares().getJSONObject(0).getBoolean("share"));
        assertTrue(WifiUtil.sFreeList.contains(NEIGHBOUR_BSSID));
    }

    @Test
    public void shareIsRecordedWhenTheStoredListIsEmpty() throws Exception {
        around(NEIGHBOUR);
        // Starting from a stored "[]" checks that a share is appended to an empty array, giving a
        // length of 1.
        SPUtils.put(app, SaveSharedWifiTask.SHARE_WIFI_SP_NAME, "[]");
        WifiInfo shared = new WifiInfo();
        shared.ssid = NEIGHBOUR;
        shared.bssid = NEIGHBOUR_BSSID;
        shared.scanResult = network(NEIGHBOUR);
        SaveSharedWifiTask.shareWifi(app, shared, "neighbour-key");
        assertEquals(1, shares().length());
        assertEquals(NEIGHBOUR_BSSID, shares().getJSONObject(0).getString("bssid"));
    }

    @Test
    public void aRecreatedScreenKeepsOneShareList() throws Exception {
        ActivityController<ShareManagerActivity> screen = Robolectric.buildActivity(ShareManagerActivity.class).setup();
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    /** NEIGHBOUR shared earlier (server and local record), then "my shared WiFi" opened. */
    private ListView openShares() throws Exception {
        around(NEIGHBOUR, CAFE);
        // The server gets the share first, and WifiUtils.shareWifi has to report success.
        assertTrue(WifiUtils.shareWifi(app, network(NEIGHBOUR), "neighbour-key", 0, 0));
        WifiInfo shared = new WifiInfo();
        shared.ssid = NEIGHBOUR;
        shared.bssid = NEIGHBOUR_BSSID;
        shared.scanResult = network(NEIGHBOUR);
        shared.signal = 40;
        SaveSharedWifiTask.shareWifi(app, shared, "neighbour-key");
        // Marks the network as free, as the later checks on sFreeList expect.
        WifiUtil.sFreeList.add(NEIGHBOUR_BSSID);
        ActivityController<ShareManagerActivity> screen = Robolectric.buildActivity(ShareManagerActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.yiba_wifi_share_listview);
        // With one share stored, the empty-list tip is hidden.
        assertEquals(View.GONE, screen.get().findViewById(R.id.yiba_wifi_share_tip).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        return list;
    }

    private static ShareManagerActivity activity(ListView list) {
        return (ShareManagerActivity) list.getContext();
    }

    private static TextView cancelButton(ListView list) {
        // getView with a null convertView builds a fresh row each call, so calling it again after
        // the cancel shows the updated text.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(NEIGHBOUR, ((TextView) row.findViewById(R.id.yiba_wifi_share_name)).getText().toString());
        return row.findViewById(R.id.yiba_wifi_share_cancel);
    }

    /** Cancel on the row, yes in the confirmation: the password dialog. */
    private static CancelShareWifiDialog askToCancel(ListView list) throws Exception {
        cancelButton(list).performClick();
        Dialog confirm = waitForDialog(TipDialog.class);
        confirm.findViewById(R.id.yiba_tip_rightButton).performClick();
        return waitForDialog(CancelShareWifiDialog.class);
    }

    private JSONArray shares() throws Exception {
        // Parses the stored string as a JSON array, using "[]" when nothing is stored.
        return new JSONArray((String) SPUtils.get(app, SaveSharedWifiTask.SHARE_WIFI_SP_NAME, "[]"));
    }

    private String hotspotPassword(String bssid) {
        // Scans the hotspots under the server's lock and returns the first match's password, or
        // null if no hotspot has the bssid.
        synchronized (server) {
            for (JsonElement hotspot : server.collection("hotspots")) {
                if (hotspot.getAsJsonObject().get("bssid").getAsString().equals(bssid)) {
                    return hotspot.getAsJsonObject().get("password").getAsString();
                }
            }
        }
        return null;
    }
}
