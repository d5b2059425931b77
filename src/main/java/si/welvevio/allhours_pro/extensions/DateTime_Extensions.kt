/*
 * Formats Joda DateTime values as locale-style or fixed-pattern strings in the device's default
 * time zone, and derives day boundaries from them. The display formatters and yearMonthDayForApi
 * each re-read the default zone on every call. isAfterToday builds on withAllDayTime, and isToday
 * builds on isSameDay.
 */
package si.welvevio.allhours_pro.extensions

import java.util.TimeZone

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

fun DateTime.getDateString(): String = DateTimeFormat.shortDate().withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(this)

fun DateTime.getTimeString(): String = DateTimeFormat.shortTime().withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(this)

fun DateTime.getShortMonthNameDateString(): String = DateTimeFormat.mediumDate().withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(this)

fun DateTime.getDateTimeString(): String = DateTimeFormat.shortDateTime().withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(this)

/**
 * Fixed pattern, independent of locale, e.g. "2024-03-05" style with zero-padded month and day.
 */
val DateTime.yearMonthDayForApi: String
    get() = DateTimeFormat.forPattern("yyyy-MM-dd").withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(this)

/**
 * Full weekday name in the default locale, then a comma and the short date.
 */
fun DateTime.getWeekdayDateAndTimeString(): String = "${DateTimeFormat.forPattern("EEEE").withZone(DateTimeZone.forTimeZone(TimeZone.getDefault())).print(this)}, ${getDateString()}"

// Drops a positive UTC offset suffix ("+hh:mm") from the ISO representation
val DateTime.isoWithoutTimeZoneInfo: String
get() {
    val stringRepresentation = toString()
    // Index 0 is never a real offset, so only a "+" after the start is treated as the suffix.
    val timeZoneCharIndex = stringRepresentation.lastIndexOf("+")
    return if (timeZoneCharIndex > 0)
        // For example "T10:00:00.000+02:00" becomes "T10:00:00.000".
        stringRepresentation.replaceRange(timeZoneCharIndex, stringRepresentation.length, "")
    else
        return stringRepresentation
}

/**
 * Compares year and day-of-year as each value sees them in its own zone.
 */
fun DateTime.isSameDay(dateTime: DateTime) = this.year == dateTime.year && this.dayOfYear == dateTime.dayOfYear

val DateTime.isToday: Boolean
    get() = isSameDay(DateTime.now())

/**
 * True only for instants later than today's 23:59:59 in now()'s zone.
 */
val DateTime.isAfterToday: Boolean
    get() = this.isAfter(DateTime.now().withAllDayTime())


/**
 * Milliseconds are left as they were, so the result may still be up to 999 ms past midnight.
 */
fun DateTime.withZeroTime() :DateTime = this.hourOfDay().setCopy(0).minuteOfHour().setCopy(0).secondOfMinute().setCopy(0)

fun DateTime.withAllDayTime() :DateTime = this.hourOfDay().setCopy(23).minuteOfHour().setCopy(59).secondOfMinute().setCopy(59)

/**
 * Seconds and milliseconds keep their original values.
 */
fun DateTime.withTime(hour: Int, minuteOfHour: Int = 0) :DateTime = this.hourOfDay().setCopy(hour).minuteOfHour().setCopy(minuteOfHour)
