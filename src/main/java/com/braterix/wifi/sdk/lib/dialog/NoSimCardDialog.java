/*
 * Shows a one-button dialog fragment that dismisses itself when its right button is tapped. The
 * static show method keeps at most one instance under the "NO_SIM_CARD" tag by removing any
 * earlier one in the same transaction that adds the new one.
 */
package com.braterix.wifi.sdk.lib.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braterix.wifi.sdk.lib.R;

public class NoSimCardDialog extends DialogFragment {

    private void initView(View view) {
        view.findViewById(R.id.yiba_rightButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NoSimCardDialog.this.dismiss();
            }
        });
    }

    public static NoSimCardDialog newInstance() {
        NoSimCardDialog fragment = new NoSimCardDialog();
        return fragment;
    }

    /**
     * Dismisses an earlier instance if it is visible and removes it; then show(ft, tag) adds the
     * new fragment and commits the transaction.
     */
    public static void show(FragmentManager manager) {
        FragmentTransaction ft = manager.beginTransaction();
        NoSimCardDialog simCardDialog = (NoSimCardDialog) manager
                .findFragmentByTag("NO_SIM_CARD");
        if (simCardDialog != null) {
            if (simCardDialog.isVisible()) {
                simCardDialog.dismiss();
            }
            ft.remove(simCardDialog);
        }
        NoSimCardDialog.newInstance().show(ft, "NO_SIM_CARD");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 0xffffff as an ARGB colour has alpha zero, so the window background is fully transparent
        // and only the inflated layout shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff));
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.yiba_no_sim_card_dialog, null);
        initView(v);
        return v;
    }
}
