/*
 * Holds the state every ad loader shares: a loading flag, a failure count limited to three
 * attempts, and the stored config.
 */
package ixbezo.cucumbering.ui.widget.medium.ads

import android.content.Context
import app.storage.DataCenter

abstract class AdLoaderBase(val context: Context) {
    var isLoading: Boolean = false
    var failCount = 0
    val maxAttempts = 3
    val config = DataCenter.obtain(context)!!

    open fun start() {}

    open fun loadAds() {}
}
