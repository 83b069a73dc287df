/*
 * Combines a MoPub medium loader, a Google native banner loader and a fallback loader behind one
 * shared manager that also acts as their listener. initAds must run before getAd. It sets up
 * MoPub, creates the Google loader only when the app is live, Google is enabled and a banner unit
 * is set, and always creates the fallback loader. getAd alternates between MoPub and Google and
 * turns to the fallback when both return null.
 */
package ixbezo.cucumbering.ui.widget.medium.ads

import app.core.SmartApplication
import app.storage.DataCenter
import com.mopub.common.MoPub
import ixbezo.cucumbering.data.model.AdType

class NativeAdManager private constructor(private val context: SmartApplication) : AdsListener {

    private var mopubLoader: MoPubMediumLoader? = null
    private var googleLoader: GoogleNativeBannerLoader? = null
    private var fallbackLoader: OwnerAdLoader? = null
    private var exhausted: Boolean = false
    private var turn = 0
    private val config = DataCenter.obtain(context)!!

    private var listener: AdsListener? = null

    fun setListener(l: AdsListener?) {
        listener = l
    }

    companion object Factory {

        private var instance: NativeAdManager? = null

        fun getOrCreate(context: SmartApplication): NativeAdManager? {
            if(instance == null) instance = NativeAdManager(context)
            return instance
        }
    }

    override fun onAdFailed(adType: AdType?) {
        notifyListener(adType)
    }

    override fun onAdLoaded(adType: AdType?) {
        notifyListener(adType)
    }

    /**
     * exhausted turns true on any Google callback, or when initAds does not set up the Google
     * loader. Until then callbacks are not passed on; afterwards loads and failures alike reach
     * the outer listener as onAdLoaded.
     */
    private fun notifyListener(adType: AdType?){
        when(adType){
            AdType.TYPE_GG -> exhausted = true
            else -> { }
        }
        if(exhausted) listener?.onAdLoaded(adType)
    }

    // Alternates which network is asked first on each call.
    private fun nextAd(): Any? {
        // Turn 0 tries MoPub then Google, and turn 1 tries Google then MoPub; turn advances even
        // when both return null.
        return if(turn++ % 2 == 0) mopubLoader?.takeAd() ?: googleLoader?.takeAd()
        else googleLoader?.takeAd() ?: mopubLoader?.takeAd()
    }

    fun initAds(){
        val gg = config.ggConfig
        val appInfo = config.appInfoConfig
        initMopub()
        if(appInfo != null && appInfo.live == 1) {
            if (gg != null && gg.enable == 1) {
                val adUnit = gg.nativeBannerAds
                if (!adUnit.isNullOrEmpty()) {
                    googleLoader = GoogleNativeBannerLoader.Factory.getOrCreate(context, this)
                } else exhausted = true
            } else exhausted = true
        }
        else exhausted = true
        fallbackLoader = OwnerAdLoader(context, this)
    }

    fun initMopub(){
        val mopub = config.mopubConfig
        if(!MoPub.isSdkInitialized() || mopub == null || !mopub.isNativeEnable || mopub.nativeAds.isNullOrEmpty()){
            notifyListener(AdType.TYPE_MOPUB)
        }
        else{
            if(mopubLoader == null) {
                mopubLoader = MoPubMediumLoader(context, this)
                mopubLoader!!.requestAd()
            }
        }
    }

    fun getAd(): Any? {
        return nextAd() ?: fallbackLoader?.nextAd()
    }
}
