/*
 * Stands in for Facebook Audience Network's NativeAd (com.facebook.ads.NativeAd): a plain native ad,
 * see NativeAdBase. Registered without a list of clickable views, the view and every view inside it
 * take ad clicks; the stand-in has no media, so the media view argument is not used.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, View mediaView) {
        List<View> clickViews = new ArrayList<>();
        addWithChildren(view, clickViews);
        register(view, clickViews);
    }

    public void registerViewForInteraction(View view, View mediaView, List<View> clickViews) {
        register(view, clickViews);
    }

    private static void addWithChildren(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addWithChildren(group.getChildAt(i), views);
            }
        }
    }
}
