package ixbezo.cucumbering.ui.widget.ads.feed.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ixbezo.cucumbering.ui.widget.medium.NativeAdsLayout
import ixbezo.cucumbering.view.R

/** A list header row holding a native ad slot. */
class NativeAdHolder(view: View) : RecyclerView.ViewHolder(view) {
    val adsLayout: NativeAdsLayout = view.findViewById(R.id.myNativeAdsLayout)
}
