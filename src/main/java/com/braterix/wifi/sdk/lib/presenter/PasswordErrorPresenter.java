/*
 * Shows a PasswordErrorDialog for a network. When the positive button is pressed, it passes the
 * entered password and checkbox state to PasswordErrorInterface. It works on a clone of the given
 * WifiInfo, so the object reported is a separate instance from the caller's. The negative button,
 * cancel and dismiss handlers do nothing, so no callback reports those outcomes. The context must
 * be an Activity. destory dismisses the dialog, clears the activity and releases the dialog
 * class's static view.
 */
package com.braterix.wifi.sdk.lib.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.braterix.wifi.sdk.lib.dialog.PasswordErrorDialog;
import com.braterix.wifi.sdk.lib.model.WifiInfo;

public class PasswordErrorPresenter {
    private Activity mactivity;
    private PasswordErrorDialog conncetDialog;
    private PasswordErrorDialog.Builder connectBuilder;
    private PasswordErrorInterface mInterface;
    public PasswordErrorPresenter(Context context, PasswordErrorInterface mInterface) {
        mactivity=(Activity)context;
        this.mInterface = mInterface;
    }

    public void destory(){
        if(conncetDialog!=null){
            conncetDialog.dismiss();
            conncetDialog=null;
        }
        if(mactivity!=null){
            mactivity=null;
        }
        PasswordErrorDialog.releaseView();
    }

    /**显示输入密码的dialog
     */
    public void show(WifiInfo wifiInfo) {
        // With a null network, nothing is shown and no callback follows.
        if(wifiInfo==null){
            return;
        }
        // The clone, not the caller's object, is captured by the positive handler and reported.
        final WifiInfo wifiInfoClone = (WifiInfo)wifiInfo.clone();
        connectBuilder = new PasswordErrorDialog.Builder(mactivity);
        conncetDialog = connectBuilder.check(false)
                .checkboxEnable(true)
                .setMessage(wifiInfoClone.ssid == null ? "" : wifiInfoClone.ssid)
                .setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //将dialog的结果返回到外面
                        if(mInterface!=null){
                            // Password and check are read from the connectBuilder field when the
                            // button is clicked; the builder starts with check(false).
                            mInterface.passErrorDialogPositive(wifiInfoClone,connectBuilder.password,connectBuilder.check);
                        }
                    }
                }).create();

        // An empty listener, so a back-press cancel only closes the dialog.
        conncetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        conncetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        // A touch outside does not close the dialog.
        conncetDialog.setCanceledOnTouchOutside(false);
        conncetDialog.show();
    }

}
