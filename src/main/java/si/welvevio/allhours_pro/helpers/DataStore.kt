package si.welvevio.allhours_pro.helpers

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's preferences DataStore, where ClockStatusManager keeps the clocked-in state. */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
