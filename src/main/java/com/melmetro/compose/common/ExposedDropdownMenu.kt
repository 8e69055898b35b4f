/*
 * Renders a read-only text field that opens a dropdown list of strings and reports the picked item
 * to an optional callback. The open or closed flag is remembered state inside the composable, and
 * the trailing icon, the click overlay and the menu's dismiss and item clicks all set it. The
 * shown text is not stored here, so the caller must pass a new `selected` after the callback for
 * the field to change.
 */
package com.melmetro.compose.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import com.melmetro.compose.theme.MelmetroTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp

@Composable
fun ExposedDropdownMenu(
    modifier: Modifier = Modifier,
    label: String,
    items: List<String> = emptyList(),
    selected: String = "",
    onValueChange: ((String) -> Unit)? = null,
) {
    // Remembered so the flag survives recomposition; it starts closed again whenever the
    // composable re-enters composition.
    var isExpanded by remember { mutableStateOf(false) }
    // The arrow points up while the menu is open and down while it is closed.
    val icon = when (isExpanded) {
        true -> Icons.Default.ArrowDropUp
        false -> Icons.Default.ArrowDropDown
    }

    Column(
        modifier = modifier
    ) {
        Box {
            // With enabled false the field takes no focus or typing, so opening the menu relies on
            // the icon and the overlay below.
            OutlinedTextField(
                value = selected,
                onValueChange = {
                    // Always a no-op: the value is only chosen through the dropdown items.
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = false,
                readOnly = true,
                label = { Text(text = label) },
                trailingIcon = {
                    Icon(
                        imageVector = icon,
                        contentDescription = "Expand $label",
                        modifier = Modifier.clickable {
                            isExpanded = !isExpanded
                        }
                    )
                }
            )
            // While collapsed, an overlay covering the field toggles the menu on click.
            if (!isExpanded) {
                // matchParentSize gives the overlay the Box's size, which the field sets, without
                // changing how the Box is measured.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clickable {
                            // This block only exists while collapsed, so this toggle always opens
                            // the menu.
                            isExpanded = !isExpanded
                        }
                        // the words the field under it shows: its label
                        .semantics { contentDescription = label }
                )
            }
        }

        // The dismiss request fires on taps outside the menu and only ever closes it.
        DropdownMenu(
            expanded = isExpanded,
            onDismissRequest = {
                isExpanded = false
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            for (item in items) {
                // With a null callback, a click only closes the menu; with an empty list the menu
                // opens with no rows.
                DropdownMenuItem(
                    onClick = {
                        onValueChange?.let { it(item) }
                        isExpanded = false
                    }
                ) {
                    Text(text = item)
                }
            }
        }
    }
}

@Preview(name = "ExposedDropdownMenu (480w)", widthDp = 480)
@Composable
fun ExposedDropdownMenuPreview480() {
    MelmetroTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    color = MaterialTheme.colors.primary,
                ),
        ) {
            // The callback is null, so picking an item here only closes the menu and the field
            // keeps showing "First Item".
            ExposedDropdownMenu(
                modifier = Modifier,
                label = "Test Menu",
                items = listOf("First Item", "Second Item"),
                selected = "First Item",
                onValueChange = null
            )
        }
    }
}
