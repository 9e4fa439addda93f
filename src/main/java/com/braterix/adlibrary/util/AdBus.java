/*
 * Routes ad-readiness callbacks to registered listeners through one process-wide instance.
 * Listeners sit in two concurrent maps: one listener per slot key, and per remote URL a map of
 * local ad keys to listeners. notifyChange(key, path) fires the slot listener under that key and
 * then every multi-icon listener filed under the same string as a URL. notifyChange(flag)
 * broadcasts a count to all slot listeners of the ready kind. Dispatch picks the subtype by
 * comparing getType strings before casting.
 */
package com.braterix.adlibrary.util;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdBus {
    private static final String TAG = "AdBus";

    /**
     * One listener per slot key; register replaces any earlier listener under the same key.
     */
    private ConcurrentHashMap<String,AdEvent> adDataEvents = new ConcurrentHashMap<>();
    /**
     * Remote URL to (local ad key to listener), so several local keys can wait on one URL.
     */
    private ConcurrentHashMap<String,Map<String,AdEvent>> adMutilIconEvent = new ConcurrentHashMap<>();

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that happen once.
     */
    private static class SingletonHolder {
        private static final AdBus INSTANCE = new AdBus();
    }

    private AdBus () {
    }

    public static AdBus getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void notifyChangeMutilIcon(String remoteUrl, String localPath) {
        if (adMutilIconEvent!=null && adMutilIconEvent.containsKey(remoteUrl)) {
            Map<String,AdEvent>  map = adMutilIconEvent.get(remoteUrl);
            if (map!=null) {
                for (Map.Entry<String, AdEvent> entry : map.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    // Only AdBusEvent listeners receive the path; other listeners under this URL
                    // are skipped.
                    if ("AdBusEvent".equals(entry.getValue().getType())) {
                        AdBusEvent adBusEvent = (AdBusEvent) entry.getValue();
                        AdLog.log("TopAdAdapter", "remoteUrl: "+remoteUrl+"      localPath: "+localPath);
                        adBusEvent.adAssertReady(remoteUrl, localPath);
                    }
                }
            }
        }
    }

    //这个函数是传递消息 localPath 给广告位 key
    public synchronized void notifyChange(String key, String localPath) {
        if (adDataEvents!=null && adDataEvents.containsKey(key)) {
            // The listener under key must be an AdBusEvent, since it is cast without a type check.
            AdBusEvent adBusEvent = (AdBusEvent) adDataEvents.get(key);
            adBusEvent.adAssertReady(key, localPath);
        }
        // The same key is then treated as a remote URL, so one call can reach both maps.
        notifyChangeMutilIcon(key, localPath);
    }

    public synchronized void notifyChange(int flag) {
        for (AdEvent adEvent2 : adDataEvents.values()) {
            // AdBusEvent listeners are skipped; each AdReadyEvent gets the same flag as its count.
            if ("AdReadyEvent".equals(adEvent2.getType())) {
                AdReadyEvent adReadyEvent = (AdReadyEvent) adEvent2;
                adReadyEvent.adReady(flag);
            }
        }
    }

    private void printBus(){
        AdLog.log(TAG,"--------------------");
        for (AdEvent adEvent : adDataEvents.values()) {
            AdLog.log(TAG,adEvent.getClass().getName());
        }
    }

    public void register(String key, AdEvent adEvent) {
        adDataEvents.put(key,adEvent);
    }

    public void registerMutilIcon(String remoteUrl, String localAdKey, AdEvent adEvent) {
        // A null or empty URL or key, or a null listener, is ignored without error.
        if(adMutilIconEvent!=null && !TextUtils.isEmpty(remoteUrl) && !TextUtils.isEmpty(localAdKey) && adEvent!=null){

            if(adMutilIconEvent.containsKey(remoteUrl)){
                Map<String, AdEvent> map = adMutilIconEvent.get(remoteUrl);
                // An existing listener for this local key is kept, not replaced.
                if (map!=null && !map.containsKey(localAdKey)) {
                    map.put(localAdKey,adEvent);
                }
            }else{
                ConcurrentHashMap<String, AdEvent> tempAdEvent = new ConcurrentHashMap<>();
                tempAdEvent.put(localAdKey,adEvent);
                adMutilIconEvent.put(remoteUrl,tempAdEvent);
            }

            AdLog.log("TopAdAdapter","adMutilIconEvent: "+adMutilIconEvent.toString());
        }
    }

    public void unRegister(String key) {
        if(adDataEvents.containsKey(key)){
            adDataEvents.remove(key);
        }
    }

    public void unRegisterMutilIcon(String remoteUrl,String localAdKey) {
        if(adMutilIconEvent!=null && adMutilIconEvent.containsKey(remoteUrl)){
            Map<String, AdEvent> mapKey = adMutilIconEvent.get(remoteUrl);
            if(mapKey!=null && mapKey.containsKey(localAdKey)){
                mapKey.remove(localAdKey);
            }
            // Drops the URL entry once its last listener is gone, so containsKey no longer matches
            // it.
            if(mapKey==null || mapKey.isEmpty()){
                adMutilIconEvent.remove(remoteUrl);
            }
        }
    }

    public interface AdEvent {
        String getType();
    }

    public static abstract class AdReadyEvent implements AdEvent {
        public abstract void adReady(int count);

        @Override
        public final String getType() {
            return "AdReadyEvent";
        }
    }

    public static abstract class AdBusEvent implements AdEvent {
        public abstract void adAssertReady(String key,String localPath);

        @Override
        public final String getType() {
            return "AdBusEvent";
        }
    }
}
