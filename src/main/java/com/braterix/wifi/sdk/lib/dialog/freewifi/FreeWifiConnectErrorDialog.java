/*
 * Builds an error dialog for a failed network connection. It shows the SSID, a tip line and two
 * actions, one for entering a password and one for changing network. The Builder only stores
 * values. create() inflates the layout, copies the values into the views, and attaches a click
 * handler for each action that has a listener. No view references are kept, so nothing updates the
 * dialog after create().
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

public class FreeWifiConnectErrorDialog extends BaseDialog {

    public FreeWifiConnectErrorDialog(Context context) {
        super(context);
    }

    public FreeWifiConnectErrorDialog(Context context, int theme) {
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
        private String wifiSSID, wifiTip;
        /**
         * Each listener is optional. An action whose listener is null gets no click handler and
         * does nothing when tapped.
         */
        private DialogInterface.OnClickListener enterPasswordButtonClickListener, changeWifiButtonClickListener;


        public Builder(Context context) {
            this.context = context;
        }

        public FreeWifiConnectErrorDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final FreeWifiConnectErrorDialog dialog = new FreeWifiConnectErrorDialog(context, R.style.YiBa_Dialog);
            View layout = inflater.inflate(R.layout.yiba_freewifi_connect_error, null);
            TextView enterPassword = layout.findViewById(R.id.yiba_freewifi_enterpassword_tv);
            TextView changewifi = layout.findViewById(R.id.yiba_freewifi_changewifi_tv);
            TextView wifiName = layout.findViewById(R.id.yiba_freewifi_name_tv);
            TextView wifiTipTv = layout.findViewById(R.id.yiba_freewifi_connnecterror_tip);
            // String concatenation means setText always receives a String. The name is shown with
            // a trailing space added.
            wifiTipTv.setText(wifiTip + "");
            wifiName.setText(wifiSSID + " ");
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (null != enterPasswordButtonClickListener) {
                enterPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both actions pass BUTTON_NEGATIVE, so the which argument cannot tell
                        // them apart. Callers tell the actions apart by setting a separate
                        // listener for each.
                        enterPasswordButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            if (null != changeWifiButtonClickListener) {
                changewifi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeWifiButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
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

        public Builder setWifiTip(String wifiTip) {
            this.wifiTip = wifiTip;
            return this;
        }

        /**
         * Sets the listener for the password-entry text; it is read only when create() runs.
         */
        public Builder setEnterPasswordButton(DialogInterface.OnClickListener listener) {
            this.enterPasswordButtonClickListener = listener;
            return this;
        }

        public Builder setChangeWifiButton(DialogInterface.OnClickListener listener) {
            this.changeWifiButtonClickListener = listener;
            return this;
        }
    }
}
