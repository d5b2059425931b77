/*
 * Shows a list of approval requests with an optional vacation-count header in a Compose UI hosted
 * by a Fragment, with all data coming from the view model's observable state. The fragment asks
 * the view model to load requests and vacation info on each resume and on retry, and the
 * composables recompose as that state changes. MainView picks the header, the list or a
 * loading/error/empty view from that state. Tapping a row opens a details activity for that
 * request, and the add button opens the new-request activity. Swipe-to-refresh goes through the
 * view model's refresh.
 */
package si.welvevio.allhours_pro.views.approvalRequestsPersonal.list

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.models.api.ApprovalRequest
import si.welvevio.allhours_pro.models.api.CalculationResult
import si.welvevio.allhours_pro.views.approvalRequestsPersonal.details.ApprovalRequestDetailsPersonalActivity
import si.welvevio.allhours_pro.views.common.UIStateView
import si.welvevio.allhours_pro.views.newApprovalRequest.NewAbsenceRequestActivity

class ApprovalRequestListPersonalFragment : Fragment() {

    /**
     * Scoped to this fragment by viewModels(), so loaded state survives configuration changes and
     * is shared by every composable below.
     */
    private val viewModel: ApprovalRequestListPersonalViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Ties the composition to the fragment's view lifecycle, not the fragment's, so it is
            // disposed when the view is destroyed even if the fragment instance is kept.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MainView()
            }
        }
    }

    /**
     * Runs on every resume, including return from the details or new-request activity, so changes
     * made there show up in the list and header.
     */
    override fun onResume() {
        super.onResume()
        viewModel.loadAbsenceRequests()
        viewModel.loadVacationCountInfo()
    }

    private fun openAbsenceDetails(approvalRequest: ApprovalRequest) {
        // The whole request object is handed to the details activity's intent factory.
        startActivity(ApprovalRequestDetailsPersonalActivity.createIntent(requireContext(), approvalRequest))
    }

    private fun openAddAbsenceRequestActivity() {
        startActivity(Intent(requireContext(), NewAbsenceRequestActivity::class.java))
    }

    @Composable
    private fun MainView() {
        // Each collected value triggers recomposition of MainView when the view model emits a new
        // one.
        val requests by viewModel.requests.collectAsState()
        val calculationResult by viewModel.calculationResult.collectAsState()
        val density = LocalDensity.current

        // The header is shown only once a calculation result exists; the add button is always
        // present.
        Scaffold(
            topBar = {
                AnimatedVisibility(
                    visible = calculationResult != null,
                    enter = slideInVertically(
                        initialOffsetY = {
                            // Slide in from 40 dp from the top.
                            with(density) { -40.dp.roundToPx() }
                        }
                    )
                ) {
                    VacationCountHeader(calculationResult!!)
                }
            },
            floatingActionButton = { AddAbsenceFab() },
            content = {
                when (requests.isNotEmpty()) {
                    true -> RequestsList(onClick = { request -> this.openAbsenceDetails(request) })
                    false -> MissingDataView()
                }
            }

        )
    }

    @Composable
    private fun VacationCountHeader(result: CalculationResult) {
        // Uses the toolbar background colour so the header continues the toolbar above it.
        Box(
            modifier = Modifier
                .background(colorResource(id = R.color.toolbar))
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .padding(start = 16.dp, bottom = 8.dp)
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = result.formattedValueText,
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 24.sp,
                )
                Text(
                    text = result.description,
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 13.sp
                )
            }
        }
    }

    @Composable
    private fun AbsenceRow(request: ApprovalRequest, onClick: () -> Unit) {
        // Padding comes before clickable, so the 16 dp side and 8 dp vertical margins are outside
        // the touch target and only the inner area reacts to taps.
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .fillMaxWidth()
                .clickable(onClick = onClick),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = request.prettyTitle,
                    color = colorResource(id = R.color.black),
                    fontSize = 17.sp
                )
                Text(
                    text = request.periodText,
                    color = colorResource(id = R.color.text_light),
                    fontSize = 15.sp
                )
            }

            // A null status gives empty text, but the rounded badge background and its 4 by 2 dp
            // padding are still drawn in the request's light colour.
            Text(
                text = request.status?.let { stringResource(it.title) }.orEmpty(),
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .background(
                        color = colorResource(id = request.lightColorRes),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                color = colorResource(id = request.darkColorRes),
                fontSize = 13.sp
            )
        }
    }

    @Composable
    private fun AddAbsenceFab() {
        FloatingActionButton(
            onClick = { openAddAbsenceRequestActivity() },
            backgroundColor = colorResource(id = R.color.blue)
        ) {
            // The icon has an empty content description.
            Icon(Icons.Filled.Add, "", tint = colorResource(id = R.color.white))
        }
    }

    @Composable
    private fun RequestsList(onClick: (request: ApprovalRequest) -> Unit) {
        // Collects the request flow itself rather than taking the list from MainView; both
        // collectors observe the same view model state.
        val requests by viewModel.requests.collectAsState()
        val isRefreshing by viewModel.isRefreshing.collectAsState()
        // The indicator follows isRefreshing on each recomposition, and pulling down calls refresh
        // rather than the load methods used on resume.
        SwipeRefresh(state = rememberSwipeRefreshState(isRefreshing = isRefreshing), onRefresh = { viewModel.refresh() }) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // A divider follows every row, including the last one.
                items(requests) { request ->
                    AbsenceRow(request = request, onClick = { onClick(request) })
                    Divider()
                }
            }
        }
    }

    @Composable
    private fun MissingDataView() {
        val isLoading by viewModel.isLoading.collectAsState()
        val dataError by viewModel.requestsError.collectAsState()

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp),
            contentAlignment = Alignment.Center
        ) {
            // The factory builds the UIStateView once, while update runs on each recomposition
            // with the latest isLoading and dataError values.
            AndroidView(
                factory = { context ->
                    UIStateView(context).apply {
                        // Retry repeats the same two loads that onResume performs.
                        setOnRetry {
                            viewModel.loadAbsenceRequests()
                            viewModel.loadVacationCountInfo()
                        }
                    }
                },
                update = { it ->
                    when {
                        // Checks run in order, so loading beats error and error beats empty: with
                        // isLoading true and an error present, the loading state is shown.
                        isLoading -> it.showLoadingState()
                        dataError != null -> it.showErrorState(dataError)
                        else -> it.showEmptyState(
                            title = getString(R.string.absence_list_empty_title),
                            subtitle = getString(R.string.absence_list_empty_description),
                            imageResId = R.drawable.ic_empty_state
                        )
                    }
                }
            )
        }
    }

    @Composable
    @Preview
    private fun ScreenPreview() {
        // The preview renders the full screen, which reads this fragment's viewModel.
        MainView()
    }

}
