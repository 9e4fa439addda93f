/*
 * Shows a prompt as a DialogFragment. Its left button closes it, and its right button opens the
 * system Wi-Fi settings and then closes it. show() replaces any earlier instance found under the
 * tag it uses.
 */
package com.braterix.wifi.sdk.lib.dialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braterix.wifi.sdk.lib.R;

public class WifiDisconnectDialog extends DialogFragment {

	private void initView(View view) {
		view.findViewById(R.id.yiba_leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WifiDisconnectDialog.this.dismiss();
			}
		});
		view.findViewById(R.id.yiba_rightButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
				// The new-task flag lets the settings screen start as its own task.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(i);
				WifiDisconnectDialog.this.dismiss();
			}
		});
	}

	public static WifiDisconnectDialog newInstance() {
		return new WifiDisconnectDialog();
	}

	public static void show(FragmentManager manager) {
		FragmentTransaction ft = manager.beginTransaction();
		// An earlier dialog found under the same tag is dismissed if visible and removed in this
		// transaction before the new one is added.
		WifiDisconnectDialog prev = (WifiDisconnectDialog) manager.findFragmentByTag("WiFiDisconnectDialog");
		if (prev != null) {
			if (prev.isVisible()) {
				prev.dismiss();
			}
			ft.remove(prev);
		}
		// Because the transaction is on the back stack, a later dismissal of the dialog pops it.
		ft.addToBackStack(null);
		// Create and show the dialog.
		WifiDisconnectDialog dialog = WifiDisconnectDialog.newInstance();
		dialog.show(ft, "WiFiDisconnectDialog");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Removes the title bar, which has to happen before the dialog's content is set up.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fully transparent window background (alpha 0) leaves only the inflated layout visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.yiba_alert_dialog, null);
		initView(view);
		return view;
	}

}
