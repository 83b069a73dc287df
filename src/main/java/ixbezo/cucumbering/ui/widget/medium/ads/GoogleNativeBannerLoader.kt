/*
 * Queues Google native banner ads behind one shared instance, differing from the plain native
 * loader only in its ad unit and request extras. The AdLoader is built in init, and requests start
 * only from requestAd. takeAd removes ads oldest first and triggers a refill when it finds the
 * queue empty or leaves it empty.
 */
package ixbezo.cucumbering.ui.widget.medium.ads

import android.content.Context
import com.google.ads.mediation.facebook.FacebookAdapter
import com.google.ads.mediation.facebook.FacebookExtras
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import ixbezo.cucumbering.data.model.AdType
import java.util.LinkedList

class GoogleNativeBannerLoader  private constructor(context: Context, private val listener: AdsListener?) : AdLoaderBase(context) {

    private val ads: MutableList<NativeAd> = LinkedList()
    private var adLoader: AdLoader? = null

    companion object Factory {

        private var instance: GoogleNativeBannerLoader? = null

        /**
         * The instance is cached, so the first caller's context and listener stay in use.
         */
        fun getOrCreate(context: Context, onAdsLoadedListener: AdsListener): GoogleNativeBannerLoader? {
            if(instance == null) instance = GoogleNativeBannerLoader(context, onAdsLoadedListener)
            return instance
        }
    }

    init {
        loadAd()
    }

    fun loadAd() {
        val gg = config.ggConfig!!
        val adUnit = gg.nativeBannerAds
        adLoader = AdLoader.Builder(context, adUnit)
            .forNativeAd { ad: NativeAd ->
                ads.add(ad)
                isLoading = false
                listener?.onAdLoaded(AdType.TYPE_GG)
                failCount = 0
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    isLoading = false
                    listener?.onAdFailed(AdType.TYPE_GG)
                    // Once this reaches maxAttempts (3), requestAd issues no more requests, and
                    // only a successful load resets it.
                    failCount++
                }
            })
            .build()
    }

    fun requestAd() {
        if(!isLoading && failCount < maxAttempts){
            isLoading = true
            val facebookExtras = FacebookExtras()
            // The Facebook mediation extras mark the request as a native banner and travel in the
            // Facebook adapter's bundle.
            facebookExtras.setNativeBanner(true)
            val fBExtrasBundle = facebookExtras.build()
            val request = AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter::class.java, fBExtrasBundle)
                .build()
            adLoader!!.loadAds(request, 3)
        }
    }

    fun takeAd():NativeAd?{
        return if(ads.isEmpty()) {
            requestAd()
            null
        }
        else{
            // With two queued ads, the first is returned and no request is made; with one, it is
            // returned and a refill starts.
            val res = ads.removeAt(0)
            if(ads.isEmpty()) requestAd()
            res
        }
    }
}
