/*
 * Collects per-position timing records for ad requests in a shared static map, then persists them.
 * startTrace opens a fresh record, and the setters fill its fields, doing nothing if none was
 * started. A record can be parked in a serialized temp file in internal cache and read back. It
 * can also be encoded as one line and appended to a log in external cache, after which flushTrace
 * drops it from the map.
 */
package com.braterix.adlibrary.util;

import android.content.Context;

import com.braterix.adlibrary.model.AdLocalTrace;

import java.util.concurrent.ConcurrentHashMap;

public class AdTrace {

    /**
     * Keyed by ad position, so each position holds at most one active record.
     */
    public static ConcurrentHashMap<Integer, AdLocalTrace> traces = new ConcurrentHashMap<>();

    public static void startTrace(int source, int position) {
        // Any earlier record for this position is discarded, so its fields don't carry over.
        traces.remove(position);
        AdLocalTrace adLocalTrace = new AdLocalTrace();
        adLocalTrace.source = source;
        adLocalTrace.position = position;
        adLocalTrace.requestStartTime = System.currentTimeMillis();
        traces.put(position, adLocalTrace);
    }

    public static void setRequestStatus(int position, int requestStatus) {
        AdLocalTrace adLocalTrace = traces.get(position);
        if (adLocalTrace == null) return;

        adLocalTrace.requestStatus = requestStatus;
        traces.put(position, adLocalTrace);
    }


    public static void setRequestResult(int position, int requestResult) {
        AdLocalTrace adLocalTrace = traces.get(position);
        if (adLocalTrace == null) return;

        adLocalTrace.requestResult = requestResult;
        traces.put(position, adLocalTrace);
    }

    public static void setWindowCloseTime(int position) {
        AdLocalTrace adLocalTrace = traces.get(position);
        if (adLocalTrace == null) return;

        adLocalTrace.windowCloseTime = System.currentTimeMillis();
        traces.put(position, adLocalTrace);
    }

    public static void setImpressionTime(int position) {
        AdLocalTrace adLocalTrace = traces.get(position);
        if (adLocalTrace == null) return;

        adLocalTrace.impressionTime = System.currentTimeMillis();
        traces.put(position, adLocalTrace);
    }

    public static void setClickTime(int position) {
        AdLocalTrace adLocalTrace = traces.get(position);
        if (adLocalTrace == null) return;

        adLocalTrace.clickTime = System.currentTimeMillis();
        traces.put(position, adLocalTrace);
    }

    public static void setRequestNeedTime(int position) {
        AdLocalTrace adLocalTrace = traces.get(position);
        if (adLocalTrace == null) return;

        // Elapsed milliseconds since startTrace, e.g. started at 1000 and called at 1350 gives
        // 350.
        adLocalTrace.requestNeedTime = System.currentTimeMillis()-adLocalTrace.requestStartTime;
        traces.put(position, adLocalTrace);
    }

    public static AdLocalTrace readTrace(Context context, int position) {
        // The temp file name includes the position, e.g. position 3 reads
        // ad_local_trace_temp3.txt; the result is null if the file is missing or can't be read.
        return (AdLocalTrace) FileUtil.readObjectFromCache(context, "ad_local_trace_temp"+ position+".txt");
    }

    public static void deleteTempTrace(Context context, int position) {
        FileUtil.deleteCacheFile(context, "ad_local_trace_temp" + position + ".txt");
    }

    public static void setShowFragmentTime(final int position, final long times) {
        AdLocalTrace adLocalTrace = traces.get(position);
        if (adLocalTrace == null) return;

        // Stores the caller's value as given, unlike the other timing setters that read the clock.
        adLocalTrace.showFragmentTime = times;
        traces.put(position, adLocalTrace);
    }

    public static void saveTraceLine(Context context, String traceLine) {
        FileUtil.appendToExternalFile(context, "ad_local_trace.txt", traceLine);
    }

    public static void saveTrace(Context context, AdLocalTrace adLocalTrace) {
        if (adLocalTrace == null) return;
        String encode = EventJsonEncoder.encode(adLocalTrace);
        // The newline keeps one encoded record per line; the append runs on a background thread,
        // so it may finish after this returns.
        saveTraceLine(context, encode+"\n");
    }

    public static void flushTrace(Context context, int position, ConcurrentHashMap<Integer, AdLocalTrace> traces) {
        // Works on the map passed in, which need not be the static one; the record is written
        // before it is removed.
        if (traces == null) return;

        AdLocalTrace adLocalTrace = traces.get(position);
        if (adLocalTrace == null) return;
        saveTrace(context, adLocalTrace);
        traces.remove(position);
    }

    public static void saveTempTrace(Context context, int position) {
        AdLocalTrace adLocalTrace = traces.get(position);
        if (adLocalTrace == null) return;

        FileUtil.writeObjectToCache(context, "ad_local_trace_temp"+position+".txt",adLocalTrace);
    }

}
