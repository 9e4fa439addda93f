/*
 * Hosts a ShareManagerFragment in a full-window container, with the same status-bar setup as the
 * other screens: a nonzero color resource tints the bar on Lollipop and later, while zero makes it
 * translucent.
 */
package com.braterix.wifi.sdk.lib.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.fragment.ShareManagerFragment;

public class ShareManagerActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int statusBarColor = getResources().getColor(R.color.yiba_status_bar_color);
        if (statusBarColor != 0) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(statusBarColor);
            }
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.yiba_activity_share_manager);
        fragmentManager = getSupportFragmentManager();
        // Only the first creation adds the fragment. After recreation the fragment manager brings
        // the old one back, and the transaction field stays null because no transaction is begun.
        if (savedInstanceState == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.yiba_activity_share_manager, new ShareManagerFragment());
            fragmentTransaction.commit();
        }
    }
}
