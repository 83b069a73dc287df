/*
 * Draws one of four states over a list through a single show helper. That helper makes the overlay
 * visible and sets each of its spinner, message and retry button to visible or gone. The widget
 * starts hidden, hide and hideLoading both only hide it, and the retry button's clicks go to the
 * listener set from outside.
 */
package ixbezo.cucumbering.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import ixbezo.cucumbering.view.R

/**
 * The state overlay of a list screen: a spinner while loading, a message with a retry button after
 * a failure, a message alone for an empty list; hidden otherwise.
 */
class LoadingWidget(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val progress: ProgressBar
    private val message: TextView
    private val retry: Button

    init {
        // Inflates the layout into this view itself (attach true), so the three lookups below
        // search the new children.
        LayoutInflater.from(context).inflate(R.layout.widget_loading, this, true)
        progress = findViewById<ProgressBar>(R.id.loadingProgress)!!
        message = findViewById<TextView>(R.id.loadingMessage)!!
        retry = findViewById<Button>(R.id.loadingRetry)!!
        visibility = View.GONE
    }

    private fun show(spinner: Boolean, text: String?, withRetry: Boolean) {
        visibility = View.VISIBLE
        progress.visibility = if (spinner) View.VISIBLE else View.GONE
        // A null text hides the message, so showEmpty(null) shows an overlay with nothing in it.
        message.visibility = if (text != null) View.VISIBLE else View.GONE
        message.text = text
        retry.visibility = if (withRetry) View.VISIBLE else View.GONE
    }

    fun showLoading() = show(true, null, false)

    fun showRetry() = show(false, context.getString(R.string.loading_retry_message), true)

    fun showError() = show(false, context.getString(R.string.loading_error_message), true)

    fun showEmpty(text: String?) = show(false, text, false)

    fun hide() {
        visibility = View.GONE
    }

    fun hideLoading() = hide()

    fun setOnRetryClickListener(listener: View.OnClickListener?) {
        retry.setOnClickListener(listener)
    }
}
