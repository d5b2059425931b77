/*
 * Shows one of the user's own approval requests and lets them delete it. onCreate passes the
 * intent extras to the view model, and a Compose screen then reads the request from the view
 * model's state and shows its status, period, optional partial info and the applier's comment.
 * Deletion goes through a confirmation dialog and then a loading dialog while the view model
 * works. The view model's approvalDeleted event closes the screen, and its showError event swaps
 * in an error dialog. All dialogs pass through setDialog, so only one is tracked and shown at a
 * time.
 */
package si.welvevio.allhours_pro.views.approvalRequestsPersonal.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.Dialogs
import si.welvevio.allhours_pro.models.api.ApprovalRequest
import si.welvevio.allhours_pro.models.api.ApprovalStatus
import si.welvevio.allhours_pro.views.common.AlertDialog

class ApprovalRequestDetailsPersonalActivity() : AppCompatActivity() {

    /**
     * The viewModels() delegate scopes the view model to this activity, so it survives
     * configuration changes and keeps the request and pending deletion state.
     */
    val viewModel: ApprovalRequestDetailsPersonalViewModel by viewModels()

    /**
     * Holds the single dialog on screen, whether it is the confirmation, loading or error dialog;
     * assign it only through setDialog so the previous one is dismissed.
     */
    private var dialog: AlertDialog? = null

