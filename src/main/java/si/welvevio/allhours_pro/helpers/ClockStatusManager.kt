/*
 * Stores whether the user is clocked in as one boolean in the context's preferences DataStore,
 * read back as a flow and written with a suspending edit.
 */
package si.welvevio.allhours_pro.helpers

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import si.welvevio.allhours_pro.App

class ClockStatusManager(private val context: Context = App.appContext) {

    private val IS_CLOCKED_IN = booleanPreferencesKey("is_clocked_in")

    /**
     * Emits null until a value has been written, so callers get three states rather than two.
     */
    val isClockedInFlow: Flow<Boolean?> = context.dataStore.data
        .map { preferences ->
            preferences[IS_CLOCKED_IN]
        }

    suspend fun setIsClockedIn(isClockedIn: Boolean) {
        context.dataStore.edit { preferences ->
            preferences[IS_CLOCKED_IN] = isClockedIn
        }
    }
}
