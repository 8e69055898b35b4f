/*
 * Describes a frame source backed by NativeFrameDataCollectionFrameSource, with the same
 * state-switching shape as the camera proxy but no torch, position or settings members.
 * Implementations provide the native collection source, its frame-source view, the two state reads
 * and the raw asynchronous switch. applyDesiredState turns that switch's future into a callback.
 */
package com.belritra.datacapture.core.source

import callback.Callback
import com.belritra.datacapture.core.internal.module.source.NativeFrameSource
import com.belritra.datacapture.core.internal.sdk.common.async.NativeWrappedFuture
import com.belritra.datacapture.core.internal.sdk.extensions.awaitResult
import com.belritra.datacapture.core.internal.sdk.source.NativeFrameDataCollectionFrameSource
import proxy.ComponentAnnotation
import proxy.NativeBacked
import proxy.NativeName

@NativeBacked(NativeFrameDataCollectionFrameSource::class)
interface FrameDataCollectionFrameSource {
    @get:ComponentAnnotation
    val nativeCollectionSource: NativeFrameDataCollectionFrameSource

    @get:ComponentAnnotation
    val nativeFrameSource: NativeFrameSource

    @get:NativeName(property = "desiredState")
    val desiredState: FrameSourceState

    @get:NativeName(property = "currentState")
    val currentState: FrameSourceState

    /**
     * Targets the native switchToDesiredStateAsyncAndroid, the same native name AndroidCameraProxy
     * uses.
     */
    @NativeName(nativeName = "switchToDesiredStateAsyncAndroid")
    fun switchToDesiredStateAsync(desiredState: FrameSourceState): NativeWrappedFuture

    // Switches asynchronously and reports the outcome to whenDone.
    fun applyDesiredState(desiredState: FrameSourceState, whenDone: Callback<in Boolean>?) {
        // whenDone may be null and is handed unchanged to awaitResult, which reports the future's
        // Boolean result.
        switchToDesiredStateAsync(desiredState).awaitResult(whenDone)
    }
}
