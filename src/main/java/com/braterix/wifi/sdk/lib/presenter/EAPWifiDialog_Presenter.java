/*
 * Shows a dialog for joining an EAP network and reports what the user entered. show builds an
 * EAPConnectWifiDialog through its Builder, with the network's SSID as the message. When the
 * positive button is pressed, it passes the identity, password, EAP method and phase-2 value from
 * that builder to eapDialogPositive. A flag records whether the positive button was used, and the
 * dismiss listener passes that flag to eapDialogDismiss. destory dismisses the dialog, calls the
 * dialog class's static releaseView and drops the activity, so show must not be called after it.
 */
package com.braterix.wifi.sdk.lib.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.dialog.EAPConnectWifiDialog;
import com.braterix.wifi.sdk.lib.model.ListItem;
import com.braterix.wifi.sdk.lib.model.WifiInfo;

/**
 * eap wifi 连接密码弹出框
 */
public class EAPWifiDialog_Presenter {
    private Context mcontext;
    private Activity mactivity;
    private EAPConnectWifiDialog conncetDialog;
    private EAPConnectWifiDialog.Builder connectBuilder;
    private ListItem listItem;
    /**
     * Reset on each show and set by the button handlers, so the dismiss listener can tell a
     * confirmed close from any other dismissal.
     */
    private boolean mIsPositiveButtonClick = false;
    private EAPWifiDialogInterface eInterface;

    public EAPWifiDialog_Presenter(Context context,EAPWifiDialogInterface eInterface) {
        mcontext=context;
        // The cast throws ClassCastException unless the context is an Activity, because the dialog
        // builder needs the activity.
        mactivity=(Activity)context;
        this.eInterface=eInterface;
    }

    public void destory(){
        if(conncetDialog != null) {
            conncetDialog.dismiss();
            conncetDialog = null;
        }
        // releaseView is static, so it runs even when no dialog was ever shown by this presenter.
        EAPConnectWifiDialog.releaseView();
        if (mactivity != null) {
            mactivity=null;
        }
    }
    /**
     * Returns the item passed to the most recent show, or null if show has not been called.
     */
    public ListItem getListItem() {
        return listItem;
    }
    /**
     * 显示输入密码的dialog
     */
    public void show(final int position, final ListItem listItem, final WifiInfo wifiInfo, final boolean isHaveSharePassWord) {
        this.listItem = listItem;
        mIsPositiveButtonClick = false;

        // A new builder is made on each show; the positive handler reads the connectBuilder field
        // at click time, so its values come from the most recently built dialog.
        connectBuilder = new EAPConnectWifiDialog.Builder(mactivity,isHaveSharePassWord);
        conncetDialog = connectBuilder.check(false)
                .checkboxEnable(true)
                .setMessage(wifiInfo.ssid==null?"":wifiInfo.ssid)
                .setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The flag is set before close() so the value is already in place if
                        // closing the dialog leads to the dismiss listener.
                        mIsPositiveButtonClick = false;
                        if (dialogInterface instanceof EAPConnectWifiDialog) {
                            ((EAPConnectWifiDialog) dialogInterface).close();
                        }
                        YibaAnalysis.getInstance().event(mcontext,"otherWiFi取消弹出框");
                    }
                }).setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mIsPositiveButtonClick = true;
                        if (dialogInterface instanceof EAPConnectWifiDialog) {
                            ((EAPConnectWifiDialog) dialogInterface).close();
                        }
                        //将dialog的结果返回到外面
                        if(eInterface!=null){
                            // The last argument is always false on this path.
                            eInterface.eapDialogPositive(position, listItem, wifiInfo,connectBuilder.getIdentity(),connectBuilder.getPassword(),connectBuilder.getEap_method(),connectBuilder.getPhase2(),false);
                        }
                    }
                }).create();

        conncetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(eInterface!=null){
                    eInterface.eapDialogDismiss(mIsPositiveButtonClick);
                }
            }
        });
        // A touch outside the dialog does not close it, so only the buttons or a back press end
        // it.
        conncetDialog.setCanceledOnTouchOutside(false);
        conncetDialog.show();
    }

}
