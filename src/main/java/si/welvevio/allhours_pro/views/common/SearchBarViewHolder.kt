/*
 * Holds the search row: an edit text and a clear icon that is shown only while the text is
 * non-empty. Every text change goes to onSearchChange, which the adapter sets at bind time, and
 * until then changes are dropped.
 */
package si.welvevio.allhours_pro.views.common

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_search_bar.view.*
import si.welvevio.allhours_pro.extensions.hideKeyboardIfPossible

class SearchBarViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Receives the full current text, including an empty string after clearing.
     */
    var onSearchChange: ((query: String) -> Unit)? = null

    init {
        itemView.cancelImageView.visibility = View.GONE

        // Consumes only the keyboard's search action and closes the keyboard, since the query was
        // already forwarded while typing. Other actions return false and keep their default
        // handling.
        itemView.editText.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                view.hideKeyboardIfPossible()
                true
            } else {
                false
            }
        }

        itemView.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) { }
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // sequence is nullable, so its length defaults to 0 and the icon stays hidden.
                itemView.cancelImageView.visibility = if ((sequence?.length ?: 0) > 0) View.VISIBLE else View.GONE
                onSearchChange?.invoke(sequence.toString())
            }
        })

        itemView.cancelImageView.setOnClickListener {
            // Clearing fires onTextChanged, which hides this icon and forwards an empty query.
            itemView.editText.text.clear()
            itemView.editText.hideKeyboardIfPossible()
        }
    }
}
