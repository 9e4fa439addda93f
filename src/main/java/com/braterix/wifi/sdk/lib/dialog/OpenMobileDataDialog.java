/*
 * Shows a two-button dialog fragment about a missing network. The left button dismisses it and
 * logs an analytics event. With a SIM card present, the right button opens the system settings
 * screen and logs another event; without one it shows NoSimCardDialog, and it dismisses in both
 * cases. The static show method replaces any instance tagged "OPEN_MOBILE_DATE" and puts the
 * transaction on the back stack.
 */
package com.braterix.wifi.sdk.lib.dialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.util.NetWorkUtils;

public class OpenMobileDataDialog extends DialogFragment {

    private void initView(View view) {
        view.findViewById(R.id.yiba_leftButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OpenMobileDataDialog.this.dismiss();
                YibaAnalysis.getInstance().event(getActivity().getApplicationContext(), "无网络弹窗知道了");
            }
        });

        view.findViewById(R.id.yiba_rightButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetWorkUtils.hasSimCard(getContext())) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    startActivity(intent);
                    YibaAnalysis.getInstance().event(getActivity().getApplicationContext(), "无网络弹窗去设置");
                } else {
                    // Uses the same fragment manager as this dialog, so any earlier
                    // NoSimCardDialog there is replaced before this one is dismissed.
                    NoSimCardDialog.show(getFragmentManager());
                }
                OpenMobileDataDialog.this.dismiss();
            }
        });
    }

    public static OpenMobileDataDialog newInstance() {
        OpenMobileDataDialog fragment = new OpenMobileDataDialog();
        return fragment;
    }

    public static void show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        OpenMobileDataDialog md = (OpenMobileDataDialog) manager
                .findFragmentByTag("OPEN_MOBILE_DATE");
        if (md != null) {
            if (md.isVisible()) {
                md.dismiss();
            }
            ft.remove(md);
        }
        // Because show commits this transaction on the back stack, DialogFragment.dismiss pops
        // that entry instead of doing a plain remove.
        ft.addToBackStack(null);
        OpenMobileDataDialog.newInstance().show(ft, "OPEN_MOBILE_DATE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Same transparent background as NoSimCardDialog, since 0xffffff has alpha zero.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff));
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.yiba_open_mobile_data_dialog, null);
        initView(v);
        return v;
    }
}
