/*
 * Draws one promo unit as a full-width, clickable surface that shows the unit's main image. The
 * image is loaded asynchronously from its URL and cropped to a fixed height.
 */
package com.melmetro.storelistscreens.promounits

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import app.storelisting.PromoUnit

@Composable
fun PromoUnitView(
    promoUnit: PromoUnit,
    modifier: Modifier = Modifier,
    height: Dp = 200.dp,
    onClick: (() -> Unit)? = null
) {
    // The surface is clickable even when onClick is null. In that case a tap does nothing.
    Surface(modifier = modifier.fillMaxWidth().clickable { onClick?.invoke() }) {
        Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The image sets the height (200 dp by default), and ContentScale.Crop fills the full
            // width while trimming any overflow.
            Image(
                painter = rememberAsyncImagePainter(promoUnit.mainImageUrl),
                contentDescription = "Promo Image",
                modifier = Modifier.fillMaxWidth().height(height),
                contentScale = ContentScale.Crop
            )
        }
    }
}
