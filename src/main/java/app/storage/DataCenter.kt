/*
 * Persists app settings, ad configs, and per-ad-type counters and timestamps in one private
 * SharedPreferences file. Plain values go through typed getters and setters, and each setter
 * commits its single change at once. Config objects are stored as Gson JSON strings: null is
 * written as an empty string, and an empty or missing string reads back as null. Per-ad-type
 * values build their key by appending the AdType constant's name to a fixed prefix. One shared
 * instance is created by obtain on first use.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import ixbezo.cucumbering.data.model.AdType
import ixbezo.cucumbering.data.network.model.sub.AppInFor
import ixbezo.cucumbering.data.network.model.sub.Gg
import ixbezo.cucumbering.data.network.model.sub.Mopub
import ixbezo.cucumbering.data.network.model.sub.MyAss
import ixbezo.cucumbering.data.network.model.sub.UnityAds
import ixbezo.cucumbering.data.network.model.sub.among.AppAmong
import ixbezo.cucumbering.data.network.model.sub.among.RewardAmong
import ixbezo.cucumbering.data.network.model.sub.refresh.InDura

/**
 * The context is used only to open the preferences in init and is not kept as a field.
 */
class DataCenter private constructor(context: Context) {
    private val prefs: SharedPreferences
    private val gson: Gson

    init {
        prefs = context.getSharedPreferences("fucking_pref", Context.MODE_PRIVATE)
        gson = Gson()
    }

    /**
     * A missing key reads as false.
     */
    fun getBooleanPref(key: String?): Boolean {
        return prefs.getBoolean(key, false)
    }

    fun getIntPref(key: String?, defValue: Int): Int {
        return prefs.getInt(key, defValue)
    }

    /**
     * A null value throws at the assertion before the editor writes anything.
     */
    fun setBooleanPref(key: String?, value: Boolean?) {
        val editor = prefs.edit()
        editor.putBoolean(key, value!!)
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here, as in the other setters.
        editor.commit()
    }

    fun setIntPref(key: String?, value: Int) {
        val editor = prefs.edit()
        editor.putInt(key, value)
        editor.commit()
    }

    /**
     * A missing key reads as 0, so callers cannot tell an unset time from an explicit 0.
     */
    fun getLongPref(key: String?): Long {
        return prefs.getLong(key, 0)
    }

    fun setLongPref(key: String?, value: Long) {
        val editor = prefs.edit()
        editor.putLong(key, value)
        editor.commit()
    }

    /**
     * A missing key reads as an empty string rather than null, which is why the JSON getters test
     * for empty as well as null.
     */
    fun getStringPref(key: String?): String? {
        return prefs.getString(key, "")
    }

    /**
     * Passing null to putString removes the key, so a later read returns the empty default.
     */
    fun setStringPref(key: String?, value: String?) {
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.commit()
    }

    var appAmongConfig: AppAmong?
        get() {
            val s =
                getStringPref("KEY_AppAmong_CONFIG")
            // Malformed stored JSON makes Gson throw rather than return null.
            return if (!s.isNullOrEmpty()) gson.fromJson(
                s,
                AppAmong::class.java
            ) else null
        }
        set(among) {
            // Clearing writes an empty string, which the getter turns back into null; the other
            // JSON-backed properties below follow the same pattern.
            if (among != null) setStringPref("KEY_AppAmong_CONFIG", gson.toJson(among)) else setStringPref(
                "KEY_AppAmong_CONFIG",
                ""
            )
        }
    /**
     * UpdateDialog asserts this is non-null, so clearing it makes that dialog throw when it is
     * built.
     */
    var appInfoConfig: AppInFor?
        get() {
            val s =
                getStringPref("KEY_AppInfo_CONFIG")
            return if (!s.isNullOrEmpty()) gson.fromJson(
                s,
                AppInFor::class.java
            ) else null
        }
        set(info) {
            if (info != null) setStringPref("KEY_AppInfo_CONFIG", gson.toJson(info)) else setStringPref(
                "KEY_AppInfo_CONFIG",
                ""
            )
        }
    var appsForApp: String?
        get() = getStringPref("KEY_AppsForApp")
        set(s) {
            setStringPref("KEY_AppsForApp", s)
        }

    /**
     * Interstitial and rewarded counts use different prefixes, so each AdType keeps separate
     * counters. For example, a constant named A is stored under CountInType_A here and under
     * CountCountRewarded_A in setRewardedCount.
     */
    fun setInterstitialCount(adType: AdType, count: Int) {
        setIntPref("CountInType_" + adType.name, count)
    }

    /**
     * Returns 0 for a type that was never counted.
     */
    fun getInterstitialCount(adType: AdType): Int {
        return getIntPref("CountInType_" + adType.name, 0)
    }

    fun setRewardedCount(adType: AdType, count: Int) {
        setIntPref("CountCountRewarded_" + adType.name, count)
    }

    fun getRewardedCount(adType: AdType): Int {
        return getIntPref("CountCountRewarded_" + adType.name, 0)
    }

