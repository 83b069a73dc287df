/*
 * Serves as the app-wide Application that sets up secret values, remote config, ad SDKs and reward
 * handling, and it tracks the current activity. onCreate loads keys into AdConstants and
 * ServerConfig, builds the ad managers, reads the install referrer, starts a remote init and
 * schedules ad-network init. The remote init stores its result in DataCenter and sets isInitDone,
 * while ad-network init sets adsNetWorkInitDone. fetchAds loads ads only when both flags are true,
 * so whichever of the two finishes last starts loading. Screens then call showAds, showTop, the
 * reward methods and initUnity or initMopubSdk, which read the configs that saveData stored.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import androidx.multidex.MultiDex
import app.core.ads.AdsCloseListener
import app.data.remote.util.AdConstants
import app.data.remote.util.AppInfoUtil
import app.data.remote.util.DudeLoader
import app.storage.AppUtils
import app.storage.DataCenter
import app.storage.ServerConfig
import app.storage.config.CipherHelper
import app.storage.config.ConfigRepository
import app.remote.UrlSafeCodec
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.facebook.ads.AudienceNetworkActivity
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.gson.Gson
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAds.FinishState
import com.unity3d.ads.UnityAds.UnityAdsError
import com.unity3d.ads.UnityAds.UnityAdsInitializationError
import com.unity3d.services.ads.adunit.AdUnitActivity
import com.unity3d.services.ads.adunit.AdUnitSoftwareActivity
import com.unity3d.services.ads.adunit.AdUnitTransparentActivity
import com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ixbezo.cucumbering.data.model.AdType
import ixbezo.cucumbering.data.model.AppModel
import ixbezo.cucumbering.data.model.DudeModel
import ixbezo.cucumbering.data.network.model.sub.InitInfor
import ixbezo.cucumbering.data.network.model.sub.Mopub
import ixbezo.cucumbering.data.network.model.sub.MyAss
import ixbezo.cucumbering.data.network.model.sub.NetworkModel
import ixbezo.cucumbering.data.network.model.sub.among.AmongModel
import ixbezo.cucumbering.data.network.model.sub.among.AppAmong
import ixbezo.cucumbering.data.network.model.sub.among.RewardAmong
import ixbezo.cucumbering.data.network.model.sub.refresh.DuraModel
import ixbezo.cucumbering.data.network.pool.RemoteServicePool
import ixbezo.cucumbering.ui.screen.GamePlayActivity
import ixbezo.cucumbering.ui.screen.owner.HostActivity
import ixbezo.cucumbering.ui.widget.medium.ads.AdPoolManager
import ixbezo.cucumbering.ui.widget.medium.ads.NativeAdManager
import ixbezo.cucumbering.util.smartads.AppOpenManager
import ixbezo.cucumbering.util.smartads.RewardManager
import ixbezo.cucumbering.util.smartads.SmartAdManager

/**
 * Registers itself for activity lifecycle callbacks so it can keep curActivity pointing at the
 * started or resumed screen.
 */
open class SmartApplication : Application(), Application.ActivityLifecycleCallbacks {
    /**
     * Obtained in onCreate and set to null in onTerminate; every later !! access assumes onCreate
     * has already run.
     */
    private var subaruAds: SmartAdManager? = null
    var nativePoolManager: AdPoolManager? = null
    var nativeBannerPoolManager: NativeAdManager? = null
    var appOpenManager: AppOpenManager? = null

    // unity ads
    var curActivity: Activity? = null
    /**
     * Added to UnityAds in onCreate and removed in onTerminate, so Unity callbacks reach this
     * instance for the whole process.
     */
    private val unityAdsListener = UnityAdsListener()
    private val unityInitListener: IUnityAdsInitializationListener = UnityInitListener()

    // dude game
    var rewardDude: RewardManager? = null
    /**
     * Kept apart from rewardDude so Unity rewarded callbacks can still reach a listener before
     * initReward creates the manager.
     */
    private var latestRewardedListener: RewardManager.RewardCallback? = null


