package com.braterix.adlibrary.model;

/**
 * Answer of sdkPosition/get: where the WiFi list places its in-list ad.
 */
public class FeedAdResponse {

    private FeedAdConfig data;

    public FeedAdConfig getData() {
        return data;
    }

    public static class FeedAdConfig {
        /**
         * The list section that holds the ad row.
         */
        private int position;
        /**
         * The row within that section.
         */
        private int wifiPosition;

        public int getPosition() {
            return position;
        }

        public int getWifiPosition() {
            return wifiPosition;
        }
    }
}
