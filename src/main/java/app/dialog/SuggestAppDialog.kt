/*
 * Shows a DialogFragment that presents one DudeModel passed in through its arguments, with a
 * randomly chosen layout, header background and button background. newInstance stores the model
 * and a force flag in a Bundle; onCreateDialog reads them back, inflates the layout by building
 * its resource name, binds the text fields and loads the icon with Picasso. The action button
 * opens the model's URL and dismisses the dialog, while the close button only dismisses it. In
 * force mode the icon is hidden and the URL is opened unchanged; otherwise two placeholders in the
 * URL are substituted first.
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
import app.data.remote.util.AdConstants
import app.storage.AppUtils
import app.storage.RandomUtil
import com.squareup.picasso.Picasso
import ixbezo.cucumbering.data.model.DudeModel
import ixbezo.cucumbering.view.R

@Suppress("NAME_SHADOWING") class SuggestAppDialog : DialogFragment(), View.OnClickListener {
    lateinit var myTextViewTitle: TextView
    lateinit var myTextViewDes: TextView
    lateinit var myImageViewIcon: ImageView
    private var backgroundView: ImageView? = null
    lateinit var myButtonAction: Button
    /**
     * Set in onCreateDialog from the arguments; onClick reads it, so clicks rely on onCreateDialog
     * having run first.
     */
    lateinit var dudeModel: DudeModel

    private var forceMode = false

    /**
     * Selects which numbered layout and background drawable family is used, and is drawn again on
     * each onCreateDialog.
     */
    private var themeIndex = 1

    private fun openUrl(dudeModel: DudeModel) {

        // In force mode the stored URL is used as is; otherwise {SOURCE} and then {ADS_TYPE} are
        // replaced, and a placeholder absent from the URL leaves it unchanged.
        val url = if (forceMode) dudeModel.url
        else {
            dudeModel.url!!.replace(
                "{SOURCE}", "1"
            ).replace("{ADS_TYPE}", AdConstants.ADS_TYPE)
        }
        AppUtils.openUrl(requireActivity(), url)
    }

    /**
     * Both buttons share this one listener, so the view id decides the branch; any other id does
     * nothing.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.myButtonAction) {
            openUrl(dudeModel)
            dismiss()
        } else if (view.id == R.id.closeButton) {
            dismiss()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        // Any other orientation value skips the rebuild.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Detach and re-attach, in two transactions so they are not merged into no change, so
            // the layout is rebuilt for the new orientation
            try {
                val ft = this.parentFragmentManager.beginTransaction()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ft.setReorderingAllowed(false)
                }
                ft.detach(this).commitNow()
                parentFragmentManager.beginTransaction().attach(this).commitNow()
            } catch (e: Exception) {
                // A failure in either commit is only printed, so the dialog keeps its current
                // layout.
                e.printStackTrace()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The value goes into resource names, so every value randomInt can return here needs a
        // matching dialog_suggest_app_N layout; getIdentifier returns 0 for a name that does not
        // exist.
        themeIndex = RandomUtil.randomInt(1, 2)

        // The layout is looked up by name at runtime, so for example themeIndex 2 inflates
        // dialog_suggest_app_2. It is inflated without a parent because the AlertDialog below
        // takes it through setView.
        val view: View =
            LayoutInflater.from(activity).inflate(
                resources.getIdentifier(
                    "dialog_suggest_app_$themeIndex",
                    "layout",
                    context!!.packageName,
                ), null
            )

        myButtonAction = view.findViewById(R.id.myButtonAction)
        myTextViewTitle = view.findViewById(R.id.myTextViewTitle)
        myTextViewDes = view.findViewById(R.id.myTextViewDes)
        myImageViewIcon = view.findViewById(R.id.myImageViewIcon)
        // If the inflated layout has no view with this id, backgroundView stays null and the
        // background step below is skipped.
        backgroundView = view.findViewById(R.id.backgroundView)

        // One random value picks both the header drawable and the button selector, so they stay
        // paired; for example, themeIndex 1 with a draw of 2 gives bg_top_dialog_1_2 and
        // button_selector_round_positive_2.
        val bgRandom = RandomUtil.randomInt(1, 3).also {
            backgroundView?.let { background ->
                resources.getIdentifier(String.format("bg_top_dialog_%d_%d", themeIndex, it), "drawable", context!!.packageName).let { res ->
                    background.setImageResource(res)
                }
            }
        }

        view.findViewById<View>(R.id.closeButton).setOnClickListener(this)
        myButtonAction.setOnClickListener(this)

        // The button background depends only on bgRandom, not on themeIndex.
        resources.getIdentifier("button_selector_round_positive_$bgRandom", "drawable", context!!.packageName).let { res ->
            myButtonAction.setBackgroundResource(res)
        }
        // These keys must stay identical to the ones newInstance writes, including their case.
        dudeModel = arguments!!.getParcelable("key_Data")!!
        forceMode = arguments!!.getBoolean("KEY_FORCE")

        myTextViewTitle.text = dudeModel.title

        myTextViewDes.text = dudeModel.description

        myButtonAction.text = dudeModel.buttonText


        if (forceMode) {
            myImageViewIcon.visibility = View.GONE
        } else {

            myImageViewIcon.visibility = View.VISIBLE

            // An empty iconUrl is treated like null, so both cases load the default icon directly.
            val url = dudeModel.iconUrl?.let {
                if (it.isEmpty()) null
                else it
            }

            if (url != null) {

                // defaultIcon shows while the image loads and stays if the load fails.
                Picasso.get().load(url).placeholder(R.drawable.defaultIcon).error(R.drawable.defaultIcon).into(myImageViewIcon)
            } else Picasso.get().load(R.drawable.defaultIcon).into(myImageViewIcon)

        }

        return AlertDialog.Builder(activity!!, R.style.dialogTheme).setView(view).create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object {

        /**
         * onCreateDialog requires a model under key_Data, so a non-null dudeModel is a
         * precondition here.
         */
        fun newInstance(dudeModel: DudeModel?, force: Boolean): SuggestAppDialog {
            val dialog = SuggestAppDialog()

            val args = Bundle()
            args.putParcelable("key_Data", dudeModel)
            args.putBoolean("KEY_FORCE", force)

            dialog.arguments = args
            return dialog
        }
    }
}
