package ixbezo.cucumbering.util.smartads

import android.app.Activity
import app.core.SmartApplication
import app.storage.DataCenter
import app.storage.RandomUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.mopub.common.MoPub
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedAdListener
import com.mopub.mobileads.MoPubRewardedAds
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import ixbezo.cucumbering.data.model.AdType
import ixbezo.cucumbering.data.model.RewardSlot
import ixbezo.cucumbering.data.network.model.sub.among.RewardAmong

/**
 * Manages rewarded ads across multiple providers (GG, Unity, MoPub)
 * Provides a unified interface for loading and showing rewarded ads
 */
class RewardManager private constructor(private val host: SmartApplication) {

    /**
     * This throws if DataCenter.obtain returns null.
     */
    private val repository: DataCenter = DataCenter.obtain(host)!!
    private var rewardedAd: RewardedAd? = null
    private var rewardEarned = false
    private var rewards: RewardAmong? = null
    private var retryCount = 0
    private val maxRetries = 5
    private var loading = false

    private var unityPlacementId: String? = null
    private var unityLoading = false

    /**
     * Callback interface for reward ad events.
     */
    interface RewardCallback {
        /**
         * Called when an ad fails to load or show.
         */
        fun onFailure()

        /**
         * Called when an ad error occurs.
         */
        fun onShowError()

        /**
         * Called when an ad is loaded and ready to show.
         */
        fun onAdReady(type: AdType)

        /**
         * Called when a reward ad starts showing.
         */
        fun onShowStart()

        /**
         * Called when the user earns a reward from the ad.
         */
        fun onRewardEarned(type: AdType, amount: Int, rewardType: String?)
    }

    var callback: RewardCallback? = null

    /**
     * Refreshes reward ad availability. Same as [requestAds].
     */
    fun refresh() {
        requestAds()
    }

    /**
     * Clears the singleton instance. Call this when the manager is no longer needed
     * to prevent memory leaks.
     */
    fun clearInstance() {
        // The next getInstance call builds a new manager with fresh state.
        instance = null
    }

    private val unityShowListener = object : IUnityAdsShowListener {
        override fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String) {
            callback?.onFailure()
            requestAds()
        }

        override fun onUnityAdsShowStart(placementId: String) {
            // The placement is cleared as soon as the show starts. This keeps the same ad from
            // being chosen again and lets the next requestAds load a fresh one.
            unityPlacementId = null
            callback?.onShowStart()
        }

        override fun onUnityAdsShowClick(placementId: String) {}