    var deviceId: String?
        get() = getStringPref("device_id")
        set(deviceId) {
            setStringPref("device_id", deviceId)
        }
    var ggConfig: Gg?
        get() {
            val s =
                getStringPref("KEY_GG_CONFIG")
            return if (!s.isNullOrEmpty()) gson.fromJson(
                s,
                Gg::class.java
            ) else null
        }
        set(gg) {
            if (gg != null) setStringPref("KEY_GG_CONFIG", gson.toJson(gg)) else setStringPref(
                "KEY_GG_CONFIG",
                ""
            )
        }
    var gameDataHeader: String?
        get() = getStringPref("key_game_data_header")
        set(s) {
            setStringPref("key_game_data_header", s)
        }
    var inDuraConfig: InDura?
        get() {
            val s =
                getStringPref("KEY_InDura_CONFIG")
            return if (!s.isNullOrEmpty()) gson.fromJson(
                s,
                InDura::class.java
            ) else null
        }
        set(dura) {
            if (dura != null) setStringPref("KEY_InDura_CONFIG", gson.toJson(dura)) else setStringPref(
                "KEY_InDura_CONFIG",
                ""
            )
        }
    /**
     * Reads false until something sets it.
     */
    var isInitDone: Boolean
        get() = getBooleanPref("Key_Init_done")
        set(done) {
            setBooleanPref("Key_Init_done", done)
        }
    var installSuccess: Boolean
        get() = getBooleanPref("INSTALL_SUCCESS")
        set(success) {
            setBooleanPref("INSTALL_SUCCESS", success)
        }
    var lastAdsInAppTime: Long
        get() = getLongPref("LastAdsInAppTime")
        set(lastTime) {
            setLongPref("LastAdsInAppTime", lastTime)
        }

    /**
     * Each AdType gets its own load time under Key_LastAdsLoaded_ plus the constant name; unset
     * types read 0.
     */
    fun setLastAdsLoadedTime(adType: AdType, time: Long) {
        setLongPref("Key_LastAdsLoaded_" + adType.name, time)
    }

    fun getLastAdsLoadedTime(adType: AdType): Long {
        return getLongPref("Key_LastAdsLoaded_" + adType.name)
    }

    var lastAdsOpenAppTime: Long
        get() = getLongPref("lastAdsOpenAppTime")
        set(lastTime) {
            setLongPref("lastAdsOpenAppTime", lastTime)
        }

    /**
     * Failed-load times have their own key prefix, so they stay apart from the load times of the
     * same AdType.
     */
    fun setLastFailedLoadTime(adType: AdType, time: Long) {
        setLongPref("LAST_TIME_Failed_load_" + adType.name, time)
    }

    fun getLastFailedLoadTime(adType: AdType): Long {
        return getLongPref("LAST_TIME_Failed_load_" + adType.name)
    }

    /**
     * One timestamp shared by all ad types, with no AdType in the key.
     */
    fun setLastAdsShowTime(time: Long) {
        setLongPref("LAST_TIME_SHOW_ADS", time)
    }

    var myAssConfig: MyAss?
        get() {
            val s =
                getStringPref("KEY_MyAss_CONFIG")
            return if (!s.isNullOrEmpty()) gson.fromJson(
                s,
                MyAss::class.java
            ) else null
        }
        set(ass) {
            if (ass != null) setStringPref("KEY_MyAss_CONFIG", gson.toJson(ass)) else setStringPref(
                "KEY_MyAss_CONFIG",
                ""
            )
        }
    var mopubConfig: Mopub?
        get() {
            val s =
                getStringPref("KEY_MoPub_CONFIG")
            return if (!s.isNullOrEmpty()) gson.fromJson(
                s,
                Mopub::class.java
            ) else null
        }
        set(mopub) {
            if (mopub != null) setStringPref("KEY_MoPub_CONFIG", gson.toJson(mopub)) else setStringPref(
                "KEY_MoPub_CONFIG",
                ""
            )
        }
    var referer: String?
        get() = getStringPref("Referer")
        set(s) {
            setStringPref("Referer", s)
        }
    var rewardAmongConfig: RewardAmong?
        get() {
            val s =
                getStringPref("KEY_RewardAmong_CONFIG")
            return if (!s.isNullOrEmpty()) gson.fromJson(
                s,
                RewardAmong::class.java
            ) else null
        }
        set(among) {
            if (among != null) setStringPref(
                "KEY_RewardAmong_CONFIG",
                gson.toJson(among)
            ) else setStringPref("KEY_RewardAmong_CONFIG", "")
        }
    var sign: String?
        get() = getStringPref("key_Sign")
        set(s) {
            setStringPref("key_Sign", s)
        }
    var unityAdsConfig: UnityAds?
        get() {
            val s =
                getStringPref("KEY_Unity_CONFIG")
            return if (!s.isNullOrEmpty()) gson.fromJson(
                s,
                UnityAds::class.java
            ) else null
        }
        set(ads) {
            if (ads != null) setStringPref("KEY_Unity_CONFIG", gson.toJson(ads)) else setStringPref(
                "KEY_Unity_CONFIG",
                ""
            )
        }
    var toopMax: String?
        get() = getStringPref("TOOP_MAX")
        set(s) {
            setStringPref("TOOP_MAX", s)
        }

    companion object {
        private var instance: DataCenter? = null

        @JvmStatic
        fun obtain(context: Context): DataCenter? {
            // Only the first caller's context is used; later contexts are ignored once the
            // instance exists.
            if (instance == null) instance = DataCenter(context)
            return instance
        }
    }
}
