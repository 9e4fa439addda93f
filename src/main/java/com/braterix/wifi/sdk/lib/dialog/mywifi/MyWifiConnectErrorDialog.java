/*
 * Builds the error dialog for a failed connection to a network, using the
 * yiba_mywifi_connect_error layout. It shows the SSID, a tip line and two actions, one for
 * entering a password and one for changing network. The Builder holds the values until create()
 * inflates the layout, fills the views, and attaches a handler for each action that has a
 * listener. No view references are kept, so the dialog is not updated after it is returned.
 */
package com.braterix.wifi.sdk.lib.dialog.mywifi;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.dialog.BaseDialog;

public class MyWifiConnectErrorDialog extends BaseDialog {

    public MyWifiConnectErrorDialog(Context context) {
        super(context);
    }

    public MyWifiConnectErrorDialog(Context context, int theme) {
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
         * Either listener may stay null. That action's view then gets no click handler.
         */
        private DialogInterface.OnClickListener enterPasswordButtonClickListener, changeWifiButtonClickListener;


        public Builder(Context context) {
            this.context = context;
        }

        public MyWifiConnectErrorDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MyWifiConnectErrorDialog dialog = new MyWifiConnectErrorDialog(context, R.style.YiBa_Dialog);
            View layout = inflater.inflate(R.layout.yiba_mywifi_connect_error, null);
            TextView enterPassword = layout.findViewById(R.id.yiba_freewifi_enterpassword_tv);
            TextView changewifi = layout.findViewById(R.id.yiba_freewifi_changewifi_tv);
            TextView wifiName = layout.findViewById(R.id.yiba_freewifi_name_tv);
            TextView wifiTipTv = layout.findViewById(R.id.yiba_freewifi_connnecterror_tip);
            // String concatenation means setText always receives a String. The name is shown with
            // one trailing space added.
            wifiTipTv.setText(wifiTip + "");
            wifiName.setText(wifiSSID + " ");
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (null != enterPasswordButtonClickListener) {
                enterPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both actions pass BUTTON_NEGATIVE, so callers tell them apart by which
                        // listener runs, not by the which argument.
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

        public Builder setEnterPasswordButton(DialogInterface.OnClickListener listener) {
            this.enterPasswordButtonClickListener = listener;
            return this;
        }

        /**
         * Sets the listener for the change-network text; only create() reads it.
         */
        public Builder setChangeWifiButton(DialogInterface.OnClickListener listener) {
            this.changeWifiButtonClickListener = listener;
            return this;
        }
    }
}
