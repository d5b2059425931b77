/*
 * Loads clock, absence and adjustment definitions at the same time and keeps only the active ones
 * the user has a privilege for. It exposes them, along with loading, error, favorite and search
 * state, as StateFlows. Each combined emission passes to handleResponses. That method stores the
 * lists in allDefinitions and _definitions, sets default favorites once, and then derives the
 * favorites. Favorites are ids kept as a string set in user-specific shared preferences, and they
 * are always read back from there. setQuery refilters _definitions from allDefinitions, and
 * favoritedDefinitions is computed from whatever _definitions holds at that moment.
 */
package si.welvevio.views.addRequest.definitionSelection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

import si.welvevio.data.AbsenceClient
import si.welvevio.data.AdjustmentsRepository
import si.welvevio.data.ClockingClient
import si.welvevio.helpers.LoginManager
import si.welvevio.helpers.SharedPreferencesProvider
import si.welvevio.models.api.AbsenceDefinition
import si.welvevio.models.api.AdjustmentDefinition
import si.welvevio.models.api.ClockDefinition
import si.welvevio.network.responseCallAdapter.NetworkResponse

class RequestDefinitionSelectionViewModel : ViewModel() {
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _definitions = MutableStateFlow<Triple<List<ClockDefinition>, List<AbsenceDefinition>, List<AdjustmentDefinition>>?>(null)
    val definitions: StateFlow<Triple<List<ClockDefinition>, List<AbsenceDefinition>, List<AdjustmentDefinition>>?> = _definitions
    /**
     * Holds the lists after the privilege and active filters but before any search, so setQuery
     * can restore them or filter them again.
     */
    private var allDefinitions: Triple<List<ClockDefinition>, List<AbsenceDefinition>, List<AdjustmentDefinition>>? = null

    private val _favoritedDefinitions = MutableStateFlow<Triple<List<ClockDefinition>, List<AbsenceDefinition>, List<AdjustmentDefinition>>?>(null)
    val favoritedDefinitions: StateFlow<Triple<List<ClockDefinition>, List<AbsenceDefinition>, List<AdjustmentDefinition>>?> = _favoritedDefinitions

    private val _error = MutableStateFlow<si.welvevio.models.local.Error?>(null)
    val error: StateFlow<si.welvevio.models.local.Error?> = _error

    private val _favoriteIds = MutableStateFlow<Set<String>>(emptySet())
    val favoriteIds: StateFlow<Set<String>> = _favoriteIds

    private val favoritesKey = "favorited_request_definitions"
    private val firstTimeKey = "first_time_request_definitions"
    /**
     * This line and the next throw while the object is being built if nobody is logged in, so the
     * view model can only be created after login.
     */
    private val user = LoginManager.currentUser ?: throw IllegalStateException("User not logged in")
    private val sharedPrefs = SharedPreferencesProvider.userSpecific ?: throw IllegalStateException("User not logged in")

    init {
        loadRequestDefinitions()
    }

    fun loadRequestDefinitions() {
        viewModelScope.launch {
            _isLoading.value = true
            // combine emits only after each of the three flows has emitted once, and again
            // whenever any of them emits later, so handleResponses can run more than once.
            combine(
                ClockingClient().getClockingDefinitions(),
                AbsenceClient().getAbsenceDefinitions(),
                AdjustmentsRepository().getAdjustmentDefinitions(),
            ) { clockDefinitionsResult, absenceDefinitionsResult, adjustmentsDefinitionsResult ->
                // Loading ends with the first answer of all three, a success or a failure.
                _isLoading.value = false
                handleResponses(clockDefinitionsResult, absenceDefinitionsResult, adjustmentsDefinitionsResult)
            }.collect()
        }
    }

    // On first run, preselect the default clock (codes 1 and 3) and absence (code 1) definitions as favorites
    private fun checkFirstTimeAndSetDefaults() {
        // Once the flag is true, the stored set is kept as it is, even if the user has emptied it.
        if (sharedPrefs.getBoolean(firstTimeKey, false)) return

        // Only the first two components are destructured, so adjustments never become default
        // favorites. If _definitions is null, nothing is written and the flag stays unset.
        _definitions.value?.let { (clocks, absences) ->
            val defaultFavorites = buildList {
                // Example: clocks with codes 1, 2 and 3 have ids a, b and c, and an absence with
                // code 1 has id x, giving the defaults {a, c, x}. A code that is missing adds
                // nothing.
                clocks.find { it.code == 1 }?.id?.let(::add)
                clocks.find { it.code == 3 }?.id?.let(::add)
                absences.find { it.code == 1 }?.id?.let(::add)
            }
            sharedPrefs.edit()
                .putStringSet(favoritesKey, defaultFavorites.toSet())
                .putBoolean(firstTimeKey, true)
                .apply()
        }
    }

