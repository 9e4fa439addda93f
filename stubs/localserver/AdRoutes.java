package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The local server's endpoints for the app's own ad center and ad events (stands in for the ad
 * center at api.example, the ad replies and assets it points to, the trackers and the event
 * server stats.example). Ads come from the data file's "ads" (one per source, the slot id the app
 * sends as adPositionID), assets from "adAssets" (by name), the list placement from the first
 * entry of "feedConfig".
 *
 *   POST /aether/adCenter/askAdCenter {adPositionID, ...}  {code:200, data:{managerURL:"<config JSON>",
 *        level, adType, cpm}}, or {code:404} when no ad has that source
 *   GET|POST /aether/ad/{id}            the ad's reply in its responseType: json, xml (VAST) or html
 *   GET  /aether/assets/{name}          an ad's image, icon or video
 *   GET  /aether/sdkPosition/get        {code:200, data:{position, wifiPosition}}
 *   GET  /aether/track/{kind}           a tracker hit (impression, complete, click): recorded in "adTracks"
 *   POST /sdk-wifi/aether/newAdEvent    an ad event: recorded in "adEvents"
 */
class AdRoutes implements LocalServer.Routes {

    private static final String ADS_HOST = "https://ads.example";

    @Override
    public boolean handle(LocalServer server, HttpExchange exchange, String body) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if ("/aether/adCenter/askAdCenter".equals(path) && "POST".equals(method)) {
            JsonObject answer;
            synchronized (server) {
                answer = askAdCenter(server, JsonParser.parseString(body).getAsJsonObject().get("adPositionID").getAsInt());
            }
            json(exchange, answer);
            return true;
        }
        if (path.startsWith("/aether/ad/")) {
            JsonObject ad;
            synchronized (server) {
                ad = find(server.collection("ads"), "id", path.substring("/aether/ad/".length()));
            }
            if (ad == null) {
                LocalServer.respond(exchange, 204, "text/plain", new byte[0]);
            } else {
                reply(exchange, ad);
            }
            return true;
        }
        if (path.startsWith("/aether/assets/") && "GET".equals(method)) {
            JsonObject asset;
            synchronized (server) {
                asset = find(server.collection("adAssets"), "name", path.substring("/aether/assets/".length()));
            }
            if (asset == null) {
                LocalServer.respond(exchange, 404, "text/plain", new byte[0]);
            } else {
                LocalServer.respond(exchange, 200, asset.get("type").getAsString(),
                        Base64.getDecoder().decode(asset.get("base64").getAsString()));
            }
            return true;
        }
        if ("/aether/sdkPosition/get".equals(path) && "GET".equals(method)) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            synchronized (server) {
                answer.add("data", server.collection("feedConfig").get(0).deepCopy());
            }
            json(exchange, answer);
            return true;
        }
        if (path.startsWith("/aether/track/") && "GET".equals(method)) {
            JsonObject hit = new JsonObject();
            hit.addProperty("kind", path.substring("/aether/track/".length()));
            hit.addProperty("query", query == null ? "" : query);
            synchronized (server) {
                server.collection("adTracks").add(hit);
            }
            LocalServer.respond(exchange, 200, "text/plain", new byte[0]);
            return true;
        }
        if ("/sdk-wifi/aether/newAdEvent".equals(path) && "POST".equals(method)) {
            JsonObject event = JsonParser.parseString(body).getAsJsonObject();
            synchronized (server) {
                server.collection("adEvents").add(event);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            json(exchange, answer);
            return true;
        }
        return false;
    }

    /** The config of the source's ad: where to fetch it, in which form, from which ad center. */
    private static JsonObject askAdCenter(LocalServer server, int source) {
        JsonObject answer = new JsonObject();
        JsonObject ad = find(server.collection("ads"), "source", String.valueOf(source));
        if (ad == null) {
            answer.addProperty("code", 404);
            answer.addProperty("message", "no ad for source " + source);
            return answer;
        }
        String requestType = ad.has("requestType") ? ad.get("requestType").getAsString() : "get";
        String url = ADS_HOST + "/aether/ad/" + ad.get("id").getAsString();
        JsonObject config = new JsonObject();
        config.addProperty("requestType", requestType);
        config.addProperty("responseType", ad.get("responseType").getAsString());
        config.addProperty("adResource", ad.get("adCenter").getAsString());
        if ("post".equals(requestType)) {
            config.addProperty("requestUrl", url + "?platform=android&package_name=" + ad.get("fakePackage").getAsString());
            config.addProperty("contentType", "application/json");
            config.addProperty("requestBody", "{\"idfa\":\"${idfa}\",\"model\":\"${model}\",\"locale\":\"${locale}\"}");
        } else {
            config.addProperty("requestUrl", url + "?platform=${platform}&idfa=${idfa}&model=${model}&locale=${locale}"
                    + "&package_name=" + ad.get("fakePackage").getAsString());
        }
        JsonObject data = new JsonObject();
        data.addProperty("managerURL", config.toString());
        data.addProperty("level", ad.get("level").getAsInt());
        data.addProperty("adType", ad.get("adType").getAsString());
        data.addProperty("cpm", ad.get("cpm").getAsInt());
        answer.addProperty("code", 200);
        answer.add("data", data);
        return answer;
    }

    /** The ad as its ad center would send it. */
    private static void reply(HttpExchange exchange, JsonObject ad) throws IOException {
        String form = ad.get("responseType").getAsString();
        if ("html".equals(form)) {
            LocalServer.respond(exchange, 200, "text/html; charset=utf-8", text(ad, "html").getBytes(StandardCharsets.UTF_8));
        } else if ("xml".equals(form)) {
            String vast = "<VAST version=\"2.0\"><Ad id=\"" + text(ad, "id") + "\"><InLine>"
                    + "<AdSystem>" + text(ad, "adCenter") + "</AdSystem>"
                    + "<AdTitle>" + text(ad, "title") + "</AdTitle>"
                    + "<Description>" + text(ad, "desc") + "</Description>"
                    + "<Impression><![CDATA[" + text(ad, "impression") + "]]></Impression>"
                    + "<Creatives><Creative><Linear>"
                    + "<TrackingEvents><Tracking event=\"complete\"><![CDATA[" + text(ad, "complete") + "]]></Tracking></TrackingEvents>"
                    + "<VideoClicks><ClickThrough><![CDATA[" + text(ad, "action") + "]]></ClickThrough></VideoClicks>"
                    + "<MediaFiles><MediaFile type=\"video/mp4\"><![CDATA[" + text(ad, "video") + "]]></MediaFile></MediaFiles>"
                    + "</Linear></Creative><Creative><CompanionAds><Companion>"
                    + "<StaticResource creativeType=\"image/png\"><![CDATA[" + text(ad, "image") + "]]></StaticResource>"
                    + "</Companion></CompanionAds></Creative></Creatives>"
                    + "<Extensions><Extension type=\"native\"><Icon><![CDATA[" + text(ad, "icon") + "]]></Icon>"
                    + "<CallToAction>" + text(ad, "btnText") + "</CallToAction><Rating>" + text(ad, "rating") + "</Rating>"
                    + "</Extension></Extensions></InLine></Ad></VAST>";
            LocalServer.respond(exchange, 200, "application/xml; charset=utf-8", vast.getBytes(StandardCharsets.UTF_8));
        } else {
            JsonObject reply = new JsonObject();
            for (String key : new String[]{"title", "desc", "btnText", "rating", "icon", "image", "video", "action", "impression", "complete"}) {
                if (ad.has(key)) {
                    reply.add(key, ad.get(key));
                }
            }
            json(exchange, reply);
        }
    }

    /** The first item of the collection whose key has that value. */
    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && value.equals(item.get(key).getAsString())) {
                return item;
            }
        }
        return null;
    }

    private static String text(JsonObject ad, String key) {
        return ad.has(key) ? ad.get(key).getAsString() : "";
    }

    private static void json(HttpExchange exchange, JsonObject answer) throws IOException {
        LocalServer.respond(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
