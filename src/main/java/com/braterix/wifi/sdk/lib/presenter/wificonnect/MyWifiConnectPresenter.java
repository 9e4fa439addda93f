/*
 * Turns connection status codes for the user's own networks into dialogs. Status 0 opens a
 * progress dialog and stores the target network. Statuses 1 and 5 update or close that dialog, and
 * -4, -5, -2 and -3 close it and show a follow-up. Unlike FreeWifiConnectPresenter, there is no
 * automatic retry and no password-fetch stage. After a failure, the user picks retry or a new
 * password through MyWifiConnectInterface. Because later statuses use connectBuilder and
 * conncetDialog, status 0 must come first.
 */
package com.braterix.wifi.sdk.lib.presenter.wificonnect;

import android.content.Context;
import android.content.DialogInterface;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.dialog.WifiDisconnectDialog;
import com.braterix.wifi.sdk.lib.dialog.freewifi.WifiConnectNofindDialog;
import com.braterix.wifi.sdk.lib.dialog.mywifi.MyWifiConnectDialog;
import com.braterix.wifi.sdk.lib.dialog.mywifi.MyWifiConnectErrorDialog;
import com.braterix.wifi.sdk.lib.impl.WiFiType;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.util.LogUtil;
import com.braterix.wifi.sdk.lib.util.WifiManagerUtil;

public class MyWifiConnectPresenter extends WifiConnectPresenter{
    /**
     * Replaced by each show method's context argument and set to null by destory.
     */
    private Context mcontext;
    /** wifi连接进度对话框 **/
    private MyWifiConnectDialog.Builder connectBuilder = null;
    private MyWifiConnectDialog conncetDialog = null;
    /**
     * Set only by showWifiConnectDialog; used for the BSSID check on success and for the not-found
     * and unknown-failure dialogs.
     */
    private WifiInfo mwifiInfo;
    /** 连接失败提示对话框 **/
    private MyWifiConnectErrorDialog.Builder myWifiConnectErrorDialogBuilder = null;
    private MyWifiConnectErrorDialog myWifiConnectErrorDialog = null;
    /** 找不到wifi 提示对话框 **/
    private WifiConnectNofindDialog.Builder wifiConnectNofindDialogBuilder = null;
    private WifiConnectNofindDialog wifiConnectNofindDialog = null;
    private MyWifiConnectInterface mInterface;
    public MyWifiConnectPresenter(Context context, MyWifiConnectInterface anInterface){
        this.mcontext = context;
        this.mInterface = anInterface;
    }

    /**
     * Dismisses the progress, error and not-found dialogs and drops the stored context.
     */
    public void destory(){
        if(conncetDialog!=null){
            conncetDialog.dismiss();
            conncetDialog = null;
        }
        if(connectBuilder!=null) {
            connectBuilder = null;
        }

        if(myWifiConnectErrorDialog!=null){
            myWifiConnectErrorDialog.dismiss();
            myWifiConnectErrorDialog = null;
        }
        if(myWifiConnectErrorDialogBuilder !=null){
            myWifiConnectErrorDialogBuilder = null;
        }

        if(wifiConnectNofindDialog!=null){
            wifiConnectNofindDialog.dismiss();
            wifiConnectNofindDialog = null;
        }
        wifiConnectNofindDialogBuilder = null;

        if(mcontext!=null){
            mcontext = null;
        }
    }

    /**
     * Closes only the progress dialog; any error or not-found dialog stays on screen.
     */
    @Override
    public void dissAllDialog(){
        if(conncetDialog!=null&&conncetDialog.isShowing()){
            conncetDialog.dismiss();
        }
    }

