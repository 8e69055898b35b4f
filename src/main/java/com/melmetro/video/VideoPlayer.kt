/*
 * Compose screens that host an ExoPlayer StyledPlayerView inside an AndroidView and layer a
 * thumbnail, controls and a play-next overlay above it. The inline player is driven by
 * VideoPlayerViewModel, while the specific and full-screen players use VideoViewModel. Each player
 * collects its view model's UI state flow and hands the created player view to the view model in
 * the AndroidView factory. Each player also registers a lifecycle observer that forwards pause,
 * and in the newer variant resume, plus destroy to the view model. The inline and specific players
 * measure their width with onSizeChanged and derive the height from it, so layout, the view
 * model's size and the drawn height stay in step.
 */
package com.melmetro.video

import android.content.Context
import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.melmetro.compose.common.pxToDp
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.black
import com.melmetro.compose.theme.textButtonSmall
import com.melmetro.compose.theme.white
import com.melmetro.compose.video.VideoPlayBtn
import com.melmetro.models.VideoData
import display.getNavigationBarHeight
import display.getStatusBarHeight

@Composable
fun InlineVideoPlayer(
    viewModel: VideoPlayerViewModel = viewModel(),
) {
    // Recomposes whenever the view model emits a new state, which drives visibility, thumbnail and
    // overlays below.
    val playerState by viewModel.uiState.collectAsState()
    // Starts at 0, so the first layout pass gives a zero height; onSizeChanged then stores the
    // real width and the next pass uses it.
    var videoWidth by remember {
        mutableStateOf(0)
    }
    // The player height follows from the measured width and the fixed aspect ratio.
    val componentHeight = if (playerState.isPlayerVisible) {
        // Converts pixels to dp after dividing, e.g. a 1080 px width with a ratio of 2 gives 540
        // px, then that value in dp for the current density.
        LocalDensity.current.run { (videoWidth / VideoPlayerViewModel.aspectRatio).toInt().toDp() }
    } else {
        0.dp
    }
    // Animates between 0 dp and the derived height, so showing or hiding the player slides it open
    // or shut rather than jumping.
    val height by animateDpAsState(targetValue = componentHeight)
    VideoLifecycleEvents(viewModel)
    // The player is removed, with AnimatedVisibility's default animation, as soon as either the
    // user or an error closed it. Its content then leaves composition, including the AndroidView.
    val shouldShow =
        playerState.userClosedPlayer.not() && playerState.playerClosedForError.not()
    AnimatedVisibility(visible = shouldShow) {
        Surface(color = MaterialTheme.colors.black) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(height)
                    .aspectRatio(VideoPlayerViewModel.aspectRatio)
                    .onSizeChanged {
                        videoWidth = it.width
                        // Reports both measured pixel sizes to the view model on every size
                        // change, not just the first.
                        viewModel.setVideoSize(it.width, it.height)
                    }
            ) {
                // The factory runs when the view is first created, so the player is connected to
                // the view only once for this composition.
                AndroidView(
                    factory = {
                        val ctx = StyledPlayerView(it)
                        viewModel.connectViewToPlayer(ctx)
                        ctx
                    },
                )
                // Box draws later children on top, so the controls sit above the play-next
                // overlay, which sits above the thumbnail and the player view.
                if (playerState.isPlayerVisible) {
                    VideoPlayerThumbnail(
                        state = playerState,
                        onClick = viewModel::startPlayback,
                    )

                    // Tapping the dimmed play-next overlay calls startPlayback, the same action as
                    // tapping the thumbnail.
                    PlayNextVideoControls(
                        state = playerState,
                        onClose = viewModel::startPlayback,
                    )

                    VideoPlayerControls(
                        state = playerState,
                        onClose = viewModel::release2,
                        onMuteClick = viewModel::onMuteClicked,
                    )
                }
            }
        }
    }
}

@Composable
fun PlayNextVideoControls(
    modifier: Modifier = Modifier,
    state: VideoPlayerState,
    onClose: (() -> Unit)? = null,
) {


    // Fades the overlay in and out as isInBetweenVideos changes, independently of the outer player
    // visibility.
    AnimatedVisibility(
        visible = state.isInBetweenVideos,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.4f))
                .clickable {
                    onClose?.invoke()
                },
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The button shows the auto-play countdown progress held in the state.
                VideoPlayBtn(
                    progress = state.autoPlayTimer.progress
                )
                Text(
                    text = stringResource(R.string.video_play_next),
                    color = MaterialTheme.colors.white,
                    style = MaterialTheme.typography.textButtonSmall()
                )
            }
        }
    }

}

