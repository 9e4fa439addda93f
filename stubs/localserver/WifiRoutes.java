package localserver;

import com.sun.net.httpserver.HttpExchange;

/** The local server's endpoints for the WiFi list and connect flows (free-WiFi lookup, passwords, shares). */
class WifiRoutes implements LocalServer.Routes {

    @Override
    public boolean handle(LocalServer server, HttpExchange exchange, String body) {
        return false;
    }
}
