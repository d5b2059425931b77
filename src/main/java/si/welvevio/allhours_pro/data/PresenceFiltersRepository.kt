/*
 * Loads presence-view filter options from two REST services and keeps them, together with the
 * user's selected ids, in the cache SharedPreferences. getPresenceFilters emits the cached object
 * first and then the network result. updateSelectedFilters changes only the selections in the
 * cache. The network path keeps those selections by copying the fresh option lists into the cached
 * object.
 */
package si.welvevio.allhours_pro.data

import android.content.Context
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.helpers.gson
import si.welvevio.allhours_pro.models.local.PresenceFilters
import si.welvevio.allhours_pro.network.Data
import si.welvevio.allhours_pro.network.RestClient
import si.welvevio.allhours_pro.network.RestService
import si.welvevio.allhours_pro.network.toApiResponse
import si.welvevio.allhours_pro.helpers.Constants

class PresenceFiltersRepository(
    private val api: RestService = RestClient.apiService,
    private val api2: RestService = RestClient.apiService2
) {

    private val sharedPreferences = App.appContext.getSharedPreferences(Constants.SharedPreferences.CACHE, Context.MODE_PRIVATE)

    fun getCachedFilters(): PresenceFilters? {
        val json = sharedPreferences.getString("PresenceFilters", null)
        return try {
            gson.fromJson(json, PresenceFilters::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun setCachedFilters(value: PresenceFilters?) {
        sharedPreferences.edit().putString("PresenceFilters", gson.toJson(value)).apply()
    }

    fun getPresenceFilters(): Observable<Data<PresenceFilters>> {
        val api = Single.zip(api2.getOrganizationUnits(), api.getPresenceViewFilterTypes(), api.getTags(),
            { organizationUnits, presenceViewFilterTypes, tags ->
                PresenceFilters(
                    organizationUnits.filter {
                        // Units without a parent id, the roots, are left out of the options.
                        it.parentOrganizationUnitId != null
                    },
                    presenceViewFilterTypes, tags
                )
            }).map {
            // The cache is re-read when the response arrives, so selections saved by
            // updateSelectedFilters in between are kept; the new lists overwrite only the three
            // option fields, and without a cache the fresh object is used as is.
            val cached = getCachedFilters()
            return@map cached?.also { cachedValue ->
                cachedValue.apply {
                    organizationUnits = it.organizationUnits
                    presenceViewFilterTypes = it.presenceViewFilterTypes
                    tags = it.tags
                }
            } ?: it
        }.doOnSuccess { setCachedFilters(it) }.toObservable()

        val cached = getCachedFilters()
        val dbObservable: Observable<PresenceFilters> = if (cached != null) Observable.just(cached) else Observable.empty()
        return Observable.merge(dbObservable.toApiResponse(), api.toApiResponse())
    }

    fun updateSelectedFilters(selectedViewTypeIds: List<String>, selectedOrganizationUnitIds: List<String>, selectedTags: List<String>) {
        // With nothing cached, cached stays null, no selections are applied and null is passed on
        // to setCachedFilters.
        val cached = getCachedFilters()
        cached?.selectedOrganizationUnitIds = selectedOrganizationUnitIds
        cached?.selectedPresenceViewTypeIds = selectedViewTypeIds
        cached?.selectedTags = selectedTags
        setCachedFilters(cached)
    }
}
