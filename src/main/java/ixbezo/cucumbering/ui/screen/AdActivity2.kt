/*
 * Base activity that ties the application's shared ad state to one interstitial and to start-up
 * dialogs. onCreate registers the activity as the application's current one, builds an AdHolder
 * whose interstitial reports back through the listener methods here, and asks the application to
 * load ads. A subclass calls initAdSdk, which routes the application's init results into
 * checkVersion; that shows either an update dialog or, at most once per application run, a
 * suggestion dialog. showInterstitial stores a callback that fires once on dismissal, and the
 * interstitial callbacks keep isShowingAds in step while lifecycle events are forwarded to
 * adHolder.
 */
package ixbezo.cucumbering.ui.screen

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.core.SmartApplication
import app.core.ads.AdsCloseListener
import app.data.remote.util.DudeLoader
import app.storage.AppUtils
import app.storage.DataCenter
import app.storage.RandomUtil
import app.dialog.UpdateDialog
import app.dialog.SuggestAppDialog
import com.applovin.sdk.AppLovinSdk
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import ixbezo.cucumbering.data.model.DudeModel
import ixbezo.cucumbering.data.network.model.sub.AppInFor
import ixbezo.cucumbering.data.network.model.sub.MyAss
import ixbezo.cucumbering.util.smartads.AdHolder

open class AdActivity2 : AppCompatActivity(), MoPubInterstitial.InterstitialAdListener {
    /**
     * Set by showInterstitial, then called and cleared on the next dismissal, so each callback
     * runs at most once.
     */
    private var closeCallback: AdCloseCallback? = null

    @JvmField
    protected var context: Context? = null
    @JvmField
    protected var app: SmartApplication? = null
    private var updateDialog: UpdateDialog? = null

    var adHolder: AdHolder? = null
        private set

    private fun showUpdateDialog() {
        updateDialog = UpdateDialog.getInstance()
        // Shows the dialog only when it has not been created yet or is hidden, so repeated checks
        // do not stack a second copy; showNow adds it at once, so a check right after sees it.
        if (updateDialog!!.dialog == null || updateDialog!!.isHidden) updateDialog!!.showNow(
            supportFragmentManager,
            "UpdateDialog"
        )
    }

    /**
     * Nothing is shown when the config has no app info; if the version lookup throws, vcode stays
     * 0, the update branch is skipped and the suggestion runs instead. For example, installed 12
     * against config 15 shows the update dialog, while 15 or 16 goes to the suggestion.
     */
    private fun checkVersion() {
        val dataCenter: DataCenter = DataCenter.obtain(this)!!
        val info: AppInFor? = dataCenter.appInfoConfig
        var vcode = 0
        try {
            vcode = AppUtils.getVersionCode(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (info != null) {
            if (vcode > 0 && vcode < info.versioncode) showUpdateDialog() else {
                showSuggestion()
            }
        }
    }


    protected open fun onInitFailure() {
        checkVersion()
    }

    protected open fun onInitSuccess() {
        checkVersion()
    }

    protected fun showSuggestion() {
        // The flag lives on the shared application and is set before any check, so the suggestion
        // is tried at most once across activities, even when both switches are off or loading
        // throws.
        if (!app!!.isSuggestionShowed) {
            app!!.isSuggestionShowed = true
            val ass: MyAss = DataCenter.obtain(this)!!.myAssConfig!!
            val suggestApp = ass.ads_suggestion_app == 1
            val showNow = ass.show_now == 1

            if (!suggestApp && !showNow) return
            try {
                val suggested = DudeLoader.loadSuggested(context)
                // The preloaded suggestion is used only when ads_suggestion_app is 1; otherwise,
                // or when none loads, a random stored entry is shown, and only when show_now is 1.
                if (suggested != null && suggestApp) {
                    SuggestAppDialog.newInstance(suggested, true)
                        .show(supportFragmentManager, "Suggest")
                } else {
                    // Fall back to a random entry of the stored collection
                    val appModel = DudeLoader.load(this)
                    if (appModel != null && appModel.dudes != null) {
                        if (appModel.dudes!!.isNotEmpty() && showNow) {
                            val list = ArrayList<DudeModel>()
                            list.addAll(appModel.dudes!!)
                            // The index bounds are 0 and size minus 1, for example 0 and 3 when
                            // four entries are stored.
                            if (list.isNotEmpty() && showNow) SuggestAppDialog.newInstance(
                                list[RandomUtil.randomBetween(
                                    0,
                                    list.size - 1
                                )],
                                false
                            ).show(supportFragmentManager, "Suggest")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initApplication() {
        app = application as SmartApplication
        app!!.curActivity = this
        // adHolder is created here, so it is null until onCreate has run.
        setupInterstitial()
        app!!.loadAds()
    }

    private fun setupInterstitial() {
        adHolder = AdHolder(this)
        adHolder?.interstitial()?.setInterstitialAdListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        initApplication()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the listener stops later init results from calling back into this destroyed
        // activity.
        app!!.onInitListener = null
        if (updateDialog != null) {
            if (updateDialog!!.dialog != null && !updateDialog!!.isHidden) updateDialog!!.dismiss()
            // clearInstance runs whether or not the dialog was still showing.
            updateDialog!!.clearInstance()
        }
        closeCallback = null
        // Not null here, because onCreate created it before any destroy.
        adHolder!!.destroy()
    }

    override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
        // isShowingAds is cleared on dismissal and on failure and set only in onInterstitialShown.
        app!!.isShowingAds = false
        if (closeCallback != null) {
            closeCallback!!.onClose()
            closeCallback = null
        }
        // Requests the next ad once the current one is closed, so a later show has one ready.
        app!!.loadAds()
    }

    override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
        app!!.isShowingAds = false
    }

    override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {

    }

    override fun onInterstitialShown(interstitial: MoPubInterstitial) {
        app!!.isShowingAds = true
    }

    override fun onInterstitialClicked(interstitial: MoPubInterstitial) {

    }

    override fun onPause() {
        super.onPause()

        adHolder?.pause()
    }

    override fun onResume() {
        super.onResume()

        adHolder?.resume()
    }

    override fun onStop() {
        super.onStop()

        adHolder?.stop()
    }

    interface AdCloseCallback {
        fun onClose()
    }

    /**
     * The listener is set before startInit so that its result reaches this activity. If init has
     * already finished, the version check runs at once instead of waiting for a callback, and
     * startInit is still called.
     */
    protected fun initAdSdk() {
        app!!.onInitListener = object : SmartApplication.OnInitListener {
            override fun onInitSuccess() {
                this@AdActivity2.onInitSuccess()
            }

            override fun onInitFailure() {
                this@AdActivity2.onInitFailure()
            }
        }
        if (app!!.isInitLoaded) checkVersion()
        app!!.startInit()
        // Initialize the AppLovin SDK
        val sdk: AppLovinSdk = AppLovinSdk.getInstance(this)

        // The mediation provider is set before initializeSdk is called, and the empty completion
        // block ignores the result.
        sdk.setMediationProvider("max")

        // Initialize the SDK
        AppLovinSdk.getInstance(this).initializeSdk { }
    }

    /**
     * Goes through the application with its own listener and leaves closeCallback untouched.
     */
    fun showAds(adsCloseListener: AdsCloseListener) {
        app!!.showAds(adsCloseListener)
    }

    /**
     * The callback is stored even when adHolder is null; then nothing is shown and the callback
     * waits for a later dismissal.
     */
    fun showInterstitial(callback: AdCloseCallback) {
        closeCallback = callback
        if (adHolder != null) adHolder!!.interstitial()!!.show()
    }
}
