/*
 * Keeps at most one Google app-open ad and shows it when the app comes to the foreground. It
 * registers itself for activity callbacks and counts started activities. The start that takes the
 * count from 0 to 1 calls showAdIfAvailable, which shows the cached ad or, when it cannot, asks
 * loadAd for one. Showing sets SmartApplication.isShowingAds, and both dismissal and failure clear
 * it and load the next ad.
 */
package ixbezo.cucumbering.util.smartads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.core.SmartApplication
import app.storage.DataCenter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

/**
 * The app-open ad: loaded from the Google open-app unit, shown when the app comes to the
 * foreground on an activity that is not in SmartApplication.listActivityIgnoreAppOpenAds.
 */
class AppOpenManager(private val app: SmartApplication) : Application.ActivityLifecycleCallbacks {
    private val storage = DataCenter.obtain(app)!!
    private var appOpenAd: AppOpenAd? = null
    private var loading = false
    // The screen on show when this manager is made counts as started.
    private var startedActivities = if (app.curActivity != null) 1 else 0

    init {
        app.registerActivityLifecycleCallbacks(this)
    }

    fun loadAd() {
        val gg = storage.ggConfig
        val adUnitId = gg?.openApp
        val info = storage.appInfoConfig
        // Loads only when no ad is cached or loading, the open-app unit id is set, Google is
        // enabled (1) and the app record is live (1). In any other case it returns without doing
        // anything.
        if (appOpenAd != null || loading || adUnitId.isNullOrEmpty() || gg.enable != 1 || info == null || info.live != 1) return
        loading = true
        AppOpenAd.load(app, adUnitId, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                loading = false
                appOpenAd = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                loading = false
            }
        })
    }

    private fun showAdIfAvailable(activity: Activity) {
        val ad = appOpenAd
        if (ad == null || app.isShowingAds || app.listActivityIgnoreAppOpenAds.contains(activity.javaClass.name)) {
            loadAd()
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                app.isShowingAds = false
                loadAd()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                app.isShowingAds = false
                loadAd()
            }
        }
        // The ad is taken out before showing, so it is shown once and a new load can start after
        // it closes.
        appOpenAd = null
        app.isShowingAds = true
        // Stores the show time in milliseconds since the epoch.
        storage.lastAdsOpenAppTime = Date().time
        ad.show(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        // The first started activity brings the app to the foreground.
        if (startedActivities++ == 0) showAdIfAvailable(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        // The floor at 0 keeps an unmatched stop from making the next start miss the foreground
        // check.
        if (startedActivities > 0) startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
