/*
 * Stands in for Facebook Audience Network's NativeAdLayout (com.facebook.ads.NativeAdLayout): the
 * layout a native ad's views are put in; a plain FrameLayout here.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {

    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
