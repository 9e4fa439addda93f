/*
 * Starts the app: it makes the window fullscreen, sets up ads and analytics, launches
 * YIbaWifiActivity and closes itself in the same onCreate. A Facebook banner loads first; if it
 * fails, an AdMob banner is loaded in its place, and both report success through the same static
 * adCallback. The WiFi SDK asks for its wifi-list banner through customerAdView, which hands over
 * a native ad control and the shared adContainer. adCallback puts a banner into the container only
 * after both a loaded banner and the control have arrived, so these events can come in either
 * order. All ad state is static, so it outlives the activity and is reused when the activity is
 * created again.
 */
package www.yiba.com.wifimap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

import www.yiba.com.wifimap.App;
import www.yiba.com.wifimap.R;
import www.yiba.com.wifimap.receiver.ActiveReporter;
import www.yiba.com.wifimap.stats.EventStats;
import www.yiba.com.wifimap.util.NetworkTypeHelper;
import www.yiba.com.wifisdk.activity.YIbaWifiActivity;
import www.yiba.com.wifisdk.ad.CustomerViewBuilder;
import www.yiba.com.wifisdk.manager.WiFiSDKManager;

public class MainActivity extends BaseActivity {


    /**
     * Static so the banner lives on after this activity finishes; it is created once and reloaded
     * on each onCreate.
     */
    private static com.facebook.ads.AdView facebookAdView;
    /**
     * AdMob fallback banner; each Facebook failure replaces it with a new instance.
     */
    private static AdView adView;
    /**
     * Built once in onCreate on the application context, so it holds no reference to this
     * short-lived activity; it is the view returned to the WiFi SDK.
     */
    private static FrameLayout adContainer;

    /**
     * Joins two separate events: a banner finishing loading and the SDK asking for its view.
     * showAd runs after each one and does nothing until both have happened. For example, if
     * Facebook loads first, adView is set but nativeAdControl is null, so nothing is shown; the
     * later createView call supplies the control and the banner is added then.
     */
    private static AdViewCallback adCallback = new AdViewCallback() {

        private View adView;
        private FrameLayout container;
        private CustomerViewBuilder.NativeAdControl nativeAdControl;

        // Clears the container first so it only ever holds the newest banner, and asks the control
        // to show only once a child is really attached.
        private void showAd() {
            if (adView != null && nativeAdControl != null) {
                if (container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                container.addView(adView);
                if (container.getChildCount() > 0) {
                    nativeAdControl.show(container.getContext());
                }
            }
        }

        @Override
        public void onAdViewReady(final View view) {
            // A later banner replaces an earlier one, such as the AdMob fallback loading after the
            // Facebook banner.
            adView = view;
            showAd();
        }

        @Override
        public void onNativeAdReady(CustomerViewBuilder.NativeAdControl control, FrameLayout container) {
            nativeAdControl = control;
            this.container = container;
            showAd();
        }
    };

    private interface AdViewCallback {
        void onAdViewReady(View view);

        void onNativeAdReady(CustomerViewBuilder.NativeAdControl control, FrameLayout container);
    }

    private static com.facebook.ads.AdListener facebookAdListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            if (adCallback != null && facebookAdView != null) {
                adCallback.onAdViewReady(facebookAdView);
            }
        }

        @Override
        public void onError(Ad ad, AdError error) {
            // Fall back to an AdMob banner when the Facebook ad fails
            loadAdMobBanner();
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

    };

    /**
     * Hides the control first; showAd shows it again once a banner is in the container, so an
     * empty container is never shown. The same container is returned on every call.
     */
    private static CustomerViewBuilder.CustomerAdView customerAdView = new CustomerViewBuilder.CustomerAdView() {

        @Override
        public View createView(CustomerViewBuilder.NativeAdControl control) {
            control.hidden(App.getContext());
            adCallback.onNativeAdReady(control, adContainer);
            return adContainer;
        }

    };

    /**
     * Only onAdLoaded does any work; it passes the exact banner this listener was attached to, and
     * the other overrides just call super.
     */
    private static void setupAdListener(final AdView adView) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (adCallback != null) {
                    adCallback.onAdViewReady(adView);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * A JSONException from the reporter is only printed and does not stop startup.
     */
    private void reportActive(String tag) {
        try {
            ActiveReporter.report(tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always records the open event, then one more based on network type: 0 means no network, 1
     * means wifi, and 2 to 4 mean mobile data. Any other value adds no extra event.
     */
    private void reportOpenApp() {
        EventStats.onEvent(MainActivity.this, "EVENT_OPEN_APP");
        int type = NetworkTypeHelper.getNetworkType(MainActivity.this);
        switch (type) {
            case 0:
                EventStats.onEvent(MainActivity.this, "EVENT_OPEN_APP_NO_NET");
                break;
            case 1:
                EventStats.onEvent(MainActivity.this, "EVENT_OPEN_APP_CONNECT_WIFI");
                break;
            case 2:
            case 3:
            case 4:
                EventStats.onEvent(MainActivity.this, "EVENT_OPEN_APP_CONNECT_3G4G");
                break;
        }
    }

    /**
     * The view is created only once, but each call starts a new load on it.
     */
    private void loadFacebookAd() {
        if (facebookAdView == null) {
            facebookAdView = new com.facebook.ads.AdView(getApplicationContext(), "YOUR_FACEBOOK_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            facebookAdView.setAdListener(facebookAdListener);
        }
        facebookAdView.loadAd();
    }

    /**
     * Creates a new banner on every call and overwrites the static adView, so each Facebook error
     * triggers a fresh AdMob request.
     */
    private static void loadAdMobBanner() {
        adView = new AdView(App.getContext());
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        setupAdListener(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        if (adContainer == null) {
            adContainer = new FrameLayout(getApplicationContext());
            adContainer.setMinimumWidth(10000);
            adContainer.setMinimumHeight(100000);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            adContainer.setLayoutParams(params);
        }

        // Ads start loading before the activity finishes; their results arrive later through the
        // static listeners.
        loadFacebookAd();
        WiFiSDKManager.getInstance().setBannerAdInWifiList(getApplicationContext(), customerAdView);
        reportOpenApp();
        reportActive("Active");
        // Hands off to the SDK's wifi screen and finishes, so this activity does not stay in the
        // back stack.
        startActivity(new Intent(this, YIbaWifiActivity.class));
        finish();
    }

    /**
     * The analytics pause and resume calls must stay paired across the lifecycle.
     */
    @Override
    protected void onPause() {
        super.onPause();
        /**
         *  友盟
         */
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         *  友盟
         */
        MobclickAgent.onResume(this);
    }


}
