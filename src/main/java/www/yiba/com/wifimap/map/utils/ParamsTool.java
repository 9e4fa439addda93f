/*
 * Builds parameter strings and a JSON object string from maps by plain string concatenation. For a
 * GET request the result starts with "?", and for any other request type it starts directly with
 * the first pair. Pairs are joined with "&", and an empty map gives "" for parameters and "{}" for
 * JSON.
 */
package www.yiba.com.wifimap.map.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class ParamsTool {
    public static String getParams(String httpRequestType, Map<String, String> map) {
        String params = "";
        // Pairs follow the map's own iteration order. Example: {a=1, b=2} with "GET" gives
        // "?a=1&b=2", and with "POST" gives "a=1&b=2".
        Set keySet = map.keySet();
        String t = "";
        if (httpRequestType.equalsIgnoreCase("get")) {
            t = "?";
        }
        for (Object ks : keySet) {
            if (params.equals("")) {
                params = params + t + ks + "=" + map.get(ks);
            } else {
                params = params + "&" + ks + "=" + map.get(ks);
            }
        }
        return params;
    }

    public static String getParamsOrderByKey(String httpRequestType, Map<String, String> map) {
        String params = "";
        Set keySet = map.keySet();
        String t = "";
        if (httpRequestType.equalsIgnoreCase("get")) {
            t = "?";
        }
        List<String> mapKeys = new ArrayList<String>(map.size());
        mapKeys.addAll(map.keySet());
        // Natural String order is case-sensitive, so keys "b", "a", "C" come out as "C", "a", "b".
        Collections.sort(mapKeys);
        for (Object ks : mapKeys) {
            if (params.equals("")) {
                params = params + t + ks + "=" + map.get(ks);
            } else {
                params = params + "&" + ks + "=" + map.get(ks);
            }
        }
        return params;
    }

    /**
     * Returns the text after the last '/', for example "dir/f.txt" gives "f.txt"; a path with no
     * '/' is returned whole.
     */
    private static String getFileName(String filePath) {
        if (filePath.lastIndexOf("/") >= 0)
            return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
        else
            return filePath;
    }

    /**
     * Every value is written as a quoted string whatever its type, and null keys or values appear
     * as "null". Each pair ends with a comma, and the last comma is replaced by the closing brace.
     */
    public static String hashMapToJson(HashMap map) {
        String json = "{";

        for (Object obj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) obj;

            // 注意 key值的双引号缺省
            json += ("\"" + entry.getKey() + "\"" + ":");

            // 注意 value值的双引号缺省和逗号分隔
            json += ("\"" + entry.getValue() + "\"" + ",");
        }

        // 最后的逗号去掉，再手动添加 '}'符号
        int lastComma = json.lastIndexOf(",");
        // An empty map adds no comma, so the result is "{}".
        if (lastComma < 0) {
            return json + "}";
        }
        return json.substring(0, lastComma) + "}";
    }
}
