/*
 * Lets the user pick which API environment the app talks to, then shuts the app down. Each choice
 * writes the environment name into the network settings preferences, plus three URLs for a custom
 * environment. It then logs the user out and finishes every activity in the task. Cancel goes back
 * to MainActivity and writes nothing.
 */
package si.welvevio.allhours_pro.views.changeApi

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.Constants
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.network.ApiEnvironment
import si.welvevio.allhours_pro.views.navigation.MainActivity

class ChangeApiActivity : AppCompatActivity() {

    /**
     * Lazy so the preferences are opened only once the activity has an application context;
     * EnterCustomEnvironmentDialog opens the same file by the same name.
     */
    val sp: SharedPreferences by lazy {
        applicationContext.getSharedPreferences(Constants.SharedPreferences.NETWORK_SETTINGS, Context.MODE_PRIVATE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_api)

        // Shows Constants.Network.ACTIVE_ENVIRONMENT, not the "activeEnvironment" value written by
        // the buttons below.
        findViewById<TextView>(R.id.urlTextView).text =
            "Current API base URL:\n${Constants.Network.ACTIVE_ENVIRONMENT.apiUrl}"

        findViewById<Button>(R.id.cancelButton).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        findViewById<Button>(R.id.setProductionButton).setOnClickListener {
            // commit() writes synchronously, so the value is stored before closeAppForApiChange
            // ends the task.
            sp.edit().putString("activeEnvironment", ApiEnvironment.Production.name).commit()
            closeAppForApiChange()
        }
        findViewById<Button>(R.id.setReleaseButton).setOnClickListener {
            sp.edit().putString("activeEnvironment", ApiEnvironment.Release.name).commit()
            closeAppForApiChange()
        }
        findViewById<Button>(R.id.setDevelopmentButton).setOnClickListener {
            sp.edit().putString("activeEnvironment", ApiEnvironment.Development.name).commit()
            closeAppForApiChange()
        }
        findViewById<Button>(R.id.setCustomButton).setOnClickListener {
            val dialog = EnterCustomEnvironmentDialog(this) { apiUrl, identityUrl, forgotPassUrl ->
                sp.edit().putString("activeEnvironment", ApiEnvironment.Custom.name).commit()
                sp.edit().putString(ApiEnvironment.SP_API_URL, apiUrl).commit()
                sp.edit().putString(ApiEnvironment.SP_IDENTITY_URL, identityUrl).commit()
                sp.edit().putString(ApiEnvironment.SP_FORGOT_PASS_URL, forgotPassUrl).commit()
                closeAppForApiChange()
            }
            dialog.show()
        }
    }

    /**
     * Logs out before finishAffinity closes this and every activity below it in the task, so no
     * logged-in session is left from the previous environment.
     */
    fun closeAppForApiChange() {
        LoginManager.logOut()
        FirebaseCrashlytics.getInstance().log("User cleared due to API change.")
        finishAffinity()
    }
}
