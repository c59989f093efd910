/*
 * Stand-in for the app's backend (its mall web service, which cannot be had here): an HTTPS
 * server on port 443 of the address ws.mallapp.example resolves to (127.0.0.1 by the run's hosts
 * file) that answers POST /mallmobile/api/... (see Backend) and GET /mallmobile/images/<file>.
 * System properties: standin.keystore (PKCS12, password "standin"), standin.dir (data.json, images/).
 * Tests start it in-process and read or change its state through the static methods below.
 */
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    public static final String HOST = "ws.mallapp.example", PREFIX = "/mallmobile";

    /** One request as it came in. */
    public static final class Hit {
        public final String method, path;
        public final Map<String, String> params;

        Hit(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final String STOPPER = "standin.server.stopper";
    private static final Runnable STOP = StandInServer::stop;
    private static final List<Hit> HITS = new CopyOnWriteArrayList<>();
    private static Backend backend;
    private static HttpsServer server;
    private static ExecutorService pool;

    private StandInServer() {
    }

    /** Starts the server once; later calls while it runs do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        // A copy of this class in another class loader (another Robolectric sandbox) may hold the port.
        Object other = System.getProperties().get(STOPPER);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        try {
            backend();
            InetAddress address = System.getProperty("jdk.net.hosts.file") != null ? InetAddress.getByName(HOST) : InetAddress.getLoopbackAddress();
            final HttpsServer s = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            s.createContext("/", StandInServer::serve);
            pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            // Threads take the daemon flag of the thread that makes them: start the dispatcher from a daemon thread.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.getProperties().put(STOPPER, STOP);
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in server did not start", e);
        }
    }

    /** Closes the port (the app then sees no network); the data and users stay for the next start(). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
            System.getProperties().remove(STOPPER, STOP);
        }
    }

    /** Reloads data.json, drops the users, tokens and tickets made since and clears the request list. */
    public static synchronized void reset() {
        backend = null;
        HITS.clear();
        backend();
    }

    /** The live data (data.json as loaded, with the users registered since); changes take effect at once. */
    public static JsonObject data() {
        return backend().db;
    }

    /** The settings block of the data (version, setting, agreements, about, ...). */
    public static JsonObject settings() {
        return data().getAsJsonObject("settings");
    }

    public static void setUpdateNeeded(boolean updateNeeded) {
        settings().getAsJsonObject("version").addProperty("updateNeeded", updateNeeded);
    }

    /** The live e-queuing tickets (udid, queuingShopId, ticketCode, ticketNum, entered, overed, ...). */
    public static List<JsonObject> tickets() {
        Backend b = backend();
        synchronized (b) {
            return new ArrayList<>(b.tickets);
        }
    }

    /** Marks a ticket as entered (the shop calls it) and makes its number the shop's current one. */
    public static boolean enterTicket(String ticketCode) {
        return backend().markTicket(ticketCode, "entered");
    }

    /** Marks a ticket as passed over (expired). */
    public static boolean overTicket(String ticketCode) {
        return backend().markTicket(ticketCode, "overed");
    }

    /** Every request since the start or the last clearRequests(), oldest first. */
    public static void clearRequests() {
        HITS.clear();
    }

    /** The parameters of each request to path (full, or the part from /api/ on), oldest first. */
    public static List<Map<String, String>> received(String path) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Hit h : HITS) {
            if (h.path.equals(path) || h.path.equals(PREFIX + path)) {
                l.add(h.params);
            }
        }
        return l;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server: https://" + HOST + PREFIX);
        Thread.currentThread().join();
    }

    private static synchronized Backend backend() {
        if (backend == null) {
            try {
                backend = new Backend(new File(System.getProperty("standin.dir", "stubs/server"), "data.json").toPath());
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the stand-in server's data.json", e);
            }
        }
        return backend;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/tls/server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory f = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        f.init(keys, password);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(f.getKeyManagers(), null, null);
        return c;
    }

    private static void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(x.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8), params);
            HITS.add(new Hit(x.getRequestMethod(), path, params));
            int code = 200;
            byte[] body;
            String type = "application/json; charset=utf-8";
            if (path.startsWith(PREFIX + "/images/")) {
                String name = path.substring(PREFIX.length() + 8);
                File f = new File(new File(System.getProperty("standin.dir", "stubs/server"), "images"), name);
                if (name.matches("[\\w.-]+") && f.isFile()) {
                    body = Files.readAllBytes(f.toPath());
                    type = name.endsWith(".svg") ? "image/svg+xml" : "image/png";
                } else {
                    code = 404;
                    body = "Not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                }
            } else {
                String api = path.startsWith(PREFIX + "/") ? path.substring(PREFIX.length()) : path;
                body = backend().handle(api, params).json().getBytes(StandardCharsets.UTF_8);
            }
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, body.length);
            x.getResponseBody().write(body);
        } finally {
            x.close();
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
