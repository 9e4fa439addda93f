package com.braterix.adlibrary.model;

/**
 * The ad center's answer to askAdCenter: code 200 with the source's ad config, any other code
 * when it has no ad for the source.
 */
public class AdConfigResponse {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * The AdConfig as JSON text.
         */
        private String managerURL;
        private int level;
        private String adType;
        private int cpm;

        public String getManagerURL() {
            return managerURL;
        }

        public int getLevel() {
            return level;
        }

        public String getAdType() {
            return adType;
        }

        public int getCpm() {
            return cpm;
        }
    }
}
