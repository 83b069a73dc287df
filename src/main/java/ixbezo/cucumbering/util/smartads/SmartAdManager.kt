/*
 * Picks and shows one interstitial ad from several sources (Google, Unity, MoPub through
 * AdActivity2, and the app's own ad via showTop), then tells a single AdsCloseListener whether an
 * ad was actually shown. refreshConfig reloads settings from DataCenter and preloads Google and
 * Unity ads. requestInterstitial enforces a minimum gap since the last ad and then calls showAd,
 * which uses selectAdType to take the first ready source in the configured order. The Google and
 * Unity callbacks clear application.isShowingAds, report to the stored callback and call
 * refreshConfig, so the next ad is preloaded after each one closes. The ad, loading, failure and
 * placement fields are shared mutable state, and every request overwrites the stored callback.
 */
package ixbezo.cucumbering.util.smartads

import app.core.SmartApplication
import app.core.ads.AdsCloseListener
import app.core.data.remote.network.NetworkChecker
import app.storage.RandomUtil.AdOrderProvider
import app.storage.AppUtils
import app.storage.DataCenter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import ixbezo.cucumbering.data.model.AdType
import ixbezo.cucumbering.data.network.model.sub.AppInFor
import ixbezo.cucumbering.data.network.model.sub.among.AppAmong
import ixbezo.cucumbering.ui.screen.AdActivity2
import java.util.Date

class SmartAdManager private constructor(private val application: SmartApplication) {
    companion object {
        private var Instance: SmartAdManager? = null
        /**
         * The first call creates the instance, and its application is kept; the argument of any
         * later call is ignored.
         */
        fun obtain(smartApplication: SmartApplication): SmartAdManager? {
            if (Instance == null) {
                Instance = SmartAdManager(smartApplication)
            }
            return Instance
        }
    }

    private var interstitialAd: InterstitialAd? = null
    /**
     * Holds the listener from the latest requestInterstitial or showAd call, so an older caller is
     * no longer notified once a newer request arrives.
     */
    private var callback: AdsCloseListener? = null
    private var loading = false
    /**
     * Counts consecutive Google load failures in memory. A success resets it to 0, and reaching 3
     * starts the cooldown in loadGgAd.
     */
    private var failedLoads = 0
    private var appAmong: AppAmong? = null
    private var appInfo: AppInFor? = null
    /**
     * When non-null, a Unity ad is loaded and ready, which is what selectAdType and showAd check.
     * It is cleared when showing starts or a load fails.
     */
    private var unityPlacementId: String? = null
    private var unityLoaded = false
    private val unityShowListener: IUnityAdsShowListener = object : IUnityAdsShowListener {
        override fun onUnityAdsShowClick(placementId: String?) {
        }

        // Completion and failure both clear isShowingAds and reload before reporting. The
        // placement was already cleared in onUnityAdsShowStart, so tryLoadUnity can request the
        // next video here.
        override fun onUnityAdsShowComplete(placementId: String?, state: UnityAds.UnityAdsShowCompletionState?) {
            application.isShowingAds = false
            refreshConfig()
            callback?.onAdClosed(true)
        }

        override fun onUnityAdsShowFailure(placementId: String?, error: UnityAds.UnityAdsShowError?, message: String?) {
            application.isShowingAds = false
            refreshConfig()
            callback?.onAdClosed(false)
        }

        override fun onUnityAdsShowStart(placementId: String?) {
            unityPlacementId = null
        }
    }

