/*
 * Hosts the WiFi ad fragment and owns the gift box ad. initAd registers the gift box fragment
 * factory and this activity as the gift box listener, and the show and hide callbacks toggle the
 * gift box view. onDestroy clears the listener and releases the ad managers.
 */
package com.braterix.ad.manager;

import android.view.View;

import com.braterix.ad.ui.WifiAdFragment;
import com.braterix.ad.util.LogUtil;
import com.braterix.wifi.sdk.lib.activity.YiBaActivity;
import com.braterix.wifi.sdk.lib.ad.AdPosition;
import com.braterix.wifi.sdk.lib.ad.AdViewFactory;
import com.braterix.wifi.sdk.lib.ad.GiftBoxAdListener;
import com.braterix.wifi.sdk.lib.ad.GiftBoxAdListenerManager;

public class WifiAdActivity extends YiBaActivity implements GiftBoxAdListener {
	private AdBusiness adBusiness;

	@Override
	protected void addFragment() {
		WifiAdFragment wifiAdFragment = WifiAdFragment.newInstance();
		fragmentList.add(wifiAdFragment);
	}

	@Override
	public void hiddenGiftBox() {
		// Posting to the view runs the change on the UI thread, so this callback can arrive from
		// any thread.
		yiba_adGiftbox.post(new Runnable() {
			@Override
			public void run() {
				LogUtil.e("AdBusiness gift box gone");
				yiba_adGiftbox.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void initAd() {
		adBusiness = new AdBusiness(this.getApplicationContext());
		adBusiness.setGiftBoxAdListener(AdPosition.GIFT_BOX, 10);
		GiftBoxAdListenerManager.getInstance().setGiftBoxAdListener(this);
		// The starting visibility depends on whether the factory already returns a fragment for
		// key 2.
		if (AdViewFactory.getAdFragment(this.getApplicationContext(), 2) != null) {
			showGiftBox();
		} else {
			hiddenGiftBox();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the singleton's listener stops it from calling into a destroyed activity.
		GiftBoxAdListenerManager.getInstance().setGiftBoxAdListener(null);
		if (adBusiness != null) {
			adBusiness.releaseActivityAd();
			adBusiness = null;
		}
	}

	@Override
	public void showGiftBox() {
		yiba_adGiftbox.post(new Runnable() {
			@Override
			public void run() {
				yiba_adGiftbox.setVisibility(View.VISIBLE);
			}
		});
	}
}
