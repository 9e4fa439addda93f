package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The local server's endpoints for the detect tab: it stands in for the speed-test host service
 * and its test servers (the client is com.braterix.speedtest), the vendor list download
 * (downloads.example, client com.braterix.conncountlib.utils.VendorFileManger) and the safety
 * check's server (com.braterix.wifidetection.tasks.ExecuteDetectionTask).
 * <p>
 * Data: "speedTestServers" {url, lat, lon, name, country, sponsor, host}; "speedTestClients"
 * {address, lat, lon}, the location of a client address ("*" for any); "vendors" {prefix, name},
 * MAC prefixes in upper-case hex; "dnsProbes" {host, addresses}, a name and its true addresses.
 *
 *   GET /speedtest/hosts                 {client:{lat, lon} of the caller's address, servers:[..]}
 *   GET /speedtest/../randomWxH.jpg      a body of W*H bytes; recorded in "speedDownloads" {path, bytes}
 *   GET /res/onlinedevice/mac_all.csv    the vendor list, a "PREFIX\tName" line each
 *   GET /detect/dns                      the first of "dnsProbes"
 *   GET /detect/ssl                      {code:200}
 */
class DetectRoutes implements LocalServer.Routes {

    private static final Pattern TEST_FILE = Pattern.compile("/speedtest/.*/random(\\d+)x(\\d+)\\.jpg");

    @Override
    public boolean handle(LocalServer server, HttpExchange exchange, String body) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            return false;
        }
        String path = exchange.getRequestURI().getPath();
        Matcher testFile = TEST_FILE.matcher(path);
        if ("/speedtest/hosts".equals(path)) {
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            JsonObject answer = new JsonObject();
            synchronized (server) {
                for (JsonElement element : server.collection("speedTestClients")) {
                    JsonObject client = element.getAsJsonObject();
                    String clientAddress = client.get("address").getAsString();
                    if ("*".equals(clientAddress) || clientAddress.equals(address)) {
                        JsonObject location = new JsonObject();
                        location.add("lat", client.get("lat"));
                        location.add("lon", client.get("lon"));
                        answer.add("client", location);
                        break;
                    }
                }
                answer.add("servers", server.collection("speedTestServers").deepCopy());
            }
            if (!answer.has("client")) {
                json(exchange, 404, error("no location for " + address));
                return true;
            }
            json(exchange, 200, answer);
        } else if (testFile.matches()) {
            long size = Long.parseLong(testFile.group(1)) * Long.parseLong(testFile.group(2));
            if (size > 64L * 1024 * 1024) {
                json(exchange, 404, error("no such test file: " + path));
                return true;
            }
            byte[] bytes = new byte[(int) size];
            new Random(size).nextBytes(bytes);
            synchronized (server) {
                JsonObject download = new JsonObject();
                download.addProperty("path", path);
                download.addProperty("bytes", size);
                server.collection("speedDownloads").add(download);
            }
            LocalServer.respond(exchange, 200, "image/jpeg", bytes);
        } else if ("/res/onlinedevice/mac_all.csv".equals(path)) {
            StringBuilder list = new StringBuilder();
            synchronized (server) {
                for (JsonElement element : server.collection("vendors")) {
                    JsonObject vendor = element.getAsJsonObject();
                    list.append(vendor.get("prefix").getAsString().toUpperCase()).append('\t')
                            .append(vendor.get("name").getAsString()).append('\n');
                }
            }
            LocalServer.respond(exchange, 200, "text/tab-separated-values; charset=utf-8",
                    list.toString().getBytes(StandardCharsets.UTF_8));
        } else if ("/detect/dns".equals(path)) {
            JsonArray probes;
            synchronized (server) {
                probes = server.collection("dnsProbes").deepCopy();
            }
            if (probes.size() == 0) {
                json(exchange, 404, error("no probe"));
            } else {
                json(exchange, 200, probes.get(0).getAsJsonObject());
            }
        } else if ("/detect/ssl".equals(path)) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            json(exchange, 200, answer);
        } else {
            return false;
        }
        return true;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 404);
        answer.addProperty("message", message);
        return answer;
    }

    private static void json(HttpExchange exchange, int code, JsonObject answer) throws IOException {
        LocalServer.respond(exchange, code, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
