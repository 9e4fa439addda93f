/*
 * Maps MAC addresses to vendor names using a tab-separated file at filePath, read once on a
 * background thread into a shared map. filePath must be set before init or loadAsync runs. Until
 * loading finishes, getVendor returns an empty string. Lookups try MAC prefixes of 6, 8, 12 and 16
 * hex digits, shortest first.
 */
package com.braterix.conncountlib.scan;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * 厂商查询工具类
 */
public class VendorLookup {

    /**
     * Replaced whole when a load completes, so readers see either null or a full table.
     */
    private static volatile Map<String, String> vendorMap;
    private volatile boolean loading = false;
    /**
     * Must name the table file before init; an empty value makes loadAsync return without loading.
     */
    public static String filePath = "";

    private VendorLookup() {
    }

    public static VendorLookup getInstance() {
        return SingletonHolder.instance;
    }

    static class SingletonHolder {
        private static VendorLookup instance = new VendorLookup();
    }

    /**
     * 根据mac查询厂商信息
     *
     * @param macAddress mac地址
     * @return 厂商信息
     */
    public String getVendor(String macAddress) {
        if (vendorMap == null) return "";
        // Separators are dropped and letters upper-cased, so aa:bb:cc:dd:ee:ff becomes
        // AABBCCDDEEFF, giving the keys AABBCC, AABBCCDD and AABBCCDDEEFF; the 16-digit key is
        // empty for a 12-digit MAC.
        macAddress = macAddress.trim().replace(":", "").replace("-", "").replace(" ", "").toUpperCase();
        String key1 = macAddress.length() >= 6 ? macAddress.substring(0, 6) : "";
        String key2 = macAddress.length() >= 8 ? macAddress.substring(0, 8) : "";
        String key3 = macAddress.length() >= 12 ? macAddress.substring(0, 12) : "";
        String key4 = macAddress.length() >= 16 ? macAddress.substring(0, 16) : "";
        // The shortest matching prefix wins, even if a longer key also matches.
        if (vendorMap.containsKey(key1)) {
            return vendorMap.get(key1);
        } else if (vendorMap.containsKey(key2)) {
            return vendorMap.get(key2);
        } else if (vendorMap.containsKey(key3)) {
            return vendorMap.get(key3);
        } else if (vendorMap.containsKey(key4)) {
            return vendorMap.get(key4);
        } else {
            return "";
        }
    }

    /**
     * 加载
     *
     * @param context 上下文
     */
    public void init(Context context) {

        if (vendorMap != null) {
            return;
        }
        loadAsync(context);
    }


    /**
     * 异步加载
     */
    public void loadAsync(Context context) {

        // Skips a second load while one is running.
        if (loading) {
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> cache = new HashMap<>();
                FileInputStream inputStream = null;
                Scanner scanner = null;
                try {
                    inputStream = new FileInputStream(filePath);
                    scanner = new Scanner(inputStream, "utf-8");
                    while (scanner.hasNext()) {
                        String nextLine = scanner.nextLine();
                        // A line needs a key and a value separated by a tab; extra columns are
                        // ignored, shorter lines are skipped, and a repeated key keeps the last
                        // value.
                        String[] split = nextLine.split("\t");
                        if (split.length >= 2) {
                            cache.put(split[0], split[1]);
                        }
                    }
                    // Published only after the whole file is read, so a failed read leaves the map
                    // null and a later init can retry.
                    vendorMap = cache;
                } catch (Exception ignored) {

                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    if (scanner != null) {
                        scanner.close();
                    }
                    loading = false;
                }
            }
        }).start();

    }


}
