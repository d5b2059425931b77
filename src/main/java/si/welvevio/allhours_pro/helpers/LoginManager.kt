/*
 * Keeps the signed-in user and access token in memory and as JSON in a private preferences file. A
 * getter returns the in-memory copy, or else parses the stored JSON and keeps the result; a null
 * result is not kept, so the next read tries the file again. Setters update memory and write
 * synchronously with commit. logOut clears both copies.
 */
package si.welvevio.allhours_pro.helpers

import android.content.Context
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.models.api.AccessToken
import si.welvevio.allhours_pro.models.api.User

/**
 * The signed-in user and their token, kept as JSON in the "login" preferences file.
 */
object LoginManager {

    private const val KEY_USER = "user"
    private const val KEY_ACCESS_TOKEN = "accessToken"

    private val sharedPreferences
        get() = App.appContext.getSharedPreferences(Constants.SharedPreferences.USER, Context.MODE_PRIVATE)

    private var cachedUser: User? = null
    private var cachedAccessToken: AccessToken? = null

    /**
     * The JvmName annotations stop this property's accessors from clashing on the JVM with the
     * getCurrentUser and setCurrentUser functions declared below.
     */
    var currentUser: User?
        @JvmName("readCurrentUser")
        get() = cachedUser ?: read(KEY_USER, User::class.java).also { cachedUser = it }
        @JvmName("writeCurrentUser")
        set(value) {
            cachedUser = value
            // Writing null passes null to putString, which removes the key, so the next cold read
            // gives null.
            write(KEY_USER, value)
        }

    fun getCurrentUser(): User? = currentUser

    fun setCurrentUser(user: User?) {
        currentUser = user
    }

    fun getAccessToken(): AccessToken? =
        cachedAccessToken ?: read(KEY_ACCESS_TOKEN, AccessToken::class.java).also { cachedAccessToken = it }

    fun setAccessToken(accessToken: AccessToken?) {
        cachedAccessToken = accessToken
        write(KEY_ACCESS_TOKEN, accessToken)
    }

    fun logOut() {
        cachedUser = null
        cachedAccessToken = null
        sharedPreferences.edit().remove(KEY_USER).remove(KEY_ACCESS_TOKEN).commit()
    }

    /**
     * Any parse exception, for example from malformed stored JSON, reads as null, the same result
     * as a value that was never stored.
     */
    private fun <T> read(key: String, type: Class<T>): T? = try {
        gson.fromJson(sharedPreferences.getString(key, null), type)
    } catch (e: Exception) {
        null
    }

    private fun write(key: String, value: Any?) {
        sharedPreferences.edit().putString(key, value?.let { gson.toJson(it) }).commit()
    }
}
