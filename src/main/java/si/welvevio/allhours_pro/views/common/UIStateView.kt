/*
 * An overlay that switches between a loading layout and an empty-or-error layout, or hides itself
 * entirely. The error state is the empty state with a fixed title, the error's message and a
 * no-connection image. A tap anywhere on the view counts as a retry only while onRetry is set, and
 * it switches back to loading before calling the callback.
 */
package si.welvevio.allhours_pro.views.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import kotlinx.android.synthetic.main.view_ui_state.view.*
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.network.Error

class UIStateView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttrs) {

    var onRetry: (() -> Unit)? = null
        /**
         * The setter is renamed on the JVM so its signature does not clash with the setOnRetry
         * function below.
         */
        @JvmName("assignOnRetry") set

    fun setOnRetry(onRetry: () -> Unit) {
        this.onRetry = onRetry
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_ui_state, this, true)
        setOnClickListener {
            viewClicked()
        }
    }

    fun hide() {
        visibility = View.GONE
    }

    fun showLoadingState() {
        visibility = View.VISIBLE
        emptyStateLayout.visibility = View.GONE
        loadingStateLayout.visibility = View.VISIBLE
    }

    fun showErrorState(error: Error?) {
        showEmptyState(context.getString(R.string.oops), error?.message, R.drawable.ic_no_connection)
    }

    /**
     * Each null argument hides its view, but a non-null empty title still shows an empty text
     * view.
     */
    fun showEmptyState(title: String?, subtitle: String?, @DrawableRes imageResId: Int?) {
        visibility = View.VISIBLE
        emptyStateLayout.visibility = View.VISIBLE
        loadingStateLayout.visibility = View.GONE

        // A null image leaves the previous drawable in place, and the next line hides the view.
        imageResId?.let {
            stateIndicatorImageView.setImageResource(it)
        }
        stateIndicatorImageView.visibility = if (imageResId != null) View.VISIBLE else View.GONE

        titleTextView.text = title
        titleTextView.visibility = if (title != null) View.VISIBLE else View.GONE

        subtitleTextView.text = subtitle
        subtitleTextView.visibility = if (subtitle != null) View.VISIBLE else View.GONE
    }

    fun hideRetryText() {
        retryTextView.visibility = View.GONE
    }

    private fun viewClicked() {
        // With no callback a tap does nothing and the current state stays.
        onRetry?.let {
            showLoadingState()
            it()
        }
    }
}
