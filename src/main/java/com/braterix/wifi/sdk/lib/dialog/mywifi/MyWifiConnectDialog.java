/*
 * Builds a one-step connecting dialog for a network, with a cancel action and an optional tip
 * line. The Builder collects the SSID, the cancel listener and the showTip flag. create() inflates
 * the layout, applies these values, and keeps the icon and spinner views in Builder fields.
 * connecting() and connectingOk() switch between those two views afterwards. Both methods need
 * create() to have run first, because create() is what assigns the views.
 */
package com.braterix.wifi.sdk.lib.dialog.mywifi;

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

public class MyWifiConnectDialog extends BaseDialog {

    public MyWifiConnectDialog(Context context) {
        super(context);
    }

    public MyWifiConnectDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Left empty, so this class adds no behavior for a touch outside the dialog.
     */
    @Override
    protected void onTouchOutside() {

    }

    public static class Builder {
        private Context context;
        private String wifiSSID;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        /**
         * Defaults to false, so the tip keeps the visibility the layout gives it unless
         * setShowTip(true) is called.
         */
        private boolean showTip = false;
        /**
         * These views stay null until create() runs. A second create() call points them at the new
         * dialog's views.
         */
        private ImageView yiba_freewifi_connecting_image;
        private ProgressBar yiba_freewifi_connecting_progress;
        public Builder(Context context) {
            this.context = context;
        }

        public MyWifiConnectDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MyWifiConnectDialog dialog = new MyWifiConnectDialog(context, R.style.YiBa_Dialog);
            View layout = inflater.inflate(R.layout.yiba_mywifi_connect, null);
            TextView wifiName = layout.findViewById(R.id.yiba_freewifi_name_tv);
            TextView wifiTip = layout.findViewById(R.id.yiba_mywifi_tip_tv);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (null != wifiSSID) {
                wifiName.setText(wifiSSID);
            }

            TextView cancel = layout.findViewById(R.id.yiba_freewifi_connect_canale_tv);

            if (null != positiveButtonClickListener) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives this dialog and BUTTON_NEGATIVE. Nothing here
                        // dismisses the dialog.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // This can only make the tip visible. A false flag leaves the layout's visibility
            // unchanged rather than hiding the tip.
            if (showTip)
                wifiTip.setVisibility(View.VISIBLE);
            yiba_freewifi_connecting_image = layout.findViewById(R.id.yiba_freewifi_connecting_image);
            yiba_freewifi_connecting_progress = layout.findViewById(R.id.yiba_freewifi_connecting_progress);
            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setWifiSSID(String wifiName) {
            this.wifiSSID = wifiName;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setShowTip(boolean showTip) {
            this.showTip = showTip;
            return this;
        }

        /**
         * Shows the spinner and hides the icon with GONE. It throws NullPointerException if
         * create() has not run.
         */
        public void connecting() {
            yiba_freewifi_connecting_image.setVisibility(View.GONE);
            yiba_freewifi_connecting_progress.setVisibility(View.VISIBLE);
        }

        /**
         * Reverses connecting(): the icon comes back and the spinner is removed from the layout.
         */
        public void connectingOk() {
            yiba_freewifi_connecting_image.setVisibility(View.VISIBLE);
            yiba_freewifi_connecting_progress.setVisibility(View.GONE);
        }
    }
}
