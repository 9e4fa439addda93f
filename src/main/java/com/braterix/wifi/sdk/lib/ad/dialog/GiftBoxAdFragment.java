/*
 * Shows a dialog after the gift box is tapped, embedding the gift box ad Fragment from
 * AdViewFactory over a translucent background. showAdDialog replaces any existing instance tagged
 * "GIFT_BOX" with a new one on the back stack. If AdViewFactory has no Fragment for GIFT_BOX, the
 * dialog dismisses itself once its view is attached. Otherwise the ad is placed in the panel as a
 * child fragment.
 */
package com.braterix.wifi.sdk.lib.ad.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.ad.AdPosition;
import com.braterix.wifi.sdk.lib.ad.AdViewFactory;

/**
 * 礼物盒已点击的广告
 */
public class GiftBoxAdFragment extends DialogFragment {

    public static GiftBoxAdFragment newInstance() {
        GiftBoxAdFragment fragment = new GiftBoxAdFragment();
        return fragment;
    }

    /**
     * The old instance is dismissed if visible and removed in the same transaction that shows the
     * new one.
     */
    public static void showAdDialog(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        GiftBoxAdFragment fragment = (GiftBoxAdFragment) fragmentManager.findFragmentByTag("GIFT_BOX");
        if (fragment != null) {
            if (fragment.isVisible()) {
                fragment.dismiss();
            }
            ft.remove(fragment);
        }
        ft.addToBackStack(null);
        fragment = newInstance();
        fragment.show(ft, "GIFT_BOX");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must come before the dialog's content is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x4c000000));
        // A touch outside the dialog does not close it, but Back can still cancel it.
        getDialog().setCanceledOnTouchOutside(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getDialog().getWindow().setDimAmount(0.2f);
        }
        // A transparent decor view leaves only the translucent window drawable and the dim behind
        // the ad.
        getDialog().getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.yiba_dialog_adview, null);
        // The key's sign is chosen by the current status of the gift box slot.
        Fragment adFragment = AdViewFactory.getAdFragment(getActivity().getApplicationContext(), AdPosition.GIFT_BOX);
        if (null == adFragment) {
            // Posted so the dismiss runs after view creation finishes, not inside it.
            view.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        } else {
            // The ad Fragment is hosted by the child manager, so it is torn down together with
            // this dialog.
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
    public void onStop() {
        super.onStop();
    }

}
