/*
 * Renders a titled list of strings as radio options with an optional free-text field, and wraps it
 * in a dialog body with OK and Cancel buttons. radioGroup keeps the current choice in composition
 * state and returns it, and RadioGroupDialog hands that returned value to onSelect when OK is
 * pressed. A radio click and typed text both overwrite the same selection, so the last action
 * wins.
 */
package com.melmetro.compose.radiogroup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Button
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R

@Composable
fun RadioGroupDialog(
    title: String = stringResource(id = R.string.title),
    list: List<String> = emptyList(),
    onSelect: ((String) -> Unit)? = null,
    onCancel: (() -> Unit)? = null
) {
    Column {
        // Manual entry is always on here. With an empty list this yields "" and draws neither the
        // title nor any options, so OK then reports an empty string.
        val selected = radioGroup(true, list, title)
        Row(modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.End
        ) {
            // Both callbacks are optional, and a null onSelect or onCancel makes its button do
            // nothing.
            Button(onClick = { onSelect?.invoke(selected) }) {
                Text(text = stringResource(id = android.R.string.ok))
            }
            Button(onClick = { onCancel?.invoke() }) {
                Text(text = stringResource(id = android.R.string.cancel))
            }
        }
    }
}

@Preview
@Composable
fun RadioGroupDialogPreview() {
    RadioGroupDialog(
        "Which url you want to switch to?",
        listOf("www.youtube.com", "www.facebook.com", "www.amazon.com")
    )
}

/**
 * Shows [list] as radio options, optionally followed by a free-text field whose
 * input becomes the selection. Returns the currently selected value, or "" for an empty list.
 */
@Composable
fun radioGroup(
    showManualEntry: Boolean = false,
    list: List<String> = emptyList(),
    title: String = "",
    hint: String = stringResource(id = R.string.manual_entry_hint)
): String {
    if (list.isEmpty()) {
        return ""
    }
    // Defaults to the first option; the empty-list return above guarantees list[0] exists.
    // remember keeps the choice across recompositions and resets it to the first option when a
    // different list is passed.
    var selected by remember(list) { mutableStateOf(list[0]) }

    Column(modifier = Modifier.padding(10.dp), horizontalAlignment = Alignment.Start) {
        Text(
            text = title,
            modifier = Modifier.padding(5.dp),
            fontStyle = FontStyle.Normal,
            fontWeight = FontWeight.ExtraBold
        )
        // Selection is compared by value, so duplicate strings in the list show as selected
        // together.
        list.forEach { item ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(
                    selected = item == selected,
                    onClick = { selected = item }
                )
                // The label selects the same item as its radio button, and the surrounding spaces
                // widen its clickable area.
                ClickableText(
                    text = buildAnnotatedString {
                        withStyle(SpanStyle(fontWeight = FontWeight.Normal)) {
                            append("  $item  ")
                        }
                    },
                    onClick = {
                        selected = item
                    }
                )
            }
        }
        if (showManualEntry) {
            // This state is not keyed on list, so typed text survives a list change even though
            // selected resets to the first option.
            var text by remember { mutableStateOf("") }
            // Each keystroke replaces the selection with the whole field text, so clearing the
            // field selects "". A later radio click selects its option but leaves the old text
            // visible in the field.
            TextField(
                value = text,
                onValueChange = { text = it
                    selected = it },
                label = { Text(text = hint) }
            )
        }
    }
    // This is the value read in the current composition; a click shows up in the value returned by
    // the next one.
    return selected
}
