/*
 * Stands in for the app's servers: the "*.example" hosts that the code names (here the statistics
 * server that app.tracking.UploadManager and app.wifi.report.DelayReporter send to). The app
 * reaches it through the server base setting (www.yiba.com.analytics.http.ServerBase, JVM
 * property "sharewe.server.base"). A small working server on the JDK's com.sun.net.httpserver,
 * listening on loopback. It keeps its data in memory, seeded from server-data.json beside this
 * file, and answers from that data and from what the app sent. A data file may name a "base" data
 * file (beside it) whose collections it adds to or replaces, and set switches such as
 * "loginRequired" (WifiRoutes).
 *
 * Endpoints (plain JSON over HTTP):
 *   POST /sdk-wifi/event  {"packageName":"..","events":[{"name":"..","time":ms},..]}
 *                         records the events; answers {"code":200,"count":n}
 *   GET  /sdk-wifi/event  answers {"events":[..]}, every event recorded so far
 *   POST /sdk-wifi/delay  {"packageName":"..","delays":[{..},..]}
 *                         records the connect-delay records; answers {"code":200,"count":n}
 *
 * Run: java localserver.LocalServer [port [data file]]   (port 0 or none: any free port)
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalServer {

    /** The endpoints of one area of the app; answers true where it served the request. */
    public interface Routes {
        boolean handle(LocalServer server, HttpExchange exchange, String body) throws IOException;
    }

    /** Each area's endpoints, asked in turn before the statistics endpoints below. */
    private final List<Routes> routes = Arrays.asList(new WifiRoutes(), new SdkRoutes(), new AdRoutes(),
            new DetectRoutes(), new MapRoutes(), new AppRoutes());

    /** The data file, relative to the project folder (the working folder of tests and main). */
    public static final String DEFAULT_DATA_FILE = "stubs/localserver/server-data.json";

    private final int port;
    private final File dataFile;

    /** The in-memory data: the data file's collections and what the app has sent since. */
    private JsonObject data;
    private HttpServer server;

    public LocalServer(int port) {
        this(port, new File(DEFAULT_DATA_FILE));
    }

    public LocalServer(int port, File dataFile) {
        this.port = port;
        this.dataFile = dataFile;
    }

    /** Binds to loopback (port 0: any free port) and serves; the data is read at the first start. */
    public synchronized LocalServer start() throws IOException {
        if (server != null) {
            return this;
        }
        if (data == null) {
            data = read(dataFile);
            if (data.has("base")) {
                JsonObject own = data;
                data = read(new File(dataFile.getAbsoluteFile().getParentFile(), own.get("base").getAsString()));
                for (String name : own.keySet()) {
                    data.add(name, own.get(name));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    private static JsonObject read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A switch of the data file; false where it has none. */
    public synchronized boolean isSet(String name) {
        return data.has(name) && data.get(name).getAsBoolean();
    }

    /** Stops serving; the lock is let go first, so that a request in flight can finish its handler. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public synchronized int getPort() {
        return server == null ? port : server.getAddress().getPort();
    }

    /** The server base to give the app, e.g. "http://127.0.0.1:8080". */
    public String getBase() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort();
    }

    /** The names of the events recorded so far, in the order they came. */
    public List<String> eventNames() {
        List<String> names = new ArrayList<>();
        synchronized (this) {
            for (JsonElement event : collection("events")) {
                names.add(event.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    /** A collection of the in-memory data (made empty where the data file has none); lock the server to use it. */
    public JsonArray collection(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        for (Routes area : routes) {
            if (area.handle(this, exchange, body)) {
                return;
            }
        }
        int code = 200;
        JsonObject answer;
        try {
            synchronized (this) {
                if ("/sdk-wifi/event".equals(path) && "POST".equals(method)) {
                    answer = record("events", JsonParser.parseString(body).getAsJsonObject());
                } else if ("/sdk-wifi/event".equals(path) && "GET".equals(method)) {
                    answer = new JsonObject();
                    answer.add("events", collection("events").deepCopy());
                } else if ("/sdk-wifi/delay".equals(path) && "POST".equals(method)) {
                    answer = record("delays", JsonParser.parseString(body).getAsJsonObject());
                } else {
                    code = 404;
                    answer = error(code, "no such endpoint: " + method + " " + path);
                }
            }
        } catch (RuntimeException e) {
            code = 400;
            answer = error(code, "bad request: " + e.getMessage());
        }
        respond(exchange, code, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a whole answer (a 204 or 304 goes without a body). */
    public static void respond(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean empty = code == 204 || code == 304;
        exchange.sendResponseHeaders(code, empty ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!empty) {
                out.write(bytes);
            }
        }
    }

    /** Adds each item of the request's array of that name to the collection, with the sender's package name. */
    private JsonObject record(String collection, JsonObject request) {
        JsonArray items = request.getAsJsonArray(collection);
        String packageName = request.has("packageName") ? request.get("packageName").getAsString() : "";
        JsonArray stored = collection(collection);
        for (JsonElement item : items) {
            JsonObject copy = item.getAsJsonObject().deepCopy();
            copy.addProperty("packageName", packageName);
            stored.add(copy);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("count", items.size());
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataFile = new File(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        LocalServer server = new LocalServer(port, dataFile).start();
        System.out.println("Local server at " + server.getBase()
                + " (give the app -Dsharewe.server.base=" + server.getBase() + ")");
    }
}
