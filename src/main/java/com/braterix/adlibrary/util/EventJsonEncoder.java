package com.braterix.adlibrary.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON text of the ad library's models, through Gson.
 */
public class EventJsonEncoder {

    private static final Gson GSON = new Gson();

    public static String encode(Object object) {
        return GSON.toJson(object);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Returns null for text that is not JSON of that class.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            AdLog.log("EventJsonEncoder", e.toString());
            return null;
        }
    }
}
