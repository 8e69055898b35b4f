/*
 * Renders a debug screen for location visits: a pull-to-refresh list with the current visit and a
 * Save Visit button, followed by recent visits. FourSquareDebugView only reads FourSquareViewState
 * and passes refresh and save gestures to optional callbacks, so the caller owns all state
 * changes. Each visit goes through FourSquareVisit, which formats its fields into text lines
 * inside FourSquareCard, a Surface with a bordered, elevated default look.
 */
package com.melmetro.compose.foursquare

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melmetro.compose.common.MelmetroSolidButton
import com.melmetro.compose.theme.MelmetroTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import app.lookbook.model.FourSquareViewState
import com.melmetro.app.location.foursquare.MelmetroVisit

/**
 * Thin wrapper over Surface whose defaults add a 1dp primary-colored border and 4dp elevation;
 * passing null for border removes the outline.
 */
@Composable
internal fun FourSquareCard(
    modifier: Modifier = Modifier,
    shape: Shape = MaterialTheme.shapes.medium,
    backgroundColor: Color = MaterialTheme.colors.surface,
    contentColor: Color = MaterialTheme.colors.onSurface,
    border: BorderStroke? = BorderStroke(
        1.dp,
        MaterialTheme.colors.primary
    ),
    elevation: Dp = 4.dp,
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = modifier,
        shape = shape,
        color = backgroundColor,
        contentColor = contentColor,
        border = border,
        elevation = elevation,
        content = content
    )
}

/**
 * Supplies no callbacks, so in the preview pulling to refresh or tapping Save does nothing.
 */
@Preview(name = "FourSquareDebug Preview")
@Composable
private fun FourSquareDebugPreview() {
    MelmetroTheme {
        @Composable
        fun debugContent() {
            FourSquareDebugView(
                state = FourSquareViewState(),
            )
        }

        debugContent()
    }
}

/**
 * The opt-in is needed for the pull-refresh APIs used below.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FourSquareDebugView(
    modifier: Modifier = Modifier,
    state: FourSquareViewState,
    onRefresh: (() -> Unit)? = null,
    onSaveVisit: (() -> Unit)? = null,
) {
    // The lambda wraps the nullable onRefresh, so a null callback makes the pull a no-op. The view
    // never changes isRefreshing, so the caller must set it back to false or the indicator keeps
    // spinning.
    val pullRefreshState = rememberPullRefreshState(state.isRefreshing, { onRefresh?.invoke() })
    Surface(modifier = modifier) {
        // The Box lets the indicator overlay the list, and pullRefresh on the Box receives the
        // LazyColumn's nested scroll at the top edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(pullRefreshState)
        ) {
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
            ) {
                // The header, card and Save Visit button appear only while currentVisit is
                // non-null. With no current visit and an empty visits list, the list is empty but
                // pull-to-refresh still works.
                state.currentVisit?.let { currentVisit ->
                    item {
                        FourSquareHeader("Current Location")
                        FourSquareVisit(visit = currentVisit)
                        Spacer(modifier = Modifier.height(8.dp))
                    }

                    item {
                        MelmetroSolidButton(
                            modifier = Modifier,
                            text = "Save Visit",
                            icon = Icons.Default.Save
                        ) {
                            // No visit is passed to the callback, so the caller must already know
                            // which visit is current.
                            onSaveVisit?.invoke()
                        }

                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }

                if (state.visits.isNotEmpty()) {
                    item { FourSquareHeader("Recent Visits") }
                    // No key is given, so items are identified by position in the visits list.
                    items(state.visits) { visit ->
                        FourSquareVisit(visit = visit)
                        Spacer(modifier = Modifier.height(8.dp))
                    }
                }
            }

            // Declared after the LazyColumn so it draws on top of the list.
            PullRefreshIndicator(
                state.isRefreshing,
                pullRefreshState,
                Modifier.align(Alignment.TopCenter)
            )
        }
    }
}

/**
 * Emits a Text and an 8dp Spacer straight into the caller's scope rather than wrapping them in its
 * own layout.
 */
@Composable
internal fun FourSquareHeader(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.h6
    )
    Spacer(modifier = Modifier.height(8.dp))
}

@Composable
internal fun FourSquareVisit(
    modifier: Modifier = Modifier,
    visit: MelmetroVisit
) {
    // A new formatter is built on every recomposition. arrivalTimestamp is used as epoch
    // milliseconds. The output is the weekday name, month/day/two-digit year, then 12-hour time
    // with an AM/PM marker, using the default locale and time zone.
    val formattedDate = SimpleDateFormat("EEEE M/d/yy - h:mm a", Locale.getDefault())
        .format(Date(visit.arrivalTimestamp))
    FourSquareCard(
        modifier = modifier
            .fillMaxWidth(),
    ) {
        Box(modifier = Modifier.padding(16.dp)) {
            Column {
                Text(text = visit.venue.name)
                Spacer(modifier = Modifier.height(8.dp))
                Text(text = formattedDate)
                Spacer(modifier = Modifier.height(8.dp))
                Text(text = "Venue ID: ${visit.foursquareLocationId}")
                Spacer(modifier = Modifier.height(8.dp))
                // Kotlin's lowercase() is locale-independent, so the result does not change with
                // the device language.
                Text(text = "Confidence: ${visit.foursquareConfidence.lowercase()}")
                Spacer(modifier = Modifier.height(8.dp))
                // The latitude and longitude are printed through string templates with no
                // rounding, so every digit of each value shows.
                Text(text = "Coordinates (${visit.location.latitude}, ${visit.location.longitude})")
            }

        }
    }
}
