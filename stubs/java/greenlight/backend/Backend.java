// Replacement of GreenLight's REST backend and of the Google Places/Geocoding endpoints it calls, for runs and tests on this machine; not the real service.
package greenlight.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP front of the replacement: parses requests (query, form, multipart, JSON body, the
 * Authorization header), routes each ApiInterface endpoint the app calls (under /api/) and the
 * three GoogleApiInterface ones it calls (under /maps/api/) to Store under one lock, serves
 * uploaded files under /media/, and writes JSON. App-level errors are HTTP 200 with
 * {"code", "message"}; an unknown path is HTTP 404.
 *
 * Run: java -cp <classes>:<gson jar> greenlight.backend.Backend [port]   (default 8080, 0 = any free
 * port). The seed data is read from the system property greenlight.backend.data, by default
 * stubs/backend-data.json relative to the working directory. In tests: Backend.start(0), then point
 * the app at apiUrl() (system property greenlight.api_url, read by ApiClient) and googleUrl().
 */
public final class Backend {

    private static final Pattern LAST_ID = Pattern.compile("^(.*)/(\\d{1,9})$");

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;

    private Backend(HttpServer server, ExecutorService pool, Store store) {
        this.server = server;
        this.pool = pool;
        this.store = store;
    }

    /** Starts a server on 127.0.0.1 at port (0 picks a free one) with fresh state from the data file. */
    public static Backend start(int port) {
        try {
            Path data = Paths.get(System.getProperty("greenlight.backend.data", "stubs/backend-data.json"));
            if (!Files.isRegularFile(data))
                throw new IOException("No seed data at " + data.toAbsolutePath() + ": run from the project directory or set -Dgreenlight.backend.data");
            Store store = new Store(data);
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "greenlight-backend");
                t.setDaemon(true);
                return t;
            });
            Backend backend = new Backend(server, pool, store);
            server.createContext("/", backend::handle);
            server.setExecutor(pool);
            server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL of the REST backend, e.g. http://127.0.0.1:8080/api/ */
    public String apiUrl() {
        return "http://127.0.0.1:" + port() + "/api/";
    }

    /** Base URL of the Google Places/Geocoding replacement, e.g. http://127.0.0.1:8080/maps/api/ */
    public String googleUrl() {
        return "http://127.0.0.1:" + port() + "/maps/api/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("GreenLight backend: " + backend.apiUrl());
        System.out.println("Google Places/Geocoding: " + backend.googleUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP

    /** A parsed request: query and form/multipart text fields in params, file parts in files. */
    private static final class Request {
        String method, path, auth;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Store.Upload> files = new HashMap<>();
        JsonObject json;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/media/") && exchange.getRequestMethod().equals("GET")) {
                Store.Upload file;
                synchronized (store) {
                    file = store.media(path.substring("/media/".length()));
                }
                if (file == null) throw new NotFound();
                out = file.bytes;
                type = file.contentType == null ? "application/octet-stream" : file.contentType;
            } else {
                Request request = parse(exchange);
                JsonObject body;
                synchronized (store) {
                    body = route(request);
                }
                if (body == null) throw new NotFound();
                out = bytes(body);
            }
        } catch (Store.ApiError e) {
            out = bytes(Store.obj("code", e.code, "message", e.getMessage()));
        } catch (NotFound e) {
            status = 404;
            out = bytes(Store.obj("code", -404, "message", "Not found: " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()));
        } catch (RuntimeException e) {
            status = 500;
            out = bytes(Store.obj("code", -500, "message", "Server error: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private static final class NotFound extends RuntimeException {
    }

    private JsonObject route(Request r) {
        Store s = store;
        Map<String, String> p = r.params;
        String a = r.auth;
        if (r.path.startsWith("/maps/api/")) {
            if (!r.method.equals("GET")) return null;
            // Only these three Maps paths are answered here. Other paths that Google serves, such
            // as place/nearbysearch/json or place/textsearch/json, get HTTP 404 with this
            // backend's own JSON error body.
            switch (r.path.substring("/maps/api/".length())) {
                case "place/autocomplete/json": return s.autocomplete(p);
                case "place/details/json": return s.placeDetails(p);
                case "geocode/json": return s.geocode(p);
                default: return null;
            }
        }
        if (!r.path.startsWith("/api/")) return null;
        String rest = r.path.substring("/api/".length()).replaceAll("/+$", "");
        int id = 0;
        Matcher m = LAST_ID.matcher(rest);
        if (m.matches()) {
            rest = m.group(1) + "/{}";
            id = Integer.parseInt(m.group(2));
        }
        switch (r.method + " " + rest) {
            case "POST login": return s.login(p);
            case "GET index/appVersion": return s.appVersion(p);
            case "POST register": return s.register(p);
            case "POST forgotPassword": return s.forgotPassword(p);
            case "POST logout": return s.logout(a, p);
            case "POST device": return s.registerDevice(a, p);
            case "POST verifyZipCode": return s.verifyZipCode(p);
            case "GET data": return s.commonData();
            case "GET faq/groups": return s.faqGroups();
            case "GET dispensary/feed": return s.feed(a, p);
            case "GET dispensary/filter": return s.search(a, p);
            case "GET search/suggestions": return s.suggestions(a, p);
            case "GET dispensary/{}": return s.dispensaryPage(a, id, p); // getDispensary, and getAllProducts with page
            case "POST dispensary/follow/{}": return s.follow(a, id, p);
            case "GET dispensary/reviews/{}": return s.reviews(a, id);
            case "GET user/followings": return s.followings(a, p);
            case "GET user/rewards": return s.userRewards(a);
            case "POST user/notification": return s.notificationSettings(a, p);
            case "POST user/changePassword": return s.changePassword(a, p);
            case "POST user/editProfile": return s.editProfile(a, p, r.files);
            case "POST user/idcard": return s.addIdCard(a, p, r.files);
            case "GET reservation/cart": return s.cart(a);
            case "POST reservation/cartV2": return s.addToCart(a, r.json);
            case "PUT reservation/cart/{}": return s.changeCartItem(a, id, p);
            case "DELETE reservation/cart/{}": return s.deleteCartItem(a, id);
            case "POST reservation/addDeal": return s.addDeal(a, p);
            case "POST reservation/removeDeal": return s.removeDeal(a, p);
            case "POST reservation/addReward": return s.addReward(a, p);
            case "POST reservation/removeReward": return s.removeReward(a, p);
            case "POST reservation/reorder": return s.reorder(a, p);
            case "POST reservation": return s.reserve(a, p);
            case "GET reservation/list": return s.history(a, p);
            case "GET reservation/{}": return s.reservation(a, id);
            case "PUT reservation/updateStatus/{}": return s.updateStatus(a, id, p);
            case "POST review": return s.postReview(a, p);
            case "POST review/keepReview": return s.keepReview(a, p);
            case "PUT review/{}": return s.editReview(a, id, p);
            default: return null;
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        r.path = exchange.getRequestURI().getRawPath();
        r.auth = exchange.getRequestHeaders().getFirst("Authorization");
        decodeForm(exchange.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String lower = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (lower.startsWith("multipart/")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
            if (!boundary.find()) throw new Store.ApiError(Store.BAD_REQUEST, "The multipart body has no boundary.");
            multipart(body, boundary.group(1), r);
        } else if (lower.contains("json")) {
            if (body.length > 0) {
                try {
                    JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (!json.isJsonObject()) throw new JsonParseException("not an object");
                    r.json = json.getAsJsonObject();
                } catch (JsonParseException | IllegalStateException e) {
                    throw new Store.ApiError(Store.BAD_REQUEST, "The request body is not a JSON object.");
                }
            }
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    /** application/x-www-form-urlencoded (also the query string); a repeated name keeps its last value. */
    private static void decodeForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(urlDecode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : urlDecode(pair.substring(eq + 1)));
        }
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Store.ApiError(Store.BAD_REQUEST, "Badly encoded parameter: " + s);
        }
    }

    /** multipart/form-data: parts with a filename go to files (name, type, bytes), the others to params as UTF-8 text. */
    private static void multipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start), split = indexOf(body, headerEnd, start);
            if (next < 0 || split < 0 || split > next) break;
            String headers = new String(body, start, split - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, split + headerEnd.length, Math.max(split + headerEnd.length, next - 2));
            String name = header(headers, "(?i)content-disposition:[^\\r\\n]*?[;\\s]name=\"([^\"]*)\"");
            String filename = header(headers, "(?i)content-disposition:[^\\r\\n]*?filename=\"([^\"]*)\"");
            if (name != null) {
                if (filename != null) r.files.put(name, new Store.Upload(filename, header(headers, "(?i)content-type:\\s*([^\\r\\n]+)"), content));
                else r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String header(String headers, String regex) {
        Matcher m = Pattern.compile(regex).matcher(headers);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static byte[] bytes(JsonObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
