/*
 * Tests the games screen, which fills a list from a stored game list or, when none is stored, from
 * the remote service. Tapping a stored entry starts GamePlayActivity with the entry's title, and
 * that screen follows the entry's rotate flag for orientation and loads its URL into a WebView.
 * setUp runs OwnAds.afterStart first, and both setUp and tearDown store an empty header, so a list
 * stored by one test cannot reach the next.
 */
package com.evnevio.game;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;

import app.core.SmartApplication;
import app.storage.DataCenter;
import ixbezo.cucumbering.ui.screen.GamePlayActivity;
import ixbezo.cucumbering.ui.widget.medium.OwnAds;
import start.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllGameTest {
    /**
     * Two entries: "Tiles" with rotate 1, which the first test expects to open in landscape, and
     * "Words" with rotate 0.
     */
    static final String GAMES = "{\"list_game\":[{\"title\":\"Tiles\",\"url\":\"http://127.0.0.1:1/tiles/\",\"rotate\":1,\"icon\":\"\"},"
            + "{\"title\":\"Words\",\"url\":\"http://127.0.0.1:1/words/\",\"rotate\":0,\"icon\":\"\"}]}";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        OwnAds.afterStart((SmartApplication) app); // the start stored the server stand-in's game list
        // An empty header is the "nothing stored" case that the second test depends on.
        DataCenter.obtain(app).setGameDataHeader("");
    }

    @After
    public void tearDown() {
        DataCenter.obtain(app).setGameDataHeader("");
    }

    /**
     * Builds and resumes the screen, lets pending work settle, then takes the RecyclerView as the
     * first child of the game_content container.
     */
    private RecyclerView games() throws Exception {
        AllGameActivity activity = Robolectric.buildActivity(AllGameActivity.class).setup().get();
        ApiStub.settle();
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.game_content)).getChildAt(0);
    }

    @Test
    public void storedGameOpensInItsOrientationAndBackCloses() throws Exception {
        DataCenter.obtain(app).setGameDataHeader(GAMES);
        // With the last ad time set to now, the next started activity is the game itself rather
        // than an interstitial.
        DataCenter.obtain(app).setLastAdsInAppTime(System.currentTimeMillis()); // an ad was just shown: none now
        RecyclerView list = games();
        assertEquals(2, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition gives null for rows that are not laid out; setup() has
        // already laid out the list.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Tiles", ((TextView) first.findViewById(R.id.gameTitle)).getText().toString());

        first.performClick();
        ApiStub.settle();
        // The shadow application records started intents; this one is reused below so the game
        // screen receives the same extras.
        Intent intent = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(GamePlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Tiles", intent.getStringExtra("title"));

        GamePlayActivity play = Robolectric.buildActivity(GamePlayActivity.class, intent).setup().get();
        // Tiles carries rotate 1 in GAMES, which maps to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
        WebView page = (WebView) ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:1/tiles/", shadowOf(page).getLastLoadedUrl());
        play.onBackPressed();
        ApiStub.settle();
        assertTrue(play.isFinishing());
    }

    @Test
    public void withNothingStoredTheRemoteServiceGivesTheList() throws Exception {
        // With the empty header from setUp, the two rows come from the remote service's answer.
        RecyclerView list = games(); // the server stand-in's game.json
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Block Puzzle", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.gameTitle)).getText().toString());
    }
}
