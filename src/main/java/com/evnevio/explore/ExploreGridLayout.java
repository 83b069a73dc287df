/*
 * Shows a grid of explore items in a RecyclerView, drawn from one of three sources: a cached
 * top-level feed, the children of one top-level entry, or a detail feed fetched from a source URL.
 * After the first layout pass the column count is derived from the view width and loadData starts.
 * Network tasks report back through listeners whose success path calls loadChannels, which parses
 * JSON stored in Prefs and installs a fresh ExploreAdapter. selectedIndex and sourceUrl, set by
 * setCategory, pick the branch. Up to four ad models from the application are appended to the
 * top-level list.
 */
package com.evnevio.explore;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import app.core.SmartApplication;
import app.remote.ExploreTask;
import app.remote.UrlSafeCodec;
import app.storage.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.Prefs;
import org.telegram.messenger.R;

import ixbezo.cucumbering.data.model.DudeModel;

public class ExploreGridLayout extends BaseExploreLayout {
    /**
     * Column count, computed once in the first layout pass and also used as the span of full-row
     * items.
     */
    private int spanCount;
    private GridLayoutManager gridLayoutManager;
    private LoadMoreListener scrollListener;

    private List<ExploreItem> channels;
    private ChannelClickListener channelClickListener;
    private ExploreAdapter exploreAdapter;

    private int firstVisibleItem = 0;
    private int visibleItemCount = 0;
    private int totalItemCount = 0;
    /**
     * How near, in items, the end must be before an upward scroll reports onLoadMore rather than
     * onScrollUp.
     */
    private int visibleThreshold = 1;

    /**
     * Negative selects the full top-level list; zero or more selects the children of that
     * top-level entry; ignored when sourceUrl is non-empty. It is 0 until setCategory runs.
     */
    private int selectedIndex;
    /**
     * Empty selects the Prefs "Explore" feed; non-empty selects the detail feed fetched from this
     * URL and read back from "ExploreDetail". It is null until setCategory runs.
     */
    private String sourceUrl;


    public ExploreGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    private SmartApplication application;
    private float layoutWidth;
    /**
     * Last raw string read from Prefs; loadData, parseDetail and parseExplore each overwrite it.
     */
    private String cachedJson;
    /**
     * At most four ad models, refilled by loadAdModels and appended to the top-level list in
     * parseExplore.
     */
    private List<DudeModel> adModels = new ArrayList<>();

    float screenHeight = 0;
    float screenWidth = 0;
    /**
     * Height divided by width in pixels; values at or below ratioThreshold pick the seven-argument
     * ExploreAdapter constructor. Example: 1920x1080 gives 1.78, above 1.7, so the six-argument
     * form is used.
     */
    float screenRatio = 1;
    float ratioThreshold = 1.7f;

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        super.initView(context, attrs);
        Gson gson = new Gson();

        // The cast needs an Activity context; any other Context throws ClassCastException here.
        Activity activity = (Activity) context;
        this.application = ((SmartApplication)activity.getApplication());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dpi = displayMetrics.densityDpi;
        float heightPx = displayMetrics.heightPixels;
        float widthPx = displayMetrics.widthPixels;

        this.screenHeight = heightPx;
        this.screenWidth = widthPx;

        Log.d("yDpi:", String.valueOf(heightPx));
        Log.d("wDpi:", String.valueOf(widthPx));
        Log.d("dpiClassification:", String.valueOf(dpi));

        screenRatio = screenHeight/screenWidth;
        Log.d("Rtyr:", String.valueOf(screenRatio));

        // Ads are loaded before the layout pass so they are already in adModels when parseExplore
        // runs.
        loadAdModels();

