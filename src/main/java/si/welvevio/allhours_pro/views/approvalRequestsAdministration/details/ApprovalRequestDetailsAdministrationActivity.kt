/*
 * Shows one approval request handed over in the launching Intent and lets an administrator either
 * delete it from the options menu or switch it between approved and rejected. createIntent stores
 * the request and a button flag as extras, and the two getters read them back from the Intent on
 * every access. onCreate sets up the toolbar and fills the detail views once. The menu and button
 * handlers route every dialog through setDialog, so the earlier dialog is dismissed first. A
 * successful status change returns the updated request with RESULT_OK before finishing, while a
 * successful delete just finishes.
 */
package si.welvevio.allhours_pro.views.approvalRequestsAdministration.details

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.getDateString
import si.welvevio.allhours_pro.extensions.getTimeString
import si.welvevio.allhours_pro.helpers.Dialogs
import si.welvevio.allhours_pro.helpers.minutesToHourFormat
import si.welvevio.allhours_pro.models.api.ApprovalAction
import si.welvevio.allhours_pro.models.api.ApprovalRequest
import si.welvevio.allhours_pro.models.api.ApprovalStatus
import si.welvevio.allhours_pro.network.Error
import si.welvevio.allhours_pro.network.clients.AbsenceClient
import si.welvevio.allhours_pro.network.clients.AdministrationClient
import si.welvevio.allhours_pro.network.interfaces.ApprovalRequestResponseHandler
import si.welvevio.allhours_pro.network.interfaces.EmptyResponseHandler
import si.welvevio.allhours_pro.views.approvalRequestsAdministration.list.filters.ApprovalTypeFilter
import si.welvevio.allhours_pro.views.common.AlertDialog
import si.welvevio.allhours_pro.views.common.Button

class ApprovalRequestDetailsAdministrationActivity : AppCompatActivity() {

    /**
     * The dialog currently on screen; it is replaced only through setDialog so the old one is
     * dismissed first.
     */
    private var dialog: AlertDialog? = null
    /**
     * Deserialized from the extras on each read, not cached; extras!! throws if the activity was
     * started without extras, and as? yields null if the extra is absent or of another type.
     */
    private val approvalRequest: ApprovalRequest? get() = intent.extras!!.getSerializable(ARG_APPROVAL) as? ApprovalRequest
    /**
     * Read fresh from the extras on each access; it falls back to false when the extra is absent.
     */
    private val showActionButton: Boolean get() = intent.extras!!.getBoolean(ARG_SHOW_ACTION, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_request_details_administration)
        initUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a dialog that is still showing from outliving its window when the
        // activity is destroyed.
        dialog?.dismiss()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Delete is offered only for a pending request when the action button mode is off, so the
        // two modes never offer both actions at once.
        if (approvalRequest?.status == ApprovalStatus.Pending && !showActionButton) {
            menuInflater.inflate(R.menu.menu_absence_details, menu)
        }

        // Returning true keeps the menu enabled even when nothing was inflated.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up navigation just closes the screen and sets no result.
                finish()

