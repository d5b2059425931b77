/*
 * Tests the home clocking controls against stub users and a simulated location. The cases are
 * clocking in and undoing through the snackbar, the warning for a user outside the geofence, and
 * choosing between two clocking points when the location falls inside both. Status and the chosen
 * point are checked on screen and in the stub store.
 */
package si.welvevio.allhours_pro.views.home

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.start.Device
import si.welvevio.allhours_pro.start.Phone

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ClockingFragmentTest {

    private val phone = Phone()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.button(id: Int) = findViewById<ClockButton>(id)
    /**
     * Clicks the child at index 1 rather than the ClockButton itself.
     */
    private fun ClockButton.tap() = getChildAt(1).performClick()

    @Test
    fun homeShowsStatusAndButtonsAndClocksInAndUndoes() {
        Device.boot()
        val main = phone.signIn()
        assertEquals("Not clocked in yet", main.text(R.id.statusTextView))
        assertTrue(main.button(R.id.clockButton1).isEnabled)
        // Before any clocking, only the first button is enabled.
        assertFalse(main.button(R.id.clockButton2).isEnabled)

        main.button(R.id.clockButton1).tap()
        assertTrue(phone.waitFor { main.text(R.id.statusTextView) == "Clocked in" })
        // The store's status is compared as a raw value, one after clocking in and another after
        // the undo.
        assertEquals(0, Device.stubs.store.status("u-ana"))
        assertTrue(main.button(R.id.clockButton2).isEnabled)

        assertTrue(phone.texts(main).contains("Clocking added"))
        // Finds the snackbar's action through the Material library's id and clicks it to undo.
        main.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertTrue(phone.waitFor { main.text(R.id.statusTextView) == "Not clocked in yet" })
        assertEquals(2, Device.stubs.store.status("u-ana"))
    }

    @Test
    fun disabledButtonOutsideTheGeofenceShowsTheWarning() {
        // Boots as a stub user outside the geofence. A tap on the disabled button must still show
        // the warning.
        Device.boot("u-bor")
        val main = phone.signIn()
        val clockIn = main.button(R.id.clockButton1)
        clockIn.tap()
        phone.settle(300)
        assertTrue(phone.texts(main).contains(main.getString(R.string.clocking_unapproved_location_warning)))
    }

    @Test
    fun locationInsideTwoPointsAsksWhichAndTheClockingCarriesIt() {
        val app = Device.boot()
        // Permission, location service and GPS provider are all enabled before sign-in, so the
        // fragment can receive the simulated fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setLocationEnabled(true)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val main = phone.signIn()
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 46.0572
            longitude = 14.5061
            time = System.currentTimeMillis()
        })
        assertTrue(phone.waitFor { phone.texts(main).any { it == "Headquarters" } })

        main.findViewById<GeoFenceIndicatorView>(R.id.geoFenceIndicator).performClick()
        phone.settle(300)
        // Takes the geofence sheet as the last fragment added, then gathers texts from every
        // nested view group.
        val sheet = (main as FragmentActivity).supportFragmentManager.fragments.last().requireView()
        val texts = ArrayList<String>()
        fun collect(v: View) {
            if (v is TextView) texts.add(v.text.toString())
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        collect(sheet)
        assertTrue(texts.containsAll(listOf("Headquarters", "Warehouse")))

        // Picking the second point should make the next clocking carry that point's id in the
        // store.
        sheet.findViewWithText("Warehouse").performClick()
        phone.settle(300)
        main.button(R.id.clockButton1).tap()
        assertTrue(phone.waitFor { main.text(R.id.statusTextView) == "Clocked in" })
        assertEquals("cp-store", Device.stubs.store.lastEvent("u-ana")?.clockingPointId)
    }

    /**
     * findViewsWithText matches text that contains the string, ignoring case. first throws when
     * nothing matches.
     */
    private fun View.findViewWithText(text: String): View {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.first()
    }
}
