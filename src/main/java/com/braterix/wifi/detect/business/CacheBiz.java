/*
 * Keeps, per BSSID, the last Wi-Fi safety level in an in-memory list and mirrors that list to a
 * private SharedPreferences string. getFromRecord loads the stored JSON and then runs
 * checkWifiDetected, which reports a match younger than three days to the OnWifiDetectListener.
 * addToRecord replaces the current network's entry and rewrites the whole list. The current
 * network is identified by ConnUtil's BSSID lookup. The list stays null until getFromRecord or
 * getCurRecordLevel loads it.
 */
package com.braterix.wifi.detect.business;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.braterix.wifi.detect.bean.DetectWifi;
import com.braterix.wifi.detect.utils.ConnUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 此类供缓存业务使用。
 */
public class CacheBiz {
    /**
     * The preferences file name and the single key under which the whole list is stored as JSON
     * text.
     */
    public static final String SP_DETECT_WIFI = "detect_wifi";
    public static final String SP_DETECT_WIFI_FILE = "detect_wifi_file";
    private Activity context;

    private OnWifiDetectListener listener;
    /**
     * 保存已探测的Wi-Fi的记录。
     */
    private List<DetectWifi> s_detectedWifi;

    public CacheBiz(Activity activity) {
        this.context = activity;
    }

    /**
     * Expects getFromRecord to have loaded the list; replaces the current BSSID's entry with one
     * stamped now and saves the entire list.
     */
    public void addToRecord(String level) {
        String curWifiBssid = ConnUtil.getInstance().getCurWifiBssid(context);

        // The break right after remove leaves the for-each loop before the iterator advances,
        // which avoids ConcurrentModificationException; only the first matching entry is removed.
        for (DetectWifi wifi : s_detectedWifi) {
            if (TextUtils.equals(curWifiBssid, wifi.bssid)) {
                s_detectedWifi.remove(wifi);
                break;
            }
        }

        DetectWifi detectWifi = new DetectWifi(curWifiBssid, level,
                System.currentTimeMillis());
        s_detectedWifi.add(detectWifi);

        SharedPreferences sp = context.getSharedPreferences(
                SP_DETECT_WIFI_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // ArrayList.toString joins each DetectWifi.toString with ", " inside brackets, which gives
        // JSON text that getFromRecord parses back through array2List; commit() writes
        // synchronously.
        edit.putString(SP_DETECT_WIFI, s_detectedWifi.toString());
        edit.commit();
    }

    /**
     * 查看当前WIFI是否有三天以内的缓存记录。
     *
     * @return 有记录时返回true
     */
    public boolean checkWifiDetected() {
        String curWifiBssid = ConnUtil.getInstance().getCurWifiBssid(context);

        if (s_detectedWifi == null) {
            return false;
        }

        for (DetectWifi wifi : s_detectedWifi) {
            if (TextUtils.equals(curWifiBssid, wifi.bssid)) {

                // 3 * 24 * 3600 * 1000 = 259,200,000 ms, which fits in an int; a record saved two
                // days ago (172,800,000 ms) passes, and one four days old does not. The break
                // after the first BSSID match returns false for an old match without scanning
                // further.
                if (System.currentTimeMillis() - wifi.time < 3 * 24 * 3600
                        * 1000) {
                    // 判断在三天以内
                    listener.wifiDetected(wifi.safeLevel);

                    return true;
                }
                break;
            }
        }

        return false;
    }

    /**
     * 如果已经有探测记录，返回缓存的记录；否则返回""。
     */
    public String getCurRecordLevel(Context context) {
        // Unlike checkWifiDetected, this returns the stored level whatever its age, and it first
        // loads from preferences if the list was never filled.
        String curWifiBssid = ConnUtil.getInstance().getCurWifiBssid(context);

        if (s_detectedWifi == null) {
            getFromRecord();
        }

        if (s_detectedWifi == null) {
            return "";
        }

        for (DetectWifi wifi : s_detectedWifi) {
            if (TextUtils.equals(curWifiBssid, wifi.bssid)) {
                return wifi.safeLevel;
            }
        }

        return "";
    }

    /**
     * 从缓存中获取值到内存中的变量。
     */
    public void getFromRecord() {
        if (s_detectedWifi == null) {
            s_detectedWifi = new ArrayList<DetectWifi>();
        }

        SharedPreferences sp = context.getSharedPreferences(
                SP_DETECT_WIFI_FILE, Context.MODE_PRIVATE);
        String strDetects = sp.getString(SP_DETECT_WIFI, "");
        // A missing or empty preference leaves the list empty; parsed entries are appended to
        // whatever the list already holds.
        if (!TextUtils.isEmpty(strDetects)) {
            try {
                JSONArray array = new JSONArray(strDetects);
                s_detectedWifi.addAll(DetectWifi.array2List(array));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (s_detectedWifi.size() > 0) {
            // Loading checks the current network at once, so the listener must be set before
            // getFromRecord whenever stored entries exist.
            checkWifiDetected();
        }
    }

    public void setOnWifiDetectListener(OnWifiDetectListener listener) {
        this.listener = listener;
    }

    /**
     * 发现当前WIFI已经存在检测记录的监听器。
     */
    public interface OnWifiDetectListener {
        public void wifiDetected(String level);
    }
}
