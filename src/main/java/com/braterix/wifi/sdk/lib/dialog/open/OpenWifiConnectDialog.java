/*
 * Shows a themed progress dialog for joining an open Wi-Fi network, built through the nested
 * Builder. The caller sets the SSID and a cancel listener and calls create(). It then drives two
 * indicator rows, a check row and a connect row, through checking()/checkOK() and
 * connecting()/connectingOk() on the same Builder. Each pair swaps which of an icon and a spinner
 * is visible. The Builder holds the view references that create() captures, so the state methods
 * work only after create() has run.
 */
package com.braterix.wifi.sdk.lib.dialog.open;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.dialog.BaseDialog;

public class OpenWifiConnectDialog extends BaseDialog {

	public OpenWifiConnectDialog(Context context) {
		super(context);
	}

	public OpenWifiConnectDialog(Context context, int theme) {
		super(context, theme);
	}

	
	/**
	 * Holds the dialog settings and, once create() has run, the indicator views of the last dialog
	 * it built. Calling create() again points those fields at the new layout.
	 */
	public static class Builder {
		private Context context;
		private String wifiSSID;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private ImageView yiba_openwifi_connect_iamge,yiba_openwifi_check_image;
		private ProgressBar yiba_openwifi_connect_progress,yiba_openwifi_check_progress;
	
		public Builder(Context context) {
			this.context = context;
		}

		
		/**
		 * Marks the check row as finished by showing the icon in place of the spinner. It throws a
		 * NullPointerException if create() has not run yet.
		 */
		public void checkOK(){
			yiba_openwifi_check_image.setVisibility(View.VISIBLE);
			yiba_openwifi_check_progress.setVisibility(View.GONE);
		}
		
		/**
		 * Sets the check row to busy by hiding the icon and showing the spinner.
		 */
		public void checking(){
			yiba_openwifi_check_image.setVisibility(View.GONE);
			yiba_openwifi_check_progress.setVisibility(View.VISIBLE);
		}
		
		
		/**
		 * Sets the connect row to busy. Its fields are separate from the check row's, so both rows
		 * can be busy at once.
		 */
		public void connecting(){
			yiba_openwifi_connect_iamge.setVisibility(View.GONE);
			yiba_openwifi_connect_progress.setVisibility(View.VISIBLE);
		}
		
		public void connectingOk(){
			yiba_openwifi_connect_iamge.setVisibility(View.VISIBLE);
			yiba_openwifi_connect_progress.setVisibility(View.GONE);
		}
		
		
		
		/**
		 * Create the custom dialog
		 */
		public OpenWifiConnectDialog create() {
			// instantiate the dialog with the custom Theme
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Builds the dialog with the library dialog style.
			final OpenWifiConnectDialog dialog =new OpenWifiConnectDialog(context,
					R.style.YiBa_Dialog);
			View layout = inflater.inflate(R.layout.yiba_openwifi_connect, null);
			
			
			TextView yiba_openwifi_name_tv=layout.findViewById(R.id.yiba_openwifi_name_tv);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// A null SSID leaves the name view showing the layout's default text.
			if(wifiSSID!=null){
				yiba_openwifi_name_tv.setText(wifiSSID);
			}
			
			
			
			// set the cancel button
			if (positiveButtonClickListener != null) {
				// Tapping the cancel text calls the listener stored by setPositiveButton, passing
				// this dialog and BUTTON_NEGATIVE. With no listener the text gets no click
				// handler.
				layout.findViewById(R.id.yiba_freewifi_connect_canale_tv).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);

					}
				});
			}
			// These views are captured after inflation so that the state methods can toggle them
			// later. They belong to this dialog's layout only.
			yiba_openwifi_connect_iamge=layout.findViewById(R.id.yiba_openwifi_connect_iamge);
			yiba_openwifi_check_image=layout.findViewById(R.id.yiba_openwifi_check_image);
			yiba_openwifi_connect_progress=layout.findViewById(R.id.yiba_openwifi_connect_progress);
			yiba_openwifi_check_progress=layout.findViewById(R.id.yiba_openwifi_check_progress);
			
			
			
			
			
			
			dialog.setContentView(layout);
			return dialog;
		}

		public Builder setPositiveButton(
				DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setWifiSSID(String wifiSSID) {
			this.wifiSSID = wifiSSID;
			return this;
		}
	}

	/**
	 * The empty body means this dialog adds no action of its own when the user touches outside it.
	 */
	@Override
	protected void onTouchOutside() {
	}

}
