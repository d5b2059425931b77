/*
 * Stores the geo-notification toggle in the private user shared-preferences file. It reads false
 * until first set, and writes are applied asynchronously.
 */
package si.welvevio.allhours_pro.helpers

import android.content.Context
import si.welvevio.allhours_pro.App

object SettingsManager {

    private val sharedPreferences = App.appContext.getSharedPreferences(Constants.SharedPreferences.USER, Context.MODE_PRIVATE)


    var geoNotificationsEnabled: Boolean
        get() = sharedPreferences.getBoolean("geoNotificationsEnabled", false)
        set(value) = sharedPreferences.edit().putBoolean("geoNotificationsEnabled", value).apply()

}
