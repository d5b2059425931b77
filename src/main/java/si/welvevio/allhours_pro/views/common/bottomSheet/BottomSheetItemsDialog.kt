/*
 * Shows a title and a list of rows built by the caller in a bottom sheet. newInstance stores both
 * in fields. onCreateView moves each row into the inflated layout and sets the row's click to call
 * its listener and then dismiss.
 */
package si.welvevio.allhours_pro.views.common.bottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import si.welvevio.allhours_pro.R

/**
 * A bottom sheet with a title and a list of items; tapping an enabled item runs its listener and
 * closes the sheet.
 */
class BottomSheetItemsDialog : BottomSheetDialogFragment() {

    private var title: String? = null
    private var items: List<BottomSheetItem> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_bottom_sheet_items, container, false)
        view.findViewById<TextView>(R.id.titleTextView).text = title
        val itemsLayout = view.findViewById<LinearLayout>(R.id.itemsLayout)
        items.forEach { item ->
            (item.parent as? ViewGroup)?.removeView(item)
            item.setOnClickListener {
                item.listener.onClick()
                dismiss()
            }
            itemsLayout.addView(item)
        }
        return view
    }

    companion object {
        fun newInstance(title: String, items: List<BottomSheetItem>) = BottomSheetItemsDialog().apply {
            this.title = title
            this.items = items
        }
    }
}
