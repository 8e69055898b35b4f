/*
 * Draws an overlay for a video player with three parts: a top row holding a close button, a centre
 * area that shows a play image while playback is stopped, and a bottom row with a countdown and a
 * circular mute toggle. VideoPlayerControls reads everything it shows from the VideoPlayerState it
 * receives. It reports taps only through the optional onClose and onMuteClick callbacks, so the
 * caller must update that state before the overlay changes. MuteButton is used inside the overlay
 * and also on its own in the preview.
 */
package com.melmetro.video

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.common.closeButton
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.gray6
import com.melmetro.compose.theme.white
import com.melmetro.compose.video.VideoCountdown
import com.melmetro.video.R

@Composable
fun MuteButton(modifier: Modifier = Modifier, muted: Boolean = true) {
    val shape = CircleShape
    // The gray background is 70% opaque, so the video behind the button stays partly visible.
    val background = MaterialTheme.colors.gray6.copy(alpha = 0.7f)
    Surface(modifier = modifier, shape = shape, color = background) {
        Box(
            modifier = Modifier.padding(8.dp)
        ) {
            // Both branches use the same content description and only the icon differs: the
            // volume-off icon when muted, the volume-up icon otherwise.
            if (muted) {
                Icon(
                    imageVector = Icons.Filled.VolumeOff,
                    contentDescription = stringResource(id = R.string.video_controls_mute_button),
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colors.white
                )
            } else {
                Icon(
                    imageVector = Icons.Filled.VolumeUp,
                    contentDescription = stringResource(id = R.string.video_controls_mute_button),
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colors.white
                )
            }
        }
    }
}

@Composable
fun VideoPlayerControls(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    state: VideoPlayerState,
    onClose: (() -> Unit)? = null,
    onMuteClick: ((Boolean) -> Unit)? = null
) {
    Column(
        modifier = modifier
            .fillMaxSize()
    ) {
        Row {
            // When visible is false the button is drawn with alpha 0 instead of being left out, so
            // the top row keeps its height and the layout below does not shift.
            closeButton(
                modifier = Modifier.alpha(if (visible) 1f else 0f),
                onClick = {
                    onClose?.invoke()
                }
            )
        }
        // weight(1f) gives this box all the height left between the top and bottom rows, which
        // centres the play image in the video area.
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {

            // The play image appears only when nothing is playing and the player is not between
            // videos. For example, isPlaying false with isInBetweenVideos true shows no image.
            if (!state.isPlaying && !state.isInBetweenVideos) {
                Image(
                    painter = painterResource(id = com.melmetro.compose.R.drawable.ic_play_video),
                    "Video Play Button",
                    modifier = Modifier
                        .padding(4.dp)
                        .width(44.dp)
                        .height(44.dp)
                        .align(Alignment.Center),
                    contentScale = ContentScale.Crop
                )
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (state.isPlaying) {
                // The countdown is shown only while playing and when a playback time is known.
                // kicksToGrant picks the plural form and is also the first format argument, with
                // timeLeft as the second. A null metaData counts as 0 kicks.
                state.videoPlaybackTime?.let { playbackTime ->
                    val quantity =
                        LocalContext.current.resources.getQuantityString(
                            R.plurals.video_ad_kicks_message,
                            state.metaData?.kicksToGrant ?: 0,
                            state.metaData?.kicksToGrant ?: 0,
                            playbackTime.timeLeft
                        )
                    VideoCountdown(
                        modifier = Modifier.padding(16.dp),
                        videoKick = quantity,
                        progress = playbackTime.progress
                    )
                }
            }
            // The weighted Spacer pushes the mute button to the right end of the row.
            Spacer(
                modifier = Modifier
                    .weight(1f)
            )
            // clickable comes before padding, so the 16dp padding is part of the touch area.
            MuteButton(
                modifier = Modifier
                    .clickable {
                        // Sends the requested new value, the opposite of the current one; for
                        // example, isMuted true sends false. The icon changes only after the
                        // caller updates state.isMuted.
                        onMuteClick?.invoke(!state.isMuted)
                    }
                    .padding(16.dp),
                muted = state.isMuted
            )
        }
    }
}

@Preview
@Composable
fun VideoPlayerControlsPreview() {
    MelmetroTheme {
        // The preview renders only a muted MuteButton, not the full controls.
        MuteButton(muted = true)
    }
}
