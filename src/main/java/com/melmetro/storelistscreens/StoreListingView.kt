/*
 * Renders one store listing as a full-width clickable card: a store logo on the left, then a
 * column holding the chain name beside a caller-supplied trailing slot, and below it a
 * horizontally scrollable row of caller-supplied kick type views. The caller provides the content
 * of both slots and the click handler, and a preview shows the card at 380dp wide with four sample
 * badges.
 */
package com.melmetro.storelistscreens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melmetro.compose.common.StoreLogo
import com.melmetro.compose.modifiers.melmetroTestTag
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.subsectionOrBannerTitle

/**
 * The clickable Surface overload needs ExperimentalMaterialApi, and testTagsAsResourceId needs
 * ExperimentalComposeUiApi.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalComposeUiApi::class)
@Composable
fun StoreListingView(
    modifier: Modifier = Modifier,
    logoUrl: String? = null,
    chainName: String,
    upperRightCornerText: @Composable () -> Unit,
    kickTypeViews: @Composable () -> Unit,
    onClick: (() -> Unit)? = null
) {
    // The Surface is always clickable; when onClick is null the wrapper lambda does nothing on
    // tap. Keying remember on onClick rebuilds the wrapper only when a different handler is passed
    // in.
    Surface(
        onClick = remember(onClick) { { onClick?.invoke() } },
        modifier = modifier
            .fillMaxWidth()
            .semantics {
                // Sets a boolean semantics flag on the whole listing surface
                testTagsAsResourceId = true
            }
    ) {
        // Starts scrolled to offset 0 and keeps its position across recompositions; only the kick
        // type row below reads it.
        val scrollState = rememberScrollState(0)
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The logo has no end padding, so the 12dp start padding of the column beside it
                // sets the gap between the logo and the text.
                StoreLogo(
                    imageUrl = logoUrl,
                    modifier = Modifier.padding(start = 16.dp, top = 16.dp, bottom = 16.dp)
                )
                Column(
                    modifier = Modifier.padding(start = 12.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) makes the name take whatever width is left after the trailing
                        // slot is measured, so that slot keeps its full size. A long name is cut
                        // to one line ending in an ellipsis.
                        Text(
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = 4.dp)
                                .melmetroTestTag("chain_name"),
                            text = chainName,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.subsectionOrBannerTitle()
                        )
                        upperRightCornerText()
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // horizontalScroll comes before padding, so the 4dp inset sits inside the
                    // scrolling content and moves with it. Badges wider than the card can then be
                    // scrolled into view instead of being clipped.
                    Row(
                        modifier = Modifier
                            .horizontalScroll(scrollState)
                            .padding(start = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        kickTypeViews()
                    }
                }
            }
        }
    }
}

/**
 * No logoUrl or onClick is passed, so the preview shows StoreLogo with a null URL and a card whose
 * taps do nothing.
 */
@Preview(name = "Generic (Online or Physical) Store Listing (380w)", widthDp = 380)
@Composable
private fun StoreListingPreview380() {
    MelmetroTheme {
        StoreListingView(
            chainName = "Sample Store",
            upperRightCornerText = { Text("Online", fontSize = 14.sp) },
            kickTypeViews = {
                PurchaseKickTypeView("2.1K")
                WalkinKickTypeView("30k")
                ScanKickTypeView("2.1M")
                ReceiptKickTypeView("99")
            }
        )
    }
}