    // Dismisses the currently shown dialog before replacing it
    private fun setDialog(value: AlertDialog?) {
        dialog?.dismiss()
        dialog = value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.passArguments(intent.extras!!)

        setContent {
            MaterialTheme {
                MainView()
            }
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is read only once here, so it will not follow later changes to the request;
        // the Compose top bar shows its own reactive title.
        title = viewModel.approvalRequest.value?.prettyTitle

        // Observers are bound to this activity's lifecycle, so events are only delivered while it
        // is active.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a dialog window from staying attached to a destroyed activity.
        dialog?.dismiss()
    }

    fun showDeletionConfirmationDialog() {

        setDialog(
            Dialogs.showAlertDialog(
                this,
                getString(R.string.absence_delete_confirmation_title),
                getString(R.string.absence_delete_confirmation_body)
            ) {
                // Runs when the user confirms. setDialog dismisses the confirmation dialog and
                // shows a loading dialog, and the deletion starts after that. The loading dialog
                // stays up until approvalDeleted finishes the activity or showError replaces it.
                setDialog(
                    Dialogs.showLoadingDialog(
                        this,
                        getString(R.string.absence_delete_loading)
                    )
                )
                this@ApprovalRequestDetailsPersonalActivity.viewModel.deleteApprovalRequest()
            }
        )
    }

    private fun initData() {
        // Any emission closes the screen, and its value is ignored.
        this@ApprovalRequestDetailsPersonalActivity.viewModel.approvalDeleted.observe(this) {
            finish()
        }

        this@ApprovalRequestDetailsPersonalActivity.viewModel.showError.observe(this) {
            // Replacing through setDialog also dismisses the loading dialog that was left open
            // during deletion.
            setDialog(
                Dialogs.showErrorDialog(this, it.message)
            )
        }
    }

    @Composable
    fun MainView() {
        // Recomposes whenever the view model publishes a new request. The `!!` uses below assume
        // the value is never null after passArguments, and a null value would crash composition.
        val approvalRequest by viewModel.approvalRequest.collectAsState()

        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            modifier = Modifier.fillMaxWidth(),
                            text = approvalRequest!!.prettyTitle,
                            textAlign = TextAlign.Center
                        )
                    },
                    backgroundColor = colorResource(R.color.toolbar),
                    navigationIcon = {
                        IconButton(
                            onClick = { finish() },
                            content = {
                                Icon(
                                    painterResource(R.drawable.ic_arrow_back),
                                    contentDescription = "Back"
                                )
                            }
                        )
                    },
                    actions = {
                        if (viewModel.showDeleteButton) {
                            IconButton(
                                onClick = { showDeletionConfirmationDialog() },
                                content = {
                                    Icon(
                                        painterResource(R.drawable.ic_delete_parking),
                                        contentDescription = "Delete"
                                    )
                                }
                            )
                        } else {
                            // Fills the actions slot when there is no delete button, so the
                            // full-width centered title still has space reserved on the right.
                            Spacer(modifier = Modifier.width(64.dp))
                        }
                    }
                )
            },
            content = {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colorResource(R.color.white))
                        .padding(20.dp)
                ) {
                    StatusRow()

                    Spacer(modifier = Modifier.height(20.dp))
                    InfoRow(
                        R.drawable.ic_approval_period,
                        approvalRequest!!.periodText
                    )

                    // The partial-day row and its spacer appear only when the view model says so,
                    // and the text comes from the view model rather than the request.
                    if (viewModel.showPartialInfo) {
                        Spacer(modifier = Modifier.height(20.dp))
                        InfoRow(
                            R.drawable.ic_partial,
                            viewModel.partialText
                        )
                    }

                    val appliersComment = approvalRequest!!.additionalData.appliersComment

                    // Empty or whitespace-only comments hide the row and its spacer, so no empty
                    // gap is left.
                    if (appliersComment.isNotBlank()) {
                        Spacer(modifier = Modifier.height(20.dp))
                        CommentRow(
                            appliersComment
                        )
                    }
                }
            }
        )
    }

    @Composable
    private fun StatusRow() {
        val approvalRequest by viewModel.approvalRequest.collectAsState()

        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(modifier = Modifier.width(35.dp))

            // Shows the status as a chip, with the background from lightColorRes and the text from
            // darkColorRes. A null status gives an empty string, so only the padded colored chip
            // remains.
            Text(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .background(
                        color = colorResource(approvalRequest!!.lightColorRes),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                text = approvalRequest!!.status?.let { stringResource(it.title) }.orEmpty(),
                color = colorResource(approvalRequest!!.darkColorRes),
                fontSize = 17.sp
            )

            // The condition is also true for a null status, so the "- name" suffix appears for
            // every status except Pending, including when there is no status.
            if (approvalRequest!!.status != ApprovalStatus.Pending) {
                Spacer(modifier = Modifier.width(4.dp))

                Text(
                    text = "- ${approvalRequest!!.statusSetByFullName}",
                    color = Color.Black,
                    fontSize = 13.sp
                )
            }
        }
    }

    @Composable
    private fun InfoRow(iconRes: Int, periodText: String) {
        Row(
            verticalAlignment = Alignment.Top
        ) {
            Icon(
                painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.alpha(0.6f)
            )

            Spacer(modifier = Modifier.width(16.dp))

            Text(
                text = periodText,
                color = colorResource(R.color.black),
                fontSize = 15.sp
            )
        }
    }

    @Composable
    private fun CommentRow(comment: String) {
        Row(
            verticalAlignment = Alignment.Top
        ) {
            // The 2dp top padding moves the icon down against the top-aligned comment text.
            Icon(
                painterResource(R.drawable.ic_approval_comment),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = 2.dp)
                    .alpha(0.6f),
            )

            Spacer(modifier = Modifier.width(16.dp))

            Text(
                text = comment,
                color = colorResource(R.color.black),
                fontSize = 15.sp
            )
        }
    }

    @Preview
    @Composable
    private fun ScreenPreview() {
        MainView()
    }

    companion object {

        /**
         * The extra key under which createIntent stores the request.
         */
        const val ARG_APPROVAL = "extraApproval"

        /**
         * The request is stored with putExtra, so ApprovalRequest must be Parcelable or
         * Serializable. Launching through this builder ensures the extras that onCreate
         * dereferences with `!!` are present.
         */
        fun createIntent(context: Context, approvalRequest: ApprovalRequest): Intent {

            val intent = Intent(context, ApprovalRequestDetailsPersonalActivity::class.java)
            intent.putExtra(ARG_APPROVAL, approvalRequest)

            return intent
        }
    }

}
