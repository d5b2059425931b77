/*
 * Tests the new absence request form against the stub servers. It covers which absence types
 * reveal the partial and time rows, a time picker across a rotation, refusal when no type can be
 * chosen or the period overlaps another absence, and the holiday question before sending. openForm
 * boots the device and can edit the stub store before sign-in. It then starts the form directly
 * and waits until its content shows. sentRequests reads u-ana's requests back from the stub store
 * for the next 30 days.
 */
package si.welvevio.allhours_pro.views.newApprovalRequest

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.start.Device
import si.welvevio.allhours_pro.start.Phone
import si.welvevio.allhours_pro.views.common.TimePickerDialogFragment

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class NewAbsenceRequestTest {

    private val phone = Phone()

    /** Signs in as [user] and opens the form, as the absences list's add button does, once its types have loaded. */
    private fun openForm(user: String = "u-ana", prepare: () -> Unit = {}): NewAbsenceRequestActivity {
        Device.boot(user)
        prepare()
        phone.signIn()
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        phone.top!!.startActivity(android.content.Intent(app, NewAbsenceRequestActivity::class.java))
        // check throws if the content never shows, so a test fails here rather than on a later
        // missing view.
        check(phone.waitFor { (phone.top as? NewAbsenceRequestActivity)?.findViewById<View>(R.id.contentView)?.isShown == true })
        return phone.top as NewAbsenceRequestActivity
    }

    /** Picks [daysFromToday] in the date picker that the row [layoutId] opens. */
    private fun pickDate(layoutId: Int, daysFromToday: Long) {
        phone.top!!.findViewById<View>(layoutId).performClick()
        phone.settle(300)
        val day = LocalDate.now().plusDays(daysFromToday)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from 0 while LocalDate.monthValue runs 1 to 12, hence the
        // minus one; March, 3, is passed as 2.
        picker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        phone.settle(300)
    }

    /** Picks the period (the end first, so the start never passes it) and taps add. */
    private fun askForPeriod(fromDaysFromToday: Long, toDaysFromToday: Long) {
        pickDate(R.id.toDateLayout, toDaysFromToday)
        pickDate(R.id.fromDateLayout, fromDaysFromToday)
        phone.top!!.findViewById<View>(R.id.addButton).performClick()
    }

    /**
     * The store already holds one request in this window, req-1 per the tests below, so a refused
     * request leaves the size at 1.
     */
    private fun sentRequests() = Device.stubs.store.personalRequests("u-ana", LocalDate.now(), LocalDate.now().plusDays(30), 2)

    @Test
    fun onlyAPartialTypeOffersPartialTimes() {
        val form = openForm()
        val partial = form.findViewById<View>(R.id.partialAbsenceLayout)
        val times = form.findViewById<View>(R.id.startTimeLayout)
        phone.tap("Doctor's appointment")
        // Doctor's appointment shows the partial choice with the time rows still hidden; tapping
        // All day then shows them, and Vacation hides both.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(partial.visibility, times.visibility))
        phone.tap("All day")
        assertEquals(View.VISIBLE, times.visibility)
        phone.tap("Vacation")
        assertEquals(listOf(View.GONE, View.GONE), listOf(partial.visibility, times.visibility))
    }

    @Test
    fun aRotationWhileTheTimePickerIsOpenKeepsTheForm() {
        val form = openForm()
        phone.tap("Doctor's appointment")
        phone.tap("All day")
        form.findViewById<View>(R.id.startTimeLayout).performClick()
        phone.settle(300)
        assertTrue(form.supportFragmentManager.fragments.any { it is TimePickerDialogFragment })
        // The rotation recreates the activity; the form comes back as NewAbsenceRequestActivity,
        // but the picker fragment must not.
        val rotated = phone.rotate() as NewAbsenceRequestActivity
        assertTrue(rotated.supportFragmentManager.fragments.none { it is TimePickerDialogFragment })
    }

    @Test
    fun withNoTypeToChooseAddingShowsAnErrorAndSendsNothing() {
        // Marking every absence definition admin-only before sign-in leaves u-bor no type to pick.
        openForm("u-bor") { Device.stubs.store.absenceDefinitions.forEach { it.addProperty("IsAvailableForAdminsOnly", true) } }
        val requests = Device.stubs.store.requests.size
        phone.top!!.findViewById<View>(R.id.addButton).performClick()
        assertTrue(phone.waitFor { "Oops" in phone.texts() })
        assertTrue(phone.top is NewAbsenceRequestActivity)
        // The size was taken before tapping add, so an equal size proves nothing was sent.
        assertEquals(requests, Device.stubs.store.requests.size)
    }

    @Test
    fun aPeriodOverlappingAnotherAbsenceIsRefused() {
        openForm()
        // Day 15 falls on an absence already in the stub data, so the request is refused and
        // nothing new is stored.
        askForPeriod(15, 15)
        assertTrue(phone.waitFor { "The period overlaps with another absence" in phone.texts() })
        assertEquals(1, sentRequests().size)
    }

    @Test
    fun overlappingHolidaysAskFirstAndIncludingThemIsSent() {
        openForm()
        askForPeriod(8, 10)
        // Days 8 to 10 hold a public holiday, listed with a bullet, and the form asks about it
        // before sending.
        assertTrue(phone.waitFor { phone.texts().any { it.startsWith("• Public holiday") } })
        phone.tap("Include holidays")
        assertTrue(phone.waitFor { phone.top !is NewAbsenceRequestActivity })
        // Everything but req-1 was just sent; its PeriodStart must begin with day 8's ISO date,
        // e.g. 2024-05-18, and it must carry OverrideHolidayAbsence true.
        val sent = sentRequests().first { it["Id"] != "req-1" }
        assertEquals(LocalDate.now().plusDays(8).toString(), sent["PeriodStart"].toString().take(10))
        assertEquals(true, sent["OverrideHolidayAbsence"])
    }
}
