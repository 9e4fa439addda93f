/*
 * Turns the status codes passed to wifiConnectStateUpdate into dialogs for a free Wi-Fi
 * connection. Status 0 opens a progress dialog and stores the target network in mwifiInfo. Later
 * statuses move the progress builder through its fetch-password and connecting stages, or close it
 * and show one of three error dialogs. This means connectBuilder and conncetDialog must already
 * exist, so status 0 has to come before any other status. Dialog buttons call back into
 * FreeWifiConnectInterface. destory dismisses every dialog and drops the context.
 */
package com.braterix.wifi.sdk.lib.presenter.wificonnect;

import android.content.Context;
import android.content.DialogInterface;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.dialog.freewifi.FreeWifiConnectDialog;
import com.braterix.wifi.sdk.lib.dialog.freewifi.FreeWifiConnectErrorDialog;
import com.braterix.wifi.sdk.lib.dialog.freewifi.WifiConnectNofindDialog;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.util.LogUtil;
import com.braterix.wifi.sdk.lib.util.WifiManagerUtil;

public class FreeWifiConnectPresenter extends WifiConnectPresenter{
    /**
     * Used to build dialogs, look up strings and log analytics; each show method replaces it with
     * its own argument, and destory sets it to null.
     */
    private Context mcontext;
    /** 连接 对话框**/
    private FreeWifiConnectDialog.Builder connectBuilder = null;
    private FreeWifiConnectDialog conncetDialog = null;
    /**
     * The network of the current attempt, set only by showFreeWifiConnectDialog; failure dialogs
     * raised by status updates use it instead of the wifiInfo passed with the status.
     */
    private WifiInfo mwifiInfo;
    /** 连接失败 对话框**/
    private FreeWifiConnectErrorDialog.Builder freewifiConnectErrorDialogBuilder = null;
    private FreeWifiConnectErrorDialog freewifiConnectErrorDialog = null;
    /** 找不到wifi 对话框**/
    private WifiConnectNofindDialog.Builder freewifiNofindDialogBuilder = null;
    private WifiConnectNofindDialog freewifiNofindDialog = null;
    /**
     * Null-checked in every dialog button handler before a callback is made.
     */
    private FreeWifiConnectInterface mInterface;
    /**
     * Set by the first -5 status of a connection and cleared by the next status 0, so each
     * connection is retried once; a second -5 goes straight to the failure dialog.
     */
    private boolean secondConnection = false;
    public FreeWifiConnectPresenter(Context context,FreeWifiConnectInterface anInterface){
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
        if(connectBuilder!=null){
            connectBuilder = null;
            
        }
        if(freewifiConnectErrorDialog!=null){
            freewifiConnectErrorDialog.dismiss();
            freewifiConnectErrorDialog = null;
        }
        if(freewifiConnectErrorDialogBuilder!=null){
            freewifiConnectErrorDialogBuilder = null;
            
        }
        if(freewifiNofindDialog!=null){
            freewifiNofindDialog.dismiss();
            freewifiNofindDialog = null;
        }
        freewifiNofindDialogBuilder = null;
        if(mcontext!=null){
            mcontext = null;
        }
    }

    /**
     * Closes only the progress dialog; error and not-found dialogs stay open, and no field is
     * cleared, so later statuses can still reach connectBuilder.
     */
    @Override
    public void dissAllDialog(){
        if(conncetDialog!=null&&conncetDialog.isShowing()){
            conncetDialog.dismiss();
        }
    }

