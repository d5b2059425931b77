/*
 * Routes the app at launch. When the view model reports a current user, it opens MainActivity.
 * Otherwise it asks the view model to start the browser login. In both cases the splash closes
 * itself straight away.
 */
package si.welvevio.allhours_pro.views.splash

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import si.welvevio.allhours_pro.views.navigation.MainActivity

class SplashActivity : AppCompatActivity() {

    private val viewModel: SplashViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (viewModel.isUserLoggedIn()) navigateToMainView()
        else startAuthentication()

        // Finishing right after starting the next screen takes the splash off the back stack, so
        // pressing Back never returns to it.
        finish()
    }

    private fun navigateToMainView() {
        val mainActivityIntent = Intent(this, MainActivity::class.java)
        startActivity(mainActivityIntent)
    }

    private fun startAuthentication() {
        viewModel.startAuthentication(this)
    }
}
