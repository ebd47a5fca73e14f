/*
 * Stand-in of the app's back-end for tests and local runs, NOT the real server. Written from the
 * app's client code (com.mirabex.mirabex.AL): GET /config?req=srv|api_http answers the service
 * address; GET /api/<Method>?<form> and POST /api/<Method> (x-www-form-urlencoded) answer JSON;
 * PUT/GET/DELETE /api/images/<name> keep the photos.
 * Plain JDK HttpServer on 127.0.0.1 plus Gson; the data folder is read once, changes stay in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static {
        // The app asks https://host/config first and falls back to http only on an error; a TLS
        // hello sent to this plain-HTTP port would otherwise hang until its 30 s read timeout. With
        // this, the JDK server drops a connection whose request line is not read within about 1-2 s (it has
        // effect only if no HttpServer was made earlier in the JVM; it bounds request reading only).
        System.getProperties().putIfAbsent("sun.net.httpserver.maxReqTime", "1");
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;

    private StubServer(HttpServer http, ExecutorService pool, Api api) {
        this.http = http;
        this.pool = pool;
        this.api = api;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the tables of dataDir. */
    public static StubServer start(int port, File dataDir) throws IOException {
        Api api = new Api(new Store(dataDir));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer server = new StubServer(http, pool, api);
        http.createContext("/", server::handle);
        http.setExecutor(pool);
        http.start();
        return server;
    }

    private final Map<String, byte[]> images = new java.util.concurrent.ConcurrentHashMap<>();
    /** the names of the images asked for (GET) */
    private final java.util.Set<String> read = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Ends one session (null: all), so that later calls with it get the session-closed error. */
    public void closeSession(String sessionIdent) {
        api.closeSession(sessionIdent);
    }

    /** Copies of the rows of a table (data file name) whose fields match the (field, value) pairs. */
    public java.util.List<com.google.gson.JsonObject> rows(String table, String... fieldValue) {
        return api.rows(table, fieldValue);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/images/")) {
                image(ex, path.substring(12));
                return;
            }
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.equals("/config")) {
                String req = p.getOrDefault("req", "");
                if (req.equals("srv") || req.equals("api_http")) send(ex, 200, "text/plain", baseUrl() + "/api/");
                else send(ex, 400, "text/plain", "unknown req '" + req + "'");
            } else if (path.startsWith("/api/") && path.length() > 5) {
                send(ex, 200, "application/json", api.call(path.substring(5), p).toString());
            } else {
                send(ex, 404, "text/plain", "not found: " + path);
            }
        } catch (RuntimeException e) {
            StringWriter w = new StringWriter();
            e.printStackTrace(new PrintWriter(w));
            send(ex, 500, "text/plain", w.toString());
        }
    }

    /** The image store: PUT keeps the body under its name, GET gives it back, DELETE drops it. */
    private void image(HttpExchange ex, String name) throws IOException {
        switch (ex.getRequestMethod()) {
            case "PUT":
                images.put(name, ex.getRequestBody().readAllBytes());
                send(ex, 201, "text/plain", name);
                break;
            case "DELETE":
                send(ex, images.remove(name) != null ? 200 : 404, "text/plain", name);
                break;
            default:
                read.add(name);
                byte[] b = images.get(name);
                if (b == null) {
                    send(ex, 404, "text/plain", "no image " + name);
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, b.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(b);
                }
        }
    }

    /** True when the store holds an image of that name. */
    public boolean hasImage(String name) {
        return images.containsKey(name);
    }

    /** True when the image of that name was asked for. */
    public boolean imageRead(String name) {
        return read.contains(name);
    }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    /** java stubserver.StubServer [--port N] [--data DIR]; stops on Ctrl+C. */
    public static void main(String[] args) throws Exception {
        int port = 8080;
        File data = new File("stubs/server/data");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = new File(args[i + 1]);
            else throw new IllegalArgumentException("usage: --port N --data DIR");
        }
        StubServer s = start(port, data);
        System.out.println("stub server at " + s.baseUrl() + " (service " + s.baseUrl() + "/api/, data " + data.getAbsolutePath() + ")");
        Thread.currentThread().join();
    }
}
