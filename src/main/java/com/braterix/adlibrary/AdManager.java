package com.braterix.adlibrary;

import android.content.Context;

import com.braterix.adlibrary.model.AdInfo;
import com.braterix.adlibrary.util.AdBus;
import com.braterix.adlibrary.util.AdTrace;

/**
 * Loads the ad of one source and position through AdAssetsManager and hands it to its listener.
 * AdAssetsManager answers on AdBus: the source number when the source's ad is ready, 0 when a
 * request failed. The manager listens from loadAd until destroy.
 */
public class AdManager {

    private final Context context;
    private final String busKey = "ad_manager_" + System.identityHashCode(this);
    private volatile AdListener listener;
    private volatile boolean loading;
    private int source;
    private int position;

    private final AdBus.AdReadyEvent readyEvent = new AdBus.AdReadyEvent() {
        @Override
        public void adReady(int flag) {
            if (!loading) {
                return;
            }
            if (flag == source) {
                loading = false;
                AdTrace.setRequestNeedTime(position);
                AdTrace.setRequestResult(position, 1);
                AdTrace.saveTempTrace(context, position);
                AdInfo info = AdAssetsManager.getInstance().getAdInfo(source, position);
                AdListener l = listener;
                if (l != null) {
                    l.onAdLoaded(info);
                }
            } else if (flag == 0) {
                // A failure is broadcast without its source, so this load keeps waiting: an ad of
                // its own source that arrives later still reaches the listener.
                AdTrace.setRequestResult(position, 0);
                AdListener l = listener;
                if (l != null) {
                    l.adEmpty();
                }
            }
        }
    };

    public AdManager(Context context) {
        this.context = context.getApplicationContext();
        AdAssetsManager.getInstance().init(this.context);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The answer may come before this returns, when the ad is cached.
     */
    public void loadAd(int source, int position) {
        this.source = source;
        this.position = position;
        loading = true;
        AdTrace.startTrace(source, position);
        AdBus.getInstance().register(busKey, readyEvent);
        AdAssetsManager.getInstance().loadAd(source, position);
    }

    public void destroy() {
        loading = false;
        listener = null;
        AdBus.getInstance().unRegister(busKey);
    }
}
