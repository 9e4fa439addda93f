/*
 * Drives the dialogs shown while joining an open network: a waiting dialog whose builder is
 * stepped along by state codes, and an unknown-failure or not-found dialog when an attempt ends
 * badly. Callers show the waiting dialog first, directly or through state 0, because later updates
 * act on the stored builder, dialog and network. On a success for the same access point, the
 * presenter asks LoginUtils whether the network needs a login. Then, on the UI thread, it either
 * opens a web page or reports the network as connected without verification to the layout
 * presenter held by the base class. Retry and cancel presses go to the OpenWifiConnectInterface
 * listener.
 */
package com.braterix.wifi.sdk.lib.presenter.wificonnect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.braterix.analysis.YibaAnalysis;
import com.braterix.wifi.sdk.lib.R;
import com.braterix.wifi.sdk.lib.activity.WebActivity;
import com.braterix.wifi.sdk.lib.dialog.freewifi.WifiConnectNofindDialog;
import com.braterix.wifi.sdk.lib.dialog.mywifi.MyWifiConnectErrorDialog;
import com.braterix.wifi.sdk.lib.dialog.open.OpenWifiConnectDialog;
import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.util.LoginUtils;

public class OpenWifiConnectPresenter extends WifiConnectPresenter {

    /**
     * Context used for dialogs, strings and analytics; each show method replaces it with its own
     * argument, and destory clears it.
     */
    private Context mcontext;

    private OpenWifiConnectInterface mInterface;

    /**
     * Builder of the current waiting dialog, kept so state updates can step its display through
     * connecting, connected, checking and check done.
     */
    private OpenWifiConnectDialog.Builder connectBuilder = null;
    private OpenWifiConnectDialog conncetDialog = null;

    private MyWifiConnectErrorDialog.Builder otherWifiConnectErrorDialogBuilder = null;
    private MyWifiConnectErrorDialog otherWifiConnectErrorDialog = null;

    private WifiConnectNofindDialog.Builder wifiNofindDialogBuilder = null;
    private WifiConnectNofindDialog wifiNofindDialog = null;

    /**
     * Network of the last waiting dialog; failure dialogs and the success check use it rather than
     * the update's own argument.
     */
    private WifiInfo mwifiInfo;


    public OpenWifiConnectPresenter(Context context, OpenWifiConnectInterface i) {
        this.mcontext = context;
        this.mInterface = i;
    }

    public void showWifiConnectNofindDialog(Context context, WifiInfo wifiInfo) {
        this.mcontext = context;

        wifiNofindDialogBuilder = new WifiConnectNofindDialog.Builder(context);
        // The only button closes the dialog; nothing is reported to the listener.
        wifiNofindDialogBuilder.setWifiSSID(wifiInfo.ssid).setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        wifiNofindDialog = wifiNofindDialogBuilder.create();
        // Taps outside are ignored, so the dialog closes only through its button or through the
        // presenter.
        wifiNofindDialog.setCanceledOnTouchOutside(false);
        wifiNofindDialog.show();
    }

