package com.belritra.datacapture.core.logger

import android.graphics.SurfaceTexture
import android.view.Choreographer

/**
 * Provides a snapshot of the GL render thread state.
 */
data class GlRenderThreadState(
    val isRenderingFrames: Boolean,
    val isFrameSourceConnected: Boolean,
    /**
     * Whether a {@link Choreographer} frame request is in process.
     */
    val choreographerRequestInProcess: Boolean,
    /**
     * Indicates if there is an output surface set to render frames in.
     */
    val previewSurfaceSet: Boolean,
    /**
     * Time of the previously rendered frame, in nanoseconds.
     */
    val previousRenderedFrameTimeNanos: Long,
    /**
     * Number of subscriptions to the GL render thread.
     */
    val glRenderThreadSubscriptions: Int,
    val choreographer: Choreographer?,
    val cameraSurfaceTexture: SurfaceTexture?
)