    /**
     * mywifi 连接时 失败原因未知（换个wifi连接？）
     */
    public void showConnectFailUnknowDialog(Context context, final WifiInfo wifiInfo){
        // Here the first button retries through myWifiConnectRetry instead of asking for a
        // password; the retry event is logged only when a callback is set, and the change event is
        // always logged.
        this.mcontext = context;
        myWifiConnectErrorDialogBuilder = new MyWifiConnectErrorDialog.Builder(context);
        myWifiConnectErrorDialog = myWifiConnectErrorDialogBuilder.setWifiSSID(wifiInfo.ssid)
                .setWifiTip(mcontext.getString(R.string.yiba_freewifi_connect_fail_unknow_tip))
                .setEnterPasswordButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(mInterface!=null){
                            mInterface.myWifiConnectRetry(wifiInfo);
                            YibaAnalysis.getInstance().event(mcontext,"myWiFi连接失败重试");

                        }
                    }
                }).setChangeWifiButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        YibaAnalysis.getInstance().event(mcontext,"myWiFi连接失败更换");
                        dialog.dismiss();
                    }
                }).create();
        myWifiConnectErrorDialog.setCanceledOnTouchOutside(false);
        myWifiConnectErrorDialog.show();
    }

    /**
     * 连接时 找不到wifi
     * */
    public void showFreewifiConnectNofindDialog(Context context,WifiInfo wifiInfo) {
        this.mcontext = context;
        // Uses the same not-found dialog class as the free Wi-Fi flow, with a single button that
        // only closes it.
        wifiConnectNofindDialogBuilder = new WifiConnectNofindDialog.Builder(mcontext);
        wifiConnectNofindDialog = wifiConnectNofindDialogBuilder.setWifiSSID(wifiInfo.ssid).setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        wifiConnectNofindDialog.setCanceledOnTouchOutside(false);
        wifiConnectNofindDialog.show();
    }

    /**
     * 连接WiFi状态提示对话框
     */
    public void showWifiConnectDialog(Context context,final WifiInfo wifiInfo){
        this.mcontext = context;
        this.mwifiInfo = wifiInfo;
        if(conncetDialog!=null&&conncetDialog.isShowing()){
            conncetDialog.dismiss();
        }
        connectBuilder = new MyWifiConnectDialog.Builder(mcontext);
        // The extra tip is turned on only for networks whose type is MINE_FREE.
        if(wifiInfo.wiFiType.equals(WiFiType.MINE_FREE)){
            connectBuilder.setShowTip(true);
        }
        conncetDialog = connectBuilder.setWifiSSID(wifiInfo.ssid).setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel callback runs before the dialog is dismissed, and no
                        // analytics event is logged here.
                        if(mInterface!=null){
                            mInterface.myWifiConnectCancel();
                        }
                        dialog.dismiss();

                    }
                }).create();
        conncetDialog.setCanceledOnTouchOutside(false);
        conncetDialog.show();
    }

    /**
     * mywifi 连接 wifi 状态变化
     * */
    public void wifiConnectStateUpdate(int status,String bssid,WifiInfo wifiInfo){
        // Statuses with no case, such as 3 or 101, are ignored.
        switch (status){
            case 0:
                // Builds the dialog and goes straight to the connecting stage, because this flow
                // has no password-fetch step.
                showWifiConnectDialog(mcontext,wifiInfo);
                connectBuilder.connecting();
                break;
            case 1:
                connectBuilder.connecting();
                break;
            case 5:
                // The dialog closes only when the reported BSSID matches the stored network; a
                // success for any other network leaves it open.
                if(mwifiInfo!=null&&mwifiInfo.bssid.equals(bssid)){
                    connectBuilder.connectingOk();
                    conncetDialog.dismiss();
                }
                break;
            case -4:
                conncetDialog.dismiss();
                showFreewifiConnectNofindDialog(mcontext,mwifiInfo);
                break;
            case -5:
                // -5 goes straight to the unknown-failure dialog without an automatic retry.
                conncetDialog.dismiss();
                showConnectFailUnknowDialog(mcontext,mwifiInfo);
                break;
            case -2:
            case -3:
                conncetDialog.dismiss();
                // Forgets the network from this status's wifiInfo. If that succeeds, the caller
                // handles the wrong password; if not, WifiDisconnectDialog is shown in the child
                // fragment manager of the inherited fragment.
                boolean ret = WifiManagerUtil.forget(mcontext,wifiInfo);
                LogUtil.e("dev mywifi 忘记密码: "+ret);
                if(ret){
                    mInterface.myWifiPasswordWrong(wifiInfo);
                } else {
                    WifiDisconnectDialog.show(fragment.getChildFragmentManager());
                }
                break;
        }
    }

    /**
     * A timeout shows the not-found dialog for mwifiInfo and logs the timeout event.
     */
    @Override
    public void wifiConnectTimeOut(WifiInfo wifiInfo) {
        conncetDialog.dismiss();
        showFreewifiConnectNofindDialog(mcontext,mwifiInfo);
        YibaAnalysis.getInstance().event(mcontext,"myWiFi连接超时");
    }
}