    /**
     * Set first in onCreate; nearly every method uses it with !!, so none of them may run before
     * onCreate.
     */
    private var dataCenterSharef: DataCenter? = null
    /**
     * Set to true only by the MobileAds completion callback; loadAds and fetchAds do nothing
     * useful until then.
     */
    var adsNetWorkInitDone = false
    var isSuggestionShowed = false
    /**
     * Set to true by showTop and cleared by the Unity error and finish callbacks; while true,
     * showTop skips its onAdClosed(false) fallback.
     */
    var isShowingAds = false
    var isInitLoaded = false
    /**
     * Together with lastInitTime, this throttles startInit. Both are read and written on the main
     * thread, so two calls cannot both pass the check.
     */
    private var isInitLoading = false
    private var lastInitTime = 0L
    private val job = Job()
    /**
     * Coroutines run on the main dispatcher and are tied to job, which onTerminate cancels.
     */
    private val applicationScope = CoroutineScope(Dispatchers.Main + job)

    private var gson: Gson? = null
    private var mReferrerClient: InstallReferrerClient? = null

    var adsCloseListener: AdsCloseListener? = null

    /**
     * Holds full activity class names, filled in onCreate by addDefaultIgnoreActivity; subclasses
     * can add more through addActivityToIgnoreAppOpenAds.
     */
    var listActivityIgnoreAppOpenAds: MutableList<String> = ArrayList()

    // delayed ad network init
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted once from onCreate after DELAY_FETCH_ADS, so ad-network init runs about one second
     * after startup.
     */
    private var runnable: Runnable = object : Runnable {
        override fun run() {
            initAdsNetWork()
        }
    }

    // watcher
    var onInitListener: OnInitListener? = null

    /**
     * Callbacks from startInit. Because the scope uses Dispatchers.Main, they arrive on the main
     * thread.
     */
    interface OnInitListener {
        fun onInitSuccess()

        fun onInitFailure()
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can load.
        MultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
        dataCenterSharef = DataCenter.obtain(this)

        try {
            // CipherHelper must be set up before any decode call. If any decode returns null, the
            // !! throws, the catch prints it, and every field after that point stays unset.
            CipherHelper.setup(this)
            AdConstants.ivKey = CipherHelper.decode("".toByteArray())!!
            AdConstants.aesKey = CipherHelper.decode("".toByteArray())!!
            AdConstants.apiKey = CipherHelper.decode("".toByteArray())!!
            AdConstants.dataKey = CipherHelper.decode("".toByteArray())!!
            AdConstants.signParam = CipherHelper.decode("".toByteArray())!!

            // The IV and AES key specs are built from the bytes of the decoded strings, so they
            // must be created after those strings are assigned.
            AdConstants.ivSpec = IvParameterSpec(AdConstants.ivKey!!.toByteArray())
            AdConstants.aesSpec = SecretKeySpec(AdConstants.aesKey!!.toByteArray(), "AES")

            ServerConfig.moreUrl = CipherHelper.decode("".toByteArray())!!
            ServerConfig.setReserved(CipherHelper.decode("".toByteArray())!!)
            ServerConfig.gameUrl = CipherHelper.decode("".toByteArray())!!
            ServerConfig.signKey = CipherHelper.decode("".toByteArray())!!

            AdConstants.dataTag = "datas"
        } catch (e: Exception) {
            e.printStackTrace()
        }

        gson = Gson()
        subaruAds = SmartAdManager.obtain(this)
        UnityAds.addListener(unityAdsListener)
        // initNative has to come before startInit because fetchAds uses both pool managers with
        // !!.
        initNative()

        catchReferrer()
        startInit()

        addDefaultIgnoreActivity()
        // Ad-network init is delayed so it does not compete with the remote init started just
        // above.
        handler.postDelayed(runnable, DELAY_FETCH_ADS)
    }

    override fun onTerminate() {
        // Releases the ad and reward managers, removes the Unity listener and cancels pending
        // coroutines. Android calls onTerminate only on emulators.
        if (subaruAds != null) {
            subaruAds!!.onResume()
            subaruAds = null
        }
        if (rewardDude != null) {
            rewardDude!!.clearInstance()
            rewardDude = null
        }

        UnityAds.removeListener(unityAdsListener)
        job.cancel()
        curActivity = null
        super.onTerminate()
    }

