/*
 * A lazily created singleton sends each event name to two places: UploadManager's cache, and
 * Firebase Analytics, where the name is both the event name and the ITEM_ID parameter. One
 * FirebaseAnalytics instance, built from the application context, is shared statically.
 */
package com.braterix.analysis;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.tracking.UploadManager;

public class YibaAnalysis {

    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile YibaAnalysis analysis;

    private YibaAnalysis() {

    }

    public static YibaAnalysis getInstance() {
        if (analysis == null) {
            synchronized (YibaAnalysis.class) {
                if (analysis == null) {
                    analysis = new YibaAnalysis();
                }
            }
        }
        return analysis;
    }

    private static FirebaseAnalytics getmFirebaseAnalytics(Context context) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
        }
        return mFirebaseAnalytics;
    }


    public void event(Context context, String event) {
        if (context == null) return;
        // A null context, or a null or empty event, returns before caching or logging.
        // eventFirebase has no such check.
        if(TextUtils.isEmpty(event))return;
        UploadManager.getInstance().cacheEvent(context, event);
        eventFirebase(context, event);
    }

    public void eventFirebase(Context context, String event) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, event);
        getmFirebaseAnalytics(context).logEvent(event, bundle);
    }
}
