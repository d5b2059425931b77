/*
 * Holds the logged-in user as LiveData for MainActivity's avatar, read once from the login manager
 * when the view model is created and exposed read-only.
 */
package si.welvevio.allhours_pro.views.navigation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.models.api.User

class MainViewModel(
    loginManager: LoginManager = LoginManager
) : ViewModel() {
    // PROPERTIES
    private val _user: MutableLiveData<User> = MutableLiveData(loginManager.currentUser)
    val user: LiveData<User>
        get() = _user
}
