/*
 * Shows a full-screen dialog that hosts the connect-success ad Fragment obtained from
 * AdViewFactory. showAdDialog removes any existing instance tagged "connected_wifi", then shows a
 * fresh one in the same transaction, passing the network name under "ssid". onCreateView styles
 * the window, inflates the layout and embeds the ad Fragment in the ad panel as a child. If no ad
 * Fragment is available, the dialog dismisses itself once its view is attached. onStart stretches
 * the window to fill the screen in both directions.
 */
package com.braterix.wifi.sdk.lib.ad.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.ad.AdPosition;
import com.braterix.wifi.sdk.lib.ad.AdViewFactory;

/**
 * 已链接的广告页面
 */
public class ConnectedAdFragment extends DialogFragment {


    public static ConnectedAdFragment newInstance() {
        ConnectedAdFragment fragment = new ConnectedAdFragment();
        return fragment;
    }

    /**
     * A visible old instance is dismissed before removal so only one is shown; show(ft, tag) adds
     * the new dialog and commits the transaction, and the back-stack entry lets Back pop it.
     */
    public static void showAdDialog(FragmentManager fragmentManager, String name) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ConnectedAdFragment fragment = (ConnectedAdFragment) fragmentManager.findFragmentByTag("connected_wifi");
        if (fragment != null) {
            if (fragment.isVisible()) {
                fragment.dismiss();
            }
            ft.remove(fragment);
        }
        ft.addToBackStack(null);
        fragment = newInstance();
        Bundle bundle = new Bundle();
        // The network name travels in the fragment arguments, so it survives the fragment being
        // recreated.
        bundle.putString("ssid", name);
        fragment.setArguments(bundle);
        fragment.show(ft, "connected_wifi");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A window feature must be requested before content is set, and DialogFragment sets the
        // content only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏窗口背景及布局标志
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#082255")));
            // The system-bar background flag exists only from Lollipop onward, hence the version
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            getDialog().getWindow().addFlags(0x00010000);
            getDialog().getWindow().addFlags(256);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // A dim amount of zero keeps the screen behind from darkening; the window has its
                // own opaque background.
                getDialog().getWindow().setDimAmount(0f);
            }

        }
        // Inflated without a parent, because DialogFragment installs the returned view as the
        // dialog content.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.yiba_ad_fullscreen, null);
        view.findViewById(R.id.yiba_ad_parent_close);
        // Passes the positive id; AdViewFactory picks the key's sign from the current status.
        Fragment adFragment = AdViewFactory.getAdFragment(getActivity().getApplicationContext(), AdPosition.CONNECT_OK);
        if (null == adFragment) {
            // The dismiss is posted rather than called, so it runs once the view is attached
            // instead of during the fragment's own view creation.
            view.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        } else {
            // A child fragment manager ties the ad Fragment's lifecycle to this dialog; replace
            // swaps out any ad already in the panel, and commit applies asynchronously.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.yiba_gift_ad_panel, adFragment);
            ft.commit();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // -1 is MATCH_PARENT for width and height; it is set in onStart because the dialog
                // window exists and is shown by then.
                window.setLayout(-1, -1);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
