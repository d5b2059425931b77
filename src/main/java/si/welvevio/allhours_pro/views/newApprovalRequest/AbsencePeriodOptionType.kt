/*
 * Defines the three period options for an absence request, each with an integer value and a string
 * resource for its title.
 */
package si.welvevio.allhours_pro.views.newApprovalRequest

import si.welvevio.allhours_pro.R

enum class AbsencePeriodOptionType(val value: Int) {
    DaysWithScheduledHours(0),
    AllDays(1),
    WorkDaysOnly(2);

    val titleRes: Int
        get() = when (this) {
            DaysWithScheduledHours -> R.string.period_options_type_scheduled_hours
            AllDays -> R.string.period_options_type_all
            WorkDaysOnly -> R.string.period_options_type_work_only
        }
}
