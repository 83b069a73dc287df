package ixbezo.cucumbering.ui.widget.medium;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Field;

import app.core.SmartApplication;
import app.storage.DataCenter;
import ixbezo.cucumbering.data.network.model.sub.MyAss;
import ixbezo.cucumbering.ui.widget.medium.ads.AdPoolManager;
import ixbezo.cucumbering.ui.widget.medium.ads.GoogleNativeAdLoader;
import ixbezo.cucumbering.ui.widget.medium.ads.GoogleNativeBannerLoader;
import ixbezo.cucumbering.ui.widget.medium.ads.NativeAdManager;

/** Test data of the ads layer: a done init with own native ads on, a stored campaign, fresh pools. */
public final class OwnAds {
    private OwnAds() {
    }

    /**
     * Lets the app's start fetch from the server stand-in (config, campaign, then the game list) finish
     * with the looper's clock held, so the app's delayed start of its ad networks is still to come.
     */
    public static void afterStart(SmartApplication app) throws InterruptedException {
        DataCenter dc = DataCenter.obtain(app);
        dc.setGameDataHeader("");
        for (int i = 0; i < 250 && TextUtils.isEmpty(dc.getGameDataHeader()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Once the start's fetch is done (it would overwrite the test's campaign), the process-wide pools and
     * loaders start anew (a test process keeps them between tests).
     */
    public static void reset(SmartApplication app) throws Exception {
        afterStart(app);
        for (Class<?> c : new Class<?>[]{AdPoolManager.class, NativeAdManager.class,
                GoogleNativeAdLoader.class, GoogleNativeBannerLoader.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        DataCenter dc = DataCenter.obtain(app);
        dc.setGgConfig(null);
        dc.setMopubConfig(null);
        dc.setAppInfoConfig(null);
        dc.setInitDone(true);
        MyAss ass = new MyAss();
        ass.setNativeEnable(1);
        ass.setInterstitial(1);
        dc.setMyAssConfig(ass);
        app.setNativePoolManager(AdPoolManager.Companion.getOrCreate(app));
        app.setNativeBannerPoolManager(NativeAdManager.Factory.getOrCreate(app));
    }

    /** Stores n campaign entries "Dude 0".."Dude n-1" with links holding both placeholders. */
    public static void storeCampaign(SmartApplication app, int n) {
        StringBuilder json = new StringBuilder("{\"dudes\":[");
        for (int i = 0; i < n; i++) {
            json.append(i > 0 ? "," : "").append("{\"title\":\"Dude ").append(i)
                    .append("\",\"description\":\"About ").append(i).append("\",\"buttonText\":\"Get ").append(i)
                    .append("\",\"rating\":4,\"url\":\"http://promo.test/").append(i).append("?s={SOURCE}&t={ADS_TYPE}\"}");
        }
        DataCenter.obtain(app).setAppsForApp(json.append("]}").toString());
    }
}
