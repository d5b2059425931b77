/*
 * Saves the index of the last selected timeline tab in shared preferences, so the choice is still
 * there after the ViewModel is gone.
 */
package si.welvevio.allhours_pro.views.timelines

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.helpers.Constants

private const val SP_LAST_SELECTED_TAB = "lastSelectedTabIndex"

class TimelineTabsViewModel : ViewModel() {

    /**
     * The tab index shares the "login" preferences file.
     */
    private val sharedPreferences: SharedPreferences = App.appContext.getSharedPreferences(
        Constants.SharedPreferences.USER, Context.MODE_PRIVATE)

    fun getLastSelectedTabIndex(): Int {
        // Returns 0 when nothing has been stored yet, which selects the first tab.
        return sharedPreferences.getInt(SP_LAST_SELECTED_TAB, 0)
    }

    fun updateLastSelectedTabIndex(index: Int) {
        // apply saves in the background and returns at once.
        sharedPreferences.edit().putInt(SP_LAST_SELECTED_TAB, index).apply()
    }
}
