// Part of the stand-in for the app's servers (REST API, sign-in server, H5 web server): matches verb and path to a handler.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Routes "VERB /path/{param}" to actions. Among the routes whose path fits, the one with the
 * fewest {param} segments wins, so /api/base/profile/mine is taken before /api/base/profile/{id}.
 * Routes added with auth() answer 401 unless the request carries "Authorization: Bearer <token>"
 * with a live access token.
 */
class Router implements HttpHandler {

    interface Action {
        void run(Call call) throws IOException;
    }

    private static class Route {
        final String method;
        final String[] parts;
        final boolean auth;
        final Action action;
        int params;

        Route(String method, String pattern, boolean auth, Action action) {
            this.method = method;
            this.parts = pattern.split("/");
            this.auth = auth;
            this.action = action;
            for (String part : parts) {
                if (part.startsWith("{")) {
                    params++;
                }
            }
        }

        boolean fits(String[] path) {
            if (path.length != parts.length) {
                return false;
            }
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].startsWith("{") && !parts[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private final List<Route> mRoutes = new ArrayList<>();
    private final Store mStore;
    private final boolean mLog;

    Router(Store store, boolean log) {
        mStore = store;
        mLog = log;
    }

    /** A route the app calls before sign-in. */
    void open(String method, String pattern, Action action) {
        mRoutes.add(new Route(method, pattern, false, action));
    }

    /** A route that needs a signed-in user, found in call.user. */
    void auth(String method, String pattern, Action action) {
        mRoutes.add(new Route(method, pattern, true, action));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            synchronized (mStore) {
                dispatch(call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            call.error(500, "InternalError", "An internal error occurred: " + e);
        } finally {
            if (mLog) {
                System.out.println(call.method + " " + exchange.getRequestURI() + " -> " + call.status);
            }
            exchange.close();
        }
    }

    private void dispatch(Call call) throws IOException {
        String[] path = call.path.split("/");
        Route best = null;
        boolean pathKnown = false;
        for (Route route : mRoutes) {
            if (route.fits(path)) {
                pathKnown = true;
                if (route.method.equals(call.method) && (best == null || route.params < best.params)) {
                    best = route;
                }
            }
        }
        if (best == null) {
            if (pathKnown) {
                call.error(405, "MethodNotAllowed", call.method + " is not allowed on " + call.path);
            } else if (call.path.startsWith("/api/")) {
                call.error(404, "NotFound", "No endpoint " + call.method + " " + call.path);
            } else {
                call.html(404, "Page not found", "<p>" + Call.escape(call.path) + "</p>\n");
            }
            return;
        }
        for (int i = 0; i < path.length; i++) {
            if (best.parts[i].startsWith("{")) {
                call.pathParams.put(best.parts[i].substring(1, best.parts[i].length() - 1), path[i]);
            }
        }
        if (best.auth) {
            String header = call.header("Authorization");
            String token = header != null && header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : null;
            call.user = mStore.accountForAccessToken(token);
            if (call.user == null) {
                call.error(401, "Unauthorized", "The access token is missing, expired or revoked.");
                return;
            }
        }
        best.action.run(call);
    }
}