    /**
     * 连接失败原因未知， 弹出的对话框
     */
    public void showConnectFailUnknowDialog(Context context, final WifiInfo wifiInfo){
        // Shown on the second -5 status; Enter Password hands the same WifiInfo to
        // freewifiEnterPassword, while Change Wifi only closes the dialog.
        this.mcontext = context;
        freewifiConnectErrorDialogBuilder = new FreeWifiConnectErrorDialog.Builder(context);
        // The error builder and dialog fields are shared with showGetPasswordFailDialog and
        // showPasswordWrongDialog, so each call replaces whichever error dialog reference was
        // stored before.
        freewifiConnectErrorDialog = freewifiConnectErrorDialogBuilder.setWifiSSID(wifiInfo.ssid)
                .setWifiTip(mcontext.getString(R.string.yiba_freewifi_connect_fail_unknow_tip))
                .setEnterPasswordButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(mInterface!=null){
                            mInterface.freewifiEnterPassword(wifiInfo);
                        }
                    }
                }).setChangeWifiButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // A touch outside the dialog does not close it, so the user has to answer through its
        // buttons.
        freewifiConnectErrorDialog.setCanceledOnTouchOutside(false);
        freewifiConnectErrorDialog.show();
    }

    /**
     * freeWifi 连接 进度对话框
     */
    public void showFreeWifiConnectDialog(Context context,final WifiInfo wifiInfo){
        this.mcontext = context;
        this.mwifiInfo = wifiInfo;
        // Dismisses a progress dialog left over from an earlier attempt before its reference is
        // overwritten.
        if(conncetDialog!=null&&conncetDialog.isShowing()){
            conncetDialog.dismiss();
        }
        connectBuilder = new FreeWifiConnectDialog.Builder(mcontext);
        conncetDialog = connectBuilder.setWifiSSID(wifiInfo.ssid).setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(mInterface!=null){
                            mInterface.freewifiConnectCancel();
                        }
                        // The interrupt event is logged on every cancel, and a second event is
                        // added when the cancel happens during the automatic retry.
                        YibaAnalysis.getInstance().event(mcontext,"freeWiFi中断连接");
                        if(secondConnection){
                            YibaAnalysis.getInstance().event(mcontext,"freeWiFi取消第二次连接");
                        }
                    }
                }).create();
        conncetDialog.setCanceledOnTouchOutside(false);
        conncetDialog.show();
    }

    /**
     * freewifi 链接时，找不到wifi弹出的对话框
     */
    public void showFreewifiConnectNofindDialog(Context context,WifiInfo wifiInfo) {
        this.mcontext = context;
        freewifiNofindDialogBuilder = new WifiConnectNofindDialog.Builder(mcontext);
        freewifiNofindDialog = freewifiNofindDialogBuilder.setWifiSSID(wifiInfo.ssid).setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        freewifiNofindDialog.setCanceledOnTouchOutside(false);
        freewifiNofindDialog.show();
    }

    /**
     * freewifi 获取该wifi密码失败时， 弹出对话框
     */
    public void showGetPasswordFailDialog(Context context,final WifiInfo wifiInfo) {
        this.mcontext = context;
        // Reached from statuses -1 and -11; it matches the unknown-failure dialog except for its
        // tip text.
        freewifiConnectErrorDialogBuilder = new FreeWifiConnectErrorDialog.Builder(context);
        freewifiConnectErrorDialog = freewifiConnectErrorDialogBuilder.setWifiSSID(wifiInfo.ssid).setWifiTip(mcontext.getString(R.string.yiba_freewifi_getpassword_fail_tip))
                .setEnterPasswordButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(mInterface!=null){
                            mInterface.freewifiEnterPassword(wifiInfo);
                        }
                    }
                }).setChangeWifiButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        freewifiConnectErrorDialog.setCanceledOnTouchOutside(false);
        freewifiConnectErrorDialog.show();
    }

    /**
     * wifi连接密码错误对话框
     */
    public void showPasswordWrongDialog(Context context,final WifiInfo wifiInfo) {
        this.mcontext = context;
        freewifiConnectErrorDialogBuilder = new FreeWifiConnectErrorDialog.Builder(context);
        freewifiConnectErrorDialog = freewifiConnectErrorDialogBuilder.setWifiSSID(wifiInfo.ssid).setWifiTip(mcontext.getString(R.string.yiba_freewifi_connect_password_wrong_tip))
                .setEnterPasswordButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The saved network is forgotten before a new password is requested; the
                        // result is only logged, and the callback runs whether or not the forget
                        // succeeded.
                        boolean ret = WifiManagerUtil.forget(mcontext,wifiInfo);
                        LogUtil.e("dev freeWifi 忘记密码: "+ret);
                        if(mInterface!=null){
                            mInterface.freewifiEnterPassword(wifiInfo);
                        }
                    }
                }).setChangeWifiButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        freewifiConnectErrorDialog.setCanceledOnTouchOutside(false);
        freewifiConnectErrorDialog.show();
    }

    /**
     * freeWifi 连接 wifi 状态变化
     * */
    public void wifiConnectStateUpdate(int status,String bssid,WifiInfo wifiInfo){
        // A status with no matching case leaves every dialog as it is.
        switch (status) {
            case 0:
                // A new connection gets its own automatic retry.
                secondConnection = false;
                // Only this case creates connectBuilder and conncetDialog; it uses the stored
                // mcontext from the constructor or the last show call.
                showFreeWifiConnectDialog(mcontext,wifiInfo);
                connectBuilder.getPassword();
                break;
            case 1:
                connectBuilder.connecting1();
                break;
            case 101:
                // Marks the password as fetched, then shows the same connecting stage that status
                // 1 shows.
                connectBuilder.getPasswordOk();
                connectBuilder.connecting1();
                break;
            case 5:
                // A success reported for a different BSSID is ignored and the progress dialog
                // stays open.
                if(mwifiInfo!=null&&mwifiInfo.bssid.equals(bssid)){
                    connectBuilder.connectingOk();
                    conncetDialog.dismiss();
                    YibaAnalysis.getInstance().event(mcontext,"freeWiFi连接成功");
                }
                break;
            case 3:
                // Only logs the failure event; the progress dialog stays open until another status
                // or a timeout closes it.
                if(mwifiInfo!=null&&mwifiInfo.bssid.equals(bssid)){
                    YibaAnalysis.getInstance().event(mcontext,"freeWiFi连接失败");

                }
                break;
            case -1:
            case -11:
                conncetDialog.dismiss();
                showGetPasswordFailDialog(mcontext,mwifiInfo);
                break;
            case -2:
            case -3:
            case -8:
            case -9:
            case -10:
            case -1001:
            case -1002:
            case -1003:
                // Each of these codes leads to the password-wrong dialog, which forgets the saved
                // network when the user re-enters a password.
                conncetDialog.dismiss();
                showPasswordWrongDialog(mcontext,mwifiInfo);
                break;
            case -4:
                conncetDialog.dismiss();
                showFreewifiConnectNofindDialog(mcontext,mwifiInfo);
                break;
            // Example: the statuses 0, -5, -5 give one automatic retry and then the
            // unknown-failure dialog, while 0, -5, 0, -5 retry twice, because status 0 clears the
            // flag.
            case -5:
                // 第一次失败时再连接一次，第二次仍失败才提示
                if(!secondConnection){
                    secondConnection = true;
                    // Switches the progress dialog to its retry stage and leaves it open, and the
                    // callback starts the new attempt with the status's wifiInfo.
                    connectBuilder.connecting2();
                    mInterface.freeSecondConnection(wifiInfo);
                }else{
                    conncetDialog.dismiss();
                    showConnectFailUnknowDialog(mcontext,mwifiInfo);
                }
                break;
        }
    }

    /**
     * A timeout shows the not-found dialog for mwifiInfo and ignores the wifiInfo argument.
     */
    @Override
    public void wifiConnectTimeOut(WifiInfo wifiInfo) {
        conncetDialog.dismiss();
        showFreewifiConnectNofindDialog(mcontext,mwifiInfo);
        YibaAnalysis.getInstance().event(mcontext,"freeWiFi连接超时");
    }
}
