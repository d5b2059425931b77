/*
 * Shows a design-time preview that stacks one sample of each SettingButton variant in a top- and
 * start-aligned column. Every callback is an empty lambda, so taps in the preview change nothing.
 */
package si.welvevio.allhours_pro.views.common.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.tooling.preview.Preview

@Composable
@Preview
fun Preview() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SettingButton.Action("Action button", {})

        SettingButton.Switch("Toggle button", true, {})

        SettingButton.Value("Value button", "Value", {})

        // The rows labelled disabled differ from the row above only by the extra trailing false
        // argument.
        SettingButton.Value("Disabled value button", "Value", {}, false)

        // The checked and unchecked samples pass true and false in the same position.
        SettingButton.CheckBox("CheckBox button checked", true, {})

        SettingButton.CheckBox("CheckBox button unchecked", false, {})

        SettingButton.CheckBox("CheckBox button disabled", false, {}, false)

    }
}
