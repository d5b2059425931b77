/*
 * Holds the presence list's filter options together with the user's selections. A null selection
 * and an empty one both mean no filter.
 */
package si.welvevio.allhours_pro.models.local

import si.welvevio.allhours_pro.models.api.OrganizationUnit
import si.welvevio.allhours_pro.models.api.Tag

/**
 * The presence list's filter choices (loaded by PresenceFiltersRepository) and the user's
 * selection among them.
 */
class PresenceFilters(
    var organizationUnits: List<OrganizationUnit>,
    var presenceViewFilterTypes: List<String>,
    var tags: List<Tag>
) {
    var selectedPresenceViewTypeIds: List<String>? = null
    var selectedOrganizationUnitIds: List<String>? = null
    var selectedTags: List<String>? = null

    /**
     * With selectedTags set to an empty list and the other two null, this gives false.
     */
    val areAnyFiltersApplied: Boolean
        get() = !selectedPresenceViewTypeIds.isNullOrEmpty() || !selectedOrganizationUnitIds.isNullOrEmpty() ||
            !selectedTags.isNullOrEmpty()
}
