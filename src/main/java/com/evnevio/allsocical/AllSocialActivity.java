/*
 * Shows a three-column grid of social web apps, each of which opens in the in-app browser. The
 * grid is built from a JSON list that comes either from a cached, URL-safe encoded copy in Prefs
 * or from a network fetch. onCreate tries the cache first and calls fetchSocialList only when the
 * cache is empty. Both routes go through parseResponse, which stores the thumbnail prefix and has
 * buildSocialList rebuild the shared socialItems list. Campaign models copied from the app in
 * onCreate let buildSocialList insert one promoted item, and the LoadingWidget switches between
 * loading and retry states.
 */
package com.evnevio.allsocical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsLogger;
import app.core.ads.AdsCloseListener;
import app.remote.SocialListTask;
import app.remote.UrlSafeCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.Prefs;
import org.telegram.messenger.R;

import ixbezo.cucumbering.data.model.DudeModel;
import ixbezo.cucumbering.ui.screen.AdActivity2;
import ixbezo.cucumbering.ui.widget.LoadingWidget;

public class AllSocialActivity extends AdActivity2 implements  View.OnClickListener{
    ItemAdapter adapter;
    ArrayList<DownloadItem> socialItems;
    RecyclerView socialList;
    ImageButton backButton;
    ImageButton videosButton;
    protected LoadingWidget loadingWidget;
    /**
     * Campaign entries copied from the app in onCreate. buildSocialList picks one at random for
     * the promoted slot, so they must be added before any list is built.
     */
    private List<DudeModel> dudeModels;
    public AllSocialActivity() {
        dudeModels = new ArrayList<>();
    }

