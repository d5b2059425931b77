/*
 * Draws a circular avatar with the uppercased initials of a name, sizing the text from the box
 * height. The light blue circle is applied before the caller's modifier. BoxWithConstraints
 * supplies the maxHeight used for the font size.
 */
package si.welvevio.allhours_pro.views.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.foundation.shape.CircleShape
import si.welvevio.allhours_pro.R
import si.welvevio.allhours_pro.helpers.TextFormatter

@Composable
fun AvatarView(
    userFullName: String,
    modifier: Modifier = Modifier,
    profileImageUrl: String? = null
) {
    // TextFormatter picks the initials; uppercasing happens here, so "john doe" still shows
    // capitals.
    val avatarInitials = TextFormatter.getAvatarInitials(userFullName).uppercase()
    BoxWithConstraints(
        modifier = Modifier
            .background(
                color = colorResource(id = R.color.blue_light),
                shape = CircleShape
            )
            .then(modifier),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = avatarInitials,
            color = colorResource(id = R.color.grayish_blue),
            fontSize = with(LocalDensity.current) { maxHeight.toSp() } / 2.6
        )
    }
}

@Preview(showBackground = true)
@Composable
fun AvatarViewPreview() {
    AvatarView(
        userFullName = "John Doe",
    )
}
