package si.welvevio.allhours_pro.network.old

import si.welvevio.allhours_pro.helpers.LoginManager

object NetworkCaching {

    private val cachingUrls: HashSet<String> = HashSet()

    fun add(url: String) {
        cachingUrls.add(url)
    }

    fun shouldCache(url: String): Boolean = cachingUrls.contains(url)

    /**
     * The user id prefix keeps one user's cached responses from being read as another's.
     */
    fun keyForUrl(url: String): String {
        val id = LoginManager.currentUser?.id ?: ""
        return "$id-$url"
    }
}
