/*
 * Lists proxy servers. parseServers turns the stored "dataProxy" string into ServerItem rows with
 * ad placeholder rows mixed in. onCreate applies dark or light colors, loads the servers, and
 * attaches a ServerAdapter when the list is non-empty. When parsing yields nothing, loadServers
 * shows the loading widget and runs ProxyListTask, whose success callback runs parseServers again
 * and creates or refreshes the adapter. Tapping a server opens its connect URL as a VIEW intent
 * limited to this app's package, and leaving goes through app.showAds before finishing.
 */
package com.evnevio.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsLogger;
import app.core.ads.AdsCloseListener;
import app.remote.ProxyListTask;
import app.remote.UrlSafeCodec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.Prefs;
import org.telegram.messenger.R;

import ixbezo.cucumbering.ui.screen.AdActivity2;
import ixbezo.cucumbering.ui.widget.LoadingWidget;

public class ServerListActivity extends AdActivity2
{
    ImageView backImage;

    LinearLayout toolbarLayout;

    RelativeLayout backgroundLayout;

    protected LoadingWidget loadingWidget;

    /**
     * Decodes the stored string with UrlSafeCodec, parses it as JSON, and turns each entry of
     * data_apps.list_proxy into one ServerItem. An "ads" placeholder goes before the first entry
     * and an "ads1" placeholder right after the entry at index 8. With 10 proxies the list holds
     * 12 rows: ads, proxies 0 to 8, ads1, then proxy 9. Fewer than nine proxies means no "ads1"
     * row, and an empty array gives an empty list.
     */
    private List<ServerItem> parseServers()
    {
        List<ServerItem> servers = new ArrayList<>();

        String json = (String) Prefs.getValue("dataProxy","");
        try
        {
            // If decoding throws, the stack trace is printed and json keeps the raw stored text,
            // which is then parsed as JSON as it stands.
            json = UrlSafeCodec.decodeUrlSafe(json);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // An empty string skips parsing and returns an empty list, which loadServers treats as the
        // signal to fetch.
        if (json.length()> 0)
        {
            try
            {
                // A JSONException stops the loop but keeps the rows added so far, so a bad entry
                // in the middle yields a partial list.
                JSONObject obj = new JSONObject(json);
                JSONObject data_apps = obj.getJSONObject("data_apps");
                JSONArray list_proxy = data_apps.getJSONArray("list_proxy");
                for (int i = 0; i < list_proxy.length(); i++)
                {
                    if (i==0)
                    {
                        ServerItem adItem = new ServerItem();
                        adItem.setId(0);
                        adItem.setAddress("");
                        adItem.setCountryCode("");
                        adItem.setPort(0);
                        adItem.setCountryName("ads");
                        adItem.setPing(0);
                        adItem.setIconUrl("");
                        servers.add(adItem);
                    }
                    JSONObject data = list_proxy.getJSONObject(i);
                    if (data != null)
                    {
                        // optString and optInt fill missing fields with "" and 0, so an entry with
                        // fields missing still becomes a row instead of aborting the parse.
                        String server = data.optString("server");
                        String country_name = data.optString("country_name");
                        int port = data.optInt("port");
                        String url_connect = data.optString("url_connect");
                        String country_code = data.optString("country_code");
                        String secret = data.optString("secret");

                        ServerItem serverDetail = new ServerItem();
                        serverDetail.setAddress(server);
                        serverDetail.setCountryCode(country_code);
                        serverDetail.setPort(port);
                        serverDetail.setFlagName(country_code);
                        serverDetail.setCountryName(country_name);
                        serverDetail.setSecret(secret);
                        serverDetail.setUrl(url_connect);
                        servers.add(serverDetail);
                    }
                    if (i==8)
                    {
                        ServerItem adItem = new ServerItem();
                        adItem.setId(0);
                        adItem.setAddress("");
                        adItem.setCountryCode("");
                        adItem.setPort(0);
                        adItem.setCountryName("ads1");
                        adItem.setPing(0);
                        adItem.setIconUrl("");
                        servers.add(adItem);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();

            }
        }
        return servers;
    }

    public List<ServerItem> servers;

    ServerAdapter adapter;

    ItemClickListener itemClickListener;

    public RecyclerView recyclerView;

    ServerItem selectedServer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_server_list);
        toolbarLayout = findViewById(R.id.Top_toolbar);
        backgroundLayout = findViewById(R.id.backgroundAll);

        Context context = ApplicationLoader.applicationContext;
        // Same rule as the adapter: the dark toolbar and background colors apply only when the
        // theme name contains "Dark" or "Night".
        boolean nightMode = false;
        SharedPreferences preferences = context.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
        if (preferences != null) {
            String theme = preferences.getString("theme", null);
            if (theme != null && theme.length() != 0 && theme != "null") {
                if (theme.contains("Dark") || theme.contains("Night")) {
                    nightMode = true;
                }
            }
        }

        if (nightMode) {
            toolbarLayout.setBackgroundColor(getResources().getColor(R.color.colorToolbarDark));
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.colorBgDark));
        }
        else {
            toolbarLayout.setBackgroundColor(getResources().getColor(R.color.colorThemeBlue));
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.bg_white));
        }

        setTitle("Proxy Server");
        AnalyticsLogger.logEvent("ServerActivity_Start");
        backImage = findViewById(R.id.imageBack);
        backImage.setOnClickListener(view -> onBackPressed());

        loadingWidget = findViewById(R.id.myLoadingWidget);
        // Retry runs loadServers again. Exceptions are only printed, so a failed retry leaves the
        // widget in whatever state it was in.
        loadingWidget.setOnRetryClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    loadServers();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        recyclerView = findViewById(R.id.listview);
        // If loadServers throws, the stack trace is printed and servers may still be null, which
        // the size check below allows for.
        try
        {
            loadServers();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Opens the server's connect URL with ACTION_VIEW, restricted by setPackage so only a
        // component of this app can receive it. Rows with a null or empty URL do nothing on tap.
        itemClickListener = position -> {
            selectedServer = servers.get(position);
            if (selectedServer != null)
            {
                String url = selectedServer.getUrl();
                if (url != null && url.length() >0 )
                {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    i.setPackage(getPackageName());
                    startActivity(i);
                }
            }
        };
        // When nothing was stored, servers is empty here and no adapter is set. The adapter is
        // then created in the task's success callback instead.
        if (servers != null && servers.size() > 0)
        {
            adapter = new ServerAdapter(this, servers);
            adapter.setItemClickListener(itemClickListener);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Fills servers from storage. Only when that gives zero rows does it show the loading widget
     * and start ProxyListTask with empty arguments, so a non-empty stored list means no request is
     * made.
     */
    public void loadServers() throws Exception
    {
        servers = parseServers();
        if (servers.size()==0)
        {
            showLoading();
            ProxyListTask.ResultListener listener = new ProxyListTask.ResultListener() {
                @Override
                public void onSuccess(String result)
                {
                    // The loader is hidden before the result is checked. An empty or null result,
                    // or onEmpty, then switches the widget to its error state.
                    hideLoading();
                    if (result != null && result.length() > 0)
                    {
                        try
                        {
                            // Calls parseServers again rather than parsing result, so the new list
                            // comes from whatever is stored under "dataProxy" when the callback
                            // runs.
                            servers = parseServers();
                            // The first successful load creates and attaches the adapter; a later
                            // one, such as after a retry, only calls notifyDataSetChanged.
                            if (adapter == null)
                            {
                                adapter = new ServerAdapter(ServerListActivity.this,servers);
                                adapter.setItemClickListener(itemClickListener);
                                recyclerView.setLayoutManager(new LinearLayoutManager(ServerListActivity.this));
                                recyclerView.setAdapter(adapter);
                            }
                            else
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            showError();
                        }
                    }
                    else
                    {
                        showError();
                    }
                }

                @Override
                public void onEmpty()
                {
                    showError();
                }
            };
            ProxyListTask proxyListTask = new ProxyListTask(this,listener,"");
            proxyListTask.execute(new String[]{""});
        }
    }

    /**
     * Each of these three helpers does nothing when loadingWidget is null.
     */
    protected void hideLoading()
    {
        if (loadingWidget != null)
        {
            loadingWidget.hideLoading();
        }
    }

    protected void showLoading()
    {
        if (loadingWidget != null)
        {
            loadingWidget.showLoading();
        }
    }

    protected void showError()
    {
        if (loadingWidget != null)
        {
            loadingWidget.showError();
        }
    }

    /**
     * Does not call super, so the screen closes only when the showAds callback runs finish(),
     * whatever the value of shown.
     */
    @Override
    public void onBackPressed()
    {
        app.showAds(new AdsCloseListener(){
            @Override
            public void onAdClosed(boolean shown){
                finish();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

}
