/*
 * A configurable alert built with chained setters, each of which stores a value and returns the
 * dialog. Nothing is drawn until onCreate runs on first show, so all setters must be called before
 * show(). renderUI then makes visible only the parts whose text or flag was set. Both buttons
 * route through onClick, which dismisses the dialog and then calls the matching listener with it.
 */
package si.welvevio.allhours_pro.views.common

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import si.welvevio.allhours_pro.R

class AlertDialog(
    context: Context,
    private var isDismissible: Boolean = true
) : Dialog(context, R.style.alert_dialog),
    View.OnClickListener {

    /**
     * Dismisses before calling the listener, so a listener that needs the dialog again must show
     * it itself; the clicked view is matched against the two button views.
     */
    override fun onClick(view: View?) {
        dismiss()
        if (view == findViewById<TextView>(R.id.positiveButton)) {
            positiveClickListener?.onClick(this)
        } else if (view == findViewById<TextView>(R.id.negativeButton)) {
            negativeClickListener?.onClick(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_alert)
        renderUI()
        // With isDismissible false, back press and outside taps do nothing, leaving the buttons or
        // a code call to dismiss() as the way out.
        setCancelable(isDismissible)
        setCanceledOnTouchOutside(isDismissible)
    }

    /**
     * Each part is shown only when its value differs from the default; empty strings and false
     * leave that view as the layout defines it.
     */
    private fun renderUI(){
        if (titleText.isNotEmpty()) showTitle()
        if (messageText.isNotEmpty()) showMessage()
        if (positiveButtonText.isNotEmpty()) showPositiveButton()
        if (negativeButtonText.isNotEmpty()) showNegativeButton()
        // Either a hint or prefilled text is enough, e.g. setEditTextWithText("x") alone shows the
        // input with an empty hint.
        if (editTextHint.isNotEmpty() || editTextText.isNotEmpty()) showEditText()
        if (showProgressBar) showProgressBar()
        updateIcon()
    }

    /**
     * These fields are read only by renderUI during onCreate, so changing one after the dialog is
     * first shown has no visible effect.
     */
    private var titleText = ""
    fun setHeadline(title: String): AlertDialog {
        this.titleText = title
        return this
    }

    private var messageText = ""
    fun setBody(message: String): AlertDialog {
        this.messageText = message
        return this
    }

    private var positiveButtonText = ""
    /**
     * A null listener still shows the button; tapping it only dismisses the dialog.
     */
    private var positiveClickListener: OnDialogButtonPressed? = null
    fun setPositiveButton(
        message: String,
        listener: OnDialogButtonPressed?
    ): AlertDialog {
        this.positiveButtonText = message
        this.positiveClickListener = listener
        return this
    }

    private var negativeButtonText = ""
    private var negativeClickListener: OnDialogButtonPressed? = null
    fun setNegativeButton(
        message: String,
        listener: OnDialogButtonPressed?
    ): AlertDialog {
        this.negativeButtonText = message
        this.negativeClickListener = listener
        return this
    }

    private var showProgressBar = false
    fun setProgressBar(): AlertDialog {
        this.showProgressBar = true
        return this
    }

    private var iconSrc : Int? = null
    fun setIcon(iconSrc: Int): AlertDialog{
        this.iconSrc = iconSrc
        return this
    }

    private var editTextHint : String = ""
    fun setEditTextWithHint(hint: String): AlertDialog{
        this.editTextHint = hint
        return this
    }

    private var editTextText : String = ""
    fun setEditTextWithText(text: String): AlertDialog{
        this.editTextText = text
        return this
    }

    private fun showTitle(){
        findViewById<TextView>(R.id.titleTextView)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.titleTextView)?.text = titleText
    }

    private fun showMessage(){
        findViewById<TextView>(R.id.messageTextView)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.messageTextView)?.text = messageText
    }

    private fun showPositiveButton(){
        findViewById<TextView>(R.id.positiveButton)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.positiveButton)?.text = positiveButtonText
        findViewById<TextView>(R.id.positiveButton)?.setOnClickListener(this)
    }

    private fun showNegativeButton(){
        findViewById<TextView>(R.id.negativeButton)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.negativeButton)?.text = negativeButtonText
        findViewById<TextView>(R.id.negativeButton)?.setOnClickListener(this)
    }

    private fun showProgressBar(){
        // mutate() gives this progress bar its own drawable state, so the blue tint does not
        // spread to other views using the same drawable.
        val drawable = findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable.mutate()
        drawable.setColorFilter(
            ContextCompat.getColor(context, R.color.blue),
            PorterDuff.Mode.SRC_IN
        )
        findViewById<ProgressBar>(R.id.progressBar).progressDrawable = drawable
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
    }

    private fun showEditText(){
        findViewById<TextInputLayout>(R.id.inputLayout).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.inputLayout).hint = editTextHint
        findViewById<EditText>(R.id.editText).setText(editTextText)
    }

    private fun updateIcon() {
        // iconSrc is a drawable resource id; with none set, the image view keeps the visibility
        // the layout gives it.
        if (iconSrc != null) {
            findViewById<ImageView>(R.id.stateIndicatorImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.stateIndicatorImageView)
                .setImageResource(iconSrc!!)

        }
    }

    /**
     * onClick always receives the dialog that was clicked.
     */
    interface OnDialogButtonPressed {
        fun onClick(dialog: AlertDialog)
    }
}