    /**
     * A non-empty string must be a JSON object holding a "list_social" array. If that array is
     * missing or the text is malformed, the JSONException is only printed and socialItems keeps
     * whatever it held before. An empty string builds an empty list, which callers turn into the
     * retry state.
     */
    private void parseResponse(String jsonData) {
        try {
            if (jsonData.length() > 0) {
                JSONObject jsonRootObject = new JSONObject(jsonData);
                JSONArray listsocial = jsonRootObject.getJSONArray("list_social");
                // The thumbnail prefix is saved first because buildSocialList reads it back from
                // Prefs, not from this object.
                Prefs.putValue("sub_thumb", jsonRootObject.optString("sub_thumb"));
                buildSocialList(listsocial);
            } else {
                buildSocialList(null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always replaces socialItems with a new list, which is empty when the array is null or has no
     * entries. Entries whose app_name contains "telegram" in any case are dropped. Each kept
     * entry's icon URL is the stored prefix plus its thumb, so prefix "P" and thumb "fb.png" give
     * "Pfb.png".
     */
    void buildSocialList(JSONArray listsocial) {
        socialItems = new ArrayList<>();

        if (listsocial != null && listsocial.length() > 0) {
            String sub_thumb = (String) Prefs.getValue("sub_thumb", "");
            for (int i = 0; i < listsocial.length(); i++) {
                try {
                    JSONObject entry = listsocial.getJSONObject(i);

                    String app_name = entry.optString("app_name");
                    String url = entry.optString("landing_url");
                    String thumb_url = sub_thumb + entry.optString("thumb");
                    String user_agent = entry.optString("user_agent");
                    // rank is read from is_desktop and is 0 when the key is absent or not a
                    // number.
                    int rank = entry.optInt("is_desktop");

                    if (!app_name.toLowerCase().contains("telegram")) {
                        // The check uses the JSON index, not the output position. With entries A,
                        // B, C, D, E and none dropped, the result is A, B, C, promo, D, E. If B
                        // were a telegram entry, the promo would land third. If entry 3 itself is
                        // dropped, no promo is added. The promo carries ad flag 1 and reuses entry
                        // 3's rank.
                        if (i == 3 && dudeModels != null && dudeModels.size() > 0) {
                            Random r = new Random();
                            int randomIndex = r.nextInt(dudeModels.size());
                            DudeModel dudeModel = dudeModels.get(randomIndex);
                            DownloadItem socialItem = new DownloadItem();
                            socialItem.setAppName(dudeModel.getTitle());
                            socialItem.setAdFlag(1);
                            socialItem.setIconUrl(dudeModel.getIconUrl());
                            socialItem.setHomeUrl(dudeModel.getUrl());
                            socialItem.setRank(rank);
                            socialItem.setDescription(dudeModel.getDescription());
                            socialItems.add(socialItem);
                        }
                        DownloadItem socialItem = new DownloadItem();
                        socialItem.setAppName(app_name);
                        socialItem.setIconUrl(thumb_url);
                        socialItem.setHomeUrl(url);
                        socialItem.setAdFlag(0);
                        socialItem.setRank(rank);
                        socialItem.setUserAgent(user_agent);
                        socialItems.add(socialItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
    
    protected void hideLoading() {
        if (loadingWidget != null)
            loadingWidget.hide();
    }

    /**
     * Shows the spinner and starts SocialListTask. An empty result, or a parse that yields no
     * items, shows retry; otherwise a fresh adapter replaces the grid's contents. The retry button
     * also calls this.
     */
    public void fetchSocialList() {
        showLoading();

        SocialListTask listTask = new SocialListTask(this, new SocialListTask.ResultListener() {
            @Override
            public void onEmpty() {
                showRetry();
            }

            @Override
            public void onSuccess(String result) {
                hideLoading();
                parseResponse(result);
                if (socialItems != null && socialItems.size() > 0) {
                    adapter = new ItemAdapter(context, socialItems);
                    adapter.setClickListener(new ItemAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Opens the item in the in-app browser.
                            DownloadItem si = socialItems.get(position);
                            if (si != null) {
                                Intent i = new Intent(AllSocialActivity.this, WebBrowserActivity.class);
                                i.putExtra("url_home", si.getHomeUrl());
                                i.putExtra("title", si.getAppName());
                                i.putExtra("userAgent", si.getUserAgent());
                                startActivity(i);
                            }
                        }
                    });
                    socialList.setAdapter(adapter);
                } else {
                    showRetry();
                }
            }
        }, "");
        listTask.execute("");
    }
    protected void showLoading() {
        if (loadingWidget != null)
            loadingWidget.showLoading();
    }

    protected void showRetry() {
        if (loadingWidget != null)
            loadingWidget.showRetry();
    }

    @Override
    public void onBackPressed() {
        // Leaving waits for the interstitial: finish runs only in the close callback, whatever
        // isSuccess reports.
        app.showAds(new AdsCloseListener() {
            @Override
            public void onAdClosed(boolean isSuccess) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imageButtonBack) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Campaign models are copied before the cached list is parsed below, so the promoted slot
        // can be filled on the first build.
        List<DudeModel> campaign = app.getDudeModel();
        if (campaign != null) dudeModels.addAll(campaign);

        // requestWindowFeature must run before setContentView, so the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_all_social);
        AnalyticsLogger.logEvent("All_socical_activity");

        backButton = findViewById(R.id.imageButtonBack);
        backButton.setOnClickListener(this);
        videosButton = findViewById(R.id.imageButtonVideos);
        videosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounces the videos button for 2000 ms using a time kept in Prefs, so the
                // window also spans activity instances. With the last click at 10000 and now at
                // 11500, the gap of 1500 is ignored; at 12001, VideoFolder opens and the new time
                // is stored.
                long lastClickTime = (long) Prefs.getValue("Click_Time", 0L);
                long now = System.currentTimeMillis();
                if ((now - lastClickTime) > 2000) {
                    Prefs.putValue("Click_Time", System.currentTimeMillis());
                    startActivity(new Intent(AllSocialActivity.this, VideoFolder.class));
                }
            }
        });
        setTitle(getString(R.string.allSocial));
        /**
         * Init loading widget and action click
         */
        loadingWidget = findViewById(R.id.myLoadingWidget);
        // Retry always goes to the network, even when the screen started from the cache.
        loadingWidget.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    fetchSocialList();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        showLoading();

        socialList = findViewById(R.id.Listsocial);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        socialList.setLayoutManager(mLayoutManager);
        // A non-empty cached list is decoded and shown without a network call. An empty cache
        // falls through to fetchSocialList.
        String var_allSocial = (String) Prefs.getValue("GetListSocial", "");
        if (var_allSocial != null && var_allSocial.length() > 0) {
            try {
                var_allSocial = UrlSafeCodec.decodeUrlSafe(var_allSocial);
                parseResponse(var_allSocial);
                if (socialItems != null && socialItems.size() > 0) {
                    hideLoading();
                    adapter = new ItemAdapter(context, socialItems);
                    adapter.setClickListener(new ItemAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            DownloadItem si = socialItems.get(position);
                            // This handler ignores items whose app name is exactly "ads".
                            if (si != null && !si.getAppName().equals("ads"))
                            {
                                Intent i = new Intent(AllSocialActivity.this, WebBrowserActivity.class);
                                i.putExtra("url_home", si.getHomeUrl());
                                i.putExtra("title", si.getAppName());
                                i.putExtra("userAgent", si.getUserAgent());
                                startActivity(i);
                            }
                        }
                    });
                    socialList.setAdapter(adapter);
                } else {
                    showRetry();
                }
            } catch (Exception ex) {
                showRetry();
                ex.printStackTrace();
            }

        } else
            fetchSocialList();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
