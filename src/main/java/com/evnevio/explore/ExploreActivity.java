/*
 * Displays one level of the explore catalogue as either a grid or a list, chosen by the listid
 * extra. onCreate reads listid, cat_id and title, shows one of the two layouts and tells it to
 * load. Taps on the grid are routed as follows. Items of type "ads" open an external link. Items
 * with a url open ChannelPolicyActivity. All other items open another ExploreActivity, so this
 * screen nests itself one level per tap. List taps follow the same routing except for the ad
 * check, and they also start a VideoLoader. Leaving goes through showAds, and the activity
 * finishes when the ad closes.
 */
package com.evnevio.explore;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evnevio.policy.PolicyActivity;
import android.util.Log;

import app.analytics.AnalyticsLogger;

import app.remote.VideoLoader;

import app.data.remote.util.AdConstants;

import app.core.ads.AdsCloseListener;

import app.storage.AppUtils;

import org.telegram.messenger.R;

import ixbezo.cucumbering.ui.screen.AdActivity2;
import ixbezo.cucumbering.ui.screen.owner.HostActivity;

public class ExploreActivity extends AdActivity2 implements View.OnClickListener {

    ImageButton backButton;
    ImageButton infoButton;
    TextView titleText;
    /**
     * Both layouts come from activity_explore. Only one is made visible, but onCreate attaches a
     * click listener to both.
     */
    ExploreLayout exploreLayout;
    ExploreGridLayout exploreGridLayout;

    private void openAdUrl(String url) {
        // An ad entry without a link has nothing to open.
        if (url == null) return;
        // String.replace swaps every occurrence. For example, "x?s={SOURCE}&t={ADS_TYPE}" becomes
        // "x?s=1&t=" followed by AdConstants.ADS_TYPE.
        url = url.replace("{SOURCE}", "1")
                .replace("{ADS_TYPE}", AdConstants.ADS_TYPE);
        // An owning HostActivity is flagged before the link opens.
        if (context instanceof HostActivity) {
            ((HostActivity) context).setOpeningExternal(true);
        }
        // The finished link is handed to AppUtils.openUrl with the inherited context.
        AppUtils.openUrl(context, url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // finish is called only from this ad-close callback, whatever isOpenNewActivity reports.
        showAds(new AdsCloseListener() {
            @Override
            public void onAdClosed(boolean isOpenNewActivity) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so every other id falls through
        // and is ignored.
        switch (v.getId()) {
            case R.id.imageButtonBack:
                onBackPressed();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_explore);
        // Records a screen view under the fixed name "ExploreActivity" on each creation.
        AnalyticsLogger.logScreen("ExploreActivity");
        this.backButton = findViewById(R.id.imageButtonBack);
        this.backButton.setOnClickListener(this);
        this.infoButton = findViewById(R.id.imageButtonInfo);
        this.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ExploreActivity.this, PolicyActivity.class));
            }
        });
        this.titleText = findViewById(R.id.textTitle);
        // getInt returns 0 when listid is absent, so such an intent takes the list branch below.
        Bundle extras = getIntent().getExtras();
        final int listid = extras.getInt("listid");
        final String catid = extras.getString("cat_id");
        String title = extras.getString("title");
        extras.getInt("type");
        if (title != null && title.length() > 0) {
            this.titleText.setText(title);
        }
        this.exploreLayout = findViewById(R.id.exploreLayout);
        this.exploreGridLayout = findViewById(R.id.exploreLayoutGrid);
        // A listid of -1 shows the grid, and any other value shows the list.
        if (listid == -1) {
            this.exploreLayout.setVisibility(View.GONE);
            this.exploreGridLayout.setVisibility(View.VISIBLE);
            this.exploreGridLayout.setCategory(listid, catid);
            // Load exceptions are printed and then swallowed, so the screen still opens.
            try {
                this.exploreGridLayout.loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.exploreLayout.setVisibility(View.VISIBLE);
            this.exploreGridLayout.setVisibility(View.GONE);
            this.exploreLayout.setChannel(listid, catid);
            try {
                this.exploreLayout.loadExplore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This listener is attached even when the grid is hidden.
        this.exploreGridLayout.setOnChannelClickListener(new ExploreGridLayout.ChannelClickListener() {
            @Override
            public void onChannelClick(ExploreItem item, int position) {
                // The "ads" check comes first, so an ad entry that also has a url still opens
                // externally instead of reaching ChannelPolicyActivity.
                if (item.getType() != null && item.getType().equals("ads")) {
                    openAdUrl(item.getUrl());
                } else if (item.getUrl() != null && item.getUrl().length() > 0) {
                    String url = item.getUrl();
                    Intent intent = new Intent(ExploreActivity.this.context, ChannelPolicyActivity.class);
                    intent.putExtra("cat_id", item.getCatId());
                    intent.putExtra("listid", position);
                    intent.putExtra("item_id", item.getItemId());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("type", item.getType());
                    intent.putExtra("url", url);
                    intent.putExtra("thumb", item.getThumb());
                    ExploreActivity.this.startActivity(intent);
                } else {
                    // The child screen chooses grid or list from this position using the -1 rule,
                    // so position 3 opens the list layout.
                    Intent intent = new Intent(ExploreActivity.this.context, ExploreActivity.class);
                    intent.putExtra("cat_id", item.getCatId());
                    intent.putExtra("listid", position);
                    intent.putExtra("item_id", item.getItemId());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("type", item.getType());
                    ExploreActivity.this.startActivity(intent);
                }
            }
        });
        this.exploreLayout.setOnChannelClickListener(new ExploreLayout.OnChannelClickListener() {
            @Override
            public void onChannelClick(final ExploreItem item, int position) {
                // The list has no "ads" check, so any item with a url, ads included, opens
                // ChannelPolicyActivity.
                if (item.getUrl() != null && item.getUrl().length() > 0) {
                    String url = item.getUrl();
                    Intent intent = new Intent(ExploreActivity.this.context, ChannelPolicyActivity.class);
                    intent.putExtra("cat_id", item.getCatId());
                    intent.putExtra("listid", position);
                    intent.putExtra("item_id", item.getItemId());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("type", item.getType());
                    intent.putExtra("url", url);
                    intent.putExtra("thumb", item.getThumb());
                    ExploreActivity.this.startActivity(intent);

                    // After the detail screen starts, a VideoLoader runs for the item's id. Both
                    // of its outcomes are only written to the log.
                    new VideoLoader(ExploreActivity.this, new VideoLoader.ResultListener() {
                        @Override
                        public void onSuccess(String output) {
                            Log.d("postID:", item.getItemId());
                            Log.d("postresult:", output);
                        }

                        @Override
                        public void onEmpty() {
                            Log.d("postresult:", "error");
                        }
                    }, item.getItemId()).execute("");

                } else {
                    // An item without a url nests a new ExploreActivity, passing its position as
                    // listid just as the grid does.
                    Intent intent = new Intent(ExploreActivity.this.context, ExploreActivity.class);
                    intent.putExtra("cat_id", item.getCatId());
                    intent.putExtra("listid", position);
                    intent.putExtra("item_id", item.getItemId());
                    intent.putExtra("title", item.getTitle());
                    intent.putExtra("type", item.getType());
                    ExploreActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is treated as back, so it also shows an ad before finishing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
