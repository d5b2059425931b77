/*
 * Lists the states of a clock event action: adding from a button, undoing an event, success with
 * an undo flag, or failure carrying an Error.
 */
package si.welvevio.allhours_pro.views.home

import si.welvevio.allhours_pro.models.api.ClockButtonData
import si.welvevio.allhours_pro.models.api.ClockEvent
import si.welvevio.allhours_pro.network.Error

sealed class ClockEventState {
    data class Adding(val data: ClockButtonData) : ClockEventState()
    data class Undoing(val event: ClockEvent) : ClockEventState()
    data class Success(val event: ClockEvent, val showUndo: Boolean) : ClockEventState()
    data class Failure(val error: Error) : ClockEventState()
}
