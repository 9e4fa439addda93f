/*
 * Shows a password dialog for a network and reports the outcome. It also submits network
 * credentials through ShareWifiTask. show builds a ConnectWifiDialog with the SSID as the message.
 * The positive button hands the password and checkbox state from the builder to
 * otherDialogPositive. The dismiss listener reports through otherDialogDismiss whether the
 * positive button was used. commitWifiInfoToServer does not depend on the dialog; it runs
 * ShareWifiTask.shareWifi with the ensure type and passes its boolean result to
 * otherDialogShareResult. The context must be an Activity. destory dismisses the dialog, releases
 * the dialog class's static view and drops the activity.
 */
package com.braterix.wifi.sdk.lib.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.dialog.ConnectWifiDialog;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.task.ShareWifiTask;

public class OtherWifiDialogPresenter{
    private Context mcontext;
    private ConnectWifiDialog conncetDialog;
    private ConnectWifiDialog.Builder connectBuilder;
    private boolean mIsPositiveButtonClick = false;
    private OtherWifiDialogInterface mInterface;
    private Activity mactivity;
    public OtherWifiDialogPresenter(Context context, OtherWifiDialogInterface mInterface) {
        this.mcontext=context;
        this.mactivity=(Activity)context;
        this.mInterface = mInterface;
    }

    /**
     * Uses the context passed in, not the stored one. When no callback is set, the share result is
     * dropped.
     */
    public void commitWifiInfoToServer(Context context, final WifiInfo wifiInfo, final String password) {
        ShareWifiTask.shareWifi(context, wifiInfo, password,ShareWifiTask.SHARE_WIFI_TYPE_ENSURE, new ShareWifiTask.ShareCallBack() {
            @Override
            public void call(boolean isConnected) {
                if(mInterface!=null){
                    mInterface.otherDialogShareResult(wifiInfo,password,isConnected);
                }
            }
        });
    }
    public void destory(){
        if(conncetDialog != null) {
            conncetDialog.dismiss();
            conncetDialog = null;
        }
        ConnectWifiDialog.releaseView();
        if (mactivity != null) {
            mactivity=null;
        }
    }
    /**显示输入密码的dialog
     */
    public void show(final WifiInfo wifiInfo) {
        // Cleared on every show so a flag left over from an earlier dialog is not reported on this
        // dismissal.
        mIsPositiveButtonClick = false;
        connectBuilder = new ConnectWifiDialog.Builder(mactivity);
        conncetDialog = connectBuilder.check(false)
                .checkboxEnable(true)
                .setMessage(wifiInfo.ssid==null?"":wifiInfo.ssid)
                .setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mIsPositiveButtonClick = false;
                        ((ConnectWifiDialog) dialogInterface).close();
                        YibaAnalysis.getInstance().event(mcontext,"otherWiFi取消弹出框");
                    }
                }).setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mIsPositiveButtonClick = true;
                        ((ConnectWifiDialog) dialogInterface).close();
                        //将dialog的结果返回到外面
                        if(mInterface!=null){
                            // The builder's check value is passed as isForget; the builder starts
                            // with check(false). Both values are read from the connectBuilder
                            // field when the button is clicked.
                            mInterface.otherDialogPositive(wifiInfo,connectBuilder.password,connectBuilder.check);
                        }
                        // This event is sent after the callback returns.
                        YibaAnalysis.getInstance().event(mcontext,"otherWiFi开始连接");
                    }
                }).create();
        conncetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(mInterface!=null){
                    mInterface.otherDialogDismiss(mIsPositiveButtonClick);
                }
            }
        });
        // A touch outside the dialog does not close it.
        conncetDialog.setCanceledOnTouchOutside(false);
        conncetDialog.show();
    }

}
