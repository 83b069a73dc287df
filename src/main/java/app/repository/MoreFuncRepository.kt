/*
 * Fetches remote list data on the IO dispatcher, using one flag to choose between the game
 * endpoint and key and the more endpoint and key.
 */
package app.repository

import android.app.Application
import app.data.remote.util.AppInfoUtil
import app.storage.AppUtils
import app.storage.ServerConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ixbezo.cucumbering.data.network.pool.RemoteServicePool

class MoreFuncRepository(val application: Application) {

    suspend fun loadMoreData(forGames: Boolean) = withContext(Dispatchers.IO) {
        // forGames picks the game URL and key; otherwise the more URL and key are used.
        if (forGames) {
            // Each request signs the current time in whole seconds; for example, 1700000000500 ms
            // becomes "1700000000", so the signed value changes once per second.
            RemoteServicePool.instance!!.remoteServices!!.fetchData(
                ServerConfig.gameUrl,
                AppInfoUtil.getGameKey(application),
                AppUtils.sign((System.currentTimeMillis() / 1000).toString())
            )
        } else {
            RemoteServicePool.instance!!.remoteServices!!.fetchData(
                ServerConfig.moreUrl,
                AppInfoUtil.getMoreKey(application),
                AppUtils.sign((System.currentTimeMillis() / 1000).toString())
            )
        }
    }

}
