/*
 * Stands in for Facebook Audience Network's NativeBannerAd (com.facebook.ads.NativeBannerAd): a
 * plain native banner ad, see NativeAdBase. The stand-in has no icon image to put in the icon view.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, ImageView iconView, List<View> clickViews) {
        register(view, clickViews);
    }
}
