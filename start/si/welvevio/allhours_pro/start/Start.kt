// The start command: launches the app under Robolectric the way Android does (the manifest's
// Application, then the launcher activity, then each activity the app starts), signs in through
// the stub identity server, and prints what each screen shows and saves a PNG of it under
// app/target/screens. Run: see README.
package si.welvevio.allhours_pro.start

import android.app.Activity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {

    private val phone = Phone()
    private var shown = 0

    @Test
    fun start() {
        Device.boot()
        phone.launch()
        println("== The browser shows the sign-in page: ${phone.browserPage}; the user signs in")
        phone.signInInBrowser()
        var last: Activity? = null
        repeat(10) {
            val top = phone.settle(1000)
            if (top != null && top !== last) {
                show(top)
                last = top
            }
        }
        last?.let { show(it) }
    }

    private fun show(activity: Activity) {
        shown++
        val name = activity.javaClass.simpleName
        val file = File(System.getProperty("project.root", "."), "app/target/screens/%02d-%s.png".format(shown, name))
        phone.photograph(file, activity)
        println("== Screen $shown: $name (${file.path})")
        phone.texts(activity).forEach { println("   $it") }
    }
}
