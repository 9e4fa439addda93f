/*
 * Main-thread dispatcher for ad view updates. WHAT_AD_TO_VIEW_UPDATE messages carry an icon path
 * to an AdToViewAdapter. WHAT_AD_LOAD_UPDATE messages carry an AdInfo that the adapter turns into
 * a view, which is then placed at the adapter's position through AdViewHelp. Messages are ignored
 * until both setAdapter and setContext have been called, and again after setAdapter(null).
 */
package com.braterix.ad.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.braterix.ad.util.LogUtil;
import com.braterix.adlibrary.model.AdInfo;
import com.braterix.wifi.sdk.lib.ad.AdViewHelp;

/**
 *接收刷新ui 消息
 */

public class RefreshHandler extends Handler {
    public static final int WHAT_AD_TO_VIEW_UPDATE = 1;
    public static final int WHAT_AD_LOAD_UPDATE = 2;
    private IAdapter adapter;
    private Context context;

    public RefreshHandler(Looper looper) {
        super(looper);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Requiring both fields is also how release silences late messages.
        if (adapter != null && context != null) {
            switch (msg.what) {
                case WHAT_AD_TO_VIEW_UPDATE:
                    if (adapter instanceof AdToViewAdapter) {
                        AdToViewAdapter adapter = (AdToViewAdapter) this.adapter;
                        // msg.obj must be non-null, since toString is called on it.
                        adapter.updateicon(msg.obj.toString());
                    }
                    break;

                case WHAT_AD_LOAD_UPDATE:
                    AdInfo info = (AdInfo) msg.obj;
                    LogUtil.e("RefreshHandler --> handleMessage--> " + Thread.currentThread().getName() );
                    LogUtil.e("RefreshHandler --> handleMessage--> " + (Looper.myLooper() == Looper.getMainLooper()) );

                    if (info == null) {
                        return;
                    }

                    // change can return null, for example on a missing web file, and that null
                    // view is still passed to setView.
                    View view = adapter.change(info);
                    if (adapter instanceof AdToWebViewAdapter) {
                        AdToWebViewAdapter baseAdapter = (AdToWebViewAdapter) adapter;
                        AdViewHelp.setView(context, baseAdapter.getPosition(), view);
                    }
                    if (adapter instanceof AdToViewAdapter) {
                        AdToViewAdapter baseAdapter = (AdToViewAdapter) adapter;
                        AdViewHelp.setView(context, baseAdapter.getPosition(), view);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void setAdapter(IAdapter adapter) {
        this.adapter = adapter;
    }
}
