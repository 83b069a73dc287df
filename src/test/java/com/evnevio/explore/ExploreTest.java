/*
 * Robolectric tests of the explore screen, backed by a stubbed API. The top level shows a grid of
 * channels plus campaign entries, a channel shows a list of its categories, and a category shows a
 * list of its items. ApiStub answers requests by their type and records them; AsyncTasks run
 * inline, and ApiStub.settle is called after each screen is built or refreshed so that answers are
 * applied before any assertion. The extra listid -1 picks the top feed, while with listid 0 an
 * empty cat_id shows a channel and a set one fetches that category's items. A feed stored under
 * "Explore" is shown without a fetch, and campaign entries come from the DataCenter store, which
 * tearDown resets.
 */
package com.evnevio.explore;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.evnevio.policy.PolicyActivity;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.telegram.messenger.Prefs;
import org.telegram.messenger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.storage.DataCenter;
import ixbezo.cucumbering.data.model.AppModel;
import ixbezo.cucumbering.data.model.DudeModel;
import start.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    /**
     * A top-level feed with two channels: News holds the categories World (7) and Sport (8), and
     * Music holds none.
     */
    static final String FEED = "{\"data_apps\":{\"sub_thumb\":\"\",\"list\":["
            + "{\"title\":\"News\",\"type\":\"channel\",\"lists\":[{\"title\":\"World\",\"type\":\"cat\",\"cat_id\":\"7\"},"
            + "{\"title\":\"Sport\",\"type\":\"cat\",\"cat_id\":\"8\"}]},{\"title\":\"Music\",\"type\":\"channel\"}]}}";
    /**
     * A single category item with id 41 and the link that the detail screen should open.
     */
    static final String DETAIL = "{\"data_apps\":{\"sub_thumb\":\"\",\"list\":[{\"title\":\"Daily World\","
            + "\"type\":\"Channel\",\"item_id\":\"41\",\"url\":\"tg://resolve?domain=dailyworld\"}]}}";

    private final Context app = RuntimeEnvironment.getApplication();
    private ApiStub api;

    @Before
    public void setUp() throws Exception {
        api = new ApiStub();
        // Runs every paused AsyncTask on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // tasks run inline
    }

    @After
    public void tearDown() {
        api.stop();
        // Clears the campaign entries so they do not carry over into the next test.
        DataCenter.obtain(app).setAppsForApp("");
    }

    /** The tasks' requests (the start's own requests carry no `datas`). */
    private List<JSONObject> sent() {
        return api.requests.stream().filter(r -> r.has("datas")).collect(Collectors.toList());
    }

    private ExploreActivity open(Intent intent) throws Exception {
        // Builds the activity, then lets the stub deliver its answers.
        ExploreActivity activity = Robolectric.buildActivity(ExploreActivity.class, intent).setup().get();
        ApiStub.settle();
        return activity;
    }

    private Intent explore(int listid, String catId) {
        return new Intent(app, ExploreActivity.class).putExtra("listid", listid).putExtra("cat_id", catId);
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        // Walks the view tree depth first and collects the text of each visible TextView.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }

    private static RecyclerView list(ExploreActivity activity, int layoutId) {
        // Each layout holds its own recycleview, so the search starts inside the given layout.
        return activity.findViewById(layoutId).findViewById(R.id.recycleview);
    }

    /**
     * Returns the first child row whose visible texts include the title, or fails the test.
     */
    private static View row(RecyclerView recycler, String title) {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            List<String> out = new ArrayList<>();
            texts(recycler.getChildAt(i), out);
            if (out.contains(title)) return recycler.getChildAt(i);
        }
        throw new AssertionError(title + " not shown");
    }

    private Intent nextStarted() {
        // Each call consumes one recorded start from the application shadow and returns null when
        // none is left.
        return shadowOf((android.app.Application) app).getNextStartedActivity();
    }

    private void campaign(int entries) {
        List<DudeModel> dudes = new ArrayList<>();
        // Stores `entries` campaign entries titled "Ad 1" onwards as JSON; each URL carries the
        // {SOURCE} and {ADS_TYPE} placeholders.
        for (int i = 1; i <= entries; i++) {
            DudeModel dude = new DudeModel();
            dude.setId("d" + i);
            dude.setTitle("Ad " + i);
            dude.setUrl(i == 2 ? null : "http://127.0.0.1:1/app" + i + "?s={SOURCE}&t={ADS_TYPE}"); // the second has no link
            dudes.add(dude);
        }
        AppModel model = new AppModel();
        model.setDudes(dudes);
        DataCenter.obtain(app).setAppsForApp(new Gson().toJson(model));
    }

    @Test
    public void feedFetchedIntoGridWithCampaignEntriesAndTapsRouted() throws Exception {
        campaign(5);
        api.answers.put("get_list_explore", FEED);
        ExploreActivity activity = open(explore(-1, null));

        // The first task request asks for the explore list, and the fetched feed is also saved
        // under "Explore".
        assertEquals("get_list_explore", sent().get(0).getString("type"));
        assertFalse(((String) Prefs.getValue("Explore", "")).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.exploreLayout).getVisibility());
        RecyclerView grid = list(activity, R.id.exploreLayoutGrid);
        // header, 2 channels, the first 4 campaign entries
        assertEquals(7, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount()); // 320dp / 100dp

        // Tapping Ad 1 opens its URL with the placeholders filled in: {SOURCE} becomes 1 and
        // {ADS_TYPE} becomes owner.
        row(grid, "Ad 1").performClick();
        Intent ad = nextStarted();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("http://127.0.0.1:1/app1?s=1&t=owner", ad.getDataString());
        row(grid, "Ad 2").performClick();
        // Ad 2 has no URL, so tapping it starts nothing.
        assertNull(nextStarted());

        row(grid, "News").performClick();
        Intent nested = nextStarted();
        assertEquals(ExploreActivity.class.getName(), nested.getComponent().getClassName());
        // Tapping a channel opens another explore screen with listid 0.
        assertEquals(0, nested.getIntExtra("listid", -1));
    }

    @Test
    @Config(qualifiers = "w90dp-h400dp")
    public void narrowScreenFallsBackToTwoColumns() throws Exception {
        // The feed is stored in advance, so the screen reads it instead of fetching.
        ApiStub.store("Explore", FEED);
        ExploreActivity activity = open(explore(-1, null));
        RecyclerView grid = list(activity, R.id.exploreLayoutGrid);
        // At 90 dp the grid falls back to 2 columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertTrue(sent().isEmpty()); // the cached feed is shown without a fetch
    }

    @Test
    public void refreshShowsTheFreshFeedInGridAndList() throws Exception {
        ApiStub.store("Explore", FEED);
        ExploreActivity feed = open(explore(-1, null));
        // The next answer renames Music to Movies, so finding Movies proves that the refresh
        // replaced the cached rows.
        api.answers.put("get_list_explore", FEED.replace("Music", "Movies"));
        ((ExploreGridLayout) feed.findViewById(R.id.exploreLayoutGrid)).loadData(BaseExploreLayout.LoadMode.REFRESH);
        ApiStub.settle();
        row(list(feed, R.id.exploreLayoutGrid), "Movies");

        // listid 0 with an empty cat_id lists News's categories in the list layout.
        ExploreActivity channel = open(explore(0, ""));
        row(list(channel, R.id.exploreLayout), "Sport");
        api.answers.put("get_list_explore", FEED.replace("Sport", "Tennis"));
        ((ExploreLayout) channel.findViewById(R.id.exploreLayout)).loadData(BaseExploreLayout.LoadMode.REFRESH);
        ApiStub.settle();
        row(list(channel, R.id.exploreLayout), "Tennis");
    }

    @Test
    public void channelChildrenThenCategoryItemsThenDetailWithPushCount() throws Exception {
        ApiStub.store("Explore", FEED);
        ExploreActivity channel = open(explore(0, ""));
        // At channel level the grid layout is hidden and the list layout is used instead.
        assertEquals(View.GONE, channel.findViewById(R.id.exploreLayoutGrid).getVisibility());
        RecyclerView children = list(channel, R.id.exploreLayout);
        row(children, "Sport");
        row(children, "World").performClick();
        Intent category = nextStarted();
        assertEquals("7", category.getStringExtra("cat_id"));

        api.answers.put("list_items_for_cat", DETAIL);
        ExploreActivity items = open(category);
        // The item request carries the category id from the tapped World row.
        assertEquals("7", sent().get(0).getString("cat_id"));
        row(list(items, R.id.exploreLayout), "Daily World").performClick();
        // Settling lets the stub answer the push_count request that the tap sent.
        ApiStub.settle();
        Intent detail = nextStarted();
        assertEquals(ChannelPolicyActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("tg://resolve?domain=dailyworld", detail.getStringExtra("url"));
        assertEquals("Daily World", detail.getStringExtra("title"));
        // Index 1 is the second task request, after the item fetch.
        assertEquals("push_count", sent().get(1).getString("type"));
        assertEquals("41", sent().get(1).getString("item_id"));
    }

    @Test
    public void emptyAnswerGivesRetryAndRetryFetchesAgain() throws Exception {
        // No answer is set for the category request, so loading ends on the retry button.
        ExploreActivity activity = open(explore(0, "9"));
        View loading = activity.findViewById(R.id.exploreLayout).findViewById(R.id.myLoadingWidget);
        View retry = loading.findViewById(R.id.loadingRetry);
        assertEquals(View.VISIBLE, retry.getVisibility());

        api.answers.put("list_items_for_cat", "{\"data_apps\":{\"list\":[]}}");
        retry.performClick();
        ApiStub.settle();
        List<String> shown = new ArrayList<>();
        texts(loading, shown);
        assertTrue(shown.contains(app.getString(R.string.empty_list)));
        // The first failed fetch and the retry make two task requests.
        assertEquals(2, sent().size());
    }

    @Test
    public void channelDetailShowsItemAndOpensLinkInOwnPackage() {
        // An empty sub_thumb value is stored before the screen reads it.
        Prefs.putValue("sub_thumb", "");
        Intent intent = new Intent(app, ChannelPolicyActivity.class).putExtra("title", "Daily World")
                .putExtra("type", "Channel").putExtra("url", "tg://resolve?domain=dailyworld").putExtra("thumb", "");
        ChannelPolicyActivity activity = Robolectric.buildActivity(ChannelPolicyActivity.class, intent).setup().get();
        // textTitle shows the item type and textVersion shows its title.
        assertEquals("Channel", ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("Daily World", ((TextView) activity.findViewById(R.id.textVersion)).getText().toString());

        activity.findViewById(R.id.btnStart).performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("tg://resolve?domain=dailyworld", open.getDataString());
        // The link is opened with the app's own package set on the intent, so the app itself
        // handles it.
        assertEquals(app.getPackageName(), open.getPackage());

        activity.findViewById(R.id.titlePolicy).performClick();
        assertEquals(PolicyActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void policyShowsBundledPageWithTitle() throws Exception {
        Intent intent = new Intent(app, PolicyActivity.class).putExtra("title", "Terms");
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        assertEquals("Terms", ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
        WebView web = activity.findViewById(R.id.webView2);
        // The page comes from a bundled asset, and the next line checks that the asset exists.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(app.getAssets().open("privacy_policy.html"));
        activity.findViewById(R.id.imageButtonBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
