/*
 * Declares the camera operations and maps each one through NativeName onto a method or property of
 * NativeAndroidCamera, the type that NativeBacked names as the backing type. Implementations
 * supply the native handles and the raw asynchronous calls. The only method with a body,
 * applyDesiredState, puts a callback style over switchToDesiredStateAsync. The two
 * ComponentAnnotation getters expose the underlying native objects themselves.
 */
package com.belritra.datacapture.core.source

import callback.Callback
import com.belritra.datacapture.core.internal.module.source.NativeFrameSource
import com.belritra.datacapture.core.internal.sdk.common.async.NativeWrappedFuture
import com.belritra.datacapture.core.internal.sdk.extensions.awaitResult
import com.belritra.datacapture.core.internal.sdk.source.NativeAndroidCamera
import proxy.ComponentAnnotation
import proxy.NativeBacked
import proxy.NativeName

// Proxy over the native Android camera.
@NativeBacked(NativeAndroidCamera::class)
interface AndroidCameraProxy {
    @get:ComponentAnnotation
    val nativeCamera: NativeAndroidCamera

    @get:ComponentAnnotation
    val nativeFrameSource: NativeFrameSource

    @get:NativeName(property = "desiredState")
    val desiredState: FrameSourceState

    @get:NativeName(property = "currentState")
    val currentState: FrameSourceState

    /**
     * The Kotlin name differs from the native switchToDesiredStateAsyncAndroid, so the annotation
     * records the mapping.
     */
    @NativeName(nativeName = "switchToDesiredStateAsyncAndroid")
    fun switchToDesiredStateAsync(desiredState: FrameSourceState): NativeWrappedFuture

    @get:NativeName(nativeName = "getPosition", property = "position")
    val position: CameraPosition

    /**
     * Maps to the native applyTorchStateAsync yet returns nothing; applyTorchStateWrapped maps to
     * the variant that yields a future.
     */
    @NativeName(nativeName = "applyTorchStateAsync")
    fun applyTorchState(torchState: TorchState)

    @get:NativeName(nativeName = "isTorchAvailable", property = "isTorchAvailable")
    val isTorchAvailable: Boolean

    @NativeName(nativeName = "applySettingsAsyncAndroid")
    fun applySettingsAsync(settings: CameraSettings): NativeWrappedFuture

    @NativeName(nativeName = "applyTorchStateAsyncWrapped")
    fun applyTorchStateWrapped(torchState: TorchState): NativeWrappedFuture

    // Switches asynchronously and reports the outcome to whenDone.
    fun applyDesiredState(desiredState: FrameSourceState, whenDone: Callback<in Boolean>?) {
        // whenDone is nullable and is passed as is to awaitResult, which delivers the Boolean
        // outcome of the switch future.
        switchToDesiredStateAsync(desiredState).awaitResult(whenDone)
    }
}
