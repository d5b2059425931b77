/*
 * Receives possibly null clock definition lists, either fresh from the network or read from local
 * cache.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.ClockDefinition

interface ClockDefinitionListResponseHandler : BaseResponseHandler {
    fun onClockDefinitionListReceived(clockDefinitions: List<ClockDefinition>?)
    fun onReadFromCache(clockDefinitions: List<ClockDefinition>?)
}
