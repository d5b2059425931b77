/*
 * Backs the home clocking screen and exposes its state to the view as LiveData. It decides whether
 * clocking is allowed from the user's flags, the geofence and the location fix, and sends clock
 * and undo requests through ClockingClient. A successful clock event publishes Success and then
 * reloads both the clocking status and the presence balances. Clocking status and clock events
 * both prefer a manually selected clocking point over the first detected one, and each received
 * status is also written to ClockStatusManager. onCleared tears down the geofence manager and the
 * Rx subscriptions.
 */
package si.welvevio.allhours_pro.views.home

import android.bluetooth.BluetoothAdapter
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.coroutines.launch
import retrofit2.Call
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.geofencing.GeoFenceEvent
import si.welvevio.allhours_pro.geofencing.GeoFencingManager
import si.welvevio.allhours_pro.helpers.ClockStatusManager
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.helpers.SingleLiveEvent
import si.welvevio.allhours_pro.models.api.ClockButtonData
import si.welvevio.allhours_pro.models.api.ClockEvent
import si.welvevio.allhours_pro.models.api.ClockingStatus
import si.welvevio.allhours_pro.models.api.Page
import si.welvevio.allhours_pro.models.api.Presence
import si.welvevio.allhours_pro.models.api.User
import si.welvevio.allhours_pro.models.local.ClockingPoint
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.clients.ClockingClient
import si.welvevio.allhours_pro.network.clients.StatisticsClient
import si.welvevio.allhours_pro.network.clients.UserClient
import si.welvevio.allhours_pro.network.interfaces.ClockEventResponseHandler
import si.welvevio.allhours_pro.network.interfaces.ClockEventsPageResponseHandler
import si.welvevio.allhours_pro.network.interfaces.ClockingStatusResponseHandler
import si.welvevio.allhours_pro.network.interfaces.PresenceResponseHandler

/**
 * loginManager is not kept as a property; it is read once, only to seed _user.
 */
