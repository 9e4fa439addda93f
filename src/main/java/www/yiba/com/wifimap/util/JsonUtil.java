package www.yiba.com.wifimap.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;

import www.yiba.com.wifimap.map.utils.NullStringToEmptyAdapterFactory;

public class JsonUtil {

    private static Gson gson;

    /**
     * Gson is built once with NullStringToEmptyAdapterFactory registered. The lenient reader also accepts
     * non-strict JSON such as unquoted names. A null json throws NullPointerException from
     * StringReader.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (null == gson) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<>());
            gson = builder.create();
        }
        JsonReader reader = new JsonReader(new StringReader(json));
        reader.setLenient(true);
        return gson.fromJson(reader, clazz);
    }

}
