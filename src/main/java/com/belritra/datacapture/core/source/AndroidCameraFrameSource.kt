/*
 * Adapts a native Android camera to AndroidCameraProxy by forwarding each call to the wrapped
 * NativeAndroidCamera. States, position and torch availability are read from the native object on
 * every access. The frame-source view is fetched once, at construction. Asynchronous operations
 * hand back the native future unchanged, so callers such as applyDesiredState can await it.
 */
package com.belritra.datacapture.core.source

import com.belritra.datacapture.core.internal.module.source.NativeFrameSource
import com.belritra.datacapture.core.internal.sdk.NativeConversions
import com.belritra.datacapture.core.internal.sdk.common.async.NativeWrappedFuture
import com.belritra.datacapture.core.internal.sdk.source.NativeAndroidCamera
import proxy.ProxyCache
import proxy.ProxyCaches

class AndroidCameraFrameSource(
    _NativeAndroidCamera: NativeAndroidCamera,
    internal val proxyCache: ProxyCache = ProxyCaches.getDefault()
) : AndroidCameraProxy {
    override val nativeCamera: NativeAndroidCamera = _NativeAndroidCamera
    /**
     * asFrameSource runs once during construction and the result is stored, so every read returns
     * that same object.
     */
    override val nativeFrameSource: NativeFrameSource = _NativeAndroidCamera.asFrameSource()
    override val desiredState: FrameSourceState
        get() = nativeCamera.getDesiredState()
    override val currentState: FrameSourceState
        get() = nativeCamera.getCurrentState()

    override fun switchToDesiredStateAsync(desiredState: FrameSourceState): NativeWrappedFuture {
        return nativeCamera.switchToDesiredStateAsyncAndroid(desiredState)
    }
    override val position: CameraPosition
        get() = nativeCamera.getPosition()

    /**
     * Starts the native torch change but discards any future, so the caller gets no completion
     * signal; applyTorchStateWrapped returns one instead.
     */
    override fun applyTorchState(torchState: TorchState) {
        nativeCamera.applyTorchStateAsync(torchState)
    }
    override val isTorchAvailable: Boolean
        get() = nativeCamera.isTorchAvailable()

    override fun applySettingsAsync(settings: CameraSettings): NativeWrappedFuture {
        // Settings are converted to their native form through NativeConversions before the native
        // call.
        return nativeCamera.applySettingsAsyncAndroid(NativeConversions.toNativeCameraSettings(settings))
    }

    override fun applyTorchStateWrapped(torchState: TorchState): NativeWrappedFuture {
        return nativeCamera.applyTorchStateAsyncWrapped(torchState)
    }
}
