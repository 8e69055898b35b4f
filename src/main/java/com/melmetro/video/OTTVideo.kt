/*
 * Shows a video item and, once the view model reports completion, slides a cover image into view
 * in its place. OTTVideoItemView collects the UI state from VideoViewModel and animates the
 * horizontal offset of a three-slot row. OTTVideoView lays out brand, title, player and
 * description in the middle slot. CompletedImageView fills the right slot and passes the skLink to
 * the caller on tap. The row's measured width feeds back into the cover image height, so the first
 * layout pass runs before that height is known.
 */
package com.melmetro.video

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.melmetro.compose.common.pxToDp
import com.melmetro.compose.theme.descriptionStyle
import com.melmetro.compose.theme.fourteenMediumGray4
import com.melmetro.compose.theme.gray2
import com.melmetro.compose.theme.twentyExtraBoldBlue
import com.melmetro.models.VideoData

/**
 * Row three screens wide: an empty spacer, the video view and the completed cover image.
 * Slides left by one screen width once the video reaches its completed state.
 */
@Composable
fun OTTVideoItemView(
    model: VideoViewModel = viewModel(),
    videoData: VideoData,
    onClick: ((String) -> Unit)? = null,
) {
    // Recomposes whenever the view model's UI state changes; only isCompleted is read here.
    val slideState by model.getUiState().collectAsState()
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    // Despite its name this is a horizontal offset: 0 while playing and minus one screen width
    // once completed, reached over 1000 ms after a 500 ms delay. It animates back if isCompleted
    // returns to false; on a 360 dp screen it moves from 0 to -360 dp.
    val videoHeight by animateDpAsState(
        targetValue = if (slideState.isCompleted) -screenWidth else 0.dp,
        animationSpec = tween(durationMillis = 1000, delayMillis = 500)
    )

    // Holds the Row's measured width in pixels; it starts at 0, so the cover image has zero height
    // until onSizeChanged reports a size and triggers recomposition.
    var coverImageOffset by remember { mutableStateOf(0) }

    // A required width of three screens exceeds a screen-wide parent, so Compose centres the Row
    // and the middle slot (the video) is what shows at offset 0; shifting by -screenWidth then
    // brings the right slot (the cover image) into view.
    Row(
        modifier = Modifier
            .offset(x = videoHeight, y = 0.dp)
            .requiredWidth((configuration.screenWidthDp * 3).dp)
            .onSizeChanged { size ->
                coverImageOffset = size.width
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Left slot, kept empty so the centred row places the video on screen.
        Spacer(modifier = Modifier.width(screenWidth))
        OTTVideoView(videoData, modifier = Modifier.width(screenWidth))
        // Height comes from the whole Row's width, not the image's own: on a 360 dp screen the Row
        // is 1080 dp wide, and that pixel count is passed through pxToDp.
        CompletedImageView(videoData, onClick, modifier = Modifier
            .width(screenWidth)
            .height(coverImageOffset.pxToDp().dp))
    }
}

@Composable
private fun CompletedImageView(videoData: VideoData, onClick: ((String) -> Unit)? = null, modifier: Modifier = Modifier) {
    // Coil loads the image asynchronously; the painter is remembered for this URL.
    val painter = rememberAsyncImagePainter(videoData.mainImageUrl)
    Image(
        painter = painter,
        contentDescription = "video cover image",
        modifier = modifier
            .clickable {
                // Tapping does nothing unless both skLink and onClick are non-null, though
                // clickable still takes the tap.
                videoData.skLink?.let { skLink ->
                    onClick?.invoke(skLink)
                }
            },
        contentScale = ContentScale.Crop
    )
}

@Composable
private fun OTTVideoView(videoData: VideoData, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Top grayish thick horizontal line
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .background(MaterialTheme.colors.gray2)
        )

        // Horizontal padding applies to the texts and the player but not to the gray band above.
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Brand name
            Text(
                text = videoData.brandName,
                modifier = Modifier.padding(top = 16.dp),
                style = MaterialTheme.typography.fourteenMediumGray4()
            )

            // Video title
            Text(
                text = videoData.title,
                modifier = Modifier.padding(bottom = 16.dp),
                style = MaterialTheme.typography.twentyExtraBoldBlue()
            )

            // Specific video player
            SpecificVideoPlayer(videoData = videoData)

            // Video description
            Text(
                text = videoData.descriptionText,
                modifier = Modifier.padding(vertical = 16.dp),
                style = MaterialTheme.typography.descriptionStyle()
            )
        }
    }
}
