/*
 * Tests the app's own interstitial, HostActivity, and its card slider. openOwnInterstitial turns
 * on the own-ads config, calls showTop with a callback that appends close results to closes, and
 * builds HostActivity from the intent the app started. The tests cover a run of six cards out of a
 * stored campaign, opening a card, closing, an empty campaign, an image arriving after the screen
 * is destroyed, and how the cards scale and rise with scroll offset. setUp resets the own-ads
 * state before each test.
 */
package ixbezo.cucumbering.ui.screen.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.telegram.messenger.Prefs;
import org.telegram.messenger.R;

import java.util.ArrayList;
import java.util.List;

import app.core.SmartApplication;
import app.storage.DataCenter;
import ixbezo.cucumbering.data.network.model.sub.among.AppAmong;
import ixbezo.cucumbering.ui.screen.owner.HostActivity;
import ixbezo.cucumbering.ui.widget.cards.CardPageListener;
import ixbezo.cucumbering.ui.widget.cards.CardPagerAdapter;
import ixbezo.cucumbering.ui.widget.medium.OwnAds;
import start.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class SliderTest {
    private SmartApplication app;
    /**
     * Each close that showTop's callback reports is appended here; the tests expect exactly one
     * true per opened interstitial.
     */
    private final List<Boolean> closes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = (SmartApplication) RuntimeEnvironment.getApplication();
        OwnAds.reset(app);
    }

    /** The own interstitial as the app opens it, with its slider settled. */
    private HostActivity openOwnInterstitial() throws Exception {
        AppAmong among = new AppAmong();
        among.setEnable(1);
        among.setOwner(1);
        DataCenter.obtain(app).setAppAmongConfig(among);
        // showTop must report that ads are showing and leave a started activity behind; both are
        // checked before the host is built.
        app.showTop(closes::add);
        assertTrue(app.isShowingAds());
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Building from the started intent keeps the extras the app put on it.
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
        ApiStub.settle(5);
        return controller.get();
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void ownInterstitialShowsARunOfSixCardsOpensOneAndReportsItsClose() throws Exception {
        // Eight campaign entries, titled "Dude 0" to "Dude 7".
        OwnAds.storeCampaign(app, 8);
        HostActivity host = openOwnInterstitial();
        ViewPager pager = host.findViewById(R.id.viewPager);
        assertEquals(6, pager.getAdapter().getCount());
        // substring(5) drops "Dude ", leaving the number. With eight entries, a run of six can
        // only start at 0, 1 or 2 (2 + 5 = 7), hence first <= 2.
        int first = Integer.parseInt(title(pager.getChildAt(0)).substring(5));
        assertTrue(first <= 2);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The six pages are consecutive entries, for example Dude 1 to Dude 6 when first is 1.
            assertEquals("Dude " + (first + i), title(pager.getChildAt(i)));
        }

        pager.getChildAt(0).findViewById(R.id.actionButton).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The link carries the card's number, then s=1 and t=owner; the loading view is shown
        // after the tap.
        assertEquals("http://promo.test/" + first + "?s=1&t=owner", opened.getDataString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.loadingView).getVisibility());

        // Closing through the back button finishes the host, reports a single true, and clears the
        // app's ads-showing state.
        host.findViewById(R.id.backButton).performClick();
        assertTrue(host.isFinishing());
        assertEquals(List.of(true), closes);
        assertFalse(app.isShowingAds());
    }

    @Test
    public void backgroundArrivingAfterTheScreenClosedIsDropped() throws Exception {
        // One entry whose image lives on the configured server; the nanoTime query makes the URL
        // unique to this run.
        DataCenter.obtain(app).setAppsForApp("{\"dudes\":[{\"title\":\"Dude 0\",\"imageUrl\":\""
                + Prefs.getValue("server_address", "") + "/img/banner.png?" + System.nanoTime() + "\"}]}");
        Intent intent = new Intent(app, HostActivity.class).putExtra("SOURCE", 1);
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class, intent).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        // Polls at most 100 times, sleeping 10 ms and draining the main looper each time, until
        // the adapter has been set.
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The activity goes through pause, stop and destroy before the image request is allowed to
        // finish.
        controller.pause().stop().destroy();
        ApiStub.settle(20); // the image arrives now
        // The test passes when the late image lands without error and the activity stays
        // destroyed.
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void emptyCampaignClosesTheScreen() throws Exception {
        // With zero entries, the host finishes at once and still reports one close of true.
        OwnAds.storeCampaign(app, 0);
        HostActivity host = openOwnInterstitial();
        assertTrue(host.isFinishing());
        assertEquals(List.of(true), closes);
    }

    @Test
    public void scrollScalesAndRaisesTheCardsByOffsetAndDirection() throws Exception {
        OwnAds.storeCampaign(app, 3);
        HostActivity host = openOwnInterstitial();
        ViewPager pager = host.findViewById(R.id.viewPager);
        CardPagerAdapter adapter = (CardPagerAdapter) pager.getAdapter();
        // Built directly on the pager and adapter so that onPageScrolled can be driven by hand;
        // setExpanded(true) turns on scaling.
        CardPageListener listener = new CardPageListener(pager, adapter);
        listener.setExpanded(true);
        float base = adapter.getBaseElevation();
        CardView first = adapter.getCardView(0), second = adapter.getCardView(1);

        // At offset 0.25, the first card scales to 1 + 0.1 × 0.75 = 1.075 and rises by base × 7 ×
        // 0.75, while the second scales to 1 + 0.1 × 0.25 = 1.025 and rises by base × 7 × 0.25.
        listener.onPageScrolled(0, 0.25f, 0);
        assertEquals(1.075f, first.getScaleX(), 1e-4);
        assertEquals(base + base * 7 * 0.75f, first.getCardElevation(), 1e-3);
        assertEquals(1.025f, second.getScaleY(), 1e-4);
        assertEquals(base + base * 7 * 0.25f, second.getCardElevation(), 1e-3);

        listener.onPageScrolled(0, 0.2f, 0); // scrolling back: the roles swap
        // At 0.2 the second card scales to 1 + 0.1 × 0.2 = 1.02 and rises by base × 7 × 0.2, while
        // the first rises by base × 7 × 0.8.
        assertEquals(1.02f, second.getScaleX(), 1e-4);
        assertEquals(base + base * 7 * 0.2f, second.getCardElevation(), 1e-3);
        assertEquals(base + base * 7 * 0.8f, first.getCardElevation(), 1e-3);
    }
}
