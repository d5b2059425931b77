/*
 * Holds a clocking state mapped by Gson (last event time, buttons, presence) and derives two
 * display strings from it, both recomputed from the current clock on every read. The timestamp
 * text combines the localized name of the last clocking definition with the event time, but only
 * for events on today or yesterday. The greeting picks a string resource by the current hour and
 * fills in the logged-in user's first name.
 */
package si.welvevio.allhours_pro.models.api

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import si.welvevio.allhours_pro.App
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.getTimeString
import si.welvevio.allhours_pro.extensions.isSameDay
import si.welvevio.allhours_pro.helpers.LoginManager
import si.welvevio.allhours_pro.helpers.translation

class ClockingStatus(
        @SerializedName("LastEventTimeStamp") val lastEventTimeStamp: DateTime?,
        @SerializedName("Buttons") val buttons: List<ClockButtonData>?,
        @SerializedName("Presence") val presence: Presence?) {

    /**
     * Null when the timestamp is null or falls on neither today nor yesterday. For example, with a
     * definition name "Work" and an event yesterday, the text is "Work @ " plus the time, then the
     * yesterday resource in brackets.
     */
    val lastEventTimeStampTextLocalized: String?
        get() {
            val now = DateTime.now()
            val today = lastEventTimeStamp?.isSameDay(now) ?: false

            // Subtracts one calendar day from now, so the yesterday check follows the same day
            // test as today.
            val yesterday = now.minusDays(1)
            val isYesterday = lastEventTimeStamp?.isSameDay(yesterday) ?: false

            // A missing presence or definition name leaves this null, and the text is then the time
            // alone.
            var lastClockingDefinitionNameLocalized: String? = presence?.let { p ->
                p.lastClockingDefinitionName?.let { translation(it, p.lastClockingDefinitionGuid) }
            }

            var customLastEventTimeStampText: String? = null

            if (today) {
                // The non-null assertion holds because today is only true when lastEventTimeStamp
                // is non-null, and the same holds for isYesterday below.
                customLastEventTimeStampText = "${lastClockingDefinitionNameLocalized?.let { "$it @ " }.orEmpty()}${lastEventTimeStamp!!.getTimeString()}"
            } else if (isYesterday) {
                customLastEventTimeStampText = "${lastClockingDefinitionNameLocalized?.let { "$it @ " }.orEmpty()}${lastEventTimeStamp!!.getTimeString()} (${App.appContext.getString(R.string.clocking_timestamp_yesterday)})"
            }

            return customLastEventTimeStampText
        }

    /**
     * The hour selects the resource: 4 to 11 gives morning and 12 to 17 gives afternoon. Every
     * other hour, 18 to 23 and 0 to 3, gives the plain hello, so 3:30 at night is greeted with
     * hello.
     */
    val greetingLocalized: String
        get() {
            val person = LoginManager.currentUser
            val firstName = person?.firstName
            val now = DateTime.now()
            val h = now.hourOfDay
            val greeting: String

            greeting = when (h) {
                in 4..11 -> String.format(App.appContext.getString(R.string.clocking_greeting_morning), firstName)
                in 12..17 -> String.format(App.appContext.getString(R.string.clocking_greeting_afternoon), firstName)
                else -> String.format(App.appContext.getString(R.string.clocking_greeting_hello), firstName)
            }

            return greeting
        }
}
