package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of the web API servers that both apps call and that can't be had: www.vallavex.com (api.php; the /bk/
 * market files, images, update files and apks), comment.* (Q&A), passport.* (sign-in) and the article image hosts
 * img.wikisite.example and att.welnetro.com. It serves every API call of both apps from a small data
 * set (data.json and files next to this class), keeps posted comments and registered accounts in memory, and answers
 * every host on the address that www.vallavex.com resolves to (the hosts file of the JVM), port 80, by path.
 */
public final class ReplacementServer {
    /**
     * Set while a server of this JVM runs: each Robolectric sandbox loads this class anew, so the running server's
     * address and the means to stop it are kept in the system properties, which every sandbox shares.
     */
    private static final String RUNNING = "stubs.server.ReplacementServer.address";
    private static final String STOP = "stubs.server.ReplacementServer.stop";
    private static boolean verbose;

    private ReplacementServer() {
    }

    /** Starts the server once per JVM; later calls, from any class loader, return a handle on the running one. */
    public static ReplacementServer start() {
        synchronized (System.getProperties()) {
            try {
                InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("www.vallavex.com"), 80);
                if (address.toString().equals(System.getProperty(RUNNING))) return new ReplacementServer();
                Map<String, Object> data = load();
                Library library = new Library(data);
                Community community = new Community(library, data);
                HttpServer http = HttpServer.create(address, 0);
                ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "replacement-server");
                    t.setDaemon(true);
                    return t;
                });
                http.createContext("/", ex -> handle(ex, library, community));
                http.setExecutor(pool);
                http.start();
                System.getProperties().put(STOP, (Runnable) () -> {
                    http.stop(0);
                    pool.shutdownNow();
                });
                System.setProperty(RUNNING, address.toString());
                return new ReplacementServer();
            } catch (IOException e) {
                throw new IllegalStateException("replacement server: cannot start on www.vallavex.com:80", e);
            }
        }
    }

    /** Stops the running server, whichever class loader started it. */
    public void stop() {
        synchronized (System.getProperties()) {
            Object stop = System.getProperties().remove(STOP);
            System.clearProperty(RUNNING);
            if (stop instanceof Runnable) ((Runnable) stop).run();
        }
    }

    public static void main(String[] args) throws InterruptedException {
        verbose = true;
        start();
        System.out.println("Replacement server on " + System.getProperty(RUNNING) + " (hosts file: "
                + System.getProperty("jdk.net.hosts.file", "system") + ")");
        Thread.currentThread().join();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> load() throws IOException {
        return (Map<String, Object>) Json.parse(new String(resource("data.json"), StandardCharsets.UTF_8));
    }

    /** A file shipped next to this class, or null. */
    private static byte[] resource(String name) throws IOException {
        if (name.contains("..") || name.endsWith("/")) return null;
        try (InputStream in = ReplacementServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static void handle(HttpExchange ex, Library library, Community community) throws IOException {
        try (ex) {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            boolean isGet = !"POST".equals(ex.getRequestMethod());
            Map<String, String> params = new HashMap<>();
            parse(query, params);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!isGet) parse(new String(body, StandardCharsets.UTF_8), params);
            String hduser = cookie(ex, "hduser");
            if (verbose) System.out.println(ex.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query));

            Object json = null;
            if (path.equals("/api.php")) {
                json = library.api(params);
            } else if (path.equals("/commentDataForBaike.do")) {
                json = community.qa(params, hduser, isGet, query);
            } else if (path.startsWith("/mobile/")) {
                json = community.passport(path.substring(8), params);
            } else if (path.equals("/comment.do")) {
                send(ex, 200, "text/html; charset=UTF-8", community.page(params, hduser).getBytes(StandardCharsets.UTF_8));
                return;
            } else if (path.startsWith("/bk/img/") || path.startsWith("/bk/apk/")) {
                byte[] file = resource(path.substring(4));
                if (file != null) {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", file);
                    return;
                }
            } else if (path.startsWith("/bk/")) {
                json = library.market(path.substring(4), params);
            } else if (path.startsWith("/pic/")) {
                // article images; a missing size variant (name_950.png, name_s.png) falls back to the plain one
                String name = path.substring(1);
                byte[] file = resource(name);
                if (file == null) file = resource(name.replaceFirst("_[^/_.]*(\\.\\w+)$", "$1"));
                if (file != null) {
                    send(ex, 200, "image/png", file);
                    return;
                }
            } else if (host.equals("www.wiki-site.example")) {
                send(ex, 200, "text/html; charset=UTF-8",
                        "<html><body><p>百科阅读器</p></body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (json == null) {
                send(ex, 404, "text/plain; charset=UTF-8", ("no such resource: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=UTF-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Adds the decoded name=value pairs of a query or form body (UTF-8). */
    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name) && !kv[1].isEmpty()) return kv[1].replace("\"", "");
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
