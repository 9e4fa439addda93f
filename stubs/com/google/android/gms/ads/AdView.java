/*
 * Stands in for Google Mobile Ads' banner AdView (com.google.android.gms.ads.AdView), an ad service
 * whose ad code cannot run here. Plain: loadAd answers on the main thread, after the caller's current
 * work, with onAdLoaded and a banner whose text names its ad unit id, or with onAdFailedToLoad when
 * the ad unit id is empty or the device had no network connection when the load started. The banner logs one impression per load once attached to a window; a click
 * on it is reported as onAdOpened and onAdLeftApplication.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener;
    private boolean impressionDue;

    public AdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null && getChildCount() > 0) {
                    adListener.onAdOpened();
                    adListener.onAdLeftApplication();
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        final int error = network == null || !network.isConnected() ? AdRequest.ERROR_CODE_NETWORK_ERROR
                : TextUtils.isEmpty(adUnitId) ? AdRequest.ERROR_CODE_INVALID_REQUEST : -1;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error >= 0) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(error);
                    }
                    return;
                }
                removeAllViews();
                setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
                TextView text = new TextView(getContext());
                text.setText("Ad " + adUnitId);
                text.setGravity(Gravity.CENTER);
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                impressionDue = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                if (isAttachedToWindow()) {
                    logImpression();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpression();
    }

    private void logImpression() {
        if (impressionDue && adListener != null) {
            impressionDue = false;
            adListener.onAdImpression();
        }
    }
}
