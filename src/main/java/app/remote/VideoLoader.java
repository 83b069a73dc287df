package app.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.exoplayer2.util.Log;

import j.c0;
import j.e0;
import j.g0;
import j.v;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.Prefs;

import app.storage.AppUtils;

public class VideoLoader extends AsyncTask<String, Integer, String> {
    private Context context;
    ResultListener listener;
    String itemId;
    String url;


    public VideoLoader(Context context, ResultListener listener, String json) {
        this.listener = listener;
        this.context = context;
        this.itemId = json;
    }

    @Override
    protected String doInBackground(String... strings) {

        try {
            url = UrlSafeCodec.decodeUrlSafe("EB4pIYLTGL-GWw-YlarzqdJVn1qRMI4FxUudKE5IBfY=");
        } catch (Exception e) {
            e.printStackTrace();
        }

        c0.a_2 clientBuilder = new c0.a_2();
        clientBuilder.d(15, TimeUnit.SECONDS);
        clientBuilder.I(15, TimeUnit.SECONDS);
        clientBuilder.J(15, TimeUnit.SECONDS);
        c0 client = clientBuilder.b();

        String pk = context.getPackageName();
        long currentTime = System.currentTimeMillis();
        String token = AppUtils.createToken(String.valueOf(currentTime));


        long versionControlCode = (Long) Prefs.getValue("version", (long) 0);
        boolean firstLogin = (Boolean) Prefs.getValue("first", true);
        Prefs.putValue("first", false);

        JSONObject params = new JSONObject();
        String language = Locale.getDefault().getLanguage();

        try {
            params.put("time", currentTime);
            params.put("pk", pk);
            params.put("item_id", itemId);
            params.put("type", "push_count");
            params.put("type_push", "add_count");
            params.put("code", 22768);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String json = params.toString();
        try {
            json = UrlSafeCodec.encodeUrlSafe(json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        v.a_2 builder = new v.a_2();
        builder.a("datas", json);
        builder.a("token", token);
        v formBody = builder.c();

        e0.a_2 requestBuilder = new e0.a_2();
        requestBuilder.i(url);
        requestBuilder.f(formBody);
        e0 request = requestBuilder.a();

        try {
            g0 response = client.b(request).execute();
            if (response.Z() && response.a() != null) {
                String jsonData = response.a().C();
                JSONObject Jobject = null;
                String data = null;
                try {
                    Jobject = new JSONObject(jsonData);
                    data = Jobject.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "";
                }
                String b = null;
                try {
                    b = UrlSafeCodec.decodeUrlSafe(data);
                    if (b != null) {
                        Log.d("PostcountName :", itemId);
                        Log.d("Postcount:", b);
                        return b;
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

    public interface ResultListener {
        void onSuccess(String json);

        void onEmpty();
    }
}
