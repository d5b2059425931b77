/*
 * Drives the administration approval screens on a Robolectric device backed by stubs. Each test
 * boots, signs in and opens the Admin tab. It then reads the rows of the three pager pages through
 * rows and names. Approvals and changes of status are checked on screen and also in the stub store
 * through status, which returns the store's raw status value.
 */
package si.welvevio.allhours_pro.views.approvalRequestsAdministration

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.start.Device
import si.welvevio.allhours_pro.start.Phone
import si.welvevio.allhours_pro.views.approvalRequestsAdministration.details.ApprovalRequestDetailsAdministrationActivity

/**
 * With LazyLoad.ON, Robolectric creates the Application only on first access, not before each
 * test.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AdministrationTest {

    private val phone = Phone()

    /** Signs in as the administrator and opens the Admin tab with its requests loaded. */
    private fun openAdministration() {
        Device.boot()
        phone.signIn()
        phone.top!!.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = R.id.navigationAdmin
        // check fails the setup if the first page never gets rows within waitFor's limit, so every
        // test starts from a loaded list.
        check(phone.waitFor { names(0).isNotEmpty() })
        phone.settle(500)
    }

    /** The rows of page [index] (Pending, Approved and PreApproved, Rejected), top first. */
    private fun rows(index: Int): List<View> {
        // When the pager is missing, or when a page's list isn't visible, the page counts as
        // empty.
        val pager = phone.top!!.findViewById<ViewPager>(R.id.viewPager) ?: return emptyList()
        val list = (pager.adapter as FragmentPagerAdapter).getItem(index).view?.findViewById<RecyclerView>(R.id.recyclerView)
        if (list?.visibility != View.VISIBLE) return emptyList()
        // RecyclerView children need not be in screen order, so they are sorted by top to read
        // them top first.
        return (0 until list.childCount).map(list::getChildAt).sortedBy { it.top }
    }

    private fun names(index: Int) = rows(index).map { it.findViewById<TextView>(R.id.userTextView).text.toString() }

    /**
     * Looks the request up in the store's decision list over a range of one year either side of
     * today. single fails if the id is missing or appears twice.
     */
    private fun status(requestId: String) = Device.stubs.store.requestsToDecide("", LocalDate.now().minusYears(1), LocalDate.now().plusYears(1), 2)
        .single { it["Id"] == requestId }["Status"]

    @Test
    fun requestsAreSplitByStatusAndAnApprovedOneMovesTab() {
        openAdministration()
        assertEquals(listOf("Bor Kranjc", "Dan Horvat"), names(0))
        assertEquals(setOf("Dan Horvat", "Cvetka Zupan"), names(1).toSet())
        assertEquals(emptyList<String>(), names(2))
        // Approving the top pending row should move it to the second page and change the stored
        // status of req-2.
        rows(0).first().findViewById<View>(R.id.approveLayout).performClick()
        assertTrue(phone.waitFor { names(0) == listOf("Dan Horvat") && "Bor Kranjc" in names(1) })
        assertEquals(2, status("req-2"))
    }

    @Test
    fun aRotationKeepsTheAdminTabWhosePagesStillShowAndApprove() {
        openAdministration()
        // rotate returns the recreated main activity. The selected tab and the contents of its
        // pages must survive the rotation.
        val main = phone.rotate()
        assertEquals(R.id.navigationAdmin, main.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId)
        assertTrue(phone.waitFor { names(0) == listOf("Bor Kranjc", "Dan Horvat") })
        rows(0).first().findViewById<View>(R.id.approveLayout).performClick()
        assertTrue(phone.waitFor { names(0) == listOf("Dan Horvat") && "Bor Kranjc" in names(1) })
    }

    @Test
    fun anApprovalAnsweredAfterTheTabIsLeftIsKeptAndNothingBreaks() {
        openAdministration()
        rows(0).first().findViewById<View>(R.id.approveLayout).performClick()
        // Leaves for Home right after approving. The store must still record the approval, and the
        // app must stay on Home.
        phone.top!!.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = R.id.navigationHome
        phone.settle(1000)
        assertEquals(2, status("req-2"))
        assertEquals(R.id.navigationHome, phone.top!!.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId)
    }

    @Test
    fun theSortChipOrdersByLatestChangeAndTheTypeChipNarrowsToClockings() {
        openAdministration()
        // Chips are tapped by the label they show. Each tap changes the order or the type that the
        // next assertion expects.
        phone.tap("Period")
        assertTrue(phone.waitFor { names(0) == listOf("Dan Horvat", "Bor Kranjc") })
        phone.tap("Absences")
        assertTrue(phone.waitFor { names(0) == listOf("Cvetka Zupan") })
        assertTrue(rows(0).single().let { "Forgot to clock in" in phone.texts(it) })
    }

    @Test
    fun aDecidedRequestIsFlippedFromItsDetailsAndMovesTab() {
        openAdministration()
        rows(1).first { it.findViewById<TextView>(R.id.userTextView).text == "Dan Horvat" }.performClick()
        phone.settle(500)
        assertTrue(phone.top is ApprovalRequestDetailsAdministrationActivity)
        assertTrue(phone.texts().containsAll(listOf("Vacation", "Status: Approved", "Approved by: Ana Novak")))
        phone.tap("Change to rejected")
        // The details screen must close and the row must move to the third page. Only the other
        // approved request should stay on the second page.
        assertTrue(phone.waitFor { phone.top !is ApprovalRequestDetailsAdministrationActivity && names(2) == listOf("Dan Horvat") })
        assertEquals(listOf("Cvetka Zupan"), names(1))
        assertEquals(3, status("req-4"))
    }
}
