/*
 * Opens a private preferences file named by the current user's id, or returns null when no user is
 * logged in.
 */
package si.welvevio.helpers

import android.content.Context
import android.content.SharedPreferences

import si.welvevio.App

object SharedPreferencesProvider {

    fun getUserSpecific(): SharedPreferences? {
        val userId = LoginManager.getCurrentUser()?.id
        return userId?.let {
            App.getAppContext().getSharedPreferences(
                it,
                Context.MODE_PRIVATE
            )
        }
    }
}
