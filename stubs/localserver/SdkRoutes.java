package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The local server's endpoints for the SDK's background work: it stands in for the SDK's config
 * server (api.wifisdk.example; clients: com.braterix.wifi.sdk.lib.task.AdConfigLoadTask and
 * GiftConfigLoadTask, util.ImageLoadUtil) and its crash server (crash.sdkhost.example; client:
 * service.YiBaExceptionHandle).
 * <p>
 * Data: "sdk_tokens" (the SDK tokens the server knows), "sdk_ad_places" ({adplaceid, status}: the
 * ad switches, 0 off, 1 on, 2 own ads), "sdk_gift_locations" ({url, ..}: the gift box icons),
 * "sdk_gift_icons" ({path, png: Base64}) and "sdk_crashes" (the crash reports received).
 *
 *   POST /sdk/token/sdkStatus       {token, packageName, version, country, language}
 *                                   {status:1200, data:[the ad switches]} for a known token,
 *                                   else {status:1401, message}
 *   GET  /sdk/gift/getLocation      [the gift box icons]
 *   GET  /sdk/gift/icon/NAME        the icon's PNG, or 404
 *   POST /alpha/sdk-crash-upload    a crash report {token, package, crash_info, ..}: stored;
 *                                   {code:1}, or 400 {code:0} without crash_info
 */
public class SdkRoutes implements LocalServer.Routes {

    private static final int STATUS_OK = 1200;
    private static final int STATUS_UNKNOWN_TOKEN = 1401;

    @Override
    public boolean handle(LocalServer server, HttpExchange exchange, String body) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        JsonElement answer;
        if ("/sdk/token/sdkStatus".equals(path) && "POST".equals(method)) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String token = request.has("token") ? request.get("token").getAsString() : "";
            JsonObject status = new JsonObject();
            synchronized (server) {
                if (server.collection("sdk_tokens").contains(new JsonPrimitive(token))) {
                    status.addProperty("status", STATUS_OK);
                    status.add("data", server.collection("sdk_ad_places").deepCopy());
                } else {
                    status.addProperty("status", STATUS_UNKNOWN_TOKEN);
                    status.addProperty("message", "unknown token: " + token);
                }
            }
            answer = status;
        } else if ("/sdk/gift/getLocation".equals(path) && "GET".equals(method)) {
            synchronized (server) {
                answer = server.collection("sdk_gift_locations").deepCopy();
            }
        } else if (path.startsWith("/sdk/gift/icon/") && "GET".equals(method)) {
            byte[] png = null;
            synchronized (server) {
                for (JsonElement element : server.collection("sdk_gift_icons")) {
                    JsonObject icon = element.getAsJsonObject();
                    if (path.equals(icon.get("path").getAsString())) {
                        png = Base64.getDecoder().decode(icon.get("png").getAsString());
                    }
                }
            }
            if (png != null) {
                LocalServer.respond(exchange, 200, "image/png", png);
                return true;
            }
            code = 404;
            answer = result("code", code);
        } else if ("/alpha/sdk-crash-upload".equals(path) && "POST".equals(method)) {
            JsonObject report = JsonParser.parseString(body).getAsJsonObject();
            if (report.has("crash_info")) {
                synchronized (server) {
                    server.collection("sdk_crashes").add(report);
                }
                answer = result("code", 1);
            } else {
                code = 400;
                answer = result("code", 0);
            }
        } else {
            return false;
        }
        LocalServer.respond(exchange, code, "application/json; charset=utf-8",
                answer.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static JsonObject result(String name, int value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }
}
