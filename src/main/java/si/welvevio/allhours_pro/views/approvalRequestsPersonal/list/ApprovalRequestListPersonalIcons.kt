/*
 * Supplies a ready-made composable lambda that draws the filled Add icon, tinted white and without
 * a content description, for slots that take a composable icon.
 */
package si.welvevio.allhours_pro.views.approvalRequestsPersonal.list

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ApprovalRequestListPersonalIcons {
    internal val addIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = null,
            tint = Color.White
        )
    }
}
