/*
 * Tests the native ad path. It checks that the download dialog's slot fills from the own campaign
 * once the app loads its pools, that the pool alternates MoPub and Google ads and falls back to
 * own ads, which listener events the pool managers pass on, and that the loaders stop reporting
 * after three failures. recorder turns each event into "loaded X" or "failed X" in events. setUp
 * resets own-ads state and stores a one-entry campaign, and tearDown clears the static test
 * delivery hooks of both ad libraries so no test ad reaches a later test.
 */
package ixbezo.cucumbering.ui.widget.medium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evnevio.allsocical.DownloadingVideoDialog;
import com.google.android.gms.ads.AdLoader;
import com.mopub.common.MoPub;
import com.mopub.nativeads.MoPubNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.R;

import java.util.ArrayList;
import java.util.List;

import app.core.SmartApplication;
import app.storage.DataCenter;
import ixbezo.cucumbering.data.model.AdType;
import ixbezo.cucumbering.data.model.DudeModel;
import ixbezo.cucumbering.data.network.model.sub.AppInFor;
import ixbezo.cucumbering.data.network.model.sub.Gg;
import ixbezo.cucumbering.data.network.model.sub.Mopub;
import ixbezo.cucumbering.ui.widget.medium.ads.AdPoolManager;
import ixbezo.cucumbering.ui.widget.medium.ads.AdsListener;
import ixbezo.cucumbering.ui.widget.medium.ads.GoogleNativeAdLoader;
import ixbezo.cucumbering.ui.widget.medium.ads.NativeAdManager;
import ixbezo.cucumbering.ui.widget.medium.ads.OwnerAdLoader;
import start.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
    private SmartApplication app;
    private final List<String> events = new ArrayList<>();
    /**
     * The strings use AdType's enum name, for example "failed TYPE_GG", which the assertions
     * compare against.
     */
    private final AdsListener recorder = new AdsListener() {
        @Override
        public void onAdLoaded(AdType adType) {
            events.add("loaded " + adType);
        }

        @Override
        public void onAdFailed(AdType adType) {
            events.add("failed " + adType);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = (SmartApplication) RuntimeEnvironment.getApplication();
        OwnAds.reset(app);
        // One entry whose title, body and call to action are "Dude 0", "About 0" and "Get 0".
        OwnAds.storeCampaign(app, 1);
    }

    @After
    public void tearDown() {
        AdLoader.testAdToDeliver = null;
        MoPubNative.testAdToDeliver = null;
    }

    @Test
    public void downloadDialogSlotShowsOwnAdOnceTheAppLoadsItsPools() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadingVideoDialog dialog = new DownloadingVideoDialog(activity, "clip.mp4", null, null);
        NativeAdsLayout slot = dialog.findViewById(R.id.myNativeAdsLayout);
        // The slot stays hidden until an ad is bound, so it starts GONE.
        assertEquals(View.GONE, slot.getVisibility());

        ApiStub.settle(30); // the app starts its ad networks, then loads the pools

        assertEquals(View.VISIBLE, slot.getVisibility());
        assertEquals("Dude 0", ((TextView) slot.findViewById(R.id.adTitle)).getText().toString());
        assertEquals("About 0", ((TextView) slot.findViewById(R.id.adBody)).getText().toString());
        TextView action = slot.findViewById(R.id.adCallToAction);
        assertEquals("Get 0", action.getText().toString());
        action.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The call to action opens the entry's link with the same s=1 and t=owner query the slider
        // uses.
        assertEquals("http://promo.test/0?s=1&t=owner", opened.getDataString());
    }

    @Test
    public void poolsAlternateNetworksAndFallBackToOwnAds() throws Exception {
        MoPub.initializeSdk(app, null, null);
        ApiStub.settle(15); // the app's own start of its ad networks is over
        DataCenter dc = DataCenter.obtain(app);
        Mopub mopub = new Mopub();
        mopub.setNativeEnable(true);
        mopub.setNativeAds("mopub-native");
        // Native ads are enabled for MoPub with a unit id, Google is enabled with its own unit id,
        // and app info is marked live.
        dc.setMopubConfig(mopub);
        Gg gg = new Gg();
        gg.setEnable(1);
        gg.setNativeAds("gg-native");
        dc.setGgConfig(gg);
        AppInFor info = new AppInFor();
        info.setLive(1);
        dc.setAppInfoConfig(info);
        com.mopub.nativeads.NativeAd moPubAd = new com.mopub.nativeads.NativeAd();
        // An empty anonymous subclass gives an instance that the assertions compare by identity.
        com.google.android.gms.ads.nativead.NativeAd googleAd = new com.google.android.gms.ads.nativead.NativeAd() {
        };
        MoPubNative.testAdToDeliver = moPubAd;
        AdLoader.testAdToDeliver = googleAd; // three per request

        AdPoolManager pool = app.getNativePoolManager();
        pool.loadAds();
        ApiStub.settle(10);
        // The hooks are cleared after one load, so the pool holds one MoPub ad and three Google
        // ads and nothing refills it.
        MoPubNative.testAdToDeliver = null;
        AdLoader.testAdToDeliver = null;

        // The expected order is MoPub, then Google, then Google again on MoPub's turn because that
        // queue is empty, then the last Google ad, and finally the own campaign entry once both
        // queues are empty.
        assertSame(moPubAd, pool.getAd());
        assertSame(googleAd, pool.getAd());
        assertSame(googleAd, pool.getAd()); // MoPub's turn, its queue is empty
        assertSame(googleAd, pool.getAd());
        assertEquals("Dude 0", ((DudeModel) pool.getAd()).getTitle());
    }

    @Test
    public void managersForwardNothingBeforeAGoogleEventOrExhaustion() throws Exception {
        AdPoolManager pool = app.getNativePoolManager();
        pool.setListener(recorder);
        // A MoPub load and an own-ad failure arriving first are not passed on.
        pool.onAdLoaded(AdType.TYPE_MOPUB);
        pool.onAdFailed(AdType.TYPE_OWNER);
        assertTrue(events.isEmpty());
        // After a Google failure, that failure and the next MoPub event both reach the listener,
        // and the MoPub load is recorded as "failed TYPE_MOPUB".
        pool.onAdFailed(AdType.TYPE_GG);
        pool.onAdLoaded(AdType.TYPE_MOPUB);
        assertEquals(List.of("failed TYPE_GG", "failed TYPE_MOPUB"), events);

        events.clear();
        NativeAdManager banners = app.getNativeBannerPoolManager();
        banners.setListener(recorder);
        // Before initAds, an own-ad failure on the banner manager is not passed on.
        banners.onAdFailed(AdType.TYPE_OWNER);
        assertTrue(events.isEmpty());
        banners.initAds(); // no Google config: exhausted
        // Once the manager is exhausted, the own-ad failure reaches the listener as "loaded
        // TYPE_OWNER".
        banners.onAdFailed(AdType.TYPE_OWNER);
        assertEquals(List.of("loaded TYPE_OWNER"), events);
    }

    @Test
    public void loadersStopAfterThreeFailures() throws Exception {
        Gg gg = new Gg();
        // This Google config sets only the native unit id, not the enable flag.
        gg.setNativeAds("gg-native");
        DataCenter.obtain(app).setGgConfig(gg);
        GoogleNativeAdLoader google = GoogleNativeAdLoader.Factory.getOrCreate(app, recorder);
        // Five takeAd calls each return null, settling one step each time, yet only three failures
        // are recorded.
        for (int i = 0; i < 5; i++) {
            assertNull(google.takeAd());
            ApiStub.settle(1);
        }
        assertEquals(List.of("failed TYPE_GG", "failed TYPE_GG", "failed TYPE_GG"), events);

        events.clear();
        // With init not done, five nextAd calls return null and only three "loaded TYPE_OWNER"
        // events are recorded.
        DataCenter.obtain(app).setInitDone(false);
        OwnerAdLoader owner = new OwnerAdLoader(app, recorder);
        for (int i = 0; i < 5; i++) assertNull(owner.nextAd());
        assertEquals(List.of("loaded TYPE_OWNER", "loaded TYPE_OWNER", "loaded TYPE_OWNER"), events);

        // a campaign without its list counts as a failed load
        events.clear();
        DataCenter.obtain(app).setInitDone(true);
        // "{}" has no "dudes" list; after settling, the single recorded event is "loaded
        // TYPE_OWNER".
        DataCenter.obtain(app).setAppsForApp("{}");
        assertNull(new OwnerAdLoader(app, recorder).nextAd());
        ApiStub.settle(2);
        assertEquals(List.of("loaded TYPE_OWNER"), events);
    }
}
