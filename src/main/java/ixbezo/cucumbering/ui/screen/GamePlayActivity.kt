package ixbezo.cucumbering.ui.screen

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import app.core.ads.AdsCloseListener

/**
 * A game's page ("url_home") in a WebView, in landscape when "rotate" is 1, else in portrait. Back
 * goes through showAds and then closes.
 */
class GamePlayActivity : AdActivity2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = if (intent.getIntExtra("rotate", 0) == 1)
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        title = intent.getStringExtra("title")
        val view = WebView(this)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = WebViewClient()
        setContentView(view)
        intent.getStringExtra("url_home")?.let { view.loadUrl(it) }
    }

    override fun onBackPressed() {
        showAds(AdsCloseListener { finish() })
    }
}
