/*
 * Shows request definitions in three sections, read from the view model's state flows, with a
 * search bar that passes queries back to the view model. Each row toggles a favorite by id through
 * the star and passes its definition to the navigation callback when tapped. While definitions is
 * null, a state view shows loading or error from the view model and can retry the load. The header
 * and cell composables lay out the sections and rows, and each one ends with a divider.
 */
package si.welvevio.views.addRequest.definitionSelection.allDefinitions

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import si.welvevio.R
import si.welvevio.models.api.BaseDefinition
import si.welvevio.views.addRequest.definitionSelection.RequestDefinitionSelectionViewModel
import si.welvevio.views.common.compose.SearchBar
import si.welvevio.views.common.compose.WelvevioDivider
import si.welvevio.views.common.compose.UIStateView
import si.welvevio.views.common.compose.VerticalSpacer

@Composable
fun AddRequestAllDefinitionsScreen(
    viewModel : RequestDefinitionSelectionViewModel,
    onNavigateToRequestForm : (definition: BaseDefinition) -> Unit
) {
	// Each collected flow recomposes the screen when it emits, so a change in favoriteIds alone
	// redraws the stars without new definitions.
	val definitions by viewModel.definitions.collectAsState()
    val favoriteIds by viewModel.favoriteIds.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // The value is split by position into three lists, and that order decides which list goes
        // under which header; a null value falls through to the run branch below.
        definitions?.let { (clocks, absences, adjustments) ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                // The search bar sits inside the scrolling column, so it scrolls away with the
                // rows; the rows change only when the view model emits new definitions after
                // setQuery.
                SearchBar(colorResource(id = R.color.toolbar)) { query ->
					viewModel.setQuery(query)
                }

                // A section and its header are left out entirely when its list is empty, so no
                // header appears without rows.
                if (clocks.isNotEmpty()) {
                    AllEventsSectionHeader(title = stringResource(id = R.string.history_clocking_events))
                    // This is a plain Column with verticalScroll, not a lazy list, so every row in
                    // all three sections is composed at once.
                    clocks.forEach { clock ->
                        AllEventsDefinitionCell(
                            title = clock.name,
                            isFavorited = clock.id in favoriteIds,
                            onFavoriteToggle = { viewModel.toggleFavoriteAction(clock.id) },
                            onTap = { onNavigateToRequestForm(clock) }
                        )
                    }
                }

                if (absences.isNotEmpty()) {
                    AllEventsSectionHeader(title = stringResource(id = R.string.history_absences))
                    absences.forEach { absence ->
                        AllEventsDefinitionCell(
                            title = absence.name,
                            isFavorited = absence.id in favoriteIds,
                            onFavoriteToggle = { viewModel.toggleFavoriteAction(absence.id) },
                            onTap = { onNavigateToRequestForm(absence) }
                        )
                    }
                }

                if (adjustments.isNotEmpty()) {
                    AllEventsSectionHeader(title = stringResource(id = R.string.history_adjustments))
                    adjustments.forEach { adjustment ->
                        AllEventsDefinitionCell(
                            title = adjustment.name,
                            isFavorited = adjustment.id in favoriteIds,
                            onFavoriteToggle = { viewModel.toggleFavoriteAction(adjustment.id) },
                            onTap = { onNavigateToRequestForm(adjustment) }
                        )
                    }
                }

                // When all three lists are empty, for example when a query matches nothing, the
                // empty-title text replaces the sections, pushed 160dp below the search bar.
                if (clocks.isEmpty() && absences.isEmpty() && adjustments.isEmpty()) {
                    VerticalSpacer(160.dp)
                    UIStateView(
                        isLoading = false,
                        error = null,
                        text = stringResource(R.string.add_request_definitions_empty_title)
                    )
                }
            }
        } ?: run {
            // Here isLoading and error come straight from the view model, and onRequestData calls
            // loadRequestDefinitions again to retry.
            UIStateView(
                isLoading = isLoading,
                error = error,
                onRequestData = { viewModel.loadRequestDefinitions() })
        }
    }
}

/**
 * Section titles are uppercased and centred vertically in a 56dp band, with a divider underneath.
 */
@Composable
fun AllEventsSectionHeader(title: String) {
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                title.uppercase(),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                color = colorResource(id = R.color.text_light)
            )
        }
        WelvevioDivider()
    }
}

/**
 * Only the title, star state and callbacks come from the caller; colours and sizes are fixed here.
 */
@Composable
fun AllEventsDefinitionCell(
    title: String,
    isFavorited: Boolean,
    onFavoriteToggle: () -> Unit,
    onTap: () -> Unit
) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .background(colorResource(id = R.color.list_background))
                .clickable { onTap() }
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives the title all width the star does not take, keeping the star at the
            // row's end.
            Text(
                title,
                fontSize = 15.sp,
                color = colorResource(id = R.color.text_dark),
                modifier = Modifier.weight(1f)
            )
            // The IconButton handles its own clicks, so tapping the star toggles the favorite
            // instead of firing the row's onTap.
            IconButton(onClick = onFavoriteToggle) {
                Icon(
                    painter = painterResource(
                        id = if (isFavorited) R.drawable.star_filled else R.drawable.star_empty
                    ),
                    contentDescription = null,
                    tint = colorResource(id = R.color.text_light),
                    modifier = Modifier.size(22.dp)
                )
            }
        }
        WelvevioDivider()
    }
}
