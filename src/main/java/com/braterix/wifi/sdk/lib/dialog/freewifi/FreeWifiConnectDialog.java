/*
 * Builds a progress dialog for joining a network in two connecting steps, with an extra row for
 * fetching a password. The Builder stores an SSID and a cancel listener until create() inflates
 * the layout and applies them. create() also keeps the status icons, spinners and step label in
 * Builder fields. After that, the Builder's step methods change those views on the shown dialog,
 * each showing a spinner in place of an icon or the reverse. Those fields are the only state
 * shared between create() and the step methods, so the step methods need create() to have run
 * first.
 */
package com.braterix.wifi.sdk.lib.dialog.freewifi;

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

public class FreeWifiConnectDialog extends BaseDialog {

    public FreeWifiConnectDialog(Context context) {
        super(context);
    }

    public FreeWifiConnectDialog(Context context, int theme) {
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
         * These view fields stay null until create() assigns them, and the step methods use them
         * without checks, so calling a step method first throws NullPointerException.
         */
        private ImageView yiba_freewifi_connecting_image, yiba_freewifi_getpw_iamge;

        private ProgressBar yiba_freewifi_connecting_progress, yiba_freewifi_getpw_progress;
        private TextView yiba_freewifi_connect_tv;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Calling this again builds a new dialog and points the view fields at the new views, so
         * later step calls update only the newest dialog.
         */
        public FreeWifiConnectDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final FreeWifiConnectDialog dialog = new FreeWifiConnectDialog(context, R.style.YiBa_Dialog);
            View layout = inflater.inflate(R.layout.yiba_freewifi_connect, null);
            TextView wifiName = layout.findViewById(R.id.yiba_freewifi_name_tv);
            yiba_freewifi_connect_tv = layout.findViewById(R.id.yiba_freewifi_connect_tv);
            String connectText = context.getString(R.string.yiba_freewifi_connecting);
            // The label starts at the first step by adding "(1/2)" directly after the localized
            // text, with no space between them. connecting2 later rebuilds it the same way with
            // "(2/2)".
            yiba_freewifi_connect_tv.setText(connectText + "(1/2)");
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // With no SSID set, the name view keeps the text the layout gives it.
            if (null != wifiSSID) {
                wifiName.setText(wifiSSID);
            }

            TextView cancel = layout.findViewById(R.id.yiba_freewifi_connect_canale_tv);

            // If no listener is set, the cancel text gets no click handler, so tapping it does
            // nothing.
            if (null != positiveButtonClickListener) {
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives this dialog and BUTTON_NEGATIVE. Nothing here
                        // dismisses the dialog, so the listener must close it if needed.
                        positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            yiba_freewifi_getpw_iamge = layout.findViewById(R.id.yiba_freewifi_getpw_iamge);
            yiba_freewifi_connecting_image = layout.findViewById(R.id.yiba_freewifi_connecting_image);
            yiba_freewifi_getpw_progress = layout.findViewById(R.id.yiba_freewifi_getpw_progress);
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

        /**
         * Password row in progress: the spinner is shown and the icon is GONE, so the icon takes
         * no space in the layout.
         */
        public void getPassword() {
            yiba_freewifi_getpw_progress.setVisibility(View.VISIBLE);
            yiba_freewifi_getpw_iamge.setVisibility(View.GONE);
        }

        public void getPasswordOk() {
            yiba_freewifi_getpw_progress.setVisibility(View.GONE);
            yiba_freewifi_getpw_iamge.setVisibility(View.VISIBLE);
        }

        /**
         * Unlike connecting2, this leaves the label at "(1/2)" as create() set it.
         */
        public void connecting1() {

            yiba_freewifi_connecting_image.setVisibility(View.GONE);
            yiba_freewifi_connecting_progress.setVisibility(View.VISIBLE);
        }

        /**
         * Reads the localized string again and replaces the label with the "(2/2)" suffix. It then
         * shows the same spinner as step one.
         */
        public void connecting2() {
            String connectText = context.getString(R.string.yiba_freewifi_connecting);
            yiba_freewifi_connect_tv.setText(connectText + "(2/2)");
            yiba_freewifi_connecting_image.setVisibility(View.GONE);
            yiba_freewifi_connecting_progress.setVisibility(View.VISIBLE);
        }

        public void connectingOk() {
            yiba_freewifi_connecting_image.setVisibility(View.VISIBLE);
            yiba_freewifi_connecting_progress.setVisibility(View.GONE);
        }

    }
}
