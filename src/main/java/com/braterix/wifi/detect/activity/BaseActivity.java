/*
 * Sets the status bar look in onCreate, after the superclass call. A nonzero resource color is
 * applied as a solid bar color on Lollipop and later, and below that nothing changes. A zero color
 * makes the status bar translucent instead.
 */
package com.braterix.wifi.detect.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.braterix.wifi.sdk.lib.R;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int statusColor = getResources().getColor(R.color
                .yiba_status_bar_color); // 状态栏颜色值
        if (statusColor != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // The bar color has no effect while the translucent flag is set, so the flag is
                // cleared before the color is applied.
                window.clearFlags(WindowManager.LayoutParams
                        .FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(statusColor);
            }
        } else {
            getWindow().setFlags(android.view.WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS, android.view
                    .WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
