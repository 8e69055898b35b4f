/*
 * Builds a scrollable white sheet for filter options. FilterSheet puts a header with the stores
 * filter string and a gray divider above the caller's content, and the whole column scrolls
 * together. FilterSheetHeader and FilterSheetDivider are public, so callers can reuse the same
 * header and divider styling inside their content.
 */
package com.melmetro.compose.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R
import com.melmetro.compose.theme.gray2
import com.melmetro.compose.theme.sectionTitle
import com.melmetro.compose.theme.white

@Composable
fun FilterSheet(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The scroll state is remembered so the scroll position survives recomposition. The header and
    // divider sit inside the scrolled column, so they scroll away with the content and do not stay
    // pinned.
    val scrollState = rememberScrollState()
    Surface(modifier = modifier) {
        Column(modifier = Modifier
            .background(MaterialTheme.colors.white)
            .verticalScroll(scrollState)) {
            FilterSheetHeader(text = stringResource(R.string.stores_filter))
            FilterSheetDivider()
            content()
        }
    }
}

@Composable
fun FilterSheetHeader(modifier: Modifier = Modifier, text: String) = Text(modifier = modifier.padding(16.dp), text = text, style = MaterialTheme.typography.sectionTitle())

@Composable
fun FilterSheetDivider(modifier: Modifier = Modifier) = Divider(modifier = modifier, color = MaterialTheme.colors.gray2, thickness = 1.dp)
