// Accessors for the views of item_search_bar, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.item_search_bar.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import si.welvevio.allhours_pro.R

val View.cancelImageView get() = findViewById<ImageView>(R.id.cancelImageView)
val View.editText get() = findViewById<EditText>(R.id.editText)
