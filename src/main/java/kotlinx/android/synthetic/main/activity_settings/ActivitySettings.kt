// Accessors for the views of activity_settings, standing in for the Kotlin Android Extensions plugin,
// which can't run here.
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.appbar.MaterialToolbar
import si.welvevio.allhours_pro.R

val Activity.toolbar get() = findViewById<MaterialToolbar>(R.id.toolbar)
val Activity.geoNotificationsSwitch get() = findViewById<SwitchCompat>(R.id.geoNotificationsSwitch)
