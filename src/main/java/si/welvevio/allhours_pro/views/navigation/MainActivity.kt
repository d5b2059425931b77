/*
 * Hosts one fragment container under a toolbar, with a Compose avatar that opens the user profile
 * screen and is redrawn whenever the view model's user emits. Back presses step down in stages:
 * any other fragment is replaced by EmployeeNavigationFragment, a bottom-navigation fragment off
 * its home tab returns to home, and only then does the activity finish. Hosted fragments call the
 * public menu methods to add, refresh or clear toolbar actions, and the filter icon follows the
 * cached presence filters.
 */
package si.welvevio.allhours_pro.views.navigation

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.data.PresenceFiltersRepository
import si.welvevio.allhours_pro.helpers.dpToPx
import si.welvevio.allhours_pro.views.common.AvatarView
import si.welvevio.allhours_pro.views.userProfile.UserProfileActivity

class MainActivity : AppCompatActivity() {
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        this.initUI()
        this.initData()
        // On recreation the fragment restored from savedInstanceState stays, with its tab.
        if (savedInstanceState == null) showDefaultFragment()
    }

    override fun onBackPressed() {
        // Any way in layout, if EmployeeNavigationFragment is not shown, show it
        if (!this.isEmployeeNavigationFragmentSelected()) {
            showDefaultFragment()
            return
        }
        // In EmployeeNavigationFragment, if we're not on Home, switch to Home
        if (!this.isHomeFragmentSelected()) {
            showHomeFragment()
            return
        }
        // Only if we're on EmployeeNavigationFragment & Home, exit the app
        super.onBackPressed()
    }

    private fun initUI() {
        findViewById<MaterialToolbar>(R.id.toolbar).isTitleCentered = true
        setSupportActionBar(findViewById(R.id.toolbar))

        findViewById<ComposeView>(R.id.profileView).let {
            // Posted so it runs after layout: x is left plus translation, so setting it before
            // left is known would shift the view from its laid-out place instead of putting it 16
            // dp from the parent's edge.
            it.post {
                val startMargin = dpToPx(this@MainActivity, 16.0).toFloat()
                it.x = startMargin
            }
            it.setOnClickListener {
                startActivity(Intent(this@MainActivity, UserProfileActivity::class.java))
            }
        }
    }

    private fun initData() {
        viewModel.user.observe(this) { user ->
            findViewById<ComposeView>(R.id.profileView).setContent {
                AvatarView(user.fullName)
            }
        }
    }

    private fun showFragment(fragment: Fragment) {
        // Replace drops whatever sits in frameLayout; commit runs later, so findFragmentById can
        // still return the old fragment until the transaction executes.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayout, fragment).commit()
    }

    private fun isEmployeeNavigationFragmentSelected(): Boolean {
        return supportFragmentManager.findFragmentById(R.id.frameLayout) is EmployeeNavigationFragment
    }

    private fun isHomeFragmentSelected(): Boolean {
        return supportFragmentManager.findFragmentById(R.id.frameLayout)
            .let {
                if (it is BottomNavigationFragment) {
                    // Home counts as selected only when the item exists and is checked; a missing
                    // item yields false.
                    it.findMenuItem(R.id.navigationHome)?.isChecked ?: false
                } else {
                    false
                }
            }
    }

    private fun showHomeFragment() {
        (supportFragmentManager.findFragmentById(R.id.frameLayout) as? BottomNavigationFragment)
            ?.let {
                val homeItem = it.findMenuItem(R.id.navigationHome)
                homeItem?.isChecked = true

                // Checking the item alone does not switch the shown tab; setting selectedItemId on
                // the bnv view does, and only when the fragment's view exists.
                it.view?.findViewById<BottomNavigationView?>(R.id.bnv)?.selectedItemId =
                    it.getDefaultItemId()
            }
    }

    fun showDefaultFragment() {
        showFragment(fragment = EmployeeNavigationFragment())
    }

    // The menus are added through the toolbar's queue, after the rebuild of its menu that
    // setSupportActionBar queues; a tab restored with a recreated screen resumes before it runs.
    fun showPresenceListMenu(onClick: (MenuItem) -> Unit) = findViewById<MaterialToolbar>(R.id.toolbar).post {
        // Inflate adds to the current items, so without a clearMenu call in between, a second call
        // adds the items again.
        this.menuInflater.inflate(R.menu.menu_presence_list, findViewById<MaterialToolbar>(R.id.toolbar).menu)
        findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.filtersMenuItem).setOnMenuItemClickListener {
            onClick(it)
            // Returning true marks the click as consumed.
            true
        }
        // Set right after inflation so the new item starts with the icon for the current cached
        // filters.
        updateFiltersMenuIconResource()
    }

    fun showTimelinesMenu(onClick: (MenuItem) -> Unit) = findViewById<MaterialToolbar>(R.id.toolbar).post {
        this.menuInflater.inflate(R.menu.menu_timelines, findViewById<MaterialToolbar>(R.id.toolbar).menu)
        findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.calendarMenuItem).setOnMenuItemClickListener {
            onClick(it)
            true
        }
    }

    fun updateFiltersMenuIconResource() {
        val menu = findViewById<MaterialToolbar>(R.id.toolbar).menu
        // Precondition: the presence list menu must already be inflated, otherwise findItem
        // returns null.
        val miFilter = menu.findItem(R.id.filtersMenuItem)
        val areFiltersOverridden =
            PresenceFiltersRepository().getCachedFilters().let { it?.areAnyFiltersApplied } == true
        val resourceId =
            if (areFiltersOverridden) R.drawable.ic_filter_on else R.drawable.ic_filter_off
        miFilter.setIcon(resourceId)
    }

    fun clearMenu() {
        // Removes every item, from either menu, so a newly shown fragment can inflate its own.
        findViewById<MaterialToolbar>(R.id.toolbar).menu.clear()
    }
}
