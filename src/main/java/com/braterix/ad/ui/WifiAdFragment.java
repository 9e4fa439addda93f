/*
 * Adds ads to the WiFi screen through an AdBusiness created in initAd. The inherited hooks for
 * resetting, configuring and showing ads delegate to it, and do nothing once onDestroy has
 * released and nulled it. When a connection is reported, it may show a connected-ad dialog; once
 * wifiChangeAdShow is set, further connections skip the dialog.
 */
package com.braterix.ad.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.braterix.ad.manager.AdBusiness;
import com.braterix.ad.util.LogUtil;
import com.braterix.ad.util.SPUtils;
import com.braterix.wifi.sdk.lib.ad.AdConfigUtils;
import com.braterix.wifi.sdk.lib.ad.AdPosition;
import com.braterix.wifi.sdk.lib.ad.AdViewFactory;
import com.braterix.wifi.sdk.lib.ad.dialog.ConnectedAdFragment;
import com.braterix.wifi.sdk.lib.fragment.WifiFragment;

public class WifiAdFragment extends WifiFragment {
    private AdBusiness adBusiness;

    public static WifiAdFragment newInstance() {
        WifiAdFragment wifiAdFragment = new WifiAdFragment();
        Bundle args = new Bundle();
        wifiAdFragment.setArguments(args);
        return wifiAdFragment;
    }

    @Override
    protected void initAd() {
        // Using the application context keeps the AdBusiness from referencing the activity.
        adBusiness = new AdBusiness(getActivity().getApplicationContext());
        adBusiness.setFullScreenAdListener(AdPosition.CONNECT_OK, 12);
        adBusiness.setBannerAdPositionListener(3, 8);
        adBusiness.setBannerAdPositionListener(4, 11);
        adBusiness.setBannerAdPositionListener(5, 5);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released after the superclass teardown; nulling the field turns the later hook calls
        // into no-ops.
        if (adBusiness != null) {
            adBusiness.releaseFragmentAd();
            adBusiness = null;
        }
    }

    @Override
    protected void resetConnectedAd() {
        if (adBusiness != null) adBusiness.resetConnectedAd();
    }

    @Override
    protected void setAdPosition4Config() {
        if (adBusiness != null) adBusiness.setAdPosition4Config();
    }

    @Override
    protected void showConnectAd(String ssid) {
        // Needs a current connection and a live AdBusiness. The ssid and logo path are stored on
        // it even when the dialog is then skipped.
        if (currentConnectWifi != null) {
            if (adBusiness != null) {
                adBusiness.ssid = ssid;
                adBusiness.logoPath = getlogoPath();

                LogUtil.e("logoPath: " + adBusiness.logoPath);
                if (adBusiness.wifiChangeAdShow ) return;
                // The dialog shows only when an ad fragment is available and this fragment is
                // resumed; setting wifiChangeAdShow afterwards blocks further dialogs.
                if (AdViewFactory.getAdFragment(getApplicationContext(), 1) != null) {
                    if (isResumed()) {
                        ConnectedAdFragment.showAdDialog(getChildFragmentManager(), ssid);
                        adBusiness.wifiChangeAdShow = true;
                    }
                }
            }
        }
    }

    /**
     * Returns an empty string when switch 1001 is off. Otherwise it returns the saved
     * YIBA_WATERMARK_WHITE value, or the literal "logoPath" if that value is empty.
     */
    private String getlogoPath() {
        String path = "";
        boolean switchStatus = AdConfigUtils.getSwitchStatus(getApplicationContext(), 1001);
        if (switchStatus) {
            path = (String) SPUtils.get(getApplicationContext(), "YIBA_WATERMARK_WHITE", "");
            if (TextUtils.isEmpty(path)) {
                path = "logoPath";
            }
        }
        return path;
    }
}
