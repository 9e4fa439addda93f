/*
 * Groups scanned networks into current, open, free, own and other lists. sort() cleans the four
 * non-current lists by keeping only the strongest entry per ssid through passWifis, then orders
 * each list by signal with comparator and returns this for chaining.
 */
package com.braterix.wifi.sdk.lib.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WifiList {
    private ArrayList<WifiInfo> currentWifi = new ArrayList<>();// 当前已连接的wifi
    private ArrayList<WifiInfo> openWifi = new ArrayList<>();// 开放wifi
    private ArrayList<WifiInfo> freeWifi = new ArrayList<>();
    private ArrayList<WifiInfo> mineWifi = new ArrayList<>();
    private ArrayList<WifiInfo> otherWifi = new ArrayList<>();// 其他的加密的wifi

    // strongest signal first
    public static Comparator<WifiInfo> comparator = new Comparator<WifiInfo>(){

        @Override
        public int compare(WifiInfo arg0, WifiInfo arg1) {
            int zero = 0, pos1 = 1, neg1 = -1;
            // Higher signal sorts first: signals -40 and -70 give -1, so -40 comes before -70.
            // Equal signals give 0 and keep their input order, since Collections.sort is stable.
            if (arg0.signal > arg1.signal) {
                return neg1;
            } else if (arg0.signal < arg1.signal) {
                return pos1;
            } else {
                return zero;
            }

        }

    };

    /**
     * Getters return the live lists, not copies. sort() swaps in new lists for open, free, mine
     * and other, so references taken before sort() do not see the sorted result.
     */
    public ArrayList<WifiInfo> getCurrentWifi() {
        return currentWifi;
    }

    public ArrayList<WifiInfo> getFreeWifi() {
        return freeWifi;
    }

    public ArrayList<WifiInfo> getMineWifi() {
        return mineWifi;
    }

    public ArrayList<WifiInfo> getOpenWifi() {
        return openWifi;
    }

    public ArrayList<WifiInfo> getOtherWifi() {
        return otherWifi;
    }
    
    // keeps one entry per ssid, the one with the strongest signal
    public ArrayList<WifiInfo> passWifis(ArrayList<WifiInfo> fromList){
        ArrayList<WifiInfo> infos=new ArrayList<>();
        Map<String, WifiInfo> wifiMap=new HashMap<>();
        for (WifiInfo wifi : fromList) {
            // A repeated ssid replaces the stored entry only when its signal is strictly stronger,
            // so on a tie the first one seen stays. A null ssid is a valid HashMap key and groups
            // all null-ssid entries together; a null fromList throws.
            if(wifiMap.containsKey(wifi.ssid)){
                WifiInfo oldWifi=wifiMap.get(wifi.ssid);
                if (oldWifi.signal<wifi.signal) {
                    wifiMap.put(wifi.ssid, wifi);
                }
            }else{
                wifiMap.put(wifi.ssid, wifi);
            }
        }
        
        // The output follows HashMap key order, not input or signal order, which is why sort()
        // sorts each list after calling this.
        Set<String> setKeys = wifiMap.keySet();
        Iterator<String> iterator = setKeys.iterator();
        while (iterator.hasNext()) {
            String sssidString = iterator.next();
            infos.add(wifiMap.get(sssidString));
        }
        return infos;
    }

    public void setCurrentWifi(ArrayList<WifiInfo> currentWifi) {
        this.currentWifi = currentWifi;
    }

    public void setFreeWifi(ArrayList<WifiInfo> freeWifi) {
        this.freeWifi = freeWifi;
    }

    public void setMineWifi(ArrayList<WifiInfo> mineWifi) {
        this.mineWifi = mineWifi;
    }

    public void setOpenWifi(ArrayList<WifiInfo> openWifi) {
        this.openWifi = openWifi;
    }

    public void setOtherWifi(ArrayList<WifiInfo> otherWifi) {
        this.otherWifi = otherWifi;
    }

    /**
     * currentWifi is left as it is, neither deduplicated nor sorted.
     */
    public WifiList sort() {
        openWifi=passWifis(openWifi);
        Collections.sort(openWifi, comparator);
        freeWifi=passWifis(freeWifi);
        Collections.sort(freeWifi, comparator);
        mineWifi=passWifis(mineWifi);
        Collections.sort(mineWifi, comparator);
        otherWifi=passWifis(otherWifi);
        Collections.sort(otherWifi, comparator);
        return this;
    }

}
