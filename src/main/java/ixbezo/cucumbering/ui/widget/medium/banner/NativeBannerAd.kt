/*
 * Hosts one native banner inside a LinearLayout, filled from the application's
 * nativeBannerPoolManager. attachAds takes an ad at once if one is pooled. Otherwise it hides the
 * view and registers itself as the pool listener; the next onAdFailed retries getAd, while
 * onAdLoaded gives up. Both callbacks clear the pool listener, so a banner is filled by at most
 * one callback.
 */
package ixbezo.cucumbering.ui.widget.medium.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.core.SmartApplication
import com.google.android.gms.ads.nativead.NativeAd
import ixbezo.cucumbering.data.model.AdType
import ixbezo.cucumbering.ui.widget.medium.ads.AdsListener
import ixbezo.cucumbering.ui.widget.medium.ads2.AdsThemeBuilder
import ixbezo.cucumbering.ui.widget.medium.ads2.NativeAdFactory
import ixbezo.cucumbering.ui.widget.medium.theme.ThemeMode

class NativeBannerAd(context: Context?, attrs: AttributeSet?):
    LinearLayout(context, attrs), AdsListener {

    private var themeBuilder: AdsThemeBuilder? = null

    private fun addAdView(adsThemeBuilder: AdsThemeBuilder?, ad: Any) {
        removeAllViews()
        // With no builder, a Light-theme one is used; Google NativeAd objects get the simple
        // layout, and any other ad object goes through createAdView.
        val builder = adsThemeBuilder ?: AdsThemeBuilder().apply { withTheme(ThemeMode.Light) }
        this.visibility = View.VISIBLE
        if (ad is NativeAd) {
            addView(NativeAdFactory.createSimpleNativeAdView(this, ad, builder),
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ))
        } else {
            addView(NativeAdFactory.createAdView(this.context, ad, builder, true),
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ))
        }

    }

    override fun onAdLoaded(adType: AdType?) {
        val applicationContext = context.applicationContext as SmartApplication
        val nativeBannerPoolManager = applicationContext.nativeBannerPoolManager
        nativeBannerPoolManager?.setListener(null)
        // No retry is made here; the banner stays hidden until attachAds runs again.
        this.visibility = View.GONE
    }

    override fun onAdFailed(adType: AdType?) {
        val applicationContext = context.applicationContext as SmartApplication
        if (applicationContext.nativeBannerPoolManager != null) {
            val ad = applicationContext.nativeBannerPoolManager!!.getAd()
            applicationContext.nativeBannerPoolManager!!.setListener(null)
            if (ad != null) {
                addAdView(themeBuilder, ad)
            } else {
                visibility = View.GONE
            }
        } else {
            visibility = View.GONE
        }
    }

    fun attachAds(adsThemeBuilder: AdsThemeBuilder?) {
        // Stored so that a later onAdFailed draws with the same theme; null becomes a default
        // builder.
        this.themeBuilder = adsThemeBuilder ?: AdsThemeBuilder()
        val applicationContext = context.applicationContext as SmartApplication
        if (applicationContext.nativeBannerPoolManager != null) {
            val ad = applicationContext.nativeBannerPoolManager!!.getAd()
            // The listener is cleared before the result is checked, and set back to this view only
            // when no ad was available.
            applicationContext.nativeBannerPoolManager!!.setListener(null)
            if (ad != null) {
                addAdView(themeBuilder, ad)
            } else {
                applicationContext.nativeBannerPoolManager!!.setListener(this)
                visibility = View.GONE
            }
        } else {
            visibility = View.GONE
        }
    }
}
