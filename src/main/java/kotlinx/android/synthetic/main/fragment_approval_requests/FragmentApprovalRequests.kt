// Accessors for the views of fragment_approval_requests, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.fragment_approval_requests

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.android.synthetic.main.FragmentViews
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.views.common.UIStateView

val Fragment.stateView get() = FragmentViews.find<UIStateView>(this, R.id.stateView)
val Fragment.recyclerView get() = FragmentViews.find<RecyclerView>(this, R.id.recyclerView)
val Fragment.swipeRefreshLayout get() = FragmentViews.find<SwipeRefreshLayout>(this, R.id.swipeRefreshLayout)
