/*
 * Tracks which networks a notification was last built from, stored in shared preferences under
 * "notification_comp" as a JSON array. getComparatorWifi cuts a scan list down to at most three
 * BSSID/SSID entries, and getOldList reads the stored entries back. compare decides whether the
 * new entries differ from the stored ones, and insertAll overwrites the store; the keys insertAll
 * writes are the ones getOldList reads. comparator orders WifiInfo by signal, strongest first.
 */
package com.braterix.wifi.sdk.lib.notification;

import android.content.Context;
import android.text.TextUtils;

import com.braterix.wifi.sdk.lib.model.WifiInfo;
import com.braterix.wifi.sdk.lib.util.SPUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtil {

    /**
     * 排列
     */
    public static Comparator<WifiInfo> comparator = new Comparator<WifiInfo>() {
        // Descending signal order: signals -40 and -70 put -40 first, and equal signals give 0. It
        // compares rather than subtracts, so the result cannot overflow.
        public int compare(WifiInfo o1, WifiInfo o2) {
            int s1 = o1.signal;
            int s2 = o2.signal;
            if (s1 > s2) {
                return -1;
            } else if (s1 < s2) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * 比较两个集合的数据是否有变化
     * 新集合中没有任何bssid出现在旧集合中时返回true
     */
    public static boolean compare(List<CompLocalPWD> newlist, List<CompLocalPWD> oldlist) {
        // Returns false as soon as one new BSSID equals any old BSSID, so a single shared network
        // counts as no change. It returns true when the old list is null or empty, or when nothing
        // matches. Example: new [A,B] with old [B,C] gives false, while new [A] with old [C] gives
        // true.
        boolean hasChanged = true;
        if (oldlist == null || oldlist.size() == 0) {
            return hasChanged;
        } else {
            for (CompLocalPWD newd : newlist) {
                for (CompLocalPWD oldd : oldlist) {
                    if (newd.getBssid().equals(oldd.getBssid())) {
                        hasChanged = false;
                        break;
                    }
                }
                if (!hasChanged) {
                    return hasChanged;
                }
            }
        }
        return hasChanged;
    }

    /**
     * 获取更新通知主连接数据
     */
    public static List<CompLocalPWD> getComparatorWifi(List<WifiInfo> list) {
        // Null input returns null and empty input returns an empty list.
        if (list == null) {
            return null;
        } else {

            List<CompLocalPWD> resultList = new ArrayList<>();
            int size = list.size();
            // Only the first three entries in list order are kept, so 5 entries give 3 and 2 give
            // 2. Only bssid and ssid are copied, and id stays unset.
            if (size > 3) {
                size = 3;
            }

            for (int i = 0; i < size; i++) {
                WifiInfo wifi = list.get(i);
                CompLocalPWD entry = new CompLocalPWD();
                entry.setBssid(wifi.bssid);
                entry.setSsid(wifi.ssid);
                resultList.add(entry);
            }
            return resultList;
        }
    }

    /**
     * 获取上次的数据
     */
    public static List<CompLocalPWD> getOldList(Context context) {
        List<CompLocalPWD> oldList = new ArrayList<>();
        final String lastCompWifi = (String) SPUtils.get(context, "notification_comp", "");
        // A missing or empty stored value gives an empty list, never null.
        if (!TextUtils.isEmpty(lastCompWifi)) {
            try {
                JSONArray jsondata = new JSONArray(lastCompWifi);
                if (jsondata.length() > 0) {
                    for (int i = 0; i < jsondata.length(); i++) {
                        JSONObject json = jsondata.getJSONObject(i);
                        CompLocalPWD entry = new CompLocalPWD();
                        entry.setId(json.getInt("id"));
                        entry.setBssid(json.getString("bssid"));
                        entry.setSsid(json.getString("ssid"));
                        oldList.add(entry);
                    }
                }
            } catch (JSONException e) {
                // A parse error stops the loop but keeps the entries already added, so the caller
                // may get a partial list.
                e.printStackTrace();
            }
        }
        return oldList;
    }

    /**
     * 保存数据
     */
    public static void insertAll(Context context, List<CompLocalPWD> data) {
        // Null or empty data writes nothing, so the earlier stored array stays. The id written is
        // the position in data, not the entry's own id.
        if (data != null && data.size() > 0) {
            JSONArray jsondata = new JSONArray();
            for (int i = 0; i < data.size(); i++) {
                CompLocalPWD entry = data.get(i);
                try {
                    JSONObject json = new JSONObject();
                    json.put("id", i);
                    json.put("bssid", entry.getBssid());
                    json.put("ssid", entry.getSsid());
                    jsondata.put(i, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            SPUtils.put(context, "notification_comp", jsondata.toString());
        }
    }
}
