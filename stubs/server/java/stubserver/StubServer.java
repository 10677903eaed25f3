// Part of the stand-in for the app's servers: starts the one server that answers for the REST API, the sign-in server and the H5 web server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Constants.API_SERVER_URL, LOGIN_SERVER_URL, WEB_SERVER_URL and M_WEB_SERVER_URL all point at
 * this server (http://127.0.0.1:8765 by default). State lives in memory. Verification codes that
 * a real server would send by SMS or e-mail are printed and kept in the outbox, readable here or
 * at GET /stub/outbox?to=...
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8765;

    private final Store mStore = new Store();
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private StubServer(int port, boolean log) throws IOException {
        Router router = new Router(mStore, log);
        new LoginApiHandler(mStore).register(router);
        new UserApiHandler(mStore).register(router);
        new BasicApiHandler(mStore).register(router);
        // each area's handler keeps its own state and is reachable by the others through the Store
        (mStore.fileApi = new FileApiHandler(mStore)).register(router);
        (mStore.notifyApi = new NotifyApiHandler(mStore)).register(router);
        (mStore.behaviourApi = new BehaviourApiHandler(mStore)).register(router);
        (mStore.quesApi = new QuesApiHandler(mStore)).register(router);
        (mStore.eventApi = new EventApiHandler(mStore)).register(router);
        (mStore.universalApi = new UniversalApiHandler(mStore)).register(router);
        (mStore.pointApi = new PointApiHandler(mStore)).register(router);
        (mStore.rtApi = new RtApiHandler(mStore)).register(router);
        (mStore.searchApi = new SearchApiHandler(mStore)).register(router);
        new WebPages().register(router);
        new AnalyticsHandler().register(router);
        router.open("GET", "/stub/outbox", this::outbox);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", router);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, false);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the value for all four server URLs. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public Store store() {
        return mStore;
    }

    /** Every code sent so far, oldest first. */
    public List<Store.OutboxEntry> outbox() {
        return mStore.outbox();
    }

    /** The newest code sent to this phone number ("+8613800138000") or e-mail address, or null. */
    public String latestCode(String to) {
        return mStore.latestCode(to);
    }

    private void outbox(Call call) throws IOException {
        String to = call.query.get("to");
        JsonArray items = new JsonArray();
        for (Store.OutboxEntry entry : mStore.outbox()) {
            if (to == null || Store.sameRecipient(entry.to, to)) {
                JsonObject item = new JsonObject();
                item.addProperty("to", entry.to);
                item.addProperty("purpose", entry.purpose);
                item.addProperty("code", entry.code);
                items.add(item);
            }
        }
        call.json(200, items);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = new StubServer(port, true);
        System.out.println("Stand-in server for the app's API, sign-in and H5 pages at " + server.baseUrl());
    }
}
