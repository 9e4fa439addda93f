/*
 * Stands in for Facebook Audience Network's NativeAdBase (com.facebook.ads.NativeAdBase), the base
 * of NativeAd and NativeBannerAd. The served SDK cannot load its ad code here, so this is a plain
 * stand-in: loadAd answers on the main thread, after the caller's current work, with onAdLoaded and
 * a plain ad whose texts name its placement id, or with onError when the placement id is empty or
 * the device had no network connection when the load started (as the served SDK does). A
 * registered view logs one impression per load once it is attached to a window, and each click on a
 * registered view is reported to onAdClicked. destroy() ends the ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;

    private NativeAdListener listener;
    private boolean loaded;
    private boolean impressionLogged;

    private View registeredView;
    private final List<View> clickableViews = new ArrayList<>();
    private final View.OnAttachStateChangeListener impressionWatcher = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            v.removeOnAttachStateChangeListener(this);
            logImpression();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    public NativeAdBase(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /** Loads without a listener: nothing hears the answer. */
    public void loadAd() {
        loadAd(buildLoadAdConfig().build());
    }

    public void loadAd(NativeLoadAdConfig config) {
        final NativeAdListener loadListener = config.listener;
        final AdError error = loadError(context, placementId);
        listener = loadListener;
        loaded = false;
        impressionLogged = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (loadListener != null) {
                        loadListener.onError(NativeAdBase.this, error);
                    }
                    return;
                }
                loaded = true;
                if (loadListener != null) {
                    loadListener.onAdLoaded(NativeAdBase.this);
                }
            }
        });
    }

    /** Why a load started now fails, or null when it gives an ad. */
    static AdError loadError(Context context, String placementId) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return new AdError(AdError.NETWORK_ERROR_CODE, "Network Error");
        }
        if (TextUtils.isEmpty(placementId)) {
            return new AdError(AdError.NO_FILL_ERROR_CODE, "No ad for an empty placement id");
        }
        return null;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdHeadline() {
        return loaded ? "Ad " + placementId : null;
    }

    public String getAdBodyText() {
        return loaded ? "An ad of placement " + placementId : null;
    }

    public String getAdvertiserName() {
        return loaded ? "Advertiser of " + placementId : null;
    }

    public String getAdSocialContext() {
        return loaded ? placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn More" : null;
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /** Makes the given views report clicks, and the view log its impression once on screen. */
    void register(View view, List<View> clickViews) {
        unregisterView();
        registeredView = view;
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAdBase.this);
                }
            }
        };
        for (View clickView : clickViews) {
            if (clickView != null) {
                clickView.setOnClickListener(click);
                clickableViews.add(clickView);
            }
        }
        if (view.isAttachedToWindow()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    logImpression();
                }
            });
        } else {
            view.addOnAttachStateChangeListener(impressionWatcher);
        }
    }

    public void unregisterView() {
        for (View clickView : clickableViews) {
            clickView.setOnClickListener(null);
        }
        clickableViews.clear();
        if (registeredView != null) {
            registeredView.removeOnAttachStateChangeListener(impressionWatcher);
            registeredView = null;
        }
    }

    /** Ends the ad: its views stop taking clicks and a load still under way answers nobody. */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        unregisterView();
        listener = null;
        loaded = false;
    }

    private void logImpression() {
        if (!impressionLogged && loaded && listener != null) {
            impressionLogged = true;
            listener.onLoggingImpression(this);
        }
    }

    /** Gathers what a load is given; only the listener here. */
    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {
        private final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
