package ixbezo.cucumbering.util.smartads

import android.app.Activity
import app.storage.DataCenter
import com.mopub.mobileads.MoPubInterstitial

/**
 * The activity's MoPub interstitial, made from the stored MoPub full-screen unit (none without
 * one); it is loaded when the activity resumes and not ready.
 */
class AdHolder(activity: Activity) {
    var mopubInterstitial: MoPubInterstitial? = null
        private set

    init {
        val adUnitId = DataCenter.obtain(activity)!!.mopubConfig?.full
        if (!adUnitId.isNullOrEmpty()) mopubInterstitial = MoPubInterstitial(activity, adUnitId)
    }

    fun interstitial(): MoPubInterstitial? = mopubInterstitial

    fun resume() {
        val inter = mopubInterstitial
        if (inter != null && !inter.isReady) inter.load()
    }

    fun pause() {
    }

    fun stop() {
    }

    fun destroy() {
        mopubInterstitial?.destroy()
        mopubInterstitial = null
    }
}