    fun toggleFavoriteAction(id: String) {
        // Works on a copy rather than changing the set that getStringSet returns.
        val currentFavorites = sharedPrefs.getStringSet(favoritesKey, emptySet())?.toMutableSet() ?: mutableSetOf()
        if (currentFavorites.contains(id)) {
            currentFavorites.remove(id)
        } else {
            currentFavorites.add(id)
        }
        // apply updates the in-memory preferences at once, so the read in
        // updateFavoritedDefinitions already sees the new set.
        sharedPrefs.edit().putStringSet(favoritesKey, currentFavorites).apply()
        _favoriteIds.value = currentFavorites
        updateFavoritedDefinitions()
    }

    private fun updateFavoritedDefinitions() {
        // Because this reads _definitions, favorites are limited to definitions that match the
        // current query while a search is active.
        _definitions.value?.let { (clockDefinitions, absenceDefinitions, adjustmentDefinitions) ->
            val favorites = sharedPrefs.getStringSet(favoritesKey, emptySet()) ?: emptySet()
            _favoritedDefinitions.value = Triple(
                clockDefinitions.filter { favorites.contains(it.id) },
                absenceDefinitions.filter { favorites.contains(it.id) },
                adjustmentDefinitions.filter { favorites.contains(it.id) }
            )
        }
    }

    private fun handleResponses(
        clockDefinitionsResult: NetworkResponse<List<ClockDefinition>>,
        absenceDefinitionsResult: NetworkResponse<List<AbsenceDefinition>>,
        adjustmentsDefinitionsResult: NetworkResponse<List<AdjustmentDefinition>>
    ) {
        // Definitions are published only when all three calls succeed. Otherwise the first failure
        // in the order clock, absence, adjustment decides the error.
        if (clockDefinitionsResult is NetworkResponse.Success &&
            absenceDefinitionsResult is NetworkResponse.Success &&
            adjustmentsDefinitionsResult is NetworkResponse.Success
        ) {
            _error.value = null

            // Without the privilege, the list is empty whatever the server returned. isActive ==
            // true also drops null values.
            val clockDefs = clockDefinitionsResult.data.takeIf { user.addMissingEventPrivilege }?.filter { it.isActive == true } ?: emptyList()
            val absenceDefs = absenceDefinitionsResult.data.takeIf { user.addAbsenceRequestPrivilege }?.filter { it.isActive == true } ?: emptyList()
            val adjustmentDefs = adjustmentsDefinitionsResult.data.takeIf { user.addAdjustmentPrivilege }?.filter { it.isActive == true } ?: emptyList()

            allDefinitions = Triple(clockDefs, absenceDefs, adjustmentDefs)
            _definitions.value = allDefinitions

            checkFirstTimeAndSetDefaults()
            _favoriteIds.value = sharedPrefs.getStringSet(favoritesKey, emptySet()) ?: emptySet()
            updateFavoritedDefinitions()

        } else if (clockDefinitionsResult is NetworkResponse.Failure) {
            _definitions.value = null

            _error.value = clockDefinitionsResult.data
        } else if (absenceDefinitionsResult is NetworkResponse.Failure) {
            _definitions.value = null

            _error.value = absenceDefinitionsResult.data
        } else if (adjustmentsDefinitionsResult is NetworkResponse.Failure) {
            _definitions.value = null

            _error.value = adjustmentsDefinitionsResult.data
        }
    }

    fun setQuery(query: String) {
        // allDefinitions stays null until the first load where all three calls succeed.
        if (allDefinitions == null) {
            _definitions.value = null
            return
        } else if (query.isBlank()) {
            _definitions.value = allDefinitions

            return
        }

        // The null check above makes !! hold here. Matching is a case-insensitive substring test,
        // so the query sick matches Sick leave.
        val (clockDefs, absenceDefs, adjustmentDefs) = allDefinitions!!
        _definitions.value = Triple(
            clockDefs.filter { it.name.contains(query, ignoreCase = true) },
            absenceDefs.filter { it.name.contains(query, ignoreCase = true) },
            adjustmentDefs.filter { it.name.contains(query, ignoreCase = true) }
        )
    }
}
