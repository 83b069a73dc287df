/*
 * Robolectric tests for SmartApplication's startup sync with the server, its interstitial,
 * rewarded and app-open ad logic, and the update and suggestion dialogs a Screen opens. FreshApp
 * points the application at the shared ApiStub. setUp takes the application and its DataCenter and
 * empties the stub's recorded requests and canned answers. tearDown resets the static delivery
 * flags of the ad SDK test classes so no test inherits another's ads. A test seeds DataCenter with
 * config objects parsed by Gson, calls the application, then drains the main looper with idle or
 * settle until a condition holds, and reads the closed and events lists, the next started intent
 * and DataCenter's counters.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.telegram.messenger.Prefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.remote.util.DudeLoader;
import app.dialog.SuggestAppDialog;
import app.dialog.UpdateDialog;
import app.storage.DataCenter;
import ixbezo.cucumbering.data.model.AdType;
import ixbezo.cucumbering.data.network.model.sub.AppInFor;
import ixbezo.cucumbering.data.network.model.sub.Gg;
import ixbezo.cucumbering.data.network.model.sub.MyAss;
import ixbezo.cucumbering.data.network.model.sub.among.AppAmong;
import ixbezo.cucumbering.data.network.model.sub.among.RewardAmong;
import ixbezo.cucumbering.data.network.model.sub.refresh.InDura;
import ixbezo.cucumbering.ui.screen.AdActivity2;
import ixbezo.cucumbering.ui.screen.owner.HostActivity;
import ixbezo.cucumbering.util.smartads.RewardManager;
import ixbezo.cucumbering.view.R;
import start.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ads core from the app's start: the config, interstitials, rewarded, app-open ads and the dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartApplicationTest.FreshApp.class)
public class SmartApplicationTest {
    /** The test server: JSON answers by path ("/init", "/more", "/game") or "referrer"; none gives 404. */
    static ApiStub api;

    /** The host application as a new process starts it, the setting pointing at the test server. */
    public static class FreshApp extends start.StartApp.Device {
        /**
         * Creates the stub on the first call and returns its address on every call; because api is
         * static, later application instances reuse the same stub, so every test talks to one
         * server whose lists setUp clears.
         */
        @Override
        protected String serverAddress() throws Exception {
            if (api == null) api = new ApiStub();
            return api.address;
        }
    }

    /** A screen of the app that asks for the ad SDK and the version check, as WebBrowserActivity does. */
    public static class Screen extends AdActivity2 {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // initAdSdk is called only after super.onCreate, so it runs on a created activity;
            // openScreenAndFind relies on this call to bring up the update or suggestion dialog.
            super.onCreate(savedInstanceState);
            initAdSdk();
        }

        /** A failed init and a quick failed sync after it report in one turn of the main thread. */
        @Override
        protected void onInitFailure() {
            super.onInitFailure();
            super.onInitFailure();
        }
    }

    SmartApplication app;
    DataCenter data;
    /**
     * Answers given to the showAds callbacks, in order: false when a request ends with no ad
     * shown, true once a shown ad has closed, as the interstitial tests assert.
     */
    final List<Boolean> closed = new ArrayList<>();
    /**
     * Init and rewarded callbacks as text in arrival order; tests compare exact strings such as
     * "ready TYPE_GG" or "success".
     */
    final List<String> events = new ArrayList<>();
    /** Records each rewarded-ad callback in events. */
    final RewardManager.RewardCallback rewardEvents = new RewardManager.RewardCallback() {
        public void onFailure() { events.add("failure"); }
        public void onShowError() { events.add("error"); }
        public void onAdReady(AdType type) { events.add("ready " + type); }
        public void onShowStart() { events.add("start"); }
        // Joins type, amount and reward type with spaces, so a RewardItem of 5 "coins" from the
        // Google test class arrives as "TYPE_GG 5 coins", the line the rewarded tests wait for.
        public void onRewardEarned(AdType type, int amount, String rewardType) { events.add(type + " " + amount + " " + rewardType); }
    };

    @Before
    public void setUp() {
        // The cast relies on @Config having made the application a FreshApp; DataCenter.obtain
        // gives the store that every test seeds and reads back.
        app = (SmartApplication) RuntimeEnvironment.getApplication();
        data = DataCenter.obtain(app);
        // Clears what earlier tests recorded and scripted on the shared stub, so an answer left by
        // another test cannot serve this one and an unscripted path gets a 404.
        api.requests.clear();
        api.answers.clear();
    }

    @After
    public void tearDown() {
        // The SDK test classes keep these flags in static fields, which outlive a test; each is
        // set back to its no-ad state so the next test starts with nothing delivered, rewarded or
        // skipped.
        InterstitialAd.testDeliverAd = false;
        AppOpenAd.testDeliverAd = false;
        RewardedAd.testRewardToDeliver = null;
        com.unity3d.ads.UnityAds.testDeliverAd = false;
        com.unity3d.ads.UnityAds.testSkipAd = false;
    }

    void unityGame() {
        // Stores an enabled Unity config whose full placement is "game" and lets the Unity test
        // class deliver ads; the caller still picks the rewarded or interstitial path.
        data.setUnityAdsConfig((ixbezo.cucumbering.data.network.model.sub.UnityAds) json("{\"enable\":1,\"full\":\"game\"}", ixbezo.cucumbering.data.network.model.sub.UnityAds.class));
        com.unity3d.ads.UnityAds.testDeliverAd = true;
    }

    /**
     * Fifty rounds against a condition that never holds: about 500 ms of real sleep with the main
     * looper drained between, time for worker threads to post their results.
     */
    static void idle() throws InterruptedException {
        settle(50, () -> false);
    }

    /**
     * Up to 300 rounds, about three seconds of sleep in all.
     */
    static void settle(BooleanSupplier done) throws InterruptedException {
        settle(300, done);
    }

    /**
     * Each round drains the main looper, then sleeps 10 ms so background work can post; the last
     * idle runs whatever was posted during the final sleep. It never fails on timeout, so the
     * asserts that follow report it.
     */
    static void settle(int rounds, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void listen() {
        // Registers the listener that writes "success" or "failure" into events; tests call it
        // before settling so the first report is caught.
        app.setOnInitListener(new SmartApplication.OnInitListener() {
            @Override
            public void onInitSuccess() {
                events.add("success");
            }

            @Override
            public void onInitFailure() {
                events.add("failure");
            }
        });
    }

    /**
     * An enabled AppAmong holding the given gg, mopub and owner values; other networks keep their
     * defaults, and the Unity test sets its own value afterwards.
     */
    static AppAmong among(int gg, int mopub, int owner) {
        AppAmong among = new AppAmong();
        among.setEnable(1);
        among.setGg(gg);
        among.setMopub(mopub);
        among.setOwner(owner);
        return among;
    }

    /**
     * Returns Object so one helper serves every config class; callers cast to the class they
     * passed.
     */
    static Object json(String text, Class<?> type) {
        return new Gson().fromJson(text, type);
    }

    @Test
    public void configAtStartIsStoredThenCampaignAndGamesAreSynced() throws Exception {
        // The /init answer nests each config section, and the asserts below follow one value each:
        // duraModel.inDura.duration 45 comes back from getInDuraConfig().getDuration(),
        // appInFor.versioncode 7 from getAppInfoConfig().
        api.answers.put("/init", "{\"networkModel\":{\"gg\":{\"enable\":1,\"full\":\"gg-full\"},\"myAss\":{\"interstitial\":1}},"
                + "\"amongModel\":{\"appAmong\":{\"enable\":1,\"owner\":3},\"rewardAmong\":{\"gg\":2}},"
                + "\"duraModel\":{\"inDura\":{\"duration\":45}},\"appInFor\":{\"live\":1,\"versioncode\":7}}");
        api.answers.put("/more", "{\"dudes\":[{\"title\":\"Own app\",\"url\":\"http://x/{SOURCE}\"}]}");
        api.answers.put("/game", "{\"games\":[]}");
        listen();
        // Waits up to 300 rounds until the /game answer is stored as the game data header, then
        // checks that init reported success exactly once.
        settle(() -> data.getGameDataHeader().length() > 0);

        assertEquals(Collections.singletonList("success"), events);
        assertTrue(data.isInitDone());
        assertEquals("gg-full", data.getGgConfig().getFull());
        assertEquals(1, data.getMyAssConfig().getInterstitial());
        assertEquals(3, data.getAppAmongConfig().getOwner());
        assertEquals(2, data.getRewardAmongConfig().getGg());
        assertEquals(45, data.getInDuraConfig().getDuration());
        assertEquals(7, data.getAppInfoConfig().getVersioncode());
        // The /more answer is read back through DudeLoader, so the campaign list is stored where
        // DudeLoader finds it.
        assertEquals("Own app", DudeLoader.load(app).getDudes().get(0).getTitle());
        assertEquals("{\"games\":[]}", data.getGameDataHeader());
        // Requests carrying a referrer field are left out, which picks the config request itself;
        // its key must be the application's package name.
        JSONObject init = api.requests.stream().filter(r -> r.optString("path").equals("/init") && !r.has("referrer")).findFirst().get();
        assertEquals(app.getPackageName(), init.getString("key"));
    }

    @Test
    public void unreachableOrSilentServerReportsFailureAndStoresNothing() throws Exception {
        // No answers are put on the stub, so /init gets a 404 and the listener hears failure.
        listen();
        settle(() -> !events.isEmpty());
        assertEquals("failure", events.get(0));
        assertFalse(events.contains("success"));
        // a closed port: unreachable
        Prefs.putValue("server_address", "http://127.0.0.1:1");
        events.clear();
        // Port 1 on localhost normally has nothing listening, so the connection is refused; the
        // address is set through Prefs before this startInit.
        app.startInit();
        settle(() -> !events.isEmpty());
        assertEquals("failure", events.get(0));
        // A failed start stores nothing: no init flag, no AppAmong config and no list for
        // DudeLoader.
        assertFalse(data.isInitDone());
        assertNull(data.getAppAmongConfig());
        assertNull(DudeLoader.load(app));
    }

    @Test
    public void referrerIsStoredAndSentOnce() throws Exception {
        // The answer is keyed by "referrer" rather than a path; an empty object is enough for the
        // install to be marked successful, and the stored referrer stays the empty string.
        api.answers.put("referrer", "{}");
        settle(data::getInstallSuccess);
        assertTrue(data.getInstallSuccess());
        assertEquals("", data.getReferer());
        JSONObject sent = api.requests.stream().filter(r -> r.has("referrer")).findFirst().get();
        assertEquals(app.getPackageName(), sent.getString("key"));
    }

    @Test
    public void interstitialWaitsForInDuraThenOpensTheOwnAdScreen() throws Exception {
        idle();
        // Only the owner value is set, with the MyAss interstitial flag at 1.
        data.setAppAmongConfig(among(0, 0, 1));
        data.setMyAssConfig((MyAss) json("{\"interstitial\":1}", MyAss.class));
        // InDura 60 is a gap in seconds: the last ad 30 s ago is inside it, so showAds answers
        // false at once and starts nothing.
        data.setInDuraConfig((InDura) json("{\"duration\":60}", InDura.class));
        data.setLastAdsInAppTime(System.currentTimeMillis() - 30_000);
        app.showAds(closed::add);
        assertEquals(Collections.singletonList(false), closed);
        assertNull(shadowOf(app).getNextStartedActivity());

        closed.clear();
        // At 61 s the gap has passed: the own ad screen starts with SOURCE 1, the owner count
        // rises to 1, and the callback waits for that screen to close.
        data.setLastAdsInAppTime(System.currentTimeMillis() - 61_000);
        app.showAds(closed::add);
        Intent own = shadowOf(app).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), own.getComponent().getClassName());
        assertEquals(1, own.getIntExtra("SOURCE", 0));
        assertTrue(app.isShowingAds());
        assertEquals(1, data.getInterstitialCount(AdType.TYPE_OWNER));
        assertTrue(closed.isEmpty());
        // the own ad screen closes (an empty campaign goes back): the listener hears it once
        Robolectric.buildActivity(HostActivity.class, own).setup().get().finish();
        // Finishing the screen built from the started intent ends the show; after idle the
        // callback has heard true exactly once and the showing flag is cleared.
        idle();
        assertEquals(Collections.singletonList(true), closed);
        assertFalse(app.isShowingAds());
    }

    @Test
    public void mopubFirstOnAScreenWithoutReadyInterstitialStopsTheWalk() throws Exception {
        idle();
        // A live AdActivity2 is the screen the walk runs on, and it has no interstitial loaded.
        Robolectric.buildActivity(AdActivity2.class).setup();
        // A mopub value of 1,000,000 against owner 1: showAdsWithoutDelay answers false and never
        // reaches the owner screen, so the owner count stays 0.
        data.setAppAmongConfig(among(0, 1_000_000, 1));
        data.setMyAssConfig((MyAss) json("{\"interstitial\":1}", MyAss.class));
        app.showAdsWithoutDelay(closed::add);
        assertEquals(Collections.singletonList(false), closed);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, data.getInterstitialCount(AdType.TYPE_OWNER));
    }

    @Test
    public void threeFailedGoogleLoadsStartAFiveMinuteCooldown() throws Exception {
        // Advancing the paused main looper by 2 s lets delayed start work run; the test then waits
        // for the ad networks to report init done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle(() -> app.getAdsNetWorkInitDone());
        Robolectric.buildActivity(AdActivity2.class).setup();
        data.setGgConfig((Gg) json("{\"enable\":1,\"full\":\"gg-full\"}", Gg.class));
        data.setAppInfoConfig((AppInFor) json("{\"live\":1}", AppInFor.class));
        data.setAppAmongConfig(among(1, 0, 0));
        // Loads fail because the Google test class delivers nothing; the failure time is still 0
        // before each of the three loads and is set only after the third.
        for (int i = 0; i < 3; i++) {
            assertEquals(0, data.getLastFailedLoadTime(AdType.TYPE_GG));
            app.loadAds();
            idle();
        }
        assertTrue(data.getLastFailedLoadTime(AdType.TYPE_GG) > 0);

        // Even with delivery on, a load inside the cooldown is skipped, so nothing is ready and
        // the show is answered false.
        InterstitialAd.testDeliverAd = true;
        app.loadAds();
        idle();
        app.showAdsWithoutDelay(closed::add);
        assertEquals(Collections.singletonList(false), closed);

        closed.clear();
        // Moving the failure 301 s back puts it past the five-minute (300 s) cooldown: the load
        // succeeds, the ad shows and closes with true, and the gg interstitial count becomes 1.
        data.setLastFailedLoadTime(AdType.TYPE_GG, System.currentTimeMillis() - 301_000);
        app.loadAds();
        idle();
        app.showAdsWithoutDelay(closed::add);
        settle(() -> !closed.isEmpty());
        assertEquals(Collections.singletonList(true), closed);
        assertEquals(1, data.getInterstitialCount(AdType.TYPE_GG));
    }

    @Test
    public void rewardedFollowsTheQuotaAndCountsRestartAtFifty() throws Exception {
        // A gg reward unit with a gg quota of 2; the Google test class grants 5 "coins" when the
        // ad is shown.
        data.setGgConfig((Gg) json("{\"enable\":1,\"reward\":\"gg-reward\"}", Gg.class));
        data.setRewardAmongConfig((RewardAmong) json("{\"gg\":2}", RewardAmong.class));
        RewardedAd.testRewardToDeliver = new RewardItem(5, "coins");
        // initReward needs a live activity; the listener set next hears the finished load as
        // "ready TYPE_GG".
        app.initReward(Robolectric.buildActivity(AdActivity2.class).setup().get());
        app.setRewardedListener(rewardEvents);
        settle(app::rewardHasLoaded);
        assertTrue(events.contains("ready TYPE_GG"));
        app.showReward();
        settle(() -> events.contains("TYPE_GG 5 coins"));
        assertTrue(events.contains("TYPE_GG 5 coins"));
        assertEquals(1, data.getRewardedCount(AdType.TYPE_GG));

        settle(app::rewardHasLoaded);
        // With the count at the quota of 2, rewardHasLoaded reports false even though an ad was
        // reloaded.
        data.setRewardedCount(AdType.TYPE_GG, 2);
        assertFalse("quota used up", app.rewardHasLoaded());
        // With the quota raised to 100 and the count set to 50, rewardHasLoaded answers true and
        // the count is back to 0, so counts start again once they reach 50.
        data.setRewardAmongConfig((RewardAmong) json("{\"gg\":100}", RewardAmong.class));
        app.refreshReward();
        data.setRewardedCount(AdType.TYPE_GG, 50);
        assertTrue(app.rewardHasLoaded());
        assertEquals(0, data.getRewardedCount(AdType.TYPE_GG));
    }

    @Test
    public void rewardedIsReadyOnlyWhenLoadedAndUnityRewardsOnlyACompletedAd() throws Exception {
        data.setGgConfig((Gg) json("{\"enable\":1,\"reward\":\"gg-reward\"}", Gg.class));
        // Both networks get a quota of 1, but only Unity delivers: testRewardToDeliver is null, so
        // the Google load never completes.
        data.setRewardAmongConfig((RewardAmong) json("{\"gg\":1,\"unity\":1}", RewardAmong.class));
        unityGame();
        app.initReward(Robolectric.buildActivity(AdActivity2.class).setup().get());
        app.setRewardedListener(rewardEvents);
        app.refreshReward(); // the Google load is still pending
        settle(app::rewardHasLoaded);
        assertTrue(events.contains("ready TYPE_UNITY"));
        assertFalse(events.contains("ready TYPE_GG"));
        assertFalse(events.contains("error"));

        events.clear();
        com.unity3d.ads.UnityAds.testSkipAd = true;
        // A skipped Unity ad reports start and then a show error, and no reward line is added.
        app.showReward();
        settle(() -> events.contains("error"));
        assertEquals("[start, error]", events.subList(0, 2).toString());
        assertFalse(events.contains("TYPE_UNITY 20 Coins"));
    }

    @Test
    public void unityInterstitialEndsItsShowSoTheNextRequestIsAnswered() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle(() -> app.getAdsNetWorkInitDone());
        Robolectric.buildActivity(AdActivity2.class).setup();
        // Every among value is 0 except unity, set to 1, so only Unity can fill the interstitial.
        AppAmong among = among(0, 0, 0);
        among.setUnity(1);
        data.setAppAmongConfig(among);
        unityGame();
        app.initUnity();
        app.loadAds();
        idle();
        app.showAdsWithoutDelay(closed::add);
        // Delivery is switched off right after the show request, so the next load finds nothing;
        // the shown ad still closes with true and clears the showing flag.
        com.unity3d.ads.UnityAds.testDeliverAd = false;
        settle(() -> !closed.isEmpty());
        assertEquals(Collections.singletonList(true), closed);
        assertFalse(app.isShowingAds());
        app.showAdsWithoutDelay(closed::add); // nothing loaded now: answered at once
        assertEquals(java.util.Arrays.asList(true, false), closed);
    }

    @Test
    public void appOpenAdShowsWhenTheAppComesToTheForegroundExceptOnIgnoredScreens() throws Exception {
        // App-open ads are delivered, the config has a gg openApp unit, the app is live and init
        // is marked done; then 2 s of looper time lets the app-open manager be created.
        AppOpenAd.testDeliverAd = true;
        data.setGgConfig((Gg) json("{\"enable\":1,\"openApp\":\"gg-open\"}", Gg.class));
        data.setAppInfoConfig((AppInFor) json("{\"live\":1}", AppInFor.class));
        data.setInitDone(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle(() -> app.getAppOpenManager() != null);
        idle();

        // A HostActivity started and stopped shows no app-open ad, so the stored app-open time
        // stays 0.
        Robolectric.buildActivity(HostActivity.class).setup().stop();
        assertEquals("ignored screen", 0, data.getLastAdsOpenAppTime());
        // Creating an AdActivity2 brings the app to the foreground, so an app-open ad shows and
        // its time is stored; the test then waits for that show to end.
        ActivityController<AdActivity2> screen = Robolectric.buildActivity(AdActivity2.class).setup();
        long shown = data.getLastAdsOpenAppTime();
        assertTrue(shown > 0);
        settle(() -> !app.isShowingAds());
        assertFalse(app.isShowingAds());
        // moving on inside the app is no return to the foreground
        data.setLastAdsOpenAppTime(0);
        // With the stored time cleared, a further screen while the app stays in the foreground
        // shows no ad, so the time stays 0.
        Robolectric.buildActivity(AdActivity2.class).setup();
        assertEquals(0, data.getLastAdsOpenAppTime());
    }

    DialogFragment openScreenAndFind(String tag) throws Exception {
        // Screen calls initAdSdk, which opens the dialogs; the fragment is waited for up to 300
        // rounds, and null comes back when none carries the tag.
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        settle(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void newerVersionShowsTheUpdateDialogWhoseButtonOpensTheNextApp() throws Exception {
        // versioncode 2 is newer than the app under test, so the update dialog opens; its button
        // opens the store page of the nextone package and the dialog is then dismissed.
        data.setAppInfoConfig((AppInFor) json("{\"versioncode\":2,\"nextone\":\"com.next.app\"}", AppInFor.class));
        UpdateDialog dialog = (UpdateDialog) openScreenAndFind("UpdateDialog");
        assertNotNull(dialog);
        dialog.getDialog().findViewById(R.id.myButtonUpdate).performClick();
        assertEquals("market://details?id=com.next.app", shadowOf(app).getNextStartedActivity().getDataString());
        settle(() -> dialog.getDialog() == null);
        assertNull(dialog.getDialog());
        dialog.clearInstance();
    }

    @Test
    public void sameVersionShowsTheSuggestionByItsTwoFlags() throws Exception {
        // versioncode 1 brings no update, so the suggestion flags decide: ads_suggestion_app 1
        // shows the stored suggest entry, whose url opens unchanged with {SOURCE} left in.
        data.setAppInfoConfig((AppInFor) json("{\"versioncode\":1}", AppInFor.class));
        data.setAppsForApp("{\"suggest\":{\"title\":\"Suggested\",\"url\":\"http://s/{SOURCE}\"},"
                + "\"dudes\":[{\"title\":\"Entry\",\"url\":\"http://e/{SOURCE}/{ADS_TYPE}\"}]}");
        data.setMyAssConfig((MyAss) json("{\"ads_suggestion_app\":1}", MyAss.class));
        SuggestAppDialog stored = (SuggestAppDialog) openScreenAndFind("Suggest");
        assertEquals("Suggested", stored.getDudeModel().getTitle());
        stored.getDialog().findViewById(R.id.myButtonAction).performClick();
        assertEquals("http://s/{SOURCE}", shadowOf(app).getNextStartedActivity().getDataString());

        // The shown flag is reset so the next screen reads the flags again; with show_now 1 an
        // entry comes from dudes and its url gets {SOURCE} as 1 and {ADS_TYPE} as owner.
        app.setSuggestionShowed(false);
        data.setMyAssConfig((MyAss) json("{\"show_now\":1}", MyAss.class));
        SuggestAppDialog random = (SuggestAppDialog) openScreenAndFind("Suggest");
        assertEquals("Entry", random.getDudeModel().getTitle());
        random.getDialog().findViewById(R.id.myButtonAction).performClick();
        assertEquals("http://e/1/owner", shadowOf(app).getNextStartedActivity().getDataString());

        // With neither flag set no dialog opens, yet the suggestion still counts as shown.
        app.setSuggestionShowed(false);
        data.setMyAssConfig((MyAss) json("{}", MyAss.class));
        assertNull(openScreenAndFind("Suggest"));
        assertTrue(app.isSuggestionShowed());
    }
}
