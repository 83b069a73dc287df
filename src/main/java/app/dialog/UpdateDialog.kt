/*
 * Shows an update prompt driven by the app info config that DataCenter stores as JSON.
 * onCreateDialog loads that config, binds the views and picks a matching background, then onClick
 * handles the two buttons. The update button opens either the app named by nextone or this
 * package's store page. After either button, the dialog is dismissed, or, when force_update is
 * nonzero, the activity is finished and the process exits. A companion singleton hands out one
 * shared dialog until clearInstance drops it.
 */
package app.dialog

import android.app.Dialog
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import app.storage.AppUtils
import app.storage.DataCenter
import app.storage.RandomUtil
import ixbezo.cucumbering.data.network.model.sub.AppInFor
import ixbezo.cucumbering.view.R

class UpdateDialog : DialogFragment(), View.OnClickListener {
    lateinit var titleTV: TextView
    lateinit var messageTv: TextView
    lateinit var updateBt: Button
    private var backgroundImage: ImageView? = null
    /**
     * Set in onCreateDialog before the click listeners are attached there, so onClick always finds
     * it initialized.
     */
    lateinit var appInFor: AppInFor
    lateinit var dataCenterSharef: DataCenter

    /**
     * Only drops the companion's cached reference, so the next getInstance call builds a new
     * dialog; this object itself is unaffected.
     */
    fun clearInstance() {
        if (instance != null) instance = null
    }

    override fun onClick(view: View) {
        if (view.id == R.id.myButtonClose) {
            // Any force_update value other than 0 counts as forced: closing ends the activity and
            // the whole process instead of just dismissing.
            if (appInFor.force_update != 0) {
                activity!!.finish()
                System.exit(0)
            } else {
                dismiss()
            }
        } else if (view.id == R.id.myButtonUpdate) {
            // A non-empty nextone takes priority over the store listing of this app's own package.
            if (appInFor.nextone != null && appInFor.nextone!!.isNotEmpty()) {
                AppUtils.openNextApp(requireContext(), appInFor.nextone)
            } else {
                AppUtils.openAppInStore(
                    requireContext(),
                    requireActivity().packageName
                )
            }
            if (appInFor.force_update != 0) {
                activity!!.finish()
                System.exit(0)
            } else {
                dismiss()
            }
        }


    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Detach and re-attach so the dialog is rebuilt for the new orientation
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            try {
                val ft: FragmentTransaction = parentFragmentManager.beginTransaction()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // With reordering off, the detach runs on its own. The attach follows in a
                    // second transaction, since one transaction would merge the two into no change.
                    ft.setReorderingAllowed(false)
                }
                // commitNow runs each transaction at once, so the detach has finished before the
                // attach begins; any exception from either step is only printed.
                ft.detach(this).commitNow()
                parentFragmentManager.beginTransaction().attach(this).commitNow()
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(requireActivity()).inflate(
            R.layout.dialog_update, null
        )

        // Both assertions throw if no config has been stored, since DataCenter returns null for a
        // missing or empty JSON string.
        dataCenterSharef = DataCenter.obtain(requireContext())!!
        appInFor = dataCenterSharef.appInfoConfig!!

        titleTV = view.findViewById(R.id.myTextViewTitle)
        messageTv = view.findViewById(R.id.myTextViewMsg)
        updateBt = view.findViewById(R.id.myButtonUpdate)
        val closeButton = view.findViewById<View>(R.id.myButtonClose)
        closeButton.setOnClickListener(this)
        backgroundImage = view.findViewById(R.id.myImageViewTop)
        updateBt.setOnClickListener(this)
        // One index picks both drawables so they match: index 2 loads bg_top_dialog_1_2 and
        // button_selector_round_positive_2, looked up by name at run time.
        val index = RandomUtil.randomInRange(1, 3)
        if (backgroundImage != null) backgroundImage!!.setImageResource(
            resources.getIdentifier(
                String.format("bg_top_dialog_1_%d", index), "drawable",
                context!!.packageName
            )
        )
        updateBt.setBackgroundResource(
            resources.getIdentifier(
                "button_selector_round_positive_$index", "drawable",
                context!!.packageName
            )
        )
        titleTV.text = getString(R.string.update_title)
        // Exactly 0 gets the ordinary message; any other value gets the forced one, matching the
        // click handling.
        if (appInFor.force_update == 0) {
            messageTv.text = getString(R.string.update_message)
        } else {
            messageTv.text = getString(R.string.force_update_message)
        }
        val builder = AlertDialog.Builder(activity!!, R.style.dialogTheme)
        builder.setView(view)
        return builder.create()
    }

    companion object {
        private var instance: UpdateDialog? = null
        /**
         * Creates the dialog on the first call and returns that same object on every later call
         * until clearInstance clears it.
         */
        fun getInstance(): UpdateDialog {
            if (instance == null) instance = UpdateDialog()
            return instance!!
        }
    }
}
