/*
 * Builds a themed AlertDialog from a fluent Builder: callers chain the setters, call build(), then
 * show(). The constructor picks the light or dark style from the Builder's theme, inflates a
 * custom layout into the AlertDialog.Builder, adds only the buttons whose text is non-empty,
 * creates the dialog and fills in the title and message, falling back to string resources when
 * they are null or empty. show() displays the dialog and only then passes the same theme to the
 * layout's native ad view.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import ixbezo.cucumbering.ui.widget.medium.ads2.AdsThemeBuilder
import ixbezo.cucumbering.ui.widget.medium.theme.ThemeMode
import ixbezo.cucumbering.view.R
import ixbezo.cucumbering.view.databinding.DialogAllInOneBinding

class AllInOneDialog(private val allInOneBuilder: Builder) {
    /**
     * Any ThemeMode value other than Light selects darkTheme.
     */
    private val alertBuilder: AlertDialog.Builder = AlertDialog.Builder(
        allInOneBuilder.context,
        if (allInOneBuilder.theme == ThemeMode.Light) R.style.lightTheme else R.style.darkTheme
    )
    /**
     * The binding is inflated with the dialog's themed context and no parent, and attached through
     * setView, so its views can be filled in after create().
     */
    private val binding = DialogAllInOneBinding.inflate(LayoutInflater.from(alertBuilder.context), null, false)
        .also { alertBuilder.setView(it.root) }

    /**
     * Assigned once in init, after every button has been registered, because create() takes the
     * builder's buttons as they are at that moment.
     */
    private val dialog: AlertDialog

    init {
        /**
         * Set callback button OK
         */
        allInOneBuilder.positiveText.let {
            // A null or empty label skips the button entirely, so its listener is dropped even
            // when one was given; a non-empty label with a null listener still adds a button.
            if (it.isNullOrEmpty().not()) {
                alertBuilder.setPositiveButton(it, allInOneBuilder.positiveListener)
            }
        }

        /**
         * Set callback button Cancel
         */
        allInOneBuilder.negativeText.let {
            if (it.isNullOrEmpty().not()) {
                alertBuilder.setNegativeButton(it, allInOneBuilder.negativeListener)
            }
        }

        /**
         * Set callback button Neutral
         */
        allInOneBuilder.neutralText.let {
            if (it.isNullOrEmpty().not()) {
                alertBuilder.setNeutralButton(it, allInOneBuilder.neutralListener)
            }
        }

        // Built only once: later calls on the Builder do not change this dialog, except for theme,
        // which show() reads again.
        dialog = alertBuilder.create()

        /**
         * Set title of dialog
         */
        allInOneBuilder.title.let {
            // Same null-or-empty test as the buttons, but an unset title falls back to
            // R.string.defaultTitle instead of being hidden; for example, setTitle("") shows the
            // default title.
            if (it.isNullOrEmpty().not()) {
                binding.myTextViewTitle.text = it
            } else {
                binding.myTextViewTitle.setText(R.string.defaultTitle)
            }
        }

        /**
         * Set message of dialog
         */
        allInOneBuilder.message.let {
            // A null or empty message likewise shows R.string.defaultMessage rather than an empty
            // view.
            if (it.isNullOrEmpty().not()) {
                binding.myTextViewMessage.text = it
            } else {
                binding.myTextViewMessage.setText(R.string.defaultMessage)
            }
        }
        /**
         * Dialog can not be dismissed by back press or touch outside
         */
        dialog.setCancelable(false)
    }

    fun show() {
        dialog.show()

        /**
         * Set theme for ADS
         */
        val adsTheme = AdsThemeBuilder().apply {
            withTheme(allInOneBuilder.theme)
        }

        binding.nativeAdsLayout.setTheme(adsTheme)

    }


    /**
     * Every property has a private setter, so values change only through the chained methods, each
     * returning this; build() can be called repeatedly and gives a new dialog from the current
     * values each time.
     */
    class Builder(val context: Context) {
        var title: String? = null
            private set
        var message: String? = null
            private set
        var neutralText: String? = null
            private set
        var negativeText: String? = null
            private set
        var positiveText: String? = null
            private set
        var theme: ThemeMode = ThemeMode.Light
            private set
        var positiveListener: DialogInterface.OnClickListener? = null
            private set
        var negativeListener: DialogInterface.OnClickListener? = null
            private set
        var neutralListener: DialogInterface.OnClickListener? = null
            private set


        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        /**
         * The text and the listener are stored together; a second call replaces both.
         */
        fun setNegativeButton(negative: String?, listener: DialogInterface.OnClickListener?): Builder {
            this.negativeText = negative
            this.negativeListener = listener
            return this
        }

        fun setNeutralButton(neutral: String?, listener: DialogInterface.OnClickListener?): Builder {
            this.neutralText = neutral
            this.neutralListener = listener
            return this
        }

        fun setPositiveButton(positive: String?, listener: DialogInterface.OnClickListener?): Builder {
            this.positiveText = positive
            this.positiveListener = listener
            return this
        }

        /**
         * This one value drives both the dialog style at construction and the ad view theme in
         * show().
         */
        fun setTheme(adsTheme: ThemeMode): Builder {
            this.theme = adsTheme
            return this
        }

        fun build(): AllInOneDialog = AllInOneDialog(this)
    }
}
