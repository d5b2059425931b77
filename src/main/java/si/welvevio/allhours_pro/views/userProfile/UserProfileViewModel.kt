/*
 * Exposes profile-screen state: the signed-in user as a StateFlow taken from the login manager,
 * and LiveData events that tell the view a logout finished or a hidden menu should open after
 * repeated clicks.
 */
package si.welvevio.allhours_pro.views.userProfile

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.helpers.SingleLiveEvent
import si.welvevio.allhours_pro.models.api.User

class UserProfileViewModel(private val loginManager: LoginManager = LoginManager) : ViewModel() {

    /**
     * Nothing here updates the flow after construction.
     */
    private val _user: MutableStateFlow<User?> = MutableStateFlow(loginManager.currentUser)
    val user: StateFlow<User?>
        get() = _user

    private val _didLogOut = SingleLiveEvent<Boolean>()
    val didLogOut: LiveData<Boolean>
        get() = _didLogOut

    private val _openSecretMenu = SingleLiveEvent<Boolean>()
    val openSecretMenu: LiveData<Boolean>
        get() = _openSecretMenu

    /**
     * Stays within 0..9 between calls.
     */
    private var secretClicks = 0

    fun logOut() {
        loginManager.logOut()
        // postValue lets logOut be called off the main thread.
        _didLogOut.postValue(true)
    }

    // Every tenth click opens the hidden menu and restarts the count.
    fun secretClick() {
        secretClicks++
        if (secretClicks == 10) {
            _openSecretMenu.postValue(true)
            secretClicks = 0
        }
    }
}
