/*
 * Loads ads for several screen positions and hands each result to the UI, either by building a
 * view for a banner slot or by registering a fragment factory with AdViewFactory that a dialog
 * calls later. Each public setter returns early when the position's status is not ours, and each
 * loaded ad is checked again before it is used. Banner loads keep their AdManager in adManagers
 * and their adapters in adapterSet, and each detect loader keeps one manager per kind, so
 * releaseActivityAd and releaseFragmentAd can destroy what was created.
 */
package com.braterix.ad.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.braterix.ad.ui.AdToViewAdapter;
import com.braterix.ad.ui.AdToWebViewAdapter;
import com.braterix.ad.ui.IAdapter;
import com.braterix.ad.ui.RefreshHandler;
import com.braterix.ad.util.LogUtil;
import com.braterix.ad.util.SPUtils;
import com.braterix.adlibrary.AdAssetsManager;
import com.braterix.adlibrary.AdListener;
import com.braterix.adlibrary.AdManager;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.adlibrary.model.FeedAdResponse;
import com.braterix.adlibrary.util.AdLog;
import com.braterix.ui.dialog.AdFullScreenBaseFragment;
import com.braterix.ui.dialog.AdGiftBoxBaseFragment;
import com.braterix.ui.dialog.WebViewAdFragment;
import com.braterix.ui.dialog.YiBaDetectAdFragment;
import com.braterix.wifi.sdk.lib.ad.AdConfigUtils;
import com.braterix.wifi.sdk.lib.ad.AdViewFactory;
import com.braterix.wifi.sdk.lib.ad.AdViewHelp;
import com.braterix.wifi.sdk.lib.ad.DialogAdListener;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class AdBusiness {
	private Context context;
	private AdManager giftBoxAdManager;
	private AdManager connectedAdManager;
	public boolean wifiChangeAdShow = false;
	public String ssid;
	public String logoPath;
	private AdManager detectStartAdManager;
	private AdManager detectResultAdManager;
	/**
	 * Adapters from banner loads. Access is locked on the set itself because loads can finish off
	 * the main thread. releaseFragmentAd releases them.
	 */
	private Set<IAdapter> adapterSet = new HashSet<>();
	/**
	 * Bound to the main looper, so runnables posted to it run on the UI thread. It holds one
	 * adapter and one context at a time, and releaseFragmentAd clears both.
	 */
	private final RefreshHandler handler = new RefreshHandler(Looper.getMainLooper());

	private final String AD_TYPE_WEBVIEW = "webview";
	/**
	 * Holds every banner AdManager made by setBannerAdPositionListener until releaseActivityAd
	 * destroys them and empties the set.
	 */
	private Set<AdManager> adManagers = new HashSet<>();

	public AdBusiness(Context context) {
		// Holding the application context rather than the one passed in keeps this object from
		// holding a caller's Activity alive.
		this.context = context.getApplicationContext();
		AdLog.OPEN_DEBUG = false;
		AdAssetsManager adAssetsManager = AdAssetsManager.getInstance();
		adAssetsManager.init(context);
		adAssetsManager.setVersion("2.3.1");
		adAssetsManager.getFeedAdConfig();
	}

	public static String getEventName(String path, int type) {
		return "";
	}

	public void setAdPosition4Config() {
		AdAssetsManager adAssetsManager = AdAssetsManager.getInstance();
		FeedAdResponse.FeedAdConfig feedAdConfig = adAssetsManager.getFeedAdConfig();
		// With no feed config, nothing is written, so any positions stored earlier remain.
		if (feedAdConfig != null) {
			LogUtil.e("AdBusiness --> typePosition:" + feedAdConfig.getPosition() + "  wifiPosition：" + feedAdConfig.getWifiPosition());
			SPUtils.put(context, "TYPEPOSITION", feedAdConfig.getPosition());
			SPUtils.put(context, "WIFIPOSITION", feedAdConfig.getWifiPosition());
		}
	}


	/**
	 * Undoes banner work: it destroys the connected-ad manager, releases every adapter, and clears
	 * the handler's adapter, context and pending runnables and messages.
	 */
	public void releaseFragmentAd() {
		if (connectedAdManager != null) {
			connectedAdManager.destroy();
			connectedAdManager = null;
		}
		if (adapterSet != null) {
			synchronized (adapterSet) {
				for (IAdapter adapter : adapterSet) {
					if (adapter != null) {
						adapter.release();
					}
				}
			}
		}
		if (handler != null) {
			handler.setAdapter(null);
			handler.setContext(null);
			handler.removeCallbacksAndMessages(null);
		}

	}

	public void resetConnectedAd() {
		wifiChangeAdShow = false;
	}

	/**
	 * Webview check with height -1 and screenWidth false.
	 */
	private boolean setWebviewFragment(AdInfo adInfo, final int position, final int source) {
		return setWebviewFragment(adInfo, position, source, -1, false);
	}

	/**
	 * Registers a listener whose getAdView returns null, so the dialog slot under the given key
	 * yields no fragment.
	 */
	private void removeFragment(int source) {
		AdViewFactory.setDialogAdListener(context, source, new DialogAdListener() {
			@Override
			public Fragment getAdView() {
				return null;
			}
		});
	}

	/**
	 * Destroys the gift box manager and every banner manager, then empties adManagers, so a second
	 * call does nothing more.
	 */
	public void releaseActivityAd() {
		if (giftBoxAdManager != null) {
			giftBoxAdManager.destroy();
			giftBoxAdManager = null;
		}
		for (AdManager adManager : adManagers) {
			adManager.destroy();
		}
		adManagers.clear();
	}

	public void setBannerAdPositionListener(final int position, final int source) {
		// No load happens while isNotOurStatus holds for the position. The other setters use the same
		// guard.
		if (AdConfigUtils.isNotOurStatus(context, position)) {
			return;
		}
		handler.setContext(context);
		// A new manager on every call, added to adManagers after loadAd so releaseActivityAd can
		// destroy it.
		final AdManager adManager = new AdManager(context);
		adManager.setListener(new AdListener() {
			// An empty result leaves the banner slot as it is, unlike the detect loaders, which
			// clear their fragment.
			@Override
			public void adEmpty() {

			}

			@Override
			public void onAdLoaded(AdInfo obj) {
				// The status is checked again because it can change while the load is in flight. A
				// null ad or any other status drops the result.
				if (obj != null && AdConfigUtils.AD_STATUS_OUR == AdConfigUtils.getAdPositionStatus(context, position)) {
					IAdapter adapter;
					// Type "webview" in any letter case picks the webview adapter. Any other type,
					// null included, gets the plain view adapter.
					if (AD_TYPE_WEBVIEW.equalsIgnoreCase(obj.getAdType())) {
						adapter = new AdToWebViewAdapter(context, source, position);
					} else {
						adapter = new AdToViewAdapter(context, source, position);
					}
					// Off the main thread, the handler builds the view on the main looper from a
					// message with what 2 and the ad as obj. The handler holds one adapter at a
					// time, so it is given this ad's adapter on the main looper right before the
					// message is handled.
					if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
						final IAdapter loadedAdapter = adapter;
						handler.post(new Runnable() {
							@Override
							public void run() {
								handler.setAdapter(loadedAdapter);
								Message msg = new Message();
								msg.obj = obj;
								msg.what = 2;
								handler.handleMessage(msg);
							}
						});
					} else {
						// On the main thread, the view is built at once and placed in the
						// position's slot.
						View view = adapter.change(obj);
						AdViewHelp.setView(context, position, view);

					}
					// Kept so releaseFragmentAd can release it. The lock matches the one used in
					// that loop.
					synchronized (adapterSet) {
						adapterSet.add(adapter);
					}
				}
			}
		});
		adManager.loadAd(source, position);
		adManagers.add(adManager);
	}

	public void setDetectResultAdListener(int position, int source) {
		setDetectResultAdListener(position, source, -1);
	}

	public void setDetectStartAdListener(int position, int source) {
		setDetectStartAdListener(position, source, -1);
	}

	public void setFullScreenAdListener(final int position, final int source) {
		if (AdConfigUtils.isNotOurStatus(context, position)) {
			return;
		}
		// Nothing is loaded here. The factory builds the full-screen fragment only when getAdView
		// is called, and it reads ssid and logoPath at that moment, not at registration.
		AdViewFactory.setDialogAdListener(context, position, new DialogAdListener() {
			@Override
			public Fragment getAdView() {
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putInt("source", source);
				bundle.putString("ssid", ssid);
				bundle.putString(AdFullScreenBaseFragment.LOGO_PATH, logoPath);
				bundle.putBoolean("fullscreen", true);
				return AdFullScreenBaseFragment.newInstance(bundle);
			}
		});
	}

	public void setGiftBoxAdListener(final int position, final int source) {
		if (AdConfigUtils.isNotOurStatus(context, position)) {
			return;
		}
		// The same lazy factory for the gift box, with screen_width false and height 0 in the
		// bundle.
		AdViewFactory.setDialogAdListener(context, position, new DialogAdListener() {
			@Override
			public Fragment getAdView() {
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putInt("source", source);
				bundle.putBoolean("screen_width", false);
				bundle.putInt("height", 0);
				return AdGiftBoxBaseFragment.newInstance(bundle);
			}
		});
	}

	/**
	 * Returns false for any type other than webview and registers nothing, so the caller can pick
	 * another fragment. For webview, the factory treats adDesc as a file path when called. An
	 * empty adDesc gives null. A missing file also gives null, and if giftBoxAdManager is set and
	 * the path lacks the ad.info path, it reloads and clears the slot. An existing file gives a
	 * WebViewAdFragment.
	 */
	private boolean setWebviewFragment(final AdInfo adInfo, final int position, final int source, final int height, final boolean screenWidth) {
		if (AD_TYPE_WEBVIEW.equalsIgnoreCase(adInfo.getAdType())) {
			AdViewFactory.setDialogAdListener(context, position, new DialogAdListener() {
				@Override
				public Fragment getAdView() {
					if (!TextUtils.isEmpty(adInfo.getAdDesc())) {
						File file = new File(adInfo.getAdDesc());
						if (!file.exists()) {
							if (giftBoxAdManager != null && !adInfo.getAdDesc().contains("/ad/ad_file/ad.info")) {
								giftBoxAdManager.loadAd(source, position);
								removeFragment(position);
							}
							return null;
						}
						return WebViewAdFragment.newInstance(adInfo, source, position, height, screenWidth);
					}
					return null;
				}
			});
			return true;
		}
		return false;
	}

	public void setDetectResultAdListener(final int position, final int source, final int height) {
		if (AdConfigUtils.isNotOurStatus(context, position)) {
			return;
		}
		// Destroying the previous manager first keeps at most one detect-result load alive, so a
		// newer call replaces one that has not finished.
		if (detectResultAdManager != null) {
			detectResultAdManager.destroy();
			detectResultAdManager = null;
		}
		detectResultAdManager = new AdManager(context);
		detectResultAdManager.setListener(new AdListener() {
			@Override
			public void adEmpty() {
				// With no ad, the slot is cleared so no stale detect fragment is shown.
				removeFragment(position);
			}

			@Override
			public void onAdLoaded(final AdInfo adInfo) {
				if (adInfo != null && AdConfigUtils.AD_STATUS_OUR == AdConfigUtils.getAdPositionStatus(context, position)) {
					// Result ads pass screenWidth true; the start loader passes false.
					if (setWebviewFragment(adInfo, position, source, height, true)) {
					} else {
						AdViewFactory.setDialogAdListener(context, position, new DialogAdListener() {
							@Override
							public Fragment getAdView() {
								return YiBaDetectAdFragment.newInstance("DETECT_RESELT", adInfo, source, position);
							}
						});
					}
				}
			}
		});
		detectResultAdManager.loadAd(source, position);
	}

	/**
	 * 检测开始广告加载
	 */
	public void setDetectStartAdListener(final int position, final int source, final int height) {
		if (AdConfigUtils.isNotOurStatus(context, position)) {
			return;
		}
		// The same replace-then-load order as the result loader, tracked in its own field.
		if (detectStartAdManager != null) {
			detectStartAdManager.destroy();
			detectStartAdManager = null;
		}
		detectStartAdManager = new AdManager(context);
		detectStartAdManager.setListener(new AdListener() {
			@Override
			public void adEmpty() {
				removeFragment(position);
			}

			@Override
			public void onAdLoaded(final AdInfo adInfo) {
				if (adInfo != null && AdConfigUtils.AD_STATUS_OUR == AdConfigUtils.getAdPositionStatus(context, position)) {
					if (setWebviewFragment(adInfo, position, source, height, false)) {

					} else {
						AdViewFactory.setDialogAdListener(context, position, new DialogAdListener() {
							@Override
							public Fragment getAdView() {
								return YiBaDetectAdFragment.newInstance("DETECT_START", adInfo, source, position);
							}
						});
					}
				}
			}
		});
		detectStartAdManager.loadAd(source, position);
	}
}
