/*
 * Drives the dialogs shown while joining a network with a password: a waiting dialog stepped along
 * by state codes, an unknown-failure dialog that can retry with the stored password, and a
 * not-found dialog. State 0 or showWifiConnectDialog stores the network and builder that later
 * updates act on, so one of them must come first. A wrong-password state closes the waiting
 * dialog, forgets the network through WifiManagerUtil and tells the OtherWifiConnectInterface
 * listener. A success for the same access point simply closes the waiting dialog, with no login
 * check.
 */
package com.braterix.wifi.sdk.lib.presenter.wificonnect;

import android.content.Context;
import android.content.DialogInterface;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.dialog.freewifi.WifiConnectNofindDialog;
import com.braterix.wifi.sdk.lib.dialog.mywifi.MyWifiConnectErrorDialog;
import com.braterix.wifi.sdk.lib.dialog.other.OtherWifiConnectDialog;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.util.LogUtil;
import com.braterix.wifi.sdk.lib.util.WifiManagerUtil;

public class OtherWifiConnectPresenter extends WifiConnectPresenter {

    private Context mcontext;

    private OtherWifiConnectInterface mInterface;

    private OtherWifiConnectDialog.Builder connectBuilder = null;
    private OtherWifiConnectDialog conncetDialog = null;

    private MyWifiConnectErrorDialog.Builder otherWifiConnectErrorDialogBuilder = null;
    private MyWifiConnectErrorDialog otherWifiConnectErrorDialog = null;

    private WifiConnectNofindDialog.Builder wifiNofindDialogBuilder = null;
    private WifiConnectNofindDialog wifiNofindDialog = null;

    /**
     * Network of the last waiting dialog; failure dialogs and the success match use it instead of
     * the update's argument.
     */
    private WifiInfo mwifiInfo;


    public OtherWifiConnectPresenter(Context context, OtherWifiConnectInterface i) {
        this.mcontext = context;
        this.mInterface = i;
    }

    public void showWifiConnectNofindDialog(Context context, WifiInfo wifiInfo) {
        this.mcontext = context;

        wifiNofindDialogBuilder = new WifiConnectNofindDialog.Builder(context);
        // The button only closes the dialog; the listener is not told.
        wifiNofindDialogBuilder.setWifiSSID(wifiInfo.ssid).setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        wifiNofindDialog = wifiNofindDialogBuilder.create();
        wifiNofindDialog.setCanceledOnTouchOutside(false);
        wifiNofindDialog.show();
    }

    public void showConnectFailUnknowDialog(Context context, final WifiInfo wifiInfo) {
        this.mcontext = context;
        otherWifiConnectErrorDialogBuilder = new MyWifiConnectErrorDialog.Builder(context);
        // Retry reuses the password stored on the WifiInfo given here, which for state -5 is the
        // network of the last waiting dialog; no new password is asked for.
        otherWifiConnectErrorDialogBuilder.setWifiSSID(wifiInfo.ssid).setWifiTip(mcontext.getString(R.string.yiba_freewifi_connect_fail_unknow_tip)).setEnterPasswordButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mInterface != null) {
                    mInterface.otherWifiConnectRetry(wifiInfo, wifiInfo.password);
                    YibaAnalysis.getInstance().event(mcontext, "otherWiFi连接失败重试");
                }
            }
        }).setChangeWifiButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                YibaAnalysis.getInstance().event(mcontext, "otherWiFi连接失败更换");
                dialog.dismiss();
            }
        });
        otherWifiConnectErrorDialog = otherWifiConnectErrorDialogBuilder.create();
        otherWifiConnectErrorDialog.setCanceledOnTouchOutside(false);
        otherWifiConnectErrorDialog.show();

    }

    public void showWifiConnectDialog(Context context, final WifiInfo wifiInfo) {
        this.mcontext = context;
        this.mwifiInfo = wifiInfo;
        // An open waiting dialog is closed first, so repeated state 0 updates leave a single one
        // on screen.
        if (conncetDialog != null && conncetDialog.isShowing()) {
            conncetDialog.dismiss();
        }
        connectBuilder = new OtherWifiConnectDialog.Builder(mcontext);
        // Cancel closes the dialog and, if a listener is set, passes it the network given to this
        // call.
        connectBuilder.setWifiSSID(wifiInfo.ssid).setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mInterface != null) {
                    mInterface.otherWifiConnectCancel(wifiInfo);
                }
            }
        });
        conncetDialog = connectBuilder.create();
        conncetDialog.setCanceledOnTouchOutside(false);
        conncetDialog.show();


    }

    /**
     * 连接wifi 信号发生变化更新dialog
     *
     * @param state
     * @param bssid
     * @param wifiInfo
     */
    public void wifiConnectStateUpdate(int state, String bssid, final WifiInfo wifiInfo) {
        // Codes other than -5, -4, -3, -2, 0, 1 and 5 are ignored; every handled code except 0
        // uses the dialog and builder created earlier.
        switch (state) {
            case -5:
                conncetDialog.dismiss();
                showConnectFailUnknowDialog(mcontext, mwifiInfo);
                break;
            case -4:
                conncetDialog.dismiss();
                showWifiConnectNofindDialog(mcontext, mwifiInfo);
                break;
            case -3:
            case -2:
                //密码错误
                conncetDialog.dismiss();
                // The forget call is made while the log message is built, so it always runs and
                // its result is logged. Unlike the failure cases, this path uses the update's own
                // WifiInfo.
                LogUtil.e("mira otherWifi 忘记密码: " + WifiManagerUtil.forget(mcontext, wifiInfo));
                mInterface.otherWifiPasswordWrong(wifiInfo);
                break;
            case 0:
                //显示连接等待框
                showWifiConnectDialog(mcontext, wifiInfo);
                connectBuilder.connecting();
                break;
            case 1:
                connectBuilder.connecting();
                break;
            case 5:
                if (mwifiInfo != null) {
                    // Only a success for the access point of the waiting dialog closes it; for
                    // example, with bssid A shown and B reported, the dialog stays open.
                    if (mwifiInfo.bssid.equals(bssid)) {
                        //连接成功
                        connectBuilder.connectingOk();
                        conncetDialog.dismiss();
                    }
                }
                break;

        }
    }

    @Override
    public void wifiConnectTimeOut(WifiInfo wifiInfo) {
        // Gives the same result as state -4, plus an analytics event for the timeout.
        conncetDialog.dismiss();
        showWifiConnectNofindDialog(mcontext, mwifiInfo);
        YibaAnalysis.getInstance().event(mcontext, "otherWiFi连接超时");
    }


    /**
     * Closes the waiting and not-found dialogs and drops their references. Later calls that read
     * mcontext see null.
     */
    public void destory() {
        if (conncetDialog != null) {
            conncetDialog.dismiss();
            conncetDialog = null;
        }
        if (connectBuilder != null) connectBuilder = null;
        if (wifiNofindDialog != null) {
            wifiNofindDialog.dismiss();
            wifiNofindDialog = null;
        }
        wifiNofindDialogBuilder = null;
        if (mcontext != null) mcontext = null;
    }

    @Override
    public void dissAllDialog() {
        // Only the waiting dialog is closed; the failure and not-found dialogs stay up.
        if (conncetDialog != null && conncetDialog.isShowing()) {
            conncetDialog.dismiss();
        }
    }
}