        // getWidth is zero until the view is laid out, so the column count and first load wait for
        // a global layout pass.
        ViewTreeObserver vto = getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    layoutWidth = getWidth();
                    // layout width in dp, divided by the item width in dp gives the column count
                    layoutWidth = AppUtils.convertPixelsToDp(layoutWidth, context);
                    int itemColumnSize;
                    float itemSizePx = getResources().getDimension(R.dimen._100sdp);
                    float density = getResources().getDisplayMetrics().density;
                    itemColumnSize = (int) (itemSizePx / density);
                    // Example: a 360dp wide view and a 100dp item give 3 columns. A view narrower
                    // than one item gives 0, which falls back to 2.
                    spanCount = (int) ((layoutWidth) / itemColumnSize);
                    if (spanCount == 0) {
                        spanCount = 2;
                    }
                    gridLayoutManager = new GridLayoutManager(context, spanCount);
                    gridLayoutManager
                            .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                                @Override
                                public int getSpanSize(int position) {
                                    // items of view type 0 fill the whole row
                                    return adapter.getViewType(position) != 0 ? 1 : spanCount;
                                }
                            });
                    recyclerView.setLayoutManager(gridLayoutManager);
                    // Exceptions from loadData are printed and swallowed so the listener removal
                    // below still runs.
                    try {
                        loadData();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Removing the listener makes the column count and initial load happen once,
                    // on the first layout pass only.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        // Attached right away, though its upward-scroll branch uses gridLayoutManager, which the
        // layout listener above creates.
        setupScrollListener();
    }

    /**
     * Receives the clicked item and its position in the current channels list.
     */
    public interface ChannelClickListener {
        public void onChannelClick(ExploreItem item, int position);
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example of an upward scroll: 20 items, 6 attached children and first visible
                // position 13 give 14 <= 14, so onLoadMore fires. With first visible 5 the test is
                // 14 <= 6, false, so onScrollUp fires.
                if (dy < 0) { //scrollup

                    visibleItemCount = recyclerView.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                    if ((totalItemCount - visibleItemCount)
                            <= (firstVisibleItem + visibleThreshold)) {
                        if (scrollListener != null) {
                            scrollListener.onLoadMore();
                        }
                    } else {
                        if (scrollListener != null) {
                            scrollListener.onScrollUp();
                        }
                    }
                } else if (dy > 0) { //scrollDown
                    // Every downward scroll event reports onLoadMore with no threshold check, so
                    // the listener can be called many times per gesture.
                    if (scrollListener!=null){
                        scrollListener.onLoadMore();
                    }
                }
            }
        });
    }
    /**
     * Copies the application's ad models into adModels, clearing first so repeated calls don't
     * accumulate; the loading view is hidden only when some exist.
     */
    private void loadAdModels() {
        application = ((SmartApplication)((Activity)context).getApplication());
        adModels.clear();
        List<DudeModel> models = application.getDudeModel();
        if (models !=null && models.size() > 0) {
            hideLoading();
            for (DudeModel model:models
                 ) {
                adModels.add(model);
                // The size check runs after each add, so the loop stops once four are held; with
                // ten models only the first four are kept.
                if (adModels.size()>3)
                    break;
            }
        }
    }

    /**
     * Initial load, called from the layout listener. With a source URL it always fetches the
     * detail feed. Otherwise it shows any cached "Explore" JSON first and fetches only when that
     * cache is empty and no load is running. sourceUrl must already be set by setCategory.
     */
    public void loadData() throws Exception {
        if (!sourceUrl.isEmpty()) {
            showLoading();
            new app.remote.CategoryItemsTask(getContext(), new app.remote.CategoryItemsTask.ResultListener() {
                @Override
                public void onEmpty() {
                    loading = false;
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                    hideLoading();
                    // Retry is shown only when nothing is on screen, so an empty response keeps
                    // any list already loaded.
                    if (channels == null || channels.isEmpty()) {
                        showRetry();
                    }
                }

                @Override
                public void onSuccess(String category) {
                    loading = false;
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                    hideLoading();

                    // The category string is only tested for being non-empty; loadChannels reads
                    // its data from Prefs, not from this argument.
                    if (category != null && category.length() > 0) {
                        try {
                            loadChannels();
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                            showRetry();
                        }
                    } else {
                        showRetry();
                    }
                }
            }, sourceUrl).execute("");
        } else {
            // An empty cache starts a fetch below.
            cachedJson = (String) Prefs.getValue("Explore","");

            // A cached feed is rendered at once, and the fetch below is then skipped, so this path
            // does not refresh the cache.
            if (!cachedJson.isEmpty()) {
                loadChannels();
            }

            if (!loading && cachedJson.isEmpty()) {
                // loading is set before the task starts so loadData(LoadMode) won't begin a second
                // fetch until a callback clears it.
                loading = true;
                showLoading();
                swipeRefreshLayout.setEnabled(false);
                swipeRefreshLayout.setRefreshing(false);
                // An empty string is passed where CategoryItemsTask receives sourceUrl.
                new ExploreTask(getContext(), new ExploreTask.ExploreTaskListener() {
                    @Override
                    public void onEmpty() {
                        loading = false;
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout.setRefreshing(false);
                        hideLoading();
                        if (channels == null || channels.isEmpty()) {
                            showRetry();
                        }
                    }

                    @Override
                    public void onSuccess(String category) {
                        loading = false;
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout.setRefreshing(false);
                        hideLoading();

                        if (category != null && category.length() > 0) {
                            try {
                                loadChannels();
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                                showRetry();
                            }
                        } else {
                            showRetry();
                        }
                    }
                }, "").execute("");
            }
        }
    }

    /**
     * This method reads the "ExploreDetail" entry, not "Explore", and returns null when that entry
     * is empty. It overwrites cachedJson, which parseExplore reads afresh. getJSONObject throws if
     * "data_apps" is absent, so the following null check never fails. Storing sub_thumb in Prefs
     * is a side effect of parsing.
     */
    public ExploreData parseDetail(Context context) throws Exception {
        cachedJson = (String) Prefs.getValue("ExploreDetail","");
        ExploreData result = new ExploreData();
        if (cachedJson.isEmpty())
            return null;

        String decodeUrlStr = UrlSafeCodec.decodeUrlSafe(cachedJson);
        // If decoding gives null or an empty string, the result comes back with neither sub thumb
        // nor items set.
        if (decodeUrlStr != null && decodeUrlStr.length() > 0) {
            JSONObject rootObj = new JSONObject(decodeUrlStr);
            JSONObject explore = rootObj.getJSONObject("data_apps");
            if (explore != null) {
                result.setSubThumb(explore.optString("sub_thumb"));
                Prefs.putValue("sub_thumb",result.getSubThumb());
                JSONArray categoryItems = explore.optJSONArray("list");
                ArrayList<ExploreItem> exploreItems = new ArrayList<>();
                if (categoryItems!=null && categoryItems.length() > 0) {
                    for (int i = 0; i < categoryItems.length(); i++) {
                        // Detail items are flat: they carry item id, counts and url, which
                        // parseExplore does not read, and never children.
                        JSONObject item = categoryItems.getJSONObject(i);
                        if (item != null) {
                            ExploreItem exploreItem = new ExploreItem();
                            exploreItem.setTitle(item.optString("title"));
                            exploreItem.setType(item.optString("type"));
                            exploreItem.setThumb(item.optString("thumb"));
                            exploreItem.setCatId(item.optString("cat_id"));
                            exploreItem.setItemId(item.optString("item_id"));
                            // optInt yields 0 for a missing or non-numeric count.
                            exploreItem.setLoveCount(item.optInt("love_count"));
                            exploreItem.setAddCount(item.optInt("add_count"));
                            exploreItem.setUrl(item.optString("url"));
                            exploreItems.add(exploreItem);
                        }
                    }
                }
                result.setItems(exploreItems);
            }
        }
        return result;
    }

    /**
     * Parses the feed stored in Prefs, so a refresh shows what it fetched. Items get at most one
     * nested level, from "lists", as children.
     */
    public ExploreData parseExplore(Context context) throws Exception {
        cachedJson = (String) Prefs.getValue("Explore","");
        ExploreData result = new ExploreData();
        if (cachedJson.isEmpty())
            return null;

        String decodeUrlStr = UrlSafeCodec.decodeUrlSafe(cachedJson);
        if (decodeUrlStr != null && decodeUrlStr.length() > 0) {
            JSONObject rootObj = new JSONObject(decodeUrlStr);
            // getJSONObject throws JSONException when "data_apps" is missing; in the task
            // callbacks that exception leads to the retry view.
            JSONObject explore = rootObj.getJSONObject("data_apps");
            if (explore != null) {
                // Unlike parseDetail, the sub thumb is not written to Prefs here.
                result.setSubThumb(explore.optString("sub_thumb"));

                JSONArray categoryItems = explore.optJSONArray("list");
                ArrayList<ExploreItem> exploreItems = new ArrayList<>();
                if (categoryItems!=null && categoryItems.length() > 0) {
                    for (int i = 0; i < categoryItems.length(); i++) {
                        JSONObject item = categoryItems.getJSONObject(i);
                        if (item != null) {
                            ExploreItem exploreItem = new ExploreItem();
                            exploreItem.setTitle(item.optString("title"));
                            exploreItem.setType(item.optString("type"));
                            exploreItem.setThumb(item.optString("thumb"));
                            exploreItem.setCatId(item.optString("cat_id"));
                            JSONArray subItems = item.optJSONArray("lists");
                            if (subItems!=null && subItems.length() > 0) {
                                ArrayList<ExploreItem> subExploreItems = new ArrayList<>();
                                for (int j = 0; j < subItems.length(); j++) {
                                    JSONObject subItem = subItems.getJSONObject(j);
                                    if (subItem != null) {
                                        ExploreItem subExploreItem = new ExploreItem();
                                        subExploreItem.setTitle(subItem.optString("title"));
                                        subExploreItem.setType(subItem.optString("type"));
                                        subExploreItem.setThumb(subItem.optString("thumb"));
                                        subExploreItem.setCatId(subItem.optString("cat_id"));
                                        subExploreItems.add(subExploreItem);
                                    }
                                }
                                exploreItem.setChildren(subExploreItems);
                            }
                            exploreItems.add(exploreItem);
                        }
                    }
                }

                // Ad entries are appended after all parsed items, typed "ads".
                if (adModels.size() > 0) {
                    // Each ad maps its id to catId and its icon to thumb, so only the "ads" type
                    // sets it apart. Ads are never added to child lists or detail lists.
                    for (int  i = 0 ; i < adModels.size(); i++) {
                        DudeModel adModel = adModels.get(i);
                        ExploreItem exploreItem = new ExploreItem();
                        exploreItem.setTitle(adModel.getTitle());
                        exploreItem.setType("ads");
                        exploreItem.setThumb(adModel.getIconUrl());
                        exploreItem.setCatId(adModel.getId());
                        exploreItem.setUrl(adModel.getUrl());
                        exploreItems.add(exploreItem);
                    }
                }
                result.setItems(exploreItems);
            }
        }
        return result;
    }

    /**
     * Renders whichever list selectedIndex and sourceUrl select, after parsing Prefs. An empty URL
     * with a negative index shows all top-level items plus ads. An empty URL with an index below
     * the item count shows that item's children. A non-empty URL shows the detail items. Example:
     * selectedIndex 2 with five top-level items shows the third item's children.
     */
    private void loadChannels() throws Exception {
        if (sourceUrl.isEmpty()) {
            ExploreData exploreData = parseExplore(context);
            // The sourceUrl tests repeat the outer check and are always true here, so
            // selectedIndex alone decides.
            if (selectedIndex < 0 && sourceUrl.isEmpty()) {
                channels = exploreData.getItems();
                // The shared adapter is cleared before the new ExploreAdapter is added, so each
                // reload starts from an empty adapter.
                adapter.clear();

                if (channels!=null && channels.size() > 0) {
                    hideLoading();
                    if (screenRatio <= ratioThreshold) {
                        exploreAdapter = new ExploreAdapter(context, channels, exploreData.getSubThumb(), placeholderRes, placeholderIconRes, 1,1);
                    } else {
                        exploreAdapter = new ExploreAdapter(context, channels, exploreData.getSubThumb(), placeholderRes, placeholderIconRes, 1);
                    }
                    exploreAdapter.setOnItemClickListener(new ExploreAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (channelClickListener != null) {
                                // channels is read at click time, so a click indexes the list from
                                // the latest load; position must match that list.
                                ExploreItem clickedChannel = channels.get(position);
                                channelClickListener.onChannelClick(clickedChannel, position);
                            }
                        }
                    });
                    adapter.addAdapter(exploreAdapter);
                } else {
                    showEmpty(context.getString(R.string.empty_list));
                }
            } else if (selectedIndex >= 0 && sourceUrl.isEmpty() && selectedIndex < exploreData.getItems().size()) {
                // Child lists get no ad entries, since ads are appended only to the top-level
                // list.
                channels = exploreData.getItems().get(selectedIndex).getChildren();
                adapter.clear();
                if (channels !=null && channels.size() > 0) {
                    hideLoading();

                    if (screenRatio <= ratioThreshold) {
                        exploreAdapter = new ExploreAdapter(context, channels, exploreData.getSubThumb(), placeholderRes, placeholderIconRes, 1,1);
                    } else {
                        exploreAdapter = new ExploreAdapter(context, channels, exploreData.getSubThumb(), placeholderRes, placeholderIconRes, 1);
                    }
                    exploreAdapter.setOnItemClickListener(new ExploreAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (channelClickListener != null) {
                                ExploreItem clickedChannel = channels.get(position);
                                channelClickListener.onChannelClick(clickedChannel, position);
                            }
                        }
                    });

                    adapter.addAdapter(exploreAdapter);

                } else {
                    showEmpty(context.getString(R.string.empty_list));
                }
            }
        } else {
            // A null result from parseDetail throws on getItems; when called from a task callback,
            // that exception becomes the retry view.
            ExploreData exploreData = parseDetail(context);
            channels = exploreData.getItems();
            adapter.clear();
            if (channels!=null && channels.size() > 0) {
                hideLoading();

                if (screenRatio <= ratioThreshold) {
                    exploreAdapter = new ExploreAdapter(context, channels, exploreData.getSubThumb(), placeholderRes, placeholderIconRes, 1,1);
                } else {
                    exploreAdapter = new ExploreAdapter(context, channels, exploreData.getSubThumb(), placeholderRes, placeholderIconRes, 1);
                }
                exploreAdapter.setOnItemClickListener(new ExploreAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (channelClickListener != null) {
                            ExploreItem clickedChannel = channels.get(position);
                            channelClickListener.onChannelClick(clickedChannel, position);
                        }
                    }
                });

                adapter.addAdapter(exploreAdapter);
            } else {
                showEmpty(context.getString(R.string.empty_list));
            }
        }
        // Runs on every path, including when no branch matched.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData(LoadMode mode) throws Exception {
        if (!loading) {
            loading = true;
            if (mode == LoadMode.GETNEW) {
                showLoading();
                swipeRefreshLayout.setEnabled(false);
                swipeRefreshLayout.setRefreshing(false);
            } else {
                hideLoading();
                swipeRefreshLayout.setRefreshing(true);
            }

            if (sourceUrl.isEmpty()) {
                // With no source URL the top-level feed is fetched; on success loadChannels
                // re-parses Prefs, keeping the current selectedIndex.
                new ExploreTask(getContext(), new ExploreTask.ExploreTaskListener() {
                    @Override
                    public void onEmpty() {
                        loading = false;
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout.setRefreshing(false);
                        hideLoading();
                        if (channels == null || channels.isEmpty()) {
                            showRetry();
                        }
                    }

                    @Override
                    public void onSuccess(String category) {
                        // Every callback clears loading and re-enables swipe so the next refresh
                        // can start.
                        loading = false;
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout.setRefreshing(false);
                        hideLoading();

                        if (category != null && category.length() > 0) {
                            try {
                                loadChannels();
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                                showRetry();
                            }
                        } else {
                            showRetry();
                        }
                    }
                }, "").execute("");
            } else {
                new app.remote.CategoryItemsTask(getContext(), new app.remote.CategoryItemsTask.ResultListener() {
                    @Override
                    public void onEmpty() {
                        loading = false;
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout.setRefreshing(false);
                        hideLoading();
                        if (channels == null || channels.isEmpty()) {
                            showRetry();
                        }
                    }

                    @Override
                    public void onSuccess(String category) {
                        loading = false;
                        swipeRefreshLayout.setEnabled(true);
                        swipeRefreshLayout.setRefreshing(false);
                        hideLoading();

                        if (category != null && category.length() > 0) {
                            try {
                                loadChannels();
                            } catch (Exception ignored) {
                                ignored.printStackTrace();
                                showRetry();
                            }
                        } else {
                            showRetry();
                        }
                    }
                }, sourceUrl).execute("");
            }
        }

    }

    public void setOnChannelClickListener(ChannelClickListener listener) {
        channelClickListener = listener;
    }
    public void setOnRecycleViewScroll(LoadMoreListener listener){
        this.scrollListener = listener;
    }
    /**
     * Must run before the first layout pass, since the layout listener calls loadData, which reads
     * sourceUrl. Null becomes an empty string so later isEmpty checks work.
     */
    public void setCategory(int selectedIndex,String sourceUrl) {
        this.selectedIndex = selectedIndex;
        if (sourceUrl != null)
            this.sourceUrl = sourceUrl;
        else
            this.sourceUrl = "";
    }
    /**
     * onLoadMore fires on every downward scroll and on upward scrolls near the list's end;
     * onScrollUp fires on other upward scrolls.
     */
    public interface LoadMoreListener {
        void onScrollUp();
        void onLoadMore();
    }

}
