package www.yiba.com.wifisdk.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide bus for connection status. The connect engine and TimerManager send a status code
 * (the codes listed in com.braterix.wifi.sdk.lib.util.WifiTrack, e.g. 5 connected, -11 password
 * pull timed out) with the BSSID it concerns; every registered listener gets it.
 */
public class WifiBus {

    private final ConcurrentHashMap<String, WifiEvent> wifiEvents = new ConcurrentHashMap<>();

    private static class SingletonHolder {
        private static final WifiBus INSTANCE = new WifiBus();
    }

    private WifiBus() {
    }

    public static WifiBus getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Registering again with the same key replaces the earlier listener; a null listener is
     * ignored.
     */
    public void register(String key, WifiEvent wifiEvent) {
        if (key != null && wifiEvent != null) {
            wifiEvents.put(key, wifiEvent);
        }
    }

    public void unRegister(String key) {
        if (key != null) {
            wifiEvents.remove(key);
        }
    }

    /**
     * Calls every listener on the caller's thread.
     */
    public void notifyChange(int status, String bssid) {
        for (WifiEvent wifiEvent : wifiEvents.values()) {
            wifiEvent.wifiStatusChange(status, bssid);
        }
    }

    public interface WifiEvent {
        void wifiStatusChange(int status, String bssid);
    }
}
