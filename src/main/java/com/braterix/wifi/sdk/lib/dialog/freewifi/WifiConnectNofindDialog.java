/*
 * Builds a two-action dialog from the yiba_freewifi_connect_nofind layout, showing a network name.
 * The Builder stores an SSID and two listeners. create() inflates the layout, sets the name only
 * when an SSID was given, and links each action view to its listener if one is set. The returned
 * dialog is ready to show. The Builder keeps no views, so the dialog is not updated after
 * create().
 */
package com.braterix.wifi.sdk.lib.dialog.freewifi;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.dialog.BaseDialog;

public class WifiConnectNofindDialog extends BaseDialog {

    public WifiConnectNofindDialog(Context context) {
        super(context);
    }

    public WifiConnectNofindDialog(Context context, int theme) {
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
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnClickListener positiveButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public WifiConnectNofindDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final WifiConnectNofindDialog dialog = new WifiConnectNofindDialog(context, R.style.YiBa_Dialog);
            View layout = inflater.inflate(R.layout.yiba_freewifi_connect_nofind, null);
            TextView enterPassword = layout.findViewById(R.id.yiba_freewifi_enterpassword_tv);
            TextView changewifi = layout.findViewById(R.id.yiba_freewifi_changewifi_tv);
            TextView wifiName = layout.findViewById(R.id.yiba_freewifi_name_tv);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // A null SSID is skipped here, so the name view keeps the text the layout gives it.
            if (null != wifiSSID) {
                wifiName.setText(wifiSSID);
            }

            // The negative listener is attached to the password-entry view. Without a listener,
            // that view gets no click handler.
            if (null != negativeButtonClickListener) {
                enterPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // The positive listener is attached to the change-network view. It is still called
            // with BUTTON_NEGATIVE, the same value the other action passes.
            if (null != positiveButtonClickListener) {
                changewifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setWifiSSID(String wifiName) {
            this.wifiSSID = wifiName;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Only stores the listener; create() must run afterwards for it to take effect.
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }
    }
}
