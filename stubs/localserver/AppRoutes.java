package localserver;

import com.sun.net.httpserver.HttpExchange;

/** The local server's endpoints for the app's own screens. */
class AppRoutes implements LocalServer.Routes {

    @Override
    public boolean handle(LocalServer server, HttpExchange exchange, String body) {
        return false;
    }
}
