/*
 * Draws a clock button whose text and colours come from either one ClockButtonData or a list of
 * them. Setting either property stores the value and redraws it: one entry shows its localized
 * title, while several show a fixed "more" label with a trailing icon. updateColors works out the
 * background shape, tint and text colour from the enabled flag, the entry count and the entry's
 * colour. It runs at construction, on each render and on setEnabled. Clicks are handled by a
 * transparent overlay rather than by the layout itself.
 */
package si.welvevio.allhours_pro.views.home

import android.content.Context
import android.graphics.PorterDuff
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.dpToPx
import si.welvevio.allhours_pro.models.api.ClockButtonData

class ClockButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var clockButtonData: ClockButtonData? = null
        set(value) {
            field = value
            // Setting null only clears the field; the text and colours already shown stay as they
            // were.
            value?.run { renderSingleButton(value) }
        }

    var clockButtonDataList: List<ClockButtonData>? = null
        set(value) {
            field = value
            value?.run { renderMoreButton(value) }
        }

    private val textView = TextView(context).apply {
        id = View.generateViewId()
        setTextColor(ContextCompat.getColor(context, R.color.white))
        textSize = 16f
        gravity = Gravity.CENTER
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 2
    }
    private val rightImageView: ImageView = ImageView(context)
    private val leftImageView: ImageView = ImageView(context)
    private val linearLayout = LinearLayout(context)
    private val clickableAreaView = View(context)
    private val defaultColor = ContextCompat.getColor(context, R.color.blue_dark)
    private val disabledColor = ContextCompat.getColor(context, R.color.gray150)
    private val whiteColor = ContextCompat.getColor(context, R.color.white)

    private fun isMoreButton(): Boolean {
        // False for a null list and for lists of zero or one entry, so only two or more entries
        // count as the "more" state.
        return clockButtonDataList?.let { it.size > 1 } ?: false
    }

    /**
     * With no data set yet, an enabled button starts with the filled background tinted
     * defaultColor and white text.
     */
    init {
        setUpView()
        updateColors()
    }

    private fun setUpView() {
        addView(linearLayout)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.gravity = Gravity.CENTER_VERTICAL

        (linearLayout.layoutParams as LayoutParams).apply {
            leftToLeft = this@ClockButton.id
            rightToRight = this@ClockButton.id
            topToTop = this@ClockButton.id
            bottomToBottom = this@ClockButton.id
        }

        linearLayout.addView(leftImageView)
        (leftImageView.layoutParams as LinearLayout.LayoutParams).apply {
            height = context.dpToPx(16.toDouble())
            width = context.dpToPx(16.toDouble())
        }
        leftImageView.isVisible = false

        linearLayout.addView(textView)
        textView.layoutParams = (textView.layoutParams as LinearLayout.LayoutParams).apply {
            // These margins are raw pixels, unlike the icon sizes, which are converted from dp.
            setMargins(20, 0, 20, 0)
        }

        linearLayout.addView(rightImageView)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        (rightImageView.layoutParams as LinearLayout.LayoutParams).apply {
            height = context.dpToPx(12.toDouble())
            width = context.dpToPx(12.toDouble())
        }

        // Transparent overlay covering the whole button that receives the clicks
        addView(clickableAreaView)
        (clickableAreaView.layoutParams as LayoutParams).apply {
            topToTop = this@ClockButton.id
            leftToLeft = this@ClockButton.id
            rightToRight = this@ClockButton.id
            bottomToBottom = this@ClockButton.id
        }
    }

    private fun renderSingleButton(data: ClockButtonData) {
        updateColors()
        textView.text = data.titleLocalized
        rightImageView.isVisible = false
    }

    private fun renderMoreButton(dataList: List<ClockButtonData>) {
        when {
            dataList.isEmpty() -> {
                updateColors()
                textView.text = null
                rightImageView.isVisible = false
            }
            dataList.size == 1 -> {
                // A one-entry list renders like a single button; updateColors then picks that
                // entry's colour through its size == 1 branch.
                renderSingleButton(dataList[0])
            }
            else -> {
                updateColors()
                textView.text = context.getString(R.string.clocking_button_more)
                rightImageView.isVisible = true
                rightImageView.setImageResource(R.drawable.ic_clock_more)
            }
        }
    }

    private fun updateColors() {
        val layout =
            if (isEnabled && !isMoreButton()) R.drawable.background_clock_button_filled
            else R.drawable.background_clock_button_bordered

        // clockButtonData wins over the list when both are set; a three-entry list with no single
        // data falls through to defaultColor.
        val backgroundColor = when {
            !isEnabled -> {
                disabledColor
            }
            clockButtonData != null -> {
                clockButtonData?.colorData?.color ?: defaultColor
            }
            clockButtonDataList?.size == 1 -> {
                clockButtonDataList?.firstOrNull()?.colorData?.color ?: defaultColor
            }
            else -> defaultColor
        }

        // Example: an enabled three-entry list gets a bordered background with text in
        // defaultColor, while a disabled button uses disabledColor for both.
        val textColor = when {
            isEnabled && !isMoreButton() -> {
                whiteColor
            }
            !isEnabled -> {
                disabledColor
            }
            else -> {
                backgroundColor
            }
        }

        setBackgroundResource(layout)
        // mutate gives this view its own drawable state, so the tint does not leak into other
        // drawables loaded from the same resource.
        background.mutate().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN)
        textView.setTextColor(textColor)

        // The icons take the text colour so they match it on both filled and bordered backgrounds.
        leftImageView.setColorFilter(textColor)
        rightImageView.setColorFilter(textColor)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        updateColors()
    }

    /**
     * The listener goes to the overlay, which was added last and sits above the other children;
     * ClockButton itself never receives it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        clickableAreaView.setOnClickListener(l)
    }
}
