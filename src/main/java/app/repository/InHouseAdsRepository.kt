package app.repository

import app.core.SmartApplication
import app.data.source.DudeLoader
import kotlinx.coroutines.n0
import kotlinx.coroutines.withContext

class InHouseAdsRepository(val application: SmartApplication) {

    /**
     * The load runs inside withContext(n0.a()), so the caller suspends until DudeLoader returns.
     */
    suspend fun getCampaign() = withContext(n0.a()) {
        DudeLoader.load(application)
    }
}
