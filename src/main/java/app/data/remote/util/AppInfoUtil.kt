package app.data.remote.util

import android.content.Context

/** The ids this app names itself by to the backend: its package name. */
object AppInfoUtil {
    @JvmStatic
    fun getAppId(context: Context): String = context.packageName

    @JvmStatic
    fun getMoreKey(context: Context): String = getAppId(context)

    @JvmStatic
    fun getGameKey(context: Context): String = getAppId(context)
}
