/*
 * Camera behavior that turns the torch on when it is constructed and keeps it on, ignoring later
 * requests. Listener registration is forwarded to the holder. Settings pass through the sanitizer
 * before they are applied asynchronously.
 */
package com.belritra.datacapture.core

import com.belritra.datacapture.core.internal.module.source.camera.behavior.CameraBehaviorDelegate
import com.belritra.datacapture.core.internal.sdk.extensions.onComplete
import com.belritra.datacapture.core.source.AndroidCameraProxy
import com.belritra.datacapture.core.source.CameraSettings
import com.belritra.datacapture.core.source.TorchState

internal class TorchOnCameraDelegate(
    private val nativeCameraProxy: AndroidCameraProxy,
    private val settingsSanitizer: FrameSourceModifier,
    private val torchListenersHolder: FrameSourceRegistry
) : CameraBehaviorDelegate, FrameSourceRegistry by torchListenersHolder {

    /**
     * Fixed at ON, so the reported state never changes.
     */
    override val torchState: TorchState = TorchState.ON

    init {
        nativeCameraProxy.applyTorchState(torchState)
    }

    /**
     * whenDone runs at once on the caller's thread, and no listener is told of any change.
     */
    override fun setTorchState(state: TorchState, whenDone: () -> Unit) {
        // ignore, this behavior does not allow mutable TorchState
        whenDone()
    }

    /**
     * The sanitizer's result, which may be the same object it received, is applied; whenDone runs
     * when the async apply completes.
     */
    override fun applySettings(settings: CameraSettings, whenDone: Runnable?) {
        val sanitized = settingsSanitizer.transform(settings)
        nativeCameraProxy.applySettingsAsync(sanitized).onComplete(whenDone)
    }
}
