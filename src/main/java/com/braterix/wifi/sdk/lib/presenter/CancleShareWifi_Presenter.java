/*
 * Runs the unshare of one network on a five-thread pool through an AsyncTask. It reports the
 * result and its ShareWifiBean to the interface on the UI thread. Each new request cancels the one
 * before it. onDestroy cancels the current task, shuts the pool and drops the context.
 */
package com.braterix.wifi.sdk.lib.presenter;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Build;

import com.braterix.wifi.sdk.lib.model.ShareWifiBean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import www.yiba.com.wifisdk.utils.WifiUtils;

public class CancleShareWifi_Presenter {
    /**
     * Fixed pool of five threads. Once onDestroy shuts it down, executeOnExecutor rejects new
     * requests.
     */
    private ExecutorService executorService_cancleShareWifi = Executors.newFixedThreadPool(5);
    /**
     * Volatile because doInBackground reads it on a worker thread while onDestroy may clear it on
     * the caller's thread.
     */
    private volatile Context mcontext;
    private Activity mactivity;
    private CancleShareWifiInterface mInterface;
    private CancleShareTask mconnectTask;

    public CancleShareWifi_Presenter(Context context,CancleShareWifiInterface cancleShareWifiInterface){
        mcontext=context;
        // The context must be an Activity, or this cast throws ClassCastException.
        mactivity=(Activity) context;
        mInterface=cancleShareWifiInterface;
    }

    public void cancleShareWifi(ScanResult scanResult,String password,ShareWifiBean shareWifiBean) {
        if (mconnectTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the replaced
            // request never reports to the interface.
            mconnectTask.cancel(true);
        }
        mconnectTask = new CancleShareTask(scanResult,password,shareWifiBean);
        if (Build.VERSION.SDK_INT >= 11) {
            mconnectTask.executeOnExecutor(executorService_cancleShareWifi, "");
        } else {
            mconnectTask.execute("");
        }
    }



    public void onDestroy() {
        if (mconnectTask != null) {
            mconnectTask.cancel(true);
            mconnectTask = null;
        }
        executorService_cancleShareWifi.shutdown();
        if (null != mactivity) {
            mactivity = null;
        }

        if (null != mcontext) {
            mcontext = null;
        }
    }

    public void onResume() {

    }

    public void onPause() {

    }
    private class CancleShareTask extends AsyncTask<String, Integer, Boolean> {
        private ScanResult scanResult;
        private String pass;
        private ShareWifiBean shareWifiBean;
        public CancleShareTask(ScanResult scanResult, String pass, ShareWifiBean shareWifiBean) {
            this.scanResult = scanResult;
            this.pass = pass;
            this.shareWifiBean = shareWifiBean;
        }

        @Override
        protected Boolean doInBackground(String... voids) {
            // The field is read once into a local so a concurrent onDestroy cannot null it between
            // the check and the use. A cleared context makes the result false.
            Context context = mcontext;
            if (context != null) {
                return WifiUtils.unshareWifi(context.getApplicationContext(), scanResult, pass, 0);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if (null != mInterface) {
                mInterface.cancleShareWifiResult(aBoolean, shareWifiBean);
            }
        }
    }
}
