/*
 * Kinds of timeline, Serializable so one can be passed in a Bundle.
 */
package si.welvevio.allhours_pro.views.timelines

import java.io.Serializable

enum class TimelineType: Serializable {
    Schedule,
    Balances,
    Exceptions
}
