/*
 * Shows the top-level feed, the children of one feed entry, or a category's detail list, as chosen
 * by setChannel, which must run before loadExplore or loadData since both call
 * categoryId.isEmpty(). Fetches go through ExploreTask when categoryId is empty and
 * CategoryItemsTask otherwise. On success, loadItems checks only that the returned string is
 * non-empty, then reads the stored JSON from Prefs under "Explore" or "ExploreDetail" and replaces
 * the adapter's only section with a new ExploreAdapter. The loading flag keeps requests from
 * overlapping, and every task callback clears it and re-enables pull-to-refresh.
 */
package com.evnevio.explore;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.telegram.messenger.Prefs;
import org.telegram.messenger.R;

import app.storage.DataCenter;
import app.remote.CategoryItemsTask;
import app.remote.ExploreTask;
import app.remote.UrlSafeCodec;

public class ExploreLayout extends BaseExploreLayout {
     /**
      * Holds the last string read from Prefs; each parse call and loadExplore overwrite it, so it
      * reflects whichever key was read last.
      */
     private String exploreJson;
     protected LinearLayoutManager layoutManager;
     private OnChannelClickListener channelClickListener;
     /**
      * A negative value selects the whole feed; 0 or more selects the children of that feed entry,
      * as long as categoryId is empty.
      */
     private int channelIndex;
     /**
      * Never null after setChannel, which stores null as an empty string; a non-empty value
      * switches every load to the category path.
      */
     private String categoryId;
     float screenHeight = 0;
     float screenWidth = 0;
     float aspectRatio = 1f;
     /**
      * Screens whose height/width is at or below this value get the native banner header; taller
      * screens get the plain header.
      */
     float aspectThreshold = 1.7f;

