// Accessors for the views of item_presence, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.item_presence.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import si.welvevio.allhours_pro.R

/**
 * The same View-receiver profileImageView is declared in item_approval_request. Star-importing
 * both packages into one file makes uses of it ambiguous.
 */
val View.profileImageView get() = findViewById<ComposeView>(R.id.profileImageView)
val View.nameTextView get() = findViewById<TextView>(R.id.nameTextView)
/**
 * statusTextView also exists as a View extension in item_approval_request and
 * fragment_clocking.view, so the same import clash applies.
 */
val View.statusTextView get() = findViewById<TextView>(R.id.statusTextView)
val View.statusIndicatorImageView get() = findViewById<ImageView>(R.id.statusIndicatorImageView)
val View.clockInfoLayout get() = findViewById<LinearLayout>(R.id.clockInfoLayout)
val View.locationIconImageView get() = findViewById<ImageView>(R.id.locationIconImageView)
val View.clockLocationTextView get() = findViewById<TextView>(R.id.clockLocationTextView)
val View.presenceIconImageView get() = findViewById<ImageView>(R.id.presenceIconImageView)
val View.clockTimestampTextView get() = findViewById<TextView>(R.id.clockTimestampTextView)
