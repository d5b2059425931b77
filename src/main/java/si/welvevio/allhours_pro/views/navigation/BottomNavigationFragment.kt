package si.welvevio.allhours_pro.views.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.MenuRes
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.fragment_bottom_navigation.*
import si.welvevio.allhours_pro.R

/**
 * Base fragment, which contains a bottom navigation bar and a frame layout
 * for the content.
 */
abstract class BottomNavigationFragment : Fragment() {

    @MenuRes
    abstract fun getMenuSrc(): Int

    /**
     * This must be an id in the menu from getMenuSrc. Selecting it at startup loads the first
     * content fragment.
     */
    @IdRes
    abstract fun getDefaultItemId(): Int

    abstract fun getFragmentForMenuItem(item: MenuItem): Fragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_navigation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initNavigationBar()
    }

    private fun initNavigationBar() {
        bnv.inflateMenu(getMenuSrc())
        // Returning true marks the tapped item as selected in the bar.
        bnv.setOnNavigationItemSelectedListener {
            replaceFragment(getFragmentForMenuItem(it))
            true
        }
        // This must come after the listener is set, so the default selection goes through it and
        // fills the frame. A restored content fragment stays, and the bar restores its own tab.
        if (childFragmentManager.findFragmentById(frameLayout.id) == null) bnv.selectedItemId = getDefaultItemId()
    }

    private fun replaceFragment(fragment: Fragment) {
        // The child manager ties the content fragments to this fragment's lifecycle.
        childFragmentManager.beginTransaction().replace(
            frameLayout.id,
            fragment
        ).commit()
    }

    // Walks the menu items until the id matches or the index runs past the end.
    open fun findMenuItem(id: Int): MenuItem? {
        var i = 0
        while (true) {
            val item: MenuItem
            val itemId: Int
            try {
                item = bnv.menu.getItem(i++)
                itemId = item.itemId
            } catch (e: IndexOutOfBoundsException) {
                return null
            }
            if (itemId == id) {
                return item
            }
        }
    }

}
