/*
 * Opens a screen for adding a missing event on a given date. Callers build the launch intent with
 * getIntent, and onCreate reads the date back and passes it to AddMissingEventFragment, which is
 * placed in the toolbar layout's frame.
 */
package si.welvevio.allhours_pro.views.missingEvent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_frame_with_toolbar.*
import org.joda.time.DateTime
import si.welvevio.allhours_pro.R

class AddMissingEventActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame_with_toolbar)
        toolbar.isTitleCentered = true
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.missing_event_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // If the extra is missing or is not a DateTime, date is null and the fragment is created
        // with null.
        val date = intent.extras?.getSerializable(ARG_DATE) as? DateTime

        supportFragmentManager.beginTransaction().add(
            R.id.frameLayout,
            AddMissingEventFragment.createInstance(date),
        ).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes the screen, but the call still falls through to super.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val ARG_DATE = "argDate"
        /**
         * Stores the date as a Serializable extra under ARG_DATE, the key onCreate reads.
         */
        fun getIntent(context: Context, date: DateTime): Intent {
            val intent = Intent(context, AddMissingEventActivity::class.java)
            intent.putExtra(ARG_DATE, date)
            return intent
        }
    }
}
