/*
 * Keeps composable lambdas in fields of two singleton objects, each built once and returned
 * unchanged by its getter. Each lambda draws video controls with a fresh default VideoPlayerState,
 * and lambda-2 reuses lambda-1 as its content.
 */
package com.melmetro.video

import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

public final object `ComposableSingletons$VideoPlayerControlsKt` {
  /**
   * A new VideoPlayerState is built each time this lambda runs.
   */
  @JvmField
  public val `lambda-1`: @Composable () -> Unit = {
    VideoPlayerControls(
      playerState = VideoPlayerState(),
    )
  }

  // The controls from lambda-1 placed on a 320x180 surface.
  @JvmField
  public val `lambda-2`: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.size(320.dp, 180.dp),
      color = MaterialTheme.colors.surface,
      content = `lambda-1`,
    )
  }

  /**
   * Gives back the same lambda-1 instance on every call.
   */
  @JvmName(name = "getLambda-1")
  public fun `$getLambda-1`(): @Composable () -> Unit {
    return `lambda-1`
  }

  @JvmName(name = "getLambda-2")
  public fun `$getLambda-2`(): @Composable () -> Unit {
    return `lambda-2`
  }
}

public final object `ComposableSingletons$VideoPlayerKt` {
  /**
   * Builds a new VideoPlayerState on every run.
   */
  @JvmField
  public val `lambda-1`: @Composable () -> Unit = {
    playNextVideoControls(
      playerState = VideoPlayerState(),
    )
  }

  @JvmName(name = "getLambda-1")
  public fun `$getLambda-1`(): @Composable () -> Unit {
    return `lambda-1`
  }
}
