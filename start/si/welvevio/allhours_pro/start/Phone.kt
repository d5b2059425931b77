// The phone's part when the app runs under Robolectric: it starts each activity the app asks for
// (as Android's activity manager does), plays the browser for sign-in, waits for the app's
// background work, and reads and photographs the screen. Used by the start command and the tests.
package si.welvevio.allhours_pro.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.RedirectUriReceiverActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class Phone {

    private val stack = ArrayList<ActivityController<out Activity>>()

    /** The activity on top, the one the user sees. */
    val top: Activity? get() = stack.lastOrNull()?.get()

    /** Opens the app from the launcher. */
    fun launch(): Activity? {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        start(intent)
        return settle()
    }

    /**
     * Runs the main thread and the app's background work for [millis], starting every activity the
     * app asks for meanwhile, and answering sign-in in the browser's place.
     */
    fun settle(millis: Long = 1500): Activity? {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null) {
                start(next)
                continue
            }
            dropFinished()
            Thread.sleep(20)
        }
        dropFinished()
        return top
    }

    /** Launches the app and signs in through the browser; the main screen then shows. */
    fun signIn(): Activity {
        launch()
        check(waitFor { top?.javaClass?.simpleName == "MainActivity" }) { "Sign-in did not reach the main screen: $top" }
        settle(500)
        return top!!
    }

    /** Runs as [settle] until [condition] holds, for at most [millis]; tells whether it held. */
    fun waitFor(millis: Long = 5000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            settle(50)
            if (condition()) return true
        }
        return false
    }

    /** Back, as the system back button. */
    fun back(): Activity? {
        top?.onBackPressed()
        return settle()
    }

    private fun start(intent: Intent) {
        val component = intent.component
        if (component == null || component.packageName != RuntimeEnvironment.getApplication().packageName) {
            browse(intent)
            return
        }
        val type = Class.forName(component.className).asSubclass(Activity::class.java)
        val existing = stack.lastOrNull { it.get().javaClass == type && !it.get().isFinishing }
        val reuse = intent.flags and (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
        stack.lastOrNull()?.takeIf { !it.get().isFinishing }?.pause()?.stop()
        if (existing != null && reuse) {
            existing.newIntent(intent).restart().start().resume()
            stack.remove(existing)
            stack.add(existing)
        } else {
            stack.add(Robolectric.buildActivity(type, intent).setup())
        }
    }

    private fun dropFinished() {
        val finished = stack.filter { it.get().isFinishing }
        finished.forEach { stack.remove(it); it.pause().stop().destroy() }
        if (finished.isNotEmpty()) stack.lastOrNull()?.let { if (!it.get().isFinishing) it.restart().start().resume() }
    }

    /**
     * The browser: it opens the page, and when the sign-in page redirects to the app's scheme it
     * hands the redirect to the app, as a browser does with a link the app declares.
     */
    private fun browse(intent: Intent) {
        val url = intent.data ?: return
        val connection = URL(url.toString()).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val location = connection.getHeaderField("Location")
        connection.disconnect()
        if (location != null) {
            val redirect = Intent(Intent.ACTION_VIEW, Uri.parse(location))
                .setClassName(RuntimeEnvironment.getApplication(), RedirectUriReceiverActivity::class.java.name)
            start(redirect)
        }
    }

    /** What the screen shows: the texts of visible views and of Compose content. */
    fun texts(activity: Activity = top!!): List<String> {
        val texts = ArrayList<String>()
        fun visit(view: View) {
            if (!view.isShown) return
            if (view is ViewRootForTest) {
                fun node(n: SemanticsNode) {
                    n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts.add(it.text) }
                    n.children.forEach(::node)
                }
                node(view.semanticsOwner.unmergedRootSemanticsNode)
            }
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { visit(view.getChildAt(it)) }
        }
        visit(activity.window.decorView)
        return texts
    }

    /** A PNG of the screen. */
    fun photograph(file: File, activity: Activity = top!!) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
