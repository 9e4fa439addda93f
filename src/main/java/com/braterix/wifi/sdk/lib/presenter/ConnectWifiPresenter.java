/*
 * Starts Wi-Fi connection attempts on a background pool, one at a time per presenter: connectWifi,
 * secondConnectWifi and connectEAPWifi each cancel and drop the previous ConnectTask first. The
 * task copies the context and listener when it is built and calls startConnectWifi from the worker
 * thread. It then calls the EAP helper, WifiUtils.reConnectWifi or WifiUtils.connectWifi, chosen
 * by the isEap and secondConnect flags. No result is sent back after the attempt. onDestroy
 * cancels the task, clears the context and shuts the pool.
 */
package com.braterix.wifi.sdk.lib.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.util.EAPWifiConnectUtil;
import com.braterix.wifi.sdk.lib.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import www.yiba.com.wifisdk.utils.WifiUtils;

public class ConnectWifiPresenter {
    /**
     * Thirty-thread pool. It is shut in onDestroy, after which executeOnExecutor rejects new
     * tasks.
     */
    private ExecutorService executorService_connectWifi = Executors.newFixedThreadPool(30);
    /**
     * Not volatile, since each task takes its own copy when it is built. Clearing this field in
     * onDestroy does not touch a running task, but a task built afterwards gets null.
     */
    private Context mcontext;
    private ConnectWifiInterface mInterface;
    private ConnectTask mconnectTask;

    public ConnectWifiPresenter(Context context,ConnectWifiInterface connectWifiInterface){
        mcontext=context;
        mInterface=connectWifiInterface;
    }

    public void cancleConnectWifi() {
        if (mconnectTask != null) {
            mconnectTask.cancel(true);
            mconnectTask = null;
        }
    }

    public void connectEAPWifi(WifiInfo wifiInfo, String identity, String password,String eapMethod,String eapPhase2) {
        if (mconnectTask != null) {
            mconnectTask.cancel(true);
            mconnectTask = null;
        }
        // The eight-argument constructor sets isEap true and leaves secondConnect at its default
        // of false.
        mconnectTask = new ConnectTask(wifiInfo, identity, password,eapMethod,eapPhase2,mcontext,mInterface,true);
        if (Build.VERSION.SDK_INT >= 11) {
            mconnectTask.executeOnExecutor(executorService_connectWifi, "");
        } else {
            mconnectTask.execute("");
        }
    }


    public void connectWifi(WifiInfo wifiInfo, String password) {
        if (mconnectTask != null) {
            mconnectTask.cancel(true);
            mconnectTask = null;
        }
        // isEap false and secondConnect false, so doInBackground calls WifiUtils.connectWifi.
        mconnectTask = new ConnectTask(wifiInfo, password,mcontext,mInterface, false,false);
        if (Build.VERSION.SDK_INT >= 11) {
            mconnectTask.executeOnExecutor(executorService_connectWifi, "");
        } else {
            mconnectTask.execute("");
        }
    }

    public void onDestroy() {
        if (mconnectTask != null) {
            mconnectTask.cancel(true);
            mconnectTask = null;
        }
        if (null != mcontext) {
            mcontext = null;
        }
        executorService_connectWifi.shutdown();
    }

    public void secondConnectWifi(WifiInfo wifiInfo, String password) {
        if (mconnectTask != null) {
            mconnectTask.cancel(true);
            mconnectTask = null;
        }
        // secondConnect true sends the task to WifiUtils.reConnectWifi with the same scan result
        // and password.
        mconnectTask = new ConnectTask(wifiInfo, password,mcontext,mInterface, false,true);
        if (Build.VERSION.SDK_INT >= 11) {
            mconnectTask.executeOnExecutor(executorService_connectWifi, "");
        } else {
            mconnectTask.execute("");
        }
    }

    /**
     * Static nested class, so it holds no reference to the presenter, only its own context and
     * listener copies. It is a raw AsyncTask that returns null and has no onPostExecute.
     */
    private static class ConnectTask extends AsyncTask {
        private WifiInfo wifiInfo;
        private String pass;
        private Context context;
        private ConnectWifiInterface mInterface;
        private boolean isEap;
        private String identity;
        private String eapMethod;
        private String eapPhase2;
        private boolean secondConnect;

        /**
         * identity, eapMethod and eapPhase2 stay null on this path; they are read only when isEap
         * is set.
         */
        public ConnectTask(WifiInfo wifiInfo, String pass,Context context,ConnectWifiInterface connectWifiInterface, boolean isEap,boolean secondConnect) {
            this.wifiInfo = wifiInfo;
            this.context=context;
            this.pass = pass;
            this.mInterface=connectWifiInterface;
            this.isEap=isEap;
            this.secondConnect=secondConnect;
        }

        public ConnectTask( WifiInfo wifiInfo, String identity, String password, String eapMethod, String eapPhase2,Context context,ConnectWifiInterface connectWifiInterface, boolean isEap) {
            this.wifiInfo = wifiInfo;
            this.context=context;
            this.pass  = password;
            this.mInterface=connectWifiInterface;
            this.isEap=isEap;
            this.identity=identity;
            this.eapMethod=eapMethod;
            this.eapPhase2=eapPhase2;
        }

        @Override
        protected void onPreExecute() {

        }


        /**
         * 连接Wifi
         */
        private void startConnectEAP(Context context,WifiInfo wifiInfo, String identity, String password,String eapMethod,String eapPhase2) {
            try {
                // Full credentials are passed only when password, identity, eapMethod and
                // eapPhase2 are all non-empty. If any is missing, only the SSID is passed. An
                // IllegalAccessException from either call is printed and swallowed, so the task
                // still ends normally.
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(identity)
                        && !TextUtils.isEmpty(eapMethod)
                        && !TextUtils.isEmpty(eapPhase2)) {
                    EAPWifiConnectUtil.connect(context, -1, wifiInfo.ssid, password, identity, eapMethod, eapPhase2, false);
                } else {
                    EAPWifiConnectUtil.connect(context, wifiInfo.ssid);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {

                // The listener runs here on the worker thread, before the connection call starts,
                // not on the UI thread.
                if (null != mInterface) {
                    mInterface.startConnectWifi(wifiInfo, pass);
                }

                if (isEap) {
                    startConnectEAP(context,wifiInfo, identity, pass,eapMethod,eapPhase2);
                } else {
                    if (secondConnect){
                        LogUtil.e("tester free重连 开始: ");
                        // Uses wifiInfo.scanResult rather than the ssid the EAP branch uses.
                        WifiUtils.reConnectWifi(context, wifiInfo.scanResult, pass);
                    }else {
                        WifiUtils.connectWifi(context, wifiInfo.scanResult, pass);
                    }

                }
            return null;
        }
    }
}
