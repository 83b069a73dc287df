/*
 * Fetches in-house ad campaigns on the main thread and serves a random one of their entries. A
 * fetch is skipped while one is running or after failCount reaches maxAttempts. Each outcome is
 * reported to the listener as AdType.TYPE_OWNER: failures through onAdLoaded and a filled list
 * through onAdFailed.
 */
package ixbezo.cucumbering.ui.widget.medium.ads

import android.content.Context
import app.core.SmartApplication
import app.core.data.remote.network.NetworkChecker
import app.repository.InHouseAdsRepository
import app.storage.DataCenter
import app.storage.RandomUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ixbezo.cucumbering.data.model.AdType
import ixbezo.cucumbering.data.model.DudeModel

class OwnerAdLoader(context: Context, private val onAdsLoadedListener: AdsListener) : AdLoaderBase(context) {
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)
    private val ads = mutableListOf<DudeModel>()

    override fun start() {
        loadAds()
    }

    override fun loadAds() {
        // Every failure bumps failCount. Only a completed load resets it, so once it reaches
        // maxAttempts no further load runs.
        if (isLoading || failCount >= maxAttempts)
            return
        val dataCenter = DataCenter.obtain(context)!!
        if (!dataCenter.isInitDone) {
            failCount++
            isLoading = false
            onAdsLoadedListener.onAdLoaded(AdType.TYPE_OWNER)
            return
        }
        val networkChecker = NetworkChecker.obtain(context)!!


        if (!networkChecker.isConnected) {
            failCount++
            isLoading = false
            onAdsLoadedListener.onAdLoaded(AdType.TYPE_OWNER)
            return
        }
        isLoading = true
        scope.launch {
            val campaign = InHouseAdsRepository(context.applicationContext as SmartApplication).getCampaign()
            val ass = config.myAssConfig
            if (null == campaign || campaign.dudes.isNullOrEmpty() || ass == null || ass.nativeEnable == 0) {
                failCount++
                isLoading = false
                onAdsLoadedListener.onAdLoaded(AdType.TYPE_OWNER)
                return@launch
            }
            if (campaign.dudes!!.isNullOrEmpty()) {
                failCount++
            } else {
                // Entries are appended and never removed, so each later successful load adds to
                // the pool.
                ads.addAll(campaign.dudes!!)
                failCount = 0
            }
            isLoading = false
            onAdsLoadedListener.onAdFailed(AdType.TYPE_OWNER)
        }
    }

    fun nextAd(): DudeModel? {
        // An empty pool starts a load and returns null at once; the ads can only be served to a
        // later call, after the listener hears back.
        return if (ads.isEmpty()) {
            loadAds()
            null
        } else {
            val i = RandomUtil.AdOrderProvider.nextInt(0, ads.size - 1)
            ads[i]
        }
    }
}
