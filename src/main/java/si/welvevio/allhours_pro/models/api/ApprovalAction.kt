/*
 * Approval actions, each paired with the integer code kept in value.
 */
package si.welvevio.allhours_pro.models.api

enum class ApprovalAction(val value: Int)
{
    None(0),
    Approve(1),
    Reject(2)
}
