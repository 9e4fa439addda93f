/*
 * Runs at app launch and decides where the user goes next. On a first start it shows a consent
 * screen where tapping the agree image toggles the `agreed` flag. The launch button reads that
 * flag and then opens either the guide or the no-location-permission screen, based on location
 * permission and the location switch. On later starts it goes straight to the WiFi list screen. In
 * both cases it loads a Facebook native banner into a container that is never attached to this
 * screen, falls back to a Google banner held in a static field, and hands whichever ad view loads
 * to `AdViewManagerCustom` as the list ad. It also logs launch analytics by network type.
 */
package www.yiba.com.wifimap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.braterix.ad.R;
import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.manager.AdViewManagerCustom;
import com.braterix.wifi.sdk.lib.manager.WiFiSDKManager;
import com.braterix.wifi.sdk.lib.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

import www.yiba.com.wifimap.App;
import www.yiba.com.wifimap.ads.AdEventReporter;
import www.yiba.com.wifimap.settings.PrivacyActivity;
import www.yiba.com.wifimap.util.LocationPermissionHelper;
import www.yiba.com.wifimap.util.LocationTracker;
import www.yiba.com.wifimap.util.NetworkTypeHelper;
import www.yiba.com.wifimap.util.Prefs;
import www.yiba.com.wifimap.util.ViewHeightAdjuster;

public class WelcomeActivity extends BaseActivity {
    private RelativeLayout contentLayout;
    private TextView skipPrivacyView, skipPrivacyView2;
    private Button launchButton;
    private ImageView agreeImage;
    /**
     * Shared between the two click listeners: the agree image flips it and the launch button reads
     * it. It starts false, which is why the button is first dimmed to 0.4.
     */
    private boolean agreed = false;

    //banner ad
    private static AdView googleAdView;
    private static com.facebook.ads.AdView facebookAdView;

    //nativebanner ad
    private NativeAdLayout nativeAdLayout;
    /**
     * The banner row inflated in `bindNativeBannerAd`; its title and call-to-action views are the
     * ones registered for clicks.
     */
    private LinearLayout bannerAdView;
    private NativeBannerAd nativeBannerAd;

    /**
     * A holder view that is inflated but never added to this activity's layout; the native ad is
     * built inside it so the ad can be shown by `AdViewManagerCustom` on another screen.
     */
    private View nativeAdContainer;

    static {
        // Listener for the Facebook banner ad; it is created but never attached to an ad.
        new AbstractAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                AdEventReporter.reportFacebookBanner(App.getAppContext(), 4, "outer_click");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdViewManagerCustom.setListWiFiAd(App.getAppContext(), WelcomeActivity.facebookAdView);
                YibaAnalysis.getInstance().event(App.getAppContext(), "facebook广告加载成功4");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                loadGoogleBannerAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                super.onLoggingImpression(ad);
                AdEventReporter.reportFacebookBanner(App.getAppContext(), 4, "outer_impression");
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        setContentView(com.braterix.sharewe.lite.activity.R.layout.activity_welcome);

        // A null parent is passed, so the container stays detached from `activity_welcome`.
        nativeAdContainer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.yiba_fb_nativead_container, null);

        // Both translucent flags let content draw under the status and navigation bars; the
        // `ViewHeightAdjuster` attached next works on the content root with that layout in place.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        ViewHeightAdjuster viewHeightAdjuster = new ViewHeightAdjuster();
        viewHeightAdjuster.attach(this, findViewById(android.R.id.content));

        initViews();

        // Called before the first-start check, so the ad callbacks can fire after this activity
        // has finished on the redirect path; the listener uses the application context rather than
        // the activity.
        loadNativeBannerAd();

        reportLaunchEvent();

        // `Prefs.get` returns an `Object` that is cast to `Boolean`; the default of true means a
        // missing key is treated as a first start.
        Boolean isFirstStart = (Boolean) Prefs.get(getApplicationContext(), "sp_first_start_app", true);
        if (!isFirstStart) {
            contentLayout.setVisibility(View.GONE);
            //自动链接成功调用sdk的wifi列表页面，点击齿条转跳到自己主页面，
            WiFiSDKManager.s_bgColor = getResources().getColor(R.color.yiba_status_bar_bg);
            startActivity(new Intent(WelcomeActivity.this, WiFiActivity.class));
            // The location permission check below is skipped on this redirect path; the ad load
            // and launch report have already started.
            finish();
            return;
        }

