/*
 * Stands in for Facebook Audience Network's AdOptionsView (com.facebook.ads.AdOptionsView), the
 * "AdChoices" control of a native ad. Plain: an empty view, since the stand-in ads have no options.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        super(context);
    }
}
