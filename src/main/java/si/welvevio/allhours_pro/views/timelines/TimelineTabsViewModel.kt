package si.welvevio.allhours_pro.views.timelines

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import si.welvevio.allhours_pro.App

private const val SP_LAST_SELECTED_TAB = "lastSelectedTabIndex"

class TimelineTabsViewModel : ViewModel() {

    /**
     * Mode 0 is private. The tab index shares the "login" preferences file.
     */
    private val sharedPreferences: SharedPreferences = App.appContext.getSharedPreferences(
        "login", 0)

    fun getLastSelectedTabIndex(): Int {
        // Returns the first tab when nothing has been stored yet.
        return sharedPreferences.getInt(SP_LAST_SELECTED_TAB, 0)
    }

    fun updateLastSelectedTabIndex(index: Int) {
        sharedPreferences.edit().putInt(SP_LAST_SELECTED_TAB, index).apply()
    }
}
