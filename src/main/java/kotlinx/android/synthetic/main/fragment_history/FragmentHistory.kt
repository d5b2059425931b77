// Accessors for the views of fragment_history, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.fragment_history

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.FragmentViews
import si.welvevio.allhours_pro.R

val Fragment.dateTextView get() = FragmentViews.find<TextView>(this, R.id.dateTextView)
val Fragment.leftArrowImageView get() = FragmentViews.find<ImageView>(this, R.id.leftArrowImageView)
val Fragment.rightArrowImageView get() = FragmentViews.find<ImageView>(this, R.id.rightArrowImageView)
val Fragment.selectedDateLayout get() = FragmentViews.find<LinearLayout>(this, R.id.selectedDateLayout)
val Fragment.viewPager get() = FragmentViews.find<ViewPager>(this, R.id.viewPager)
