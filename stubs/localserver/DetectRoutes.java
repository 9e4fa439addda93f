package localserver;

import com.sun.net.httpserver.HttpExchange;

/** The local server's endpoints for the detect tab (speed-test hosts and download, vendor list). */
class DetectRoutes implements LocalServer.Routes {

    @Override
    public boolean handle(LocalServer server, HttpExchange exchange, String body) {
        return false;
    }
}
