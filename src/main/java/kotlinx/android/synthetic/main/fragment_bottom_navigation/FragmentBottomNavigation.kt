// Accessors for the views of fragment_bottom_navigation, standing in for the Kotlin Android
// Extensions plugin, which can't run here.
package kotlinx.android.synthetic.main.fragment_bottom_navigation

import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.android.synthetic.main.FragmentViews
import si.welvevio.allhours_pro.R

val Fragment.bnv get() = FragmentViews.find<BottomNavigationView>(this, R.id.bnv)
val Fragment.frameLayout get() = FragmentViews.find<FrameLayout>(this, R.id.frameLayout)
