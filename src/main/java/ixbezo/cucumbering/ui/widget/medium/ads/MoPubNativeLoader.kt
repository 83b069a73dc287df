/*
 * Works like the medium loader but for the MoPub nativeAds unit. setup creates the MoPubNative
 * client with a network listener and registers a Facebook renderer and a static MoPub renderer.
 * requestAd issues one request at a time for title, text, icon, main image and call-to-action
 * assets. takeAd serves queued ads oldest first and refills whenever the queue is or becomes
 * empty.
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

class MoPubNativeLoader(context: Context, private val listener: AdsListener?) : AdLoaderBase(context) {

    private val ads: MutableList<NativeAd?> = LinkedList()
    private var mopubNative: MoPubNative? = null

    init {
        setup()
    }

    fun setup(){
        val mopub = this.config.mopubConfig!!
        // mopubConfig and its nativeAds id must both be set, or construction throws.
        mopubNative = MoPubNative(context, mopub.nativeAds!!, object : MoPubNative.MoPubNativeNetworkListener {
            override fun onNativeLoad(nativeAd: NativeAd) {
                ads.add(nativeAd)
                isLoading = false
                // The count is reset before the listener runs, so a listener that calls takeAd or
                // requestAd sees a cleared count and isLoading already false.
                failCount = 0
                listener?.onAdLoaded(AdType.TYPE_MOPUB)
            }

            override fun onNativeFail(errorCode: NativeErrorCode) {
                // TOO_MANY_REQUESTS sets the count straight to maxAttempts, so no further requests
                // are made; other errors add one.
                failCount = if(errorCode == NativeErrorCode.TOO_MANY_REQUESTS) maxAttempts else failCount + 1
                isLoading = false
                listener?.onAdFailed(AdType.TYPE_MOPUB)
            }
        })

        // Unlike the medium layout, this binder includes a media view for the Facebook layout.
        val fbViewBinder: FacebookAdRenderer.FacebookViewBinder = FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.facebook_native_ad)
            .titleId(R.id.adTitle)
            .textId(R.id.adBody)
            .mediaViewId(R.id.adMedia)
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

        mopubNative!!.registerAdRenderer(fbRenderer)
        mopubNative!!.registerAdRenderer(moPubRenderer)
    }

    fun requestAd(){
        // The isLoading guard keeps at most one request in flight; calls made during a load do
        // nothing.
        if(!isLoading && failCount < maxAttempts) {
            isLoading = true
            val desiredAssets= EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT
            );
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
            // A queue of one yields its ad and starts a new request; an empty queue yields null
            // and also starts one.
            val res = ads.removeAt(0)
            if(ads.isEmpty()) requestAd()
            res
        }
    }
}
