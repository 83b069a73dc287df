/*
 * Loads MoPub native ads for the medium rectangle unit into a FIFO queue. Construction builds the
 * MoPubNative client and registers a Facebook renderer and a static MoPub renderer. requestAd
 * starts one request at a time, and the callbacks add ads, clear isLoading, adjust failCount and
 * notify the listener with TYPE_MOPUB. takeAd serves ads oldest first and starts a refill when the
 * queue is or becomes empty.
 */
package ixbezo.cucumbering.ui.widget.medium.ads

import android.content.Context
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.RequestParameters
import com.mopub.nativeads.ViewBinder
import ixbezo.cucumbering.data.model.AdType
import ixbezo.cucumbering.view.R
import java.util.EnumSet
import java.util.LinkedList

/**
 * This class has no shared instance, so each construction makes a new loader with its own queue
 * and counters.
 */
class MoPubMediumLoader(context: Context, private val listener: AdsListener?) : AdLoaderBase(context) {

    private val ads: MutableList<NativeAd?> = LinkedList()
    private var mopubNative: MoPubNative? = null

    init {
        setup()
    }

    fun setup(){
        val mopub = this.config.mopubConfig!!
        // Both mopubConfig and its medium_rectangle id must be non-null, or construction throws.
        val id = mopub.medium_rectangle!!
        mopubNative = MoPubNative(context, id, object : MoPubNative.MoPubNativeNetworkListener {
            override fun onNativeLoad(nativeAd: NativeAd) {
                ads.add(nativeAd)
                isLoading = false
                failCount = 0
                listener?.onAdLoaded(AdType.TYPE_MOPUB)
            }

            override fun onNativeFail(errorCode: NativeErrorCode) {
                // Any other error adds one, but a rate-limit error jumps straight to maxAttempts.
                // For example, after one ordinary failure the count is 1, and a TOO_MANY_REQUESTS
                // error then sets it to 3 rather than 2, which blocks further requests.
                failCount = if(errorCode == NativeErrorCode.TOO_MANY_REQUESTS) maxAttempts else failCount + 1
                isLoading = false
                listener?.onAdFailed(AdType.TYPE_MOPUB)
            }
        })

        // This binder has no media view, so Facebook ads fill only the title, body, icon, choices,
        // advertiser and call-to-action views.
        val fbViewBinder: FacebookAdRenderer.FacebookViewBinder = FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.facebook_medium_ad)
            .titleId(R.id.adTitle)
            .textId(R.id.adBody)
            .adIconViewId(R.id.adIcon)
            .adChoicesRelativeLayoutId(R.id.adChoices)
            .advertiserNameId(R.id.adAdvertiser)
            .callToActionId(R.id.adCallToAction)
            .build()
        val fbRenderer = FacebookAdRenderer(fbViewBinder)

        val moPubViewBinder: ViewBinder = ViewBinder.Builder(R.layout.static_native_ad)
            .mainImageId(R.id.adMedia)
            .iconImageId(R.id.adIcon)
            .titleId(R.id.adTitle)
            .callToActionId(R.id.adCallToAction)
            .privacyInformationIconImageId(R.id.adPrivacyIcon)
            .textId(R.id.adBody)
            .addExtra("sponsoredtext", R.id.adSponsoredText)
            .addExtra("sponsoredimage", R.id.adSponsoredImage)
            .build()
        val moPubRenderer = MoPubStaticNativeAdRenderer(moPubViewBinder)

        // Both renderers are registered inside setup, which init calls, so they are in place
        // before requestAd can run.
        mopubNative!!.registerAdRenderer(fbRenderer)
        mopubNative!!.registerAdRenderer(moPubRenderer)
    }

    fun requestAd(){
        if(!isLoading && failCount < maxAttempts) {
            isLoading = true
            val desiredAssets= EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
            );
            val fbLocalExtras = HashMap<String, Any>()
            fbLocalExtras["native_banner"] = true
            mopubNative!!.setLocalExtras(fbLocalExtras)
            val request: RequestParameters = RequestParameters.Builder()
                .desiredAssets(desiredAssets)
                .build()
            mopubNative!!.makeRequest(request)
        }
    }

    fun takeAd():NativeAd?{
        return if(ads.isEmpty()) {
            requestAd()
            null
        }
        else{
            val res = ads.removeAt(0)
            if(ads.isEmpty()) requestAd()
            res
        }
    }
}
