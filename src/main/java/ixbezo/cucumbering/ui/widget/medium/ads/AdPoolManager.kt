/*
 * Pools native ads from MoPub and Google loaders plus an in-house OwnerAdLoader, and hands them
 * out one at a time through getAd. getOrCreate builds one shared instance. loadAds must run before
 * getAd can return anything, since it creates the pools. All loader callbacks pass through
 * dispatchEvent, which forwards them to the single registered listener as onAdFailed once the
 * Google side is settled.
 */
package ixbezo.cucumbering.ui.widget.medium.ads

import app.core.SmartApplication
import app.storage.DataCenter
import com.mopub.common.MoPub
import ixbezo.cucumbering.data.model.AdType

class AdPoolManager private constructor(private val appContext: SmartApplication) : AdsListener {

    companion object {
        /**
         * Kept for the life of the process; the context passed on the first call is the one used
         * from then on.
         */
        private var instance : AdPoolManager ?= null
        fun getOrCreate(context: SmartApplication): AdPoolManager? {
            if (instance == null) {
                instance = AdPoolManager(context)
            }
            return instance
        }
    }

    private val settings: DataCenter
    private var mopubPool: MoPubNativeLoader? = null
    private var ggPool: GoogleNativeAdLoader? = null
    private var ownerLoader: OwnerAdLoader? = null
    private var listener: AdsListener? = null
    private var ggEnabled: Boolean = false

    init {
        settings = DataCenter.obtain(appContext)!!
    }

    /**
     * Even values ask MoPub first and odd values ask Google first, so calls made with turn 0, 1
     * and 2 try MoPub, Google, MoPub first; turn advances even when both pools come back empty.
     */
    private var turn = 0
    // Alternates which pool is asked first on each call
    private fun takeAd(): Any? {
        return if (turn % 2 == 0) {
            turn++
            (mopubPool?.takeAd() ?: ggPool?.takeAd())
        } else {
            turn++
            (ggPool?.takeAd() ?: mopubPool?.takeAd())
        }
    }

    private fun dispatchEvent(adType: AdType?) {
        when(adType) {
            // Any Google event, loaded or failed, marks Google as settled; until then MoPub and
            // owner events reach no listener.
            AdType.TYPE_GG -> ggEnabled = true
            else -> {}
        }
        if (ggEnabled) {
            listener?.onAdFailed(adType)
        }
    }

    // AdsListener
    override fun onAdLoaded(adType: AdType?) {
        dispatchEvent(adType)
    }

    override fun onAdFailed(adType: AdType?) {
        dispatchEvent(adType)
    }

    fun loadAds() {
        val gg = settings.ggConfig
        val appInfo = settings.appInfoConfig
        loadMopub()
        // Google is marked settled at once when the app is not live, Google is off, or it has no
        // native ad units, so later events are forwarded straight away.
        if (appInfo != null && appInfo.live == 1) {
            if (gg != null && gg.enable == 1) {
                val nativeAds = gg.nativeAds
                if (!nativeAds.isNullOrEmpty()) {
                    ggPool = GoogleNativeAdLoader.getOrCreate(appContext, this)
                    ggPool!!.requestAd()
                } else {
                    ggEnabled = true
                }
            } else {
                ggEnabled = true
            }
        } else  {
            ggEnabled = true
        }

        ownerLoader = OwnerAdLoader(appContext, this)
        ownerLoader!!.start()

    }

    fun loadMopub() {
        val mopub = settings.mopubConfig
        if (MoPub.isSdkInitialized() && mopub != null && mopub.isNativeEnable) {
            val nativeAds = mopub.nativeAds
            if (!nativeAds.isNullOrEmpty()) {
                // A pool made on an earlier call is kept and is not asked to request again.
                if (mopubPool == null) {
                    mopubPool = MoPubNativeLoader(appContext, this)
                    mopubPool!!.requestAd()
                }
                return
            }
        }
        dispatchEvent(AdType.TYPE_MOPUB)
    }


    fun getAd(): Any? {
        var ad = takeAd()
        if (null == ad) {
            ad = ownerLoader?.nextAd()
        }
        return ad
    }

    fun setListener(l: AdsListener?) {
        listener = l
    }
}
