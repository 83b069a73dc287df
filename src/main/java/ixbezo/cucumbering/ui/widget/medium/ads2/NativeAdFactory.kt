/*
 * Turns a loaded ad object into a view. Google ads go through googleAdView, which fills
 * static_native_ad inside a NativeAdView. createAdView sends MoPub ads to their own renderer,
 * DudeModel entries to ownAdView and any other object to an empty View. The Google, MoPub and own
 * paths all end in applyTheme, which sets background and text colors from the theme mode.
 */
package ixbezo.cucumbering.ui.widget.medium.ads2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.data.remote.util.AdConstants
import app.storage.AppUtils
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.squareup.picasso.Picasso
import ixbezo.cucumbering.data.model.DudeModel
import ixbezo.cucumbering.ui.widget.medium.theme.ThemeMode
import ixbezo.cucumbering.view.R

/**
 * Builds the views of native ads: Google ads, MoPub ads and own (in-house) ads, in the builder's
 * theme. The banner forms leave out the large image.
 */
object NativeAdFactory {

    /**
     * The two Google forms differ only in the simple flag: false keeps the body text and true
     * hides it.
     */
    fun createNativeAdView(parent: ViewGroup, ad: NativeAd, theme: AdsThemeBuilder): View =
        googleAdView(parent, ad, theme, false)

    fun createSimpleNativeAdView(parent: ViewGroup, ad: NativeAd, theme: AdsThemeBuilder): View =
        googleAdView(parent, ad, theme, true)

    /**
     * A MoPub ad renders itself; an own ad gets the own-ad view.
     */
    fun createAdView(context: Context, ad: Any?, theme: AdsThemeBuilder, isBanner: Boolean): View {
        return when (ad) {
            is com.mopub.nativeads.NativeAd -> {
                // The MoPub ad creates, renders and prepares its own view, in that order. Only the
                // colors are set here.
                val view = ad.createAdView(context, null)
                ad.renderAdView(view)
                ad.prepare(view)
                applyTheme(view, theme)
                view
            }
            is DudeModel -> ownAdView(context, ad, theme, isBanner)
            else -> View(context)
        }
    }

    private fun googleAdView(parent: ViewGroup, ad: NativeAd, theme: AdsThemeBuilder, simple: Boolean): View {
        val adView = NativeAdView(parent.context)
        // The layout is added to the NativeAdView, and its asset views are registered before
        // setNativeAd so the SDK knows which views show the headline, body, icon and button.
        val content = LayoutInflater.from(parent.context).inflate(R.layout.static_native_ad, adView, false)
        adView.addView(content)
        val title = content.findViewById<TextView>(R.id.adTitle)
        val body = content.findViewById<TextView>(R.id.adBody)
        val icon = content.findViewById<ImageView>(R.id.adIcon)
        val action = content.findViewById<Button>(R.id.adCallToAction)
        title.text = ad.headline
        body.text = ad.body
        body.visibility = if (simple) View.GONE else View.VISIBLE
        icon.setImageDrawable(ad.icon?.drawable)
        action.text = ad.callToAction
        // The media view is always hidden for Google ads, so they never show the large image.
        content.findViewById<View>(R.id.adMedia).visibility = View.GONE
        adView.headlineView = title
        adView.bodyView = body
        adView.iconView = icon
        adView.callToActionView = action
        adView.setNativeAd(ad)
        applyTheme(content, theme)
        return adView
    }

    private fun ownAdView(context: Context, model: DudeModel, theme: AdsThemeBuilder, isBanner: Boolean): View {
        val view = LayoutInflater.from(context).inflate(R.layout.static_native_ad, null, false)
        view.findViewById<TextView>(R.id.adTitle).text = model.title
        view.findViewById<TextView>(R.id.adBody).text = model.description
        loadImage(model.iconUrl, view.findViewById(R.id.adIcon))
        val media = view.findViewById<ImageView>(R.id.adMedia)
        if (isBanner) media.visibility = View.GONE else loadImage(model.imageUrl, media)
        val action = view.findViewById<Button>(R.id.adCallToAction)
        action.text = model.buttonText
        val open = View.OnClickListener {
            // Fills the link's placeholders at click time: {SOURCE} becomes 1 and {ADS_TYPE}
            // becomes AdConstants.ADS_TYPE. A null url throws here, on the tap rather than when
            // the view is built.
            val url = model.url!!.replace("{SOURCE}", "1").replace("{ADS_TYPE}", AdConstants.ADS_TYPE)
            AppUtils.openUrl(context, url)
        }
        // The button and the whole card open the same link.
        action.setOnClickListener(open)
        view.setOnClickListener(open)
        applyTheme(view, theme)
        return view
    }

    private fun loadImage(url: String?, target: ImageView) {
        // A null or empty address shows the placeholder drawable without a request. Otherwise
        // Picasso shows the placeholder while loading and falls back to it on error.
        if (url.isNullOrEmpty()) target.setImageResource(R.drawable.placeholder)
        else Picasso.get().load(url).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(target)
    }

    private fun applyTheme(view: View, theme: AdsThemeBuilder) {
        val dark = theme.themeMode == ThemeMode.Dark
        val context = view.context
        view.setBackgroundColor(ContextCompat.getColor(context, if (dark) R.color.adDarkBackground else R.color.adLightBackground))
        val textColor = ContextCompat.getColor(context, if (dark) R.color.adDarkText else R.color.adLightText)
        // The safe call skips ids the layout lacks, so the same pass works for Google views, own
        // views and MoPub's own layout.
        for (id in intArrayOf(R.id.adTitle, R.id.adBody, R.id.adAdvertiser, R.id.adSponsoredText)) {
            view.findViewById<TextView>(id)?.setTextColor(textColor)
        }
    }
}