@Composable
fun SpecificVideoPlayer(
    viewModel: VideoViewModel = viewModel(),
    videoData: VideoData,
) {
    val playerState by viewModel.getUiState().collectAsState()
    val videoSize by viewModel.getAspectRatioState().collectAsState()
    var videoWidth by remember { mutableStateOf(0) }
    // Height is in pixels before pxToDp and is then applied with .dp, e.g. 1080 px wide at a 2:1
    // ratio gives 540 px. Unlike the inline player, the ratio comes from a state flow, so it can
    // change per video.
    val height = (videoWidth / videoSize.aspectRatio).toInt().pxToDp()
    val ctx = LocalContext.current
    VideoLifecycleEventsNew(viewModel)
    Surface(color = MaterialTheme.colors.black) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(height.dp)
                .onSizeChanged {
                    videoWidth = it.width
                    viewModel.setVideoSize(it.width, it.height)
                },
        ) {
            AndroidView(
                factory = {
                    val ctx = StyledPlayerView(it)
                    viewModel.connectViewToPlayer(ctx, videoData)
                    ctx
                },
                modifier = Modifier.onGloballyPositioned { coordinates ->
                    val position = coordinates.positionInWindow()
                    val size = coordinates.size
                    // Pause once the player no longer sits below the system bars.
                    if (!hasRoomAboveVideo(ctx, position.y.toInt(), position.y.toInt() + size.height)) {
                        viewModel.onPause()
                    }
                },
            )
            // A full-size clickable layer above the player view makes a tap anywhere pause
            // playback; the thumbnail and controls drawn after it still receive their own taps.
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable {
                        viewModel.onPause()
                    }
            )
            VideoPlayerThumbnail(state = playerState, onClick = {
                viewModel.play()
            })
            VideoPlayerControls(
                state = playerState,
                onClose = viewModel::close,
                onMuteClick = viewModel::onMuteClicked,
            )
        }
    }

}

@Composable
fun VideoLifecycleEvents(viewModel: VideoPlayerViewModel) {
    // Keying the effect on the owner removes the observer from the old lifecycle and adds it to
    // the new one whenever the owner changes.
    val lifecycleOwner by rememberUpdatedState(LocalLifecycleOwner.current)
    DisposableEffect(key1 = lifecycleOwner) {
        val lifecycle = lifecycleOwner.lifecycle
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE -> viewModel.onPause()
                // Disposing on ON_DESTROY frees the view model's player together with the screen,
                // not when the composable merely leaves composition.
                Lifecycle.Event.ON_DESTROY -> viewModel.dispose()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}

@Composable
fun VideoLifecycleEventsNew(viewModel: VideoViewModel) {
    val lifecycleOwner by rememberUpdatedState(LocalLifecycleOwner.current)
    DisposableEffect(key1 = lifecycleOwner) {
        val lifecycle = lifecycleOwner.lifecycle
        val observer = LifecycleEventObserver { _, event ->
            Log.e("SpecificVideoPlayer", "VideoLifecycleEventsNew: ${event.name}")
            when (event) {
                Lifecycle.Event.ON_PAUSE -> viewModel.onPause()
                // Unlike VideoLifecycleEvents, this variant also resumes playback when the
                // lifecycle returns to RESUMED.
                Lifecycle.Event.ON_RESUME -> viewModel.onResume()
                Lifecycle.Event.ON_DESTROY -> viewModel.dispose()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}

@Composable
fun VideoPlayerThumbnail(
    modifier: Modifier = Modifier,
    state: VideoPlayerState,
    onClick: (() -> Unit)? = null,
) {
    // The thumbnail appears only while not playing and only when metadata is present; with null
    // metadata nothing is drawn and there is nothing to tap.
    if (!state.isPlaying)
        state.metaData?.let {
            Image(
                painter = rememberAsyncImagePainter(model = it.thumbnailUrl),
                contentDescription = stringResource(R.string.video_ad),
                modifier = modifier
                    .clickable {
                        onClick?.invoke()
                    }
                    .fillMaxSize(),
            )
        }
}

/**
 * Returns `true` when [videoTop] lies further down than the status bar and navigation bar
 * heights together.
 */
fun hasRoomAboveVideo(context: Context, videoTop: Int, videoBottom: Int): Boolean {
    val statusBarHeight = context.getStatusBarHeight()
    val navigationBarHeight = context.getNavigationBarHeight()
    // Both bar heights are subtracted from the top, e.g. with a 63 px status bar and a 126 px
    // navigation bar, a top of 150 gives -39 and returns false, while 300 gives 111 and returns
    // true.
    return videoTop - statusBarHeight - navigationBarHeight > 0
}

@Preview(name = "Play next video controls")
@Composable
private fun PlayNextVideoControlsPreview() {
    MelmetroTheme {
        // The overlay only renders when the state's isInBetweenVideos is true, so the preview's
        // look depends on that value.
        PlayNextVideoControls(
            state = VideoPlayerState(
                isPlaying = false,
                isPlayerVisible = false,
                userClosedPlayer = false,
                playerClosedForError = true,
                isMuted = false,
                metaData = null,
            )
        )
    }
}

@Composable
fun SpecificFullScreenVideoPlayer(
    viewModel: VideoViewModel = viewModel(),
    videoData: VideoData,
    isMuted: Boolean = false,
) {
    VideoLifecycleEventsNew(viewModel)
    // Unlike the other players, collection stops while the lifecycle is below STARTED and restarts
    // when it returns.
    val playerState by viewModel.getUiState().collectAsStateWithLifecycle()
    Surface(color = MaterialTheme.colors.black) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
        ) {
            // The event logger is attached and the volume zeroed before the view is connected with
            // autoPlay, so auto-play starts already logged as full screen and, when isMuted is
            // set, silent.
            AndroidView(
                factory = {
                    val ctx = StyledPlayerView(it)
                    viewModel.attachEventLogger(viewModel.getEventLogger(), isFullScreen = true)
                    if (isMuted) viewModel.exoPlayer.volume = 0f
                    viewModel.connectViewToPlayer(ctx, videoData, autoPlay = true)
                    ctx
                },
                modifier = Modifier.fillMaxSize()
            )
            // There is no thumbnail here, because this player always starts playing at once.
            VideoPlayerControls(
                state = playerState,
                onClose = viewModel::close,
                onMuteClick = viewModel::onMuteClicked,
            )
        }
    }

}
