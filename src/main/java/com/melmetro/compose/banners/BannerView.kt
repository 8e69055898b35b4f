/*
 * Draws a tappable banner card: a rounded, fixed-height Card holding a Row with a title and
 * subtitle on the left and an image on the right, with a close control laid over the top-end
 * corner. The caller supplies the text, colour, drawable and two nullable callbacks, and the
 * function keeps no state of its own between recompositions.
 */
package com.melmetro.compose.banners

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import com.melmetro.compose.common.closeButton
import com.melmetro.compose.theme.extraInfo
import com.melmetro.compose.theme.subsectionOrBannerTitle

/**
 * The opt-in is needed because the Card overload that takes onClick is marked experimental in
 * Material.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun BannerView(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String,
    backgroundColor: Color,
    @DrawableRes imageRes: Int,
    onClose: (() -> Unit)? = null,
    onClick: (() -> Unit)?
) {
    // When onClick is null the card still responds to taps, but the tap does nothing.
    return Card(
        onClick = { onClick?.invoke() },
        modifier = modifier
            .height(80.dp),
        shape = RoundedCornerShape(20.dp),
        backgroundColor = backgroundColor,
        elevation = 4.dp
    ) {
        // Box stacks its children, so the close button, declared after the Row, is drawn on top of
        // it.
        Box(
            modifier = Modifier
        ) {
            Row(
                modifier = Modifier.background(backgroundColor).fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Spacer(Modifier.width(16.dp))
                // The fixed 180dp width keeps a long title from pushing the image aside; the title
                // ellipsizes on one line instead.
                Column(
                    modifier = Modifier.fillMaxHeight().width(180.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = title,
                        color = Color.White,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.subsectionOrBannerTitle()
                    )
                    // No overflow is set here, so subtitle text past two lines is clipped without
                    // an ellipsis.
                    Text(
                        text = subtitle,
                        color = Color.White,
                        maxLines = 2,
                        style = MaterialTheme.typography.extraInfo()
                    )
                }
                // The weighted spacer takes whatever width is left after the fixed-width parts,
                // which pushes the image column against the right edge.
                Spacer(Modifier.fillMaxHeight().weight(1f))
                Column(
                    modifier = Modifier.fillMaxHeight().padding(end = 36.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Centred in the 80dp card, the 76dp image leaves about 2dp above and below; a
                    // null contentDescription marks it as decorative for accessibility.
                    Image(
                        painter = painterResource(imageRes),
                        contentDescription = null,
                        modifier = Modifier.height(76.dp)
                    )
                }

            }

            // The close control is placed whether or not onClose is given; a null onClose makes
            // its tap a no-op.
            closeButton(
                modifier = Modifier.align(Alignment.TopEnd),
                onClick = { onClose?.invoke() }
            )
        }
    }
}
