/*
 * Hosts a single HistoryFragment under a toolbar that has a centered title and an Up arrow.
 * createIntent stores an optional DateTime extra, and onCreate reads it back and passes it to the
 * fragment. When no date was sent, the fragment receives null.
 */
package si.welvevio.allhours_pro.views.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout

import com.google.android.material.appbar.MaterialToolbar

import org.joda.time.DateTime

import si.welvevio.allhours_pro.R
import androidx.appcompat.app.AppCompatActivity

class HistoryActivity : AppCompatActivity() {
    companion object {
        private const val ARG_DATE = "argDate"

        fun createIntent(context: Context, date: DateTime? = null): Intent {
            return Intent(context, HistoryActivity::class.java).apply {
                // A null date is still stored under the key, and reading it back gives null.
                putExtra(ARG_DATE, date)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame_with_toolbar)

        findViewById<MaterialToolbar>(R.id.toolbar).setTitleCentered(true)
        setSupportActionBar(findViewById(R.id.toolbar))
        setTitle(R.string.history_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.elevation = 0f

        // The safe cast gives null when the extra is missing or is not a DateTime.
        val date = intent.extras?.getSerializable(ARG_DATE) as? DateTime
        val fragment = HistoryFragment.createInstance(date)
        supportFragmentManager.beginTransaction().replace(findViewById<FrameLayout>(R.id.frameLayout).id, fragment).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's Up arrow simply closes this activity rather than navigating to a parent.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
