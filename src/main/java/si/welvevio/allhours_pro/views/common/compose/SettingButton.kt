/*
 * Settings rows for Jetpack Compose, each drawn as a full-width 44dp card with the same padding
 * and a left-hand title pushed away from trailing content by a weighted spacer. Action shows a
 * gear icon and a chevron and reports taps. Switch puts a Material switch at the end. Value shows
 * a title and value pair, and CheckBox shows a circle icon for its state; both can be disabled. No
 * state is kept here: callers own every value and must pass the new one back in for a row to
 * change.
 */
package si.welvevio.allhours_pro.views.common.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.extensions.decorateCardBackground

/**
 * Stateless namespace, so callers write SettingButton.Action, SettingButton.Switch and so on, and
 * the names do not clash with Material's Switch.
 */
object SettingButton {
    @Composable
    fun Action(name: String, onClick: () -> Unit) {
        // clickable sits before padding in the chain, so the whole 44dp card takes taps, including
        // the padded edges, not just the text.
        Box(
            Modifier
                .fillMaxWidth()
                .height(44.dp)
                .clickable { onClick() }
                .decorateCardBackground()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Image(
                    painterResource(id = R.drawable.ic_setting), null,
                    colorFilter = ColorFilter.tint(colorResource(id = R.color.black)),
                    modifier = Modifier.size(20.dp)
                )
                Text(
                    name,
                    modifier = Modifier.padding(start = 12.dp),
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 16.sp
                )
                // The weighted spacer takes all leftover width, so the chevron stays at the end
                // however long the name is.
                Spacer(Modifier.weight(1f))
                Image(
                    painterResource(id = R.drawable.ic_right), null,
                    colorFilter = ColorFilter.tint(colorResource(id = R.color.gray170)),
                    modifier = Modifier.size(24.dp)
                )
            }
        }
    }

    @Composable
    fun Switch(name: String, isOn: Boolean, toggle: (Boolean) -> Unit) {
        // The box has no clickable modifier, so only the switch itself reacts to touch; tapping
        // the label does nothing.
        Box(
            Modifier
                .fillMaxWidth()
                .height(44.dp)
                .decorateCardBackground()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    name,
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 16.sp
                )
                Spacer(Modifier.weight(1f))

                val colors = SwitchDefaults.colors(
                    checkedThumbColor = colorResource(id = R.color.blue_dark),
                    checkedTrackColor = colorResource(id = R.color.blue)
                )
                // The named arguments match the imported Material Switch, not this object's
                // Switch. toggle gets the requested state, and the thumb moves only once the
                // caller passes that state back as isOn.
                Switch(checked = isOn, onCheckedChange = toggle, colors = colors)
            }
        }
    }

    @Composable
    fun Value(title: String, value: String, onClick: () -> Unit, isEnabled: Boolean = true) {
        // When isEnabled is false, taps are ignored and the content is drawn at 40% opacity. alpha
        // comes last in the chain, so modifiers earlier in it are outside its layer.
        Box(
            Modifier
                .fillMaxWidth()
                .height(44.dp)
                .clickable(enabled = isEnabled) { onClick() }
                .decorateCardBackground()
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .alpha(if (isEnabled) 1.0f else 0.4f),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    title,
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 16.sp
                )
                // The spacer right-aligns the value text against the title.
                Spacer(Modifier.weight(1f))
                Text(
                    value,
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 16.sp
                )
            }
        }
    }

    @Composable
    fun CheckBox(title: String, value: Boolean, onClick: (Boolean) -> Unit, isEnabled: Boolean = true) {
        // Each tap sends the inverse of the current value, for example value true gives
        // onClick(false). The card border uses blue_dark only when the row is both checked and
        // enabled; a disabled checked row uses card_border.
        Box(
            Modifier
                .fillMaxWidth()
                .height(44.dp)
                .clickable(enabled = isEnabled) { onClick(!value) }
                .decorateCardBackground(colorResource(id = if (value && isEnabled) R.color.blue_dark else R.color.card_border))
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .alpha(if (isEnabled) 1.0f else 0.4f),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                Modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    title,
                    color = colorResource(id = R.color.text_dark),
                    fontSize = 16.sp
                )
                Spacer(Modifier.weight(1f))
                // Checked rows show the checkmark drawable; unchecked rows fall through to a
                // rasterised outline circle of the same 16dp size.
                if (value) {
                    Image(
                        painterResource(id = R.drawable.ic_checkmark_circled),
                        null,
                        modifier = Modifier.size(16.dp, 16.dp)
                    )
                } else {
                    val context = LocalContext.current

                    val density = LocalDensity.current
                    // The icon's size is turned into whole pixels for the bitmap; at density 2.0,
                    // 16dp becomes 32 by 32 px.
                    val (width, height) = with(density) { 16.dp.roundToPx() to 16.dp.roundToPx() }

                    // The outline drawable is rasterised once at the icon's pixel size
                    val drawable = remember {
                        // remember has no keys, so the bitmap is built once while this branch
                        // stays in composition. When value becomes true the branch leaves
                        // composition, and a fresh bitmap is made when it returns. The !! throws
                        // if the drawable cannot be resolved.
                        ContextCompat.getDrawable(context, R.drawable.drawable_circle_outline)!!
                            .toBitmap(width, height)
                            .asImageBitmap()
                    }

                    // Draws the cached bitmap at the same 16dp size it was rasterised for, so it
                    // is shown at its native pixel size.
                    Image(
                        drawable,
                        null,
                        modifier = Modifier.size(16.dp, 16.dp),
                    )
                }

            }
        }
    }
}
