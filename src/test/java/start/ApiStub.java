package start;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.telegram.messenger.Prefs;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.remote.UrlSafeCodec;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' own backend on 127.0.0.1, pointed at by the setting: answers {"data": encoded JSON} from
 * answers by the `datas` JSON's "type" ("" when it has none), else "referrer" for a form with a referrer,
 * else the path; raw bodies by path; 404 when no answer. Each request is kept: its form fields, the
 * `datas` fields decoded and its "path".
 */
public class ApiStub {
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final Map<String, String> raw = new ConcurrentHashMap<>();
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    public final String address;
    private final HttpServer server;

    public ApiStub() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String answer = null;
            try {
                JSONObject request = new JSONObject().put("path", exchange.getRequestURI().getPath());
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) request.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
                String key = request.has("referrer") ? "referrer" : request.getString("path");
                if (request.has("datas")) {
                    JSONObject datas = new JSONObject(UrlSafeCodec.decodeUrlSafe(request.getString("datas")));
                    for (Iterator<String> names = datas.keys(); names.hasNext(); ) {
                        String name = names.next();
                        request.put(name, datas.get(name));
                    }
                    key = datas.optString("type");
                }
                requests.add(request);
                answer = raw.get(request.getString("path"));
                if (answer == null && answers.get(key) != null) {
                    answer = new JSONObject().put("data", UrlSafeCodec.encodeUrlSafe(answers.get(key))).toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        Prefs.putValue("server_address", address);
    }

    public void stop() {
        server.stop(0);
    }

    /** Stores a payload as the tasks store it (encoded). */
    public static void store(String key, String json) throws Exception {
        Prefs.putValue(key, UrlSafeCodec.encodeUrlSafe(json));
    }

    /** Lets background work finish and the main looper run what it posted, frames included. */
    public static void settle() throws InterruptedException {
        settle(10);
    }

    /** Lets background work finish and the main looper run what it posted, for the given rounds. */
    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
