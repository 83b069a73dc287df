/*
 * Shows the in-house ad as a SliderFragment with a loading overlay and reports its closing once.
 * Back and finish both go through reportClose, which clears SmartApplication.isShowingAds and
 * calls adsCloseListener with true. setOpeningExternal and setLoading are public for callers, and
 * onResume hides the loading overlay on return.
 */
package ixbezo.cucumbering.ui.screen.owner

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.core.SmartApplication
import ixbezo.cucumbering.ui.screen.slider.SliderFragment
import ixbezo.cucumbering.view.R

/**
 * The in-house ad screen (the own interstitial): hosts SliderFragment and, when it closes, tells
 * SmartApplication's adsCloseListener that an ad was shown.
 */
class HostActivity : AppCompatActivity() {
    private var openingExternal = false
    private var closeReported = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the fragment and a second one would be stacked on it. The source extra defaults to 1.
        if (savedInstanceState == null) {
            val fragment = SliderFragment()
            fragment.arguments = Bundle().apply { putInt(EXTRA_SOURCE, intent.getIntExtra(EXTRA_SOURCE, 1)) }
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from a link opened outside: the loading shown for it ends.
        openingExternal = false
        setLoading(false)
    }

    fun setOpeningExternal(opening: Boolean) {
        openingExternal = opening
    }

    fun setLoading(loading: Boolean) {
        findViewById<View>(R.id.loadingView).visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * super.onBackPressed usually ends in finish, which calls reportClose again, and the
     * closeReported flag keeps the listener to a single call.
     */
    override fun onBackPressed() {
        reportClose()
        super.onBackPressed()
    }

    override fun finish() {
        reportClose()
        super.finish()
    }

    private fun reportClose() {
        if (!closeReported) {
            closeReported = true
            val app = application as SmartApplication
            app.isShowingAds = false
            app.adsCloseListener?.onAdClosed(true)
        }
    }

    companion object {
        const val EXTRA_SOURCE = "SOURCE"
    }
}
