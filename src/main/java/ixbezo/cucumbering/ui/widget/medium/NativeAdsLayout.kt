/*
 * Shows at most one native ad, taken from the application's native pool manager. setTheme stores a
 * theme and asks the pool for an ad. If an ad is ready it is shown at once; if not, the layout
 * registers as the pool's listener and stays hidden. Both callbacks detach the listener again.
 * onAdFailed retries the pool once and shows any ad it gets; onAdLoaded only hides the layout.
 * Without a pool manager the layout is always GONE.
 */
package ixbezo.cucumbering.ui.widget.medium

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.gms.ads.nativead.NativeAd
import app.core.SmartApplication
import ixbezo.cucumbering.data.model.AdType
import ixbezo.cucumbering.ui.widget.medium.ads.AdsListener
import ixbezo.cucumbering.ui.widget.medium.ads2.AdsThemeBuilder
import ixbezo.cucumbering.ui.widget.medium.ads2.NativeAdFactory
import ixbezo.cucumbering.ui.widget.medium.theme.ThemeMode

class NativeAdsLayout(context: Context?, attrs: AttributeSet?): LinearLayout(context, attrs), AdsListener {

    private var themeBuilder: AdsThemeBuilder? = null


    private fun showAd(theme: AdsThemeBuilder?, ad: Any?) {
        // Clearing children first keeps only one ad view in the layout.
        removeAllViews()

        // The Light default applies only while themeBuilder is still null, because setTheme never
        // stores null.
        val resolvedTheme = theme ?: AdsThemeBuilder().apply { withTheme(ThemeMode.Light) }

        visibility = View.VISIBLE

        // A NativeAd object gets the native ad view. Any other object, including null, goes to
        // createAdView.
        if (ad is NativeAd) {
            addView(
                NativeAdFactory.createNativeAdView(this, ad, resolvedTheme),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        } else {
            addView(
                NativeAdFactory.createAdView(context, ad, resolvedTheme, false),
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
    }

    override fun onAdLoaded(adType: AdType?) {
        (context.applicationContext as SmartApplication).let { app ->
            (app.nativePoolManager)?.setListener(null)
        }
        visibility = View.GONE
    }

    override fun onAdFailed(adType: AdType?) {
        val app = context.applicationContext as SmartApplication
        val nativeManager = app.nativePoolManager
        if (nativeManager != null) {
            val nativeAd = nativeManager.getAd()
            // The listener is cleared after getAd, so a retry happens at most once per
            // registration.
            nativeManager.setListener(null)
            if (nativeAd != null) {
                showAd(themeBuilder, nativeAd)
            } else {
                visibility = View.GONE
            }
        } else {
            visibility = View.GONE
        }
    }

    fun setTheme(theme: AdsThemeBuilder?) {
        themeBuilder = theme ?: AdsThemeBuilder()

        val app = context.applicationContext as SmartApplication
        val nativeManager = app.nativePoolManager
        if (nativeManager != null) {
            val nativeAd = nativeManager.getAd()
            // Clearing the listener right after getAd stops a later pool callback from replacing
            // an ad that is already shown. The empty case then registers again.
            nativeManager.setListener(null)
            if (nativeAd != null) {
                showAd(themeBuilder, nativeAd)
            } else {
                // if no ad yet, hookup and wait for it
                nativeManager.setListener(this)
                visibility = View.GONE
            }
        } else {
            visibility = View.GONE
        }
    }

}