        // Only the first-start path reaches this request; the redirect path has already returned.
        PermissionUtil.verifyLocationPermission(this);

    }

    private void initViews() {

        launchButton = findViewById(com.braterix.sharewe.lite.activity.R.id.yiba_launcher_btn);
        skipPrivacyView = findViewById(com.braterix.sharewe.lite.activity.R.id.skip_privacy);
        skipPrivacyView2 = findViewById(com.braterix.sharewe.lite.activity.R.id.skip_privacy2);
        contentLayout = findViewById(com.braterix.sharewe.lite.activity.R.id.content_rel);
        agreeImage = findViewById(com.braterix.sharewe.lite.activity.R.id.agree_image);

        // The dimmed alpha only signals the disabled state; the button still takes clicks and
        // shows the privacy toast until `agreed` is true.
        launchButton.setAlpha((float) 0.4);
        agreeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alpha, the flag and the check image change together, so the button's look
                // always matches `agreed`.
                if (agreed) {
                    launchButton.setAlpha((float) 0.4);
                    agreed = false;
                    agreeImage.setImageResource(com.braterix.sharewe.lite.activity.R.drawable.welcome_user_uncheck);
                } else {
                    launchButton.setAlpha((float) 1);
                    agreed = true;
                    agreeImage.setImageResource(com.braterix.sharewe.lite.activity.R.drawable.welcome_user_checked);
                }
            }
        });
        launchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: permission granted, no workaround needed, Marshmallow or later,
                // location switch off gives `canEnter` false and opens
                // `NoLocationPermissionActivity`. With the switch on, the same case opens
                // `GuideActivity`.
                if (agreed) {
                    //如果开启定位权限则验证权限
                    Intent intent = null;
                    // Starts as true so the permission block always runs; it becomes false on any
                    // failed check.
                    boolean canEnter = true;
                    LocationPermissionHelper permissionHelper = LocationPermissionHelper.getInstance();
                    if (canEnter) {
                        boolean hasLocationPermission = PermissionUtil.hasLocationPermission(WelcomeActivity.this);
                        // On devices that need the workaround, both the ordinary and the strong
                        // permission checks must pass.
                        if (permissionHelper.needsLocationWorkaround()) {
                            canEnter = hasLocationPermission
                                    && PermissionUtil.hasLocationPermissionStrong(WelcomeActivity.this);
                        } else {
                            canEnter = hasLocationPermission;
                        }

                        if (canEnter) {
                            // The location-service switch is only required from Marshmallow on;
                            // before that, permission alone leads to the guide.
                            boolean needsLocationService = permissionHelper.isMarshmallowOrLater();
                            boolean isEnable = permissionHelper.isLocationEnabled(WelcomeActivity.this);
                            if (needsLocationService && !isEnable) {
                                //定位开关没有打开
                                canEnter = false;
                            } else {
                                intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                            }
                        }
                    }

                    // Every path leaves `intent` set: `canEnter` is true only where the guide
                    // intent was created, and otherwise this branch creates one.
                    if (!canEnter) {
                        intent = new Intent(WelcomeActivity.this, NoLocationPermissionActivity.class);
                        intent.putExtra("entrance", 1);
                    }

                    startActivity(intent);
                    // Finished after either destination, so Back does not return to the consent
                    // screen.
                    finish();
                } else {
                    Toast.makeText(App.getAppContext(), getString(com.braterix.sharewe.lite.activity.R.string.privacy_tip), Toast.LENGTH_SHORT).show();
                }
            }
        });
        skipPrivacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, PrivacyActivity.class);
                // The extra value (1 here, 2 for the second link) tells `PrivacyActivity` which of
                // the two links was tapped.
                intent.putExtra("which_privacy", 1);
                startActivity(intent);
                YibaAnalysis.getInstance().event(getApplicationContext(), "隐式条款1");
            }
        });
        skipPrivacyView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, PrivacyActivity.class);
                intent.putExtra("which_privacy", 2);
                startActivity(intent);
                YibaAnalysis.getInstance().event(getApplicationContext(), "用户协议");
            }
        });
    }

    private void loadNativeBannerAd() {
        String FB_PLACEMENT_ID = "YOUR_FB_NATIVE_BANNER_PLACEMENT_ID";
        nativeBannerAd = new NativeBannerAd(getApplicationContext(), FB_PLACEMENT_ID);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Only handle the ad that is currently held
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container

                bindNativeBannerAd(nativeBannerAd);
                // `bindNativeBannerAd` has just assigned `nativeAdLayout` from the detached
                // container, so this passes the freshly bound layout to the list-ad slot.
                if(null != nativeAdLayout) {
                    AdViewManagerCustom.setListWiFiAd(getApplicationContext(), nativeAdLayout);
                    YibaAnalysis.getInstance().event(App.getAppContext(), "facebook广告加载成功4");
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("AdDebug", "GiftBoxNativeAdFragment --> onError-->  facebook ad load error , code: " + adError.getErrorCode() + "  message: " + adError.getErrorMessage());
                // A Facebook load failure falls through to the Google banner; that method is
                // static and uses the application context.
                loadGoogleBannerAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdEventReporter.reportFacebookNative(getApplicationContext(), 4, "outer_click");
            }


            @Override
            public void onLoggingImpression(Ad ad) {
                AdEventReporter.reportFacebookNative(getApplicationContext(), 4, "outer_impression");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }
        };
        // Load the Ad
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig()
                .withAdListener(nativeAdListener).build());
    }

    /**
     * Clears the ad's earlier view registration and inflates the banner row into the native ad
     * layout inside the detached container. It puts an `AdOptionsView` first in the choices slot,
     * fills the text fields from the ad metadata, then registers the row with the icon view and
     * the clickable views.
     */
    private void bindNativeBannerAd(NativeBannerAd ad) {
        // Unregister last ad
        ad.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = nativeAdContainer.findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflate the Ad view.
        bannerAdView = (LinearLayout) inflater.inflate(R.layout.yiba_fb_nativead_banner_new, nativeAdLayout, false);
        nativeAdLayout.addView(bannerAdView);

        RelativeLayout adChoicesContainer = bannerAdView.findViewById(R.id.ad_choices_container);
        // `AdOptionsView` is built against the `NativeAdLayout`, so that layout must be found
        // before this line.
        AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), ad, nativeAdLayout);
        // Emptied first so only one options view sits in the slot, at index 0.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = bannerAdView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = bannerAdView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = bannerAdView.findViewById(R.id.native_ad_sponsored_label);
        ImageView nativeAdIconView = bannerAdView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = bannerAdView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // `INVISIBLE` rather than `GONE` keeps the button's space, so the row layout does not
        // shift when there is no call to action.
        nativeAdCallToAction.setVisibility(
                ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and call-to-action button react to taps; the icon view is passed as the
        // ad's icon target.
        ad.registerViewForInteraction(bannerAdView, nativeAdIconView, clickableViews);
    }

    /**
     * Builds a new `AdView` with the application context on every call and replaces the static
     * field with it, so the static listener path can reach it without an activity.
     */
    private static void loadGoogleBannerAd() {
        googleAdView = new AdView(App.getAppContext());
        googleAdView.setAdSize(AdSize.SMART_BANNER);
        googleAdView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        // The listener is set before `loadAd`, so load and impression callbacks are not missed.
        setGoogleAdListener(googleAdView);
        try {
            googleAdView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {

        }

    }

    /**
     * The parameter shadows the static field. `onAdLoaded` reads the static field, which holds
     * this same view unless `loadGoogleBannerAd` has run again since.
     */
    private static void setGoogleAdListener(AdView googleAdView) {
        googleAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                AdEventReporter.reportGoogleBanner(App.getAppContext(), 4, "outer_impression");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdViewManagerCustom.setListWiFiAd(App.getAppContext(), WelcomeActivity.googleAdView);
                YibaAnalysis.getInstance().event(App.getAppContext(), "google广告加载成功4");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // An ad opening is counted as an outer click, matching the click event reported
                // for the Facebook ads.
                AdEventReporter.reportGoogleBanner(App.getAppContext(), 4, "outer_click");
            }
        });
    }

    private void reportLaunchEvent() {
        YibaAnalysis.getInstance().event(this, "启动APP");
        // Codes 2, 3 and 4 share the mobile-data event, 1 logs WiFi and 0 logs no network. Any
        // other value logs only the general launch event above.
        int networkType = NetworkTypeHelper.getNetworkType(this);
        switch (networkType) {
            case 1://WIFI
                YibaAnalysis.getInstance().event(this, "启动APP_WiFi");
                break;
            case 2:
            case 3:
            case 4:
                YibaAnalysis.getInstance().event(this,"启动APP_3G4G");
                break;
            case 0://无网络
                YibaAnalysis.getInstance().event(this, "启动APP_无网络");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // A null or empty permissions array is handed to the superclass; otherwise the
                // first grant result is read.
                if (permissions == null || (permissions != null && permissions.length <= 0)) {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                } else {
                    int permissionResult_coarse_location = grantResults[0];
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String sp_lat = (String) Prefs.get(App.getAppContext(), "sp_lat", "");
        String sp_lng = (String) Prefs.get(App.getAppContext(), "sp_lng", "");
        // Tracking starts only when both saved coordinates are empty. For example, a stored
        // latitude with an empty longitude does not start it.
        if (TextUtils.isEmpty(sp_lat) && TextUtils.isEmpty(sp_lng))
            LocationTracker.getInstance().start(this);
    }
}
