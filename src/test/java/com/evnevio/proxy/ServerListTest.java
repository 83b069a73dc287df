package com.evnevio.proxy;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;

import app.core.SmartApplication;
import app.storage.DataCenter;
import ixbezo.cucumbering.ui.widget.medium.OwnAds;
import start.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ApiStub api;

    /** count proxies; the first is 10.0.0.0 in "do", the others in "us". */
    static String proxies(int count) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // A comma precedes every entry except the first, which keeps the array valid JSON.
            list.append(i == 0 ? "" : ",").append("{\"server\":\"10.0.0.").append(i).append("\",\"port\":443,\"country_name\":\"Server ")
                    .append(i).append("\",\"country_code\":\"").append(i == 0 ? "do" : "us")
                    .append("\",\"url_connect\":\"tg://proxy?server=10.0.0.").append(i).append("\"}");
        }
        // Wrapped as data_apps.list_proxy, the shape both the fetch answer and the stored
        // "dataProxy" value use here.
        return "{\"data_apps\":{\"list_proxy\":[" + list + "]}}";
    }

    @Before
    public void setUp() throws Exception {
        OwnAds.afterStart((SmartApplication) app); // the start's fetch from the server stand-in is done
        api = new ApiStub();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // tasks run inline
    }

    @After
    public void tearDown() {
        api.stop();
        SharedConfig.proxyList.clear();
        SharedConfig.currentProxy = null;
    }

    /**
     * Builds and resumes the screen, then settles so the fetch or stored data has been applied
     * before the test inspects views.
     */
    private ServerListActivity open() throws Exception {
        ServerListActivity activity = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        ApiStub.settle();
        return activity;
    }

    /**
     * Returns the row's itemView; it throws if that position has no bound view holder.
     */
    private static View row(ServerListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.listview);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void failedFetchShowsRetryThenListWithAdRowsFlagsAndOpensProxyLink() throws Exception {
        ServerListActivity activity = open();
        View retry = activity.findViewById(R.id.loadingRetry);
        // No answer is queued for get_list_proxy yet, so the first fetch fails and the retry view
        // is shown.
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Answers are keyed by request name; the retry below receives ten proxies.
        api.answers.put("get_list_proxy", proxies(10));
        retry.performClick();
        ApiStub.settle();
        RecyclerView list = activity.findViewById(R.id.listview);
        // ads, 9 servers, ads1, 1 server
        assertEquals(12, list.getAdapter().getItemCount());
        // Positions 0 and 10 are the two ad rows (type 2), and position 11 is the last server row
        // (type 0).
        assertEquals(2, list.getAdapter().getItemViewType(0));
        assertEquals(2, list.getAdapter().getItemViewType(10));
        assertEquals(0, list.getAdapter().getItemViewType(11));
        assertNotNull(((BitmapDrawable) ((ImageView) row(activity, 1).findViewById(R.id.serverFlag)).getDrawable()).getBitmap()); // "do": flags/dom.png

        row(activity, 2).performClick();
        Intent open = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("tg://proxy?server=10.0.0.1", open.getDataString());
        assertEquals(app.getPackageName(), open.getPackage());

        // The start's config shows an interstitial at most every 30 s: with one just shown, back closes the screen.
        DataCenter.obtain(app).setLastAdsInAppTime(System.currentTimeMillis());
        activity.onBackPressed();
        ApiStub.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activeProxyRowHasNoConnectAndIgnoresTaps() throws Exception {
        ApiStub.store("dataProxy", proxies(3));
        MessagesController.getGlobalMainSettings().edit().putBoolean("proxy_enabled", true).commit();
        SharedConfig.currentProxy = new SharedConfig.ProxyInfo("10.0.0.1", 443, "");
        SharedConfig.proxyList.add(SharedConfig.currentProxy);
        ServerListActivity activity = open();

        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.tvConnect).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.tvConnect).getVisibility());
        row(activity, 2).performClick();
        assertNull(shadowOf((Application) app).getNextStartedActivity());
        // The tap starts nothing, and the stub received no request, either from the tap or from
        // opening the screen with stored data.
        assertTrue(api.requests.isEmpty());
    }

    @Test
    public void darkOrNightThemeGivesNightColours() throws Exception {
        ApiStub.store("dataProxy", proxies(1));
        // Sets the theme name in the "mainconfig" preferences before the screen is built, because
        // the colours are read at creation.
        app.getSharedPreferences("mainconfig", Context.MODE_PRIVATE).edit().putString("theme", "Night Blue").commit();
        ServerListActivity activity = open();
        int dark = app.getResources().getColor(R.color.colorBgDark);
        // The screen background and a server row must both use colorBgDark.
        assertEquals(dark, ((ColorDrawable) activity.findViewById(R.id.backgroundAll).getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) row(activity, 1).getBackground()).getColor());
    }
}
