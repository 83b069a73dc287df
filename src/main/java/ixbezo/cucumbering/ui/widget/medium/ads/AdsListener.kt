package ixbezo.cucumbering.ui.widget.medium.ads

import ixbezo.cucumbering.data.model.AdType

/**
 * Callbacks of the native ad loaders and pools; the ad slots register for them.
 */
interface AdsListener {
    fun onAdLoaded(adType: AdType?)

    fun onAdFailed(adType: AdType?)
}
