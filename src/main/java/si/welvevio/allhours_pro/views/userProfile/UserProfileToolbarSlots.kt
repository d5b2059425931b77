/*
 * Defines reusable composable slots for the user profile toolbar: a black back-arrow icon and a
 * fixed-width spacer for the actions row.
 */
package si.welvevio.allhours_pro.views.userProfile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import si.welvevio.allhours_pro.R

/**
 * contentDescription is null, so accessibility services announce no label for this icon.
 */
internal val backIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.ArrowBack,
        contentDescription = null,
        tint = colorResource(id = R.color.black)
    )
}

/**
 * An empty 64.dp gap fills the actions row in place of any buttons.
 */
internal val actionsSpacer: @Composable RowScope.() -> Unit = {
    Spacer(modifier = Modifier.width(64.dp))
}
