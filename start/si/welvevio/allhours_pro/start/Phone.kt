// The phone's part when the app runs under Robolectric: it starts each activity the app asks for
// (as Android's activity manager does), plays the browser for sign-in, waits for the app's
// background work, and reads and photographs the screen. Used by the start command and the tests.
package si.welvevio.allhours_pro.start

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.time.Duration
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.RedirectUriReceiverActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class Phone {

    private val stack = ArrayList<ActivityController<out Activity>>()

    /** The page the browser shows, waiting for the user (the sign-in page), if any. */
    var browserPage: Uri? = null
        private set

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
            // The main thread's clock moves with the real one, so delayed work and frames run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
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
        signInInBrowser()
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

    /** The user answers the system's permission prompt that the top activity opened. */
    fun answerPermissionPrompt(grant: Boolean) {
        val activity = top!!
        val prompt = checkNotNull(shadowOf(activity).lastRequestedPermission) { "No permission prompt shows" }
        if (grant) shadowOf(activity.application).grantPermissions(*prompt.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, IntArray(prompt.requestedPermissions.size) { result })
        settle(300)
    }

    /** The phone turns: the top activity is recreated from its saved state, as on a rotation. */
    fun rotate(): Activity {
        stack.last().recreate()
        settle()
        return top!!
    }

    /** Back, as the system back button. */
    fun back(): Activity? {
        top?.onBackPressed()
        return settle()
    }

    private fun start(intent: Intent) {
        val component = intent.component
        if (component == null || component.packageName != RuntimeEnvironment.getApplication().packageName) {
            // Pages go to the browser; other apps' screens (the permission prompt) are left unanswered.
            if (intent.action == Intent.ACTION_VIEW && intent.data?.scheme in listOf("http", "https")) browse(intent)
            return
        }
        val type = Class.forName(component.className).asSubclass(Activity::class.java)
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.forEach { it.get().finish() }
            dropFinished()
        }
        val existing = stack.lastOrNull { it.get().javaClass == type && !it.get().isFinishing }
        val reuse = intent.flags and (Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
        cover()
        if (existing != null && reuse) {
            existing.newIntent(intent)
            stack.remove(existing)
            stack.add(existing)
            uncover()
        } else {
            val requester = stack.lastOrNull()?.get()
            val forResult = requester?.let { shadowOf(it).peekNextStartedActivityForResult() }
                ?.takeIf { it.intent.filterEquals(intent) }
            if (forResult != null) shadowOf(requester).nextStartedActivityForResult
            val controller = Robolectric.buildActivity(type, intent)
            if (forResult != null) resultTo[controller] = requester!!
            stack.add(controller.setup())
        }
    }

    /** Another window (an activity or the browser) comes over the top activity: it stops. */
    private fun cover() {
        stack.lastOrNull()?.takeIf { !it.get().isFinishing && it !in covered }?.let {
            it.pause().stop()
            covered.add(it)
        }
    }

    /** The top activity shows again. */
    private fun uncover() {
        stack.lastOrNull()?.takeIf { it in covered && !it.get().isFinishing }?.let {
            covered.remove(it)
            it.restart().resume() // restarting starts it
        }
    }

    private val covered = HashSet<ActivityController<out Activity>>()

    /** Activities started for a result, with the activity that asked for it. */
    private val resultTo = HashMap<ActivityController<out Activity>, Activity>()

    /** A finished activity's result goes to the activity that asked for it. */
    private fun deliverResult(finished: ActivityController<out Activity>) {
        val requester = resultTo.remove(finished) ?: return
        val result = shadowOf(finished.get())
        shadowOf(requester).receiveResult(finished.get().intent, result.resultCode, result.resultIntent)
    }

    private fun dropFinished() {
        val top = stack.lastOrNull()
        val finished = stack.filter { it.get().isFinishing }
        finished.forEach {
            deliverResult(it)
            stack.remove(it)
            if (it !in covered) it.pause().stop()
            covered.remove(it)
            it.destroy()
        }
        if (top != null && top in finished && browserPage == null) uncover()
    }

    /** The browser opens the page and waits for the user. */
    private fun browse(intent: Intent) {
        cover()
        browserPage = intent.data
    }

    /**
     * The user signs in on the browser's page: the sign-in page redirects to the app's scheme and
     * the browser hands the redirect to the app, as it does with a link the app declares.
     */
    fun signInInBrowser() {
        val url = checkNotNull(browserPage) { "The browser shows no page" }
        browserPage = null
        val connection = URL(url.toString()).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val location = connection.getHeaderField("Location")
        connection.disconnect()
        if (location != null) {
            val redirect = Intent(Intent.ACTION_VIEW, Uri.parse(location))
                .setClassName(RuntimeEnvironment.getApplication(), RedirectUriReceiverActivity::class.java.name)
            start(redirect)
        }
        settle(300)
    }

    /** What the screen shows: the texts of visible views and the texts and icon descriptions of Compose content. */
    fun texts(activity: Activity = top!!): List<String> = windows(activity).flatMap { draw(it); texts(it) }

    /** The texts that [view] and the views inside it show. */
    fun texts(view: View): List<String> {
        val texts = ArrayList<String>()
        fun visit(view: View) {
            if (!view.isShown) return
            if (view is ViewRootForTest) {
                fun node(n: SemanticsNode) {
                    n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts.add(it.text) }
                    n.config.getOrNull(SemanticsProperties.ContentDescription)?.let(texts::addAll)
                    n.children.forEach(::node)
                }
                node(view.semanticsOwner.unmergedRootSemanticsNode)
            }
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { visit(view.getChildAt(it)) }
        }
        visit(view)
        return texts
    }

    /** The activity's window and, above it, the dialog it shows, if any. */
    private fun windows(activity: Activity): List<View> =
        listOfNotNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)

    /**
     * Taps what shows [text], as a finger would: the nearest clickable view, or the nearest
     * clickable Compose node, holding it. Fails when nothing clickable shows it.
     */
    fun tap(text: String, activity: Activity = top!!) {
        fun composeTap(view: View): Boolean {
            if (!view.isShown) return false
            if (view is ViewRootForTest) {
                fun clickableIn(node: SemanticsNode): SemanticsNode? =
                    node.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null }
                        ?: node.children.firstNotNullOfOrNull(::clickableIn)
                // A label without a clickable ancestor belongs to the control beside it (a switch).
                fun find(node: SemanticsNode, clickable: SemanticsNode?): SemanticsNode? {
                    val here = if (node.config.getOrNull(SemanticsActions.OnClick) != null) node else clickable
                    if (node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
                        node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true) {
                        return here ?: node.parent?.let(::clickableIn)
                    }
                    return node.children.firstNotNullOfOrNull { find(it, here) }
                }
                find(view.semanticsOwner.unmergedRootSemanticsNode, null)?.let {
                    it.config[SemanticsActions.OnClick].action!!.invoke()
                    return true
                }
            }
            if (view is TextView && view.text.toString() == text) {
                // A text that nothing clickable holds (a title) is passed over.
                var target: View? = view
                while (target != null && !target.isClickable) target = target.parent as? View
                if (target != null) {
                    target.performClick()
                    return true
                }
            }
            return view is ViewGroup && (0 until view.childCount).any { composeTap(view.getChildAt(it)) }
        }
        check(windows(activity).any(::composeTap)) { "Nothing clickable shows \"$text\" on ${activity.javaClass.simpleName}: ${texts(activity)}" }
        settle(300)
    }

    /** Draws a window as the screen would; Compose lists place their rows when drawn. */
    private fun draw(view: View): Bitmap =
        Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .also { view.draw(Canvas(it)) }

    /** A PNG of the screen. */
    fun photograph(file: File, activity: Activity = top!!) {
        val bitmap = draw(activity.window.decorView)
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
