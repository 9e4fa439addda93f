package localserver;

import com.sun.net.httpserver.HttpExchange;

/** The local server's endpoints for the SDK's background work (config tasks, crash upload). */
class SdkRoutes implements LocalServer.Routes {

    @Override
    public boolean handle(LocalServer server, HttpExchange exchange, String body) {
        return false;
    }
}
