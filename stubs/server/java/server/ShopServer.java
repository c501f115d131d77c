/*
 * Stand-in for the shop's server, which is not part of this project. A small HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver and Gson) that answers the app's API under /api/,
 * takes photo uploads at /json/general/upload.ashx, serves the stored photos and the catalogue's
 * placeholder pictures, and shows a stand-in payment page. All state is in memory (Store); the
 * catalogue comes from the data file server/catalog.json (Catalog). The app's Robolectric tests
 * start it in-process with start(0); main starts it alone.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {

    /** A request as the handlers see it. Query keys are lower-cased: the app mixes cases. */
    static class Req {
        String method;
        /** Path after the prefix, lower-cased, without leading or trailing "/". */
        String path;
        Map<String, String> query = new HashMap<>();
        String contentType;
        byte[] body;
        /** Scheme and host the client used, e.g. http://127.0.0.1:8080, for absolute URLs. */
        String base;
        Store.User user;
        Store.Session session;

        String param(String key) {
            return query.get(key.toLowerCase());
        }

        int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(param(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        JsonElement json() {
            String text = new String(body, StandardCharsets.UTF_8);
            return text.trim().isEmpty() ? null : JsonParser.parseString(text);
        }
    }

    /** An answer: status code, content type and body. */
    static class Res {
        int code;
        String contentType;
        byte[] body;

        Res(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Res json(int code, JsonElement json) {
            return new Res(code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Res json(JsonElement json) {
            return json(200, json);
        }

        static Res html(int code, String html) {
            return new Res(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    final Store store = new Store();
    final Catalog catalog = new Catalog("/server/catalog.json");
    private final Api api = new Api(this);
    /** Instagram's stand-in, served under /instagram/ (InstagramStandIn). */
    private final InstagramStandIn instagram = new InstagramStandIn();

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port (see getPort). */
    public static ShopServer start(int port) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        try {
            ShopServer server = new ShopServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the shop server on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * For tests only: marks a cart as paid, as the shop's billing service would after a payment.
     * The payment page then answers success with the order (invoice) id. Returns false when there
     * is no such cart or it was never finalized.
     */
    public boolean markCartPaidForTest(int cartId) {
        synchronized (store) {
            Store.Cart cart = store.carts.get(cartId);
            if (cart == null || cart.status != 1) {
                return false;
            }
            cart.status = 2;
            store.invoices.get(cart.invoiceId).status = Api.INVOICE_PAID;
            return true;
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ShopServer server = start(port);
        System.out.println("Shop server (stand-in) listening on http://127.0.0.1:" + server.getPort() + "/api/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Res res;
        try {
            Req req = new Req();
            req.method = exchange.getRequestMethod().toUpperCase();
            String path = exchange.getRequestURI().getRawPath();
            req.query = parseQuery(exchange.getRequestURI().getRawQuery());
            req.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            req.body = readAll(exchange.getRequestBody());
            String host = exchange.getRequestHeaders().getFirst("Host");
            req.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            res = route(req, decode(path));
        } catch (JsonParseException e) {
            res = Res.json(400, Api.envelope(0, "The request body is not valid JSON.", null));
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = Res.json(500, Api.envelope(0, "Server error: " + e, null));
        }
        exchange.getResponseHeaders().set("Content-Type", res.contentType);
        exchange.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(res.body);
        }
    }

    private Res route(Req req, String path) {
        String lower = path.toLowerCase();
        if (lower.startsWith("/api/")) {
            req.path = trim(lower.substring(5));
            return api.handle(req);
        }
        if (lower.equals("/json/general/upload.ashx")) {
            return api.upload(req);
        }
        if (lower.equals("/json/payment.aspx")) {
            return paymentPage(req);
        }
        if (lower.startsWith("/files/photos/")) {
            return photoFile(trim(lower.substring(14)));
        }
        if (lower.startsWith("/catalog/")) {
            try {
                byte[] png = catalog.image(path);
                return png == null ? notFound() : new Res(200, "image/png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (lower.startsWith("/instagram/")) {
            return instagram.handle(req, trim(path.substring(11)));
        }
        if (lower.startsWith("/invite/")) {
            return invitePage(trim(lower.substring(8)));
        }
        return notFound();
    }

    static Res notFound() {
        return Res.json(404, Api.envelope(0, "Not found", null));
    }

    /** Stored photos: /files/photos/{id}/prev is the upload itself, /thumb a small copy. */
    private Res photoFile(String rest) {
        String[] parts = rest.split("/");
        Store.Photo photo;
        synchronized (store) {
            try {
                photo = store.photos.get(Integer.parseInt(parts[0]));
            } catch (NumberFormatException e) {
                photo = null;
            }
        }
        if (photo == null || parts.length != 2) {
            return notFound();
        }
        if (parts[1].equals("prev")) {
            return new Res(200, photo.contentType, photo.data);
        }
        if (parts[1].equals("thumb")) {
            return new Res(200, "image/jpeg", photo.thumb);
        }
        return notFound();
    }

    /**
     * The billing service's page (HandlerUrl.PAYMENT: /Json/Payment.aspx?U=user&C=cart). A
     * stand-in: nothing can be paid here, so it offers only the way back to the app with the
     * failure result; once a test has marked the cart paid it returns success with the order id.
     */
    private Res paymentPage(Req req) {
        int userId = req.intParam("U", -1);
        int cartId = req.intParam("C", -1);
        Store.Cart cart;
        Store.Invoice invoice;
        synchronized (store) {
            cart = store.carts.get(cartId);
            invoice = cart == null ? null : store.invoices.get(cart.invoiceId);
        }
        if (cart == null || cart.ownerId != userId || invoice == null) {
            return Res.html(404, page("Payment", "<p>No order waiting for payment: user " + userId + ", cart " + cartId + ".</p>"));
        }
        String back;
        String text;
        if (cart.status == 2) {
            back = "printshop://appback?R=BackToApp&Msg=1&OrderId=" + invoice.id;
            text = "<p>Order " + invoice.id + " is paid.</p>";
        } else {
            back = "printshop://appback?R=BackToApp&Msg=0";
            text = "<p>Order " + invoice.id + ": this stand-in billing service takes no payments, so the order stays unpaid.</p>";
        }
        return Res.html(200, page("Payment", text + "<p><a id=\"back\" href=\"" + back + "\">Back to the app</a></p>"));
    }

    private Res invitePage(String id) {
        Store.User user;
        synchronized (store) {
            try {
                user = store.users.get(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                user = null;
            }
        }
        if (user == null) {
            return notFound();
        }
        return Res.html(200, page("Invitation", "<p>" + escape(user.name + " " + user.family).trim()
                + " invites you to the photo shop. Sign up in the app with invite code " + user.id + ".</p>"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1>" + body + "</body></html>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String trim(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            map.put(key.toLowerCase(), value);
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
