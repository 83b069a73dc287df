/*
 * Keeps a FIFO queue of Google native ads behind one shared loader instance. The init block builds
 * the AdLoader but sends no request. takeAd hands out the oldest ad and calls requestAd whenever
 * the queue is empty or becomes empty. The load and failure callbacks update the shared isLoading
 * and failCount fields and notify the listener with TYPE_GG.
 */
package ixbezo.cucumbering.ui.widget.medium.ads

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import ixbezo.cucumbering.data.model.AdType
import java.util.LinkedList

class GoogleNativeAdLoader  private constructor(context: Context, private val listener: AdsListener?) :
    AdLoaderBase(context) {

    private val ads: MutableList<NativeAd> = LinkedList()
    private var adLoader: AdLoader? = null

    companion object Factory {
        private var instance: GoogleNativeAdLoader? = null

        /**
         * Only the first call constructs the loader; later calls return the same instance and
         * ignore their context and listener arguments.
         */
        fun getOrCreate(context: Context, onAdsLoadedListener: AdsListener): GoogleNativeAdLoader? {
            if(instance == null) instance = GoogleNativeAdLoader(context, onAdsLoadedListener)
            return instance
        }
    }

    init {
        loadAd()
    }

    fun loadAd() {
        val builder = NativeAdOptions.Builder()
        builder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
        val nativeAdOptions = builder.build()
        // ggConfig must be present, or construction throws here because init calls loadAd.
        val gg = config.ggConfig!!
        val adUnit = gg.nativeAds
        adLoader = AdLoader.Builder(context, adUnit)
            .withNativeAdOptions(nativeAdOptions)
            .forNativeAd { ad: NativeAd ->
                ads.add(ad)
                isLoading = false
                listener?.onAdLoaded(AdType.TYPE_GG)
                // A success resets the count, so only failures in a row count toward maxAttempts.
                failCount = 0
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    isLoading = false
                    listener?.onAdFailed(AdType.TYPE_GG)
                    failCount++
                }
            })
            .build()
    }

    fun requestAd() {
        if(!isLoading && failCount < maxAttempts) {
            isLoading = true
            // Asks for up to three ads in one request; each ad arrives separately through
            // forNativeAd.
            adLoader!!.loadAds(AdRequest.Builder().build(), 3)
        }
    }

    fun takeAd(): NativeAd? {
        return if(ads.isEmpty()) {
            requestAd()
            null
        }
        else {
            val res = ads.removeAt(0)
            if(ads.isEmpty()) requestAd()
            res
        }
    }
}
