/*
 * A clickable compound view with a text label and an optional icon, styled as one of three Type
 * variants. Each of the three properties has a setter that calls its update method, so changes
 * made after construction show at once. The init block inflates the layout, runs all three updates
 * with the defaults, then reads the XML attributes and assigns them through the same setters.
 */
package si.welvevio.allhours_pro.views.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.view_button.view.*
import si.welvevio.allhours_pro.R

class Button @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Null or empty text hides the label rather than leaving a blank row.
     */
    var text: String? = "Button"
        set(value) {
            field = value
            updateText()
        }

    /**
     * Both null and 0 mean no icon, and updateImage clears and hides the image view for either.
     */
    var imageResource: Int? = null
        set(value) {
            field = value
            updateImage()
        }

    var type: Type = Type.Primary
        set(value) {
            field = value
            updateType()
        }

    init {
        // Inflation must come first because the update methods reach child views of this layout,
        // which do not exist before it.
        LayoutInflater.from(context).inflate(R.layout.view_button, this, true)

        isClickable = true
        isFocusable = true

        updateText()
        updateImage()
        updateType()

        // Indices into R.styleable.Button: 0 = image resource, 1 = text, 2 = type
        context.theme.obtainStyledAttributes(attrs, R.styleable.Button, 0, 0).apply {
            try {
                // getString gives null for an absent attribute, so the default text is replaced by
                // null and the label is hidden.
                text = getString(1)
                // A missing image attribute yields 0, which updateImage treats as no icon.
                imageResource = getResourceId(0, 0)
                // An unknown integer parses to null and keeps the current type, while an absent
                // attribute reads as 0, which is Primary.
                Type.parse(getInteger(2, 0))?.let {
                    type = it
                }
            } finally {
                // recycle sits in finally so it runs even if a read throws.
                recycle()
            }
        }
    }

    private fun updateText() {
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun updateImage() {
        imageResource?.takeIf { it != 0 }?.let { imageResource ->
            stateIndicatorImageView.setImageResource(imageResource)
            stateIndicatorImageView.visibility = View.VISIBLE
        } ?: run {
            stateIndicatorImageView.setImageDrawable(null)
            stateIndicatorImageView.visibility = View.GONE
        }
    }

    private fun updateType() {
        when (type) {
            Type.Primary -> {
                setBackgroundResource(R.drawable.background_button_primary)
                stateIndicatorImageView.setColorFilter(ContextCompat.getColor(context, R.color.white))
                textView.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            Type.Secondary -> {
                setBackgroundResource(R.drawable.background_button_secondary)
                stateIndicatorImageView.setColorFilter(ContextCompat.getColor(context, R.color.grayish_blue))
                textView.setTextColor(ContextCompat.getColor(context, R.color.grayish_blue))
            }
            Type.Negative -> {
                setBackgroundResource(R.drawable.background_button_negative)
                stateIndicatorImageView.setColorFilter(ContextCompat.getColor(context, R.color.red))
                textView.setTextColor(ContextCompat.getColor(context, R.color.red))
            }
        }
    }

    enum class Type(val value: Int) {
        Primary(0),
        Secondary(1),
        Negative(2);

        companion object {
            /**
             * Maps the integer from the XML type attribute to its entry: 2 gives Negative and 5
             * gives null.
             */
            fun parse(value: Int): Type? {
                return values().find { it.value == value }
            }
        }
    }
}
