/*
 * Runs one background POST to the explore endpoint and passes the decoded feed to a listener on
 * the main thread. doInBackground builds the address and signs the request with a token made from
 * the current time. It sends the encoded parameters as form fields, then stores the raw "data"
 * field before decoding it. onPostExecute calls onSuccess for any non-empty text and onEmpty
 * otherwise, so each failure along the way reaches the listener as onEmpty.
 */
package app.remote;

import android.content.Context;
import android.os.AsyncTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.Prefs;

import app.storage.AppUtils;
import app.storage.ServerConfig;

/**
 * Fetches the explore feed (channels with their nested "lists") and stores the encoded answer under
 * "Explore", where ExploreLayout and ExploreGridLayout read it.
 */
public class ExploreTask extends AsyncTask<String, Integer, String> {
    private Context context;
    ExploreTaskListener listener;
    String url;


    public ExploreTask(Context context, ExploreTaskListener listener, String json) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {

        try {
            // The endpoint path is kept encoded and decoded at run time, and ServerConfig.address
            // then turns it into the full address.
            url = UrlSafeCodec.decodeUrlSafe("J3mnxDdroplMPEyijCY67NmyDHfjbFQhZjXD8nB3WI8YmGx4CHS7wo1Kt2FP0fv3");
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
        // The same millisecond stamp goes into the token and into the "time" parameter, so both
        // carry one moment.
        String token = AppUtils.createToken(String.valueOf(currentTime));


        JSONObject params = new JSONObject();

        try {
            params.put("time", currentTime);
            params.put("pk", pk);
            params.put("type", "get_list_explore");
            params.put("code", 22768);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The parameter object is sent as one encoded string in the "datas" field, next to the
        // token; if encoding throws, the plain JSON text is sent instead.
        String json = params.toString();
        try {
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
                    data = jsonObject.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON, or has no "data" string, counts as empty.
                    return "";
                }
                String decoded = null;
                try {
                    // The still-encoded data is stored before decoding, so "Explore" holds the
                    // form the server sent even when decoding fails afterwards.
                    Prefs.putValue("Explore", data);
                    decoded = UrlSafeCodec.decodeUrlSafe(data);
                    if (decoded != null) {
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
        return "";
    }

    @Override
    protected void onPostExecute(String json) {
        // Null and empty results both go to onEmpty.
        if (json != null && json.length() > 0) {
            listener.onSuccess(json);
        } else {
            listener.onEmpty();
        }
    }

    public interface ExploreTaskListener {
        void onSuccess(String json);

        void onEmpty();
    }
}
