/*
 * Stands in for Facebook Audience Network's banner AdView (com.facebook.ads.AdView), an ad service
 * whose ad code cannot load here. Plain: loadAd answers on the main thread, after the caller's
 * current work, with onAdLoaded and a banner whose text names its placement id, or with onError when
 * the placement id is empty or the device had no network connection when the load started. The banner logs one impression per load once attached to a window, and
 * reports each click to onAdClicked.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener adListener;
    private boolean impressionDue;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight((int) (adSize.getHeight() * context.getResources().getDisplayMetrics().density));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null && getChildCount() > 0) {
                    adListener.onAdClicked(AdView.this);
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final AdError error = NativeAdBase.loadError(getContext(), placementId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (adListener != null) {
                        adListener.onError(AdView.this, error);
                    }
                    return;
                }
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setText("Ad " + placementId);
                text.setGravity(Gravity.CENTER);
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                impressionDue = true;
                if (adListener != null) {
                    adListener.onAdLoaded(AdView.this);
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
            adListener.onLoggingImpression(this);
        }
    }
}
