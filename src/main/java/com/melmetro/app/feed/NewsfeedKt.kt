/*
 * Draws one short news card as a full-width tappable row, with its image on the left and its
 * description text beside it.
 */
@file:JvmName("NewsfeedKt")

package com.melmetro.app.feed

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.braze.models.cards.ShortNewsCard
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.typography

@Composable
fun Newsfeed(card: ShortNewsCard, newsfeedClicked: (ShortNewsCard) -> Unit) {
    // The background is pink only while the card is neither highlighted nor expired; any other
    // case, such as an expired card that was never highlighted, falls back to white.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = if (!card.isIndicatorHighlighted && !card.isExpired) AppColors.pink else Color.White
    ) {
        // The click handler covers the whole column, so taps on the spacers and padding also pass
        // this card to newsfeedClicked.
        Column(modifier = Modifier
            .fillMaxWidth()
            .clickable { newsfeedClicked(card) }) {
            Spacer(modifier = Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Spacer(modifier = Modifier.width(16.dp))
                // The image loads asynchronously from the card's URL and is cropped to fill a
                // fixed 52 by 52 dp square.
                Image(painter = rememberAsyncImagePainter(card.imageUrl), contentDescription = null,
                    modifier = Modifier.height(52.dp).width(52.dp), contentScale = ContentScale.Crop)
                Text(text = card.description, modifier = Modifier.padding(16.dp),
                    color = AppColors.rose, style = typography.body1)
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}
