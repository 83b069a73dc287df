package app.storage.config

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.core.SmartApplication
import app.data.remote.util.AdConstants
import app.data.remote.util.AppInfoUtil
import app.remote.UrlSafeCodec
import app.repository.MoreFuncRepository
import app.storage.AppUtils
import app.storage.DataCenter
import ixbezo.cucumbering.data.network.pool.RemoteServicePool
import ixbezo.cucumbering.ui.screen.owner.HostActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The config syncs that follow the app's init, and the own interstitial. */
object ConfigRepository {

    /** Sends the stored install referrer; installSuccess is set once the server took it. */
    suspend fun syncReferrer(app: SmartApplication) = withContext(Dispatchers.IO) {
        val dataCenter = DataCenter.obtain(app)!!
        val response = RemoteServicePool.instance!!.remoteServices!!.syncReferrer(
            AdConstants.apiKey,
            AppInfoUtil.getAppId(app),
            dataCenter.referer ?: "",
            AppUtils.sign((System.currentTimeMillis() / 1000).toString())
        )
        if (response != null) dataCenter.installSuccess = true
    }

    /** Stores the in-house campaign that DudeLoader reads. */
    suspend fun syncAds(app: SmartApplication) {
        val text = decode(MoreFuncRepository(app).loadMoreData(false))
        if (text != null) DataCenter.obtain(app)!!.appsForApp = text
    }

    /** Stores the game list. */
    suspend fun syncFallback(app: SmartApplication) {
        val text = decode(MoreFuncRepository(app).loadMoreData(true))
        if (text != null) DataCenter.obtain(app)!!.gameDataHeader = text
    }

    private fun decode(response: RemoteServicePool.RemoteResponse?): String? {
        val data = response?.data
        return if (data.isNullOrEmpty()) null else UrlSafeCodec.decodeUrlSafe(data)
    }

    /** Opens the in-house ad screen; source fills the {SOURCE} of its links. */
    fun showOwnerAds(context: Context, source: Int) {
        val intent = Intent(context, HostActivity::class.java).putExtra(HostActivity.EXTRA_SOURCE, source)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