    /**
     * Registers the Unity, Audience Network, AdMob and own host and game activities. MoPub
     * activities are given as string names rather than class references.
     */
    private fun addDefaultIgnoreActivity() {
        addActivityToIgnoreAppOpenAds(AdUnitActivity::class.java.name)
        addActivityToIgnoreAppOpenAds(AdUnitTransparentActivity::class.java.name)
        addActivityToIgnoreAppOpenAds(AdUnitTransparentSoftwareActivity::class.java.name)
        addActivityToIgnoreAppOpenAds(AdUnitSoftwareActivity::class.java.name)
        addActivityToIgnoreAppOpenAds(HostActivity::class.java.name)
        addActivityToIgnoreAppOpenAds(GamePlayActivity::class.java.name)
        addActivityToIgnoreAppOpenAds(AudienceNetworkActivity::class.java.name)
        addActivityToIgnoreAppOpenAds(AdActivity::class.java.name)
        addActivityToIgnoreAppOpenAds("com.mopub.mobileads.MoPubActivity")
        addActivityToIgnoreAppOpenAds("com.mopub.mobileads.MraidActivity")
        addActivityToIgnoreAppOpenAds("com.mopub.mobileads.RewardedMraidActivity")
        addActivityToIgnoreAppOpenAds("com.mopub.mobileads.MraidVideoPlayerActivity")
    }

