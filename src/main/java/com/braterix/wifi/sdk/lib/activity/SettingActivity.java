/*
 * Shows the settings screen as a single SettingFragment inside a full-window container. A nonzero
 * status-bar color resource tints the bar on Lollipop and later, and a zero color makes the bar
 * translucent instead. A back key press closes the screen directly.
 */
package com.braterix.wifi.sdk.lib.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.fragment.SettingFragment;

/**
 * sdk设置
 */
public class SettingActivity extends BaseActivity {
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
        setContentView(R.layout.yiba_activity_setting);
        fragmentManager = getSupportFragmentManager();
        // A transaction is begun and committed on every create, but it holds the add only on first
        // launch. After recreation the fragment manager restores the existing SettingFragment
        // itself, so adding it again would stack a second copy.
        fragmentTransaction = fragmentManager.beginTransaction();
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.yiba_activity_setting, new SettingFragment());
        }
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the screen here instead of going through the default key handling.
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
