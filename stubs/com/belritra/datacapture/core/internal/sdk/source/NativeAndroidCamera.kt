package com.belritra.datacapture.core.internal.sdk.source

import com.belritra.datacapture.core.internal.module.source.NativeFrameSource
import com.belritra.datacapture.core.internal.sdk.common.async.NativeWrappedFuture
import com.belritra.datacapture.core.source.CameraPosition
import com.belritra.datacapture.core.source.CameraSettings
import com.belritra.datacapture.core.source.TorchState

/**
 * Stand-in for the capture engine's native Android camera (the engine is a native library and no
 * camera device can be had here): a frame source at a position that keeps the settings it is given
 * and has no torch, so only turning the torch off succeeds. It delivers no frames.
 */
class NativeAndroidCamera(private val position: CameraPosition) : NativeFrameSource() {
    @Volatile var settings = CameraSettings()
        private set
    @Volatile var torchState = TorchState.OFF
        private set

    fun getPosition(): CameraPosition = position

    fun isTorchAvailable(): Boolean = false

    fun applyTorchStateAsync(state: TorchState) {
        applyTorchStateAsyncWrapped(state)
    }

    fun applyTorchStateAsyncWrapped(state: TorchState): NativeWrappedFuture {
        val possible = state == TorchState.OFF || isTorchAvailable()
        if (possible) torchState = state
        return NativeWrappedFuture.completed(possible)
    }

    fun applySettingsAsyncAndroid(settings: CameraSettings): NativeWrappedFuture {
        this.settings = settings
        return NativeWrappedFuture.completed(true)
    }
}
