package app.storage.config

import android.content.Context

/**
 * Decodes the strings the app hides. Their inputs are left empty here and no decoder ships with
 * this project, so decode gives nothing and SmartApplication keeps its defaults.
 */
object CipherHelper {
    fun setup(context: Context) {
    }

    fun decode(data: ByteArray): String? = null
}
