/*
 * Formats minute counts as signed hours and minutes and builds avatar initials from a full name.
 */
package si.welvevio.allhours_pro.helpers

import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * In minutesToHHMM the sign is chosen before rounding, so -0.4 rounds to zero minutes yet still
 * gets a leading minus.
 */
object TextFormatter {

    /** -90.0 gives "-1:30". */
    fun minutesToHHMM(minutes: Double): String =
        (if (minutes < 0) "-" else "") + minutesToHourFormat(abs(minutes).roundToLong())

    fun minutesToHHMM(minutes: Int): String = minutesToHHMM(minutes.toDouble())

    /** "Ana Novak" gives "AN". */
    fun getAvatarInitials(fullName: String): String =
        fullName.split(" ").filter { it.isNotBlank() && it != "null" }.take(2)
            .joinToString("") { it.first().uppercase() }
}
