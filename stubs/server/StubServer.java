// Stand-in for the app's backend and the video download-options page: a small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1 answering from a data folder and each request's parameters.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.remote.UrlSafeCodec;

/**
 * Routes:
 * <ul>
 * <li>POST, any path, form fields "datas" (request JSON through UrlSafeCodec) and "token": answers
 * {"data": encoded JSON} by the request's "type": none gives social.json; "list_items_for_cat" the
 * items of "cat_id" in categories.json; "get_list_proxy" proxies.json; "get_list_explore"
 * explore.json (these three wrapped in "data_apps"); "push_count" raises the item's "type_push"
 * count (default add_count) by one, kept in memory and shown in later category answers.</li>
 * <li>POST .../init (form key, sign): the app config init.json; with a "referrer" field it is the
 * referrer sync, which the server keeps per key. POST .../more: more.json (in-house campaign);
 * POST .../game: game.json (game list). Each answered as {"data": encoded JSON}.</li>
 * <li>GET or POST /download/?url=...?v=ID: the download-options page (download.html) listing the
 * options of video ID in videos.json.</li>
 * <li>GET or HEAD of any other path: that file of the data folder, with its real Content-Length.</li>
 * </ul>
 * "{BASE}" in the data's text files becomes this server's own address.
 */
public final class StubServer {
    /** The default data folder, relative to the project's root. */
    public static final File DEFAULT_DATA = new File("stubs/server-data");

    private static final Pattern VIDEO_ID = Pattern.compile("(?:^|[?&])v=([^&#]+)");
    private static final String[] COUNT_FIELDS = {"add_count", "love_count"};

    private final File dataDir;
    private final HttpServer http;
    private final ExecutorService pool;
    /** Raised counts by item_id + "/" + field. */
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    /** Synced install referrers by app key. */
    private final Map<String, String> referrers = new ConcurrentHashMap<>();

    private StubServer(File dataDir, int port) throws IOException {
        this.dataDir = (dataDir != null ? dataDir : DEFAULT_DATA).getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 serving dataDir (null: DEFAULT_DATA); port 0 takes any free port. */
    public static StubServer start(File dataDir, int port) throws IOException {
        StubServer server = new StubServer(dataDir, port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value for the Prefs setting "server_address", e.g. "http://127.0.0.1:8765". */
    public String getAddress() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = "POST".equals(method)
                    ? parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    : new HashMap<>();
            if (path.startsWith("/download")) {
                send(ex, 200, "text/html; charset=utf-8", optionsPage(ex.getRequestURI().getRawQuery()));
            } else if (form.containsKey("datas")) {
                JSONObject answer = api(new JSONObject(UrlSafeCodec.decodeUrlSafe(form.get("datas"))));
                if (answer == null) send(ex, 404, "text/plain", "unknown type");
                else sendData(ex, answer);
            } else if ("POST".equals(method) && path.endsWith("/init")) {
                String key = form.get("key");
                if (key == null || key.isEmpty()) {
                    send(ex, 400, "text/plain", "missing key");
                } else if (form.containsKey("referrer")) {
                    referrers.put(key, form.get("referrer"));
                    sendData(ex, new JSONObject().put("key", key).put("referrer", referrers.get(key)));
                } else {
                    sendData(ex, json("init.json"));
                }
            } else if ("POST".equals(method) && path.endsWith("/more")) {
                sendData(ex, json("more.json"));
            } else if ("POST".equals(method) && path.endsWith("/game")) {
                sendData(ex, json("game.json"));
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                sendFile(ex, path);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** The decoded answer to one "datas" request, or null for an unknown type. */
    private JSONObject api(JSONObject request) throws Exception {
        switch (request.optString("type")) {
            case "":
                return json("social.json");
            case "list_items_for_cat":
                return new JSONObject().put("data_apps", category(request.optString("cat_id")));
            case "get_list_proxy":
                return new JSONObject().put("data_apps", json("proxies.json"));
            case "get_list_explore":
                return new JSONObject().put("data_apps", json("explore.json"));
            case "push_count": {
                String id = request.optString("item_id");
                String field = request.optString("type_push", "add_count");
                int count = counts.compute(id + "/" + field,
                        (k, old) -> (old != null ? old : initialCount(id, field)) + 1);
                return new JSONObject().put("item_id", id).put(field, count);
            }
            default:
                return null;
        }
    }

    /** {"sub_thumb", "list"} of one category, with the counts raised so far. */
    private JSONObject category(String catId) throws Exception {
        JSONObject all = json("categories.json");
        JSONArray items = all.getJSONObject("categories").optJSONArray(catId);
        if (items == null) items = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            for (String field : COUNT_FIELDS) {
                Integer raised = counts.get(item.optString("item_id") + "/" + field);
                if (raised != null) item.put(field, raised);
            }
        }
        return new JSONObject().put("sub_thumb", all.optString("sub_thumb")).put("list", items);
    }

    /** The item's count in the data folder, 0 when the item or field isn't there. */
    private int initialCount(String itemId, String field) {
        try {
            JSONObject cats = json("categories.json").getJSONObject("categories");
            for (Iterator<String> it = cats.keys(); it.hasNext(); ) {
                JSONArray items = cats.getJSONArray(it.next());
                for (int i = 0; i < items.length(); i++) {
                    if (itemId.equals(items.getJSONObject(i).optString("item_id"))) {
                        return items.getJSONObject(i).optInt(field);
                    }
                }
            }
        } catch (Exception ignored) {
            // no data: the count starts at 0
        }
        return 0;
    }

    /** The options page of the video id found in the query (url=...?v=ID); no id or an unknown one lists none. */
    private String optionsPage(String rawQuery) throws Exception {
        String query = rawQuery == null ? "" : URLDecoder.decode(rawQuery, StandardCharsets.UTF_8);
        Matcher m = VIDEO_ID.matcher(query);
        String id = m.find() ? m.group(1) : "";
        JSONArray options = json("videos.json").optJSONArray(id);
        StringBuilder items = new StringBuilder();
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject option = options.getJSONObject(i);
            items.append("<li><a class=\"btn btn-default btn-blue\" href=\"").append(getAddress())
                    .append("/media/").append(option.optString("file")).append("\">")
                    .append(escape(option.optString("label"))).append("</a></li>\n");
        }
        return text("download.html").replace("{VIDEO_ID}", escape(id)).replace("{OPTIONS}", items);
    }

    private void sendFile(HttpExchange ex, String path) throws IOException {
        File file = new File(dataDir, path).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(dataDir.getPath() + File.separator)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".json") ? "application/json" : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        byte[] body = type.startsWith("text/") || type.equals("application/json")
                ? withBase(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)
                : Files.readAllBytes(file.toPath());
        send(ex, 200, type, body);
    }

    private void sendData(HttpExchange ex, JSONObject answer) throws Exception {
        String data = UrlSafeCodec.encodeUrlSafe(ascii(answer.toString()));
        send(ex, 200, "application/json", new JSONObject().put("data", data).toString());
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the body with its length; a HEAD request gets the same headers and no body. */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject json(String name) throws Exception {
        return new JSONObject(text(name));
    }

    private String text(String name) throws IOException {
        return withBase(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private String withBase(String text) {
        return text.replace("{BASE}", getAddress());
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** The codec pads by characters, so payloads go out as ASCII (other characters as JSON \\u escapes). */
    private static String ascii(String json) {
        StringBuilder out = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 128) out.append(c);
            else out.append(String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
