/*
 * Builds a WifiList through WifiUtil.getWifiList in a background AsyncTask. It hands the list
 * straight to RefreshWifiListInterface from the worker thread, not through onPostExecute. Each
 * instance owns a fixed pool of 30 threads. getAllWifiList cancels the previous task before
 * starting a new one. onDestroy cancels the current task, clears the context and shuts the pool
 * down, so getAllWifiList must not be called after it.
 */
package com.braterix.wifi.sdk.lib.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.braterix.wifi.sdk.lib.model.WifiList;
import com.braterix.wifi.sdk.lib.util.WifiUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RefreshWifiListPresenter {
    private Context mcontext;
    private RefreshWifiListInterface mInterface;
    private RefreshWifiListTask mTask;
    private ExecutorService executorService_getWifiList = Executors.newFixedThreadPool(30);
    public RefreshWifiListPresenter(Context context, RefreshWifiListInterface mInterface) {
        mcontext = context;
        this.mInterface = mInterface;
    }

    public void getAllWifiList() {
        if (mTask != null) {
            // A queued task cancelled here never runs; a task already in doInBackground has no
            // cancellation check and still delivers.
            mTask.cancel(true);
        }
        mTask = new RefreshWifiListTask();
        if (Build.VERSION.SDK_INT >= 11) {
            mTask.executeOnExecutor(executorService_getWifiList, "");
        } else {
            mTask.execute("");
        }
    }

    public void onDestroy() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        if (mcontext != null) {
            mcontext=null;
        }
        executorService_getWifiList.shutdown();
    }

    public void onResume() {

    }

    public void onPause() {

    }


    private class RefreshWifiListTask extends AsyncTask<String, Void, WifiList> {
        @Override
        protected WifiList doInBackground(String... args) {
            if(mInterface!=null){
                // The callback runs on the worker thread, so implementations must move any view
                // updates to the main thread themselves.
                mInterface.getAllWifiList(WifiUtil.getWifiList(mcontext));
            }
            // Returns null because the result was already handed over above.
            return null;
        }


    }
}