class ClockingViewModel(
    loginManager: LoginManager = LoginManager,
    private val clockStatusManager: ClockStatusManager = ClockStatusManager(),
    private val geoFenceManager: GeoFencingManager = GeoFencingManager(),
    private val clockingClient: ClockingClient = ClockingClient(),
    private val statisticsClient: StatisticsClient = StatisticsClient(),
    private val userClient: UserClient = UserClient()
) : ViewModel() {

    private val _clockingStatus = MutableLiveData<ClockingStatus>()
    val clockingStatus: LiveData<ClockingStatus> = _clockingStatus

    private val _clockingStatusError = SingleLiveEvent<Error>()
    val clockingStatusError: LiveData<Error> = _clockingStatusError

    /**
     * This starts with whatever user LoginManager holds at construction, and loadUser replaces it
     * once the server answers.
     */
    private val _user = MutableLiveData<User>(loginManager.currentUser)
    val user: LiveData<User> = _user

    val geoFenceEvent: LiveData<GeoFenceEvent> get() = geoFenceManager.geoFenceEvent

    /**
     * This carries the Adding, Undoing, Success and Failure stages of a clock or undo request.
     */
    private val _clockEventState = SingleLiveEvent<ClockEventState>()
    val clockEventState: LiveData<ClockEventState> = _clockEventState

    private val _showTemporaryMessage = SingleLiveEvent<String>()
    val showTemporaryMessage: LiveData<String> = _showTemporaryMessage

    private val _showClockSelectionMenu = SingleLiveEvent<List<ClockButtonData>>()
    val showClockSelectionMenu: LiveData<List<ClockButtonData>> = _showClockSelectionMenu

    private val _presenceStatus = MutableLiveData<Presence>()
    val presenceStatus: LiveData<Presence> = _presenceStatus

    /**
     * This is non-null only while a createEvent request is outstanding, and both of its callbacks
     * reset it to null.
     */
    private var clockCall: Call<*>? = null

    /**
     * A null user gives geoFencingEnabled false, so this passes until a user with geofencing on is
     * loaded.
     */
    private val geoFenceFulfilled: Boolean get() = !geoFencingEnabled || geoFenceManager.isWithinGeoFence()

    /**
     * A location fix is only demanded when requestLocationOnClocking is exactly true, so a null
     * user or a null flag passes.
     */
    private val locationFulfilled: Boolean
        get() = user.value?.requestLocationOnClocking != true || geoFenceManager.location != null

    /**
     * This defaults to true when no user is loaded, so loadPresenceStatus still runs.
     */
    private val showBalances: Boolean get() = user.value?.showBalances ?: true

    val geoFencingEnabled: Boolean get() = user.value?.geoFencing ?: false
    val hasMobileClockingPrivilege: Boolean get() = user.value?.hasMobileClockingPrivilege ?: true

    /**
     * All three checks must hold. For example, a privileged user with geoFencing true who is
     * outside the fence gets false.
     */
    val clockingPrivilegesFulfilled: Boolean
        get() = hasMobileClockingPrivilege && geoFenceFulfilled && locationFulfilled

    val foundClockingPoints: List<ClockingPoint> get() = geoFenceManager.detectedClockingPoints
    val hasLocationPermission: Boolean get() = geoFenceManager.hasLocationPermission

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, and that case counts as
     * disabled.
     */
    fun isBluetoothEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true
    val hasRemoteBeacons: Boolean get() = geoFenceManager.getAllBeacons().isNotEmpty()
    val foundClockingPoint: Boolean get() = geoFenceManager.detectedClockingPoints.isNotEmpty()
    fun isClockingInProgress(): Boolean = clockCall != null

    fun requestLocationPermission(fragment: Fragment) = geoFenceManager.requestLocationPermission(fragment)

    /**
     * For a disabled button, a warning appears only when the geofence is the blocker, and other
     * reasons stay silent. For an enabled button whose prerequisites fail, nothing happens at all.
     */
    fun clockButtonClicked(clockButtonData: ClockButtonData, buttonIsEnabled: Boolean) {
        if (!buttonIsEnabled) {
            if (!geoFenceFulfilled) {
                _showTemporaryMessage.value = App.appContext
                    .getString(R.string.clocking_unapproved_location_warning)
            }
        } else if (clockingPrivilegesFulfilled) {
            performClockAction(clockButtonData)
        }
    }

    /**
     * A multi-option button only opens the selection menu. When it is disabled it does nothing,
     * with no geofence warning.
     */
    fun clockButtonClicked(clockButtonData: List<ClockButtonData>, buttonIsEnabled: Boolean) {
        if (buttonIsEnabled) {
            _showClockSelectionMenu.value = clockButtonData
        }
    }

    fun startGeoFencing() {
        // This requires the privilege flag to be exactly true, so a null user starts no
        // geofencing. That differs from hasMobileClockingPrivilege, which defaults to true.
        if (user.value?.hasMobileClockingPrivilege != true) return
        geoFenceManager.resetGeoFenceInfo()
        geoFenceManager.startLocationUpdates()
        geoFenceManager.startRangingBeacons()
    }

    fun isLocationEnabled(context: Context): Boolean = geoFenceManager.isLocationEnabled(context)

    fun stopGeoFencing() = geoFenceManager.stopLocationUpdates()

    private val disposables = CompositeDisposable()

    /**
     * A response with a null responseObject leaves the current user untouched. The subscription is
     * added to disposables so that onCleared can dispose of it.
     */
    fun loadUser() {
        val disposable = userClient.getUser().subscribe { user ->
            // TODO potentially error handling
            if (user.responseObject != null) {
                this._user.value = user.responseObject
            }
        }

        disposables.add(disposable)
    }

    /**
     * A manual selection outranks detected points in both loadClockingStatus and
     * performClockAction.
     */
    fun selectClockingPoint(clockingPoint: ClockingPoint) {
        geoFenceManager.manuallySelectedClockingPoint = clockingPoint
    }

    // Load clocking status
    fun loadClockingStatus() {
        // The manual point wins, but if it has no detected beacon the chain falls through to the
        // first detected point's beacon. If neither exists, beaconId is null.
        val beaconId =
            geoFenceManager.manuallySelectedClockingPoint?.detectedBeacon?.id ?: geoFenceManager.detectedClockingPoints.firstOrNull()?.detectedBeacon?.id
        clockingClient.getClockingStatus(geoFenceManager.location, beaconId,
            object : ClockingStatusResponseHandler {
                // A null status is ignored, so the last value stays published.
                override fun onClockingStatusReceived(clockingStatus: ClockingStatus?) {
                    clockingStatus?.let {
                        this@ClockingViewModel._clockingStatus.value = clockingStatus
                        updateClockStatusCache(clockingStatus)
                    }
                }

                override fun onFailure(error: Error) {
                    // The error is only surfaced when no status has ever loaded. Later refresh
                    // failures keep the older status without any message.
                    if (_clockingStatus.value == null) {
                        _clockingStatusError.value = error
                    }
                }
            })
    }

    // Perform clocking action
    private fun performClockAction(clockData: ClockButtonData) {
        // Adding is published before the request starts, so observers see progress at once.
        _clockEventState.value = ClockEventState.Adding(clockData)
        // The point id and the beacon are resolved separately. A manual point without a detected
        // beacon is therefore sent with the first detected point's beacon.
        val clockingPointId =
            geoFenceManager.manuallySelectedClockingPoint?.id ?: geoFenceManager.detectedClockingPoints.firstOrNull()?.id
        val detectedBeacon =
            geoFenceManager.manuallySelectedClockingPoint?.detectedBeacon ?: geoFenceManager.detectedClockingPoints.firstOrNull()?.detectedBeacon
        clockCall = clockingClient.createEvent(
            eventId = clockData.eventDefinitionId,
            clockingPointId = clockingPointId,
            location = geoFenceManager.location,
            beaconId = detectedBeacon?.id,
            timeStamp = null,
            comment = null,
            responseHandler = object : ClockEventsPageResponseHandler {
                override fun onClockEventsPageReceived(clockEventsPage: Page<ClockEvent>?) {
                    // clockCall is reset before anything is published, so observers reading
                    // isClockingInProgress see false.
                    clockCall = null
                    // Only the first element of the returned page is used. A null or empty page
                    // becomes a Failure with a generic message.
                    val clockEvent = clockEventsPage?.elements?.firstOrNull()
                    if (clockEvent != null) {
                        // showUndo is true here, which offers the fresh event for undo. The undo
                        // path publishes false instead.
                        _clockEventState.value = ClockEventState.Success(clockEvent, true)
                        loadClockingStatus()
                        loadPresenceStatus()
                    } else {
                        _clockEventState.value = ClockEventState.Failure(Error("Unknown error while adding event."))
                    }
                }

                override fun onFailure(error: Error) {
                    clockCall = null
                    _clockEventState.value = ClockEventState.Failure(error)
                }
            })
    }

    fun loadPresenceStatus() {
        // Nothing is requested when the user hides balances. Failures are ignored, so the last
        // presence stays shown.
        if (!showBalances) return
        statisticsClient.getPresenceStatus(object : PresenceResponseHandler {
            override fun onPresenceReceived(presence: Presence?) {
                if (presence != null) {
                    _presenceStatus.value = presence
                }
            }

            override fun onFailure(error: Error) {
                // Do nothing
            }
        })
    }

    fun undoClockEvent(clockEvent: ClockEvent) {
        _clockEventState.value = ClockEventState.Undoing(clockEvent)
        clockingClient.undoEvent(clockEvent.id, object : ClockEventResponseHandler {
            override fun onClockEventReceived(response: ClockEvent?) {
                // When the response is null, the Undoing state stays published. In either case the
                // clocking status is reloaded, but the presence is not.
                if (response != null) {
                    _clockEventState.value = ClockEventState.Success(event = response, showUndo = false)
                }
                loadClockingStatus()
            }

            override fun onFailure(error: Error) {
                _clockEventState.value = ClockEventState.Failure(error)
            }
        })
    }

    private fun updateClockStatusCache(clockingStatus: ClockingStatus) {
        // A status without presence leaves the cache unchanged. The write runs in viewModelScope,
        // so it is cancelled if the ViewModel is cleared first.
        val presence = clockingStatus.presence ?: return
        viewModelScope.launch {
            clockStatusManager.setIsClockedIn(presence.isClockedIn())
        }
    }

    override fun onCleared() {
        super.onCleared()
        // This releases the geofence manager and disposes of the user subscriptions held in
        // disposables.
        geoFenceManager.destroy()
        disposables.dispose()
    }
}
