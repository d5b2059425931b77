/*
 * Holds composable lambdas that draw the back arrow and the delete icon for the personal approval
 * request details screen. Both are tinted with the black colour resource and have no content
 * description, so screen readers announce nothing for them.
 */
package si.welvevio.allhours_pro.views.approvalRequestsPersonal.details

import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import si.welvevio.allhours_pro.R

/**
 * Shared icon lambdas for the approval request details screen.
 */
internal object ApprovalRequestDetailsPersonalIcons {
    /**
     * JvmField exposes the lambda as a plain static field on the object instead of through a
     * getter.
     */
    @JvmField
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.Filled.ArrowBack,
            contentDescription = null,
            tint = colorResource(R.color.black)
        )
    }
    /**
     * Draws a drawable resource rather than a material vector and fixes the icon's width at 64 dp.
     */
    @JvmField
    internal val deleteIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_delete),
            contentDescription = null,
            modifier = Modifier.width(64.dp),
            tint = colorResource(R.color.black)
        )
    }
}
