/*
 * Shows one geo-fencing status line: the chosen clocking point in bold blue, else the address of a
 * GPS fix when geo-fencing is off, else a loading state, else a red empty state. Every public
 * property setter, setUp and reset funnel into updateUi, which picks among these in that fixed
 * priority order. A 15-second handler timer holds the loading state before the empty state may
 * appear, and reports its start and end through onLoadingStateChange. Address lookups run on IO in
 * the view's scope and return to Main.
 */
package si.welvevio.allhours_pro.views.home

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.location.Location
import android.os.Handler
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.view_geo_fence_indicator.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.getAddressName
import si.welvevio.allhours_pro.extensions.setTint
import si.welvevio.allhours_pro.helpers.getViewScope
import si.welvevio.allhours_pro.models.local.ClockingPoint

class GeoFenceIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {


    /**
     * Each of these four setters redraws at once, so assigning several in a row redraws once per
     * assignment.
     */
    var clockingPoints: List<ClockingPoint>? = null
        set(value) {
            field = value
            updateUi()
        }

    /**
     * Takes precedence over the first entry of clockingPoints; nothing checks that it belongs to
     * that list.
     */
    var selectedClockingPoint: ClockingPoint? = null
        set(value) {
            field = value
            updateUi()
        }

    /**
     * Displayed only when there are no clocking points and hasGeoFencing is false.
     */
    var gpsLocation: Location? = null
        set(value) {
            field = value
            updateUi()
        }

    var hasGeoFencing: Boolean = false
        set(value) {
            field = value
            updateUi()
        }

    /**
     * Both stay null until setUp; while null, the loading and empty states change only the icon
     * and keep whatever text was shown before.
     */
    private var loadingText: String? = null
    private var emptyText: String? = null

    /**
     * Called when the loading timer starts and, if the view is attached, when it expires;
     * listeners read isInLoadingState.
     */
    var onLoadingStateChange: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_geo_fence_indicator, this, true)
        selectionIndicatorImageView.setColorFilter(ContextCompat.getColor(context, R.color.blue), PorterDuff.Mode.SRC_IN)

    }

    /**
     * For example, with points [A, B] and a GPS fix, A or the selected point is shown; with no
     * points, a fix and hasGeoFencing true, loading shows until the timer ends, then the empty
     * state.
     */
    private fun updateUi() {
        if (!clockingPoints.isNullOrEmpty()) {
            showClockingPoint()
        } else if (gpsLocation != null && !hasGeoFencing) {
            showGpsLocation()
        } else if (isInLoadingState) {
            showLoadingState()
        } else {
            showEmptyState()
        }
    }

    private fun showClockingPoint() {
        val clockingPoint = selectedClockingPoint ?: clockingPoints?.firstOrNull() ?: return
        val spannableString = SpannableString(clockingPoint.name)
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue)),
            0,
            spannableString.length,
            0
        )
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, spannableString.length, 0)

        setText(spannableString)
        stateIndicatorImageView?.setImageResource(R.drawable.ic_geo_fence_success)
        stateIndicatorImageView?.setTint(R.color.blue)

        // The selection arrow and blue background appear only when two or more points are
        // available.
        showMultipleSelectionIndicator((clockingPoints?.size ?: 0) > 1)
    }

    private fun showGpsLocation() {
        // The address lookup runs on IO; the views are updated back on Main. The location is read
        // here, on Main, as reset() may clear it before the lookup runs.
        val location = gpsLocation ?: return
        getViewScope().launch(Dispatchers.IO) {
            // Falls back to the unknown string when no address name is found.
            val locationName = location.getAddressName() ?: context.getString(R.string.unknown)

            getViewScope().launch(Dispatchers.Main) {
                // A lookup that ends after the indicator has moved on (clocking points, a reset or
                // a newer location) is dropped.
                if (gpsLocation !== location || !clockingPoints.isNullOrEmpty()) return@launch
                showMultipleSelectionIndicator(false)

                setText(locationName)
                stateIndicatorImageView?.setImageResource(R.drawable.ic_geo_fence_gps)
                stateIndicatorImageView?.setTint(R.color.black)
            }
        }
    }

    private fun showLoadingState() {
        showMultipleSelectionIndicator(false)

        stateIndicatorImageView?.setImageResource(R.drawable.ic_geo_fence_loading)
        stateIndicatorImageView?.setTint(R.color.black)
        loadingText?.let {
            setText(it)
        }
    }

    private fun showEmptyState() {
        showMultipleSelectionIndicator(false)

        stateIndicatorImageView?.setImageResource(R.drawable.ic_geo_fence_unauthorised)
        stateIndicatorImageView?.setTint(R.color.red)
        emptyText?.let {
            // Passing true colours the empty text red.
            setText(it, true)
        }
    }

    private fun setText(text: CharSequence, isError: Boolean = false) {
        textView?.setTextColor(
            ContextCompat.getColor(context, if (isError) R.color.red else R.color.text_dark)
        )

        textView?.text = text
    }

    private fun showMultipleSelectionIndicator(show: Boolean) {
        selectionIndicatorImageView.visibility = if (show) View.VISIBLE else View.GONE
        // The transparent tint hides the highlighted background when there is nothing to choose
        // between.
        locationLayout.background.setColorFilter(
            ContextCompat.getColor(
                context,
                if (show) R.color.blue else R.color.transparent
            ), PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * Also restarts the loading timer, so the empty state can appear only 15 seconds after setUp.
     */
    fun setUp(
        loadingStateStringRes: Int,
        emptyStateStringRes: Int,
        hasGeoFencing: Boolean
    ) {
        loadingText = context?.getString(loadingStateStringRes)
        emptyText = context?.getString(emptyStateStringRes)
        this.hasGeoFencing = hasGeoFencing
        updateUi()
        startLoadingTimer()
    }

    /**
     * Each setter below redraws on its own, so a view whose timer already ran out may briefly show
     * the empty state. The timer is restarted before the final updateUi, so that redraw shows the
     * loading state.
     */
    fun reset() {
        gpsLocation = null
        clockingPoints = null
        selectedClockingPoint = null
        startLoadingTimer()
        updateUi()
    }

    // region Skeleton loading

    // Shows the loading state instead of the empty state until the loading timer runs out
    private val loadingHandler = Handler()
    var isInLoadingState = true

    override fun onDetachedFromWindow() {
        // Removes the pending expiry so it cannot fire after the view is detached.
        stopLoadingTimer()
        super.onDetachedFromWindow()
    }

    private fun startLoadingTimer() {
        // Cancelling first keeps only one expiry pending, so every restart gives a full 15
        // seconds.
        stopLoadingTimer()

        isInLoadingState = true
        onLoadingStateChange?.invoke()

        loadingHandler.postDelayed(loadingRunnable, 15000)
    }

    private fun stopLoadingTimer() {
        loadingHandler.removeCallbacks(loadingRunnable)
    }

    /**
     * When the timer ends without clocking points or a usable GPS fix, updateUi falls through to
     * the empty state.
     */
    private val loadingRunnable = Runnable {
        isInLoadingState = false
        updateUi()

        // The listener is told about the end of loading only while the view is attached.
        if (isAttachedToWindow) {
            onLoadingStateChange?.invoke()
        }
    }

    // endregion
}
