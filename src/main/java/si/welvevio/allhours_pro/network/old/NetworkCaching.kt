/*
 * Serves cached GET responses from SharedPreferences. checkCache marks a request's URL as
 * cacheable, then at once parses any JSON stored for it into the given type and hands the result
 * to a callback. NetworkCallback later writes successful bodies back under the same key. If
 * nothing is stored, the parse yields no object and the callback is skipped. Unreadable JSON is
 * dropped without an error.
 */
package si.welvevio.allhours_pro.network.old

import android.content.Context
import java.lang.reflect.Type
import okhttp3.Request
import retrofit2.Call
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.helpers.Constants
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.helpers.gson

object NetworkCaching {

    private val cachingUrls: HashSet<String> = HashSet()

    fun add(url: String) {
        cachingUrls.add(url)
    }

    fun shouldCache(url: String): Boolean = cachingUrls.contains(url)

    /**
     * Keys are scoped per user, so id 42 and URL U give "42-U"; with no logged-in user the key
     * starts with "-".
     */
    fun keyForUrl(url: String): String {
        val id = LoginManager.currentUser?.id ?: ""
        return "$id-$url"
    }
}

fun Request.isGet(): Boolean = method().uppercase() == "GET"

fun <T> Call<T>.checkCache(cachedObjectType: Type, onReadFromCache: (T) -> Unit): Call<T> {
    if (!request().isGet()) {
        return this
    }

    NetworkCaching.add(request().url().toString())

    val prefs = App.appContext.getSharedPreferences(Constants.SharedPreferences.NETWORK_CACHE, Context.MODE_PRIVATE)
    val value = prefs.getString(NetworkCaching.keyForUrl(request().url().toString()), null)

    try {
        val cachedObj: T? = gson.fromJson(value, cachedObjectType)
        cachedObj?.let { onReadFromCache(it) }
    } catch (e: RuntimeException) {
    }

    return this
}
