/*
 * Collects the three URLs of a custom environment and hands them to the caller's callback. The
 * fields start with the last saved custom URLs, or empty text when none are stored. Save passes
 * the three field texts as typed and then dismisses; storing them is left to the callback.
 */
package si.welvevio.allhours_pro.views.changeApi

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.Constants
import si.welvevio.allhours_pro.network.ApiEnvironment

class EnterCustomEnvironmentDialog(
    context: Context,
    private val onSaveButtonClick: (
        apiUrl: String,
        identityServerUrl: String,
        forgotPassUrl: String,
    ) -> Unit
) : Dialog(context, R.style.alert_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_api)

        // Same preferences file that ChangeApiActivity writes, so reopening the dialog shows the
        // values saved last time.
        val sp = context.getSharedPreferences(Constants.SharedPreferences.NETWORK_SETTINGS, Context.MODE_PRIVATE)

        // init views
        findViewById<EditText>(R.id.apiEditText).setText(sp.getString(ApiEnvironment.SP_API_URL, ""))
        findViewById<EditText>(R.id.identityEditText).setText(sp.getString(ApiEnvironment.SP_IDENTITY_URL, ""))
        findViewById<EditText>(R.id.forgotPassEditText).setText(sp.getString(ApiEnvironment.SP_FORGOT_PASS_URL, ""))

        findViewById<Button>(R.id.saveButton).setOnClickListener {
            onSaveButtonClick.invoke(
                findViewById<EditText>(R.id.apiEditText).text.toString(),
                findViewById<EditText>(R.id.identityEditText).text.toString(),
                findViewById<EditText>(R.id.forgotPassEditText).text.toString(),
            )
            // Runs after the callback; in ChangeApiActivity that callback has already called
            // finishAffinity.
            dismiss()
        }
    }
}
