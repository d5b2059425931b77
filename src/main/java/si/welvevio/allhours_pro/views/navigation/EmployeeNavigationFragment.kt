/*
 * Sets up the employee's bottom navigation. The base class calls these overrides for the menu, the
 * home tab as default and a new fragment per tab, and some tabs are hidden by the current user's
 * privileges. The user is fetched when the fragment is constructed, so someone must be logged in
 * by then.
 */
package si.welvevio.allhours_pro.views.navigation

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.views.approvalRequestsAdministration.list.AdministrationFragment
import si.welvevio.allhours_pro.views.approvalRequestsPersonal.list.ApprovalRequestListPersonalFragment
import si.welvevio.allhours_pro.views.home.ClockingFragment
import si.welvevio.allhours_pro.views.presence.PresenceListFragment
import si.welvevio.allhours_pro.views.timelines.TimelineTabsFragment

class EmployeeNavigationFragment : BottomNavigationFragment() {
    private val menuSrc = R.menu.menu_navigation_employee
    /**
     * With no user, the code logs to Crashlytics only whether a token exists, not its value. It
     * then throws, so the fragment cannot be built.
     */
    private val user = LoginManager.getCurrentUser()
        ?: run {
            FirebaseCrashlytics.getInstance().log("User object: ${LoginManager.getCurrentUser()}")
            FirebaseCrashlytics.getInstance().log(
                "User token: " + if (LoginManager.getAccessToken() == null) "null" else "<present>"
            )
            throw Exception("This fragment expects a user!")
        }

    override fun getMenuSrc() = menuSrc
    override fun getDefaultItemId() = R.id.navigationHome
    /**
     * Each tab selection builds a new fragment. An id outside these five throws.
     */
    override fun getFragmentForMenuItem(item: MenuItem): Fragment {
        return when (item.itemId) {
            R.id.navigationHome -> ClockingFragment()
            R.id.navigationHistory -> TimelineTabsFragment()
            R.id.navigationPresence -> PresenceListFragment()
            R.id.navigationAbsences -> ApprovalRequestListPersonalFragment()
            R.id.navigationAdmin -> AdministrationFragment()
            else -> throw Exception("Unexpected menu item!")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs after super, which inflates the menu. If an item is not in the menu,
        // findMenuItem returns null and the assignment is skipped.
        findMenuItem(R.id.navigationAbsences)?.isVisible = user.addAbsenceRequestPrivilege
        findMenuItem(R.id.navigationPresence)?.isVisible = user.showPresencePrivilege
        findMenuItem(R.id.navigationAdmin)?.isVisible = user.hasAdministrationPrivileges
    }
}
