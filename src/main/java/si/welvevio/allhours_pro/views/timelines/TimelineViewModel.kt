/*
 * Loads daily calculations for three calendar months around today from the statistics client and
 * publishes them, or a network error, through LiveData. passArguments must run before type is
 * read, since type is lateinit. The balance settings fall back to defaults when there is no
 * current user.
 */
package si.welvevio.allhours_pro.views.timelines

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.joda.time.DateTime
import si.welvevio.allhours_pro.extensions.withAllDayTime
import si.welvevio.allhours_pro.extensions.withZeroTime
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.models.api.User
import si.welvevio.allhours_pro.models.api.UserCalculations
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.clients.StatisticsClient

class TimelineViewModel(
    private val client: StatisticsClient = StatisticsClient(),
    private val loginManager: LoginManager = LoginManager
) : ViewModel() {

    companion object {
        const val ARG_TYPE = "type"
    }

    /**
     * Reading this before passArguments throws UninitializedPropertyAccessException.
     */
    lateinit var type: TimelineType

    private val _dailyCalculations = MutableLiveData<List<UserCalculations.DailyCalculation>>()

    private val _error = MutableLiveData<Error>()

    fun getShowBalances() = loginManager.currentUser?.showBalances ?: true

    fun getResponseBalanceType() =
        loginManager.currentUser?.responseBalanceType ?: User.ResponseBalanceType.Balance

    val dailyCalculations: LiveData<List<UserCalculations.DailyCalculation>>
        get() = _dailyCalculations

    val error: LiveData<Error>
        get() = _error

    fun loadTimeline() {
        // load from the start of the previous month to the end of the next month
        val from = DateTime.now()
            .minusMonths(1)
            .withDayOfMonth(1)
            .withZeroTime()

        val to = DateTime.now()
            .plusMonths(1)
            .let {
                // maximumValue is the length of that month, so on 15 January to becomes 29
                // February in a leap year and 28 February otherwise.
                return@let it.withDayOfMonth(it.dayOfMonth().maximumValue)
            }
            .withAllDayTime()

        // Only a response object or a network error updates the LiveData, and a result with
        // neither is dropped.
        client.getLatestUserCalculations(from, to).subscribe { data ->
            if (data.responseObject != null) {
                _dailyCalculations.value = data.responseObject!!.dailyCalculations
            } else if (data.networkError != null) {
                _error.value = data.networkError!!
            }
        }
    }

    fun passArguments(args: Bundle) {
        // The cast throws if the bundle has no ARG_TYPE entry.
        type = args.getSerializable(ARG_TYPE) as TimelineType
    }
}
