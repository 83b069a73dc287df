package com.evnevio.explore;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.telegram.messenger.Prefs;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.remote.UrlSafeCodec;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's backend for tests, on 127.0.0.1: answers {"data": encoded JSON} by the request's "type"
 * (app.remote tasks) or, for other posts, by its path; 404 when no answer is set. Tasks run inline.
 */
public class ApiStub {
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ApiStub() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String answer = null;
            try {
                String key = exchange.getRequestURI().getPath();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    if (pair.startsWith("datas=")) {
                        JSONObject request = new JSONObject(UrlSafeCodec.decodeUrlSafe(URLDecoder.decode(pair.substring(6), "UTF-8")));
                        requests.add(request);
                        key = request.optString("type");
                    }
                }
                answer = answers.get(key);
                if (answer != null) answer = new JSONObject().put("data", UrlSafeCodec.encodeUrlSafe(answer)).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Prefs.putValue("server_address", "http://127.0.0.1:" + server.getAddress().getPort());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
