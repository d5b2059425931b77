/*
 * Compose modifiers for the app's card look and for click handling without a ripple.
 */
package si.welvevio.allhours_pro.extensions

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import si.welvevio.allhours_pro.R

@Composable
fun Modifier.decorateCardBackground(borderColor: Color = colorResource(R.color.card_border)) = composed {
    val shape = RoundedCornerShape(4.dp)
    // Background and border share one 4dp rounded shape, so the border outlines exactly the filled
    // area; background is applied first and sits beneath the border.
    this.background(
            color = colorResource(R.color.card_background),
            shape = shape
    )
            .border(1.dp, borderColor, shape)
}

/**
 * Uses composed so that remember can run per call site.
 */
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier = composed {
    clickable(
        indication = null,
        interactionSource = remember { MutableInteractionSource() }
    ) {
        onClick()
    }
}
