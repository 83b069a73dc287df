package app.data.remote.util

import android.content.Context
import app.storage.DataCenter
import com.google.gson.Gson
import ixbezo.cucumbering.data.model.AppModel
import ixbezo.cucumbering.data.model.DudeModel

/** Reads the in-house campaign that ConfigRepository.syncAds stored (decoded JSON of AppModel). */
object DudeLoader {
    @JvmStatic
    fun load(context: Context?): AppModel? {
        val json = DataCenter.obtain(context!!)!!.appsForApp
        return if (json.isNullOrEmpty()) null else Gson().fromJson(json, AppModel::class.java)
    }

    /** The campaign's own suggestion, shown by the suggestion dialog as it is. */
    @JvmStatic
    fun loadSuggested(context: Context?): DudeModel? = load(context)?.suggest
}
