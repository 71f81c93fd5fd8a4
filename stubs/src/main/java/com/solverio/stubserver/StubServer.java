// Stands in for every server the app talks to (business API, watermark/jigsaw server, map proxy, waterframe API, agreement pages, AMap web API): one HTTP server on the loopback address.
package com.solverio.stubserver;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Serves all hosts' paths on one ephemeral port; the app swaps scheme://host:port of each base URL
 * for the "spbj.server" setting and keeps the path. Data comes from stubs/server-data (relative to
 * the working directory, or the "spbj.server.data" property). Paths:
 * /videoedit/** business API, /LR_WaterMark/AppData/** watermark server, /Browser/GPSApi/** and
 * /v3/weather/weatherInfo map, /stub/map/** map look-ups, /stub/files/** downloads,
 * /stub/upload/** uploaded files, /stub/pay/notify paid orders, /NAME.html pages.
 */
public final class StubServer {
    private static HttpServer server;
    private static Store store;
    private static BusinessApi business;
    private static WaterApi water;
    private static MapApi map;
    private static String url;

    private StubServer() {
    }

    /** Starts the server once and returns its base URL, also set as System property "spbj.server". */
    public static synchronized String start() {
        if (server != null) return url;
        try {
            store = new Store(new File(System.getProperty("spbj.server.data", "stubs/server-data")));
            business = new BusinessApi(store);
            water = new WaterApi(store);
            map = new MapApi(store);
            InetAddress loopback = InetAddress.getLoopbackAddress();
            server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            server.createContext("/", StubServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            String host = loopback instanceof Inet6Address ? "[" + loopback.getHostAddress() + "]" : loopback.getHostAddress();
            url = "http://" + host + ":" + server.getAddress().getPort();
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
        System.setProperty("spbj.server", url);
        return url;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        store = null;
        System.clearProperty("spbj.server");
    }

    /** Test hook: marks an order paid and gives its goods to its user; false if unknown or already paid. */
    public static boolean markOrderPaid(String orderId) {
        synchronized (store) {
            return business.markPaid(orderId);
        }
    }

    /** Test hook: the id of the latest order made, or null. */
    public static String lastOrderId() {
        synchronized (store) {
            String last = null;
            for (String id : store.orders.keySet()) last = id;
            return last;
        }
    }

    /** Test hook: whether the order is paid. */
    public static boolean isOrderPaid(String orderId) {
        synchronized (store) {
            return store.orders.containsKey(orderId) && store.orders.get(orderId).get("paid").getAsBoolean();
        }
    }

    /** Test hook: a user record as JSON, or null. */
    public static String userJson(long userId) {
        synchronized (store) {
            return store.user(userId) == null ? null : store.user(userId).toString();
        }
    }

    /** Test hook: the suggestions received, as a JSON array. */
    public static String suggestionsJson() {
        synchronized (store) {
            JsonArray a = new JsonArray();
            store.suggestions.forEach(a::add);
            return a.toString();
        }
    }

    /** Test hook: shows (or hides) the optional "apptab" advert of adverts.json; off by default. */
    public static void setAppTabAdvert(boolean on) {
        synchronized (store) {
            store.setAppTab(on);
        }
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            synchronized (store) {
                route(r);
            }
        } catch (RuntimeException e) {
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            ex.getResponseBody().write(msg);
        } finally {
            ex.close();
        }
    }

    private static void route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/videoedit/")) {
            business.handle(r);
        } else if (p.startsWith(WaterApi.PREFIX)) {
            water.handle(r);
        } else if (p.startsWith("/Browser/GPSApi/") || p.startsWith("/v3/") || p.startsWith("/stub/map/")) {
            map.handle(r);
        } else if (p.equals("/stub/pay/notify")) {
            // A payment provider's notification: the order (out_trade_no, the server's order id) is paid.
            r.send(200, "text/plain", (business.markPaid(r.param("out_trade_no")) ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
        } else if (p.startsWith("/stub/files/")) {
            File f = store.file(p.substring("/stub/files/".length()));
            sendFile(r, f == null ? null : Files.readAllBytes(f.toPath()), p);
        } else if (p.startsWith("/stub/upload/")) {
            sendFile(r, store.uploads.get(p.substring("/stub/upload/".length())), p);
        } else if (p.endsWith(".html") && p.lastIndexOf('/') == 0) {
            File f = new File(store.dir, "pages" + p);
            sendFile(r, f.isFile() ? Files.readAllBytes(f.toPath()) : null, p);
        } else {
            r.send(404, "text/plain", new byte[0]);
        }
    }

    private static void sendFile(Req r, byte[] data, String name) throws IOException {
        if (data == null) {
            r.send(404, "text/plain", new byte[0]);
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type;
        switch (ext) {
            case "html": type = "text/html;charset=UTF-8"; break;
            case "svg": type = "image/svg+xml"; break;
            case "png": type = "image/png"; break;
            case "jpg": type = "image/jpeg"; break;
            case "mp4": type = "video/mp4"; break;
            case "zip": type = "application/zip"; break;
            case "apk": type = "application/vnd.android.package-archive"; break;
            default: type = "application/octet-stream";
        }
        r.send(200, type, data);
    }
}
