package localserver;

import com.sun.net.httpserver.HttpExchange;

/** The local server's endpoints for the ad center and ad events. */
class AdRoutes implements LocalServer.Routes {

    @Override
    public boolean handle(LocalServer server, HttpExchange exchange, String body) {
        return false;
    }
}
