/*
 * Compose rows for a settings list: a plain tappable row, a row that shows a current choice and
 * opens a radio dialog, and a row with a switch. Each row draws its icon and label through
 * SettingsItemBody, and adds its own click handling and padding around it. The selected option and
 * the checked state come from the caller and are not stored here, so the caller must pass updated
 * values after a callback fires. Only the radio row keeps local state, and that state only tracks
 * whether its dialog is open. The previews draw sample rows at 480dp width inside MelmetroTheme.
 */
package com.melmetro.compose.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Surface
import androidx.compose.ui.window.Dialog
import com.melmetro.compose.radiogroup.RadioGroupDialog
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melmetro.compose.common.SecondaryTextColor
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.MelmetroTheme

// region standard

@Composable
fun SettingsItem(
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    text: String = "",
    onClick: (() -> Unit)? = null,
) {
    // The row takes clicks even when onClick is null, and such a tap does nothing. Clicks are
    // added before padding, so the 16dp top and bottom bands respond to taps too.
    Row(
        modifier = modifier
            .clickable(
                onClick = { onClick?.invoke() }
            )
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // onClick is not passed down, so the body only draws the icon and label.
        SettingsItemBody(
            icon = icon,
            text = text,
        )
    }
}

// endregion standard

// region item body

@Composable
fun SettingsItemBody(
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    text: String = "",
){
    // The caller's modifier goes on this inner Row, which lets the switch row give the body a
    // weight.
    Row (
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ){
        // With no icon, the label starts at the row's left edge and no 8dp gap is added.
        if (icon != null) {
            // The label text doubles as the icon's content description.
            Icon(
                imageVector = icon,
                contentDescription = text,
                tint = AppColors.gray3,
                modifier = Modifier.padding(end = 8.dp)
            )
        }

        SecondaryTextColor {
            // The explicit 16.sp overrides the font size from the caption style, while the rest of
            // that style still applies.
            Text(
                text = text,
                fontSize = 16.sp,
                style = MaterialTheme.typography.caption,
            )
        }
    }
}

@Composable
@Preview(
    name = "Settings Item (480w)",
    widthDp = 480
)
fun SettingsItemPreview480() {
    MelmetroTheme {
        SettingsItem(
            icon = Icons.Filled.Receipt,
            text = "e-Receipts",
            onClick = null
        )
    }
}

// endregion item body

// region radio item

/**
 * A settings row that shows the selected option under its label; a tap opens a dialog listing the
 * options, and OK reports the chosen option through onOptionSelect.
 */
@Composable
fun SettingsRadioItem(
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    text: String = "",
    options: List<String> = emptyList(),
    selectedOption: String = "",
    onOptionSelect: ((String) -> Unit)? = null,
) {
    // Dialog visibility is remembered per composition, so it resets to closed if this row leaves
    // the composition.
    var showDialog by remember { mutableStateOf(false) }
    // This row pads 16dp on every side inside the clickable area, unlike SettingsItem, which pads
    // only top and bottom.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable { showDialog = true }
            .padding(16.dp)
    ) {
        SettingsItemBody(icon = icon, text = text)
        // selectedOption is shown exactly as given and is not checked against options.
        Text(text = selectedOption, style = MaterialTheme.typography.body2)
    }
    if (showDialog) {
        // Dismissing the dialog only closes it, and onOptionSelect is not called.
        Dialog(onDismissRequest = { showDialog = false }) {
            Surface {
                // The selection callback closes the dialog before reporting the choice, so the
                // dialog is hidden on the next recomposition even if the caller ignores the value.
                RadioGroupDialog(
                    title = text,
                    list = options,
                    onSelect = {
                        showDialog = false
                        onOptionSelect?.invoke(it)
                    },
                    onCancel = { showDialog = false }
                )
            }
        }
    }
}

@Composable
@Preview(
    name = "Settings Radio Item (480w)",
    widthDp = 480
)
fun SettingsRadioItemPreview480() {
    MelmetroTheme {
        SettingsRadioItem(
            icon = Icons.Filled.MusicNote,
            text = "Sounds",
            options = listOf(
                "Sound on",
                "Vibrate on",
                "Sound and vibration off",
            ),
            selectedOption = "Sound and vibration off",
            onOptionSelect = null
        )
    }
}

// endregion radio item

// region spinner item

@Composable
@Preview(
    name = "Settings Spinner Item (480w)",
    widthDp = 480
)
/**
 * This preview draws a plain SettingsItem with no onClick.
 */
fun SettingsSpinnerItemPreview480() {
    MelmetroTheme {
        SettingsItem(
            icon = Icons.Filled.Language,
            text = "Language",
        )
    }
}

// endregion spinner item

// region switch item

@Composable
fun SettingsSwitchItem(
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    text: String = "",
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)? = null,
) {
    // A tap reports the opposite of the current value. For example, checked = false sends true.
    // The switch only flips once the caller passes that value back.
    Row(
        modifier = modifier
            .clickable(
                onClick = { onCheckedChange?.invoke(!checked) }
            )
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // weight(1f) gives the body all the leftover width, which pushes the Switch to the row's
        // end.
        SettingsItemBody(
            modifier = Modifier.weight(1f),
            icon = icon,
            text = text,
        )
        // The whole row handles clicks, so the switch itself only displays the state
        Switch(
            checked = checked,
            onCheckedChange = null,
        )
    }
}
// endregion switch item
