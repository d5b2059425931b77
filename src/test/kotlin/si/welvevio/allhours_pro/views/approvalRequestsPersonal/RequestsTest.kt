/*
 * Exercises the personal request flows on a Robolectric device with stubbed services. The flows
 * are the list with its balance, the details, deleting, which requests offer Delete, and filing an
 * absence from a history day. Each test boots, sometimes as another stub user, signs in and
 * switches tabs through tab. It then checks the texts on screen and the stub store.
 */
package si.welvevio.allhours_pro.views.approvalRequestsPersonal

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.start.Device
import si.welvevio.allhours_pro.start.Phone
import si.welvevio.allhours_pro.views.approvalRequestsPersonal.details.ApprovalRequestDetailsPersonalActivity
import si.welvevio.allhours_pro.views.newApprovalRequest.NewAbsenceRequestActivity

/**
 * NATIVE mode has Robolectric draw views with the real graphics stack instead of no-op shadows.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RequestsTest {

    private val phone = Phone()

    /**
     * Selects the bottom navigation item, then lets the phone settle before the next lookup.
     */
    private fun tab(id: Int) {
        phone.top!!.findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = id
        phone.settle(1500)
    }

    @Test
    fun myRequestsShowBalanceAndOpenDetails() {
        Device.boot()
        phone.signIn()
        tab(R.id.navigationAbsences)
        // waitFor polls until all four texts are on screen at the same time.
        assertTrue(phone.waitFor { phone.texts().containsAll(listOf("25", "Vacation days left", "Vacation", "Pending")) })
        phone.tap("Vacation")
        assertTrue(phone.top is ApprovalRequestDetailsPersonalActivity)
        assertTrue(phone.texts().containsAll(listOf("Pending", "Summer trip")))
    }

    @Test
    fun aRequestOfAStatusTheAppDoesNotKnowStillShowsWithItsDetails() {
        Device.boot()
        // Sets a status the app has no mapping for before sign-in, so the first list load already
        // carries it.
        Device.stubs.store.requests.first { it.id == "req-1" }.status = 5
        phone.signIn()
        tab(R.id.navigationAbsences)
        assertTrue(phone.waitFor { "Vacation" in phone.texts() })
        phone.tap("Vacation")
        assertTrue(phone.top is ApprovalRequestDetailsPersonalActivity)
        assertTrue("Summer trip" in phone.texts())
    }

    @Test
    fun aPendingRequestIsDeletedFromItsDetails() {
        Device.boot()
        phone.signIn()
        tab(R.id.navigationAbsences)
        assertTrue(phone.waitFor { "Vacation" in phone.texts() })
        phone.tap("Vacation")
        phone.tap("Delete")
        phone.tap("Confirm")
        // After Confirm, the details screen should close and the list should drop the request. The
        // store query below checks it too.
        assertTrue(phone.waitFor { phone.top !is ApprovalRequestDetailsPersonalActivity })
        assertTrue(phone.waitFor { "Vacation" !in phone.texts() })
        assertTrue(Device.stubs.store.personalRequests("u-ana", LocalDate.now(), LocalDate.now().plusDays(30), 2).isEmpty())
    }

    @Test
    fun onlyPendingOrFutureRequestsOfferDeleteAndOnlyPartialOnesShowTheirTimes() {
        // Boots as another stub user, whose list holds an approved request and a partial pending
        // one.
        Device.boot("u-dan")
        phone.signIn()
        tab(R.id.navigationAbsences)
        assertTrue(phone.waitFor { phone.texts().containsAll(listOf("Vacation", "Doctor's appointment (partial)")) })
        phone.tap("Vacation")
        assertTrue("Approved" in phone.texts())
        assertFalse("Delete" in phone.texts())
        // The approved request offers no Delete and shows no time range. The partial pending
        // request shows both.
        assertFalse("10:00 AM - 12:00 PM" in phone.texts())
        phone.back()
        phone.tap("Doctor's appointment (partial)")
        assertTrue(phone.texts().containsAll(listOf("Pending", "Delete", "10:00 AM - 12:00 PM")))
    }

    @Test
    fun aNewAbsenceFromAHistoryDayIsCheckedAndSent() {
        Device.boot()
        phone.signIn()
        // The presence view on home opens the day screen that offers Add absence.
        phone.top!!.findViewById<View>(R.id.presenceView).performClick()
        assertTrue(phone.waitFor { "Add absence" in phone.texts() })
        phone.tap("Add absence")
        assertTrue(phone.top is NewAbsenceRequestActivity)
        phone.tap("Sick leave")
        phone.top!!.findViewById<View>(R.id.addButton).performClick()
        assertTrue(phone.waitFor { phone.top !is NewAbsenceRequestActivity })
        val requests = Device.stubs.store.personalRequests("u-ana", LocalDate.now().minusDays(1), LocalDate.now().plusDays(1), 2)
        // Exactly one request must exist around today, and it must carry the definition id of the
        // sick leave type.
        assertEquals("ad-sick", requests.single()["EventDefinitionId"])
    }
}
