/*
 * Collects standalone helpers that share no state: a Gson instance that reads and writes Joda
 * DateTime and LocalTime as strings, delayed callbacks on a Handler, dp and px conversion by
 * screen density, minute formatting and a coroutine scope for views.
 */
package si.welvevio.allhours_pro.helpers

import android.content.Context
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalTime

/**
 * A DateTime string containing "+" keeps its own offset; any other, including one ending in Z or
 * with a negative offset, is given the UTC zone. Both types are written back with toString, their
 * ISO form.
 */
val gson: Gson = GsonBuilder().registerTypeAdapter(
    DateTime::class.java, JsonDeserializer<DateTime?> { json: JsonElement, _: Type?, _: JsonDeserializationContext? ->
        if (json.asString.contains("+")) DateTime(json.asString) else DateTime(
            json.asString, DateTimeZone.UTC
        )
    }).registerTypeAdapter(
    DateTime::class.java, JsonSerializer<DateTime> { time: DateTime?, _: Type?, _: JsonSerializationContext? ->
        JsonPrimitive(time.toString())
    }).registerTypeAdapter(
    LocalTime::class.java, JsonDeserializer<LocalTime?> { json: JsonElement, _: Type?, _: JsonDeserializationContext? ->
        LocalTime(
            json.asString
        )
    }).registerTypeAdapter(
    LocalTime::class.java, JsonSerializer<LocalTime> { time: LocalTime?, _: Type?, _: JsonSerializationContext? ->
        JsonPrimitive(time.toString())
    }).create()

/**
 * Handler() binds to the calling thread's Looper and throws if that thread has none; the returned
 * handler can cancel the callback before it runs.
 */
fun delay(millis: Long, func: () -> Unit): Handler {
    val handler = Handler()
    handler.postDelayed(Runnable(func), millis)
    return handler
}

/**
 * Density is densityDpi divided by 160: at 480 dpi, 4.0 dp gives 12 px after rounding.
 */
fun dpToPx(context: Context, deviceIndependentPixels: Double): Int {
    val displayMetrics = context.resources.displayMetrics
    val screenDensity = displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT

    return (deviceIndependentPixels * screenDensity).roundToInt()
}

@JvmName("contextDpToPx")
fun Context.dpToPx(deviceIndependentPixels: Double): Int = dpToPx(this, deviceIndependentPixels)

/**
 * Unlike dpToPx this does not round, so 12 px at 480 dpi returns 4.0.
 */
fun pxToDp(context: Context, pixels: Float): Float {
    val displayMetrics = context.resources.displayMetrics
    val densityDpi = displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT

    return pixels / densityDpi
}

/**
 * 135 minutes gives "2:15"; hours do not wrap at a day, so 1500 gives "25:00".
 */
fun minutesToHourFormat(totalMinutes: Long): String {
    val hours = TimeUnit.MINUTES.toHours(totalMinutes)
    val minutes = totalMinutes % 60

    return String.format("%d:%02d", hours, minutes)
}

/** A scope tied to the lifecycle of the screen that shows this view. */
fun View.getViewScope(): CoroutineScope = findViewTreeLifecycleOwner()?.lifecycleScope ?: MainScope()