    private fun catchReferrer() {
        // The referrer lookup runs only while DataCenter reports that installSuccess is false.
        if (!dataCenterSharef!!.installSuccess) {
            try {
                mReferrerClient = InstallReferrerClient.newBuilder(this).build()
                mReferrerClient!!.startConnection(object : InstallReferrerStateListener {
                    override fun onInstallReferrerSetupFinished(responseCode: Int) {
                        when (responseCode) {
                            // On OK, the code saves the referrer when one is present, closes the
                            // client and syncs the referrer in the background, ignoring sync
                            // errors. A RemoteException is printed, and then no sync happens.
                            InstallReferrerClient.InstallReferrerResponse.OK -> try {
                                val response: ReferrerDetails? = mReferrerClient!!.installReferrer
                                if (response != null) {
                                    dataCenterSharef!!.referer = response.installReferrer
                                }

                                mReferrerClient!!.endConnection()
                                applicationScope.launch {
                                    try {
                                        ConfigRepository.syncReferrer(this@SmartApplication)
                                    } catch (e: Exception) {
                                    }
                                }
                            } catch (e: RemoteException) {
                                e.printStackTrace()
                            }
                            // Any other answer ends the connection; installSuccess stays false, so the
                            // next start asks again.
                            else -> mReferrerClient!!.endConnection()
                        }
                    }

                    // A service disconnect is ignored, and no reconnect is attempted.
                    override fun onInstallReferrerServiceDisconnected() {
                    }
                })
            } catch (e: Exception) {
                // If building the client or connecting fails, the referrer is still synced, using
                // whatever DataCenter already holds.
                applicationScope.launch {
                    try {
                        ConfigRepository.syncReferrer(this@SmartApplication)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Runs only when both flags are set. For example, if the remote init finishes at 0.8 s and
     * MobileAds at 1.5 s, the first call does nothing and the second loads ads. AppOpenManager is
     * created once, on the first call that gets past the check.
     */
    private fun fetchAds() {
        if (dataCenterSharef!!.isInitDone && adsNetWorkInitDone) {
            if (appOpenManager == null) {
                appOpenManager = AppOpenManager(this)
            }
            nativePoolManager!!.loadAds()
            nativeBannerPoolManager!!.initAds()
            if (appOpenManager != null) {
                appOpenManager!!.loadAd()
            }
        }
    }

    /**
     * Audience Network is started first, and then the MobileAds completion callback sets the flag
     * and loads both the pools and the managed ads.
     */
    private fun initAdsNetWork() {
        AudienceNetworkAds.initialize(this)
        MobileAds.initialize(this, object : OnInitializationCompleteListener{
            override fun onInitializationComplete(initializationStatus: InitializationStatus) {
                adsNetWorkInitDone = true
                fetchAds()
                loadAds()
            }

        })
    }


    private fun initNative() {
        nativePoolManager = AdPoolManager.getOrCreate(this)
        nativeBannerPoolManager = NativeAdManager.getOrCreate(this)
    }

    /**
     * Passed to MoPub.initializeSdk. When MoPub is ready, it refreshes the ad config and loads the
     * MoPub-backed native pools.
     */
    private fun initSdkListener(): SdkInitializationListener {
        return object: SdkInitializationListener {
            override fun onInitializationFinished() {
                subaruAds!!.refreshConfig()
                nativePoolManager!!.loadMopub()
                nativeBannerPoolManager!!.initMopub()
            }
        }
    }

    /**
     * A null name is ignored. Duplicate names are added again.
     */
    protected fun addActivityToIgnoreAppOpenAds(activityClass: String?) {
        if (activityClass != null) {
            listActivityIgnoreAppOpenAds.add(activityClass)
        }
    }

    /**
     * On the first call lastInitTime is 0, so the gap is huge and init runs. After a success at
     * time T, calls are ignored until T plus 600000 ms. A failure does not update lastInitTime, so
     * the next call after loading ends can retry.
     */
    fun startInit() {
        val deltaTime = System.currentTimeMillis() - lastInitTime
        if (deltaTime > DELTA_INIT_TIME && !isInitLoading) {
            isInitLoading = true
            applicationScope.launch {
                try {
                    // get init infor by remote service
                    val infor = init()
                    // A null result counts as a failure, but the code below still calls fetchAds
                    // and the ConfigRepository syncs.
                    if (infor == null) {
                        isInitLoaded = false
                        if (onInitListener != null) {
                            onInitListener!!.onInitFailure()
                        }
                    } else {
                        // save data to shared reference
                        saveData(infor)
                        if (onInitListener != null) {
                            onInitListener!!.onInitSuccess()
                        }
                        isInitLoaded = true
                        lastInitTime = System.currentTimeMillis()
                    }

                    // config ads
                    fetchAds()
                    ConfigRepository.syncAds(this@SmartApplication)
                    ConfigRepository.syncFallback(this@SmartApplication)
                } catch (e: Exception) {
                    isInitLoaded = false
                    fetchAds()
                    if (onInitListener != null) {
                        onInitListener!!.onInitFailure()
                    }
                }
                // Reached after both the success path and the catch path, which lets later
                // startInit calls pass the guard.
                isInitLoading = false
            }
        }
    }

    /**
     * Runs on Dispatchers.Default. A nested model is copied only when it is non-null, so missing
     * sections keep their earlier values. appInfoConfig is always overwritten, and isInitDone is
     * set last. The function always returns true.
     */
    suspend fun saveData(infor: InitInfor): Boolean {
        return withContext(Dispatchers.Default) {
            // save network id
            val networkModel: NetworkModel? = infor.networkModel
            if (networkModel != null) {
                dataCenterSharef!!.ggConfig = networkModel.gg
                dataCenterSharef!!.unityAdsConfig = networkModel.unityAds
                dataCenterSharef!!.myAssConfig = networkModel.myAss
                dataCenterSharef!!.mopubConfig = networkModel.mopub
            }

            // save among info
            val amongModel: AmongModel? = infor.amongModel
            if (amongModel != null) {
                dataCenterSharef!!.appAmongConfig = amongModel.appAmong
                dataCenterSharef!!.rewardAmongConfig = amongModel.rewardAmong
            }

            val duraModel: DuraModel? = infor.duraModel
            if (duraModel != null) {
                dataCenterSharef!!.inDuraConfig = duraModel.inDura
            }

            dataCenterSharef!!.appInfoConfig = infor.appInFor
            dataCenterSharef!!.isInitDone = true
            true
        }
    }

    /**
     * Does nothing until MobileAds has finished starting.
     */
    fun loadAds() {
        if (adsNetWorkInitDone) {
            subaruAds!!.refreshConfig()
        }
    }

    /**
     * Runs on Dispatchers.IO. The timestamp is in whole seconds, for example 1000 s for 1000500
     * ms, and is sent as a string and signed by AppUtils.sign. Any failure in the request, the
     * decode or the JSON parse gives null instead of an exception.
     */
    suspend fun init(): InitInfor? {
        return withContext(Dispatchers.IO) {
            var inforData: InitInfor? = null
            try {
                val services = RemoteServicePool.instance!!.remoteServices!!
                val ts = "" + System.currentTimeMillis() / 1000
                val hash = AppUtils.sign(ts)
                val appId: String = AppInfoUtil.getAppId(this@SmartApplication)
                val response = services.fetchData(AdConstants.apiKey, appId, hash)

                if (response != null) {
                    try {
                        // The response data is URL-safe decoded into text before Gson parses it as
                        // InitInfor.
                        val textData = UrlSafeCodec.decodeUrlSafe(response.data!!)
                        inforData = gson!!.fromJson(textData, InitInfor::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
            }
            inforData
        }
    }

    /**
     * Returns early when there is no MoPub config or the SDK is already running. The
     * medium_rectangle unit is preferred and gets a native_banner mediated setting. If it is
     * empty, the full unit is used. If both are empty, MoPub is not started.
     */
    fun initMopubSdk() {
        val dataCenter = DataCenter.obtain(this)!!
        val model: Mopub? = dataCenter.mopubConfig
        if (model == null || MoPub.isSdkInitialized()) {
            return
        }
        var adUnitId = model.medium_rectangle
        var sdkConfiguration: SdkConfiguration? = null
        if(adUnitId.isNullOrEmpty()) {
            adUnitId = model.full
            if(!adUnitId.isNullOrEmpty()) {
                sdkConfiguration = SdkConfiguration.Builder(adUnitId)
                    .withLegitimateInterestAllowed(false)
                    .build()
            }
        }else{
            val nativeInfos: MutableMap<String, String> = HashMap()
            nativeInfos["native_banner"] = true.toString()
            sdkConfiguration = SdkConfiguration.Builder(adUnitId)
                .withLegitimateInterestAllowed(false)
                .withMediatedNetworkConfiguration("javaClass", nativeInfos)
                .build()
        }
        if(sdkConfiguration != null) {
            MoPub.initializeSdk(this, sdkConfiguration, initSdkListener())
        }
    }

    /**
     * Unity starts only when unityAdsConfig gives a non-empty full id and either among config has
     * a unity weight above 0. For example, appAmong.unity 0 and rewardAmong.unity 2 still allows
     * init. It is skipped when Unity is already initialized.
     */
    fun initUnity() {
        val unityAdsModel: ixbezo.cucumbering.data.network.model.sub.UnityAds? = dataCenterSharef!!.unityAdsConfig
        var gameId: String? = null
        if (unityAdsModel != null) {
            gameId = unityAdsModel.full
        }
        val appAmong: AppAmong? = dataCenterSharef!!.appAmongConfig
        val rewardAmong: RewardAmong? = dataCenterSharef!!.rewardAmongConfig
        // check among contain unity inside or not
        var unityInAmong = false
        if (appAmong != null && appAmong.unity > 0) {
            unityInAmong = true
        } else if (rewardAmong != null && rewardAmong.unity > 0) {
            unityInAmong = true
        }
        if (gameId.isNullOrEmpty() || !unityInAmong) {
            return
        }
        if (UnityAds.isInitialized()) {
            return
        }
        // Test mode is off and per-placement loading is on.
        UnityAds.initialize(
            this@SmartApplication,
            unityAdsModel!!.full,
            false,
            true,
            unityInitListener
        )
    }

    /**
     * Both show methods store the listener on this object first so the Unity "video" finish
     * callback can report the close to it.
     */
    fun showAdsWithoutDelay(adsCloseListener: AdsCloseListener?) {
        this.adsCloseListener = adsCloseListener
        subaruAds!!.showAd(this.adsCloseListener)
    }

    fun showAds(adsCloseListener: AdsCloseListener?) {
        this.adsCloseListener = adsCloseListener
        subaruAds!!.requestInterstitial(this.adsCloseListener)
    }

    // shows the own interstitial when it is enabled, otherwise reports the ad as not shown
    fun showTop(adsCloseListener: AdsCloseListener?) {
        val myAss: MyAss? = dataCenterSharef!!.myAssConfig
        val appAmong: AppAmong? = dataCenterSharef!!.appAmongConfig
        // The own interstitial needs myAss.interstitial equal to 1, appAmong.enable equal to 1 and
        // an owner weight above 0.
        if (myAss != null && myAss.interstitial == 1 && appAmong != null && appAmong.enable == 1 && appAmong.owner > 0) {
            this.adsCloseListener = adsCloseListener
            ConfigRepository.showOwnerAds(this, 1)
            isShowingAds = true
        } else if (!isShowingAds && adsCloseListener != null) {
            adsCloseListener.onAdClosed(false)
        }
    }

    /**
     * Calls recordShown only when a manager exists and reports a ready reward. Otherwise it does
     * nothing.
     */
    fun showReward() {
        if (rewardDude != null) {
            if (rewardDude!!.isRewardReady()) {
                rewardDude!!.recordShown()
            }
        }
    }

    fun rewardHasLoaded(): Boolean {
        return rewardDude != null && rewardDude!!.isRewardReady()
    }

    /**
     * Replaces rewardDude with the shared RewardManager and starts it on the given activity. The
     * stored latestRewardedListener is not handed to it here, so callers should call
     * setRewardedListener afterwards.
     */
    fun initReward(activity: Activity) {
        rewardDude = RewardManager.getInstance(this)
        rewardDude!!.begin(activity)
    }

    fun refreshReward() {
        if (rewardDude != null) {
            rewardDude!!.refresh()
        }
    }

    /**
     * A null listener is ignored, so the previous one stays in effect.
     */
    fun setRewardedListener(listener: RewardManager.RewardCallback?) {
        if (listener == null) {
            return
        }
        latestRewardedListener = listener
        if (rewardDude != null) {
            rewardDude!!.callback = listener
        }
    }

    /**
     * Routes Unity events by placement id. "rewardedVideo" goes to the rewarded callback, and
     * "video" goes to the interstitial close listener.
     */
    private inner class UnityAdsListener : IUnityAdsListener {
        override fun onUnityAdsReady(placementId: String) {
            if (placementId == "rewardedVideo") {
                if (latestRewardedListener != null) {
                    latestRewardedListener!!.onAdReady(AdType.TYPE_UNITY)
                }
            }
        }

        override fun onUnityAdsStart(placementId: String) {
            if (placementId == "rewardedVideo") {
                if (latestRewardedListener != null) {
                    latestRewardedListener!!.onShowStart()
                }
            }
        }

        /**
         * The error callback has no placement id, so the rewarded failure is detected by searching
         * the message text.
         */
        override fun onUnityAdsError(error: UnityAdsError, message: String) {
            isShowingAds = false
            if (message.contains("rewardedVideo")) {
                if (latestRewardedListener != null) {
                    latestRewardedListener!!.onFailure()
                }
            }
        }

        /**
         * A "video" finish reports onAdClosed(true) whatever the finish state, then refreshes ads.
         * A completed "rewardedVideo" grants 20 Coins, and any other finish state reports
         * onShowError.
         */
        override fun onUnityAdsFinish(placementId: String, finishState: FinishState) {
            isShowingAds = false
            if (placementId == "video") {
                if (adsCloseListener != null) {
                    adsCloseListener!!.onAdClosed(true)
                }

                loadAds()
            } else if (placementId == "rewardedVideo") {
                if (latestRewardedListener != null) {
                    if (finishState == FinishState.COMPLETED) {
                        latestRewardedListener!!.onRewardEarned(AdType.TYPE_UNITY, 20, "Coins")
                    } else latestRewardedListener!!.onShowError()
                }
            }
        }
    }


    // config unity ads
    class UnityInitListener : IUnityAdsInitializationListener {
        override fun onInitializationComplete() {
        }

        override fun onInitializationFailed(
            error: UnityAdsInitializationError,
            message: String
        ) {
        }
    }

    companion object {
        /**
         * DELTA_INIT_TIME is 10 minutes, which is 600000 ms. DELAY_FETCH_ADS is 1000 ms.
         */
        const val DELTA_INIT_TIME = 10 * 60 * 1000L
        const val DELAY_FETCH_ADS = 1000L
    }

    /**
     * Copies the loaded dudes into a new list. A missing model or an empty list gives an empty
     * result, and null is returned only when loading throws.
     */
    fun getDudeModel(): List<DudeModel>? {
        try {
            val appModel: AppModel? = DudeLoader.load(this@SmartApplication)
            val dudeModels = ArrayList<DudeModel>()
            if (appModel != null) {
                val dudes = appModel.dudes
                if (dudes != null && !dudes.isEmpty()) {
                    for (i in dudes.indices) {
                        val dudeModel = dudes[i]
                        dudeModels.add(dudeModel)
                    }
                }
            }
            return dudeModels
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    /**
     * Neither stop nor destroy clears curActivity, so it keeps the last started or resumed
     * activity until onTerminate.
     */
    override fun onActivityStarted(activity: Activity) {
        curActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        curActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
