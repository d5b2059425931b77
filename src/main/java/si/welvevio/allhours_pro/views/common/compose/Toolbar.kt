/*
 * Builds a flat top app bar whose title is centred across the bar and tinted with the toolbar
 * colour resource.
 */
package si.welvevio.allhours_pro.views.common.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.noRippleClickable

/**
 * Both handlers default to null, and a null handler turns a tap into a no-op through the safe
 * call.
 */
@Composable
fun Toolbar(
    title: String,
    onNavigationClick: (() -> Unit)? = null,
    onTitleClick: (() -> Unit)? = null
) {
    // The title text fills the full width, so centring uses the whole bar and any tap across it
    // reaches the title handler, with no ripple.
    TopAppBar(
        title = {
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .noRippleClickable { onTitleClick?.invoke() },
                textAlign = TextAlign.Center
            )
        },
        navigationIcon = {
            IconButton(onClick = { onNavigationClick?.invoke() }, content = {})
        },
        actions = {},
        backgroundColor = colorResource(id = R.color.toolbar),
        elevation = 0.dp
    )
}
