// Accessors for the views of item_approval_request, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.item_approval_request.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import si.welvevio.allhours_pro.R

/**
 * Each read searches the item view's tree again. A holder can keep the results it reads once.
 */
val View.approveLayout get() = findViewById<LinearLayout>(R.id.approveLayout)
val View.rejectLayout get() = findViewById<LinearLayout>(R.id.rejectLayout)
val View.bottomActionsLayout get() = findViewById<LinearLayout>(R.id.bottomActionsLayout)
val View.statusLayout get() = findViewById<LinearLayout>(R.id.statusLayout)
val View.commentImageView get() = findViewById<ImageView>(R.id.commentImageView)
val View.commentTextView get() = findViewById<TextView>(R.id.commentTextView)
val View.dateTextView get() = findViewById<TextView>(R.id.dateTextView)
/**
 * profileImageView is a ComposeView, not an ImageView, so its content comes from setContent.
 * item_presence declares the same name and type.
 */
val View.profileImageView get() = findViewById<ComposeView>(R.id.profileImageView)
val View.statusImageView get() = findViewById<ImageView>(R.id.statusImageView)
/**
 * statusTextView and titleTextView also exist as View extensions in other view packages.
 * Star-importing two such packages into one file makes the name ambiguous, so one of them then
 * needs an import alias.
 */
val View.statusTextView get() = findViewById<TextView>(R.id.statusTextView)
val View.titleTextView get() = findViewById<TextView>(R.id.titleTextView)
val View.userTextView get() = findViewById<TextView>(R.id.userTextView)