    public void showConnectFailUnknowDialog(Context context, WifiInfo wifiInfo) {
        this.mcontext = context;
        otherWifiConnectErrorDialogBuilder = new MyWifiConnectErrorDialog.Builder(context);
        // Retry closes the dialog and asks the listener to reconnect to the same network, and the
        // analytics event is sent only when a listener exists. Change network only logs an event
        // and closes the dialog.
        otherWifiConnectErrorDialogBuilder.setWifiSSID(wifiInfo.ssid).setWifiTip(mcontext.getString(R.string.yiba_freewifi_connect_fail_unknow_tip)).setEnterPasswordButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mInterface != null) {
                    mInterface.openWifiConnectRetry(wifiInfo);
                    YibaAnalysis.getInstance().event(mcontext, "openWiFi连接失败重试");
                }
            }
        }).setChangeWifiButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                YibaAnalysis.getInstance().event(mcontext, "openWiFi连接失败更换");
                dialog.dismiss();
            }
        });
        otherWifiConnectErrorDialog = otherWifiConnectErrorDialogBuilder.create();
        otherWifiConnectErrorDialog.setCanceledOnTouchOutside(false);
        otherWifiConnectErrorDialog.show();

    }

    public void showWifiConnectDialog(Context context, WifiInfo wifiInfo) {
        this.mcontext = context;
        this.mwifiInfo = wifiInfo;
        // A waiting dialog still on screen is closed first, so a repeated state 0 leaves one
        // dialog rather than two.
        if (conncetDialog != null && conncetDialog.isShowing()) {
            conncetDialog.dismiss();
        }
        connectBuilder = new OpenWifiConnectDialog.Builder(mcontext);
        connectBuilder.setWifiSSID(wifiInfo.ssid).setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mInterface != null) {
                    mInterface.openWifiConnectCancle();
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
        // Codes other than -5, -4, 0, 1 and 5 are ignored. Codes -5, -4, 1 and 5 act on the dialog
        // and builder from an earlier showWifiConnectDialog call.
        switch (state) {
            case -5:
                conncetDialog.dismiss();
                showConnectFailUnknowDialog(mcontext, mwifiInfo);
                break;
            case -4:
                conncetDialog.dismiss();
                showWifiConnectNofindDialog(mcontext, mwifiInfo);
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
                    // An update for another access point is ignored: if the dialog was shown for
                    // bssid A and a 5 arrives with bssid B, the dialog stays as it is.
                    if (mwifiInfo.bssid.equals(bssid)) {
                        //连接成功
                        connectBuilder.connectingOk();
                        // The dialog moves to connected and then to checking before the
                        // asynchronous login check starts; the check's callback later marks it
                        // done.
                        connectBuilder.checking();
                        checkOpenWifi(mcontext, mwifiInfo);
                    }
                }
                break;

        }
    }

    @Override
    public void wifiConnectTimeOut(WifiInfo wifiInfo) {
        // Handled like state -4: the waiting dialog is replaced by the not-found dialog for the
        // stored network, and a timeout analytics event is sent.
        conncetDialog.dismiss();
        showWifiConnectNofindDialog(mcontext, mwifiInfo);
        YibaAnalysis.getInstance().event(mcontext, "openWiFi连接超时");
    }


    /**
     * Closes the waiting and not-found dialogs, so only an error dialog stays until its buttons are
     * pressed. Clearing mcontext does not reach the context captured by a pending checkOpenWifi
     * callback.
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
        // Only the waiting dialog is closed; the error and not-found dialogs stay up.
        if (conncetDialog != null && conncetDialog.isShowing()) {
            conncetDialog.dismiss();
        }
    }

    public void checkOpenWifi(Context context, final WifiInfo wifiInfo) {
        // The callback may arrive on another thread, so the UI work is posted through the
        // Activity; the context passed here must therefore be an Activity.
        LoginUtils.getInstance().needLogin(context, wifiInfo, new LoginUtils.CallBack() {
            @Override
            public void result(final boolean result) {
                if (context == null) {
                    return;
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check is marked done before branching, and the dialog is closed last
                        // in both branches. After destory the screen is gone and nothing is shown.
                        if (connectBuilder == null) return;
                        connectBuilder.checkOK();
                        if (result) {
                            // The layout presenter is told the network needs verification, then a
                            // web page titled with the authentication string is started from the
                            // same context.
                            currentWiFiLayoutPresenter.wifiShouldVerify(wifiInfo);
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("TITLE_TAG", context.getString(R.string.yiba_web_Authentication));
                            intent.putExtra("URL_TAG", "http://www.baidu.com/");
                            context.startActivity(intent);
                        } else {
                            currentWiFiLayoutPresenter.connectOkOpenNoVerify(wifiInfo);
                        }
                        conncetDialog.dismiss();
                    }
                });
            }
        });
    }
}
