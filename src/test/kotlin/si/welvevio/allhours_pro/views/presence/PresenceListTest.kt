/*
 * Opens the Presence tab as the default user and checks the list, its name search and the
 * department filter against the stub data. Each step is given time to settle before the screen's
 * texts are read.
 */
package si.welvevio.allhours_pro.views.presence

import android.view.View
import android.widget.EditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.start.Device
import si.welvevio.allhours_pro.start.Phone

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PresenceListTest {

    private val phone = Phone()

    @Test
    fun listSearchAndFilters() {
        Device.boot()
        phone.signIn().findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = R.id.navigationPresence
        phone.settle(1500)
        val texts = phone.texts()
        assertTrue(texts.containsAll(listOf("Ana Novak", "Bor Kranjc", "Present", "Cvetka Zupan", "Working from home")))

        // The search "bor" keeps Bor Kranjc and drops Ana Novak.
        phone.top!!.findViewById<EditText>(R.id.editText).setText("bor")
        phone.settle(1000)
        assertTrue(phone.texts().contains("Bor Kranjc"))
        assertFalse(phone.texts().contains("Ana Novak"))
        // The list fragment is the only child of the activity's only fragment, and each single()
        // throws otherwise; its view model must have stopped loading once the result shows.
        val list = (phone.top as FragmentActivity).supportFragmentManager.fragments.single().childFragmentManager.fragments.single()
        assertEquals(false, ViewModelProvider(list)[PresenceListViewModel::class.java].isLoading.value)
        // The search is cleared so the filter below starts from the full list.
        phone.top!!.findViewById<EditText>(R.id.editText).setText("")
        phone.settle(1000)

        phone.top!!.findViewById<View>(R.id.filtersMenuItem).performClick()
        phone.settle(1000)
        // With only Sales applied, Bor Kranjc and Dan Horvat stay and Ana Novak drops out.
        phone.tap("Sales")
        phone.tap("Apply")
        phone.settle(1000)
        assertTrue(phone.texts().containsAll(listOf("Bor Kranjc", "Dan Horvat")))
        assertFalse(phone.texts().contains("Ana Novak"))
    }
}
