package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * The local server's endpoints for the WiFi list and connect flows: it stands in for the SDK's
 * password server (api.wifisdk.example: free-WiFi lookup, passwords, shares; the client is
 * www.yiba.com.wifisdk.utils.WifiUtils) and for the captive-portal probe that LoginUtils asks
 * (captive.v2ex.co/generate_204).
 * <p>
 * Data: "hotspots" of the data file, each {ssid, bssid, position:{lat, lng}, type, password}; type
 * 1 is a network whose password users shared, 2 an open one; an empty password means none is
 * known (a cancelled share).
 *
 *   POST /sdk/wifi/free      {bssids:[..], tag, scene, retry}  {code:200, free:[the bssids sent that have a password]}
 *   POST /sdk/wifi/password  {ssid, bssid}                     {code:200, password} or 404 {code:404}
 *   POST /sdk/wifi/share     {ssid, bssid, password, capabilities, type, retry}
 *                            stores the password on the hotspot (a new one without position); {code:200}
 *   POST /sdk/wifi/unshare   {ssid, bssid, password, retry}
 *                            clears the password when it is the one held; {code:200}, else 403 {code:403}
 *   GET  /generate_204       204 No Content, or a 302 to a login page while loginRequired is set
 *                            (here, or as a switch of the data file: open networks behind a login page)
 */
public class WifiRoutes implements LocalServer.Routes {

    /**
     * Makes the probe answer like a network behind a login page (tests set it and clear it).
     */
    public static volatile boolean loginRequired = false;

    @Override
    public boolean handle(LocalServer server, HttpExchange exchange, String body) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if ("/generate_204".equals(path)) {
            if (loginRequired || server.isSet("loginRequired")) {
                exchange.getResponseHeaders().set("Location", "http://login.portal.example/");
                LocalServer.respond(exchange, 302, "text/html", "<html>login</html>".getBytes(StandardCharsets.UTF_8));
            } else {
                LocalServer.respond(exchange, 204, "text/plain", new byte[0]);
            }
            return true;
        }
        if (!path.startsWith("/sdk/wifi/") || !"POST".equals(method)) {
            return false;
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject answer = new JsonObject();
        int code = 200;
        synchronized (server) {
            JsonArray hotspots = server.collection("hotspots");
            if ("/sdk/wifi/free".equals(path)) {
                Set<String> sent = new HashSet<>();
                for (JsonElement bssid : request.getAsJsonArray("bssids")) {
                    sent.add(bssid.getAsString().toLowerCase());
                }
                JsonArray free = new JsonArray();
                for (JsonElement element : hotspots) {
                    JsonObject hotspot = element.getAsJsonObject();
                    String bssid = hotspot.get("bssid").getAsString();
                    if (sent.contains(bssid.toLowerCase()) && !password(hotspot).isEmpty()) {
                        free.add(bssid);
                    }
                }
                answer.add("free", free);
            } else if ("/sdk/wifi/password".equals(path)) {
                JsonObject hotspot = find(hotspots, request.get("bssid").getAsString());
                if (hotspot == null || password(hotspot).isEmpty()) {
                    code = 404;
                } else {
                    answer.addProperty("password", password(hotspot));
                }
            } else if ("/sdk/wifi/share".equals(path)) {
                JsonObject hotspot = find(hotspots, request.get("bssid").getAsString());
                if (hotspot == null) {
                    hotspot = new JsonObject();
                    hotspot.addProperty("bssid", request.get("bssid").getAsString());
                    hotspots.add(hotspot);
                }
                hotspot.addProperty("ssid", request.get("ssid").getAsString());
                hotspot.addProperty("type", 1);
                hotspot.addProperty("password", request.get("password").getAsString());
            } else if ("/sdk/wifi/unshare".equals(path)) {
                JsonObject hotspot = find(hotspots, request.get("bssid").getAsString());
                if (hotspot == null || !password(hotspot).equals(request.get("password").getAsString())) {
                    code = 403;
                } else {
                    hotspot.addProperty("password", "");
                }
            } else {
                return false;
            }
        }
        answer.addProperty("code", code);
        LocalServer.respond(exchange, code, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private static JsonObject find(JsonArray hotspots, String bssid) {
        for (JsonElement element : hotspots) {
            JsonObject hotspot = element.getAsJsonObject();
            if (hotspot.get("bssid").getAsString().equalsIgnoreCase(bssid)) {
                return hotspot;
            }
        }
        return null;
    }

    private static String password(JsonObject hotspot) {
        return hotspot.has("password") ? hotspot.get("password").getAsString() : "";
    }
}
