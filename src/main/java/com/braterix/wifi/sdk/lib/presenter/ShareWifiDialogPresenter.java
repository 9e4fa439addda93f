/*
 * Shows a ShareWifiDialog after a connection, with the SSID as the message and a share-labelled
 * right button; the checkbox is checked and cannot be changed. The positive button first forgets
 * the network through WifiManagerUtil.forget, then passes the network and the builder's password
 * to shareWifi. The negative button only logs an analytics event. The context must be an Activity.
 * destory dismisses a showing dialog, releases the static view and clears both context fields, so
 * neither show nor getString may be called after it.
 */
package com.braterix.wifi.sdk.lib.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.dialog.ShareWifiDialog;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.util.WifiManagerUtil;

/**
 * 连接WiFi成功后弹出的对话框，分享确认
 */
public class ShareWifiDialogPresenter {
    private Context mcontext;
    private Activity mactivity;
    private ShareWifiDialog.Builder builder;
    private ShareWifiDialog dialog;
    private ShareWifiDialogInterface mInterface;

    public ShareWifiDialogPresenter(Context context,ShareWifiDialogInterface mInterface) {
        this.mcontext=context;
        mactivity=(Activity)context;
        this.mInterface = mInterface;
    }
    /**
     * Resolves a string resource through the stored context, which is null after destory.
     */
    private String getString(int id){
        return mcontext.getResources().getString(id);
    }

    public void destory(){
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        ShareWifiDialog.releaseView();
        if(mactivity!=null){
            mactivity=null;
        }
        if (mcontext != null) {
            mcontext=null;
        }
    }

    public void show(final WifiInfo wifiInfo) {
        // With a null network, no dialog is shown and no event is logged.
        if (wifiInfo == null) {
            return;
        }
        builder = new ShareWifiDialog.Builder(mactivity);
        dialog = builder.setMessage(wifiInfo.ssid).setRightButton(getString(R.string.yiba_wifi_share)).setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                YibaAnalysis.getInstance().event(mcontext,"已连接wifi中断连接");
            }
        }).setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The network is forgotten before the callback runs, so the callback sees it
                // already removed.
                WifiManagerUtil.forget(mcontext,wifiInfo);
                if(mInterface!=null){
                    // The password is read from the builder field when the button is clicked.
                    mInterface.shareWifi(wifiInfo,builder.password);
                }
            }
        }).check(true).checkboxEnable(false).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The event is logged with the application context once the dialog is showing.
        YibaAnalysis.getInstance().event(mcontext.getApplicationContext(),"已连接wifi点击分享按钮");
    }


}
