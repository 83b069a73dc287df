/*
 * Base for fragments inside HostActivity that show entries provided by a DudeViewModel. onCreate
 * reads the SOURCE argument, builds the view model through a factory that takes the application,
 * and observes its data. A null result finishes the host, an empty list backs out, and a non-empty
 * one is stored before the subclass's loadItems runs. Subclasses call requestData to start
 * loading, store their inflater and container through the setters so they can rebuild views, and
 * use openUrl to open links with placeholders filled in.
 */
package ixbezo.cucumbering.ui.screen.slider

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.core.SmartApplication
import app.data.remote.util.AdConstants
import app.storage.AppUtils
import app.storage.DataCenter
import ixbezo.cucumbering.data.model.AppModel
import ixbezo.cucumbering.ui.screen.owner.HostActivity
import ixbezo.cucumbering.ui.screen.slider.viewmodel.DudeViewModel

abstract class BaseFragment : Fragment() {
    /**
     * Defaults to 0 and is raised to 1 in onCreate when the argument is missing or below 1.
     */
    private var source: Int = 0

    // region Properties
    private var inflater: LayoutInflater? = null

    private var container: FrameLayout? = null

    private var dudeList: AppModel? = null

    private var viewModel: DudeViewModel? = null
    private var host: HostActivity? = null

    private var remoteConfig: DataCenter? = null

    // endregion Properties

    // region Implementation
    abstract fun clearCache()

    abstract fun loadItems()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast throws if the fragment is hosted by any other activity type.
        host = requireActivity() as HostActivity
        remoteConfig = DataCenter.obtain(requireContext())
        arguments?.let {
            source = it.getInt("SOURCE")
        }

        // For example, with no SOURCE argument getInt returns 0, which becomes 1.
        if (source < 1) source = 1

        val app = host!!.application as SmartApplication

        val viewModelFactory = DudeViewModel.Factory(app)

        viewModel = ViewModelProvider(this, viewModelFactory).get(DudeViewModel::class.java)
        // The fragment itself is the lifecycle owner, so updates arrive only while it is at least
        // started and stop once it is destroyed.
        viewModel!!.dudeData().observe(this,  object : Observer<AppModel> {
            override fun onChanged(appModel: AppModel?) {
                if (appModel != null) {
                    setDudeList(appModel)
                    if (dudeList != null) {
                        // A null or empty dudes list counts as nothing to show and backs out of
                        // the host.
                        if (dudeList?.dudes?.isNotEmpty() == true) {
                            loadItems()
                        } else host!!.onBackPressed()
                    }
                } else host!!.finish()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Each time the view is torn down, the subclass drops its cached views.
        clearCache()
    }

    /**
     * Results arrive later through the observer set up in onCreate, not as a return value.
     */
    protected fun requestData() {
        viewModel!!.loadDudes()
    }

    protected fun setDudeList(dudeList: AppModel?) {
        this.dudeList = dudeList
    }

    protected fun setContainer(container: FrameLayout?) {
        this.container = container
    }

    protected fun setInflater(inflater: LayoutInflater?) {
        this.inflater = inflater
    }

    /**
     * Marks the host as opening an external screen before launching it. The placeholders are
     * matched case-sensitively; with source 3, "p={SOURCE}&t={ADS_TYPE}" becomes "p=3&t=" followed
     * by ADS_TYPE.
     */
    fun openUrl(originUrl: String) {
        host!!.setOpeningExternal(true)
        val url =
            originUrl.replace("{SOURCE}", "$source", false).replace(
                "{ADS_TYPE}",
                AdConstants.ADS_TYPE, false
            )

        AppUtils.openUrl(requireContext(), url)
    }

    // endregion Implementation

    // region Getters/Setters
    protected fun getInflater(): LayoutInflater? {
        return inflater
    }

    protected fun getContainer(): FrameLayout? {
        return container
    }

    protected fun getSource(): Int {
        return source
    }

    protected fun getDudeList(): AppModel? {
        return dudeList
    }

    protected fun getHostActivity(): HostActivity? {
        return host
    }

    protected fun getRemoteConfig(): DataCenter? {
        return remoteConfig
    }
    // endregion Getters/Setters
}