    private val unityLoadListener: IUnityAdsLoadListener = object : IUnityAdsLoadListener {
        override fun onUnityAdsAdLoaded(placementId: String?) {
            unityLoaded = false
            unityPlacementId = placementId
        }

        override fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError?, message: String?) {
            unityPlacementId = null
            unityLoaded = false
        }
    }

    private var fullScreenCallback: FullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            application.isShowingAds = false
            // finishAfterAd drops the used ad before reporting true, so hasGgAd is false until
            // refreshConfig loads a new one.
            finishAfterAd()
            super.onAdDismissedFullScreenContent()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            // isShowingAds is cleared before finishWithoutAd, otherwise that method would suppress
            // the false result to the listener.
            application.isShowingAds = false
            interstitialAd = null
            finishWithoutAd()
        }
    } // Callback toàn màn hình cho quảng cáo Google AdMob

    private val adLoadCallback = object : InterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: InterstitialAd) {
            super.onAdLoaded(ad)
            loading = false
            interstitialAd = ad
            interstitialAd!!.fullScreenContentCallback = fullScreenCallback
            failedLoads = 0
            // The load time is stored so that tryLoadGg can replace a cached ad once it is older
            // than 25 minutes.
            storage!!.setLastAdsLoadedTime(AdType.TYPE_GG, Date().time)
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            loading = false
            interstitialAd = null
            failedLoads++
            if (failedLoads >= 3) {
                val currentTime = Date().time // Rate limit: Cooldown 5 phút nếu tải lỗi 3 lần
                storage!!.setLastFailedLoadTime(AdType.TYPE_GG, currentTime)
            }
        }
    }


    private var storage = DataCenter.obtain(application)
    private fun loadGgAd(adUnitId: String) {
        // The counter is in memory but the failure time is persisted. Example: third failure at
        // t=0, call at t=120000 ms, 120000 < 300000 so the load is skipped. At t=310000 the
        // counter resets and loading proceeds.
        if (failedLoads >= 3) {
            val lastFailedTime = storage!!.getLastFailedLoadTime(AdType.TYPE_GG)
            val currentTime = Date().time
            val cooldownTime = 300000L // 5 phút
            if (currentTime - lastFailedTime < cooldownTime) {
                return // Bỏ qua tải nếu đang trong thời gian cooldown
            } else {
                failedLoads = 0 // Reset lỗi sau thời gian cooldown
            }
        }
        if (failedLoads < 3) {
            loading = true
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(application.applicationContext, adUnitId, adRequest, adLoadCallback)
        }
    }

    /**
     * Returns the first source in the configured order that is ready, or TYPE_EMPTY if the order
     * is null or nothing is ready. Example: order [UNITY, GG] with no Unity placement and a cached
     * Google ad gives TYPE_GG. If the current activity is not an AdActivity2, MOPUB falls through
     * to the next type.
     */
    private fun selectAdType(): AdType {
        val adOrder: List<AdType> = AdOrderProvider.getAdOrder(application) ?: return AdType.TYPE_EMPTY
        for (type in adOrder) {
            when (type) {
                AdType.TYPE_GG -> if (hasGgAd()) return AdType.TYPE_GG
                AdType.TYPE_UNITY -> if (unityPlacementId != null) return AdType.TYPE_UNITY
                AdType.TYPE_OWNER -> if (hasOwnerAd()) return AdType.TYPE_OWNER

                // If the current activity is an AdActivity2 without a ready MoPub interstitial,
                // the search stops at TYPE_EMPTY and later types in the order are not tried.
                AdType.TYPE_MOPUB -> {
                    if (application.curActivity is AdActivity2) {
                        val adActivity = application.curActivity as AdActivity2
                        val inter = adActivity.adHolder?.mopubInterstitial
                        if (inter != null && inter.isReady) {
                            return AdType.TYPE_MOPUB
                        } else {
                            return AdType.TYPE_EMPTY
                        }
                    }
                }

                else -> {}
            }
        }
        return AdType.TYPE_EMPTY
    }

    private fun hasGgAd(): Boolean {
        return interstitialAd != null
    }

    /**
     * True when the installed-app list is non-empty and the network is connected. No other
     * owner-ad setting is checked here.
     */
    private fun hasOwnerAd(): Boolean {
        val installedApp = AppUtils.getInstalledApps(application)
        if (installedApp.isNotEmpty()) {
            val networkChecker = NetworkChecker.obtain(application)!!
            if (networkChecker.isConnected()) {
                return true
            }
        }
        return false
    }

    private fun tryLoadGg() {
        val ggConfig = storage!!.ggConfig
        val adsId = ggConfig?.full
        // Loads only if a Google unit id exists, the allocation gives Google a positive share, the
        // app is live and the Google config is enabled.
        if (!adsId.isNullOrEmpty() && appAmong != null && appAmong!!.gg > 0 && appInfo != null && appInfo!!.live == 1 && ggConfig!!.enable == 1) {
            if (interstitialAd != null) {
                val currentTime = Date().time
                val lastLoadedTime = storage!!.getLastAdsLoadedTime(AdType.TYPE_GG)
                val duration = currentTime - lastLoadedTime
                // && binds tighter than ||, so this returns when a cached ad is at most 25 minutes
                // old or a load is running. Example: ad 10 minutes old returns here; 30 minutes
                // old is reloaded and replaced.
                if (interstitialAd != null && duration <= 25 * 60 * 1000 || loading) {
                    return
                }
                loadGgAd(adsId)
            } else {
                loadGgAd(adsId)
            }
        }
    }

    private fun tryLoadUnity() {
        if (UnityAds.isInitialized()) { // Tải quảng cáo Unity nếu đã được khởi tạo
            val unityConfig = storage!!.unityAdsConfig
            val appAmong = storage!!.appAmongConfig
            // A new Unity load starts only when no placement is ready and both the Unity config
            // and its allocation allow it. If Unity is not initialized, the else branch only
            // initializes it, and loading waits for a later refreshConfig.
            if (!unityLoaded && unityPlacementId == null && unityConfig!!.enable != 0 && UnityAds.isInitialized() && appAmong!!.unity > 0) {
                UnityAds.load("video", unityLoadListener)
            }
        } else {
            application.initUnity()
        }
    }

    /**
     * While another ad is on screen, the false result is not sent, but a reload is still
     * attempted.
     */
    private fun finishWithoutAd() {
        if (!application.isShowingAds) callback?.onAdClosed(false)
        refreshConfig()
    }

    private fun finishAfterAd() {
        interstitialAd = null
        callback?.onAdClosed(true)
        refreshConfig()
    }

    private fun showUnityAd() {
        application.isShowingAds = true // Hiển thị quảng cáo Unity
        val now = Date()
        // The interval timestamp is written through a DataCenter obtained for the current activity
        // rather than through storage.
        DataCenter.obtain(application.curActivity!!)!!
            .lastAdsInAppTime = now.time
        UnityAds.show(application.curActivity, unityPlacementId, unityShowListener)
    }

    fun refreshConfig() {
        appAmong = storage!!.appAmongConfig // Cập nhật lại cấu hình phân bổ ứng dụng
        appInfo = storage!!.appInfoConfig
        if (appAmong != null && appAmong!!.enable == 1) { // Thử tải quảng cáo gg và unity
            tryLoadGg()
            tryLoadUnity()
        }
    }

    fun requestInterstitial(closeListener: AdsCloseListener?) { // Yêu cầu hiển thị quảng cáo
        val inDuraConfig = storage!!.inDuraConfig
        callback = closeListener
        val lastAdTime = storage!!.lastAdsInAppTime
        val now = Date()
        val duration = inDuraConfig?.duration ?: 0
        // A missing or non-positive duration means no ad is shown through this path.
        if (duration <= 0) {
            finishWithoutAd()
            return
        }
        // Example: last ad at 1000000 ms, now 1090000 gives 90 s. With a duration of 120 no ad is
        // shown; at 1130000 it is 130 s, so showAd runs.
        val timeElapsed = ((now.time - lastAdTime) / 1000).toInt()
        if (timeElapsed < duration) {
            finishWithoutAd()
        } else {
            showAd(closeListener)
        }
    }

    /**
     * Skips the interval check, so a direct caller always tries to show. The per-type count is
     * incremented before showing, even if the branch below ends without an ad.
     */
    fun showAd(closeListener: AdsCloseListener?) {
        val currentTime = Date()
        val appAmong = storage!!.appAmongConfig
        callback = closeListener
        val select = selectAdType()
        if (select != AdType.TYPE_EMPTY && appAmong != null && appAmong.enable == 1) {
            val count = storage!!.getInterstitialCount(select)
            storage!!.setInterstitialCount(select, count + 1)
            when (select) {
                AdType.TYPE_GG -> if (interstitialAd != null && application.curActivity != null) {
                    interstitialAd!!.show(application.curActivity!!)
                    application.isShowingAds = true
                    // Recording the show time here is what requestInterstitial measures the next
                    // interval from.
                    storage!!.lastAdsInAppTime = currentTime.time
                } else {
                    finishWithoutAd()
                }
                AdType.TYPE_UNITY -> if (unityPlacementId != null && application.curActivity != null) {
                    showUnityAd()
                } else {
                    finishWithoutAd()
                }

                // This path reports only through CompletionCallback on close. It does not set
                // isShowingAds or call refreshConfig.
                AdType.TYPE_MOPUB -> {
                    val curActivity = application.curActivity
                    if (curActivity is AdActivity2) {
                        val inter = curActivity.adHolder?.mopubInterstitial
                        if (inter != null && inter.isReady && application.curActivity != null) {
                            (application.curActivity as AdActivity2).showInterstitial(
                                CompletionCallback(closeListener)
                            )
                            storage!!.lastAdsInAppTime = currentTime.time
                        } else {
                            finishWithoutAd()
                        }
                    } else {
                        finishWithoutAd()
                    }
                }

                AdType.TYPE_OWNER -> {
                    application.showTop(closeListener)
                    storage!!.lastAdsInAppTime = currentTime.time
                    // No close event for the app's own ad is handled in this class, so the reload
                    // happens right after starting it.
                    refreshConfig() //Refresh quảng cáo
                }

                else -> finishWithoutAd()
            }
        } else {
            finishWithoutAd()
        }
    }

    /**
     * Adapts the MoPub activity's close event to the listener and always reports that an ad was
     * shown.
     */
    class CompletionCallback(private val callback: AdsCloseListener?) : AdActivity2.AdCloseCallback {
        override fun onClose() {
            callback?.onAdClosed(true)
        }
    }

    fun onResume(){
    }
}