        override fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState) {
            // The Unity reward is a fixed 20 "Coins", granted only for a completed ad.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) callback?.onRewardEarned(AdType.TYPE_UNITY, 20, "Coins")
            else callback?.onShowError()
            requestAds()
        }
    }

    private val unityLoadListener = object : IUnityAdsLoadListener {
        override fun onUnityAdsAdLoaded(placementId: String) {
            unityLoading = false
            unityPlacementId = placementId
            // Readiness is announced only when the Unity limit is above 0.
            if ((rewards?.unity ?: 0) > 0) callback?.onAdReady(AdType.TYPE_UNITY)
        }

        override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {
            unityPlacementId = null
            unityLoading = false
            callback?.onFailure()
        }
    }

    private val ggLoadCallback = object : RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
            super.onAdLoaded(ad)
            rewardedAd = ad
            loading = false
            retryCount = 0
            // Readiness is announced only when the GG limit is above 0 and a callback is set.
            if ((rewards?.gg ?: 0) > 0 && callback != null) {
                if (rewardedAd != null) callback?.onAdReady(AdType.TYPE_GG)
                else callback?.onFailure()
            }
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            loading = false
            rewardedAd = null
            callback?.onFailure()
        }
    }

    private val fullScreenCallback = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            // The reference is dropped when the ad goes on screen, so a shown ad is never passed
            // to show again.
            rewardedAd = null
        }

        override fun onAdDismissedFullScreenContent() {
            requestAds()
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            requestAds()
        }
    }

    private val userEarnedListener = OnUserEarnedRewardListener { reward ->
        callback?.onRewardEarned(AdType.TYPE_GG, reward.amount, reward.type)
        rewardedAd = null
        requestAds()
    }

    /**
     * This holds the type picked by the last isRewardReady or recordShown.
     */
    private var currentType: AdType? = AdType.TYPE_EMPTY

    /**
     * Chooses the best available reward ad type based on availability, remaining quota, and shown count.
     *
     * @return the selected [AdType] or [AdType.TYPE_EMPTY] if none available
     */
    fun chooseRewardType(): AdType {
        val slots: MutableList<RewardSlot> = ArrayList()
        val lim = rewards ?: return AdType.TYPE_EMPTY

        var loaded = rewardedAd != null
        var shown = repository.getRewardedCount(AdType.TYPE_GG)
        // A provider without a loaded ad enters its slot with a limit of 0 instead of its
        // configured limit. Its shown count is still carried over.
        var limit = if (loaded) lim.gg else 0
        var slot = RewardSlot(AdType.TYPE_GG, limit, shown)
        if (slot.remaining > 0) slots.add(slot)

        loaded = unityPlacementId != null
        shown = repository.getRewardedCount(AdType.TYPE_UNITY)
        limit = if (loaded) lim.unity else 0
        slot = RewardSlot(AdType.TYPE_UNITY, limit, shown)
        if (slot.remaining > 0) slots.add(slot)

        val rewardId = repository.mopubConfig?.reward
        if (rewardId != null && rewardId.isNotEmpty()) {
            loaded = MoPubRewardedAds.hasRewardedAd(rewardId)
            shown = repository.getRewardedCount(AdType.TYPE_MOPUB)
            limit = if (loaded) lim.mopub else 0
            slot = RewardSlot(AdType.TYPE_MOPUB, limit, shown)
            if (slot.remaining > 0) slots.add(slot)
        }

        if (slots.isEmpty()) return AdType.TYPE_EMPTY

        // Reset all shown counters once their total reaches 50
        val totalShown = slots.sumOf { it.shown }
        // Once the shown counts of the eligible providers add up to 50 or more, they are all set
        // back to 0, both here and in storage. For example, GG at 30 and Unity at 20 makes 50, so
        // both restart at 0. A provider left out of slots keeps its stored count.
        if (totalShown >= 50) {
            for (r in slots) {
                r.shown = 0
                repository.setRewardedCount(r.type, 0)
            }
        }

        // A null or empty pick falls back to TYPE_EMPTY.
        val picked = RandomUtil.pick(slots)
        return picked?.firstOrNull() ?: AdType.TYPE_EMPTY
    }

    /**
     * Initializes reward ad providers and starts loading.
     *
     * @param ctx the activity context required for MoPub initialization
     */
    fun begin(ctx: Activity?) {
        // Reset state
        retryCount = 0
        setupMopub(ctx)

        refresh()
    }

    private fun setupMopub(ctx: Activity?) {
        val rewardId = repository.mopubConfig?.reward
        if (rewardId == null || rewardId.isEmpty()) return

        // This throws if a MoPub reward id is configured but ctx is null. Without such an id,
        // MoPub is not set up at all.
        MoPub.onCreate(ctx!!)
        MoPubRewardedAds.setRewardedAdListener(object : MoPubRewardedAdListener {
            override fun onRewardedAdLoadSuccess(adUnitId: String) {
                rewardEarned = false
                if ((rewards?.mopub ?: 0) > 0 && callback != null) {
                    if (MoPubRewardedAds.hasRewardedAd(rewardId)) callback?.onAdReady(
                        AdType.TYPE_MOPUB
                    )
                    else callback?.onFailure()
                }
            }

            override fun onRewardedAdLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
                rewardEarned = false
                callback?.onFailure()
            }

            override fun onRewardedAdStarted(adUnitId: String) {
                rewardEarned = false
                callback?.onShowStart()
            }

            override fun onRewardedAdShowError(adUnitId: String, errorCode: MoPubErrorCode) {
                rewardEarned = false
                callback?.onShowError()
            }

            override fun onRewardedAdClicked(adUnitId: String) {}

            override fun onRewardedAdClosed(adUnitId: String) {
                // Nothing is reported and no reload is requested while no callback is set.
                callback?.let {
                    if (rewardEarned) callback?.onRewardEarned(AdType.TYPE_MOPUB, 20, "Coins")
                    else callback?.onShowError()
                    requestAds()
                }
            }

            override fun onRewardedAdCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
                // The reward is only flagged here. It is reported when the ad closes, and start,
                // load and error events clear the flag again.
                rewardEarned = true
            }
        })
    }

    private fun loadUnityAd() {
        // When Unity is not yet initialized, this call only starts initialization. The load
        // happens on a later requestAds.
        if (UnityAds.isInitialized()) {
            val cfg = repository.unityAdsConfig
            val lim = repository.rewardAmongConfig
            // unityLoading and the placement check stop a second load while one is pending or an
            // ad is waiting. cfg and lim must not be null here, or this throws.
            if (!unityLoading && unityPlacementId == null &&
                cfg!!.enable != 0 &&
                lim!!.unity > 0
            ) {
                unityLoading = true
                UnityAds.load("rewardedVideo", unityLoadListener)
            }
        } else {
            host.initUnity()
        }
    }

    private fun showUnityAd() {
        UnityAds.show(host.curActivity, unityPlacementId, unityShowListener)
    }

    /**
     * Checks if any reward ad is ready to show.
     *
     * @return true if a reward ad is available and loaded
     */
    fun isRewardReady(): Boolean {
        // This stores the chosen type in currentType as a side effect.
        currentType = chooseRewardType()
        if (currentType == AdType.TYPE_EMPTY) return false

        return when (currentType) {
            AdType.TYPE_GG -> rewardedAd != null
            AdType.TYPE_UNITY -> unityPlacementId != null
            AdType.TYPE_MOPUB -> {
                val rewardId = repository.mopubConfig?.reward
                rewardId != null && MoPubRewardedAds.hasRewardedAd(rewardId)
            }
            else -> false
        }
    }

    /**
     * Requests reward ads from all available providers.
     */
    fun requestAds() {
        // The limits are read again on every request. If they are null, nothing loads and
        // chooseRewardType returns TYPE_EMPTY.
        rewards = repository.rewardAmongConfig
        val lim = rewards ?: return

        // GG Ads
        run {
            val cfg = repository.ggConfig
            val rewardId = cfg?.reward
            if (rewardId == null || rewardId.isEmpty()) return@run
            if (lim.gg > 0) {
                // GG loading is capped at maxRetries (5) attempts. retryCount is cleared only by a
                // successful load or by begin, so after five failures no GG load starts from here.
                if (rewardedAd == null && !loading && retryCount < maxRetries) {
                    retryCount++
                    loading = true
                    val adRequest = AdRequest.Builder().build()
                    RewardedAd.load(host, rewardId, adRequest, ggLoadCallback)
                } else if (rewardedAd != null) {
                    callback?.onAdReady(AdType.TYPE_GG)
                }
            }
        }

        // Unity Video Ads
        if (lim.unity > 0) {
            if (unityPlacementId == null) loadUnityAd()
            else callback?.onAdReady(AdType.TYPE_UNITY)
        }

        // MoPub
        run {
            val rewardId = repository.mopubConfig?.reward
            if (rewardId == null || rewardId.isEmpty()) return@run
            if (!MoPubRewardedAds.hasRewardedAd(rewardId)) MoPubRewardedAds.loadRewardedAd(rewardId)
            else callback?.onAdReady(AdType.TYPE_MOPUB)
        }
    }

    /**
     * Shows a reward ad of the specified type.
     *
     * @param type the [AdType] of reward ad to show
     */
    fun showReward(type: AdType?) {
        if (type == null) {
            callback?.onShowError()
            return
        }
        when (type) {
            AdType.TYPE_GG -> {
                if (rewardedAd != null) {
                    host.curActivity?.let { act ->
                        rewardedAd?.fullScreenContentCallback = fullScreenCallback
                        rewardedAd?.show(act, userEarnedListener)
                    }
                } else {
                    callback?.onShowError()
                }
            }
            AdType.TYPE_UNITY -> {
                if (unityPlacementId != null) showUnityAd()
                else callback?.onShowError()
            }
            AdType.TYPE_MOPUB -> {
                val rewardId = repository.mopubConfig?.reward
                if (rewardId != null && MoPubRewardedAds.hasRewardedAd(rewardId)) {
                    MoPubRewardedAds.showRewardedAd(rewardId)
                }
            }
            else -> callback?.onShowError()
        }
    }

    /**
     * Records that a reward ad was shown and selects + shows the next provider.
     */
    fun recordShown() {
        // The type is chosen and shown before its count is raised. The count therefore goes up for
        // any chosen type other than TYPE_EMPTY, even if showReward reported an error.
        currentType = chooseRewardType()
        showReward(currentType)

        currentType?.let { type ->
            if (type != AdType.TYPE_EMPTY) {
                val old = repository.getRewardedCount(type)
                repository.setRewardedCount(type, old + 1)
            }
        }
    }

    companion object {
        private var instance: RewardManager? = null

        /**
         * Gets the singleton instance of [RewardManager].
         *
         * @param context the application context
         * @return the singleton [RewardManager] instance
         */
        fun getInstance(context: SmartApplication): RewardManager? {
            // One manager is created on first use, and later calls return it whatever context they
            // pass.
            if (instance == null) instance = RewardManager(context)
            return instance
        }
    }
}
