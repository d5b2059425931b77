/*
 * Receives absence definition lists from the network, and separately a copy read from local cache.
 */
package si.welvevio.allhours_pro.network.interfaces

import si.welvevio.allhours_pro.models.api.AbsenceDefinition

interface AbsenceDefinitionListResponseHandler : BaseResponseHandler {
    fun onAbsenceDefinitionListReceived(absenceDefinitions: List<AbsenceDefinition>)
    fun onReadFromCache(absenceDefinitions: List<AbsenceDefinition>)
}
