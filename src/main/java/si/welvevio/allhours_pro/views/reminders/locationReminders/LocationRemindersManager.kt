/*
 * Keeps the on/off flag for location reminders as a boolean in the user shared preferences, read
 * as false until first set.
 */
package si.welvevio.allhours_pro.views.reminders.locationReminders

import android.content.Context
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.helpers.Constants

object LocationRemindersManager {

    /**
     * Created on first use of the object, so App.appContext must already be set by then.
     */
    private val sharedPreferences =
        App.appContext.getSharedPreferences(Constants.SharedPreferences.USER, Context.MODE_PRIVATE)

    fun getGeoNotificationsEnabled() : Boolean {
        return sharedPreferences.getBoolean("geoNotificationsEnabled", false)
    }

    fun setGeoNotificationsEnabled(geoNotificationsEnabled: Boolean) {
        return sharedPreferences.edit().putBoolean("geoNotificationsEnabled", geoNotificationsEnabled).apply()
    }

}
