/*
 * Loads a paged list of employee presence from the administration client, using the cached filters
 * from the repository and an optional search query, and exposes the list, errors and loading state
 * as LiveData. Search text from the search bar is debounced, and each query reloads the list from
 * offset 0. loadPresence either reloads the first page or appends the next page, starting at the
 * current list size. Both paths pass their results to handleUsersPage, which also stores the total
 * count that canLoadMore compares against. The search stores lastSearchQuery and loadPresence
 * reuses it, and every subscription is kept in disposables until onCleared.
 */
package si.welvevio.allhours_pro.views.presence

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import si.welvevio.allhours_pro.data.PresenceFiltersRepository
import si.welvevio.allhours_pro.extensions.addTo
import si.welvevio.allhours_pro.helpers.SingleLiveEvent
import si.welvevio.allhours_pro.models.api.UserPresence
import si.welvevio.allhours_pro.models.api.UsersPresencePage
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.clients.AdministrationClient
import si.welvevio.allhours_pro.views.common.SearchBarAdapter
import java.util.Locale
import java.util.concurrent.TimeUnit

class PresenceListViewModel(
    private val client: AdministrationClient = AdministrationClient(),
    private val filtersRepository: PresenceFiltersRepository = PresenceFiltersRepository()
) : ViewModel() {
    private val _presenceList = MutableLiveData<List<UserPresence>>(emptyList())
    private val _error = SingleLiveEvent<Error?>()
    private val _isLoading = SingleLiveEvent<Boolean>()
    private var disposables = CompositeDisposable()

    val presenceList: LiveData<List<UserPresence>>
        get() = _presenceList

    val error: LiveData<Error?>
        get() = _error

    val isLoading: LiveData<Boolean>
        get() = _isLoading

    val hasData: Boolean
        get() = currentItemsCount > 0

    /**
     * Before any page arrives the total is null and counts as 0, so this is false; with a total of
     * 45 and 20 items held it is true.
     */
    val canLoadMore: Boolean
        get() = (totalItemsCount ?: 0) > currentItemsCount

    var totalItemsCount: Int? = null

    private var lastSearchQuery: String? = null
    /**
     * The search pipeline trims queries, so clearing the search bar or typing only spaces leaves a
     * blank query and ends search mode.
     */
    fun isSearchMode() = !lastSearchQuery.isNullOrBlank()

    private val currentItemsCount: Int
        get() = _presenceList.value?.size ?: 0

    fun initSearch(searchAdapter: SearchBarAdapter) {
        // The 300 ms debounce waits for typing to pause, and lowercasing and trimming come before
        // distinctUntilChanged, so "Ana " and "ana" count as the same query and fetch only once.
        searchAdapter
            .searchSubject
            .debounce(300L, TimeUnit.MILLISECONDS)
            .map { it.lowercase(Locale.getDefault()).trim() }
            .distinctUntilChanged()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                _isLoading.postValue(true)
            }
            .doOnTerminate {
                _isLoading.postValue(false)
            }
            .switchMapSingle { query ->
                lastSearchQuery = query
                // Each new query starts again at offset 0, and its page replaces the list. A newer
                // query drops the answer to an older one still on its way.
                client.getEmployeesPresence(offset = 0, searchString = query, filters = filtersRepository.getCachedFilters())
            }.subscribe {
                // doOnTerminate fires only when the whole search stream ends, so the spinner for
                // each query is stopped here.
                _isLoading.postValue(false)
                if (it.responseObject != null)
                    handleUsersPage(it.responseObject!!, clearOldData = true)
                else if (it.networkError != null)
                    _error.postValue(it.networkError)

            }.addTo(disposables)
    }

    fun loadPresence(firstPage: Boolean) {
        // The offset is the number of items already held, so with 20 loaded the next page starts
        // at 20.
        val offset = if (firstPage) 0 else currentItemsCount

        client.getEmployeesPresence(offset = offset, searchString = lastSearchQuery, filters = filtersRepository.getCachedFilters())
            .doOnSubscribe {
                // start loading animation
                _isLoading.postValue(true)
            }
            .doOnTerminate {
                // stop loading animation
                _isLoading.postValue(false)
            }
            .subscribe {
                if (it.responseObject != null)
                    // firstPage is also passed as clearOldData, so a first-page load replaces the
                    // list instead of appending to it.
                    handleUsersPage(it.responseObject!!, firstPage)
                else if (it.networkError != null)
                    _error.postValue(it.networkError)
            }.addTo(disposables)
    }

    private fun handleUsersPage(page: UsersPresencePage, clearOldData: Boolean = false) {
        // A successful page clears any error shown earlier.
        _error.postValue(null)
        totalItemsCount = page.usersCount
        if (clearOldData) {
            _presenceList.postValue(page.userPresences)
        } else {
            // Appends to the current list: 20 held plus a page of 20 posts a list of 40.
            val data = _presenceList.value ?: emptyList()
            val newData = data.toMutableList()
            newData.addAll(page.userPresences)
            _presenceList.postValue(newData)
        }
    }

    override fun onCleared() {
        super.onCleared()

        // Disposing stops the search stream and any pending page request, so their callbacks no
        // longer post to this ViewModel.
        disposables.dispose()
    }
}
