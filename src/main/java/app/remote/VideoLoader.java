/*
 * Posts a count increment for one item to the app server in the background and passes the
 * decrypted reply to a listener on the UI thread. doInBackground decrypts the endpoint and builds
 * a timestamped payload. The payload holds the item id and the "push_count"/"add_count" types, is
 * encrypted into "datas" and is posted with a token. The "data" field of the reply is decrypted,
 * logged and returned. onPostExecute picks onSuccess for non-empty text and onEmpty otherwise.
 */
package app.remote;

import android.content.Context;
import android.os.AsyncTask;

import android.util.Log;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.Prefs;

import app.storage.AppUtils;
import app.storage.ServerConfig;

public class VideoLoader extends AsyncTask<String, Integer, String> {
    private Context context;
    ResultListener listener;
    String itemId;
    String url;


    public VideoLoader(Context context, ResultListener listener, String itemId) {
        this.listener = listener;
        this.context = context;
        this.itemId = itemId;
    }

    @Override
    protected String doInBackground(String... strings) {

        try {
            // This endpoint path differs from the one the list tasks decrypt.
            url = UrlSafeCodec.decodeUrlSafe("EB4pIYLTGL-GWw-YlarzqdJVn1qRMI4FxUudKE5IBfY=");
        } catch (Exception e) {
            e.printStackTrace();
        }
        url = ServerConfig.address(url);

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(15, TimeUnit.SECONDS);
        clientBuilder.readTimeout(15, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(15, TimeUnit.SECONDS);
        OkHttpClient client = clientBuilder.build();

        String pk = context.getPackageName();
        long currentTime = System.currentTimeMillis();
        // Token and "time" field share the same millisecond value.
        String token = AppUtils.createToken(String.valueOf(currentTime));


        long versionControlCode = (Long) Prefs.getValue("version", 0L);
        boolean firstLogin = (Boolean) Prefs.getValue("first", true);
        // Clears the "first" preference on every run.
        Prefs.putValue("first", false);

        JSONObject params = new JSONObject();
        String language = Locale.getDefault().getLanguage();

        try {
            params.put("time", currentTime);
            params.put("pk", pk);
            params.put("item_id", itemId);
            params.put("type", "push_count");
            // "type" and "type_push" together name the action; "item_id" picks the item it applies
            // to.
            params.put("type_push", "add_count");
            params.put("code", 22768);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = params.toString();
        try {
            // When encryption throws, the plain JSON is sent in "datas".
            json = UrlSafeCodec.encodeUrlSafe(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FormBody.Builder builder = new FormBody.Builder();
        builder.add("datas", json);
        builder.add("token", token);
        FormBody formBody = builder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.post(formBody);
        Request request = requestBuilder.build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                String jsonData = response.body().string();
                JSONObject jsonObject = null;
                String data = null;
                try {
                    jsonObject = new JSONObject(jsonData);
                    // No "data" key in the reply ends the task with an empty result.
                    data = jsonObject.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "";
                }
                String decoded = null;
                try {
                    // Unlike the list tasks, this reply is not cached in Prefs.
                    decoded = UrlSafeCodec.decodeUrlSafe(data);
                    if (decoded != null) {
                        // Writes the item id and the decrypted reply to logcat at debug level.
                        Log.d("PostcountName :", itemId);
                        Log.d("Postcount:", decoded);
                        return decoded;
                    } else {
                        return "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Empty string for every failure: bad status, no body, IO or decode error.
        return "";
    }

    @Override
    protected void onPostExecute(String json) {
        // Runs on the UI thread; listener must be non-null.
        if (json != null && json.length() > 0) {
            listener.onSuccess(json);
        } else {
            listener.onEmpty();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * onSuccess receives decrypted reply text; onEmpty means the request produced nothing usable.
     */
    public interface ResultListener {
        void onSuccess(String json);

        void onEmpty();
    }
}