    public ExploreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs)
    {
        // Runs first so that recyclerView exists before the layout manager is attached below.
        super.initView(context, attrs);

        DataCenter.obtain(context);
        // Starts empty so the onEmpty callbacks can call items.isEmpty() before any data has been
        // parsed.
        items = new ArrayList<>();

        // The context must be an Activity, because the cast below needs its WindowManager to read
        // the screen size.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float heightPx = metrics.heightPixels;
        float widthPx = metrics.widthPixels;
        int dpiClassification = metrics.densityDpi;

        Log.d("yDpi:", String.valueOf(heightPx));
        Log.d("wDpi:", String.valueOf(widthPx));
        Log.d("dpiClassification:", String.valueOf(dpiClassification));
        screenHeight = heightPx;
        screenWidth = widthPx;
        // Portrait height over width; for example, 2340 / 1080 gives about 2.17, above 1.7, while
        // 1600 / 1200 gives 1.33, at or below it.
        aspectRatio = screenHeight/screenWidth;
        Log.d("Rtyr:", String.valueOf(aspectRatio));

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    protected void loadData(LoadMode mode) throws Exception
    {
        // A second call while a request is in flight is dropped, so a retry click during a pull
        // refresh does nothing.
        if(loading)
            return;
        loading = true;
        // GETNEW shows the full-screen loader and locks pull-to-refresh; REFRESH hides the loader
        // and shows only the pull spinner over the current rows.
        if(mode==LoadMode.GETNEW)
        {
            showLoading();
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(false);
        }
        else
        {
            hideLoading();
            swipeRefreshLayout.setRefreshing(true);
        }
        // An empty categoryId fetches the feed; otherwise the item list for that category id is
        // fetched.
        if(categoryId.isEmpty())
            new ExploreTask(getContext(), new ExploreTask.ExploreTaskListener() {
                @Override
                public void onEmpty() {
                    loading = false;
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                    hideLoading();
                    // Retry takes over only when nothing is shown yet, so a refresh that finds
                    // nothing keeps the old rows.
                    if(items.isEmpty())
                        showRetry();
                }

                @Override
                public void onSuccess(String json) {
                    loading = false;
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                    hideLoading();
                    // The string itself is not parsed here; loadItems reads Prefs, and any parse
                    // exception turns into the retry view.
                    if(json!=null && json.length()>0)
                    {
                        try{
                            loadItems();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            showRetry();
                        }
                    }
                    else
                        showRetry();
                }
            }, "").execute("");

        else
        {
            new CategoryItemsTask(getContext(), new CategoryItemsTask.ResultListener() {
                @Override
                public void onEmpty() {
                    loading = false;
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                    hideLoading();
                    if(items.isEmpty())
                        showRetry();
                }

                @Override
                public void onSuccess(String json) {
                    loading = false;
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                    hideLoading();
                    if(json!=null && json.length()>0)
                    {
                        try{
                            loadItems();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            showRetry();
                        }
                    }
                    else
                        showRetry();
                }
            }, categoryId).execute("");

        }
    }
    /**
     * The list currently shown; the click listeners read it by position at click time, and
     * loadItems assigns it together with the adapter's list so the two match.
     */
    private List<ExploreItem> items;
    private ExploreAdapter exploreAdapter;

    /**
     * Picks the list by branch: a channelIndex below 0 takes every feed entry, and a channelIndex
     * inside the feed takes that entry's children (index 2 in a five-entry feed takes the third
     * entry's children). A non-empty categoryId takes the detail list.
     */
    private void  loadItems() throws Exception {
        ExploreData exItems = null;

        if(categoryId.isEmpty()) {
            exItems = parseExplore(context);
            if (channelIndex < 0 && categoryId.isEmpty()) {
                items = exItems.getItems();
                // Sections are cleared before one is added, which keeps the adapter at no more
                // than one ExploreAdapter section.
                adapter.clearSections();

                if (items != null && items.size() > 0) {
                    hideLoading();
                    // At or below the threshold, the 7-argument constructor passes headerType 1
                    // for the banner header; the 6-argument constructor keeps item_more_header.
                    // Both pass layoutType 0.
                    if (aspectRatio <= aspectThreshold) {
                        exploreAdapter = new ExploreAdapter(context, items, exItems.getSubThumb(), placeholderIconRes, placeholderRes, 0, 1);
                    } else {
                        exploreAdapter = new ExploreAdapter(context, items, exItems.getSubThumb(), placeholderIconRes, placeholderRes, 0);
                    }
                    exploreAdapter.setOnItemClickListener(new ExploreAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (channelClickListener != null) {
                                ExploreItem exItem = items.get(position);
                                channelClickListener.onChannelClick(exItem, position);
                            }
                        }
                    });
                    adapter.addSection(exploreAdapter);

                } else {
                    // The adapter has already been cleared at this point, so the empty message
                    // replaces any rows from the previous load.
                    showEmpty(context.getString(R.string.empty_list));
                }
            } else if (channelIndex >= 0 && categoryId.isEmpty() && channelIndex < exItems.getItems().size()) {
                // Children are null when the entry had no "lists" array, which leads to the empty
                // message below.
                items = exItems.getItems().get(channelIndex).getChildren();
                adapter.clearSections();

                if (items != null && items.size() > 0) {
                    hideLoading();
                    if (aspectRatio <= aspectThreshold) {
                        exploreAdapter = new ExploreAdapter(context, items, exItems.getSubThumb(), placeholderIconRes, placeholderRes, 0, 1);
                    } else {
                        exploreAdapter = new ExploreAdapter(context, items, exItems.getSubThumb(), placeholderIconRes, placeholderRes, 0);
                    }
                    exploreAdapter.setOnItemClickListener(new ExploreAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (channelClickListener != null) {
                                ExploreItem exItem = items.get(position);
                                channelClickListener.onChannelClick(exItem, position);
                            }
                        }
                    });
                    adapter.addSection(exploreAdapter);

                } else {
                    showEmpty(context.getString(R.string.empty_list));
                }
            }
        }
        else{
            // The detail list is flat, and channelIndex is ignored on this path.
            exItems = parseExploreDetail(context);
            items = exItems.getItems();
            adapter.clearSections();

            if(items!=null && items.size()>0)
            {
                hideLoading();
                if (aspectRatio <= aspectThreshold) {
                    exploreAdapter = new ExploreAdapter(context,items,exItems.getSubThumb(), placeholderIconRes, placeholderRes, 0,1);
                }else{
                    exploreAdapter = new ExploreAdapter(context,items,exItems.getSubThumb(), placeholderIconRes, placeholderRes, 0);
                }
                exploreAdapter.setOnItemClickListener(new ExploreAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if(channelClickListener!=null) {
                            ExploreItem exItem = items.get(position);
                            channelClickListener.onChannelClick(exItem, position);
                        }
                    }
                });
                adapter.addSection(exploreAdapter);

            }
            else
            {
                showEmpty(context.getString(R.string.empty_list));
            }
        }
        // Runs on every path, including the out-of-range channel case that changed nothing.
        adapter.notifyDataSetChanged();
    }

    public interface OnChannelClickListener
    {
        void onChannelClick(ExploreItem exItem, int position);
    }

    /**
     * For example, setChannel(-1, null) shows the whole feed, setChannel(0, null) shows the first
     * entry's children, and any non-empty id shows that category's list.
     */
    public void setChannel(int channelIndex, String categoryId)
    {
        this.channelIndex = channelIndex;
        if(categoryId!=null)
            this.categoryId = categoryId;
        else
            this.categoryId = "";
    }
    public void loadExplore() throws Exception {
        // The category path always fetches and never reads the feed cache; the return below keeps
        // it out of the cached-feed logic.
        if(!categoryId.isEmpty())
        {
            showLoading();
            new CategoryItemsTask(getContext(), new CategoryItemsTask.ResultListener() {
                @Override
                public void onEmpty() {
                    loading = false;
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                    hideLoading();
                    if(items.isEmpty())
                        showRetry();
                }

                @Override
                public void onSuccess(String json) {
                    loading = false;
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                    hideLoading();
                    if(json!=null && json.length()>0)
                    {
                        try{
                            loadItems();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            showRetry();
                        }
                    }
                    else
                        showRetry();
                }
            }, categoryId).execute("");
            return;
        }

        // Rendering the cache before any fetch shows content immediately.
        exploreJson = (String) Prefs.getValue("Explore", "");
        if(!exploreJson.isEmpty())
        {
            loadItems();
        }
        if(loading)
            return;
        // Only an empty cache starts an ExploreTask here; a cached feed is shown without fetching.
        if(exploreJson.isEmpty())
        {
            loading = true;
            // Same GETNEW-style state as loadData: the full-screen loader is on and
            // pull-to-refresh stays off until the callback runs.
            showLoading();
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(false);
            new ExploreTask(getContext(), new ExploreTask.ExploreTaskListener() {
                @Override
                public void onEmpty() {
                    loading = false;
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                    hideLoading();
                    if(items.isEmpty())
                        showRetry();
                }

                @Override
                public void onSuccess(String json) {
                    loading = false;
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                    hideLoading();
                    if(json!=null && json.length()>0)
                    {
                        try{
                            loadItems();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            showRetry();
                        }
                    }
                    else
                        showRetry();
                }
            }, "").execute("");
        }
    }

    public ExploreData parseExploreDetail(Context context) throws Exception {
        ExploreData exData = null;
        // Returns null when nothing is stored, and an ExploreData with no items when the stored
        // string decodes to nothing.
        exploreJson = (String) Prefs.getValue("ExploreDetail", "");
        if(exploreJson.isEmpty())
            return null;
        else
            exData = new ExploreData();
        String jsonStr = UrlSafeCodec.decodeUrlSafe(exploreJson);
        if(jsonStr==null || jsonStr.length()<=0)
            return exData;
        JSONObject jsonObjRoot = new JSONObject(jsonStr);
        // getJSONObject throws when "data_apps" is missing; the exception reaches the callers of
        // loadItems, which show retry.
        JSONObject jsonObjData = jsonObjRoot.getJSONObject("data_apps");
        if(jsonObjData!=null)
        {
            exData.setSubThumb(jsonObjData.optString("sub_thumb"));
            // The detail path also saves sub_thumb to Prefs under "sub_thumb"; parseExplore does
            // not.
            Prefs.putValue("sub_thumb", exData.getSubThumb());

            JSONArray jsonarray = jsonObjData.optJSONArray("list");
            ArrayList<ExploreItem> myItems = new ArrayList<>();
            // A missing or empty "list" leaves an empty item list, which loadItems shows as the
            // empty message.
            if(jsonarray!=null && jsonarray.length()>0)
            {
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    if(jsonobject==null)
                        continue;
                    ExploreItem item = new ExploreItem();
                    // optString and optInt give "" and 0 for missing keys, so an entry with no
                    // thumb is bound with the placeholder image.
                    item.setTitle(jsonobject.optString("title"));
                    item.setType(jsonobject.optString("type"));
                    item.setThumb(jsonobject.optString("thumb"));
                    item.setCatId(jsonobject.optString("cat_id"));
                    item.setItemId(jsonobject.optString("item_id"));
                    item.setLoveCount(jsonobject.optInt("love_count"));
                    item.setAddCount(jsonobject.optInt("add_count"));
                    item.setUrl(jsonobject.optString("url"));
                    myItems.add(item);
                }
            }
            exData.setItems(myItems);
        }
        return exData;
    }

    /**
     * Parses the feed stored in Prefs, so a refresh shows what it fetched, never a detail list
     * that parseExploreDetail left in exploreJson.
     */
    public ExploreData parseExplore(Context context) throws Exception {
        exploreJson = (String) Prefs.getValue("Explore", "");

        ExploreData exData = new ExploreData();
        // Empty storage returns null, while a decode that yields nothing returns an ExploreData
        // whose items stay null.
        if(exploreJson.isEmpty())
            return null;
        String jsonStr = UrlSafeCodec.decodeUrlSafe(exploreJson);
        if(jsonStr==null || jsonStr.length()<=0)
            return exData;
        JSONObject jsonObjRoot = new JSONObject(jsonStr);
        JSONObject jsonObjData = jsonObjRoot.getJSONObject("data_apps");
        if(jsonObjData!=null)
        {
            exData.setSubThumb(jsonObjData.optString("sub_thumb"));
            JSONArray jsonarray = jsonObjData.optJSONArray("list");
            ArrayList<ExploreItem> myItems = new ArrayList<>();
            if(jsonarray!=null && jsonarray.length()>0)
            {
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    if(jsonobject==null)
                        continue;
                    // Top-level entries keep only title, type, thumb and cat_id; item_id and url
                    // are read only on the detail path.
                    ExploreItem item = new ExploreItem();
                    item.setTitle(jsonobject.optString("title"));
                    item.setType(jsonobject.optString("type"));
                    item.setThumb(jsonobject.optString("thumb"));
                    item.setCatId(jsonobject.optString("cat_id"));
                    // nested "lists" become the channel's child items
                    JSONArray childArray = jsonobject.optJSONArray("lists");
                    // children stays null when "lists" is missing or empty, which loadItems shows
                    // as the empty message for that channel.
                    if(childArray!=null && childArray.length()>0)
                    {
                        ArrayList<ExploreItem> children = new ArrayList<>();
                        for (int j = 0; j < childArray.length(); j++) {
                            JSONObject childJson = childArray.getJSONObject(j);
                            if(childJson==null)
                                continue;
                            ExploreItem child = new ExploreItem();
                            child.setTitle(childJson.optString("title"));
                            child.setType(childJson.optString("type"));
                            child.setThumb(childJson.optString("thumb"));
                            child.setCatId(childJson.optString("cat_id"));
                            children.add(child);
                        }
                        item.setChildren(children);
                    }
                    myItems.add(item);
                }
            }
            exData.setItems(myItems);
        }
        return exData;
    }

    /**
     * The listener receives the clicked entry and its position in the list currently shown.
     */
    public void setOnChannelClickListener(OnChannelClickListener listener)
    {
        channelClickListener = listener;
    }
}
