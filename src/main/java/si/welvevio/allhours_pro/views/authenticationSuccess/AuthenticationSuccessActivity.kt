/*
 * Hosts the screen shown on return from the authorization flow. It hands the launching intent to
 * its view model, then either opens MainActivity once the user is ready or shows an error dialog
 * whose callback goes back to SplashActivity. Both exits call finish, so back navigation does not
 * return here.
 */
package si.welvevio.allhours_pro.views.authenticationSuccess

import android.content.Intent
import android.os.Bundle

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.Dialogs
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.views.navigation.MainActivity
import si.welvevio.allhours_pro.views.splash.SplashActivity

class AuthenticationSuccessActivity : AppCompatActivity() {

    private val viewModel: AuthenticationSuccessViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication_success)

        // Observers are attached before the result is handled, so events posted during handling
        // reach this activity. A recreated screen keeps the view model, which is already on it.
        initData()
        if (savedInstanceState == null) viewModel.handleAuthenticationResult(this, intent)
    }

    private fun initData() {

        // The emitted Boolean is ignored, so any emission counts as ready.
        viewModel.appUserReady.observe(this) { navigateToMainView() }
        viewModel.error.observe(this) { error -> showErrorState(error) }
    }

    private fun navigateToMainView() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun navigateToAppEntryPoint() {
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }

    private fun showErrorState(error: Error) {
        Dialogs.showErrorDialog(this, error.message) {
            navigateToAppEntryPoint()
        }
    }
}
