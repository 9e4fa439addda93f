/*
 * Shows a bottom-anchored, non-cancelable dialog whose body is an ad fragment obtained from
 * AdViewFactory. showAdDialog creates the dialog through newInstance, which stores the requested
 * height in the arguments, and shows it only while DetectResultActivity.mState is true. In
 * onCreateView the window is styled and sized from that height and the screen width, and the ad
 * fragment is placed into R.id.fl_container through the child fragment manager. When the factory
 * returns no fragment, the dialog dismisses itself.
 */
package com.braterix.wifi.detect.view;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braterix.wifi.detect.R;
import com.braterix.wifi.detect.activity.DetectResultActivity;
import com.braterix.wifi.detect.utils.DensityUtils;
import com.braterix.wifi.sdk.lib.ad.AdViewFactory;

public class AdShowView extends DialogFragment {

    Fragment fragment;

    public static AdShowView newInstance(int height) {
        AdShowView adShowView = new AdShowView();
        Bundle rb = new Bundle();
        rb.putInt("dialog_height", height);
        adShowView.setArguments(rb);
        adShowView.setCancelable(false);
        return adShowView;
    }


    private void setDialogStyle() {
        int height = getArguments().getInt("dialog_height");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.bottom_up_style;
        // FLAG_NOT_FOCUSABLE stops the window from taking input focus, and a dim amount of 0
        // leaves the screen behind it undarkened.
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if (Build.VERSION.SDK_INT >= 14) {
            getDialog().getWindow().setDimAmount(0.0f);
        }
        int width = DensityUtils.getScreenWidth(getActivity());
        // The window is the full screen width in pixels by the stored height, which setLayout also
        // takes as pixels.
        getDialog().getWindow().setLayout(width, height);
    }

    public static void showAdDialog(FragmentManager supportfragmentManager, int height) {
        if (DetectResultActivity.mState) {
            try {
                FragmentTransaction mFragmentTransaction = supportfragmentManager.beginTransaction();
                // Any exception thrown while showing is swallowed, so a failed show simply leaves
                // no dialog on screen.
                newInstance(height).show(mFragmentTransaction, "ad_show_view");
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0: normal dialog style
        setStyle(0, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("AdShowView", "onCreateView:");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ad_show_view, null);
        fragment = AdViewFactory.getAdFragment(getActivity().getApplicationContext(), 6);
        // Styling happens here because the dialog already exists at this point and its content has
        // not been set yet, which requestWindowFeature requires.
        setDialogStyle();
        Log.e("AdShowView", "abc fragment is null:" + (fragment == null));
        if (fragment == null) {
            // dismiss is posted instead of called directly, so it runs after onCreateView returns
            // and the dialog has finished creating.
            view.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return view;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, fragment);
        // commitAllowingStateLoss lets the ad fragment be added even after state has been saved,
        // at the cost of that change not being restored.
        transaction.commitAllowingStateLoss();
        return view;
    }
}
