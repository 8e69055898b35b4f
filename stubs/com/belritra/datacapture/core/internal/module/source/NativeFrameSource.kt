package com.belritra.datacapture.core.internal.module.source

import com.belritra.datacapture.core.internal.sdk.common.async.NativeWrappedFuture
import com.belritra.datacapture.core.source.FrameSourceState

/**
 * Stand-in for the capture engine's native frame source (the engine is a native library that is
 * not available here). It keeps the desired and current state and switches at once; it delivers
 * no frames.
 */
open class NativeFrameSource {
    @Volatile private var desiredState = FrameSourceState.OFF
    @Volatile private var currentState = FrameSourceState.OFF

    fun asFrameSource(): NativeFrameSource = this

    fun getDesiredState(): FrameSourceState = desiredState

    fun getCurrentState(): FrameSourceState = currentState

    fun switchToDesiredStateAsyncAndroid(state: FrameSourceState): NativeWrappedFuture {
        desiredState = state
        currentState = state
        return NativeWrappedFuture.completed(true)
    }
}