                true
            }
            R.id.deleteMenuItem -> {
                deleteAbsenceRequest()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Dismisses any previous dialog before tracking the new one; passing null only dismisses.
     */
    private fun setDialog(value: AlertDialog?) {
        dialog?.dismiss()
        dialog = value
    }


    /*
    * INIT
    * */

    private fun initUi() {
        findViewById<MaterialToolbar>(R.id.toolbar).setTitleCentered(true)
        // The toolbar must become the support action bar before supportActionBar is non-null and
        // the up arrow can be enabled.
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        showApprovalDetails()
    }

    private fun showApprovalDetails() {
        findViewById<TextView>(R.id.typeTextView).text = approvalRequest?.nameLocalized

        findViewById<TextView>(R.id.statusTextView).text =
            "${getString(R.string.absence_status)}: ${getString(approvalRequest?.status?.title!!)}"

        // For example, Rejected shows the rejected-by label followed by statusSetByFullName, while
        // Pending and any other status hide the line.
        when (approvalRequest?.status) {
            ApprovalStatus.Approved -> {
                findViewById<TextView>(R.id.approverTextView).text =
                    "${getString(R.string.absence_approved_by)}: ${approvalRequest?.statusSetByFullName}"
            }
            ApprovalStatus.Rejected -> {
                findViewById<TextView>(R.id.approverTextView).text =
                    "${getString(R.string.absence_rejected_by)}: ${approvalRequest?.statusSetByFullName}"
            }
            ApprovalStatus.PreApproved -> {
                findViewById<TextView>(R.id.approverTextView).text =
                    getString(R.string.absence_pre_approved)
            }
            else -> {
                findViewById<TextView>(R.id.approverTextView).visibility = View.GONE
            }
        }

        /*
        * Check if approval request type is of type Clockings. If so, show
        * the time of the event and its date instead of the period
        * */
        if (approvalRequest?.eventDefinitionType == ApprovalTypeFilter.Clockings.type) {
            // Clockings use periodStart for both the time and the date lines, and periodEnd is not
            // shown.
            findViewById<TextView>(R.id.fromTextView).text =
                "${getString(R.string.absence_time_of_event)}: ${approvalRequest!!.periodStart.getTimeString()}"
            findViewById<TextView>(R.id.toTextView).text =
                "${getString(R.string.absence_date)}: ${approvalRequest!!.periodStart.getDateString()}"

        } else {
            findViewById<TextView>(R.id.fromTextView).text =
                "${getString(R.string.absence_from)}: ${approvalRequest?.periodStart?.getDateString()}"
            findViewById<TextView>(R.id.toTextView).text =
                "${getString(R.string.absence_to)}: ${approvalRequest?.periodEnd?.getDateString()}"
        }

        if (approvalRequest?.isPartial == true) {
            // partialTimeDurationMinutes!! throws if a partial request has no duration.
            findViewById<TextView>(R.id.partialAbsenceTextView).text =
                "${getString(R.string.absence_partial)}: ${approvalRequest?.partialTimeFrom?.getTimeString()} - ${approvalRequest?.partialTimeTo?.getTimeString()} (${minutesToHourFormat(approvalRequest!!.partialTimeDurationMinutes!!.toLong())})"
        } else {
            findViewById<TextView>(R.id.partialAbsenceTextView).visibility = View.GONE
        }

        // The null-safe chain means a missing request, missing additionalData or an empty comment
        // all hide the line.
        if (!approvalRequest?.additionalData?.appliersComment.isNullOrEmpty()) {
            findViewById<TextView>(R.id.commentTextView).text =
                "${getString(R.string.absence_comment)}: ${approvalRequest?.additionalData?.appliersComment}"
        } else {
            findViewById<TextView>(R.id.commentTextView).visibility = View.GONE
        }

        findViewById<Button>(R.id.approvalRequestActionButton).visibility =
            if (approvalRequest?.status != ApprovalStatus.Pending && showActionButton) {
                View.VISIBLE
            } else {
                View.GONE
            }

        findViewById<Button>(R.id.approvalRequestActionButton).text =
            getString(
                if (approvalRequest?.status == ApprovalStatus.Rejected) {
                    R.string.requests_administration_change_to_approved
                } else {
                    R.string.requests_administration_change_to_rejected
                }
            )

        findViewById<Button>(R.id.approvalRequestActionButton).setOnClickListener {
            changeApprovalStatus()
        }
    }


    /*
    * MENU ACTIONS
    * */

    private fun deleteAbsenceRequest() = setDialog(
        Dialogs.showAlertDialog(
            this,
            getString(R.string.absence_delete_confirmation_title),
            getString(R.string.absence_delete_confirmation_body)
        ) {
            // The loading dialog replaces the confirmation dialog while the delete runs.
            setDialog(Dialogs.showLoadingDialog(this, getString(R.string.absence_delete_loading)))

            // id!! throws if the request extra could not be read.
            AbsenceClient().deleteApprovalRequest(approvalRequest?.id!!,
                object : EmptyResponseHandler {
                    override fun onSuccess() {
                        // No result is set, so the caller receives the default cancelled result.
                        finish()
                    }

                    override fun onFailure(error: Error) {
                        // The error dialog replaces the loading dialog, and the screen stays open
                        // so the user can retry.
                        setDialog(
                            Dialogs.showErrorDialog(
                                this@ApprovalRequestDetailsAdministrationActivity,
                                error.message
                            )
                        )
                    }
                })
        })

    private fun changeApprovalStatus() {
        // Same mapping as the button label: Rejected becomes Approve, and any other status becomes
        // Reject.
        val approvalAction = if (approvalRequest?.status == ApprovalStatus.Rejected) {
            ApprovalAction.Approve
        } else {
            ApprovalAction.Reject
        }

        setDialog(Dialogs.showLoadingDialog(this, null))

        AdministrationClient().updateApprovalRequest(
            approvalRequest!!.id,
            approvalAction,
            object : ApprovalRequestResponseHandler {
                // This parameter shadows the property. The result carries the server's returned
                // request, possibly null, under the same key the caller used to launch this
                // screen.
                override fun onApprovalRequestReceived(approvalRequest: ApprovalRequest?) {
                    setResult(
                        Activity.RESULT_OK,
                        Intent().putExtras(Bundle().apply { putSerializable(ARG_APPROVAL, approvalRequest) })
                    )
                    finish()
                }
                override fun onFailure(error: Error) {
                    setDialog(
                        Dialogs.showErrorDialog(this@ApprovalRequestDetailsAdministrationActivity, error.message)
                    )
                }
            }
        )
    }

    companion object {
        const val ARG_APPROVAL = "extraApproval"
        const val ARG_SHOW_ACTION = "extraShowActionButton"

        /**
         * ApprovalRequest goes in through the Serializable overload, matching getSerializable on
         * the read side.
         */
        fun createIntent(context: Context, approvalRequest: ApprovalRequest, showActionButton: Boolean): Intent {
            return Intent(context, ApprovalRequestDetailsAdministrationActivity::class.java).apply {
                putExtra(ARG_APPROVAL, approvalRequest)
                putExtra(ARG_SHOW_ACTION, showActionButton)
            }
        }
    }
}
