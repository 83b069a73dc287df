/*
 * Shows games full screen. onCreate logs a start event, and setupGameList then wires the back
 * button and places a GameListFragment in the game_content container. Tapping a game first calls
 * app.showAds, and its callback starts GamePlayActivity with the item's URL, title, rotation and
 * icon as extras. The back key, the toolbar home item and the back button all go through
 * app.showAds too, and the activity finishes in that callback.
 */
package com.evnevio.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import org.telegram.messenger.R;

import app.analytics.AnalyticsLogger;
import app.core.ads.AdsCloseListener;
import ixbezo.cucumbering.ui.screen.AdActivity2;
import ixbezo.cucumbering.ui.screen.GamePlayActivity;
import ixbezo.cucumbering.ui.widget.game.GameListFragment;
import ixbezo.cucumbering.ui.widget.game.model.GameItem;

public class AllGameActivity extends AdActivity2 implements View.OnClickListener {

    ImageButton backButton;
    private GameListFragment gameFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_all_game);
        AnalyticsLogger.logEvent("AllGameActivity_Start");
        backButton = findViewById(R.id.imageButtonBack);
        setupGameList();
    }

    /**
     * Builds the fragment with a placeholder drawable and a custom row layout, and installs the
     * click listener before the fragment is added. replace swaps out any fragment already in
     * game_content rather than stacking on top of it.
     */
    private void setupGameList()
    {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        GameListFragment.Builder builder = new GameListFragment.Builder();
        builder.setPlaceholder(R.drawable.ic_placeholding);
        builder.setItemLayout(R.layout.item_game_item_custom);
        gameFragment = builder.build();
        gameFragment.setOnGameClickListener(new GameListFragment.OnGameClickListener() {
            @Override
            public void onGameClick(GameItem item) {

                // The game opens whatever value shown has, so it starts whether or not an ad was
                // actually displayed.
                app.showAds(shown -> {onAdsDone(item,shown);});

            }
            private void onAdsDone(GameItem item,boolean shown)
            {
                openGame(item);
            }
        });
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.game_content, gameFragment);
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        trans.commit();
    }

    /**
     * The receiving screen gets its values under the keys url_home, title, rotate and icon, and
     * any code reading them must use these exact keys.
     */
    private void openGame(GameItem item)
    {
        Intent intent = new Intent(AllGameActivity.this, GamePlayActivity.class);
        intent.putExtra("url_home", item.getUrl());
        intent.putExtra("title", item.getTitle());
        intent.putExtra("rotate", item.getRotate());
        intent.putExtra("icon", item.getIcon());
        startActivity(intent);
    }

    /**
     * Reacts only to the view with id imageButtonBack and sends it down the same ad-then-finish
     * path as the back key.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageButtonBack)
        {
            onBackPressed();
        }
    }

    /**
     * Does not call super, so the activity closes only when the showAds callback runs finish(),
     * whether or not an ad was shown.
     */
    @Override
    public void onBackPressed() {
        app.showAds(new AdsCloseListener()
        {
            @Override
            public void onAdClosed(boolean shown)
            {
                finish();
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {/* empty */}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item also goes through onBackPressed, and the result from super is still
        // returned as the handled flag.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
