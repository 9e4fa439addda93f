package com.braterix.wifi.sdk.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;

/**
 * The "nearby WiFi" map entry under the list's "other" header (yiba_header_item). updateUi
 * refreshes its label each time the header is bound.
 */
public class ListMapItemLayout extends LinearLayout {
    private TextView titleView;

    public ListMapItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        addView(titleView);
    }

    public void updateUi() {
        titleView.setText(R.string.yiba_list_item_map_nearby_wifi);
    }
}
