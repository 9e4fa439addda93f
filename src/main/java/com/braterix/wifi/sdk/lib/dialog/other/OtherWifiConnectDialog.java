/*
 * Shows a themed progress dialog for connecting to a Wi-Fi network, created through the nested
 * Builder. The caller sets the SSID and a cancel listener and calls create(). It then flips a
 * single indicator between a spinner and an icon with connecting() and connectingOk(). The Builder
 * keeps the indicator views that create() captures, so those two methods must only be called after
 * create().
 */
package com.braterix.wifi.sdk.lib.dialog.other;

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

public class OtherWifiConnectDialog extends BaseDialog {

	public OtherWifiConnectDialog(Context context) {
		super(context);
	}

	public OtherWifiConnectDialog(Context context, int theme) {
		super(context, theme);
	}

	
	/**
	 * After create(), holds the indicator views of the most recently built dialog. Calling
	 * create() again replaces them.
	 */
	public static class Builder {
		private Context context;
		private String wifiSSID;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private ImageView yiba_freewifi_connecting_image;
		private ProgressBar yiba_freewifi_connecting_progress;
	
		public Builder(Context context) {
			this.context = context;
		}

		
		/**
		 * Shows the spinner in place of the icon. It throws a NullPointerException if create() has
		 * not run yet.
		 */
		public void connecting(){
			yiba_freewifi_connecting_image.setVisibility(View.GONE);
			yiba_freewifi_connecting_progress.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Shows the icon and hides the spinner once the connection has finished.
		 */
		public void connectingOk(){
			yiba_freewifi_connecting_image.setVisibility(View.VISIBLE);
			yiba_freewifi_connecting_progress.setVisibility(View.GONE);
		}
		
		
		
		/**
		 * Create the custom dialog
		 */
		public OtherWifiConnectDialog create() {
			// instantiate the dialog with the custom Theme
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final OtherWifiConnectDialog dialog =new OtherWifiConnectDialog(context,
					R.style.YiBa_Dialog);
			// Inflates the layout with no parent. Its size comes from the layout params given to
			// addContentView.
			View layout = inflater.inflate(R.layout.yiba_otherwifi_connect, null);
			
			
			TextView yiba_freewifi_name_tv=layout.findViewById(R.id.yiba_freewifi_name_tv);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// When no SSID was set, the name view keeps whatever text the layout defines.
			if(wifiSSID!=null){
				yiba_freewifi_name_tv.setText(wifiSSID);
			}
			
			
			
			// set the cancel button
			if (positiveButtonClickListener != null) {
				// The cancel text reports BUTTON_NEGATIVE to the listener stored through
				// setPositiveButton. It is left without a handler when that listener is null.
				layout.findViewById(R.id.yiba_freewifi_connect_canale_tv).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);

					}
				});
			}
			// These are stored so that connecting() and connectingOk() can reach this dialog's
			// indicator after create() returns.
			yiba_freewifi_connecting_image=layout.findViewById(R.id.yiba_freewifi_connecting_image);
			yiba_freewifi_connecting_progress=layout.findViewById(R.id.yiba_freewifi_connecting_progress);
			
			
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

	@Override
	protected void onTouchOutside() {
	}

}
