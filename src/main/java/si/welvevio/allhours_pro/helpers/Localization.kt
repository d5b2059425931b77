package si.welvevio.allhours_pro.helpers

import android.content.Context
import com.google.gson.reflect.TypeToken
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.models.api.StringTranslation
import si.welvevio.allhours_pro.network.Data

/**
 * The API's translations of entity names (clocking and absence definitions, beacons, ...), loaded
 * at sign-in and kept in the cache preferences for the next start.
 */
object Localization {

    private const val KEY_TRANSLATIONS = "Localization"

    private var translations: Map<String, String> = emptyMap()

    private val sharedPreferences
        get() = App.appContext.getSharedPreferences(Constants.SharedPreferences.CACHE, Context.MODE_PRIVATE)

    fun initialize() {
        val json = sharedPreferences.getString(KEY_TRANSLATIONS, null)
        val stored: List<StringTranslation>? = try {
            gson.fromJson(json, object : TypeToken<List<StringTranslation>>() {}.type)
        } catch (e: Exception) {
            null
        }
        stored?.let { apply(it) }
    }

    /** A failed response keeps the translations already loaded. */
    fun handleApiResponse(response: Data<List<StringTranslation>>) {
        val list = response.responseObject ?: return
        sharedPreferences.edit().putString(KEY_TRANSLATIONS, gson.toJson(list)).apply()
        apply(list)
    }

    fun translate(entityGuid: String?): String? = translations[entityGuid]

    private fun apply(list: List<StringTranslation>) {
        translations = list.associate { it.entityGuid to it.translation }
    }
}

/** The translation of the entity [id], or [name] when there is none. */
fun translation(name: String, id: String?): String = Localization.translate(id) ?: name

@JvmName("stringTranslation")
fun String.translation(id: String?): String = translation(this, id)
